/*
 * Lets the user ask for a password reset by email. The button is on only while the single email
 * field holds non-empty text that Utils.isEmailValid accepts; a click locks the input, shows a
 * progress view and calls ApiService.resetPassword. The outcome arrives through
 * mServiceApiListener, which is registered with ApiService only between onResume and onPause.
 * Success hides the progress and shows a prebuilt dialog whose every close path finishes the
 * activity; failure unlocks the input and shows the inherited error dialog.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

/**
 * Activity that lets the user request a password reset for the given email address.
 * On success a dialog with the reset instructions is shown.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtEmail;
    private TextView mBtnForgotPassword;
    private View mProgress;
    private AlertDialog mConfirmDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }

    @Override protected void initViews() {
        super.initViews();

        mProgress = findViewById(R.id.lt_progress_login);

        mEdtEmail = (EditText) findViewById(R.id.et_forgot_password_email);
        mEdtEmail.addTextChangedListener(this.mTextChangeListener);

        mBtnForgotPassword = (TextView) findViewById(R.id.btn_forgot_password);
        // Starts disabled because the field starts empty; afterwards only the text watcher or
        // enableViews turns it on.
        mBtnForgotPassword.setEnabled(false);
        mBtnForgotPassword.setOnClickListener(this);

        // Built once here and reused for every successful reset. Both buttons and a cancel finish
        // the activity, so closing the dialog always leaves this screen.
        mConfirmDialog = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(getString(R.string.dlg_message_reset_password_instructions))
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The neutral button dismisses explicitly before finishing, while the
                        // positive button and a cancel call finish alone.
                        mConfirmDialog.dismiss();
                        ForgotPasswordActivity.this.finish();
                    }
                }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        ForgotPasswordActivity.this.finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        ForgotPasswordActivity.this.finish();
                    }
                }).create();
    }

    @Override public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so ApiService holds this listener only while the
        // screen is resumed.
        ApiService.registerListener(this.mServiceApiListener);
    }

    @Override public void onPause() {
        super.onPause();
        ApiService.unregisterListener(this.mServiceApiListener);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forgot_password:
                resetPasswordCall();
                break;
        }
    }

    private TextWatcher mTextChangeListener = new TextWatcher() {
        // These flags persist between edits; both start false, matching the disabled button.
        boolean isEmailFilled = false;
        boolean isValidEmail = false;

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // validate text fields on every change
        @Override public void afterTextChanged(Editable s) {
            // Only the email field carries this watcher, so s is its own text and the check passes
            // on each change, refreshing both flags from the new text.
            if (ForgotPasswordActivity.this.mEdtEmail.getText().toString().equals(s.toString())) {
                isEmailFilled = !TextUtils.isEmpty(s.toString());
                isValidEmail = Utils.isEmailValid(s.toString());
            }
            // Example: typing "a" sets isEmailFilled true, but the button turns on only once
            // Utils.isEmailValid also returns true for the text.
            ForgotPasswordActivity.this.mBtnForgotPassword.setEnabled(isEmailFilled && isValidEmail);
        }
    };

    private void enableViews(boolean enable) {
        mEdtEmail.setEnabled(enable);
        mBtnForgotPassword.setEnabled(enable);
    }

    private void resetPasswordCall() {
        // The inputs stay locked for the whole request; only the failure path unlocks them, since
        // success leads to the dialog that closes the screen.
        enableViews(false);
        mProgress.setVisibility(View.VISIBLE);
        ApiService.resetPassword(ForgotPasswordActivity.this, mEdtEmail.getText().toString());
    }

    private ApiServiceListener mServiceApiListener = new ApiServiceListener() {
        @Override public void onResetPassword() {
            // The views are left disabled here, so the user can only leave through the
            // confirmation dialog.
            mProgress.setVisibility(View.GONE);
            mConfirmDialog.show();
        }

        @Override public void onRequestFailed(Exception error) {
            enableViews(true);
            mProgress.setVisibility(View.GONE);
            showErrorDialog();
        }
    };
}
