package com.nortazo.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Calls onLoadMore once when the last visible row comes within visibleThreshold rows of the end
 * of the list, then waits until the list has grown (the page arrived) before it can fire again.
 * If the list shrinks (it was reloaded), paging starts over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = EndlessScrollListener.class.getSimpleName();

    private final LinearLayoutManager layoutManager;
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that the first scroll does not fire. The first onScrolled that sees items
     * counts them as the arrived page and clears the flag.
     */
    private boolean loading = true;
    private final int startingPageIndex = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // the list was reloaded with fewer items: start over
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex;
            previousTotalItemCount = totalItemCount;
            // An emptied list stays loading until items appear. A list that shrank but still has
            // items may fire at once if its end is in view.
            loading = totalItemCount == 0;
        }
        // the list has grown: the page asked for has arrived
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: with 20 items and a threshold of 5, this fires once the last visible position
        // is 16 or more.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            // Pages count up from startingPageIndex, so the first call gets page 1.
            currentPage++;
            loading = true;
            Log.d(TAG, "onScrolled: loading page " + currentPage);
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /** Forgets the pages loaded so far, for a list that is filled again from the start. */
    public void resetState() {
        // With the count at 0 and loading set, the next onScrolled that sees items counts them as
        // the first page instead of firing.
        currentPage = startingPageIndex;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
