package ly.warp.sdk.utils.managers;

import android.content.Context;

import java.util.Iterator;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONObject;

/**
 * The microapp switches the server sends in its context, kept on the device so that they also
 * apply at the next start before the server answers. Unknown or unset means off.
 */
public class WarplyServerPreferencesManager {

	public static boolean isMicroAppActive(WarpConstants.MicroApp microApp) {
		Context context = Warply.getWarplyContext();
		return context != null && new WarplyPreferences(context).isMicroAppActive(microApp.getKey());
	}

	/**
	 * Stores {"beacon": true, "geofencing": false, ...} from the context.
	 */
	public static void saveMicroApps(Context context, JSONObject microapps) {
		WarplyPreferences prefs = new WarplyPreferences(context);
		Iterator<String> keys = microapps.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			prefs.saveMicroAppActive(key, microapps.optBoolean(key));
		}
	}
}
