/*
 * Holds the logged-in account's session state in a lazily created singleton, backed by shared
 * preferences through CommonUtil. refreshUserInfo parses the login response JSON into in-memory
 * fields and the shop and brand lists, then writes them under "sava_*" keys. The getters reload a
 * field from those keys when its in-memory copy is empty or null, and clearUserInfo blanks both
 * copies. Many settings use keys suffixed with getShopId(), so the value they read depends on the
 * current shop in memory or, failing that, the stored "shopid". Choosing a different shop rewrites
 * "shopid", resets stored config versions and clears SQLManager tables.
 */
package net.meldarix.app.shop.manager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Brand;
import net.meldarix.app.shop.entity.Channel;
import net.meldarix.app.shop.entity.ShopInfo;
import net.meldarix.app.shop.entity.UserInfo;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>当前登录用户关于的信息<br>
 */
public class UserInfoManager {

    /**
     * Created on first use by getInstance; every later call returns this same object, so all
     * fields below act as process-wide session state.
     */
    private static UserInfoManager instance;

    /**
     * 获取单例
     */
    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * An empty string here means "not loaded yet": the matching getter reads the preference again
     * on each call while the field stays empty.
     */
    private String sdKey = "";
    private String accessToken = "";

    private String goodNorImageUrl = "";
    private String goodSmaImageUrl = "";
    private String goodMidImageUrl = "";
    private String goodImageUrl = "";

    /**
     * Kept only in memory; unlike the flags below, it is never read from or written to
     * preferences.
     */
    private boolean isSell = false;
    private boolean isOpenPic = false;// 菜品

    private boolean isShowFlavor = true;// 口味

    /**
     * Starts true and is set to false by setShopInfo when the chosen shop id differs from the
     * stored "shopid"; only setSameShop sets it back.
     */
    private boolean isSameShop = true;
    private UserInfo mUserInfo = null;
    private ShopInfo mShopInfo = null;
    private List<ShopInfo> shopList = new ArrayList<ShopInfo>();
    private List<Brand> brandList = new ArrayList<Brand>();

    /**
     * The key is suffixed with the current shop id, so each shop keeps its own flag; a stored
     * value other than "1", or no value, reads as false.
     */
    public boolean getLoginValidate() {
        return "1".equals(CommonUtil.getSharedPreferences("loginValidate" + getShopId()));
    }

    public boolean getPayValidate() {
        return "1".equals(CommonUtil.getSharedPreferences("payValidate" + getShopId()));
    }

    public boolean getRegisterValidate() {
        return "1".equals(CommonUtil.getSharedPreferences("registerValidate" + getShopId()));
    }
    /**
     * Reloads from preferences only when the in-memory list is empty. Gson returns null for an
     * empty or missing JSON string, so the second null check turns that into an empty list, and
     * callers never get null.
     */
    public List<ShopInfo> getShopList() {
        if (shopList == null) {
            shopList = new ArrayList<ShopInfo>();
        }
        if (shopList.isEmpty()) {
            String jsonStr = CommonUtil.getSharedPreferences("sava_shop_list_gson");
            shopList = new Gson().fromJson(jsonStr, new TypeToken<List<ShopInfo>>() {
            }.getType());
        }
        if (shopList == null) {
            shopList = new ArrayList<ShopInfo>();
        }
        return shopList;
    }

    public List<Brand> getBrandList() {
        if (brandList == null) {
            brandList = new ArrayList<Brand>();
        }
        // An empty list also triggers a reload, so a user who really has no brands pays for a
        // preference read and a decode on every call.
        if (brandList.isEmpty()) {
            String jsonStr = CommonUtil.getSharedPreferences("sava_brand_list_gson");
            brandList = new Gson().fromJson(jsonStr, new TypeToken<List<Brand>>() {
            }.getType());
        }
        if (brandList == null) {
            brandList = new ArrayList<Brand>();
        }
        return brandList;
    }

