/*
 * Shows one user's profile, chosen by the email extra, and lets the viewer follow, unfollow,
 * report, block or edit it. The profile is fetched through ApiService on each resume. The results
 * come back through mApiServiceBaseListener, which is registered only between onResume and
 * onPause. A non-null user stored in mUser drives the views, the follow buttons and the toolbar
 * buttons. Clicks are ignored until that first user arrives. Follow, unfollow, block and report
 * requests report back through the same listener and update the screen in place, while a
 * successful edit of one's own profile triggers a fresh fetch.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.BadgeModel;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService;
import gr.evbetro.greeksdoeatbetter.io.service.ApiServiceListener;
import gr.evbetro.greeksdoeatbetter.ui.adapters.BadgesGridAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.PopUpMenu;
import gr.evbetro.greeksdoeatbetter.utils.PrefsUtils;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PopUpMenu.OnMenuItemClickListener {

    //Request Number
    private static final int REQUEST_CODE_EDIT_USER = 343;
    /**
     * Null until the first non-null onUserResponse, then replaced by each later response; most
     * click and dialog paths read it without a null check of their own.
     */
    private User mUser;
    /**
     * Email of the profile being shown, taken from the intent; compared with the signed-in email
     * to decide whether this is the viewer's own profile.
     */
    private String email;
    /**
     * Progress overlay for follow and unfollow requests, separate from the overlay shown while the
     * whole profile loads.
     */
    private View mProgressFollowUnfollow;
    private View mProgressGetProfile;
    private TextView mTvFollowers;
    private TextView mTvComments;
    private TextView mTvFollowingProfile;
    private TextView mTvFollowersProfile;

    private ImageView mIgUserImage;
    private TextView mTvArea;
    private TextView mTvProducts;
    private TextView mTvProducers;
    private TextView mBtUnfollow;
    private ImageView mIvEdit;
    private ScrollView mScrollView;
    private TextView mtvFollowing;
    private TextView mTvName;
    private TextView mTvDescription;
    private TextView mBtFollow;
    private GridView mGridView;
    private BadgesGridAdapter mBadgeAdapter;
    private AlertDialog mBadgeDialog;
    private ImageView mIvProfileSettings;
    private PopUpMenu mProfileSettingsPopup;
    private AlertDialog mUnfollowPrompt;
    private AlertDialog mReportUserPrompt;
    private AlertDialog mBlockPrompt;
    /**
     * Receives every ApiService result while registered; each callback updates views directly, so
     * it must not outlive the activity's resumed state.
     */
    private ApiServiceListener mApiServiceBaseListener = new ApiServiceListener() {
        @Override
        public void onUserResponse(User user) {
            // A null user leaves the previous data on screen, but the loading overlay is still
            // hidden below.
            if (user != null) {
                mUser = user;
                setUpOnDataOnViews();
                setUpFollowBt();
                setUpToolbarProfileBtns();
            }
            hideGetProfileProgress();
        }

        @Override
        public void onFollow(Boolean isFollow) {
            hideFollowUnFollowProgress();
            // Updates the follower count locally instead of refetching; the text must be a plain
            // decimal integer, as setUpOnDataOnViews writes it, so "12" becomes "13".
            int followingCount = Integer.parseInt(mTvFollowers.getText().toString());
            mTvFollowers.setText(Integer.toString(followingCount + 1));
            setUpFollowBt(isFollow);
        }

        @Override
        public void onUnfollow(Boolean isFollow) {
            hideFollowUnFollowProgress();
            int followingCount = Integer.parseInt(mTvFollowers.getText().toString());
            mTvFollowers.setText(Integer.toString(followingCount - 1));
            // The flag is negated before choosing the button, so a true value from the service
            // leaves Follow hidden and Unfollow visible.
            setUpFollowBt(!isFollow);
        }

        @Override
        public void onSuccessfulReport() {
            super.onSuccessfulReport();
            showErrorDialog(getString(R.string.dlg_successful_report));
        }

        @Override
        public void onSuccessfulBlock() {
            super.onSuccessfulBlock();
            showErrorDialog(getString(R.string.dlg_successful_block));
            // The block state is flipped locally rather than reloaded, so the menu title below
            // follows the local flag.
            mUser.setUserBlock(!mUser.isUserBlocked());
            setUpBlockTitle();
        }

        @Override
        public void onUnBlock() {
            super.onUnBlock();
            showErrorDialog(getString(R.string.dlg_successful_unblock));
            mUser.setUserBlock(!mUser.isUserBlocked());
            setUpBlockTitle();
        }

        @Override
        public void onRequestFailed(Exception e) {
            // Any failed request ends both progress overlays and resets the buttons from mUser's
            // stored follow state, since the failed request may have been either kind.
            hideFollowUnFollowProgress();
            hideGetProfileProgress();
            setUpFollowBt();
            showErrorDialog();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        email = getIntent().getStringExtra(EXTRA_KEY_USER_EMAIL);
        // Without a target email there is no profile to load, so the activity is closed.
        if (TextUtils.isEmpty(email)) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        mProgressFollowUnfollow = findViewById(R.id.lt_progress_profile);
        mProgressGetProfile = findViewById(R.id.rl_get_profile_progress_container);
        mTvFollowingProfile = findViewById(R.id.tv_following_profile);
        mTvFollowersProfile = findViewById(R.id.tv_followers_profile);
        mTvComments = findViewById(R.id.tv_comments_value_profile);
        mtvFollowing = findViewById(R.id.tv_following_value_profile);
        mTvFollowers = findViewById(R.id.tv_followers_value_profile);
        mIgUserImage = findViewById(R.id.iv_user_profile_avatar);
        mTvName = findViewById(R.id.tv_name_profile);
        mTvArea = findViewById(R.id.tv_address_profile);
        mTvProducts = findViewById(R.id.tv_products_value_profile);
        mTvProducers = findViewById(R.id.tv_producers_value_profile);
        mBtFollow = findViewById(R.id.bt_follow);
        // Follow and unfollow share onClick; setUpFollowBt decides which one is visible.
        mBtFollow.setOnClickListener(this);
        mBtUnfollow = findViewById(R.id.bt_unfollow);
        mBtUnfollow.setOnClickListener(this);

        mScrollView = findViewById(R.id.sv_profile);
        mTvDescription = findViewById(R.id.tv_description);

        // These containers open lists of the shown user's followers, followings, created entities
        // and comments.
        findViewById(R.id.bt_followers).setOnClickListener(this);
        findViewById(R.id.bt_following).setOnClickListener(this);
        findViewById(R.id.bt_favorite_producer).setOnClickListener(this);
        findViewById(R.id.bt_favorite_products).setOnClickListener(this);
        findViewById(R.id.bt_user_comments).setOnClickListener(this);

        mGridView = findViewById(R.id.gv_badges);
        mGridView.setOnItemClickListener(this);
        // The adapter starts empty and is filled by setUpOnDataOnViews once a user arrives.
        mBadgeAdapter = new BadgesGridAdapter();
        mGridView.setAdapter(mBadgeAdapter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so responses that arrive while the screen is
        // paused do not touch its views.
        ApiService.unregisterListener(mApiServiceBaseListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiService.registerListener(mApiServiceBaseListener);
        showGetProfileProgress();
        // Fetches the target profile as seen by the signed-in user; running on every resume
        // refreshes counts after returning from the lists or dialogs this screen opens.
        ApiService.getUser(this, UserProfile.getInstance().getEmail(), email);

    }

    @Override
    public void onClick(final View view) {
        // Every button here acts on mUser, which is null until a profile has been received.
        if (mUser == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_following:
                Intent intentFollowings = new Intent(this, UsersActivity.class);
                intentFollowings.putExtra(EXTRA_KEY_USER_EMAIL, mUser.getEmail());
                intentFollowings.putExtra(EXTRA_GO_TO_FOLLOWING, true);
                intentFollowings.putExtra(EXTRA_KEY_USER_FULL_NAME, mUser.getFullName());
                startActivity(intentFollowings);
                break;
            case R.id.bt_followers:
                Intent intentFollowers = new Intent(this, UsersActivity.class);
                intentFollowers.putExtra(EXTRA_KEY_USER_EMAIL, mUser.getEmail());
                intentFollowers.putExtra(EXTRA_GO_TO_FOLLOWERS, true);
                intentFollowers.putExtra(EXTRA_KEY_USER_FULL_NAME, mUser.getFullName());
                startActivity(intentFollowers);
                break;
            case R.id.bt_unfollow:
                showUnfollowPrompt();
                break;
            case R.id.bt_follow:
                sendFollowRequest();
                break;
            case R.id.bt_favorite_products:
                Intent intentFavoriteProducts = new Intent(this, FavoritesActivity.class);
                intentFavoriteProducts.putExtra(EXTRA_KEY_USER_EMAIL, mUser.getEmail());
                intentFavoriteProducts.putExtra(EXTRA_GO_TO_PRODUCTS, true);
                intentFavoriteProducts.putExtra(EXTRA_KEY_GET_CREATED_ENTITIES, true);
                intentFavoriteProducts.putExtra(EXTRA_KEY_USER_FULL_NAME, mUser.getFullName());
                startActivity(intentFavoriteProducts);
                break;
            case R.id.bt_user_comments:
                Intent intentComments = new Intent(this, ProfileCommentsActivity.class);
                intentComments.putExtra(EXTRA_KEY_USER_EMAIL, mUser.getEmail());
                startActivity(intentComments);
                break;
            case R.id.bt_favorite_producer:
                Intent intentFavoriteProducer = new Intent(this, FavoritesActivity.class);
                intentFavoriteProducer.putExtra(EXTRA_KEY_USER_EMAIL, mUser.getEmail());
                intentFavoriteProducer.putExtra(EXTRA_GO_TO_PRODUCERS, true);
                intentFavoriteProducer.putExtra(EXTRA_KEY_GET_CREATED_ENTITIES, true);
                intentFavoriteProducer.putExtra(EXTRA_KEY_USER_FULL_NAME, mUser.getFullName());
                startActivity(intentFavoriteProducer);
                break;

            // This toolbar button gets its listener only on the viewer's own profile (see
            // setUpToolbarProfileBtns).
            case R.id.btn_toolbar_edit:
                Intent intentEditProfile = new Intent(this, RegisterActivity.class);
                intentEditProfile.putExtra(EXTRA_KEY_EDIT_PROFILE, mUser);
                startActivityForResult(intentEditProfile, REQUEST_CODE_EDIT_USER);
                break;
            case R.id.btn_toolbar_profile_settings:
                // The popup is built in the same step that attaches this click listener, so it
                // exists whenever this case is reached.
                mProfileSettingsPopup.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Grid items are the BadgeModel objects built in setUpOnDataOnViews.
        BadgeModel selectedBadge = (BadgeModel) adapterView.getItemAtPosition(position);
        showBadgeDescriptionDialog(selectedBadge);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EDIT_USER:
                // A cancelled edit keeps the current data; only a confirmed edit reloads the
                // profile.
                if (resultCode == RESULT_OK) {
                    showGetProfileProgress();
                    ApiService.getUser(this, UserProfile.getInstance().getEmail(), email);
                }
                break;
            default:
                break;
        }

    }

    private void setUpOnDataOnViews() {
        if (mUser != null) {

            // Greek first-person labels are used only when the app language is Greek and the
            // profile is the signed-in user's own.
            if (PrefsUtils.getLanguageCode().equals("el") && (mUser.getEmail().equals(PrefsUtils.getUserEmail()))) {
                mTvFollowingProfile.setText(getString(R.string.text_following_first_singular));
                mTvFollowersProfile.setText(getString(R.string.text_followers_first_singular));
            }

            mTvComments.setText(Integer.toString(mUser.getNumberOfComments()));
            // With zero comments the comments button stops responding, so an empty comments screen
            // is never opened.
            if (mUser.getNumberOfComments() == 0)
                findViewById(R.id.bt_user_comments).setClickable(false);
            else
                findViewById(R.id.bt_user_comments).setClickable(true);
            mtvFollowing.setText(mUser.getFollows() + "");
            mTvFollowers.setText(mUser.getFollowers() + "");
            mUser.getLogo(mIgUserImage);
            mTvName.setText(mUser.getFullName());
            mTvArea.setText(mUser.getAddress());
            mTvProducts.setText(mUser.getCreatedProducts() + "");
            mTvProducers.setText(mUser.getCreatedProducers() + "");
            mTvDescription.setText(mUser.getDescription());

            // Badge ids run from 1 to 30. Your own profile lists all 30, each marked earned or
            // not. For another user only earned badges are listed, so one holding badges 3 and 7
            // yields two entries, both marked earned.
            List<BadgeModel> badges = new ArrayList<>();
            for (int i = 0; i < 30; i++) {
                if (mUser.isSameUser() || mUser.hasBadge(i + 1))
                    badges.add(new BadgeModel(i + 1, mUser.hasBadge(i + 1)));
            }

            mBadgeAdapter.updateData(badges);
            // The grid sits inside a ScrollView, so its height is set from its children to show
            // every badge.
            Utils.setGridViewHeightBasedOnChildren(mGridView);
            // Scrolls back to the top after layout. The listener stays registered, so every later
            // global layout of the scroll view repeats this scroll.
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mScrollView.fullScroll(View.FOCUS_UP);
                        }
                    });
        }

        setUpFollowBt();
    }


    /**
     * Picks the follow button from the server's relationship flag. On your own profile only Follow
     * is hidden, and Unfollow keeps its current visibility. If no user has loaded yet on another
     * profile, nothing changes.
     */
    private void setUpFollowBt() {

        // This own-profile check uses UserProfile's email, while setUpToolbarProfileBtns and
        // setUpOnDataOnViews compare against PrefsUtils.getUserEmail.
        if (email.equals(UserProfile.getInstance().getEmail())) {
            mBtFollow.setVisibility(View.GONE);
        } else if (mUser != null) {
            if (mUser.isRelFollowed()) {
                mBtFollow.setVisibility(View.GONE);
                mBtUnfollow.setVisibility(View.VISIBLE);
            } else {
                mBtUnfollow.setVisibility(View.GONE);
                mBtFollow.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Variant taking the state from a follow or unfollow response, used instead of mUser's stored
     * flag, which those responses do not update.
     */
    private void setUpFollowBt(boolean isFollowing) {

        if (mUser != null) {
            if (isFollowing) {
                mBtFollow.setVisibility(View.GONE);
                mBtUnfollow.setVisibility(View.VISIBLE);
            } else {
                mBtUnfollow.setVisibility(View.GONE);
                mBtFollow.setVisibility(View.VISIBLE);
            }
        }
    }


    private void sendFollowRequest() {
        // The overlay is shown before the request so it covers the screen until onFollow or
        // onRequestFailed hides it.
        showFollowUnFollowProgress();
        ApiService.follow(this, UserProfile.getInstance().getEmail(), mUser.getEmail());
    }

    /**
     * Called only from the unfollow prompt's OK button; the overlay ends in onUnfollow or
     * onRequestFailed.
     */
    private void sendUnfollowRequest() {
        ApiService.unfollow(this, UserProfile.getInstance().getEmail(), mUser.getEmail());
        showFollowUnFollowProgress();
    }

    private void showFollowUnFollowProgress() {
        mProgressFollowUnfollow.setVisibility(View.VISIBLE);
    }

    private void hideFollowUnFollowProgress() {
        mProgressFollowUnfollow.setVisibility(View.GONE);
    }

    private void showGetProfileProgress() {
        mProgressGetProfile.setVisibility(View.VISIBLE);
    }

    private void hideGetProfileProgress() {
        mProgressGetProfile.setVisibility(View.GONE);
    }

    /**
     * Any open badge dialog is dismissed before the field is replaced, so at most one is showing.
     * The dialog cannot be cancelled by back or an outside tap, only by its Close button.
     */
    public void showBadgeDescriptionDialog(BadgeModel badgeModel) {

        if (mBadgeDialog != null && mBadgeDialog.isShowing()) {
            mBadgeDialog.dismiss();
        }

        mBadgeDialog = new AlertDialog.Builder(this).setCancelable(false)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBadgeDialog.dismiss();
                    }
                }).create();

        View view = LayoutInflater.from(this).inflate(R.layout.badge_description, null);
        mBadgeDialog.setView(view);
        TextView tvTitle = view.findViewById(R.id.tv_badge_title);
        tvTitle.setText(getString(badgeModel.getBadge().getBadgeName()));

        ImageView imgBadge = view.findViewById(R.id.img_badge);
        // The enabled image is shown whether or not the badge is earned.
        imgBadge.setImageResource(badgeModel.getBadge().getImgEnable());

        TextView tvDescription = view.findViewById(R.id.tv_badge_description);
        // The earned description appears only on your own profile for an earned badge. Another
        // user's badges, although all earned, show the other description.
        if (mUser.isSameUser() && badgeModel.getHasBadge())
            tvDescription.setText(getString(badgeModel.getBadge().getDescriptionResIdEnabled()));
        else
            tvDescription.setText(getString(badgeModel.getBadge().getDescriptionResIdDisabled()));
        // Showing a dialog for a finishing activity is skipped.
        if (!isFinishing())
            mBadgeDialog.show();
    }

    /**
     * Same single-instance pattern as the badge dialog. Only OK sends the unfollow, while Close or
     * a cancel leaves the relationship unchanged.
     */
    private void showUnfollowPrompt() {
        if (mUnfollowPrompt != null && mUnfollowPrompt.isShowing()) {
            mUnfollowPrompt.dismiss();
        }

        mUnfollowPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(getString(R.string.dlg_prompt_unfollow))
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUnfollowPrompt.dismiss();
                    }
                }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendUnfollowRequest();
                    }
                }).create();

        mUnfollowPrompt.show();
    }

    /**
     * Each non-null profile response rebuilds these buttons. Your own profile gets the edit
     * button, while others get a settings popup whose menu holds the block and report entries.
     */
    private void setUpToolbarProfileBtns() {
        if (mUser.getEmail().equals(PrefsUtils.getUserEmail())) {
            final Toolbar toolbar = getToolBar();
            if (toolbar != null) {
                mIvEdit = toolbar.findViewById(R.id.btn_toolbar_edit);
                mIvEdit.setVisibility(View.VISIBLE);
                mIvEdit.setOnClickListener(this);
            }
        } else {
            final Toolbar toolbar = getToolBar();
            if (toolbar != null) {
                mIvProfileSettings = toolbar.findViewById(R.id.btn_toolbar_profile_settings);
                // A new popup is created on every call and anchored to the settings button,
                // replacing the previous one.
                mProfileSettingsPopup = new PopUpMenu(this, mIvProfileSettings);
                mProfileSettingsPopup.inflate(R.menu.profile_settings_menu);
                mProfileSettingsPopup.setOnMenuItemClickListener(this);
                mIvProfileSettings.setVisibility(View.VISIBLE);
                mIvProfileSettings.setOnClickListener(this);
                // Must run after the popup is inflated, because it looks up the block item in the
                // popup's menu.
                setUpBlockTitle();
            }
        }
    }

    private void showReportUserPrompt() {
        if (mReportUserPrompt != null && mReportUserPrompt.isShowing()) {
            mReportUserPrompt.dismiss();
        }
        // The prompt text is a format string filled with the report-user label.
        String reportMessage = String.format(getString(R.string.dlg_prompt_report), getString(R.string.report_user));
        mReportUserPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(reportMessage)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mReportUserPrompt.dismiss();
                    }
                }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportUserRequest();
                    }
                }).create();

        mReportUserPrompt.show();
    }

    private void showBlockPrompt() {
        if (mBlockPrompt != null && mBlockPrompt.isShowing()) {
            mBlockPrompt.dismiss();
        }
        String reportMessage;
        // The prompt wording follows the block flag at the moment the dialog opens.
        if (mUser.isUserBlocked())
            reportMessage = getString(R.string.dlg_unblock_user);
        else
            reportMessage = getString(R.string.dlg_block_user);
        mBlockPrompt = new AlertDialog.Builder(this).setCancelable(true)
                .setMessage(reportMessage)
                .setNeutralButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBlockPrompt.dismiss();
                    }
                }).setPositiveButton(R.string.dlg_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is read again when OK is pressed, so the request matches the
                        // user's state at that time.
                        if (mUser.isUserBlocked())
                            unblockUserRequest();
                        else
                            blockUserRequest();
                    }
                }).create();

        mBlockPrompt.show();
    }

    private void reportUserRequest() {
        // Reports the shown user by email. The three null arguments are passed as they stand, and
        // the result arrives in onSuccessfulReport or onRequestFailed.
        ApiService.report(this, UserProfile.getInstance().getEmail(), null, null, null, mUser.getEmail());
    }

    private void blockUserRequest() {
        // On success, onSuccessfulBlock flips the local block flag and the menu title.
        ApiService.blockUser(this, UserProfile.getInstance().getEmail(), mUser.getEmail());
    }

    private void unblockUserRequest() {
        ApiService.unblockUser(this, UserProfile.getInstance().getEmail(), mUser.getEmail());
    }

    /**
     * Needs mProfileSettingsPopup to exist. It is reached only from setUpToolbarProfileBtns and
     * from block callbacks triggered through that popup.
     */
    private void setUpBlockTitle() {
        MenuItem item = mProfileSettingsPopup.getMenu().findItem(R.id.block_user);
        // A menu without the block entry leaves the titles untouched.
        if (item != null) {
            if (mUser.isUserBlocked()) {
                item.setTitle(getString(R.string.profile_unblock));
            } else {
                item.setTitle(getString(R.string.profile_block));
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.block_user:
                showBlockPrompt();
                break;
            case R.id.report_user:
                showReportUserPrompt();
                break;
            default:
                break;
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

}
