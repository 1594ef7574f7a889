/*
 * Fetches a prepaid-mode order's detail over HTTP and reshapes it for the view: the order, a VIP
 * member, goods rows grouped by whether they took part in a discount, and one sorted list that
 * mixes payment rows with discount rows. sendOrderDetail parses everything in back() into
 * one-element arrays and final lists, then updateUI() hands them to the OrderDetailData callback.
 * The private helpers mutate those lists in place in a set order: checkHasData, then
 * sortAndLoadDiscountInfo, then filterGoodData. The edit and discount requests use pos/reverse
 * endpoints when type is 1, and results come back through SF or SuccessCall.
 */
package net.meldarix.app.shop.orderdetailtask.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.orderdetailtask.PrepaidModeCheckOrderDetailContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 先付模式订单详情的数据请求与整理
 */
public class PrepaidModeCheckOrderDetailModel implements PrepaidModeCheckOrderDetailContract.Model {
    /**
     * Last reserve price read by startReverse; it is kept on the instance, so a response without
     * reservePrice returns the value from an earlier call.
     */
    private double reservePrice = 0;

    @Override
    public void sendOrderDetail(String oid, int type, @NonNull OrderDetailData orderDetailData) {
        // One-element arrays and final lists let the anonymous callback write results in back()
        // that updateUI() later reads.
        final Order[] order = {null};
        final boolean[] isZd = {false};//是否做过赠单
        final double[] zdPrice = {0};//赠单金额
        final double[] zdyhqPrice = {0};//赠单优惠券

        // Payment rows followed by discount rows, sorted; it is passed to the view as
        // discountlist.
        final List<Discount> orderAllDiscountsList = new ArrayList<>();
        // Discount rows: parsed server discounts plus the synthetic total, rounding and coupon
        // rows.
        final List<Discount> orderDiscountsList = new ArrayList<>();
        // Payment rows such as reserve price, refunds and each payment channel.
        final List<Discount> orderPayList = new ArrayList<>();
        final List<ReturnDish> goodsData = new ArrayList<>();

        final VipMember[] vipMember = {null};


        String url = "pos/order/showOrderDetail";
        // Type 1 reads a reverse (prepaid online) order; any other value reads a regular order.
        if (type == 1) {
            url = "pos/reverse/showOrderDetail";
        }

        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject response, String errorStr) {
                // When response is null nothing is parsed, and updateUI still reports success if
                // errorStr is empty.
                if (response != null) {


                    try {
                        if (response.has("order")) {
                            order[0] = DetailManager.parseDataOrder(response.getJSONObject("order"));
                        }

                        // Clears rows from any earlier parse before plain goods and then packages
                        // are appended, so plain goods always come first.
                        if (goodsData != null)
                            goodsData.clear();

                        if (response.has("orderDetail")) {
                            JSONObject jsonObject = response.getJSONObject("orderDetail");
                            if (jsonObject.has("goods")) {
                                ArrayList<ReturnDish> returnDishes = DetailManager.parseDataReturnDishsforDatail(
                                        jsonObject.getJSONArray("goods"),
                                        order[0] != null ? order[0].getIsSpecialOrder() : 0);
                                if (returnDishes != null && returnDishes.size() > 0) {
                                    goodsData.addAll(returnDishes);
                                }
                            }
                            if (jsonObject.has("package")) {
                                ArrayList<ReturnDish> returnDishes = DetailManager.packageReturnDishsForDetail(
                                        jsonObject.getJSONArray("package"),
                                        order[0] != null ? order[0].getIsSpecialOrder() : 0);
                                if (returnDishes != null && returnDishes.size() > 0) {
                                    goodsData.addAll(returnDishes);
                                }
                            }
                        }

                        // Without "order" no row can be worked on, so the list is left empty and
                        // back() stops here.
                        if (order[0] == null) {
                            goodsData.clear();
                            return;
                        }
                        // A member is chosen only for VIP orders. The last entry with selected ==
                        // 1 wins, else the first entry, and an empty list gives null. If the
                        // "newVip" key is missing, the holder stays null.
                        if (order[0].getIsVip() != 0) {
                            if (response.has("newVip")) {
                                List<VipMember> vips = VipMember.parseVips(response, "newVip");
                                if (vips != null && vips.size() > 0) {
                                    for (VipMember vm : vips) {
                                        if (vm != null && vm.getSelected() == 1) {
                                            vipMember[0] = vm;
                                        }
                                    }

                                    if (vipMember[0] == null) {
                                        vipMember[0] = vips.get(0);
                                    }
                                } else {
                                    vipMember[0] = null;
                                }
                            }
                        } else {
                            vipMember[0] = null;
                        }

                        //解析优惠公共方法
                        if (response.has("discount")) {
                            JSONArray disArray = response.getJSONArray("discount");
                            List<Discount> disList = new ArrayList<>();
                            for (int i = 0; i < disArray.length(); i++) {
                                Discount discount = new Discount();
                                JSONObject object = disArray.getJSONObject(i);
                                if (object.has("name")) {
                                    discount.setName(object.getString("name"));
                                }
                                if (object.has("type")) {
                                    discount.setType(object.getInt("type"));
                                }
                                if (object.has("discount")) {
                                    discount.setDiscount(object.getString("discount"));
                                }
                                if (object.has("price")) {
                                    discount.setPrice(object.getString("price"));
                                }

                                //设置优惠细节是一级还是二级 基本都是二级
                                discount.setLevel(2);
                                //设置优惠类型赠单的情况
                                if (discount.getType() == 2) {
                                    discount.setSort(6);
                                }


                                if (discount.getType() == 9 || discount.getType() == 14) {
                                    discount.setSort(5);

                                }

                                if (discount.getType() == 16 || discount.getType() == 17) {
                                    discount.setLevel(1);
                                    discount.setSort(7);

                                }

                                //设置系统优惠的情况

                                if (discount.getType() == 10 || discount.getType() == 11 ||
                                        discount.getType() == 12 || discount.getType() == 13
                                        || discount.getType() == 15)
                                    discount.setSort(4);

                                if (discount.getSort() == 10010) {
                                    discount.setSort(2);
                                }


                                disList.add(discount);

                            }

                            // The list is replaced only when the response has a "discount" key;
                            // otherwise it stays empty.
                            orderDiscountsList.clear();
                            orderDiscountsList.addAll(disList);

                        }

                        // orderDiscountsList 订单优惠
                        // orderPayList  支付方式
                        checkHasData(orderDiscountsList, "优惠总计", order[0].getDiscountPrice(), 1, 1, 10010);
                        checkHasData(orderDiscountsList, "系统取整", order[0].getBitPrice(), 8, 1, 10014);

                        //预付金额 微信退款金额
                        checkHasData(orderPayList, "预付款金额", "" + order[0].getReservePrice(), 9, 2, 10012);
                        // Reserve amounts are doubles turned into text, so zero becomes "0.0",
                        // parses to 0 and drops the row.
                        checkHasData(orderPayList, "微信退款金额", "" + order[0].getReserveReturnPrice(), 10, 2, 10013);
                        //订单支付结算
                        checkHasData(orderPayList, "现金", order[0].getCash(), 11);
                        checkHasData(orderPayList, "银行卡", order[0].getBank(), 12);
                        checkHasData(orderPayList, "会员支付", order[0].getVip(), 13);
                        checkHasData(orderPayList, "微信支付", order[0].getWx(), 14);
                        // The WeChat and Alipay channel rows share sort 14, so their relative
                        // order depends on the sort that Discount defines.
                        checkHasData(orderPayList, "中信微信支付", order[0].getZx_wx(), 14);
                        checkHasData(orderPayList, "支付宝支付", order[0].getAli(), 14);
                        checkHasData(orderPayList, "中信支付宝支付", order[0].getZx_ali(), 14);
                        checkHasData(orderPayList, "其他支付", order[0].getOther(), 15);

                        // Must run after the checkHasData calls: it reads the final discount rows,
                        // sums the gift-order and coupon amounts, and builds the combined list.
                        sortAndLoadDiscountInfo(isZd, zdPrice, zdyhqPrice, orderAllDiscountsList, orderDiscountsList, orderPayList);

                        //过滤数据
                        filterGoodData(zdyhqPrice, goodsData);

                    } catch (JSONException e) {
                        // A parse error leaves the holders as far as they were filled, and the
                        // outcome is still decided only by errorStr in updateUI.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void updateUI(int code, String errorStr) {
                // Success depends only on an empty errorStr, so the view can receive a null order
                // and empty lists.
                if (errorStr.equals("")) {
                    orderDetailData.success(order[0], isZd[0], zdPrice[0], orderAllDiscountsList, goodsData, vipMember[0], orderDiscountsList, orderPayList);
                } else {
                    orderDetailData.failure(errorStr);
                }
            }
        }, url, "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "isPay=1");
    }

