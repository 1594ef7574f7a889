/*
 * Calls the subclass's onLoadMore each time scrolling settles while the last item is fully
 * visible. isSlidingToLeft follows the sign of each vertical scroll step.
 */
package net.meldarix.app.shop.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * 是否向左滑动
     */
    private boolean isSlidingToLeft = false;


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 当不滑动时
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //判断是否滚动到底部
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                layoutManager.findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
        if (dy > 0) {
            //大于0表示正在向上滑动
            isSlidingToLeft = true;
        } else {
            //小于等于0表示停止或向下滑动
            isSlidingToLeft = false;
        }
    }

    /**
     * Invoked from RecyclerView's scroll callbacks on the main thread and again on every idle
     * state at the end, so repeated calls can arrive before an earlier load finishes.
     */
    public abstract void onLoadMore();


}
