/*
 * A list row for a product that caches its child views at construction. init fills in the name,
 * category name, average rating and category image from plain values and resource ids instead of a
 * model object.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;

public class ProductListViewItem extends RelativeLayout {

    private ImageView mIvProductCategoryImage;
    private TextView mTvProductCategoryName;
    private TextView mTvProductName;
    private RatingBar mRbProductRating;

    public ProductListViewItem(Context context) {
        this(context, null);
    }

    public ProductListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadViews(context, attributeSet);
    }

    public ProductListViewItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadViews(context, attributeSet);
    }

    private void loadViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.favorite_product_listview_item, this);
        mIvProductCategoryImage = (ImageView) findViewById(R.id.civ_favorite_product_logo);
        mTvProductCategoryName = (TextView) findViewById(R.id.tv_category_name);
        mTvProductName = (TextView) findViewById(R.id.tv_product_name);
        mRbProductRating = (RatingBar) findViewById(R.id.rb_product_avg_rating);
    }

    /**
     * categoryNameRes must be a string resource id, because it is resolved through getResources
     * and an unknown id throws. categoryImageRes is a drawable id passed straight to the image
     * view. Each call overwrites all four views, so a reused row keeps nothing from earlier data.
     */
    public void init(String productName, float productAvgRating, int categoryImageRes, int categoryNameRes) {
        mTvProductName.setText(productName);
        mTvProductCategoryName.setText(getResources().getString(categoryNameRes));
        mRbProductRating.setRating(productAvgRating);
        mIvProductCategoryImage.setImageResource(categoryImageRes);
    }
}
