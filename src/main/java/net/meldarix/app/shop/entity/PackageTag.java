/*
 * Serializable holder for one choosable group of a set meal: ids, a label, the pick limit, a count
 * of picked goods, a selection flag and the offered goods, with no logic beyond getters and
 * setters.
 */
package net.meldarix.app.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of a set meal: up to totalNum of the goods in goodList may be chosen.
 */
public class PackageTag implements Serializable {

    private int id;
    private int packageId;
    /**
     * Starts as empty text, so getTagName gives "" rather than null until a name is set.
     */
    private String tagName = "";
    private int totalNum;
    private int goodNum;
    private boolean selected;
    /**
     * Starts empty and stays non-null unless setGoodList(null) is called; the getter returns this
     * list itself, so adding to it changes the tag.
     */
    private List<Good> goodList = new ArrayList<Good>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Good> getGoodList() {
        return goodList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes made by the caller show up
     * here.
     */
    public void setGoodList(List<Good> goodList) {
        this.goodList = goodList;
    }
}
