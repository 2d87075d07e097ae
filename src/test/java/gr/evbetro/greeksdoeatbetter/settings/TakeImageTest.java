package gr.evbetro.greeksdoeatbetter.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseActivity's take-image job: the dialog's camera or gallery entry, then android-crop's square
 * crop, then the TakeImageListener. Every screen inherits it from BaseActivity; it runs here on the
 * settings screen, with a listener that records what it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeImageTest {

    private BaseActivity mActivity;
    private final List<Uri> mTook = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mActivity.setTakeImageListener(mTook::add);
        // A camera app that answers ACTION_IMAGE_CAPTURE.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * Stands in for the system's media provider, which the platform asks to scan the file:// Uri
     * handed to the camera (apps targeting below API 30); here the file stands for itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the take-image dialog and taps its entry; returns the intent the app started. */
    private Intent choose(int entry) {
        mActivity.showTakeImageDialog();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(entry, null, items), entry, entry);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** Checks that the app asked android-crop for a square crop, and returns the request. */
    private Intent nextCrop() {
        Intent crop = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertNotNull(crop.getData());
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        return crop;
    }

    @Test
    public void cameraOrGalleryPictureIsSquareCroppedAndHandedToTheListener() throws Exception {
        Intent capture = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes its photo where it was asked to.
        try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = nextCrop();
        assertEquals(photo, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, photo));
        assertEquals(1, mTook.size());
        assertEquals(photo, mTook.get(0));

        Intent pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        crop = nextCrop();
        assertEquals(picked, crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertEquals(2, mTook.size());
        assertEquals(cropped, mTook.get(1));
    }

    @Test
    public void cropErrorIsShownAndNothingIsHandedOn() {
        Intent pick = choose(1);
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        Intent crop = nextCrop();

        // android-crop answers a failed crop with RESULT_ERROR and the Throwable under "error".
        shadowOf(mActivity).receiveResult(crop, Crop.RESULT_ERROR, new Intent().putExtra("error", new IOException("Could not crop the picture")));

        assertEquals("Could not crop the picture", ShadowToast.getTextOfLatestToast());
        assertTrue(mTook.isEmpty());
    }
}
