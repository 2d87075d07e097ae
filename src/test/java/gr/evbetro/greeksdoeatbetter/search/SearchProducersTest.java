/*
 * Search tests for producers: one checks that product name suggestions follow the chosen category,
 * and the other runs a nearest-producer search and follows a result to the producer's page. The
 * second test seeds three producers in one category that differ only in their linked product and
 * their rating, puts the device near one of them, fills in the search form, and expects exactly
 * one marker. The map is read through SearchSteps.resultsMap after its markers are placed, and
 * tapping the marker's info view opens ProducerDetailsActivity.
 */
package gr.evbetro.greeksdoeatbetter.search;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.fragments.SearchResultsProductProducerFragment;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchProducersTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        SearchSteps.grantLocation();
    }

    @Test
    public void productNamesStayWithTheirCategory() {
        Host.registerAndSignIn(AppData.email("producer-names"), "secret1");
        // On the producer form the product field is et_search_product, whereas the product form
        // uses et_search_product_name.
        SearchSteps.namesStayWithTheirCategory(Robolectric.buildActivity(SearchActivity.class).setup().get(), R.id.et_search_product);
    }

    @Test
    public void nearestProducersByCategoryNameProductAndRatingShowOnTheMapAndOpenTheirPage() {
        String me = Host.registerAndSignIn(AppData.email("producers"), "secret1").getEmail();
        CategoryModel.Category category = CategoryModel.Category.values()[0];
        // All three producers' names start with this unique prefix, so the name filter keeps all
        // of them and only the product and rating filters tell them apart.
        String name = AppData.unique("Farm");
        Product cheese = AppData.addProduct(me, category, AppData.unique("Cheese"), "", SearchSteps.place("shop", 38.0, 23.7));
        // This producer is linked to the cheese and gets a rating of 4, so it passes both filters.
        Producer wanted = AppData.addProducer(me, category, name + " North",
                "", "", "", SearchSteps.place("north", 40.6401, 22.9444), cheese.getId(), false);
        AppData.addProducerComment(me, wanted.getId(), "rated", 4f);
        // Linked to the cheese but never rated, so the minimum rating of 3 is expected to leave it
        // out.
        Producer unrated = AppData.addProducer(me, category, name + " Unrated",
                "", "", "", SearchSteps.place("b", 39.0, 22.0), cheese.getId(), false);
        // Rated 4 but linked to no product, so the cheese filter is expected to leave it out.
        Producer other = AppData.addProducer(me, category, name + " Other", "", "", "", SearchSteps.place("c", 39.5, 21.0), "", false);
        AppData.addProducerComment(me, other.getId(), "rated", 4f);
        // The device is placed near the wanted producer before the search activity is built.
        SearchSteps.deviceAt(40.60, 22.95);

        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        org.lucasr.twowayview.TwoWayView strip = search.findViewById(R.id.twv_product_type);
        strip.getChildAt(0).performClick();
        AutoCompleteTextView product = search.findViewById(R.id.et_search_product);
        // The category's product names arrive asynchronously; the name is typed only after the
        // cheese is among the suggestions.
        assertTrue(Host.runUntil(() -> SearchSteps.offers(product, cheese.getName()), 10000));
        product.setText(cheese.getName());
        ((TextView) search.findViewById(R.id.et_producer_name)).setText(name);
        ((RatingBar) search.findViewById(R.id.rb_producer_rating)).setRating(3f);
        search.findViewById(R.id.tv_producer_area).performClick();
        // The area field opens a popup window, and its nearest option is chosen from there.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_nearest).performClick();
        search.findViewById(R.id.btn_search).performClick();

        // Waits up to 20 seconds for the search to start the results activity.
        Activity results = Host.awaitNextActivity(search, 20000);
        assertTrue(results instanceof SearchResultsActivity);
        GoogleMap map = SearchSteps.resultsMap(results);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(wanted.getName(), markers.get(0).getTitle());
        LatLng device = new LatLng(40.60, 22.95);
        // With nearest chosen, the camera is centred on the device's point, not on the marker, at
        // the fragment's default zoom.
        assertEquals(device, map.getCameraPosition().target);
        assertEquals(SearchResultsProductProducerFragment.DEFAULT_LOCATION_ZOOM, map.getCameraPosition().zoom, 0.01);

        map.clickMarker(markers.get(0));
        View info = results.findViewById(R.id.search_results_info);
        assertEquals(wanted.getName(), ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        // The expected text is the spherical distance from the device to the producer, put through
        // the app's own Utils.formatDistance, so it matches whatever unit and rounding the app
        // uses.
        assertEquals(Utils.formatDistance(results, SphericalUtil.computeDistanceBetween(device, wanted.getCoordinates())),
                ((TextView) info.findViewById(R.id.tv_distance)).getText().toString());

        info.performClick();
        Activity page = Host.launchStarted(results);
        assertTrue(page instanceof ProducerDetailsActivity);
        // The opened page carries the same producer in its extra.
        assertEquals(wanted.getId(), ((Producer) page.getIntent().getParcelableExtra("extra_key_producer")).getId());
        assertFalse(page.isFinishing());
    }
}
