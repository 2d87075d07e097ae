package ly.warp.sdk.activities;

import android.app.Activity;

/**
 * Base of the SDK's activities. Session tracking is left to the subclasses, which report their own
 * starts and stops to WarplySessionManager.
 */
public class WarpBaseActivity extends Activity {
}
