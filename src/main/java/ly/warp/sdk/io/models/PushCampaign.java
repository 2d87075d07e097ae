/*
 * Reads a push notification's campaign fields from its data Bundle once, at construction, and
 * exposes them. It also resolves the optional sound name to a raw resource URI in the app's
 * package.
 */
package ly.warp.sdk.io.models;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

public class PushCampaign {

	private static final String NOTIFICATION_KEY_TICKER = "alert";
	/**
	 * Shares the "alert" key with the ticker, so title and ticker always hold the same text.
	 */
	private static final String NOTIFICATION_KEY_TITLE = "alert";
	private static final String NOTIFICATION_KEY_SUBTITLE = "subtitle";
	private static final String NOTIFICATION_KEY_LOYALTY_ACTION = "loyalty-action";
	private static final String NOTIFICATION_KEY_SESSION_UUID = "session_uuid";
	private static final String NOTIFICATION_KEY_SOUND = "sound";

	private int action;
	private String ticker, title, subtitle, soundUri, sessionUUID;

	public PushCampaign(Bundle data) {
		try {
			// Integer.parseInt also throws NumberFormatException for a null string, which covers a
			// missing key.
			action = Integer.parseInt(data.getString(NOTIFICATION_KEY_LOYALTY_ACTION));
		} catch (NumberFormatException e) {
			// missing or non-numeric action falls back to 0
			action = 0;
			WarpUtils.log("Loyalty action is not a number. Reseting to 0", e);
		}

		ticker = data.getString(NOTIFICATION_KEY_TICKER);
		title = data.getString(NOTIFICATION_KEY_TITLE);
		subtitle = data.getString(NOTIFICATION_KEY_SUBTITLE);
		sessionUUID = data.getString(NOTIFICATION_KEY_SESSION_UUID);
		soundUri = data.getString(NOTIFICATION_KEY_SOUND);
	}

	public int getAction() { return action; }
	public String getTicker() { return ticker; }
	public String getTitle() { return title; }
	public String getSubtitle() { return subtitle; }
	/**
	 * Always null; no content key is read.
	 */
	public String getContent() { return null; }

	public String getImageUrl() {
		return WarpConstants.getBaseUrl() + "/api/session/logo/" + getSessionUUID();
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public Uri getSoundUri(Context context) {
		Uri uri = null;
		if (soundUri != null) {
			final int soundResource = context.getResources().getIdentifier(
					soundUri, "raw", context.getPackageName());
			if (soundResource != 0) {
				uri = Uri.parse("android.resource://"
						+ context.getPackageName() + "/raw/" + soundUri);
			}
		}

		return uri;
	}
}
