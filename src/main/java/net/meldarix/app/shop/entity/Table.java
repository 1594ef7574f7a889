/*
 * Holds one table's fixed data and the live state of its current order, with two operations on
 * that state. clearDate resets the order fields to their free defaults, and clone makes a shallow
 * copy. Reservations enter only through setmReserve, which also recomputes reserveShow, so that
 * flag and reserveList agree only while callers go through it.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dining table. id, name, area, seats, sort and basestatus come from the local table list;
 * the rest is the live state of the table's current order (status 0 free, 1 WeChat order,
 * 2/3 in use, 4 paid), which clearDate() empties. reserveList holds the table's reservations.
 */
public class Table implements Cloneable, Serializable {

    private int id;
    private String tableName = "";
    private int areaId;
    private String areaName = "";
    /**
     * status carries the live order state and is zeroed by clearDate; basestatus is set separately
     * and clearDate leaves it alone.
     */
    private int status;
    private int basestatus;
    private int maxSeat;
    private int minSeat;
    private int normalSeat;
    private int sort;
    private String oid = "";
    private String tableprenson = "";
    private String tabletime = "";
    private String tablePrice = "";
    private String originalPrice = "";
    private String isCall = "";
    /**
     * The three counts are text starting at "0", not numbers, so a caller doing arithmetic must
     * parse them first.
     */
    private String unconfirmedNum = "0";
    private String waitConfirmedNum = "0";
    private String confirmedNum = "0";
    /**
     * Unlike the other text fields, createType starts as null and clearDate sets it back to null,
     * so readers need a null check.
     */
    private String createType;
    private String createName = "";
    private List<Reserve> reserveList = new ArrayList<Reserve>();
    private boolean reserveShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBasestatus(int basestatus) {
        this.basestatus = basestatus;
    }

    public int getMaxSeat() {
        return maxSeat;
    }

    public void setMaxSeat(int maxSeat) {
        this.maxSeat = maxSeat;
    }

    public void setMinSeat(int minSeat) {
        this.minSeat = minSeat;
    }

    public int getNormalSeat() {
        return normalSeat;
    }

    public void setNormalSeat(int normalSeat) {
        this.normalSeat = normalSeat;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTableprenson() {
        return tableprenson;
    }

    public void setTableprenson(String tableprenson) {
        this.tableprenson = tableprenson;
    }

    public String getTabletime() {
        return tabletime;
    }

    public void setTabletime(String tabletime) {
        this.tabletime = tabletime;
    }

    public String getTablePrice() {
        return tablePrice;
    }

    public void setTablePrice(String tablePrice) {
        this.tablePrice = tablePrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public String getUnconfirmedNum() {
        return unconfirmedNum;
    }

    public void setUnconfirmedNum(String unconfirmedNum) {
        this.unconfirmedNum = unconfirmedNum;
    }

    public String getWaitConfirmedNum() {
        return waitConfirmedNum;
    }

    public void setWaitConfirmedNum(String waitConfirmedNum) {
        this.waitConfirmedNum = waitConfirmedNum;
    }

    public String getConfirmedNum() {
        return confirmedNum;
    }

    public void setConfirmedNum(String confirmedNum) {
        this.confirmedNum = confirmedNum;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public List<Reserve> getReserveList() {
        return reserveList;
    }

    /**
     * Sets the table's reservations; the reserved mark shows while there is at least one.
     */
    public void setmReserve(List<Reserve> reserves) {
        // A null argument becomes a fresh empty list, so getReserveList never returns null after
        // this call. setmReserve(null) gives an empty list and reserveShow false; a list of two
        // gives true.
        reserveList = reserves == null ? new ArrayList<Reserve>() : reserves;
        // reserveShow is computed only here, so adding to or clearing the list obtained from
        // getReserveList does not update it.
        reserveShow = reserveList.size() > 0;
    }

    public boolean isReserveShow() {
        return reserveShow;
    }

    /**
     * Empties the order state so the table reads as free; the table's own data stays.
     */
    public void clearDate() {
        // Example: a paid table with status 4, an oid and confirmedNum "3" ends with status 0, oid
        // "" and confirmedNum "0". id, name, area, seats, sort, basestatus and the reservations
        // are untouched.
        status = 0;
        oid = "";
        tableprenson = "";
        tabletime = "";
        tablePrice = "";
        originalPrice = "";
        isCall = "";
        unconfirmedNum = "0";
        waitConfirmedNum = "0";
        confirmedNum = "0";
        createType = null;
        createName = "";
    }

    @Override
    public Table clone() {
        Table table = null;
        try {
            // super.clone copies each field as it is, so the copy shares reserveList with the
            // original and a change to that list through one shows in the other; the strings are
            // immutable and cannot be changed through either.
            table = (Table) super.clone();
        } catch (CloneNotSupportedException e) {
            // Table implements Cloneable, so Object.clone does not throw here. The catch only
            // satisfies the checked exception, and the method would return null if it ran.
            e.printStackTrace();
        }
        return table;
    }
}
