/*
 * A Robolectric test of adding a rated comment from both details pages, one for a product and one
 * for a producer. For each page, commentOn taps the add button, launches the comment screen the
 * page starts, and checks that a rating with no text is refused. It then sends text, hands the
 * comment screen's result back to the page by hand and resumes the page. The new comment must then
 * be the page's only row, with its text and rating.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.AddUpdateCommentsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCommentTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void ratedCommentsAreAddedFromTheDetailsPagesAndEmptyOnesRefused() {
        // Every run uses a new address, and System.nanoTime in the names keeps the product and
        // producer apart from those of earlier runs against the same servers.
        String email = AppData.email("comment");
        Host.registerAndSignIn(email, "secret1");
        Intent product = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("extra_key_product", AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, "Commented oil " + System.nanoTime(),
                        null, AppData.athens("Market")));
        Intent producer = new Intent(RuntimeEnvironment.getApplication(), ProducerDetailsActivity.class)
                .putExtra("extra_key_producer", AppData.addProducer(email, CategoryModel.Category.CHARCUTERIE, "Commented farm " + System.nanoTime(), "", "",
                        null, AppData.athens("Market"), null, false));

        commentOn(Robolectric.buildActivity(ProductDetailsActivity.class, product), "Fruity and green");
        commentOn(Robolectric.buildActivity(ProducerDetailsActivity.class, producer), "Friendly farmers");
    }

    private static void commentOn(ActivityController<? extends Activity> controller, String text) {
        // setup() leaves the page resumed; runUntil with a condition that is always false just
        // lets pending work run for half a second.
        Activity details = controller.setup().get();
        Host.runUntil(() -> false, 500);
        details.findViewById(R.id.fab_add_comment).performClick();
        Intent started = shadowOf(details).peekNextStartedActivity();
        // peek above leaves the intent queued for launchStarted, and started is kept for
        // receiveResult later.
        Activity add = Host.launchStarted(details);
        assertEquals(AddUpdateCommentsActivity.class, add.getClass());
        // Pausing the details page mirrors a real move to another screen, so the resume below
        // takes the page's path for returning.
        controller.pause();

        // An empty comment, even rated, is not sent.
        ((RatingBar) add.findViewById(R.id.rb_comment)).setRating(4);
        add.findViewById(R.id.btn_add_comment).performClick();
        Host.runUntil(() -> false, 500);
        // Still open and no dialog shown: the empty comment was neither sent nor answered with an
        // error.
        assertFalse(add.isFinishing());
        assertNull(AppData.dialogMessage());

        ((EditText) add.findViewById(R.id.edt_comment)).setText(text);
        add.findViewById(R.id.btn_add_comment).performClick();
        // The comment screen finishing marks the send as done, so it is polled for up to 20
        // seconds.
        assertTrue(Host.runUntil(add::isFinishing, 20000));
        ShadowActivity shadow = shadowOf(add);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // Back on the details page the new comment is listed with its rating.
        shadowOf(details).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        controller.resume();
        // Exactly one row, because each call comments on an entity made just for this test.
        assertTrue(Host.runUntil(() -> FeedData.rows(details, R.id.rv).size() == 1, 20000));
        assertEquals(text, ((TextView) FeedData.rows(details, R.id.rv).get(0).findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(4f, ((RatingBar) FeedData.rows(details, R.id.rv).get(0).findViewById(R.id.rb_comment)).getRating(), 0f);
    }
}
