/*
 * Plain holder for one minimum-quantity rule; gid starts as an empty string, unit and goodsName as
 * null, and the ints as 0.
 */
package net.meldarix.app.shop.entity;

/**
 * A minimum order quantity: num of the goods (or packages, by type) whose ids gid lists.
 */
public class LeastGood {

    private int id;
    /**
     * gid is a single String; this class does not split or check it, so callers parse the id list
     * themselves.
     */
    private String gid = "";
    private int num;
    private int type;
    private String unit;
    private String goodsName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
