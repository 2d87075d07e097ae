package ly.warp.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small JSON helpers for the SDK.
 */
public class WarpJSONParser {

	/**
	 * Returns the int at key, or defValue when the key is missing or not a number.
	 */
	public static int getIntFromJSONObject(JSONObject object, String key, int defValue) {
		if (object == null) {
			return defValue;
		}
		return object.optInt(key, defValue);
	}

	/**
	 * Gives {key: value}; a null value leaves the key out.
	 */
	public static JSONObject createJSONObjectFromString(String key, String value) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt(key, value);
		} catch (JSONException e) {
			WarpUtils.warn("Could not create JSON object for key " + key, e);
		}
		return object;
	}
}
