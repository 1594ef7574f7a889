/*
 * Turns server JSON for orders into app entities: the order header, dish rows, payments,
 * discounts, flavor options and ordered goods. Every dish parser feeds each JSON dish to
 * parseDataReturnDish, which splits its quantities into up to five rows, one per state (sold,
 * waiting, free, returned, refunded). The package detail path also reads package tags through
 * SQLManager and places tag header rows, each followed by its matching goods, after every package
 * row. All parsers except praseOrderGood catch JSONException, print it and return whatever was
 * built before the failure. Public parsers given null return null, except praseOrderGood, which
 * returns an empty list.
 */
package net.meldarix.app.shop.manager;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls need no instance and share no state.
 */
public class DetailManager {
    /**
     * Copies each key that is present onto a new Order, so absent keys leave the Order's defaults.
     * A JSONException, such as a non-numeric value for an int key, stops parsing at that key, and
     * the partly filled Order is still returned.
     */
    public static Order parseDataOrder(JSONObject json) {
        if (json == null) return null;
        Order o = new Order();
        try {
            if (json.has("serialNum"))
                o.setSerialNum(json.getString("serialNum"));
            if (json.has("remark"))
                o.setRemark(json.getString("remark"));
            if (json.has("tableNum"))
                o.setTableNum(json.getString("tableNum"));
            if (json.has("oid"))
                o.setOid(json.getString("oid"));
            if (json.has("shopId"))
                o.setShopId(json.getString("shopId"));
            if (json.has("tableId"))
                o.setTableId(json.getInt("tableId"));
            if (json.has("person"))
                o.setPerson(json.getString("person"));
            if (json.has("originalPrice"))
                o.setOriginalPrice(json.getString("originalPrice"));
            if (json.has("price"))
                o.setPrice(json.getString("price"));
            if (json.has("status"))
                o.setStatus(json.getInt("status"));
            if (json.has("isSpecialOrder"))
                o.setIsSpecialOrder(json.getInt("isSpecialOrder"));
            if (json.has("type"))
                o.setType(json.getInt("type"));
            if (json.has("goodsDiscount"))
                o.setGoodsDiscount(json.getString("goodsDiscount"));
            if (json.has("orderDiscount"))
                o.setOrderDiscount(json.getString("orderDiscount"));
            if (json.has("orderMinus"))
                o.setOrderMinus(json.getString("orderMinus"));
            if (json.has("discountDetail"))
                o.setDiscountDetail(json.getString("discountDetail"));
            if (json.has("isService"))
                o.setIsService(json.getInt("isService"));
            if (json.has("chargePrice"))
                o.setChargeprice(json.getString("chargePrice"));
            if (json.has("staffName"))
                o.setStaffName(json.getString("staffName"));
            if (json.has("createTime"))
                o.setCreateTime(json.getString("createTime"));
            if (json.has("updateTime"))
                o.setUpdateTime(json.getString("updateTime"));
            if (json.has("areaName"))
                o.setAreaName(json.getString("areaName"));
            if (json.has("tableName"))
                o.setTableName(json.getString("tableName"));
            if (json.has("discount"))
                o.setDiscount(json.getString("discount"));
            if (json.has("payment"))
                o.setPayment(json.getString("payment"));
            if (json.has("cash"))
                o.setCash(json.getString("cash"));
            if (json.has("bank"))
                o.setBank(json.getString("bank"));
            if (json.has("wx"))
                o.setWx(json.getString("wx"));
            if (json.has("ali"))
                o.setAli(json.getString("ali"));
            if (json.has("vip"))
                o.setVip(json.getString("vip"));
            if (json.has("other"))
                o.setOther(json.getString("other"));
            if (json.has("change"))
                o.setChange(json.getString("change"));
            if (json.has("refundPrice"))
                o.setRefundPrice(json.getDouble("refundPrice"));
            if (json.has("discountMoney"))
                o.setDiscountMoney(json.getString("discountMoney"));
            if (json.has("priceRule"))
                o.setPriceRule(json.getString("priceRule"));
            if (json.has("isVip"))
                o.setIsVip(json.getInt("isVip"));
            if (json.has("zx_wx"))
                o.setZx_wx(json.getString("zx_wx"));
            if (json.has("zx_ali"))
                o.setZx_ali(json.getString("zx_ali"));
            // The keys "yx_wx" and "yx_ali" are stored through setWy_wx and setWy_ali. "pointCash"
            // and "point" are stored through setIntegralMoney and setIntegral further down.
            if (json.has("yx_wx"))
                o.setWy_wx(json.getString("yx_wx"));
            if (json.has("yx_ali"))
                o.setWy_ali(json.getString("yx_ali"));
            if (json.has("shZx_wx"))
                o.setShZx_wx(json.getString("shZx_wx"));
            if (json.has("shZx_ali"))
                o.setShZx_ali(json.getString("shZx_ali"));
            if (json.has("wangPosWx"))
                o.setWangPosWx(json.getString("wangPosWx"));
            if (json.has("wangPosAli"))
                o.setWangPosAli(json.getString("wangPosAli"));
            if (json.has("foodStamp"))
                o.setFoodStamp(json.getString("foodStamp"));
            if (json.has("useCoupon"))
                o.setUseCoupon(json.getInt("useCoupon"));
            if (json.has("goodsNum"))
                o.setGoodsNum(json.getString("goodsNum"));
            // The list of other payments is set only when the array has at least one entry. Each
            // entry must have both "type" and "payNum"; if either is missing, getString throws,
            // which ends parsing of every later key.
            if (json.has("otherPay")) {
                JSONArray otherPayJson = json.getJSONArray("otherPay");
                if (otherPayJson.length() > 0) {
                    ArrayList<Pay> paydata = new ArrayList<>();
                    for (int i = 0; i < otherPayJson.length(); i++) {
                        JSONObject pay = otherPayJson.getJSONObject(i);
                        Pay pa = new Pay();
                        pa.setId(pay.getString("type"));
                        pa.setPaymoney(pay.getString("payNum"));
                        paydata.add(pa);
                    }
                    o.setOtherPay(paydata);
                }
            }
            if (json.has("discountPrice"))
                o.setDiscountPrice(json.getString("discountPrice"));
            if (json.has("reservePrice"))
                o.setReservePrice(json.getDouble("reservePrice"));
            if (json.has("reserveReturnPrice"))
                o.setReserveReturnPrice(json.getDouble("reserveReturnPrice"));
            if (json.has("pointCash"))
                o.setIntegralMoney(json.getString("pointCash"));
            if (json.has("point"))
                o.setIntegral(json.getString("point"));
            if (json.has("bitPrice"))
                o.setBitPrice(json.getString("bitPrice"));
            if (json.has("isVerify"))
                o.setIsVerify(json.getInt("isVerify"));
            if (json.has("isQrPay"))
                o.setIsQrPay(json.getInt("isQrPay"));
            if (json.has("sharingStatus"))
                o.setSharingStatus(json.getInt("sharingStatus"));
            if (json.has("seatName"))
                o.setSeatName(json.getString("seatName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Uses only the "package" object of each element and ignores its goods. isPack is false here,
     * so any waitNum is counted as sold rather than split into a waiting row.
     */
    public static ArrayList<ReturnDish> parseDataPackageReturnDishs(JSONArray jsonArray, int isSpecialOrder) {
        if (jsonArray == null) return null;
        ArrayList<ReturnDish> returnDishes = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("package")) {
                    JSONObject jsonDish = jsonObject.getJSONObject("package");
                    ArrayList<ReturnDish> rds = parseDataReturnDish(jsonDish, false, isSpecialOrder);
                    if (rds != null && rds.size() > 0) {
                        returnDishes.addAll(rds);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnDishes;
    }

    /**
     * Builds the detail list for packages. For each element that has both "package" and
     * "packageGoods", every row split from the package is followed by the same block of tag rows.
     * The same tag row objects are added again after each package row, so if the package splits
     * into a sold row and a waiting row, the block appears twice.
     */
    public static ArrayList<ReturnDish> packageReturnDishsForDetail(JSONArray jsonArray, int isSpecialOrder) {
        if (jsonArray == null) return null;
        ArrayList<ReturnDish> returnDishes = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("package") && jsonObject.has("packageGoods")) {
                    JSONObject jsonDish = jsonObject.getJSONObject("package");
                    ArrayList<ReturnDish> rds = parseDataReturnDish(jsonDish, true, isSpecialOrder);
                    JSONArray jsonGoods = jsonObject.getJSONArray("packageGoods");
                    // The goods are parsed with isPack true, so their waiting quantities become
                    // separate rows, and each of those rows can later be matched to a tag.
                    ArrayList<ReturnDish> returnGoods = parseDataReturnDishsforDatail(jsonGoods, isSpecialOrder);
                    if (rds != null && rds.size() > 0) {
                        ReturnDish rd = rds.get(0);
                        // The tag lookup takes the packageId of the first split row. packageId
                        // must be an integer string; otherwise Integer.valueOf throws a
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        List<PackageTag> tags = SQLManager.getInstance().queryPackageTagsBypackageId(Integer.valueOf(rd.getPackageId()));
                        ArrayList<ReturnDish> returnTagDishs = new ArrayList<>();
                        if (tags != null && tags.size() > 0) {
                            for (PackageTag pt : tags) {
                                if (pt != null && pt.getGoodList() != null && pt.getGoodList().size() > 0) {
                                    // The tag header is cloned from the first package row before
                                    // the loop below sets goodId to "0", so the header keeps the
                                    // package's own gid. Tags with an empty or null good list add
                                    // no header.
                                    ReturnDish tagDish = rd.clone();
                                    tagDish.setIsTag(1);
                                    // The header name is the tag name followed by the
                                    // package_num_num string resource, formatted with the tag's
                                    // total count.
                                    tagDish.setName(pt.getTagName() + MyApplication.getContext().getString(R.string.package_num_num, pt.getTotalNum() + ""));
                                    returnTagDishs.add(tagDish);
                                    ArrayList<ReturnDish> rdTemp = getDishsByGoods(returnGoods, pt.getGoodList());
                                    if (rdTemp != null && rdTemp.size() > 0) {
                                        returnTagDishs.addAll(rdTemp);
                                    }
                                }
                            }
                        }
                        for (ReturnDish rd2 : rds) {
                            // Package rows get goodId "0" so that they differ from the goods rows
                            // that carry real gids.
                            rd2.setGoodId("0");
                            returnDishes.add(rd2);
                            returnDishes.addAll(returnTagDishs);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnDishes;
    }

    /**
     * Walks the tag's goods in order and, for each one, clones every dish row whose goodId equals
     * the good's id as a string. The result therefore follows the tag's order. A good split into
     * several status rows yields one clone per row. Each clone takes its type and unit from the
     * Good. Returns null when either list is null or empty. Each row must have a goodId, because a
     * row parsed without "gid" makes equals throw.
     */
    private static ArrayList<ReturnDish> getDishsByGoods(ArrayList<ReturnDish> returnDishs, List<Good> goods) {
        if (goods != null && goods.size() > 0 && returnDishs != null && returnDishs.size() > 0) {
            ArrayList<ReturnDish> rds = new ArrayList<>();
            for (Good g : goods) {
                for (ReturnDish returnDish : returnDishs) {
                    if (returnDish.getGoodId().equals(g.getId() + "")) {
                        ReturnDish rd = returnDish.clone();
                        rd.setType(g.getType());
                        rd.setItem_unit(g.getUnit());
                        rds.add(rd);
                    }
                }
            }
            return rds;
        }
        return null;
    }

    /**
     * Flat version for ordinary dishes. isPack is false, so waitNum is folded into the sold row.
     * If a JSONException occurs in one element, the loop stops and the rows collected so far are
     * returned.
     */
    public static ArrayList<ReturnDish> parseDataReturnDishs(JSONArray jsonArray, int isSpecialOrder) {
        if (jsonArray == null) return null;
        ArrayList<ReturnDish> returnDishes = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonDish = jsonArray.getJSONObject(i);
                ArrayList<ReturnDish> rds = parseDataReturnDish(jsonDish, false, isSpecialOrder);
                if (rds != null && rds.size() > 0) {
                    returnDishes.addAll(rds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnDishes;
    }

    /**
     * Same as parseDataReturnDishs except that isPack is true, so waitNum gives its own waiting
     * row.
     */
    public static ArrayList<ReturnDish> parseDataReturnDishsforDatail(JSONArray jsonArray, int isSpecialOrder) {
        if (jsonArray == null) return null;
        ArrayList<ReturnDish> returnDishes = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonDish = jsonArray.getJSONObject(i);
                ArrayList<ReturnDish> rds = parseDataReturnDish(jsonDish, true, isSpecialOrder);
                if (rds != null && rds.size() > 0) {
                    returnDishes.addAll(rds);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnDishes;
    }

    /**
     * Entries whose numeric "type" is above 10000 are not listed one by one; their "price" values
     * are added into a single extra entry with id "0" and a fixed display name, placed last. For
     * example, types 1 (price 20), 10001 (15) and 10002 (5.5) give two entries: id "1" with 20,
     * then id "0" with "20.5". Entries without "type" are skipped.
     */
    public static ArrayList<Pay> parseDataPayforOrder(JSONArray json) {
        if (json == null) {
            return null;
        }
        ArrayList<Pay> pays = new ArrayList<>();
        double memberPay = 0;
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject payObj = json.getJSONObject(i);
                Pay pay = new Pay();
                if (payObj.has("type")) {
                    pay.setId(payObj.getString("type"));
                    // getInt throws when the type is not numeric, which ends the loop. The
                    // aggregate entry below is then never added, even if member amounts were
                    // already summed.
                    if (payObj.getInt("type") > 10000) {
                        if (payObj.has("price")) {
                            memberPay += payObj.getDouble("price");
                        }
                    } else {
                        if (payObj.has("name"))
                            pay.setPayName(payObj.getString("name"));
                        if (payObj.has("price"))
                            pay.setPaymoney(payObj.getString("price"));
                        pays.add(pay);
                    }
                }
            }
            if (memberPay > 0) {
                Pay pay = new Pay();
                pay.setId("0");
                pay.setPayName("其他支付");
                pay.setPaymoney(memberPay + "");
                pays.add(pay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pays;
    }

    /**
     * Splits one JSON dish into rows by quantity state. It returns an empty list, not null, for
     * null input, so callers can add the result without a null check.
     */
    private static ArrayList<ReturnDish> parseDataReturnDish(JSONObject jsonDish, boolean isPack, int isSpecialOrder) {
        ArrayList<ReturnDish> returnDishes = new ArrayList<>();
        if (jsonDish == null) return returnDishes;
        ReturnDish dish = new ReturnDish();
        try {
            if (jsonDish.has("odid"))
                dish.setOdid(jsonDish.getString("odid"));
            if (jsonDish.has("oid"))
                dish.setOid(jsonDish.getString("oid"));
            if (jsonDish.has("gid"))
                dish.setGoodId(jsonDish.getString("gid"));
            if (jsonDish.has("packageId"))
                dish.setPackageId(jsonDish.getString("packageId"));
            if (jsonDish.has("itemName"))
                dish.setName(jsonDish.getString("itemName"));
            if (jsonDish.has("itemTotal"))
                dish.setItemTotal(jsonDish.getString("itemTotal"));
            if (jsonDish.has("itemPrice"))
                dish.setItemPrice(jsonDish.getString("itemPrice"));
            if (jsonDish.has("itemUnit"))
                dish.setItem_unit(jsonDish.getString("itemUnit"));
            if (jsonDish.has("isVip"))
                dish.setIsVip(jsonDish.getInt("isVip"));
            if (jsonDish.has("vipPrice"))
                dish.setVipPrice(jsonDish.getString("vipPrice"));
            if (jsonDish.has("vipDiscount"))
                dish.setVipDiscount(jsonDish.getInt("vipDiscount"));
            if (jsonDish.has("isDiscount"))
                dish.setIsDiscount(jsonDish.getInt("isDiscount"));
            if (jsonDish.has("serviceCharge"))
                dish.setServiceCharge(jsonDish.getInt("serviceCharge"));
            if (jsonDish.has("itemDiscount"))
                dish.setItemDiscount(jsonDish.getInt("itemDiscount"));
            // The JSON "status" key sets isServe. The row status is set later from the quantity
            // split.
            if (jsonDish.has("status"))
                dish.setIsServe(jsonDish.getInt("status"));
            if (jsonDish.has("isSelf"))
                dish.setIsSelf(jsonDish.getInt("isSelf"));
            if (jsonDish.has("isRefund"))
                dish.setIsRefund(jsonDish.getInt("isRefund"));
            if (jsonDish.has("remark"))
                dish.setRemark(jsonDish.getString("remark"));
            if (jsonDish.has("isSpecial"))
                dish.setIsSpecial(jsonDish.getInt("isSpecial"));
            if (jsonDish.has("specialPrice"))
                dish.setSpecialPrice(jsonDish.getDouble("specialPrice"));
            // type must be read before attrTotal, because the branch below depends on it.
            if (jsonDish.has("type"))
                dish.setType(jsonDish.getInt("type"));
            // For type 0, attrTotal is stored per unit: attrTotal divided by itemNum, so 6 over 3
            // items gives 2. If itemNum is missing, attrTotal is not set at all. If itemNum is 0,
            // double division gives Infinity or NaN. For other types, the whole attrTotal is kept
            // as it is.
            if (jsonDish.has("attrTotal"))
                if (dish.getType() == 0) {
                    if (jsonDish.has("itemNum"))
                        dish.setAttrTotal(jsonDish.getDouble("attrTotal") / jsonDish.getDouble("itemNum"));
                } else {
                    dish.setAttrTotal(jsonDish.getDouble("attrTotal"));
                }
            // This inner handler lets a malformed "attr" leave the flavor unset without ending
            // parsing of the counts below. A NumberFormatException from parsing a price still
            // escapes.
            try {
                if (jsonDish.has("attr"))
                    dish.setFlavor(parseDataFalors(jsonDish.getJSONArray("attr")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            double itemNum = 0;
            double waitNum = 0;
            double returnNum = 0;
            double freeNum = 0;
            double refundNum = 0;
            if (jsonDish.has("itemNum"))
                itemNum = jsonDish.getDouble("itemNum");
            if (jsonDish.has("waitNum") && isPack)
                waitNum = jsonDish.getDouble("waitNum");
            if (jsonDish.has("returnNum"))
                returnNum = jsonDish.getDouble("returnNum");
            if (jsonDish.has("freeNum"))
                freeNum = jsonDish.getDouble("freeNum");
            if (jsonDish.has("refundNum"))
                refundNum = jsonDish.getDouble("refundNum");

            // The sold quantity is whatever is not waiting, free or returned, while refunds count
            // as part of returns. For example, itemNum 5, waitNum 1 (isPack), freeNum 1, returnNum
            // 2 and refundNum 1 give five rows of 1 each, with statuses 0, 1, 3, 2 and 4.
            double salenum = itemNum - waitNum - freeNum - returnNum;
            if (salenum > 0) {
                // Quantities are formatted to three decimals, and totals below to two, using the
                // default locale, so the decimal separator follows it.
                dish.setItem_num(String.format("%.3f", salenum));
                dish.setStatus(0);
                returnDishes.add(dish);
            }
            if (waitNum > 0) {
                // Every extra row is cloned from the base dish, so it shares all parsed fields;
                // only the quantity, status and total are overridden. A waiting row also has
                // isServe reset to 0.
                ReturnDish dish2 = dish.clone();
                dish2.setItem_num(String.format("%.3f", waitNum));
                dish2.setStatus(1);
                dish2.setIsServe(0);
                returnDishes.add(dish2);
            }
            if (freeNum > 0) {
                ReturnDish dish3 = dish.clone();
                dish3.setItem_num(String.format("%.3f", freeNum));
                dish3.setStatus(3);
                // When the order is special (isSpecialOrder 1) and the dish is special,
                // specialPrice replaces itemPrice. For type 0, the per-unit attribute cost is
                // multiplied by the count: price 10, attr 2, 3 free gives (10+2)*3 = 36.00. For
                // other types, the whole attrTotal is added once: 10*3+6 = 36.00. On the
                // non-special path, itemPrice must be present and numeric, or parseDouble throws
                // an exception that is not caught here.
                if (dish3.getType() == 0) {
                    if (isSpecialOrder == 1 && dish3.getIsSpecial() == 1) {
                        dish3.setItemTotal(String.format("%.2f", (dish3.getSpecialPrice() + dish3.getAttrTotal()) * freeNum));
                    } else {
                        dish3.setItemTotal(String.format("%.2f", (Double.parseDouble(dish3.getItemPrice()) + dish3.getAttrTotal()) * freeNum));
                    }
                } else {
                    if (isSpecialOrder == 1 && dish3.getIsSpecial() == 1) {
                        dish3.setItemTotal(String.format("%.2f", dish3.getSpecialPrice() * freeNum + dish3.getAttrTotal()));
                    } else {
                        dish3.setItemTotal(String.format("%.2f", Double.parseDouble(dish3.getItemPrice()) * freeNum + dish3.getAttrTotal()));
                    }
                }
                returnDishes.add(dish3);
            }
            // Only the returned quantity not yet refunded gets a status 2 row. If refundNum is
            // greater than or equal to returnNum, no such row is added.
            double returnNum1 = returnNum - refundNum;
            if (returnNum1 > 0) {
                ReturnDish dish4 = dish.clone();
                dish4.setItem_num(String.format("%.3f", returnNum1));
                dish4.setStatus(2);
                if (dish4.getType() == 0) {
                    if (isSpecialOrder == 1 && dish4.getIsSpecial() == 1) {
                        dish4.setItemTotal(String.format("%.2f", (dish4.getSpecialPrice() + dish4.getAttrTotal()) * returnNum1));
                    } else {
                        dish4.setItemTotal(String.format("%.2f", (Double.parseDouble(dish4.getItemPrice()) + dish4.getAttrTotal()) * returnNum1));
                    }
                } else {
                    if (isSpecialOrder == 1 && dish4.getIsSpecial() == 1) {
                        dish4.setItemTotal(String.format("%.2f", dish4.getSpecialPrice() * returnNum1 + dish4.getAttrTotal()));
                    } else {
                        dish4.setItemTotal(String.format("%.2f", Double.parseDouble(dish4.getItemPrice()) * returnNum1 + dish4.getAttrTotal()));
                    }
                }
                // The return reason is copied to the returned and refunded rows only.
                if (jsonDish.has("returnReason"))
                    dish4.setReasonId(jsonDish.getInt("returnReason"));
                returnDishes.add(dish4);
            }
            // Refunded rows are priced with the same formulas as free and returned rows, using
            // refundNum as the count.
            if (refundNum > 0) {
                ReturnDish dish5 = dish.clone();
                dish5.setItem_num(String.format("%.3f", refundNum));
                dish5.setStatus(4);
                if (dish5.getType() == 0) {
                    if (isSpecialOrder == 1 && dish5.getIsSpecial() == 1) {
                        dish5.setItemTotal(String.format("%.2f", (dish5.getSpecialPrice() + dish5.getAttrTotal()) * refundNum));
                    } else {
                        dish5.setItemTotal(String.format("%.2f", (Double.parseDouble(dish5.getItemPrice()) + dish5.getAttrTotal()) * refundNum));
                    }
                } else {
                    if (isSpecialOrder == 1 && dish5.getIsSpecial() == 1) {
                        dish5.setItemTotal(String.format("%.2f", dish5.getSpecialPrice() * refundNum + dish5.getAttrTotal()));
                    } else {
                        dish5.setItemTotal(String.format("%.2f", Double.parseDouble(dish5.getItemPrice()) * refundNum + dish5.getAttrTotal()));
                    }
                }
                if (jsonDish.has("returnReason"))
                    dish5.setReasonId(jsonDish.getInt("returnReason"));
                returnDishes.add(dish5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnDishes;
    }

    /**
     * Reads each element's "name" array of option strings. Strings that do not split into exactly
     * two parts are skipped. A price of zero or less is stored as 0.0, so "x:2" gives price 2.0
     * and "x:-1" gives 0.0. A non-numeric price makes Float.valueOf throw a NumberFormatException,
     * which is not caught here.
     */
    private static ArrayList<Flavor.FlavorItem> parseDataFalors(JSONArray json) {
        if (json == null) {
            return null;
        }
        ArrayList<Flavor.FlavorItem> flavors = new ArrayList<>();
        try {
            JSONObject flav;
            for (int i = 0; i < json.length(); i++) {
                flav = json.getJSONObject(i);
                // getJSONArray throws instead of returning null when "name" is not an array. This
                // ends the loop and returns the options collected so far.
                if (flav.has("name") && flav.getJSONArray("name") != null) {
                    JSONArray namejson = flav.getJSONArray("name");
                    for (int j = 0; j < namejson.length(); j++) {
                        Flavor f = new Flavor();
                        // FlavorItem is an inner class, so a new Flavor instance is created only
                        // to construct each item.
                        Flavor.FlavorItem map = f.new FlavorItem();
                        String flavorname = namejson.getString(j);
                        if (flavorname != null) {
                            // entries are "name:price"
                            String[] name = flavorname.split(":");
                            if (name == null || name.length != 2) continue;
                            float price = Float.valueOf(name[1]);
                            // A NaN price also fails this test and is stored as 0.0.
                            if (price > 0) {
                                map.setItemName(name[0]);
                                map.setPrice(price);
                                flavors.add(map);
                            } else {
                                map.setItemName(name[0]);
                                map.setPrice(0.0);
                                flavors.add(map);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flavors;
    }

    /**
     * One Discount is added per element, even when it has none of the keys. The price is read as a
     * double and turned back into a string, so 12 becomes "12.0".
     */
    public static List<Discount> parseDisCount(JSONArray disarr) {
        if (disarr == null) return null;
        List<Discount> dts = new ArrayList<>();
        try {
            for (int i = 0; i < disarr.length(); i++) {
                JSONObject distemp = disarr.getJSONObject(i);
                Discount dt = new Discount();
                if (distemp.has("name"))
                    dt.setName(distemp.getString("name"));
                if (distemp.has("type"))
                    dt.setType(distemp.getInt("type"));
                if (distemp.has("discount"))
                    dt.setDiscount(distemp.getString("discount"));
                if (distemp.has("price"))
                    dt.setPrice(distemp.getDouble("price") + "");
                dts.add(dt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dts;
    }

    /**
     * Unlike the other parsers, this one passes JSONException to the caller and returns an empty
     * list for null input.
     */
    public static ArrayList<Good> praseOrderGood(JSONArray json) throws JSONException {
        ArrayList<Good> goods = new ArrayList<Good>();
        if (json == null)
            return goods;
        for (int i = 0; i < json.length(); i++) {
            Good good = new Good();
            JSONObject jsonObject = json.getJSONObject(i);
            if (jsonObject != null) {
                // orderNum is set only when the stored value is a Double instance. A value held as
                // another Number type, such as Integer, is skipped, and the default stays.
                if (jsonObject.has("num") && jsonObject.get("num") instanceof Double) {
                    good.setOrderNum(jsonObject.getDouble("num"));
                }
                if (jsonObject.has("name")) {
                    good.setGoodsName(jsonObject.getString("name"));
                }
                if (jsonObject.has("gid")) {
                    good.setId(jsonObject.getInt("gid"));
                }
                goods.add(good);
            }
        }
        return goods;
    }
}
