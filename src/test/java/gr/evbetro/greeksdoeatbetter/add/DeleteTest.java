/*
 * Checks, against the servers Host starts, that the signed-in user can delete a product and a
 * producer they created, each from its own details page. The test creates both through AppData and
 * checks that the feed shows them. It then drives each page's settings menu to the delete prompt
 * and confirms it. Finally it searches the API for each id and rereads the feed. ApiService
 * answers through a registered listener, so each query registers one, waits for the flags that
 * listener sets, and unregisters it afterwards.
 */
package gr.evbetro.greeksdoeatbetter.add;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.views.PopUpMenu;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: delete own product and own producer from their pages. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    @Before
    public void setUp() throws Exception {
        // Servers must be running before the sign-in and data calls below.
        Host.startServers();
    }

    @Test
    public void deleteOwnProductAndProducer() {
        // The nanoTime suffix gives each run a fresh account, so data from earlier runs cannot
        // match.
        String me = "delete-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        Product product = AppData.addProduct(me, CategoryModel.Category.values()[3], "Olives " + System.nanoTime(),
                Host.apiServer.baseUrl() + "images/p.jpg", AppData.athens("Shop"));
        Producer producer = AppData.addProducer(me, CategoryModel.Category.values()[3], "Grove " + System.nanoTime(),
                me, "2101234567", Host.apiServer.baseUrl() + "images/q.jpg", AppData.athens("Shop"), "", true);
        // Both items must be visible before the delete, or the absence check at the end would
        // prove nothing.
        assertTrue(inFeed(me, product.getId()) && inFeed(me, producer.getId()));

        // The page receives the product as a parcelable extra under extra_key_product; setup takes
        // it through to the resumed state.
        Activity productPage = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("extra_key_product", product)).setup().get();
        confirmDelete(productPage, R.string.dlg_delete_product);
        Activity producerPage = Robolectric.buildActivity(ProducerDetailsActivity.class,
                new Intent().putExtra("extra_key_producer", producer)).setup().get();
        confirmDelete(producerPage, R.string.dlg_delete_producer);

        // found gathers whatever either search returns. answered holds one flag per search: index
        // 0 for products and index 1 for producers, since the two replies can arrive in either
        // order.
        final List<Object> found = new ArrayList<>();
        final boolean[] answered = new boolean[2];
        ApiServiceListener listener = new ApiServiceListener() {
            @Override
            public void onProductsResponse(List<Product> products) {
                found.addAll(products);
                answered[0] = true;
            }

            @Override
            public void onProducersResponse(List<Producer> producers) {
                found.addAll(producers);
                answered[1] = true;
            }
        };
        ApiService.registerListener(listener);
        // A search by exact id for this user should now return nothing for either item.
        ApiService.searchProducts(RuntimeEnvironment.getApplication(), new SearchProductProducerRequest.Builder(me).setId(product.getId()).build());
        ApiService.searchProducers(RuntimeEnvironment.getApplication(), new SearchProductProducerRequest.Builder(me).setId(producer.getId()).build());
        // Waits until both flags are set; a timeout fails here instead of passing on an empty
        // list.
        assertTrue(Host.runUntil(() -> answered[0] && answered[1], WAIT));
        ApiService.unregisterListener(listener);
        // Zero means neither search found its id after the deletes.
        assertEquals(0, found.size());
        assertTrue(!inFeed(me, product.getId()) && !inFeed(me, producer.getId()));
    }

    /** Settings → delete, the prompt's OK; the page then closes with RESULT_OK. */
    private static void confirmDelete(Activity page, int prompt) {
        ((PopUpMenu.OnMenuItemClickListener) page).onMenuItemClick(AddSteps.settingsEntry(page, R.id.settings_delete));
        // The expected text is the prompt resource formatted with the report_comment string, so
        // this must be the delete prompt and not some other dialog.
        assertEquals(String.format(page.getString(prompt), page.getString(R.string.report_comment)), AppData.dialogMessage());
        AppData.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page finishing shows that the delete completed; the wait leaves time for the server
        // round trip.
        assertTrue("page not closed", Host.runUntil(page::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * Returns whether the user's feed, read from offset 0 with up to 50 entries, holds an item
     * whose product or producer has this id. For example, a feed entry holding only a producer
     * with id X makes inFeed(me, X) true.
     */
    private static boolean inFeed(String me, String id) {
        final List<FeedItem> feed = new ArrayList<>();
        final boolean[] answered = new boolean[1];
        ApiServiceListener listener = new ApiServiceListener() {
            @Override
            public void onFeedResponse(List<FeedItem> feedItems) {
                feed.addAll(feedItems);
                answered[0] = true;
            }
        };
        ApiService.registerListener(listener);
        // Only the first 50 entries are looked at; each account here holds just two items.
        ApiService.getFeed(RuntimeEnvironment.getApplication(), me, 0, 50, null);
        assertTrue(Host.runUntil(() -> answered[0], WAIT));
        ApiService.unregisterListener(listener);
        for (FeedItem item : feed) {
            // && binds tighter than ||, so each side checks its own object for null before
            // comparing ids.
            if (item.getProduct() != null && id.equals(item.getProduct().getId())
                    || item.getProducer() != null && id.equals(item.getProducer().getId()))
                return true;
        }
        return false;
    }
}
