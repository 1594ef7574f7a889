/*
 * Holds id, tagName, totalNum, shopId and packageId for one tag, all as strings.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;

public class PackageTag implements Serializable{

    public String id;
    public String totalNum;
    public String tagName;
    public String shopId;
    public String packageId;
}
