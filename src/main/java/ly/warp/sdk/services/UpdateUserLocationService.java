/*
 * Runs a timer-driven loop that fetches the Warply context and starts or stops device location
 * reporting to match the foreground and background location modes in it. It also forwards any
 * location handed to the service to the geofencing micro-app. The Timer thread only posts a
 * message to regulationHandler, so each regulation pass runs on the looper of the thread that
 * built the service. The last*-fields remember the settings last applied for each mode, so a pass
 * that finds them unchanged does nothing. A stored status of "off" ends the loop and stops the
 * service.
 */
package ly.warp.sdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.receivers.LocationChangedReceiver;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyLocationManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserLocationService extends Service {
	/**
	 * Settings last applied to foreground reporting. lastForProvider holds a LocationModes ordinal
	 * and is reset to OFF when foreground reporting stops, so the next matching pass starts it
	 * again.
	 */
	int lastForProvider;
	float lastForTime;
	double lastForDistance;
	/**
	 * Settings last applied to background reporting, with lastBacProvider reset to OFF in the same
	 * way.
	 */
	int lastBacProvider;
	float lastBacTime;
	double lastBacDistance;
	/**
	 * Regulation period in seconds; it starts at 30 and takes the server's check interval after
	 * the first pass that reads application data.
	 */
	int checkInterval = 30;
	Timer timer;
	Location location;

	/**
	 * Runs on the looper of the thread that constructed the service. The stored status is checked
	 * first, so switching it to "off" cancels the timer and stops the service instead of
	 * regulating again.
	 */
	final Handler regulationHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (new WarplyPreferences(Warply.getWarplyContext())
					.getUpdateLocationServiceStatus().equals("off")) {
				timer.cancel();
				stopSelf();
				return false;
			}
			Log.i("regulation", "regulation started");
			regulateLocationReporting();
			return false;
		}
	});

	class RegulationTask extends TimerTask {

		@Override
		public void run() {
			// Only hands off to the handler; the Timer's own thread does no regulation work.
			regulationHandler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onCreate() {
		timer = new Timer();
		// Delay 0 runs the first pass at once; with the initial 30 s the period is 30000 ms.
		timer.schedule(new RegulationTask(), 0, checkInterval * 1000);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels the timer so no further regulation messages are queued after the service is
		// gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();
		// The location field keeps the last value received, so a start without this extra resends
		// the previously stored location.
		if (intent.hasExtra("LOCATION_KEY")) {
			location = (Location) bundle.get("LOCATION_KEY");
		}
		if (location != null)
			sendLocationData(location.getLatitude(), location.getLongitude());

		return START_NOT_STICKY;
	}

	private void sendLocationData(double lat, double lon) {
		// Builds the payload {"action":"tracking","lat":…,"lon":…}; a JSON error is only logged,
		// and whatever was added is still sent.
		JSONObject jObj = new JSONObject();
		try {
			jObj.putOpt("action", "tracking");
			jObj.putOpt("lat", lat);
			jObj.putOpt("lon", lon);
		} catch (JSONException e) {
			WarpUtils
					.log("JSON Exception thrown while creating the object in sendLocationData at WarplyLocationManager",
							e);
		}
		// Sent only when LocationChangedReceiver.wClient is set; otherwise the location is dropped
		// with a log entry. Success is ignored and failures are only logged.
		if (LocationChangedReceiver.wClient != null)
			Warply.postReceiveMicroappData(WarpConstants.MicroApp.GEOFENCING.getKey(), jObj,
					new CallbackReceiver<JSONObject>() {

						public void onSuccess(JSONObject result) {
						}

						public void onFailure(int errorType) {
							WarpUtils
									.log("failed during sending location data with error "
											+ errorType);
						}
					});
		else
			WarpUtils
					.log("Could not send user location data. You must registrer to warply first");

	}

	/**
	 * Fetches the context asynchronously. Missing settings fall back to mode 0, min time 60 s,
	 * min distance 100 and check interval 86400.
	 */
	private void regulateLocationReporting() {
		// The result arrives through the callback; nothing changes when the reply lacks the
		// context object or its application data.
		Warply.getContext(new CallbackReceiver<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				JSONObject warplyContext = result.optJSONObject(WarpConstants.KEY_CONTEXT);
				if (warplyContext == null) {
					return;
				}
				JSONObject applicationData = warplyContext
						.optJSONObject(WarpConstants.KEY_APPLICATION_DATA);
				if (applicationData != null) {
					int forProvider = WarpJSONParser.getIntFromJSONObject(
							applicationData,
							WarpConstants.LocationSetting.LOCATION_FOREGROUND_MODE
									.getJsonKey(), 0);
					long forTime = WarpJSONParser
							.getIntFromJSONObject(
									applicationData,
									WarpConstants.LocationSetting.FOREGROUND_MIN_TIME
											.getJsonKey(), 60);
					float forDistance = WarpJSONParser.getIntFromJSONObject(
							applicationData,
							WarpConstants.LocationSetting.FOREGROUND_MIN_DISTANCE
									.getJsonKey(), 100);

					int bacProvider = WarpJSONParser.getIntFromJSONObject(
							applicationData,
							WarpConstants.LocationSetting.LOCATION_BACKGROUND_MODE
									.getJsonKey(), 0);
					long bacTime = WarpJSONParser
							.getIntFromJSONObject(
									applicationData,
									WarpConstants.LocationSetting.BACKGROUND_MIN_TIME
											.getJsonKey(), 60);
					float bacDistance = WarpJSONParser.getIntFromJSONObject(
							applicationData,
							WarpConstants.LocationSetting.BACKGROUND_MIN_DISTANCE
									.getJsonKey(), 100);

					int interval = WarpJSONParser
							.getIntFromJSONObject(
									applicationData,
									WarpConstants.LocationSetting.FEATURES_CHECK_INTERVAL
											.getJsonKey(), 86400);
					Log.i("notification interval", Integer.toString(interval));
					// When the server interval differs, the timer is replaced and fires a new pass
					// at once because of delay 0; that pass finds the interval equal and leaves
					// the timer alone. The default 86400 gives a period of 86400000 ms.
					if (interval != checkInterval) {
						checkInterval = interval;
						timer.cancel();
						timer = new Timer();
						timer.schedule(new RegulationTask(), 0,
								checkInterval * 1000);
					}
					// Modes are compared by ordinal, and each non-OFF provider value indexes
					// LocationModes.values(), so it must be a valid ordinal.
					final int OFF = WarpConstants.LocationModes.OFF.ordinal();
					Context c = Warply.getWarplyContext();

					String state = new WarplyPreferences(c).getAppStatus();
					if (forProvider == OFF && bacProvider == OFF) {
						WarplyLocationManager.stopReportingLocation(c);
						WarplyLocationManager.disableConnectivityChangedReceiver(c);
					} else if (forProvider == OFF && bacProvider != OFF) {
						// With only background reporting configured, a running foreground app gets
						// none. lastBacProvider is reset so the next background pass starts
						// reporting again even with unchanged settings.
						if (!LocationChangedReceiver.isAppShutDown
								&& state.equals(WarplySessionManager.STATUS_FOREGROUND)) {
							WarplyLocationManager.stopReportingLocation(c);
							lastBacProvider = OFF;
						} else {
							// Empty branch: the same background settings are already active, so
							// reporting is not restarted.
							if (lastBacProvider == bacProvider
									&& lastBacTime == bacTime
									&& lastBacDistance == bacDistance) {

							} else {
								// Makes sure a location manager exists before background reporting
								// starts.
								if (WarplyLocationManager.getLocationManager() == null)
									WarplyLocationManager
											.instantiateLocationManager();

								// The time setting is in seconds, so it is multiplied by 1000 before
								// it is passed; the default 60 becomes 60000 ms.
								WarplyLocationManager
										.startReportingLocation(
												c,
												WarpConstants.LocationModes
														.values()[bacProvider]
														.getJsonKey(),
												bacTime * 1000,
												bacDistance);
								Log.i("notification", Float.toString(bacTime));
								lastBacProvider = bacProvider;
								lastBacTime = bacTime;
								lastBacDistance = bacDistance;
							}
						}
					} else if (forProvider != OFF && bacProvider == OFF) {
						// With only foreground reporting configured, it stops once the app is shut
						// down or in the background. lastForProvider is reset for the next
						// foreground pass.
						if (LocationChangedReceiver.isAppShutDown
								|| state.equals(WarplySessionManager.STATUS_BACKGROUND)) {
							WarplyLocationManager.stopReportingLocation(c);
							lastForProvider = OFF;
						} else {
							if (lastForProvider == forProvider
									&& lastForTime == forTime
									&& lastForDistance == forDistance) {

							} else {
								Log.i("notification", Float.toString(forTime));
								WarplyLocationManager.startReportingLocation(c,
										WarpConstants.LocationModes
												.values()[forProvider]
												.getJsonKey(),
										forTime * 1000, forDistance);
								lastForProvider = forProvider;
								lastForTime = forTime;
								lastForDistance = forDistance;

							}
						}
					} else {
						// With both modes configured, the app state picks which settings apply,
						// and starting one resets the other's provider to OFF so that a switch
						// always restarts reporting. Example: a foreground pass applies mode 1;
						// after the app goes to the background, lastBacProvider is OFF, so the
						// background settings are applied and lastForProvider becomes OFF.
						if (!LocationChangedReceiver.isAppShutDown
								&& state.equals(WarplySessionManager.STATUS_FOREGROUND)) {
							if (lastForProvider == forProvider
									&& lastForTime == forTime
									&& lastForDistance == forDistance) {

							} else {
								Log.i("notification", Float.toString(forTime));
								WarplyLocationManager.startReportingLocation(c,
										WarpConstants.LocationModes
												.values()[forProvider]
												.getJsonKey(),
										forTime * 1000, forDistance);
								lastForProvider = forProvider;
								lastForTime = forTime;
								lastForDistance = forDistance;
								lastBacProvider = OFF;

							}
						} else {
							if (lastBacProvider == bacProvider
									&& lastBacTime == bacTime
									&& lastBacDistance == bacDistance) {
							} else {
								if (WarplyLocationManager.getLocationManager() == null)
									WarplyLocationManager
											.instantiateLocationManager();

								WarplyLocationManager
										.startReportingLocation(
												c,
												WarpConstants.LocationModes
														.values()[bacProvider]
														.getJsonKey(),
												bacTime * 1000,
												bacDistance);
								Log.i("notification", Float.toString(bacTime));
								lastBacProvider = bacProvider;
								lastBacTime = bacTime;
								lastBacDistance = bacDistance;
								lastForProvider = OFF;
							}
						}
					}
				}
			}

			// Failure only logs; the timer keeps running and the next pass tries again.
			@Override
			public void onFailure(int errorCode) {
				WarpUtils.log("Error with code " + errorCode
						+ " while checking location modes");
			}
		});
	}
}
