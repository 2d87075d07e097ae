/*
 * Lets a signed-in user find other users in two ways: by typed text, or by their Facebook friends.
 * A matching result opens the results screen. Typed searches go straight to ApiService. The
 * Facebook path first runs a login, then a Graph friends request, and passes the returned ids to
 * ApiService. Replies from both paths arrive through one listener, which is registered only
 * between onResume and onPause. It hides the shared progress view, then either starts
 * SearchResultsActivity or shows an error dialog.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.SearchResultsActivity;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchUserFragment extends Fragment implements View.OnClickListener {

    private EditText mEtSearch;
    private View mBtSearch;
    private View mProgressSearch;
    private View mBtnInviteFacebookFriends;
    private CallbackManager callbackManager;

    /**
     * Keeps the search button enabled only while the field is non-empty, so typing "a" enables it
     * and deleting back to "" disables it. Whitespace counts as content, so "  " enables the
     * button even though searchUser trims it to an empty query.
     */
    private TextWatcher mTextChangeListener = new TextWatcher() {

        boolean isSearchFilled = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The flag is recomputed only when the edited text matches the field's current text;
            // otherwise the previous value is applied again.
            if (mEtSearch.getText().toString().equals(s.toString())) {
                isSearchFilled = !TextUtils.isEmpty(s.toString());
            }

            mBtSearch.setEnabled(isSearchFilled);
        }
    };

    /**
     * Both search paths share this listener. Each handler hides the progress view that was shown
     * before the request went out. A null list and an empty list both count as "no match", and
     * each path has its own message.
     */
    private ApiServiceListener mApiServiceBaseListener = new ApiServiceListener() {

        @Override
        public void onSearchUserResponse(List<User> users) {
            hideSearchProgress();
            if (users != null && users.size() > 0) {
                showResultsActivity(users);
            } else {
                ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.no_user));
            }
        }

        @Override
        public void onSearchFacebookUserResponse(List<User> users) {
            hideSearchProgress();
            if (users != null && users.size() > 0) {
                showResultsActivity(users);
            } else {
                ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.no_facebook_users));
            }
        }


        @Override
        public void onRequestFailed(Exception e) {
            hideSearchProgress();
            ((BaseActivity) getActivity()).showErrorDialog();
        }
    };

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressSearch = view.findViewById(R.id.lt_progress_search_container);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        // The button is disabled explicitly below because the watcher only fires on edits, and the
        // field starts empty.
        mEtSearch.addTextChangedListener(mTextChangeListener);
        mBtSearch = view.findViewById(R.id.btn_search_user);
        mBtnInviteFacebookFriends = view.findViewById(R.id.btn_invite_facebook_friends);
        mBtnInviteFacebookFriends.setOnClickListener(this);
        view.findViewById(R.id.btn_search_facebook_friends).setOnClickListener(this);
        mBtSearch.setOnClickListener(this);
        mBtSearch.setEnabled(false);

        // Login results reach the callback below only if onActivityResult forwards them to this
        // CallbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // After a successful login, fetches the friend list with the fresh token and asks
                // only for the "id" field, which is all requestFacebookFriends reads.
                GraphRequest friendRequest = GraphRequest.newMyFriendsRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray obj, GraphResponse response) {
                        requestFacebookFriends(obj);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id");
                friendRequest.setParameters(parameters);
                friendRequest.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

    }

    /**
     * Collects friend ids from the Graph array. An entry that is not a JSON object is logged and
     * skipped. An object without "id" adds an empty string through optString. An empty array still
     * triggers a search, with an empty id list.
     */
    private void requestFacebookFriends(JSONArray facebookFriendsIds) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < facebookFriendsIds.length(); i++) {
            try {
                ids.add(facebookFriendsIds.getJSONObject(i).optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showSearchProgress();
        ApiService.searchFacebookUsers(getActivity(), UserProfile.getInstance().getEmail(), ids);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so replies are handled only while the fragment
        // is resumed and its views and host are attached.
        ApiService.registerListener(mApiServiceBaseListener);
        // Re-checked on every resume so that a login or logout done elsewhere updates the invite
        // button.
        setupFacebookFriendInviteIfCan();
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mApiServiceBaseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_facebook_friends:
                searchFacebookUsers();
                break;
            case R.id.btn_invite_facebook_friends:
                inviteFacebookFriends();
                break;
            case R.id.btn_search_user:
                searchUser();
                break;
        }
    }

    private void setupFacebookFriendInviteIfCan() {
        mBtnInviteFacebookFriends.setEnabled(UserProfile.getInstance().isLoggedIn() && AppInviteDialog.canShow());
    }

    private void searchUser() {
        showSearchProgress();
        // The query is trimmed first, so "  nick " is sent as "nick".
        ApiService.searchUsers(getActivity(), UserProfile.getInstance().getEmail(), mEtSearch.getText().toString().trim());
    }

    private void searchFacebookUsers() {
        // Starts the login flow. Its result travels onActivityResult → callbackManager → the
        // callback registered in onViewCreated.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    private void inviteFacebookFriends() {
        // Checked again at click time, because the SDK state may have changed since onResume
        // enabled the button.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("http://media.example/images2/cover01.jpg")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void showResultsActivity(List<User> users) {
        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
        // The raw cast requires the service to supply an ArrayList of Parcelable users; any other
        // List type throws ClassCastException here.
        intent.putParcelableArrayListExtra(BaseActivity.EXTRA_KEY_SEARCH_RESULT, (ArrayList) users);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook SDK; without this the login callback never
        // runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void showSearchProgress() {
        mProgressSearch.setVisibility(View.VISIBLE);
    }

    private void hideSearchProgress() {
        mProgressSearch.setVisibility(View.GONE);
    }

}
