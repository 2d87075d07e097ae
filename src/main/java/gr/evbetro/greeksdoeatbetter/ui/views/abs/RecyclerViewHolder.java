package gr.evbetro.greeksdoeatbetter.ui.views.abs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base holder for RecyclerViewArrayAdapter. Subclasses need a public (ViewGroup parent)
 * constructor, because the adapter builds them by reflection.
 */
public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Set by the adapter before bindData when it has an item click listener; null otherwise.
     */
    protected View.OnClickListener mOnViewsInItemsClickListener;

    public RecyclerViewHolder(ViewGroup itemView) {
        super(itemView);
    }

    public void setOnViewsInItemClickListener(View.OnClickListener listener) {
        mOnViewsInItemsClickListener = listener;
    }

    public abstract void bindData(T item, int position);

    /**
     * Implemented by holders that can show a loading indicator in the last row.
     */
    public interface RecyclerItemProgressVisibilityListener {
        void setProgressVisible(boolean visible);
    }
}
