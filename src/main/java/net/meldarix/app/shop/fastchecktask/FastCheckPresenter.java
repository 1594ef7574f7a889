/*
 * Drives the reverse-checkout screen: it asks FastCheckModel for order detail, discount, service
 * and payment actions and forwards the results to the View. sendOrderDetail records the order id,
 * keeps the returned dishes and the order's other-payment entries, and reorders the discount list
 * into header rows and groups before passing it on. A successful discount or service change
 * reloads the detail for the recorded id, so sendOrderDetail must run before those calls. The
 * other-payment getters merge the order's amounts into the payment methods read from SQLManager
 * and total them.
 */
package net.meldarix.app.shop.fastchecktask;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;

public class FastCheckPresenter implements FastCheckContract.Presenter {
    private FastCheckContract.View mView;
    private FastCheckModel mModel;

    /**
     * Id from the last sendOrderDetail; discount and service successes reload this id, not the oid
     * they were called with.
     */
    private String mOid;
    private List<ReturnDish> returnDishes;
    private ArrayList<Pay> payList = new ArrayList<>();
    private double otherPayMoney = 0;
    /**
     * Other-payment entries: set from the order in sendOrderDetail and replaced by the database
     * list in getAllPays; payList is the reused output list of getOtherPays.
     */
    private ArrayList<Pay> pays;

    public FastCheckPresenter(FastCheckContract.View view) {
        mModel = new FastCheckModel();
        this.mView = view;
    }

    @Override
    public void removeView() {
        mView = null;
        mModel = null;
    }

    @Override
    public void start() {

    }

    @Override
    public void sendOrderDetail(String orderId) {
        this.mOid = orderId;
        if (mView != null) {
            mView.showLoadDialog(R.string.neting);
        }
        if (mModel != null) {
            mModel.sendOrderDetail(orderId, new FastCheckContract.Model.OrderDetailData() {
                @Override
                public void success(Order o, List<Discount> list, List<ReturnDish> goodsData) {
                    returnDishes = goodsData;
                    String priceTotal = "";
                    // With no order, priceTotal stays "" and pays keeps its earlier value; pays is
                    // also kept when the order has no other-pay list.
                    if (o != null) {
                        if (o.getOtherPay() != null) {
                            pays = o.getOtherPay();
                        }
                        priceTotal = o.getDiscountPrice();
                    }
                    int itemCount = 0;
                    if (list != null) {
                        // All four pieces are taken from list before it is cleared, because the
                        // list is then refilled in display order.
                        List<Discount> group = Discount.cateListData(list, 0);
                        List<Discount> dishCount = Discount.cateListData(list, 1);
                        Discount coupon = Discount.discountVoucher(list);
                        Discount brandy = Discount.discountSpecial(list);
                        list.clear();
                        Discount holeTotal = new Discount();
                        holeTotal.setName("优惠总计");
                        holeTotal.setPrice(priceTotal);
                        holeTotal.setType(0);
                        holeTotal.setDiscount("");
                        // The total row appears only when there are dish or group discounts. E.g.
                        // 2 dish discounts, 1 group entry and a coupon give [total, d1, d2, coupon
                        // header, g1, coupon] with itemCount 3.
                        if (dishCount.size() > 0 || group.size() > 0) {
                            list.add(holeTotal);
                        }
                        if (dishCount != null && dishCount.size() > 0) {
                            list.addAll(dishCount);
                        }
                        itemCount = list.size();

                        Discount couponHold = new Discount();
                        couponHold.setName("优惠券");
                        couponHold.setPrice("");
                        // Type -1 marks this header row, distinct from type 0 used for the total
                        // row.
                        couponHold.setType(-1);
                        couponHold.setDiscount("");
                        if (group != null && group.size() > 0) {
                            list.add(couponHold);
                            list.addAll(group);
                        }
                        if (coupon != null) {
                            list.add(coupon);
                        }
                        if (brandy != null) {
                            list.add(brandy);
                        }
                    }

                    if (mView != null) {
                        mView.getOrderDetailData(o, list, itemCount);
                        mView.dismissLoadDialog();
                    }
                }

                @Override
                public void failure(String err) {
                    if (mView != null) {
                        mView.showToast(err);
                        mView.dismissLoadDialog();
                    }
                }
            });
        }
    }

    public List<ReturnDish> getReturnDishes() {
        return returnDishes;
    }

