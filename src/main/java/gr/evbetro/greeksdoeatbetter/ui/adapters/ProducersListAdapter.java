/*
 * Binds each Producer in the list to a ProducerListViewItem, passing the whole model to the view's
 * init.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.ProducerListViewItem;

public class ProducersListAdapter extends ListViewArrayAdapter<Producer, ProducerListViewItem> {

    public ProducersListAdapter() {
        super(ProducerListViewItem.class);
    }

    @Override
    protected void initItemView(ProducerListViewItem view, Producer item, int position) {
        view.init(item);
    }
}
