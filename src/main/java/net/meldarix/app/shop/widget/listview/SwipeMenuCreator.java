package net.meldarix.app.shop.widget.listview;

/**
 * Builds the swipe menu of one row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    /**
     * Called on every bind of the row, each time with a fresh empty menu.
     */
    void create(SwipeMenu menu, int position);
}
