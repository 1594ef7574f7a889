/*
 * Keeps a local SQLite copy of a shop's menu and settings, built from server JSON, and reads it
 * back as entity objects. Download methods pass each JSON section to parseData, which drops and
 * recreates that section's table from a CREATE statement built from the column arrays in
 * columnList, then inserts one row per object. Single settings go to shared preferences instead,
 * keyed by setting name plus shop id. Query methods rebuild goods, packages, tables and payments,
 * filter them by the user's channel and fold child-spec goods under their parent. getInstance must
 * run first because it fills columnList, and channel data with nextSwitchTime schedules a
 * main-thread re-download.
 */
package net.meldarix.app.shop.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.entity.Channel;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Inventory;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReserveConfig;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.entity.WeighGoods;
import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.http.CompleteBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.service.DatabaseManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 本地数据库
 */
public class SQLManager {
    /**
     * Lazily created singleton. getInstance assigns it and calls initDate in the same step, so any
     * caller that reaches the instance through getInstance finds columnList already filled.
     */
    private static SQLManager instance;
    /**
     * Application context taken from getInstance; in this class it is used only to get the
     * LocalBroadcastManager when a scheduled channel refresh finishes.
     */
    private Context mContext;
    /**
     * The one database handle every method here uses for queries, inserts, drops and transactions.
     * closeDatabase closes it, but the instance keeps the same reference and nothing in this class
     * opens a new one.
     */
    private SQLiteDatabase db;

    /**
     * Static, so the helper that supplies the database handle is built at most once, even if the
     * constructor ran again.
     */
    private static MySQLiteOpenHelper dbHelper;

    private static final String TAG = "SQLManager";
    /**
     * Bound to the main looper, so the delayed runnable that refreshChannel posts always runs on
     * the main thread, whatever thread parsed the channel data.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /*
     * 得到商品表所有的字段
     */
    private static String[] goodColumn = new String[]{
            "id",
            "shopId",
            "type",
            "goodsName",
            "BC",
            "cost",
            "price",
            "isVip",
            "vipPrice",
            "vipDiscount",
            "imageName",
            "isDiscount",
            "isCustom",
            "isRecommend",
            "serviceCharge",
            "unit",
            "sort",
            "description",
            "status",
            "isSelf",
            "barCode",
            "isCode",
            "isSell",
            "isSeasonal",// 是否是时价商品 0不是 1是
            "groupId",// 父规格商品id，父规格自身为0
            "isGroup",// 1成人规格（父规格）；  0 子规格（儿童规格）
            "isSpecial",//是否为特价商品
            "specialPrice"//特价商品的价格
    };

    /*
     * 得到区域表所有字段
     */
    private static String[] areaColumn = new String[]{
            "id",
            "areaName",
            "sort",
            "status",
    };

    /*
     * 所有区域下所有桌台
     */
    private static String[] tableColumn = new String[]{
            "id",
            "areaId",
            "areaName",
            "tableName",
            "normalSeat",
            "minSeat",
            "maxSeat",
            "sort",
            "status",
    };

    /*
     * 商品类别
     */
    private static String[] categoryColumn = new String[]{
            "id",// 类型id
            "pid",// parentId，当pid不为0时，id为二级分类的id，pid为一级id。二级分类总是与一级分类关联
            "name",
            "sort",
            "status",// 0 是有效类型
    };


    /*
     * 商品与商品品类的对应表
     */
    private static String[] goodsCategoryColumn = new String[]{
            "cid",// 商品分类id
            "gid",// 商品id
    };

    /*
     * 套餐表字段
     */
    private static String[] packageColumn = new String[]{
            "id",
            "packageName",
            "BC",
            "type",
            "price",
            "isDiscount",// 是否可以打折
            "isVip",
            "vipPrice",
            "vipDiscount",
            "imageName",
            "isRecommend",
            "serviceCharge",
            "sort",
            "description",
            "status",
            "isSpecial",//是否是特价套餐
            "specialPrice"//特价套餐价格
    };

    /*
     * 存套餐组表的所有字段
     */
    private static String[] packageTagColumn = new String[]{
            "id",
            "packageId",
            "tagName",
            "totalNum",
    };

    /*
     * 存套餐组下面套餐商品的表的所有字段
     */
    private static String[] packageGoodsColumn = new String[]{
            "packageId",
            "packageTagId",
            "gid",
            "packageGoodsNum",
    };

    /*
     * 存商品对应的调料表所有字段
     */
    private static String[] goodsRadioColumn = new String[]{
            "id",
            "name",// 口味名称
            "options",
            "sort",
            "attr",// 口味属性
            "optionsType",
            "optionsRange",
            "priceRange",
            "optionsNum",
            "goodsNum",
    };

    /*
     * 存商品与商品调料化的对应表
     */
    private static String[] goodsRadioAttrColumn = new String[]{
            "id",
            "attrId",
            "gid",
    };

    /*
     * 退菜原因列表
     */
    private static String[] returnreasonColumn = new String[]{
            "id",// 退菜原因id
            "reasonName",// 退菜原因name
            "sort",
    };

    /*
     * 支付方式
     */
    private static String[] paymentColumn = new String[]{
            "id",
            "paymentName",
            "isBill",// 能否开发票
            "isOperation",// 是否可作为付款方式：0不能，1可以
            "sort",
            "isOpen",
            "trueId",// 真实id
            "isAllowRecharge",// 是否可以充值：0不能，1可以
            "isAllowSettle",// 是否可以结算：0不能，1可以
    };

    /*
     * 库存列表
     */
    private static String[] inventoryColumn = new String[]{
            "gid",
            "goodsNum",
            "goodsThreshold",
            "isWarn",
    };

    /*
     * 预定配置数组
     */
    private static String[] reserveConfig = new String[]{
            "id",
            "shopId",
            "status",
            "payType",
            "payAttr",
            "tableRemindTime",
            "wechatRemindTime",
            "isCancel",
            "isExtendSeat",
            "isReturn",
            "updateTime",
            "updateUid",
    };

    /*
     * 称重商品数组
     */
    private static String[] weighGoods = new String[]{
            "name",
            "code",
            "weightCompany",
            "weighType",
            "priceType",
            "priceRound",
    };

    /*
     * 渠道
     */
    private static String[] channel = new String[]{
            "shopId",
            "id",
            "name",
            "imageMaxNum",
            "goodsIds",
            "packageIds",
            "status",
            "createTime",
            "createUid",
            "mustGids",
            "mustPids",
            "mustNum",
            "mustSonGids",
            "mustSonPids",
    };

    /*
     * 存储每个表的字段的map
     */
    private static Map<String, String[]> columnList = new HashMap<>();

