/*
 * Base activity for the app's screens. It applies a saved language to the resources, reports start
 * and stop to WarplySessionManager, and runs initViews on the first onStart to wire up the
 * toolbar. It also hides the keyboard when the user taps outside a focused EditText, and offers
 * shared toast, error and progress dialogs and fragment switching. Picking an image is a chain:
 * showTakeImageDialog starts the camera or gallery, onActivityResult passes the result to a square
 * crop, and the crop result goes to the listener set with setTakeImageListener. Subclasses must
 * set their content view before onStart, because initViews looks up views then.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;
import gr.evbetro.greeksdoeatbetter.utils.DiskCacheManager;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.io.File;
import java.util.Locale;

import ly.warp.sdk.utils.managers.WarplySessionManager;

@SuppressWarnings("ALL")
public class BaseActivity extends AppCompatActivity
{
    // KEYS
    public static final String EXTRA_KEY_USER_FULL_NAME = "extra_key_user_full_name";
    public static final String EXTRA_KEY_USER_EMAIL = "extra_key_result_area";
    public static final String EXTRA_KEY_AFTER_UPDATE = "extra_key_after_update";
    public static final String EXTRA_KEY_EDIT_PROFILE = "extra_key_edit_profile";
    public static final String EXTRA_KEY_SEARCH_RESULT_USE_NEAREST_AREA = "extra_key_result_use_nearest_area";
    public static final String EXTRA_KEY_SEARCH_HASHTAG = "extra_key_search_hash_tag";
    public static final String EXTRA_KEY_SHOW_TERMS = "extra_key_show_terms";
    public static final String EXTRA_KEY_GET_CREATED_ENTITIES = "extra_key_get_created_entities";
    public static final String EXTRA_KEY_SEARCH_RESULT = "extra_key_search_result";
    public static final String EXTRA_KEY_PRODUCT = "extra_key_product";
    public static final String EXTRA_KEY_PRODUCER = "extra_key_producer";
    public static final String EXTRA_KEY_USER = "extra_key_user";
    public static final String EXTRA_KEY_COMMENT_ENTITY = "extra_key_reviewed_entity";
    public static final String EXTRA_KEY_LOCATION = "extra_key_location";
    public static final String EXTRA_KEY_COMMENT_TEXT = "extra_key_comment_text";
    public static final String EXTRA_KEY_COMMENT_RATING = "extra_key_comment_rating";
    public static final String EXTRA_KEY_COMMENT_DATE = "extra_key_comment_date";
    public static final String EXTRA_KEY_COMMENT_ID = "extra_key_comment_id";
    public static final String EXTRA_GO_TO_PRODUCERS = "extra_go_to_producers";
    public static final String EXTRA_GO_TO_PRODUCTS = "extra_go_to_products";
    public static final String EXTRA_GO_TO_FOLLOWERS = "extra_go_to_followers";
    public static final String EXTRA_GO_TO_FOLLOWING = "extra_go_to_following";

    public static final int FEED_ITEMS_PER_PAGE = 5;
    public static final int COMMENT_ITEM_PER_PAGE = 10;

    /**
     * Both request codes are matched in onActivityResult, together with Crop.REQUEST_CROP, so they
     * must stay distinct from each other and from Crop's code.
     */
    private static final int REQUEST_CODE_TAKE_CAMERA_IMAGE = 0x100;
    private static final int REQUEST_CODE_TAKE_GALLERY_IMAGE = 0x101;

    /**
     * Set only when a language code is saved; while it stays null, the device locale is left in
     * place and onConfigurationChanged leaves the incoming configuration alone.
     */
    protected Locale mLocale = null;
    /**
     * Starts false and is only flipped inside the branch that runs while it is false, so it ends
     * true and initViews runs once per instance.
     */
    private boolean isInitialized = false;

    private TakeImageListener mTakeImageListener;
    private AlertDialog mErrorDialog;
    private Toast mToast;
    private Toolbar mToolBar;
    private AlertDialog mTakeImageDialog;

    @Nullable
    public Toolbar getToolBar()
    {
        // Null until initViews has run on the first onStart, and it stays null when the layout has
        // no R.id.toolbar.
        return mToolBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A subclass that calls super.onCreate before setContentView inflates its layout after
        // this runs, so the layout picks up the chosen locale.
        setSelectedLocale();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        WarplySessionManager.onStartActivity(this);
        if (!isInitialized)
        {
            // onStart runs again after every stop; the flag keeps listeners and the toolbar from
            // being set up twice.
            initViews();
            isInitialized = !isInitialized;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        WarplySessionManager.onStopActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        // Get a reference to the top-most view in the hierarchy
        Utils.unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));

        super.onDestroy();
    }

    private boolean isNeedCampaigns()
    {
        return false;
    }

    private void setSelectedLocale()
    {
        // With no saved code, the configuration is not touched. With a code such as "en",
        // Locale("en") becomes the JVM default and the resource locale.
        String currentLanguageCode = PrefsUtils.getLanguageCode();
        Configuration config = getResources().getConfiguration();
        if (currentLanguageCode != null)
        {
            mLocale = new Locale(currentLanguageCode);
            Locale.setDefault(mLocale);
            config.locale = mLocale;
            getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event)
    {
        // Focus is read before dispatching, so the keyboard check runs only if an EditText was
        // focused when the touch arrived; w is read again afterwards, so the bounds come from
        // whatever holds focus now.
        View view = getCurrentFocus();
        boolean ret = false;
        try
        {
            // Any exception thrown while dispatching is printed and swallowed; ret then stays
            // false.
            ret = super.dispatchTouchEvent(event);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (view instanceof EditText)
        {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (w != null)
            {
                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the parent coordinates that getLeft and
                // getRight use. For example, a view at screen x 100 with left 20 and right 220,
                // touched at raw x 350, gives 350 + 20 - 100 = 270, which is at least 220, so the
                // touch is outside.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // The keyboard is hidden only on ACTION_UP, so one tap outside the field hides it
                // once.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()))
                {
                    Utils.hideKeyboard(this);
                }
            }
        }
        return ret;
    }

    public void showToast(String stringToast)
    {
        // Cancelling the previous toast makes rapid calls replace the message instead of queuing
        // several toasts.
        if (mToast != null)
        {
            mToast.cancel();
        }

        mToast = Toast.makeText(this, stringToast, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showErrorDialog()
    {
        showErrorDialog(getString(R.string.dlg_msg_network_error));
    }

    public void showErrorDialog(String dialogMessage)
    {
        // Keeps at most one error dialog on screen; the old one is dismissed before the field is
        // pointed at the new one.
        if (mErrorDialog != null && mErrorDialog.isShowing())
        {
            mErrorDialog.dismiss();
        }

        // The dialog is not cancelable, so only Close dismisses it; the click handler dismisses
        // whatever mErrorDialog refers to at click time.
        mErrorDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(dialogMessage)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        mErrorDialog.dismiss();
                    }
                }).create();

        // When the activity is finishing, the dialog is still built and stored but not shown.
        if (!isFinishing())
        {
            mErrorDialog.show();
        }
    }

    /**
     * Receives the file uri of the cropped square image once the crop succeeds.
     */
    public interface TakeImageListener
    {
        public void onImageTook(Uri uri);
    }

    /**
     * Camera output target. The camera writes to it through EXTRA_OUTPUT, and onActivityResult
     * reads the photo from here, not from the result Intent.
     */
    private Uri mTakePhotoFileUri;
    /**
     * Crop output file; this is the uri handed to TakeImageListener.
     */
    private Uri mCropPhotoFileUri;

    public void showTakeImageDialog()
    {
        // The dialog is built once and reused; if it is already showing, it is dismissed and shown
        // again.
        if (mTakeImageDialog != null && mTakeImageDialog.isShowing())
        {
            mTakeImageDialog.dismiss();
        }

        if (mTakeImageDialog == null)
        {
            mTakeImageDialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_take_user_logo_title).setItems(R.array.dlg_take_image_actions, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    switch (i)
                    {
                        // Item 0 is the camera and item 1 the gallery, following the order of
                        // R.array.dlg_take_image_actions.
                        case 0:
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // If no app can handle the capture intent, choosing the camera does
                            // nothing.
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
                            {
                                // Create the File where the photo should go
                                File photoFile = new DiskCacheManager(BaseActivity.this).getCacheFile("ProcedurePicture.jpg");
                                // Continue only if the File was successfully created
                                if (photoFile != null)
                                {
                                    mTakePhotoFileUri = Uri.fromFile(photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoFileUri);
                                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_CAMERA_IMAGE);
                                }
                            }
                            break;

                        case 1:
                            // The picked image's uri comes back in data.getData(), handled under
                            // REQUEST_CODE_TAKE_GALLERY_IMAGE.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_TAKE_GALLERY_IMAGE);
                            break;
                    }
                }
            }).create();

        }
        mTakeImageDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CODE_TAKE_CAMERA_IMAGE:
                if (resultCode == RESULT_OK && mTakePhotoFileUri != null)
                {
                    // The crop writes back into the same cache file the camera filled.
                    mCropPhotoFileUri = mTakePhotoFileUri;

                    // Passes 2100 by 2100 as the size arguments when decoding. The bitmap is then
                    // rotated by the angle read from the file's EXIF data, and that rotated
                    // bitmap, not the raw file, is what the crop gets.
                    Bitmap b = BitmapUtils.getBitmapFromContentUri(this, mTakePhotoFileUri, 2100, 2100);
                    if (b != null)
                    {
                        b = BitmapUtils.rotate(b, BitmapUtils.getExifOrientation(this, mTakePhotoFileUri));

                    }
                    // asSquare fixes a 1:1 crop; the crop result returns under Crop.REQUEST_CROP.
                    Crop.of(BitmapUtils.getImageUri(this, b), mCropPhotoFileUri).asSquare().start(this);
                }
                break;

            case REQUEST_CODE_TAKE_GALLERY_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getData() != null)
                {
                    // The gallery flow uses the same cache file name as the camera flow, so each
                    // new pick overwrites the previous image.
                    File cropFile = new DiskCacheManager(this).getCacheFile("ProcedurePicture.jpg");
                    if (cropFile != null)
                    {
                        mCropPhotoFileUri = Uri.fromFile(cropFile);
                        Crop.of(data.getData(), mCropPhotoFileUri).asSquare().start(this);
                    }
                }
                break;

            case Crop.REQUEST_CROP:
                // With no listener set, a successful crop is dropped; a crop error is shown as a
                // toast with its message.
                if (resultCode == RESULT_OK && mTakeImageListener != null && mCropPhotoFileUri != null)
                {
                    mTakeImageListener.onImageTook(mCropPhotoFileUri);
                } else if (resultCode == Crop.RESULT_ERROR)
                {
                    showToast(Crop.getError(data).getMessage());
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Puts the chosen locale back into newConfig, so a configuration change handled here does
        // not switch the app back to the locale that newConfig carries.
        if (mLocale != null)
        {
            newConfig.locale = mLocale;
            Locale.setDefault(mLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

        }
    }

    /**
     * Created lazily on the first showProgressDialog call and reused afterwards.
     */
    private AlertDialog mProgressDialog;

    @SuppressLint("NewApi")
    public void showProgressDialog(boolean doShow)
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new AlertDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.dialog_progress, null, false)).setCancelable(false).create();
            mProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The two-argument getDrawable is an API 21 call and runs only when Utils.hasLolliPop
            // is true; @SuppressLint("NewApi") silences lint for it.
            if (Utils.hasLolliPop())
            {
                mProgressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border, getTheme()));
            } else
            {
                mProgressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_white_with_blue_border));
            }
        }

        // Showing a dialog that is already shown, or hiding one that is already hidden, does
        // nothing, so callers need not track its state.
        if (doShow)
        {
            if (!mProgressDialog.isShowing())
            {
                mProgressDialog.show();
            }
        } else
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Runs once, from the first onStart. Subclasses that override it call super first, so the
     * toolbar is set before their own views are wired.
     */
    protected void initViews()
    {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolBar != null)
        {
            setSupportActionBar(mToolBar);
            View btnBack = mToolBar.findViewById(R.id.btn_toolbar_back);
            if (btnBack != null)
            {
                btnBack.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        onBackPressed();
                    }
                });
            }

            TextView title = (TextView) mToolBar.findViewById(R.id.tv_toolbar_title);
            if (title != null)
            {
                // Copies the title as it is now; later changes reach the toolbar through
                // onTitleChanged.
                title.setText(getTitle());
            }
        }
    }

    /**
     * A title set after initViews, as subclasses set theirs in initViews, shows in the toolbar too.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        // mToolBar is null before initViews, so titles set earlier reach the toolbar only through
        // getTitle in initViews.
        TextView titleView = mToolBar != null ? (TextView) mToolBar.findViewById(R.id.tv_toolbar_title) : null;
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    public void switchToFragment(Fragment frag, int id)
    {
        // The defaults are: no back stack, replace, and animate; -1 for both animations means the
        // standard open transition is used.
        switchToFragment(frag, id, false, true, true, -1, -1);
    }

    public void switchToFragment(Fragment frag, int id, boolean addToBackStack, boolean replace)
    {
        switchToFragment(frag, id, addToBackStack, replace, true, -1, -1);
    }


    public void switchToFragment(Fragment frag, int id, boolean addToBackStack, boolean replace, boolean animate, int enterAnim, int exitAnim)
    {
        if (frag != null)
        {
            // Fragments are tagged with their simple class name, so the lookup finds a fragment of
            // the same class in the manager.
            Fragment oldFrag = getSupportFragmentManager().findFragmentByTag(frag.getClass().getSimpleName());
            // If a fragment of the same class is already added with equal arguments, it is
            // refreshed by calling onPause and then onResume, and no transaction is made.
            // Different arguments lead to a new add or replace.
            if (oldFrag != null && oldFrag.isAdded()
                    && Utils.equalBundles(oldFrag.getArguments(), frag.getArguments()))
            {
                oldFrag.onPause();
                oldFrag.onResume();
            } else
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (replace)
                {
                    ft.replace(id, frag, frag.getClass().getSimpleName());
                } else
                {
                    ft.add(id, frag, frag.getClass().getSimpleName());
                }
                if (addToBackStack)
                {
                    ft.addToBackStack(null);
                }
                if (animate)
                {
                    // Custom animations apply only when both ids are given. With a back stack, the
                    // same pair is also used for popping.
                    if(enterAnim != -1 && exitAnim != -1)
                    {
                        if(addToBackStack)
                        {
                            ft.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);

                        }
                        else
                        {
                            ft.setCustomAnimations(enterAnim, exitAnim);
                        }
                    }
                    else
                    {
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                }
                // Allowing state loss lets this commit after the state is saved, but such a change
                // can be missing when the activity is restored.
                ft.commitAllowingStateLoss();
            }
        }
    }

    public void removeFragment(int id)
    {
        // Removes whatever fragment sits in container id; an empty container means nothing
        // happens.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(id);
        if (currentFragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setTakeImageListener(TakeImageListener mTakeImageListener)
    {
        this.mTakeImageListener = mTakeImageListener;
    }
}
