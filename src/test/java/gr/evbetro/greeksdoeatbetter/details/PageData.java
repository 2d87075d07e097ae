package gr.evbetro.greeksdoeatbetter.details;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

/** Creates the products, producers and comments the page tests need, through ApiService as the app does. */
class PageData extends ApiServiceListener {
    private Object mResult;

    static String unique(String prefix) {
        return prefix + "-" + System.nanoTime();
    }

    /** A small JPEG in the app's cache, as a camera or gallery would leave it. */
    static Uri jpeg(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    static Location athens(String name) {
        return new Location(37.9755, 23.7348, "Ermou 10, Athens", "Athens", "Athens", name, "Greece", "10563");
    }

    static Location thessaloniki(String name) {
        return new Location(40.6401, 22.9444, "Egnatias 1, Thessaloniki", "Thessaloniki", "Thessaloniki", name, "Greece", "54624");
    }

    static Product addProduct(String email, String name, CategoryModel.Category category) throws Exception {
        PageData d = new PageData();
        ApiService.uploadProductImage(RuntimeEnvironment.getApplication(), jpeg(name, Color.RED));
        String url = d.await();
        d = new PageData();
        ApiService.addProduct(RuntimeEnvironment.getApplication(), email, new Product(category, name, url, athens(name)));
        return d.await();
    }

    static Producer addProducer(String email, String name, String phone, String mail, String productId) throws Exception {
        PageData d = new PageData();
        ApiService.uploadProducerImage(RuntimeEnvironment.getApplication(), jpeg(name, Color.GREEN));
        String url = d.await();
        d = new PageData();
        ApiService.addProducer(RuntimeEnvironment.getApplication(), email, new Producer(name, mail, "", phone, url,
                CategoryModel.Category.values()[0], thessaloniki(name), false, productId), false);
        return d.await();
    }

    static void addProductComment(String email, String productId, String text) {
        PageData d = new PageData();
        ApiService.addProductComment(RuntimeEnvironment.getApplication(), email, productId, text, 4f);
        d.await();
    }

    static void addProducerComment(String email, String producerId, String text) {
        PageData d = new PageData();
        ApiService.addProducerComment(RuntimeEnvironment.getApplication(), email, producerId, text, 4f);
        d.await();
    }

    /** The producer as the server now holds it. */
    static Producer findProducer(String email, String id) {
        PageData d = new PageData();
        ApiService.searchProducers(RuntimeEnvironment.getApplication(), new SearchProductProducerRequest.Builder(email).setId(id).build());
        return d.<List<Producer>>await().get(0);
    }

    /** The product as the server now holds it. */
    static Product findProduct(String email, String id) {
        PageData d = new PageData();
        ApiService.searchProducts(RuntimeEnvironment.getApplication(), new SearchProductProducerRequest.Builder(email).setId(id).build());
        return d.<List<Product>>await().get(0);
    }

    private PageData() {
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
    public void onImageUploaded(String url) {
        mResult = url;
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
    public void onProductsResponse(List<Product> products) {
        mResult = products;
    }

    @Override
    public void onProducersResponse(List<Producer> producers) {
        mResult = producers;
    }

    @Override
    public void onCommentAdded() {
        mResult = Boolean.TRUE;
    }

    @Override
    public void onRequestFailed(Exception e) {
        mResult = e;
    }
}
