/*
 * Shows a circular image and a title for a ProductImageAndTitle in a RecyclerView row. bindData
 * loads the remote image when there is a URL and the local category icon when there is not, and
 * sends clicks on the whole row to the inherited listener.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.ProductImageAndTitle;
import gr.evbetro.greeksdoeatbetter.ui.views.abs.RecyclerViewHolder;

/**
 * RecyclerView's Adapter's view-holder
 * implementation
 */
public class DetailsImageRecyclerViewsHolder extends RecyclerViewHolder<ProductImageAndTitle> {

    private CircleImageView image;

    private TextView title;

    public DetailsImageRecyclerViewsHolder(ViewGroup root) {
        // With attachToRoot false, root only supplies the layout params and RecyclerView attaches
        // the row.
        super((ViewGroup) LayoutInflater.from(root.getContext())
                .inflate(R.layout.details_image_list_item, root, false));
        image = (CircleImageView) itemView.findViewById(R.id.iv_image_item);
        title = (TextView) itemView.findViewById(R.id.tv_image_title);
    }

    @Override
    public void bindData(ProductImageAndTitle item, int position) {
        // A null or empty URL falls back to the icon resource. Otherwise Universal Image Loader
        // fetches the URL asynchronously into the view using its default options.
        if (TextUtils.isEmpty(item.getImageUrl())){
            image.setImageResource(item.getCategoryIconId());
        } else {
            ImageLoader.getInstance().displayImage(item.getImageUrl(), image);
        }
        itemView.setOnClickListener(mOnViewsInItemsClickListener);
        title.setText(item.getTitle());
    }
}
