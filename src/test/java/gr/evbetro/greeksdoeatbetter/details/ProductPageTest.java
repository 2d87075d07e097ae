/*
 * Robolectric tests that drive the product details page against the servers that Host.startServers
 * brings up. Before each test a fresh user is registered and signed in; each test then creates a
 * product through PageData or AppData and opens its page, either directly through open or through
 * the feed. It clicks views and polls with Host.runUntil until the server round trip shows in the
 * views or in the stored product. Started activities are read from the Robolectric shadow, or
 * launched with Host.launchStarted and their results fed back with receiveResult; pop-up menus and
 * the address drop-down are reached through private fields by reflection.
 */
package gr.evbetro.greeksdoeatbetter.details;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.activities.AddProductProducerLocationActivity;
import gr.evbetro.greeksdoeatbetter.activities.FavoritesActivity;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Robolectric use real bitmap and canvas code rather than stubs, which
 * matters here because the page decodes and shows JPEG pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductPageTest {
    /**
     * Address of the user registered and signed in before each test; every product and comment in
     * these tests is created under it and read back with it.
     */
    private String mEmail;

    @Before
    public void setUp() throws Exception {
        // The servers start first, because the registration on the next lines needs them running.
        Host.startServers();
        mEmail = AppData.email("pages");
        Host.registerAndSignIn(mEmail, "secret1");
    }

    /**
     * Starts the details page with the product parcelled under "extra_key_product". setup() runs
     * create, start and resume, so the views can be found and clicked when this returns.
     */
    private static ProductDetailsActivity open(Product product) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("extra_key_product", product);
        return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
    }

    /** A shared link opens the feed, which finds the product and shows its page with comments five at a time. */
    @Test
    public void viewProduct() throws Exception {
        String name = AppData.unique("Graviera");
        // values()[2] picks the category by its position, so reordering the enum changes which
        // category the product gets.
        Product created = PageData.addProduct(mEmail, name, CategoryModel.Category.values()[2]);
        // Six comments is one more than the first page of five checked below, so loading the
        // second page adds exactly one row.
        for (int i = 1; i <= 6; i++)
            AppData.addProductComment(mEmail, created.getId(), "Comment " + i + " on #" + name + "\nSalty, aged well.\nWould buy again.", 4f);
        // The feed is expected to read this product id when it starts and open that product's
        // page, which awaitNextActivity then catches.
        UserProfile.getInstance().setAppLinkProductId(created.getId());

        Activity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Waits up to 20 seconds for the feed to start its next activity and returns it; the
        // assertion below fails the test if nothing came.
        ProductDetailsActivity page = (ProductDetailsActivity) Host.awaitNextActivity(feed, 20000);
        assertNotNull(page);
        RecyclerView comments = page.findViewById(R.id.rv);
        // Exactly five, not six: a first load that held every comment would mean the list is not
        // paging at all.
        assertTrue(Host.runUntil(() -> comments.getAdapter().getItemCount() == 5, 20000));
        // Scrolling down the list asks for the next page.
        comments.scrollBy(0, 2000);
        // The result of this wait is not asserted, so a missing second page shows up in the
        // assertEquals below, which reports the count it found.
        Host.runUntil(() -> comments.getAdapter().getItemCount() == 6, 20000);
        assertEquals(6, comments.getAdapter().getItemCount());

        assertEquals(name, ((TextView) page.findViewById(R.id.tv_product_title)).getText().toString());
        // All six comments carry a rating of 4, so the page's rating must read 4 within 0.01.
        assertEquals(4f, ((RatingBar) page.findViewById(R.id.rb_product_details)).getRating(), 0.01f);
        ViewPager pictures = page.findViewById(R.id.vp_product_images);
        // The product was created with a single picture, so the pager has one page.
        assertEquals(1, pictures.getAdapter().getCount());
        // The single-picture view is polled for, not read at once, because the pager may still be
        // building its page after the adapter count is known.
        assertTrue(Host.runUntil(() -> pictures.findViewById(R.id.iv_single) != null
                && pictures.findViewById(R.id.iv_single).getVisibility() == View.VISIBLE, 5000));
        // contains("6") checks only the number, whatever wording surrounds it in the counter.
        assertTrue(((TextView) page.findViewById(R.id.tv_comments_counter)).getText().toString().contains("6"));

        // "Find it" shows the product's locations on the map.
        page.findViewById(R.id.btn_find_it).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call sees
        // the following one.
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), map.getComponent().getClassName());
        ArrayList<Product> shown = map.getParcelableArrayListExtra("extra_key_search_result");
        // The product was made with one location, and the search results screen is handed the
        // product carrying it.
        assertEquals(1, shown.get(0).getLocation().size());
    }
    /** The heart on the page adds the product to the favourites list, and from there removes it. */
    @Test
    public void addAndRemoveFavourite() throws Exception {
        String name = AppData.unique("Kasseri");
        Product product = PageData.addProduct(mEmail, name, CategoryModel.Category.values()[2]);
        ProductDetailsActivity page = open(product);
        ImageView heart = page.findViewById(R.id.btn_toolbar_favorite);
        heart.performClick();
        // The heart's state is read from its drawable level, 1 for a favourite and 0 otherwise;
        // the wait allows for the change going through asynchronously.
        assertTrue(Host.runUntil(() -> heart.getDrawable().getLevel() == 1, 20000));

        // A newly built favourites screen loads its list again, so one row here means the add was
        // kept beyond the details page.
        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.lv_favorites);
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        assertEquals(name, ((Product) list.getAdapter().getItem(0)).getName());

        // getView(0, null, list) builds a row just for the click, and performItemClick calls the
        // list's item-click listener for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // peek leaves the intent queued so launchStarted can still take it; this copy is the
        // request that receiveResult needs later.
        Intent opened = shadowOf(favourites).peekNextStartedActivity();
        ProductDetailsActivity again = (ProductDetailsActivity) Host.launchStarted(favourites);
        ImageView heart2 = again.findViewById(R.id.btn_toolbar_favorite);
        // Opened from the favourites list, the page must already show the heart as set.
        assertEquals(1, heart2.getDrawable().getLevel());
        heart2.performClick();
        assertTrue(Host.runUntil(() -> heart2.getDrawable().getLevel() == 0, 20000));
        // Back only finishes the page, and Robolectric does not pass the result on by itself, so
        // receiveResult delivers it to the favourites screen.
        again.onBackPressed();
        shadowOf(favourites).receiveResult(opened, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // The empty-state view appears once the list is reloaded without the removed product.
        assertTrue(Host.runUntil(() -> favourites.findViewById(R.id.rl_no_favorites).getVisibility() == View.VISIBLE, 20000));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Each share choice hands the other app what it needs; a missing app sends the user to it. */
    @Test
    public void share() throws Exception {
        String name = AppData.unique("Loukaniko");
        Product product = PageData.addProduct(mEmail, name, CategoryModel.Category.values()[0]);
        // The system grants an installed app the permissions it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ProductDetailsActivity page = open(product);
        ShadowActivity shadow = shadowOf(page);

        // choose fires the menu item as a tap would, without the pop-up ever being shown.
        choose(page, "mSharePopUpMenu", R.id.share_facebook);
        Intent facebook = shadow.getNextStartedActivity();
        assertNotNull(facebook);
        // Only the component's class-name prefix is checked, not which screen in that package is
        // started.
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook"));

        choose(page, "mSharePopUpMenu", R.id.share_instagram);
        // Before its package is installed, this choice sends the user to the market details page
        // for that package.
        assertEquals("market://details?id=com.instagram.android", shadow.getNextStartedActivity().getDataString());
        choose(page, "mSharePopUpMenu", R.id.share_twitter);
        Intent web = shadow.getNextStartedActivity();
        // Without an app to answer, this choice falls back to a web intent whose text begins with
        // the product name.
        assertTrue(web.getDataString().startsWith("https://twitter.com/intent/tweet?text=" + name));

        // Installs the package the earlier choice sent the user to fetch, and registers an
        // activity answering ACTION_SEND of images, so both choices find an app on the second try.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        packages.installPackage(instagram);
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);

        choose(page, "mSharePopUpMenu", R.id.share_instagram);
        // These choices start their intent later, so the test polls for it through awaitStarted
        // instead of reading the queue at once.
        Intent toInstagram = awaitStarted(page);
        assertEquals("com.instagram.android", toInstagram.getPackage());
        // The shared picture travels as EXTRA_STREAM.
        assertNotNull(toInstagram.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(page, "mSharePopUpMenu", R.id.share_twitter);
        Intent tweet = awaitStarted(page);
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The text must begin with the product name and a newline; whatever follows is not
        // checked.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + "\n"));
        assertNotNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(page, "mSharePopUpMenu", R.id.share_email);
        // The e-mail choice goes through a chooser, so the real mail intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = awaitStarted(page);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The mail text must carry the share link with this product's id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("share.html?product_id=" + product.getId()));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Reporting from the share menu asks first, then tells the user the report was sent. */
    @Test
    public void reportProduct() throws Exception {
        Product product = PageData.addProduct(mEmail, AppData.unique("Halva"), CategoryModel.Category.values()[1]);
        ProductDetailsActivity page = open(product);
        choose(page, "mSharePopUpMenu", R.id.report_entity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = page.getString(R.string.dlg_successful_report);
        // dialogMessage gives null until a showing dialog has a message, so the poll ends only
        // once the success text is on screen.
        assertTrue(Host.runUntil(() -> sent.equals(dialogMessage()), 20000));
    }

    /** A picture picked from the gallery and cropped is uploaded for this product and shown beside the first. */
    @Test
    public void addPhoto() throws Exception {
        Product product = PageData.addProduct(mEmail, AppData.unique("Tahini"), CategoryModel.Category.values()[1]);
        ProductDetailsActivity page = open(product);
        ShadowActivity shadow = shadowOf(page);
        page.findViewById(R.id.btn_add_picture).performClick();
        // The add-picture button opens a list dialog; position 1 is the gallery choice, as the
        // ACTION_PICK check below confirms.
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is a JPEG Uri from AppData.jpeg, after which the page starts a crop
        // request.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppData.jpeg("gallery", Color.BLUE)));
        Intent crop = shadow.getNextStartedActivity();
        // The crop activity is expected to write its output to the EXTRA_OUTPUT file, so the test
        // copies a JPEG there itself and then reports success with an empty intent.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(AppData.jpeg("cropped", Color.BLUE).getPath()).toPath(), new File(cropped.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        ViewPager pictures = page.findViewById(R.id.vp_product_images);
        // With two pictures the pager uses its two-picture layout and hides the single-picture
        // view.
        assertTrue(Host.runUntil(() -> pictures.findViewById(R.id.iv_double_2) != null
                && pictures.findViewById(R.id.iv_single).getVisibility() == View.GONE, 20000));
        // Read back from the server, the product now has two images: the first one plus the
        // upload.
        assertEquals(2, AppData.findProduct(mEmail, product.getId()).getImages().size());
    }

    /** A second location, found by address search and moved by dragging the pin, is added to the product. */
    @Test
    public void addLocation() throws Exception {
        // The location permissions are granted before the picker opens, so it never has to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Product product = PageData.addProduct(mEmail, AppData.unique("Mastiha"), CategoryModel.Category.values()[1]);
        ProductDetailsActivity page = open(product);
        page.findViewById(R.id.btn_add_location).performClick();
        // peek leaves the intent queued for launchStarted; this copy is kept for receiveResult at
        // the end.
        Intent toPicker = shadowOf(page).peekNextStartedActivity();
        AddProductProducerLocationActivity picker = (AddProductProducerLocationActivity) Host.launchStarted(page);
        TextView address = picker.findViewById(R.id.tv_selected_address);
        // A non-empty address shows the picker has found its first position.
        assertTrue(Host.runUntil(() -> address.getText().length() > 0, 20000));
        // A one-element array lets the callback hand the map out, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Not asserted: if the map never arrives, the first map[0] use below fails.
        Host.runUntil(() -> map[0] != null, 5000);

        AutoCompleteTextView search = picker.findViewById(R.id.actv_address);
        // Focus is given first, so the field behaves like one the user is typing into.
        search.requestFocus();
        search.setText("Pirae");
        // Typing the text starts the suggestion lookup, and the test waits until at least one
        // suggestion is back.
        assertTrue(Host.runUntil(() -> search.getAdapter().getCount() > 0, 20000));
        // A tap on the first suggestion in the drop-down.
        search.showDropDown();
        // ListPopupWindow.performItemClick returns false unless the popup is showing, hence
        // showDropDown first; mPopup has no public accessor, so reflection reaches it.
        Field dropDown = AutoCompleteTextView.class.getDeclaredField("mPopup");
        dropDown.setAccessible(true);
        assertTrue(((ListPopupWindow) dropDown.get(search)).performItemClick(0));
        // The three conditions are polled together, so the wait ends only when there is one
        // marker, it lies within 0.01 of latitude 37.942, and the add button is enabled.
        assertTrue(Host.runUntil(() -> map[0].getMarkers().size() == 1
                && Math.abs(map[0].getMarkers().get(0).getPosition().latitude - 37.942) < 0.01
                && picker.findViewById(R.id.tv_location_add).isEnabled(), 20000));
        // Kept so the test can show that the drag below changes the address.
        String found = address.getText().toString();

        // Moves the only marker to the new point, as a drag by the user would.
        map[0].dragMarker(map[0].getMarkers().get(0), new LatLng(40.6401, 22.9444));
        assertTrue(Host.runUntil(() -> !address.getText().toString().equals(found)
                && picker.findViewById(R.id.tv_location_add).isEnabled(), 20000));
        ((TextView) picker.findViewById(R.id.et_location_name)).setText("Kapani market");
        picker.findViewById(R.id.tv_location_add).performClick();
        // Pressing add finishes the picker; its result is delivered to the page by hand below.
        assertTrue(picker.isFinishing());

        // The page only gets the picker's result through this call, and the progress bar going
        // away marks the save as done.
        shadowOf(page).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(Host.runUntil(() -> page.findViewById(R.id.pb_add_location).getVisibility() == View.GONE, 20000));
        // The new location comes second in the stored list, after the one the product was created
        // with.
        List<Location> locations = AppData.findProduct(mEmail, product.getId()).getLocation();
        assertEquals(2, locations.size());
        assertEquals("Kapani market", locations.get(1).getLocationName());
        assertEquals(40.6401, locations.get(1).getLocation().latitude, 0.01);
    }

    /** A product of a category the app does not know opens the location picker with a pin; a search there at once is safe. */
    @Test
    public void addLocationWithoutCategory() throws Exception {
        Product product = PageData.addProduct(mEmail, AppData.unique("Krokos"), CategoryModel.Category.values()[1]);
        // The category is cleared only on the local copy after creation, so the page opens with a
        // product whose category is null.
        product.setCategory(null);
        ProductDetailsActivity page = open(product);
        page.findViewById(R.id.btn_add_location).performClick();
        Intent toPicker = shadowOf(page).getNextStartedActivity();
        assertEquals(AddProductProducerLocationActivity.class.getName(), toPicker.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is absent, so a value above 0 proves a
        // pin was passed.
        assertTrue(toPicker.getIntExtra(AddProductProducerLocationActivity.KEY_CATEGORY_PIN, 0) > 0);

        // A search tapped as the picker opens, before its map is ready.
        Activity picker = Robolectric.buildActivity(AddProductProducerLocationActivity.class, toPicker).create().start().get();
        ((TextView) picker.findViewById(R.id.actv_address)).setText("Piraeus");
        // No assertion follows, so the test passes as long as the click throws nothing.
        picker.findViewById(R.id.iv_search_address).performClick();
    }

    /** Picks an item of one of the page's pop-up menus, as a tap on it does. */
    private static void choose(Activity page, String menuField, int itemId) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the menu field must be
        // declared there and not in a superclass.
        Field field = page.getClass().getDeclaredField(menuField);
        field.setAccessible(true);
        ((PopupMenu) field.get(page)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Polls until the page has queued a started intent and then takes it; if nothing came within
     * 20 seconds, getNextStartedActivity returns null.
     */
    private static Intent awaitStarted(Activity page) {
        Host.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 20000);
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Returns the text of the latest dialog's standard message view. It returns null when no
     * dialog was shown, when that dialog is no longer showing, or when it has no such view.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
