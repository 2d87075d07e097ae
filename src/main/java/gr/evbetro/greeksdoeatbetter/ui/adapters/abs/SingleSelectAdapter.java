/*
 * Keeps at most one item selected in a list, holding the choice both as a selected flag on each
 * model item and as a cached index. The index is rebuilt from the flags whenever new data arrives
 * and refreshed as selected rows are drawn, so setSelectedPosition can deselect the old item
 * before selecting the new one. When isOneItemAlwaysSelected is set, tapping the current row does
 * nothing instead of clearing it. getSelectedItem range-checks the cached index against the list.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters.abs;

import android.view.View;
import android.view.ViewGroup;

import gr.evbetro.greeksdoeatbetter.io.models.abs.SelectEnableModel;
import gr.evbetro.greeksdoeatbetter.ui.views.abs.SelectableLinearLayout;

import java.util.List;

public abstract class SingleSelectAdapter<D extends SelectEnableModel, V extends SelectableLinearLayout> extends ListViewArrayAdapter<D, V> {

	/**
	 * -1 means no selection.
	 */
	private int mSelectedPosition = -1;
    private boolean isOneItemAlwaysSelected = false;

	public SingleSelectAdapter( Class<V> viewClass ) {
		super( viewClass );
	}

	@Override
	public void setData( List<D> items ) {
		// Done before the list is stored so the index matches the new items from the start.
		setSelectedPositionFrom( items );
		super.setData( items );
	}

	@Override
	public void updateData( List<D> items ) {
		setSelectedPositionFrom( items );
		super.updateData( items );
	}

	/**
	 * Cleared because the old index may not fit the new list, then restored from an item flagged
	 * as selected, so a selected item not yet drawn is still deselected later.
	 */
	private void setSelectedPositionFrom( List<D> items ) {
		mSelectedPosition = -1;
		for ( int i = 0; items != null && i < items.size(); i++ )
			if ( items.get( i ).isSelected() ) mSelectedPosition = i;
	}

	@Override
	public V getView( int position, View convertView, ViewGroup parent ) {
		V v = super.getView( position, convertView, parent );
		D item = getItem( position );
		if (item != null) {
			v.setSelected( item.isSelected() );
			v.setEnabled( item.isEnabled() );
			// Keeps the cached index in step with a flag changed outside this adapter once its row
			// is drawn.
			if ( item.isSelected() )
				mSelectedPosition = position;
		}
	    return v;
    }

	public void setSelectedPosition( int position ) {
		if ( mItems != null ) {
            // With the always-selected mode on, re-selecting the current row is ignored so the
            // selection cannot be toggled off.
            if ( !isOneItemAlwaysSelected || mSelectedPosition != position ) {
                // A disabled item cannot be chosen; -1 is accepted as a request to clear.
                if ( -1 == position || mItems.get( position ).isEnabled() ) {
                    if ( -1 != mSelectedPosition ) {
                        D d = mItems.get( mSelectedPosition );
                        d.setSelected( false );
                    }
                    // Example: index 2, tap 5: item 2 is cleared, item 5 is set and the index
                    // becomes 5. Tap 2 again with the mode off: item 2 is cleared and this branch
                    // is skipped, so the index goes to -1 and the tap toggles the selection off.
                    if ( mSelectedPosition != position && -1 != position ) {
                        D d = mItems.get( position );
                        d.setSelected( true );
                        mSelectedPosition = position;
                    } else if ( !isOneItemAlwaysSelected ) {
                        mSelectedPosition = -1;
                    }

                    notifyDataSetChanged();
                }
            }
		} else {
			// With no list there is nothing selected.
			mSelectedPosition = -1;
		}
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public D getSelectedItem() {
		return mItems != null && mSelectedPosition >= 0 && mSelectedPosition < mItems.size() ? mItems.get( mSelectedPosition ) : null;
	}

    public boolean isOneItemAlwaysSelected() {
        return isOneItemAlwaysSelected;
    }

    /**
     * Only affects later calls to setSelectedPosition; it does not select anything by itself.
     */
    public void setOneItemAlwaysSelected(boolean isOneItemAlwaysSelected) {
        this.isOneItemAlwaysSelected = isOneItemAlwaysSelected;
    }
}
