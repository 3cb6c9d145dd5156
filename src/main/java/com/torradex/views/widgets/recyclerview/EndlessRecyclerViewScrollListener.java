/*
 * Scroll listener for infinite lists on a LinearLayoutManager. On each scroll it compares the
 * adapter's item count with the count at the last load. It calls onLoadMore when the last visible
 * item nears the end, and blocks further calls until the item count grows.
 */
package com.torradex.views.widgets.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    // Sets the starting page index
    private int startingPageIndex = 0;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 3;

    // The current offset index of data you have loaded
    private int currentPage = 0;

    // Layout manager used to find the last visible position and the item count
    private LinearLayoutManager mLinearLayoutManager;

    /*****************************************************************************************************
     * Defines the process for actually loading more data based on page
     *
     * @param page            the page will be loaded next
     * @param totalItemsCount the current total item count
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Pass the same layout manager the RecyclerView uses, since positions and counts are read from
     * it.
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Sets both the page to resume from and the page restored when the list shrinks.
     */
    public void setStartOfPage(int page) {
        currentPage = page;
        startingPageIndex = page;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
        int visibleItemCount = view.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // If the total item count dropped, assume the list is invalidated
            // and should be reset back to initial state
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // Loading is re-armed only when the list is emptied. A partial shrink keeps the
            // current loading flag.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (totalItemCount - visibleItemCount) <= (lastVisibleItemPosition + visibleThreshold)) {
            // The page is incremented before the callback. With the default currentPage of 0, the
            // first call gets page 1; after setStartOfPage(1), it gets page 2.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // No further calls happen until the item count rises above previousTotalItemCount.
            loading = true;
        }
    }


}
