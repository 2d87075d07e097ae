/*
 * Runs a user search end to end under Robolectric against the servers Host starts. It registers a
 * second user with a fresh surname, signs in as someone else, searches for that surname, and
 * checks that the one result row can be followed, unfollowed through a confirm dialog and opened
 * as a profile. The steps share one test because each one starts from the screen state the step
 * before it left. Server replies arrive asynchronously, so every wait goes through Host.runUntil
 * with a timeout.
 */
package gr.evbetro.greeksdoeatbetter.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchUsersTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void usersFoundByNameCanBeFollowedUnfollowedAndOpened() {
        // A surname made fresh for this run keeps the search to the one user registered here, and
        // the row count of 1 checked below depends on that.
        String surname = AppData.unique("Karras");
        String other = surname.toLowerCase() + "@example.com";
        AppData.register(other, "secret1", "Nikos", surname, "Volos", User.Sex.MALE);
        // The signed-in account differs from the one searched for, so the result is someone else
        // to follow.
        Host.registerAndSignIn(AppData.email("users"), "secret1");

        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("extra_key_user_activity", true)).setup().get();
        View searchButton = search.findViewById(R.id.btn_search_user);
        // With the search field still empty, the button starts disabled.
        assertFalse(searchButton.isEnabled());
        ((TextView) search.findViewById(R.id.et_search)).setText(" " + surname + " ");
        searchButton.performClick();

        // Waits up to 20 s for the activity that the search starts.
        Activity results = Host.awaitNextActivity(search, 20000);
        assertTrue(results instanceof SearchResultsActivity);
        ListView list = results.findViewById(R.id.lv_user_results);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // The row shows the first name and surname joined by a single space.
        assertEquals("Nikos " + surname, ((TextView) row.findViewById(R.id.tv_user_full_name)).getText().toString());

        row.findViewById(R.id.tv_btn_follow).performClick();
        String followed = results.getString(R.string.dlg_user_followed);
        // The confirmation dialog appears only after the server answers, so the test polls for it.
        // It is dismissed so that getLatestDialog later returns the unfollow prompt and not this
        // one.
        assertTrue(Host.runUntil(() -> followed.equals(AppData.dialogMessage()), 20000));
        ShadowDialog.getLatestDialog().dismiss();
        // The row is looked up again rather than held, because the list may rebuild its child
        // views when the follow state changes.
        assertTrue(Host.runUntil(() -> list.getChildAt(0).findViewById(R.id.tv_btn_unfollow).getVisibility() == View.VISIBLE, 5000));

        list.getChildAt(0).findViewById(R.id.tv_btn_unfollow).performClick();
        // Unfollowing first asks for confirmation, and that prompt is already showing right after
        // the click.
        assertEquals(results.getString(R.string.dlg_prompt_unfollow), AppData.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String unfollowed = results.getString(R.string.dlg_user_unfollowed);
        assertTrue(Host.runUntil(() -> unfollowed.equals(AppData.dialogMessage()), 20000));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(Host.runUntil(() -> list.getChildAt(0).findViewById(R.id.tv_btn_follow).getVisibility() == View.VISIBLE, 5000));

        // Position 0 and the adapter's id for it are both passed, as a real tap would pass them.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Activity profile = Host.launchStarted(results);
        assertTrue(profile instanceof ProfileActivity);
        // The profile screen gets the found user's email under this extra.
        assertEquals(other, profile.getIntent().getStringExtra("extra_key_result_area"));
        assertFalse(profile.isFinishing());
    }
}
