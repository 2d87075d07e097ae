/*
 * Reads the total, new and unread inbox counts from the context.MAPP_OFFER object of a server
 * response, defaulting each to 0, and writes them back as flat JSON.
 */
package ly.warp.sdk.io.models;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxStats {

	private final static String TOTAL_COUNT = "count";
	private final static String NEW_COUNT = "new";
	private final static String UNREAD_COUNT = "unread";

	private int totalCount, newCount, unreadCount;

	public InboxStats(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public InboxStats(JSONObject jObj) {
		JSONObject inboxStatus = null;

		try {
			// getJSONObject throws if either level is missing or not an object; the exception is
			// logged and all counts stay 0.
			inboxStatus = jObj.getJSONObject("context").getJSONObject(
					"MAPP_OFFER");
		} catch (JSONException e) {
			WarpUtils.warn("Exception on parsing Inbox Status JSON", e);
		}

		totalCount = 0;
		newCount = 0;
		unreadCount = 0;

		if (inboxStatus != null) {
			// A present but non-numeric value still yields 0 through optInt.
			if (inboxStatus.has(TOTAL_COUNT))
				totalCount = inboxStatus.optInt(TOTAL_COUNT);
			if (inboxStatus.has(NEW_COUNT))
				newCount = inboxStatus.optInt(NEW_COUNT);
			if (inboxStatus.has(UNREAD_COUNT))
				unreadCount = inboxStatus.optInt(UNREAD_COUNT);
		}
	}

	/**
	 * Output is flat, without the context and MAPP_OFFER wrapping the constructor expects, so that
	 * constructor cannot parse it back.
	 */
	public JSONObject toJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.putOpt(TOTAL_COUNT, totalCount);
			jObj.putOpt(NEW_COUNT, newCount);
			jObj.putOpt(UNREAD_COUNT, unreadCount);
		} catch (JSONException e) {
		}
		return jObj;
	}
	
	@Override
	public String toString() {
		return toJSONObject().toString();
	}
	
	public String toHumanReadableString(){
		String s = null;
		try { s = toJSONObject().toString(2);} catch (JSONException e) {  }
		
		return s;
	}

	public int getTotalCount() {		return totalCount;	}
	public int getNewCount() {		return newCount;	}
	public int getUnreadCount() { return unreadCount; }

}
