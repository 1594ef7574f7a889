/*
 * Fetches pending orders from the server: the list matched by a keyword, one order's detail with
 * its dishes and discounts, discarding an order with a reason, and a pre-print request. Each
 * method hands CommonUtil an HttpCallBack. Its back method parses the JSON response into variables
 * the callback captures, and its updateUI method reports them through the contract callback, so
 * the code relies on back running before updateUI. Every request carries the shop id from
 * UserInfoManager. The order field is shared between back and updateUI of the detail request and
 * is not reset between calls.
 */
package net.meldarix.app.shop.pendordertask.model;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.pendordertask.PendOrderContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂单任务
 */
public class PendOrderModel implements PendOrderContract.Model {
    /**
     * Last order parsed by getPendOrderDetail, written in back and read in updateUI and by the
     * dish parsers. It is replaced only when a response has an "order" key, so otherwise it keeps
     * the previous call's value, or null.
     */
    private Order order;

    /**
     * 获取挂单列表
     * @param content 搜索内容
     */
    @Override
    public void getPendOrderData(String content, final PendOrderCallBack pendOrderCallBack) {
        // A fresh list per call, filled by back and read by updateUI, so results of separate
        // searches never mix.
        final List<Order> orders = new ArrayList<>();
        CommonUtil.makeThreadPostForUI(new HttpCallBack(){

            @Override
            public void updateUI(int status, String msg) {
                // An error message does not end the report: noPendOrder or pendOrderData still
                // follows, so the receiver gets both.
                if (msg != null && msg.length() > 0) {
                    pendOrderCallBack.errorMessage(msg);
                }

                // An empty list, including one left empty by a failed parse, is reported as
                // noPendOrder rather than as an empty pendOrderData.
                if (orders.size() <= 0) {
                    pendOrderCallBack.noPendOrder();
                } else {
                    pendOrderCallBack.pendOrderData(orders);
                }
            }

            @Override
            public void back(JSONObject json, String msg) {

                // A JSONException stops parsing at the failing element; orders already added are
                // kept and still reported by updateUI.
                try {
                    if (json != null && json.has("list")) {
                        JSONArray jsonArray = json.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i=0;i<jsonArray.length();i++) {
                                // Elements that DetailManager returns as null are skipped rather
                                // than added.
                                Order order = DetailManager.parseDataOrder(jsonArray.getJSONObject(i));
                                if (order != null) {
                                    orders.add(order);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, "pos/prepay/hangOrderList", "shopId="+ UserInfoManager.getInstance().getShopId(), "kw="+ CommonUtil.utf8Encode(content));
    }

    /**
     * 丢弃订单
     * @param orderId 订单id
     * @param reason 丢弃原因
     * @param discardPendOrderCallBack 结果回调
     */
    @Override
    public void getDiscardPendOrder(String orderId, String reason, final DiscardPendOrderCallBack discardPendOrderCallBack) {
        // A null or empty orderId sends no request, and discardPendResult is then never called.
        if (orderId == null || orderId.length() == 0) {

        } else {
            CommonUtil.makeThreadPostForUI(new HttpCallBack(){

                @Override
                public void updateUI(int status, String msg) {
                    // Success is judged only by the absence of an error message. The response body
                    // is never read, which is why back does nothing.
                    if (msg != null && msg.length() > 0) {
                        discardPendOrderCallBack.discardPendResult(false);
                    } else {
                        discardPendOrderCallBack.discardPendResult(true);
                    }
                }

                @Override
                public void back(JSONObject json, String msg) {

                }

            }, "pos/order/wasteOrder", "shopId="+ UserInfoManager.getInstance().getShopId(), "oid="+orderId, "delReason="+ CommonUtil.utf8Encode(reason));
        }
    }

    /**
     * 获取已选挂单详情
     * @param orderId 订单id
     * @param pendDetailCallBack 结果回调
     */
    @Override
    public void getPendOrderDetail(String orderId, final PendDetailCallBack pendDetailCallBack) {

        // Dish rows and discounts are collected in back and shaped for display in updateUI.
        final List<ReturnDish> dishList = new ArrayList<>();
        final List<Discount> mDisCount = new ArrayList<>();
        CommonUtil.makeThreadPostForUI(new HttpCallBack(){

            @Override
            public void updateUI(int status, String msg) {

                // mDisCount is never null, so the rebuild below runs whenever an order was parsed;
                // without an order the discounts are passed on unsorted, as parsed.
                if (mDisCount != null && order != null) {
                    // The group 0 and group 1 lists from Discount.cateListData, the voucher and
                    // the special entry are all taken out before mDisCount is cleared and refilled
                    // in display order: total row, group 1, coupon header with group 0, voucher,
                    // special entry.
                    List<Discount> autoDisCount = Discount.cateListData(mDisCount, 0);
                    List<Discount> sourceDisCount = Discount.cateListData(mDisCount, 1);
                    Discount discount = Discount.discountVoucher(mDisCount);
                    Discount specialdiscount = Discount.discountSpecial(mDisCount);

                    mDisCount.clear();

                    // Summary row priced with the order's total discount, added only when either
                    // group has items.
                    Discount finalDiscount = new Discount();
                    finalDiscount.setName("优惠总计");
                    finalDiscount.setPrice(order.getDiscountPrice());
                    finalDiscount.setType(0);
                    finalDiscount.setDiscount("");
                    //先加优惠总计
                    if (sourceDisCount.size() > 0 || autoDisCount.size() > 0) {
                        mDisCount.add(finalDiscount);
                    }
                    if (sourceDisCount != null && sourceDisCount.size() > 0) {
                        mDisCount.addAll(sourceDisCount);
                    }
                    //加优惠券
                    Discount discount1 = new Discount();
                    // Header row of type -1 with an empty price, added only together with the
                    // group 0 items it heads.
                    discount1.setName("优惠券");
                    discount1.setPrice("");
                    discount1.setType(-1);
                    discount1.setDiscount("");
                    if (autoDisCount != null && autoDisCount.size() > 0) {
                        mDisCount.add(discount1);
                        mDisCount.addAll(autoDisCount);
                    }

                    if (discount !=null ) {
                        mDisCount.add(discount);
                    }

                    if (specialdiscount != null) {
                        mDisCount.add(specialdiscount);
                    }


                }
                // discountList is called before pendOrderDetailList because PendDetailPresenter
                // needs its discount total set before it lays out the dish list.
                pendDetailCallBack.discountList(mDisCount);
                if (msg != null && msg.length() > 0) {
                    pendDetailCallBack.errorMessage(msg);
                }

                // An empty dish list is reported as noPendOrder. pendOrderDetail follows in both
                // cases, possibly with a null order.
                if (dishList.size() == 0) {
                    pendDetailCallBack.noPendOrder();
                } else {
                    pendDetailCallBack.pendOrderDetailList(dishList);
                }

                pendDetailCallBack.pendOrderDetail(order);
            }

            @Override
            public void back(JSONObject json, String msg) {

                try {
                    if (json != null) {
                        //解析出挂单信息
                        if (json.has("order")) {
                            order = DetailManager.parseDataOrder(json.getJSONObject("order"));
                        }
                        dishList.clear();

                        //获取单品
                        if (json.has("orderDetail")) {
                            JSONObject jsonObject = json.getJSONObject("orderDetail");

                            //菜品list
                            if (jsonObject.has("goods")) {
                                // The order's special flag goes to both dish parsers, or 0 when no
                                // order was parsed. Goods are added before packages, and the
                                // presenter's regrouping sees them in that order.
                                ArrayList<ReturnDish> goods = DetailManager.parseDataReturnDishsforDatail(jsonObject.getJSONArray("goods"), order != null ? order.getIsSpecialOrder() : 0);
                                if (goods != null && goods.size() > 0) {
                                    dishList.addAll(goods);
                                }
                            }

                            //套餐list
                            if (jsonObject.has("package")) {
                                ArrayList<ReturnDish> packages = DetailManager.packageReturnDishsForDetail(jsonObject.getJSONArray("package"), order != null ? order.getIsSpecialOrder() : 0);
                                if (packages != null && packages.size() > 0) {
                                    dishList.addAll(packages);
                                }
                            }
                        }

                        //优惠詳情
                        if (json.has("discount") && DetailManager.parseDisCount(json.getJSONArray("discount")) != null) {
                            mDisCount.addAll(DetailManager.parseDisCount(json.getJSONArray("discount")));
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException keeps whatever was parsed so far; updateUI still reports it.
                    e.printStackTrace();
                }

            }

        }, "pos/prepay/hangOrderDetail", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + orderId);
    }

    /**
     * 获取打印结果
     * @param orderId 订单id
     * @param printOrderCallBack 结果回调
     */
    @Override
    public void getPrintResult(String orderId, final PrintOrderCallBack printOrderCallBack) {
        // A null orderId or the value "-1" sends no request, and printResult is never called.
        if (orderId == null || orderId.equals("-1")) {

        } else {
            // A one-element array lets the anonymous callback store the result that updateUI
            // reports. It starts false, so any path that sets nothing counts as a failed print.
            final boolean[] printSuccess = new boolean[]{false};
            // This request goes through makeThreadGetForUI, while the other requests here use
            // makeThreadPostForUI.
            CommonUtil.makeThreadGetForUI(new HttpCallBack(){

                @Override
                public void updateUI(int status, String msg) {
                    printOrderCallBack.printResult(printSuccess[0]);
                }

                @Override
                public void back(JSONObject json, String msg) {

                    try {
                        if (json != null) {
                            // A response without "res" is reported as a failed print.
                            if (json.has("res")) {
                                if (json.getBoolean("res")) {
                                    printSuccess[0] = true;
                                } else {
                                    printSuccess[0] = false;
                                }
                            }
                        } else {
                            printSuccess[0] = false;
                        }
                    } catch (Exception e) {
                        // Any exception, not only a JSONException, counts as a failed print.
                        printSuccess[0] = false;
                    }
                }

            }, "pos/order/prePrint", "shopId="+UserInfoManager.getInstance().getShopId(), "oid="+orderId, "isPrepay=1");

        }
    }
}
