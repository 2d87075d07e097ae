/*
 * Binds each CategoryModel to a CategoryGridItem in the multi-select grid, showing the category's
 * name, read from a string resource, and its icon.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import gr.evbetro.greeksdoeatbetter.io.models.CategoryModel;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.MultiSelectAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.CategoryGridItem;

public class CategoriesMultiSelectGridAdapter extends MultiSelectAdapter<CategoryModel, CategoryGridItem> {

    public CategoriesMultiSelectGridAdapter() {
        super(CategoryGridItem.class);
    }

    @Override
    protected void initItemView(CategoryGridItem view, CategoryModel item, int position) {
        view.init(view.getResources().getString(item.getCategory().getCategoryNameRes()),
                item.getCategory().getIcRes());
        // Only enabled items get a ListViewArrayAdapter.OnClickRedirector built with their
        // position. Disabled items get null, so a recycled view keeps no listener from an earlier
        // item.
        view.setOnClickListener(item.isEnabled() ? new ListViewArrayAdapter.OnClickRedirector(position) : null);
        view.setEnabled(item.isEnabled());
    }
}
