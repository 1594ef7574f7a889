/*
 * Turns either a single Goods line or a Packages entry into one flat row with name, quantity,
 * price, id and two flags. Each getInstance overload copies its source's fields and sets isPackage
 * to show which kind it came from.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

public class DroppedGoods {
    public String name;
    public String num;
    public String price;
    public String id;
    public boolean isPackage;
    public String orderNum;
    public boolean isCall;


    public static DroppedGoods getInstance(Goods goods) {
        DroppedGoods droppedGoods = new DroppedGoods();
        droppedGoods.name = goods.itemName;
        droppedGoods.num = goods.itemNum;
        droppedGoods.price = goods.itemPrice;
        droppedGoods.id = goods.gid;
        droppedGoods.isPackage = false;
        // orderNum takes the same itemNum as num, so both start equal.
        droppedGoods.orderNum = goods.itemNum;
        // isCall is true only when waitNum is non-null and parses above zero. For example, "2"
        // gives true and "0" gives false. A non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        if (goods.waitNum != null && Double.valueOf(goods.waitNum) > 0) {
            droppedGoods.isCall = true;
        } else {
            droppedGoods.isCall = false;
        }
        return droppedGoods;
    }

    /**
     * Reads every value from packageBase, so a Packages whose packageBase is null throws
     * NullPointerException.
     */
    public static DroppedGoods getInstance(Packages goods) {
        DroppedGoods droppedGoods = new DroppedGoods();
        droppedGoods.name = goods.packageBase.packageName;
        droppedGoods.num = goods.packageBase.num;
        droppedGoods.price = goods.packageBase.price;
        droppedGoods.id = goods.packageBase.id;
        droppedGoods.isPackage = true;
        droppedGoods.orderNum = goods.packageBase.num;
        // Uses the same rule as the Goods overload, applied to packageBase.waitNum.
        if (goods.packageBase.waitNum != null && Double.valueOf(goods.packageBase.waitNum) > 0) {
            droppedGoods.isCall = true;
        } else {
            droppedGoods.isCall = false;
        }

        return droppedGoods;
    }
}
