package net.meldarix.app.shop.widget.listview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in the order added (the click index follows this order).
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // The live list is returned, so items added through it count like addMenuItem.
        return menuItems;
    }
}
