/*
 * Launch screen that records deep-link targets, starts Warply and then routes to the next screen.
 * onCreate stores a product or producer id from the intent data or a Facebook App Link in
 * UserProfile. onResume starts Warply's async init, and both callbacks lead to startNextActivity.
 * That method waits two seconds, then on the UI thread opens FeedActivity for a logged-in user or
 * LandingActivity otherwise, and finishes the splash. On init timeout a toast is shown and the
 * language is set from the system locale first.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import bolts.AppLinks;

import com.facebook.FacebookSdk;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.WarplyReadyCallback;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        setupAppLinksIfNeed();
    }

    @Override
    protected void initViews() {
        super.initViews();

        ImageView ivLogo = (ImageView) findViewById(R.id.imageView3);

        // Only "en" swaps the logo; any other code keeps the image from the layout.
        if (PrefsUtils.getLanguageCode().equals("en")) {
            ivLogo.setImageResource(R.drawable.evbetro_logo_en);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each resume can schedule another navigation. The isFinishing
        // checks skip navigation once the splash is finishing.
        Warply.initAsync(SplashActivity.this, new WarplyReadyCallback() {
            @Override
            public void onWarplyReady() {
                startNextActivity();
            }

            @Override
            public void onWarplyInitTimeOut() {
                showToast(getString(R.string.toast_msg_warply_init_timeout));
                decideLanguage();
                startNextActivity();
            }
        });
    }

    private void setupAppLinksIfNeed() {
        // The Facebook SDK is initialized before AppLinks reads the inbound intent.
        FacebookSdk.sdkInitialize(this);

        Uri facebookAppLinkTargetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        // The product parameter is checked first, so it wins when both are present. Storing one id
        // nulls the other, which leaves a single pending target. For example,
        // ?product=5&producer=7 stores product 5 and clears the producer.
        Uri emailData = getIntent().getData();
        if (emailData != null) {
            UserProfile up = UserProfile.getInstance();
            String productId = getIntent().getData().getQueryParameter("product");
            String producerId = getIntent().getData().getQueryParameter("producer");

            if (productId != null) {
                up.setAppLinkProductId(productId);
                up.setAppLinkProducerId(null);
            } else if (producerId != null) {
                up.setAppLinkProductId(null);
                up.setAppLinkProducerId(producerId);
            }
        }

        if (facebookAppLinkTargetUrl != null) {
            Log.i("facebook", "App Link Target URL: " + facebookAppLinkTargetUrl.toString());
        }

        // Runs after the intent data, so a matching App Link overrides those ids. It needs at
        // least two query parameters. The first two names are taken in iteration order: the first
        // as the kind and the second as the stored id.
        if (facebookAppLinkTargetUrl != null) {
            Set<String> paramNames = facebookAppLinkTargetUrl.getQueryParameterNames();
            if (paramNames != null && paramNames.size() > 1) {
                Iterator<String> iterator = paramNames.iterator();
                String entryName = iterator.next();
                String entryId = iterator.next();

                UserProfile up = UserProfile.getInstance();
                if ("product".equals(entryName)) {
                    up.setAppLinkProductId(entryId);
                    up.setAppLinkProducerId(null);
                } else if ("producer".equals(entryName)) {
                    up.setAppLinkProductId(null);
                    up.setAppLinkProducerId(entryId);
                }
            }
        }
    }

    private void decideLanguage() {
        String language = Resources.getSystem().getConfiguration().locale.getLanguage();

        // Any system language other than Greek falls back to English.
        if (language.equals("el")) {
            PrefsUtils.setLanguageCode("el");
        } else {
            PrefsUtils.setLanguageCode("en");
        }
    }

    private void startNextActivity() {
        if (!isFinishing()) {
            // The two-second delay counts from Warply's ready or timeout callback, not from
            // launch.
            long MIN_SPLASH_TIME = 2000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the navigation is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the activity may have started finishing during
                            // the delay.
                            if (!isFinishing()) {
                                Intent intent;
                                if (UserProfile.getInstance().isLoggedIn()) {
                                    intent = new Intent(SplashActivity.this, FeedActivity.class);
                                } else {
                                    intent = new Intent(SplashActivity.this, LandingActivity.class);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            }, MIN_SPLASH_TIME);
        }
    }

}
