/*
 * Holds one coupon record and builds coupons from server JSON. praseCoupon reads an array stored
 * under the first present key of "list", "shopCoupon" or "coupons" and makes one Coupon per
 * element. praseOneCoupon reads a single object with a smaller set of keys. Both parsers turn
 * JSON-array strings of ids into string lists and look up display names through the SQLManager
 * singleton. Callers tell results apart by sentinel values: praseCoupon gives a placeholder with
 * couponId -3 for null input and one with -2 for an empty array, and both parsers return null on a
 * parse failure.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.db.SQLManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every non-transient field is written when a Coupon is serialized, including the
 * id and name lists; ArrayList is itself Serializable.
 */
public class Coupon implements Serializable{

    /**
     * 优惠券类型
     */
    public static final int REDUCE_ONE = 1;//减免单品
    public static final int REDUCE_ALL = 2;//减免全单
    public static final int DISCOUNT_ONE = 3;//折扣单品
    public static final int DISCOUNT_ALL = 4;//折扣全单
    public static final int GIVE=5;//赠品
    public static final int VOUCHER = 6;  //优惠券
    public static final int RANDOM=8;//随机减免
    public static final int TWO_DISCOUNT=9;//两件联动
    public static final int BUY_SEND=10;//买一送一
    public static final int BID_PRICE=11;//定价购买

    /**
     * Per the comment on memberType, these are the values expected in memberType, not in type; the
     * two fields share numbers such as 1 and 2 but mean different things.
     */
    public static final int TYPE_SHOP=1;//店铺
    public static final int TYPE_MEMBER=2;//会员
    public static final int TYPE_EXCHANGE=3;//互换所得

    private int couponId;
    private int shopId;
    private String code;
    private int activityId;
    private String couponName;
    /**
     * couponStime and couponEtime are filled from the same "startTime" and "endTime" keys as
     * startTime and endTime below, but read with getLong instead of getString. A JSON value must
     * convert to a number for these calls to succeed.
     */
    private long couponStime;
    private long couponEtime;
    private int status;
    private int type;
    /**
     * Copied unchanged from the "param" key as a double; this class never reads it or relates it
     * to type.
     */
    private double param;
    private double billPrice;//账单金额
    private double reckoningPrice;//结算金额
    private String useTime;
    private double lowestConsume;
    private double highestConsume;
    private String annotation;
    private String useKnow;
    /**
     * Unlike the other prices this is an int, and it is read with getInt. A fractional JSON value
     * such as 12.5 is truncated to 12 by the number-to-int conversion.
     */
    private int tastePrice;

    /**
     * Filled only by praseCoupon from "selected"; praseOneCoupon leaves it at 0.
     */
    private int selected;
    /**
     * Ids are kept as decimal strings made from the parsed ints, so the JSON id 12 is stored as
     * "12". The getters create an empty list when the field is null, so callers of getGids or
     * getPids never receive null.
     */
    private ArrayList<String> gids;
    private ArrayList<String> pids;

    /**
     * Names are added only when the database lookup returns a Good without throwing. This list can
     * therefore be shorter than gids, and names are not aligned by index: with ids [5, 7, 9] and
     * no row for 7, gids holds three entries but gidNames holds only the names for 5 and 9.
     */
    private ArrayList<String> gidNames;
    private ArrayList<String> pidNames;

    /**
     * useNum and usableNum are read only by praseCoupon; a coupon built by praseOneCoupon keeps 0
     * for both.
     */
    private int useNum;
    private int usableNum;
    private int isDiscount;//可折扣 1 可以，0不可

    /**
     * A string, unlike the int shopId, and read only by praseCoupon from "useShopId".
     */
    private String useShopId;


    //会员卡信息
    private String memberCardId;
    private int memberType;//1，shop 2，member,3,互换
    private int vipId;

    //互换信息
    private String fansId;
    /**
     * Read twice in a row by praseCoupon from the same "fromType" key; the second read overwrites
     * the first with the same value.
     */
    private String fromType;//type类型 1、Px  2、Pl 3、PF


