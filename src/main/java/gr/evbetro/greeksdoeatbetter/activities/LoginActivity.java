/*
 * Collects a username and password, enabling the login button only while both fields are
 * non-empty, and sends them through ApiService.login with the inputs locked and a progress view
 * shown. mServiceApiListener, registered with ApiService between onResume and onPause, receives
 * the outcome. On success it unlocks the views, passes the response's email, the typed password
 * and the response data to UserProfile.getInstance().login, sets RESULT_OK for the caller and
 * finishes. On failure it unlocks the views and shows the error message. The forgot-password link
 * opens ForgotPasswordActivity.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtUsername;
    private EditText mEdtPassword;
    private TextView mBtnLogin;
    private View mBtnForgotPass;
    private View mProgress;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override protected void initViews() {
        super.initViews();

        mProgress = findViewById(R.id.lt_progress_login);

        mEdtUsername = (EditText) findViewById(R.id.et_login_username);
        mEdtUsername.addTextChangedListener(this.mTextChangeListener);

        mEdtPassword = (EditText) findViewById(R.id.et_login_password);
        mEdtPassword.addTextChangedListener(this.mTextChangeListener);

        mBtnForgotPass = findViewById(R.id.btn_login_forgot_password);
        mBtnForgotPass.setOnClickListener(this);

        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        // Disabled until the shared text watcher sees both fields filled.
        mBtnLogin.setEnabled(false);
        mBtnLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiService.registerListener(this.mServiceApiListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(this.mServiceApiListener);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.btn_login:
                // Locks every input, the forgot-password link included, so nothing changes while
                // the request is pending; the success path reads the password from the field
                // again.
                enableViews(false);
                mProgress.setVisibility(View.VISIBLE);
                ApiService.login(this, mEdtUsername.getText().toString(), mEdtPassword.getText().toString());
                break;
        }
    }

    private TextWatcher mTextChangeListener = new TextWatcher() {
        // One watcher serves both fields, so each keeps its own flag and editing one field leaves
        // the other's flag as it was.
        boolean isUsernameFilled = false;
        boolean isPasswordFilled = false;

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // validate text fields on every change
        @Override public void afterTextChanged(Editable s) {
            // The changed field is told apart by comparing s with each field's current text:
            // string equality for the username, the Editable's hashCode for the password.
            if (mEdtUsername.getText().toString().equals(s.toString()))
                isUsernameFilled = !TextUtils.isEmpty(s.toString());
            if (mEdtPassword.getText().hashCode() == s.hashCode())
                isPasswordFilled = !TextUtils.isEmpty(s.toString());
            // Example: username "ann" with an empty password gives true && false, so the button is
            // off; typing one password character makes both true and turns it on.
            mBtnLogin.setEnabled(isUsernameFilled && isPasswordFilled);
        }
    };

    private void enableViews(boolean enable) {
        mEdtUsername.setEnabled(enable);
        mEdtPassword.setEnabled(enable);
        mBtnForgotPass.setEnabled(enable);
        mBtnLogin.setEnabled(enable);
    }

    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {

        // The password field still holds the submitted text here, because enableViews(false)
        // locked it for the duration of the request.
        @Override public void onLoginResponse(LoginUserData loginUserData) {
            enableViews(true);
            mProgress.setVisibility(View.GONE);

            // login user
            UserProfile.getInstance().login(loginUserData.getEmail(),
                    mEdtPassword.getText().toString(), loginUserData);

            // set the finish result
            setResult(RESULT_OK);

            // finish activity
            LoginActivity.this.finish();
        }

        // The exception's message is passed to the error dialog, so the user sees the failure
        // reason.
        @Override public void onRequestFailed(Exception error) {
            enableViews(true);
            mProgress.setVisibility(View.GONE);
            showErrorDialog(error.getMessage());
        }
    };
}
