/*
 * Holds one good's stock record. Its static helpers look that stock up in the local database by
 * the good's id as a string, and check an order quantity against it or report how much is left.
 */
package net.meldarix.app.shop.entity;

import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 库存数据模型
 */
public class Inventory {

    private int goodId;
    private double goodNum;
    private int warnNum;
    private int isWarn;
    private boolean isOver;

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public double getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(double goodNum) {
        this.goodNum = goodNum;
    }

    public int getWarnNum() {
        return warnNum;
    }

    public void setWarnNum(int warnNum) {
        this.warnNum = warnNum;
    }

    public int getIsWarn() {
        return isWarn;
    }

    public void setIsWarn(int isWarn) {
        this.isWarn = isWarn;
    }

    /**
     * Returns true when num is at or above the stored stock, so with a stock of 5, num 4 gives
     * false and num 5 gives true. A good with no stock record never counts as over.
     */
    public static boolean isOver(Good good, double num) {

        Inventory inventory = SQLManager.getInstance().queryInventoryByGid(good.getId() + "");
        if (inventory != null) {
            CommonUtil.debug("hdh", inventory.getGoodNum() + "=====================");
            if (num < inventory.getGoodNum()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A good with no stock record reports Double.MAX_VALUE, so callers see it as unlimited.
     */
    public static double getNum(Good good) {
        Inventory inventory = SQLManager.getInstance().queryInventoryByGid(good.getId() + "");
        if (inventory != null) {
            return inventory.getGoodNum();
        }
        return Double.MAX_VALUE;
    }

    @Override
    public String toString() {
        return "Inventory{" +
                "goodId=" + goodId +
                ", goodNum=" + goodNum +
                ", warnNum=" + warnNum +
                ", isWarn=" + isWarn +
                ", isOver=" + isOver +
                '}';
    }
}
