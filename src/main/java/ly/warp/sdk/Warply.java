package ly.warp.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.warp.sdk.db.PostQueue;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.callbacks.WarplyReadyCallback;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.volley.toolbox.HttpClientStack;
import ly.warp.sdk.receivers.WarplyBeaconsApplication;
import ly.warp.sdk.services.UpdateUserLocationService;
import ly.warp.sdk.utils.GCMRegistrar;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyLocationManager;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. init only keeps the application context; everything that talks to the
 * SDK server runs through a Volley queue whose results arrive on the main thread.
 */
public enum Warply {
	INSTANCE;

	/** Milliseconds initAsync waits for the server before it reports a time-out. */
	private static final long INIT_TIMEOUT = 5000;

	/** The application context, read by VolleyTransformer. */
	public WeakReference<Context> mContext = new WeakReference<Context>(null);

	private RequestQueue mRequestQueue;
	private CampaignList mCachedCampaigns;
	/** An events post is under way; queued events wait for it. */
	private boolean mSendingEvents;
	/** Requests waiting for the running registration. */
	private final List<CallbackReceiver<JSONObject>> mWaitingForWebId = new ArrayList<CallbackReceiver<JSONObject>>();

	/**
	 * Keeps the application context. Cheap and without network, so it can run in
	 * Application.onCreate; calling it again with the same application does nothing.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (INSTANCE.mContext.get() == appContext) {
			return;
		}
		// requests of a former context are dropped with its queue
		if (INSTANCE.mRequestQueue != null) {
			INSTANCE.mRequestQueue.stop();
			INSTANCE.mRequestQueue = null;
		}
		INSTANCE.mWaitingForWebId.clear();
		INSTANCE.mContext = new WeakReference<Context>(appContext);

		// A web id belongs to one app uuid; a changed uuid needs a new registration.
		String appUuid = WarpUtils.getAppUUID(appContext);
		if (!TextUtils.equals(appUuid, WarpUtils.getLastApplicationUUID(appContext))) {
			WarpUtils.setWebId(appContext, "");
			WarpUtils.setLastApplicationUUID(appContext, appUuid);
		}
	}

	/**
	 * init, then registration (when there is no web id yet) and the context. Calls back exactly
	 * once on the main thread: onWarplyReady when the server answers, onWarplyInitTimeOut when it
	 * fails or does not answer within INIT_TIMEOUT.
	 */
	public static void initAsync(Context context, final WarplyReadyCallback callback) {
		init(context);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final boolean[] done = {false};
		final Runnable timeOut = new Runnable() {
			@Override
			public void run() {
				if (!done[0]) {
					done[0] = true;
					callback.onWarplyInitTimeOut();
				}
			}
		};
		mainHandler.postDelayed(timeOut, INIT_TIMEOUT);
		getContext(new CallbackReceiver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				mainHandler.removeCallbacks(timeOut);
				if (!done[0]) {
					done[0] = true;
					callback.onWarplyReady();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				mainHandler.removeCallbacks(timeOut);
				timeOut.run();
			}
		});
	}

	public static boolean isInitialized() {
		return INSTANCE.mContext.get() != null;
	}

	public static Context getWarplyContext() {
		return INSTANCE.mContext.get();
	}

	/**
	 * Drops the web id the server no longer knows and registers again.
	 */
	public static void resetWarplyWebId() {
		Context context = getWarplyContext();
		if (context != null) {
			WarpUtils.setWebId(context, "");
			INSTANCE.register(null);
		}
	}

	/**
	 * Fetches the context ({"status":1,"context":{...}}), registering first if needed, and applies
	 * the server settings it holds before calling back.
	 */
	public static void getContext(final CallbackReceiver<JSONObject> receiver) {
		if (!isInitialized()) {
			failLater(receiver);
			return;
		}
		INSTANCE.withWebId(new Runnable() {
			@Override
			public void run() {
				INSTANCE.request(Request.Method.GET, WarpConstants.PATH_CONTEXT, null,
						new CallbackReceiver<JSONObject>() {
							@Override
							public void onSuccess(JSONObject result) {
								INSTANCE.applyContext(result);
								receiver.onSuccess(result);
							}

							@Override
							public void onFailure(int errorCode) {
								receiver.onFailure(errorCode);
							}
						});
			}
		}, receiver);
	}

	/**
	 * Posts {"microapp": microapp, "data": data}. The receiver is called once, always after this
	 * method has returned.
	 */
	public static void postReceiveMicroappData(final String microapp, final JSONObject data,
			final CallbackReceiver<JSONObject> receiver) {
		if (!isInitialized()) {
			failLater(receiver);
			return;
		}
		INSTANCE.withWebId(new Runnable() {
			@Override
			public void run() {
				JSONObject body = new JSONObject();
				try {
					body.put(WarpConstants.KEY_MICROAPP, microapp);
					body.put(WarpConstants.KEY_DATA, data);
				} catch (JSONException e) {
					WarpUtils.warn("Could not build microapp post", e);
				}
				INSTANCE.request(Request.Method.POST, WarpConstants.PATH_MICROAPP, body, receiver);
			}
		}, receiver);
	}

	/**
	 * Queues an event in PostQueue (urgent ones as forced) and sends the queue; dropped when
	 * Warply is not initialized.
	 */
	public static void postEvent(String eventId, String eventType, JSONObject data, boolean urgent) {
		if (!isInitialized()) {
			WarpUtils.log("Event " + eventId + " dropped: Warply is not initialized");
			return;
		}
		JSONObject event = new JSONObject();
		try {
			event.put(WarpConstants.KEY_EVENT_ID, eventId);
			event.put(WarpConstants.KEY_EVENT_TYPE, eventType);
			event.putOpt(WarpConstants.KEY_DATA, data);
			event.put(WarpConstants.KEY_EVENT_TIME, System.currentTimeMillis());
		} catch (JSONException e) {
			WarpUtils.warn("Could not build event " + eventId, e);
		}
		PostQueue.getInstance(getWarplyContext()).addRequest(WarpConstants.KEY_EVENTS, event.toString(), urgent);
		INSTANCE.withWebId(new Runnable() {
			@Override
			public void run() {
				INSTANCE.sendQueuedEvents();
			}
		}, null);
	}

	/**
	 * Sends the oldest queued events in one post; they leave the queue once the server has
	 * them, and a failed post keeps them for the next event.
	 */
	private synchronized void sendQueuedEvents() {
		if (mSendingEvents) {
			return;
		}
		final PostQueue queue = PostQueue.getInstance(getWarplyContext());
		final List<Long> ids = new ArrayList<Long>();
		JSONArray events = new JSONArray();
		Cursor cursor = queue.getAllRequests();
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
				events.put(new JSONObject(cursor.getString(2)));
			}
		} catch (JSONException e) {
			WarpUtils.warn("Could not read a queued event", e);
		} finally {
			cursor.close();
		}
		if (ids.isEmpty()) {
			return;
		}
		mSendingEvents = true;
		JSONObject body = new JSONObject();
		try {
			body.put(WarpConstants.KEY_EVENTS, events);
		} catch (JSONException e) {
			WarpUtils.warn("Could not build the events post", e);
		}
		request(Request.Method.POST, WarpConstants.PATH_EVENTS, body, new CallbackReceiver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				queue.deleteRequests(ids.toArray(new Long[ids.size()]));
				synchronized (Warply.this) {
					mSendingEvents = false;
				}
				if (queue.requestsInQueue() > 0) {
					sendQueuedEvents();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				synchronized (Warply.this) {
					mSendingEvents = false;
				}
			}
		});
	}

	/**
	 * The campaigns of the last context that carried any; null before that.
	 */
	public CampaignList getCachedCampaigns() {
		return mCachedCampaigns;
	}

	public void onGCMRegistrationFail(int errorCode) {
		WarpUtils.log("GCM registration failed: " + errorCode);
		Context context = getWarplyContext();
		if (context != null) {
			WarpUtils.setLastGCMTry(context, System.currentTimeMillis());
		}
	}

	public void onGCMRegistrationSuccess() {
		Context context = getWarplyContext();
		if (context != null) {
			WarpUtils.setRegistrationGCM(context, GCMRegistrar.getRegistrationId(context));
			WarpUtils.setLastGCMSenderId(context, WarpConstants.GCM_SENDER_ID);
			postDeviceInfoData();
		}
	}

	/**
	 * Posts the device info as microapp "device_info" when it differs from what was last sent.
	 */
	public void postDeviceInfoData() {
		final Context context = getWarplyContext();
		if (context == null) {
			return;
		}
		final String deviceInfo = getDeviceInfo(context).toString();
		if (deviceInfo.equals(WarpUtils.getLastDeviceInfo(context))) {
			return;
		}
		postReceiveMicroappData(WarpConstants.MICROAPP_DEVICE_INFO, getDeviceInfo(context),
				new CallbackReceiver<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result) {
						WarpUtils.setLastDeviceInfo(context, deviceInfo);
					}

					@Override
					public void onFailure(int errorCode) {
						WarpUtils.log("Device info not sent: " + errorCode);
					}
				});
	}

	public void onGCMUnregistrationSuccess() {
		Context context = getWarplyContext();
		if (context != null) {
			WarpUtils.setRegistrationGCM(context, "");
		}
	}

	private static JSONObject getDeviceInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("platform", "android");
			info.put("os_version", Build.VERSION.RELEASE);
			info.put("manufacturer", Build.MANUFACTURER);
			info.put("model", Build.MODEL);
			info.put("package", context.getPackageName());
			info.put("gcm_registration_id", GCMRegistrar.getRegistrationId(context));
			info.put("gcm_enabled", WarpUtils.isGCMEnabled(context));
		} catch (JSONException e) {
			WarpUtils.warn("Could not build device info", e);
		}
		return info;
	}

	/**
	 * Calls back onFailure(-6) on the main thread, after the caller has returned.
	 */
	private static void failLater(final CallbackReceiver<JSONObject> receiver) {
		if (receiver == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				receiver.onFailure(-6);
			}
		});
	}

	/**
	 * Runs action once a web id is stored, registering first when there is none. Callers that
	 * arrive while a registration is running wait for it instead of registering again.
	 */
	private void withWebId(final Runnable action, final CallbackReceiver<JSONObject> receiver) {
		CallbackReceiver<JSONObject> waiting = new CallbackReceiver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				action.run();
			}

			@Override
			public void onFailure(int errorCode) {
				if (receiver != null) {
					receiver.onFailure(errorCode);
				}
			}
		};
		synchronized (this) {
			if (!WarpUtils.isRegisteredWarply(getWarplyContext())) {
				mWaitingForWebId.add(waiting);
				if (mWaitingForWebId.size() == 1) {
					register(new CallbackReceiver<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result) {
							for (CallbackReceiver<JSONObject> next : takeWaiting()) {
								next.onSuccess(result);
							}
						}

						@Override
						public void onFailure(int errorCode) {
							for (CallbackReceiver<JSONObject> next : takeWaiting()) {
								next.onFailure(errorCode);
							}
						}
					});
				}
				return;
			}
		}
		action.run();
	}

	private synchronized List<CallbackReceiver<JSONObject>> takeWaiting() {
		List<CallbackReceiver<JSONObject>> taken = new ArrayList<CallbackReceiver<JSONObject>>(mWaitingForWebId);
		mWaitingForWebId.clear();
		return taken;
	}

	private void register(final CallbackReceiver<JSONObject> receiver) {
		JSONObject body = new JSONObject();
		try {
			body.put(WarpConstants.KEY_DEVICE, getDeviceInfo(getWarplyContext()));
		} catch (JSONException e) {
			WarpUtils.warn("Could not build registration", e);
		}
		request(Request.Method.POST, WarpConstants.PATH_REGISTER, body, new CallbackReceiver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				String webId = result.optString(WarpConstants.KEY_WEB_ID);
				if (TextUtils.isEmpty(webId)) {
					onFailure(-2);
					return;
				}
				WarpUtils.setWebId(getWarplyContext(), webId);
				if (receiver != null) {
					receiver.onSuccess(result);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				if (receiver != null) {
					receiver.onFailure(errorCode);
				}
			}
		});
	}

	/**
	 * Keeps application_data, the beacon settings in it and the microapp switches, then starts or
	 * stops the jobs the switches govern.
	 */
	private void applyContext(JSONObject response) {
		Context context = getWarplyContext();
		JSONObject warplyContext = response.optJSONObject(WarpConstants.KEY_CONTEXT);
		if (context == null || warplyContext == null) {
			return;
		}
		WarplyPreferences prefs = new WarplyPreferences(context);
		JSONObject applicationData = warplyContext.optJSONObject(WarpConstants.KEY_APPLICATION_DATA);
		if (applicationData != null) {
			WarpUtils.setLastApplicationData(context, applicationData.toString());
			JSONArray layouts = applicationData.optJSONArray(WarpConstants.BEACON_LAYOUTS);
			if (layouts != null) {
				prefs.putStringArray(WarpConstants.BEACON_LAYOUTS, layouts);
			}
			if (applicationData.has(WarpConstants.BEACON_MAX_DISTANCE)) {
				prefs.putInt(WarpConstants.BEACON_MAX_DISTANCE,
						applicationData.optInt(WarpConstants.BEACON_MAX_DISTANCE));
			}
			if (applicationData.has(WarpConstants.BEACON_TIME_INTERVAL_TO_RESEND)) {
				prefs.putLong(WarpConstants.BEACON_TIME_INTERVAL_TO_RESEND,
						applicationData.optLong(WarpConstants.BEACON_TIME_INTERVAL_TO_RESEND));
			}
			if (applicationData.has(WarpConstants.BEACON_TIME_INTERVAL)) {
				prefs.putLong(WarpConstants.BEACON_TIME_INTERVAL,
						applicationData.optLong(WarpConstants.BEACON_TIME_INTERVAL));
			}
		}
		if (warplyContext.optJSONArray(WarpConstants.KEY_CAMPAIGNS) != null) {
			mCachedCampaigns = new CampaignList(response);
		}
		JSONObject microapps = warplyContext.optJSONObject(WarpConstants.KEY_MICROAPPS);
		if (microapps == null) {
			return;
		}
		WarplyServerPreferencesManager.saveMicroApps(context, microapps);

		WarplyBeaconsApplication beaconsApplication = WarplyBeaconsApplication.getInstance();
		if (beaconsApplication != null) {
			if (WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.BEACONS)) {
				beaconsApplication.enable();
			} else {
				beaconsApplication.disable();
			}
		}

		// "off" stops the location reports and the service that regulates them.
		boolean trackingOn = "on".equals(prefs.getUpdateLocationServiceStatus());
		if (WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.GEOFENCING)) {
			if (!trackingOn) {
				prefs.saveUpdateLocationServiceStatus("on");
				context.startService(new Intent(context, UpdateUserLocationService.class));
			}
		} else if (trackingOn) {
			prefs.saveUpdateLocationServiceStatus("off");
			WarplyLocationManager.stopReportingLocation(context);
			context.stopService(new Intent(context, UpdateUserLocationService.class));
		}
	}

	private void request(int method, String action, JSONObject body, CallbackReceiver<JSONObject> receiver) {
		final Context context = getWarplyContext();
		String url = WarpConstants.getBaseUrl() + WarpConstants.API_PATH + WarpUtils.getAppUUID(context) + action;
		VolleyTransformer transformer = new VolleyTransformer(receiver);
		JsonObjectRequest request = new JsonObjectRequest(method, url, body, transformer, transformer) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(WarpConstants.HEADER_WEB_ID, WarpUtils.getWebId(context));
				return headers;
			}
		};
		request.setShouldCache(false);
		getRequestQueue(context).add(request);
	}

	private synchronized RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context, new HttpClientStack());
		}
		return mRequestQueue;
	}
}
