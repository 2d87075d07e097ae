/*
 * A list row for a Producer. The constructors inflate the layout and cache its child views, then
 * init copies name, area, category name and average rating into them and loads the logo. The logo
 * is fetched by URL through the shared Universal Image Loader instance, and a default drawable
 * stands in when the URL is empty or loading fails. init depends on the cached views, so it can
 * only run after construction.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;

public class ProducerListViewItem extends RelativeLayout {

    private ImageView mIvProducerImg;
    private TextView mTvProducerName;
    private TextView mTvProducerCategory;
    private TextView mTvProducerCity;
    private RatingBar mRbProducerRating;

    public ProducerListViewItem(Context context) {
        this(context, null);
    }

    public ProducerListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadViews(context, attributeSet);
    }

    public ProducerListViewItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadViews(context, attributeSet);
    }

    private void loadViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.favorite_producer_listview_item, this);
        mIvProducerImg = (ImageView) findViewById(R.id.civ_favorite_producer_logo);
        mTvProducerName = (TextView) findViewById(R.id.tv_product_name);
        mTvProducerCategory = (TextView) findViewById(R.id.tv_producer_category);
        mTvProducerCity = (TextView) findViewById(R.id.tv_producer_city);
        mRbProducerRating = (RatingBar) findViewById(R.id.rb_producer_avg_rating);

    }

    public void init(Producer producer) {
        mTvProducerName.setText(producer.getName());
        mTvProducerCity.setText(producer.getArea());
        // The category supplies a string resource id that is resolved here, so the producer must
        // have a category; a null one would throw a NullPointerException.
        mTvProducerCategory.setText(getResources().getString(producer.getCategory().getCategoryNameRes()));
        mRbProducerRating.setRating(producer.getAvgRating());
        String logoUrl = producer.getBasicImageUrl();
        // TextUtils.isEmpty is true for both null and "", so either case skips the loader and
        // shows the default drawable.
        if (!TextUtils.isEmpty(logoUrl)) {
            // resetViewBeforeLoading clears the image first, so a reused row does not show the
            // previous producer's logo while the new one loads. Images are kept in the memory
            // cache only, not on disk.
            ImageLoader.getInstance().displayImage(logoUrl, mIvProducerImg,
                    new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .cacheInMemory(true)
                            .cacheOnDisk(false)
                            .build(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // Runs after the superclass listener and replaces whatever the loader
                            // left in the view with the default profile drawable.
                            mIvProducerImg.setImageResource(R.drawable.default_profile);
                        }
                    });
        } else {
            mIvProducerImg.setImageResource(R.drawable.default_profile);
        }
    }
}
