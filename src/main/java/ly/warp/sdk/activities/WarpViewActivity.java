package ly.warp.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;
import ly.warp.sdk.views.WarpView;

/**
 * A activity which loads Warps (i.e. a url) in a WarpView.
 * It also handles incoming Intents which originated from
 * a notification that has been activated.
 */
public class WarpViewActivity extends WarpBaseActivity {

    /**
     * Created in initViews and used by onKeyDown and setPageAccordingToIntent, so initViews must
     * run before either.
     */
    private WarpView mWarpView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initViews();
        
        Warply.init(this);
                
        setPageAccordingToIntent();
    }
        
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the Intent that first created the
        // activity, and the new notification or URL would be ignored.
        setIntent(intent);
        setPageAccordingToIntent();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        WarplySessionManager.onStartActivity(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        WarplySessionManager.onStopActivity(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back steps through the WarpView's page history first. Only when it has none does the
        // activity handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWarpView.canGoBack()) {
            mWarpView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Initializes activity views.
     */
    private void initViews() {
        
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);
        
        ImageView ivLogo = new ImageView(this);
        RelativeLayout.LayoutParams ivLogoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivLogoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(ivLogo, ivLogoParams);
        
        int drawableResId = WarpUtils.getWarplyProgressDrawableResId(this);
        // Only a positive resource id is used. Otherwise the bitmap from getWarplyLogo is shown.
        if(drawableResId > 0) {
            ivLogo.setImageResource(drawableResId);
        }
        else {
            ivLogo.setImageBitmap(WarpUtils.getWarplyLogo());
        }
        ivLogo.startAnimation(WarpUtils.getPulseAnimation());
        
        // Added after the logo, so it is drawn above it and fills the whole root.
        mWarpView = new WarpView(this);
        RelativeLayout.LayoutParams warpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.addView(mWarpView, warpViewParams);
        
        int progressHeightDp = 7;
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        int colorResId = WarpUtils.getWarplyProgressColorResId(this);
        int progressColor = Color.parseColor("#384550");
        // The fallback color is kept unless a positive color resource id is supplied.
        if (colorResId > 0)
        	progressColor = getResources().getColor(colorResId);
    	progressBar.setProgressDrawable(WarpUtils.getWarplyProgressDrawable(progressColor));
    	
        // Converts 7dp to pixels, rounded to nearest: density 2.0 gives 14.5 truncated to 14px,
        // density 1.5 gives 11px.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (progressHeightDp * getResources().getDisplayMetrics().density + 0.5f));
        // Added last, so the bar is drawn above the WarpView at the top edge.
        root.addView(progressBar, progressBarParams);
        
        // The WarpView is given the bar so it can report page load progress on it.
        mWarpView.setProgressBar(progressBar);
        
        setContentView(root);
    }
    
    /**
    * Sets the activity page according to the incoming intent.
    */
    private void setPageAccordingToIntent() {
        Intent intent = getIntent();
        // This is null for Intents built by createIntentFromURL.
        String sessionUUID = intent.getStringExtra("sessionUUID");

    	//Checks if intent came from the notification bar 
		if (intent.hasExtra("source") && intent.getStringExtra("source").equalsIgnoreCase("from_notification_status")) {
			WarplyAnalyticsManager.logUserEngagedPush(
							WarpJSONParser.createJSONObjectFromString("session_uuid",sessionUUID));			
		}
		
		//If sessionUUID belongs to a cached campaign
		if ((Warply.INSTANCE.getCachedCampaigns() != null) && (Warply.INSTANCE.getCachedCampaigns().containsUuid(sessionUUID))) {
			//Clear the inbox cache timestamps so the next inbox load is not served from cache
			new WarplyPreferences(this).clearInboxLastCachedTimeStamps();
		}
    			
        mWarpView.loadWarpUrl(intent);
    }
    
    /**
     * Creates an Intent that starts this activity for the given session.
     * @param sessionUUID
     *            The session to be loaded.
     * @param source
     *            Optional source of the request, may be null.
     */
    public static Intent createIntentFromSessionUUID(Context fromActivity, String sessionUUID, String source) {
    	Intent launchIntent = new Intent(fromActivity, WarpViewActivity.class);
    	launchIntent.putExtra("sessionUUID", sessionUUID);
    	// When source is null no extra is put, so the notification check in
    	// setPageAccordingToIntent stays false.
    	if (source!= null)
    		launchIntent.putExtra("source", source);	
        return launchIntent;
    }
        
    /**
     * Creates an Intent that starts this activity for the given session.
     * @param sessionUUID
     *            The session to be loaded.
     */
    public static Intent createIntentFromSessionUUID(Context fromActivity, String sessionUUID) {
        return createIntentFromSessionUUID(fromActivity, sessionUUID, null);
    }
    
    /**
     * Creates an Intent that starts this activity at the given url.
     * @param sessionUrl
     *            Url to be loaded.
     */
    public static Intent createIntentFromURL(Context fromActivity, String sessionUrl) {
        return new Intent(fromActivity, WarpViewActivity.class).putExtra("sessionUrl", sessionUrl);
    }
}
