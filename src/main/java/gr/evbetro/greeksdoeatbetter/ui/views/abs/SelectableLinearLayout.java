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

    /**
     * GridView and TwoWayView reset the selected state of each child they lay out, so the
     * adapters' mark is kept as the activated state, which they leave alone.
     */
    @Override
    public void setSelected(boolean selected) {
        setActivated(selected);
    }

    protected abstract void loadViews(Context context, AttributeSet attrs);
}
