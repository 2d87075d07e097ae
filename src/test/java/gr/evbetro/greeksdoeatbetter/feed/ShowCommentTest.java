/*
 * Adds one long comment to a new product and opens the feed. It then taps the comment in the top
 * row and checks three things: the comment screen shows the whole text, it shows the commenter's
 * name, and it closes on its button.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.app.Activity;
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
import gr.evbetro.greeksdoeatbetter.activities.ShowCommentActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowCommentTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void tappingAFeedCommentShowsItInFull() {
        String email = AppData.email("show");
        Host.registerAndSignIn(email, "secret1");
        Product product = AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, "Shown cheese " + System.nanoTime(),
                null, AppData.athens("Market"));
        // Thirty appended sentences make the text far longer than a feed row shows. The full-text
        // check below would fail if the screen reused the row's shortened text.
        StringBuilder text = new StringBuilder("A long comment that the feed cuts short.");
        for (int i = 0; i < 30; i++)
            text.append(" Line ").append(i).append(" of a long story about cheese.");
        AppData.addProductComment(email, product.getId(), text.toString(), 4);

        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> FeedData.rows(feed, R.id.rv).size() > 0, 20000));
        // The test relies on row 0 being the comment just added.
        FeedData.rows(feed, R.id.rv).get(0).findViewById(R.id.tv_comment).performClick();

        // Host.launchStarted builds the screen from the intent that the tap started.
        Activity shown = Host.launchStarted(feed);
        assertEquals(ShowCommentActivity.class, shown.getClass());
        assertEquals(text.toString(), ((TextView) shown.findViewById(R.id.tv_comment)).getText().toString());
        // The expected name is the one the registering helper gives the user.
        assertEquals("Eleni Papadaki", ((TextView) shown.findViewById(R.id.tv_comment_user_name)).getText().toString());

        shown.findViewById(R.id.btn_close_comment).performClick();
        // Confirms that the close button finishes the comment screen.
        assertTrue(shown.isFinishing());
    }
}
