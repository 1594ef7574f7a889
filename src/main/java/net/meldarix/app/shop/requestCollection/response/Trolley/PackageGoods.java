/*
 * One member of a package, held as string fields. Unlike Goods, it carries packageTagId and two
 * attribute lists, attrs and attrsAll, which stay null until assigned.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;
import java.util.List;

public class PackageGoods implements Serializable {

    public String packageId;
    public String gid;

    public String goodsName;
    public String packageGoodsNum;
    public String packageTagId;

    public String detailId;
    public String itemPrice;
    public String shopId;

    public String itemNum;
    public String itemUnit;
    public String detailOid;
    public String createFid;

    public String detailObid;
    public String waitNum;
    public String createUid;

    public List<AttrDetail> attrs;
    public List<AttrDetail> attrsAll;
}
