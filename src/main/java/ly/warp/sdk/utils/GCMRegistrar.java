/*
 * Keeps the push registration id in its own private preferences file, where an empty string means
 * not registered; GCMBaseIntentService writes it and other code reads it.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push (GCM) registration id that the push service hands to GCMBaseIntentService.
 */
public class GCMRegistrar {

	private static final String PREFERENCES_NAME = "ly.warp.sdk.gcm";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** Empty when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void setRegistrationId(Context context, String registrationId) {
		// commit writes synchronously, so a read made right after this returns the new id.
		getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}
}