    /**
     * 获取商品的基础地址
     */
    public String getGoodImageUrl() {
        // Lazy load; if the preference is also empty, the next call tries again.
        if (goodImageUrl.isEmpty()) {
            goodImageUrl = CommonUtil.getSharedPreferences("sava_good_image_url");
        }
        return goodImageUrl.replace("https", "http");
    }

    /**
     * 获取第一种图片路径
     */
    public String getGoodNorImageUrl() {
        if (goodNorImageUrl.isEmpty()) {
            goodNorImageUrl = CommonUtil.getSharedPreferences("sava_good_norimage_url");
        }
        return goodNorImageUrl.replace("https", "http");
    }

    public String getGoodSmaImageUrl() {
        if (goodSmaImageUrl.isEmpty()) {
            goodSmaImageUrl = CommonUtil.getSharedPreferences("sava_good_smaimage_url");
        }
        return goodSmaImageUrl.replace("https", "http");
    }

    public String getGoodMidImageUrl() {
        if (goodMidImageUrl.isEmpty()) {
            goodMidImageUrl = CommonUtil.getSharedPreferences("sava_good_midimage_url");
        }
        return goodMidImageUrl.replace("https", "http");
    }

    public boolean isOpenPic() {
        // Reads the preference on every call and overwrites the field, so the field only mirrors
        // the stored value; no stored "1" means false.
        isOpenPic = "1".equals(CommonUtil.getSharedPreferences("openPic"));
        return isOpenPic;
    }

    public void setOpenPic(boolean isOpenPic) {
        this.isOpenPic = isOpenPic;
        // Persists the flag as "1" or "0", which is the form isOpenPic expects.
        CommonUtil.saveSharedPreferences("openPic", this.isOpenPic ? "1" : "0");
    }

    public boolean isShowFlavor() {
        // Returns false unless "1" is stored, even though the field starts as true.
        isShowFlavor = "1".equals(CommonUtil.getSharedPreferences("openflavor"));
        return isShowFlavor;
    }

    public void setShowFlavor(boolean isShowFlavor) {
        this.isShowFlavor = isShowFlavor;
        CommonUtil.saveSharedPreferences("openflavor", this.isShowFlavor ? "1" : "0");
    }

    public boolean isOpenSpeech() {
        return "1".equals(CommonUtil.getSharedPreferences("openSpeech" + getShopId()));
    }

    /**
     * The parameter is the speech flag for the current shop; the key includes getShopId(), so call
     * this after the shop is known.
     */
    public void setOpenSpeech(boolean isOpenPic) {
        CommonUtil.saveSharedPreferences("openSpeech" + getShopId(), isOpenPic ? "1" : "0");
    }

    public String getShowCategoryType() {
        // Returns the raw stored string; what a missing key yields depends on CommonUtil.
        return CommonUtil.getSharedPreferences("showCategoryType" + getShopId());
    }

    public void setShowCategoryType(String showCategoryType) {
        CommonUtil.saveSharedPreferences("showCategoryType" + getShopId(), showCategoryType);
    }

    public String getAccessToken() {
        if (accessToken.isEmpty()) {
            accessToken = CommonUtil.getSharedPreferences("sava_current_accesstoken");
        }
        return accessToken;
    }

    /**
     * If no user JSON is stored, Gson yields null, so this returns null and tries to decode again
     * on the next call.
     */
    public UserInfo getmUserInfo() {
        if (mUserInfo == null) {
            String jsonStr = CommonUtil.getSharedPreferences("sava_user_gson");
            mUserInfo = new Gson().fromJson(jsonStr, UserInfo.class);
        }
        return mUserInfo;
    }

    public String getSdKey() {
        if (sdKey.isEmpty()) {
            sdKey = CommonUtil.getSharedPreferences("sava_current_sdkey");
        }
        return sdKey;
    }

