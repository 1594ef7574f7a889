/*
 * Describes one discount or surcharge line of an order total, with a type code, name, rate, amount
 * and sort key. Static helpers pick entries out of a mixed list by type. cateListData splits them
 * into two groups by code range, and discountVoucher and discountSpecial each return a single
 * entry. compareTo orders entries by sort, so any entry whose sort is never set keeps 10010 and
 * falls after SORT1 to SORT16.
 */
package net.meldarix.app.shop.entity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/***
 * 合计的减免项目
 */
public class Discount implements Comparable<Discount> {
    /**
     * Same value as the default of the sort field.
     */
    public final static int OrderDiscount_SORT = 10010;
    public final static int OrderDiscount_SORT1 = 1;
    public final static int OrderDiscount_SORT2 = 2;
    public final static int OrderDiscount_SORT3 = 3;
    public final static int OrderDiscount_SORT4 = 4;
    public final static int OrderDiscount_SORT5 = 5;
    public final static int OrderDiscount_SORT6 = 6;
    public final static int OrderDiscount_SORT7 = 7;
    public final static int OrderDiscount_SORT8 = 8;
    public final static int OrderDiscount_SORT9 = 9;
    public final static int OrderDiscount_SORT10 = 10;
    public final static int OrderDiscount_SORT11 = 11;
    public final static int OrderDiscount_SORT12 = 12;
    public final static int OrderDiscount_SORT13 = 13;
    public final static int OrderDiscount_SORT14 = 14;
    public final static int OrderDiscount_SORT15 = 15;
    public final static int OrderDiscount_SORT16 = 16;
    /***
     * 特殊菜品折扣
     */
    public final static int OrderDiscount_TYPE1 = 1;
    /***
     * 特殊菜品赠菜
     */
    public final static int OrderDiscount_TYPE2 = 2;
    /***
     * 特殊菜品折扣
     */
    public final static int OrderDiscount_TYPE3 = 3;
    /***
     * 特殊菜品压级
     */
    public final static int OrderDiscount_TYPE4 = 4;
    /***
     * 特殊菜品赠菜
     */
    public final static int OrderDiscount_TYPE5 = 5;
    /***
     * 特殊菜品取消折扣
     */
    public final static int OrderDiscount_TYPE6 = 6;
    /***
     * 特殊菜品取消赠菜
     */
    public final static int OrderDiscount_TYPE7 = 7;
    /***
     * 特殊菜品取消折扣
     */
    public final static int OrderDiscount_TYPE8 = 8;
    /***
     * 特殊菜品取消压级
     */
    public final static int OrderDiscount_TYPE9 = 9;
    /***
     * 特殊菜品脱菜
     */
    public final static int OrderDiscount_TYPE10 = 10;
    /***
     * 全单折扣
     */
    public final static int OrderDiscount_TYPE11 = 11;
    /***
     * 抹零
     */
    public final static int OrderDiscount_TYPE12 = 12;
    /***
     * 整单加收
     */
    public final static int OrderDiscount_TYPE13 = 13;
    /***
     * 服务费
     */
    public final static int OrderDiscount_TYPE14 = 14;
    /***
     * 打包费
     */
    public final static int OrderDiscount_TYPE15 = 15;
    /***
     * 会员折扣
     */
    public final static int OrderDiscount_TYPE16 = 16;
    /***
     * 魔术优惠券
     */
    public final static int OrderDiscount_TYPE17 = 17;

    /**
     * The code that discountSpecial looks for.
     */
    public final static int OrderDiscount_TYPE19 = 19;
    /***
     * 全单整单折扣
     */
    public final static int OrderDiscount_TYPE10010 = 10010;
    /***
     *微信代支付
     */
    public final static int OrderDiscount_TYPE10011 = 10011;
    /***
     *支付宝代支付
     */
    public final static int OrderDiscount_TYPE10012 = 10012;
    /***
     *美团外卖代支付
     */
    public final static int OrderDiscount_TYPE10013 = 10013;
    /***
     *饿了么外卖代支付
     */
    public final static int OrderDiscount_TYPE10014 = 10014;
    /**
     * Codes 20 to 22 fall into the same cateListData group as 9 to 15.
     */
    public final static int OrderDiscount_TYPE20 = 20;
    public final static int OrderDiscount_TYPE21 = 21;
    public final static int OrderDiscount_TYPE22 = 22;
    /**
     * 减免名称
     */
    private String name;
    /**
     * 减免类型
     */
    private int type;
    /**
     * 减免折扣
     */
    private String discount;
    /**
     * 减免金额
     */
    private String price;
    /**
     * level starts at 1 and sort at 10010, which equals OrderDiscount_SORT.
     */
    private int level = 1;
    private int sort = 10010;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns a new list and does not change the input. Codes 9 to 15 or 20 to 22 form one group,
     * returned when type is 0; codes 1 to 8 form the other, returned for any other type. Null
     * entries and all other codes, such as 16, 17, 19 and the 10010 range, are dropped. Example:
     * codes [3, 12, 16, 21] give [12, 21] for type 0 and [3] for type 1.
     */
    public static List<Discount> cateListData(List<Discount> discounts, int type) {
        // A null input is treated as empty, so the result is an empty list, not null.
        if (discounts == null) {
            discounts = new ArrayList<>();
        }
        List<Discount> specifyDiscounts = new ArrayList<>();
        List<Discount> allDiscounts = new ArrayList<>();

        for (int i = 0; i < discounts.size(); i++) {
            if (discounts.get(i) != null) {
                if (discounts.get(i).getType() >= 9 && discounts.get(i).getType() <= 15) {
                    specifyDiscounts.add(discounts.get(i));
                } else if (discounts.get(i).getType() >= 1 && discounts.get(i).getType() <= 8) {
                    allDiscounts.add(discounts.get(i));
                } else if (discounts.get(i).getType() >= 20 && discounts.get(i).getType() <= 22) {
                    specifyDiscounts.add(discounts.get(i));
                }
            }
        }
        List<Discount> dataList;
        if (type == 0) {
            dataList = specifyDiscounts;
        } else {
            dataList = allDiscounts;
        }
        return dataList;
    }

    /**
     * Scans the whole list without stopping, so with several matches the last entry of type 16 or
     * 17 wins. Returns null when nothing matches or the list is null.
     */
    public static Discount discountVoucher(List<Discount> discounts) {
        if (discounts == null) {
            discounts = new ArrayList<>();
        }
        Discount discount = null;
        for (int i = 0; i < discounts.size(); i++) {
            if (discounts.get(i) != null) {
                if (discounts.get(i).getType() == 16 || discounts.get(i).getType() == 17) {
                    discount = discounts.get(i);
                }
            }
        }
        return discount;
    }

    /**
     * Same scan as discountVoucher but for code 19; returns the last match, or null.
     */
    public static Discount discountSpecial(List<Discount> discounts) {
        if (discounts == null) {
            discounts = new ArrayList<>();
        }
        Discount discount = null;
        for (int i = 0; i < discounts.size(); i++) {
            if (discounts.get(i) != null) {
                if (discounts.get(i).getType() == 19) {
                    discount = discounts.get(i);
                }
            }
        }
        return discount;
    }

    /**
     * Ascending by sort, so natural-order sorting puts SORT1 first and entries with the default
     * sort last; type and level play no part.
     */
    @Override
    public int compareTo(@NonNull Discount o) {
        return sort - o.sort;
    }

    @Override
    public String toString() {
        return "Discount{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", discount='" + discount + '\'' +
                ", price='" + price + '\'' +
                ", level=" + level +
                ", sort=" + sort +
                '}';
    }
}
