/*
 * Renders one activity-feed entry, which is either a comment on a product or producer or the
 * addition of one. The constructor caches the row's child views. bindData then fills in the
 * author, the entity name, the category colours and the photo, and branches on the item type to
 * set the comment block, the type label and the elapsed time. getElapsedDateTime turns the
 * creation timestamp into the largest whole unit of time that has passed, and ellipsizeComment
 * trims the comment to three lines once it has a layout. Click targets all report to the inherited
 * listener.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.ui.views.abs.RecyclerViewHolder;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * RecyclerView's Adapter's view-holder
 * implementation
 */
public class FeedRecyclerViewsHolder extends RecyclerViewHolder<FeedItem>
                            implements RecyclerViewHolder.RecyclerItemProgressVisibilityListener{

    /**
     * Fixed-length units: a month is taken as 30 days (2,592,000,000 ms) and a year as 365 days,
     * so calendar months and leap years are not followed.
     */
    private static final long MILLIS_IN_DAY     = 86400000L;
    private static final long MILLIS_IN_HOUR    = 3600000L;
    private static final long MILLIS_IN_MINUTE  = 60000L;
    private static final long MILLIS_IN_MONTH   = 2592000000L;
    private static final long MILLIS_IN_WEEK    = 604800000L;
    private static final long MILLIS_IN_YEAR    = 31536000000L;

    private View ltAdd;

    private TextView mTvElapsedTime;

    private TextView mTvType;

    private ImageView mEntityPhoto;

    private FrameLayout mAddedEntityNameContainer;

    private ImageView ivUserLogo;

    private TextView tvUserName;

    private TextView tvComment;

    private TextView tvCommentEntityName;

    private RatingBar rbComment;

    private TextView tvAddedEntityName;

    private TextView tvElapsedTimeAndType;

    private ImageView ivAddedEntityCategory;

    private View btnGoToUserProfile;

    private View ltComment;

    private View btGoToEntity;

    private ProgressBar progress;

    private ImageView mIvCommentSettings;

    private String mSeeMoreText;

    /**
     * Reassigned in each bind from the product, the producer or null, and read only within that
     * bind.
     */
    private String mEntityImageUrl;

    public FeedRecyclerViewsHolder(ViewGroup root) {
        super((ViewGroup) LayoutInflater.from(root.getContext())
                                        .inflate(R.layout.feed_list_item, root, false));
        mTvElapsedTime = (TextView) itemView.findViewById(R.id.tv_elapsed_time);
        mTvType = (TextView) itemView.findViewById(R.id.tv_type);
        mEntityPhoto = (ImageView) itemView.findViewById(R.id.iv_entity_photo);
        mAddedEntityNameContainer = (FrameLayout) itemView.findViewById(R.id.fl_added_entity_name_container);
        ivUserLogo = (ImageView) itemView.findViewById(R.id.iv_feed_item_user_logo);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        // Uses the same id as tvAddedEntityName below, so both fields refer to one TextView and a
        // write through either replaces the other.
        tvCommentEntityName = (TextView) itemView.findViewById(R.id.tv_added_entity_name);
        rbComment = (RatingBar) itemView.findViewById(R.id.rb_comment);
        tvAddedEntityName = (TextView) itemView.findViewById(R.id.tv_added_entity_name);
        ivAddedEntityCategory = (ImageView) itemView.findViewById(R.id.iv_entity_category);
        btnGoToUserProfile = itemView.findViewById(R.id.btn_user_profile);
        ltComment = itemView.findViewById(R.id.lt_comment);
        // Uses the same id as mAddedEntityNameContainer, so the entity-name container itself is
        // this click target.
        btGoToEntity = itemView.findViewById(R.id.fl_added_entity_name_container);
        progress = (ProgressBar) itemView.findViewById(R.id.pb_feed_item);
        mIvCommentSettings = (ImageView) itemView.findViewById(R.id.iv_comment_settings_btn);
        mSeeMoreText = itemView.getContext().getString(R.string.comment_see_more);
    }

    @Override
    public void bindData(FeedItem item, int position) {
        // Hidden up front so that only the COMMENT branch below makes it visible again.
        mIvCommentSettings.setVisibility(View.GONE);
        if (item.getUser() != null) {
            item.getUser().getLogo(ivUserLogo);
            tvUserName.setText(item.getUser().getFullName());
            btnGoToUserProfile.setOnClickListener(mOnViewsInItemsClickListener);
        } else {
            ivUserLogo.setImageResource(R.drawable.default_profile);
            tvUserName.setText("");
            // Clearing the listener stops a recycled row from opening the previous item's author
            // profile.
            btnGoToUserProfile.setOnClickListener(null);
        }
        // category stays null when the item belongs to neither a product nor a producer. In that
        // case the name and photo are cleared, and the icon and colours are not set in this bind.
        CategoryModel.Category category = null;
        if (item.belongToProduct()) {
            // A null or empty name shows as an empty string. Product is checked before producer,
            // so an item that belongs to both is shown as the product.
            tvAddedEntityName.setText(!TextUtils.isEmpty(item.getProduct().getName()) ? item.getProduct().getName():"");
            mEntityImageUrl = item.getProduct().getBasicImageUrl();
            category = item.getProduct().getCategory();
        } else if (item.belongToProducer()) {
            tvAddedEntityName.setText(!TextUtils.isEmpty(item.getProducer().getName()) ? item.getProducer().getName():"");
            mEntityImageUrl = item.getProducer().getBasicImageUrl();
            category = item.getProducer().getCategory();
        } else {
            tvAddedEntityName.setText("");
            mEntityImageUrl = null;
        }
        if (category != null) {
            ivAddedEntityCategory.setImageResource(category.getIcRes());
            // The category's colour resource is resolved and painted behind both the name and its
            // container so they match.
            tvAddedEntityName.setBackgroundColor(itemView.getResources().getColor(category.getColorRes()));
            mAddedEntityNameContainer.setBackgroundColor(itemView.getResources().getColor(category.getColorRes()));
        }
        // These three listeners are attached even when the item has no entity.
        tvAddedEntityName.setOnClickListener(mOnViewsInItemsClickListener);
        btGoToEntity.setOnClickListener(mOnViewsInItemsClickListener);
        mEntityPhoto.setOnClickListener(mOnViewsInItemsClickListener);
        // The photo is loaded only for a non-empty URL. It is cached in memory and on disk, and
        // the view is cleared before loading so a recycled row does not show the previous photo
        // meanwhile. Without a URL the view is cleared and any pending load for it cancelled.
        if (!TextUtils.isEmpty(mEntityImageUrl)) {
            ImageLoader.getInstance().displayImage(mEntityImageUrl, mEntityPhoto, new DisplayImageOptions.Builder()
                                                                                            .cacheInMemory(true)
                                                                                            .resetViewBeforeLoading(true)
                                                                                            .cacheOnDisk(true).build());
        } else {
            ImageLoader.getInstance().cancelDisplayTask(mEntityPhoto);
            mEntityPhoto.setImageDrawable(null);
        }
        // Only COMMENT and ADD are handled. For any other type the comment block, type label and
        // elapsed time keep whatever the previous bind left.
        switch (item.getType()) {
            case COMMENT:
                mIvCommentSettings.setVisibility(View.VISIBLE);
                mIvCommentSettings.setOnClickListener(mOnViewsInItemsClickListener);
                ltComment.setVisibility(View.VISIBLE);
                ltComment.setOnClickListener(mOnViewsInItemsClickListener);
                // The type label and elapsed time are set only when the comment belongs to a
                // producer or a product. An item that has neither keeps the earlier texts.
                if (item.belongToProducer()) {
                    mTvType.setText(itemView.getResources().getString(R.string.feed_comment_producer_template));
                    mTvElapsedTime.setText(getElapsedDateTime(itemView.getContext(), item.getCreationDate()));
                } else if (item.belongToProduct()) {
                    mTvType.setText(itemView.getResources().getString(R.string.feed_comment_product_template));
                    mTvElapsedTime.setText(getElapsedDateTime(itemView.getContext(), item.getCreationDate()));
                }
                tvComment.setText(item.getComment());
                tvComment.setOnClickListener(mOnViewsInItemsClickListener);
                Utils.makeHashTags(tvComment);
                ellipsizeComment();
                rbComment.setRating(item.getRating());
                // Because tvCommentEntityName is the same view as tvAddedEntityName, this writes
                // the same name a second time.
                if (item.belongToProduct()) {
                    tvCommentEntityName.setText(!TextUtils.isEmpty(item.getProduct().getName())
                            ? item.getProduct().getName():"");
                } else if (item.belongToProducer()) {
                    tvCommentEntityName.setText(!TextUtils.isEmpty(item.getProducer().getName())
                            ? item.getProducer().getName():"");
                }
                tvCommentEntityName.setOnClickListener(mOnViewsInItemsClickListener);
                break;
            case ADD:
                // Adding an entity has no comment, so that block is hidden. Any item that is not a
                // producer gets the product-added label.
                ltComment.setVisibility(View.GONE);
                if(item.belongToProducer()) {
                    mTvType.setText(itemView.getResources().getString(R.string.feed_producer_added_template));
                } else {
                    mTvType.setText(itemView.getResources().getString(R.string.feed_product_added_template));
                }
                mTvElapsedTime.setText(getElapsedDateTime(itemView.getContext(), item.getCreationDate()));
                break;
        }
    }

    /**
     * @param context
     * @param creationDate
     * @return Elapsing time since the creation of the row in the database
     *         since when the item has been added to our database
     */
    private String getElapsedDateTime(Context context, long creationDate) {
        // A negative timestamp skips the calculation and falls through to the zero-minute text at
        // the end.
        if (creationDate > -1) {
            // The current wall-clock time in epoch milliseconds, so creationDate must use the same
            // scale.
            long currentDate = Calendar.getInstance().getTimeInMillis();
            long millisOffset = currentDate - creationDate;
            // A future creation time, or one equal to now, gives an offset of zero or less and
            // also ends in the zero-minute text.
            if (millisOffset > 0) {
                // Each count is truncated integer division, and the first non-zero unit from years
                // down wins. For 10 days (864,000,000 ms) years and months are 0 and weeks is 1,
                // giving the week format with 1. For 45 days the month count is 1.
                long yearOffset = millisOffset / MILLIS_IN_YEAR;
                long monthOffset = millisOffset / MILLIS_IN_MONTH;
                long weekOffset = millisOffset / MILLIS_IN_WEEK;
                long dayOffset = millisOffset / MILLIS_IN_DAY;
                long hoursOffset = millisOffset / MILLIS_IN_HOUR;
                long minutesOffset = millisOffset / MILLIS_IN_MINUTE;
                if (yearOffset > 0) {
                    return MessageFormat.format(context.getResources().getString(R.string.feed_offset_year_mformat), yearOffset);
                } else if (monthOffset > 0) {
                    return MessageFormat.format(context.getResources().getString(R.string.feed_offset_month_mformat), monthOffset);
                } else if (weekOffset > 0) {
                    return MessageFormat.format(context.getResources().getString(R.string.feed_offset_week_mformat), weekOffset);
                } else if (dayOffset > 0) {
                    return MessageFormat.format(context.getResources().getString(R.string.feed_offset_day_mformat), dayOffset);
                } else if (hoursOffset > 0) {
                    return MessageFormat.format(context.getResources().getString(R.string.feed_offset_hour_mformat), hoursOffset);
                } else if (minutesOffset > 0) {
                    return MessageFormat.format(context.getResources().getString(R.string.feed_offset_minute_mformat), minutesOffset);
                }
            }
        }
        // Used for offsets under one minute, for invalid dates and for future dates, with the
        // minute format and 0.
        return MessageFormat.format(context.getResources().getString(R.string.feed_offset_minute_mformat), 0);
    }

    /**
     * Uses the same approach as the comment holder: ellipsize now if the text already has lines,
     * otherwise wait for a layout pass with a non-zero height, detach the listener and then trim
     * to three lines.
     */
    private void ellipsizeComment() {
        if (tvComment.getLineCount() > 0) {
            Utils.ellipsize(tvComment, 3, mSeeMoreText);
        } else {
            tvComment.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (tvComment.getHeight() > 0) {
                                // Chooses between the newer and the deprecated listener-removal
                                // method based on Utils.hasJellyBean.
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

    @Override
    public void setProgressVisible(boolean visible){
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the row.
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
