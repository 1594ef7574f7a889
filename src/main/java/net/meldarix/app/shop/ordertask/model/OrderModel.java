/*
 * Builds the order screen's data: category-to-goods lists from the local database, plus server
 * calls for order details, WeChat orders, order submission, stock-warning settings and push-device
 * deregistration. getBaseData reads all goods, a category-to-good-id map and the group categories.
 * It merges direct-child good ids into type-1 parents and fills a SparseArray keyed by category
 * id, with extra negative keys for package lists. It then prunes empty categories before calling
 * back. The network methods parse responses inside request callbacks and pass the results to the
 * supplied listeners. WeChat goods are rebuilt from local database records, with the server's
 * flavor choices and package contents applied.
 */
package net.meldarix.app.shop.ordertask.model;

import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.builder.PostFormBuilder;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.LeastGood;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.ordertask.OrderContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each call works only on its arguments and the SQLManager and UserInfoManager
 * singletons.
 */
public class OrderModel implements OrderContract.Model {

    /**
     * 获取分类、列表信息
     *
     * @param callBack 数据加载完成后的回调
     */
    @Override
    public void getBaseData(String token, final OnBaseDataCallBack callBack) {
        // All queries and list building run on a pool thread, and callBack.onEnd is invoked on
        // that same thread, not on the caller's.
        ThreadPoolManager.executeTask(new Runnable() {
            @Override
            public void run() {
                List<Good> goods = SQLManager.getInstance().queryGoodsAll();
                //获取分类和goodid
                HashMap<Integer, List<Integer>> categoryIDAndGoodID = SQLManager.getInstance().queryCategoryIDAndGoodID();
                //获取所有中类
                List<Category> categories = SQLManager.getInstance().queryGroupCategories();

                // Must run before the loop below. addGoodInCategory looks up a category's own id
                // list, so a type-1 parent whose goods are only assigned to its children would
                // otherwise get an empty list and then be pruned.
                margeCategoryGood(categoryIDAndGoodID, categories);
                //各分类下商品的集合（这里返回值）
                SparseArray<List<Good>> items = new SparseArray<>();
                for (Category category : categories) {
                    if (category == null) {
                        continue;
                    }
                    // Category 0 receives the whole goods list unfiltered, packages included, and
                    // its child categories are not visited.
                    if (category.getId() == 0) {
                        items.put(category.getId(), goods);
                        continue;
                    }
                    // Category -3 gets every package, and keys -1, -2 and -4 get packages of type
                    // 0, 1 and 2. These keys are filled even when no category with those ids is in
                    // the list. Children of -3 are not descended into here.
                    if (category.getId() == -3) {
                        items.put(-3, SQLManager.getInstance().queryPackageForGoods());
                        items.put(-1, SQLManager.getInstance().queryPackageForGoodsBytype(0));
                        items.put(-2, SQLManager.getInstance().queryPackageForGoodsBytype(1));
                        items.put(-4, SQLManager.getInstance().queryPackageForGoodsBytype(2));
                    } else {
                        // Recursion fills this category and every descendant, each with only its
                        // own id list (merged ids included for type-1 parents).
                        addGoodInCategory(categoryIDAndGoodID, category, goods, items);
                    }
                }
                // Prunes the categories list in place. Only categories whose entry exists and has
                // size 0 are removed; a category with no entry at all stays.
                filterNoGoodCategory(categories, items);
                // The callback receives the same, now pruned, categories list object that was
                // queried above.
                callBack.onEnd(categories, items);
            }
        });
    }

    /**
     * 当只设置了父类时，需要把子类的商品也加到父类。
     */
    private void margeCategoryGood(HashMap<Integer, List<Integer>> categoryIDAndGoodID, List<Category> categories) {
        // Only top-level categories are examined, and only direct children's ids are merged, not
        // grandchildren's. Example: parent 10 maps to [1,2] and its child 11 to [2,3], so parent
        // 10 becomes [1,2,3].
        for (int i = 0; (categoryIDAndGoodID != null && categories != null && i < categories.size()); i++) {
            Category category = categories.get(i);
            if (category.getType() == 1) {
                List<Integer> integers = categoryIDAndGoodID.get(category.getId());
                if (integers == null) {
                    // When the parent has an entry, its existing list is extended in place by
                    // addAll, then replaced in the map by the deduplicated copy.
                    integers = new ArrayList<>();
                }
                for (int j = 0; category.getCategories() != null && j < category.getCategories().size(); j++) {
                    List<Integer> integers1 = categoryIDAndGoodID.get(category.getCategories().get(j).getId());
                    if (integers1 != null) {
                        integers.addAll(integers1);
                    }
                }
                // Without this step, a good linked to both the parent and a child would be counted
                // twice for the parent.
                categoryIDAndGoodID.put(category.getId(), removeSameId(integers));
            }
        }
    }

