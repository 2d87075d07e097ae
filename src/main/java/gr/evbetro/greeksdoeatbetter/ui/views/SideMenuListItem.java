/*
 * A side menu row that inflates its layout and shows a title string with an icon drawn to the left
 * of the text.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;

public class SideMenuListItem extends FrameLayout {

    private TextView mTitle;

    public SideMenuListItem(Context context) {
        this(context, null);
    }

    public SideMenuListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadViews(context, attributeSet);
    }

    public SideMenuListItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadViews(context, attributeSet);
    }

    private void loadViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.side_menu_list_item, this);
        mTitle = (TextView) findViewById(R.id.tv_side_menu_title);
    }

    public void init(int menuTitleResId, int menuItemIconResId) {
        // menuTitleResId must be a string resource; it is resolved here, not passed as raw text.
        mTitle.setText(getResources().getString(menuTitleResId));
        // The four arguments are left, top, right and bottom. The icon goes in the left slot at
        // its intrinsic size, and 0 in the other slots means no drawable there.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(menuItemIconResId, 0, 0, 0);
    }
}
