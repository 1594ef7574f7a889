/*
 * Models one product or set-meal line, carrying both catalogue data from the local database and
 * order state such as quantity, chosen flavours and remark. Four static parsers turn order JSON
 * into lists of Good: praseGoodAll and prasePackageAll read lines whose quantity is netted against
 * returns and gifts, while praseGood and prasePackage start from the stored record for a gid or
 * packageId. Both package parsers parse the contents with the matching single-good parser, then
 * narrow each PackageTag's goods to the ordered ones through filterNoExicesGood. The weighing
 * helpers pick a unit price and round a weighed good's total by its bar code prefix rule.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品数据模型
 */
public class Good implements Cloneable, Serializable {

    /**
     * 商品项 ID
     */
    private int id;

    /**
     * 店铺ID
     */
    private int shopId;

    /**
     * 商品类型，1：称重
     */
    private int type;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 条形码
     */
    private String BC;

    /**
     * 成本
     */
    private double cost;

    /**
     * 价格
     */
    private double price;

    /**
     * 是否会员价
     */
    private int isVip;

    /**
     * 会员价
     */
    private double vipPrice;

    /**
     * 会员折扣
     */
    private int vipDiscount;

    /**
     * 退货数量
     */
    private double returnNum;

    /**
     * 图片
     */

    private String imageName;


    /**
     * 是否打折
     */
    private int isDiscount;

    /**
     * 是否定制
     */
    private int isCustom;

    /**
     * 是否招牌
     */
    private int isRecommend;

    /**
     * 服务费
     */
    private int serviceCharge;

    /**
     * 单位
     */
    private String unit;

    /**
     * 排序
     */
    private int sort;

    /**
     * 描述
     */
    private String description;

    /**
     * 状态
     */
    private int status;
    /**
     * Copied, together with flavorList and isFlavor, from the database record in praseGoodAll; no
     * parser fills it from JSON.
     */
    private List<String> flavor;

    /**
     * 已选口味的展示
     */
    private List<Flavor> selectFlavor;

    /**
     * 口味列表,Good数据库显示
     */
    private List<Flavor> flavorList;

    /**
     * 是否是口味商品
     */
    private boolean isFlavor;

    /**
     * 是否是套餐
     */
    private int isPackage;

    /**
     * 最大点菜数量
     */
    private int maxNum;

    /**
     * 详细的标签
     */
    private String tagString;

    /**
     * 所选套餐的信息
     */
    private List<PackageTag> packageTagList;

    /**
     * 点的数量
     */
    private double orderNum;
    /**
     * 点时的标示
     */
    private boolean isCall;
    /**
     * 是否可以售卖
     */
    private int isSell;
    /**
     * 是否是时价 0,不是,1是
     */
    private int isSeasonal;

    /**
     * Set from the "odid" key by praseGoodAll and prasePackageAll only; praseGood and prasePackage
     * leave it as the stored record has it.
     */
    private int odid = 0;

    public String detailId;

    /**
     * The quantity as the server has it, kept apart from later local edits to orderNum.
     */
    public double netOrderNum;

    private int isSelf = 0;

    /**
     * 条形码
     */
    private String barCode = "";

    /**
     * 是否有码的：0 条码商品 1 智能称重
     */
    private int isCode;


    //是否是组图 1 是组图  0 不是
    private int isGroup;

    //组图ID
    private int groupId;

    //子项下的商品
    private List<Good> normsGoods;

    //优惠商品
    private int isSpecial;
    //优惠商品价格
    private double specialPrice ;
    /**
     * 最小数量(针对组图)
     */
    private int leastNum;

    public String getGoodRemark() {
        return goodRemark;
    }

    public void setGoodRemark(String goodRemark) {
        this.goodRemark = goodRemark;
    }

    /**
     * Starts empty rather than null; praseGoodAll and prasePackageAll overwrite it when the line
     * has a "remark" key.
     */
    private String goodRemark = "";

    public int getLeastNum() {
        return leastNum;
    }

