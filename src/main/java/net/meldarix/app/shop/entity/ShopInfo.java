/*
 * Holds one shop's details, its selection flag and its industry code, and builds logo image URLs
 * from the templates that UserInfoManager supplies. The string fields start as "" and industry
 * starts as null. getLogoImage combines the stored logo name with one of three size templates.
 * clearDate blanks the record so the object can be reused.
 */
package net.meldarix.app.shop.entity;

import net.meldarix.app.shop.manager.UserInfoManager;

public class ShopInfo {

    public static final String TYPE_FOOD = "0";// 餐饮
    public static final String TYPE_SELL = "1";// 零售

    private String shopId = "";
    private String name = "";
    private String contactMan = "";
    private String telephone = "";
    private String address = "";
    private String logoImage = "";
    private String industry;
    private String brandId = "";

    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactMan() {
        return contactMan;
    }

    public void setContactMan(String contactMan) {
        this.contactMan = contactMan;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    /**
     * SMALL and MIDDLE put the logo name in place of "{picName}" in their template, and a null
     * template gives "". NORMAL instead appends "/" plus the name to its base. String.replace
     * changes every "https" in the result, not only the scheme, so "https" inside a logo name also
     * loses its "s". For example, logo "a.png" with a template ending "/{picName}" ends with
     * "/a.png" on an http address.
     */
    public String getLogoImage(Good.GOODIMAGE type) {
        String url = "";
        switch (type) {
        case SMALL:
            url = UserInfoManager.getInstance().getGoodSmaImageUrl();
            if (url == null) {
                url = "";
            } else {
                url = url.replace("{picName}", logoImage).replace("https",
                        "http");
            }
            break;
        case MIDDLE:
            url = UserInfoManager.getInstance().getGoodMidImageUrl();
            if (url == null) {
                url = "";
            } else {
                url = url.replace("{picName}", logoImage).replace("https",
                        "http");
            }
            break;
        case NORMAL:
            url = UserInfoManager.getInstance().getGoodImageUrl()
                    .replace("https", "http")
                    + "/" + logoImage;
            break;
        default:
            break;
        }
        return url;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    /**
     * Calling equals on the constant means a null or "" industry gives false, not an exception.
     * Only "1" yields true.
     */
    public boolean getIndustry() {
        return TYPE_SELL.equals(industry);
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * Telephone and brandId keep their values. Setting industry to "" makes getIndustry return
     * false afterwards.
     */
    public void clearDate() {
        setShopId("");
        setShopId("");
        setSelect(false);
        setAddress("");
        setContactMan("");
        setLogoImage("");
        setName("");
        setIndustry("");
    }

}
