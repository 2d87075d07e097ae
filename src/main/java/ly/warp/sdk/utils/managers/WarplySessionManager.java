package ly.warp.sdk.utils.managers;

import android.app.Activity;

import ly.warp.sdk.utils.WarplyPreferences;

/**
 * Counts the started activities. The first start saves the app status "foreground", the stop of
 * the last one saves "background". Needs no ready Warply.
 */
public class WarplySessionManager {

	public static final String STATUS_FOREGROUND = "foreground";
	public static final String STATUS_BACKGROUND = "background";

	private static int sStartedActivities = 0;

	public static synchronized void onStartActivity(Activity activity) {
		sStartedActivities++;
		if (sStartedActivities == 1) {
			new WarplyPreferences(activity.getApplicationContext()).saveAppStatus(STATUS_FOREGROUND);
		}
	}

	public static synchronized void onStopActivity(Activity activity) {
		if (sStartedActivities == 0) {
			return;
		}
		sStartedActivities--;
		if (sStartedActivities == 0) {
			new WarplyPreferences(activity.getApplicationContext()).saveAppStatus(STATUS_BACKGROUND);
		}
	}
}
