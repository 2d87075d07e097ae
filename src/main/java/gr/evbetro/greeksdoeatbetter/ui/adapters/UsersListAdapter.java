/*
 * Binds User rows that have a follow button and keeps a map from each user's email to their list
 * position. The map is rebuilt on every updateData and also updated as rows are bound.
 * updateClickedItem shows the progress view in the row of a clicked view.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import android.view.View;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.ui.adapters.abs.ListViewArrayAdapter;
import gr.evbetro.greeksdoeatbetter.ui.views.UserListViewItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersListAdapter extends ListViewArrayAdapter<User, UserListViewItem> {

    private String mCurrentUserEmail;
    private Map<String, Integer> mMailPositionMap;

    public UsersListAdapter() {
        super(UserListViewItem.class);
    }

    @Override
    protected void initItemView(UserListViewItem view, User item, int position) {
        if (mMailPositionMap == null) mMailPositionMap = new HashMap<>();
        // Rows bound before any updateData still get an entry. For a duplicate email, the map
        // keeps the position bound last.
        mMailPositionMap.put(item.getEmail(), position);

        // Rows are initialised only after a current user email is set, and isMine compares that
        // email with the signed-in profile's email.
        if (mCurrentUserEmail != null) {
            final boolean isMine = mCurrentUserEmail.equals(UserProfile.getInstance().getEmail());
            view.init(item, isMine);
        }

        view.setOnFollowClickListener(new ListViewArrayAdapter.OnClickRedirector(position));
    }

    @Override
    public void updateData(List<User> data) {
        super.updateData(data);
        if (mMailPositionMap == null) {
            mMailPositionMap = new HashMap<>();
        }
        // Positions follow the order of data, starting at 0. Entries from an earlier list are
        // dropped.
        mMailPositionMap.clear();
        int i=0;
        for (User usr : data) {
            mMailPositionMap.put(usr.getEmail(), i++);
        }
    }

    public Map<String, Integer> getMailPositionMap() {
        return mMailPositionMap;
    }

    public void setCurrentUserEmail(String mail) {
        mCurrentUserEmail = mail;
    }

    /**
     * Goes two parents up from the clicked view to the row that holds the follow/unfollow progress
     * view, and makes that view visible.
     */
    public void updateClickedItem(View v) {
        ((View)v.getParent().getParent()).findViewById(R.id.lt_follow_unfollow_progress).setVisibility(View.VISIBLE);
    }
}