    /**
     * These strings come from the same keys that fill couponStime and couponEtime, read with
     * getString, so one JSON value populates both a long field and a String field.
     */
    private String startTime;
    private String endTime;
    private String createTime;
    private String time;
    /**
     * shortUrl and qrCode are plain strings from the server; this class does not build or validate
     * them.
     */
    private String shortUrl;
    private String qrCode;

    /**
     * discountType, isSuperposition, goodsNum and giveNum are read by both parsers. Per the field
     * comments, they are flags and counts stored as ints with 0 as the default when the key is
     * absent.
     */
    private int discountType;//折扣方式，0减免折扣，1打折
    private int isSuperposition;//是否叠加  0不可以，1可以
    private int goodsNum;//满x件触发
    private int giveNum;//可赠送y件

    /**
     * The give* lists mirror gids and pids: giveGids names come from queryGoodBygid and givePids
     * names come from queryPackageForGood. The id-list getters create empty lists on demand, while
     * the name-list getters do not.
     */
    private ArrayList<String> giveGids;
    private ArrayList<String> givePids;
    private ArrayList<String> giveGidNames;
    private ArrayList<String> givePidNames;

    /**
     * No parser here reads this field, so it holds 0 unless setMaxNum is called.
     */
    private int maxNum;//限制赠送数量
    private int sharingStatus;//分摊金额状态，0关闭，1开启

    public int getSharingStatus() {
        return sharingStatus;
    }

    public void setSharingStatus(int sharingStatus) {
        this.sharingStatus = sharingStatus;
    }

    public int getTastePrice() {
        return tastePrice;
    }

