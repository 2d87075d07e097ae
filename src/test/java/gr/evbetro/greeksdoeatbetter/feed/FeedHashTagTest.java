/*
 * Checks hashtag filtering of the feed from end to end, against the servers Host starts before
 * each test. A user posts two comments on a new product, one of them carrying a unique hashtag,
 * and then the feed is searched. Plain text is refused with a dialog, and a typed query holding
 * the tag narrows the list to the tagged comment. Tapping the tag's link inside that comment
 * starts a second feed that is already filtered by it. Each wait goes through Host.runUntil with a
 * 20000 ms limit, and assertTrue fails the test when the condition is not met in time.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedHashTagTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void feedIsFilteredByATypedOrTappedHashTag() {
        String email = AppData.email("tag");
        Host.registerAndSignIn(email, "secret1");
        // The nanoTime suffix makes the tag unique for each run, so the filter can match only the
        // comment added below, even when the servers hold earlier data.
        String tag = "#smoked" + System.nanoTime();
        Product product = AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, "Tag sausage " + System.nanoTime(),
                null, AppData.athens("Market"));
        AppData.addProductComment(email, product.getId(), "Great with " + tag + " flavour", 5);
        AppData.addProductComment(email, product.getId(), "Plain words only", 3);

        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Waits until the adapter holds at least three items before searching, so that the search
        // runs on a loaded feed.
        assertTrue(Host.runUntil(() -> FeedData.itemCount(feed, R.id.rv) >= 3, 20000));

        // Text without a hashtag is refused.
        EditText search = (EditText) feed.findViewById(R.id.et_search_comments);
        search.setText("smoked");
        feed.findViewById(R.id.iv_search_comments).performClick();
        // "smoked" has no leading '#', so the search button shows the invalid-search dialog
        // instead of filtering. The neutral button must dismiss the dialog before the next search.
        assertEquals(feed.getString(R.string.dlg_invalid_comment_search), AppData.dialogMessage());
        AppData.pressDialog(DialogInterface.BUTTON_NEUTRAL);

        // A typed hashtag keeps only the comments carrying it.
        search.setText("feta " + tag);
        // The query mixes a plain word with the tag. The one comment expected back does not
        // contain "feta", so the match must come from the hashtag.
        feed.findViewById(R.id.iv_search_comments).performClick();
        // Checks the adapter count and the laid-out rows together. The count can drop to 1 before
        // the recycler has laid out its children again, and reading row 0 too early would read a
        // stale row.
        assertTrue(Host.runUntil(() -> FeedData.itemCount(feed, R.id.rv) == 1 && FeedData.rows(feed, R.id.rv).size() == 1, 20000));
        TextView comment = (TextView) FeedData.rows(feed, R.id.rv).get(0).findViewById(R.id.tv_comment);
        assertTrue(comment.getText().toString().startsWith("Great with " + tag));

        // Tapping the #tag in a comment opens the feed filtered by it.
        Spanned text = (Spanned) comment.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Expects exactly one clickable span, covering just the tag: in "Great with #smoked123
        // flavour" it spans "#smoked123" and none of the words around it.
        assertEquals(tag, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(comment);
        // getNextStartedActivity returns and removes the intent that the span's click started;
        // null would mean the tap opened nothing.
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertNotNull(started);
        FeedActivity filtered = Robolectric.buildActivity(FeedActivity.class, started).setup().get();
        // The new feed copies the tag from its intent into the search box and runs the same
        // filter.
        assertEquals(tag, ((EditText) filtered.findViewById(R.id.et_search_comments)).getText().toString());
        assertTrue(Host.runUntil(() -> FeedData.itemCount(filtered, R.id.rv) == 1 && FeedData.rows(filtered, R.id.rv).size() == 1, 20000));
        assertTrue(((TextView) FeedData.rows(filtered, R.id.rv).get(0).findViewById(R.id.tv_comment)).getText().toString().contains(tag));
    }
}
