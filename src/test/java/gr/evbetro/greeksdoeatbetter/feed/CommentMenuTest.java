/*
 * Robolectric tests of the menu on a comment row in the feed. Each test puts its own tag into its
 * comment texts and opens the feed filtered by that tag, so only its own comments are listed. It
 * opens the top row's menu and finds the menu items in any window through
 * FeedData.shownInAnyWindow, which gives null for an item that is not shown. Editing goes through
 * the comment screen with a result delivered by hand, while deleting and reporting go through a
 * confirm dialog answered through AppData.pressDialog.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.AddUpdateCommentsActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed comment's menu: edit and delete for one's own comment, report for another user's. */
@RunWith(RobolectricTestRunner.class)
public class CommentMenuTest {

    /**
     * A per-test hashtag, set anew before each test from System.nanoTime; comments that carry it
     * are the only ones the filtered feed lists.
     */
    private String mTag;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        mTag = "#menu" + System.nanoTime();
    }

    /** Opens the feed filtered to this test's comments and waits for the given number of rows. */
    private ActivityController<FeedActivity> feed(int rows) {
        // The tag goes in as the feed's search extra, which limits the list to comments carrying
        // it.
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class,
                new Intent().putExtra("extra_key_search_hash_tag", mTag)).setup();
        // An exact row count, so a stray comment carrying the tag would fail this.
        assertTrue(Host.runUntil(() -> FeedData.rows(controller.get(), R.id.rv).size() == rows, 20000));
        return controller;
    }

    private static String topComment(Activity feed) {
        return ((TextView) FeedData.rows(feed, R.id.rv).get(0).findViewById(R.id.tv_comment)).getText().toString();
    }

    private static void openMenuOfTopComment(Activity feed) {
        // The menu opens in a window of its own; the 100 ms wait lets it appear before its items
        // are looked up.
        FeedData.rows(feed, R.id.rv).get(0).findViewById(R.id.iv_comment_settings_btn).performClick();
        Host.runUntil(() -> false, 100);
    }

    @Test
    public void ownCommentIsEdited() {
        String email = AppData.email("edit");
        Host.registerAndSignIn(email, "secret1");
        Product product = AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, "Edited wine " + System.nanoTime(),
                null, AppData.athens("Market"));
        AppData.addProductComment(email, product.getId(), "Too sweet " + mTag, 2);
        ActivityController<FeedActivity> controller = feed(1);
        FeedActivity feed = controller.get();

        openMenuOfTopComment(feed);
        // There is no report item for the user's own comment.
        assertNull(FeedData.shownInAnyWindow(R.id.btn_report_comment));
        FeedData.shownInAnyWindow(R.id.btn_edit_comment).performClick();
        Intent started = shadowOf(feed).peekNextStartedActivity();
        Activity edit = Host.launchStarted(feed);
        assertEquals(AddUpdateCommentsActivity.class, edit.getClass());
        // The feed is paused as it would be when the edit screen covers it, so resume below runs
        // its path for returning.
        controller.pause();
        EditText text = (EditText) edit.findViewById(R.id.edt_comment);
        // The edit screen opens filled with the comment's current text.
        assertEquals("Too sweet " + mTag, text.getText().toString());

        text.setText("Just right " + mTag);
        edit.findViewById(R.id.btn_add_comment).performClick();
        assertTrue(Host.runUntil(edit::isFinishing, 20000));
        ShadowActivity shadow = shadowOf(edit);
        shadowOf(feed).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        controller.resume();
        // Still one row but with the new text, so the edit changed the comment rather than adding
        // another.
        assertTrue(Host.runUntil(() -> FeedData.rows(feed, R.id.rv).size() == 1
                && topComment(feed).startsWith("Just right"), 20000));
    }

    @Test
    public void ownCommentIsDeletedAfterThePrompt() {
        String email = AppData.email("delete");
        Host.registerAndSignIn(email, "secret1");
        Product product = AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, "Deleted bread " + System.nanoTime(),
                null, AppData.athens("Market"));
        AppData.addProductComment(email, product.getId(), "Kept " + mTag, 4);
        AppData.addProductComment(email, product.getId(), "Regretted " + mTag, 1);
        FeedActivity feed = feed(2).get();
        // Newest first, so the comment added second is on top.
        assertTrue(topComment(feed).startsWith("Regretted"));

        openMenuOfTopComment(feed);
        FeedData.shownInAnyWindow(R.id.btn_delete_comment).performClick();
        // A prompt must show before anything is deleted.
        assertNotNull(AppData.dialogMessage());
        AppData.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // One row is left, and it is the older comment.
        assertTrue(Host.runUntil(() -> FeedData.rows(feed, R.id.rv).size() == 1 && topComment(feed).startsWith("Kept"), 20000));
    }

    @Test
    public void anotherUsersCommentIsReported() {
        String other = AppData.email("author");
        Host.registerAndSignIn(other, "secret1");
        Product product = AppData.addProduct(other, CategoryModel.Category.CHARCUTERIE, "Reported olives " + System.nanoTime(),
                null, AppData.athens("Market"));
        AppData.addProductComment(other, product.getId(), "Rude words " + mTag, 1);
        // Signing in as a second user makes the first user's comment someone else's.
        Host.registerAndSignIn(AppData.email("reporter"), "secret1");
        FeedActivity feed = feed(1).get();

        openMenuOfTopComment(feed);
        assertNull(FeedData.shownInAnyWindow(R.id.btn_edit_comment));
        assertNull(FeedData.shownInAnyWindow(R.id.btn_delete_comment));
        FeedData.shownInAnyWindow(R.id.btn_report_comment).performClick();
        // The prompt is the report template with the word for a comment filled in.
        assertEquals(String.format(feed.getString(R.string.dlg_prompt_report), feed.getString(R.string.report_comment)),
                AppData.dialogMessage());
        AppData.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The success message must become the latest dialog once the report is sent.
        assertTrue(Host.runUntil(() -> feed.getString(R.string.dlg_successful_report).equals(AppData.dialogMessage()), 20000));
    }
}
