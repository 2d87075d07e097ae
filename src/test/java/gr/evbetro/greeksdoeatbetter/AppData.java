/*
 * Helpers that tests use to build server data through the app's own ApiService, to make unique
 * names and small pictures, and to act on and wait for dialogs. Every data helper goes through
 * request, which registers a one-off AppData as an ApiService listener, sends the call, then keeps
 * the host running with Host.runUntil until a callback stores an answer of the expected class or a
 * failure. Dialog and click helpers follow each step with a run of the host, so the effects of a
 * step have been handled before the test reads the screen.
 */
package gr.evbetro.greeksdoeatbetter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import static org.junit.Assert.assertTrue;

/**
 * What the tests of every area share: data made through ApiService as the app's screens send it
 * (each request awaited as the host runs), unique names, a fixed place, small pictures, and the
 * user's steps on the dialog shown last.
 */
public class AppData extends ApiServiceListener {
    /**
     * Milliseconds a request or a dialog is waited for before the test fails.
     */
    public static final long WAIT = 20000;

    /**
     * Class an answer must be an instance of to count; answers of any other class are ignored.
     */
    private final Class<?> mExpected;
    /**
     * Stays null until a matching answer or a failure arrives; request polls it to know when to
     * stop waiting.
     */
    private Object mResult;

    /**
     * The nanosecond clock keeps names apart between runs against the same server, for example
     * "user" gives "user-81234567890".
     */
    public static String unique(String prefix) {
        return prefix + "-" + System.nanoTime();
    }

    public static String email(String prefix) {
        return unique(prefix) + "@example.com";
    }

    /**
     * The same fixed place on every call; only the name given varies.
     */
    public static Location athens(String name) {
        return new Location(37.9755, 23.7348, "Ermou 10, Athens", "Athens", "Athens", name, "Greece", "10563");
    }

    /** Writes a JPEG of one colour, as a camera, the gallery or the crop screen would leave it. */
    public static void writeJpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates the folders of the path, so a file in a not yet existing folder can still be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 out of 100; the stream is closed even when compress or the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A small JPEG in the app's cache. */
    public static Uri jpeg(String name, int color) throws IOException {
        // The same name always maps to the same file, so a second call overwrites the first
        // picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        writeJpeg(file, 40, 40, color);
        return Uri.fromFile(file);
    }

    /** Registers a user, as the registration screens do, without signing in. */
    public static LoginUserData register(String email, String password, String name, String surname, String address,
                                         User.Sex sex) {
        LoginUserData data = new LoginUserData();
        data.setName(name);
        data.setSurname(surname);
        data.setEmail(email);
        data.setPassword(password);
        data.setAddress(address);
        data.setSex(sex);
        // Picks only the first category of the enum, since the request needs at least one.
        data.setCategories(new CategoryModel.Category[]{CategoryModel.Category.values()[0]});
        // Waits for onRegisterResponse; a failure or no answer within WAIT throws.
        return request(LoginUserData.class, () -> ApiService.register(app(), data));
    }

    /** Uploads a picture as the add forms do; returns its address. */
    public static String uploadProductImage(Uri picture) {
        return request(String.class, () -> ApiService.uploadProductImage(app(), picture));
    }

    public static String uploadProducerImage(Uri picture) {
        return request(String.class, () -> ApiService.uploadProducerImage(app(), picture));
    }

    public static Product addProduct(String email, CategoryModel.Category category, String name, String imageUrl,
                                     Location location) {
        // The answer is the product as onProductAddedResponse delivers it.
        return request(Product.class, () -> ApiService.addProduct(app(), email, new Product(category, name, imageUrl, location)));
    }

    public static void addProductLocation(String email, String productId, Location location) {
        // Callbacks with no value answer Boolean.TRUE, so awaiting Boolean only waits for the
        // callback.
        request(Boolean.class, () -> ApiService.addProductLocation(app(), productId, location.toJson().toString(), email));
    }

    public static Producer addProducer(String email, CategoryModel.Category category, String name, String producerEmail,
                                       String phone, String imageUrl, Location location, String productId, boolean isUser) {
        return request(Producer.class, () -> ApiService.addProducer(app(), email, new Producer(name, producerEmail, "", phone,
                imageUrl, category, location, isUser, productId), isUser));
    }

    public static void addProductComment(String email, String productId, String text, float rating) {
        request(Boolean.class, () -> ApiService.addProductComment(app(), email, productId, text, rating));
    }

    public static void addProducerComment(String email, String producerId, String text, float rating) {
        request(Boolean.class, () -> ApiService.addProducerComment(app(), email, producerId, text, rating));
    }

    public static void follow(String fromEmail, String toEmail) {
        request(Boolean.class, () -> ApiService.follow(app(), fromEmail, toEmail));
    }

