package ir.evrerex.mardaninobatdehi.Helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

//This class is for pagination
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessRecyclerOnScrollListener";
    private boolean loading = false;    //Used to flag loading state
    private int visibleThreshold = 2;   //load content when number of items remaining for loading
    /**
     * Incremented before the call, so the first onLoadMore receives page 2.
     */
    private int current_page = 1;       //Used to get the page number on request call
    private LinearLayoutManager mLinearLayoutManager;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int previousTotal = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


        // Upward scrolls never trigger a load. A dy of 0 still passes.
        if (dy < 0)
        //check for scroll down
        {
            return;
        }


        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        synchronized (this) {


            // With 20 items, 5 visible and the first visible at 13, 20-5=15 is at most 13+2=15, so
            // the next page loads. The subclass must call setLoading(false) after the page
            // arrives, or no further page is ever requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached

                current_page++;
                onLoadMore(current_page);
                loading = true;

            }

        }
    }

    public abstract void onLoadMore(int current_page);

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
