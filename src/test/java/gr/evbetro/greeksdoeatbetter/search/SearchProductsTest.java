/*
 * Search tests for products: one searches all areas and follows a result to the product's page,
 * and the other checks that product name suggestions follow the category on the product form. In
 * the search, the wanted product is sold in two places and rated 5, while a second product with
 * the same name prefix, rated 2, is expected to fall below the minimum rating of 4. Each place
 * selling the wanted product gets its own marker, the camera centres on the bounds of both places,
 * and with no device location set, the distance shown is measured from Constants.ATHENS.
 */
package gr.evbetro.greeksdoeatbetter.search;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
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
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.utils.Constants;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchProductsTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        SearchSteps.grantLocation();
    }

    @Test
    public void productsByCategoryNameAndRatingShowEachPlaceOnTheMapMeasuredFromAthensWithoutALocation() {
        String me = Host.registerAndSignIn(AppData.email("products"), "secret1").getEmail();
        CategoryModel.Category category = CategoryModel.Category.values()[0];
        String name = AppData.unique("Honey");
        Location patras = SearchSteps.place("Patras shop", 38.2466, 21.7346);
        Location chania = SearchSteps.place("Chania shop", 35.5138, 24.0180);
        Product wanted = AppData.addProduct(me, category, name + " Thyme", "", patras);
        // A second location for the same product, so the wanted product should give two markers,
        // both with its title.
        AppData.addProductLocation(me, wanted.getId(), chania);
        AppData.addProductComment(me, wanted.getId(), "rated", 5f);
        // Sold at Patras too, but its rating of 2 is below the 4 set in the form, so it is
        // expected to give no marker.
        Product poor = AppData.addProduct(me, category, name + " Pine", "", patras);
        AppData.addProductComment(me, poor.getId(), "rated", 2f);

        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The product form sits behind its own radio button; the name field is looked up only once
        // it exists, after waiting up to 5 seconds.
        search.findViewById(R.id.rb_from_product_search).performClick();
        Host.runUntil(() -> search.findViewById(R.id.et_search_product_name) != null, 5000);
        org.lucasr.twowayview.TwoWayView strip = search.findViewById(R.id.twv_product_type);
        strip.getChildAt(0).performClick();
        ((TextView) search.findViewById(R.id.et_search_product_name)).setText(name);
        ((RatingBar) search.findViewById(R.id.rb_product_rating)).setRating(4f);
        search.findViewById(R.id.tv_product_area).performClick();
        // The all option from the area popup lifts any distance limit, so places as far apart as
        // Patras and Chania both appear.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_all).performClick();
        search.findViewById(R.id.btn_search).performClick();

        Activity results = Host.awaitNextActivity(search, 20000);
        assertTrue(results instanceof SearchResultsActivity);
        GoogleMap map = SearchSteps.resultsMap(results);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(wanted.getName(), markers.get(0).getTitle());
        assertEquals(wanted.getName(), markers.get(1).getTitle());
        // The centre of the two places' bounds: latitude (35.5138 + 38.2466) / 2 = 36.8802 and
        // longitude (21.7346 + 24.0180) / 2 = 22.8763.
        LatLngBounds both = new LatLngBounds.Builder().include(patras.getLocation()).include(chania.getLocation()).build();
        assertEquals(both.getCenter(), map.getCameraPosition().target);

        // The order of the markers is not fixed here, so the Chania marker is picked by its
        // position.
        Marker inChania = markers.get(0).getPosition().equals(chania.getLocation()) ? markers.get(0) : markers.get(1);
        map.clickMarker(inChania);
        View info = results.findViewById(R.id.search_results_info);
        // The info view shows the name of the place that was passed to SearchSteps.place, not the
        // product's name.
        assertEquals("Chania shop", ((TextView) info.findViewById(R.id.tv_location_name)).getText().toString());
        assertEquals(Utils.formatDistance(results, SphericalUtil.computeDistanceBetween(Constants.ATHENS, chania.getLocation())),
                ((TextView) info.findViewById(R.id.tv_distance)).getText().toString());

        info.performClick();
        Activity page = Host.launchStarted(results);
        assertTrue(page instanceof ProductDetailsActivity);
        // The opened page carries the same product in its extra.
        assertEquals(wanted.getId(), ((Product) page.getIntent().getParcelableExtra("extra_key_product")).getId());
        assertFalse(page.isFinishing());
    }

    @Test
    public void productNamesStayWithTheirCategory() {
        Host.registerAndSignIn(AppData.email("product-names"), "secret1");
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.rb_from_product_search).performClick();
        // The product form must be showing before the shared check looks up its name field, as in
        // the search test above.
        Host.runUntil(() -> search.findViewById(R.id.et_search_product_name) != null, 5000);
        SearchSteps.namesStayWithTheirCategory(search, R.id.et_search_product_name);
    }
}
