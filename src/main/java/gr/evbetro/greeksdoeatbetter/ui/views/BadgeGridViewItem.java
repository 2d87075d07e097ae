/*
 * Inflates the badge layout into this LinearLayout when it is constructed and keeps its image and
 * title views, so the caller can fill both through init once any constructor has returned.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;

public class BadgeGridViewItem extends LinearLayout {

    private ImageView mIvBadge;

    private TextView mTvTitle;

    public BadgeGridViewItem(Context context) {
        // Passes null attrs on, so loadViews still runs and inflates the layout.
        this(context, null);
    }

    public BadgeGridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context, attrs);
    }

    public BadgeGridViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadViews(context, attrs);
    }

    private void loadViews(Context context, AttributeSet attrs) {
        // Inflating with this as the parent attaches the layout's children to this view, which is
        // why findViewById on this finds them right after.
        LayoutInflater.from(context).inflate(R.layout.badge_grid_item, this);
        mIvBadge = (ImageView) findViewById(R.id.img_badge);
        mTvTitle = (TextView) findViewById(R.id.tv_badge_title);
    }

    /**
     * iconResId must be a drawable resource id.
     */
    public void init(int iconResId,String title){
        mIvBadge.setImageResource(iconResId);
        mTvTitle.setText(title);
    }
}
