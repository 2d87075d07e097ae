/*
 * Shows one comment full screen over a blurred background: the author's name and logo, the comment
 * text with hashtags processed, and a weekday followed by a dd/MM date. The author, date and text
 * come from intent extras. The background bitmap comes from the shared UserProfile and is cleared
 * in finish, so every exit from this screen drops it.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.Calendar;

public class ShowCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Required. If the extra is missing, finish is requested.
     */
    private User mUser;
    private long mCommentCreatedDate;
    private String mCommentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_comment);

        mUser = getIntent().getParcelableExtra(EXTRA_KEY_USER);
        if (mUser == null) finish();
        // A missing date defaults to 0 epoch milliseconds.
        mCommentCreatedDate = getIntent().getLongExtra(EXTRA_KEY_COMMENT_DATE, 0);
        mCommentText = getIntent().getStringExtra(EXTRA_KEY_COMMENT_TEXT);
    }

    @Override
    protected void initViews() {
        super.initViews();

        ImageView ivBlurBgr = (ImageView) findViewById(R.id.iv_blur_bgr);
        // Blurs the bitmap stored in UserProfile into the background view.
        Utils.setBlur(UserProfile.getInstance().getProcedureBgr(), ivBlurBgr, 25f);
        // A 1 ms alpha animation from 0 to 1, which shows the background almost at once.
        ObjectAnimator.ofFloat(ivBlurBgr, "alpha", 0f, 1f).setDuration(1).start();

        findViewById(R.id.btn_close_comment).setOnClickListener(this);

        TextView tvCommentText = (TextView) findViewById(R.id.tv_comment);
        tvCommentText.setText(mCommentText);
        // Runs after setText because it works on the text already in the view.
        Utils.makeHashTags(tvCommentText);

        TextView tvUserName = (TextView) findViewById(R.id.tv_comment_user_name);
        tvUserName.setText(mUser.getFullName());

        ImageView ivUserLogo = (ImageView) findViewById(R.id.iv_comment_user_logo);
        mUser.getLogo(ivUserLogo);

        TextView tvCommentDate = (TextView) findViewById(R.id.tv_comment_date);
        tvCommentDate.setText(getDayOfWeek(mCommentCreatedDate) + " " + Utils.timeFormat(mCommentCreatedDate, "dd/MM"));
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish, so every way out, including the close button through
        // onBackPressed, clears the shared background.
        UserProfile.getInstance().clearProcedureBgr();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_comment:
                onBackPressed();
                break;
       }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 gives an index
     * from 0 to 6. So days_of_week needs seven entries starting with Sunday. The default time zone
     * applies.
     */
    private String getDayOfWeek(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        String[] days = getResources().getStringArray(R.array.days_of_week);

        return days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

}
