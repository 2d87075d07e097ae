package gr.evbetro.greeksdoeatbetter.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.SearchActivity;
import gr.evbetro.greeksdoeatbetter.fragments.SearchUserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    private static FragmentActivity userSearch() {
        Host.registerAndSignIn(AppData.email("facebook"), "secret1");
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("extra_key_user_activity", true)).setup().get();
    }

    /**
     * Facebook's login and Graph friend list are not rebuilt: the test hands the friends' ids to
     * the fragment as the Graph callback does. No request ever sends a user's own Facebook id, so
     * the server can match no friend and the app says so.
     */
    @Test
    public void friendsSearchLogsInWithFacebookAndSaysWhenNoFriendUsesTheApp() throws Exception {
        FragmentActivity search = userSearch();
        search.findViewById(R.id.btn_search_facebook_friends).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        Fragment fragment = search.getSupportFragmentManager().findFragmentById(R.id.fl_search_fragment_container);
        Method friendsIds = SearchUserFragment.class.getDeclaredMethod("requestFacebookFriends", JSONArray.class);
        friendsIds.setAccessible(true);
        friendsIds.invoke(fragment, new JSONArray("[{\"id\":\"10001\"},{\"id\":\"10002\"}]"));

        String none = search.getString(R.string.no_facebook_users);
        assertTrue(Host.runUntil(() -> none.equals(AppData.dialogMessage()), 20000));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** The Facebook SDK the app is built with (4.42) retired App Invites: AppInviteDialog.canShow() is always false. */
    @Test
    public void inviteIsNotHandedToFacebookWhileItsDialogCannotShow() {
        FragmentActivity search = userSearch();
        View invite = search.findViewById(R.id.btn_invite_facebook_friends);
        assertFalse(invite.isEnabled());
        invite.performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