    /*
     * 单例
     */
    private SQLManager(Context context) {
        // Called only from getInstance, which passes the application context, so the stored
        // context is never an activity.
        mContext = context;
        // Reuses the static helper when one already exists, so every handle comes from the same
        // helper.
        if (dbHelper == null) {
            dbHelper = new MySQLiteOpenHelper(context);
        }
        // Opens for writing first. If that throws, it logs the error and falls back to a readable
        // handle so the query methods can still run.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            db = dbHelper.getReadableDatabase();
        }
    }

    /*
     * 单例
     */
    public static SQLManager getInstance() {
        // First call only: builds the instance from the application context and fills columnList.
        // Later calls return the same object without touching the map again.
        if (instance == null) {
            instance = new SQLManager(MyApplication.getContext());
            instance.initDate();
        }
        return instance;
    }

    /*
     * 调用向存储每个表的字段的map赋值
     */
    private void initDate() {
        // Each key is a real table name, and the value lists the columns copied from JSON for that
        // table. parseData and updataGoodData look up columns by this name, so a new table must
        // get an entry here or columnList.get returns null. The CREATE builders in
        // parseImortAllData also read columns by position, so array order must match the type
        // order in each statement.
        columnList.put("shop_goods", goodColumn);
        columnList.put("area", areaColumn);
        columnList.put("shoptable", tableColumn);
        columnList.put("category", categoryColumn);
        columnList.put("package", packageColumn);
        columnList.put("packageTag", packageTagColumn);
        columnList.put("packageGoods", packageGoodsColumn);
        columnList.put("radio", goodsRadioColumn);
        columnList.put("goodsRadio", goodsRadioAttrColumn);
        columnList.put("goodsCategory", goodsCategoryColumn);
        columnList.put("returnreason", returnreasonColumn);
        columnList.put("payment", paymentColumn);
        columnList.put("inventory",inventoryColumn);
        columnList.put("reserveConfig",reserveConfig);
        columnList.put("weighGoods",weighGoods);
        columnList.put("channel",channel);
    }

    /*
     * 关闭数据库
     */
    public void closeDatabase() {
        // Closes the shared handle but leaves instance and db as they are. Any later call through
        // getInstance gets the same object holding the closed handle.
        if (db != null) {
            db.close();
        }
    }

    /**
     * 解析除商品以外的所有信息
     */
    public void parseImortAllData(JSONObject result) {
        //开启事物
        db.beginTransaction();
        // Every section below runs inside the single transaction opened just above and committed
        // at the end. Each section has its own try block, so a missing or malformed key skips only
        // that section. A null result commits an empty transaction and changes nothing.
        // Shared-preference writes in these sections are not part of the SQLite transaction.
        if (result != null) {
            // 解析区域
            try {
                // Each table section follows the same pattern: read the array, build CREATE TABLE
                // from the column names by index, then call parseData, which drops and recreates
                // the table. For example, columnList.get("area")[1] is "areaName", which gives
                // "areaName varchar(20)". SQLite accepts these type names only as affinities, so
                // lengths such as (20) and the word unsigned are not enforced.
                if (result.has("area")) {
                    JSONArray areaArr = result.getJSONArray("area");
                    //创建表，并存数据
                    String createDB = "create table area (" +
                            columnList.get("area")[0] + " int unsigned default('0')," +
                            columnList.get("area")[1] + " varchar(20)," +
                            columnList.get("area")[2] + " tinyint unsigned default('0')," +
                            columnList.get("area")[3] + " tinyint default('0')" +
                            ")";
                    parseData(areaArr, "area", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //解析桌位
            try {
                // The JSON key is "table", but the rows go into the SQLite table named shoptable,
                // which is also the key for its columns in columnList and the name read by
                // getTableList.
                if (result.has("table")) {
                    JSONArray tableArr = result.getJSONArray("table");
                    //创建表，并存数据
                    String createDB = "create table shoptable (" +
                            columnList.get("shoptable")[0] + " int unsigned default('0')," +
                            columnList.get("shoptable")[1] + " int unsigned," +
                            columnList.get("shoptable")[2] + " varchar(20)," +
                            columnList.get("shoptable")[3] + " varchar(20)," +
                            columnList.get("shoptable")[4] + " int," +
                            columnList.get("shoptable")[5] + " int," +
                            columnList.get("shoptable")[6] + " int," +
                            columnList.get("shoptable")[7] + " tinyint default('0')," +
                            columnList.get("shoptable")[8] + " tinyint default('0')" +
                            ")";
                    parseData(tableArr, "shoptable", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //解析商品类别
            try {
                // categoryArr is an object holding two independent arrays. Either one may be
                // missing, and the other is still rebuilt. If categoryArr itself is not an object,
                // both are skipped by the shared catch.
                if (result.has("categoryArr")) {
                    JSONObject categoryArrObj = result.getJSONObject("categoryArr");
                    if (categoryArrObj.has("category")) {
                        JSONArray cateGoryArr = categoryArrObj.getJSONArray("category");
                        String createDB = "create table category (" +
                                columnList.get("category")[0] + " int unsigned default('0')," +
                                columnList.get("category")[1] + " int unsigned," +
                                columnList.get("category")[2] + " varchar(60)," +
                                columnList.get("category")[3] + " smallint default('0')," +
                                columnList.get("category")[4] + " tinyint default('0')" +
                                ")";
                        parseData(cateGoryArr, "category", createDB);
                    }
                    // goodsCategory is a plain link table of category id (cid) to good id (gid),
                    // with no key. The category queries join it to shop_goods, and
                    // getCategoryIdsByGoodId and queryCategoryIDAndGoodID scan it.
                    if (categoryArrObj.has("goodsCategory")) {
                        JSONArray goodsCateGoryArr = categoryArrObj.getJSONArray("goodsCategory");
                        String createDB = "create table goodsCategory (" +
                                columnList.get("goodsCategory")[0] + " int unsigned," +
                                columnList.get("goodsCategory")[1] + " int unsigned" +
                                ")";
                        parseData(goodsCateGoryArr, "goodsCategory", createDB);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // packageArr carries three arrays: package headers, the groups (tags) inside each
                // package, and the goods in each group. Each is rebuilt separately, so a response
                // with only some of them leaves the other tables as they were.
                if (result.has("packageArr")) {
                    JSONObject packageArrObj = result.getJSONObject("packageArr");
                    if (packageArrObj.has("package")) {
                        JSONArray packageArr = packageArrObj.getJSONArray("package");
                        // The id column defaults to '0', so a package row whose JSON lacks id is
                        // stored with id 0. createPackageGood then drops that row from every
                        // package query.
                        String createDB = "create table package (" +
                                columnList.get("package")[0] + " int default('0')," +
                                columnList.get("package")[1] + " varchar(60)," +
                                columnList.get("package")[2] + " varchar(20)," +
                                columnList.get("package")[3] + " tinyint," +
                                columnList.get("package")[4] + " decimal(10,2)," +
                                columnList.get("package")[5] + " tinyint," +
                                columnList.get("package")[6] + " tinyint," +
                                columnList.get("package")[7] + " decimal(10,2)," +
                                columnList.get("package")[8] + " tinyint," +
                                columnList.get("package")[9] + " varchar(50)," +
                                columnList.get("package")[10] + " tinyint," +
                                columnList.get("package")[11] + " tinyint," +
                                columnList.get("package")[12] + " tinyint default('0')," +
                                columnList.get("package")[13] + " varchar(255)," +
                                columnList.get("package")[14] + " tinyint default('0')," +
                                columnList.get("package")[15] + " int," +
                                columnList.get("package")[16] + " decimal(10,2)" +
                                ")";
                        parseData(packageArr, "package", createDB);
                    }
                    if (packageArrObj.has("packageTag")) {
                        JSONArray packageTagArr = packageArrObj.getJSONArray("packageTag");
                        String createDB = "create table packageTag (" +
                                columnList.get("packageTag")[0] + " int unsigned default('0')," +
                                columnList.get("packageTag")[1] + " int unsigned," +
                                columnList.get("packageTag")[2] + " varchar(30)," +
                                columnList.get("packageTag")[3] + " float unsigned" +
                                ")";
                        parseData(packageTagArr, "packageTag", createDB);
                    }
                    // packageGoods links a package and one of its tags to a good id.
                    // packageGoodsNum becomes the good's maxNum in queryGoodsByPidAndTagid.
                    if (packageArrObj.has("packageGoods")) {
                        JSONArray packageGoodsArr = packageArrObj.getJSONArray("packageGoods");
                        String createDB = "create table packageGoods (" +
                                columnList.get("packageGoods")[0] + " int unsigned," +
                                columnList.get("packageGoods")[1] + " int unsigned," +
                                columnList.get("packageGoods")[2] + " int unsigned," +
                                columnList.get("packageGoods")[3] + " float unsigned" +
                                ")";
                        parseData(packageGoodsArr, "packageGoods", createDB);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 口味调料
            try {
                // The names cross over here: the JSON array goodsRadio fills the table radio,
                // which holds the flavour definitions, while goodsAttr below fills the table
                // goodsRadio, which links goods to them.
                if (result.has("radio")) {
                    JSONObject radioObj = result.getJSONObject("radio");
                    if (radioObj.has("goodsRadio")) {
                        JSONArray radioArr = radioObj.getJSONArray("goodsRadio");
                        String createDB = "create table radio (" +
                                columnList.get("radio")[0] + " int unsigned default('0')," +
                                columnList.get("radio")[1] + " varchar(30)," +
                                columnList.get("radio")[2] + " text," +
                                columnList.get("radio")[3] + " tinyint unsigned default('0')," +
                                columnList.get("radio")[4] + " tinyint unsigned," +
                                columnList.get("radio")[5] + " tinyint unsigned default('0')," +
                                columnList.get("radio")[6] + " text," +
                                columnList.get("radio")[7] + " text," +
                                columnList.get("radio")[8] + " int unsigned," +
                                columnList.get("radio")[9] + " int unsigned" +
                                ")";
                        parseData(radioArr, "radio", createDB);
                    }
                    // Each goodsRadio row links a good (gid) to a radio row through attrId.
                    // queryFlavorsBygid reads these rows and loads each attrId with queryRadio.
                    if (radioObj.has("goodsAttr")) {
                        JSONArray goodsRadioArr = radioObj.getJSONArray("goodsAttr");
                        String createDB = "create table goodsRadio (" +
                                columnList.get("goodsRadio")[0] + " int unsigned default('0')," +
                                columnList.get("goodsRadio")[1] + " int unsigned," +
                                columnList.get("goodsRadio")[2] + " int unsigned" +
                                ")";
                        parseData(goodsRadioArr, "goodsRadio", createDB);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 退菜原因
            try {
                // The JSON key returnGoodsReason fills the table returnreason.
                // queryReturnDishCause reads it back ordered by sort and then id.
                if (result.has("returnGoodsReason")) {
                    JSONArray cauSeArr = result.getJSONArray("returnGoodsReason");
                    String createDB = "create table returnreason (" +
                            columnList.get("returnreason")[0] + " int default('0')," +
                            columnList.get("returnreason")[1] + " text," +
                            columnList.get("returnreason")[2] + " tinyint unsigned default('0')" +
                            ")";
                    parseData(cauSeArr, "returnreason", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 反结账原因
            try {
                // Not stored in a table: the raw value of counterCheckoutReason is saved as one
                // preference string. The key is "save_counter_checkout_reason" plus the shop id,
                // so each shop on the device keeps its own copy.
                if (result.has("counterCheckoutReason")) {
                    String resultStr = result.getString("counterCheckoutReason");
                    String counterReason = "save_counter_checkout_reason" + UserInfoManager.getInstance().getShopId();
                    CommonUtil.saveSharedPreferences(counterReason, resultStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //解析支付方式
            try {
                // Rows missing isAllowRecharge or isAllowSettle take the column default of 1. The
                // payment queries then treat that method as allowed for both recharge and
                // settlement.
                if (result.has("payment")) {
                    JSONArray paymentArr = result.getJSONArray("payment");
                    String createDB = "create table payment (" +
                            columnList.get("payment")[0] + " int default('0')," +
                            columnList.get("payment")[1] + " text," +
                            columnList.get("payment")[2] + " tinyint," +
                            columnList.get("payment")[3] + " tinyint," +
                            columnList.get("payment")[4] + " tinyint unsigned default('0')," +
                            columnList.get("payment")[5] + " tinyint default('0')," +
                            columnList.get("payment")[6] + " int," +
                            columnList.get("payment")[7] + " tinyint default('1')," +
                            columnList.get("payment")[8] + " tinyint default('1')" +
                            ")";
                    parseData(paymentArr, "payment", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //解析预定设置
            try {
                // The rows read back by queryReserveConfig, which filters on the current shop id,
                // so only rows whose shopId matches the logged-in shop are used.
                if (result.has("reserveConfig")) {
                    JSONArray reserveConfigArr = result.getJSONArray("reserveConfig");
                    String createDB = "create table reserveConfig (" +
                            columnList.get("reserveConfig")[0] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[1] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[2] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[3] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[4] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[5] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[6] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[7] + " varchar(20)," +
                            columnList.get("reserveConfig")[8] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[9] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[10] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[11] + " int unsigned default('0')" +
                            ")";
                    parseData(reserveConfigArr, "reserveConfig", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //解析预定设置
            try {
                if (result.has("reserveConfig")) {
                    JSONArray reserveConfigArr = result.getJSONArray("reserveConfig");
                    String createDB = "create table reserveConfig (" +
                            columnList.get("reserveConfig")[0] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[1] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[2] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[3] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[4] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[5] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[6] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[7] + " varchar(20)," +
                            columnList.get("reserveConfig")[8] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[9] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[10] + " int unsigned default('0')," +
                            columnList.get("reserveConfig")[11] + " int unsigned default('0')" +
                            ")";
                    parseData(reserveConfigArr, "reserveConfig", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 解析菜品是否显示桌号开关
            try {
                // The scalar settings below all use the same pattern: the value is saved as a
                // string under a fixed prefix plus the shop id. With shop id "12" this gives the
                // key "tableNumSwitch12". A response without the key leaves the previously saved
                // value in place.
                if (result.has("tableNumSwitch")) {
                    String tableNumSwitch = result.getString("tableNumSwitch");
                    String shopTableNumSwitch = "tableNumSwitch" + UserInfoManager.getInstance().getShopId();
                    CommonUtil.saveSharedPreferences(shopTableNumSwitch, tableNumSwitch);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 是否开启积分折现规则
            try {
                // getString turns a numeric JSON value into text, so 1 in the response is saved as
                // "1". Readers of the preference compare against strings.
                if (result.has("pointSwitch")) {
                    String pointSwitch = result.getString("pointSwitch");
                    String shopPointSwitch = "pointSwitch" + UserInfoManager.getInstance().getShopId();
                    CommonUtil.saveSharedPreferences(shopPointSwitch, pointSwitch);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 积分使用模式
            try {
                // Saved under pointUseMode plus the shop id, using the same per-shop key scheme as
                // the other switches.
                if (result.has("pointUseMode")) {
                    String pointUseMode = result.getString("pointUseMode");
                    String shopPointUseMode = "pointUseMode" + UserInfoManager.getInstance().getShopId();
                    CommonUtil.saveSharedPreferences(shopPointUseMode, pointUseMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 积分折现规则
            try {
                // Saved as the server's text as-is. Any parsing of the rate into a number happens
                // where the preference is read.
                if (result.has("pointRate")) {
                    String pointRate = result.getString("pointRate");
                    String shopPointRate = "pointRate" + UserInfoManager.getInstance().getShopId();
                    CommonUtil.saveSharedPreferences(shopPointRate, pointRate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 解析v1独立打印机数据
            try {
                // Looks for the first printer entry whose type is 3 and whose ip field equals this
                // device's serial, and saves that entry's whole JSON text. Entries lacking either
                // key are skipped. The loop stops at the first match, so later duplicates are
                // ignored.
                if (result.has("printer")) {
                    JSONArray printerJsArr = result.getJSONArray("printer");
                    boolean isHas = false;
                    for (int i = 0; i < printerJsArr.length(); i++) {
                        JSONObject printerJs = printerJsArr.getJSONObject(i);
                        if (printerJs.has("type") && printerJs.getInt("type") == 3) {
                            if(printerJs.has("ip") && printerJs.getString("ip").equals(DeviceUtil.getDeviceSerial())) {
                                String v1_printer = "v1_printer" + UserInfoManager.getInstance().getShopId();
                                CommonUtil.saveSharedPreferences(v1_printer, printerJs.toString());
                                isHas = true;
                                break;
                            }
                        }
                    }
                    // When the array has no matching entry, including when it is empty, the saved
                    // value is reset to an empty string. This keeps an earlier match from staying
                    // in place after the printer is removed on the server.
                    if(!isHas) {
                        String v1_printer = "v1_printer" + UserInfoManager.getInstance().getShopId();
                        CommonUtil.saveSharedPreferences(v1_printer, "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //称重商品
            try {
                // Rows read back by queryWeighGoods, which looks them up by their code column.
                if (result.has("weighGoods")) {
                    JSONArray weightArr = result.getJSONArray("weighGoods");
                    String createDB = "create table weighGoods (" +
                            columnList.get("weighGoods")[0] + " text," +
                            columnList.get("weighGoods")[1] + " varchar(6)," +
                            columnList.get("weighGoods")[2] + " varchar(8)," +
                            columnList.get("weighGoods")[3] + " int unsigned default('0')," +
                            columnList.get("weighGoods")[4] + " int unsigned default('0')," +
                            columnList.get("weighGoods")[5] + " int unsigned default('0')" +
                            ")";
                    parseData(weightArr, "weighGoods", createDB);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // chargeStatus is saved per shop just like the switches above. If it is missing
                // from the response, the previously saved value stays.
                if (result.has("chargeStatus")) {
                    String chargeStatus = result.getString("chargeStatus");
                    String shopchargeStatus = "chargeStatus" + UserInfoManager.getInstance().getShopId();
                    CommonUtil.saveSharedPreferences(shopchargeStatus, chargeStatus);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //解析channel
            try {
                // Here the JSON value is a single object, not an array, so the JSONObject overload
                // of parseData runs and the table gets exactly one row. That overload also
                // schedules the channel refresh when nextSwitchTime is present.
                if (result.has("channel")) {
                    JSONObject channelJO = result.getJSONObject("channel");
                    String createDB = "create table channel (" +
                            columnList.get("channel")[0] + " varchar(10)," +
                            columnList.get("channel")[1] + " varchar(2)," +
                            columnList.get("channel")[2] + " text," +
                            columnList.get("channel")[3] + " varchar(5)," +
                            columnList.get("channel")[4] + " text," +
                            columnList.get("channel")[5] + " text," +
                            columnList.get("channel")[6] + " tinyint," +
                            columnList.get("channel")[7] + " varchar(12)," +
                            columnList.get("channel")[8] + " varchar(10)," +
                            columnList.get("channel")[9] + " text," +
                            columnList.get("channel")[10] + " text," +
                            columnList.get("channel")[11] + " int," +
                            columnList.get("channel")[12] + " text," +
                            columnList.get("channel")[13] + " text" +
                            ")";
                    parseData(channelJO, "channel", createDB);
                }
            } catch (JSONException e) {
                CommonUtil.debug(TAG, "---------------->>>>>>>channel存入数据库失败<<<<<<<--------------");
            }

            // An array here, usually empty, sets all three validate flags to "1". An object writes
            // only the flags it contains and leaves the others at their saved values. Any other
            // value type writes nothing. The catch is broad, so a failure partway through keeps
            // the flags already written.
            if(result.has("validateConfig")) {
                try {
                    if(result.get("validateConfig") instanceof JSONArray) {
                        CommonUtil.saveSharedPreferences("loginValidate" + UserInfoManager.getInstance().getShopId(), "1");
                        CommonUtil.saveSharedPreferences("payValidate" + UserInfoManager.getInstance().getShopId(), "1");
                        CommonUtil.saveSharedPreferences("registerValidate" + UserInfoManager.getInstance().getShopId(), "1");
                    } else if (result.get("validateConfig") instanceof JSONObject) {
                        JSONObject jsonObject = result.getJSONObject("validateConfig");
                        if (jsonObject.has("loginValidate")) {
                            CommonUtil.saveSharedPreferences("loginValidate" + UserInfoManager.getInstance().getShopId(), jsonObject.getString("loginValidate"));
                        }
                        if (jsonObject.has("payValidate")) {
                            CommonUtil.saveSharedPreferences("payValidate" + UserInfoManager.getInstance().getShopId(), jsonObject.getString("payValidate"));
                        }
                        if (jsonObject.has("registerValidate")) {
                            CommonUtil.saveSharedPreferences("registerValidate" + UserInfoManager.getInstance().getShopId(), jsonObject.getString("registerValidate"));
                        }
                    }
                } catch (Exception e) {
                    CommonUtil.debug(TAG, "---------------->>>>>>>validateConfig解析失败<<<<<<<--------------");
                }
            }
        }
        //设置事物完成
        db.setTransactionSuccessful();
        //结束事物
        db.endTransaction();
    }

    //存储其他配置信息
    public void saveOtherData(final CompleteBack completeBack, final int requestNum) {
        // The request type is 1 normally and 4 in fast login mode. inChannelGood uses the same
        // mapping, comparing the channel id against "4" or "1", so the channel downloaded here is
        // the one the filters expect.
        int type = 1;
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            type = 4;
        }
        CommonUtil.makeThreadGetRequest(new CallBack() {
            @Override
            public void back(JSONObject result, String info) {
                // On success the parse and commit finish before ReserveConfig.setReserveConfig and
                // TableManager.setTable run. completeBack then receives (1, 1).
                if (result != null) {
                    CommonUtil.debug(TAG, "---------------->>>>>>>下载其他配置数据<<<<<<<--------------");
                    CommonUtil.debug(TAG, "---------------->>>>>>>数据内容:" + result.toString());
                    //解析数据
                    parseImortAllData(result);
                    //讲预定开关的状态放在内存
                    ReserveConfig.setReserveConfig();
                    //解析单独的台位数据
                    TableManager.setTable();
                    if (completeBack != null) {
                        completeBack.complete(1, 1);
                    }
                } else {
                    // Retries happen only when a callback was given. Starting at requestNum 1,
                    // failures retry with 2, 3 and 4, and the fourth failure reports (1, 0)
                    // because 4 > 3. That is four requests in all. With a null callback, a failed
                    // request is simply dropped.
                    if (completeBack != null) {
                        if (requestNum > 3) {
                            completeBack.complete(1, 0);
                        } else {
                            //再重新请求一遍数据
                            saveOtherData(completeBack, requestNum + 1);
                        }
                    }
                }
            }
        }, false, "pos/otherconfig/getOtherList", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "type=" + type);
    }

    //存储库存数据

    public void saveInventoryData(){
        // Rebuilds the inventory table from the list array outside any transaction. A response
        // without list, or a null response, resets the inventoryVer preference to "0" and leaves
        // the table untouched. Because getJSONArray runs before parseData, a bad list also leaves
        // the old table in place.
        CommonUtil.makeThreadGetRequest(new CallBack() {
            @Override
            public void back(JSONObject result, String info) {
                if(result!=null&&result.has("list")){
                    try {
                        //请求成功重新赋值
                        JSONArray  jsA=result.getJSONArray("list");
                        String createdb = "create table inventory (" +
                                columnList.get("inventory")[0] + " int unsigned default('0')," +
                                columnList.get("inventory")[1] + " float unsigned default('0')," +
                                columnList.get("inventory")[2] + " int unsigned default('0')," +
                                columnList.get("inventory")[3] + " int unsigned default('0')" +
                                ")";
                        parseData(jsA, "inventory", createdb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    CommonUtil.saveSharedPreferences("inventoryVer","0");
                }
            }
        }, false, "pos/Inventory/getlist", "shopId=" + UserInfoManager.getInstance().getShopId());
    }
    /*
	 * 解析商品数据
	 */
    public void parseGoodData(final CompleteBack completeBack, final JSONArray jsArr, final int page, final int requestNum) {
        // Downloads goods page by page into jsArr, which every recursive call shares, and rebuilds
        // shop_goods only after the last page. Callers should pass a fresh empty array, since its
        // existing items are inserted too. With total 3: page 1 appends and requests page 2, page
        // 2 requests page 3, and page 3 writes everything and reports (1, 1).
        CommonUtil.makeThreadGetRequest(new CallBack() {
            @Override
            public void back(JSONObject result, String info) {
                if (result != null) {
                    try {
                        // A non-null response that lacks page or total skips both branches, so
                        // nothing is written and no callback is made.
                        if (result.has("page") && result.has("total")) {
                            int requestPage = result.getInt("page");
                            int total = result.getInt("total");
                            if (result.has("list")) {
                                JSONArray jsArray = result.getJSONArray("list");
                                createJSONArray(jsArray, jsArr);
                            }
                            // The next page number comes from the server's page field, not the
                            // local page argument. requestNum restarts at 1 for each new page, so
                            // every page gets its own retries.
                            if (requestPage < total) {
                                parseGoodData(completeBack, jsArr, requestPage + 1, 1);
                            } else {
                                // The transaction wraps the drop, create and all inserts, so
                                // shop_goods is replaced in one commit after every page has
                                // arrived.
                                db.beginTransaction();
                                String tableName = "shop_goods";
                                String createDB = "create table " + tableName + " (" +
                                        columnList.get("shop_goods")[0] + " int default('0')," +
                                        columnList.get("shop_goods")[1] + " int," +
                                        columnList.get("shop_goods")[2] + " tinyint," +
                                        columnList.get("shop_goods")[3] + " varchar(60)," +
                                        columnList.get("shop_goods")[4] + " varchar(20)," +
                                        columnList.get("shop_goods")[5] + " decimal(10,2)," +
                                        columnList.get("shop_goods")[6] + " decimal(10,2)," +
                                        columnList.get("shop_goods")[7] + " tinyint," +
                                        columnList.get("shop_goods")[8] + " decimal(10,2)," +
                                        columnList.get("shop_goods")[9] + " tinyint," +
                                        columnList.get("shop_goods")[10] + " varchar(50)," +
                                        columnList.get("shop_goods")[11] + " tinyint," +
                                        columnList.get("shop_goods")[12] + " tinyint," +
                                        columnList.get("shop_goods")[13] + " tinyint," +
                                        columnList.get("shop_goods")[14] + " tinyint," +
                                        columnList.get("shop_goods")[15] + " varchar(20)," +
                                        columnList.get("shop_goods")[16] + " tinyint default('0')," +
                                        columnList.get("shop_goods")[17] + " varchar(255)," +
                                        columnList.get("shop_goods")[18] + " tinyint default('0')," +
                                        columnList.get("shop_goods")[19] + " tinyint default('0')," +
                                        columnList.get("shop_goods")[20] + " varchar(30)," +
                                        columnList.get("shop_goods")[21] + " int default('0')," +
                                        columnList.get("shop_goods")[22] + " tinyint," +
                                        columnList.get("shop_goods")[23] + " tinyint," +
                                        columnList.get("shop_goods")[24] + " int default('0')," +
                                        columnList.get("shop_goods")[25] + " int," +
                                        columnList.get("shop_goods")[26] + " int," +
                                        columnList.get("shop_goods")[27] + " decimal(10,2)" +
                                        ")";
                                parseData(jsArr, tableName, createDB);
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                // completeBack is called only after the new goods table has
                                // committed, so a caller reacting to (1, 1) reads the full set.
                                if(completeBack!=null){
                                    completeBack.complete(1, 1);
                                }
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        // Reached when page, total or list has the wrong type. The download stops
                        // with (1, 0), and shop_goods keeps its old contents because the drop runs
                        // only in the final branch.
                        e.printStackTrace();
                        if (completeBack != null) {
                            completeBack.complete(1, 0);
                        }
                    }
                }else{
                    // A null response repeats the same page, not the next one, following the retry
                    // limits used in saveOtherData. A null callback again disables the retries.
                    if (completeBack != null) {
                        if (requestNum > 3) {
                            completeBack.complete(1, 0);
                        } else {
                            //再重新请求一遍数据
                            parseGoodData(completeBack,jsArr,page,requestNum+1);
                        }
                    }
                }
            }
        }, false, "pos/goodsconfig/getGoodsList", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "page=" + page, "specification=1");
    }

    /*
     * 更改数据
     */
    public void parseGoodChangeData(final CompleteBack completeBack, final String goodsVer) {
        // Applies incremental goods changes since goodsVer. completeBack must not be null, because
        // it is called here without a check. If recapture is true, the callback gets (1, 1) and
        // nothing is written. If it is false, each listed good is upserted and the callback gets
        // (0, 1), but only when the list had items. A null response also gives (1, 1). A response
        // without recapture gets no callback.
        CommonUtil.makeThreadGetRequest(new CallBack() {
            @Override
            public void back(JSONObject result, String info) {
                if (result != null) {
                    try {
                        if(result.has("recapture")) {
                            if(result.getBoolean("recapture")){
                                completeBack.complete(1, 1);
                            } else {
                                if(result.has("list")){
                                    JSONArray jsA = result.getJSONArray("list");
                                    // updataGoodData can throw. The surrounding catch then stops
                                    // the loop, so later goods are not updated and the callback
                                    // for this response is skipped.
                                    for (int i = 0; jsA != null && i < jsA.length(); i++) {
                                        updataGoodData(jsA.getJSONObject(i));
                                    }
                                    if (jsA != null && jsA.length() > 0) {
                                        completeBack.complete(0, 1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    completeBack.complete(1, 1);
                }
            }
        }, false, "pos/Goodsconfig/getGoodsListByGoodsVer", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "goodsVer=" + goodsVer);
    }

    //将jsA中的对象追加到jsArr
    public void createJSONArray(JSONArray jsA,JSONArray jsArr){
        // Appends the page's objects to the shared array in order. If an element is not an object,
        // the exception is caught and the rest of that page is left out, while earlier items stay
        // appended.
        try {
            for (int i = 0; i < jsA.length(); i++) {
                jsArr.put(jsA.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 将数组解析
     */
    public void parseData(JSONArray jsA, String tableName, String createDB) {
        // Drop must come before create: createDB swallows errors, so creating over an existing
        // table would quietly keep the old schema and its rows.
        dropDB(tableName);
        createDB(createDB);

        // One ContentValues is reused for every row. clear() at the start of each row stops the
        // previous row's values from leaking into a row that lacks a key.
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < jsA.length(); i++) {
                values.clear();
                JSONObject result = jsA.getJSONObject(i);
                String[] columnStr = columnList.get(tableName);
                for (String column : columnStr) {
                    // Only listed columns are copied, and each is stored as the JSON value's
                    // string form. SQLite affinity turns numeric text back into numbers in int and
                    // decimal columns: a price of 12.5 is stored as the text "12.5" and kept as a
                    // real. A missing key is logged and left to the column default or NULL.
                    if (result.has(column)) {
                        values.put(column, result.getString(column));
                    } else {
                        CommonUtil.debug(TAG, "---------------->>>>>>>那些年我们共同经历数据的坑" + "---表名==" + tableName + " ==缺少字段== " + column );
                    }
                }
                // The return value of insert is not checked. A row that SQLite rejects is skipped,
                // and the loop continues.
                db.insert(tableName, null, values);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop. Rows inserted so far stay, and the dropped table is
            // not restored, so the table can end up holding only part of the array.
            CommonUtil.debug(TAG, "---------------->>>>>>>表" + tableName + "存入数据库失败<<<<<<<--------------");
        }
    }

    /*
     * 将对象解析
    */
    public void parseData(JSONObject result, String tableName, String createDB) {
        // The single-object form, used for channel: it drops and recreates the table and inserts
        // one row.
        dropDB(tableName);
        createDB(createDB);
        String[] columnStr = columnList.get(tableName);
        ContentValues values = new ContentValues();
        try {
            //特殊处理Channel刷新
            if (result.has("nextSwitchTime")) {
                refreshChannel(result.getString("nextSwitchTime"));
            }

            for (String column : columnStr) {
                if (result.has(column)) {
                    values.put(column, result.getString(column));
                } else {
                    CommonUtil.debug(TAG, "---------------->>>>>>>那些年我们共同经历数据的坑" + "---表名==" + tableName + " ==缺少字段== " + column );
                }
            }
            db.insert(tableName, null, values);
        } catch (Exception e) {
            CommonUtil.debug(TAG, "---------------->>>>>>>表" + tableName + "存入数据库失败<<<<<<<--------------");
        }
    }

    //取出所有的区域
    public List<Area> getAreaList() {
        // Ordered by sort, then id. Any failure, such as the area table not yet existing before
        // the first download, is caught silently, and the caller gets whatever was collected,
        // often an empty list.
        List<Area> areas = new ArrayList<Area>();
        try {
            Cursor cursor = db.query("area", null, null, null, null, null, "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Area area = new Area();
                area.setId(cursor.getInt(cursor.getColumnIndex("id")));
                area.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
                area.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                area.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                areas.add(area);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return areas;
    }

    //取出所有的台位，并关联上区域
    public List<Table> getTableList() {
        // Every table row is returned, with no status filter. The area name stored in the row is
        // kept unless TableManager finds the area by id, in which case that area's current name
        // replaces it.
        List<Table> tables = new ArrayList<Table>();
        try {
            Cursor cursor = db.query("shoptable", null, null, null, null, null, "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Table table = createTable(cursor);
                if(table != null) {
                    Area area = TableManager.getAreaByid(table.getAreaId());
                    if (null != area)
                        table.setAreaName(area.getAreaName());
                    tables.add(table);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return tables;
    }

    //取出某区域下所有的台位，不带订单数据
    public ArrayList<Table> getTableListByArea(String areaId) {
        // areaId is bound as text, and SQLite applies the column's integer affinity to it, so "5"
        // matches rows stored with areaId 5.
        ArrayList<Table> tables = new ArrayList<Table>();
        try {
            String whereClause = "areaId=?";
            Cursor cursor = db.query("shoptable", null, whereClause, new String[]{areaId}, null, null, "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Table table = createTable(cursor);
                if(table != null) {
                    Area area = TableManager.getAreaByid(table.getAreaId());
                    if (null != area)
                        table.setAreaName(area.getAreaName());
                    table.clearDate();
                    tables.add(table);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return tables;
    }

    //创建台位
    private Table createTable(Cursor cursor) {
        // Maps one cursor row to a Table. The stored status column goes into setBasestatus.
        // Returns null only for a null cursor.
        Table table = null;
        if (cursor != null) {
            table = new Table();
            table.setAreaId(cursor.getInt(cursor.getColumnIndex("areaId")));
            table.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
            table.setId(cursor.getInt(cursor.getColumnIndex("id")));
            table.setMaxSeat(cursor.getInt(cursor.getColumnIndex("maxSeat")));
            table.setMinSeat(cursor.getInt(cursor.getColumnIndex("minSeat")));
            table.setNormalSeat(cursor.getInt(cursor.getColumnIndex("normalSeat")));
            table.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            table.setBasestatus(cursor.getInt(cursor.getColumnIndex("status")));
            table.setTableName(cursor.getString(cursor.getColumnIndex("tableName")));
        }
        return table;
    }

    /*
     * 跟新某个菜品数据
     */
    public void updataGoodData(JSONObject result) throws Exception {
        // Upserts a single good from the same JSON shape as the full download. Missing fields are
        // logged and skipped, so an update leaves those columns unchanged. It then reloads the
        // good and passes it, with its category ids, to DatabaseManager. A null object, or one
        // without id, does nothing; a non-numeric id throws.
        if (result != null && result.has("id")) {
            int gid = result.getInt("id");
            String[] columnStr = columnList.get("shop_goods");
            ContentValues contentValues = new ContentValues();
            for (String column : columnStr) {
                if (result.has(column)) {
                    contentValues.put(column, result.getString(column));
                } else{
                    CommonUtil.debug(TAG, "数据增量更新== shop_goods ==缺少字段== " + column );
                }
            }
            // The update matches on the text form of the id. When zero rows match, the good is new
            // and is inserted with the same values.
            int result1 = db.update("shop_goods", contentValues, "id=?", new String[]{"" + gid});
            if (result1 <= 0) {
                db.insert("shop_goods", null, contentValues);
            }
            // queryGoodBygid uses view flag 2, which skips the channel checks, so the cache
            // receives the good even when the current channel hides it.
            Good good = queryGoodBygid(gid);
            if (good != null) {
                List<Integer> ids = getCategoryIdsByGoodId(good.getId());
                DatabaseManager.getInstance().putGoodAndCategory(good, ids);
            }
        }
    }

    //取出退菜原因
    public List<Cause> queryReturnDishCause() {
        // Only id and reasonName are read, ordered by sort and then id. A missing table gives an
        // empty list.
        List<Cause> causes = new ArrayList<Cause>();
        try {
            Cursor cursor = db.query("returnreason", new String[]{"id", "reasonName"}, null, null, null, null
                    , "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Cause cau = new Cause();
                cau.setId(cursor.getInt(cursor.getColumnIndex("id")));
                cau.setReasonName(cursor.getString(cursor.getColumnIndex("reasonName")));
                causes.add(cau);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return causes;
    }

    /**
     * Starts only from methods with isOperation = 1 and isOpen = 1. payMode 0 then keeps those
     * with isAllowSettle 1, and any other mode keeps those with isAllowRecharge 1. Example: a
     * method with settle 1 and recharge 0 appears for payMode 0 but not for payMode 2.
     */
    public ArrayList<Pay> queryOthersPays(int payMode) {
        ArrayList<Pay> pays = new ArrayList<>();
        try {
            Cursor cursor = db.query("payment", null, "isOperation=? and isOpen=?",
                    new String[]{"1", "1"}, null, null, "sort asc,id asc");
            while (cursor.moveToNext()) {
                Pay pay = new Pay();
                pay.setId(cursor.getString(cursor.getColumnIndex("id")));
                pay.setPayName(cursor.getString(cursor.getColumnIndex("paymentName")));
                pay.setIsOpen(cursor.getString(cursor.getColumnIndex("isOpen")));
                pay.setTrueId(cursor.getString(cursor.getColumnIndex("trueId")));
                pay.setIsAllowRecharge(cursor.getInt(cursor.getColumnIndex("isAllowRecharge")));
                pay.setIsAllowSettle(cursor.getInt(cursor.getColumnIndex("isAllowSettle")));
                if (payMode == 0){
                    if (pay.getIsAllowSettle() == 1)
                        pays.add(pay);
                } else {
                    if (pay.getIsAllowRecharge() == 1)
                        pays.add(pay);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return pays;
    }

    /**
     * Same mode filter as queryOthersPays, but every payment row is considered, including ones
     * with isOperation or isOpen set to 0.
     */
    public ArrayList<Pay> queryOthersPaysCheck(int payMode) {
        ArrayList<Pay> pays = new ArrayList<>();
        try {
            Cursor cursor = db.query("payment", null, null,
                    null, null, null, "sort asc,id asc");
            while (cursor.moveToNext()) {
                Pay pay = new Pay();
                pay.setId(cursor.getString(cursor.getColumnIndex("id")));
                pay.setPayName(cursor.getString(cursor.getColumnIndex("paymentName")));
                pay.setIsOpen(cursor.getString(cursor.getColumnIndex("isOpen")));
                pay.setTrueId(cursor.getString(cursor.getColumnIndex("trueId")));
                pay.setIsAllowRecharge(cursor.getInt(cursor.getColumnIndex("isAllowRecharge")));
                pay.setIsAllowSettle(cursor.getInt(cursor.getColumnIndex("isAllowSettle")));
                if (payMode == 0){
                    if (pay.getIsAllowSettle() == 1)
                        pays.add(pay);
                } else {
                    if (pay.getIsAllowRecharge() == 1)
                        pays.add(pay);
                }

            }
            cursor.close();
        } catch (Exception e) {
        }
        return pays;
    }

    //取出商品的一级分类
    public List<Category> queryGroupCategories() {
        // Builds the top-level menu: active categories (status 0) with pid 0, each carrying its
        // own children from a separate query. The result starts with a synthetic "all" entry of id
        // 0 and type 0, then lists the real categories by sort. A package category is appended
        // only when at least one package passes the channel filter.
        List<Category> categories = new ArrayList<Category>();
        try {
            Cursor cursor = db.query("category", new String[]{"id", "pid", "name", "status"},
                    "status=? AND pid=?", new String[]{"0", "0"}, null, null, "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Category cat = new Category();
                cat.setId(cursor.getInt(cursor.getColumnIndex("id")));
                cat.setName(cursor.getString(cursor.getColumnIndex("name")));
                cat.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                cat.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
                cat.setCategories(queryChildCategories(cat.getId()));
                cat.setType(1);
                categories.add(cat);
            }

            // Built after the loop and put at index 0, so it always leads the list when the
            // category query succeeds. An exception earlier leaves the list without it.
            Category cateGoryAllGoods = new Category();
            cateGoryAllGoods.setId(0);
            cateGoryAllGoods.setName(MyApplication.getContext().getString(R.string.menu_all));
            cateGoryAllGoods.setType(0);
            categories.add(0, cateGoryAllGoods);

            // Loads every visible package just to test whether any exist, so the package category
            // appears only when the channel lets through at least one package.
            List<Good> packs = queryPackageForGoods();
            if (packs != null && packs.size() > 0) {
                Category packageCategory = queryPackageCateGory();
                categories.add(packageCategory);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return categories;
    }

    //取出商品的二级商品分类
    public List<Category> queryChildCategories(int ppid) {
        // Children of one parent: active rows whose pid equals ppid, ordered by sort and then id,
        // all with type 1. Their own children are not loaded.
        List<Category> categories = new ArrayList<Category>();
        try {
            Cursor cursor = db.query("category", new String[]{"id", "pid", "name", "status"},
                    "status=? AND pid=? ", new String[]{"0", String.valueOf(ppid)}, null, null, "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Category cat = new Category();
                cat.setId(cursor.getInt(cursor.getColumnIndex("id")));
                cat.setName(cursor.getString(cursor.getColumnIndex("name")));
                cat.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                cat.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
                cat.setType(1);
                categories.add(cat);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return categories;
    }

    // 根据商品id返回分类id
    public List<Integer> getCategoryIdsByGoodId(int goodId) {
        // Reads every link row and filters by gid in Java. Because the return is in finally, the
        // list gathered so far is returned even if an exception interrupts the scan.
        List<Integer> cateids = new ArrayList<>();
        try {
            Cursor cursor = db.query("goodsCategory", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int cateid = cursor.getInt(cursor.getColumnIndex("cid"));
                int gid = cursor.getInt(cursor.getColumnIndex("gid"));
                if (gid == goodId) {
                    cateids.add(cateid);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            return cateids;
        }
    }

    /**
     * Groups the link table into category id → good ids, keeping row order. A duplicated link row
     * adds the good id twice to that category's list.
     */
    public HashMap<Integer, List<Integer>> queryCategoryIDAndGoodID() {
        HashMap<Integer, List<Integer>> cateAndGoods = new HashMap<>();
        try {
            Cursor cursor = db.query("goodsCategory", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int cateid = cursor.getInt(cursor.getColumnIndex("cid"));
                int gid = cursor.getInt(cursor.getColumnIndex("gid"));
                if (cateAndGoods.containsKey(cateid)) {
                    List<Integer> goods = cateAndGoods.get(cateid);
                    if (goods == null) {
                        goods = new ArrayList<>();
                    }

                    goods.add(gid);
                    cateAndGoods.put(cateid, goods);
                } else {
                    List<Integer> goods = new ArrayList<Integer>();
                    goods.add(gid);
                    cateAndGoods.put(cateid, goods);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            return cateAndGoods;
        }
    }

    //构建套餐分类及其子分类
    public Category queryPackageCateGory() {
        // Builds the package category and its children in memory; none of them exist in the
        // category table. The parent has id -3. The children have ids -1, -2 and -4 with
        // packageType 0, 1 and 2, and all have type 2 to mark them as package categories.
        Category category = new Category();
        category.setId(-3);
        category.setName(MyApplication.getContext().getString(R.string.menu_package));
        category.setStatus(0);
        category.setPid(0);
        category.setType(2);
        category.setPackageType(0);

        List<Category> childCategorys = new ArrayList<>();
        Category category_normal = new Category();
        category_normal.setId(-1);
        category_normal.setName(MyApplication.getContext().getString(R.string.menu_package_fix));
        category_normal.setStatus(0);
        category_normal.setPid(-3);
        category_normal.setType(2);
        category_normal.setPackageType(0);

        Category category_optinal = new Category();
        category_optinal.setId(-2);
        category_optinal.setName(MyApplication.getContext().getString(R.string.menu_package_op));
        category_optinal.setStatus(0);
        category_optinal.setPid(-3);
        category_optinal.setType(2);
        category_optinal.setPackageType(1);

        Category category_custom = new Category();
        category_custom.setId(-4);
        category_custom.setName(MyApplication.getContext().getString(R.string.menu_package_custom));
        category_custom.setStatus(0);
        category_custom.setPid(-3);
        category_custom.setType(2);
        category_custom.setPackageType(2);

        childCategorys.add(category_normal);
        childCategorys.add(category_optinal);
        childCategorys.add(category_custom);
        category.setCategories(childCategorys);
        return category;
    }

    /*
     * 根据id号取出套餐
     */
    public Good queryPackageForGood(int id) {
        // Uses view flag 2, so the channel does not hide this package. A missing row, or a package
        // stored with id 0, returns null.
        Good good = null;
        try {
            Cursor cursor = db.query("package", null, "id=?",
                    new String[]{"" + id}, null, null, null);
            if (cursor.moveToNext()) {
                good = createPackageGood(cursor, 2);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return good;
    }

    //查询所有的套餐
    public List<Good> queryPackageForGoods() {
        // Keeps packages with status 0 or 1, ordered by sort and then id. Packages outside the
        // channel's package list, or with id 0, come back null from createPackageGood and are
        // skipped.
        List<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("package", null, "status=? OR status=?",
                    new String[]{"0", "1"}, null, null, "sort asc,id asc");
            while (cursor.moveToNext()) {
                Good good = createPackageGood(cursor, 1);
                if (good != null)
                    goods.add(good); //不在“我的频道”下的套餐返回null，不加入列表
            }
            cursor.close();
        } catch (Exception e) {
        }
        return goods;
    }

    //根据套餐的类型查询套餐
    public List<Good> queryPackageForGoodsBytype(int packageType) {
        // Like queryPackageForGoods, with an extra match on the package type column.
        List<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("package", null, "type = ? AND (status=? OR status=?)",
                    new String[]{String.valueOf(packageType), "0", "1"}, null, null, "sort asc,id asc");
            while (cursor.moveToNext()) {
                Good good = createPackageGood(cursor, 1);
                if (good != null)
                    goods.add(good);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return goods;
    }

    /**
     * Loads a package's groups in id order. Each group's goods are fetched with a separate query,
     * and totalNum is read as an int even though the column was created as float.
     */
    public List<PackageTag> queryPackageTagsBypackageId(int pid) {
        List<PackageTag> packageTags = new ArrayList<PackageTag>();
        try {
            Cursor cursor = db.query("packageTag", null, "packageId=?",
                    new String[]{String.valueOf(pid)}, null, null, "id asc");
            while (cursor.moveToNext()) {
                PackageTag tag = new PackageTag();
                tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tag.setPackageId(cursor.getInt(cursor.getColumnIndex("packageId")));
                tag.setTagName(cursor.getString(cursor.getColumnIndex("tagName")));
                tag.setTotalNum(cursor.getInt(cursor.getColumnIndex("totalNum")));
                tag.setGoodList(queryGoodsByPidAndTagid(pid, tag.getId()));
                packageTags.add(tag);
            }
            cursor.close();
        } catch (Exception e) {
        }
        return packageTags;
    }


    //取出套餐分组下的商品
    public List<Good> queryGoodsByPidAndTagid(int pid, int tid) {
        // Joins shop_goods with packageGoods for one package group, keeping goods with status 0 or
        // 1. Grouping by good.goodsName leaves one row per name, so two different goods with the
        // same name come back as one, with values taken from one of the matching rows. View flag 2
        // skips the channel check.
        List<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("shop_goods good,packageGoods packgood", null,
                    "packgood.packageId=? AND packgood.packageTagId=? AND " +
                            "packgood.gid=good.id AND (good.status=? OR good.status=?)",
                    new String[]{String.valueOf(pid), String.valueOf(tid), "0", "1"},
                    "good.goodsName", null, "good.sort asc,good.id asc");
            while (cursor.moveToNext()) {
                Good good = createGood(cursor, 2);
                if (null != good) {
                    // packageGoodsNum comes from the packageGoods side of the join, meaning the
                    // limit configured for this good inside this group.
                    good.setMaxNum(cursor.getInt(cursor.getColumnIndex("packageGoodsNum")));
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                    goods.add(good);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return goods;
    }

    //通过条形码查询
    public Good queryGoodByBarCode(String code) {
        // Every matching row is built in turn, so the last one wins. If that last row fails the
        // channel check, createGood returns null and the result is null even when an earlier row
        // matched.
        Good good = null;
        try {
            Cursor cursor = db.query("shop_goods", null, "barCode=? ", new String[]{code}, null, null, null);
            while (cursor.moveToNext()) {
                good = createGood(cursor, 1);
                if (null != good) {
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return good;
    }

    //取出所有商品

    public List<Good> queryGoodsAll() {
        // Returns every visible good with status 0 or 1, then every visible package, with child
        // specs folded under their parents. A failure partway through keeps what was collected and
        // still runs the merge.
        List<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("shop_goods", null, "status=? OR status=?",
                    new String[]{"0", "1"}, null, null, "sort asc,id asc");
            while (cursor.moveToNext()) {
                Good good = createGood(cursor, 1);
                if (null != good) {
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                    // Adds a good only when its own id passes inChannelGood. This test is stricter
                    // than the one in createGood, which also admits a child spec through its
                    // parent's id.
                    if (inChannelGood(""+good.getId(), 1))
                        goods.add(good);
                }
            }
            cursor.close();
            // Packages are appended after the goods and never counted as spec parents:
            // mergeNormsGood checks only isGroup and groupId, which createPackageGood does not
            // set.
            List<Good> packs = queryPackageForGoods();
            if (packs != null && packs.size() > 0) {
                goods.addAll(packs);
            }
        } catch (Exception e) {
        }
        // 自动合并规格商品
        mergeNormsGood(goods);
        return goods;
    }

    /**
     * True when at least one shop_goods row has this id. A query failure, such as a missing table,
     * returns false.
     */
    public boolean judgeGoodInDB(int id) {
        boolean res = false;
        try {
            Cursor cursor = db.query("shop_goods", null, "id=? ", new String[]{String.valueOf(id)}, null, null, null);
            res = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 更新商品状态
     */
    public void updateGood(boolean isPack, int id, int status) {
        // Changes only the status column of one package or good, inside its own transaction. The
        // update's row count is not checked, so an id that matches nothing commits without error.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            if (isPack) {
                db.update("package", values, "id=?", new String[]{"" + id});
            } else {
                db.update("shop_goods", values, "id=?", new String[]{"" + id});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // 合并规格商品
    private void mergeNormsGood(List<Good> goods) {
        // Parents are goods with isGroup 1 and groupId 0. A child has isGroup 0 and a groupId
        // equal to its parent's id. Example: [P(id 10), C(groupId 10), X] becomes [P, X], with P's
        // normsGoods holding [C]. A child whose parent is not in the list stays as its own item.
        if (goods == null) {
            return;
        }
        List<Good> childGoodsList = new ArrayList<>();
        for (int i = 0; i < goods.size(); i++) {
            Good good = goods.get(i);
            //找出成人规格商品（父规格）
            if (good.getIsGroup() == 1 && good.getGroupId() == 0) {
                //找出所有的儿童商品（子商品）
                List<Good> normsChildGoods = new ArrayList<>();
                for (int j = 0; j < goods.size(); j++) {
                    //获取子规格的商品
                    Good childGood = goods.get(j);
                    //判断是否为子规格
                    if (childGood.getIsGroup() == 0 && childGood.getGroupId() > 0) {
                        if (childGood.getGroupId() == good.getId()) {
                            normsChildGoods.add(childGood);
                        }
                    }
                }

                //将获取的子商品加入父商品属性中
                good.setNormsGoods(normsChildGoods);

                //用于后续从goods中移除子规格商品，因为此处用到循环中不能在此处删除
                childGoodsList.addAll(normsChildGoods);
            }
        }
        // Children are removed only after both loops finish, because taking them out during
        // iteration would shift the indexes used. removeAll relies on Good.equals to match them.
        goods.removeAll(childGoodsList);
    }

    //根据商品品类来查找岁用的商品
    public List<Good> queryGoodsByFirstCategory(Category category) {
        // Finds goods linked to the category or any of its direct children in one joined query.
        // Returns null for a null category. Example: category 5 with children 7 and 8 gives
        // "(cate.cid=? OR cate.cid=? OR cate.cid=? ) AND …" with arguments 5, 7, 8, 0, 1.
        if (category == null) {
            return null;
        }
        List<Good> goods = null;
        //展开条件语句
        StringBuilder whereCate = new StringBuilder("");
        whereCate.append("(");
        whereCate.append("cate.cid=? ");
        List<String> argsList = new ArrayList<>();

        argsList.add("" + category.getId());

        // One more OR term and bound argument for each child. Only the first level of children is
        // added.
        if (category.getCategories() != null && category.getCategories().size() > 0) {
            for (Category tep_cat : category.getCategories()) {
                whereCate.append("OR cate.cid=? ");
                argsList.add("" + tep_cat.getId());
            }
        }

        // The join condition and the status filter come after the closing parenthesis, so they
        // apply to every category alternative, not just the last one.
        whereCate.append(") AND cate.gid=good.id AND (good.status=? OR good.status=?)");
        argsList.add("0");
        argsList.add("1");
        String[] args = argsList.toArray(new String[argsList.size()]);
        goods = queryCategorAllGoodsData(whereCate.toString(), args);

        //自动合并规格商品
        mergeNormsGood(goods);

        return goods;
    }

    //按条件查询分类下的商品
    private List<Good> queryCategorAllGoodsData(String selection, String[] selectionArgs) {
        // Because the query groups by good.goodsName, a good linked to several of the matched
        // categories appears once. The same grouping also collapses distinct goods that share a
        // name.
        List<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("shop_goods good,goodsCategory cate", null,
                    selection, selectionArgs, "good.goodsName", null, "good.sort asc,good.id asc");
            while (cursor.moveToNext()) {
                Good good = createGood(cursor, 1);
                if (null != good) {
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                    goods.add(good);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return goods;
    }

    //根据商品gid号取出商品
    public Good queryGoodBygid(int id) {
        // View flag 2, so a good is returned even when the channel hides it. A missing id returns
        // null.
        Good good = null;
        try {
            Cursor cursor = db.query("shop_goods", null, "id=? ", new String[]{String.valueOf(id)}, null, null, null);
            while (cursor.moveToNext()) {
                good = createGood(cursor, 2);
                if (null != good) {
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return good;
    }

    //根据分类及其子分类查商品
    public List<Good> queryGoodsByCategory(Category category) {
        // Runs a separate query for the category and for each direct child, then concatenates the
        // results. Unlike queryGoodsByFirstCategory, a good linked to both the parent and a child
        // appears twice before the merge.
        if (category == null) {
            return null;
        }
        List<Good> goods = new ArrayList<Good>();
        goods.addAll(queryGoodsByChildCategoryId(category.getId()));
        if (category.getCategories() != null && category.getCategories().size() > 0) {
            List<Category> tempCategories = category.getCategories();
            if (tempCategories != null) {
                for (int i = 0; i < tempCategories.size(); i++) {
                    if (tempCategories.get(i) != null) {
                        List<Good> goods1 = queryGoodsByChildCategoryId(tempCategories.get(i).getId());
                        if (goods1 != null) {
                            goods.addAll(goods1);
                        }
                    }
                }
            }
        }
        //自动合并规格商品
        mergeNormsGood(goods);
        return goods;
    }

    //通过二级商品品类Id号,来查找商品
    private List<Good> queryGoodsByChildCategoryId(int tempId) {
        // Goods with status 0 or 1 linked to one category id, grouped by name and channel-filtered
        // through createGood with view flag 1.
        List<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("shop_goods good,goodsCategory cate", null,
                    "cate.cid=? AND cate.gid=good.id AND (good.status=? OR good.status=?)",
                    new String[]{String.valueOf(tempId), "0", "1"}, "good.goodsName", null
                    , "good.sort asc,good.id asc");
            while (cursor.moveToNext()) {
                Good good = createGood(cursor, 1);
                if (null != good) {
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                    goods.add(good);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return goods;
    }

    //根据名字查商品
    public ArrayList<Good> querylikeGoodsByName(String name) {
        // Wraps the text in % for a substring match on the BC column of both goods and packages.
        // Any % or _ typed by the user also acts as a wildcard. SQLite's LIKE ignores case only
        // for ASCII letters. Goods come first, then packages, and then specs are merged.
        ArrayList<Good> goods = new ArrayList<Good>();
        try {
            Cursor cursor = db.query("shop_goods", null, "BC like ? AND (status=? OR status=?)",
                    new String[]{"%" + name + "%", "0", "1"}, null, null, "sort ASC,id asc");
            while (cursor.moveToNext()) {
                Good good = createGood(cursor, 1);
                if (null != good) {
                    List<Flavor> flavors = queryFlavorsBygid(good.getId());
                    if (flavors != null && flavors.size() > 0) {
                        good.setIsFlavor(true);
                    } else {
                        good.setIsFlavor(false);
                    }
                    good.setFlavorList(flavors);
                    goods.add(good);
                }
            }
            cursor.close();

            Cursor cursor1 = db.query("package", null, "BC like ? AND (status=? OR status=?)", new String[]{"%" + name + "%", "0", "1"},
                    null, null, "sort ASC,id asc");
            while (cursor1.moveToNext()) {
                Good good = createPackageGood(cursor1, 1);
                if (null != good) {
                    goods.add(good);
                }
            }
            cursor1.close();
        } catch (Exception e) {
        }
        // 自动合并规格商品
        mergeNormsGood(goods);

        return goods;
    }

    //查询单个调味品
    public Flavor queryRadio(int id) {
        // The id is concatenated into the selection; as an int it can only add digits. The method
        // always returns a Flavor: with no matching row it returns an empty one without its id
        // set. With several matches, the last row's fields win.
        Flavor flavor = new Flavor();
        try {
            Cursor cursor = db.query("radio", null, "id="+id, null, null, null, null);
            while (cursor.moveToNext()) {
                flavor.setId(id);
                flavor.setName(cursor.getString(cursor.getColumnIndex("name")));
                flavor.setOptions(cursor.getString(cursor.getColumnIndex("options")));
                flavor.setAttr(cursor.getInt(cursor.getColumnIndex("attr")));
                flavor.setOptionsType(cursor.getInt(cursor.getColumnIndex("optionsType")));
                flavor.setOptionsRange(cursor.getString(cursor.getColumnIndex("optionsRange")));
                flavor.setPriceRange(cursor.getString(cursor.getColumnIndex("priceRange")));
                flavor.setOptionsNum(cursor.getInt(cursor.getColumnIndex("optionsNum")));
                flavor.setGoodsNum(cursor.getInt(cursor.getColumnIndex("goodsNum")));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return flavor;
    }

    // 根据商品Id获取调味品
    public List<Flavor> queryFlavorsBygid(int gid) {
        // Issues one query per link row through queryRadio. Because queryRadio never returns null,
        // every goodsRadio row for the good produces an entry, even one whose attrId has no row in
        // radio.
        List<Flavor> flavors = new ArrayList<Flavor>();
        try {
            Cursor cursor = db.query("goodsRadio", goodsRadioAttrColumn, "gid=? ", new String[]{String.valueOf(gid)}, null, null, null);
            while (cursor.moveToNext()) {
                Flavor flavor = queryRadio(cursor.getInt(cursor.getColumnIndex("attrId")));
                if (flavor != null) {
                    flavor.copy();
                    flavors.add(flavor);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return flavors;
    }

    //创建商品
    private Good createGood(Cursor cursor, int viewFlag) {
        // Id, name, isGroup and groupId are read first because the channel check needs them. With
        // view flag 1, a good outside the channel's good list survives only as a child spec whose
        // parent id is listed, and a listed child spec still needs its parent listed. Example:
        // list ["10"], child with groupId 10 is kept; list ["11"], child 11 with groupId 12 is
        // dropped. Other flags skip the check.
        Good good = null;
        if (cursor != null) {
            good = new Good();
            good.setId(cursor.getInt(cursor.getColumnIndex("id")));
            good.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));

            //规格商品的相关设置
            good.setIsGroup(cursor.getInt(cursor.getColumnIndex("isGroup")));
            good.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));

            if (viewFlag == 1) {
              if (!inChannelGood("" + good.getId(), 1)) {
                    if (!normGoodInChannel(good))
                       return null;
                }else {
                  if (good.getIsGroup() == 0 && good.getGroupId() > 0 && !normGoodInChannel(good))
                      return null;
                }
            }

            good.setShopId(cursor.getInt(cursor.getColumnIndex("shopId")));
            good.setType(cursor.getInt(cursor.getColumnIndex("type")));
            good.setBC(cursor.getString(cursor.getColumnIndex("BC")));
            good.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
            good.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
            good.setIsVip(cursor.getInt(cursor.getColumnIndex("isVip")));
            good.setVipPrice(cursor.getDouble(cursor.getColumnIndex("vipPrice")));
            good.setVipDiscount(cursor.getInt(cursor.getColumnIndex("vipDiscount")));
            good.setImageName(cursor.getString(cursor.getColumnIndex("imageName")));
            good.setIsDiscount(cursor.getInt(cursor.getColumnIndex("isDiscount")));
            good.setIsCustom(cursor.getInt(cursor.getColumnIndex("isCustom")));
            good.setIsRecommend(cursor.getInt(cursor.getColumnIndex("isRecommend")));
            good.setServiceCharge(cursor.getInt(cursor.getColumnIndex("serviceCharge")));
            good.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
            good.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            good.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            good.setIsSelf(cursor.getInt(cursor.getColumnIndex("isSelf")));
            good.setBarCode(cursor.getString(cursor.getColumnIndex("barCode")));
            good.setIsCode(cursor.getInt(cursor.getColumnIndex("isCode")));
            good.setIsSell(cursor.getInt(cursor.getColumnIndex("isSell")));

            //时价
            good.setIsShiJia(cursor.getInt(cursor.getColumnIndex("isSeasonal")));
            //特价商品的属性
            good.setIsSpecial(cursor.getInt(cursor.getColumnIndex("isSpecial")));
            good.setSpecialPrice(cursor.getDouble(cursor.getColumnIndex("specialPrice")));
            // Marks the object as a plain good. createPackageGood sets 1 for packages built from
            // the package table.
            good.setIsPackage(0);
        }
        return good;
    }

    //创建套餐商品
    private Good createPackageGood(Cursor cursor, int viewFlag) {
        // Packages are checked against the channel's package list, not its good list. An id of 0,
        // which is also the column default for rows missing an id, returns null under every view
        // flag.
        Good good = null;
        if (cursor != null) {
            good = new Good();
            good.setId(cursor.getInt(cursor.getColumnIndex("id")));
            if (good.getId() == 0)
                return null;
            //不在“我的频道”套餐列表中的套餐不返回
            if (viewFlag == 1 && !inChannelGood("" + good.getId(), 2)) {
                return null;
            }

            good.setType(cursor.getInt(cursor.getColumnIndex("type")));
            good.setGoodsName(cursor.getString(cursor.getColumnIndex("packageName")));
            good.setBC(cursor.getString(cursor.getColumnIndex("BC")));
            good.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
            good.setIsVip(cursor.getInt(cursor.getColumnIndex("isVip")));
            good.setVipPrice(cursor.getDouble(cursor.getColumnIndex("vipPrice")));
            good.setVipDiscount(cursor.getInt(cursor.getColumnIndex("vipDiscount")));
            good.setImageName(cursor.getString(cursor.getColumnIndex("imageName")));
            good.setIsDiscount(cursor.getInt(cursor.getColumnIndex("isDiscount")));
            good.setIsRecommend(cursor.getInt(cursor.getColumnIndex("isRecommend")));
            good.setServiceCharge(cursor.getInt(cursor.getColumnIndex("serviceCharge")));
            good.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            good.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            //特价商品属性
            good.setIsSpecial(cursor.getInt(cursor.getColumnIndex("isSpecial")));
            good.setSpecialPrice(cursor.getDouble(cursor.getColumnIndex("specialPrice")));
            good.setIsPackage(1);
        }

        return good;
    }

    /**
     * Returns true, meaning no filtering, when there is no channel, when the channel belongs to
     * another shop, or when its id differs from the expected one ("4" in fast login mode, "1"
     * otherwise). In all other cases, type 1 checks the good id list and any other type checks the
     * package list. An empty or null list lets nothing through.
     */
    public boolean inChannelGood(String id, int type) {
        Channel channel = UserInfoManager.getInstance().getChannel();
        if(null == channel)
            return true;
        if (!channel.getShopId().equals(UserInfoManager.getInstance().getShopId())
                || !channel.getId().equals((UserInfoManager.getInstance().isFastLoginMode() ? "4" : "1")))
            return true;
        if (type  == 1) {
            List<String> gids = channel.getGoodIdList();
            // Matching is exact string equality, so with list ["3", "5"] the id "5" passes and
            // "50" does not.
            if (gids != null && gids.size() != 0) {
                if (gids.contains(id))
                    return true;
            } else
                return false;
        } else {
            List<String> pids = channel.getPackageIdList();
            if (pids != null && pids.size() != 0) {
                if (pids.contains(id))
                    return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * Unlike inChannelGood, this check does not compare the channel's shop or id. A missing
     * channel lets everything through. Otherwise it passes only a child spec whose parent id is in
     * the good list, and an empty or null list passes nothing.
     */
    public boolean normGoodInChannel(Good good) {
        Channel channel = UserInfoManager.getInstance().getChannel();
        if(null == channel)
            return true;
        List<String> gids = channel.getGoodIdList();
        if (gids!= null && gids.size() != 0) {
            return good.getIsGroup() == 0 && good.getGroupId() > 0 && gids.contains("" + good.getGroupId());
        } else
            return false;
    }

    /**
     * Returns null when the good has no inventory row or the table is missing. goodsNum is read as
     * a double because quantities may be fractional, and the last matching row wins.
     */
    public Inventory queryInventoryByGid(String id){
        Inventory inventory=null;
        try{
            Cursor cursor=db.query("inventory",null,"gid=? ", new String[]{String.valueOf(id)},null,null,null);
            while(cursor.moveToNext()){
                inventory=new Inventory();
                inventory.setGoodId(cursor.getInt(cursor.getColumnIndex("gid")));
                inventory.setGoodNum(cursor.getDouble(cursor.getColumnIndex("goodsNum")));
                inventory.setWarnNum(cursor.getInt(cursor.getColumnIndex("goodsThreshold")));
                inventory.setIsWarn(cursor.getInt(cursor.getColumnIndex("isWarn")));
            }
            cursor.close();
        }catch (Exception e){
        }
        return inventory;
    }

    //查询预定配置信息
    public ReserveConfig queryReserveConfig() {
        // Reads the row for the logged-in shop. With no row, or on an error, a default
        // ReserveConfig is returned instead of null. shopId is not copied onto the object, and the
        // last matching row wins.
        ReserveConfig reserveConfig = new ReserveConfig();
        try {
            Cursor cursor = db.query("reserveConfig", null, "shopId=?", new String[]{UserInfoManager.getInstance().getShopId()},
                    null, null, null);
            while (cursor.moveToNext()) {
                reserveConfig.setId(cursor.getInt(cursor.getColumnIndex("id")));
                reserveConfig.setIsCancel(cursor.getString(cursor.getColumnIndex("isCancel")));
                reserveConfig.setIsExtendSeat(cursor.getInt(cursor.getColumnIndex("isExtendSeat")));
                reserveConfig.setIsReturn(cursor.getInt(cursor.getColumnIndex("isReturn")));
                reserveConfig.setPayAttr(cursor.getInt(cursor.getColumnIndex("payAttr")));
                reserveConfig.setPayType(cursor.getInt(cursor.getColumnIndex("payType")));
                reserveConfig.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                reserveConfig.setTableRemindTime(cursor.getInt(cursor.getColumnIndex("tableRemindTime")));
                reserveConfig.setUpdateTime(cursor.getInt(cursor.getColumnIndex("updateTime")));
                reserveConfig.setWechatRemindTime(cursor.getInt(cursor.getColumnIndex("wechatRemindTime")));
                reserveConfig.setUpdateUid(cursor.getInt(cursor.getColumnIndex("updateUid")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reserveConfig;
    }

    //根据编码查询称重商品
    public WeighGoods queryWeighGoods(String code) {
        // Always returns an object. When no row matches the code, callers get an empty WeighGoods
        // and must check its fields rather than test for null.
        WeighGoods weighGoods = new WeighGoods();
        try {
            Cursor cursor = db.query("weighGoods", null, "code=?", new String[]{code},
                    null, null, null);
            while (cursor.moveToNext()) {
                weighGoods = new WeighGoods();
                weighGoods.setName(cursor.getString(cursor.getColumnIndex("name")));
                weighGoods.setCode(cursor.getString(cursor.getColumnIndex("code")));
                weighGoods.setPriceRound(cursor.getInt(cursor.getColumnIndex("priceRound")));
                weighGoods.setWeightCompany(cursor.getString(cursor.getColumnIndex("weightCompany")));
                weighGoods.setWeighType(cursor.getInt(cursor.getColumnIndex("weighType")));
                weighGoods.setPriceType(cursor.getInt(cursor.getColumnIndex("priceType")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weighGoods;
    }

    //查询channel
    public Channel queryChannel(int channelId) {
        // Only a channel with status 1 matches, and only the first row is read. Creation fields
        // are not loaded. Returns null when nothing matches or the table is missing.
        Channel channel = null;
        try {
            Cursor cursor = db.query("channel", null, "id=? and status=1", new String[]{"" + channelId},
                    null, null, null);
            if (cursor.moveToFirst()) {
                channel = new Channel();
                channel.setId(cursor.getString(cursor.getColumnIndex("id")));
                channel.setName(cursor.getString(cursor.getColumnIndex("name")));
                channel.setGoodsIds(cursor.getString(cursor.getColumnIndex("goodsIds")));
                channel.setPackageIds(cursor.getString(cursor.getColumnIndex("packageIds")));
                channel.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                channel.setShopId(cursor.getString(cursor.getColumnIndex("shopId")));

                channel.setMustGids(cursor.getString(cursor.getColumnIndex("mustGids")));
                channel.setMustPids(cursor.getString(cursor.getColumnIndex("mustPids")));
                channel.setMustNum(cursor.getInt(cursor.getColumnIndex("mustNum")));
                channel.setMustSonGids(cursor.getString(cursor.getColumnIndex("mustSonGids")));
                channel.setMustSonPids(cursor.getString(cursor.getColumnIndex("mustSonPids")));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return channel;
    }


    /*
     * 清空所有表的数据
     */
    public void clearTables() {
        // Deletes rows but keeps every table definition, using the same names as the columnList
        // keys. Tables that do not exist yet are skipped silently, and the next parse drops and
        // recreates the tables anyway.
        deleteDB("area");
        deleteDB("category");
        deleteDB("radio");
        deleteDB("shop_goods");
        deleteDB("goodsRadio");
        deleteDB("goodsCategory");
        deleteDB("package");
        deleteDB("packageGoods");
        deleteDB("packageTag");
        deleteDB("shoptable");
        deleteDB("returnreason");
        deleteDB("payment");
        deleteDB("inventory");
        deleteDB("reserveConfig");
        deleteDB("weighGoods");
        deleteDB("channel");
    }

    // 删除sqlite
    public void deleteDB(String name) {
        // Removes all rows. Errors, such as a table that was never created, are swallowed.
        try {
            db.delete(name, null, null);
        } catch (Exception e) {
        }
    }

    // 删除表
    public void dropDB(String name) {
        // The table name is concatenated into the SQL, so only the fixed internal table names
        // should be passed.
        try {
            db.execSQL("drop table if exists " + name);
        } catch (Exception e) {
        }
    }

    // 创建表
    public void createDB(String createDB) {
        // Failures are swallowed. If the statement is malformed, the table is missing afterwards,
        // and each later db.insert into it returns -1 without throwing, so the data is silently
        // not stored.
        try {
            db.execSQL(createDB);
        } catch (Exception e) {
        }
    }

    /**
     * Schedules a channel re-download at nextSwitchTime. Null, empty or "0" schedules nothing. The
     * value and the server time are treated as seconds, since their difference is multiplied by
     * 1000 for postDelayed. Example: 90 seconds ahead gives a 90000 ms delay, while a time already
     * passed gives 30000 ms. Text that is not a number is caught and logged.
     */
    private void refreshChannel(String next) {
        if(next == null || next.isEmpty() || next.equals("0"))   //异常数据、不刷新
            return ;
        Log.i(TAG, "nextSwitchTime = " + CommonUtil.getYearMonthDayHMS(next));
        try {
            long nextRefreshTime = Long.valueOf(next) - CommonUtil.getServerTime() ;
            Log.i(TAG, "nextRefreshTime = " + nextRefreshTime + "s");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "nextSwitchTime start refresh");
                    // A failed download calls refreshChannel("-1"). That value passes the guard
                    // and produces a negative difference, so the retry runs after 30 seconds. On
                    // success the goods cache is reloaded from SQLite and two local broadcasts go
                    // out. Because the download parses channel again, a new nextSwitchTime in that
                    // data schedules the next refresh.
                    saveOtherDataForChannel(new CompleteBack() {
                        @Override
                        public void complete(int completeSize, int totalSize) {
                            if (completeSize != totalSize)
                                refreshChannel("-1");
                            else {
                                DatabaseManager.getInstance().getCategoryGoodFromSQL();

                                Intent intent = new Intent("update_goods");
                                LocalBroadcastManager.
                                        getInstance(mContext).
                                        sendBroadcast(intent);

                                Intent intentChannel = new Intent("update_category_good");
                                LocalBroadcastManager.
                                        getInstance(mContext).
                                        sendBroadcast(intentChannel);
                            }
                        }
                    }, 1);
                }
            }, nextRefreshTime < 0 ? 30 * 1000 : nextRefreshTime * 1000);
        } catch (Exception e) {
            Log.e(TAG, "Refresh False For :" + e.toString());
        }
    }

    /**
     * Sends the same request as saveOtherData with returnData=channel added. The response goes
     * through parseImortAllData, so only the sections it contains are rebuilt. Unlike
     * saveOtherData, it does not call ReserveConfig or TableManager afterwards. Retries follow the
     * same four-request limit.
     */
    public void saveOtherDataForChannel(final CompleteBack completeBack, final int requestNum) {
        int type = 1;
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            type = 4;
        }
        CommonUtil.makeThreadGetRequest(new CallBack() {
            @Override
            public void back(JSONObject result, String info) {
                if (result != null) {
                    CommonUtil.debug(TAG, "---------------->>>>>>>下载其他配置数据--channel<<<<<<<--------------");
                    CommonUtil.debug(TAG, "---------------->>>>>>>数据内容:" + result.toString());
                    //解析数据
                    parseImortAllData(result);
                    if (completeBack != null) {
                        completeBack.complete(1, 1);
                    }
                } else {
                    if (completeBack != null) {
                        if (requestNum > 3) {
                            completeBack.complete(1, 0);
                        } else {
                            //再重新请求一遍数据
                            saveOtherDataForChannel(completeBack, requestNum + 1);
                        }
                    }
                }
            }
        }, false, "pos/otherconfig/getOtherList", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "type=" + type, "returnData=channel");
    }

}
