/*
 * Spinner adapter that draws both the closed spinner and its open list with one custom row layout,
 * and can show a header text above the first row only.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;

import java.util.List;

public class DropDownAdapter<T> extends ArrayAdapter<T>{

    private LayoutInflater mInflater;
    private String mHeader;

    public DropDownAdapter(Context ctx, List<T> data, String header) {
        // The simple_spinner_item layout given here is not used for drawing, because getView hands
        // every call to getDropDownView.
        super(ctx, android.R.layout.simple_spinner_item, data);
        mInflater = LayoutInflater.from(ctx);
        mHeader = header;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two TextViews are cached in a ViewHolder tag. A recycled
        // row reuses that tag instead of looking the views up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drop_down_list_item, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.tv_header);
            holder.label = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T item = getItem(position);
        // For a null item nothing is set, so a recycled row keeps its earlier texts.
        if (item != null) {
            holder.label.setText(item.toString());
            // Every other row hides the header with GONE, so a recycled first-row view does not
            // show it elsewhere.
            if (position == 0 && !TextUtils.isEmpty(mHeader)) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(mHeader);
            } else holder.header.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getDropDownView(i, view, viewGroup);
    }

    private class ViewHolder {
        private TextView header;
        private TextView label;
    }
}
