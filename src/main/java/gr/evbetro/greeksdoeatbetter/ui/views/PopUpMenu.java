package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Popup menu anchored to a view. Callers use the support PopupMenu API (inflate, getMenu, show)
 * and implement PopUpMenu.OnMenuItemClickListener, the nested interface inherited from it.
 */
public class PopUpMenu extends PopupMenu {

    public PopUpMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
