/*
 * Flat record of one package item with every field a String. Here attrs is a single String, not
 * the List<AttrDetail> used by Goods and PackageGoods.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;

public class PackagesDetail implements Serializable {

    public String itemName;
    public String attrs;
    public String itemUnit;
    public String updateUid;
    public String packageId;
    public String updateTime;
    public String fid;
    public String itemNum;
    public String id;
    public String createUid;
    public String waitNum;
    public String remark;
    public String type;
    public String gid;
    public String itemPrice;
    public String createTime;
}
