/*
 * Creates and migrates the app's local SQLite database, a file named ShopHD at schema version 15.
 * Android's SQLiteOpenHelper calls onCreate when the database has no tables yet. That method runs
 * every create statement from SQL once. The helper calls onUpgrade when the stored version is
 * lower than VERSION. onUpgrade is a chain of separate if blocks keyed on the old version, so an
 * older install runs every block from its own version upward, in order. Most blocks rebuild one
 * table by renaming it, creating it again with extra columns, copying the old columns across and
 * dropping the renamed copy.
 */
package net.meldarix.app.shop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Database file name passed to the superclass. Changing it makes the helper open a different,
     * empty file, which then goes through onCreate rather than onUpgrade.
     */
    private static final String name = "ShopHD";

    /**
     * Android compares this value with the version stored in the file; a lower stored value runs
     * onUpgrade with that value as oldversion. The last block tests oldversion <= 14, so a
     * database already at 15 runs none of them.
     */
    private static final int VERSION = 15;


    public MySQLiteOpenHelper(Context context) {

        // The null factory selects the framework's default cursor factory. Nothing is opened here:
        // onCreate or onUpgrade runs on the first getWritableDatabase or getReadableDatabase call.
        super(context, name, null, VERSION);

    }

    /**
     * Runs only on a database with no tables yet, so the plain create table statements, which
     * throw when a table already exists, cannot collide. None of them declares a foreign key, so
     * their order carries no dependency. A fresh install gets the latest shape of every table at
     * once and never passes through onUpgrade.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL.SHOP_AREA);
        db.execSQL(SQL.SHOP_CATEGORY);
        db.execSQL(SQL.SHOP_RADIO);
        db.execSQL(SQL.SHOP_GOODS);
        db.execSQL(SQL.SHOP_GOODS_RADIO);
        db.execSQL(SQL.SHOP_GOODS_CATEGORY);
        db.execSQL(SQL.SHOP_PACKAGE);
        db.execSQL(SQL.SHOP_PACKAGE_GOODS);
        db.execSQL(SQL.SHOP_PACKAGE_TAG);
        db.execSQL(SQL.SHOP_TABLE);
        db.execSQL(SQL.SHOP_RETURNREASION);
        db.execSQL(SQL.SHOP_PAYMENT);
        db.execSQL(SQL.SHOP_INVENTORY);
        db.execSQL(SQL.SHOP_RESERVECONFIG);
        db.execSQL(SQL.SHOP_WEIGHGOODS);
        db.execSQL(SQL.SHOP_CHANNEL);
    }

    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Steps for old versions 1 to 6 share this one try block. An exception from any statement
        // skips the rest of the block, is printed, and control continues at the version 7 check.
        // Exceptions from the version 7 step onward are not caught in this method.
        try {
            // 在表中增加字段
            if (oldversion == 1) { // 判断老的版本1，改变表，增加字段
                // Runs only when the old version is exactly 1. The new column has no declared
                // type, so it has no type affinity, and rows that already existed read it as the
                // text '0'.
                db.execSQL("alter table payment add isOpen default('0')");
            }
            if (oldversion <= 3) {
                // Uses the same plain create table as onCreate, so it throws if reserveConfig is
                // already there. That jumps to the catch and skips every later step in the try.
                db.execSQL(SQL.SHOP_RESERVECONFIG);
            }
            if (oldversion <= 4) {
                /**
                 * SQLite对ALTER的支持有限，没有直接删除或者修改列的方法，所以采用以下方式重建表：
                 重命名该表为_temp_table
                 执行创建新表语句
                 执行语句insert into newtable(field1,field2,…) select field1,field2,… from _temp_table;
                 删除临时表drop table _temp_table;
                 */
                db.execSQL(SQL.SHOP_WEIGHGOODS);
                // Version 4 and earlier also get the weighGoods table, created just before this
                // rebuild. The rebuilt shop_goods adds isSelf, barCode and isCode, which the copy
                // below leaves out, so carried-over rows get isSelf 0, isCode 0 and a null
                // barCode.
                db.execSQL("alter table shop_goods rename to _temp_shop_goods"); //1 修改表名
                db.execSQL("create table if not exists shop_goods (id int default('0'),shopId int," +
                        "type tinyint,goodsName varchar(60),BC varchar(20),cost decimal(10,2),price decimal(10,2),isVip tinyint," +
                        "vipPrice decimal(10,2),vipDiscount tinyint,imageName varchar(50),isDiscount tinyint,isCustom tinyint," +
                        "isRecommend tinyint,serviceCharge tinyint,unit varchar(20),sort tinyint default('0'),description varchar(255)," +
                        "status tinyint default('0'),isSelf tinyint default('0'),barCode varchar(30),isCode int default('0'))"); //2 创建新表
                // Lists only the 19 columns the old table is expected to have. Naming a column the
                // renamed table lacks would make the insert fail.
                db.execSQL("insert into shop_goods(id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                        "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                        "sort,description,status" +
                        ") select " +
                        "id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                        "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                        "sort,description,status" +
                        " from _temp_shop_goods"); //3 导入数据
                db.execSQL("drop table _temp_shop_goods"); //4 删除临时表

            }
            if (oldversion <= 5) {
                // Rebuilds inventory with the same four columns and copies all of them. Only the
                // column declarations change: the new ones omit the unsigned qualifier that
                // SQL.SHOP_INVENTORY uses.
                db.execSQL("alter table inventory rename to _temp_inventory"); //1 修改表名
                db.execSQL("create table if not exists inventory (gid int default('0'),goodsNum float default('0')," +
                        "goodsThreshold int default('0'),isWarn int default('0'))");  //2 创建新表
                db.execSQL("insert into inventory(gid,goodsNum,goodsThreshold,isWarn" +
                        ") select " +
                        "gid,goodsNum,goodsThreshold,isWarn" +
                        " from _temp_inventory"); //3 导入数据
                db.execSQL("drop table _temp_inventory"); //4 删除临时表
            }

            if (oldversion <= 6) {
                // Each shop_goods rebuild in this method uses its own temporary name. This one
                // adds isSell and isSeasonal, which have no default, so carried-over rows hold
                // null in both.
                db.execSQL("alter table shop_goods rename to _temp2_shop_goods"); //1 修改表名
                db.execSQL("create table if not exists shop_goods (id int default('0'),shopId int," +
                        "type tinyint,goodsName varchar(60),BC varchar(20),cost decimal(10,2),price decimal(10,2),isVip tinyint," +
                        "vipPrice decimal(10,2),vipDiscount tinyint,imageName varchar(50),isDiscount tinyint,isCustom tinyint," +
                        "isRecommend tinyint,serviceCharge tinyint,unit varchar(20),sort tinyint default('0'),description varchar(255)," +
                        "status tinyint default('0'),isSelf tinyint default('0'),barCode varchar(30),isCode int default('0'),isSell tinyint," +
                        "isSeasonal tinyint)"); //2 创建新表
                // The copy now includes isSelf, barCode and isCode, so the old table must already
                // have them. Otherwise the error is caught and the upgrade moves on to the version
                // 7 check.
                db.execSQL("insert into shop_goods(id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                        "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                        "sort,description,status,isSelf,barCode,isCode" +
                        ") select " +
                        "id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                        "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                        "sort,description,status,isSelf,barCode,isCode" +
                        " from _temp2_shop_goods"); //3 导入数据
                db.execSQL("drop table _temp2_shop_goods"); //4 删除临时表
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adds groupId, which copied rows get as 0, and isGroup, which they get as null. For
        // example, an upgrade from version 4 rebuilds shop_goods four times in this method: at the
        // version 4, 6, 7 and 11 steps.
        if (oldversion <= 7) {
            db.execSQL("alter table shop_goods rename to _temp_shop_goods3"); //1 修改表名
            db.execSQL("create table if not exists shop_goods (id int default('0'),shopId int," +
                    "type tinyint,goodsName varchar(60),BC varchar(20),cost decimal(10,2),price decimal(10,2),isVip tinyint," +
                    "vipPrice decimal(10,2),vipDiscount tinyint,imageName varchar(50),isDiscount tinyint,isCustom tinyint," +
                    "isRecommend tinyint,serviceCharge tinyint,unit varchar(20),sort tinyint default('0'),description varchar(255)," +
                    "status tinyint default('0'),isSelf tinyint default('0'),barCode varchar(30),isCode int default('0'),isSell tinyint," +
                    "isSeasonal tinyint,groupId int default('0'),isGroup int)"); //2 创建新表
            db.execSQL("insert into shop_goods(id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                    "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                    "sort,description,status,isSelf,barCode,isCode,isSell,isSeasonal" +
                    ") select " +
                    "id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                    "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                    "sort,description,status,isSelf,barCode,isCode,isSell,isSeasonal" +
                    " from _temp_shop_goods3"); //3 导入数据
            db.execSQL("drop table _temp_shop_goods3"); //4 删除临时表
        }
        // Rebuilds radio, copying its first five columns. In carried-over rows optionsType becomes
        // 0, and optionsRange, priceRange, optionsNum and goodsNum are null.
        if (oldversion <= 8) {
            db.execSQL("alter table radio rename to _temp_radio"); //1 修改表名
            db.execSQL("create table if not exists radio (id int default('0'),name varchar(30),options text," +
                    "sort tinyint default('0'),attr tinyint,optionsType tinyint default('0'),optionsRange text," +
                    "priceRange text,optionsNum int,goodsNum int)");  //2 创建新表
            db.execSQL("insert into radio(id,name,options,sort,attr" +
                    ") select " +
                    "id,name,options,sort,attr" +
                    " from _temp_radio"); //3 导入数据
            db.execSQL("drop table _temp_radio"); //4 删除临时表
        }
        // Adds trueId and copies isOpen, so the old payment table must already have isOpen. For an
        // upgrade from version 1, the text '0' left by the first step lands in a tinyint column,
        // whose integer affinity stores it as the integer 0.
        if (oldversion <= 9) {
            db.execSQL("alter table payment rename to _temp_payment"); //1 修改表名
            db.execSQL("create table if not exists payment(id int default('0'),paymentName text,isBill tinyint,isOperation tinyint,sort tinyint default('0'),isOpen tinyint default('0'),trueId int)");  //2 创建新表
            db.execSQL("insert into payment(id,paymentName,isBill,isOperation,sort,isOpen" +
                    ") select " +
                    "id,paymentName,isBill,isOperation,sort,isOpen" +
                    " from _temp_payment"); //3 导入数据
            db.execSQL("drop table _temp_payment"); //4 删除临时表
        }
        // Rebuilds channel, adding mustGids, mustPids, mustNum, mustSonGids and mustSonPids. None
        // of them has a default, so all five are null in copied rows. shopId, id and createUid
        // stay text columns here.
        if (oldversion <= 10) {
            db.execSQL("alter table channel rename to _temp_channel"); //1 修改表名
            db.execSQL("create table if not exists channel(shopId varchar(10),id varchar(2),name text,imageMaxNum varchar(5),goodsIds text,packageIds text,status tinyint,createTime varchar(12),createUid varchar(10),mustGids text,mustPids text,mustNum int,mustSonGids text,mustSonPids text)");  //2 创建新表
            db.execSQL("insert into channel(shopId,id,name,imageMaxNum,goodsIds,packageIds,status,createTime,createUid" +
                    ") select " +
                    "shopId,id,name,imageMaxNum,goodsIds,packageIds,status,createTime,createUid" +
                    " from _temp_channel"); //3 导入数据
            db.execSQL("drop table _temp_channel"); //4 删除临时表
        }
        // Adds isSpecial and specialPrice, which are null in copied rows. After this step
        // shop_goods has the same 28 columns, in the same order, as SQL.SHOP_GOODS.
        if (oldversion <= 11) {
            db.execSQL("alter table shop_goods rename to _temp_shop_goods4"); //1 修改表名
            db.execSQL("create table if not exists shop_goods (id int default('0'),shopId int," +
                    "type tinyint,goodsName varchar(60),BC varchar(20),cost decimal(10,2),price decimal(10,2),isVip tinyint," +
                    "vipPrice decimal(10,2),vipDiscount tinyint,imageName varchar(50),isDiscount tinyint,isCustom tinyint," +
                    "isRecommend tinyint,serviceCharge tinyint,unit varchar(20),sort tinyint default('0'),description varchar(255)," +
                    "status tinyint default('0'),isSelf tinyint default('0'),barCode varchar(30),isCode int default('0'),isSell tinyint," +
                    "isSeasonal tinyint,groupId int default('0'),isGroup int,isSpecial int,specialPrice decimal(10,2))"); //2 创建新表
            db.execSQL("insert into shop_goods(id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                    "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                    "sort,description,status,isSelf,barCode,isCode,isSell,isSeasonal,groupId,isGroup" +
                    ") select " +
                    "id,shopId,type,goodsName,BC,cost,price,isVip,vipPrice," +
                    "vipDiscount,imageName,isDiscount,isCustom,isRecommend,serviceCharge,unit," +
                    "sort,description,status,isSelf,barCode,isCode,isSell,isSeasonal,groupId,isGroup" +
                    " from _temp_shop_goods4"); //3 导入数据
            db.execSQL("drop table _temp_shop_goods4"); //4 删除临时表
        }
        // Gives package the same isSpecial and specialPrice pair that shop_goods got in the
        // previous step, null for copied rows. The result matches SQL.SHOP_PACKAGE column for
        // column.
        if (oldversion <= 12) {
            db.execSQL("alter table package rename to _temp_package1"); //1 修改表名
            db.execSQL("create table if not exists package (id int default('0'),packageName varchar(60),"
                    + "BC varchar(20),type tinyint,price decimal(10,2),isDiscount tinyint,isVip tinyint,vipPrice decimal(10,2),"
                    + "vipDiscount tinyint,imageName varchar(50),isRecommend tinyint,serviceCharge tinyint,sort tinyint default('0'),"
                    + "description varchar(255),status tinyint default('0'),isSpecial int,specialPrice decimal(10,2))"); //2 创建新表
            db.execSQL("insert into package(id,packageName,BC,type,price,isDiscount,isVip," +
                    "vipPrice,vipDiscount,imageName,isRecommend,serviceCharge,sort," +
                    "description,status) select " +
                    "id,packageName,BC,type,price,isDiscount,isVip," +
                    "vipPrice,vipDiscount,imageName,isRecommend,serviceCharge,sort," +
                    "description,status" +
                    " from _temp_package1"); //3 导入数据
            db.execSQL("drop table _temp_package1"); //4 删除临时表
        }
        if (oldversion <= 13) {
            // isOpen is in this copy list, so existing payment rows keep it. The new
            // isAllow columns default to 0 here.
            db.execSQL("alter table payment rename to _temp_payment"); //1 修改表名
            db.execSQL("create table if not exists payment (id int default('0'),paymentName text," +
                    "isBill tinyint,isOperation tinyint,sort tinyint default('0'),isOpen tinyint default('0')," +
                    "trueId int,isAllowRecharge tinyint default('0'),isAllowSettle tinyint default('0'))"); //2 创建新表
            db.execSQL("insert into payment(id,paymentName,isBill,isOperation,sort,isOpen,trueId" +
                    ") select " +
                    "id,paymentName,isBill,isOperation,sort,isOpen,trueId" +
                    " from _temp_payment"); //3 导入数据
            // The drop has to come before the version 14 step renames payment to _temp_payment
            // again, since a rename onto an existing table name fails. An upgrade from version 9
            // uses that name three times.
            db.execSQL("drop table _temp_payment"); //4 删除临时表
        }
        if (oldversion <= 14) {
            // Rebuilds payment again only to change the isAllow defaults to 1. Because the copy
            // omits both isAllow columns, rows keep isOpen and end with isAllowRecharge 1 and
            // isAllowSettle 1, matching SHOP_PAYMENT.
            db.execSQL("alter table payment rename to _temp_payment"); //1 修改表名
            db.execSQL("create table if not exists payment (id int default('0'),paymentName text,isBill tinyint,isOperation tinyint,sort tinyint default('0'),isOpen tinyint default('0'),trueId int,isAllowRecharge tinyint default('1'),isAllowSettle tinyint default('1'))"); //2 创建新表
            db.execSQL("insert into payment(id,paymentName,isBill,isOperation,sort,isOpen,trueId" +
                    ") select " +
                    "id,paymentName,isBill,isOperation,sort,isOpen,trueId" +
                    " from _temp_payment"); //3 导入数据
            db.execSQL("drop table _temp_payment"); //4 删除临时表
        }
    }

}
