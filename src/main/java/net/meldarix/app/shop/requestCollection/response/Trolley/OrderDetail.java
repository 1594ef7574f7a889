/*
 * Holds an order's goods and package lists; both are null until set.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.util.List;

public class OrderDetail {
    public List<Goods> goods;
    public List<PackageList> packageList;

}
