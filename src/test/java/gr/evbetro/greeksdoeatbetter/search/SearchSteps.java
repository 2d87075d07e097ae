package gr.evbetro.greeksdoeatbetter.search;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RuntimeEnvironment;


import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search tests' places, the device's location, and the results map. */
class SearchSteps {

    static Location place(String name, double lat, double lng) {
        return new Location(lat, lng, name + " street 1", "Area " + name, "Admin", name, "Greece", "10000");
    }

    /** The map's my-location layer gets its permission, as the user would grant it. */
    static void grantLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Puts the device at the given point, as its GPS would. */
    static void deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The map of the results screen, once the app has put its markers on it. */
    static GoogleMap resultsMap(Activity results) {
        Fragment fragment = ((FragmentActivity) results).getSupportFragmentManager().findFragmentById(R.id.fl_search_results_fragment_container);
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        Host.runUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty(), 10000);
        return map[0];
    }

    static boolean offers(AutoCompleteTextView field, String name) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (name.equals(adapter.getItem(i)))
                return true;
        return false;
    }

    /**
     * The user taps the first category and, before its product names arrive, the second; once the
     * second's names show, taps the first again: the names that came for it show at once.
     */
    static void namesStayWithTheirCategory(Activity search, int fieldId) {
        String me = UserProfile.getInstance().getEmail();
        String feta = AppData.addProduct(me, CategoryModel.Category.values()[0], AppData.unique("Feta"), "", place("a", 38, 23)).getName();
        String jam = AppData.addProduct(me, CategoryModel.Category.values()[1], AppData.unique("Jam"), "", place("b", 38, 23)).getName();
        TwoWayView strip = search.findViewById(R.id.twv_product_type);
        AutoCompleteTextView field = search.findViewById(fieldId);
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        assertTrue(Host.runUntil(() -> offers(field, jam) && !offers(field, feta), 10000));
        strip.getChildAt(0).performClick();
        assertTrue("names of the first category lost", offers(field, feta));
    }
}
