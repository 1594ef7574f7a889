/*
 * Holds one member record with card, balance, point, discount and tag data, filled from JSON by
 * the static parsers. parseVips walks the array under a caller-given key and passes each element
 * to parseVipInfo. parseVipInfo copies each key only when it is present, so absent keys leave the
 * field defaults in place, and it hands the "tagData" array to parseMemberTag. Tags are kept in
 * the inner class VipTag. getGender and getLevelName are the only getters that change the stored
 * value before returning it.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VipTag is a non-static inner class, so serializing a tag also serializes the VipMember instance
 * that encloses it.
 */
public class VipMember implements Serializable {

    private int id;
    private int shopId;

    /**
     * The card amount is kept as a double, while amount, giftAmount and the totals are kept as
     * strings exactly as the parser read them.
     */
    private double cardAmount;
    private String cardPoint;
    private String cardTypeName;
    private String typeName;
    private String cardNumber;
    /**
     * Only the value 1 has a documented meaning. Any other int is stored unchanged.
     */
    private int memberType;// 会员类型  1:微信会员
    private int selected;

    /**
     * getGender returns a label instead of this int, so the numeric value can only be read back
     * through this field.
     */
    private int gender;// 性别:0:女  1:男
    private int age;

    private int vipId;// 系统会员ID
    private String brandId = "";// 品牌ID
    private String openId = "";// 微信openid
    private String levelId = "";// 等级ID
    private String amount = "";// 账户金额
    private String giftAmount = "";// 赠送金额
    private String totalCharge = "";// 累计充值金额
    private String lastConsumeTime = "";// 最后一次消费时间
    private String lastConsume = "";// 最后消费
    private String lastRechargeTime = "";// 最后一次充值时间
    private String lastRecharge = "";// 最后充值金额
    /**
     * createTime, totalAmount, cardPoint, cardTypeName, typeName and cardNumber have no default.
     * They stay null when the JSON lacks their key, unlike the fields initialised to "".
     */
    private String createTime;// 创建时间
    private String totalConsume = "";// 累计消费
    private String point = "";// 会员积分

    private String expirationTime = "";// 卡到期时间 ( 格式yyyy-MM-dd)

    private String totalAmount;// 总额

    private double balance; // 余额

    private String status = "";// 状态 0:正常  1:冻结

    private String mobile = "";
    private String name = "";
    private String levelName = "";
    private String birthday = "";

    private int foodStampStatus;
    private double foodStampCoin; // 可用金额

    private String isDiscount = "";// 0否1是
    private String discount = "";// 1-100可选
    private String isService = "";// 0否1是
    /**
     * Parsed from "vipDiscount" and separate from the string discount field. parseVipInfo gives it
     * its own try, so a bad value leaves it at 0.
     */
    private int vipDiscount;

    /**
     * Stays null unless "tagData" was present and parsed without error.
     */
    private List<VipTag> vipTags;

    public List<VipTag> getVipTags() {
        return vipTags;
    }

