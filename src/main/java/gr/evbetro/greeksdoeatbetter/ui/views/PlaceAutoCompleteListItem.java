/*
 * A list row that inflates its layout into itself and shows one place description string set
 * through init.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;

public class PlaceAutoCompleteListItem extends RelativeLayout {

    private TextView mTvPlaceDescription;

    public PlaceAutoCompleteListItem(Context context) {
        this(context, null);
    }

    public PlaceAutoCompleteListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadViews(context, attributeSet);
    }

    public PlaceAutoCompleteListItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadViews(context, attributeSet);
    }

    private void loadViews(Context context, AttributeSet attributeSet) {
        // Inflating with this as root makes the layout's views children of this RelativeLayout.
        // Every constructor runs this, so mTvPlaceDescription exists before init is called.
        LayoutInflater.from(context).inflate(R.layout.place_autocomlete_list_item, this);
        mTvPlaceDescription = (TextView) findViewById(R.id.tv_place_description);
    }

    /**
     * Overwrites the text on each call, so a reused row can show another place.
     */
    public void init(String placeDesc) {
        mTvPlaceDescription.setText(placeDesc);
    }
}
