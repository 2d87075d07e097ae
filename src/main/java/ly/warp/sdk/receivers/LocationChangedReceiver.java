package ly.warp.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import ly.warp.sdk.Warply;
import ly.warp.sdk.services.UpdateUserLocationService;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.managers.WarplyLocationManager;

/**
 * This class receives location updates and pass them to {@link UpdateUserLocationService}.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

	/**
	 * Tag name for this class. Used to log debug info.
	 */
	protected static String TAG = "LocationChangedReceiver";

	public static boolean isAppShutDown = false;

	public static  Warply wClient;
	@Override
	public void onReceive(Context context, Intent intent) {

		// This static flag is recomputed on every broadcast from whether the manager's context is
		// null.
		if(WarplyLocationManager.waprplyContext==null)
		{
			isAppShutDown = true;
		}else
		{
			isAppShutDown = false;
		}
		// Warply is initialized once per process; later broadcasts reuse the stored instance.
		if(wClient ==null) {
			Warply.init(context);
			wClient = Warply.INSTANCE;
		}
		String LOCATION_KEY = "location";
		String PROVIDER_ENABLED_KEY = "providerEnabled";

        if (intent.hasExtra(PROVIDER_ENABLED_KEY)) {
            // Only an explicit false triggers the broadcast. An absent value defaults to true.
            boolean providerEnabled = (boolean) intent.getBooleanExtra(PROVIDER_ENABLED_KEY, true);
            if(!providerEnabled)
            {
                Intent intA = new Intent("ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED");
                context.sendBroadcast(intA);
            }
        }

		if (intent.hasExtra(LOCATION_KEY)) {
			// When a location change is detected, send an 'on' status and the
			// location to UpdateUserLocationService every time.
			new WarplyPreferences(context).saveUpdateLocationServiceStatus("on");

			Location location = (Location) intent.getExtras().get(LOCATION_KEY);
			Intent updateService = new Intent(context, UpdateUserLocationService.class);
			// The location is forwarded under "LOCATION_KEY", not the incoming "location" key. The
			// service must read it under this name.
			updateService.putExtra("LOCATION_KEY", location);
			context.startService(updateService);
		}
	}
}
