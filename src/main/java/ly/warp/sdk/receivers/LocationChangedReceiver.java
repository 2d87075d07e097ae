package ly.warp.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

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
		if(WarplyLocationManager.warplyContext==null)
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

        if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
            // Only an explicit false triggers the broadcast. An absent value defaults to true.
            boolean providerEnabled = intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true);
            if(!providerEnabled)
            {
                context.sendBroadcast(new Intent("ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED"));
            }
        }

		if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
			// When a location change is detected, send an 'on' status and the
			// location to UpdateUserLocationService every time.
			new WarplyPreferences(context).saveUpdateLocationServiceStatus("on");

			Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
			Intent updateService = new Intent(context, UpdateUserLocationService.class);
			// The location is forwarded under "LOCATION_KEY", not the incoming "location" key. The
			// service must read it under this name.
			updateService.putExtra("LOCATION_KEY", location);
			context.startService(updateService);
		}
	}
}
