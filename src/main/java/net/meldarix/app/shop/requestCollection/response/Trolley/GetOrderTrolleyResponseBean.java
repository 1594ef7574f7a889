/*
 * Top-level trolley result: one Confirmed order, plus unconfirmed and waitConfirmed lists of
 * OrderConfirm baskets. Each group has string prices and counts, alongside the order's oid.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;
import java.util.List;

public class GetOrderTrolleyResponseBean implements Serializable {

    public String confirmedNum;

    public String price;

    public String unconfirmedPrice;

    public String waitConfirmedPrice;

    public Confirmed confirmed;

    public List<OrderConfirm> unconfirmed;

    public List<OrderConfirm> waitConfirmed;

    public String unconfirmedNum;

    public String waitConfirmedNum;

    public String oid;
}
