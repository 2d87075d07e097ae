/*
 * Edits a product or producer the signed-in user created, following the path a user takes. The
 * details page's settings menu opens the update screen, the name field is changed and save is
 * tapped. The confirmation's button then opens the details page again, and edit returns that
 * reopened page. Tests use it to check the shown name and that Back leads to the feed with the
 * stack cleared. Two more tests read the stored record back through AppData. One checks that a
 * producer added with its last flag false keeps its e-mail and phone. The other checks that a save
 * made while the server was down is sent again on the next tap.
 */
package gr.evbetro.greeksdoeatbetter.add;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.AddUpdateProductProducerActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProducerDetailsActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProductDetailsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.ui.views.PopUpMenu;

import static gr.evbetro.greeksdoeatbetter.AppData.WAIT;
import static gr.evbetro.greeksdoeatbetter.AppData.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: edit own product, edit own producer (the user or another), from their pages' settings. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Before
    public void setUp() throws Exception {
        // Servers must be running before registering, adding data and opening pages.
        Host.startServers();
    }

    @Test
    public void editOwnProduct() {
        // A unique address per run keeps this account's data apart from other runs.
        String me = "edit-product-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        Product product = AppData.addProduct(me, CategoryModel.Category.values()[2], "Honey " + System.nanoTime(),
                Host.apiServer.baseUrl() + "images/p.jpg", AppData.athens("Shop"));
        // Opens the page with the product under extra_key_product; setup runs it through create,
        // start and resume.
        Activity page = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("extra_key_product", product)).setup().get();
        // The new name is unique as well, so a later match can only come from this edit.
        String newName = "Thyme honey " + System.nanoTime();
        // Products are renamed through actv_product_type and saved with tv_product_add.
        Activity after = edit(page, R.id.actv_product_type, newName, R.id.tv_product_add, R.string.dlg_msg_product_updated);
        assertTrue(after instanceof ProductDetailsActivity);
        // The reopened page must show the new name in its title, which shows the saved data
        // reached it.
        assertEquals(newName, ((TextView) after.findViewById(R.id.tv_product_title)).getText().toString());
        backGoesToFeed(after);
    }

    @Test
    public void editOwnProducer() {
        String me = "edit-producer-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        // Here the last argument is true and the producer's mail is the user's own address; the
        // contact-data test uses false and different details.
        Producer producer = AppData.addProducer(me, CategoryModel.Category.values()[2], "Bees " + System.nanoTime(),
                me, "2101234567", Host.apiServer.baseUrl() + "images/q.jpg", AppData.athens("Shop"), "", true);
        Activity page = Robolectric.buildActivity(ProducerDetailsActivity.class,
                new Intent().putExtra("extra_key_producer", producer)).setup().get();
        String newName = "Busy bees " + System.nanoTime();
        // Producers are renamed through et_producer_name and saved with tv_producer_add.
        Activity after = edit(page, R.id.et_producer_name, newName, R.id.tv_producer_add, R.string.dlg_msg_producer_updated);
        assertTrue(after instanceof ProducerDetailsActivity);
        // A producer page shows its name in the toolbar subtitle, not in a title view.
        assertEquals(newName, ((TextView) after.findViewById(R.id.tv_toolbar_subtitle)).getText().toString());
        backGoesToFeed(after);
    }

    @Test
    public void editingAProducerThatIsNotTheUserKeepsItsContactData() {
        String me = "edit-other-producer-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        // The contact data differ from the user's own, so an edit that replaced them with the
        // user's details would be caught below.
        Producer producer = AppData.addProducer(me, CategoryModel.Category.values()[2], "Dairy " + System.nanoTime(),
                "dairy@example.com", "2107654321", Host.apiServer.baseUrl() + "images/q.jpg", AppData.athens("Shop"), "", false);
        Activity page = Robolectric.buildActivity(ProducerDetailsActivity.class,
                new Intent().putExtra("extra_key_producer", producer)).setup().get();
        edit(page, R.id.et_producer_name, "Mountain dairy " + System.nanoTime(), R.id.tv_producer_add, R.string.dlg_msg_producer_updated);
        // Reads the producer back from the server's data rather than from the page, so only what
        // was actually stored counts.
        Producer stored = AppData.findProducer(me, producer.getId());
        assertEquals("dairy@example.com", stored.getEmail());
        assertEquals("2107654321", stored.getPhoneNumber());
    }

    @Test
    public void aProductUpdateThatFailedIsSentAgainOnTheNextSave() {
        String me = "edit-retry-" + System.nanoTime() + "@example.com";
        Host.registerAndSignIn(me, "secret1");
        Product product = AppData.addProduct(me, CategoryModel.Category.values()[2], "Wine " + System.nanoTime(),
                Host.apiServer.baseUrl() + "images/p.jpg", AppData.athens("Shop"));
        Activity page = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("extra_key_product", product)).setup().get();
        ((PopUpMenu.OnMenuItemClickListener) page).onMenuItemClick(AddSteps.settingsEntry(page, R.id.settings_edit));
        // Host.launchStarted opens the screen the page just asked to start, which is the update
        // screen.
        Activity screen = Host.launchStarted(page);
        String newName = "Red wine " + System.nanoTime();
        ((TextView) screen.findViewById(R.id.actv_product_type)).setText(newName);
        // The first save happens with the server down, so this update fails.
        AppData.clickWithServerDown(screen.findViewById(R.id.tv_product_add));
        // The neutral button of the dialog shown after the failure is pressed, and the same screen
        // is used for a second tap.
        AppData.pressDialog(android.content.DialogInterface.BUTTON_NEUTRAL);
        // The second tap, with the server reachable, must send the same update again.
        click(screen.findViewById(R.id.tv_product_add));
        // The go-to-page button of the confirmation appearing is taken as proof that the retry
        // succeeded.
        assertTrue("not sent again", Host.runUntil(() -> screen.findViewById(R.id.tv_go_to_page) != null, WAIT));
        assertEquals(newName, AppData.findProduct(me, product.getId()).getName());
    }

    /** Settings → edit, renames, saves, and opens the page from the confirmation; returns that page. */
    private static Activity edit(Activity page, int nameField, String newName, int save, int confirmation) {
        ((PopUpMenu.OnMenuItemClickListener) page).onMenuItemClick(AddSteps.settingsEntry(page, R.id.settings_edit));
        // The started screen must be the add/update activity, and its toolbar must show the update
        // title.
        Activity screen = Host.launchStarted(page);
        assertTrue(screen instanceof AddUpdateProductProducerActivity);
        assertEquals(screen.getString(R.string.title_activity_update),
                ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        ((TextView) screen.findViewById(nameField)).setText(newName);
        click(screen.findViewById(save));
        // Waits for the confirmation that carries tv_go_to_page; if it does not appear within
        // WAIT, the test fails with this message.
        assertTrue("no confirmation", Host.runUntil(() -> screen.findViewById(R.id.tv_go_to_page) != null, WAIT));
        // The message must match the updated text for this kind of item, which the caller passes
        // in as confirmation.
        assertEquals(screen.getString(confirmation),
                ((TextView) screen.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Tapping go-to-page must close the update screen; the details page it starts is what edit
        // returns.
        click(screen.findViewById(R.id.tv_go_to_page));
        assertTrue(screen.isFinishing());
        return Host.launchStarted(screen);
    }

    /**
     * Back from a reopened details page must start the feed with FLAG_ACTIVITY_CLEAR_TOP, which
     * reuses a running feed and drops the screens above it.
     */
    private static void backGoesToFeed(Activity page) {
        page.onBackPressed();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is masked out; any other flags on the intent do not matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
