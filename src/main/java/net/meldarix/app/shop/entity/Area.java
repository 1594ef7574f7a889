/*
 * Holds a dining area's id, name, description, sort, status and Table list; the text fields start
 * empty, the numbers at 0 and the list as null.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dining area with its tables. clone() is shallow: the copy shares the table list until a caller
 * gives it a new one with setChildtables.
 */
public class Area implements Cloneable, Serializable {

    private int id;
    private String areaName = "";
    private String describe = "";
    private int sort;
    private int status;
    /**
     * Null until set; getChildtables returns the stored list itself, not a copy, so a caller that
     * adds a table changes this area.
     */
    private ArrayList<Table> childtables;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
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

    public ArrayList<Table> getChildtables() {
        return childtables;
    }

    public void setChildtables(ArrayList<Table> childtables) {
        this.childtables = childtables;
    }

    @Override
    public Area clone() {
        // Object.clone copies each field value into a new Area; it throws only for classes that
        // are not Cloneable, and this class is, so the copy is returned.
        Area area = null;
        try {
            area = (Area) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return area;
    }
}
