/*
 * Drives the pending-order detail screen: it requests one order's detail and a pre-print through
 * PendOrderModel, passes each result to the DetailView, and closes the loading dialog in every
 * callback. Before dishes are shown, it regroups them into a non-discounted block and a discounted
 * block, each with a tag row before it and a total row after it. mZyhqPrice carries the sum of
 * type 14 and 17 discounts from the discountList callback into that layout, so the layout depends
 * on discountList arriving before pendOrderDetailList. After removeView, new requests are ignored
 * and late callbacks return early.
 */
package net.meldarix.app.shop.pendordertask.presenter;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.pendordertask.PendOrderContract;
import net.meldarix.app.shop.pendordertask.model.PendOrderModel;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 挂单详情
 */
public class PendDetailPresenter implements PendOrderContract.DetailPresenter {

    private PendOrderContract.DetailView detailView;
    private PendOrderModel pendOrderModel;
    /**
     * Sum of the prices of discounts with type 14 or 17 in the latest detail. It is subtracted
     * from the discounted block's total and shown as that block's attr total.
     */
    private double mZyhqPrice = 0;


    public PendDetailPresenter(PendOrderContract.DetailView detailView) {
        this.detailView = detailView;
        pendOrderModel = new PendOrderModel();
    }

    /**
     * 数据解析并展示
     * @param orderId 订单id
     */
    @Override
    public void sendPendDetail(String orderId) {
        if (pendOrderModel != null && detailView != null) {
            detailView.showLoadDialog(R.string.neting);
            pendOrderModel.getPendOrderDetail(orderId, new PendOrderContract.Model.PendDetailCallBack() {
                @Override
                public void pendOrderDetail(Order order) {
                    if (detailView == null) return;
                    detailView.showPendOrderDetail(order);
                    detailView.dismissLoadDialog();
                }

                @Override
                public void pendOrderDetailList(List<ReturnDish> pendDishList) {
                    if (detailView == null) return;
                    if (pendDishList != null) {
                        // filterGoodData rewrites the given list in place and returns that same
                        // list.
                        detailView.showPendOrderDetailList(filterGoodData(pendDishList));
                    }
                    detailView.dismissLoadDialog();
                }

                @Override
                public void errorMessage(String errorMsg) {
                    if (detailView == null) return;
                    detailView.showHttpErrorMsg(errorMsg);
                    detailView.dismissLoadDialog();
                }

                @Override
                public void noPendOrder() {
                    if (detailView == null) return;
                    detailView.showNoPendHint();
                    detailView.dismissLoadDialog();
                }

                @Override
                public void discountList(List<Discount> discountList) {
                    if (detailView == null) return;
                    detailView.getDiscount(discountList);
                    // Reset before summing so a second detail load does not add to the previous
                    // total. Example: type 14 at "5.00" and type 17 at "2.50" give 7.5.
                    mZyhqPrice = 0;
                    if (discountList != null && discountList.size() > 0) {
                        for (int i=0;i<discountList.size();i++) {
                            Discount discount = discountList.get(i);
                            if (discount.getType() == 14 || discount.getType() ==17) {
                                // Prices are strings; a non-numeric price makes Double.parseDouble
                                // throw NumberFormatException here.
                                mZyhqPrice = mZyhqPrice + Double.parseDouble(discount.getPrice());
                            }
                        }
                    }
                    detailView.dismissLoadDialog();
                }
            });
        }
    }

    /**
     * 打印小票
     * @param orderId 订单id
     */
    @Override
    public void sendPrintOrder(String orderId) {
        if (pendOrderModel != null && detailView != null) {
            detailView.showLoadDialog(R.string.neting);
            pendOrderModel.getPrintResult(orderId, new PendOrderContract.Model.PrintOrderCallBack() {
                @Override
                public void printResult(boolean isSuccess) {
                    if (detailView == null) return;
                    detailView.showPrintResult(isSuccess);
                    detailView.dismissLoadDialog();
                }
            });
        }
    }

    @Override
    public void removeView() {
        // Any callback still pending checks detailView and returns, so a closed screen is not
        // touched.
        detailView = null;
        pendOrderModel = null;
    }

    @Override
    public void start() {

    }

