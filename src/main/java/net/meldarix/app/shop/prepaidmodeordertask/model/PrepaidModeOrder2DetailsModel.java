/*
 * Loads one prepaid-mode order's detail from the server and reshapes it for display, and sends a
 * request to print that order. The detail path runs in a fixed order: the HTTP callback parses the
 * order, dish, VIP, payment and discount data. It then adds or removes summary discount rows,
 * totals the discount prices and rebuilds the dish list into titled sections with subtotal rows.
 * The result reaches the caller through successData or failureData.
 */
package net.meldarix.app.shop.prepaidmodeordertask.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.prepaidmodeordertask.PrepaidModeOrder2DetailsContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidModeOrder2DetailsModel implements PrepaidModeOrder2DetailsContract.Model{
    /**
     * Requests pos/order/getHistoryOrderDetail for the current shop and this orderId. back parses
     * the reply into the local holders, and updateUI passes their current values to orderData:
     * successData when net is empty, failureData(net) otherwise.
     */
    @Override
    public void setRequesetDetail(String orderId, @NonNull final OrderData orderData) {
        // These are single-element arrays and final lists because the anonymous callback may only
        // capture effectively final locals. Any part missing from the reply keeps its starting
        // value (null, false, 0 or an empty list) when it is handed to orderData.
        final VipMember[] vipMember = {null};
        final List<Discount> orderAllDiscountsList = new ArrayList<>();
        final List<Discount> orderDiscountsList = new ArrayList<>();//订单优惠
        final List<Pay> orderPayList = new ArrayList<>();//支付
        final List<ReturnDish> goodsData = new ArrayList <>();
        final Order order[] = {null};

        final boolean isZd[] = {false};
        // sortAndLoadDiscountInfo resets and fills these totals: zdPrice sums the prices of types
        // 2, 9 and 16, and zdyhqPrice sums types 14 and 17. Only zdyhqPrice is used again, for the
        // discounted section's subtotal row.
        final double zdPrice[] = {0};//折单
        final double zdyhqPrice[] = {0};//折单优惠券
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject res, String result) {
                if (res != null) {
                    try {
                        //订单信息
                        if (res.has("order")) {
                            JSONObject orderObj = res.getJSONObject("order");
                            order[0] = DetailManager.parseDataOrder(orderObj);
                        }
                        //菜品信息
                        if (null != goodsData) goodsData.clear();
                        if (res.has("orderDetail")) {
                            JSONObject detailOrder = res.getJSONObject("orderDetail");
                            if (detailOrder.has("goods")) {
                                JSONArray goodsAry = detailOrder.getJSONArray("goods");
                                // The order's isSpecialOrder flag, or 0 when no order was parsed,
                                // is passed to the dish parsers. Plain goods are appended before
                                // package rows, and filterGoodData keeps that relative order
                                // inside each section.
                                ArrayList<ReturnDish> dishs = DetailManager.parseDataReturnDishsforDatail(goodsAry,order[0] != null ? order[0].getIsSpecialOrder(): 0);
                                if (null != dishs && dishs.size() > 0) {
                                    goodsData.addAll(dishs);
                                }
                            }
                            if (detailOrder.has("package")) {
                                JSONArray packageAry = detailOrder.getJSONArray("package");
                                ArrayList<ReturnDish> dishs = DetailManager.packageReturnDishsForDetail(packageAry,order[0] != null ? order[0].getIsSpecialOrder(): 0);
                                if (null != dishs && dishs.size() > 0) {
                                    goodsData.addAll(dishs);
                                }
                            }
                        }
                        // order[0] stays null when the response has no "order" object, so it is
                        // checked here and below before use.
                        if (order[0] != null && order[0].getIsVip() != 0 && res.has("newVip")) {
                            // A member whose selected is 1 wins, and if several are selected the
                            // last one in the list is kept. When none is selected, the first
                            // element is used.
                            List<VipMember> vips = VipMember.parseVips(res, "newVip");
                            if (null != vips && vips.size() > 0) {
                                for (VipMember vip: vips) {
                                    if (null != vip) {
                                        if (vip.getSelected() == 1) vipMember[0] = vip;
                                    }
                                }
                                if (null == vipMember[0]) vipMember[0] = vips.get(0);
                            } else vipMember[0] = null;
                        } else vipMember[0] = null;
                        //支付方式
                        if (res.has("payList")) {
                            // The pay list is replaced only when parsing returns a list; otherwise
                            // it stays empty.
                            ArrayList<Pay> payList = DetailManager.parseDataPayforOrder(res.getJSONArray("payList"));
                            if (null != payList ) {
                                orderPayList.clear();
                                orderPayList.addAll(payList );
                            }
                        }
                        //优惠券、折单
                        if (res.has("discount")) {
                            JSONArray discountAry = res.getJSONArray("discount");
                            List<Discount> discounts = new ArrayList<>();
                            // Each discount copies whichever of name, type, discount and price are
                            // present, then gets level 2 and a sort chosen by type. For example,
                            // type 2 gives sort 6, types 9 and 14 give 5, types 16 and 17 give
                            // level 1 with sort 7, and types 10 to 13 and 15 give 4.
                            for (int j = 0; j < discountAry.length(); j++) {
                                Discount discount = new Discount();
                                JSONObject disObj = discountAry.getJSONObject(j);
                                if (disObj.has("name")) {
                                    discount.setName(disObj.getString("name"));
                                }
                                if (disObj.has("type")) {
                                    discount.setType(disObj.getInt("type"));
                                }
                                if (disObj.has("discount")) {
                                    discount.setDiscount(disObj.getString("discount"));
                                }
                                if (disObj.has("price")) {
                                    discount.setPrice(disObj.getString("price"));
                                }
                                //折单优惠券
                                discount.setLevel(2);
                                if (discount.getType() == 2) {//直接折扣
                                    discount.setSort(6);
                                }
                                if (discount.getType() == 9 ||
                                        discount.getType() == 14) {
                                    discount.setSort(5);
                                }
                                if (discount.getType() == 16 ||discount.getType() == 17) {//特惠
                                    discount.setLevel(1);
                                    discount.setSort(7);
                                }
                                if( discount.getType() == 10 ||
                                        discount.getType() == 11 ||
                                        discount.getType() == 12 ||
                                        discount.getType() == 13 ||
                                        discount.getType() == 15) {
                                    discount.setSort(4);
                                }
                                // A discount whose sort is still 10010 after the type rules is
                                // given sort 2.
                                if (discount.getSort() == 10010) discount.setSort(2);
                                //优惠明细（折单 、 优惠券）
                                discounts.add(discount);
                            }
                            // orderDiscountsList is replaced only when the reply has a discount
                            // array; otherwise it stays empty.
                            orderDiscountsList.clear();
                            orderDiscountsList.addAll(discounts);
                        }

                        // These calls add or refresh a named summary row only when the order's
                        // price parses to a nonzero number. A null price (no order) or a zero
                        // price removes any row with that name. For example, a discountPrice of
                        // "12.50" yields a row priced "12.5" with sort 1, level 1 and type 10010.
                        checkHasData(orderDiscountsList,"优惠总计", order[0] != null ? order[0].getDiscountPrice() : null, 1, 1,10010);
                        checkHasData(orderDiscountsList,"系统取整", order[0] != null ? order[0].getBitPrice() : null, 8, 1,10014);

                        // orderAllDiscountsList is the output here: it is cleared and refilled
                        // with a sorted copy. orderDiscountsList only gains or loses the 优惠券 row
                        // and keeps its order. This call follows the summary rows so that the copy
                        // includes them.
                        sortAndLoadDiscountInfo(isZd, zdPrice, zdyhqPrice,orderAllDiscountsList,orderDiscountsList,orderPayList);

                        // This must run after sortAndLoadDiscountInfo, because it reads the
                        // zdyhqPrice total computed there.
                        filterGoodData(zdyhqPrice , goodsData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void updateUI(int resultCode, String net) {
                if ("".equals(net)) {
                    orderData.successData(order[0],isZd[0],zdPrice[0],orderAllDiscountsList,goodsData,vipMember[0],orderDiscountsList,orderPayList);
                } else {
                    orderData.failureData(net);
                }
            }
        },"pos/order/getHistoryOrderDetail",  "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + orderId);
    }

    /**
     * Asks shop/Statistics/printOrderDetail to print this order in prepaid mode and reports the
     * result through printOrderCallback.
     */
    @Override
    public void sendPrintOrder(String orderId, @NonNull final SF printOrderCallback) {
        final boolean[] isSuccess = {false};
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject res, String result) {
                if (res != null) {
                    try {
                        // Success requires "data" to be the boolean true. A missing key leaves the
                        // flag at its initial false, and a non-boolean value throws and sets it to
                        // false.
                        if (res.has("data")) {
                            if (res.getBoolean("data")) {
                                isSuccess[0] = true;
                            } else isSuccess[0] = false;
                        }
                    } catch (Exception e) {
                        isSuccess[0] = false;
                    }
                } else isSuccess[0] = false;
            }

            @Override
            public void updateUI(int resultCode, String net) {
                // An empty net string means the request itself succeeded. A false result then
                // becomes the fixed 打印失败！ message, while a network problem passes net through
                // unchanged.
                if ("".equals(net)) {
                    if (isSuccess[0]) {
                        printOrderCallback.success();
                    } else printOrderCallback.failure("打印失败！");
                } else {
                    printOrderCallback.failure(net);
                }
            }
        },"shop/Statistics/printOrderDetail",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid="+orderId,
                "isPrepay=1");
    }


    //将普通商品 与 直接折扣及其内部商品分类出来
    private void filterGoodData(double[] zdyhqPrice, List<ReturnDish> goodsData) {
        // Splits the dishes into a plain section and a direct-discount section, then rebuilds
        // goodsData with the plain section first.
        final List<ReturnDish> goodsDataFilter = new ArrayList<>();//清单
        final List<ReturnDish> discountDataFilter = new ArrayList<>();//直接折扣
        discountDataFilter.clear();
        goodsDataFilter.clear();
        final boolean[] isYY = {false};
        final boolean[] isZK = {false};
        // A GOOD_GOOD row is routed by its own isDiscount. A package row sets isZK from its
        // isDiscount, and every other row follows the isZK of the last package row seen. For
        // example, package P with isDiscount 1, its children c1 and c2, then plain good g with
        // isDiscount 0 gives P, c1 and c2 in the discount section and g in the plain section.
        for (ReturnDish dish : goodsData) {
            if (dish.getGoodStatus() == ReturnDish.GOOD_GOOD) {
                isYY[0] = false;
                if (dish.getIsDiscount() == 1 ) {//直接折扣
                    discountDataFilter.add(dish);
                } else {//普通商品
                    goodsDataFilter.add(dish);
                }
                continue;
            }
            if( !isYY[0] ) isYY[0] = true;
            //套餐
            if( ReturnDish.GOOD_PACKAGE == dish.getGoodStatus() ) {
                if (1 == dish.getIsDiscount()) {//直接折扣
                    if (!isZK[0]) isZK[0] = true;
                } else {//普通商品
                    if (isZK[0]) isZK[0] = false;
                }
            }
            if (isZK[0]) discountDataFilter.add(dish);//直接折扣
            else goodsDataFilter.add(dish);//普通商品
        }
        // goodsData is the same list the caller passes to successData, so it is cleared and
        // refilled in place rather than replaced.
        goodsData.clear();
        addDishesTagData(zdyhqPrice,goodsData, goodsDataFilter,false);
        addDishesTagData(zdyhqPrice,goodsData, discountDataFilter,true);
    }

    /**
     *  添加列表标题并计算 实际付款
     * @param goodsData 商品列表
     * @param goodsDataFilter 需要添加的商品列表
     * @param isDis 是否是直接折扣
     */
    public void addDishesTagData(double[] zdyhqPrice, List<ReturnDish> goodsData, List<ReturnDish> goodsDataFilter, boolean isDis) {
        // An empty group adds nothing, not even its title row. Otherwise the group is written as a
        // title row (goodId -10010 for plain or -10011 for discount), then its dishes, then a
        // -10012 subtotal row.
        if (goodsDataFilter.size() > 0) {
            ReturnDish returnDish = new ReturnDish();// -10010 普通商品  ||  -10011 特惠清单
            if (isDis) returnDish.setGoodId("-10011");
            else returnDish.setGoodId("-10010");
            goodsData.add(returnDish);
            goodsData.addAll(goodsDataFilter);
            double price = 0;
            for (ReturnDish dish : goodsDataFilter) {
                // Only GOOD_GOOD and GOOD_PACKAGE rows count toward the subtotal, and rows with
                // status 2, 3 or 4 are skipped. A row whose itemTotal does not parse is logged and
                // left out.
                if ((dish.getGoodStatus() != ReturnDish.GOOD_GOOD && dish.getGoodStatus() != ReturnDish.GOOD_PACKAGE) ||
                        dish.getStatus() == 4 ||
                        dish.getStatus() == 2 ||
                        dish.getStatus() == 3)
                    continue;
                try {
                    price += Double.parseDouble(dish.getItemTotal());
                } catch (Exception e) {
                    CommonUtil.debug("123===", "先付模式查看详情界面 -- > addDishesTagData -- >> double转换异常");
                    e.printStackTrace();
                }
            }
            ReturnDish rdish = new ReturnDish();
            rdish.setGoodId("-10012");
            // In the discount section the coupon total is subtracted and stored in attrTotal. For
            // example, rows of 30 and 20 with zdyhqPrice 5 give itemTotal from DecimalFormat(45.0)
            // and attrTotal 5.0. The plain section stores attrTotal 0.0.
            if (isDis) {
                price -= zdyhqPrice[0];
                rdish.setAttrTotal(zdyhqPrice[0]);
            } else {
                rdish.setAttrTotal(0.0);
            }
            rdish.setItemTotal(CommonUtil.DecimalFormat(price));
            goodsData.add(rdish);
        }
    }

    /*
     * 根据数据，
     * 填充折单和优惠券的数据
     * */
    private void sortAndLoadDiscountInfo(boolean[] isZD, double[] zdPrice, double[] zdyhqPrice,
                                         List<Discount> orderDiscountsListData,
                                         List<Discount> discounts,
                                         List<Pay> payListData
    ) {
        // The output list and all three totals are reset first, so repeated calls do not
        // accumulate.
        orderDiscountsListData.clear();
        boolean isYHQ = false;
        isZD[0] = false;
        zdPrice[0] = 0;
        zdyhqPrice[0] = 0;

        if (discounts.size() > 0) {
            isYHQ = false;
            // Types 10 to 13 and 15 only mark that a coupon exists. Types 14 and 17 add their
            // price to zdyhqPrice, and only 14 marks a coupon. Types 2, 9 and 16 set isZD and add
            // to zdPrice, and only 9 marks a coupon. A price that fails to parse is skipped. For
            // example, type 14 at "5" and type 2 at "10" give zdyhqPrice 5, zdPrice 10 and a 优惠券
            // row.
            for( int j = 0 ; j < discounts.size();j++ ){//优惠券
                Discount discount = discounts.get(j);
                if(
                        discount.getType() == 10 ||
                                discount.getType() == 11 ||
                                discount.getType() == 12 ||
                                discount.getType() == 13 ||
                                discount.getType() == 15){
                    if (!isYHQ) isYHQ = true;//折单优惠券
                }
                else if (discount.getType() == 14 || discount.getType() ==17) {//优惠券
                    if(discount.getType()==14) isYHQ = true;
                    try{
                        zdyhqPrice[0] += Double.parseDouble(discount.getPrice());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (discount.getType() == 2 || discount.getType() == 9  || discount.getType() == 16) {//折单
                    if(discount.getType()==9 )isYHQ = true;
                    isZD[0] = true;

                    try {
                        zdPrice[0] += Double.parseDouble(discount.getPrice());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
        if(isYHQ)  {
            // Type 10011 makes checkHasData skip its price checks, so the 优惠券 row is added with
            // price "0.0", or an existing row is reset to that price.
            checkHasData(discounts, "优惠券", "", 3,2,10011);
        }
        else {
            deleltListData(discounts,"优惠券");
        }

        orderDiscountsListData.addAll(discounts);
        // Collections.sort needs Discount to be Comparable, and the resulting order is whatever
        // its compareTo defines.
        Collections.sort(orderDiscountsListData);
    }

    //检查是否有数据不添加
    private void checkHasData(List<Discount> orderDiscountsList,String name,String price,int sort){
        // Delegates with level 1.
        checkHasData(orderDiscountsList,name,price,sort,1);
    }
    //检查是否有数据不添加
    private void checkHasData(List<Discount> orderDiscountsList,String name,String price,int sort,int level){
        // Delegates with type 0.
        checkHasData(orderDiscountsList,name,price,sort,level,0);
    }
    //检查是否有数据不添加
    private void checkHasData(List<Discount> orderDiscountsList, String name, String price, int sort, int level,int type) {
        // This if has no braces and governs only the blank-price check below. Type 10011 goes
        // straight on, while any other type with a null or blank price loses its named rows and
        // returns.
        if(10011 != type)
        if (price==null || price.trim().equals("") ){//没有价格，跳过显示
            deleltListData(orderDiscountsList,name);
            return;
        }
        double price_yhq = 0;
        // A price that fails to parse stays 0 and is treated like a zero price, so the named rows
        // are removed.
        if(10011 != type) {
            try {

                price_yhq = Double.parseDouble(price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                CommonUtil.debug("123===", "checkHasData--->>>价格转换异常-->" + e.toString());
            }
            if (price_yhq == 0) {//没有价格，跳过显示
                deleltListData(orderDiscountsList,name);
                return;
            }
        }
        boolean isHave = false;
        // Only the first row with the same name is updated, and only its price changes; its sort,
        // level and type stay as they were. The stored price is the parsed double as text, so
        // "12.50" becomes "12.5".
        for (int j = 0; j < orderDiscountsList.size(); j++) {//查询是否已存在
            Discount discount2 = orderDiscountsList.get(j);
            if (discount2.getName().equals(name)) {//存在刷新
                discount2.setPrice(""+price_yhq);
                isHave = true;
                break;
            }
        }
        if (!isHave) {
            Discount mDiscount = new Discount();
            mDiscount.setName(name);
            mDiscount.setPrice(""+price_yhq);
            mDiscount.setSort(sort);
            mDiscount.setLevel(level);
            mDiscount.setType(type);
            orderDiscountsList.add(mDiscount);
        }
    }
    //删除列表数据
    private void deleltListData(List<Discount> orderDiscountsList,String name){
        // Decrementing j after a removal makes the loop re-check the element that shifted into
        // slot j, so every row with that name is removed.
        for( int j = 0 ; j < orderDiscountsList.size();j++ ){
            Discount discount2 = orderDiscountsList.get(j);
            if (discount2.getName().equals(name)) {//存在删除
                orderDiscountsList.remove(j);
                j--;
            }
        }
    }

}
