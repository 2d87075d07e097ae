/*
 * Wraps one private preferences file with typed getters and setters for the SDK's settings, and
 * each setter applies its change on its own. Microapp switches share a key prefix, so each
 * microapp gets its own boolean, and string arrays are kept as JSON text. Getters fall back to
 * defaults: false for a microapp, "off" for the location service and "background" for the app
 * status.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SDK settings kept on the device: server-sent beacon settings, microapp switches, the app's
 * foreground/background status and the location service status.
 */
public class WarplyPreferences {

	private static final String PREFERENCES_NAME = "ly.warp.sdk.settings";
	private static final String KEY_APP_STATUS = "app_status";
	private static final String KEY_UPDATE_LOCATION_SERVICE_STATUS = "update_location_service_status";
	private static final String KEY_MICROAPP_PREFIX = "microapp_";
	/** Prefix of the per-inbox-request cache timestamps. */
	private static final String KEY_INBOX_CACHED_PREFIX = "inbox_last_cached_";

	private final SharedPreferences mPrefs;

	public WarplyPreferences(Context context) {
		mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Arrays are stored as a JSON array string, which keeps their order.
	 */
	public String[] getStringArray(String key, String[] defValue) {
		// A missing key gives defValue, and so does a stored string that is not a JSON array; for
		// example, a stored ["a","b"] comes back as {"a","b"}.
		String stored = mPrefs.getString(key, null);
		if (stored == null) {
			return defValue;
		}
		try {
			JSONArray array = new JSONArray(stored);
			String[] result = new String[array.length()];
			for (int i = 0; i < result.length; i++) {
				// getString turns non-string elements into text, so a stored [1,2] reads as
				// "1","2".
				result[i] = array.getString(i);
			}
			return result;
		} catch (JSONException e) {
			WarpUtils.warn("Stored array is not JSON: " + key, e);
			return defValue;
		}
	}

	public void putStringArray(String key, JSONArray value) {
		mPrefs.edit().putString(key, value.toString()).apply();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public boolean isMicroAppActive(String microapp) {
		// A microapp whose switch was never saved counts as inactive.
		return mPrefs.getBoolean(KEY_MICROAPP_PREFIX + microapp, false);
	}

	public void saveMicroAppActive(String microapp, boolean active) {
		mPrefs.edit().putBoolean(KEY_MICROAPP_PREFIX + microapp, active).apply();
	}

	/** "on" or "off". */
	public void saveUpdateLocationServiceStatus(String status) {
		mPrefs.edit().putString(KEY_UPDATE_LOCATION_SERVICE_STATUS, status).apply();
	}

	public String getUpdateLocationServiceStatus() {
		return mPrefs.getString(KEY_UPDATE_LOCATION_SERVICE_STATUS, "off");
	}

	/** "foreground" or "background". */
	public void saveAppStatus(String status) {
		mPrefs.edit().putString(KEY_APP_STATUS, status).apply();
	}

	public String getAppStatus() {
		return mPrefs.getString(KEY_APP_STATUS, "background");
	}

	public void clearInboxLastCachedTimeStamps() {
		SharedPreferences.Editor editor = mPrefs.edit();
		// Removals are gathered from a snapshot of all keys into one editor, so every inbox
		// timestamp goes in a single apply; when nothing matches, an empty edit is applied.
		for (String key : mPrefs.getAll().keySet()) {
			if (key.startsWith(KEY_INBOX_CACHED_PREFIX)) {
				editor.remove(key);
			}
		}
		editor.apply();
	}
}
