/*
 * Keeps the shop app's in-memory catalogue of categories and goods and polls the server for
 * version strings that decide what to download again. refreshShowTable sends one request at a
 * time, guarded by isRequest, carrying the versions stored in shared preferences.
 * parseShowTableData compares each returned version with the stored one, saves the new value and
 * starts the matching download, request or broadcast. analyticalData runs the goods and
 * other-config downloads through SQLManager, counting pending work in goodTotal and otherTotal so
 * that dialogTip can show or hide the update dialog. UI notifications go out as local broadcasts,
 * either directly or as numbered messages on mHandler, through the Service given to initDatabase,
 * so most paths need initDatabase to have run first.
 */
package net.meldarix.app.shop.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;
import com.renmenex.thor.soundpoolutils.SoundPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.KitChen;
import net.meldarix.app.shop.http.CompleteBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.ordertask.OrderContract;
import net.meldarix.app.shop.ordertask.model.OrderModel;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; every field below is shared by all callers
 * and by the network callbacks that write back into it.
 */
public class DatabaseManager {
    private final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private volatile static DatabaseManager databaseManager;
    /**
     * Context for every local broadcast; it stays null until initDatabase runs, and only some
     * paths check it before use.
     */
    private Service mService;
    /**
     * In-flight guard for the showOrderList poll: set when the request is sent, cleared on error
     * or response, and held through the three-second retry after a parse failure.
     */
    private boolean isRequest = false;
    /**
     * Last reservationVer seen, kept only in memory and reset to 0 by initDatabase, so the first
     * response with a nonzero reservationVer after a restart sends message 6.
     */
    private int bookingVer = 0;
    /**
     * Number of goods downloads still running; analyticalData resets it to zero and dialogTip
     * keeps the update dialog open while it is above zero.
     */
    private int goodTotal = 0;
    /**
     * Number of other-config downloads still running; updateTableShow will not redraw tables while
     * it is above zero.
     */
    private int otherTotal = 0;
    /**
     * Chooses between a full and an incremental goods download in analyticalData. It is set when
     * refreshShowTable sees a shop change or when an incremental download reports status equal to
     * total, and cleared when a full download starts.
     */
    private boolean goodAllUpdate;
    /**
     * Top-level categories exactly as OrderModel returns them; getCategoryGoodFromSQL swaps in a
     * new list object.
     */
    private List<Category> firstCuisineList = new ArrayList<>();
    /**
     * Flattened category list: each top-level category followed by its sub-categories when its
     * type is 1 or 2.
     */
    private List<Category> allCuisineList = new ArrayList<>();
    /**
     * Goods lists keyed by category id. Key 0 is the list setLocalGoodList reads as the full
     * catalogue, and updateCategoryGood always patches key 0 as well.
     */
    private SparseArray<List<Good>> allGoodDataByCategory = new SparseArray<>();
    /**
     * Goods that are not packages, plus their norms goods, keyed by id and holding what
     * good.clone() returned.
     */
    private Map<Integer, Good> localGoodList = new HashMap<>();
    /**
     * Package goods (isPackage == 1) keyed by id, holding clones in the same way.
     */
    private Map<Integer, Good> localPackageGoodList = new HashMap<>();
    /**
     * Goods changed by the current incremental download, each mapped to the category ids it
     * belongs to. analyticalData empties it before each incremental run, and message 9 patches its
     * entries into allGoodDataByCategory.
     */
    private ConcurrentHashMap<Good, List<Integer>> categoryIdAndGoodId = new ConcurrentHashMap<>();
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mService != null) {
                Intent intent = new Intent("showupdatadialog");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            } else if (msg.what == 2 && mService != null) {
                Intent intent = new Intent("dimissupdatadialog");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            } else if (msg.what == 3) {
                // In fast login mode only the table broadcast is skipped; the reservation adapter
                // broadcast below is still sent.
                if (!UserInfoManager.getInstance().isFastLoginMode()) {
                    Intent intent = new Intent("SERVICE_REFRESH_TABLE");
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                }
                Intent intent = new Intent("refresh_reserve_adapter");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            } else if (msg.what == 5) { //刷新订单结账页面
                Intent intent = new Intent("update_check");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            } else if (msg.what == 6) {
                Intent intent = new Intent("refresh_reserve_data");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            } else if (msg.what == 7) {
                // Sent by analyticalData after a full goods download succeeds; the cache is
                // reloaded from the database before update_goods is broadcast.
                getCategoryGoodFromSQL();
                Intent intent = new Intent("update_goods");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            } else if (msg.what == 9) {
                // Sent only after an incremental goods download, queued just ahead of message 8,
                // so the in-place patch happens before the full reload.
                updateCategoryGood();
            } else if (msg.what == 8) {
                Intent intent;
                Log.i(TAG, "msg-what = MenuConstant.WHAT_OTHER");
                // Sent after other-config data is saved and also after an incremental goods
                // download, which is why it reloads goods as well as refreshing tables.
                getCategoryGoodFromSQL();
                intent = new Intent("update_goods");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                intent = new Intent("SERVICE_REFRESH_TABLE");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            }
        }
    };

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private DatabaseManager() {
    }

    /**
     * A second put with an equal Good key replaces its category list; entries stay until
     * analyticalData clears the map before the next incremental download.
     */
    public void putGoodAndCategory(Good good, List<Integer> categoryIds) {
        categoryIdAndGoodId.put(good, categoryIds);
    }

    /**
     * Returns the live list, not a copy. A reference kept from an earlier call no longer follows
     * the cache once getCategoryGoodFromSQL assigns a new list.
     */
    public List<Category> getFirstCuisineList() {
        return firstCuisineList;
    }

    /**
     * Returns the live list. initAllCuisineList clears and refills this same object, so references
     * held by callers see the new contents.
     */
    public List<Category> getAllCuisineList() {
        return allCuisineList;
    }

    /**
     * Returns the live SparseArray. getCategoryGoodFromSQL replaces the whole object, so a
     * reference obtained earlier becomes stale after a reload.
     */
    public SparseArray<List<Good>> getAllGoodDataByCategory() {
        return this.allGoodDataByCategory;
    }

    /**
     * Copies the entries into the existing SparseArray rather than adopting the argument, so
     * references handed out earlier keep seeing the data; the goods lists themselves are shared,
     * not copied. A null argument leaves the cache empty. The local lookup maps are rebuilt from
     * the new key 0 list afterwards.
     */
    public void setAllGoodDataByCategory(SparseArray<List<Good>> allGoodDataByCategory) {
        if (this.allGoodDataByCategory != null) {
            this.allGoodDataByCategory.clear();
        }
        for (int i = 0; allGoodDataByCategory != null && i < allGoodDataByCategory.size(); i++) {
            this.allGoodDataByCategory.put(allGoodDataByCategory.keyAt(i), allGoodDataByCategory.get(allGoodDataByCategory.keyAt(i)));
        }
        setLocalGoodList();
    }

    /**
     * Rebuilds both lookup maps from the key 0 list only; when that list is missing both maps end
     * up empty. A good's norms goods are put before the good itself, so if a norms good shares the
     * parent's id, the parent's clone is the one kept. Across goods, a later duplicate id
     * overwrites an earlier one.
     */
    public void setLocalGoodList() {
        localPackageGoodList.clear();
        localGoodList.clear();
        if (allGoodDataByCategory != null && allGoodDataByCategory.get(0) != null) {
            for (Good good : allGoodDataByCategory.get(0)) {
                if (good.getIsPackage() == 1) {
                    localPackageGoodList.put(good.getId(), good.clone());
                } else {
                    if (good.getNormsGoods() != null) {
                        for (Good normsGood : good.getNormsGoods()) {
                            localGoodList.put(normsGood.getId(), normsGood.clone());
                        }
                    }
                    localGoodList.put(good.getId(), good.clone());
                }
            }
        }
    }

    public Map<Integer, Good> getLocalGoodList() {
        return localGoodList;
    }

    /**
     * A null argument is ignored and the old contents are kept; otherwise the elements are copied
     * into the existing list object.
     */
    public void setFirstCuisineList(List<Category> firstCuisineList) {
        if (this.firstCuisineList != null && firstCuisineList != null) {
            this.firstCuisineList.clear();
            this.firstCuisineList.addAll(firstCuisineList);
        }
    }

    /**
     * Same rule as setFirstCuisineList: null is ignored and the elements are copied into the
     * existing list.
     */
    public void setAllCuisineList(List<Category> allCuisineList) {
        if (this.allCuisineList != null && allCuisineList != null) {
            this.allCuisineList.clear();
            this.allCuisineList.addAll(allCuisineList);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check makes later calls cheap, and the second
     * check inside the lock stops two racing threads from each creating an instance.
     */
    public static DatabaseManager getInstance() {
        if (databaseManager == null) {
            synchronized (DatabaseManager.class) {
                if (databaseManager == null) {
                    databaseManager = new DatabaseManager();
                }
            }
        }
        return databaseManager;
    }

    /**
     * Resets the poll guard and counters so that a restart is never blocked by a guard left set by
     * an earlier request. The goods cache is loaded from the local database only outside fast
     * login mode.
     */
    public void initDatabase(Service service) {
        isRequest = false;
        bookingVer = 0;
        goodTotal = 0;
        otherTotal = 0;
        this.mService = service;
        if (!UserInfoManager.getInstance().isFastLoginMode()) {
            DatabaseManager.this.getCategoryGoodFromSQL();
        }

    }

    /**
     * The table and reservation refresh plus message 3 run on every call, even when a poll is
     * already in flight. A change of shop marks the next goods version change for a full download.
     * Only the network request is skipped while isRequest is set.
     */
    public void refreshShowTable() {
        if (!UserInfoManager.getInstance().isSameShop()) {
            goodAllUpdate = true;
            UserInfoManager.getInstance().setSameShop(true);
        }
        TableManager.refreshTableReserve();
        mHandler.sendEmptyMessage(3);
        if (isRequest) {
            return;
        }

        isRequest = true;
        // The stored versions are sent with the request; parseShowTableData later overwrites them
        // with the values that come back.
        String goodVer = CommonUtil.getSharedPreferences("goodsConfigVer");
        String otherVer = CommonUtil.getSharedPreferences("otherConfigVer");
        String tableVer = CommonUtil.getSharedPreferences("tableVer");
        OkHttpUtils.get().url("pos/order/showOrderList").
                addParam("tableVer", tableVer).addParam("otherConfigVer", otherVer).addParam("goodsConfigVer", goodVer)
                .build().execute(new OkHttpCallback() {

            @Override
            public void onError(int requestType, String url, int errorCode, OkHttpRequest request) {
                // Clears the guard so the next call sends a new request; unlike the parse-failure
                // path, no retry is scheduled here.
                isRequest = false;
                super.onError(requestType, url, errorCode, request);
            }

            @Override
            public void onResponse(int type, Object object, int i) {

                // Cleared before parsing; a parse failure sets it again until its retry below.
                isRequest = false;
                super.onResponse(type, object, i);
                try {
                    // isRefresh is false here, so the returned table array is saved as the
                    // previous server table data.
                    parseShowTableData((JSONObject) object, false);
                } catch (Exception e) {
                    // On a parse failure the request is sent again 3 seconds later; the in-flight
                    // guard stays set until then, so calls in between send no request of their own.
                    CommonUtil.debug("1--", "解析3秒一循环数据异常" + e);
                    isRequest = true;
                    mHandler.postDelayed(() -> {
                        isRequest = false;
                        refreshShowTable();
                    }, 3000);
                }
            }
        });

    }

    /**
     * Reads all stored versions before any is overwritten, then handles each section in turn.
     * Example: stored goodsConfigVer "12" and response "13" saves "13", sets isGoodUpdate, and
     * passes the old "12" on as goodVer for an incremental download. Sections whose key is absent
     * change nothing. A JSONException partway through leaves earlier sections applied and later
     * ones skipped.
     */
    public void parseShowTableData(JSONObject jsonObject, boolean isRefresh) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        String goodVer = CommonUtil.getSharedPreferences("goodsConfigVer");
        String otherVer = CommonUtil.getSharedPreferences("otherConfigVer");
        String inventVer = CommonUtil.getSharedPreferences("inventoryVer");
        String tableVer = CommonUtil.getSharedPreferences("tableVer");
        JSONArray TableArr = new JSONArray();
        // Without tableList an empty array is passed on, so a table refresh would use no rows.
        if (jsonObject.has("tableList")) {
            TableArr = jsonObject.getJSONArray("tableList");
        }
        boolean isTableUpdate = false;
        // The server's tableUpdate flag is the starting value; a changed tableVer below forces it
        // to true even if the server sent false.
        if (jsonObject.has("tableUpdate")) {
            isTableUpdate = jsonObject.getBoolean("tableUpdate");
            // A caller passing isRefresh true keeps the previously saved server table data.
            if (!isRefresh) {
                /*保存服务器上上次的桌台数据*/
                TableManager.setOldTableArr(TableArr);
            }
        }
        if (jsonObject.has("tableVer")) {
            String newTableVer = jsonObject.getString("tableVer");
            if (!newTableVer.equals(tableVer)) {
                CommonUtil.saveSharedPreferences("tableVer", newTableVer);
                isTableUpdate = true;
            }
        }
        boolean isOtherUpdate = false;
        if (jsonObject.has("otherConfigVer")) {
            String newOtherVer = jsonObject.getString("otherConfigVer");
            if (newOtherVer != null && !newOtherVer.equals(otherVer)) {
                CommonUtil.saveSharedPreferences("otherConfigVer", newOtherVer);
                isOtherUpdate = true;
            }
        }
        boolean isGoodUpdate = false;
        // When the shop info's getIndustry() is true, the goods version is neither compared nor
        // saved, so no goods download starts.
        if (jsonObject.has("goodsConfigVer") && !UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
            String newGoodVer = jsonObject.getString("goodsConfigVer");
            if (newGoodVer != null && !newGoodVer.equals(goodVer)) {
                CommonUtil.saveSharedPreferences("goodsConfigVer", newGoodVer);
                isGoodUpdate = true;
            }
        }
        boolean isInventoryUpdate = false;
        if (jsonObject.has("inventoryVer")) {
            String newInventVer = jsonObject.getString("inventoryVer");
            if (newInventVer != null && !newInventVer.equals(inventVer)) {
                CommonUtil.saveSharedPreferences("inventoryVer", newInventVer);
                isInventoryUpdate = true;
            }
        }

        // Receives the goods version read at the top of this method, not the one just saved, so an
        // incremental download knows where it started.
        analyticalData(TableArr, isTableUpdate, isOtherUpdate, isGoodUpdate, isInventoryUpdate, goodVer);
        // Compared with the in-memory value rather than preferences, so message 6 is sent on the
        // first nonzero value after each initDatabase.
        if (jsonObject.has("reservationVer") && bookingVer != jsonObject.getInt("reservationVer")) {
            bookingVer = jsonObject.getInt("reservationVer");
            mHandler.sendEmptyMessage(6);
        }
        // Stored per shop id, so switching shops compares against that shop's own last value.
        String wechatpayver = CommonUtil.getSharedPreferences("wechatpay" + UserInfoManager.getInstance().getShopId());

        if (jsonObject.has("wechatPay")) {
            String wechatver = jsonObject.getString("wechatPay");

            // A broadcast needs a value that is not "1", differs from the stored one, and a stored
            // value that is not the empty string. Trace: stored "" and response "5" saves "5"
            // without a broadcast; a later "6" saves "6" and broadcasts. A value of "1" is saved
            // only while nothing is stored.
            if (wechatver != null && !wechatver.equals("1") && !wechatver.equals(wechatpayver) && !"".equals(wechatpayver)) {
                CommonUtil.saveSharedPreferences("wechatpay" + UserInfoManager.getInstance().getShopId(), wechatver);
                if (mService != null) {
                    CommonUtil.debug(TAG, "---------------->>>>>>>弹出外卖订单提示弹框<<<<<<<--------------");
                    Intent intent = new Intent("wechatpay");
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                }
            } else {
                if ("".equals(wechatpayver)){
                    CommonUtil.saveSharedPreferences("wechatpay" + UserInfoManager.getInstance().getShopId(), wechatver);
                }
            }
        }
        // Broadcast on every response carrying printerrorVer, not only when it changes; the value
        // travels as the printertip extra.
        if (jsonObject.has("printerrorVer")) {
            String printErrVer = jsonObject.getString("printerrorVer");
            Intent intent = new Intent("printerlogtip");
            intent.putExtra("printertip", printErrVer);
            if (mService != null) {
                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
            }
        }
        // The new version is saved only while mService is set, so a response that arrives without
        // a service leaves it unsaved and a later response still triggers the request.
        String goodsLeastVer = CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "GoodsLeastVer");
        if (jsonObject.has("goodsLeastVer")) {
            if (null != mService) {
                String ver = jsonObject.getString("goodsLeastVer");
                if (!goodsLeastVer.equals(ver)) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "GoodsLeastVer", ver);
                    requestShopLeastGoodsDate();
                }
            }
        }
        String getShopTakeOut = CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutVer");
        // Same rule as goodsLeastVer: version saving and the request both wait until mService is
        // set.
        if (jsonObject.has("takeOutVer")) {
            if (null != mService) {
                String ver = jsonObject.getString("takeOutVer");
                if (!getShopTakeOut.equals(ver)) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutVer", ver);
                    requestShopTakeOutDate();
                }
            }
        }
        String getKitChen = CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "KitChenVer");
        // Unlike the two sections above, there is no mService check; the version is saved and the
        // kitchen request starts regardless.
        if (jsonObject.has("kitchenVer")) {
            String newKitdate = jsonObject.getString("kitchenVer");
            if (!newKitdate.equals(getKitChen)) {
                CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "KitChenVer", newKitdate);
                requestShopKitChenDate();
            }
        }
        String getSwitchVer = CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "SwitchVer");
        // The version is saved before requestSwitchConfig runs, so a failed request is not
        // repeated until the server sends a different switchVer.
        if (jsonObject.has("switchVer")) {
            String newSwichdate = jsonObject.getString("switchVer");
            if (!getSwitchVer.equals(newSwichdate)) {
                CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "SwitchVer", newSwichdate);
                requestSwitchConfig();
            }
        }

        //解析会员充值情况
        if (jsonObject.has("rechargeUpdate") && jsonObject.getBoolean("rechargeUpdate") && jsonObject.has("rechargeList")) {

            JSONArray rechargeList = jsonObject.getJSONArray("rechargeList");
            if (null != rechargeList) {
                JSONObject rechargeObject;
                for (int i = 0; i < rechargeList.length(); i++) {
                    rechargeObject = rechargeList.getJSONObject(i);
                    // Only entries whose serialId equals CommonUtil.serialId count; when
                    // CommonUtil.serialId is null nothing matches.
                    if (rechargeObject.has("serialId") && CommonUtil.serialId != null && CommonUtil.serialId.equals(rechargeObject.getString("serialId"))) {//如果流水号匹配
                        // Each matching entry with status 1 sends its own broadcast, so duplicate
                        // entries give duplicate recharge_ok broadcasts.
                        if (rechargeObject.has("status") && rechargeObject.getInt("status") == 1) {//充值成功提醒会员充值成功
                            if(null!= mService){
                                CommonUtil.debug(TAG, "---------------->>>>>>>通知会员充值成功<<<<<<<--------------");
                                Intent intent = new Intent("recharge_ok");
                                LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the whole response object as a JSON string under a shop-specific key. synchronized
     * covers only starting the request, not the callback.
     */
    private synchronized void requestShopLeastGoodsDate() {
        OkHttpUtils.get().url("pos/otherconfig/getGoodsLeast").isShowToast(true).build().execute(new OkHttpCallback() {
            @Override
            public Object parseNetworkResponse(Response response, int requestType, OkHttpRequest request) throws Exception {
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, requestType, request);
                if (jsonObject == null) {
                    return null;
                }
                CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "GoodsLeastDate", jsonObject.toString());
                return jsonObject;
            }
        });
    }

    /**
     * The anonymous callback's fields hold the counts parsed by parseNetworkResponse and read by
     * onResponse. Each request gets a new callback object, so fields start at 0 or false and a key
     * missing from the response compares as 0 or false.
     */
    private void requestShopTakeOutDate() {
        OkHttpUtils.get().isShowToast(true)
                .baseUrl("https://m.takeout-shop.example/")
                .url("Api/order/getTakeOutOrderNum")
                .build().execute(new OkHttpCallback() {
            int newOrderNum = 0;    //未确认数量
            int newOrderNumTime = 0;
            int exceptOrderNum = 0;     //异常单数量
            int exceptOrderNumTime = 0;
            int urgeOrderNum = 0;           //催单数量
            int urgeOrderNumTime = 0;
            int cancelOrderNum = 0;         //取消单数量
            int cancelOrderNumTime = 0;
            int printOrderNum = 0;          //已打印单数量
            boolean printSwitchOrder = false;  //是否自动接单
            boolean isTakeOutOrder = false;     //是否有外卖订单

            @Override
            public void onResponse(int requestType, Object object, int id) {
                super.onResponse(requestType, object, id);
                // Prefixing "0" turns an empty stored string into 0 and leaves digits unchanged,
                // so "7" parses as "07", which is 7.
                int newOrderNumSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutNewNum"));
                int newOrderNumTimeSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutNewNumTime"));
                int exceptOrderNumSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutExceptNum"));
                int exceptOrderNumTimeSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutExceptNumTime"));
                int urgeOrderNumSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutUrgeNum"));
                int urgeOrderNumTimeSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutUrgeNumTime"));
                int cancelOrderNumSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutCancelNum"));
                int cancelOrderNumTimeSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutCancelNumTime"));
                int printOrderNumSP = Integer.parseInt("0" + CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutPrintNum"));
                //是否自动接单
                String isAutoEnsureSp = CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutIsAutoEnsure");
                // An empty stored flag is read as false; Boolean.parseBoolean treats anything
                // other than "true" (ignoring case) as false.
                isAutoEnsureSp = isAutoEnsureSp.equals("") ? "false" : isAutoEnsureSp;
                boolean isAutoEnsure = Boolean.parseBoolean(isAutoEnsureSp);

                String boolTakeOutSp = CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutIs");
                boolTakeOutSp = boolTakeOutSp.equals("") ? "false" : boolTakeOutSp;
                boolean boolTakeOut = Boolean.parseBoolean(boolTakeOutSp);

                //待确认量
                if (newOrderNumSP != newOrderNum) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutNewNum", "" + newOrderNum);
                    if (newOrderNum > newOrderNumSP) {    //如果未确认数大于保存的数据 播放语音
                        SoundPoolUtils.getInstance().play(1);
                    }
                }
                // A changed time value only broadcasts take_out_new_num; receivers learn of it
                // even when the count itself stayed the same.
                if (newOrderNumTimeSP != newOrderNumTime) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutNewNumTime", "" + newOrderNumTime);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("take_out_new_num"));
                    }
                }
                //异常单数量
                if (exceptOrderNumSP != exceptOrderNum) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutExceptNum", "" + exceptOrderNum);
                    if (exceptOrderNum > exceptOrderNumSP) {    //如果异常单数大于保存的数据 播放语音
                        SoundPoolUtils.getInstance().play(2);
                    }
                }
                if (exceptOrderNumTimeSP != exceptOrderNumTime) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutExceptNumTime", "" + exceptOrderNumTime);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("take_out_except_num"));
                    }
                }
                // Same save-on-change and sound-on-increase rule, for urged orders.
                if (urgeOrderNumSP != urgeOrderNum) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutUrgeNum", "" + urgeOrderNum);
                    if (urgeOrderNum > urgeOrderNumSP) {    //如果催单数大于保存的数据 播放语音
                        SoundPoolUtils.getInstance().play(3);
                    }
                }
                if (urgeOrderNumTimeSP != urgeOrderNumTime) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutUrgeNumTime", "" + urgeOrderNumTime);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("take_out_urge_num"));
                    }
                }
                // Same rule again, for cancelled orders.
                if (cancelOrderNumSP != cancelOrderNum) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutCancelNum", "" + cancelOrderNum);
                    if (cancelOrderNum > cancelOrderNumSP) {    //如果取消单数大于保存的数据 播放语音
                        SoundPoolUtils.getInstance().play(4);
                    }
                }
                if (cancelOrderNumTimeSP != cancelOrderNumTime) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutCancelNumTime", "" + cancelOrderNumTime);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("take_out_cancel_num"));
                    }
                }
                // Printed-order count changes only broadcast; no sound is played.
                if (printOrderNumSP != printOrderNum) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutPrintNum", "" + printOrderNum);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("take_out_print_num"));
                    }
                }
                // printSwitchOrder comes from printSwitch == 1; any change is saved as "true" or
                // "false" and broadcast.
                if (isAutoEnsure != printSwitchOrder) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutIsAutoEnsure", "" + printSwitchOrder);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("change_take_out_is_auto"));
                    }
                }

                // isTakeOutOrder comes from isTakeOut == 1 and is handled like the auto-accept
                // flag.
                if (boolTakeOut != isTakeOutOrder) {
                    CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutIs", "" + isTakeOutOrder);
                    if (mService != null) {
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("change_take_out_is"));
                    }
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int requestType, OkHttpRequest request) throws Exception {
                // Runs before onResponse reads the fields. Each key is parsed in its own try, so a
                // non-integer value is logged and keeps its default without dropping the other
                // fields.
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, requestType, request);
                if (jsonObject == null) {
                    return null;
                }
                if (jsonObject.has("newOrder")) { //待确认
                    try {
                        newOrderNum = jsonObject.getInt("newOrder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("newOrderTime")) {
                    try {
                        newOrderNumTime = jsonObject.getInt("newOrderTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("exceptOrder")) { //异常单
                    try {
                        exceptOrderNum = jsonObject.getInt("exceptOrder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("exceptOrderTime")) {
                    try {
                        exceptOrderNumTime = jsonObject.getInt("exceptOrderTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.has("urgeOrder")) { //催单
                    try {
                        urgeOrderNum = jsonObject.getInt("urgeOrder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("urgeOrderTime")) {
                    try {
                        urgeOrderNumTime = jsonObject.getInt("urgeOrderTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.has("cancelOrder")) { //取消单
                    try {
                        cancelOrderNum = jsonObject.getInt("cancelOrder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("cancelOrderTime")) {
                    try {
                        cancelOrderNumTime = jsonObject.getInt("cancelOrderTime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.has("printSwitch")) { //是否自动接单
                    try {
                        printSwitchOrder = jsonObject.getInt("printSwitch") == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("printOrderNum")) {  //已打印单
                    try {
                        printOrderNum = jsonObject.getInt("printOrderNum");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("isTakeOut")) { //是否有外卖订单
                    try {
                        isTakeOutOrder = jsonObject.getInt("isTakeOut") == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return jsonObject;
            }
        });
    }

    /**
     * No request is made unless the cached kitchen mode parses to an object; its id selects which
     * entry of the response to keep.
     */
    private void requestShopKitChenDate() {
        String kitChenString = UserInfoManager.getInstance().getKitChenMode();
        final KitChen cacheKitChen = new Gson().fromJson(kitChenString, KitChen.class);
        if (cacheKitChen == null) {
            return;
        }
        OkHttpUtils.get().url("pos/otherconfig/getKitchen").isShowToast(true).build().execute(new OkHttpCallback() {
            // Set by parseNetworkResponse only when the cached id appears in the response;
            // onResponse saves it and broadcasts an update, otherwise it clears the stored mode
            // and broadcasts a delete. It is reset to null after saving.
            KitChen mKitChen = null;
            @Override
            public void onResponse(int requestType, Object object, int id) {
                super.onResponse(requestType, object, id);
                if(mKitChen != null){
                    UserInfoManager.getInstance().setKitChenMode(new Gson().toJson(mKitChen));
                    mKitChen = null;
                    if(mService != null){
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("kitchen_web_socket_update_data"));
                    }
                }else{
                    UserInfoManager.getInstance().setKitChenMode("");
                    if(mService != null){
                        LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent("kitchen_web_socket_delete_data"));
                    }
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int requestType, OkHttpRequest request) throws Exception {
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, requestType, request);
                if (jsonObject == null) {
                    return null;
                }
                // Without a data array mKitChen stays null, so onResponse treats the kitchen as
                // deleted.
                if (jsonObject.has("data")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                        JSONObject kitChenObject;
                        for (int i = 0; i < dataArray.length(); i++) {
                            kitChenObject = dataArray.getJSONObject(i);
                            KitChen newKitChen;
                            // Defaults used for any field the matching entry lacks.
                            int id = -1,type = 0,goodsNum = 0,sort = 0;
                            String name = "",areaIds ="",goodsIds = "",packageIds = "";
                            if(kitChenObject.has("id")){
                                id = kitChenObject.getInt("id");
                                // Only the entry with the cached id is kept; if several share it,
                                // the last one wins.
                                if(cacheKitChen.getId() == id){
                                    if(kitChenObject.has("type")){
                                         type = kitChenObject.getInt("type");
                                    }
                                    if(kitChenObject.has("name")){
                                        name = kitChenObject.getString("name");
                                    }
                                    if(kitChenObject.has("areaIds")){
                                        areaIds = kitChenObject.getString("areaIds");
                                    }
                                    if(kitChenObject.has("goodsIds")){
                                        goodsIds = kitChenObject.getString("goodsIds");
                                    }
                                    if(kitChenObject.has("packageIds")){
                                        packageIds = kitChenObject.getString("packageIds");
                                    }
                                    if(kitChenObject.has("goodsNum")){
                                        goodsNum = kitChenObject.getInt("goodsNum");
                                    }
                                    if(kitChenObject.has("sort")){
                                        sort = kitChenObject.getInt("sort");
                                    }
                                    // Document, multi-line and document-width settings are copied
                                    // from the cached kitchen, since they are not read from the
                                    // response.
                                    newKitChen = new KitChen(id,type,name,areaIds,goodsIds,packageIds,goodsNum,sort,
                                            cacheKitChen.getDocument(),cacheKitChen.getMultiLine(),cacheKitChen.getDocumentWidth());
                                    mKitChen = newKitChen;
                                }
                            }
                        }

                }
                return jsonObject;
            }
        });

    }


    /**
     * 解析 商品和其他配置信息
     *
     * @param TableArr         桌台数据
     * @param isTableUpdate    是否更新桌台
     * @param isOtherUpdate    是否更新其他数据
     * @param isGoodUpdate     是否更新商品数据
     * @param isInventoryUpdate 是否更新库存数据
     * @param goodVer          本地保存的商品版本号
     * */
    private void analyticalData(JSONArray TableArr, boolean isTableUpdate, boolean isOtherUpdate,
                                boolean isGoodUpdate, boolean isInventoryUpdate, String goodVer) {
        // Counts start from zero on each poll, before any download is added.
        goodTotal = 0;
        otherTotal = 0;
        // Other-config data is handled first; the counter goes up before dialogTip, so message 1
        // shows the dialog.
        if (isOtherUpdate) { //更新其他数据
            otherTotal++;
            dialogTip();
            CommonUtil.debug(TAG, "---------------->>>>>>>开始下载其他数据<<<<<<<--------------");
            SQLManager.getInstance().saveOtherData(new CompleteBack() {
                @Override
                public void complete(int status, int total) {
                    // On success message 8 reloads goods and tables. On failure the stored version
                    // is set to "0", so the next poll sees a different version and downloads
                    // again, unless the server itself reports "0".
                    if (status == total) {
                        mHandler.sendEmptyMessage(8);
                    } else {
                        CommonUtil.saveSharedPreferences("otherConfigVer", "0");
                    }
                    otherTotal--;
                    CommonUtil.debug(TAG, "---------------->>>>>>>其他数据下载成功<<<<<<<--------------");
                    // Tables are redrawn only after other-config data is saved; this call does
                    // nothing while otherTotal is still above zero.
                    updateTableShow(isTableUpdate, TableArr);
                    dialogTip();
                }
            }, 1);
        }
        if (isGoodUpdate) { //更新商品数据&分类数据
            // A full download is used once and the flag is cleared at once, so later version
            // changes fall back to incremental until something sets it again.
            if (goodAllUpdate) {//全量更新商品数据
                goodAllUpdate = false;
                goodTotal++;
                dialogTip();
                CommonUtil.debug(TAG, "---------------->>>>>>>开始下载商品数据<<<<<<<--------------");
                SQLManager.getInstance().parseGoodData(new CompleteBack() {
                    @Override
                    public void complete(int status, int total) {
                        if (status == total) {
                            // Success reloads the cache through message 7; failure resets the
                            // stored version to "0" so the next poll downloads again.
                            mHandler.sendEmptyMessage(7);
                        } else {
                            CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
                        }
                        goodTotal--;
                        CommonUtil.debug(TAG, "---------------->>>>>>>商品数据下载成功<<<<<<<--------------");
                        dialogTip();
                    }
                }, new JSONArray(), 1, 1);
            } else {//增量更新商品数据
                // Emptied first so that message 9 patches only goods changed by this download.
                categoryIdAndGoodId.clear();
                CommonUtil.debug(TAG, "---------------->>>>>>>增量更新商品数据<<<<<<<--------------");
                SQLManager.getInstance().parseGoodChangeData(new CompleteBack() {
                    @Override
                    public void complete(int status, int total) {
                        // When status equals total, the next goods version change does a full
                        // download and the stored version becomes "0" to force it on the next
                        // poll. Otherwise message 9 patches the changed goods in place and message
                        // 8 then reloads from the database; the handler processes them in that
                        // order.
                        if (status == total) {
                            goodAllUpdate = true;
                            CommonUtil.saveSharedPreferences("goodsConfigVer" ,"0");
                        } else {
                            mHandler.sendEmptyMessage(9);
                            mHandler.sendEmptyMessage(8);
                        }
                        CommonUtil.debug(TAG, "---------------->>>>>>>增量更新商品成功<<<<<<<--------------");
                    }
                }, goodVer);
            }
        }
        if (isInventoryUpdate) { //更新库存数据
            // Inventory data is saved without touching the counters or the dialog.
            SQLManager.getInstance().saveInventoryData();
        }
        // Without an other-config download the tables refresh now; otherwise the completion
        // callback above does it.
        if (!isOtherUpdate) { //没有更新其他数据
            updateTableShow(isTableUpdate, TableArr);
        }

    }

    /**
     * Does nothing while other-config downloads are pending or when no table change was reported.
     * CommonUtil.refreshCheck is a one-shot flag: the checkout refresh is sent once and the flag
     * is reset to 0.
     */
    private void updateTableShow(boolean isTableUpdate, JSONArray TableArr) {
        if (otherTotal <= 0 && isTableUpdate) {
            TableManager.refreshTable(TableArr);
            if (CommonUtil.refreshCheck == 1) {
                mHandler.sendEmptyMessage(5);
                CommonUtil.refreshCheck = 0;
                CommonUtil.debug(TAG, "---------------->>>>>>>通知结账页面结账成功<<<<<<<--------------");
            }
            CommonUtil.debug(TAG, "---------------->>>>>>>刷新桌台数据<<<<<<<--------------");
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Shows the dialog while either counter is above zero and hides it otherwise; each call sends
     * one message, even when the dialog's state does not change.
     */
    private void dialogTip() {
        if (otherTotal <= 0 && goodTotal <= 0) {
            mHandler.sendEmptyMessage(2);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }


    /**
     * For each changed good, category 0 is appended to its list so the full catalogue is patched
     * too, and every entry with the same id is then replaced in place. Example: [A(5), B(7)] with
     * B'(7) at j = 1: inserting gives [A, B', B] and removing j + 1 gives [A, B'], so size and
     * indexes stay the same. The lookup maps are not rebuilt here; message 8 follows for that.
     */
    private synchronized void updateCategoryGood() {
        for (Good good : categoryIdAndGoodId.keySet()) {
            List<Integer> categoryIds = categoryIdAndGoodId.get(good);
            categoryIds.add(0);
            for (int i = 0; categoryIds != null && i < categoryIds.size(); i++) {
                int cid = categoryIds.get(i);
                List<Good> categoryList = allGoodDataByCategory.get(cid);
                for (int j = 0; categoryList != null && j < categoryList.size(); j++) {
                    Good oldGood = categoryList.get(j);
                    if (oldGood.getId() == good.getId()) {
                        categoryList.add(j, good);
                        categoryList.remove(j + 1);
                    }
                }
            }
        }
        Intent intent = new Intent("update_category_good");
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
        intent = new Intent("dimissupdatadialog");
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
    }

    /**
     * Shows the dialog, then asks OrderModel for base data using the category display type. The
     * callback replaces the lists, rebuilds the flattened list and lookup maps, broadcasts, and
     * lets dialogTip hide the dialog when no download is pending. The lock is held while
     * getBaseData runs, the same lock updateCategoryGood uses.
     */
    public synchronized void getCategoryGoodFromSQL() {
        Intent intent = new Intent("showupdatadialog");
        LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
        OrderModel orderModel = new OrderModel();
        orderModel.getBaseData(UserInfoManager.getInstance().getShowCategoryType(),
                new OrderContract.Model.OnBaseDataCallBack() {
                @Override
                public void onEnd(List<Category> cuisineList, SparseArray<List<Good>> allGoodDataByCategory) {
                    // Assigns the callback's list itself rather than copying it, unlike
                    // setFirstCuisineList.
                    firstCuisineList = cuisineList;
                    initAllCuisineList();
                    DatabaseManager.this.allGoodDataByCategory = allGoodDataByCategory;
                    setLocalGoodList();
                    Intent intent = new Intent("update_category_good");
                    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
                    dialogTip();

                    Intent intent2 = new Intent("order_trolley_changed");
                    intent2.putExtra("type", "OrderTrolley");
                    // Sent through the application context, so it does not depend on mService.
                    LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent2);
                }
            });
    }

    /**
     * Example: [X of type 1 with sub-categories [X1, X2], Y of type 0] becomes [X, X1, X2, Y].
     * Sub-categories of other types are left out.
     */
    private void initAllCuisineList() {
        if (allCuisineList == null) {
            allCuisineList = new ArrayList<>();
        }
        allCuisineList.clear();

        // 整理所有二级分类
        if (firstCuisineList != null && !firstCuisineList.isEmpty()) {
            for (Category category : firstCuisineList) {
                allCuisineList.add(category);
                int type = category.getType();
                if (type == 1 || type == 2) {
                    List<Category> sendCategories = category.getCategories();
                    if (sendCategories != null) {
                        allCuisineList.addAll(sendCategories);
                    }
                }
            }
        }
    }
    /**
     * 获取其他配置
     */
    private void requestSwitchConfig() {
        // Saves the isKitchen value as a string per shop id. A response without the key, or a
        // failed cast, leaves the stored value unchanged, and errors are only logged.
        OkHttpUtils.get().url("pos/otherconfig/getSwitch").build().execute(new OkHttpCallback() {
            @Override
            public void onError(int requestType, String url, int errorCode, OkHttpRequest request) {
                super.onError(requestType, url, errorCode, request);
            }

            @Override
            public void onResponse(int type, Object object, int i) {
                super.onResponse(type, object, i);
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    if (jsonObject.has("isKitchen")) {
                        String kitChen = jsonObject.getString("isKitchen");
                        CommonUtil.saveSharedPreferences("kitChenSwitch" + UserInfoManager.getInstance().getShopId(), kitChen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the live map, which setLocalGoodList clears and refills in place.
     */
    public Map<Integer, Good> getLocalPackageGoodList() {
        return localPackageGoodList;
    }
}
