/*
 * Drives the add screen, reached from the feed's side menu, to create a producer. A product is
 * first created on the server through AppData.addProduct, so the product dialog has one to offer.
 * The form is then filled, a category, location and picture are added, and the "is the same" box
 * is checked. The first add with a malformed e-mail is refused with the fill-empty-fields dialog.
 * With a valid address, the confirmation appears, and its button opens ProducerDetailsActivity,
 * whose producer extra is checked field by field.
 */
package gr.evbetro.greeksdoeatbetter.add;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static gr.evbetro.greeksdoeatbetter.AppData.click;
import static gr.evbetro.greeksdoeatbetter.AppData.dialogMessage;
import static gr.evbetro.greeksdoeatbetter.AppData.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: add a new producer (the add screen's first tab) up to the producer's page. */
@RunWith(RobolectricTestRunner.class)
public class AddProducerTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void addProducerWithItsProduct() throws Exception {
        String me = "add-producer-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        // Creates an existing product in the second category, with a unique name, at a location
        // made by AppData.athens; the product dialog later offers it.
        Product product = AppData.addProduct(me, CategoryModel.Category.values()[1], "Graviera " + System.nanoTime(),
                Host.apiServer.baseUrl() + "images/p.jpg", AppData.athens("Shop"));

        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        int add = FeedActivity.SideMenuOption.ADD.ordinal();
        // The ADD row is found by its enum ordinal, and a row view from the adapter is passed to
        // performItemClick.
        menu.performItemClick(menu.getAdapter().getView(add, null, menu), add, add);
        Activity screen = Host.launchStarted(feed);
        assertEquals(screen.getString(R.string.title_activity_add),
                ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());

        String name = "Farm " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.et_producer_name)).setText(name);
        ((TextView) screen.findViewById(R.id.et_producer_email)).setText("not-an-email");
        ((TextView) screen.findViewById(R.id.et_producer_phone_number)).setText("2101234567");
        ((TextView) screen.findViewById(R.id.et_producer_site)).setText("farm.example.com");
        // AppData.click is used here; the checked box goes with shown.isUser() being true at the
        // end.
        click(screen.findViewById(R.id.cb_producer_is_the_same));
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_producer_is_the_same)).isChecked());
        TwoWayView categories = (TwoWayView) screen.findViewById(R.id.twv_product_type);
        // The category strip loads asynchronously; this waits until child 1, the one tapped next,
        // exists.
        assertTrue(Host.runUntil(() -> categories.getChildCount() > 1, WAIT));
        click(categories.getChildAt(1));
        click(screen.findViewById(R.id.tv_add_location));
        // The location is named "Farm gate", and the producer page checks that name at the end.
        AddSteps.pickLocation(screen, "Farm gate");
        click(screen.findViewById(R.id.tv_add_picture));
        AddSteps.pickPicture(screen);
        // The upload is done once Add is enabled and the picture progress is no longer visible;
        // the message names the failure if the wait runs out.
        assertTrue("picture not uploaded", Host.runUntil(() -> screen.findViewById(R.id.tv_producer_add).isEnabled()
                && screen.findViewById(R.id.pb_add_picture).getVisibility() != android.view.View.VISIBLE, WAIT));

        // The product it sells, picked in the dialog from the category's existing products.
        click(screen.findViewById(R.id.tv_add_product));
        AlertDialog dialog = AppData.latestDialog();
        // The dialog has its own category strip, filled asynchronously like the one on the screen.
        TwoWayView dialogCategories = (TwoWayView) dialog.findViewById(R.id.twv_categories);
        assertTrue(Host.runUntil(() -> dialogCategories.getChildCount() > 1, WAIT));
        click(dialogCategories.getChildAt(1));
        AutoCompleteTextView productName = (AutoCompleteTextView) dialog.findViewById(R.id.et_product);
        // The autocomplete field gets the category's existing products as its suggestions; this
        // waits until at least one is loaded.
        assertTrue(Host.runUntil(() -> productName.getAdapter() != null && productName.getAdapter().getCount() > 0, WAIT));
        // Typing the exact name of the product created above selects it for the producer.
        productName.setText(product.getName());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> true, 0);

        // "I am the producer" asks for a valid e-mail.
        click(screen.findViewById(R.id.tv_producer_add));
        assertEquals(screen.getString(R.string.fill_empty_fields), dialogMessage());
        // The neutral button closes the error dialog, so the form can be fixed and sent again.
        pressDialog(DialogInterface.BUTTON_NEUTRAL);
        ((TextView) screen.findViewById(R.id.et_producer_email)).setText("farm@example.com");

        click(screen.findViewById(R.id.tv_producer_add));
        // The confirmation is a layout inside the screen rather than a separate dialog; its
        // go-to-page view appears once the server accepts the producer.
        assertTrue("no confirmation", Host.runUntil(() -> screen.findViewById(R.id.tv_go_to_page) != null, WAIT));
        assertEquals(screen.getString(R.string.dlg_msg_producer_added),
                ((TextView) screen.findViewById(R.id.tv_dialog_message)).getText().toString());
        click(screen.findViewById(R.id.tv_go_to_page));
        Activity page = Host.launchStarted(screen);
        assertTrue(page instanceof ProducerDetailsActivity);
        assertEquals(name, ((TextView) page.findViewById(R.id.tv_toolbar_subtitle)).getText().toString());
        // The producer is handed to the details page as the parcelable extra "extra_key_producer".
        Producer shown = page.getIntent().getParcelableExtra("extra_key_producer");
        assertEquals("farm@example.com", shown.getEmail());
        assertTrue(shown.isUser());
        // The producer's first product is the one created at the start, matched by id.
        assertEquals(product.getId(), shown.getProducts().get(0).getId());
        assertEquals("Farm gate", shown.getLocation().getLocationName());
    }
}
