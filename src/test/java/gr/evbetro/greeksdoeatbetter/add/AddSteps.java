package gr.evbetro.greeksdoeatbetter.add;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the add/edit/delete tests share: the user's taps on dialogs, and the host's part for pickers. */
class AddSteps {

    static final long WAIT = 20000;

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static String latestDialogMessage() {
        TextView message = (TextView) latestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Closes the latest dialog with its neutral (close) button. */
    static void closeDialog() {
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.runUntil(() -> true, 0);
    }

    static void click(View view) {
        assertTrue("not clickable: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        Host.runUntil(() -> true, 0);
    }

    /**
     * The location picker the screen started, run as a user would: the pin starts at the current
     * place, its address is looked up, the user names the place and adds it; the host then hands
     * the picker's result back to the screen.
     */
    static void pickLocation(Activity screen, String placeName) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity picker = Host.launchStarted(screen);
        TextView address = (TextView) picker.findViewById(R.id.tv_selected_address);
        assertTrue("no address found", Host.runUntil(() -> address.getText().length() > 0
                && picker.findViewById(R.id.tv_location_add).isEnabled(), WAIT));
        ((TextView) picker.findViewById(R.id.et_location_name)).setText(placeName);
        click(picker.findViewById(R.id.tv_location_add));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.runUntil(() -> true, 0);
    }

    /**
     * The picture job after the user tapped "add picture": the gallery item, a picked image, the
     * square crop (its output written as the crop screen would), each result handed back by the host.
     */
    static void pickPicture(Activity screen) throws Exception {
        ListView items = latestDialog().getListView();
        items.performItemClick(null, 1, 1);
        Host.runUntil(() -> true, 0);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(screen.getCacheDir(), "picked-" + System.nanoTime() + ".jpg");
        writeJpeg(picked);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.runUntil(() -> true, 0);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull("no crop started", crop);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Host.runUntil(() -> true, 0);
    }

    /** The entry of the page's own settings menu (entity_settings_menu) that the user taps. */
    static MenuItem settingsEntry(Activity page, int id) {
        View settings = page.findViewById(R.id.btn_toolbar_settings);
        click(settings);
        PopupMenu menu = new PopupMenu(page, settings);
        menu.inflate(R.menu.entity_settings_menu);
        return menu.getMenu().findItem(id);
    }

    static Product addProduct(String me, CategoryModel.Category category, String name) {
        final Product[] added = new Product[1];
        ApiServiceListener listener = new ApiServiceListener() {
            @Override
            public void onProductAddedResponse(Product product) {
                added[0] = product;
            }
        };
        ApiService.registerListener(listener);
        ApiService.addProduct(RuntimeEnvironment.getApplication(), me, new Product(category, name,
                Host.apiServer.baseUrl() + "images/p.jpg", place()));
        Host.runUntil(() -> added[0] != null, WAIT);
        ApiService.unregisterListener(listener);
        assertNotNull("product not added", added[0]);
        return added[0];
    }

    static Producer addProducer(String me, CategoryModel.Category category, String name) {
        final Producer[] added = new Producer[1];
        ApiServiceListener listener = new ApiServiceListener() {
            @Override
            public void onProducerAddedResponse(Producer producer) {
                added[0] = producer;
            }
        };
        ApiService.registerListener(listener);
        ApiService.addProducer(RuntimeEnvironment.getApplication(), me, new Producer(name, me, "", "2101234567",
                Host.apiServer.baseUrl() + "images/q.jpg", category, place(), true, ""), true);
        Host.runUntil(() -> added[0] != null, WAIT);
        ApiService.unregisterListener(listener);
        assertNotNull("producer not added", added[0]);
        return added[0];
    }

    private static Location place() {
        return new Location(37.97, 23.72, "Ermou 1, Athens", "Athens", "", "Shop", "Greece", "10563");
    }

    private static void writeJpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
