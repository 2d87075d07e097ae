package gr.evbetro.greeksdoeatbetter.search;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import static org.robolectric.Shadows.shadowOf;

/** Creates the data the search tests need through ApiService, as the app does, and reads the results map. */
class SearchSteps extends ApiServiceListener {
    private Object mResult;

    static String unique(String prefix) {
        return prefix + "-" + System.nanoTime();
    }

    static Location place(String name, double lat, double lng) {
        return new Location(lat, lng, name + " street 1", "Area " + name, "Admin", name, "Greece", "10000");
    }

    /** Registers another user under the given surname, as the registration screens do, without signing in. */
    static void registerUser(String email, String surname) {
        LoginUserData data = new LoginUserData();
        data.setName("Nikos");
        data.setSurname(surname);
        data.setEmail(email);
        data.setPassword("secret1");
        data.setAddress("Volos");
        data.setSex(User.Sex.MALE);
        data.setCategories(new CategoryModel.Category[]{CategoryModel.Category.values()[0]});
        SearchSteps d = new SearchSteps();
        ApiService.register(RuntimeEnvironment.getApplication(), data);
        d.await();
    }

    /** The message of the dialog now showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    static Product addProduct(String email, CategoryModel.Category category, String name, Location location) {
        SearchSteps d = new SearchSteps();
        ApiService.addProduct(RuntimeEnvironment.getApplication(), email, new Product(category, name, "", location));
        return d.await();
    }

    static void addProductLocation(String email, String productId, Location location) {
        SearchSteps d = new SearchSteps();
        ApiService.addProductLocation(RuntimeEnvironment.getApplication(), productId, location.toJson().toString(), email);
        d.await();
    }

    static void rateProduct(String email, String productId, float rating) {
        SearchSteps d = new SearchSteps();
        ApiService.addProductComment(RuntimeEnvironment.getApplication(), email, productId, "rated", rating);
        d.await();
    }

    static Producer addProducer(String email, CategoryModel.Category category, String name, String productId, Location location) {
        SearchSteps d = new SearchSteps();
        ApiService.addProducer(RuntimeEnvironment.getApplication(), email,
                new Producer(name, "", "", "", "", category, location, false, productId), false);
        return d.await();
    }

    static void rateProducer(String email, String producerId, float rating) {
        SearchSteps d = new SearchSteps();
        ApiService.addProducerComment(RuntimeEnvironment.getApplication(), email, producerId, "rated", rating);
        d.await();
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

    private SearchSteps() {
        ApiService.registerListener(this);
    }

    @SuppressWarnings("unchecked")
    private <T> T await() {
        Host.runUntil(() -> mResult != null, 20000);
        ApiService.unregisterListener(this);
        if (mResult == null || mResult instanceof Exception)
            throw new IllegalStateException("request failed: " + mResult);
        return (T) mResult;
    }

    @Override
    public void onProductAddedResponse(Product product) {
        mResult = product;
    }

    @Override
    public void onProducerAddedResponse(Producer producer) {
        mResult = producer;
    }

    @Override
    public void onAddProductLocationResponse() {
        mResult = Boolean.TRUE;
    }

    @Override
    public void onRegisterResponse(LoginUserData loginData) {
        mResult = loginData;
    }

    @Override
    public void onCommentAdded() {
        mResult = Boolean.TRUE;
    }

    @Override
    public void onRequestFailed(Exception ex) {
        mResult = ex;
    }
}
