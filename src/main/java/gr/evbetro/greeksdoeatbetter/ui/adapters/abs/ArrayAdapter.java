/*
 * Adapts a list of items to views for list-style widgets, making each row view by reflection from
 * a class given at construction and leaving subclasses to fill it in through initItemView. getView
 * reuses the recycled view when there is one, otherwise builds a new one, then binds the item if
 * the position is in range. The list is held by reference, so sort reorders the caller's own list.
 * Child views can report clicks through OnClickRedirector to one shared listener, which is read at
 * click time.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters.abs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ArrayAdapter<D, V extends View> extends BaseAdapter {

	protected List<D> mItems;

	private Class<V>							mViewClass;
	private ArrayAdapter.OnViewInItemClickListener	mOnViewInItemClickListener;

	public ArrayAdapter( Class<V> viewClass ) {
		mViewClass = viewClass;
	}

	/**
	 * Stores the list without notifying, for use before the adapter is attached; updateData is the
	 * variant that refreshes views.
	 */
	public void setData( List<D> items ) {
		mItems = items;
	}

	public void updateData( List<D> items ) {
		mItems = items;
		notifyDataSetChanged();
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
	    // Ids are positions, so they change when items are reordered.
	    return position;
    }

	@Override
	@SuppressWarnings("unchecked")
    public V getView( int position, View convertView, ViewGroup parent ) {
		// The recycled view is assumed to be of the type this adapter builds.
		V v = (V) convertView;
		try {
			if (v == null) {
				// V must declare a constructor taking a Context; if construction or binding
				// throws, the exception is printed and the current value of v is returned.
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

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Spinner drop-down rows use the same views as the closed state.
        return getView(position, convertView, parent);
    }

    protected void sort( Comparator<D> comparator ) {
		if (mItems != null && mItems.size() > 0) {
			Collections.sort(mItems, comparator);
			notifyDataSetChanged();
		}
	}

	protected abstract void initItemView( V view, D item, int position );

	public void setOnViewInItemClickListener( ArrayAdapter.OnViewInItemClickListener listener ) {
		mOnViewInItemClickListener = listener;
	}

	public List<D> getItems() {
		return mItems;
	}

	/**
	 * Subclasses attach one per child view in initItemView, fixing the row position when the row
	 * is bound.
	 */
	protected class OnClickRedirector implements View.OnClickListener {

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