    //重新排版list
    private List<ReturnDish> filterGoodData(List<ReturnDish> goodData) {
        List<ReturnDish> discountGoods = new ArrayList<>();//优惠菜品部分
        List<ReturnDish> notDiscountGoods = new ArrayList<>();//将不优惠的菜品放在不优惠部分
        discountGoods.clear();
        notDiscountGoods.clear();

        boolean endGood = false;//结束退菜标识，用于截取正常菜品和退菜菜品
        boolean discountFlag = false;//优惠标识，用来判断套餐是否为优惠的
        // GOOD_GOOD items are placed by their own isDiscount. Every other item follows
        // discountFlag, which a GOOD_PACKAGE item sets from its own isDiscount and which later
        // items keep until the next package. Example: a package with isDiscount 1 followed by two
        // non-package, non-GOOD_GOOD items puts all three in the discounted block.
        for (ReturnDish goods : goodData) {
            //正常菜品
            if (goods.getGoodStatus() == ReturnDish.GOOD_GOOD) {
                if (endGood) {//正常菜品
                    endGood = false;
                }

                if (goods.getIsDiscount() == 1) {//优惠菜品
                    discountGoods.add(goods);
                } else {//不优惠菜品
                    notDiscountGoods.add(goods);
                }

            } else {
                //退菜数据分开
                if (!endGood) {
                    endGood = true;
                }
                //加菜品标记
                if (ReturnDish.GOOD_PACKAGE == goods.getGoodStatus()) {
                    if (goods.getIsDiscount() == 1) {
                        if (!discountFlag) {
                            discountFlag = true;
                        }
                    } else {
                        if (discountFlag) {
                            discountFlag = false;
                        }
                    }
                }

                if (discountFlag) {//优惠菜品
                    discountGoods.add(goods);
                } else {//不优惠菜品
                    notDiscountGoods.add(goods);
                }
            }
        }

        // The model's list is cleared and refilled, non-discounted block first, then discounted
        // block.
        goodData.clear();
        //商品添加标签
        addDishesTagData(goodData,notDiscountGoods,false);
        addDishesTagData(goodData,discountGoods,true);

        return goodData;
    }

    /**
     * Appends a tag row, the group's dishes and a total row to goodData. An empty group adds
     * nothing, not even its tag.
     */
    public void addDishesTagData(List<ReturnDish> goodData,List<ReturnDish> dishes, boolean isDiscount){
        if(dishes.size() > 0){ //没有菜品时不添加标签
            ReturnDish tagDish = new ReturnDish();
            if(isDiscount){ //此标签为优惠类别标签
                tagDish.setGoodId("-10011"); //标签此时为特殊商品 -10011为自定义类别参数
            }else{
                tagDish.setGoodId("-10010"); //标签此时为特殊商品 -10010为自定义类别参数
            }
            goodData.add(tagDish);
            goodData.addAll(dishes);

            //求和
            double tagTotal = 0;
            for (ReturnDish item : dishes) {
                // Only GOOD_GOOD and GOOD_PACKAGE rows are summed, so rows of other status placed
                // after a package are not counted again; rows with status 2, 3 or 4 are left out
                // too.
                if (item.getGoodStatus() == ReturnDish.GOOD_GOOD || item.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {
                    if (item.getStatus() != 4 && item.getStatus() != 2 && item.getStatus() != 3) {
                        tagTotal = tagTotal + Double.parseDouble(item.getItemTotal());
                    }
                }
            }

            //合计
            ReturnDish dishTotal = new ReturnDish();
            dishTotal.setGoodId("-10012"); //此时为特殊商品 -10012为自定义类别参数
            if(isDiscount){
                // Example: a discounted block summing to 30 with mZyhqPrice 7.5 gets an item total
                // of 22.5 and an attr total of 7.5. The other block keeps its plain sum and an
                // attr total of 0.
                tagTotal = tagTotal - mZyhqPrice;
                dishTotal.setAttrTotal(mZyhqPrice);
            }else {
                dishTotal.setAttrTotal(0);
            }
            dishTotal.setItemTotal(CommonUtil.DecimalFormat(tagTotal));
            goodData.add(dishTotal);

        }
    }

}
