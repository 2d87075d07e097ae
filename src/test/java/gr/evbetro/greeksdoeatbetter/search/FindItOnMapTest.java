/*
 * Checks that the find-it button on a producer's page opens the search results map with only that
 * producer on it. A producer is added at a fixed point, its page is built with the producer as a
 * parcelable extra, and Host.launchStarted then builds the activity that the click started. The
 * results header, the single marker's title and the camera target are compared with the producer's
 * category, name and coordinates.
 */
package gr.evbetro.greeksdoeatbetter.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindItOnMapTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // Granted in setUp, so the permission is in place before any activity is built.
        SearchSteps.grantLocation();
    }

    @Test
    public void findItOnAProducersPageShowsThatProducerAloneOnTheMap() {
        String me = Host.registerAndSignIn(AppData.email("findit"), "secret1").getEmail();
        // Any category would do, as long as the header check below uses the same one.
        CategoryModel.Category category = CategoryModel.Category.values()[1];
        Producer producer = AppData.addProducer(me, category, AppData.unique("Winery"),
                "", "", "", SearchSteps.place("Nemea", 37.8197, 22.6616), "", false);

        Activity page = Robolectric.buildActivity(ProducerDetailsActivity.class,
                new Intent().putExtra("extra_key_producer", producer)).setup().get();
        page.findViewById(R.id.btn_find_it).performClick();

        Activity results = Host.launchStarted(page);
        assertTrue(results instanceof SearchResultsActivity);
        // The header is a format string filled with the category's name, so the expected text is
        // built the same way.
        assertEquals(String.format(results.getString(R.string.producer_header_result_label), results.getString(category.getCategoryNameRes())),
                ((TextView) results.findViewById(R.id.tv_search_results_header)).getText().toString());
        GoogleMap map = SearchSteps.resultsMap(results);
        assertEquals(1, map.getMarkers().size());
        assertEquals(producer.getName(), map.getMarkers().get(0).getTitle());
        // No device location is set in this test, and the camera is centred on the producer's own
        // coordinates.
        assertEquals(producer.getCoordinates(), map.getCameraPosition().target);
    }
}
