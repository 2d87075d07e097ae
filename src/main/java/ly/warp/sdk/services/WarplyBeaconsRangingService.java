/*
 * A bound or started service that ranges every beacon through the AltBeacon BeaconManager. It
 * forwards the first beacon of each ranging batch to the beacons micro-app when that beacon is
 * close enough and has not been sent recently. Ranging callbacks filter by distance and hand the
 * work to a dedicated HandlerThread. A CountDownLatch makes each new hand-off wait until the
 * previous post's callback has arrived. onStartCommand loads the scan period and the distance and
 * time thresholds, so until it runs both thresholds stay 0.
 */
package ly.warp.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.BeaconMessage;
import ly.warp.sdk.receivers.WarplyBeaconsApplication;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;

public class WarplyBeaconsRangingService extends Service implements
		BeaconConsumer {

	private final IBinder mBinder = new BeaconsRangingServiceBinder();

	private BeaconManager mBeaconManager;
	private Handler mSendMessageHandler;
	private CountDownLatch mSendMessageLatch;

	/**
	 * Maps a beacon message signature to the System.nanoTime of its last successful post. It is a
	 * synchronized map because the runnable reads it and the post callback writes it.
	 */
	private Map<String, Long> mSentBeacons = Collections
			.synchronizedMap(new HashMap<String, Long>());

	// Maximum beacon distance at which the beacon information is sent to
	// warply server
	private int mMaxDistanceToSend = 0;
	// Minimum time interval (milliseconds) to send the same beacon information
	// to warply server
	private long mMinTimeToSend = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		Warply.init(this);

		mBeaconManager = BeaconManager.getInstanceForApplication(this
				.getApplicationContext());

		// Binding leads to onBeaconServiceConnect, where the range notifier is set and ranging
		// starts.
		startBeaconListener();

		HandlerThread sendMessageHandlerThread = new HandlerThread(
				"WarplyBeaconsRangingServiceThread");
		sendMessageHandlerThread.start();

		mSendMessageHandler = new Handler(
				sendMessageHandlerThread.getLooper());

		WarpUtils.log("WarplyBeacons: RangingService : onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopBeaconListener();
		// quitSafely ends the sending thread after the messages already due are handled.
		mSendMessageHandler.getLooper().quitSafely();

		WarpUtils.log("WarplyBeacons: RangingService : onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mBeaconManager.setForegroundScanPeriod(WarplyBeaconsApplication.getBeaconScanPeriod());

		// Background mode is switched off only when the manager is already bound.
		if (mBeaconManager.isBound(this)) {
			mBeaconManager.setBackgroundMode(false);
		}

		// Thresholds are reloaded on every start; the initial distance 0 lets through only beacons
		// reported at distance 0 or less.
		mMaxDistanceToSend = WarplyBeaconsApplication.getBeaconDistanceToSendWarply();
		mMinTimeToSend = WarplyBeaconsApplication.getBeaconTimeIntervalToSendWarply();

		WarpUtils.log("WarplyBeacons: RangingService : onStartCommand");

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onBeaconServiceConnect() {
		mBeaconManager.setRangeNotifier(new RangeNotifier() {

			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
					Region region) {
				// Only the first beacon of each batch is considered; the others in the same batch
				// are not sent.
				if (beacons.size() > 0) {
					WarpUtils
							.log("WarplyBeacons: RangingService : didRangeBeaconsInRegion");
					sendBeaconMessageToWarplyServer(beacons.iterator().next());
				}

			}
		});

		try {
			// A region with all identifiers null matches every beacon.
			mBeaconManager
					.startRangingBeaconsInRegion(new Region("RangingRegion",
							null, null, null));
		} catch (RemoteException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void sendBeaconMessageToWarplyServer(
			final Beacon beacon) {
		// The method is synchronized, so concurrent ranging callbacks pass one at a time. await
		// blocks the calling thread until the previous post's callback has released the latch.
		if (beacon != null && beacon.getDistance() <= mMaxDistanceToSend) {
			await();

			mSendMessageHandler.post(new SendMessageRunnable(beacon));
		}
	}

	private void await() {
		if (mSendMessageLatch != null) {
			try {
				mSendMessageLatch.await();
			} catch (InterruptedException e) {
				if (WarpConstants.DEBUG) {
					e.printStackTrace();
				}
			}
		}
	}

	private void lock() {
		// A new latch is created only when none exists or the previous one is already released, so
		// a latch still held is reused.
		if (mSendMessageLatch == null || mSendMessageLatch.getCount() == 0) {
			mSendMessageLatch = new CountDownLatch(1);
		}
	}

	private void unlock() {
		if (mSendMessageLatch != null) {
			mSendMessageLatch.countDown();
		}
	}

	public void startBeaconListener() {
		WarpUtils
				.log("WarplyBeacons: RangingService : startBeaconListener");

		mBeaconManager.bind(this);
	}

	public void stopBeaconListener() {
		WarpUtils
				.log("WarplyBeacons: RangingService : stopBeaconListener");

		mBeaconManager.unbind(this);
	}

	public class BeaconsRangingServiceBinder extends Binder {

		/**
		 * Lets a local client bound through onBind reach this service instance.
		 */
		public WarplyBeaconsRangingService getService() {
			return WarplyBeaconsRangingService.this;
		}
	}

	private class SendMessageRunnable implements Runnable {

		private Beacon mSendBeacon;

		public SendMessageRunnable(Beacon beacon) {
			mSendBeacon = beacon;
		}

		@Override
		public void run() {
			BeaconMessage beaconMessage = new BeaconMessage(mSendBeacon);
			final String messageSignature = beaconMessage.getSignature();

			// A signature with no successful post yet counts as last time 0. Elapsed nanoseconds
			// divided by 1000000 give milliseconds: with mMinTimeToSend 5000, a beacon seen 3 s
			// after its last success is skipped and one seen 6 s after is sent.
			Long lastSendTimeForBeacon = mSentBeacons.get(messageSignature);
			if (lastSendTimeForBeacon == null) {
				lastSendTimeForBeacon = Long.valueOf(0);
			}

			// Checks if enough time have passed since last notification for the
			// beacon
			if ((System.nanoTime() - lastSendTimeForBeacon) / 1000000 > mMinTimeToSend) {
				WarpUtils.log("WarplyBeacons: RangingService : "
						+ "post beacon: "
						+ messageSignature
						 + " " + mSendBeacon.getDistance());

				// Locked before the post, so a callback that comes at once finds the latch to
				// release.
				lock();
				Warply.postReceiveMicroappData(WarpConstants.MicroApp.BEACONS.getKey(),
						beaconMessage.toJson(),
						new CallbackReceiver<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {
								// The time is recorded only on success, so a failed post does not
								// delay the next attempt for that beacon.
								mSentBeacons.put(messageSignature, System
										.nanoTime());

								WarpUtils.log("WarplyBeacons: RangingService : "
										+ "post beacon: "
										+ messageSignature
										+ " (success)");

								unlock();
							}

							@Override
							public void onFailure(int code) {
								WarpUtils
								.log("WarplyBeacons: RangingService : "
										+ "post beacon: "
										+ messageSignature
										+ " (failure)="
										+ code);

								// Releasing on failure too means the next hand-off never waits on
								// a post that failed.
								unlock();
							}
						});
			}
		}
	}
}
