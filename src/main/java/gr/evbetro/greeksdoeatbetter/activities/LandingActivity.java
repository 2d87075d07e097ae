/*
 * Signed-out entry screen that routes the user to login, plain registration, or a Facebook login
 * whose profile prefills registration. The Facebook path runs: button, LoginManager login, result
 * back through onActivityResult into mCallbackManager, onSuccess, an async Graph "me" request,
 * then startRegister with a FacebookAccount. Login and register are started for a result, and
 * RESULT_OK from either leads to startFeed. A profile that is already logged in when the screen
 * resumes also leads there. startFeed finishes this screen. mCallbackManager is set only in
 * initViews, and onActivityResult needs it.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.FacebookAccount;

/**
 * The signed-out start screen: log in, register, or register with the data of a Facebook
 * profile. Once signed in, it opens the feed.
 */
public class LandingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes let onActivityResult tell the two child screens apart; Facebook's login result
     * comes back under the SDK's own request code instead.
     */
    private static final int REQUEST_CODE_LOGIN = 0x200;
    private static final int REQUEST_CODE_REGISTER = 0x201;

    private CallbackManager mCallbackManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
    }

    @Override protected void initViews() {
        super.initViews();

        findViewById(R.id.btn_landing_login).setOnClickListener(this);
        findViewById(R.id.btn_landing_register).setOnClickListener(this);
        findViewById(R.id.btn_landing_facebook).setOnClickListener(this);

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest meRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // When the Graph request fails the object is null, and the user stays here
                        // with no registration screen and no message.
                        if (object != null)
                            startRegister(new FacebookAccount(object));
                    }
                });
                Bundle parameters = new Bundle();
                // Asks only for the fields FacebookAccount reads; any field not returned reaches
                // the form as "".
                parameters.putString("fields", "first_name,last_name,email,gender");
                meRequest.setParameters(parameters);
                // The callback runs later, after onSuccess has already returned.
                meRequest.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showErrorDialog(error.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a session that already exists whenever this screen comes to the front, not only
        // right after a login or registration.
        if (UserProfile.getInstance().isLoggedIn())
            startFeed();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_landing_login:
                startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
                break;
            case R.id.btn_landing_register:
                startRegister(null);
                break;
            case R.id.btn_landing_facebook:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so that Facebook's login result reaches the callback
        // registered in initViews; without this, onSuccess and onError never fire.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login or registration leaves the user on this screen.
        if ((requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_REGISTER) && resultCode == RESULT_OK)
            startFeed();
    }

    private void startRegister(FacebookAccount facebookAccount) {
        Intent intent = new Intent(this, RegisterActivity.class);
        if (facebookAccount != null)
            intent.putExtra(RegisterActivity.EXTRA_FACEBOOK_ACCOUNT, facebookAccount);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    private void startFeed() {
        Intent intent = new Intent(this, FeedActivity.class);
        // Together with finish, this keeps the landing screen from staying under the feed, so Back
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
