package gr.evbetro.greeksdoeatbetter.ui.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Asks for the next page when the end of the list comes within mVisibleThreshold items of the
 * visible range. Subclasses load the data in onLoadMore.
 */
public abstract class EndlessScrollRecyclerListener extends RecyclerView.OnScrollListener {

    private int mVisibleThreshold = 5;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = false;
    private int mStartingPageIndex = 0;
    private LinearLayoutManager mLinearLayoutManager;
    private boolean mBottomReached = false;

    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;

    /**
     *
     * @param llm The linear layout manager used.
     * @param visibleThreshold The threshold representing the model page size.
     * @param startingIndex The starting index for the models pagination.
     */
    public EndlessScrollRecyclerListener(LinearLayoutManager llm, int visibleThreshold, int startingIndex) {
        mLinearLayoutManager = llm;
        mVisibleThreshold = visibleThreshold;
        mStartingPageIndex = startingIndex;
        mCurrentPage = startingIndex;
    }

    /**
     *
     * @param llm The linear layout manager used.
     * @param visibleThreshold The threshold representing the model page size.
     */
    public EndlessScrollRecyclerListener(LinearLayoutManager llm, int visibleThreshold) {
        this(llm, visibleThreshold, 0);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The counts are kept in fields so onScrollStateChanged can compare them. The recycler
        // view must have an adapter set.
        mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        mVisibleItemCount = recyclerView.getChildCount();
        mTotalItemCount = recyclerView.getAdapter().getItemCount();

        // Sometimes we need to reset the index,
        // like when the rv is scrolled to the top after a refresh.
        if (mTotalItemCount < mPreviousTotalItemCount) {
            this.mCurrentPage = this.mStartingPageIndex;
            this.mPreviousTotalItemCount = mTotalItemCount;
            // An empty list counts as a load in progress, so the next growth is taken as the
            // starting page arriving.
            if (mTotalItemCount == 0) {
                this.mLoading = true;
            }
        }
        // If it’s still loading, and we have
        // loaded more items than we had before, we conclude it is done.
        if (mLoading && (mTotalItemCount > mPreviousTotalItemCount)) {
            mLoading = false;
            mPreviousTotalItemCount = mTotalItemCount;
            mCurrentPage++;
        }
        // Example: with 20 items, 6 visible, the first visible at 10 and a threshold of 5, 20 - 6
        // = 14 <= 15, so page mCurrentPage + 1 is requested.
        if (!mLoading && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + mVisibleThreshold)) {
            // Close enough to the end: request the next page.
            onLoadMore(mCurrentPage + 1, mTotalItemCount);
            // mLoading stays true until the item count grows, so at most one request is made per
            // page.
            mLoading = true;
        }

        //Check if the bottom of the view is reached..
        View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (view != null) {
            final int diff = (view.getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY()));

            // if diff is zero or less, then the bottom has been reached
            mBottomReached = diff <= 0;
        }else {
            mBottomReached = false;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        //We need to keep track if the recycler view has reached bottom so that if it keeps scrolling when it reaches the bottom we won't run into loop
        //If there was no item added and elements count is the same,
        // then the recycler view has reached the bottom and we need to check if the recycler view is settling
        if(mLoading && mPreviousTotalItemCount == mTotalItemCount && mBottomReached && newState == RecyclerView.SCROLL_STATE_SETTLING){
            // Zeroing the previous count makes the next onScrolled treat the current items as new
            // and clear mLoading. The page is capped at total / threshold, e.g. 23 items with a
            // threshold of 5 gives 4.
            mPreviousTotalItemCount = 0;
            int realPagesCount = mTotalItemCount / mVisibleThreshold;
            if(mCurrentPage > realPagesCount)mCurrentPage = realPagesCount;
            // Rerun the checks at once so a new page can be requested without another scroll.
            onScrolled(recyclerView, 0, 0);
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);
}
