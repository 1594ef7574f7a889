/*
 * Bundles a PackageBase with its tags, member PackageGoods and packageAttrs; all four start null.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;
import java.util.List;

public class Packages implements Serializable{

    public PackageBase packageBase;

    public List<PackageTag> packageTag;

    public List<PackageGoods> packageGoods;

    public List<AttrDetail> packageAttrs;

}