    /**
     * Keeps the first occurrence of each id and preserves order: [4,2,4,7,2] becomes [4,2,7].
     */
    private List<Integer> removeSameId(List<Integer> list) {
        Set<Integer> set = new HashSet<>();
        List<Integer> newList = new ArrayList<>();
        for (int id : list) {
            if (set.add(id))
                newList.add(id);
        }
        return newList;
    }

    /**
     * 把分类及其所有子分类下的非套餐商品放入 items
     */
    private void addGoodInCategory(HashMap<Integer, List<Integer>> categoryIGoodIDMap,
                                   Category parent, List<Good> goods, SparseArray<List<Good>> items) {
        // If the category has no id list, the loop adds nothing and an empty list is stored, which
        // filterNoGoodCategory later removes.
        List<Integer> categoryOfGoodIDs = categoryIGoodIDMap.get(parent.getId());
        List<Good> tempGoods = new ArrayList<>();
        for (Good good : goods) {
            // The result follows the order of the goods list, not the id list. isPackage 0 keeps
            // package records out of ordinary categories.
            if (categoryOfGoodIDs != null && good != null && categoryOfGoodIDs.contains(good.getId()) && good.getIsPackage() == 0) {
                tempGoods.add(good);
            }
        }
        // A category id seen twice in the tree overwrites the earlier entry.
        items.put(parent.getId(), tempGoods);
        for (int i = 0; parent.getCategories() != null && i < parent.getCategories().size(); i++) {
            addGoodInCategory(categoryIGoodIDMap, parent.getCategories().get(i), goods, items);
        }
    }

    /**
     * 过滤数据为空的子类
     */
    private synchronized void filterNoGoodCategory(List<Category> children, SparseArray<List<Good>> parentItems) {
        // Runs recursively down the whole tree, and is synchronized on this model instance.
        for (int i = 0; (children != null && i < children.size()); i++) {
            Category category = children.get(i);
            if (category != null && parentItems != null && parentItems.get(category.getId()) != null && parentItems.get(category.getId()).size() <= 0) {

                // After removing at index i, decrementing i makes the next element, which has
                // shifted into slot i, get checked. The removed category's children are still
                // walked below.
                children.remove(category);
                i--;
            }
            if (category != null) {
                filterNoGoodCategory(category.getCategories(), parentItems);
            }
        }
    }

