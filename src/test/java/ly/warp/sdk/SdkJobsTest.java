/*
 * Exercises the SDK's jobs beyond its start-up: beacon ranging posts, location tracking that
 * switches between foreground and background settings, campaign push notifications, and campaign
 * page links with their events. Each test runs against its own SdkServer, whose base URL is
 * published through the "warply.server" system property. setUp points that property at this server
 * and clears the SDK's and AltBeacon's static singletons by reflection, so every test starts as if
 * in a new process. tearDown points the property back at Host's SDK server. The helpers read the
 * events the server recorded, find the WarpView, fetch the page it loaded with the same headers,
 * and pull out its href links.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.PushIntentService;
import gr.evbetro.greeksdoeatbetter.activities.SplashActivity;
import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.db.PostQueue;
import ly.warp.sdk.receivers.LocationChangedReceiver;
import ly.warp.sdk.receivers.WarplyBeaconsApplication;
import ly.warp.sdk.services.WarplyBeaconsRangingService;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants.LocationModes;
import ly.warp.sdk.utils.managers.WarplyLocationManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;
import ly.warp.sdk.views.WarpView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.sdkserver.SdkServer;

/**
 * The SDK's jobs beside the init (beacons, location tracking, push campaigns, the campaign page),
 * each through the SDK's own classes against a stand-in server of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // bitmaps decode as on a device
public class SdkJobsTest {

    /**
     * The UUID shared by both simulated beacons, which every beacon post is checked against.
     */
    private static final String BEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private final SdkServer server = new SdkServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        server.start();
        // This is set before any screen below starts the SDK, so the SDK's requests go to this
        // server and not to Host's.
        System.setProperty("warply.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Must run on every setUp. Otherwise the singletons would keep the preferences, database
        // and application of an earlier test in this JVM.
        freshProcess();
    }

    @After
    public void tearDown() {
        server.stop();
        // Later test classes in the same JVM expect the SDK to talk to Host's server again.
        System.setProperty("warply.server", Host.sdkServer.baseUrl());
    }

    @Test
    public void beaconsInRangeArePostedOncePerResendInterval() throws Exception {
        // a device with Bluetooth LE switched on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Ranging needs Bluetooth LE to be both present and switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server.setMicroAppActive("beacon", true);
        // Beacons beyond 5 m are not reported, and a beacon already posted is not posted again
        // within 3000 ms.
        server.putApplicationData("BEACON_MAX_DISTANCE", 5);
        server.putApplicationData("BEACON_TIME_INTERVAL_TO_RESEND", 3000L);

        Robolectric.buildActivity(SplashActivity.class).setup();
        WarplyBeaconsApplication beacons = (WarplyBeaconsApplication) app;
        // The splash start makes the SDK fetch its app data, and beacons get enabled only after
        // that.
        assertTrue(Host.runUntil(beacons::isEnabled, 15000));

        // the system binds the ranging service when AltBeacon reports the region entered
        ServiceController<WarplyBeaconsRangingService> ranging =
                Robolectric.buildService(WarplyBeaconsRangingService.class).create();
        // Binding the ranging service is answered with this service's own binder, so the app
        // connects to the instance the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WarplyBeaconsRangingService.class), ranging.get().onBind(null));
        beacons.didEnterRegion(new Region("BootStrapRegion", null, null, null));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WarplyBeaconsRangingService.class.getName(), start.getComponent().getClassName());
        // The service is started with the very intent the app sent.
        ranging.get().onStartCommand(start, 0, 1);

        // the radio: AltBeacon computes distances (here with its curve for a Nexus 4) and ranges
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        Beacon near = new Beacon.Builder().setId1(BEACON_UUID).setId2("1").setId3("2")
                .setTxPower(-59).setRssi(-59).build();   // about 1 m
        Beacon far = new Beacon.Builder().setId1(BEACON_UUID).setId2("1").setId3("3")
                .setTxPower(-59).setRssi(-90).build();   // about 8.5 m
        // The first ranging notifier registered on BeaconManager is called directly in place of
        // the radio.
        RangeNotifier radio = BeaconManager.getInstanceForApplication(app).getRangingNotifiers().iterator().next();
        Region region = new Region("RangingRegion", null, null, null);

        // Trace: the first near sighting is posted (1 post); far is dropped for distance; the
        // second near falls inside the 3000 ms resend window and is not posted; after waiting 3000
        // ms the next near sighting is posted (2 posts).
        radio.didRangeBeaconsInRegion(Collections.singletonList(near), region);
        assertTrue(Host.runUntil(() -> server.microappPosts("beacon").size() == 1, 10000));
        // A fixed 500 ms pause lets the server's reply reach the service before the next sighting.
        Host.runUntil(() -> false, 500);   // the reply reaches the service
        radio.didRangeBeaconsInRegion(Collections.singletonList(far), region);
        radio.didRangeBeaconsInRegion(Collections.singletonList(near), region);
        Host.runUntil(() -> false, 3000);
        radio.didRangeBeaconsInRegion(Collections.singletonList(near), region);
        assertTrue(Host.runUntil(() -> server.microappPosts("beacon").size() == 2, 10000));
        // The extra pause gives a third post the chance to arrive, so the exact count of 2 below
        // would catch it.
        Host.runUntil(() -> false, 500);

        List<JSONObject> posts = server.microappPosts("beacon");
        assertEquals(2, posts.size());
        for (JSONObject post : posts) {
            assertEquals("beacon", post.getString("action"));
            JSONObject sent = post.getJSONArray("data").getJSONObject(0);
            assertEquals(BEACON_UUID, sent.getString("uuid"));
            // Minor "2" is the near beacon, so the far one (minor "3") was never posted.
            assertEquals("2", sent.getString("minor"));
        }
        // AltBeacon reports the region left, then the app switches beacons off: one unbind, which
        // on a device does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        beacons.didExitRegion(region);
        ranging.destroy();
        beacons.disable();
        // Leaving the region and then disabling beacons must together unbind exactly one
        // connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void locationReportingFollowsTheAppBetweenForegroundAndBackground() throws Exception {
        // Both location permissions are granted so the SDK can ask for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server.setMicroAppActive("geofencing", true);
        // foreground: GPS every 10 m at the default time; background: network every 10 min, 200 m
        server.putApplicationData("location_foreground_mode", LocationModes.GPS.ordinal());
        server.putApplicationData("foreground_min_distance", 10);
        server.putApplicationData("location_background_mode", LocationModes.NETWORK.ordinal());
        // background_min_time is 600 s, so the background request interval expected below is
        // 600000 ms.
        server.putApplicationData("background_min_time", 600);
        server.putApplicationData("background_min_distance", 200);
        // A short check interval lets the SDK notice the later microapp switch-off and switch-on
        // within the waits.
        server.putApplicationData("features_check_interval", 1);
        ShadowLocationManager device = shadowOf(app.getSystemService(LocationManager.class));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.runUntil(() -> !device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 15000));
        LocationRequest foreground = device.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        // With no foreground time given, the GPS request uses 60000 ms.
        assertEquals(60000, foreground.getIntervalMillis());
        assertEquals(10f, foreground.getMinUpdateDistanceMeters(), 0f);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.9715);
        here.setLongitude(23.7257);
        here.setTime(System.currentTimeMillis());
        // A single GPS fix must produce exactly one tracking post with the same coordinates.
        device.simulateLocation(here);
        assertTrue(Host.runUntil(() -> server.microappPosts("geofencing").size() == 1, 10000));
        JSONObject posted = server.microappPosts("geofencing").get(0);
        assertEquals("tracking", posted.getString("action"));
        assertEquals(37.9715, posted.getDouble("lat"), 1e-9);
        assertEquals(23.7257, posted.getDouble("lon"), 1e-9);

        // Pausing and stopping the only activity sends the app to the background, where the GPS
        // request is swapped for a network request.
        splash.pause().stop();
        assertTrue(Host.runUntil(() -> !device.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty(), 10000));
        assertTrue(device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        LocationRequest background = device.getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0);
        assertEquals(600000, background.getIntervalMillis());
        assertEquals(200f, background.getMinUpdateDistanceMeters(), 0f);

        // A new activity brings the app back to the foreground, so GPS is requested again and the
        // network request goes.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.runUntil(() -> !device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 10000));
        assertTrue(device.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // the server switches the microapp off: no request stays, and a later fix posts nothing
        server.setMicroAppActive("geofencing", false);
        // Once the server reports the microapp off, the GPS request must be removed.
        assertTrue(Host.runUntil(() -> device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 10000));
        // The post count is recorded, then a fix at another latitude is sent and 2 s are allowed
        // to pass. The count must not change.
        int posts = server.microappPosts("geofencing").size();
        Location later = new Location(here);
        later.setLatitude(37.9815);
        device.simulateLocation(later);
        Host.runUntil(() -> false, 2000);
        assertEquals(posts, server.microappPosts("geofencing").size());
        assertTrue(device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // and on again: the next start reports again
        server.setMicroAppActive("geofencing", true);
        // After the microapp is switched back on, a new start requests GPS again. Switching it off
        // once more leaves no request behind.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.runUntil(() -> !device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 10000));
        server.setMicroAppActive("geofencing", false);
        assertTrue(Host.runUntil(() -> device.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 10000));
    }

    @Test
    public void campaignPushesShowNotificationsThatEachOpenTheirOwnCampaignPage() throws Exception {
        // The nanoTime suffixes keep the session ids, which tag both notifications and events,
        // apart from those of earlier runs.
        String uuid = "push" + System.nanoTime();
        String second = "second" + System.nanoTime();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Two pushes with different sessions show two notifications, each tagged by its session
        // with id 0.
        for (String session : new String[]{uuid, second}) {
            // the push service hands the message to the app's service
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, PushIntentService.class)
                    .putExtra("loyalty-action", "0")
                    .putExtra("alert", "Feta week")
                    .putExtra("subtitle", "Two for one")
                    .putExtra("session_uuid", session);
            Robolectric.buildService(PushIntentService.class, push).create().startCommand(0, 1);
            assertTrue(Host.runUntil(() -> {
                Notification n = shadowOf(notifications).getNotification(session, 0);
                // The check waits for the large icon, which appears only when the notification is
                // re-posted with the campaign's logo.
                return n != null && n.getLargeIcon() != null;   // re-posted with the campaign's logo
            }, 15000));
        }
        assertTrue(Host.runUntil(() -> hasEvent("PUSH_RECEIVED", uuid), 10000));
        Notification shown = shadowOf(notifications).getNotification(uuid, 0);
        assertEquals("Feta week", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two for one", shown.extras.getString(Notification.EXTRA_TEXT));

        // Tapping the second notification first shows that each content intent carries its own
        // session and not the last one posted.
        shadowOf(notifications).getNotification(second, 0).contentIntent.send();
        assertEquals(second, shadowOf(app).getNextStartedActivity().getStringExtra("sessionUUID"));
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WarpViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(uuid, opened.getStringExtra("sessionUUID"));
        // Building the activity from the opened intent loads the campaign page, and PUSH_ENGAGED
        // is logged for that session.
        WarpView page = warpView(Robolectric.buildActivity(WarpViewActivity.class, opened).setup().get());
        assertTrue(Host.runUntil(() -> hasEvent("PUSH_ENGAGED", uuid), 10000));

        // The page URL is the server base followed by /api/session/ and the session uuid.
        assertEquals(server.baseUrl() + "/api/session/" + uuid, shadowOf(page).getLastLoadedUrl());
        assertTrue(load(page).contains("Campaign " + uuid));
        // The server received exactly one page request, for this session and carrying the device's
        // web id.
        assertEquals(Collections.singletonList(uuid + " " + WarpUtils.getWebId(app)), server.pageRequests());
    }

    @Test
    public void campaignPageLinksStartTheirAppsAndLogTheirEvents() throws Exception {
        String uuid = "page" + System.nanoTime();
        // The intent comes from the SDK's own factory method for a session uuid.
        WarpViewActivity activity = Robolectric.buildActivity(WarpViewActivity.class,
                WarpViewActivity.createIntentFromSessionUUID(app, uuid)).setup().get();
        WarpView page = warpView(activity);

        // the user taps each link of the page the WebView shows
        WebViewClient client = shadowOf(page).getWebViewClient();
        List<Intent> opened = new ArrayList<>();
        // Every href in the served page is tapped. Each tap must be taken over from the WebView
        // and must start exactly one activity.
        for (String link : links(load(page))) {
            assertTrue(link, client.shouldOverrideUrlLoading(page, link));
            opened.add(shadowOf(activity).getNextStartedActivity());
        }

        // The page served for this session has four links, in the order tel, sms, mailto, market.
        assertEquals(4, opened.size());
        assertEquals(Intent.ACTION_DIAL, opened.get(0).getAction());
        assertEquals("tel:+300000000000", opened.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.get(1).getAction());
        assertEquals("sms:+300000000000", opened.get(1).getDataString());
        assertEquals(Intent.ACTION_SEND, opened.get(2).getAction());
        assertEquals("offers@example.com", opened.get(2).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Intent.ACTION_VIEW, opened.get(3).getAction());
        assertEquals("market://details?id=gr.evbetro.greeksdoeatbetter", opened.get(3).getDataString());

        // a percent sign in a text, a stray one, and a device without the apps the links hand on to
        assertTrue(client.shouldOverrideUrlLoading(page, "sms:+300000000000?body=50%25%20off"));
        assertEquals("50% off", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        // With activity checking on, a link that no installed app can handle would fail to start.
        // These links must still be taken over without throwing, including the mailto subject that
        // ends in a bare "%".
        shadowOf(app).checkActivities(true);
        for (String link : new String[]{"sms:+300000000000", "mailto:offers@example.com?subject=50%", "market://details?id=x"}) {
            assertTrue(link, client.shouldOverrideUrlLoading(page, link));
        }

        // the page asks for the location: the SDK's server gets it for this request, another site not
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // The SDK's own origin is allowed location access without retaining the grant, and any
        // other origin is refused.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.baseUrl() + "/", answer);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://elsewhere.example/", answer);
        assertEquals(Arrays.asList(server.baseUrl() + "/ true false", "https://elsewhere.example/ false false"), answers);

        // Each of the four link kinds must have logged its own event under this session.
        for (String event : new String[]{"TEL", "SMS", "MAIL_TO", "APP_DOWNLOAD"}) {
            assertTrue(event, Host.runUntil(() -> hasEvent(event, uuid), 10000));
        }
        // what the server holds has left the queue
        assertTrue(Host.runUntil(() -> PostQueue.getInstance(app).requestsInQueue() == 0, 10000));
    }

    /**
     * Scans every event the server has recorded and matches on event_id plus the session_uuid
     * inside data. Events without a data object never match.
     */
    private boolean hasEvent(String eventId, String sessionUuid) {
        for (JSONObject event : server.events()) {
            JSONObject data = event.optJSONObject("data");
            if (eventId.equals(event.optString("event_id")) && data != null
                    && sessionUuid.equals(data.optString("session_uuid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the direct children of the first view inside the content frame. It throws
     * AssertionError when no WarpView is found there.
     */
    private static WarpView warpView(WarpViewActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof WarpView) {
                return (WarpView) child;
            }
        }
        throw new AssertionError("no WarpView");
    }

    /** Fetches the page the WebView was told to load, with its headers, as the WebView would. */
    private static String load(WarpView view) throws Exception {
        // Uses the URL and the extra headers from the WebView's last loadUrl, so the server sees
        // the same request the page would.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : shadowOf(view).getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes Scanner return the whole body as one token. An empty body
            // would throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        // Only double-quoted href values are collected, in the order they appear.
        Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        return links;
    }

    /**
     * A new process: none of the process-wide state that earlier tests in this JVM left in the
     * SDK (WarpUtils and PostQueue keep the first preferences and database they open) and in AltBeacon's BeaconManager
     * (which would keep an earlier test's application).
     */
    private static void freshProcess() throws Exception {
        // Each static field is cleared by name, so the next access builds a fresh instance bound
        // to this test's application.
        Field beaconManager = BeaconManager.class.getDeclaredField("sInstance");
        beaconManager.setAccessible(true);
        beaconManager.set(null, null);
        Field postQueue = PostQueue.class.getDeclaredField("_instance");
        postQueue.setAccessible(true);
        postQueue.set(null, null);
        Field webPreferences = WarpUtils.class.getDeclaredField("_prefs");
        webPreferences.setAccessible(true);
        webPreferences.set(null, null);
        Field started = WarplySessionManager.class.getDeclaredField("sStartedActivities");
        started.setAccessible(true);
        // Resetting the started-activity count to 0 makes the session manager treat the first
        // activity of this test as the app's first.
        started.setInt(null, 0);
        Field locationManager = WarplyLocationManager.class.getDeclaredField("mLocationManager");
        locationManager.setAccessible(true);
        locationManager.set(null, null);
        // Clearing these statics also drops the context, the client and the shutdown flag kept by
        // the location code.
        WarplyLocationManager.warplyContext = null;
        LocationChangedReceiver.wClient = null;
        LocationChangedReceiver.isAppShutDown = false;
    }
}
