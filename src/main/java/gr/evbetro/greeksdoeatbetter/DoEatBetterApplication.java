/*
 * Sets up process-wide services when the application starts and hands out shared fonts.
 * attachBaseContext installs MultiDex before onCreate runs. onCreate then starts ACRA crash
 * reporting from the class annotation, configures the shared ImageLoader, and initialises
 * PrefsUtils and the Facebook SDK, in that order. The static getters load Noto Sans fonts from
 * assets lazily and keep each Typeface in a static field for the rest of the process.
 */
package gr.evbetro.greeksdoeatbetter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import ly.warp.sdk.receivers.WarplyBeaconsApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * DoEatBetter application class
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.TOAST,
        forceCloseDialogAfterToast = false,
        formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY",
        resToastText = R.string.toast_crash_report)
public class DoEatBetterApplication extends WarplyBeaconsApplication {

    private static Typeface NOTO_REGULAR_TYPEFACE;
    private static Typeface NOTO_BOLD_TYPEFACE;
    private static Typeface NOTO_ITALIC_TYPEFACE;

    @Override
    public void onCreate() {
        // ACRA is initialised before the other libraries so that a crash while setting them up is
        // already reported.
        super.onCreate();

        // init library with all parameters provided in annotation
        ACRA.init(this);

        // init image loader
        imageLoaderInit();
        // init default shared preferences
        PrefsUtils.initialize(this);
        // init facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
        // secondary dex files loadable before any library below is touched.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Universal image loader initialization
     */
    private void imageLoaderInit() {
        // display image options : memory cache & disk cache enabled.
        DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .build();

        // Every later ImageLoader display call uses these defaults: up to five loading threads,
        // results cached in memory and on disk, and views not cleared before a new load. init must
        // run once before the first display, and onCreate makes sure of that.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(imageDisplayOptions)
                .threadPoolSize(5)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * The context is only read on the first call, to reach the assets; later calls return the same
     * cached Typeface whatever context is passed.
     */
    public static Typeface getNotoRegularTypeface(Context context) {
        if(NOTO_REGULAR_TYPEFACE == null) {
            NOTO_REGULAR_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansRegular.ttf");
        }

        return NOTO_REGULAR_TYPEFACE;
    }

    public static Typeface getNotoBoldTypeface(Context context) {
        if(NOTO_BOLD_TYPEFACE == null) {
            NOTO_BOLD_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansBold.ttf");
        }

        return NOTO_BOLD_TYPEFACE;
    }

    public static Typeface getNotoItalicTypeface(Context context) {
        if(NOTO_ITALIC_TYPEFACE == null) {
            NOTO_ITALIC_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansItalic.ttf");
        }

        return NOTO_ITALIC_TYPEFACE;
    }
}