    /**
     * 访问网络获取订单详细信息
     */
    @Override
    public void sendOrderDetail(final OrderDetailListener orderDetailListener, String oid, final int anInt, final List<Good> shopCarData, final List<Good> downData) {
        // An empty or null oid returns without ever calling the listener.
        if (oid == null || oid.length() == 0) {
            return;
        }
        // orderRemark lives on the callback instance and starts empty, so the listener gets ""
        // when there is no json, no order or no remark.
        CommonUtil.makeThreadGetRequest(new CallBack() {
            private String orderRemark = "";

            @Override
            public void back(JSONObject json, String msg) {
                try {
                    if (json != null) {
                        if (json.has("order")) {
                            JSONObject order = json.getJSONObject("order");
                            if (order.has("remark")) {
                                orderRemark = order.getString("remark");
                            }
                        }
                        if (json.has("orderDetail")) {
                            JSONObject orderDetail = json.getJSONObject("orderDetail");
                            if (orderDetail.has("goods")) {
                                JSONArray goods = orderDetail.getJSONArray("goods");
                                // Only id, quantity and return counts go into downData. In fast
                                // login mode nothing is kept: the order's goods come with the
                                // server cart (getShoppingCar), which empties the local cart
                                // (shopCarData), and an answer landing after it must not refill it.
                                if (!UserInfoManager.getInstance().isFastLoginMode()) {
                                    for (int i = 0; i < goods.length(); i++) {
                                        JSONObject string = goods.getJSONObject(i);
                                        if (string.has("gid") && string.has("itemNum")) {
                                            Good good = new Good();
                                            good.setId(string.getInt("gid"));
                                            good.setOrderNum(string.getDouble("itemNum"));
                                            // "type" and "returnNum" are read without a has-check.
                                            // If either is missing, getInt or getDouble throws,
                                            // the outer catch ends all further parsing, and goods
                                            // already added stay in downData.
                                            good.setType(string.getInt("type"));
                                            good.setReturnNum(string.getDouble("returnNum"));
                                            good.setIsPackage(0);

                                            // downData is only appended to, never cleared here, so
                                            // the caller owns its previous contents.
                                            downData.add(good);
                                        }
                                    }
                                }

                            }
                            // Each package entry wraps its fields in a nested "package" object,
                            // and getJSONObject throws if that object is absent.
                            if (orderDetail.has("package")) {
                                JSONArray packages = orderDetail.getJSONArray("package");

                                if (!UserInfoManager.getInstance().isFastLoginMode()) {
                                    for (int i = 0; i < packages.length(); i++) {
                                        JSONObject string = packages.getJSONObject(i);
                                        JSONObject packageObj = string.getJSONObject("package");
                                        if (packageObj.has("packageId") && packageObj.has("itemNum")) {

                                            Good good = new Good();
                                            good.setId(packageObj.getInt("packageId"));
                                            good.setOrderNum(packageObj.getDouble("itemNum"));
                                            good.setReturnNum(packageObj.getDouble("returnNum"));
                                            good.setIsPackage(1);
                                            downData.add(good);
                                        }
                                    }
                                }


                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached even after an exception in parsing, so each handled response notifies
                // the listener once, with whatever remark was read before the failure.
                if (orderDetailListener != null) {
                    orderDetailListener.dataCallBack(orderRemark);
                }
            }
        }, false, "pos/order/showOrderDetail", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid="
                + oid, "isPay=" + anInt);
    }

    /**
     * 获取微信订单详情
     */
    @Override
    public void getWechatOrder(final WeChatDetailListener weChatDetailListener, final Table table) {
        // The listener fires only when goodsData is a JSON object. Otherwise, or after a
        // JSONException, nothing is reported.
        CommonUtil.makeThreadPostRequest(new CallBack() {
            @Override
            public void back(JSONObject json, String msg) {
                try {
                    // The instanceof checks avoid a JSONException when a key holds a value of
                    // another type. Such a key is just skipped.
                    if (json != null && json.has("goodsData") && json.get("goodsData") instanceof JSONObject) {
                        ArrayList<Good> downData = new ArrayList<>();
                        JSONObject jsonObject = json.getJSONObject("goodsData");
                        if (jsonObject != null && jsonObject.has("goods") && jsonObject.get("goods") instanceof JSONArray) {
                            JSONArray goods = jsonObject.getJSONArray("goods");
                            // Ordinary goods come first in the list, followed by packages.
                            downData.addAll(praseGood(goods));
                        }
                        if (jsonObject != null && jsonObject.has("package") && jsonObject.get("package") instanceof JSONArray) {
                            JSONArray packages = jsonObject.getJSONArray("package");
                            downData.addAll(prasePackage(packages));
                        }
                        if (weChatDetailListener != null) {
                            weChatDetailListener.dataCallBack(downData);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, "pos/order/getWechatOrder", "shopId=" + UserInfoManager.getInstance().getShopId()
                , "oid=" + table.getOid());
    }

    //提交订单--------------------------------------------------------------------------------
    @Override
    public void sendSubmitOrder(final OrderContract.Model.SubmitOrderListener baseDataResultListener, String url, final String... op) {
        //返回的订单信息
        final Order order = new Order();
        //提交失败时返回的商品集合
        final ArrayList<Good> goods = new ArrayList<>();
        // order and goods are created once per call and captured. back fills them from the
        // response, and updateUI reads them. Success there depends on updateUI's own status
        // argument being 0, not on the json status field of 1. On failure, goods stays empty if
        // the response had no "list".
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject json, String msg) {
                if (json != null && json.has("status")) {
                    try {
                        if (json.getInt("status") == 1) {//提交成功
                            if (json.has("oid")) {
                                order.setOid(json.getString("oid"));
                            }
                        } else if (json.has("list")) {//提交失败
                            JSONArray list = json.getJSONArray("list");
                            goods.addAll(DetailManager.praseOrderGood(list));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateUI(int status, String msg) {
                if (baseDataResultListener == null) return;
                if (status == 0) {
                    baseDataResultListener.onSuccess(order);
                } else {
                    baseDataResultListener.onFail(goods, msg);
                }
            }
        }, url, op);
    }

    /**
     * 解析普通商品
     */
    private ArrayList<Good> praseGood(JSONArray goods) throws JSONException {
        // The returned goods are database records, not JSON objects. Only the quantity from "num"
        // and the flavor choices come from the response. A missing "num" throws out of this
        // method.
        ArrayList<Good> downData = new ArrayList<>();
        if (goods == null) {
            return downData;
        }
        for (int i = 0; i < goods.length(); i++) {
            JSONObject good = goods.getJSONObject(i);
            if (good != null && good.has("gid")) {
                int gid = good.getInt("gid");
                double orderNum = good.getDouble("num");
                Good mGood = SQLManager.getInstance().queryGoodBygid(gid);
                // A gid missing from the local database is skipped.
                if (mGood == null) {
                    continue;
                }
                mGood.setOrderNum(orderNum);
                mGood.setSelectFlavor(praseAttr(good, gid));
                downData.add(mGood);
            }
        }
        return downData;
    }

    /**
     * 解析所选商品的口味信息
     */
    private List<Flavor> praseAttr(JSONObject good, int gid) throws JSONException {
        // Every flavor starts with all of its original items as its selected list. A flavor not
        // named in "attr" therefore keeps all items selected.
        List<Flavor> flavors = SQLManager.getInstance().queryFlavorsBygid(gid);
        for (Flavor flavor : flavors) {
            flavor.setSelectedItemList(flavor.getOriginalFlavorItemList());
        }
        if (good.has("attr") && good.get("attr") instanceof JSONArray) {
            JSONArray attrs = good.getJSONArray("attr");
            if (attrs != null) {
                for (int i = 0; i < attrs.length(); i++) {
                    JSONObject attr = attrs.getJSONObject(i);
                    if (attr.has("id")) {
                        int fid = attr.getInt("id");
                        // getFlavor returns null when the attr id is not one of this good's
                        // flavors. The names are then still parsed but not applied.
                        Flavor selectFlavor = getFlavor(fid, flavors);
                        if (attr.has("name") && attr.get("name") instanceof JSONArray) {
                            JSONArray name = attr.getJSONArray("name");
                            List<Flavor.FlavorItem> selectedItems = new ArrayList<>();
                            if (name != null) {
                                for (int j = 0; j < name.length(); j++) {
                                    String fName = name.getString(j);
                                    try {
                                        // Names are "item:price". "Hot:2.5" gives name Hot and
                                        // price 2.5. "Mild" has no split[1], so the catch keeps
                                        // the whole string as the name with price 0.
                                        String[] split = fName.split(":");
                                        Flavor.FlavorItem flavorItem = new Flavor().new FlavorItem();
                                        flavorItem.setPrice(Double.parseDouble(split[1]));
                                        flavorItem.setItemName(split[0]);
                                        selectedItems.add(flavorItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Flavor.FlavorItem flavorItem = new Flavor().new FlavorItem();
                                        flavorItem.setPrice(0);
                                        flavorItem.setItemName(fName);
                                        selectedItems.add(flavorItem);
                                    }
                                }
                                if (selectFlavor != null) {
                                    // flavorItemSelect compares names only, so the parsed prices
                                    // are not carried into the result.
                                    List<Flavor.FlavorItem> flavorItems = flavorItemSelect(selectedItems, selectFlavor.getOriginalFlavorItemList());
                                    selectFlavor.setSelectedItemList(flavorItems);
                                }
                            }
                        }
                    }
                }
            }
        }

        return flavors;
    }

    /**
     * Linear search that returns the first flavor with this id, or null.
     */
    private Flavor getFlavor(int fid, List<Flavor> flavors) {
        for (int i = 0; i < flavors.size(); i++) {
            if (flavors.get(i).getId() == fid) {
                return flavors.get(i);
            }
        }
        return null;
    }

    /**
     * Mutates and returns the original item list itself, flagging items whose name matches any
     * selected name; unmatched items keep their current flag. Example: original [Mild, Hot] with
     * selection [Hot] gives both items, with only Hot flagged.
     */
    private List<Flavor.FlavorItem> flavorItemSelect(List<Flavor.FlavorItem> selectedList, List<Flavor.FlavorItem> originalFlavorItemList) {
        for (int i = 0; i < originalFlavorItemList.size(); i++) {
            for (int j = 0; j < selectedList.size(); j++) {
                if (originalFlavorItemList.get(i).getItemName().equals(selectedList.get(j).getItemName())) {
                    originalFlavorItemList.get(i).setSelected(true);
                }
            }
        }
        return originalFlavorItemList;
    }

    private ArrayList<Good> prasePackage(JSONArray packages) throws JSONException {
        ArrayList<Good> goods = new ArrayList<>();
        if (packages == null) {
            return goods;
        }
        for (int i = 0; i < packages.length(); i++) {
            JSONObject aPackage = packages.getJSONObject(i);
            if (aPackage.has("packageId")) {
                int packageId = aPackage.getInt("packageId");
                // "num" is read without a has-check, so a package entry lacking it throws and
                // aborts the whole parse.
                Double num = aPackage.getDouble("num");
                ArrayList<Good> mylist = new ArrayList<>();
                if (aPackage.has("goods") && aPackage.get("goods") instanceof JSONArray) {
                    JSONArray jsonGoods = aPackage.getJSONArray("goods");
                    // These parsed goods are used only to filter the package tags below and are
                    // not attached to the package otherwise.
                    mylist.addAll(praseGood(jsonGoods));
                }

                // Tags are fetched and filtered even when the package is missing from the
                // database, in which case the package is skipped.
                Good good = SQLManager.getInstance().queryPackageForGood(packageId);
                List<PackageTag> packageTagList = SQLManager.getInstance().queryPackageTagsBypackageId(packageId);
                //在这儿进过滤
                filterNoExicesGood(mylist, packageTagList);
                if (good != null) {
                    good.setOrderNum(num);
                    good.setPackageTagList(packageTagList);
                    goods.add(good);
                }
            }
        }
        return goods;
    }

    //过滤不存在的商品
    private List<PackageTag> filterNoExicesGood(ArrayList<Good> mylist, List<PackageTag> packageTags) {
        // Each tag's goods are replaced by the server's matching goods, so they carry the server's
        // quantities and flavor choices. Example: tag ids [3,5,8] with server goods [5,3] give
        // [3,5], following the tag's order.
        for (int i = 0; i < packageTags.size(); i++) {
            PackageTag packageTag = packageTags.get(i);
            List<Good> tagGoods = packageTag.getGoodList();
            List<Good> newGoods = new ArrayList<>();
            for (Good tagGood : tagGoods) {//原来套餐标签里的商品
                for (Good good : mylist) {//接口返回的可用的商品
                    if (tagGood.getId() == good.getId()) {
                        // A server good matching two tag goods, or duplicated in mylist, is added
                        // once per match.
                        newGoods.add(good);
                    }
                }
            }
            packageTag.setGoodList(newGoods);
        }
        return packageTags;
    }

    /**
     * 预警库存设存
     */
    @Override
    public void sendGoodLeastSet(final GoodLeastSetCallBack goodLeastSetCallBack) {
        // A fresh list is created per call and handed to success once, after every element of
        // "data" is parsed.
        final List<LeastGood> goods = new ArrayList<>();
        CommonUtil.makeThreadPostRequest(new CallBack() {
            @Override
            public void back(JSONObject json, String msg) {
                try {
                    // "data" must be an array. Otherwise the JSONException is caught and success
                    // is never called.
                    if (json != null && json.has("data")) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // One LeastGood is added per element even when none of its keys exist;
                            // missing fields keep the entity's defaults.
                            LeastGood leastGood = new LeastGood();
                            if (jsonObject.has("id")) {
                                leastGood.setId(jsonObject.getInt("id"));
                            }
                            if (jsonObject.has("gid")) {
                                leastGood.setGid(jsonObject.getString("gid"));
                            }
                            if (jsonObject.has("num")) {
                                leastGood.setNum(jsonObject.getInt("num"));
                            }
                            if (jsonObject.has("type")) {
                                leastGood.setType(jsonObject.getInt("type"));
                            }
                            if (jsonObject.has("unit")) {
                                leastGood.setUnit(jsonObject.getString("unit"));
                            }
                            if (jsonObject.has("goodsName")) {
                                leastGood.setGoodsName(jsonObject.getString("goodsName"));
                            }
                            goods.add(leastGood);
                        }
                        goodLeastSetCallBack.success(goods);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, "pos/Otherconfig/getGoodsLeast", "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    /**
     * 注销极光推送设备
     */
    @Override
    public void unregisterJPush() {
        // The registration id is read from JPush for the application context and sent as form
        // parameters.
        final HashMap<String, String> params = new HashMap<>();
        params.put("rid", JPushInterface.getRegistrationID(MyApplication.getContext()));
        params.put("type", "3");

        ((PostFormBuilder) OkHttpUtils.post()
                .baseUrl("https://push.example/")
                .url("api/push/deregisterShopDevice"))
                .params(params)
                .build()
                .execute(new OkHttpCallback() {

                    // Both overrides only delegate to OkHttpCallback, and nothing reports the
                    // outcome back to callers of unregisterJPush.
                    @Override
                    public void onError(int code, String message, int id, OkHttpRequest request) {
                        super.onError(code, message, id, request);
                    }

                    // The response object is not inspected here, so deregistration is
                    // fire-and-forget from this model's side.
                    @Override
                    public void onResponse(int code, Object response, int id) {
                        super.onResponse(code, response, id);
                    }
                });
    }

}
