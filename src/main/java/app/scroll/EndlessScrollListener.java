package app.scroll;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Subclasses receive onLoadMore when the last visible position plus threshold exceeds the item
 * count. The page is incremented before the call, so the first request is for page 1.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    //setting a threshold to start load next page
    public int threshold = 5;
    public int currentPage = 0;
    public int previousTotalItemCount = 0;
    /**
     * Starts true, so nothing is requested until the item count first grows by at least two past
     * previousTotalItemCount.
     */
    public boolean loading = true;

    public RecyclerView.LayoutManager layoutManager;

    /**
     * Only a LinearLayoutManager is accepted here. The staggered branch runs only if the public
     * layoutManager field is replaced later.
     */
    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public void reset() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItem = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            lastVisibleItem = 0;
            // Keeps the highest position across spans. With no spans, lastVisibleItem stays 0.
            for (int i = 0; i < staggeredGridLayoutManager.getSpanCount(); i++) {
                if (i == 0) {
                    lastVisibleItem = lastPositions[i];
                } else if (lastPositions[i] > lastVisibleItem) {
                    lastVisibleItem = lastPositions[i];
                }
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        }

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state

        if (totalItemCount < previousTotalItemCount) {
            // A shrunken list restarts the page count. loading is forced true only when the list
            // is empty; otherwise it keeps its state.
            this.currentPage = 0;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > (previousTotalItemCount + 1)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold, if yes we need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItem + threshold) > totalItemCount) {

            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Set after the callback, so later scroll events do not repeat the request until the
            // count grows again.
            loading = true;

        }
    }


}
