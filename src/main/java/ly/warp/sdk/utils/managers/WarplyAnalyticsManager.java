package ly.warp.sdk.utils.managers;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpJSONParser;

import org.json.JSONObject;

/**
 * Logs user events (push received / engaged, actions in a campaign page) for the SDK server,
 * through PostQueue; urgent events are queued as forced.
 */
public class WarplyAnalyticsManager {

	public static final String TYPE_PUSH_ACTION = "NB_PUSH_ACTION";
	public static final String EVENT_PUSH_RECEIVED = "PUSH_RECEIVED";
	public static final String EVENT_PUSH_ENGAGED = "PUSH_ENGAGED";

	public static void logUserReceivedPush(String sessionUuid) {
		Warply.postEvent(EVENT_PUSH_RECEIVED, TYPE_PUSH_ACTION,
				WarpJSONParser.createJSONObjectFromString("session_uuid", sessionUuid), false);
	}

	public static void logUserEngagedPush(JSONObject data) {
		Warply.postEvent(EVENT_PUSH_ENGAGED, TYPE_PUSH_ACTION, data, false);
	}

	public static void logUrgentEvent(String eventId, String eventType, JSONObject data) {
		Warply.postEvent(eventId, eventType, data, true);
	}
}