    public void setVipTags(List<VipTag> vipTags) {
        this.vipTags = vipTags;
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

    public double getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(double cardAmount) {
        this.cardAmount = cardAmount;
    }

    public String getCardPoint() {
        return cardPoint;
    }

    public void setCardPoint(String cardPoint) {
        this.cardPoint = cardPoint;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Only 1 maps to 男. Every other value, including the default 0 when "gender" is missing, maps
     * to 女.
     */
    public String getGender() {
        return gender == 1 ? "男" : "女";
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(String totalCharge) {
        this.totalCharge = totalCharge;
    }

    public String getLastConsumeTime() {
        return lastConsumeTime;
    }

    public void setLastConsumeTime(String lastConsumeTime) {
        this.lastConsumeTime = lastConsumeTime;
    }

    public String getLastConsume() {
        return lastConsume;
    }

    public void setLastConsume(String lastConsume) {
        this.lastConsume = lastConsume;
    }

    public String getLastRechargeTime() {
        return lastRechargeTime;
    }

    public void setLastRechargeTime(String lastRechargeTime) {
        this.lastRechargeTime = lastRechargeTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastRecharge() {
        return lastRecharge;
    }

    public void setLastRecharge(String lastRecharge) {
        this.lastRecharge = lastRecharge;
    }

    public String getTotalConsume() {
        return totalConsume;
    }

    public void setTotalConsume(String totalConsume) {
        this.totalConsume = totalConsume;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setLevelName can store null, so the getter turns null into "" for display code.
     */
    public String getLevelName() {
        if (levelName == null) {
            return "";
        }
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getIsService() {
        return isService;
    }

    public void setIsService(String isService) {
        this.isService = isService;
    }

    public int getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(int vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public int getFoodStampStatus() {
        return foodStampStatus;
    }

    public void setFoodStampStatus(int foodStampStatus) {
        this.foodStampStatus = foodStampStatus;
    }

    public double getFoodStampCoin() {
        return foodStampCoin;
    }

    public void setFoodStampCoin(double foodStampCoin) {
        this.foodStampCoin = foodStampCoin;
    }

    /**
     * Returns an empty list for a null object, a missing key or an empty array. A JSONException
     * stops the loop, and the list keeps the members parsed before the failure. For example, if
     * element 2 of 3 is not an object, only element 0 is returned.
     */
    public static List<VipMember> parseVips(JSONObject json, String key) {
        List<VipMember> list = new ArrayList<VipMember>();
        if (json == null) {
            return list;
        }
        try {
            // has is checked first because getJSONArray throws when the key is missing.
            if (json.has(key)) {
                JSONArray jsonArray = json.getJSONArray(key);
                if (jsonArray != null && jsonArray.length() > 0) {
                    VipMember info;
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        info = parseVipInfo(jsonArray.getJSONObject(i));
                        // parseVipInfo returns a new object even for null input, so this check
                        // does not drop any element in the code shown.
                        if (info != null) {
                            list.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Always returns a new VipMember, and a null object gives one with only default values. Most
     * keys share the outer try, so the first type failure among them stops parsing of every later
     * key and returns the partly filled object. Keys wrapped in their own try skip only themselves
     * when they fail. For example, "id":"abc" makes getInt throw, so shopId, cardAmount and all
     * later keys keep their defaults, while vipId set from "memberId" remains.
     */
    public static VipMember parseVipInfo(JSONObject json) {
        VipMember info = new VipMember();
        if (json == null) {
            return info;
        }

        try {
            // The server key "memberId" fills vipId, and the separate "id" key fills id.
            if (json.has("memberId")) {
                try {
                    // The inner catch keeps a bad memberId from aborting the fields that follow.
                    info.setVipId(json.getInt("memberId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("id")) {
                // No inner try here, so a non-integer id ends parsing for every later key.
                info.setId(json.getInt("id"));
            }

            if (json.has("shopId")) {
                info.setShopId(json.getInt("shopId"));
            }

            if (json.has("cardAmount")) {
                info.setCardAmount(json.getDouble("cardAmount"));
            }

            if (json.has("cardPoint")) {
                info.setCardPoint(json.getString("cardPoint"));
            }

            if (json.has("cardTypeName")) {
                info.setCardTypeName(json.getString("cardTypeName"));
            }

            if (json.has("typeName")) {
                info.setTypeName(json.getString("typeName"));
            }

            if (json.has("cardNumber")) {
                info.setCardNumber(json.getString("cardNumber"));
            }

            if (json.has("memberType")) {
                info.setMemberType(json.getInt("memberType"));
            }

            if (json.has("brandId")) {
                info.setBrandId(json.getString("brandId"));
            }

            if (json.has("openId")) {
                info.setOpenId(json.getString("openId"));
            }

            if (json.has("levelId")) {
                info.setLevelId(json.getString("levelId"));
            }

            if (json.has("amount")) {
                info.setAmount(json.getString("amount"));
            }

            if (json.has("giftAmount")) {
                info.setGiftAmount(json.getString("giftAmount"));
            }

            if (json.has("totalCharge")) {
                info.setTotalCharge(json.getString("totalCharge"));
            }

            if (json.has("lastConsumeTime")) {
                info.setLastConsumeTime(json.getString("lastConsumeTime"));
            }

            if (json.has("lastConsume")) {
                info.setLastConsume(json.getString("lastConsume"));
            }

            if (json.has("lastRechargeTime")) {
                info.setLastRechargeTime(json.getString("lastRechargeTime"));
            }

            if (json.has("lastRecharge")) {
                info.setLastRecharge(json.getString("lastRecharge"));
            }

            if (json.has("totalConsume")) {
                info.setTotalConsume(json.getString("totalConsume"));
            }

            if (json.has("point")) {
                info.setPoint(json.getString("point"));
            }

            if (json.has("expirationTime")) {
                info.setExpirationTime(json.getString("expirationTime"));
            }

            if (json.has("createTime")) {
                info.setCreateTime(json.getString("createTime"));
            }

            // Status is kept as the raw string, so callers compare it against "0" or "1" as text.
            if (json.has("status")) {
                info.setStatus(json.getString("status"));
            }

            if (json.has("birthday")) {
                info.setBirthday(json.getString("birthday"));
            }

            // age, totalAmount, balance, vipDiscount, tagData, foodStampStatus and foodStampCoin
            // each have their own try. A bad value there only leaves that one field at its
            // default.
            if (json.has("age")) {
                try {
                    info.setAge(json.getInt("age"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("totalAmount")) {
                try {
                    info.setTotalAmount(json.getString("totalAmount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("isDiscount")) {
                info.setIsDiscount(json.getString("isDiscount"));
            }

            if (json.has("discount")) {
                info.setDiscount(json.getString("discount"));
            }

            if (json.has("isService")) {
                info.setIsService(json.getString("isService"));
            }

            if (json.has("balance")) {
                try {
                    info.setBalance(json.getDouble("balance"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("gender")) {
                // A non-integer gender has no inner try, so it skips mobile, name, levelName and
                // the other keys after it.
                info.setGender(json.getInt("gender"));
            }

            if (json.has("mobile")) {
                info.setMobile(json.getString("mobile"));
            }

            if (json.has("name")) {
                info.setName(json.getString("name"));
            }

            if (json.has("levelName")) {
                info.setLevelName(json.getString("levelName"));
            }

            if (json.has("selected")) {
                info.setSelected(json.getInt("selected"));
            }

            if (json.has("vipDiscount")) {
                try {
                    info.setVipDiscount(json.getInt("vipDiscount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A malformed tag array or tag entry makes parseMemberTag throw, and this catch leaves
            // vipTags null while parsing continues with foodStampStatus.
            if (json.has("tagData")) {
                try {
                    // 标签数据
                    info.setVipTags(parseMemberTag(json.getJSONArray("tagData")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("foodStampStatus")) {
                try {
                    info.setFoodStampStatus(json.getInt("foodStampStatus"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("foodStampCoin")) {
                try {
                    info.setFoodStampCoin(json.getDouble("foodStampCoin"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 返回会员标签
     */
    public static List<VipTag> parseMemberTag(JSONArray JSONArray)
            throws JSONException {

        // Returns null rather than an empty list for a null array, so callers must check the
        // result before iterating it.
        if (null == JSONArray) {
            return null;
        }
        List<VipTag> list = new ArrayList<VipTag>();
        JSONObject obj;
        // Every element must be an object. One bad element throws out of the method, and the tags
        // already built are discarded with it.
        for (int i = 0; i < JSONArray.length(); i++) {
            obj = JSONArray.getJSONObject(i);
            // VipTag is an inner class, so each tag needs an enclosing VipMember. A fresh empty
            // member is made for each tag instead of the member being parsed.
            VipMember member = new VipMember();
            VipTag tag = member.new VipTag();
            // Only name and id are read. The other tag fields stay at 0, null or false.
            if (obj.has("name")) {
                tag.setName(obj.getString("name"));
            }

            if (obj.has("id")) {
                tag.setId(obj.getInt("id"));
            }
            list.add(tag);
        }
        return list;
    }

    /**
     * 会员标签
     */
    public class VipTag implements Serializable {

        /**
         * Of these fields, parseMemberTag fills only id and name.
         */
        private int id;
        private String shopId;
        private String name;
        private int relevanceNum;
        private int sort;
        private int status;
        private String createTime;

        /**
         * The parser never sets these two flags, so they start false and change only through their
         * setters.
         */
        private boolean defaultSelected;
        private boolean selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public int getRelevanceNum() {
            return relevanceNum;
        }

        public void setRelevanceNum(int relevanceNum) {
            this.relevanceNum = relevanceNum;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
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

        public boolean isDefaultSelected() {
            return defaultSelected;
        }

        public void setDefaultSelected(boolean defaultSelected) {
            this.defaultSelected = defaultSelected;
        }

        /**
         * Separate from defaultSelected, so a tag's current selection can differ from its initial
         * selection.
         */
        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

}
