/*
 * Robolectric tests of the profile screen: badges and counts on one's own profile, following,
 * blocking and reporting another user, that user's paged comments, and a profile that fails to
 * load. Each test seeds data through AppData, signs a fresh user in with Host.registerAndSignIn,
 * opens a ProfileActivity, and polls with Host.runUntil until the server's replies reach the
 * views. Follow and block results are checked again on a newly opened profile, so what the server
 * stored is verified as well as what the screen shows. The private popup menu is reached by
 * reflection.
 */
package gr.evbetro.greeksdoeatbetter.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileCommentsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.ui.views.PopUpMenu;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static gr.evbetro.greeksdoeatbetter.AppData.awaitDialog;
import static gr.evbetro.greeksdoeatbetter.AppData.click;
import static gr.evbetro.greeksdoeatbetter.AppData.pressDialog;
import static gr.evbetro.greeksdoeatbetter.profile.ProfileSteps.openProfile;
import static gr.evbetro.greeksdoeatbetter.profile.ProfileSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test has servers to register users and add data on
        // before it opens any screen.
        Host.startServers();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods whether the test passed or failed, so this runs after every
        // test.
        ProfileSteps.pauseAll();
    }

    @Test
    public void ownProfileShowsCountsAndEarnedBadges() {
        String me = AppData.email("badges");
        Host.registerAndSignIn(me, "secret1");
        // The nanoTime suffix gives the product a name no earlier run used, so the server cannot
        // match it to an older product.
        String badgeSausage = "Badge sausage " + System.nanoTime();
        Product product = AppData.addProduct(me, CategoryModel.Category.CHARCUTERIE, badgeSausage, null, AppData.athens(badgeSausage));
        // One product and one comment, and no producer, make the comments and products counts 1
        // and the producers count 0 below.
        AppData.addProductComment(me, product.getId(), "my own sausage", 4f);

        ProfileActivity profile = ProfileSteps.fromFeedMenu(FeedActivity.SideMenuOption.PROFILE);
        View progress = profile.findViewById(R.id.rl_get_profile_progress_container);
        // The fields are read only after the progress container hides; reading them earlier could
        // give values from before the profile arrived.
        assertTrue(Host.runUntil(() -> progress.getVisibility() == View.GONE, WAIT));
        assertEquals("Eleni Papadaki", text(profile, R.id.tv_name_profile));
        assertEquals("1", text(profile, R.id.tv_comments_value_profile));
        assertEquals("1", text(profile, R.id.tv_products_value_profile));
        assertEquals("0", text(profile, R.id.tv_producers_value_profile));

        // All 30 badges on one's own profile; creating a product earned the second (Scouter).
        GridView grid = (GridView) profile.findViewById(R.id.gv_badges);
        assertEquals(30, grid.getAdapter().getCount());
        // badgeIcon compares drawable resource ids: position 0 has the inactive drawable because
        // that badge is not earned, and position 1 has the active Scouter drawable.
        assertEquals(R.drawable.ic_badge_nomas_inactive, badgeIcon(grid, 0));
        assertEquals(R.drawable.ic_badge_scouter, badgeIcon(grid, 1));

        // performItemClick needs a view, so a fresh cell for position 1 is built; position 1 and
        // id 1 point at the Scouter badge.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // A condition that already holds and no wait give pending work one turn, so the badge
        // dialog exists before latestDialog is read.
        Host.runUntil(() -> true, 0);
        TextView description = (TextView) AppData.latestDialog().findViewById(R.id.tv_badge_description);
        assertEquals(profile.getString(R.string.badge_description_scouter), description.getText().toString());
    }

    @Test
    public void followAndUnfollowFromProfileMoveTheCount() {
        String other = AppData.email("followed");
        AppData.register(other, "secret1", "Nikos", "Followed", "Volos", User.Sex.MALE);
        // The follower is registered and signed in last, so the session belongs to the follower
        // and not to the user who is opened.
        Host.registerAndSignIn(AppData.email("follower"), "secret1");

        ProfileActivity profile = openProfile(other);
        assertEquals("0", text(profile, R.id.tv_followers_value_profile));
        // The follow reaches the screen asynchronously, so the count is polled until it reads "1"
        // and not asserted at once.
        click(profile.findViewById(R.id.bt_follow));
        assertTrue(Host.runUntil(() -> "1".equals(text(profile, R.id.tv_followers_value_profile)), WAIT));
        assertTrue(profile.findViewById(R.id.bt_unfollow).isShown());

        // The server kept it: the profile opened again shows the follow.
        ProfileActivity again = openProfile(other);
        assertEquals("1", text(again, R.id.tv_followers_value_profile));
        click(again.findViewById(R.id.bt_unfollow));
        // Unfollow asks for confirmation, and its positive button is pressed before the count is
        // polled back to "0".
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.runUntil(() -> "0".equals(text(again, R.id.tv_followers_value_profile)), WAIT));
        assertTrue(again.findViewById(R.id.bt_follow).isShown());
        // A third, fresh open shows that the server recorded the unfollow as well.
        assertEquals("0", text(openProfile(other), R.id.tv_followers_value_profile));
    }

    @Test
    public void blockUnblockAndReportFromTheProfileMenu() throws Exception {
        String other = AppData.email("blocked");
        AppData.register(other, "secret1", "Kostas", "Blocked", "Volos", User.Sex.MALE);
        Host.registerAndSignIn(AppData.email("blocker"), "secret1");

        ProfileActivity profile = openProfile(other);
        PopUpMenu menu = openMenu(profile);
        assertEquals(profile.getString(R.string.profile_block), menu.getMenu().findItem(R.id.block_user).getTitle());
        // The item's title holds the block state: it reads "block" until a block succeeds and
        // "unblock" after it, and the same PopUpMenu object is checked, so the title changes in
        // place.
        pick(menu, R.id.block_user);
        // Each action shows a confirmation dialog and then a success dialog; awaitDialog waits for
        // the given message before the next button is pressed.
        awaitDialog(profile.getString(R.string.dlg_block_user));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(profile.getString(R.string.dlg_successful_block));
        assertEquals(profile.getString(R.string.profile_unblock), menu.getMenu().findItem(R.id.block_user).getTitle());

        // The block is kept: opened again, the menu offers to unblock, and unblocking works.
        ProfileActivity again = openProfile(other);
        PopUpMenu againMenu = openMenu(again);
        assertEquals(again.getString(R.string.profile_unblock), againMenu.getMenu().findItem(R.id.block_user).getTitle());
        pick(againMenu, R.id.block_user);
        awaitDialog(again.getString(R.string.dlg_unblock_user));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(again.getString(R.string.dlg_successful_unblock));
        assertEquals(again.getString(R.string.profile_block), againMenu.getMenu().findItem(R.id.block_user).getTitle());

        pick(againMenu, R.id.report_user);
        // The report prompt is a format string filled with the report_user text, so the expected
        // message is built the same way.
        awaitDialog(String.format(again.getString(R.string.dlg_prompt_report), again.getString(R.string.report_user)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(again.getString(R.string.dlg_successful_report));
    }

    @Test
    public void userCommentsOpenFromTheProfileTenAPage() {
        String other = AppData.email("commenter");
        AppData.register(other, "secret1", "Maria", "Commenter", "Volos", User.Sex.MALE);
        String commentCheese = "Comment cheese " + System.nanoTime();
        Product product = AppData.addProduct(other, CategoryModel.Category.CHARCUTERIE, commentCheese, null, AppData.athens(commentCheese));
        // Eleven comments are one more than a page of ten, so the eleventh shows only after a
        // second page is fetched; comment 1 is the oldest.
        for (int i = 1; i <= 11; i++)
            AppData.addProductComment(other, product.getId(), "cheese comment " + i, 4f);
        Host.registerAndSignIn(AppData.email("reader"), "secret1");

        ProfileActivity profile = openProfile(other);
        assertEquals("11", text(profile, R.id.tv_comments_value_profile));
        click(profile.findViewById(R.id.bt_user_comments));
        // Under Robolectric a click only records the intent it starts; launchStarted builds the
        // activity from that intent.
        ProfileCommentsActivity comments = ProfileSteps.launchStarted(profile);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.rv_comments);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() >= 10, WAIT));
        // A condition that never holds makes this wait the full 300 ms, so a second page fetched
        // without any scrolling would show as a count above 10 in the next assertion.
        Host.runUntil(() -> false, 300);
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling to the end asks for the next ten: only the oldest is left.
        list.scrollToPosition(9);
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() >= 11, WAIT));
        list.scrollToPosition(10);
        // Position 10 has a view holder only once its row is laid out after the scroll, so the
        // test waits for it before reading it.
        assertTrue(Host.runUntil(() -> list.findViewHolderForAdapterPosition(10) != null, WAIT));
        View last = list.findViewHolderForAdapterPosition(10).itemView;
        // The eleventh row holds comment 1, the first one added, so the list is ordered newest
        // first.
        assertEquals("cheese comment 1", ((TextView) last.findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void aProfileThatFailsToLoadLeavesTheScreenUsable() {
        Host.registerAndSignIn(AppData.email("viewer"), "secret1");
        // The extra names an email that was never registered, so the profile cannot load.
        ProfileActivity profile = ProfileSteps.launch(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("extra_key_result_area", AppData.email("nobody")));
        assertTrue(Host.runUntil(() -> AppData.dialogMessage() != null, WAIT));
        // The failure shows as a dialog, and the progress container is still hidden, so it does
        // not cover the screen.
        assertEquals(View.GONE, profile.findViewById(R.id.rl_get_profile_progress_container).getVisibility());
        click(profile.findViewById(R.id.bt_followers));
        // With no profile loaded, tapping followers starts no activity; getNextStartedActivity
        // returns null when nothing was started.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /**
     * Builds a fresh cell for the position and returns the resource id that Robolectric recorded
     * for its drawable, so the result can be compared with R.drawable constants.
     */
    private static int badgeIcon(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return shadowOf(((ImageView) cell.findViewById(R.id.img_badge)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the toolbar's settings button; returns the menu it shows. */
    private static PopUpMenu openMenu(ProfileActivity profile) throws Exception {
        click(profile.findViewById(R.id.btn_toolbar_profile_settings));
        // The popup is held only in a private field, so it is read by reflection; renaming that
        // field makes getDeclaredField throw NoSuchFieldException.
        Field field = ProfileActivity.class.getDeclaredField("mProfileSettingsPopup");
        field.setAccessible(true);
        return (PopUpMenu) field.get(profile);
    }

    private static void pick(PopUpMenu menu, int itemId) {
        MenuItem item = menu.getMenu().findItem(itemId);
        // performIdentifierAction runs the item's action as a tap would, without the popup having
        // to be shown.
        menu.getMenu().performIdentifierAction(item.getItemId(), 0);
        // Gives the work the action queued one turn before the caller waits for its dialog.
        Host.runUntil(() -> true, 0);
    }
}
