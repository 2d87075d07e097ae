/*
 * Adapts a list of items to views for ListView-style widgets, building each row view by reflection
 * from a class given at construction and handing it to initItemView to fill. The list is held by
 * reference, so clear and sort change the caller's list in place. setData stores silently while
 * updateData and clear also refresh the views. OnClickRedirector lets child views in a row report
 * clicks, with their row position, to a single listener.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters.abs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ListViewArrayAdapter<D, V extends View> extends BaseAdapter {

	protected List<D> mItems;

	private Class<V>						mViewClass;
	private ListViewArrayAdapter.OnViewInItemClickListener	mOnViewInItemClickListener;

	public ListViewArrayAdapter( Class<V> viewClass ) {
		mViewClass = viewClass;
	}

	public void setData( List<D> items ) {
		mItems = items;
	}

	public void updateData( List<D> items ) {
		mItems = items;
		notifyDataSetChanged();
	}

	public void clear() {
		// BaseAdapter.isEmpty() is getCount() == 0, so a null list is never touched.
		if (!isEmpty()) {
			mItems.clear();
			notifyDataSetChanged();
		}
	}

	@Override
    public int getCount() {
	    return mItems == null ? 0 : mItems.size();
    }

	@Override
    public D getItem( int position ) {
	    return mItems != null && position >= 0 && position < mItems.size() ? mItems.get( position ) : null;
    }

	@Override
    public long getItemId( int position ) {
	    // Positions double as ids, so ids are not stable across sorting.
	    return position;
    }

	@Override
	@SuppressWarnings("unchecked")
    public V getView( int position, View convertView, ViewGroup parent ) {
		// A recycled view is cast unchecked; the widget is expected to pass back only views this
		// adapter made.
		V v = (V) convertView;
		try {
			if (v == null) {
				// Needs a constructor of V taking a Context; a failure is printed and the current
				// v, possibly null, is returned.
				v = mViewClass.getDeclaredConstructor(Context.class).newInstance(parent.getContext());
			}

			D item = getItem(position);
			if (item != null) {
				initItemView(v, item, position);
			}
		} catch (Exception e) {
	        e.printStackTrace();
        }
	    return v;
    }

	protected void sort( Comparator<D> comparator ) {
		// Skips the refresh when there is nothing to sort.
		if (mItems != null && mItems.size() > 0) {
			Collections.sort(mItems, comparator);
			notifyDataSetChanged();
		}
	}

	protected abstract void initItemView( V view, D item, int position );

	public void setOnViewInItemClickListener( ListViewArrayAdapter.OnViewInItemClickListener listener ) {
		mOnViewInItemClickListener = listener;
	}

	public List<D> getItems() {
		return mItems;
	}

	/**
	 * The listener is looked up on each click, so one set after binding is still reached.
	 */
	public class OnClickRedirector implements View.OnClickListener {

		private int itemPosition;

		public OnClickRedirector( int itemsPosition ) {
			this.itemPosition = itemsPosition;
		}

		@Override
		public void onClick( View v ) {
			if ( mOnViewInItemClickListener != null ) {
				mOnViewInItemClickListener.onViewInItemClick( v, itemPosition );
			}
		}
	}

	public static interface OnViewInItemClickListener {
		public void onViewInItemClick( View view, int position );
	}

}
