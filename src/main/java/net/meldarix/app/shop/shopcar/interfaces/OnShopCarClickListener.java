/*
 * Callbacks that a cart view raises for a row, each given the row position: delete, quantity
 * change, wait change and flavor addition.
 */
package net.meldarix.app.shop.shopcar.interfaces;

import net.meldarix.app.shop.entity.Good;

public interface OnShopCarClickListener {
    void onDelete(String orderNumber, int position);
    void onNumChange(int position, String shopcarNum);
    void onWaitChange(int position, Good good, boolean isSendClick);
    void addFlavor(int position, Good good1,Good good2);
}
