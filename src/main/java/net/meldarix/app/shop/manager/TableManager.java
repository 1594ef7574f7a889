/*
 * Keeps one static cache of areas and their tables for the whole process, loaded from the local
 * database by setTable or copied in through setAreas. refreshTable keeps that cache in step with
 * table status records sent as JSON. In table mode, refreshTableModel first merges each incoming
 * record into oldTableArr, matching on oid and tableId, and then copies the merged fields onto the
 * matching cached Table objects. In fast-login or sell mode it only checks whether the order in
 * CommonUtil.payoid has reached status 4. The selector methods read the same cache and build
 * filtered lists of cloned areas for changing, merging and checking out tables, each headed by an
 * "all" area. getGoodFromCache looks up a good, or a spec child of a group good, in the cache held
 * by DatabaseManager.
 */
package net.meldarix.app.shop.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.service.DatabaseManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有桌台的管理类
 *
 */
public class TableManager {

    private static String TAG = "TableManager";
    /**
     * 桌台修改前
     */
    private static JSONArray oldTableArr;

    /**
     * Returns the merged record array itself, not a copy, so any change a caller makes to it
     * alters what later refreshes merge into and apply.
     */
    public static JSONArray getOldTableArr() {
        return oldTableArr;
    }

    /**
     * Replaces the merge baseline. If the same array object is later passed to refreshTable, the
     * identity check in refreshTableModel skips the merge, and the array is applied to the tables
     * as it stands.
     */
    public static void setOldTableArr(JSONArray arr) {
        oldTableArr = arr;
    }

    /**
     * The list object is never reassigned, only cleared and refilled, so a list obtained earlier
     * from getArea stays live and sees every reload.
     */
    private static ArrayList<Area> areas = new ArrayList<Area>();

    /**
     * Copies the elements into the existing cached list rather than keeping mAreas. Later adds or
     * removals on mAreas are not seen here, but the Area objects themselves are shared.
     */
    public static void setAreas(ArrayList<Area> mAreas) {
        areas.clear();
        areas.addAll(mAreas);
    }

    /**
     * 读取数据库缓存 添加区域、区域级数据
     */
    public static void setTable() {
        // The list is cleared before the reload so that repeated calls do not add the same areas
        // twice.
        areas.clear();
        areas.addAll(SQLManager.getInstance().getAreaList());
        CommonUtil.debug("opp", "--------------------------" + areas.size());
        for (int i = 0; i < areas.size(); i++) {
            ArrayList<Table> tables = new ArrayList<Table>();
            // Tables are queried by the area id turned into a string. Each area gets its own new
            // list, so no two areas share one table list.
            tables.addAll(SQLManager.getInstance().getTableListByArea(areas.get(i).getId() + ""));
            areas.get(i).setChildtables(tables);

        }
    }

    /**
     * Linear search of the cached areas. Returns the first area with a matching id, or null when
     * none matches.
     */
    public static Area getAreaByid(int areaId) {
        for (Area area : getArea()) {
            if (area.getId() == areaId) {
                return area;
            }
        }
        return null;
    }

    /**
     * Returns the live cached list, not a copy, so callers that modify it change the shared cache.
     */
    public static ArrayList<Area> getArea() {
        return areas;
    }

