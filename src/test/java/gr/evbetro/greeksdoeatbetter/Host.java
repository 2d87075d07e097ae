package gr.evbetro.greeksdoeatbetter;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import stubs.apiserver.ApiServer;
import stubs.sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under Robolectric, and no more: it runs the stand-in servers
 * and points the app's settings at them, creates the services the app starts, idles the main
 * looper, and launches the activities the app starts.
 */
public class Host {
    public static SdkServer sdkServer;
    public static ApiServer apiServer;

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId;

    /**
     * Starts the stand-in servers once per JVM and points the app's settings at them. Each test
     * is a new start of the app's process, so what the process kept in memory is cleared: no
     * screen listens to ApiService, no request is pending, and the profile and the location
     * manager are made anew.
     */
    public static void startServers() throws Exception {
        clear(ApiService.class, "sListeners");
        clear(ApiService.class, "sPendingIntents");
        forget(UserProfile.class);
        forget(PlayServicesLocationManager.class);

        if (sdkServer == null) {
            sdkServer = new SdkServer();
            sdkServer.start();
            apiServer = new ApiServer();
            apiServer.start();
        }
        System.setProperty("warply.server", sdkServer.baseUrl());
        System.setProperty("api.server", apiServer.baseUrl());
        System.setProperty("geocoder.server", apiServer.baseUrl());
    }

    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof SparseArray)
            ((SparseArray<?>) value).clear();
        else
            ((List<?>) value).clear();
    }

    /**
     * Serves started services and idles the main looper until the condition holds or the time
     * runs out; tells whether the condition holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            serveStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Destroys each service the app stopped; creates each service the app started, once while it
     * runs, and hands it the intent.
     */
    @SuppressWarnings("unchecked")
    public static void serveStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = sServices.remove(intent.getComponent().getClassName());
            if (stopped != null)
                stopped.destroy();
        }
        while ((intent = application.getNextStartedService()) != null) {
            // Services of other packages, such as Play services' ad identifier, are not here.
            if (intent.getComponent() == null)
                continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = sServices.get(name);
            if (controller != null && (controller.get().getApplication() != RuntimeEnvironment.getApplication()
                    || shadowOf(controller.get()).isStoppedBySelf())) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                sServices.put(name, controller);
            }
            controller.get().onStartCommand(intent, 0, ++sStartId);
        }
    }

    /**
     * Registers an account through the app's own ApiService and signs it in, as a user who
     * registered earlier is; returns the account's data.
     */
    public static LoginUserData registerAndSignIn(String email, String password) {
        LoginUserData registered = AppData.register(email, password, "Eleni", "Papadaki", "Athens", User.Sex.FEMALE);
        UserProfile.getInstance().login(registered.getEmail(), password, registered);
        return registered;
    }

    /** Launches the activity that the given one started last, or returns null if it started none. */
    @SuppressWarnings("unchecked")
    public static Activity launchStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, as the host runs, until the given activity starts another one, and launches it. */
    public static Activity awaitNextActivity(Activity from, long timeoutMillis) {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null, timeoutMillis);
        return started[0] == null ? null : launchStarted(from);
    }
}