    public double getOtherPayMoney() {
        // Recomputed from scratch on each call; blank amounts are skipped and a non-numeric one
        // makes Double.parseDouble throw NumberFormatException. E.g. "12.5" and "3.25" give 15.75,
        // passed through getMathRound1 with 2 after each addition.
        otherPayMoney = 0;
        if (pays != null && pays.size() > 0) {
            for (Pay p : pays) {
                if (p.getPaymoney() != null && p.getPaymoney().length() > 0) {
                    otherPayMoney = otherPayMoney + Double.parseDouble(p.getPaymoney());
                    otherPayMoney = CommonUtil.getMathRound1(otherPayMoney, 2);
                }
            }
        }
        return otherPayMoney;
    }

    public ArrayList<Pay> getOtherPays() {
        // Runs getAllPays first, so pays becomes the database list carrying the order's amounts;
        // payList is then cleared and refilled, so a list returned by an earlier call changes too.
        getAllPays();
        if (payList == null) {
            payList = new ArrayList<>();
        }
        payList.clear();
        otherPayMoney = 0;
        if (pays != null && pays.size() > 0) {
            for (Pay p : pays) {
                if (p.getPaymoney() != null && p.getPaymoney().length() > 0) {
                    payList.add(p);
                    otherPayMoney = otherPayMoney + Double.parseDouble(p.getPaymoney());
                    otherPayMoney = CommonUtil.getMathRound1(otherPayMoney, 2);
                }
            }
        }
        return payList;
    }

    public ArrayList<Pay> getAllPays() {
        // Snapshot of the current amounts, taken before pays is overwritten by the query.
        ArrayList<Pay> list = new ArrayList<>();
        if (pays != null) {
            list.addAll(pays);
        }
        pays = SQLManager.getInstance().queryOthersPays(0);
        if (pays != null) {
            for (Pay p : pays) {
                // Amounts are copied by matching id: if the snapshot has id "7" with "20" and the
                // query returns ids 7 and 9, entry 7 gets "20" and entry 9 keeps its own amount.
                // If the query returns null, pays becomes null and the amounts are lost.
                for (Pay p1 : list) {
                    if (p.getId() != null && p1.getId() != null && p.getId().equals(p1.getId())) {
                        p.setPaymoney(p1.getPaymoney());
                    }
                }
            }
        }
        return pays;
    }

    @Override
    public void optOrderDiscount(String oid, String newPrice, int modify) {
        if (mView != null) {
            mView.showLoadDialog(R.string.str_send_request);
        }
        mModel.sendOrderDiscountRequest(oid, newPrice, modify, new FastCheckContract.Model.OrderDiscountCallBack() {
            @Override
            public void onSuccess(int modify) {
                // The reload shows its own loading dialog through sendOrderDetail; modify values
                // 1, 2 and 3 each have a message, and any other value shows none.
                sendOrderDetail(mOid);
                switch (modify) {
                    case 1: //整单打折
                        CommonUtil.showToast(R.string.check_holedishcount_suc);
                        break;
                    case 2:
                        CommonUtil.showToast(R.string.check_holemustdiscount_suc);
                        break;
                    case 3:
                        CommonUtil.showToast(R.string.check_holecut_suc);
                }
                if (mView != null) {
                    mView.dismissLoadDialog();
                }
            }

            @Override
            public void onFailure(String err) {
                // The failure toast appears only while a View is attached.
                if (mView != null) {
                    CommonUtil.showToast(err);
                    mView.dismissLoadDialog();
                }
            }
        });
    }

    @Override
    public void optOrderService(String oid, int iseat) {
        if (mView != null) {
            mView.showLoadDialog(R.string.str_send_request);
        }
        mModel.sendOrderServiceRequest(oid, iseat, new FastCheckContract.Model.OrderDiscountCallBack() {
            @Override
            public void onSuccess(int modify) {
                // modify here is the iseat value echoed by the model; 1 and 0 each pick their own
                // message, and any other value shows none.
                sendOrderDetail(mOid);
                switch (modify) {
                    case 1:
                        CommonUtil.showToast(R.string.check_servce_success);
                        break;
                    case 0:
                        CommonUtil.showToast(R.string.check_servce_failed);
                        break;
                }
                if (mView != null) {
                    mView.dismissLoadDialog();
                }
            }

            @Override
            public void onFailure(String err) {
                if (mView != null) {
                    CommonUtil.showToast(err);
                    mView.dismissLoadDialog();
                }
            }
        });
    }

    @Override
    public void sendOrderPay(String oid, String cash, String bank,
                             String other, String vip, String reasonId,
                             @NonNull PayCall payCall) {
        // After removeView the model is null, so neither callback of payCall fires.
        if (mModel != null) {
            mModel.sendOrderPay(oid, cash, bank, other, vip, reasonId, new FastCheckContract.Model.PayCall() {
                @Override
                public void successCall() {
                    payCall.successCall();
                }

                @Override
                public void failureCall(String err) {
                    payCall.failureCall(err);
                }
            });
        }
    }
}
