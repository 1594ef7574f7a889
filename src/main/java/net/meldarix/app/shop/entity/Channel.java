/*
 * Holds a meal-period channel record and parses its comma-separated id strings into lists as they
 * are set. Each id setter stores the raw string. For a non-null value other than "" or the text
 * "null", it also splits the string on commas into the list that the matching getter returns. No
 * list setters exist, so these strings are the only way to fill the lists.
 */
package net.meldarix.app.shop.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.meldarix.app.shop.utils.CommonUtil;

//餐次
public class Channel {
    /**
     * shopId and id start as empty strings instead of null, unlike the other text fields.
     */
    private String shopId = "";
    private String id = "";
    private String name;
    private String imageMaxNum;
    private String goodsIds;
    private String packageIds;
    //餐次限制
    private int mustNum; //必选
    private String mustGids;   //限制条件
    private String mustPids;
    //餐次限制
    private String  mustSonGids;
    private String  mustSonPids;

    /**
     * Example: "7,9" becomes ["7", "9"] as a fixed-size list from Arrays.asList, while "7" becomes
     * a one-element ArrayList. A null, "" or "null" input updates only the raw field and leaves
     * the earlier list, or null if none was parsed yet. Every id setter in this class follows
     * these rules.
     */
    public void setMustSonGids(String mustSonGids) {
        this.mustSonGids = mustSonGids;
        if (mustSonGids != null) {
            try {
                // The empty branch is the skip case: blank or literal "null" input produces no
                // list.
                if (mustSonGids.equals("null") || mustSonGids.equals("")) {
                } else {
                    // String.split drops trailing empty pieces, so "7," gives ["7"], but a leading
                    // comma, as in ",7", keeps an empty first id.
                    if (mustSonGids.contains(","))
                        mustSonGidList = Arrays.asList(mustSonGids.split(","));
                    else {
                        mustSonGidList = new ArrayList<>();
                        mustSonGidList.add(mustSonGids);
                    }
                }
            } catch (Exception err) {
                // Any exception during parsing is caught and its message passed to
                // CommonUtil.debug, and the list stays as it was.
                CommonUtil.debug("err", err.getMessage());
            }
        }
    }

    public void setMustSonPids(String mustSonPids) {
        this.mustSonPids = mustSonPids;
        if (mustSonPids != null) {
            try {
                if (mustSonPids.equals("null") || mustSonPids.equals("")) {
                } else {
                    if (mustSonPids.contains(","))
                        mustSonPidList = Arrays.asList(mustSonPids.split(","));
                    else {
                        mustSonPidList = new ArrayList<>();
                        mustSonPidList.add(mustSonPids);
                    }
                }
            } catch (Exception err) {
                CommonUtil.debug("err", err.getMessage());
            }
        }
    }

    /**
     * Filled from mustSonGids and mustSonPids by their setters; null until a non-empty value has
     * been set.
     */
    private List<String> mustSonGidList;
    private List<String> mustSonPidList;

    public void setMustGids(String mustGids) {
        this.mustGids = mustGids;
        if (mustGids != null) {
            try {
                if (mustGids.equals("null") || mustGids.equals("")) {
                } else {
                    if (mustGids.contains(","))
                        mustGidList = Arrays.asList(mustGids.split(","));
                    else {
                        mustGidList = new ArrayList<>();
                        mustGidList.add(mustGids);
                    }
                }
            } catch (Exception err) {
       CommonUtil.debug("err",err.getMessage());
            }
        }
    }

    public void setMustPids(String mustPids) {
        this.mustPids = mustPids;
        if (mustPids != null) {
            try {
                if (mustPids.equals("null") || mustPids.equals("")) {
                } else {
                    if (mustPids.contains(","))
                        mustPidList = Arrays.asList(mustPids.split(","));
                    else {
                        mustPidList = new ArrayList<>();
                        mustPidList.add(mustPids);
                    }
                }
            } catch (Exception err) {
       CommonUtil.debug("err",err.getMessage());
            }
        }
    }

    /**
     * Filled only by setMustGids and setMustPids, with the same split rules as setMustSonGids.
     */
    private List<String> mustGidList;
    private List<String> mustPidList;

    public int getMustNum() {
        return mustNum;
    }

    public void setMustNum(int mustNum) {
        this.mustNum = mustNum;
    }

    /**
     * Filled by setGoodsIds and setPackageIds; toString prints these next to the raw strings.
     */
    private List<String> goodIdList;
    private List<String> packageIdList;
    private int status;
    private String createTime;
    private String createUid;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageMaxNum() {
        return imageMaxNum;
    }

    public void setImageMaxNum(String imageMaxNum) {
        this.imageMaxNum = imageMaxNum;
    }

    public void setGoodsIds(String goodsIds) {
        this.goodsIds = goodsIds;
        if (goodsIds != null) {
            try {
                if (goodsIds.equals("null") || goodsIds.equals("")) {
                } else {
                    if (goodsIds.contains(","))
                        goodIdList = Arrays.asList(goodsIds.split(","));
                    else {
                        goodIdList = new ArrayList<>();
                        goodIdList.add(goodsIds);
                    }
                }
            } catch (Exception err) {
           CommonUtil.debug("err",err.getMessage());
            }
        }
    }

    /**
     * Getters return the stored list itself, so a caller's changes show up in this object. A list
     * parsed from several ids cannot change size.
     */
    public List<String> getMustSonGidList() {
        return mustSonGidList;
    }

    public List<String> getMustSonPidList() {
        return mustSonPidList;
    }

    public void setPackageIds(String packageIds) {
        this.packageIds = packageIds;
        if (packageIds != null) {
            try {
                if (packageIds.equals("null") || packageIds.equals("")) {
                } else {
                    if (packageIds.contains(","))
                        packageIdList = Arrays.asList(packageIds.split(","));
                    else {
                        packageIdList = new ArrayList<>();
                        packageIdList.add(packageIds);
                    }
                }
            } catch (Exception err) {
               CommonUtil.debug("err",err.getMessage());
            }
        }
    }

    public List<String> getMustGidList() {

        return  mustGidList;
    }

    public List<String> getMustPidList() {
        return mustPidList;
    }

    public List<String> getGoodIdList() {
        return goodIdList;
    }

    public List<String> getPackageIdList() {
        return packageIdList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }


    /**
     * Prints the goods and package ids both raw and parsed; mustNum and the must id fields are
     * left out.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "shopId='" + shopId + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageMaxNum='" + imageMaxNum + '\'' +
                ", goodsIds='" + goodsIds + '\'' +
                ", packageIds='" + packageIds + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", createUid='" + createUid + '\'' +
                ", goodIdList=" + goodIdList +
                ", packageIdList=" + packageIdList +
                '}';
    }
}
