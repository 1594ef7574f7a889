/*
 * Holds the table names and the create table statements for the shop database as static string
 * constants. Each statement embeds its table's name constant. MySQLiteOpenHelper.onCreate runs all
 * sixteen statements on a fresh database, and onUpgrade also runs SHOP_RESERVECONFIG and
 * SHOP_WEIGHGOODS. The declared types use MySQL-style names, which SQLite accepts and maps to its
 * own type affinities.
 */
package net.meldarix.app.shop.db;

/**
 * SQLite reads these types by affinity, not by exact name. int, tinyint and smallint give integer
 * affinity, float gives real, decimal(10,2) gives numeric, and varchar and text give text. Lengths
 * such as varchar(60) are not enforced, and unsigned does not stop negative values. A default('0')
 * on an integer column is stored as the integer 0, while on a text column it would stay the string
 * '0'.
 */
public class SQL {

    // 表名
    public static final String TABLE_AREA = "area";
    /**
     * onUpgrade's rebuild statements spell these names as literals, so changing a value here
     * affects only fresh installs. Upgraded databases keep the names written in those statements.
     */
    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_RADIO = "radio";
    /**
     * onCreate runs only on fresh installs, so a column added to SHOP_GOODS reaches upgraded
     * databases only through an onUpgrade step that adds it.
     */
    public static final String TABLE_GOODS = "shop_goods";
    /**
     * goodsRadio rows pair a gid with an attrId, and goodsCategory rows pair a gid with a cid.
     * Neither table declares a key or a unique constraint, so inserting the same pair twice stores
     * two rows.
     */
    public static final String TABLE_GOODS_RADIO = "goodsRadio";
    public static final String TABLE_GOODS_CATEGORY = "goodsCategory";
    /**
     * SHOP_PACKAGE repeats the pricing columns of SHOP_GOODS, including vipPrice, vipDiscount,
     * isSpecial and specialPrice, but has no cost or shopId column.
     */
    public static final String TABLE_PACKAGE = "package";
    /**
     * packageGoodsNum in packageGoods and totalNum in packageTag are floats, so they can hold
     * fractional amounts such as 0.5.
     */
    public static final String TABLE_PACKAGE_GOODS = "packageGoods";
    public static final String TABLE_PACKAGE_TAG = "packageTag";
    public static final String TABLE_TABLE = "shoptable";
    public static final String TABLE_RETURNREASION = "returnreason";
    /**
     * SHOP_PAYMENT defaults isOpen to 0 and both isAllowRecharge and isAllowSettle to 1. A row
     * inserted without those columns is therefore closed but allowed for both. The version 14 step
     * in onUpgrade gives upgraded databases the same defaults.
     */
    public static final String TABLE_PAYMENT = "payment";
    /**
     * goodsNum is a float, so stock can be fractional, for example 2.5, while goodsThreshold is an
     * integer. All four columns default to 0.
     */
    public static final String TABLE_INVENTORY = "inventory";
    /**
     * isCancel is the only text column in SHOP_RESERVECONFIG and has no default. Every other
     * column defaults to 0.
     */
    public static final String TABLE_RESERVECONFIG = "reserveConfig";
    /**
     * weighType, priceType and priceRound default to 0, while name, code and weightCompany have no
     * default and start as null.
     */
    public static final String TABLE_WEIGHGOODS = "weighGoods";
    /**
     * SHOP_CHANNEL declares shopId, id and createTime as varchar, so text affinity stores an
     * inserted 10 as the text '10'. Ordering by id then sorts as text, placing '10' before '9'.
     */
    public static final String TABLE_CHANNEL = "channel";

    /**
     * 称重商品
     */
    public static final String SHOP_WEIGHGOODS = "create table " + TABLE_WEIGHGOODS +
            " (name text," +
            "code varchar(6),weightCompany varchar(8),weighType int unsigned default('0')," +
            "priceType int unsigned default('0'),priceRound int unsigned default('0'))";
    /**
     * 区域
     */
    public static final String SHOP_AREA = "create table " + TABLE_AREA +
            " (id int unsigned default('0'),areaName varchar(20)," +
            "sort tinyint unsigned default('0'),status tinyint default('0'))";

    /**
     * 门店分类
     */
    public static final String SHOP_CATEGORY = "create table " + TABLE_CATEGORY +
            " (id int unsigned default('0'),pid int unsigned," +
            "name varchar(60),sort smallint default('0')," +
            "status tinyint default('0'))";

    /**
     * 单选项属性
     */
    public static final String SHOP_RADIO = "create table " + TABLE_RADIO +
            " (id int unsigned default('0'),name varchar(30),options text," +
            "sort tinyint unsigned default('0'),attr tinyint unsigned,optionsType tinyint unsigned default('0'),"
            + "optionsRange text,priceRange text,optionsNum int unsigned,goodsNum int unsigned)";

