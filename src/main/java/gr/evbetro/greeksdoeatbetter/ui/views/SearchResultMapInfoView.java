/*
 * An info panel for a selected map search result that slides in and out from the bottom. It is
 * filled either from a Product with one of its Locations or from a Producer. Both init variants
 * set the name, formatted distance, pluralised ratings count and rating bar, and differ only in
 * which address lines are visible. A private flag, seeded at inflation and flipped by
 * showFromBottom and hideToBottom, takes the place of isShown, so callers see the requested state
 * even while an animation is running.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.Location;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

public class SearchResultMapInfoView extends FrameLayout {

    /**
     * Records the requested state, not the drawn state. It flips as soon as a slide starts, so
     * during the 300 ms hide the view is still drawn but this already reads false.
     */
    private boolean isShown = true;

    private TextView mTvName;
    private TextView mTvLocationName;
    private TextView mTvDistance;
    private TextView mTvProducerAddress;
    private TextView mTvProductAddress;
    private TextView mTvRatingsCount;
    private RatingBar mRatingBar;

    public SearchResultMapInfoView(Context context) {
        this(context, null);
    }

    public SearchResultMapInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadViews(context, attributeSet);
    }

    public SearchResultMapInfoView(Context context, AttributeSet attributeSet, int styleDef) {
        super(context, attributeSet, styleDef);
        loadViews(context, attributeSet);
    }

    private void loadViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.search_results_map_info_view, this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvLocationName = (TextView) findViewById(R.id.tv_location_name);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvProducerAddress = (TextView) findViewById(R.id.tv_producer_address);
        mTvProductAddress = (TextView) findViewById(R.id.tv_product_address);
        mTvRatingsCount = (TextView) findViewById(R.id.tv_ratings_count);
        mRatingBar = (RatingBar) findViewById(R.id.rb_search_result_map_info);
        // Reads the framework value once, while the view is being constructed. A view with no
        // parent yet reports false, so the flag usually starts false and the first showFromBottom
        // call animates.
        isShown = super.isShown();
    }

    /**
     * Overrides View.isShown, so any code asking this view whether it is shown gets the flag
     * instead of the computed visibility.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Product variant: shows the location name and uses the location's area as the address line.
     * The producer address is set to GONE so it takes no space.
     */
    public void init(Product product, double distance, Location location) {
        mTvName.setText(product.getName());
        mTvLocationName.setText(location.getLocationName());
        mTvLocationName.setVisibility(VISIBLE);
        mTvProducerAddress.setVisibility(GONE);
        mTvProductAddress.setText(location.getArea());
        mTvProductAddress.setVisibility(VISIBLE);
        mTvDistance.setText(Utils.formatDistance(getContext(), distance));
        // getQuantityString chooses the plural form for the count, and String.format then puts the
        // number into that form. So counts of 1 and 5 can produce different wording.
        String reviewsFormat = getResources().getQuantityString(R.plurals.reviews_count, product.getRatingsCount());
        mTvRatingsCount.setText(String.format(reviewsFormat, product.getRatingsCount()));
        mRatingBar.setRating(product.getAvgRating());
    }

    /**
     * Producer variant: removes the location name and shows the producer address. The product
     * address becomes INVISIBLE, so it still holds its space.
     */
    public void init(Producer producer, double distance) {
        mTvName.setText(producer.getName());
        mTvLocationName.setVisibility(GONE);
        mTvProductAddress.setVisibility(INVISIBLE);
        mTvProducerAddress.setText(producer.getAddress());
        mTvProducerAddress.setVisibility(VISIBLE);
        mTvDistance.setText(Utils.formatDistance(getContext(), distance));
        String reviewsFormat = getResources().getQuantityString(R.plurals.reviews_count, producer.getRatingsCount());
        mTvRatingsCount.setText(String.format(reviewsFormat, producer.getRatingsCount()));
        mRatingBar.setRating(producer.getAvgRating());
    }

    public void showFromBottom() {
        // Does nothing if the flag already says shown, so repeated calls never restart the slide.
        if (!isShown) {
            isShown = !isShown;
            // X stays at 0. Y moves from 1 to 0 of the view's own height, so the panel starts one
            // full height below its place and ends in place over 300 ms at a constant speed.
            TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            upAnimation.setDuration(300);
            upAnimation.setInterpolator(new LinearInterpolator());
            upAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Makes the panel visible as the slide begins, undoing the GONE that
                    // hideToBottom sets at the end of its slide.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(upAnimation);
        }
    }

    public void hideToBottom() {
        // Does nothing if the flag already says hidden, which keeps show and hide strictly
        // alternating.
        if (isShown) {
            isShown = !isShown;
            // Y moves from 0 to 1 of the view's own height, so the panel slides down by exactly
            // its height.
            TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            downAnimation.setDuration(300);
            downAnimation.setInterpolator(new LinearInterpolator());
            downAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied only after the slide ends, so the panel stays drawn while it
                    // moves out and then stops taking space.
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(downAnimation);
        }
    }

}
