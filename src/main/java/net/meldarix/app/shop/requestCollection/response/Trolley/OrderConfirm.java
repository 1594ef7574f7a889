/*
 * Pairs one Basket header with its BasketDetail contents; both start null.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;

public class OrderConfirm implements Serializable {
    public Basket basket;
    public BasketDetail basketDetail;
}
