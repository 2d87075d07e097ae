/*
 * Lists user search results, opens a profile when a row is tapped, and lets the current user
 * follow or unfollow a listed user from buttons inside the row. Follow and unfollow go out as
 * ApiService calls. Their outcome reaches a listener registered in onResume and unregistered in
 * onPause, so replies arriving while paused are not handled here. The user each request targets is
 * kept in mFollowedUser or mUnfollowedUser, and the callback finds that user's row through the
 * adapter's email-to-position map to flip its following flag. Unfollowing first asks for
 * confirmation in a dialog.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.ProfileActivity;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.UsersListAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;

import java.util.List;

public class SearchResultsUserFragment extends Fragment implements AdapterView.OnItemClickListener, ListViewArrayAdapter.OnViewInItemClickListener {
    private Bundle mResults;
    private List<User> mUsers;
    private UsersListAdapter mUserListArrayAdapter;
    /**
     * Target of the latest request of each kind; the callback finds the row by this user's email,
     * so a second click before the reply makes the reply update only the later user.
     */
    private User mFollowedUser;
    private User mUnfollowedUser;
    private AlertDialog mUnfollowPrompt;

    public static SearchResultsUserFragment newInstance(Bundle args) {
        SearchResultsUserFragment f = new SearchResultsUserFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are kept here because onViewCreated, which runs after this, reads the results
        // from them.
        mResults = getArguments();
        return inflater.inflate(R.layout.fragment_user_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lvUserResults = (ListView) view.findViewById(R.id.lv_user_results);
        lvUserResults.setOnItemClickListener(this);
        mUserListArrayAdapter = new UsersListAdapter();
        lvUserResults.setAdapter(mUserListArrayAdapter);
        mUsers = mResults.getParcelableArrayList(BaseActivity.EXTRA_KEY_SEARCH_RESULT);
        // Missing results leave the list empty; the adapter still receives the current user's
        // email and the row-button listener.
        if (mUsers != null) {
            mUserListArrayAdapter.updateData(mUsers);
        }
        mUserListArrayAdapter.setCurrentUserEmail(UserProfile.getInstance().getEmail());
        mUserListArrayAdapter.setOnViewInItemClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ApiService.unregisterListener(mApiServiceBaseListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiService.registerListener(mApiServiceBaseListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        User user = mUserListArrayAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // The profile screen receives the user by email, not as an object.
        intent.putExtra(BaseActivity.EXTRA_KEY_USER_EMAIL, user.getEmail());
        startActivity(intent);
    }

    @Override
    public void onViewInItemClick(View v, int itemPosition) {
        User user = mUserListArrayAdapter.getItem(itemPosition);
        switch (v.getId()) {
            // Follow is sent at once; unfollow waits for confirmation in the dialog.
            case R.id.tv_btn_follow:
                mFollowedUser = user;
                sendFollowRequest(user);
                break;
            case R.id.tv_btn_unfollow:
                mUnfollowedUser = user;
                showUnfollowPrompt(user, v);
                break;
            default:
                break;
        }
    }

    private void sendFollowRequest(User user) {
        ApiService.follow(getActivity(), UserProfile.getInstance().getEmail(), user.getEmail());
    }

    private void sendUnfollowRequest(User user) {
        ApiService.unfollow(getActivity(), UserProfile.getInstance().getEmail(), user.getEmail());
    }

    private void showUnfollowPrompt(final User user, final View view) {
        // Dismissing any prompt still showing keeps only one unfollow dialog on screen.
        if (mUnfollowPrompt != null && mUnfollowPrompt.isShowing()) mUnfollowPrompt.dismiss();
        mUnfollowPrompt = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(getString(R.string.dlg_prompt_unfollow))
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUnfollowPrompt.dismiss();
                    }
                })
                .setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK changes the row and sends the request; Close or cancelling
                        // leaves the user followed. mUnfollowedUser is set again to this dialog's
                        // user so the reply updates the right row.
                        mUserListArrayAdapter.updateClickedItem(view);
                        mUnfollowedUser = user;
                        sendUnfollowRequest(user);
                    }
                }).create();
        mUnfollowPrompt.show();
    }

    private ApiServiceListener mApiServiceBaseListener = new ApiServiceListener() {

        @Override
        public void onFollow(Boolean isFollow) {
            super.onFollow(isFollow);
            // Only a true result updates the row and shows the followed message through the
            // activity's dialog; false does nothing here.
            if (isFollow) {
                if (mUserListArrayAdapter.getMailPositionMap() != null) {
                    int position = mUserListArrayAdapter.getMailPositionMap().get(mFollowedUser.getEmail());
                    mUserListArrayAdapter.getItem(position).setIsFollowing(true);
                    mUserListArrayAdapter.notifyDataSetChanged();
                }
                ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.dlg_user_followed));
            }
        }

        @Override
        public void onUnfollow(Boolean isFollow) {
            super.onUnfollow(isFollow);
            // True means the unfollow went through, so the row's following flag is cleared and the
            // unfollowed message is shown.
            if (isFollow) {
                if (mUserListArrayAdapter.getMailPositionMap() != null) {
                    int position = mUserListArrayAdapter.getMailPositionMap().get(mUnfollowedUser.getEmail());
                    mUserListArrayAdapter.getItem(position).setIsFollowing(false);
                    mUserListArrayAdapter.notifyDataSetChanged();
                }
                ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.dlg_user_unfollowed));
            }
        }

        @Override
        public void onRequestFailed(Exception e) {
            // Redraws the rows from their data, dropping the progress the follow or unfollow showed.
            mUserListArrayAdapter.notifyDataSetChanged();
            ((BaseActivity) getActivity()).showErrorDialog();
        }
    };

}
