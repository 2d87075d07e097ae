/*
 * Shows one comment in a RecyclerView row. The constructor inflates the row and caches its child
 * views, and bindData fills them from a FeedItem each time the row is bound. The author's logo,
 * name and settings button appear only when the item has a user, while the date, text, hashtags
 * and rating are set for every item. Clicks on the settings button and the comment text go to the
 * inherited click listener, and setProgressVisible toggles the row's progress bar.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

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

/**
 * RecyclerView's Adapter's view-holder
 * implementation
 */
public class CommentRecyclerViewsHolder extends RecyclerViewHolder<FeedItem>
                                        implements RecyclerViewHolder.RecyclerItemProgressVisibilityListener{

    private CircleImageView ivUserLogo;

    private TextView tvCommentDate;

    private TextView tvUserName;

    private TextView tvComment;

    private RatingBar rbComment;

    private ProgressBar progress;

    private ImageView mIvCommentSettings;

    private String mSeeMoreText;

    public CommentRecyclerViewsHolder(ViewGroup root) {
        // Inflating with attachToRoot false lets root supply layout params while RecyclerView does
        // the attaching itself.
        super((ViewGroup) LayoutInflater.from(root.getContext())
                                        .inflate(R.layout.comment_list_item, root, false));
        ivUserLogo = (CircleImageView) itemView.findViewById(R.id.iv_comment_user_logo);
        tvCommentDate = (TextView) itemView.findViewById(R.id.tv_comment_date);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_comment_user_name);
        tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        rbComment = (RatingBar) itemView.findViewById(R.id.rb_comment);
        progress = (ProgressBar) itemView.findViewById(R.id.pb_comment);
        mIvCommentSettings = (ImageView) itemView.findViewById(R.id.iv_comment_settings_btn);
        // The "see more" label is read once here and reused on every ellipsize call.
        mSeeMoreText = itemView.getContext().getString(R.string.comment_see_more);
    }

    @Override
    public void bindData(FeedItem item, int position) {
        // Both branches set the logo, name and settings visibility, so a recycled row never keeps
        // the previous item's author.
        if (item.getUser() != null) {
            item.getUser().getLogo(ivUserLogo);
            tvUserName.setText(item.getUser().getFullName());
            mIvCommentSettings.setVisibility(View.VISIBLE);
            mIvCommentSettings.setOnClickListener(mOnViewsInItemsClickListener);
        } else {
            ivUserLogo.setImageResource(R.drawable.default_profile);
            tvUserName.setText("");
            mIvCommentSettings.setVisibility(View.GONE);
        }
        long commentDate = item.getCreationDate();
        // The date shows as the weekday name plus day and month, for example the days_of_week
        // entry for Tuesday followed by "05/03".
        tvCommentDate.setText(getDayOfWeek(commentDate) + " " + Utils.timeFormat(commentDate,"dd/MM"));
        tvComment.setText(item.getComment());
        tvComment.setOnClickListener(mOnViewsInItemsClickListener);
        Utils.makeHashTags(tvComment);
        // Runs after setText and makeHashTags so that truncation works on the final text.
        ellipsizeComment();
        rbComment.setRating(item.getRating());
    }

    @Override
    public void setProgressVisible(boolean visible){
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an index
     * from 0 to 6. For a Tuesday, 3 gives the third entry, so days_of_week must list seven days
     * starting with Sunday. The default time zone is used.
     */
    private String getDayOfWeek(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        String[] days = itemView.getResources().getStringArray(R.array.days_of_week);
        return days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Trims the comment to three lines ending in the see-more text. A TextView that has not been
     * laid out reports zero lines, so in that case a global layout listener waits until the view
     * has a height, removes itself and then ellipsizes.
     */
    private void ellipsizeComment() {
        if (tvComment.getLineCount() > 0) {
            Utils.ellipsize(tvComment, 3, mSeeMoreText);
        } else {
            tvComment.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes that happen before the view gets a height leave the
                            // listener registered, so it tries again on the next pass.
                            if (tvComment.getHeight() > 0) {
                                // Uses the newer removeOnGlobalLayoutListener or the older,
                                // deprecated removeGlobalOnLayoutListener depending on
                                // Utils.hasJellyBean.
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