    public static void favorite(String email, Product product) {
        request(Boolean.class, () -> ApiService.addFavorite(app(), email, product));
    }

    public static void favorite(String email, Producer producer) {
        request(Boolean.class, () -> ApiService.addFavorite(app(), email, producer));
    }

    /** The product as the server now holds it. */
    public static Product findProduct(String email, String id) {
        // Both list callbacks answer a List, so either satisfies the wait; an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        return (Product) request(List.class, () -> ApiService.searchProducts(app(),
                new SearchProductProducerRequest.Builder(email).setId(id).build())).get(0);
    }

    /** The producer as the server now holds it. */
    public static Producer findProducer(String email, String id) {
        return (Producer) request(List.class, () -> ApiService.searchProducers(app(),
                new SearchProductProducerRequest.Builder(email).setId(id).build())).get(0);
    }

    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is an AlertDialog and still showing.
        assertTrue("no dialog shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        // AlertDialog shows its message in the view with android.R.id.message; a dialog without
        // one gives null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until a dialog with this message (a prompt or a result) shows. */
    public static void awaitDialog(String message) {
        // Compares the exact text with equals, so a message differing in one character never
        // matches and fails after WAIT.
        assertTrue("dialog \"" + message + "\", saw \"" + dialogMessage() + "\"",
                Host.runUntil(() -> message.equals(dialogMessage()), WAIT));
    }

    /** Presses a button of the dialog shown last. */
    public static void pressDialog(int which) {
        latestDialog().getButton(which).performClick();
        // A zero timeout with an always true condition makes exactly one pass: serve started
        // services, idle the main looper for 10 milliseconds, return.
        Host.runUntil(() -> true, 0);
    }

    public static void click(View view) {
        assertTrue("not clickable: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        Host.runUntil(() -> true, 0);
    }

    /** Taps the view with the API server out of reach, and waits for the network error it brings. */
    public static void clickWithServerDown(View view) {
        // Port 1 of the local host is used as an address nothing listens on, so requests sent
        // while it is set cannot reach the API server.
        System.setProperty("api.server", "http://127.0.0.1:1/");
        try {
            click(view);
            awaitDialog(view.getContext().getString(R.string.dlg_msg_network_error));
        } finally {
            // Restored in finally so a failed wait does not leave later tests pointing at the
            // unreachable address; needs Host.startServers to have run, or apiServer is null.
            System.setProperty("api.server", Host.apiServer.baseUrl());
        }
    }

    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends a request and waits, as the host runs, for its answer of the expected kind. */
    private static <T> T request(Class<T> expected, Runnable send) {
        // A new listener per call, so an earlier request's late answer cannot be taken for this
        // one.
        AppData listener = new AppData(expected);
        ApiService.registerListener(listener);
        try {
            send.run();
            Host.runUntil(() -> listener.mResult != null, WAIT);
        } finally {
            // Unregistered even when sending or waiting throws, so a stale listener does not keep
            // catching answers meant for later requests.
            ApiService.unregisterListener(listener);
        }
        // Null here means WAIT ran out without an answer; an Exception is a failure reported by
        // onRequestFailed.
        if (listener.mResult == null || listener.mResult instanceof Exception)
            throw new IllegalStateException("request failed: " + listener.mResult);
        return expected.cast(listener.mResult);
    }

    private AppData(Class<?> expected) {
        mExpected = expected;
    }

    private void answer(Object result) {
        // Ignores null and answers of another class, so a callback of a different kind, or
        // onFollow with null, leaves the wait running.
        if (mExpected.isInstance(result))
            mResult = result;
    }

    @Override
    public void onRegisterResponse(LoginUserData loginData) {
        answer(loginData);
    }

    @Override
    public void onImageUploaded(String url) {
        answer(url);
    }

    @Override
    public void onProductAddedResponse(Product product) {
        answer(product);
    }

    @Override
    public void onProducerAddedResponse(Producer producer) {
        answer(producer);
    }

    @Override
    public void onAddProductLocationResponse() {
        answer(Boolean.TRUE);
    }

    @Override
    public void onCommentAdded() {
        answer(Boolean.TRUE);
    }

    @Override
    public void onFollow(Boolean isFollow) {
        answer(isFollow);
    }

    @Override
    public void onFavoriteAdded() {
        answer(Boolean.TRUE);
    }

    @Override
    public void onProductsResponse(List<Product> products) {
        answer(products);
    }

    @Override
    public void onProducersResponse(List<Producer> producers) {
        answer(producers);
    }

    @Override
    public void onRequestFailed(Exception e) {
        // Stored whatever mExpected is, so any failure ends the wait at once.
        mResult = e;
    }
}
