/*
 * Walks the feed's side menu one entry at a time. Once the drawer is open, each row's title is
 * compared with its string resource, and a click on the row must start the expected screen, or no
 * screen for the feed entry itself. All entries are clicked in order on one FeedActivity, so the
 * log-out entry stays last. Its click signs the user out and finishes the feed, which the
 * assertions after the loop check.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.AddUpdateProductProducerActivity;
import gr.evbetro.greeksdoeatbetter.activities.FavoritesActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.LandingActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchActivity;
import gr.evbetro.greeksdoeatbetter.activities.SettingsActivity;
import gr.evbetro.greeksdoeatbetter.activities.UsersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedSideMenuTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void eachMenuEntryOpensWhatItNames() {
        String email = AppData.email("menu");
        Host.registerAndSignIn(email, "secret1");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // The condition is never true, so this only lets the main looper and the servers run for
        // 300 ms while the feed finishes starting.
        Host.runUntil(() -> false, 300);

        DrawerLayout drawer = (DrawerLayout) feed.findViewById(R.id.drawer_layout);
        feed.findViewById(R.id.btn_toolbar_menu).performClick();
        // The drawer slides in frame by frame, as each frame is drawn.
        assertTrue(Host.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        }, 20000));

        // Each pair is a title resource and the screen its click must start, listed in menu order.
        // null marks the feed entry, which starts nothing because the feed is already showing.
        Object[][] entries = {
                {R.string.menu_feed, null},
                {R.string.menu_search, SearchActivity.class},
                {R.string.menu_add, AddUpdateProductProducerActivity.class},
                {R.string.menu_users, UsersActivity.class},
                {R.string.menu_favorites, FavoritesActivity.class},
                {R.string.menu_profile, ProfileActivity.class},
                {R.string.menu_settings, SettingsActivity.class},
                {R.string.menu_logout, LandingActivity.class},
        };
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        assertEquals(entries.length, menu.getCount());
        for (int i = 0; i < entries.length; i++) {
            // getView with a null convertView builds a fresh row for position i, so the titles are
            // checked even for rows that are not laid out in the list.
            TextView title = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_side_menu_title);
            assertEquals(feed.getString((Integer) entries[i][0]), title.getText().toString());
            menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            // Taking the started intent after every click keeps one entry's intent from being read
            // as the next entry's.
            Intent started = shadowOf(feed).getNextStartedActivity();
            if (entries[i][1] == null) {
                assertNull(started);
            } else {
                assertEquals(((Class<?>) entries[i][1]).getName(), started.getComponent().getClassName());
            }
            // The profile entry passes the signed-in email under "extra_key_result_area", so the
            // profile screen opens on the current user.
            if (entries[i][1] == ProfileActivity.class)
                assertEquals(email, started.getStringExtra("extra_key_result_area"));
        }
        // Log out also signs the user out and closes the feed.
        assertFalse(UserProfile.getInstance().isLoggedIn());
        assertTrue(feed.isFinishing());
    }
}
