/*
 * Shows the terms of use in a WebView. The terms are fetched through ApiService and the HTML is
 * kept in mTerms, so a recreated view can show them again without another request. The accept
 * button stays disabled until terms are on screen. An argument flag says whether the host is the
 * settings screen or the registration screen, which sets the button label and what a click does.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.RegisterActivity;
import gr.evbetro.greeksdoeatbetter.activities.SettingsActivity;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

/**
 * Displays the terms of use; accepting them either closes the terms in {@link SettingsActivity}
 * or moves the user on to the next registration step in {@link RegisterActivity}.
 */
public class TermsOfUseFragment extends Fragment implements View.OnClickListener {

    private WebView mWvStatementOfRights;
    private ProgressBar mPbGetTerms;
    private TextView mBtnAcceptTerms;
    private String mTerms;
    /**
     * Defaults to false, so without arguments or without the key the fragment acts as the
     * registration step and its host must be a RegisterActivity.
     */
    private boolean mFromSettingsActivity = false;

    public static TermsOfUseFragment newInstance() {
        return new TermsOfUseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_of_use, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey(BaseActivity.EXTRA_KEY_SHOW_TERMS)){
                mFromSettingsActivity = bundle.getBoolean(BaseActivity.EXTRA_KEY_SHOW_TERMS);
            }
        }

        mWvStatementOfRights = (WebView) view.findViewById(R.id.wv_statement_of_rights);
        mPbGetTerms = (ProgressBar) view.findViewById(R.id.pb_get_terms);
        mBtnAcceptTerms = (TextView) view.findViewById(R.id.btn_register_accept_terms);
        if(mFromSettingsActivity){
            mBtnAcceptTerms.setText(getString(R.string.dlg_btn_close));
        }
        mBtnAcceptTerms.setOnClickListener(this);

        // The fragment instance can outlive its view, so cached terms are redrawn here immediately
        // and onResume skips the fetch.
        if(mTerms != null){
            mBtnAcceptTerms.setEnabled(true);
            mWvStatementOfRights.loadDataWithBaseURL(null, mTerms, "text/html", "utf-8", null);
        }
    }

    /**
     * Active only between onResume and onPause; replies arriving outside that window are not
     * handled here.
     */
    ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        @Override
        public void onTermsRetrieved(String terms) {
            super.onTermsRetrieved(terms);
            mPbGetTerms.setVisibility(View.GONE);

            // For null or empty terms the progress bar hides, but the WebView stays invisible from
            // getTerms and the button stays disabled. mTerms also stays null, so the next resume
            // fetches again.
            if (!TextUtils.isEmpty(terms)) {
                mTerms = terms;
                mWvStatementOfRights.loadDataWithBaseURL(null, mTerms, "text/html", "utf-8", null);
                mWvStatementOfRights.setVisibility(View.VISIBLE);
                mBtnAcceptTerms.setEnabled(true);
            }
        }

        @Override
        public void onRequestFailed(Exception e) {
            super.onRequestFailed(e);
            // The accept button stays disabled; the next resume fetches the terms again.
            mPbGetTerms.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showErrorDialog();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ApiService.registerListener(mServiceApiListener);
        // Fetches only when nothing is cached; this also retries after a failed or empty reply.
        if (mTerms == null)
            getTerms();
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mServiceApiListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_accept_terms:
                if(mFromSettingsActivity){
                    // The cast relies on the flag matching the real host, because the wrong
                    // activity type throws ClassCastException.
                    SettingsActivity parent = (SettingsActivity) getActivity();
                    parent.hideTermsContainer();
                }else{
                    RegisterActivity parent = (RegisterActivity) getActivity();
                    parent.switchToFragment(Register1Fragment.newInstance(), R.id.lt_register_fragment, true, true);
                }
                break;
        }
    }

    private void getTerms() {
        // INVISIBLE rather than GONE hides the WebView while loading but keeps its layout space.
        mWvStatementOfRights.setVisibility(View.INVISIBLE);
        mPbGetTerms.setVisibility(View.VISIBLE);

        ApiService.getTerms(getActivity());
    }
}
