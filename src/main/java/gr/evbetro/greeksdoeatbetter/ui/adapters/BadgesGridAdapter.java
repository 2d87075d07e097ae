/*
 * Binds each BadgeModel to a BadgeGridViewItem, showing the badge's icon and its name, which is
 * read from a string resource through the view's resources.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import gr.evbetro.greeksdoeatbetter.io.models.BadgeModel;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.BadgeGridViewItem;

public class BadgesGridAdapter extends ArrayAdapter<BadgeModel, BadgeGridViewItem> {

    public BadgesGridAdapter() {
        super(BadgeGridViewItem.class);
    }

    @Override
    protected void initItemView(BadgeGridViewItem view, BadgeModel item, int position) {
        int iconId;
        // A badge the user holds shows its enabled image, and any other badge shows the disabled
        // one.
        if (item.getHasBadge()) {
            iconId = item.getBadge().getImgEnable();
        } else {
            iconId = item.getBadge().getImgDisable();
        }
        view.init(iconId, view.getResources().getString(item.getBadge().getBadgeName()));
    }
}