    public void setLeastNum(int leastNum) {
        this.leastNum = leastNum;
    }
    //最小ID(针对组图)
    private int leastId;

    public int getLeastId() {
        return leastId;
    }

    public void setLeastId(int leastId) {
        this.leastId = leastId;
    }

    public List<Good> getNormsGoods() {
        return normsGoods;
    }

    public void setNormsGoods(List<Good> normsGoods) {
        this.normsGoods = normsGoods;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOdid() {
        return odid;
    }

    public void setOdid(int odid) {
        this.odid = odid;
    }

    public int getIsSell() {
        return isSell;
    }

    public void setIsSell(int isSell) {
        this.isSell = isSell;
    }

    /**
     * Reads and writes isSeasonal under another name; getGoodPrice treats 1 as a sign to look the
     * price up in a list of seasonal goods.
     */
    public int getIsShiJia() {
        return isSeasonal;
    }

    public void setIsShiJia(int isShiJia) {
        this.isSeasonal = isShiJia;
    }

    public boolean isCall() {
        return isCall;
    }

    public void setCall(boolean aCall) {
        isCall = aCall;
    }

    public List<Flavor> getSelectFlavor() {
        return selectFlavor;
    }

    public void setSelectFlavor(List<Flavor> selectFlavor) {
        this.selectFlavor = selectFlavor;
    }

    public double getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(double orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Not filled by the parsers, which subtract the JSON freeNum from the quantity instead of
     * storing it.
     */
    private double freeNum;

    public double getFreeNum() {
        return freeNum;
    }

    public void setFreeNum(double freeNum) {
        this.freeNum = freeNum;
    }

    /**
     * praseGoodAll fills this from the line's "itemDiscount"; no other parser sets it.
     */
    private int discountNum;

    public int getDiscountNum() {
        return discountNum;
    }

    public void setDiscountNum(int discountNum) {
        this.discountNum = discountNum;
    }

    public List<String> getFlavor() {
        return flavor;
    }

    public void setFlavor(List<String> flavor) {
        this.flavor = flavor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String name) {
        this.goodsName = name;
    }

    public String getBC() {
        return BC;
    }

    public void setBC(String bC) {
        this.BC = bC;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public double getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(double vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(int vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public double getReturnNum() {
        return returnNum;
    }

    public void setReturnNum(double returnNum) {
        this.returnNum = returnNum;
    }

    /**
     * Chooses which base URL from UserInfoManager getImageName combines with imageName.
     */
    public enum GOODIMAGE {
        SMALL, MIDDLE, NORMAL;
    }

    public String getImageName(GOODIMAGE type) {
        String imageUrlExs = "";
        // A name that already starts with "http" (this covers "https" too) is taken as a full URL
        // and returned unchanged.
        if (imageName!=null && imageName.startsWith("http")){
            return  imageName;
        }
        switch (type) {
            case SMALL:
                imageUrlExs = UserInfoManager.getInstance().getGoodSmaImageUrl();
                // A null imageName gives "", because the early return only covers names that are
                // not null.
                imageUrlExs = imageUrlExs == null || imageName == null ? "" : imageUrlExs.replace("{picName}", imageName).replace("https", "http");
                break;
            case MIDDLE:
                imageUrlExs = UserInfoManager.getInstance().getGoodMidImageUrl();
                imageUrlExs = imageUrlExs == null || imageName == null ? "" : imageUrlExs.replace("{picName}", imageName).replace("https", "http");
                break;
            case NORMAL:
                imageUrlExs = UserInfoManager.getInstance().getGoodImageUrl();
                // Like the other two branches, this one gives "" when the base URL is null.
                imageUrlExs = imageUrlExs == null ? "" : imageUrlExs.replace("https", "http") + "/" + imageName;
                break;
        }
        return imageUrlExs;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public int getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(int isCustom) {
        this.isCustom = isCustom;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsFlavor() {
        return isFlavor;
    }

    public void setIsFlavor(boolean isFlavor) {
        this.isFlavor = isFlavor;
    }

    public int getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(int isPackage) {
        this.isPackage = isPackage;
    }

    public List<Flavor> getFlavorList() {
        return flavorList;
    }

    public void setFlavorList(List<Flavor> flavorList) {
        this.flavorList = flavorList;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public String getTagString() {
        return tagString;
    }

    public void setTagString(String tagString) {
        this.tagString = tagString;
    }

    public List<PackageTag> getPackageTagList() {
        return packageTagList;
    }

    public void setPackageTagList(List<PackageTag> packageTagList) {
        this.packageTagList = packageTagList;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getIsCode() {
        return isCode;
    }

    public void setIsCode(int isCode) {
        this.isCode = isCode;
    }


    public int getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(int isSpecial) {
        this.isSpecial = isSpecial;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }
    /**
     * The copy comes from CommonUtil.clone; if it throws, the trace is printed and null is
     * returned, so callers must check for null.
     */
    @Override
    public Good clone() {
        Good good = null;
        try {
            good = CommonUtil.clone(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return good;
    }

    /**
     * Debug text only; odid, barCode, isCode, freeNum, discountNum and goodRemark are among the
     * fields it does not print.
     */
    @Override
    public String toString() {
        return "Good{" +
                "id=" + id +
                ", shopId=" + shopId +
                ", type=" + type +
                ", goodsName='" + goodsName + '\'' +
                ", BC='" + BC + '\'' +
                ", cost=" + cost +
                ", price=" + price +
                ", isVip=" + isVip +
                ", vipPrice=" + vipPrice +
                ", vipDiscount=" + vipDiscount +
                ", imageName='" + imageName + '\'' +
                ", isDiscount=" + isDiscount +
                ", isCustom=" + isCustom +
                ", isRecommend=" + isRecommend +
                ", serviceCharge=" + serviceCharge +
                ", unit='" + unit + '\'' +
                ", sort=" + sort +
                ", description='" + description + '\'' +
                ", status=" + status +
                ", flavor=" + flavor +
                ", selectFlavor=" + selectFlavor +
                ", flavorList=" + flavorList +
                ", isFlavor=" + isFlavor +
                ", isPackage=" + isPackage +
                ", maxNum=" + maxNum +
                ", packageTagList=" + packageTagList +
                ", orderNum=" + orderNum +
                ", isCall=" + isCall +
                ", isSell=" + isSell +
                ", isSeasonal=" + isSeasonal +
                ", isGroup" + isGroup +
                ", groupId" + groupId +
                ", isSpecial" + isSpecial +
                ", specialPrice" + specialPrice +
                "}";
    }

    /**
     * 解析全单
     */
    public static ArrayList<Good> praseGoodAll(JSONArray goodJson) throws JSONException {
        // Parses full-order lines. Every key is optional and an absent key leaves the field at its
        // default, so only the keys present shape the result.
        ArrayList<Good> goodList = new ArrayList<Good>();
        // A null array gives an empty list. A non-object element or a value of the wrong type
        // still throws JSONException from the getters and ends the whole parse.
        if (goodJson == null)
            return goodList;

        for (int i = 0; i < goodJson.length(); i++) {
            Good g = new Good();
            // Marks the line as a single good; prasePackageAll sets 1 for packages.
            g.setIsPackage(0);
            JSONObject goodObj = goodJson.getJSONObject(i);
            if (goodObj.has("odid")) {
                g.setOdid(goodObj.getInt("odid"));
            }

            // The gid becomes the id that keys the database lookup further down; a line without
            // gid keeps id 0 and is looked up as 0.
            if (goodObj.has("gid")) {
                int gid = goodObj.getInt("gid");
                g.setId(gid);
            }

            if (goodObj.has("type")) {
                int type = goodObj.getInt("type");
                g.setType(type);
            }

            if (goodObj.has("itemName")) {
                String itemName = goodObj.getString("itemName");
                g.setGoodsName(itemName);
            }

            // The server's itemDiscount goes into discountNum, not into isDiscount.
            if (goodObj.has("itemDiscount")) {
                int itemDiscount = goodObj.getInt("itemDiscount");
                g.setDiscountNum(itemDiscount);
            }

            if (goodObj.has("itemPrice")) {
                double itemPrice = goodObj.getDouble("itemPrice");
                g.setPrice(itemPrice);
            }

            if (goodObj.has("isSpecial")) {
                int isSpecial = goodObj.getInt("isSpecial");
                g.setIsSpecial(isSpecial);
            }

            if (goodObj.has("specialPrice")) {
                double specialPrice = goodObj.getDouble("specialPrice");
                g.setSpecialPrice(specialPrice);
            }

            // Without itemNum the quantity stays 0 and the line is dropped at the end. Example:
            // itemNum 3, returnNum 1, freeNum 1 gives orderNum 1; itemNum 2 with returnNum 2 gives
            // 0, so the line is left out.
            if (goodObj.has("itemNum")) {
                double itemNum = goodObj.getDouble("itemNum");
                double returnNum = 0.0;
                double freeNum = 0.0;
                if (goodObj.has("returnNum")) {
                    returnNum = goodObj.getDouble("returnNum");
                }
                if (goodObj.has("freeNum")) {
                    freeNum = goodObj.getDouble("freeNum");
                }
                double orderNum = itemNum - returnNum - freeNum;// 购入数量-退货-赠送数量
                g.setOrderNum(orderNum);
            }

            if (goodObj.has("itemUnit")) {
                String itemUnit = goodObj.getString("itemUnit");
                g.setUnit(itemUnit);
            }

            // The chosen flavours, with names and prices from the JSON, are held in selectFlavor
            // only until the matching below, which replaces them.
            if (goodObj.has("attr")) {
                g.setSelectFlavor(praseAttr(goodObj));
            }

            if (goodObj.has("remark")) {
                g.setGoodRemark(goodObj.getString("remark"));
            }

            // Flavour definitions come from the local database, not from the JSON. When the gid
            // has no stored record, flavorList stays null and selectFlavor ends as an empty list,
            // so the parsed choices do not survive.
            Good good = SQLManager.getInstance().queryGoodBygid(g.getId());
            if (good != null) {
                g.setFlavorList(good.getFlavorList());
                g.setFlavor(good.getFlavor());
                g.setIsFlavor(good.getIsFlavor());
            }

            // Works on clones of the stored flavours rather than on the objects that came back
            // from the database query.
            List<Flavor> flavors = new ArrayList<Flavor>();
            if (g.getFlavorList() != null) {
                for (Flavor flavor : g.getFlavorList()) {
                    flavors.add(flavor.clone());
                }
                if (g.getSelectFlavor() != null) {
                    // A stored flavour matches a chosen one by id, then each stored item whose
                    // name equals a chosen item's name is flagged. Example: stored flavour id 5
                    // with items "mild" and "hot", JSON attr id 5 with name ["hot:2"], so "hot" is
                    // flagged. The JSON price is not copied over.
                    for (Flavor iF : flavors) {
                        for (Flavor uF : g.getSelectFlavor()) {
                            if (iF.getId() == uF.getId()) {  //口味相同
                                for (Flavor.FlavorItem flavorItem : iF.getSelectedItemList()) {
                                    for (Flavor.FlavorItem selectFlavorItem : uF.getSelectedItemList()) {  //选择的有哪些
                                        if (flavorItem.getItemName().equals(selectFlavorItem.getItemName())) {
                                            flavorItem.setSelected(true);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // selectFlavor becomes the whole cloned catalogue list with flags set, not only the
            // chosen items; with no stored flavours it is empty.
            g.setSelectFlavor(flavors);
            // Lines whose net quantity is zero, because everything was returned or given free or
            // itemNum was missing, are not returned.
            if (g.getOrderNum() != 0) {
                goodList.add(g);
            }
        }
        return goodList;
    }

    /**
     * 解析全单的套餐
     *
     * @throws JSONException
     */
    public static ArrayList<Good> prasePackageAll(JSONArray JsonArray)
            throws JSONException {
        // Each element wraps a "package" object holding the header fields, next to optional
        // "packageGoods" holding the contents.
        ArrayList<Good> packagesList = new ArrayList<Good>();
        if (JsonArray == null)
            return packagesList;
        for (int i = 0; i < JsonArray.length(); i++) {
            Good good = new Good();
            good.setIsPackage(1);
            JSONObject packageObj = JsonArray.getJSONObject(i);
            // A missing or non-object "package" throws JSONException and ends the whole parse.
            JSONObject subObj = packageObj.getJSONObject("package");
            if (subObj.has("odid")) {
                good.setOdid(subObj.getInt("odid"));
            }

            if (subObj.has("packageId")) {
                // The packageId becomes the id, which is also the key for the tag lookup below.
                good.setId(subObj.getInt("packageId"));
            }

            if (subObj.has("type")) {
                good.setType(subObj.getInt("type"));
            }

            if (subObj.has("itemName")) {
                good.setGoodsName(subObj.getString("itemName"));
            }

            if (subObj.has("itemPrice")) {
                good.setPrice(subObj.getDouble("itemPrice"));
            }
            // Unlike the other header fields, these two are read from the outer element, not from
            // "package".
            if (packageObj.has("isSpecial")) {
                good.setIsSpecial(packageObj.getInt("isSpecial"));
            }

            if (packageObj.has("specialPrice")) {
                good.setSpecialPrice(packageObj.getDouble("specialPrice"));
            }
            // Same netting as praseGoodAll: itemNum 4, returnNum 1, freeNum 0 gives 3.
            if (subObj.has("itemNum")) {
                double itemNum = subObj.getDouble("itemNum");
                double returnNum = 0.0;
                double freeNum = 0.0;
                if (subObj.has("returnNum")) {
                    returnNum = subObj.getDouble("returnNum");
                }
                if (subObj.has("freeNum")) {
                    freeNum = subObj.getDouble("freeNum");
                }
                double orderNum = itemNum - returnNum - freeNum;// 购入数量-退货-赠送数量
                good.setOrderNum(orderNum);
            }

            if (subObj.has("itemUnit")) {
                good.setUnit(subObj.getString("itemUnit"));
            }

            if (subObj.has("remark")) {
                good.setGoodRemark(subObj.getString("remark"));
            }


            ArrayList<Good> singlePackageGoods = new ArrayList<>();
            // The contents go through praseGoodAll, so each content line is netted, dropped at
            // zero quantity and given flavour flags; a non-array value is ignored.
            if (packageObj.has("packageGoods") && packageObj.get("packageGoods") instanceof JSONArray) {
                singlePackageGoods.addAll(praseGoodAll(packageObj.getJSONArray("packageGoods")));
            }

            // The tags come from the local database for this package id. filterNoExicesGood
            // replaces each tag's good list in place, so the list attached below holds the ordered
            // contents instead of the catalogue choices.
            List<PackageTag> packageTagMeta = SQLManager.getInstance().queryPackageTagsBypackageId(good.getId());

            filterNoExicesGood(singlePackageGoods,packageTagMeta);

            good.setPackageTagList(packageTagMeta);
            // A package whose net quantity is zero is dropped after its contents were parsed.
            if(good.getOrderNum()!=0) {
                packagesList.add(good);
            }
        }
        return packagesList;
    }

    /**
     * 解析点单
     */
    public static ArrayList<Good> praseGood(JSONArray goodJson)
            throws JSONException {
        // Reads order lines of the form gid, num, attr. Each result is the stored record for the
        // gid with its quantity and chosen flavours overwritten.
        ArrayList<Good> goodList = new ArrayList<Good>();
        if (goodJson == null)
            return goodList;
        for (int i = 0; i < goodJson.length(); i++) {
            JSONObject goodObj = goodJson.getJSONObject(i);

            // Entries without a gid key are skipped instead of failing the parse.
            if (goodObj == null || !goodObj.has("gid")) {
                continue;
            }

            int gid = goodObj.getInt("gid");
            // Once gid is present, num is required: a missing or non-numeric num throws
            // JSONException for the whole call.
            double num = goodObj.getDouble("num");

            Good good = SQLManager.getInstance().queryGoodBygid(gid);
            // Lines whose gid is not in the local database are skipped.
            if (good == null) {
                continue;
            }
            // Unlike praseGoodAll, the quantity is used as given, so zero-quantity lines are kept.
            good.setOrderNum(num);
            // Here selectFlavor holds only the chosen flavours from praseAttr, not the whole
            // catalogue list with flags.
            good.setSelectFlavor(praseAttr(goodObj));
            goodList.add(good);
        }
        return goodList;
    }

    /**
     * 解析点单的套餐
     *
     * @throws JSONException
     */
    public static ArrayList<Good> prasePackage(JSONArray JsonArray)
            throws JSONException {
        // Reads package lines of the form packageId, num, goods, taking the header from the stored
        // package record.
        ArrayList<Good> packagesList = new ArrayList<Good>();
        if (JsonArray == null)
            return packagesList;
        for (int i = 0; i < JsonArray.length(); i++) {
            JSONObject packageObj = JsonArray.getJSONObject(i);
            if (!packageObj.has("packageId")) {
                continue;
            }
            int packageId = packageObj.getInt("packageId");
            // As in praseGood, a missing or non-numeric num throws JSONException for the whole
            // call.
            Double num = packageObj.getDouble("num");

            ArrayList<Good> singlePackGoods = new ArrayList<Good>();
            if (packageObj.has("goods") && packageObj.get("goods") instanceof JSONArray) {
                // The contents are parsed with praseGood, so content lines whose gid is not stored
                // locally are already gone before the filtering.
                singlePackGoods.addAll(praseGood(packageObj.getJSONArray("goods")));
            }

            Good packageGood = SQLManager.getInstance().queryPackageForGood(packageId);

            // The tags are fetched and filtered before the null check, so this work is done even
            // for a package that is then skipped.
            List<PackageTag> packageTagMeta = SQLManager.getInstance().queryPackageTagsBypackageId(packageId);
            filterNoExicesGood(singlePackGoods,packageTagMeta);

            // Packages with no stored record are dropped; a zero quantity is not checked here.
            if (packageGood != null) {
                packageGood.setOrderNum(num);
                packageGood.setPackageTagList(packageTagMeta); //添加tag
                packagesList.add(packageGood);
            }
        }
        return packagesList;
    }

    /**
     * 过滤掉多余的菜
     */
    private static List<PackageTag> filterNoExicesGood(ArrayList<Good> singlePackGoods, List<PackageTag> packageTagMeta) {
        //去掉多余的套餐项
        for (int i = 0; i < packageTagMeta.size(); i++) {
             // For each tag, keeps the ordered goods whose id equals one of the tag's catalogue
             // goods, so the new list carries the order's quantities and flavours. An ordered good
             // that matches in two tags ends up in both, and one that matches none is dropped. A
             // tag with no match keeps an empty list and is not removed. packageTagMeta and each
             // tag's good list must not be null.
             PackageTag packageTag = packageTagMeta.get(i);
             List<Good> goods = packageTag.getGoodList();
             ArrayList<Good> finalTagGoods = new ArrayList<Good>();
            for (Good goodMeta: goods){
                for (Good orderGoodMeta : singlePackGoods){
                    if(goodMeta.getId() == orderGoodMeta.getId()){
                        finalTagGoods.add(orderGoodMeta);
                    }
                }
            }

            // The change is made in place, so callers see it through the list they passed in.
            packageTag.setGoodList(finalTagGoods);
        }

        return packageTagMeta;

    }

    /**
     * 解析口味数据
     *
     * @throws JSONException
     */
    private static ArrayList<Flavor> praseAttr(JSONObject json)
            throws JSONException {
        // Returns one Flavor for each attr entry that has an id, using the stored record from
        // queryRadio. A missing or non-array "attr" gives an empty list.
        ArrayList<Flavor> selectAttr = new ArrayList<>();
        if (json.has("attr") && json.get("attr") instanceof JSONArray) {
            JSONArray attrArray = json.getJSONArray("attr");
            if (attrArray != null) {
                for (int j = 0; j < attrArray.length(); j++) {
                    JSONObject attrObj = attrArray.getJSONObject(j);
                    if (attrObj.has("id")) {
                        int attrId = attrObj.getInt("id");

                        // The returned flavour is the database record; its selected items are
                        // replaced below only when the entry has a name array.
                        Flavor flavor = SQLManager.getInstance().queryRadio(attrId);
                        if (attrObj.has("name") && attrObj.get("name") instanceof JSONArray) {
                            JSONArray attrNames = attrObj.getJSONArray("name");
                            ArrayList<Flavor.FlavorItem> selectFlavorItems = new ArrayList<>();
                            if (attrNames != null) {
                                for (int k = 0; k < attrNames.length(); k++) {
                                    String flavorItemName = attrNames.getString(k);
                                    try{
                                        // Each name has the form item:price, so "hot:2.5" gives
                                        // item "hot" at 2.5. A name without ':' fails on split[1],
                                        // and a price that is not a number fails in parseDouble.
                                        // Either way the catch keeps the whole string at price 0,
                                        // so "hot" gives "hot" at 0.0.
                                        String[] split = flavorItemName.split(":");
                                        // FlavorItem is an inner class, so a throwaway Flavor is
                                        // created just to hold it.
                                        Flavor.FlavorItem flavorItem = new Flavor().new FlavorItem();
                                        flavorItem.setPrice(Double.parseDouble(split[1]));
                                        flavorItem.setItemName(split[0]);
                                        selectFlavorItems.add(flavorItem);
                                    }catch (Exception ex){   // 没有价格的口味项
                                        ex.printStackTrace();
                                        Flavor.FlavorItem flavorItem = new Flavor().new FlavorItem();
                                        flavorItem.setPrice(0.0);
                                        flavorItem.setItemName(flavorItemName);
                                        selectFlavorItems.add(flavorItem);

                                    }

                                }
                                flavor.setSelectedItemList(selectFlavorItems);
                            }
                        }
                        selectAttr.add(flavor);
                    }
                }
            }
        }
        return selectAttr;
    }

    /**
     * Weighing rule for weighed goods (type 1, isCode 1) that have a bar code. The first two
     * characters of the bar code are looked up in the weighing rules, and 3 is the normal bar code
     * case. A bar code shorter than 2 characters is treated as a normal bar code.
     */
    public static int weightRole(Good weighGood) {
        // Anything that is null, not type 1, not isCode 1, or without a bar code also gets 3.
        if (weighGood != null && weighGood.getType() == 1 && weighGood.getIsCode() == 1 && weighGood.getBarCode() != null && weighGood.getBarCode().length() >= 2) {
            String barCodeRule = weighGood.getBarCode().substring(0, 2);
            // The bar code's first two characters are the key for the rule; for example "2412345"
            // is looked up as "24".
            WeighGoods specailWeightGood = SQLManager.getInstance().queryWeighGoods(barCodeRule);
            if (specailWeightGood != null) {  //找到特殊的对应关系
                return specailWeightGood.getWeighType();
            } else {  //正常条码
                return 3;
            }
        }
        return 3;
    }

    /**
     * Chooses the unit price. A seasonal good (isShiJia 1) with a non-empty list takes the price
     * of the last list entry with the same id, or keeps its own price if none matches. Otherwise a
     * special good takes specialPrice, and every other good takes price. A seasonal good with a
     * null or empty list falls through to the special check. Example: id 7, price 10, seasonal,
     * list holding id 7 at 12, gives 12. good must not be null.
     */
    public static double getGoodPrice(List<Good> shijiaGoods, Good good) {
        double goodPrice = 0.0;
        if (good.getIsShiJia() == 1 && shijiaGoods != null && shijiaGoods.size() > 0) {
            goodPrice = good.getPrice();
            for (Good conformGood : shijiaGoods) {
                if (conformGood.getId() == good.getId()) {
                    goodPrice = conformGood.getPrice();
                }
            }
        } else if (good.getIsSpecial() == 1 ){
            goodPrice = good.getSpecialPrice();
        } else {
            goodPrice = good.getPrice();
        }

        return goodPrice;
    }

    /**
     * Total for a weighed good (type 1, isCode 1) with a bar code: unit price times orderNum,
     * rounded when the prefix has a rule. Anything else, null included, gives 0.
     */
    public static double weighTotalPrice(List<Good> singleShijiaGood, Good weighGood) {


        if (weighGood != null && weighGood.getType() == 1 && weighGood.getIsCode() == 1 && weighGood.getBarCode() != null) {
            // A bar code shorter than two characters has no rule, so its total is returned
            // unrounded.
            String barCodeRule = weighGood.getBarCode().length() >= 2 ? weighGood.getBarCode().substring(0, 2) : null;
            WeighGoods specailWeightGood = barCodeRule == null ? null : SQLManager.getInstance().queryWeighGoods(barCodeRule);
            // The unit price goes through getGoodPrice, so seasonal and special prices apply
            // before the quantity is multiplied in.
            double goodPrice = getGoodPrice(singleShijiaGood, weighGood);

            double orgTotalPrice = goodPrice * weighGood.getOrderNum(); // 按照单价和数量算出商品的总价

            if (specailWeightGood != null) {  //特殊条码商品
                int priceRound = specailWeightGood.getPriceRound(); //舍入方法
                int priceType = specailWeightGood.getPriceType();  //保留位数
                // priceRound 0 uses Math.rint, which sends exact halves to the even neighbour (2.5
                // becomes 2), 1 rounds up and 2 rounds down. priceType 0, 1 or 2 is the number of
                // decimals kept. Any other value leaves the total unrounded. Example: 12.5 × 0.347
                // = 4.3375 becomes 4.3 with 0/1, 4.34 with 0/2, 5 with 1/0, 4.4 with 1/1 and 4.33
                // with 2/2.
                switch (priceRound) {
                    case 0: //四舍五入

                        switch (priceType) {
                            case 0: // 整数
                                orgTotalPrice = Math.rint(orgTotalPrice);

                                break;
                            case 1: //小数点一位
                                orgTotalPrice = Math.rint(orgTotalPrice * 10) / 10.0d;
                                break;
                            case 2: //小数点两位
                                orgTotalPrice = Math.rint(orgTotalPrice * 100) / 100.0d;
                                break;

                        }

                        break;
                    case 1: //上舍入
                        switch (priceType) {
                            case 0: // 整数
                                orgTotalPrice = Math.ceil(orgTotalPrice);
                                break;
                            case 1: //小数点一位
                                orgTotalPrice = Math.ceil(orgTotalPrice * 10) / 10.0d;
                                break;
                            case 2: //小数点两位
                                orgTotalPrice = Math.ceil(orgTotalPrice * 100) / 100.0d;
                                break;

                        }

                        break;
                    case 2: //下舍入
                        switch (priceType) {
                            case 0: // 整数
                                orgTotalPrice = Math.floor(orgTotalPrice);
                                break;
                            case 1: //小数点一位
                                orgTotalPrice = Math.floor(orgTotalPrice * 10) / 10.0d;
                                break;
                            case 2: //小数点两位
                                orgTotalPrice = Math.floor(orgTotalPrice * 100) / 100.0d;
                                break;

                        }

                        break;
                }
                return orgTotalPrice;


            } else {  //正常自称重商品
                return orgTotalPrice;
            }


        } else {
            return 0.0d;
        }
    }
}
