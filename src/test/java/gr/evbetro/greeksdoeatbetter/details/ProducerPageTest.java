/*
 * Opens producer details pages against the servers Host starts and checks what a user sees and
 * does there. The cases are a page reached from a shared link, linking a product, calling and
 * e-mailing, a producer without a category, the location prompt, and adding a photo. Each test
 * gets a signed-in account from setUp and makes its own data through PageData. It then opens the
 * page either through open, which passes the producer as an extra, or through the feed. Server
 * results are awaited with Host.runUntil, and screens the page starts are read and answered
 * through Robolectric's activity shadow.
 */
package gr.evbetro.greeksdoeatbetter.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProducerPageTest {
    /**
     * Address of the signed-in account, set before each test and passed to every data call.
     */
    private String mEmail;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        mEmail = AppData.email("pages");
        Host.registerAndSignIn(mEmail, "secret1");
    }

    /**
     * Builds the page from an explicit intent carrying the producer under extra_key_producer, and
     * runs setup so the page is resumed when returned.
     */
    private static ProducerDetailsActivity open(Producer producer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProducerDetailsActivity.class)
                .putExtra("extra_key_producer", producer);
        return Robolectric.buildActivity(ProducerDetailsActivity.class, intent).setup().get();
    }

    /** A shared link opens the feed, which shows the producer's page: address, distance, products, comments five at a time. */
    @Test
    public void viewProducer() throws Exception {
        String name = AppData.unique("Dairy");
        Product product = PageData.addProduct(mEmail, AppData.unique("Manouri"), CategoryModel.Category.values()[2]);
        Producer created = PageData.addProducer(mEmail, name, "2310123456", "dairy@example.com", product.getId());
        // Six comments, one more than a first batch of five, so the sixth can only come from
        // loading more.
        for (int i = 1; i <= 6; i++)
            AppData.addProducerComment(mEmail, created.getId(), "Comment " + i + " on #" + name + "\nFresh milk.\nFriendly people.", 4f);
        // With an app-link producer id set, the feed is expected to open that producer's page by
        // itself.
        UserProfile.getInstance().setAppLinkProducerId(created.getId());

        Activity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Waits up to 20 seconds for the activity the feed starts; any other activity would fail
        // the cast.
        ProducerDetailsActivity page = (ProducerDetailsActivity) Host.awaitNextActivity(feed, 20000);
        assertNotNull(page);
        RecyclerView comments = page.findViewById(R.id.rv);
        // The first load must show exactly five comments.
        assertTrue(Host.runUntil(() -> comments.getAdapter().getItemCount() == 5, 20000));
        // Scrolling the list down is what should bring in the sixth comment.
        comments.scrollBy(0, 2000);
        Host.runUntil(() -> comments.getAdapter().getItemCount() == 6, 20000);
        // The wait above is not asserted, so this line does the check.
        assertEquals(6, comments.getAdapter().getItemCount());

        assertEquals(name, ((TextView) page.findViewById(R.id.tv_toolbar_subtitle)).getText().toString());
        // Athens, where the user is taken to be without a location fix, is about 300 km away.
        String address = ((TextView) page.findViewById(R.id.tv_producer_address)).getText().toString();
        // The pattern expects the address, whitespace, then a distance from 300.0 to 399.9 km with
        // a dot or comma as decimal mark; for example, "Egnatias 1, Thessaloniki  302,5 km"
        // matches.
        assertTrue(address, address.matches("Egnatias 1, Thessaloniki\\s+3[0-9][0-9][.,][0-9] km"));
        ViewPager pictures = page.findViewById(R.id.vp_producer_images);
        // One picture, the one PageData uploaded.
        assertEquals(1, pictures.getAdapter().getCount());

        RecyclerView products = page.findViewById(R.id.rv_producer_images);
        // The product passed to addProducer is the only child shown.
        assertTrue(Host.runUntil(() -> products.getChildCount() == 1, 5000));
        products.getChildAt(0).performClick();
        Intent shown = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), shown.getComponent().getClassName());
        // The product page must receive the linked product, with the same id.
        assertEquals(product.getId(), ((Product) shown.getParcelableExtra("extra_key_product")).getId());
    }

    /** "Add product" on the page links a product found by category and name to the producer. */
    @Test
    public void linkProduct() throws Exception {
        String productName = AppData.unique("Trahanas");
        Product product = PageData.addProduct(mEmail, productName, CategoryModel.Category.values()[2]);
        Producer producer = PageData.addProducer(mEmail, AppData.unique("Mill"), "2310000000", "mill@example.com", "");
        ProducerDetailsActivity page = open(producer);
        // A producer made without a product shows the no-products text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_producer_no_products).getVisibility());

        page.findViewById(R.id.btn_add_product).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TwoWayView categories = dialog.findViewById(R.id.twv_categories);
        // Waits until at least three category views exist before clicking the one at position 2.
        Host.runUntil(() -> categories.getChildCount() > 2, 5000);
        // The child index is the wanted position minus the first visible position, because a
        // scrolled view's children start at the first visible item; with nothing scrolled this is
        // child 2.
        categories.getChildAt(2 - categories.getFirstVisiblePosition()).performClick();
        AutoCompleteTextView name = dialog.findViewById(R.id.et_product);
        // The name field's adapter is only used once it is set, after the chosen category's data
        // has loaded.
        assertTrue(Host.runUntil(() -> name.getAdapter() != null, 20000));
        name.setText(productName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView products = page.findViewById(R.id.rv_producer_images);
        assertTrue(Host.runUntil(() -> products.getAdapter().getItemCount() == 1, 20000));
        assertEquals(View.GONE, page.findViewById(R.id.tv_producer_no_products).getVisibility());
        // The stored producer's first product must be the one chosen in the dialog.
        assertEquals(product.getId(), AppData.findProducer(mEmail, producer.getId()).getProducts().get(0).getId());
    }

    /** Call and e-mail ask first, then hand the number to the dialer and the address to a mail app. */
    @Test
    public void callAndEmail() throws Exception {
        Producer producer = PageData.addProducer(mEmail, AppData.unique("Winery"), "2310555111", "wine@example.com", "");
        ProducerDetailsActivity page = open(producer);

        // Call asks with a dialog first; pressing its OK starts the dialer.
        page.findViewById(R.id.btn_call).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is not asserted; if nothing started, the null intent below fails the test.
        Host.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number unchanged as a tel: URI.
        assertEquals("tel:2310555111", dial.getDataString());

        page.findViewById(R.id.btn_email).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000);
        // The started intent wraps the mail intent in its EXTRA_INTENT extra.
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The URI is a bare mailto:, and the address travels in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("wine@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** A producer of a category the app does not know opens its page. */
    @Test
    public void producerWithoutCategory() throws Exception {
        String name = AppData.unique("Cellar");
        Producer producer = PageData.addProducer(mEmail, name, "2310777001", "", "");
        // Only the local copy sent in the intent loses its category; the stored producer keeps its
        // own.
        producer.setCategory(null);
        assertEquals(name, ((TextView) open(producer).findViewById(R.id.tv_toolbar_subtitle)).getText().toString());
    }

    /** With location off, each page asks for it with a dialog of its own, also after the first page is gone. */
    @Test
    public void locationOffAsksOnEachPage() throws Exception {
        // Location is turned off on the LocationManager shadow before any page opens.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Producer producer = PageData.addProducer(mEmail, AppData.unique("Olive press"), "2310777002", "", "");
        ActivityController<ProducerDetailsActivity> first = Robolectric.buildActivity(ProducerDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProducerDetailsActivity.class).putExtra("extra_key_producer", producer)).setup();
        Dialog asked = AppData.latestDialog();
        // The first prompt is answered with neutral, and then the first page is taken through
        // pause, stop and destroy.
        AppData.pressDialog(DialogInterface.BUTTON_NEUTRAL);
        first.pause().stop().destroy();
        open(producer);
        // The second page must show a new dialog of its own, not the first one again.
        assertNotSame(asked, AppData.latestDialog());
    }

    /** A picture taken for the producer is uploaded with its id and shown beside the first. */
    @Test
    public void addPhoto() throws Exception {
        Producer producer = PageData.addProducer(mEmail, AppData.unique("Apiary"), "2310777000", "", "");
        ProducerDetailsActivity page = open(producer);
        ShadowActivity shadow = shadowOf(page);
        page.findViewById(R.id.btn_add_picture).performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks item 1 of the add-picture list, passing that item's own view as a real tap would.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        Intent pick = shadow.getNextStartedActivity();
        // Answers the started pick with a generated yellow image as its data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(AppData.jpeg("gallery", Color.YELLOW)));
        Intent crop = shadow.getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop's result file is the one named in EXTRA_OUTPUT; the test writes it before
        // returning OK.
        Files.copy(new File(AppData.jpeg("cropped", Color.YELLOW).getPath()).toPath(), new File(cropped.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        ViewPager pictures = page.findViewById(R.id.vp_producer_images);
        // Once the second picture arrives, the pager's iv_single view is expected to be hidden.
        assertTrue(Host.runUntil(() -> pictures.findViewById(R.id.iv_single) != null
                && pictures.findViewById(R.id.iv_single).getVisibility() == View.GONE, 20000));
        // Two images are stored: the one from PageData and the one just added.
        assertEquals(2, AppData.findProducer(mEmail, producer.getId()).getImages().size());
    }
}
