package gr.evbetro.greeksdoeatbetter.ui.adapters;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import gr.evbetro.greeksdoeatbetter.io.geocoder.GeoCoder;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.PlaceAutoCompleteListItem;

import java.util.List;

/**
 * This is a basic ListView Adapter used for the PlacesAutoComplete ListView, implements Filterable aswell.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String, PlaceAutoCompleteListItem> implements Filterable{

    /** The PlacesFilter used for filtering the responses from the GeoCoder.*/
    private PlacesFilter mPlacesFilter;
    /** The min length from which the placesFilters starts filtering.*/
    private int MIN_CONSTRAIN_LENGTH = 3;
    private String type;
    private boolean isUsesMyLocation = false;

    /**
     * Creates a basic PlacesAutoCompleteAdapter with default constructors.
     */
    public PlacesAutoCompleteAdapter() {
        super(PlaceAutoCompleteListItem.class);
    }

    /**
     * Creates a new PlacesAutoCompleteAdapter with the given type.
     * @param type The type of the autocomplete search.
     */
    public PlacesAutoCompleteAdapter(final String type) {
        super(PlaceAutoCompleteListItem.class);
        this.type = type;
    }

    @Override
    protected void initItemView(PlaceAutoCompleteListItem view, String item, int position) {
        view.init(item);
    }

    @Override
    public Filter getFilter() {
        Filter ret = null;
        // Returns null while isUsesMyLocation is set. Otherwise one PlacesFilter is created lazily
        // and reused.
        if (!isUsesMyLocation) {
            if (mPlacesFilter == null) mPlacesFilter = new PlacesFilter();
            ret = mPlacesFilter;
        }
        return ret;
    }

    /**
     * Gets if the adapter uses my location. (thus doesn't filter the autocomplete responses)
     * @return true if the adapter uses my location, false otherwise.
     */
    public boolean isUsesMyLocation() {
        return isUsesMyLocation;
    }

    /**
     * Sets if the adapter filters the responses of the GeoCoder of the given place or location. Default value is false;
     * @param isUses true to if the PlacesAutoCompleteAdapter doesn't filter the responses, false otherwise.
     */
    public void setIsUsesMyLocation(boolean isUses) {
        this.isUsesMyLocation = isUses;
    }

    /**
     * This class is used for when a specific Listview content based on its text.
     */
    private class PlacesFilter extends Filter {

        private GeoCoder mGeoCoder = new GeoCoder();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on the Filter's worker thread, so the GeoCoder lookup stays
            // off the UI thread. The count is 0 when the lookup returns null.
            FilterResults filterResults = new FilterResults();
            if (!isUsesMyLocation) {
                List<String> places = getPlacesFromGeocoder(constraint.toString(), type);
                filterResults.values = places;
                filterResults.count = places != null ? places.size() : 0;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The flag is checked again because it may have changed while filtering ran.
            if (!isUsesMyLocation) {
                if (results != null && results.count > 0) {
                    // Any non-empty result replaces the list. An empty or null result keeps the
                    // old data and only invalidates the view.
                    updateData((List<String>) results.values);
                } else notifyDataSetInvalidated();
            }
        }

        private List<String> getPlacesFromGeocoder(final String address, @Nullable final String type) {
            List<String> ret = null;
            // Text shorter than MIN_CONSTRAIN_LENGTH (3) characters makes no lookup and returns
            // null.
            if (!TextUtils.isEmpty(address) && address.length() >= MIN_CONSTRAIN_LENGTH) {
                // Without a type, the GeoCoder overload without one is used.
                if (type == null) ret = mGeoCoder.getPlacesAutoComplete(address);
                else ret = mGeoCoder.getPlacesAutoComplete(address, type);
            }
            return ret;
        }

    }

}
