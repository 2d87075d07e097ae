package gr.evbetro.greeksdoeatbetter.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import gr.evbetro.greeksdoeatbetter.AppData;
import gr.evbetro.greeksdoeatbetter.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests do on the screens as a user, and as the host for the activities the app starts for a result. */
final class Screens {

    private Screens() {
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Launches the activity that from started for a result; returns it and leaves the request in requests[0]. */
    static <T extends Activity> T launchForResult(Activity from, Class<T> expected, Intent[] requests) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        assertTrue(started.intent.getComponent().getClassName().equals(expected.getName()));
        requests[0] = started.intent;
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    /** Hands the result the finished activity set back to the one that started it, as the system does. */
    static void returnResult(Activity finished, Activity caller, Intent request) {
        assertTrue(Host.runUntil(finished::isFinishing, 5000));
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * In the take-image dialog that is showing, picks a picture from the gallery and answers the
     * gallery and the crop screens the app starts, as they would: the crop writes a square picture.
     */
    static void pickPictureFromGallery(Activity activity) throws IOException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);

        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_PICK.equals(gallery.intent.getAction()));
        File picked = new File(activity.getCacheDir(), "gallery-picture.jpg");
        AppData.writeJpeg(picked, 640, 480, Color.rgb(200, 120, 40));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(crop);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppData.writeJpeg(new File(output.getPath()), 480, 480, Color.rgb(200, 120, 40));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }
}
