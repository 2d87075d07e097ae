/*
 * A RecyclerView holder for one comment feed item. The constructor inflates the row and caches its
 * views, and bindData fills author, date, rating and text each time the holder is bound. The
 * comment text gets hashtag styling and is cut to three lines with a "see more" suffix, waiting
 * for a layout pass if the line count is not known yet. Clicks on the comment text and the
 * settings icon go to the mOnViewsInItemsClickListener inherited from RecyclerViewHolder, and
 * setProgressVisible toggles the row's progress bar.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.ui.views.abs.RecyclerViewHolder;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.util.Calendar;

public class UserCommentsRecyclerViewsHolder extends RecyclerViewHolder<FeedItem> implements RecyclerViewHolder.RecyclerItemProgressVisibilityListener {

    private CircleImageView ivUserLogo;

    private TextView tvCommentDate;
    private TextView tvUserName;
    private TextView tvAddedEntityName;
    private TextView tvComment;

    private RatingBar rbComment;

    private ProgressBar progress;
    private String mSeeMoreText;

    private ImageView mIvCommentSettings;

    public UserCommentsRecyclerViewsHolder(ViewGroup rootView) {
        // attachToRoot is false, so the RecyclerView adds the row itself; the parent is passed
        // only to supply layout params.
        super((ViewGroup) LayoutInflater.from(rootView.getContext()).inflate(R.layout.user_comment_item, rootView, false));
        ivUserLogo = (CircleImageView) itemView.findViewById(R.id.iv_comment_user_logo);
        tvCommentDate = (TextView) itemView.findViewById(R.id.tv_comment_date);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_comment_user_name);
        tvAddedEntityName = (TextView) itemView.findViewById(R.id.tv_added_entity_name);
        tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        rbComment = (RatingBar) itemView.findViewById(R.id.rb_comment);

        progress = (ProgressBar) itemView.findViewById(R.id.pb_comment);

        mIvCommentSettings = (ImageView) itemView.findViewById(R.id.iv_comment_settings_btn);

        // Read once per holder, so each bind reuses the same suffix string.
        mSeeMoreText = itemView.getContext().getString(R.string.comment_see_more);
    }

    @Override
    public void bindData(FeedItem commentItem, int position) {
        // With no user, the logo, name and settings icon are reset explicitly, because a recycled
        // holder may still show the previous item's values.
        if (commentItem.getUser() != null) {
            tvUserName.setText(commentItem.getUser().getFullName());
            mIvCommentSettings.setVisibility(View.VISIBLE);
            mIvCommentSettings.setOnClickListener(mOnViewsInItemsClickListener);
        } else {
            ivUserLogo.setImageResource(R.drawable.default_profile);
            tvUserName.setText("");
            mIvCommentSettings.setVisibility(View.GONE);
        }

        long commentDate = commentItem.getCreationDate();

        // Produces the weekday name from getDayOfWeek, a space, then the day and month in dd/MM
        // form.
        tvCommentDate.setText(getDayOfWeek(commentDate) + " " + Utils.timeFormat(commentDate, "dd/MM"));
        tvComment.setText(commentItem.getComment());
        tvComment.setOnClickListener(mOnViewsInItemsClickListener);
        // Hashtag styling runs after setText and before ellipsizing, so the shortened text is the
        // one carrying the styling.
        Utils.makeHashTags(tvComment);
        ellipsizeComment();
        rbComment.setRating(commentItem.getRating());

        // Producer or product comments show the entity's name and category icon in place of the
        // user name set above. Other comments with a user show the user's logo.
        if (commentItem.belongToProducer()) {
            ivUserLogo.setImageResource(commentItem.getProducer().getCategory().getIcRes());
            tvUserName.setText(!TextUtils.isEmpty(commentItem.getProducer().getName()) ? commentItem.getProducer().getName() : "");

        } else if (commentItem.belongToProduct()) {
            ivUserLogo.setImageResource(commentItem.getProduct().getCategory().getIcRes());
            tvUserName.setText(!TextUtils.isEmpty(commentItem.getProduct().getName()) ? commentItem.getProduct().getName() : "");
        } else if (commentItem.getUser() != null) {
            commentItem.getUser().getLogo(ivUserLogo);
        }

    }

    @Override
    public void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden progress bar takes no space in the row.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private String getDayOfWeek(long commentDate) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(commentDate);
        String[] days = itemView.getResources().getStringArray(R.array.days_of_week);
        // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 indexes a
        // seven-entry array that starts with Sunday. For example, a Wednesday gives 4, which is
        // index 3. The date is read in the device's default time zone.
        return days[c.get(Calendar.DAY_OF_WEEK) - 1];

    }

    private void ellipsizeComment() {

        // A row that has already been laid out reports its lines at once and is ellipsized right
        // away; a fresh row reports 0.
        if (tvComment.getLineCount() > 0) {
            Utils.ellipsize(tvComment, 3, mSeeMoreText);
        } else {
            // wait for the first layout pass so the line count is known
            tvComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Global layout can fire before the text view has a size, so the listener
                    // waits for a positive height. It then removes itself before ellipsizing, so
                    // it runs only once per registration.
                    if (tvComment.getHeight() > 0) {
                        // Both branches do the same removal: the newer method name on one, the
                        // older removeGlobalOnLayoutListener name on the other.
                        if (Utils.hasJellyBean()) {
                            tvComment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            tvComment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        Utils.ellipsize(tvComment, 3, mSeeMoreText);
                    }
                }
            });
        }
    }

}
