/*
 * Lets the user place a category pin on a Google Map and returns the chosen spot, as a `Location`,
 * to the calling activity. `onCreate` reads the pin icon and flags, binds views and requests the
 * map asynchronously. Once the map is ready, the pin starts at the location being edited or at the
 * device's coordinates, and a background reverse geocode fills in the address label. Searching
 * typed text runs a forward geocode that moves the pin, and dragging the pin reverse-geocodes
 * again. Both background tasks write the latest result into `mAddress`, which the Add button packs
 * into the result `Intent` together with the description text.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gr.evbetro.greeksdoeatbetter.PlayServicesLocationManager;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.geocoder.GeoAddress;
import gr.evbetro.greeksdoeatbetter.io.geocoder.GeoCoder;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.ui.adapters.PlacesAutoCompleteAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.NotoTextView;
import gr.evbetro.greeksdoeatbetter.utils.Constants;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import java.util.List;

public class AddProductProducerLocationActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, AdapterView.OnItemClickListener,  GoogleMap.OnMapClickListener {

  public static final float DEFAULT_ZOOM = 18f;
  public static final String KEY_MAP_TITLE = "map_title";
  public static final String KEY_CATEGORY_PIN = "key_category_pin";
  public static final String KEY_FROM_ADD_PRODUCT = "key_from_add_product";
  /**
   * Drawable resource id used as the marker icon; zero, the default when the extra is absent,
   * closes the activity in `onCreate`.
   */
  private int mCategoryPinId;

  private TextView mTvPinExplanation;
  private EditText mEtLocationDescription;
  private PlacesAutoCompleteAdapter mPlacesAutoCompleteAdapter;
  private GoogleMap mMap;
  private Marker marker;
  /**
   * Last result written by either geocoding task; `returnSelectedAddress` attaches a result only
   * while this is non-null.
   */
  private GeoAddress mAddress;
  private boolean mFromProduct;
  /**
   * Location passed in under `EXTRA_KEY_LOCATION` when an existing entry is edited; it pre-fills
   * the text fields and is where the map first centres.
   */
  private Location mUpdateLocation;



  @InjectView(R.id.actv_address) AutoCompleteTextView mActvEnteredAddress;
  @InjectView(R.id.tv_selected_address) NotoTextView mTvSelectedAddress;
  @InjectView(R.id.pb_searching_address) ProgressBar mPbSearchingAddress;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_product_producer_location);
    mCategoryPinId = getIntent().getExtras().getInt(KEY_CATEGORY_PIN, 0);
    mFromProduct = getIntent().getExtras().getBoolean(KEY_FROM_ADD_PRODUCT, false);
    // A missing or non-positive pin id ends the activity here, before views are bound or the map
    // is requested.
    if (mCategoryPinId <= 0) {
      finish();
      return;
    }

    mUpdateLocation = getIntent().getParcelableExtra(EXTRA_KEY_LOCATION);
    ButterKnife.inject(this);
    // `onResume` calls this again; the null check on `mMap` keeps a map that is already ready from
    // being set up twice.
    setupMapIfNeeded();

  }

  /**
   * Hooks the Places adapter and item listener to the address field, and when editing, copies the
   * stored name and address into the two text fields.
   */
  @Override protected void initViews() {
    super.initViews();
    mTvPinExplanation = (TextView)findViewById(R.id.tv_pin_explanation);
    mPlacesAutoCompleteAdapter = new PlacesAutoCompleteAdapter();
    mActvEnteredAddress.setAdapter(mPlacesAutoCompleteAdapter);
    mActvEnteredAddress.setOnItemClickListener(this);
    mEtLocationDescription = (EditText)findViewById(R.id.et_location_name);


    setTitle(getString(R.string.title_activity_location));
    if (mUpdateLocation != null) {
      mEtLocationDescription.setText(mUpdateLocation.getLocationName());
      mActvEnteredAddress.setText(mUpdateLocation.getAddress());
    }

  }

  /**
   * Picking a suggestion runs the same forward geocode as the search icon, on whatever text the
   * field holds after the selection.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mPlacesAutoCompleteAdapter.getItem(position);
    searchAddress();
  }

  /**
   * On a successful Places result, moves the pin to the first place and starts a reverse lookup
   * for it; the buffer is released on both the failure and success paths.
   */
  private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {

    @Override
    public void onResult(PlaceBuffer places) {
      if (!places.getStatus().isSuccess()) {
        places.release();
        return;
      }
      // Get the Place object from the buffer.

      setAddressOnMap(places.get(0));
      hideProgressBar();

      places.release();

    }
  };

  @Override protected void onResume() {
    super.onResume();
    setupMapIfNeeded();
  }

  @Override protected void onPause() {
    super.onPause();
  }


  @OnClick(R.id.btn_toolbar_back) void onToolBarBackBtnClick() {
    goBackToCallingActivity();
  }

  @OnClick(R.id.iv_search_address) void onSearchAddressClick() {
    searchAddress();
  }

  /**
   * Add proceeds only when both the description and the selected-address label are non-empty;
   * otherwise it shows an error dialog.
   */
  @OnClick(R.id.tv_location_add) void onAddBtnClick() {
    if (checkValidFields()) {
      returnSelectedAddress();
    } else {
      showErrorDialog(getString(R.string.fill_empty_fields));
    }
  }

  /**
   * Returning false lets the map also run its default marker-click behaviour after the hint is
   * hidden.
   */
  @Override public boolean onMarkerClick(Marker marker) {
    if (mTvPinExplanation.getVisibility() == View.VISIBLE) {
      mTvPinExplanation.setVisibility(View.GONE);
    }
    marker.showInfoWindow();
    return false;
  }

  @Override public void onMarkerDragStart(Marker marker) {

  }

  @Override public void onMarkerDrag(Marker marker) {

  }

  /**
   * The pin's final position becomes the new source: the camera recentres, the pin is placed
   * again, and the address is reverse-geocoded.
   */
  @Override public void onMarkerDragEnd(Marker marker) {
    updateSourceLocation(marker.getPosition(), true);
    showProgressBar();
  }

  /**
   * Any tap on the map hides the pin explanation hint, as a marker tap does.
   */
  @Override public void onMapClick(LatLng latLng) {
    if (mTvPinExplanation.getVisibility() == View.VISIBLE) {
      mTvPinExplanation.setVisibility(View.GONE);
    }
  }

  /**
   * Forward-geocodes the typed text. An empty field shows an error instead of starting a task. A
   * field holding only spaces is not equal to "" and is searched.
   */
  private void searchAddress() {
    // Nothing to search on until the map is ready.
    if (mMap == null) {
      return;
    }
    // Clearing removes the current pin before the task's result places a new one.
    mMap.clear();
    String enteredAddress = getEnteredAddress();
    if (!enteredAddress.equals("")) {
      new SearchLocationByAddressTask().execute(enteredAddress);
      showProgressBar();
    } else {
      showErrorDialog(getString(R.string.please_enter_address));

    }
  }


  private void setupMapIfNeeded() {
    // Do a null check to confirm that we have not already instantiated the mMap.
    if (mMap == null) {
      // Initialising Maps first lets `BitmapDescriptorFactory` and `CameraUpdateFactory` be used
      // once the map arrives.
      MapsInitializer.initialize(this);
      // Try to obtain the mMap from the SupportMapFragment.
      ((SupportMapFragment) getSupportFragmentManager()
          .findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          mMap = googleMap;
          mMap.setMyLocationEnabled(true);
          mMap.getUiSettings().setRotateGesturesEnabled(true);
          mMap.getUiSettings().setScrollGesturesEnabled(true);
          mMap.getUiSettings().setZoomGesturesEnabled(true);
          mMap.getUiSettings().setZoomControlsEnabled(true);
          mMap.getUiSettings().setMyLocationButtonEnabled(true);
          mMap.getUiSettings().setCompassEnabled(true);
          mMap.getUiSettings().setMapToolbarEnabled(false);
          mMap.setOnMarkerDragListener(AddProductProducerLocationActivity.this);
          // The bottom padding is three times the top padding, which shifts the point the camera
          // centres on upward. With a map height H and padding p = margin_xxlarge, that point sits
          // at (p + H − 3p) / 2 = H/2 − p, so a pin centred there appears p pixels above the
          // middle of the screen.
          mMap.setPadding(0,getResources().getDimensionPixelSize(R.dimen.margin_xxlarge),0,getResources().getDimensionPixelSize(R.dimen.margin_xxlarge) * 3);
          mMap.setOnMapClickListener(AddProductProducerLocationActivity.this);
          mMap.setOnMarkerClickListener(AddProductProducerLocationActivity.this);
          // The first pin and reverse lookup can only start here, because every step before this
          // had no map.
          initUserLocationIfNeed();
        }
      });
    }
  }

  private void initUserLocationIfNeed() {
    if (mMap != null) {
      // An edited location takes priority. Otherwise the current device coordinates are used, with
      // `Constants.ATHENS` passed to the lookup.
      updateSourceLocation(mUpdateLocation != null ? mUpdateLocation.getLocation() : PlayServicesLocationManager.getInstance(this).getCurrentCoordinates(Constants.ATHENS),
                           true);
    }
  }

  /**
   * Does nothing when the location or the map is null, or when `navigateToLocation` is false.
   * Every call shown passes true.
   */
  private void updateSourceLocation(LatLng newLocation, boolean navigateToLocation) {
    if (newLocation != null && mMap != null) {

      if (navigateToLocation) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLocation, DEFAULT_ZOOM));
        // Latitude and longitude travel as a two-element `Double` varargs array, read back as
        // index 0 and index 1.
        new SearchAddressByLocationTask().execute(newLocation.latitude, newLocation.longitude);
        showProgressBar();
        placeMarker(newLocation);
      }
    }
  }

  private void placeMarker(LatLng location) {
    if (marker != null) {
      marker.remove();
    }
    // The marker is draggable so the drag callbacks fire. Only the newest marker is kept in
    // `marker`, because the previous one is removed first.
    marker = mMap.addMarker(new MarkerOptions().position(location).draggable(true).icon(BitmapDescriptorFactory.fromResource(mCategoryPinId)));
  }

  private void setAddressOnMap(Place place) {
    updateSourceLocation(place.getLatLng(), true);

  }

  /**
   * The `marker` field is set by `placeMarker` before either geocoding task is started or its
   * result is posted, so the title can be assigned here. A null address leaves the label and title
   * as they were.
   */
  private void setAddressOnMap(GeoAddress address) {
    hideKeyboard();
    if (address != null) {
      mTvSelectedAddress.setVisibility(View.VISIBLE);
      mTvSelectedAddress.setText(address.getFormattedAddress());
      marker.setTitle(address.getFormattedAddress());

    }
  }

  private String getEnteredAddress() {
    hideKeyboard();
    return mActvEnteredAddress.getText().toString();
  }

  private void hideKeyboard() {
    final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(mActvEnteredAddress.getWindowToken(), 0);
  }

  private void showProgressBar() {
    mPbSearchingAddress.setVisibility(View.VISIBLE);
    // Add stays disabled while a lookup is running; `hideProgressBar` enables it again.
    findViewById(R.id.tv_location_add).setEnabled(false);

  }

  private void hideProgressBar() {
    mPbSearchingAddress.setVisibility(View.GONE);

    if (findViewById(R.id.tv_location_add) != null) {
      findViewById(R.id.tv_location_add).setEnabled(true);
    }
  }

  private void returnSelectedAddress() {
    String locationName = mEtLocationDescription.getText().toString();

    // Without a geocoded address no result is set, so the caller receives the Activity default,
    // `RESULT_CANCELED`. The address text comes from the visible label, and the remaining fields
    // come from `mAddress`.
    if (mAddress != null) {
      Location selectedLocation =
          new Location(mAddress.getLatitude(), mAddress.getLongitude(), mTvSelectedAddress.getText().toString(), mAddress.getCityOrLocality(),
                       mAddress.getAdministrativeAreaLevel3(), locationName, mAddress.getCountry(), mAddress.getPostalCode());
      Intent data = new Intent();
      data.putExtra(EXTRA_KEY_LOCATION, selectedLocation);
      setResult(RESULT_OK, data);
    }
    finish();
  }

  private void goBackToCallingActivity() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Reverse-geocodes a latitude/longitude pair off the main thread. It asks for a single match in
   * the language from `PrefsUtils`.
   */
  public class SearchAddressByLocationTask extends AsyncTask<Double, Void, GeoAddress> {

    protected GeoCoder geocoder = new GeoCoder();

    @Override protected GeoAddress doInBackground(Double... location) {
      GeoAddress address = null;
      // At least two values are required, and the latitude must be non-null.
      if (location != null && location.length > 1 && location[0] != null) {
        List<GeoAddress> addresses = geocoder.getFromLocation(location[0], location[1], 1, PrefsUtils.getLanguageCode());
        if (addresses != null && addresses.size() > 0) {
          address = addresses.get(0);
        }
      }
      return address;
    }

    @Override protected void onPostExecute(GeoAddress address) {
      // A null result is also stored, so a failed reverse lookup clears the previous `mAddress`
      // and Add then returns no data. The progress bar is hidden even when the activity is
      // finishing.
      if (!isFinishing()) {
        setAddressOnMap(address);
        mAddress = address;
      }
      hideProgressBar();
    }
  }

  /**
   * Forward-geocodes the typed address and asks for a single match.
   */
  public class SearchLocationByAddressTask extends AsyncTask<String, Void, GeoAddress> {

    protected GeoCoder geocoder = new GeoCoder();

    @Override protected GeoAddress doInBackground(String... location) {
      GeoAddress address = null;
      if (location != null && location.length > 0 && location[0] != null) {
        List<GeoAddress> addresses = geocoder.getFromLocationName(location[0], 1);
        if (addresses != null && addresses.size() > 0) {
          address = addresses.get(0);
        }
      }
      return address;
    }

    /**
     * A failed lookup shows the not-found dialog and leaves the map empty, because `searchAddress`
     * already cleared it.
     */
    @Override protected void onPostExecute(GeoAddress address) {
      if (address != null) {
        if (!isFinishing()) {
          mAddress = address;
          // Moves the camera and the pin to the geocoded point without starting another reverse
          // lookup; the new pin then takes the address as its title.
          mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mAddress.getLocation(), DEFAULT_ZOOM));
          placeMarker(mAddress.getLocation());
          setAddressOnMap(address);
        }
      } else {
        showErrorDialog(getString(R.string.dlg_address_not_found));

      }
      hideProgressBar();
    }
  }

  /**
   * Shows the description field only when the activity was opened with `KEY_FROM_ADD_PRODUCT` set
   * to true, and returns whether the field is shown.
   */
  private boolean showLocationDescription() {
    if (!mFromProduct) {
      mEtLocationDescription.setVisibility(View.GONE);
      return false;
    } else {
      mEtLocationDescription.setVisibility(View.VISIBLE);
      return true;
    }
  }

  /**
   * Both fields must be non-empty. For example, the description "Farm" with an empty address label
   * gives true && false, which is false. Whitespace counts as content.
   */
  private boolean checkValidFields() {
    boolean descriptionFieldIsOk = true;
    boolean addressFieldIsOk = true;
    if (!TextUtils.isEmpty(mEtLocationDescription.getText().toString())) {
      descriptionFieldIsOk = true;
    } else {
      descriptionFieldIsOk = false;
    }
    if (!TextUtils.isEmpty(mTvSelectedAddress.getText().toString())) {
      addressFieldIsOk = true;
    } else {
      addressFieldIsOk = false;
    }

    return (descriptionFieldIsOk && addressFieldIsOk);
  }
}
