/*
 * Displays one or two images loaded from URLs, with a shared progress bar shown while they load.
 * newInstance keeps at most the first two non-empty URLs in the arguments. onViewCreated reads
 * them back, picks the single or the two-image layout by how many there are, and starts each load
 * through the ImageLoader singleton. Every load reports to mImageLoadingListener, which counts
 * finished loads against the expected count to decide when to hide the bar.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import gr.evbetro.greeksdoeatbetter.R;

import java.util.ArrayList;

public class ProductProducerImageFragment extends Fragment {

    private static final String ARGS_KEY_IMAGE_URLS = "key_image_urls";

    private ProgressBar mPbImages;
    private ImageView mIvSingle, mIvDouble1, mIvDouble2;

    /**
     * mImagesCount is the number of loads started (1 or 2). mLoadedImagesCount is raised by the
     * listener and reset to 0 in onViewCreated, so a recreated view starts counting from zero.
     */
    private int mImagesCount, mLoadedImagesCount;

    public static ProductProducerImageFragment newInstance(String[] imageUrls) {
        ProductProducerImageFragment fragment = new ProductProducerImageFragment();
        Bundle args = new Bundle();
        ArrayList<String> urls = new ArrayList<String>();
        // Only indexes 0 and 1 are looked at, and empty entries are dropped. For example, {"",
        // "b"} gives ["b"] and so the single-image layout, while {"a", "b", "c"} keeps just a and
        // b.
        if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {
            urls.add(imageUrls[0]);
        }
        if (imageUrls != null && imageUrls.length > 1 && !TextUtils.isEmpty(imageUrls[1])) {
            urls.add(imageUrls[1]);
        }
        if (urls.size() > 0) {
            args.putStringArrayList(ARGS_KEY_IMAGE_URLS, urls);
            fragment.setArguments(args);
        } else {
            // Thrown for a null or empty array, or when both of the first two entries are empty,
            // so stored arguments always hold one or two URLs.
            throw new IndexOutOfBoundsException("wrong urls count");
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_producer_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIvSingle = (ImageView) view.findViewById(R.id.iv_single);
        mIvDouble1 = (ImageView) view.findViewById(R.id.iv_double_1);
        mIvDouble2 = (ImageView) view.findViewById(R.id.iv_double_2);
        mPbImages = (ProgressBar) view.findViewById(R.id.pb_image);

        // Depends on the arguments set by newInstance; a fragment built any other way has no
        // arguments here.
        ArrayList<String> urls = getArguments().getStringArrayList(ARGS_KEY_IMAGE_URLS);

        if (urls != null && urls.size() > 0) {
            if (urls.size() == 1) {
                mImagesCount = 1;
                mLoadedImagesCount = 0;
                mIvSingle.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(urls.get(0), mIvSingle, mImageLoadingListener);
            } else {
                mImagesCount = 2;
                mLoadedImagesCount = 0;
                // The two-image layout only hides the single view; the two double views keep the
                // visibility set in the layout.
                mIvSingle.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(urls.get(0), mIvDouble1, mImageLoadingListener);
                ImageLoader.getInstance().displayImage(urls.get(1), mIvDouble2, mImageLoadingListener);
            }
        }
    }

    /**
     * One listener serves every displayImage call, so its callbacks share the counters and the
     * single progress bar.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String s, View view) {
            mPbImages.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            mPbImages.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            mLoadedImagesCount++;
            // With two images, the first completion makes the count 1 of 2 and the bar stays. The
            // second makes it 2 == 2 and hides the bar.
            if (mLoadedImagesCount == mImagesCount) {
                mPbImages.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            mPbImages.setVisibility(View.GONE);
        }
    };
}
