/*
 * Pairs a PackageBase with its member lines, which are typed as Goods rather than PackageGoods.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.util.List;

public class PackageList {
    public PackageBase packageBase;
    public List<Goods> packageGoods;
}