    @Override
    public void sendOptionNet(ReturnDish dish, int type, int option, String num, String reason, @NonNull SF callback) {
        String url = "pos/order/editOrderDetail";
        if (type == 1) {
            url = "pos/reverse/editOrderDetail";
        }
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject response, String errorStr) {

            }

            @Override
            public void updateUI(int code, String errorStr) {
                if (errorStr.equals("")) {
                    callback.success();
                } else {
                    callback.failure(errorStr);
                }
            }
        }, url, "shopId=" + UserInfoManager.getInstance().getShopId(), "odid=" + dish.getOdid(), "oid=" + dish.getOid(), "option=" + option, "status=" + dish.getSendStatus(), "num=" + num, "reason=" + reason);
    }

    /**
     * 预付订单 退款界面点击折扣
     *
     * @param discount
     * @param callback
     */
    @Override
    public void sendeDiscountNet(ReturnDish discount, int type, String percent, @NonNull SF callback) {
        String url = "pos/order/discountOne";
        if (type == 1) {
            url = "pos/reverse/discountOne";
        }
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject response, String errorStr) {

            }

            @Override
            public void updateUI(int code, String errorStr) {
                if (errorStr.equals("")) {
                    callback.success();
                } else {
                    callback.failure(errorStr);
                }
            }
        }, url, "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + discount.getOid(), "odid=" + discount.getOdid(), "percent=" + percent);
    }

    /**
     * 退款成功之后打印小票
     *
     * @param oid
     */
    @Override
    public void sendPrintOrder(String oid, @NonNull SF callback) {
        // Holds the print result between back() and updateUI(). It starts false, so a response
        // without "res" reports a print failure.
        final boolean[] isSuccess = {false};
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject response, String errorStr) {
                if (response != null) {
                    // A missing key, a non-boolean "res" or any other exception all leave the
                    // result false.
                    try {
                        if (response.has("res")) {
                            boolean res = response.getBoolean("res");
                            if (res) {
                                isSuccess[0] = true;
                            } else {
                                isSuccess[0] = false;
                            }
                        }
                    } catch (Exception e) {
                        isSuccess[0] = false;
                    }

                } else {
                    isSuccess[0] = false;
                }
            }

            @Override
            public void updateUI(int code, String errorStr) {
                // A transport error takes priority over the print flag, and its message is passed
                // through unchanged.
                if ("".equals(errorStr)) {
                    if (isSuccess[0]) {
                        callback.success();
                    } else {
                        callback.failure("打印失败！");
                    }
                } else {
                    callback.failure(errorStr);
                }
            }
        }, "pos/order/prePrint", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "isPrepay=1");
    }

    /**
     * 过滤退款界面的数据显示 分为 有效部分和无效部分
     *
     * @param discountPrice
     * @param goodsData
     */
    private void filterGoodData(double[] discountPrice, List<ReturnDish> goodsData) {
        List<ReturnDish> effectData = new ArrayList<>();
        List<ReturnDish> yeffectData = new ArrayList<>();

        effectData.clear();
        yeffectData.clear();
        if (goodsData != null && goodsData.size() > 0) {
            //当前套餐是否参与了优惠
            boolean isY = false;
            //是否处于非单品数据中
            boolean isN = false;
            for (ReturnDish data : goodsData) {
                if (data.getGoodStatus() == ReturnDish.GOOD_GOOD) {

                    if (isN == true) {
                        isN = false;
                    }

                    //判断是否参加了优惠
                    if (data.getIsDiscount() == 1) {
                        effectData.add(data);
                    } else {
                        yeffectData.add(data);
                    }

                } else {
                    if (isN == false) {
                        isN = true;
                    }

                    if (ReturnDish.GOOD_PACKAGE == (data.getGoodStatus())) {
                        if (data.getIsDiscount() == 1) {
                            if (isY == false) {
                                isY = true;
                            }
                        } else {
                            if (isY == true) {
                                isY = false;
                            }
                        }
                    }

                    if (isY) {
                        effectData.add(data);
                    } else {
                        yeffectData.add(data);
                    }
                }
            }
            // The source list is cleared only after both groups are built, because the loop above
            // iterates over it.
            goodsData.clear();

            addDishesTagData(discountPrice, goodsData, yeffectData, false);

            addDishesTagData(discountPrice, goodsData, effectData, true);

        }
    }

    /**
     * 添加菜品标题和结束标志
     *
     * @param goodsData
     * @param data
     */
    public void addDishesTagData(double[] discountPrice, List<ReturnDish> goodsData, List<ReturnDish> data, boolean isDiscount) {
        if (data.size() > 0) {
            ReturnDish dish = new ReturnDish();
            if (isDiscount) {
                dish.setGoodId("-10011");
            } else {
                dish.setGoodId("-10010");
            }
            goodsData.add(dish);
            goodsData.addAll(data);
            //添加合计 数据
            double total = 0;
            for (ReturnDish d : data) {
                // Only goods and package header rows are summed, so package child rows add
                // nothing. Rows with status 2, 3 or 4 are skipped, and an unparsable itemTotal
                // adds nothing.
                if (d.getGoodStatus() == ReturnDish.GOOD_GOOD || d.getGoodStatus() == ReturnDish.GOOD_PACKAGE)
                    //跳过状态 2帐单已取消,3申请退菜中,4已退菜
                    if (d.getStatus() != 4 && d.getStatus() != 2 && d.getStatus() != 3) {
                        try {
                            total += Double.parseDouble(d.getItemTotal());
                        } catch (Exception e) {
                            CommonUtil.debug("123===", "先付模式查看详情界面 -- > addDishesTagData -- >> double转换异常");
                            e.printStackTrace();
                        }
                    }
            }

            ReturnDish d = new ReturnDish();
            d.setGoodId("-10012");
            // For the discounted group the discount amount is subtracted and also kept in
            // attrTotal. For example, items of 30 and 20 with a discount of 5 give a total of 45
            // and attrTotal 5. The other group keeps attrTotal 0.
            if (isDiscount) {//有效数据
                total = total - discountPrice[0];
                d.setAttrTotal(discountPrice[0]);
            } else {
                d.setAttrTotal(0.0);
            }

            d.setItemTotal(CommonUtil.DecimalFormat(total));


            goodsData.add(d);

        }
    }


    /**
     * 整理排序优惠
     *
     * @param isZd
     * @param zdPrice
     * @param zdyhqPrice
     * @param orderAllDiscountsList
     * @param orderDiscountsList
     * @param orderPayList
     */
    private void sortAndLoadDiscountInfo(boolean[] isZd, double[] zdPrice, double[] zdyhqPrice, List<Discount> orderAllDiscountsList,
                                         List<Discount> orderDiscountsList, List<Discount> orderPayList) {


        orderAllDiscountsList.clear();
        if (orderPayList.size() > 0) {
            orderAllDiscountsList.addAll(orderPayList);
        }

        //处理优惠公共数据
        isZd[0] = false;
        zdPrice[0] = 0;
        zdyhqPrice[0] = 0;
        boolean isAddLine = false;
        if (orderDiscountsList.size() > 0) {
            for (int i = 0; i < orderDiscountsList.size(); i++) {
                Discount discount = orderDiscountsList.get(i);
                if (discount.getType() == 10 || discount.getType() == 11 ||
                        discount.getType() == 12 || discount.getType() == 13
                        || discount.getType() == 15) {
                    isAddLine = true;

                } else if (discount.getType() == 14 || discount.getType() == 17) {
                    if (discount.getType() == 14)
                        isAddLine = true;

                    try {
                        zdyhqPrice[0] += Double.parseDouble(discount.getPrice());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (discount.getType() == 2 || discount.getType() == 9 || discount.getType() == 16) {

                    if (discount.getType() == 9) {
                        isAddLine = true;
                    }
                    isZd[0] = true;
                    try {
                        zdPrice[0] += Double.parseDouble(discount.getPrice());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }


            }
        }

        if (isAddLine) {
            // Type 10011 skips the amount check, so the coupon row is added or updated with price
            // "0.0", sort 3 and level 2.
            checkHasData(orderDiscountsList, "优惠券", "", 3, 2, 10011);
        } else {
            deleltListData(orderDiscountsList, "优惠券");
        }

        orderAllDiscountsList.addAll(orderDiscountsList);
        // Collections.sort uses Discount's own ordering, which merges payment and discount rows by
        // that comparison.
        Collections.sort(orderAllDiscountsList);


    }


    /**
     * Uses level 1 and type 0.
     */
    private void checkHasData(List<Discount> orderDiscountsList, String title, String s, int sort) {
        //是否有参与支付
        checkHasData(orderDiscountsList, title, s, sort, 1);
    }

    /**
     * 是否有参与支付
     *
     * @param orderDiscountsList
     * @param title
     * @param s
     * @param sort
     */
    private void checkHasData(List<Discount> orderDiscountsList, String title, String s, int sort, int level) {

        //是否有参与支付
        checkHasData(orderDiscountsList, title, s, sort, level, 0);
    }

    /**
     * A name already present only has its price rewritten, keeping its earlier sort, level and
     * type. The price is stored as text from the parsed double, so "12.50" becomes "12.5".
     */
    private void checkHasData(List<Discount> orderDiscountsList, String name, String s, int sort, int level, int type) {

        double priceV = 0;
        // Only the 10011 coupon row is exempt from the blank and zero checks; every other call
        // removes its row instead of storing zero.
        if (10011 != type) {//单独判断价格是否正确
            //判断s是否为空
            if (s == null || s.trim().equals("")) {
                deleltListData(orderDiscountsList, name);
                return;
            }

            //类型转换
            try {
                priceV = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                CommonUtil.debug("123===", "checkHasData--->>>价格转换异常-->" + e.toString());
                priceV = 0.0f;
            }

            if (priceV == 0) {
                deleltListData(orderDiscountsList, name);
                return;
            }
        }

        //查看里面是否存在过
        for (int i = 0; i < orderDiscountsList.size(); i++) {
            Discount dis = orderDiscountsList.get(i);
            if (dis.getName().equals(name)) {
                dis.setPrice("" + priceV);
                return;
            }
        }

        Discount discount = new Discount();
        discount.setName(name);
        discount.setPrice("" + priceV);
        discount.setSort(sort);
        discount.setLevel(level);
        discount.setType(type);
        //加入一个
        orderDiscountsList.add(discount);
    }

    /**
     * 检测删除数据
     *
     * @param orderDiscountsList
     * @param name
     */
    private void deleltListData(List<Discount> orderDiscountsList, String name) {
        // Removes every row with the name. Stepping i back rechecks the element that shifted into
        // the freed index.
        for (int i = 0; i < orderDiscountsList.size(); i++) {
            Discount dis = orderDiscountsList.get(i);
            if (dis.getName().equals(name)) {
                orderDiscountsList.remove(i);
                i--;
            }
        }
    }

    @Override
    public void startReverse(String oid, SuccessCall successCall) {
        // With a null or empty oid no request is sent and neither callback runs.
        if (oid != null && !oid.equals("")) {
            CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                @Override
                public void back(JSONObject response, String errorStr) {
                    try {
                        if (response != null) {
                            if (response.has("order")) {
                                JSONObject object = response.getJSONObject("order");
                                if (object.has("reservePrice")) {
                                    reservePrice = object.getDouble("reservePrice");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void updateUI(int code, String errorStr) {
                    // Unlike the other requests, success here is decided by code == 0 rather than
                    // by an empty errorStr.
                    if (code == 0) {
                        successCall.successCall(reservePrice);
                    } else {
                        successCall.failureCall(errorStr);
                    }
                }
            }, "pos/reverse/startReverse", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid);
        }
    }


}
