/*
 * Shows product or producer search results as pins on a Google map, with a sliding info view for
 * the tapped pin that opens the matching details screen. onCreate decides which list the arguments
 * hold. onResume connects the location manager and requests the map only while none is held. Only
 * after the map has loaded does the code move the camera and add markers. A marker click looks up
 * the result behind the pin in the marker maps, fills the info view, swaps the pin icon and
 * remembers the selection. A click on the bare map hides the view and restores the last
 * highlighted pin.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import gr.evbetro.greeksdoeatbetter.PlayServicesLocationManager;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.ui.views.SearchResultMapInfoView;
import gr.evbetro.greeksdoeatbetter.utils.Constants;

import java.util.HashMap;
import java.util.List;

public class SearchResultsProductProducerFragment extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener {
    /**
     * Zoom level used when the camera centres on the user instead of fitting all results.
     */
    public static final float DEFAULT_LOCATION_ZOOM = 13.0f;

    private GoogleMap mMap;
    /**
     * True centres the camera on the user's coordinates; false fits the bounds of every result.
     */
    private boolean mUseNearestBounds;
    private List<Product> mProducts;
    /**
     * Filled only in producer mode; onMarkerClick tells the two modes apart by whether this map is
     * non-empty.
     */
    private HashMap<Marker, Producer> mProducerMarkers = new HashMap<>();
    /**
     * A product can have several places and so several pins, so a pin maps to its place here, and
     * that place maps on to its product in mProductsLocations.
     */
    private HashMap<Marker, Location> mProductsMarkersLocations = new HashMap<>();
    private HashMap<Location, Product> mProductsLocations = new HashMap<>();
    private SearchResultMapInfoView mInfoView;
    /**
     * The currently highlighted pin, whose icon is set back to the unselected pin when another pin
     * or the bare map is tapped.
     */
    private Marker mPreviousMarker;
    /**
     * At most one of the two selections is non-null after a description is shown, because each
     * showMarkerDescription sets its own and clears the other; onClick relies on this to pick the
     * screen.
     */
    private Producer mSelectedProducer;
    private Product mSelectedProduct;
    private List<Producer> mProducers;

    public static SearchResultsProductProducerFragment newInstance(Bundle args) {
        SearchResultsProductProducerFragment f = new SearchResultsProductProducerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same argument key carries either producers or products, and the type of the first
        // element decides which field is filled. A null or empty list leaves both fields null, so
        // no pins are added and the camera falls back to the whole-country bounds.
        List<Parcelable> results = getArguments().getParcelableArrayList(BaseActivity.EXTRA_KEY_SEARCH_RESULT);
        if (results != null && results.size() > 0) {

            //This fragment is used for both Producers and Products
            if (results.get(0) instanceof Producer) {
                mProducers = getArguments().getParcelableArrayList(BaseActivity.EXTRA_KEY_SEARCH_RESULT);
            } else if (results.get(0) instanceof Product) {
                mProducts = getArguments().getParcelableArrayList(BaseActivity.EXTRA_KEY_SEARCH_RESULT);
            }
        }
        mUseNearestBounds = getArguments().getBoolean(BaseActivity.EXTRA_KEY_SEARCH_RESULT_USE_NEAREST_AREA, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_producer_search_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInfoView = (SearchResultMapInfoView) view.findViewById(R.id.search_results_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting here and disconnecting in onPause ties location updates to the time the
        // fragment is resumed.
        PlayServicesLocationManager.getInstance(getActivity()).connect();
        setUpMapIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayServicesLocationManager.getInstance(getActivity()).disconnect();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Producer mode is checked first. In product mode the pin resolves to its place, then to
        // the product that owns it. The tapped pin gets its category's selected icon before
        // updatePreviousMarker resets the old pin.
        if (mProducerMarkers != null && mProducerMarkers.size() > 0) {
            showMarkerDescription(mProducerMarkers.get(marker));
            marker.setIcon(BitmapDescriptorFactory.fromResource(mProducerMarkers.get(marker).getCategory().getMapPinSelectedRes()));
            updatePreviousMarker(marker);

        } else if (mProductsLocations != null && mProductsLocations.size() > 0) {
            Location loc = mProductsMarkersLocations.get(marker);
            Product prod = mProductsLocations.get(loc);
            showMarkerDescription(prod, loc);
            marker.setIcon(BitmapDescriptorFactory.fromResource(mProductsLocations.get(loc).getCategory().getMapPinSelectedRes()));
            updatePreviousMarker(marker);
        }

        // Returning true consumes the event, so the map skips its own info window and camera move;
        // the camera is centred on the pin here instead.
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Removing the click listener keeps the hidden view from opening a details screen. Passing
        // null to updatePreviousMarker restores the highlighted pin's normal icon.
        if (mInfoView != null) {
            mInfoView.hideToBottom();
            mInfoView.setOnClickListener(null);
            updatePreviousMarker(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the details screen for whichever result the info view currently shows.
        if (mSelectedProducer != null) {
            startActivity(new Intent(getActivity(), ProducerDetailsActivity.class).putExtra(BaseActivity.EXTRA_KEY_PRODUCER, mSelectedProducer));
        } else if (mSelectedProduct != null) {
            startActivity(new Intent(getActivity(), ProductDetailsActivity.class).putExtra(BaseActivity.EXTRA_KEY_PRODUCT, mSelectedProduct));
        }
    }

    /**
     * Initialize and set up the google maps if it needed
     */
    private void setUpMapIfNeeded() {
        // The map is requested only while mMap is null, so later resumes reuse the existing map
        // and its markers.
        if (mMap == null) {
            MapsInitializer.initialize(getActivity());
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    mMap = map;
                    mMap.setMyLocationEnabled(true);
                    mMap.setOnMapClickListener(SearchResultsProductProducerFragment.this);
                    mMap.setOnMarkerClickListener(SearchResultsProductProducerFragment.this);

                    //Set up the Google Maps UI
                    mMap.getUiSettings().setRotateGesturesEnabled(true);
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                    mMap.getUiSettings().setZoomGesturesEnabled(true);
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    mMap.getUiSettings().setCompassEnabled(true);
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                    // The 100 px bottom padding moves the map's controls and camera centre up by
                    // that amount.
                    mMap.setPadding(0, 0, 0, 100);
                    //Map panning and fill up with all the needed items must be done after the map is loaded
                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // Bounds-based camera updates need the map to have been laid out,
                            // which is why both steps wait for the loaded callback. Bounds come
                            // from the result lists rather than from the markers, so the camera
                            // can move before the pins exist.
                            initUserLocationIfNeed();
                            setUpResultsOnMap();
                        }
                    });
                }
            });
        }
    }

    /**
     * Move the map camera based on the users position
     */
    private void initUserLocationIfNeed() {
        if (mMap != null) {
            // The location manager is asked for the user's coordinates with Constants.ATHENS as
            // the argument; a null result leaves the camera where it is.
            LatLng lastCoordinates = PlayServicesLocationManager.getInstance(getActivity()).getCurrentCoordinates(Constants.ATHENS);
            updateSourceLocation(lastCoordinates, true);
        }
    }

    /**
     * Move the camera to the users location or to the area of all the result markers
     *
     * @param newLocation           The location od the user
     * @param navigateToNewLocation Flag to navigate to the new location or not
     */
    private void updateSourceLocation(LatLng newLocation, boolean navigateToNewLocation) {
        if (newLocation != null && mMap != null) {
            if (navigateToNewLocation) {
                // Example: with the flag true the camera flies to the user at zoom 13. With it
                // false it fits every result with 100 px of padding, and the user's position
                // matters only in being non-null.
                if (mUseNearestBounds) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLocation, DEFAULT_LOCATION_ZOOM));
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(panAllMarkers(), 100));
                }
            }
        }
    }

    /**
     * Update the UI in order to show the description of the selected Product
     *
     * @param product  The Product that provided by this location
     * @param location The location for this Product
     */
    private void showMarkerDescription(@Nullable Product product, Location location) {
        if (mInfoView != null && product != null) {
            // A product without any place is ignored. The distance is measured by SphericalUtil,
            // in metres, from the user to the tapped place, not to the product's first place.
            if (product.getLocation().size() > 0) {
                mInfoView.init(product, SphericalUtil.computeDistanceBetween(PlayServicesLocationManager.getInstance(getActivity()).getCurrentCoordinates(Constants.ATHENS), location.getLocation()), location);
                mInfoView.showFromBottom();
                mInfoView.setOnClickListener(this);
                mSelectedProduct = product;
                mSelectedProducer = null;
            }
        }
    }

    /**
     * Update the UI in order to show the description of the selected Producer
     * @param producer The Producer that the user has selected
     */
    private void showMarkerDescription(@Nullable Producer producer) {
        if (mInfoView != null && producer != null) {
            // Same flow for producers, with the distance taken to the producer's own coordinates.
            if (producer.getCoordinates() != null) {
                mInfoView.init(producer, SphericalUtil.computeDistanceBetween(PlayServicesLocationManager.getInstance(getActivity()).getCurrentCoordinates(Constants.ATHENS), producer.getCoordinates()));
                mInfoView.showFromBottom();
                mInfoView.setOnClickListener(this);
                mSelectedProducer = producer;
                mSelectedProduct = null;
            }
        }
    }

    /**
     * Compute the bounds that show all the provided Products/Producers in the current view
     *
     * @return The LAtLngBounds needed to display all the Products/Producers markers
     */
    private LatLngBounds panAllMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build throws when no point was included, so hasPoints decides
        // between building and the whole-country fallback. Products take precedence over
        // producers, and points with null or NaN coordinates are skipped. Example: producers at
        // (37.9, 23.7) and (40.6, 22.9) give south-west (37.9, 22.9) and north-east (40.6, 23.7).
        boolean hasPoints = false;
        if (mProducts != null && mProducts.size() > 0) {
            for (Product p : mProducts) {
                // A product without a location list adds no point.
                if (p.getLocation() == null) {
                    continue;
                }
                for (Location l : p.getLocation()) {
                    if (l.getLocation() != null && !Double.isNaN(l.getLocation().latitude) && !Double.isNaN(l.getLocation().longitude)) {
                        builder.include(l.getLocation());
                        hasPoints = true;
                    }
                }
            }
        } else if (mProducers != null && mProducers.size() > 0) {
            for (Producer p : mProducers) {
                if (p.getCoordinates() != null && !Double.isNaN(p.getCoordinates().latitude) && !Double.isNaN(p.getCoordinates().longitude)) {
                    builder.include(p.getCoordinates());
                    hasPoints = true;
                }
            }
        }
        return !hasPoints ? Constants.GREECE_BOUNDS : builder.build();
    }

    /**
     * Add markers on the map in order to display all the provided Products/Producers
     */
    private void setUpResultsOnMap() {
        // The size check keeps a repeated map-loaded callback from adding the same pins again.
        // Example: two products with one placed location each leave two entries, equal to the
        // product count, so a later call adds nothing.
        if (mProducts != null && mProducts.size() > 0 && mProductsLocations.size() != mProducts.size()) {
            for (int i = 0; i < mProducts.size(); i++) {
                Product prod = mProducts.get(i);
                if (prod.getLocation() != null) {
                    for (int j = 0; j < prod.getLocation().size(); j++) {
                        Location loc = prod.getLocation().get(j);
                        // A place without coordinates gets no marker.
                        if (loc.getLocation() == null) {
                            continue;
                        }
                        // Each pin carries the product's name as its title and the category's
                        // unselected icon.
                        Marker m = mMap.addMarker(new MarkerOptions().position(loc.getLocation()).title(prod.getName()).icon(BitmapDescriptorFactory.fromResource(prod.getCategory().getMapPinRes())));
                        mProductsMarkersLocations.put(m, loc);
                        mProductsLocations.put(loc, prod);
                    }
                }
            }
        } else if (mProducers != null && mProducers.size() > 0 && mProducerMarkers.size() != mProducers.size()) {
            for (int i = 0; i < mProducers.size(); i++) {
                // Producers without coordinates get no pin and stay out of mProducerMarkers.
                if (mProducers.get(i).getCoordinates() != null) {
                    Marker m = mMap.addMarker(new MarkerOptions().position(mProducers.get(i).getCoordinates()).title(mProducers.get(i).getName()).icon(BitmapDescriptorFactory.fromResource(mProducers.get(i).getCategory().getMapPinRes())));
                    mProducerMarkers.put(m, mProducers.get(i));
                }
            }
        }
    }

    /**
     * Helper method to handle the markers icon selection
     *
     * @param newMarker The marker that clicked (can be nul if the user didn't click on marker)
     */
    private void updatePreviousMarker(@Nullable Marker newMarker) {
        //Without results there are no markers to update
        if (mProducers == null && mProducts == null) {
            return;
        }
        // Both lists are only assigned from a non-empty argument list, so index 0 exists. The icon
        // restored below is the unselected pin of the first result's category.
        CategoryModel.Category category;
        if (mProducers != null) {
            category = mProducers.get(0).getCategory();
        } else {
            category = mProducts.get(0).getCategory();
        }
        // A different pin resets the previous pin's icon and becomes the new one. The same pin
        // tapped again only drops the reference, leaving its icon as onMarkerClick set it. A null
        // pin resets the previous icon and clears it.
        if (newMarker != null) {
            if (mPreviousMarker != null) {
                if (!mPreviousMarker.getId().equals(newMarker.getId())) {
                    mPreviousMarker.setIcon(BitmapDescriptorFactory.fromResource(category.getMapPinRes()));
                    mPreviousMarker = newMarker;
                } else {
                    mPreviousMarker = null;
                }
            } else {
                mPreviousMarker = newMarker;
            }
        } else if (mPreviousMarker != null) {
            mPreviousMarker.setIcon(BitmapDescriptorFactory.fromResource(category.getMapPinRes()));
            mPreviousMarker = null;
        }
    }
}
