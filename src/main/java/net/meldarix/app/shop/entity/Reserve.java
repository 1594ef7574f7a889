package net.meldarix.app.shop.entity;

import net.meldarix.app.shop.manager.DetailManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reservation (预定). reserveTime is in seconds. from says where it was made (2 by WeChat, 1 and 3 in the
 * shop); status 1 or 5 is still to come, 2 arrived. A WeChat reservation may carry
 * pre-ordered dishes: returnDishsData to show them, goodList to put them in the cart.
 * <p>
 * The class also keeps the shop's current reservation list (setReserveList), from which
 * getReserveListByTableId picks a table's reservations.
 */
public class Reserve implements Serializable {

    /**
     * This list is shared by the whole app and replaced, not merged, by setReserveList. It starts
     * empty, so lookups made before the first load return nothing.
     */
    private static List<Reserve> reserveList = new ArrayList<Reserve>();

    private String roid = "";
    private String oid = "";
    private String name = "";
    private String phone = "";
    private int person;
    private long reserveTime;
    private int status;
    private int from;
    private int tableId;
    private String remark = "";
    private String price = "0";
    private String orderPrice = "0";
    /**
     * Unlike returnDishsData, this stays null when the entry has no "goods" array, so callers must
     * check it before use.
     */
    private List<Good> goodList;
    private List<ReturnDish> returnDishsData = new ArrayList<ReturnDish>();

    public String getRoid() {
        return roid;
    }

    public void setRoid(String roid) {
        this.roid = roid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public long getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(long reserveTime) {
        this.reserveTime = reserveTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public List<Good> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<Good> goodList) {
        this.goodList = goodList;
    }

    public List<ReturnDish> getReturnDishsData() {
        return returnDishsData;
    }

    public void setReturnDishsData(List<ReturnDish> returnDishsData) {
        this.returnDishsData = returnDishsData;
    }

    public static void setReserveList(List<Reserve> reserves) {
        // The given list itself is kept, not a copy, so later edits by the caller show in table
        // lookups. null becomes an empty list.
        reserveList = reserves == null ? new ArrayList<Reserve>() : reserves;
    }

    /**
     * The reservations of the current list that are booked on this table, in list order.
     */
    public static List<Reserve> getReserveListByTableId(Table table) {
        List<Reserve> list = new ArrayList<Reserve>();
        if (table == null) {
            return list;
        }
        // Null entries are skipped. Matching uses the table id alone and ignores status, so
        // reservations that have already arrived (2) are returned too.
        for (Reserve reserve : reserveList) {
            if (reserve != null && reserve.getTableId() == table.getId()) {
                list.add(reserve);
            }
        }
        return list;
    }

    /**
     * Parses the answer of pos/Reserve/displayReserveList: the reservations are the array under
     * "list", or the answer's "data" when that is an array. Each key is optional. Returns null only
     * for a null answer; an answer without a list gives an empty list, and a malformed entry ends
     * the parse with the entries read so far.
     */
    public static List<Reserve> praseReserve(JSONObject object) {
        if (object == null) {
            return null;
        }
        // The list is created before the try so that entries read before a JSONException are still
        // returned.
        List<Reserve> reserves = new ArrayList<Reserve>();
        try {
            JSONArray array = null;
            if (object.has("list") && object.get("list") instanceof JSONArray) {
                array = object.getJSONArray("list");
            } else if (object.has("data") && object.get("data") instanceof JSONArray) {
                array = object.getJSONArray("data");
            }
            // A null array, meaning no list in the answer, ends the loop at once and gives an
            // empty list rather than null.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Reserve reserve = new Reserve();
                if (json.has("roid")) {
                    reserve.setRoid(json.getString("roid"));
                }
                if (json.has("oid")) {
                    reserve.setOid(json.getString("oid"));
                }
                if (json.has("name")) {
                    reserve.setName(json.getString("name"));
                }
                if (json.has("phone")) {
                    reserve.setPhone(json.getString("phone"));
                }
                if (json.has("person")) {
                    reserve.setPerson(json.getInt("person"));
                }
                if (json.has("reserveTime")) {
                    reserve.setReserveTime(json.getLong("reserveTime"));
                }
                if (json.has("status")) {
                    reserve.setStatus(json.getInt("status"));
                }
                if (json.has("from")) {
                    reserve.setFrom(json.getInt("from"));
                }
                if (json.has("tableId")) {
                    reserve.setTableId(json.getInt("tableId"));
                }
                if (json.has("remark")) {
                    reserve.setRemark(json.getString("remark"));
                }
                if (json.has("price")) {
                    reserve.setPrice(json.getString("price"));
                }
                if (json.has("orderPrice")) {
                    reserve.setOrderPrice(json.getString("orderPrice"));
                }
                // Pre-ordered dishes: one "goods" array gives both the rows shown and the goods
                // put into the cart.
                if (json.has("goods") && json.get("goods") instanceof JSONArray) {
                    JSONArray goods = json.getJSONArray("goods");
                    ArrayList<ReturnDish> dishes = DetailManager.parseDataReturnDishs(goods, 0);
                    // A null from the parser keeps the empty default, so returnDishsData is not
                    // left null by parsing.
                    if (dishes != null) {
                        reserve.setReturnDishsData(dishes);
                    }
                    reserve.setGoodList(DetailManager.praseOrderGood(goods));
                }
                reserves.add(reserve);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reserves;
    }
}
