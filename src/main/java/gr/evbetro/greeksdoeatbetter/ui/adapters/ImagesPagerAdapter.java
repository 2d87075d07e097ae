/*
 * Shows image URLs two per page, and each page is a ProductProducerImageFragment built from that
 * page's URLs. setupData pads the URL list so every page holds exactly two entries.
 * instantiateItem stores each new fragment in a SparseArray by position before the superclass asks
 * getItem for it, and destroyItem removes it again.
 */
package gr.evbetro.greeksdoeatbetter.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import gr.evbetro.greeksdoeatbetter.fragments.ProductProducerImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ImagesPagerAdapter extends FragmentStatePagerAdapter {

    private static final int MAX_COUNT_IMAGES_ON_PAGE = 2;

    private int mPagesCount = 0;
    private ViewPager mPager;
    private SparseArray<Fragment> mFragmentPages;
    private List<String> mImageUrls;

    /**
     * Creates a new ImagesPagerAdapter and sets the given pager adapter
     * to the view pager.
     * @param pager ViewPager to set the pager adapter to.
     * @param fm Fragment manager to manage creation of the fragments
     * in the pager adapter.
     * @param imgUrls {@link List} of Strings with the images URLs.
     */
    public ImagesPagerAdapter(ViewPager pager, FragmentManager fm, List<String> imgUrls) {
        super(fm);
        // Data is set up before the adapter is attached, so getCount already holds the page count
        // when the pager first asks for it.
        setupData(imgUrls);
        mPager = pager;
        mPager.setCurrentItem(0);
        mPager.setAdapter(this);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentPages.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String[] urlsOnPage = new String[MAX_COUNT_IMAGES_ON_PAGE];
        for (int i=0; i<MAX_COUNT_IMAGES_ON_PAGE; i++) {
            // Page p reads indices 2p and 2p+1, and the padding from setupData keeps the last
            // index in range. For example, page 2 of five images reads indices 4 and 5, and index
            // 5 is null.
            final int index = (position * MAX_COUNT_IMAGES_ON_PAGE) + i;
            urlsOnPage[i] = mImageUrls.get(index);
        }
        mFragmentPages.put(position, ProductProducerImageFragment.newInstance(urlsOnPage));
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int index) {
        return mFragmentPages.get(index);
    }

    @Override
    public int getCount() {
        return mPagesCount;
    }

    private void setupData(List<String> imgUrls) {
        // For a null or empty list nothing is set: the page count stays 0 and mFragmentPages stays
        // null, which isEmpty treats as empty.
        if (imgUrls != null && imgUrls.size() > 0) {
            mImageUrls = new ArrayList<>(imgUrls);
            final int imgCount = imgUrls.size();
            final int lastPageImages;
            if (imgCount < MAX_COUNT_IMAGES_ON_PAGE) {
                lastPageImages = imgCount;
                mPagesCount = 1;
            } else {
                // Example: 5 images give a remainder of 1 and 5/2+1 = 3 pages, and one null is
                // then added to reach 6 entries. 4 images give 2 pages and no padding.
                lastPageImages = imgCount % MAX_COUNT_IMAGES_ON_PAGE;
                mPagesCount = (imgCount / MAX_COUNT_IMAGES_ON_PAGE) + (lastPageImages == 0 ? 0 : 1);
            }

            if (lastPageImages > 0) {
                final int paddingCount = MAX_COUNT_IMAGES_ON_PAGE-lastPageImages;
                for (int j=0; j<paddingCount; j++) {
                    mImageUrls.add(null);
                }
            }
            mFragmentPages = new SparseArray<>(mPagesCount);
        }
    }

    public boolean isEmpty() {
        return mFragmentPages == null || mFragmentPages.size() == 0;
    }
}
