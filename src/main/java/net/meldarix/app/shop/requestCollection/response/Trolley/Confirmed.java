/*
 * Pairs one Order with its OrderDetail; both start null.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

public class Confirmed {

    public Order order;

    public OrderDetail orderDetail;
}
