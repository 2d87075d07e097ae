/*
 * A selectable grid cell that shows a category icon and name. The constructors only call the base
 * class and the view lookups live in the loadViews override, so init depends on that override
 * having filled both fields.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.ui.views.abs.SelectableLinearLayout;

public class CategoryGridItem extends SelectableLinearLayout {

    private ImageView ivProductType;

    private TextView tvProductType;

    public CategoryGridItem(Context context) {
        this(context, null);
    }

    public CategoryGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryGridItem(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    protected void loadViews(Context context, AttributeSet attrs) {
        // Inflating with this as the parent makes the icon and text children of this layout, so
        // the lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.category_grid_item, this);
        ivProductType = (ImageView) findViewById(R.id.iv_entity_category);
        tvProductType = (TextView) findViewById(R.id.tv_category);
    }

    /**
     * Takes the name first and the icon id second, the reverse of BadgeGridViewItem.init.
     */
    public void init(String name,int icResId) {
        tvProductType.setText(name);
        ivProductType.setImageResource(icResId);
    }
}
