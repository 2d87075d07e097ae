/*
 * Lets the user select any number of items in a list, keeping the selected flag on each model item
 * rather than in the adapter. setSelectedPosition flips one item's flag and refreshes, and getView
 * copies the item's selected and enabled flags onto its row view after the subclass binds it. The
 * count and item getters scan the whole list each time.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters.abs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import gr.evbetro.greeksdoeatbetter.io.models.abs.SelectEnableModel;
import gr.evbetro.greeksdoeatbetter.ui.views.abs.SelectableLinearLayout;

import java.util.ArrayList;

public abstract class MultiSelectAdapter<D extends SelectEnableModel, V extends SelectableLinearLayout> extends ListViewArrayAdapter<D, V> {

	public MultiSelectAdapter( Class<V> viewClass ) {
		super( viewClass );
	}

	@Override
    public V getView( int position, View convertView, ViewGroup parent ) {
	    V v = super.getView( position, convertView, parent );
	    D item = getItem( position );
	    if (item != null) {
	    	// Set after initItemView so the item's flags win over anything the subclass set.
	    	v.setSelected( item.isSelected() );
	    	v.setEnabled( item.isEnabled() );
	    }
	    return v;
    }

	public void setSelectedPosition( int position ) {
		// -1 means no row, so it is ignored; the enabled flag is not checked here.
		if (mItems != null && -1 != position) {
			D d = mItems.get( position );
			d.setSelected( !d.isSelected() );
			notifyDataSetChanged();
		}
	}

	public int getSelectedCount() {
		int count = 0;
		if ( mItems != null ) {
			for ( D d : mItems ) {
				if ( d.isSelected() ) {
					count++;
				}
			}
		}
		return count;
	}

	@NonNull
	public ArrayList<D> getSelectedItems() {
		ArrayList<D> selectedItems = new ArrayList<D>();
		if ( mItems != null ) {
			for ( D d : mItems ) {
				if ( d.isSelected() ) {
					selectedItems.add( d );
				}
			}
		}
		return selectedItems;
	}
}
