package gr.evbetro.greeksdoeatbetter.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the profile tests share: the user's steps on the screens (menu entries, list rows). */
class ProfileSteps {

    private static final List<ActivityController<?>> sResumed = new ArrayList<>();

    /**
     * Launches a screen as the system does: the screens still resumed are paused first, so that
     * only the screen in front keeps its ApiService listener (every listener gets every result).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        pauseAll();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            sResumed.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the screen the given one started last. */
    static <T extends Activity> T launchStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, intent != null);
        return launch(intent);
    }

    /** Pauses every screen still resumed; call after each test. */
    static void pauseAll() {
        for (ActivityController<?> controller : sResumed)
            controller.pause();
        sResumed.clear();
    }

    /** Opens the feed and picks a side-menu entry; returns the screen it starts. */
    static <T extends Activity> T fromFeedMenu(FeedActivity.SideMenuOption option) {
        FeedActivity feed = launch(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class));
        Host.runUntil(() -> true, 0);
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        menu.performItemClick(null, option.ordinal(), option.ordinal());
        return launchStarted(feed);
    }

    /** The profile screen as the feed, the users lists and the search results open it. */
    static ProfileActivity openProfile(String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("extra_key_result_area", email);
        ProfileActivity profile = launch(intent);
        View progress = profile.findViewById(R.id.rl_get_profile_progress_container);
        assertTrue(Host.runUntil(() -> progress.getVisibility() == View.GONE, AppData.WAIT));
        return profile;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows a list shows now, laid out. */
    static List<View> rows(ListView list) {
        Host.runUntil(() -> true, 50);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }
}
