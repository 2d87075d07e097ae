package gr.evbetro.greeksdoeatbetter.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;
import gr.evbetro.greeksdoeatbetter.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the add/edit/delete tests share: the host's part for pickers, and the page's settings menu. */
class AddSteps {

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
        assertEquals(picker.getString(R.string.title_activity_location),
                ((TextView) picker.findViewById(R.id.tv_toolbar_title)).getText().toString());
        TextView address = (TextView) picker.findViewById(R.id.tv_selected_address);
        assertTrue("no address found", Host.runUntil(() -> address.getText().length() > 0
                && picker.findViewById(R.id.tv_location_add).isEnabled(), AppData.WAIT));
        ((TextView) picker.findViewById(R.id.et_location_name)).setText(placeName);
        AppData.click(picker.findViewById(R.id.tv_location_add));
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
        ListView items = AppData.latestDialog().getListView();
        items.performItemClick(null, 1, 1);
        Host.runUntil(() -> true, 0);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(screen.getCacheDir(), "picked-" + System.nanoTime() + ".jpg");
        AppData.writeJpeg(picked, 40, 40, Color.GREEN);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.runUntil(() -> true, 0);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull("no crop started", crop);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppData.writeJpeg(new File(output.getPath()), 40, 40, Color.GREEN);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Host.runUntil(() -> true, 0);
    }

    /** The entry of the page's own settings menu (entity_settings_menu) that the user taps. */
    static MenuItem settingsEntry(Activity page, int id) {
        View settings = page.findViewById(R.id.btn_toolbar_settings);
        AppData.click(settings);
        PopupMenu menu = new PopupMenu(page, settings);
        menu.inflate(R.menu.entity_settings_menu);
        return menu.getMenu().findItem(id);
    }
}
