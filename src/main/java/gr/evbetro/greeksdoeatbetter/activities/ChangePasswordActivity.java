/*
 * Sets a new password from a link. The launching Intent's data uri must carry non-empty confToken
 * and email query parameters, or the activity finishes. Once both password fields pass validation,
 * ApiService.changePassword is called with the email, the token and the new password. The reply
 * comes through a listener registered only between onResume and onPause; it hides the progress
 * view and shows a success dialog or an error dialog.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.DialogInterface;
import android.net.Uri;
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
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceBaseListener;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Query parameter names read from the link uri.
     */
    private static final String KEY_CONF_TOKEN_PARAM = "confToken";
    private static final String KEY_EMAIL_PARAM = "email";

    private EditText mEdtPassword;
    private EditText mEdtRetypePassword;
    private View mProgress;
    private AlertDialog mConfirmDialog;

    private String mConfigToken;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Uri data = getIntent().getData();
        // Returns right after finish, so no query parameters are read from a missing uri.
        if (data == null)
        {
            finish();
            return;
        }

        mConfigToken = data.getQueryParameter(KEY_CONF_TOKEN_PARAM);
        mEmail = data.getQueryParameter(KEY_EMAIL_PARAM);
        if (TextUtils.isEmpty(mConfigToken) || TextUtils.isEmpty(mEmail))
        {
            // Finishing inside onCreate skips onStart, so initViews never runs for a link without
            // both parameters.
            finish();
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        mEdtPassword = (EditText) findViewById(R.id.et_change_password);
        // Only the first field gets the watcher, so edits to the retype field do not clear its own
        // error mark.
        mEdtPassword.addTextChangedListener(mTextChangeListener);
        mEdtRetypePassword = (EditText) findViewById(R.id.et_change_reenter_password);
        mProgress = findViewById(R.id.lt_progress_login);
        // Built once and shown after a successful change. Both buttons finish the activity, but
        // the dialog is cancelable, so Back closes it and leaves the activity open.
        mConfirmDialog = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(getString(R.string.dlg_change_password_success))
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        mConfirmDialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                })
                .create();
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    private TextWatcher mTextChangeListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The watcher sits on mEdtPassword only, so s is that field's text. Its error
            // therefore clears on every edit, and the retype field's error clears once the two
            // texts match, for example "abc" in both.
            if (mEdtPassword.getText().toString().equals(s.toString()))
            {
                setError(mEdtPassword, false);
            }

            if (mEdtRetypePassword.getText().toString().equals(s.toString()))
            {
                setError(mEdtRetypePassword, false);
            }
        }
    };


    @Override
    protected void onResume()
    {
        super.onResume();
        ApiService.registerListener(mApiBaseListener);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ApiService.unregisterListener(mApiBaseListener);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_login:
                if (checkValidFields())
                {
                    changePasswordCall();
                }
                break;
        }
    }

    private boolean checkValidFields()
    {
        boolean isValid = true;

        // Empty text, or text with no printable character such as "   ", marks the password
        // invalid.
        boolean isPasswordInValid = TextUtils.isEmpty(mEdtPassword.getText()) || !TextUtils.isGraphic(mEdtPassword.getText().toString());
        setError(mEdtPassword, isPasswordInValid);

        // Both checks run and both fields are marked even when the first fails. For example, "abc"
        // and "abd" turn only the retype field red.
        boolean isPasswordConfirmInValid = TextUtils.isEmpty(mEdtRetypePassword.getText().toString())
                || !mEdtPassword.getText().toString().equals(mEdtRetypePassword.getText().toString());
        setError(mEdtRetypePassword, isPasswordConfirmInValid);

        if (isPasswordInValid || isPasswordConfirmInValid)
        {
            isValid = false;
        }

        return isValid;
    }

    private void setError(TextView tv, boolean isError)
    {
        // Red marks an error and blue the normal state; both the text color and the border
        // drawable are switched.
        Utils.setErrorIndicator(tv, getResources().getColor(isError ? R.color.red : R.color.blue),
                isError ? R.drawable.rounded_square_white_with_red_border
                        : R.drawable.rounded_square_white_with_blue_border);
    }

    private void changePasswordCall()
    {
        // The progress view stays visible until one of the listener callbacks hides it.
        mProgress.setVisibility(View.VISIBLE);
        ApiService.changePassword(this, mEmail, mConfigToken, mEdtPassword.getText().toString());
    }

    /**
     * Each override calls super before updating the screen.
     */
    ApiServiceBaseListener mApiBaseListener = new ApiServiceListener()
    {
        @Override
        public void onChangePassword(boolean result)
        {
            super.onChangePassword(result);
            mProgress.setVisibility(View.GONE);
            mConfirmDialog.show();
        }

        @Override
        public void onRequestFailed(Exception ex)
        {
            super.onRequestFailed(ex);
            mProgress.setVisibility(View.GONE);
            showErrorDialog(ex.getMessage());
        }
    };
}
