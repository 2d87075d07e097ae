/*
 * Drives the product tab of the add screen, opened from the feed's side menu, until the new
 * product's page shows. An existing product is created first in the second category, so the name
 * field has suggestions to offer. Three attempts are refused in turn: a location before any
 * category, Add with empty fields, and picking an existing product from the suggestions, which
 * also clears the field. A new name, a location and a picture then let Add succeed. The
 * confirmation's button finishes the add screen and starts ProductDetailsActivity, whose product
 * extra is checked.
 */
package gr.evbetro.greeksdoeatbetter.add;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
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
import gr.evbetro.greeksdoeatbetter.activities.AddUpdateProductProducerActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Product;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static gr.evbetro.greeksdoeatbetter.AppData.click;
import static gr.evbetro.greeksdoeatbetter.AppData.dialogMessage;
import static gr.evbetro.greeksdoeatbetter.AppData.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: add a new product from the feed's add entry up to the new product's page. */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void addProductFromFeed() throws Exception {
        String me = "add-product-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        CategoryModel.Category category = CategoryModel.Category.values()[1];
        String existing = "Existing " + System.nanoTime();
        // Gives the chosen category one existing product, so both the suggestion list and the
        // product-exists refusal can be tested.
        AppData.addProduct(me, category, existing, Host.apiServer.baseUrl() + "images/p.jpg", AppData.athens("Shop"));

        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView menu = (ListView) feed.findViewById(R.id.lv_menu);
        int add = FeedActivity.SideMenuOption.ADD.ordinal();
        menu.performItemClick(menu.getAdapter().getView(add, null, menu), add, add);
        Activity screen = Host.launchStarted(feed);
        assertTrue(screen instanceof AddUpdateProductProducerActivity);
        // The add screen opens on its producer tab, so the product tab is chosen first.
        click(screen.findViewById(R.id.tab_add_product));

        // Missing fields are refused: no category for the location, nothing filled for add.
        click(screen.findViewById(R.id.tv_add_location));
        // A location cannot be added before a category is chosen.
        assertEquals(screen.getString(R.string.no_category_error_dialog), dialogMessage());
        pressDialog(DialogInterface.BUTTON_NEUTRAL);
        click(screen.findViewById(R.id.tv_product_add));
        assertEquals(screen.getString(R.string.fill_empty_fields), dialogMessage());
        pressDialog(DialogInterface.BUTTON_NEUTRAL);

        // Category: its existing products load; picking one of them is refused.
        TwoWayView categories = (TwoWayView) screen.findViewById(R.id.twv_product_type);
        assertTrue(Host.runUntil(() -> categories.getChildCount() > 1, WAIT));
        click(categories.getChildAt(1));
        AutoCompleteTextView name = (AutoCompleteTextView) screen.findViewById(R.id.actv_product_type);
        // After the category is tapped, its existing products load as suggestions for the name
        // field; this waits for at least one.
        assertTrue("no existing products", Host.runUntil(() -> name.getAdapter() != null
                && name.getAdapter().getCount() > 0, WAIT));
        // The first 8 characters are the "Existing" prefix, which filters the suggestions down to
        // the product created above.
        name.setText(existing.substring(0, 8));
        name.showDropDown();
        // Lets the drop-down fill for 100 ms, then selects its first row and completes as a tap
        // would.
        Host.runUntil(() -> true, 100);
        name.setListSelection(0);
        name.performCompletion();
        Host.runUntil(() -> true, 0);
        assertEquals(screen.getString(R.string.dlg_product_exists), dialogMessage());
        // Picking an existing product brings up the product-exists dialog and empties the name
        // field.
        assertEquals("", name.getText().toString());
        pressDialog(DialogInterface.BUTTON_NEUTRAL);

        String newName = "Fava " + System.nanoTime();
        name.setText(newName);
        click(screen.findViewById(R.id.tv_add_location));
        AddSteps.pickLocation(screen, "Farm gate");
        click(screen.findViewById(R.id.tv_add_picture));
        AddSteps.pickPicture(screen);
        assertTrue("picture not uploaded", Host.runUntil(() -> screen.findViewById(R.id.tv_product_add).isEnabled()
                && screen.findViewById(R.id.pb_add_picture).getVisibility() != android.view.View.VISIBLE, WAIT));

        // With a new name, a location and an uploaded picture, Add goes to the server; the
        // confirmation view shows once it succeeds.
        click(screen.findViewById(R.id.tv_product_add));
        assertTrue("no confirmation", Host.runUntil(() -> screen.findViewById(R.id.tv_go_to_page) != null, WAIT));
        assertEquals(screen.getString(R.string.dlg_msg_product_added),
                ((TextView) screen.findViewById(R.id.tv_dialog_message)).getText().toString());
        click(screen.findViewById(R.id.tv_go_to_page));
        // Going to the page finishes the add screen before the details page is built from the
        // intent it started.
        assertTrue(screen.isFinishing());
        Activity page = Host.launchStarted(screen);
        assertTrue(page instanceof ProductDetailsActivity);
        assertEquals(newName, ((TextView) page.findViewById(R.id.tv_product_title)).getText().toString());
        // The new product is handed to the details page as the parcelable extra
        // "extra_key_product".
        Product shown = page.getIntent().getParcelableExtra("extra_key_product");
        assertEquals(category, shown.getCategory());
        // The product's location list holds the picked location as its first entry.
        assertEquals("Farm gate", shown.getLocation().get(0).getLocationName());
        // The picture URL is one served from the test server's images path.
        assertTrue(shown.getBasicImageUrl().contains("/images/"));
    }
}