    /**
     * 刷新桌台数据
     *
     * @param tableArr
     */
    public static void refreshTable(JSONArray tableArr) {
        // A null array is ignored in both modes and changes no state.
        if (tableArr == null) {
            return;
        }
        if (UserInfoManager.getInstance().isFastLoginMode() || UserInfoManager.getInstance().isSell()) {
            // 快速模式下和快餐单下  遍历当前的订单是否刷新当前的桌台的支付状态
            for (int j = 0; j < tableArr.length(); j++) {
                try {
                    JSONObject tableInfo = tableArr.getJSONObject(j);
                    // Records without an oid are skipped. A record whose status is missing throws
                    // here, but the exception is caught for that record only, so the scan goes on.
                    // For example, with payoid "A", the record {oid:"A", status:4} sets
                    // refreshCheck to 1 and ends the loop.
                    if (tableInfo.has("oid") && tableInfo.getString("oid").equals(CommonUtil.payoid) && tableInfo.getInt("status") == 4) {
                        CommonUtil.refreshCheck = 1;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // 桌台模式下
            try {
                // A JSON error stops the merge or apply step partway. Whatever was already merged
                // into oldTableArr or set on tables stays in place.
                refreshTableModel(tableArr);
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.debug(TAG, "=====桌台模式刷新桌台数据异常====");
            }
        }

    }

    /**
     * 合并新的桌台数据并刷新各桌台状态
     * @param tableArr
     * @throws JSONException
     */
    private static void refreshTableModel(JSONArray tableArr) throws JSONException {
        // Counts how many old records match the current incoming record. It is reset after each
        // incoming record, and zero means the record is new.
        int isIn = 0;
        if(oldTableArr == null){
            oldTableArr = new JSONArray();
        }
        // The identity test skips merging when the caller passes oldTableArr itself, because
        // merging an array into itself would match every record with itself.
        for (int i = 0; (tableArr != null) && (oldTableArr != tableArr) && (i < tableArr.length()); i++) {
            JSONObject obj = tableArr.getJSONObject(i);
            for (int j = 0; (oldTableArr != null) && (j < oldTableArr.length()); j++) {
                JSONObject oldObj = oldTableArr.getJSONObject(j);
                // Records match only when both oid and tableId are equal as strings. getString
                // throws if either key is missing, which aborts the whole refresh.
                if (oldObj.getString("oid").equals(obj.getString("oid"))
                        && oldObj.getString("tableId").equals(
                        obj.getString("tableId"))) {
                    isIn++;
                    // Each field is overwritten only when both records have it. A field present
                    // only in the incoming record is not added to the old one. Values are stored
                    // as strings, and the later getInt on status still works because org.json
                    // converts numeric strings.
                    if (oldObj.has("person") && obj.has("person")) {
                        oldObj.remove("person");
                        oldObj.put("person", obj.getString("person"));
                    }
                    if (oldObj.has("isCall") && obj.has("isCall")) {
                        oldObj.remove("isCall");
                        oldObj.put("isCall", obj.getString("isCall"));
                    }
                    if (oldObj.has("createTime") && obj.has("createTime")) {
                        oldObj.remove("createTime");
                        oldObj.put("createTime", obj.getString("createTime"));
                    }
                    if (oldObj.has("price") && obj.has("price")) {
                        oldObj.remove("price");
                        oldObj.put("price", obj.getString("price"));
                    }
                    if (oldObj.has("originalPrice") && obj.has("originalPrice")) {
                        oldObj.remove("originalPrice");
                        oldObj.put("originalPrice", obj.getString("originalPrice"));
                    }
                    if (oldObj.has("status") && obj.has("status")) {
                        oldObj.remove("status");
                        oldObj.put("status", obj.getString("status"));
                    }
                    if (oldObj.has("unconfirmedNum") && obj.has("unconfirmedNum")) {
                        oldObj.remove("unconfirmedNum");
                        oldObj.put("unconfirmedNum", obj.getString("unconfirmedNum"));
                    }
                    if (oldObj.has("waitConfirmedNum") && obj.has("waitConfirmedNum")) {
                        oldObj.remove("waitConfirmedNum");
                        oldObj.put("waitConfirmedNum", obj.getString("waitConfirmedNum"));
                    }
                    if (oldObj.has("confirmedNum") && obj.has("confirmedNum")) {
                        oldObj.remove("confirmedNum");
                        oldObj.put("confirmedNum", obj.getString("confirmedNum"));
                    }
                    if (oldObj.has("createType") && obj.has("createType")) {
                        oldObj.remove("createType");
                        oldObj.put("createType", obj.getString("createType"));
                    }
                    if (oldObj.has("createName") && obj.has("createName")) {
                        oldObj.remove("createName");
                        oldObj.put("createName", obj.getString("createName"));
                    }
                }
            }
            // An unmatched record is appended whole. For example, old {oid:"1",tableId:"5"} and
            // new {oid:"2",tableId:"5"} both end up in the array, and both are later applied to
            // table 5 in array order.
            if (isIn == 0) {
                oldTableArr.put(obj);
            }
            // Reset so the next incoming record starts its own match count.
            isIn = 0;
        }

        // This local name hides the static field but refers to the same cached list.
        ArrayList<Area> areas = getArea();
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getChildtables() != null) {
                for (int j = 0; (areas.get(i).getChildtables() != null)
                        && (j < areas.get(i).getChildtables()
                        .size()); j++) {
                    Table table = areas.get(i).getChildtables().get(j);
                    // Each table is cleared before the records are applied, so a table with no
                    // matching record is left in its cleared state.
                    table.clearDate();
                    // Every record whose tableId matches is applied in array order, so for one
                    // table a later record overwrites the values set by an earlier one.
                    for (int k = 0; (oldTableArr != null) && (k < oldTableArr.length()); k++) {
                        JSONObject tableinfo = oldTableArr.getJSONObject(k);
                        if (table != null
                                && (table.getId() == tableinfo.getInt("tableId"))) {
                            // The paid-order check is skipped while payoid is empty. Otherwise a
                            // matching record with status 4 sets refreshCheck in table mode as
                            // well.
                            if (!"".equals(CommonUtil.payoid)){
                                if ((tableinfo.getString("oid")).equals(CommonUtil.payoid)) {
                                    if (tableinfo.getInt("status") == 4) {
                                        // 当前订单已支付，标记刷新结账状态
                                        CommonUtil.refreshCheck = 1;
                                    }
                                }
                            }
                            if (tableinfo.has("oid")) {
                                table.setOid(tableinfo.getString("oid"));
                            }
                            if (tableinfo.has("person")) {
                                table.setTableprenson(tableinfo.getString("person"));
                            }
                            if (tableinfo.has("isCall")) {
                                table.setIsCall(tableinfo.getString("isCall"));
                            }
                            if (tableinfo.has("createTime")) {
                                table
                                        .setTabletime(tableinfo.getString("createTime"));
                            }
                            if (tableinfo.has("price")) {
                                table.setTablePrice(tableinfo.getString("price"));
                            }
                            if (tableinfo.has("originalPrice")) {
                                table.setOriginalPrice(tableinfo.getString("originalPrice"));
                            }
                            if(tableinfo.has("unconfirmedNum")){
                                table.setUnconfirmedNum(tableinfo.getString("unconfirmedNum"));
                            }
                            if(tableinfo.has("waitConfirmedNum")){
                                table.setWaitConfirmedNum(tableinfo.getString("waitConfirmedNum"));
                            }
                            if(tableinfo.has("confirmedNum")){
                                table.setConfirmedNum(tableinfo.getString("confirmedNum"));
                            }
                            if(tableinfo.has("createType")){
                                table.setCreateType(tableinfo.getString("createType"));
                            }
                            if(tableinfo.has("createName")){
                                table.setCreateName(tableinfo.getString("createName"));
                            }
                            // Status -1 clears the table and deletes the record from oldTableArr.
                            // k is stepped back so that the next record, which shifts into index
                            // k, is not skipped.
                            if (tableinfo.has("status")) {
                                if (tableinfo.getInt("status") == -1) {
                                    table.clearDate();
                                    oldTableArr.remove(k);
                                    k--;
                                } else {
                                    // Any other status is copied to the table unchanged; 2 and 3
                                    // are the values the selector methods look for.
                                    table.setStatus(tableinfo.getInt("status"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新桌台的Reserve数据
     */
    public static void refreshTableReserve() {
        ArrayList<Area> tableAreas = getArea();
        if (tableAreas == null) {
            return;
        }
        for (int j = 0; j < tableAreas.size(); j++) {
            // A null table list returns from the whole method rather than skipping that area, so
            // areas after it keep their old reserve data.
            if (tableAreas.get(j).getChildtables() == null) {
                return;
            }
            for (int k = 0; k < tableAreas.get(j).getChildtables().size(); k++) {
                // Each table's reserve list is recomputed by Reserve.getReserveListByTableId from
                // the table itself.
                tableAreas.get(j).getChildtables().get(k).setmReserve(Reserve.getReserveListByTableId(tableAreas.get(j).getChildtables().get(k)));
            }

        }
    }

    /**
     * 获得所有桌台
     *
     * @return
     */
    public static ArrayList<Table> getAllTables() {
        ArrayList<Area> areas = getArea();
        ArrayList<Table> tables = new ArrayList<Table>();
        Table table = new Table();
        table.setAreaName("");
        // The placeholder table has an empty area name and the "no table" label. Any other fields
        // keep the defaults of new Table().
        table.setTableName(MyApplication.getContext().getString(R.string.booking_no_table));
        //所有桌台 默认添加 “无桌台”
        tables.add(table);
        for (Area area : areas) {
            // Adds each area's tables in area order, after the placeholder.
            tables.addAll(area.getChildtables());
        }
        return tables;
    }

    /**
     * 设置当前桌台内容，设置状态为开桌
     *
     * @param tableid
     * @param oid
     */
    public static void openTable(int tableid, String oid) {
        ArrayList<Area> areas = getArea();
        if (areas == null) {
            // A null cache is replaced by an empty list, so the method simply does nothing.
            areas = new ArrayList<Area>();
        }
        for (Area area : areas) {
            List<Table> tables = area.getChildtables();
            if (tables == null) {
                tables = new ArrayList<Table>();
            }
            // break leaves only the inner loop. Every area is still scanned, so a table id that
            // appears in several areas is opened in each of them.
            for (Table table : tables) {
                if (table != null && table.getId() == tableid) {
                    // Status 2 is one of the two values that the merge and order selectors accept.
                    table.setStatus(2);
                    table.setOid(oid);
                    break;
                }
            }
        }
    }

    /**
     * 通过id获对应的table信息
     *
     * @param tableArr
     * @param tableId
     * @return
     */
    @SuppressWarnings("unused")
    private static JSONObject getTableInfoByid(JSONArray tableArr, int tableId) {
        JSONObject jsonObject = null;
        try {
            // The scan continues after a match, so the last record with that tableId wins. Returns
            // null when no record matches or a record lacks tableId.
            for (int i = 0; i < tableArr.length(); i++) {
                JSONObject tableObject = tableArr.getJSONObject(i);
                if (tableId == tableObject.getInt("tableId")) {
                    jsonObject = tableObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 通过id获得对应的桌台
     *
     * @param id
     * @return
     */
    public static Table getTableBytableId(int id) {
        ArrayList<Area> areas = getArea();
        if (areas == null) {
            return null;
        }
        // Areas with no table list are skipped. The first table with the id is returned, or null
        // when none has it.
        for (Area area : areas) {
            List<Table> tables = area.getChildtables();
            if (tables == null) {
                continue;
            }
            for (Table u : tables) {
                if (u.getId() == id) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * 获取可换桌的桌台
     *
     * @return
     */
    public static ArrayList<Area> getChangeTable(int tableId) {
        // Entry 0 of the result is a synthetic area named by the menu_all string that gathers the
        // matches from every area. After it come clones of each area whose tables are replaced by
        // the idle ones (status 0), with tableId left out. For example, an area holding id1 with
        // status 0, id2 with status 2 and id3 with status 0, with tableId 3, yields that area's
        // clone with [id1] and "all" with [id1].
        CommonUtil.debug(TAG, "tableId" + tableId);
        ArrayList<Area> mTableAreas = new ArrayList<Area>();
        Area area_all = new Area();
        area_all.setAreaName(MyApplication.getContext().getString(R.string.menu_all));
        ArrayList<Table> all = new ArrayList<Table>();
        area_all.setChildtables(all);
        mTableAreas.add(area_all);
        ArrayList<Area> tableAreas = new ArrayList<Area>();
        if (getArea() != null) {
            tableAreas.addAll(getArea());
        }
        for (Area area : tableAreas) {
            // 克隆一份，不改动原数据
            Area tableAreaChange = area.clone();
            mTableAreas.add(tableAreaChange);
            ArrayList<Table> tables = new ArrayList<Table>();
            List<Table> tables2 = tableAreaChange.getChildtables();
            if (tables2 == null) {
                tables2 = new ArrayList<Table>();
            }
            for (Table table : tables2) {
                //遍历所有的table  找到张台中状态为空闲的 而且不是当前张台的
                if (table.getStatus() == 0 && table.getId() != tableId) {
                    tables.add(table);
                    all.add(table);
                }
            }
            //把当前area里所有空台 设为当前area的桌台
            tableAreaChange.setChildtables(tables);
        }

        return mTableAreas;
    }

    /**
     * 并台选择的桌台集合{并台调用}
     *
     * @param tableId 传入的并台目标
     * @return 所有可并的桌台集合
     */
    public static ArrayList<Area> getMergeTable(int tableId) {
        // Same layout as getChangeTable, but it keeps tables with status 2 or 3 and skips null
        // tables and null table lists.
        CommonUtil.debug(TAG, "tableId" + tableId);
        ArrayList<Area> mTableAreas = new ArrayList<Area>();
        Area area_all = new Area();
        area_all.setAreaName(MyApplication.getContext().getString(R.string.menu_all));
        ArrayList<Table> all = new ArrayList<Table>();
        area_all.setChildtables(all);
        mTableAreas.add(area_all);
        ArrayList<Area> areaList = getArea();
        if (areaList == null) {
            areaList = new ArrayList<Area>();
        }
        for (Area area : areaList) {
            Area table_info = area.clone();
            mTableAreas.add(table_info);
            ArrayList<Table> tables = new ArrayList<Table>();
            List<Table> tables2 = table_info.getChildtables();
            if (tables2 == null) {
                tables2 = new ArrayList<Table>();
            }
            for (Table table : tables2) {
                //遍历所有的table  找到张台中状态为预定 开台的 而且不是当前张台的
                if (table != null && (table.getStatus() == 2 || table.getStatus() == 3) && table.getId() != tableId) {
                    tables.add(table);
                    all.add(table);
                }
            }
            // 可合并的桌台调整为当前区域可合并的桌台
            table_info.setChildtables(tables);
        }
        return mTableAreas;
    }

    /**
     * 获取可并台的桌台集合
     *
     * @param tableId 需排除的桌台id
     * @return 可并台集合
     */
    public static ArrayList<Area> getOrderTable(int tableId) {
        // Same filter as getMergeTable (status 2 or 3, tableId left out), but with no null guards,
        // so a null table list or table throws here.
        CommonUtil.debug(TAG, "tableId" + tableId);
        ArrayList<Area> mTableAreas = new ArrayList<Area>();
        Area area_all = new Area();
        area_all.setAreaName(MyApplication.getContext().getString(R.string.menu_all));
        ArrayList<Table> all = new ArrayList<Table>();
        area_all.setChildtables(all);
        mTableAreas.add(area_all);
        ArrayList<Area> areaList = getArea();
        // 遍历当前所有区域
        for (Area area : areaList) {
            Area table_info = area.clone();
            // 添加到mTableAreas
            mTableAreas.add(table_info);
            ArrayList<Table> tables = new ArrayList<Table>();
            List<Table> tables2 = table_info.getChildtables();
            // 遍历桌台中的所有桌台
            for (Table table : tables2) {
                // 找到状态为开台、预定、的桌台（可并台）
                if ((table.getStatus() == 2 || table.getStatus() == 3) && table.getId() != tableId) {
                    tables.add(table);
                    all.add(table);
                }
            }
            table_info.setChildtables(tables);
        }
        return mTableAreas;
    }

    /**
     * 获取结账选择的桌台集合
     *
     * @param tableId
     * @return
     */
    public static ArrayList<Area> getCheckTable(int tableId) {
        // Same layout, but it keeps only tables with status 3 other than tableId.
        CommonUtil.debug(TAG, "tableId" + tableId);
        ArrayList<Area> mTableAreas = new ArrayList<Area>();
        Area area_all = new Area();
        area_all.setAreaName(MyApplication.getContext().getString(R.string.menu_all));
        ArrayList<Table> all = new ArrayList<Table>();
        area_all.setChildtables(all);
        mTableAreas.add(area_all);
        ArrayList<Area> areaList = getArea();
        for (Area area : areaList) {
            Area table_info = area.clone();
            mTableAreas.add(table_info);
            ArrayList<Table> tables = new ArrayList<Table>();
            List<Table> tables2 = table_info.getChildtables();
            for (Table table : tables2) {
                // 找到结账的桌台
                if (table.getStatus() == 3 && table.getId() != tableId) {
                    tables.add(table);
                    all.add(table);
                }
            }

            table_info.setChildtables(tables);
        }

        return mTableAreas;
    }

    /**
     * 获取可换桌的桌台
     *
     * @return
     */
    public static ArrayList<Table> getChangeOneTable(int tableId) {
        // Returns a flat list with no "all" entry: every table with status 3 except tableId, taken
        // in area order from the clones.
        CommonUtil.debug(TAG, "tableId" + tableId);
        ArrayList<Table> mTables = new ArrayList<Table>();
        ArrayList<Area> tableAreas = getArea();
        for (Area area : tableAreas) {
            // 克隆
            Area tableAreaChange = area.clone();
            List<Table> tables2 = tableAreaChange.getChildtables();
            for (Table table : tables2) {
                if (table.getStatus() == 3 && table.getId() != tableId) {
                    mTables.add(table);
                }
            }
        }

        return mTables;
    }

    /**
     * 获得 正在结账的桌台
     *
     * @return
     */
    public static Table getCheckTable() {
        // Returns the first table with status 3, in area order and then table order, or null if
        // there is none. The flag ends the outer loop once the inner loop has found one.
        ArrayList<Area> tableAreas = getArea();
        Table tb = null;

        boolean b = false;
        for (Area area : tableAreas) {
            List<Table> tables2 = area.getChildtables();
            for (Table table1 : tables2) {
                if (table1.getStatus() == 3) {
                    tb = table1;
                    b = true;
                    break;
                }
            }
            if (b) {
                return tb;
            }
        }

        return tb;
    }

    /**
     * 获的第一个 开台、结账、预定 状态的桌台
     *
     * @return
     */
    public static Table getOrderTable() {
        // Like getCheckTable(), but it returns the first table whose status is 2 or 3.
        ArrayList<Area> tableAreas = getArea();
        Table tb = null;
        boolean b = false;
        // 遍历所有区域、所有桌台
        for (Area area : tableAreas) {
            List<Table> tables2 = area.getChildtables();
            // 选取第一个 开台、结账、预定 的桌台
            for (Table table1 : tables2) {
                if (table1.getStatus() == 2 || table1.getStatus() == 3) {
                    tb = table1;
                    b = true;
                    break;
                }
            }
            if (b) {
                return tb;
            }
        }
        return tb;
    }

    public static Good getGoodFromCache(int goodId, int isPackage, int operatorSets, int operator) {
        // 第0项为  所有菜品数据集合
        List<Good> allGoods = DatabaseManager.getInstance().getAllGoodDataByCategory().get(0);
        for (int i = 0; allGoods != null && i < allGoods.size(); i++) {
            Good fatherGroup = allGoods.get(i);
            // A top-level match needs both id and isPackage to match. Each good is tested before
            // its spec children, so whichever match comes first in list order is returned.
            if (goodId == fatherGroup.getId() && isPackage == fatherGroup.getIsPackage()) {
                return fatherGroup;
            }

            // Spec children (operatorSets 0) are searched in the group good whose id is operator,
            // only when operator is greater than 0.
            if (operatorSets == 0) {
                if (operator <= 0) {
                    continue;
                }
                if (fatherGroup.getIsGroup() != 1) {
                    continue;
                }
                if (fatherGroup.getId() != operator) {
                    continue;
                }
                List<Good> childArrs = fatherGroup.getNormsGoods();
                // Spec children are matched by id alone, without the isPackage test.
                for (int j = 0; childArrs != null && j < childArrs.size(); j++) {
                    Good child = childArrs.get(j);
                    if (goodId == child.getId()) {
                        return child;
                    }
                }
            }

        }
        return null;
    }
}
