package gr.evbetro.greeksdoeatbetter.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the profile tests share: data made through ApiService as the app makes it, and the user's
 * steps on the screens (menu entries, dialogs, list rows).
 */
class ProfileSteps extends ApiServiceListener {

    static final long WAIT = 20000;

    private static final List<ActivityController<?>> sResumed = new ArrayList<>();

    private Object mResult;

    static String unique(String prefix) {
        return prefix + "-" + System.nanoTime() + "@example.com";
    }

    /** Registers another user (not signed in) under the given name. */
    static void register(String email, String name, String surname) {
        LoginUserData data = new LoginUserData();
        data.setName(name);
        data.setSurname(surname);
        data.setEmail(email);
        data.setPassword("secret1");
        data.setAddress("Volos");
        data.setSex(User.Sex.MALE);
        data.setCategories(new CategoryModel.Category[]{CategoryModel.Category.values()[0]});
        ProfileSteps d = new ProfileSteps();
        ApiService.register(RuntimeEnvironment.getApplication(), data);
        d.await();
    }

    static Location athens(String name) {
        return new Location(37.9755, 23.7348, "Ermou 10, Athens", "Athens", "Athens", name, "Greece", "10563");
    }

    static Product addProduct(String email, String name) {
        ProfileSteps d = new ProfileSteps();
        ApiService.addProduct(RuntimeEnvironment.getApplication(), email,
                new Product(CategoryModel.Category.CHARCUTERIE, name, null, athens(name)));
        return d.await();
    }

    static Producer addProducer(String email, String name) {
        ProfileSteps d = new ProfileSteps();
        ApiService.addProducer(RuntimeEnvironment.getApplication(), email, new Producer(name, "", "", "", null,
                CategoryModel.Category.CHARCUTERIE, athens(name), false, ""), false);
        return d.await();
    }

    static void comment(String email, String productId, String text) {
        ProfileSteps d = new ProfileSteps();
        ApiService.addProductComment(RuntimeEnvironment.getApplication(), email, productId, text, 4f);
        d.await();
    }

    static void follow(String fromEmail, String toEmail) {
        ProfileSteps d = new ProfileSteps();
        ApiService.follow(RuntimeEnvironment.getApplication(), fromEmail, toEmail);
        d.await();
    }

    static void favorite(String email, Product product) {
        ProfileSteps d = new ProfileSteps();
        ApiService.addFavorite(RuntimeEnvironment.getApplication(), email, product);
        d.await();
    }

    static void favorite(String email, Producer producer) {
        ProfileSteps d = new ProfileSteps();
        ApiService.addFavorite(RuntimeEnvironment.getApplication(), email, producer);
        d.await();
    }

    /**
     * Launches a screen as the system does: the screens still resumed are paused first, so that
     * only the screen in front keeps its ApiService listener (every listener gets every result).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        pauseAll();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            sResumed.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the screen the given one started last. */
    static <T extends Activity> T launchStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, intent != null);
        return launch(intent);
    }

    /** Pauses every screen still resumed; call after each test. */
    static void pauseAll() {
        for (ActivityController<?> controller : sResumed)
            controller.pause();
        sResumed.clear();
    }

    /** Opens the feed and picks a side-menu entry; returns the screen it starts. */
    static <T extends Activity> T fromFeedMenu(FeedActivity.SideMenuOption option) {
        FeedActivity feed = launch(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class));
        Host.runUntil(() -> true, 0);
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        menu.performItemClick(null, option.ordinal(), option.ordinal());
        return launchStarted(feed);
    }

    /** The profile screen as the feed, the users lists and the search results open it. */
    static ProfileActivity openProfile(String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("extra_key_result_area", email);
        ProfileActivity profile = launch(intent);
        View progress = profile.findViewById(R.id.rl_get_profile_progress_container);
        assertTrue(Host.runUntil(() -> progress.getVisibility() == View.GONE, WAIT));
        return profile;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        assertTrue("not clickable: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        Host.runUntil(() -> true, 0);
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Waits for a dialog with the given message (a prompt or a result) to show. */
    static void awaitDialog(String message) {
        assertTrue("no dialog: " + message, Host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
                return false;
            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
            return tv != null && message.equals(tv.getText().toString());
        }, WAIT));
    }

    static void pressDialog(int which) {
        latestDialog().getButton(which).performClick();
        Host.runUntil(() -> true, 0);
    }

    static void confirm() {
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** The rows a list shows now, laid out. */
    static List<View> rows(ListView list) {
        Host.runUntil(() -> true, 50);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private ProfileSteps() {
        ApiService.registerListener(this);
    }

    @SuppressWarnings("unchecked")
    private <T> T await() {
        Host.runUntil(() -> mResult != null, WAIT);
        ApiService.unregisterListener(this);
        if (mResult == null || mResult instanceof Exception)
            throw new IllegalStateException("request failed: " + mResult);
        return (T) mResult;
    }

    @Override
    public void onRegisterResponse(LoginUserData loginData) {
        mResult = loginData;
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
    public void onCommentAdded() {
        mResult = Boolean.TRUE;
    }

    @Override
    public void onFollow(Boolean isFollow) {
        mResult = isFollow;
    }

    @Override
    public void onFavoriteAdded() {
        mResult = Boolean.TRUE;
    }

    @Override
    public void onRequestFailed(Exception e) {
        mResult = e;
    }
}