    /**
     * 商品
     */
    public static final String SHOP_GOODS = "create table " + TABLE_GOODS +
            " (id int default('0'),shopId int,type tinyint," +
            "goodsName varchar(60),BC varchar(20),cost decimal(10,2)," +
            "price decimal(10,2),isVip tinyint,vipPrice decimal(10,2),vipDiscount tinyint," +
            "imageName varchar(50),isDiscount tinyint,isCustom tinyint,isRecommend tinyint," +
            "serviceCharge tinyint,unit varchar(20),sort tinyint default('0'),description varchar(255)," +
            "status tinyint default('0'),isSelf tinyint default('0'),barCode varchar(30),isCode int default('0'),isSell tinyint,isSeasonal tinyint,groupId int default('0'),isGroup int," +
            "isSpecial int,specialPrice decimal(10,2))";

    /**
     * 商品和单选项属性对应表
     */
    public static final String SHOP_GOODS_RADIO = "create table " + TABLE_GOODS_RADIO +
            " (id int unsigned default('0'),attrId int unsigned,gid int unsigned)";

    /**
     * 商品和门店分类对应表
     */
    public static final String SHOP_GOODS_CATEGORY = "create table " + TABLE_GOODS_CATEGORY +
            " (cid int unsigned,gid int unsigned)";

    /**
     * 套餐
     */
    public static final String SHOP_PACKAGE = "create table " + TABLE_PACKAGE +
            " (id int default('0'),packageName varchar(60),BC varchar(20),type tinyint,price decimal(10,2)," +
            "isDiscount tinyint,isVip tinyint,vipPrice decimal(10,2),vipDiscount tinyint,imageName varchar(50)," +
            "isRecommend tinyint,serviceCharge tinyint,sort tinyint default('0'),description varchar(255)," +
            "status tinyint default('0'),isSpecial int,specialPrice decimal(10,2))";

    /**
     * 套餐商品
     */
    public static final String SHOP_PACKAGE_GOODS = "create table " + TABLE_PACKAGE_GOODS +
            " (packageId int unsigned,packageTagId int unsigned,gid int unsigned,packageGoodsNum float unsigned)";

    /**
     * 套餐分类
     */
    public static final String SHOP_PACKAGE_TAG = "create table " + TABLE_PACKAGE_TAG +
            " (id int unsigned default('0'),packageId int unsigned,tagName varchar(30),totalNum float unsigned)";

    /**
     * 点餐台
     */
    public static final String SHOP_TABLE = "create table " + TABLE_TABLE +
            " (id int unsigned default('0'),areaId int unsigned,areaName varchar(20)," +
            "tableName varchar(20)," +
            "normalSeat int,minSeat int,maxSeat int,sort tinyint default('0'),status tinyint default('0'))";

    /**
     * 退菜理由
     */
    public static final String SHOP_RETURNREASION = "create table " + TABLE_RETURNREASION +
            " (id int default('0'),reasonName text,sort tinyint unsigned default('0'))";

    /**
     * 支付方式
     */
    public static final String SHOP_PAYMENT = "create table " + TABLE_PAYMENT +
            " (id int default('0'),paymentName text,isBill tinyint,isOperation tinyint,sort tinyint unsigned default('0'),isOpen tinyint default('0'),trueId int," +
            "isAllowRecharge tinyint default('1'),isAllowSettle tinyint default('1'))";

    /**
     * 库存
     */
    public static final String SHOP_INVENTORY = "create table " + TABLE_INVENTORY +
            " (gid int unsigned default('0'),goodsNum float unsigned default('0'),goodsThreshold int unsigned default('0')," +
            "isWarn int unsigned default('0'))";

    /**
     * 预订信息配置
     */
    public static final String SHOP_RESERVECONFIG = "create table " + TABLE_RESERVECONFIG +
            " (id int unsigned default('0'),shopId int unsigned default('0'),status int unsigned default('0'),payType int unsigned default('0'),payAttr int unsigned default('0')," +
            "tableRemindTime int unsigned default('0'),wechatRemindTime int unsigned default('0'),isCancel varchar(20)," +
            "isExtendSeat int unsigned default('0'),isReturn int unsigned default('0')," +
            "updateTime int unsigned default('0'),updateUid int unsigned default('0')" +
            ")";

    /**
     * channel
     */
    public static final String SHOP_CHANNEL = "create table " + TABLE_CHANNEL +
            " (shopId varchar(10),id varchar(2),name text," +
            "imageMaxNum varchar(5),goodsIds text,packageIds text," +
            "status tinyint,createTime varchar(12),createUid varchar(10),mustGids text," +
            "mustPids text,mustNum int,mustSonGids text,mustSonPids text)";

}
