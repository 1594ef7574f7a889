/*
 * Calls onLoadMore about 500 ms after a scroll leaves the last item visible, with at most one call
 * pending at a time; the RecyclerView must use a LinearLayoutManager, since it is cast to one on
 * every scroll.
 */
package net.meldarix.app.shop.takeouttask;

import android.os.Handler;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 加载更多监听类
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {
    private boolean isLoading = false;
    /**
     * Created without a looper, so the delayed call runs on the thread that built the listener.
     */
    private Handler handler = new Handler();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 10 items, last visible position 9 triggers a load; an empty list also
        // triggers, since no visible item gives -1 and -1 + 1 equals 0.
        if (lastVisibleItemPosition + 1 == totalItemCount) {
            Log.d("test", "loading executed");

            // The flag stays set until the posted onLoadMore returns, so scroll events in the
            // meantime post nothing more.
            if (!isLoading) {
                isLoading = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoadMore();
                        isLoading = false;
                    }
                }, 500);
            }
        }


    }

    public abstract void onLoadMore();
}
