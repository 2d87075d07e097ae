package ly.warp.sdk.utils.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import ly.warp.sdk.Warply;
import ly.warp.sdk.receivers.LocationChangedReceiver;
import ly.warp.sdk.utils.WarpUtils;

/**
 * Starts and stops location updates that the framework delivers to LocationChangedReceiver.
 */
public class WarplyLocationManager {

	/**
	 * Set while this process reports locations. Null after a stop or in a process the system
	 * started only to deliver a location, which LocationChangedReceiver takes as "app shut down".
	 */
	public static Context warplyContext;

	private static LocationManager mLocationManager;

	public static LocationManager getLocationManager() {
		return mLocationManager;
	}

	public static void instantiateLocationManager() {
		if (warplyContext == null) {
			warplyContext = Warply.getWarplyContext();
		}
		if (warplyContext != null) {
			mLocationManager = (LocationManager) warplyContext.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	/**
	 * Replaces any running request.
	 *
	 * @param provider    a LocationManager provider ("gps", "network", "passive")
	 * @param minTime     milliseconds between updates
	 * @param minDistance metres between updates
	 */
	public static void startReportingLocation(Context context, String provider, long minTime, float minDistance) {
		warplyContext = context.getApplicationContext();
		if (mLocationManager == null) {
			instantiateLocationManager();
		}
		try {
			mLocationManager.removeUpdates(getPendingIntent(warplyContext));
			mLocationManager.requestLocationUpdates(provider, minTime, minDistance, getPendingIntent(warplyContext));
		} catch (SecurityException e) {
			WarpUtils.warn("No location permission", e);
		} catch (IllegalArgumentException e) {
			WarpUtils.warn("Unknown location provider " + provider, e);
		}
	}

	public static void stopReportingLocation(Context context) {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		mLocationManager.removeUpdates(getPendingIntent(context.getApplicationContext()));
		warplyContext = null;
	}

	/**
	 * No connectivity receiver is registered by the SDK, so there is nothing to disable.
	 */
	public static void disableConnectivityChangedReceiver(Context context) {
	}

	private static PendingIntent getPendingIntent(Context context) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// the framework adds the location as an extra, so the intent must stay mutable
			flags |= PendingIntent.FLAG_MUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, new Intent(context, LocationChangedReceiver.class), flags);
	}
}
