/*
 * Starts the app from outside links and follows the chain of screens they lead to. The splash
 * screen hands over to the feed, which opens the details screen of the linked product or producer.
 * Two link forms are covered: a browsable view intent with a product query, and an app-link data
 * bundle whose target URL names a producer. Each case ends by searching the details screen's views
 * for the item's unique name.
 */
package gr.evbetro.greeksdoeatbetter.feed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.SplashActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void sharedLinksOpenTheAppAtTheirProductOrProducer() {
        String email = AppData.email("link");
        Host.registerAndSignIn(email, "secret1");
        String productName = "Linked honey " + System.nanoTime();
        Product product = AppData.addProduct(email, CategoryModel.Category.CHARCUTERIE, productName, null, AppData.athens("Market"));
        String producerName = "Linked farm " + System.nanoTime();
        Producer producer = AppData.addProducer(email, CategoryModel.Category.CHARCUTERIE, producerName, "", "",
                null, AppData.athens("Market"), null, false);

        // A data link with "product" is the splash screen's, and leads through the feed to the product.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://foodshare.example/app?product=" + product.getId()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // Exactly one handler means no other screen competes for these links.
        assertEquals(1, handlers.size());
        assertEquals(SplashActivity.class.getName(), handlers.get(0).activityInfo.name);
        // setClassName makes the intent explicit, so Robolectric builds the splash screen directly
        // while the intent keeps the data URI the screen must read.
        Activity details = follow(view.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
        assertEquals(ProductDetailsActivity.class, details.getClass());
        assertTrue(shows(details.getWindow().getDecorView(), productName));

        // A Facebook App Link names the target in its first parameter and the id in its second.
        Bundle appLinkData = new Bundle();
        // The first query parameter, "producer", names the kind of target and the second is the
        // bare id, so for id 42 the URL ends in "?producer&42".
        appLinkData.putString("target_url", "http://foodshare.example/app?producer&" + producer.getId());
        details = follow(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("al_applink_data", appLinkData));
        assertEquals(ProducerDetailsActivity.class, details.getClass());
        assertTrue(shows(details.getWindow().getDecorView(), producerName));
    }

    /** Starts the splash screen with the intent and follows it to the screen the feed opens. */
    private static Activity follow(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Host.awaitNextActivity returns the screen the splash started within 20000 ms, or null,
        // which the assertion turns into a failure.
        Activity feed = Host.awaitNextActivity(splash, 20000);
        assertNotNull(feed);
        assertEquals(FeedActivity.class, feed.getClass());
        Activity details = Host.awaitNextActivity(feed, 20000);
        assertNotNull(details);
        // Lets the details screen run for 300 ms so its data arrives before the caller reads its
        // views.
        Host.runUntil(() -> false, 300);
        return details;
    }

    /**
     * Searches the view tree depth first and returns on the first TextView whose whole text equals
     * the given text; a partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }
}
