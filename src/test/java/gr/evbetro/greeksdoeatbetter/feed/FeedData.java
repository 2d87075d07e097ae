package gr.evbetro.greeksdoeatbetter.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** What the feed tests read on the screens: a list's rows, and views in popup windows. */
final class FeedData {

    private FeedData() {
    }

    /** The recycler's laid-out rows, top to bottom. */
    static List<View> rows(Activity activity, int recyclerId) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            rows.add(recycler.getChildAt(i));
        return rows;
    }

    static int itemCount(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** A shown view with this id in any window, such as a popup's; null when none shows one. */
    static View shownInAnyWindow(int id) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown())
                return view;
        }
        return null;
    }
}
