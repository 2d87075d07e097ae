/*
 * A list row for a User showing picture, full name, address, follow and unfollow buttons, and a
 * progress layout. init decides which button shows. Neither shows when follow status is not
 * checked or when the user's email equals the signed-in profile's. Unfollow shows when already
 * following, and follow shows otherwise. One click listener serves both buttons, and showProgress
 * and hideProgress toggle the progress layout, which init hides on every call.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.User;

public class UserListViewItem extends RelativeLayout {

    private ImageView mIvUserProfilePic;
    private TextView mTvUserFullName;
    private TextView mTvUserCity;
    private TextView mTvBtnUnFollow;
    private TextView mTvBtnFollow;

    public UserListViewItem(Context context) {
        this(context, null);
    }

    public UserListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadViews(context, attributeSet);
    }

    public UserListViewItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadViews(context, attributeSet);
    }

    private void loadViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.user_listview_item, this);
        mIvUserProfilePic = (ImageView) findViewById(R.id.civ_user_profile_pic);
        mTvUserFullName = (TextView) findViewById(R.id.tv_user_full_name);
        mTvUserCity = (TextView) findViewById(R.id.tv_user_name_city);
        mTvBtnUnFollow = (TextView) findViewById(R.id.tv_btn_unfollow);
        mTvBtnFollow = (TextView) findViewById(R.id.tv_btn_follow);
    }

    public void init(User user, boolean checkFollowStatus) {
        findViewById(R.id.lt_follow_unfollow_progress).setVisibility(GONE);
        mTvUserCity.setText(user.getAddress());
        // Joins name and surname with one space; a null part would print as the text "null".
        mTvUserFullName.setText(user.getName() + " " + user.getSurname());
        user.getLogo(mIvUserProfilePic);

        if (checkFollowStatus) {
            // equals is called on the listed user's email, so that email must not be null, while a
            // null profile email just fails the match. Matching the signed-in user hides both
            // buttons, so nobody can follow themselves.
            if (user.getEmail().equals(UserProfile.getInstance().getEmail())) {
                mTvBtnFollow.setVisibility(GONE);
                mTvBtnUnFollow.setVisibility(GONE);

            } else if (user.isFollowing()) {
                mTvBtnFollow.setVisibility(GONE);
                mTvBtnUnFollow.setVisibility(VISIBLE);

            } else {
                mTvBtnFollow.setVisibility(VISIBLE);
                mTvBtnUnFollow.setVisibility(GONE);

            }
        } else {
            mTvBtnFollow.setVisibility(GONE);
            mTvBtnUnFollow.setVisibility(GONE);


        }
        hideProgress();
    }

    /**
     * Both buttons get the same listener, which receives the clicked view and can tell follow from
     * unfollow by that view.
     */
    public void setOnFollowClickListener(View.OnClickListener onClickListener) {
        if (mTvBtnFollow != null) {
            mTvBtnFollow.setOnClickListener(onClickListener);
        }
        if (mTvBtnUnFollow != null) {
            mTvBtnUnFollow.setOnClickListener(onClickListener);
        }
    }

    /**
     * Finds the progress layout by id on every call instead of caching it like the other views.
     */
    public void showProgress() {
        findViewById(R.id.lt_follow_unfollow_progress).setVisibility(VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.lt_follow_unfollow_progress).setVisibility(GONE);
    }

}
