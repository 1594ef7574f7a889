/*
 * Declares the same sixteen field names as PackagesDetail in a different order, all Strings with
 * attrs as one String. Neither class extends the other.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;

public class PackagesGood implements Serializable {


    public String id;
    public String itemName;
    public String itemNum;
    public String packageId;
    public String updateTime;
    public String createUid;
    public String updateUid;
    public String waitNum;
    public String type;
    public String createTime;
    public String remark;
    public String gid;
    public String itemUnit;
    public String attrs;
    public String fid;
    public String itemPrice;
}
