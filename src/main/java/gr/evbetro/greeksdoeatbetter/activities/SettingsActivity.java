/*
 * Settings screen for the app language, push offers and the terms of use, with the activity acting
 * as listener for all three controls. Picking a language stores its code through PrefsUtils and
 * then starts FeedActivity with FLAG_ACTIVITY_CLEAR_TOP. Toggling offers writes the GCM flag
 * through WarpUtils and sends device info to Warply again. The terms open in an overlay container,
 * and Back hides that overlay before normal back handling applies.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.fragments.TermsOfUseFragment;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;

public class SettingsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener  {

    /**
     * The terms overlay. Its visibility is the state that onBackPressed and hideTermsContainer
     * check.
     */
    private View mLtTermsContainer;
    private Switch mSwWarplyPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
   }

    @Override
    protected void initViews() {
        super.initViews();

        mLtTermsContainer = findViewById(R.id.lt_terms_container);


        // Only "el" checks the Greek button; any other stored code shows English as checked.
        String languageCode = PrefsUtils.getLanguageCode();
        if (languageCode.equals("el")) {
            ((RadioButton) findViewById(R.id.rb_greek)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.rb_english)).setChecked(true);
        }

        // The listener is attached after the initial setChecked, so restoring the saved language
        // does not store it again or restart the feed.
        RadioGroup rgLanguages = (RadioGroup) findViewById(R.id.rg_language);
        rgLanguages.setOnCheckedChangeListener(this);

        mSwWarplyPush = (Switch) findViewById(R.id.sw_offers);
        // The switch starts from the current GCM state, and its listener is attached afterwards
        // for the same reason.
        mSwWarplyPush.setChecked(WarpUtils.isGCMEnabled(this));
        mSwWarplyPush.setOnCheckedChangeListener(this);

        findViewById(R.id.tv_show_terms).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_greek:
                PrefsUtils.setLanguageCode("el");
                // CLEAR_TOP removes any activities above an existing FeedActivity in the task,
                // including this screen, so the feed is shown once the new code is stored.
                startActivity(new Intent(this, FeedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.rb_english:
                PrefsUtils.setLanguageCode("en");
                startActivity(new Intent(this, FeedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.sw_offers:
                WarpUtils.setGCMEnabled(this, isChecked);
                // Device info is posted right after the flag changes, so Warply receives the
                // updated push setting.
                Warply.INSTANCE.postDeviceInfoData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_terms:
                // The container is made visible before the fragment is placed into
                // fl_terms_container inside it.
                mLtTermsContainer.setVisibility(View.VISIBLE);
                Fragment termsFragment = TermsOfUseFragment.newInstance();
                Bundle args = new Bundle();
                args.putBoolean(EXTRA_KEY_SHOW_TERMS, true);
                termsFragment.setArguments(args);
                switchToFragment(termsFragment, R.id.fl_terms_container, false, true, false, 0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the terms overlay is open, Back only hides it; the next Back leaves the activity.
        if (mLtTermsContainer.getVisibility() == View.VISIBLE) {
            hideTermsContainer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the overlay to GONE. Calling it when the overlay is already hidden has no effect.
     */
    public void hideTermsContainer() {
        if (mLtTermsContainer.getVisibility() == View.VISIBLE) {
            mLtTermsContainer.setVisibility(View.GONE);
        }
    }
}
