package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager inflated from the details layouts (vp_product_images, vp_producer_images) and handed to
 * ImagesPagerAdapter as a plain ViewPager.
 */
public class ViewPagerSmooth extends ViewPager {

    public ViewPagerSmooth(Context context) {
        super(context);
    }

    public ViewPagerSmooth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