    /**
     * Lazily decoded from the saved JSON; returns null when nothing is stored, for example after
     * clearUserInfo or before any shop is chosen.
     */
    public ShopInfo getmShopInfo() {
        if (mShopInfo == null) {
            String jsonStr = CommonUtil.getSharedPreferences("sava_current_shop_gson");
            mShopInfo = new Gson().fromJson(jsonStr, ShopInfo.class);
        }
        return mShopInfo;
    }

    public void setmShopInfo(ShopInfo mShopInfo) {
        // Saves before assigning, so the stored copy and the field hold the same object's state at
        // the time of the call.
        CommonUtil.saveSharedPreferences("sava_current_shop_gson", new Gson().toJson(mShopInfo));
        this.mShopInfo = mShopInfo;
    }

    public boolean isFastLoginMode() {
        // Fast login mode is stored as "1"; it decides getBasketType and the channel type in
        // getChannel.
        return "1".equals(CommonUtil.getSharedPreferences("login_mode"));
    }

    public String getBasketType() {
        // Basket type "2" in fast login mode, otherwise "1".
        return isFastLoginMode() ? "2" : "1";
    }

    /**
     * 获取商铺id
     */
    public String getShopId() {
        // Uses only the in-memory mShopInfo, not getmShopInfo(), so a shop saved as JSON but not
        // yet loaded falls back to the stored "shopid" value.
        String shopid = CommonUtil.getSharedPreferences("shopid");
        return mShopInfo != null ? mShopInfo.getShopId() : shopid;
    }

