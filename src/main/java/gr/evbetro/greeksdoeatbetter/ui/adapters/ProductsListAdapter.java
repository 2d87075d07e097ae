/*
 * Binds each Product to a ProductListViewItem, passing its name, its average rating, and its
 * category's icon and name resource ids, which are passed as ids and not resolved here.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.ProductListViewItem;

public class ProductsListAdapter extends ListViewArrayAdapter<Product, ProductListViewItem> {

    public ProductsListAdapter() {
        super(ProductListViewItem.class);
    }

    @Override
    protected void initItemView(ProductListViewItem view, Product item, int position) {
        view.init(item.getName(), item.getAvgRating(),
                item.getCategory().getIcRes(), item.getCategory().getCategoryNameRes());
    }
}
