package gr.evbetro.greeksdoeatbetter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceBaseListener;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.UsersListAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * displays the followers and the following users of the current user or of a third party user
 * <p/>
 * Started activities:
 * {@link ProfileActivity} when user clicks on a list item to open that user's profile
 * <p/>
 * {@link SearchActivity} when user clicks on the search button or on the empty following text
 */
public class UsersActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_KEY_USER_ACTIVITY = "extra_key_user_activity";

    private String mUserEmail;
    private String mUserFullName;

    private View mRlFollowing;
    private View mRlFollowers;

    private ProgressBar mPbFollowing;
    private ProgressBar mPbFollower;

    private ListView mLvFollowers;
    private ListView mLvFollowing;

    private TextView mTvNoFollowing;
    private TextView mTvNoFollowers;

    private UsersListAdapter mFollowingUsersAdapter;
    private UsersListAdapter mFollowersAdapter;

    private List<User> mFollowersList;
    private List<User> mFollowingList;

    private User mUnfollowedUser;
    private User mFollowedUser;

    // a map used to get the position of a following user
    // using his/her email so that his/her list item
    // can be update properly
    private Map<String, Integer> mFollowingMailPositionMap;
    private AlertDialog mUnfollowPrompt;

    // listener for the API service responses
    ApiServiceBaseListener mApiServiceBaseListener = new ApiServiceListener() {
        // Replaces both lists with the response's lists; onFollow and onUnfollow later modify
        // these same list objects.
        @Override
        public void onGetFollowingResponse(List<User> followers, List<User> followings) {
            // after a successful response get both user's followers
            // and users that user follows by updating the existing data
            // of their adapters
            mFollowersList = followers;
            mFollowingList = followings;

            mFollowersAdapter.updateData(mFollowersList);
            mFollowingUsersAdapter.updateData(mFollowingList);

            hideGetFollowingProgress();
        }

        @Override
        public void onFollow(Boolean isFollow) {
            // The success message for a follow goes through the error dialog helper.
            showErrorDialog(getString(R.string.dlg_user_followed));
            // after a successful request update views
            if (mFollowedUser != null) {
                // get the mail position map of the following users adapter
                mFollowingMailPositionMap = mFollowingUsersAdapter.getMailPositionMap();
                // add @mFollowedUser to the following users list
                mFollowedUser.setIsFollowing(isFollow);
                mFollowingList.add(mFollowedUser);
                // update the following user map
                if (mFollowingMailPositionMap == null) {
                    mFollowingMailPositionMap = new HashMap<>();
                }
                // The followed user was just appended, so its position is the last index: with 3
                // following users it becomes index 3 (size 4 minus 1).
                mFollowingMailPositionMap.put(mFollowedUser.getEmail(), mFollowingList.size() - 1);
                // update the UI by notifying adapter for data change
                mFollowingUsersAdapter.updateData(mFollowingList);
                // if followers adapter data has stored the followed user email then update it's following
                // state
                if (mFollowersAdapter.getMailPositionMap() != null) {
                    int followerPosition = mFollowersAdapter.getMailPositionMap().get(mFollowedUser.getEmail());
                    mFollowersAdapter.getItem(followerPosition).setIsFollowing(isFollow);
                    mFollowersAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onUnfollow(Boolean isFollow) {
            showErrorDialog(getString(R.string.dlg_user_unfollowed));
            int followingPosition;
            int followerPosition;

            mFollowingMailPositionMap = mFollowingUsersAdapter.getMailPositionMap();

            if (mFollowingMailPositionMap == null) {
                mFollowingMailPositionMap = new HashMap<>();
            }

            // the first case where we have triggered unfollow from following tab
            if (mRlFollowing.getVisibility() == View.VISIBLE) {
                // Removes by User equality rather than by index, so it relies on the adapter item
                // being an element of mFollowingList.
                mFollowingList.remove(mUnfollowedUser);

                // if followers list contains the unfollowed user update its following state
                if (mFollowersAdapter.getMailPositionMap().get(mUnfollowedUser.getEmail()) != null) {
                    followerPosition = mFollowersAdapter.getMailPositionMap().get(mUnfollowedUser.getEmail());
                    // The follow state is set to the inverse of the flag this callback receives.
                    mFollowersList.get(followerPosition).setIsFollowing(!isFollow);
                    // update adapter
                    mFollowersAdapter.updateData(mFollowersList);
                    mFollowersAdapter.notifyDataSetChanged();
                }
                // update following tab
                setUpFollowing();
                // The email key is dropped only after the following tab is rebuilt from the
                // shortened list.
                mFollowingMailPositionMap.remove(mUnfollowedUser.getEmail());
                // is the second case where we have triggered unfollow from followers tab
            } else if (mRlFollowers.getVisibility() == View.VISIBLE) {
                // get the position of the unfollowed user from following users adapter map
                followingPosition = mFollowingMailPositionMap.get(mUnfollowedUser.getEmail());
                // get the position of the unfollowed user from followers adapter map
                followerPosition = mFollowersAdapter.getMailPositionMap().get(mUnfollowedUser.getEmail());
                // remove the user from following users
                mFollowingList.remove(followingPosition);
                // set following state of the unfollowed user in the followers list
                mFollowersAdapter.getItem(followerPosition).setIsFollowing(!isFollow);
                mFollowersAdapter.notifyDataSetChanged();
            }
            // update following user adapter regardless of the case triggered
            mFollowingUsersAdapter.updateData(mFollowingList);
        }

        @Override
        public void onRequestFailed(Exception e) {
            // On failure the progress bars are still hidden and both tabs fall back to their empty
            // or list state.
            hideGetFollowingProgress();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The toolbar may be null; the search button is wired only when it exists.
        Toolbar toolbar = getToolBar();

        if (toolbar != null) {
            toolbar.findViewById(R.id.btn_search_friends).setOnClickListener(this);
        }

        RadioGroup rgUsersViewType = (RadioGroup) findViewById(R.id.rg_users_view_type);
        rgUsersViewType.setOnCheckedChangeListener(this);
        RadioButton rbFollowers = (RadioButton) findViewById(R.id.rb_from_followers_views);
        RadioButton rbFollowing = (RadioButton) findViewById(R.id.rb_from_following_views);

        // following views
        mPbFollowing = (ProgressBar) findViewById(R.id.pb_following);
        mPbFollower = (ProgressBar) findViewById(R.id.pb_follower);
        mRlFollowing = findViewById(R.id.rl_following);
        mTvNoFollowing = (TextView) findViewById(R.id.tv_no_following);
        mLvFollowing = (ListView) findViewById(R.id.lv_following);
        mLvFollowing.setOnItemClickListener(this);
        mFollowingUsersAdapter = new UsersListAdapter();
        mLvFollowing.setAdapter(mFollowingUsersAdapter);

        // follower views
        mRlFollowers = findViewById(R.id.rl_followers);
        mTvNoFollowers = (TextView) findViewById(R.id.tv_no_followers);
        mLvFollowers = (ListView) findViewById(R.id.lv_followers);
        mLvFollowers.setOnItemClickListener(this);
        mFollowersAdapter = new UsersListAdapter();
        mLvFollowers.setAdapter(mFollowersAdapter);

        // set up list view listener to
        // notify activity about the user's
        // following state action
        mFollowersAdapter.setOnViewInItemClickListener(new ListViewArrayAdapter.OnViewInItemClickListener() {
            @Override
            public void onViewInItemClick(final View v, final int itemPosition) {
                User user = mFollowersAdapter.getItem(itemPosition);

                // Clicks on positions without an item are ignored.
                if (user == null) return;

                switch (v.getId()) {
                    case R.id.tv_btn_unfollow:
                        showUnfollowPrompt(user, v);
                        break;

                    case R.id.tv_btn_follow:
                        mFollowersAdapter.updateClickedItem(v);
                        // Stored before the request because onFollow receives only a Boolean and
                        // needs to know which user was followed.
                        mFollowedUser = user;
                        sendFollowRequest(user);
                        break;
                }
            }
        });

        // set up list view listener to
        // notify activity about the user's
        // following state action
        mFollowingUsersAdapter.setOnViewInItemClickListener(new ListViewArrayAdapter.OnViewInItemClickListener() {
            @Override
            public void onViewInItemClick(View v, int itemPosition) {
                User user = mFollowingUsersAdapter.getItem(itemPosition);

                if (user == null) return;

                switch (v.getId()) {
                    case R.id.tv_btn_unfollow:
                        showUnfollowPrompt(user, v);
                        break;
                }
            }
        });

        // The email is set only when the extra is present; if both tab flags are true, the
        // following tab ends up checked because it is applied last.
        if (getIntent().hasExtra(EXTRA_KEY_USER_EMAIL)) {
            mUserEmail = getIntent().getExtras().getString(EXTRA_KEY_USER_EMAIL);

            if (getIntent().getExtras().getBoolean(EXTRA_GO_TO_FOLLOWERS))
                rgUsersViewType.check(R.id.rb_from_followers_views);

            if (getIntent().getExtras().getBoolean(EXTRA_GO_TO_FOLLOWING))
                rgUsersViewType.check(R.id.rb_from_following_views);
        }

        // check if users_list activity was opened for a third party's following users
        // the full name of targeted user must be provided
        if (getIntent().hasExtra(EXTRA_KEY_USER_FULL_NAME))
            mUserFullName = getIntent().getStringExtra(EXTRA_KEY_USER_FULL_NAME);
        else
            mUserFullName = "";

        // check if the lists of the logged in user are displayed
        if (TextUtils.isEmpty(mUserEmail) || mUserEmail.equals(PrefsUtils.getUserEmail())) {
            mUserEmail = UserProfile.getInstance().getEmail();

            // set the titles of radio buttons based on language code
            if (PrefsUtils.getLanguageCode().equals("el")) {
                rbFollowers.setText(R.string.text_followers_first_singular);
                rbFollowing.setText(R.string.text_following_first_singular);
            } else {
                rbFollowers.setText(R.string.text_followers);
                rbFollowing.setText(R.string.text_following);
            }
        }

        // Both adapters receive the email whose lists are shown, including after the substitution
        // above.
        mFollowersAdapter.setCurrentUserEmail(mUserEmail);
        mFollowingUsersAdapter.setCurrentUserEmail(mUserEmail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while resumed, and every resume refetches both lists so
        // they are current after returning from ProfileActivity or SearchActivity.
        ApiService.registerListener(mApiServiceBaseListener);
        getFollowersFollowingUsers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApiService.unregisterListener(mApiServiceBaseListener);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_from_followers_views:
                setViewFollower();
                break;

            case R.id.rb_from_following_views:
                setViewFollowing();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_search_friends:
            case R.id.tv_no_following:
                intent = new Intent(this, SearchActivity.class);
                // This extra tells SearchActivity it was started from this activity.
                intent.putExtra(EXTRA_KEY_USER_ACTIVITY, true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, ProfileActivity.class);
        // The profile email is sent under the same key this activity reads for its own user.
        intent.putExtra(EXTRA_KEY_USER_EMAIL, user.getEmail());
        startActivity(intent);
    }

    private void getFollowersFollowingUsers() {
        // Progress is shown on the visible tab; hideGetFollowingProgress undoes it on both success
        // and failure.
        showGetFollowingProgress();
        ApiService.getFollowersFollowingUsers(this, mUserEmail, true);
    }

    private void setViewFollowing() {
        mRlFollowers.setVisibility(View.GONE);
        mRlFollowing.setVisibility(View.VISIBLE);
        setUpFollowing();
    }

    private void setUpFollowing() {
        if (mFollowingUsersAdapter.isEmpty()) {
            mLvFollowing.setVisibility(View.GONE);
            // set different no following text if user has triggered view of other user's following users
            if (mUserEmail.equals(PrefsUtils.getUserEmail())) {
                mTvNoFollowing.setOnClickListener(this);
            } else {
                mTvNoFollowing.setText(String.format(getString(R.string.lbl_third_party_user_no_following), mUserFullName));
                mTvNoFollowing.setClickable(false);
            }
            mTvNoFollowing.setVisibility(View.VISIBLE);
        } else {
            mLvFollowing.setVisibility(View.VISIBLE);
            mTvNoFollowing.setVisibility(View.GONE);
        }
    }

    private void setViewFollower() {
        mRlFollowers.setVisibility(View.VISIBLE);
        mRlFollowing.setVisibility(View.GONE);
        setUpFollower();
    }

    private void setUpFollower() {
        if (mFollowersAdapter.isEmpty()) {
            mLvFollowers.setVisibility(View.GONE);
            // Only a third party's empty followers text is replaced; the logged-in user keeps the
            // layout's text.
            if (!mUserEmail.equals(PrefsUtils.getUserEmail()))
                mTvNoFollowers.setText(String.format(getString(R.string.lbl_third_party_user_no_followers), mUserFullName));
            mTvNoFollowers.setVisibility(View.VISIBLE);
        } else {
            mLvFollowers.setVisibility(View.VISIBLE);
            mTvNoFollowers.setVisibility(View.GONE);
        }
    }

    private void sendFollowRequest(User clickedUser) {
        // Follow and unfollow are sent on behalf of the signed-in user, whoever's lists are shown.
        ApiService.follow(this, UserProfile.getInstance().getEmail(), clickedUser.getEmail());
    }

    private void sendUnfollowRequest(User clickedUser) {
        ApiService.unfollow(this, UserProfile.getInstance().getEmail(), clickedUser.getEmail());
    }

    private void showGetFollowingProgress() {
        // When the followers tab is not visible the following tab's views are used, including when
        // neither tab has been shown yet.
        if (mRlFollowers.getVisibility() == View.VISIBLE) {
            mPbFollower.setVisibility(View.VISIBLE);
            mTvNoFollowers.setVisibility(View.GONE);
            mLvFollowers.setVisibility(View.GONE);
        } else {
            mPbFollowing.setVisibility(View.VISIBLE);
            mTvNoFollowing.setVisibility(View.GONE);
            mLvFollowing.setVisibility(View.GONE);
        }
    }

    /**
     * Both progress bars are hidden and both tabs rebuilt, since one response updates both lists.
     */
    private void hideGetFollowingProgress() {
        mPbFollowing.setVisibility(View.GONE);
        mPbFollower.setVisibility(View.GONE);
        setUpFollowing();
        setUpFollower();
    }

    private void showUnfollowPrompt(final User user, final View view) {
        // Any prompt still showing is dismissed first so only one unfollow prompt is on screen.
        if (mUnfollowPrompt != null && mUnfollowPrompt.isShowing())
            mUnfollowPrompt.dismiss();

        mUnfollowPrompt = new AlertDialog.Builder(this)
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
                        // The clicked item is updated in whichever tab is visible, before the
                        // request is sent.
                        if (mRlFollowers.getVisibility() == View.VISIBLE) {
                            mFollowersAdapter.updateClickedItem(view);
                        } else if (mRlFollowing.getVisibility() == View.VISIBLE) {
                            mFollowingUsersAdapter.updateClickedItem(view);
                        }
                        // Kept for onUnfollow, whose response carries only a Boolean, not the
                        // user.
                        mUnfollowedUser = user;
                        sendUnfollowRequest(user);
                    }
                })
                .create();

        mUnfollowPrompt.show();
    }
}
