/*
 * Robolectric test of the followers and following lists, for the signed-in user from the feed's
 * menu and for another user from that user's profile. The fan is registered, and made to follow
 * the signed-in user through AppData, before any screen opens, so both lists load with that follow
 * already stored. Each list is read only after its adapter is polled up to the expected count,
 * because the rows arrive from the server asynchronously.
 */
package gr.evbetro.greeksdoeatbetter.profile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.activities.UsersActivity;
import gr.evbetro.greeksdoeatbetter.io.models.User;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static gr.evbetro.greeksdoeatbetter.AppData.awaitDialog;
import static gr.evbetro.greeksdoeatbetter.AppData.click;
import static gr.evbetro.greeksdoeatbetter.profile.ProfileSteps.openProfile;
import static gr.evbetro.greeksdoeatbetter.profile.ProfileSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @After
    public void tearDown() {
        ProfileSteps.pauseAll();
    }

    @Test
    public void followersAndFollowingOwnAndAnotherUsers() {
        String fan = AppData.email("fan");
        AppData.register(fan, "secret1", "Petros", "Fan", "Volos", User.Sex.MALE);
        String me = AppData.email("idol");
        Host.registerAndSignIn(me, "secret1");
        // The fan is only registered and never signs in, so this follow is made on the server
        // directly and does not go through the app.
        AppData.follow(fan, me);

        // Own lists from the feed's menu: the fan follows me; following back moves them to my following.
        UsersActivity users = ProfileSteps.fromFeedMenu(FeedActivity.SideMenuOption.USERS);
        // The followers list sits behind a radio tab; selecting it loads the list, which is polled
        // until its single row arrives.
        click(users.findViewById(R.id.rb_from_followers_views));
        ListView followers = (ListView) users.findViewById(R.id.lv_followers);
        assertTrue(Host.runUntil(() -> followers.getAdapter().getCount() == 1, WAIT));
        View row = rows(followers).get(0);
        assertEquals("Petros Fan", ((TextView) row.findViewById(R.id.tv_user_full_name)).getText().toString());
        // Following back from the row shows a confirmation dialog; once it appears, the following
        // tab is expected to hold exactly that one user, with an unfollow button.
        click(row.findViewById(R.id.tv_btn_follow));
        awaitDialog(users.getString(R.string.dlg_user_followed));
        click(users.findViewById(R.id.rb_from_following_views));
        ListView following = (ListView) users.findViewById(R.id.lv_following);
        List<View> followingRows = rows(following);
        assertEquals(1, followingRows.size());
        assertTrue(followingRows.get(0).findViewById(R.id.tv_btn_unfollow).isShown());

        // Another user's lists from their profile: the fan follows me and I follow the fan.
        ProfileActivity profile = openProfile(fan);
        // Another user's following list opens from their profile's button; launchStarted builds
        // the UsersActivity that the click started.
        click(profile.findViewById(R.id.bt_following));
        UsersActivity fansLists = ProfileSteps.launchStarted(profile);
        ListView fansFollowing = (ListView) fansLists.findViewById(R.id.lv_following);
        assertTrue(Host.runUntil(() -> fansFollowing.getAdapter().getCount() == 1, WAIT));
        View idolRow = rows(fansFollowing).get(0);
        assertEquals("Eleni Papadaki", ((TextView) idolRow.findViewById(R.id.tv_user_full_name)).getText().toString());
        assertFalse(idolRow.findViewById(R.id.tv_btn_unfollow).isShown());
        click(fansLists.findViewById(R.id.rb_from_followers_views));
        // The fan's followers list has one row because the signed-in user followed the fan back
        // earlier in this test.
        assertEquals(1, rows((ListView) fansLists.findViewById(R.id.lv_followers)).size());
    }
}
