package gr.evbetro.greeksdoeatbetter.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Fixed map values.
 */
public class Constants {

    /**
     * Centre of Athens (Syntagma Square), the fallback when no current location is known.
     */
    public static final LatLng ATHENS = new LatLng(37.9755, 23.7348);

    /**
     * Box around Greece, islands included, shown when a search has no result to frame.
     */
    public static final LatLngBounds GREECE_BOUNDS = new LatLngBounds.Builder()
            .include(new LatLng(34.70, 19.30))
            .include(new LatLng(41.80, 29.70))
            .build();
}
