/*
 * Feeds a RecyclerView from a list, creating holders by reflection and letting each holder bind
 * its own item. setData, updateData and addData copy the incoming items into a
 * CopyOnWriteArrayList, so the caller's list is not changed by clear or sort. A progress flag can
 * show a spinner on the last row while more data loads; any data call clears it again. Item clicks
 * reach one listener through an OnClickRedirector that carries the bound position.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters.abs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import gr.evbetro.greeksdoeatbetter.ui.views.abs.RecyclerViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecyclerViewArrayAdapter<D, VH extends RecyclerViewHolder> extends RecyclerView.Adapter<VH> {

	protected List<D> mItems;
	private Class<VH> mViewsHolderClass;

	private RecyclerViewArrayAdapter.OnViewInItemClickListener	mOnViewInItemClickListener;

	/**
	 * Shown only on the last row, and only by holders that implement
	 * RecyclerItemProgressVisibilityListener.
	 */
	private boolean showProgress = false;

	public RecyclerViewArrayAdapter( Class<VH> viewHolderClass ) {
		mViewsHolderClass = viewHolderClass;
	}

	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public VH onCreateViewHolder( ViewGroup viewGroup, int viewType ) {
		VH viewHolder;
		try {
			// The holder class needs a constructor taking the parent ViewGroup; on failure null is
			// returned.
			viewHolder = mViewsHolderClass.getDeclaredConstructor( ViewGroup.class ).newInstance( viewGroup );
		} catch ( Exception e ) {
			e.printStackTrace();
			viewHolder = null;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder( VH vh, int position ) {
		D item = mItems.get( position );
		if ( vh != null && item != null ) {
			// Evaluated at each bind, so a row that stops being last loses its spinner on the next
			// rebind.
			changeItemProgressVisibility(vh, position);
			if ( mOnViewInItemClickListener != null ) {
				// The redirector is attached only if a listener exists at bind time; a listener
				// set later needs a rebind to take effect.
				vh.setOnViewsInItemClickListener(new OnClickRedirector(position));
			}
			vh.bindData( item, position );
		}
	}

	@Override
	public void onAttachedToRecyclerView( RecyclerView recyclerView ) {
		super.onAttachedToRecyclerView( recyclerView );
	}

	protected void sort( Comparator<D> comparator ) {
		if ( mItems != null && mItems.size() > 0 ) {
			Collections.sort( mItems, comparator );
			notifyDataSetChanged();
		}
	}

	private void changeItemProgressVisibility( VH vh, int position ) {
		if ( vh instanceof RecyclerViewHolder.RecyclerItemProgressVisibilityListener ) {
			( (RecyclerViewHolder.RecyclerItemProgressVisibilityListener) vh ).setProgressVisible( showProgress && position == getItemCount() - 1 );
		}
	}

	public void setOnViewInItemClickListener( RecyclerViewArrayAdapter.OnViewInItemClickListener listener ) {
		mOnViewInItemClickListener = listener;
	}

	public List<D> getItems() {
		return mItems;
	}

	public D getItem( int position ) {
		return mItems != null && position >= 0 && position < mItems.size() ? mItems.get( position ) : null;
	}

	public void setData( List<D> items ) {
		showProgress = false;
		// Copied, so later changes to the caller's list do not reach the adapter.
		mItems = new CopyOnWriteArrayList<D>( items );
	}

	public void updateData( List<D> items ) {
		showProgress = false;
		mItems = new CopyOnWriteArrayList<D>( items );
		notifyDataSetChanged();
	}

	public void addData( List<D> items ) {
		showProgress = false;
		// Appends to the adapter's own copy; with no items yet it starts a fresh copy instead, so
		// addData also works as an initial load.
		if ( mItems != null && mItems.size() > 0 ) {
			mItems.addAll( items );
		} else {
			mItems = new CopyOnWriteArrayList<D>( items );
		}
		notifyDataSetChanged();
	}

	public void showLastItemProgress( boolean show ) {
		showProgress = show;
		// A full refresh so the old last row and the new one both rebind.
		notifyDataSetChanged();
	}

	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	public void clear() {
		if ( !isEmpty() ) {
			// Clears only the adapter's copy made by the data setters.
			mItems.clear();
			notifyDataSetChanged();
		}
	}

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

	public interface OnViewInItemClickListener {
		void onViewInItemClick( View view, int position );
	}
}
