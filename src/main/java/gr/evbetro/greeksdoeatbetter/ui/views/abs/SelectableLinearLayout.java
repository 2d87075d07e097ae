package gr.evbetro.greeksdoeatbetter.ui.views.abs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of the single and multi select adapters, which mark it with setSelected and setEnabled. The
 * constructors call loadViews, where subclasses inflate and look up their children.
 */
public abstract class SelectableLinearLayout extends LinearLayout {

    public SelectableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context, attrs);
    }

    public SelectableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadViews(context, attrs);
    }

    protected abstract void loadViews(Context context, AttributeSet attrs);
}