    public void setTastePrice(int tastePrice) {
        this.tastePrice = tastePrice;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public long getCouponStime() {
        return couponStime;
    }

    public void setCouponStime(long couponStime) {
        this.couponStime = couponStime;
    }

    public long getCouponEtime() {
        return couponEtime;
    }

    public void setCouponEtime(long couponEtime) {
        this.couponEtime = couponEtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getParam() {
        return param;
    }

    public void setParam(double param) {
        this.param = param;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public double getLowestConsume() {
        return lowestConsume;
    }

    public void setLowestConsume(double lowestConsume) {
        this.lowestConsume = lowestConsume;
    }

    public double getHighestConsume() {
        return highestConsume;
    }

    public void setHighestConsume(double highestConsume) {
        this.highestConsume = highestConsume;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getUseKnow() {
        return useKnow;
    }

    public void setUseKnow(String useKnow) {
        this.useKnow = useKnow;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Lazily creates and stores an empty list, so an item added to the returned list stays on this
     * coupon. A null passed to setPids is replaced with a fresh empty list on the next call.
     */
    public ArrayList<String> getPids() {
        if (pids==null){
            pids=new ArrayList<>();
        }
        return pids;
    }

    public void setPids(ArrayList<String> pids) {
        this.pids = pids;
    }

    public ArrayList<String> getGids() {
        if (gids==null){
            gids=new ArrayList<>();
        }
        return gids;
    }

    public void setGids(ArrayList<String> gids) {
        this.gids = gids;
    }

    /**
     * No lazy creation here: this returns null when "gids" was absent, empty or the string "null",
     * whereas getGids returns an empty list in the same case.
     */
    public ArrayList<String> getGidNames() {
        return gidNames;
    }

    public void setGidNames(ArrayList<String> gidNames) {
        this.gidNames = gidNames;
    }

    public ArrayList<String> getPidNames() {
        return pidNames;
    }

    public void setPidNames(ArrayList<String> pidNames) {
        this.pidNames = pidNames;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public int getUsableNum() {
        return usableNum;
    }

    public void setUsableNum(int usableNum) {
        this.usableNum = usableNum;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public double getBillPrice() {
        return billPrice;
    }

    public void setBillPrice(double billPrice) {
        this.billPrice = billPrice;
    }

    public double getReckoningPrice() {
        return reckoningPrice;
    }

    public void setReckoningPrice(double reckoningPrice) {
        this.reckoningPrice = reckoningPrice;
    }

    public String getUseShopId() {
        return useShopId;
    }

    public void setUseShopId(String useShopId) {
        this.useShopId = useShopId;
    }

    public String getMemberCardId() {
        return memberCardId;
    }

    public void setMemberCardId(String memberCardId) {
        this.memberCardId = memberCardId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public String getFansId() {
        return fansId;
    }

    public void setFansId(String fansId) {
        this.fansId = fansId;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getIsSuperposition() {
        return isSuperposition;
    }

    public void setIsSuperposition(int isSuperposition) {
        this.isSuperposition = isSuperposition;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getGiveNum() {
        return giveNum;
    }

    public void setGiveNum(int giveNum) {
        this.giveNum = giveNum;
    }

    /**
     * Same lazy-creation rule as getGids; the returned list is the stored field itself, not a
     * copy.
     */
    public ArrayList<String> getGiveGids() {
        if (giveGids==null){
            giveGids=new ArrayList<>();
        }
        return giveGids;
    }

    public void setGiveGids(ArrayList<String> giveGids) {
        this.giveGids = giveGids;
    }

    public ArrayList<String> getGivePids() {
        if (givePids==null){
            givePids=new ArrayList<>();
        }
        return givePids;
    }

    public void setGivePids(ArrayList<String> givePids) {
        this.givePids = givePids;
    }

    /**
     * May return null, since only the parsers or the setter assign this field.
     */
    public ArrayList<String> getGiveGidNames() {
        return giveGidNames;
    }

    public void setGiveGidNames(ArrayList<String> giveGidNames) {
        this.giveGidNames = giveGidNames;
    }

    public ArrayList<String> getGivePidNames() {
        return givePidNames;
    }

    public void setGivePidNames(ArrayList<String> givePidNames) {
        this.givePidNames = givePidNames;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Returns one of four outcomes. Null input gives a single coupon with id -3. A present but
     * empty array gives a single coupon with id -2. Parsed elements give the filled list. A JSON
     * parse error, or an object without any of the three array keys, gives null. Each element
     * costs one database lookup per id in its gids, giveGids, pids and givePids arrays.
     */
    public static List<Coupon> praseCoupon(JSONObject jsonObject){
        if (jsonObject==null){
            // no response: a single placeholder coupon with id -3
            List<Coupon> list=new ArrayList<>();
            Coupon coupon=new Coupon();
            coupon.setCouponId(-3);
            list.add(coupon);
            return list;
        }
        try {
            List<Coupon> list=new ArrayList<>();
            // Without one of these keys the block is skipped and the method falls through to
            // return null, not to a placeholder.
            if (jsonObject.has("list")||jsonObject.has("shopCoupon")||jsonObject.has("coupons")){
                JSONArray jsonArray;
                // Key priority is list, then shopCoupon, then coupons. An object holding both
                // "list" and "coupons" is read only from "list", and the other array is ignored.
                if (jsonObject.has("list")) {
                    jsonArray = jsonObject.getJSONArray("list");
                }else if (jsonObject.has("shopCoupon")){
                    jsonArray = jsonObject.getJSONArray("shopCoupon");
                }else {
                    jsonArray = jsonObject.getJSONArray("coupons");
                }
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object=jsonArray.getJSONObject(i);
                    Coupon coupon=new Coupon();
                    // Every field is set only when its key is present. A missing key leaves the
                    // Java default: 0 for numbers and null for strings and name lists.
                    if (object.has("shopId")){
                        coupon.setShopId(object.getInt("shopId"));
                    }
                    if (object.has("code")){
                        coupon.setCode(object.getString("code"));
                    }
                    if (object.has("couponId")){
                        coupon.setCouponId(object.getInt("couponId"));
                    }
                    if (object.has("activityId")){
                        coupon.setActivityId(object.getInt("activityId"));
                    }
                    if (object.has("gids")){
                        // The id array is read as a string and then parsed again with new
                        // JSONArray. An empty string or the literal text "null" is skipped, which
                        // leaves gids null, so getGids later returns an empty list.
                        String gids=object.getString("gids");
                        if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                            JSONArray array=new JSONArray(gids);
                            ArrayList<String> idString=new ArrayList<>();
                            ArrayList<String> nameString=new ArrayList<>();
                            for (int k=0;k<array.length();k++){
                                // Each element must convert to an int. A non-numeric entry throws
                                // JSONException, which is not caught by the inner try, so it
                                // reaches the outer catch and the whole call returns null.
                                int id= array.getInt(k);
                                idString.add(id+"");
                                // Lookup failures are swallowed on purpose inside the loop. A
                                // missing or failing database row only drops that name; the id is
                                // still recorded, and parsing continues with the next id.
                                try {
                                    Good good= SQLManager.getInstance().queryGoodBygid(id);
                                    if (good!=null){
                                        nameString.add(good.getGoodsName());
                                    }
                                }catch (Exception e){

                                }
                            }
                            coupon.setGids(idString);
                            coupon.setGidNames(nameString);
                        }
                    }
                    // Same steps as the gids block, writing to giveGids and giveGidNames, with
                    // names taken from queryGoodBygid.
                    if (object.has("giveGids")){
                        String gids=object.getString("giveGids");
                        if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                            JSONArray array=new JSONArray(gids);
                            ArrayList<String> idString=new ArrayList<>();
                            ArrayList<String> nameString=new ArrayList<>();
                            for (int k=0;k<array.length();k++){
                                int id= array.getInt(k);
                                idString.add(id+"");
                                try {
                                    Good good= SQLManager.getInstance().queryGoodBygid(id);
                                    if (good!=null){
                                        nameString.add(good.getGoodsName());
                                    }
                                }catch (Exception e){

                                }
                            }
                            coupon.setGiveGids(idString);
                            coupon.setGiveGidNames(nameString);
                        }
                    }
                    // Pids use queryPackageForGood instead of queryGoodBygid for the name lookup;
                    // otherwise the steps match the gids block. The local variable is still named
                    // gids here.
                    if (object.has("pids")){
                        String gids=object.getString("pids");
                        if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                            JSONArray array=new JSONArray(gids);
                            ArrayList<String> idString=new ArrayList<>();
                            ArrayList<String> nameString=new ArrayList<>();
                            for (int k=0;k<array.length();k++){
                                int id= array.getInt(k);
                                idString.add(id+"");
                                try {
                                    Good good= SQLManager.getInstance().queryPackageForGood(id);
                                    if (good!=null){
                                        nameString.add(good.getGoodsName());
                                    }
                                }catch (Exception e){

                                }
                            }
                            coupon.setPids(idString);
                            coupon.setPidNames(nameString);
                        }
                    }
                    if (object.has("givePids")){
                        String gids=object.getString("givePids");
                        if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                            JSONArray array=new JSONArray(gids);
                            ArrayList<String> idString=new ArrayList<>();
                            ArrayList<String> nameString=new ArrayList<>();
                            for (int k=0;k<array.length();k++){
                                int id= array.getInt(k);
                                idString.add(id+"");
                                try {
                                    Good good= SQLManager.getInstance().queryPackageForGood(id);
                                    if (good!=null){
                                        nameString.add(good.getGoodsName());
                                    }
                                }catch (Exception e){

                                }
                            }
                            coupon.setGivePids(idString);
                            coupon.setGivePidNames(nameString);
                        }
                    }
                    // This parser takes the coupon name only from "name". praseOneCoupon also
                    // accepts "couponName".
                    if (object.has("name")){
                        coupon.setCouponName(object.getString("name"));
                    }
                    // If startTime holds text that cannot convert to a long, getLong throws. The
                    // outer catch then discards every coupon already built and the method returns
                    // null.
                    if (object.has("startTime")){
                        coupon.setCouponStime(object.getLong("startTime"));
                    }
                    if (object.has("endTime")){
                        coupon.setCouponEtime(object.getLong("endTime"));
                    }
                    if (object.has("status")){
                        coupon.setStatus(object.getInt("status"));
                    }
                    if (object.has("type")){
                        coupon.setType(object.getInt("type"));
                    }
                    if (object.has("param")){
                        coupon.setParam(object.getDouble("param"));
                    }
                    if (object.has("billPrice")){
                        coupon.setBillPrice(object.getDouble("billPrice"));
                    }
                    if (object.has("reckoningPrice")){
                        coupon.setReckoningPrice(object.getDouble("reckoningPrice"));
                    }

                    if (object.has("useTime")){
                        coupon.setUseTime(object.getString("useTime"));
                    }
                    if (object.has("lowestConsume")){
                        coupon.setLowestConsume(object.getDouble("lowestConsume"));
                    }
                    if (object.has("highestConsume")){
                        coupon.setHighestConsume(object.getDouble("highestConsume"));
                    }
                    // sharingStatus is read here between the consume limits and annotation; the
                    // order does not matter, because each key writes a separate field.
                    if (object.has("sharingStatus")){
                        coupon.setSharingStatus(object.getInt("sharingStatus"));
                    }
                    if (object.has("annotation")){
                        coupon.setAnnotation(object.getString("annotation"));
                    }
                    if (object.has("useKnow")){
                        coupon.setUseKnow(object.getString("useKnow"));
                    }
                    if (object.has("selected")){
                        coupon.setSelected(object.getInt("selected"));
                    }
                    if (object.has("useNum")){
                        coupon.setUseNum(object.getInt("useNum"));
                    }
                    if (object.has("usableNum")){
                        coupon.setUsableNum(object.getInt("usableNum"));
                    }
                    if (object.has("isDiscount")){
                        coupon.setIsDiscount(object.getInt("isDiscount"));
                    }
                    if (object.has("tastePrice")){
                        coupon.setTastePrice(object.getInt("tastePrice"));
                    }
                    if (object.has("useShopId")){
                        coupon.setUseShopId(object.getString("useShopId"));
                    }

                    //会员卡信息
                    if (object.has("memberCardId")){
                        coupon.setMemberCardId(object.getString("memberCardId"));
                    }
                    if (object.has("memberType")){
                        coupon.setMemberType(object.getInt("memberType"));
                    }
                    if (object.has("vipId")){
                        coupon.setVipId(object.getInt("vipId"));
                    }
                    //互换信息
                    if (object.has("fansId")){
                        coupon.setFansId(object.getString("fansId"));
                    }
                    if (object.has("fromType")){
                        coupon.setFromType(object.getString("fromType"));
                    }

                    if (object.has("fromType")){
                        coupon.setFromType(object.getString("fromType"));
                    }

                    // The second read of "startTime", this time as a string into startTime, after
                    // the long read above has already succeeded.
                    if (object.has("startTime")){
                        coupon.setStartTime(object.getString("startTime"));
                    }

                    if (object.has("endTime")){
                        coupon.setEndTime(object.getString("endTime"));
                    }
                    if (object.has("createTime")){
                        coupon.setCreateTime(object.getString("createTime"));
                    }
                    if (object.has("time")){
                        coupon.setTime(object.getString("time"));
                    }
                    if (object.has("shortUrl")){
                        coupon.setShortUrl(object.getString("shortUrl"));
                    }
                    if (object.has("qrCode")){
                        coupon.setQrCode(object.getString("qrCode"));
                    }
                    if (object.has("discountType")){
                        coupon.setDiscountType(object.getInt("discountType"));
                    }

                    if (object.has("isSuperposition")){
                        coupon.setIsSuperposition(object.getInt("isSuperposition"));
                    }

                    if (object.has("goodsNum")){
                        coupon.setGoodsNum(object.getInt("goodsNum"));
                    }

                    if (object.has("giveNum")){
                        coupon.setGiveNum(object.getInt("giveNum"));
                    }

                    // Every element is added even if none of its keys matched, so a list of empty
                    // objects gives coupons with id 0, not the -2 placeholder.
                    list.add(coupon);
                }
                // True only when the source array itself has length 0, since each loop pass adds
                // exactly one coupon.
                if (list.size()==0){
                    // empty result: a single placeholder coupon with id -2
                    Coupon coupon=new Coupon();
                    coupon.setCouponId(-2);
                    // Gives the placeholder a non-null couponName, so code that displays names has
                    // text to show for the -2 case.
                    coupon.setCouponName("没有可用优惠券");
                    list.add(coupon);
                }
                return list;
            }
        }catch (Exception e){
            // After logging, control falls to return null, so a single bad element makes the whole
            // list unavailable.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one coupon from a single object and returns null for null input, unlike praseCoupon's
     * -3 placeholder. It does not read selected, useNum, usableNum, isDiscount, useShopId, the
     * member card or exchange fields, createTime, time, shortUrl, qrCode, or the string startTime
     * and endTime; those stay at their defaults.
     */
    public static Coupon praseOneCoupon(JSONObject jsonObject){
        if (jsonObject==null){
            return null;
        }
        try {
            Coupon coupon=new Coupon();
            if (jsonObject.has("shopId")){
                coupon.setShopId(jsonObject.getInt("shopId"));
            }
            if (jsonObject.has("code")){
                coupon.setCode(jsonObject.getString("code"));
            }
            if (jsonObject.has("couponId")){
                coupon.setCouponId(jsonObject.getInt("couponId"));
            }
            // Same decode-and-lookup steps as in praseCoupon: ids become strings, names come from
            // queryGoodBygid, and lookup errors only drop the name.
            if (jsonObject.has("gids")){
                String gids=jsonObject.getString("gids");
                if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                    JSONArray array=new JSONArray(gids);
                    ArrayList<String> idString=new ArrayList<>();
                    ArrayList<String> nameString=new ArrayList<>();
                    for (int i=0;i<array.length();i++){
                        int id= array.getInt(i);
                        idString.add(id+"");
                        try {
                            Good good= SQLManager.getInstance().queryGoodBygid(id);
                            if (good!=null){
                                nameString.add(good.getGoodsName());
                            }
                        }catch (Exception e){

                        }
                    }
                    coupon.setGids(idString);
                    coupon.setGidNames(nameString);
                }
            }
            if (jsonObject.has("giveGids")){
                String gids=jsonObject.getString("giveGids");
                if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                    JSONArray array=new JSONArray(gids);
                    ArrayList<String> idString=new ArrayList<>();
                    ArrayList<String> nameString=new ArrayList<>();
                    for (int i=0;i<array.length();i++){
                        int id= array.getInt(i);
                        idString.add(id+"");
                        try {
                            Good good= SQLManager.getInstance().queryGoodBygid(id);
                            if (good!=null){
                                nameString.add(good.getGoodsName());
                            }
                        }catch (Exception e){

                        }
                    }
                    coupon.setGiveGids(idString);
                    coupon.setGiveGidNames(nameString);
                }
            }
            // givePids is handled before pids here, which is the reverse of praseCoupon's order;
            // the two blocks write separate fields, so the result is the same.
            if (jsonObject.has("givePids")){
                String gids=jsonObject.getString("givePids");
                if (gids!=null&& !"".equals(gids)&& !"null".equals(gids)){
                    JSONArray array=new JSONArray(gids);
                    ArrayList<String> idString=new ArrayList<>();
                    ArrayList<String> nameString=new ArrayList<>();
                    for (int i=0;i<array.length();i++){
                        int id= array.getInt(i);
                        idString.add(id+"");
                        try {
                            Good good= SQLManager.getInstance().queryPackageForGood(id);
                            if (good!=null){
                                nameString.add(good.getGoodsName());
                            }
                        }catch (Exception e){

                        }
                    }
                    coupon.setGivePids(idString);
                    coupon.setGivePidNames(nameString);
                }
            }
            if (jsonObject.has("pids")){
                String pids=jsonObject.getString("pids");
                if (pids!=null&& !"".equals(pids)&& !"null".equals(pids)){
                    JSONArray array=new JSONArray(pids);
                    ArrayList<String> idString=new ArrayList<>();
                    ArrayList<String> nameString=new ArrayList<>();
                    for (int i=0;i<array.length();i++){
                        int id= array.getInt(i);
                        idString.add(id+"");
                        try {
                            Good good= SQLManager.getInstance().queryPackageForGood(id);
                            if (good!=null){
                                nameString.add(good.getGoodsName());
                            }
                        }catch (Exception e){

                        }
                    }
                    coupon.setPids(idString);
                    coupon.setPidNames(nameString);
                }
            }
            if (jsonObject.has("activityId")){
                coupon.setActivityId(jsonObject.getInt("activityId"));
            }
            // When both keys are present, "name" wins because it is read second. For example,
            // couponName "A" and name "B" leave couponName as "B".
            if (jsonObject.has("couponName")){
                coupon.setCouponName(jsonObject.getString("couponName"));
            }
            if (jsonObject.has("name")){
                coupon.setCouponName(jsonObject.getString("name"));
            }
            // As in praseCoupon, a non-numeric startTime or endTime throws, and the method returns
            // null rather than a partly filled coupon.
            if (jsonObject.has("startTime")){
                coupon.setCouponStime(jsonObject.getLong("startTime"));
            }
            if (jsonObject.has("endTime")){
                coupon.setCouponEtime(jsonObject.getLong("endTime"));
            }
            if (jsonObject.has("status")){
                coupon.setStatus(jsonObject.getInt("status"));
            }
            if (jsonObject.has("type")){
                coupon.setType(jsonObject.getInt("type"));
            }
            if (jsonObject.has("param")){
                coupon.setParam(jsonObject.getDouble("param"));
            }
            if (jsonObject.has("billPrice")){
                coupon.setBillPrice(jsonObject.getDouble("billPrice"));
            }
            if (jsonObject.has("reckoningPrice")){
                coupon.setReckoningPrice(jsonObject.getDouble("reckoningPrice"));
            }

            if (jsonObject.has("useTime")){
                coupon.setUseTime(jsonObject.getString("useTime"));
            }
            if (jsonObject.has("lowestConsume")){
                coupon.setLowestConsume(jsonObject.getDouble("lowestConsume"));
            }
            if (jsonObject.has("highestConsume")){
                coupon.setHighestConsume(jsonObject.getDouble("highestConsume"));
            }
            if (jsonObject.has("annotation")){
                coupon.setAnnotation(jsonObject.getString("annotation"));
            }
            if (jsonObject.has("useKnow")){
                coupon.setUseKnow(jsonObject.getString("useKnow"));
            }
            if (jsonObject.has("tastePrice")){
                coupon.setTastePrice(jsonObject.getInt("tastePrice"));
            }
            if (jsonObject.has("sharingStatus")){
                coupon.setSharingStatus(jsonObject.getInt("sharingStatus"));
            }

            if (jsonObject.has("discountType")){
                coupon.setDiscountType(jsonObject.getInt("discountType"));
            }
            if (jsonObject.has("isSuperposition")){
                coupon.setIsSuperposition(jsonObject.getInt("isSuperposition"));
            }
            if (jsonObject.has("goodsNum")){
                coupon.setGoodsNum(jsonObject.getInt("goodsNum"));
            }
            if (jsonObject.has("giveNum")){
                coupon.setGiveNum(jsonObject.getInt("giveNum"));
            }
            // Reached only if every present key converted to the expected type; any earlier
            // exception skips this line and ends in return null.
            return coupon;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Coupon{" +
                "couponId=" + couponId +
                ", shopId=" + shopId +
                ", code='" + code + '\'' +
                ", activityId=" + activityId +
                ", couponName='" + couponName + '\'' +
                ", couponStime=" + couponStime +
                ", couponEtime=" + couponEtime +
                ", status=" + status +
                ", type=" + type +
                ", param=" + param +
                ", billPrice=" + billPrice +
                ", reckoningPrice=" + reckoningPrice +
                ", useTime='" + useTime + '\'' +
                ", lowestConsume=" + lowestConsume +
                ", highestConsume=" + highestConsume +
                ", annotation='" + annotation + '\'' +
                ", useKnow='" + useKnow + '\'' +
                ", selected=" + selected +
                ", useNum=" + useNum +
                ", usableNum=" + usableNum +
                ", isDiscount=" + isDiscount +
                ", gids=" + gids +
                ", pids=" + pids +
                ", tastePrice=" + tastePrice +
                ", gidNames=" + gidNames +
                ", pidNames=" + pidNames +
                '}';
    }
}
