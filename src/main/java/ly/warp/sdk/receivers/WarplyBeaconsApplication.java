/*
 * Application subclass that sets up beacon monitoring when the process starts. onCreate stores the
 * instance in a static field, loads preferences and initializes Warply, then calls enable. enable
 * proceeds only if Bluetooth beacon scanning is available, the beacons micro-app is active and
 * monitoring is not already on. It registers beacon layouts, then starts a RegionBootstrap on a
 * region with no identifiers, which in the AltBeacon library matches any beacon. Entering that
 * region starts and binds WarplyBeaconsRangingService, whose binder fills mRangingService; exiting
 * unbinds and stops it. The static getters read scan and reporting settings from preferences,
 * falling back to the defaults here.
 */
package ly.warp.sdk.receivers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;

import ly.warp.sdk.Warply;
import ly.warp.sdk.services.WarplyBeaconsRangingService;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class WarplyBeaconsApplication extends Application implements BootstrapNotifier {

    public static final String TAG = "WarplyBeacons: ";

    // Bluetooth scan period
    public static final long DEFAULT_SCAN_PERIOD = 5000L;
    public static final long DEFAULT_BEACON_TIME_INTERVAL_TO_RESEND = 30000L;
    public static final int DEFAULT_BEACON_DISTANCE_TO_SEND = 20;

    /**
     * Layout strings handed to BeaconParser.setBeaconLayout when preferences hold no
     * BEACON_LAYOUTS array.
     */
    private final static String[] DEFAULT_BEACON_LAYOUTS = new String[]{
            "m:2-3=aabb,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25",
            "m:0-3=0215,i:4-19,i:20-21,i:22-23,p:24-24",
            "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25",
    };

    /**
     * Set once in onCreate, so getInstance returns null before the Application is created.
     */
    private static WarplyBeaconsApplication mInstance = null;
    /**
     * Also set in onCreate. While it is null, every static getter returns its default.
     */
    private static WarplyPreferences mWarplyPref;

    private RegionBootstrap mBootstrap;
    private Region mRegion;
    private boolean isEnabled = false;
    private BackgroundPowerSaver mBackgroundPowerSaver;
    private WarplyBeaconsRangingService mRangingService;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        mWarplyPref = new WarplyPreferences(mInstance);

        Warply.init(getInstance());
        if (getInstance() != null) {
            getInstance().enable();
        }

        WarpUtils.log(TAG + "onCreate WarplyBeaconsApplication");
    }

    @Override
    public void didEnterRegion(Region region) {
        // Ranging starts only while monitoring is enabled, so region callbacks arriving after
        // disable do nothing.
        if (isEnabled) startBindRangingService();
        WarpUtils.log(TAG + "didEnterRegion");
    }

    @Override
    public void didExitRegion(Region region) {
        if (isEnabled) stopUnBindRangingService();
        WarpUtils.log(TAG + "didExitRegion");
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        // Don´t care
        WarpUtils.log(TAG + "didDetermineStateForRegion");
    }

    /**
     * A null or empty array does nothing. When no consumer is bound to the BeaconManager, the
     * layouts are simply appended to its parser list.
     */
    private void initBeaconLayouts(String[] beaconLayouts) {
        if (beaconLayouts != null && beaconLayouts.length > 0) {
            BeaconManager beaconManager = BeaconManager.getInstanceForApplication(getInstance());

            // When a consumer is already bound, the bootstrap is disabled and the ranging listener
            // stopped first. Parsers are added only if no consumer is bound after that. A new
            // bootstrap is then created on mRegion and the listener restarted.
            if (beaconManager.isAnyConsumerBound()) {
                    if (mBootstrap != null && getInstance() != null) {
                        mBootstrap.disable();

                        if (mRangingService != null) mRangingService.stopBeaconListener();

                    // If there is a single consumer bound to this library, we cannot alter the
                    // beacon layouts configured earlier
                    if(!beaconManager.isAnyConsumerBound()) {

                        List<BeaconParser> parsers = beaconManager.getBeaconParsers();

                        for (String beaconLayout : beaconLayouts) {
                            parsers.add(new BeaconParser().setBeaconLayout(beaconLayout));
                        }
                    }

                    mBootstrap = new RegionBootstrap(getInstance(), mRegion);
                        if (mRangingService != null) mRangingService.startBeaconListener();
                    }
                } else {
                    // Appends rather than replaces, so calling this twice with the same layouts
                    // registers each parser twice.
                    List<BeaconParser> parsers = beaconManager.getBeaconParsers();

                    for (String beaconLayout : beaconLayouts) {
                        parsers.add(new BeaconParser().setBeaconLayout(beaconLayout));
                    }
                }
        }
    }

    private boolean checkAvailability() {
        boolean available = false;

        try {
            // A RuntimeException thrown by the availability check, as on devices without Bluetooth
            // LE, is treated as unavailable.
            available = BeaconManager.getInstanceForApplication(this).checkAvailability();
        } catch (RuntimeException e) {
            // Treated as not available
        }

        return available;
    }

    private ServiceConnection mBeaconsRangingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service instance comes from its local binder; it stays null until the bind
            // started by startBindRangingService connects.
            mRangingService = ((WarplyBeaconsRangingService.BeaconsRangingServiceBinder)iBinder).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mRangingService = null;
        }
    };

    private void startBindRangingService() {
        startService(new Intent(this, WarplyBeaconsRangingService.class));
        bindService(
                new Intent(this, WarplyBeaconsRangingService.class),
                mBeaconsRangingServiceConnection,
                Context.BIND_AUTO_CREATE);

    }

    private void stopUnBindRangingService() {
        if (mRangingService != null) {
            // Unbinds only while a service is connected, but stopService below runs in either
            // case.
            unbindService(mBeaconsRangingServiceConnection);
            mRangingService = null;
        }
        stopService(new Intent(this, WarplyBeaconsRangingService.class));
    }

    @Nullable
    public static synchronized WarplyBeaconsApplication getInstance() {
        return mInstance;
    }

    public void enable() {
        // All four conditions must hold. If one fails, for example because the micro-app is
        // inactive, nothing is set up and isEnabled stays false.
        if (checkAvailability() && !isEnabled && isMicroAppEnabled() && getInstance() != null) {
                // Layouts are registered before the bootstrap is created. Here mBootstrap is still
                // null, so initBeaconLayouts takes its plain branch when a consumer is already
                // bound.
                initBeaconLayouts(getBeaconLayouts());
                mRegion = new Region("BootStrapRegion", null, null, null);
                mBootstrap = new RegionBootstrap(getInstance(), mRegion);
                mBackgroundPowerSaver = new BackgroundPowerSaver(getInstance());
                // The guard above requires isEnabled to be false, so this toggle always sets it to
                // true. The toggle in disable likewise always sets it to false.
                isEnabled = !isEnabled;
                WarpUtils.log(TAG + "setting up beacons monitoring");
        }
    }

    public void disable() {
        if (isEnabled) {
            if(mBootstrap !=null) {
                mBootstrap.disable();
            }
            stopUnBindRangingService();
            isEnabled = !isEnabled;
        }
    }

    public void addBeaconLayouts(String[] beaconLayouts) {
        // Ignored while monitoring is disabled; the layouts are not stored for a later enable.
        if (isEnabled) initBeaconLayouts(beaconLayouts);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public static boolean isMicroAppEnabled() {
        return Warply.isInitialized()
                && WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.BEACONS);
    }

    public static String[] getBeaconLayouts() {
        // Stored layouts replace the defaults entirely rather than adding to them.
        return mWarplyPref == null ? DEFAULT_BEACON_LAYOUTS : mWarplyPref.getStringArray(WarpConstants.BEACON_LAYOUTS, DEFAULT_BEACON_LAYOUTS);
    }

    public static int getBeaconDistanceToSendWarply() {
        return mWarplyPref != null ? mWarplyPref.getInt(WarpConstants.BEACON_MAX_DISTANCE, DEFAULT_BEACON_DISTANCE_TO_SEND) : DEFAULT_BEACON_DISTANCE_TO_SEND;
    }

    public static long getBeaconTimeIntervalToSendWarply() {
        return mWarplyPref != null ? mWarplyPref.getLong(WarpConstants.BEACON_TIME_INTERVAL_TO_RESEND, DEFAULT_BEACON_TIME_INTERVAL_TO_RESEND) : DEFAULT_BEACON_TIME_INTERVAL_TO_RESEND;
    }

    public static long getBeaconScanPeriod() {
        return mWarplyPref != null ? mWarplyPref.getLong(WarpConstants.BEACON_TIME_INTERVAL, DEFAULT_SCAN_PERIOD) : DEFAULT_SCAN_PERIOD;
    }
}
