/*
 * A GCM intent service base. It turns incoming pushes that carry a "loyalty-action" extra into
 * either a campaign notification (action 0) or a call to the subclass's onPushReceived. It relays
 * registration, unregistration and error events to the Warply singleton after initializing it. A
 * campaign notification is posted, then reposted under the same tag and id once the campaign image
 * has been downloaded. Subclasses implement onPushReceived and can use showDefaultNotification and
 * the extras getters for pushes of their own.
 */
package ly.warp.sdk.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;

import ly.warp.sdk.Warply;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.models.PushCampaign;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WarpBaseIntentService extends GCMBaseIntentService {

	private final static String KEY_MESSAGE = "message";
	private final static String KEY_TICKER = "alert";
	private final static String KEY_TITLE = "alert";
	private final static String KEY_PAYLOAD = "payload";

	/**
	 * Uses the sender id from WarpConstants; the protected constructor lets a subclass pass
	 * another.
	 */
	public WarpBaseIntentService() {
		super(WarpConstants.GCM_SENDER_ID);
	}

	protected WarpBaseIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		// Pushes without this extra are ignored entirely.
		if (extras.containsKey("loyalty-action")) {
			PushCampaign pc = new PushCampaign(extras);

			Warply.init(context);
			// Receipt is logged against the campaign's session UUID before any notification is
			// shown or the subclass is called.
			WarplyAnalyticsManager.logUserReceivedPush(pc.getSessionUUID());
			WarpUtils.log("Received push with action: " + pc.getAction());

			if (pc.getAction() == 0) {
				showCampaignNotification(context, pc);
			} else
				this.onPushReceived(context, pc.getAction(), extras);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Stays -1 when the error id is not numeric, so the failure callback still fires.
		int errorCode = -1;

		try {
			errorCode = Integer.valueOf(errorId);
		} catch (NumberFormatException e) {
			WarpUtils.warn("[Warp Trace] Error id is not a number", e);
		}

		Warply.init(context);
		Warply.INSTANCE.onGCMRegistrationFail(errorCode);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		WarpUtils.log("Registration to GCM successful");
		if (!Warply.isInitialized()) {
			Warply.init(context);
		}

		Warply.INSTANCE.onGCMRegistrationSuccess();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		WarpUtils.log("Unregistration from GCM successful");
		Warply.init(context);
		// Device info is posted before the unregistration callback is raised.
		Warply.INSTANCE.postDeviceInfoData();
		Warply.INSTANCE.onGCMUnregistrationSuccess();
	}

	private void showCampaignNotification(Context context, PushCampaign pc) {
		WarpUtils.log("Showing campaign with session UUID: "
				+ pc.getSessionUUID());

		Intent newIntent = WarpViewActivity.createIntentFromSessionUUID(
				context, pc.getSessionUUID(), "from_notification_status");

		NotificationCompat.Builder b = new NotificationCompat.Builder(context);

		b.setDefaults(Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS);
		b.setTicker(pc.getTicker());
		b.setContentTitle(pc.getTitle());
		b.setContentText(pc.getSubtitle());
		b.setSubText(pc.getContent());
		// Each campaign has a request code of its own, so each notification keeps its own extras.
		b.setContentIntent(PendingIntent.getActivity(context, String.valueOf(pc.getSessionUUID()).hashCode(), newIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		// setting the correct icon
		int iconResId = getResources().getIdentifier("ic_notify",
				"drawable", getPackageName());
		// getIdentifier returns 0 when the app has no "ic_notify" drawable, so a built-in star
		// icon is used instead.
		if (iconResId == 0) {
			iconResId = android.R.drawable.btn_star;
		}

		b.setSmallIcon(iconResId);

		// With no campaign sound the default sound flag is set; otherwise the campaign's sound URI
		// is used.
		if (pc.getSoundUri(context) == null) {
			b.setDefaults(Notification.DEFAULT_SOUND);
		} else {
			b.setSound(pc.getSoundUri(context));
		}

		b.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The first post, keyed by session UUID with id 0, shows the notification before the image
		// download starts.
		nm.notify(pc.getSessionUUID(), 0, b.build());

		// Downloads synchronously; a null result leaves the reposted notification without a large
		// icon.
		Bitmap bitmap = loadBitmap(pc.getImageUrl());

		// Disable the sound so it is not played again
		b.setDefaults(0);
		b.setSound(null);
		b.setLargeIcon(bitmap);

		// The same tag and id replace the earlier notification instead of adding a second one.
		nm.notify(pc.getSessionUUID(), 0, b.build());

	}

	public void showDefaultNotification(Context context, Bundle extras) {

		String title = getNotificationTitle(extras);
		String ticker = getNotificationTicker(extras);
		String message = getNotificationMessage(extras);

		PackageManager pkManager = context.getPackageManager();
		// A tap opens the app's launch activity. Tag null and id 0 mean each default notification
		// replaces the previous one.
		Intent newIntent = pkManager.getLaunchIntentForPackage(context
				.getPackageName());

		showNotification(context, title, ticker, message, newIntent, null, 0);
	}

	private void showNotification(Context context, String title, String ticker,
            String message, Intent newIntent, String tag, int id) {
		WarpUtils.log("Showing notification with tag: " + tag + " and id: "
				+ id);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		int iconResId = getResources().getIdentifier("ic_notify",
				"drawable", getPackageName());
		if (iconResId == 0) {
			iconResId = android.R.drawable.btn_star;
		}

		builder.setContentTitle(title).setContentText(message).setTicker(ticker)
				.setSmallIcon(iconResId).setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);

		// Construct intent for pending intent
		PendingIntent pi = PendingIntent.getActivity(context, 0, newIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Request code 0 with FLAG_UPDATE_CURRENT makes all notifications from this method share
		// one pending intent, whose extras are replaced by the latest intent.
		builder.setContentIntent(pi);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(tag, id, builder.build());
	}

	/**
	 * Called when a push has been received from the Warp server that carries
	 * a custom action to be performed.
	 * 
	 * @param context
	 *            The application context
	 * @param action
	 *            The type of push that has been received
	 * @param extras
	 *            The extras containing the push payload
	 */
	public abstract void onPushReceived(Context context, int action,
			Bundle extras);

	/**
	 * Returns null when the payload is missing or not valid JSON.
	 */
	public JSONObject getPayload(Bundle extras) {
		String rawPayload = extras.getString(KEY_PAYLOAD, "");
		JSONObject payload = null;
		try {
			payload = new JSONObject(rawPayload);
		} catch (JSONException e) {
			WarpUtils.log("Error with payload", e);
		}

		return payload;
	}

	public String getNotificationTitle(Bundle extras) {
		return extras.getString(KEY_TITLE);
	}

	public String getNotificationMessage(Bundle extras) {
		return extras.getString(KEY_MESSAGE);
	}

	public String getNotificationTicker(Bundle extras) {
		return extras.getString(KEY_TICKER);
	}

	/**
	 * Returns null for any status other than 200, a missing entity or stream, or an I/O error;
	 * BitmapFactory also yields null for data it cannot decode.
	 */
	private Bitmap loadBitmap(String urlString) {
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet request = new HttpGet(urlString);

		InputStream is;
		Bitmap bitmap = null;
		try {
			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}

			is = entity.getContent();
			if (is == null) {
				// The entity is consumed even when no stream was returned, so the connection is
				// released.
				entity.consumeContent();
				return null;
			}

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			entity.consumeContent(); // release the connection

		} catch (IOException e) {
			bitmap = null;
		}

		return bitmap;
	}
}