    public boolean hasShop() {
        // True when the resolved shop id is a non-empty string.
        if (!getShopId().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 桌号开关
     * */
    public int getTableNumSwitch() {
        // The switch maps "1" to 1 and "2" to 2; "0" and any other stored value leave the default
        // 0.
        String switchS = CommonUtil.getSharedPreferences("tableNumSwitch" + getShopId());
        int tableNumSwitch = 0;
        switch (switchS){
            case "1":
                tableNumSwitch = 1;
                break;
            case "2":
                tableNumSwitch = 2;
                break;
            case "0":
                tableNumSwitch = 0;
                break;
        }
        return tableNumSwitch;
    }

    /**
     * 清理对应用户的数据信息
     */
    public void clearUserInfo() {
        CommonUtil.saveSharedPreferences("sava_current_shop_gson", "");
        CommonUtil.saveSharedPreferences("sava_current_sdkey", "");
        CommonUtil.saveSharedPreferences("sava_current_accesstoken", "");
        CommonUtil.saveSharedPreferences("sava_good_image_url", "");
        CommonUtil.saveSharedPreferences("sava_good_norimage_url", "");
        CommonUtil.saveSharedPreferences("sava_good_smaimage_url", "");
        CommonUtil.saveSharedPreferences("sava_good_midimage_url", "");
        CommonUtil.saveSharedPreferences("sava_user_gson", "");
        CommonUtil.saveSharedPreferences("sava_shop_list_gson", "");
        CommonUtil.saveSharedPreferences("sava_brand_list_gson", "");
        if (mUserInfo != null) {
            mUserInfo.clearDate();
        }
        if (mShopInfo != null) {
            mShopInfo.clearDate();
        }
        this.accessToken = "";
        this.sdKey = "";
        this.goodImageUrl = "";
        this.goodNorImageUrl = "";
        this.goodSmaImageUrl = "";
        this.goodMidImageUrl = "";
        // Fresh empty lists make getShopList and getBrandList go back to preferences, which now
        // hold empty strings and so decode to empty lists.
        this.shopList = new ArrayList<ShopInfo>();
        this.brandList = new ArrayList<Brand>();
    }

    public Channel getChannel() {
        // Channel type 4 is used in fast login mode and type 1 otherwise; the query may return
        // null, which the debug line logs as a row of "=" signs.
        int type = isFastLoginMode() ? 4 : 1;
        Channel channel = SQLManager.getInstance().queryChannel(type);
        CommonUtil.debug("1---", channel == null ? "===============" : channel.toString());
        return channel;
    }

    /**
     * <P>
     * 功能描述：解析登陆的json数据</br>
     */
    public void refreshUserInfo(JSONObject body, String password) {
        // Reuses the existing user object so its earlier fields survive when the response omits
        // them.
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        // Dropping the current shop makes getShopId fall back to the stored "shopid" until a shop
        // is chosen again.
        mShopInfo = null;
        mUserInfo.setPasswordStr(password);
        // With a null body, nothing is parsed or saved; only the password is updated in memory.
        if (body != null) {
            try {
                // A key missing from the response keeps the value loaded earlier, and that value
                // is written back to preferences below.
                if (body.has("sdKey")) {
                    sdKey = body.getString("sdKey");
                }
                if (body.has("accessToken")) {
                    accessToken = body.getString("accessToken");
                }
                if (body.has("cdnBaseUrl")) {
                    /** 图片信息 */
                    goodImageUrl = body.getString("cdnBaseUrl");
                }
                if (body.has("uploadPic")) {
                    JSONObject item = body.getJSONObject("uploadPic");
                    if (item.has("pic")) {
                        goodNorImageUrl = item.getString("pic");
                    }
                    if (item.has("picSmall")) {
                        goodSmaImageUrl = item.getString("picSmall");
                    }
                    if (item.has("picMiddle")) {
                        goodMidImageUrl = item.getString("picMiddle");
                    }
                }
                if (body.has("user")) {
                    JSONObject user = body.getJSONObject("user");
                    /** 当前账号数据 */
                    if (user.has("id")) {
                        mUserInfo.setUserId(user.getString("id"));
                    }
                    if (user.has("name")) {
                        mUserInfo.setUserName(user.getString("name"));
                    }
                    if (user.has("mobile")) {
                        mUserInfo.setPhoneNumStr(user.getString("mobile"));
                    }
                }
                if (body.has("shopList")) {
                    // Both lists are emptied whenever the key is present. If "shopList" is not an
                    // object, for example an array, they stay empty and are saved that way.
                    shopList.clear();
                    brandList.clear();
                    if (body.get("shopList") instanceof JSONObject) {
                        JSONObject shopJson = body.getJSONObject("shopList");
                        // Shops with no brand come from the "noBrand" array and brand groups from
                        // the "brand" array of the same object.
                        shopList.addAll(praseShopList(shopJson, "noBrand"));
                        brandList.addAll(parseBrandList(shopJson, "brand"));
                    }
                }
                // All writes come after parsing, so a JSONException midway skips every save while
                // leaving the fields already changed in memory.
                String CurrentUser_gson = new Gson().toJson(mUserInfo);
                String shopList_gson = new Gson().toJson(shopList);
                String brandList_gson = new Gson().toJson(brandList);
                // 缓存当前用户数据
                CommonUtil.saveSharedPreferences("sava_current_sdkey", sdKey);
                CommonUtil.saveSharedPreferences("sava_current_accesstoken", accessToken);
                CommonUtil.saveSharedPreferences("sava_good_image_url", goodImageUrl);
                CommonUtil.saveSharedPreferences("sava_good_norimage_url", goodNorImageUrl);
                CommonUtil.saveSharedPreferences("sava_good_smaimage_url", goodSmaImageUrl);
                CommonUtil.saveSharedPreferences("sava_good_midimage_url", goodMidImageUrl);
                CommonUtil.saveSharedPreferences("sava_user_gson", CurrentUser_gson);
                CommonUtil.saveSharedPreferences("sava_shop_list_gson", shopList_gson);
                CommonUtil.saveSharedPreferences("sava_brand_list_gson", brandList_gson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSelect(ShopInfo mShopInfo) {
        // Clears the selection flag on every shop, loose or inside a brand, whose id differs from
        // the given one. It never sets the flag on the matching shop, so that is left to the
        // caller or to setShopInfo.
        for (int i = 0; i < shopList.size(); i++) {
            if (!mShopInfo.getShopId().equals(shopList.get(i).getShopId())) {
                shopList.get(i).setSelect(false);
            }
        }
        for (int j = 0; j < brandList.size(); j++) {
            for (int i = 0; i < brandList.get(j).getDirects().size(); i++) {
                ShopInfo shopInfo = brandList.get(j).getDirects().get(i);
                if (!shopInfo.getShopId().equals(mShopInfo.getShopId())) {
                    brandList.get(j).getDirects().get(i).setSelect(false);
                }
            }
            for (int i = 0; i < brandList.get(j).getFranchises().size(); i++) {
                ShopInfo shopInfo = brandList.get(j).getFranchises().get(i);
                if (!shopInfo.getShopId().equals(mShopInfo.getShopId())) {
                    brandList.get(j).getFranchises().get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * Classifies how many usable shops exist: 0 for none, 1 for exactly one (which is then made
     * current), and 2 for more than one.
     */
    private int shopNum() {
        int brandSize = brandList.size();
        int shopSize = shopList.size();

        if (brandSize == 0 && shopSize == 0) {
            return 0;
        }
        // A single shop with no brands goes through setShopInfo, which marks it selected and may
        // reset the stored shop data.
        if (brandSize == 0 && shopSize == 1) {
            setShopInfo(shopList.get(0));
            return 1;
        }
        // 品牌大于0
        if (shopSize == 0 && brandSize > 0) {
            int num = 0;
            // Stops summing once the count passes 2, since only 0, 1 or "many" matter. Brands
            // holding 1 and then 2 shops give 1, then 3, so the loop breaks and the result is 2.
            for (Brand brand : brandList) {
                num += brand.getDirects().size() + brand.getFranchises().size();
                if (num > 2) {
                    break;
                }
            }
            if (num == 0)
                return 0;
            else if (num == 1) {
                // For a count of 1, the single shop is a brand's only franchise or only direct
                // shop. It is saved through setmShopInfo, which stores its JSON but does not mark
                // it selected or compare it with "shopid".
                for (Brand brand : brandList) {
                    if (brand.getFranchises().size() == 1) {
                        setmShopInfo(brand.getFranchises().get(0));
                        break;
                    }
                    if (brand.getDirects().size() == 1) {
                        setmShopInfo(brand.getDirects().get(0));
                        break;
                    }
                }
                return 1;
            } else {
                return 2;
            }
        }

        // Reached when both brands and loose shops exist, or when there are two or more loose
        // shops and no brands.
        return 2;
    }

    private void setShopInfo(ShopInfo mShopInfo) {
        this.mShopInfo = mShopInfo;
        mShopInfo.setSelect(true);
        String shopid = CommonUtil.getSharedPreferences("shopid");
        // When the shop changes, it stores the new id and resets "goodsConfigVer" and
        // "otherConfigVer" to "0", then clears the SQLManager tables, so the previous shop's
        // cached data is not reused. Choosing the same shop again skips all of this.
        if (shopid == null || !shopid.equals(this.mShopInfo.getShopId())) {
            isSameShop = false;
            CommonUtil.saveSharedPreferences("shopid", this.mShopInfo.getShopId());
            CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
            CommonUtil.saveSharedPreferences("otherConfigVer", "0");
            SQLManager.getInstance().clearTables();
        }
    }


    /**
     * 设置厨房模式
     */
    public void setKitChenMode(String value) {
        // The key is per shop, so set the current shop before calling.
        CommonUtil.saveSharedPreferences("kitchen_operation" + getInstance().getShopId(), value);
    }

    /**
     * 获取厨房模式
     */
    public String getKitChenMode() {
        return CommonUtil.getSharedPreferences("kitchen_operation" + getInstance().getShopId());
    }

    public boolean isSell() {
        return isSell;
    }

    public void setSell(boolean isSell) {
        this.isSell = isSell;
    }

    public boolean isSameShop() {
        return isSameShop;
    }

    public void setSameShop(boolean isSameShop) {
        this.isSameShop = isSameShop;
    }

    /**
     * 解析店铺列表数据
     **/
    private ArrayList<ShopInfo> praseShopList(JSONObject jsonObject, String field) {
        // Returns an empty list when the field is missing or is not an array; a missing field
        // makes get throw, which the catch below handles.
        ArrayList<ShopInfo> outList = new ArrayList<ShopInfo>();
        try {
            if (!(jsonObject.get(field) instanceof JSONArray)) {
                return outList;
            }
            JSONArray shopArray = jsonObject.getJSONArray(field);
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject itemJson = shopArray.getJSONObject(i);
                // Entries without "id" or "status", or with a status other than "0", are skipped.
                // For example, a shop with status "1" is left out.
                if (itemJson != null && itemJson.has("id")) {
                    if (!itemJson.has("status")) {
                        continue;
                    }
                    String strState = itemJson.getString("status");
                    if (!strState.equals("0")) {
                        continue;
                    }
                    ShopInfo mInfo = new ShopInfo();
                    // Only "id" is required; each other field is set only when its key exists, so
                    // ShopInfo defaults remain for absent keys.
                    mInfo.setShopId(itemJson.getString("id"));
                    if (itemJson.has("name")) {
                        mInfo.setName(itemJson.getString("name"));
                    }
                    if (itemJson.has("contactMan")) {
                        mInfo.setContactMan(itemJson.getString("contactMan"));
                    }
                    if (itemJson.has("telephone")) {
                        mInfo.setTelephone(itemJson.getString("telephone"));
                    }
                    if (itemJson.has("address")) {
                        mInfo.setAddress(itemJson.getString("address"));
                    }
                    if (itemJson.has("logoImage")) {
                        mInfo.setLogoImage(itemJson.getString("logoImage"));
                    }
                    if (itemJson.has("industry")) {
                        mInfo.setIndustry(itemJson.getString("industry"));
                    }
                    if (itemJson.has("brandId")) {
                        mInfo.setBrandId(itemJson.getString("brandId"));
                    }
                    outList.add(mInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("'解析店铺数据列表数据'", ">> 解析错误" + e.toString());
        }
        return outList;
    }

    /**
     * 解析品牌列表
     **/
    private ArrayList<Brand> parseBrandList(JSONObject jsonObject, String field) {
        ArrayList<Brand> outList = new ArrayList<Brand>();
        try {
            if (!(jsonObject.get(field) instanceof JSONArray)) {
                return outList;
            }
            JSONArray shopArray = jsonObject.getJSONArray(field);
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject itemJson = shopArray.getJSONObject(i);
                // Applies the same filter as praseShopList: a brand needs an "id" and a status of
                // "0". The id is used only for this check and is not stored on the Brand.
                if (itemJson != null && itemJson.has("id")) {
                    if (!itemJson.has("status")) {
                        continue;
                    }
                    String strState = itemJson.getString("status");
                    if (!strState.equals("0")) {
                        continue;
                    }
                    Brand brand = new Brand();
                    if (itemJson.has("name")) {
                        brand.setName(itemJson.getString("name"));
                    }
                    if (itemJson.has("direct")) {
                        // The brand's direct and franchise shops are parsed with the same status
                        // filter, so inactive shops inside an active brand are dropped too.
                        brand.setDirects(praseShopList(itemJson, "direct"));
                    }
                    if (itemJson.has("franchise")) {
                        brand.setFranchises(praseShopList(itemJson, "franchise"));
                    }
                    outList.add(brand);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("'解析品牌列表数据'", ">> 解析错误" + e.toString());
        }
        return outList;
    }

}
