/*
 * Drives checkout for one order: it loads the order detail from the model, rebuilds the coupon,
 * returned-dish, member and discount lists that later calls share, checks the amounts entered per
 * payment method, submits the checkout, then prints and closes or leaves the screen. Requests go
 * through CheckContract.Model or CouponModel, and each result comes back in a callback that
 * updates the view; most callbacks that touch the view first test mCheckView, so results arriving
 * after removeView skip UI work. initData has to run first because most operations read mOrder's
 * oid. Discount, service-fee, member and integral changes each call sendOrderDetail again after
 * success, so the shared lists reflect the server's current order. The scan-code, DianBaiQu and JF
 * payment paths fetch extra data, such as a JF message or the device location, before the payment
 * request itself.
 */
package net.meldarix.app.shop.checktask;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.CouponModel;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.Credit;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.Printer;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.entity.TableCard;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LocationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one order's checkout state between calls. The model is assigned only in the constructor;
 * the view is held until removeView clears it.
 */
public class CheckPresenter implements CheckContract.Presenter {


    /**
     * Receives every result. It is set to null by removeView, and callbacks test it before
     * touching the UI.
     */
    private CheckContract.View mCheckView;
    private CheckContract.Model mCheckModel;
    /**
     * Order being checked out. initData takes it from the intent, and each successful detail load
     * replaces it with the server copy; most operations read its oid.
     */
    private Order mOrder;
    /**
     * Table from the intent, passed only to the printer calls.
     */
    private Table mTable;
    /**
     * Coupons, returned dishes and discount rows from the latest detail load. They are cleared and
     * refilled in place, so references handed out by the getters stay current.
     */
    private List<Coupon> shopCoupons = new ArrayList<>();
    private List<ReturnDish> returnDishes = new ArrayList<>();
    /**
     * After a detail load this holds display rows rather than the raw server list: an optional
     * summary row, the type1 group, a coupon header with the type0 group, then the voucher and
     * special entries.
     */
    private List<Discount> discountList = new ArrayList<>();
    /**
     * Identify which button opened the table-number prompt; optSetTableNum compares isDianBaiQu
     * against them to resume that action once the number is saved.
     */
    private final int CLICK_CHECK_BTN = 1;
    private final int CLICK_PAYONLINCODE_BTN = 2;
    private final int CLICK_DIANBAIQU_BANK_BTN = 3;
    private final int CLICK_ACTIVE_SCAN = 4;
    /**
     * Member the checkout applies to. It is chosen in sendOrderDetail or set through setVipMember,
     * and its vipId is sent with the checkout (0 when null).
     */
    private VipMember vipMember;
    /**
     * Receipt pay lines built from the checkout response and passed to sendMemberInfo for
     * printing.
     */
    private ArrayList<Pay> returnPay = new ArrayList<>();
    /**
     * Other payment methods read from the local database, each carrying the amount the user typed
     * in paymoney.
     */
    private ArrayList<Pay> pays = new ArrayList<>();
    /**
     * Subset of pays whose amount is not empty, rebuilt by notifypay. checkoutCheck sums it, and
     * the checkout response appends it to the receipt lines.
     */
    private ArrayList<Pay> paymony = new ArrayList<>();
    private List<VipMember> vipMembers = new ArrayList<>();
    /**
     * Table number written onto mOrder before each print and used by the judgeBankPay path.
     */
    private String tableNum = "";
    /**
     * When true, the first detail load that finds the service fee off switches it on once. It
     * becomes false after that request or when the order already has the fee.
     */
    private boolean isAutoOpenServicePay = true;

    /**
     * Reads the per-shop openServiceStatus preference; any value other than "1", null included,
     * turns the automatic service-fee switch off from the start.
     */
    public CheckPresenter(CheckContract.View mCheckView) {
        this.mCheckModel = new CheckModel();
        this.mCheckView = mCheckView;
        isAutoOpenServicePay = "1".equals(CommonUtil.
                getSharedPreferences("openServiceStatus" + UserInfoManager.getInstance().getShopId()));
    }

    /**
     * Returns the current list object. initOtherPays replaces it with a new list, so a reference
     * taken earlier does not see later reloads.
     */
    public ArrayList<Pay> getPays() {
        return pays;
    }

    public void setTableNum(String tableNum) {
        this.tableNum = tableNum;
    }

    public List<Discount> getDiscountList() {
        return discountList;
    }

    public void setVipMember(VipMember vipMember) {
        this.vipMember = vipMember;
    }

    public List<VipMember> getVipMembers() {
        return vipMembers;
    }

    @Override
    public void start() {

    }

    /**
     * A null intent leaves mOrder and mTable unchanged. The other-pay list is loaded with is
     * false, so the view is not refreshed yet.
     */
    @Override
    public void initData(Intent intent) {
        if (intent != null) {
            mOrder = (Order) intent.getSerializableExtra("order");
            mTable = (Table) intent.getSerializableExtra("table");
        }
        initOtherPays(false);
    }

    /**
     * Reloads the other-payment methods and keeps amounts already entered: each new entry takes
     * the paymoney of an old entry with the same non-null id. Example: the old list has id "7"
     * with "20", so after reload the new id "7" entry also holds "20", and entries without a match
     * keep what the database returned. With is true it also rebuilds paymony and asks the view to
     * redraw.
     */
    @Override
    public void initOtherPays(boolean is) {
        // Snapshot the old entries before pays is replaced, because their amounts are copied from
        // here.
        ArrayList<Pay> lists1 = new ArrayList<>();
        if (pays != null) {
            lists1.addAll(pays);
        }
        // The query result replaces the list. A null result leaves pays null, and nothing is
        // carried over.
        pays = SQLManager.getInstance().queryOthersPays(0);
        if (pays != null) {
            for (Pay pay : pays) {
                for (Pay tmp : lists1) {
                    if (pay.getId() != null && tmp.getId() != null) {
                        if (pay.getId().equals(tmp.getId())) {
                            pay.setPaymoney(tmp.getPaymoney());
                        }
                    }
                }
            }
        }
        // The reload itself happens even without a view; only the refresh needs one.
        if (mCheckView == null) {
            return;
        }
        if (!is) {
            return;
        }
        notifypay();
        mCheckView.refreshpay();
    }

    /**
     * Only the view reference is dropped. Order, lists and member stay, so pending callbacks
     * finish their data work but skip the UI.
     */
    @Override
    public void removeView() {
        mCheckView = null;
    }

    /**
     * Returns early on a null id. Otherwise it marks the JF option on the view and asks the model
     * for merchant data, which reaches setMerchantCodeAndOrg if the view is still attached.
     */
    @Override
    public void hasJFPayment(String id) {
        if (id == null) {
            return;
        }
        if (mCheckModel == null) {
            return;
        }
        mCheckView.setJFText(true);
        mCheckModel.requestJFId(id, new CheckContract.Model.JFId() {
            @Override
            public void getShopIDAndUid(String message) {
                if (mCheckView == null) {
                    return;
                }
                mCheckView.setMerchantCodeAndOrg(message);
            }
        });
    }

    /**
     * First of two network steps. It fetches a JF message for text with channel "T1", and a
     * non-empty message is handed with every other argument to requestDianBaiQuScanCodeNet. The
     * loading dialog shown here stays up across both steps and is dismissed by whichever callback
     * ends the flow.
     */
    @Override
    public void dianBaiQuScanCode(final boolean isWXOrAL, String text,
                                  final int payType, final String authCode, String str2,
                                  final HashMap<Integer, Double> selectPayType,
                                  final List<Pay> otherPays) {
        if (mCheckModel == null) {
            return;
        }
        mCheckView.showLoadDialog(R.string.neting);
        mCheckModel.requestJFMessage(text, "T1", "", new CheckContract.Model.JFMessage() {
            @Override
            public void onFailure(String message) {
                if (mCheckView == null) {
                    return;
                }
                mCheckView.dismissLoadDialog();
                mCheckView.showHintText(message);
            }

            @Override
            public void getMessage(String message) {
                if (mCheckView == null) {
                    return;
                }
                // An empty message ends the flow here, because the second request is built from
                // it.
                if (message == null || "".equals(message)) {
                    mCheckView.dismissLoadDialog();
                    mCheckView.showHintText("没有获取到支付数据");
                    return;
                }
                requestDianBaiQuScanCodeNet(isWXOrAL, payType, authCode,
                        str2, message, selectPayType, otherPays);
            }
        });
    }

    /**
     * Asks LocationUtil for the device location, then sends the scan-code payment with the
     * address. The type code depends on isWXOrAL and payType, and only -10 and -11 set one; any
     * other payType sends a null type.
     */
    private void requestDianBaiQuScanCodeNet(final boolean isWXOrAL, final int payType,
                                             final String authCode, String str2, final String message,
                                             final HashMap<Integer, Double> selectPayType, final List<Pay> otherPays) {
        if (mCheckView == null) {
            return;
        }
        LocationUtil.getInstance().initLocation(mCheckView.getActivity(), new LocationUtil.LocationListener() {
            @Override
            public void getAddress(int errorCode, LocationUtil.Address address) {
                // Error codes 61 and 161 continue even with a null address. Any other code
                // continues only if an address came back; otherwise the dialog closes and nothing
                // is sent.
                if (errorCode != 61 && errorCode != 161) {
                    if (address == null) {
                        if (mCheckView != null) {
                            mCheckView.dismissLoadDialog();
                        }
                        return;
                    }
                }
                if (mCheckModel == null) {
                    return;
                }
                // Example: isWXOrAL true with payType -10 gives "WK_013", and isWXOrAL false with
                // -11 gives "WK_002".
                String type = null;
                if (isWXOrAL) {
                    if (payType == -10) {
                        type = "WK_013";
                    } else if (payType == -11) {
                        type = "WK_012";
                    }
                } else {
                    if (payType == -10) {
                        type = "WK_003";
                    } else if (payType == -11) {
                        type = "WK_002";
                    }
                }
                mCheckModel.requestDianBaiQuScanCodeNet(isWXOrAL, message,
                        str2, address, authCode, type, new CheckContract.Model.DianBaiQuScanCodeCallBack() {
                            // The view gets the original payType, amounts and other pays so it can
                            // finish the checkout with them.
                            @Override
                            public void success(String resultData) {
                                if (mCheckView == null) {
                                    return;
                                }
                                mCheckView.dismissLoadDialog();
                                mCheckView.requestDianBaiQuScanCodeSuccess(resultData, payType,
                                        selectPayType, otherPays);
                            }

                            // Payment is still pending; the dialog closes and the view decides how
                            // to follow up.
                            @Override
                            public void waitMethod() {
                                if (mCheckView == null) {
                                    return;
                                }
                                mCheckView.dismissLoadDialog();
                                mCheckView.requestDianBaiQuScanCodeWait();
                            }

                            @Override
                            public void onFailure(String message) {
                                if (mCheckView == null) {
                                    return;
                                }
                                mCheckView.dismissLoadDialog();
                                mCheckView.showHintText(message);
                            }
                        });
            }

            // Location failure only closes the dialog; no payment request is sent and no message
            // is shown.
            @Override
            public void failureCall() {
                if (mCheckView == null) {
                    return;
                }
                mCheckView.dismissLoadDialog();
            }
        });
    }

    /**
     * Shorthand used after discount, service, member and integral changes succeed, so the screen
     * shows the server's recalculated order.
     */
    @Override
    public void sendOrderDetail() {
        sendOrderDetail(false, -1);
    }

    /**
     * Loads the order detail and rebuilds all shared state from it, returning at once when no
     * order is set. On success it replaces mOrder, refills the lists in place, chooses the member,
     * sends order and discount rows to the view, and may switch the service fee on, which triggers
     * one more detail load.
     */
    @Override
    public void sendOrderDetail(final boolean isVip, final int isFreeOrder) {
        if (mOrder == null) {
            return;
        }
        // The oid is stored in the static CommonUtil.payoid before the request.
        CommonUtil.payoid = mOrder.getOid();
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.str_request_order_detail);
        }
        mCheckModel.sendOrderDetailRequest(mOrder.getOid(), new CheckContract.Model.OrderDetailCallBack() {
            @Override
            public void onSuccess(List<ReturnDish> data, List<Discount> dis,
                                  List<Coupon> coupons, List<VipMember> vipMember, Order order) {

                // The server copy replaces the local order; the service-fee check at the end of
                // this callback reads it.
                mOrder = order;
                // These guards recreate a list only if it is null. Otherwise the existing objects
                // are cleared, so lists already handed out by the getters receive the new content.
                if (shopCoupons == null) {
                    shopCoupons = new ArrayList<>();
                }
                if (discountList == null) {
                    discountList = new ArrayList<>();
                }
                if (returnDishes == null) {
                    returnDishes = new ArrayList<>();
                }

                if (CheckPresenter.this.vipMembers == null) {
                    CheckPresenter.this.vipMembers = new ArrayList<>();
                }

                CheckPresenter.this.shopCoupons.clear();
                CheckPresenter.this.discountList.clear();
                CheckPresenter.this.returnDishes.clear();
                CheckPresenter.this.vipMembers.clear();

                if (coupons != null) {
                    shopCoupons.addAll(coupons);
                }

                if (dis != null) {
                    discountList.addAll(dis);
                }

                if (data != null) {
                    returnDishes.addAll(data);
                }

                if (vipMember != null) {
                    CheckPresenter.this.vipMembers.addAll(vipMember);
                }
                if (mCheckView != null) {
                    mCheckView.setOrder(mOrder);
                }
                // Picks the member with getSelected() == 1; if several are flagged, the last one
                // wins. If none is flagged, the member already held stays, or the first in the
                // list when none is held. An empty list clears the member.
                if (CheckPresenter.this.vipMembers.size() > 0) {
                    for (VipMember vipMember1 : CheckPresenter.this.vipMembers) {
                        if (vipMember1 != null) {
                            if (vipMember1.getSelected() == 1) {
                                CheckPresenter.this.vipMember = vipMember1;
                            }
                        }
                    }
                    if (CheckPresenter.this.vipMember == null) {
                        CheckPresenter.this.vipMember = CheckPresenter.this.vipMembers.get(0);
                    }
                } else {
                    CheckPresenter.this.vipMember = null;
                }
                if (mCheckView != null) {
                    mCheckView.setVipMember(CheckPresenter.this.vipMember);
                }
                // discount is set only when the order has a price; it becomes the amount on the
                // summary row.
                String discount = "";
                if (mOrder != null) {
                    if (mOrder.getPrice() != null) {
                        discount = mOrder.getDiscountPrice();
                        if (mCheckView != null) {
                            mCheckView.detailRefreshView(mOrder);
                        }
                    }
                }

                // Rebuilds discountList into display order. Example: two entries in type1, one in
                // type0 and a voucher give [summary, t1, t1, coupon header, t0, voucher] with
                // headerCount 3.
                if (discountList != null) {

                    // The groups and the single entries are taken out before clear() empties
                    // discountList, which they are read from.
                    List<Discount> type0 = Discount.cateListData(discountList, 0);
                    List<Discount> type1 = Discount.cateListData(discountList, 1);
                    Discount disVoucher = Discount.discountVoucher(discountList);
                    Discount disSpecial = Discount.discountSpecial(discountList);
                    discountList.clear();
                    Discount disCountAllDis = new Discount();
                    disCountAllDis.setName("优惠总计");
                    disCountAllDis.setPrice(discount);
                    disCountAllDis.setType(0);
                    disCountAllDis.setDiscount("");
                    // The summary row appears only when type1 or type0 has at least one entry; the
                    // coupon header appears only when type0 does.
                    if (!type1.isEmpty() || !type0.isEmpty()) {
                        discountList.add(disCountAllDis);
                    }
                    discountList.addAll(type1);
                    // number of rows before the coupon section
                    int headerCount = discountList.size();
                    Discount disCoupon = new Discount();
                    disCoupon.setName("优惠券");
                    disCoupon.setPrice("");
                    disCoupon.setType(-1);
                    disCoupon.setDiscount("");
                    if (type0 != null) {
                        if (type0.size() > 0) {
                            discountList.add(disCoupon);
                            discountList.addAll(type0);
                        }
                    }
                    if (disVoucher != null) {
                        discountList.add(disVoucher);
                    }
                    if (disSpecial != null) {
                        discountList.add(disSpecial);
                    }
                    if (mCheckView != null) {
                        mCheckView.refreshDiscountAdapter(discountList, headerCount);
                    }
                }
                if (mCheckView != null) {
                    mCheckView.dismissLoadDialog();
                }

                // A service fee already on in the server's order ends the automatic switch for
                // this presenter.
                if (mOrder.getIsService() == 1) {
                    isAutoOpenServicePay = false;
                }

                // flag is 1 here because isService is 0. optOrderService reloads the detail when
                // it succeeds, and clearing the flag first keeps that reload from sending the
                // request again.
                if (isAutoOpenServicePay) {
                    if (mOrder.getIsService() == 0) {
                        int flag = mOrder.getIsService() == 0 ? 1 : 0;
                        optOrderService(mOrder.getOid(), flag);
                        isAutoOpenServicePay = false;
                    }
                }
            }

            // The failure toast and dismissal happen only while a view is attached.
            @Override
            public void onFailure(String message) {
                if (mCheckView == null) {
                    return;
                }
                CommonUtil.showToast(message);
                mCheckView.dismissLoadDialog();
            }
        });
    }

    @Override
    public List<ReturnDish> getReturnDishList() {
        return returnDishes;
    }

    @Override
    public List<Coupon> getShopCoupons() {
        return shopCoupons;
    }

    /**
     * Rebuilds paymony from pays and keeps entries whose paymoney is not the empty string. equals
     * is called on each amount, so every paymoney must be non-null; a null pays leaves paymony
     * empty.
     */
    @Override
    public void notifypay() {
        paymony.clear();
        if (pays == null) {
            return;
        }
        for (Pay pay : pays) {
            if (!pay.getPaymoney().equals("")) {
                paymony.add(pay);
            }
        }
    }

    /**
     * Asks the model to release the order lock. Success only closes the dialog; failure also shows
     * the message.
     */
    @Override
    public void unlockOrder(String orderId) {
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.neting);
        }
        if (mCheckModel == null) {
            return;
        }
        mCheckModel.unlockOrder(orderId, new CheckContract.Model.OnSuccessCallBack() {
            @Override
            public void onSuccess() {
                if (mCheckView == null) {
                    return;
                }
                mCheckView.dismissLoadDialog();
            }

            @Override
            public void onFailure(String message) {
                if (mCheckView == null) {
                    return;
                }
                mCheckView.dismissLoadDialog();
                CommonUtil.showToast(message);
            }
        });
    }

    public ArrayList<Pay> getPaymony() {
        return paymony;
    }

    /**
     * Applies a discount action, then reloads the detail. The result type picks the toast: 1, 2
     * and 3 each map to a success string, and any other value shows none.
     */
    @Override
    public void optOrderDiscount(String orderId, String disId, int cutType) {
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.str_send_request);
        }
        mCheckModel.sendOrderDiscountRequest(orderId, disId, cutType, new CheckContract.Model.OrderDiscountCallBack() {
            @Override
            public void onSuccess(int type) {
                sendOrderDetail();
                switch (type) {
                    case 1:
                        CommonUtil.showToast(R.string.check_holedishcount_suc);
                        break;
                    case 2:
                        CommonUtil.showToast(R.string.check_holemustdiscount_suc);
                        break;
                    case 3:
                        CommonUtil.showToast(R.string.check_holecut_suc);
                        break;
                }
                if (mCheckView != null) {
                    mCheckView.dismissLoadDialog();
                }
            }

            @Override
            public void onFailure(String message) {
                if (mCheckView != null) {
                    CommonUtil.showToast(message);
                    mCheckView.dismissLoadDialog();
                }
            }
        });
    }

    /**
     * Sends the service-fee state given in isService; the automatic switch passes 1 for an order
     * that has 0. Result 0 shows the failure string and 1 the success string, and the detail
     * reloads in both cases.
     */
    @Override
    public void optOrderService(String oid, int isService) {
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.str_send_request);
        }
        mCheckModel.sendOrderServiceRequest(oid, isService, new CheckContract.Model.OrderDiscountCallBack() {
            @Override
            public void onSuccess(int type) {
                sendOrderDetail();
                switch (type) {
                    case 0:
                        CommonUtil.showToast(R.string.check_servce_failed);
                        break;
                    case 1:
                        CommonUtil.showToast(R.string.check_servce_success);
                        break;
                }
                if (mCheckView != null) {
                    mCheckView.dismissLoadDialog();
                }
            }

            @Override
            public void onFailure(String message) {
                if (mCheckView != null) {
                    CommonUtil.showToast(message);
                    mCheckView.dismissLoadDialog();
                }
            }
        });
    }

    /**
     * Sends a bill or invalidate request. Result 0 shows the bill toast; any other value shows the
     * invalidate toast and prints with type 8. Then it leaves the screen, calling
     * goToOrderActivity first in fast-login mode; with no view none of this runs.
     */
    @Override
    public void optBillOrder(final PrinterManager mPmanager, String orderId, String invoiceNo, int operationCode) {
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.str_send_request);
        }
        mCheckModel.sendOrderBillRequest(orderId, invoiceNo, operationCode, new CheckContract.Model.OrderDiscountCallBack() {
            @Override
            public void onSuccess(int type) {

                if (mCheckView != null) {
                    if (type == 0) {
                        CommonUtil.showToast(R.string.check_bill_suc);
                    } else {
                        CommonUtil.showToast(R.string.check_invalid_suc);
                        optPrintByType(mPmanager, 8, null, null);
                    }
                    if (UserInfoManager.getInstance().isFastLoginMode()) {
                        mCheckView.goToOrderActivity();
                    }
                    mCheckView.finishActivity();
                }
                if (mCheckView != null) {
                    mCheckView.dismissLoadDialog();
                }
            }

            @Override
            public void onFailure(String message) {
                if (mCheckView != null) {
                    CommonUtil.showToast(message);
                    mCheckView.dismissLoadDialog();
                }
            }
        });
    }

    /**
     * Builds the checkout request: amounts from selectPayType under fixed keys, other pays as a
     * JSON array, and the order, discount, member and coupon fields. On success it turns the
     * server's per-channel amounts into returnPay lines and hands them to sendMemberInfo, which
     * prints and leaves the screen. A null order stops the call with a toast.
     */
    @Override
    public void optCheckOrder(final PrinterManager printerManager,
                              final HashMap<Integer, Double> selectPayType,
                              final List<Pay> otherPays, String disIds, String couponId,
                              final int type, final String tableNumber, String list) {

        if (mOrder == null) {
            CommonUtil.showToast("订单号异常，请重新进入该界面");
            return;
        }

        int vipId = 0;
        if (vipMember != null) {
            vipId = vipMember.getVipId();
        }

        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.str_request_check);
        }
        // This local map shadows the pays field. Only keys 1, 2, 29 and 5 of selectPayType are
        // sent, as cash, bank, foodStamp and vip; any other key is dropped.
        HashMap<String, String> pays = new HashMap<>();
        if (selectPayType != null) {

            if (selectPayType.containsKey(1)) {
                // Example: key 1 holding 50.0 sends cash as "50.0", the Double concatenated to
                // text.
                pays.put("cash", selectPayType.get(1) + "");
            }

            if (selectPayType.containsKey(2)) {
                pays.put("bank", selectPayType.get(2) + "");
            }

            if (selectPayType.containsKey(29)) {
                pays.put("foodStamp", selectPayType.get(29) + "");
            }

            if (selectPayType.containsKey(5)) {
                pays.put("vip", selectPayType.get(5) + "");
            }
        }

        // Other pays travel as one JSON string of {id, num} objects; an empty list sends "[]", and
        // a null list sends no other key.
        if (otherPays != null) {
            JSONArray arr = new JSONArray();
            for (Pay pay : otherPays) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", pay.getId() + "");
                    obj.put("num", pay.getPaymoney());
                    arr.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pays.put("other", arr.toString());
        }

        pays.put("oid", mOrder.getOid());
        pays.put("rule", disIds);
        pays.put("memberId", vipId + "");
        pays.put("abc", couponId);
        pays.put("abcType", type + "");
        // isPrepay is "1" in fast-login mode or when the shop's industry flag is true, otherwise
        // "0".
        pays.put("isPrepay", UserInfoManager.getInstance().isFastLoginMode()
                || UserInfoManager.getInstance().getmShopInfo().getIndustry() ? "1" : "0");
        // tableNum is sent only in fast-login mode.
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            pays.put("tableNum", tableNumber);
        }
        if (list != null) {
            pays.put("payList", list);
        }
        mCheckModel.sendCheckOrderRequest(pays, new CheckContract.Model.CheckOrderCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                // returnPay is rebuilt in a fixed order: cash, reserve, wx, ali, bank, vip, the
                // entered other pays, change, food stamp. Each server amount is added only when
                // above zero and is formatted to two decimals, so 12.5 becomes "12.50".
                if (data != null) {
                    returnPay.clear();
                    // Each field has its own try, so a missing or malformed value skips only that
                    // line.
                    try {
                        if (data.has("cash")) {
                            double cash = data.getDouble("cash");
                            if (cash > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("现金");
                                tmp.setPaymoney(String.format("%.2f", cash));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (data.has("reservePay")) {
                            double reservepay = data.getDouble("reservePay");
                            if (reservepay > 0d) {
                                Pay tmp = new Pay();
                                // The reserve line takes its name from reserveType when present;
                                // otherwise the line has no name.
                                if (data.has("reserveType")) {
                                    tmp.setPayName(data.getString("reserveType"));
                                }
                                tmp.setPaymoney(String.format("%.2f", reservepay));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (data.has("wx")) {
                            double wx = data.getDouble("wx");
                            if (wx > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("微信");
                                tmp.setPaymoney(String.format("%.2f", wx));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (data.has("ali")) {
                            double ali = data.getDouble("ali");
                            if (ali > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("支付宝");
                                tmp.setPaymoney(String.format("%.2f", ali));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (data.has("bank")) {
                            double bank = data.getDouble("bank");
                            if (bank > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("银行卡");
                                tmp.setPaymoney(String.format("%.2f", bank));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (data.has("vip")) {
                            double vip = data.getDouble("vip");
                            if (vip > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("会员");
                                tmp.setPaymoney(String.format("%.2f", vip));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Other pays are added as the user entered them, not from the response.
                    if (paymony != null) {
                        for (Pay pay : paymony) {
                            returnPay.add(pay);
                        }
                    }
                    try {
                        if (data.has("change")) {
                            double change = data.getDouble("change");
                            if (change > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("现金找零");
                                tmp.setPaymoney(String.format("%.2f", change));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (data.has("foodStamp")) {
                            double change = data.getDouble("foodStamp");
                            if (change > 0d) {
                                Pay tmp = new Pay();
                                tmp.setPayName("粮票支付");
                                tmp.setPaymoney(String.format("%.2f", change));
                                returnPay.add(tmp);
                            }
                        }
                    } catch (Exception e) {
                    }

                    CommonUtil.showToast(R.string.check_check_suc);
                    // Member info is fetched before printing, so the receipt can show the member's
                    // updated point and amount.
                    sendMemberInfo(false, printerManager, mOrder.getOid(), vipMember, returnPay);
                }
            }

            @Override
            public void onFailure(String message) {
                if (mCheckView != null) {
                    CommonUtil.showToast(message);
                    mCheckView.dismissLoadDialog();
                }
            }
        });
    }

    /**
     * Chooses vipId and memberId by type: 3 sends both ids, 1 sends memberId "0", and 0 sends the
     * member id only when memberType is 1, else "0". Without a member, or for any other type, both
     * stay empty strings. Success reloads the detail; failure shows a toast.
     */
    @Override
    public void optVipOrderDetail(int type) {
        String vipId = "";
        String memberId = "";
        if (vipMember != null) {
            if (type == 3) {
                vipId = vipMember.getVipId() + "";
                memberId = vipMember.getId() + "";
            } else if (type == 1) {
                vipId = vipMember.getVipId() + "";
                memberId = 0 + "";
            } else if (type == 0) {
                vipId = vipMember.getVipId() + "";
                if (vipMember.getMemberType() == 1) {
                    memberId = vipMember.getId() + "";
                } else {
                    memberId = 0 + "";
                }
            }
        }

        mCheckModel.sendVipOrderDetailRequest(mOrder.getOid(), vipId, type, memberId,
                new CheckContract.Model.OnSuccessCallBack() {
                    @Override
                    public void onFailure(String message) {
                        CommonUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess() {
                        sendOrderDetail();
                    }
                });
    }

    /**
     * The success value is the maximum number of points usable, shown in the toast before the
     * detail reloads.
     */
    @Override
    public void optUseIntegral(int extro, String voucherId) {
        mCheckModel.sendUseIntegralRequest(extro, mOrder.getOid(), voucherId, new CheckContract.Model.IntegralCallBack() {
            @Override
            public void onSuccess(int value) {
                CommonUtil.showToast("最多可使用" + value + "积分");
                sendOrderDetail();
            }

            @Override
            public void onFailure(String message) {
                CommonUtil.showToast(message);
            }
        });
    }

    /**
     * Removes points already applied to the order, then reloads the detail so the totals update.
     */
    @Override
    public void optCancelIntegral() {

        mCheckModel.sendCancelIntegralRequest(mOrder.getOid(), new CheckContract.Model.OnSuccessCallBack() {
            @Override
            public void onFailure(String message) {
                CommonUtil.showToast(message);
            }

            @Override
            public void onSuccess() {
                sendOrderDetail();
            }
        });
    }

    /**
     * Saves the table number on the server, then resumes the action that needed it according to
     * isDianBaiQu. The judgeBankPay path passes the tableNum field rather than this argument.
     * Values other than 1 to 4 only close the dialog; failure keeps the dialog open and shows a
     * toast.
     */
    public void optSetTableNum(final PrinterManager printerManager,
                               String tableNum, final int isDianBaiQu,
                               final HashMap<Integer, Double> selectPayType,
                               final List<Pay> otherPays, final String rule, final int payType) {
        mCheckModel.sendSetTableNumRequest(tableNum, mOrder.getOid(), new CheckContract.Model.OrderDiscountCallBack() {
            @Override
            public void onSuccess(int type) {
                if (isDianBaiQu == CLICK_PAYONLINCODE_BTN) {
                    if (mCheckView != null) {
                        mCheckView.requestPayOnlineCode(payType, selectPayType, otherPays);
                    }
                } else if (isDianBaiQu == CLICK_CHECK_BTN) {
                    if (mCheckView != null) {
                        mCheckView.judgeBankPay(printerManager, selectPayType, otherPays, rule, CheckPresenter.this.tableNum);
                    }
                } else if (isDianBaiQu == CLICK_DIANBAIQU_BANK_BTN) {
                    if (mCheckView != null) {
                        mCheckView.clickDianBaiQuBank();
                    }
                } else if (isDianBaiQu == CLICK_ACTIVE_SCAN) {
                    if (mCheckView != null) {
                        mCheckView.scanCodeClick();
                    }
                }
                if (mCheckView != null) {
                    mCheckView.dismissSetTableNumDialog();
                }
            }

            @Override
            public void onFailure(String message) {
                CommonUtil.showToast(message);
            }
        });
    }

    /**
     * Reads the per-shop printer settings for type, then prints accordingly. Type 0 prints in mode
     * 3 with the pay lines, or mode 4 when a credit is given. Type 1 prints in mode 1, going
     * through getPaymentUrl when QR codes are on. Type 8 prints in mode 2. Missing settings skip
     * printing, except for type 1, and any other type does nothing.
     */
    @Override
    public void optPrintByType(PrinterManager mPmanager, int type, ArrayList<Pay> pays, Credit credit) {

        Printer.PrintSet set = Printer.pramsePrinter(CommonUtil.
                getSharedPreferences("v1_printer" + UserInfoManager.getInstance().getShopId()), type);
        switch (type) {
            case 0:
                if (set != null) {
                    if (credit == null) {
                        mPmanager.setPayWay(pays);
                        // The table number is set on the order so the printer receives it.
                        mOrder.setTableNum(tableNum);
                        mPmanager.printOrder(mOrder, mTable, returnDishes, discountList, vipMember,
                                3, set);
                    } else {
                        mOrder.setTableNum(tableNum);
                        mPmanager.printOrder(mOrder, mTable, returnDishes, discountList, vipMember,
                                4, set, credit);
                    }
                }
                break;
            case 1:
                if (set != null && mOrder != null) {
                    mOrder.setTableNum(tableNum);
                    if (set.getIsQrcode() == 1) {
                        getPaymentUrl(mPmanager, set, returnDishes);
                    } else {
                        mPmanager.printOrder(mOrder, mTable, returnDishes, discountList, vipMember,
                                1, set);
                    }
                } else {
                    // With no type-1 settings or no order, the print is requested from the server
                    // through optPrint instead.
                    optPrint();
                }
                break;
            case 8:
                if (set != null) {
                    mPmanager.printOrder(mOrder, mTable, returnDishes,
                            discountList, vipMember, 2, set);
                }
                break;
        }
    }

    /**
     * Requests the order's payment URL from pos/order/getPaymentUrl and prints mode 1 with it. A
     * missing data field or a null response prints without a URL. isGetUrl is a one-element array
     * so the anonymous callback can write to it; updateUI shows its message only while no URL has
     * been obtained.
     */
    private void getPaymentUrl(final PrinterManager mPmanager, final Printer.PrintSet set, final List<ReturnDish> returnDishes) {
        final boolean[] isGetUrl = new boolean[1];
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(final int whichUiMethod, String message) {
                if (!isGetUrl[0]) {
                    CommonUtil.showToast(message);
                }
            }

            @Override
            public void back(JSONObject jsonObject, String succ) {
                if (jsonObject != null) {
                    if (jsonObject.has("data")) {
                        isGetUrl[0] = true;
                        try {
                            String url = jsonObject.getString("data");
                            mPmanager.printOrder(mOrder, mTable, returnDishes,
                                    discountList, vipMember, 1, set, null, url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isGetUrl[0] = false;
                        mPmanager.printOrder(mOrder, mTable, returnDishes,
                                discountList, vipMember, 1, set, null, null);
                    }
                } else {
                    isGetUrl[0] = false;
                    mPmanager.printOrder(mOrder, mTable, returnDishes,
                            discountList, vipMember, 1, set, null, null);
                }
            }
        }, "pos/order/getPaymentUrl", "oid=" + mOrder.getOid(), "shopId=" + UserInfoManager.getInstance().getShopId());
    }

    /**
     * Prints the checkout receipt with the given pay lines, as optPrintByType type 0 does without
     * a credit; missing type-0 settings print nothing.
     */
    @Override
    public void printTheCashRegister(PrinterManager mPmanager, ArrayList<Pay> returnPay) {
        Printer.PrintSet set = Printer.pramsePrinter(CommonUtil.
                getSharedPreferences("v1_printer" + UserInfoManager.getInstance().getShopId()), 0);
        if (set != null) {
            mPmanager.setPayWay(returnPay);
            mOrder.setTableNum(tableNum);
            mPmanager.printOrder(mOrder, mTable, returnDishes, discountList, vipMember,
                    3, set);
        }

    }

    /**
     * Asks the server to print the order by oid; no callback is passed, so no result reaches the
     * view.
     */
    @Override
    public void optPrint() {
        mCheckModel.sendPrintRequest(mOrder.getOid());
    }

    @Override
    public void scanCodePayment(String auth, String text, int payType, String quantity, final ScanCodePaymentCall scanCodePaymentCall) {
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.neting);
        }
        // map the local pay type to the channel code expected by the server
        String payLincese = "0";
        // Example: payType 23 sends "2", 27 sends "4", and any type not listed, 3 and 4 included,
        // sends "0".
        if (payType == 6) {
            payLincese = "1";
        } else if (payType == 23) {
            payLincese = "2";
        } else if (payType == 25) {
            payLincese = "3";
        } else {
            if (payType == 3 || payType == 4) {
                payLincese = "0";
            } else {
                if (payType == 27) {
                    payLincese = "4";
                } else if (payType == 39) {
                    payLincese = "6";
                }
            }
        }
        // On success the caller's callback runs only while a view is attached; failure shows the
        // message as hint text.
        if (mCheckModel != null) {
            mCheckModel.scanCodePayment(auth, text, payLincese, quantity, new CheckContract.Model.ScanCodePaymentCall() {
                @Override
                public void successCall(int showType, int type, String outTradeNo) {
                    if (mCheckView != null) {
                        mCheckView.dismissLoadDialog();
                        scanCodePaymentCall.successCall(showType, type, outTradeNo);
                    }
                }

                @Override
                public void failureCall(String msg) {
                    if (mCheckView != null) {
                        mCheckView.dismissLoadDialog();
                        mCheckView.showHintText(msg);
                    }
                }
            });
        }
    }

    /**
     * Fetches the pay records for auth. Success passes the list to the caller; failure shows a
     * toast and then notifies the caller, both only while a view is attached.
     */
    @Override
    public void getOrderPayByOid(String auth, final GetOrderPayByOidCall getOrderPayByOidCall) {
        if (mCheckView != null) {
            mCheckView.showLoadDialog(R.string.neting);
        }
        if (mCheckModel != null) {
            mCheckModel.getOrderPayByOid(auth, new CheckContract.Model.GetOrderPayByOidCall() {
                @Override
                public void successCall(List<Pay> payList) {
                    if (mCheckView != null) {
                        mCheckView.dismissLoadDialog();
                        getOrderPayByOidCall.successCall(payList);
                    }
                }

                @Override
                public void failureCall(String msg) {
                    if (mCheckView != null) {
                        mCheckView.dismissLoadDialog();
                        CommonUtil.showToast(msg);
                        getOrderPayByOidCall.failureCall();
                    }
                }
            });
        }
    }

    /**
     * Rejects a null phone number or one not exactly 11 characters long with a toast and sends
     * nothing. Token and error go straight to the caller without a view check.
     */
    @Override
    public void sendVipCheckCode(String phoneNum, final VerifyCodePayCall verifyCodePayCall) {
        if (phoneNum == null) {
            CommonUtil.showToast(R.string.menber_phone_incurrent);
            return;
        }
        if (phoneNum.length() != 11) {
            CommonUtil.showToast(R.string.menber_phone_incurrent);
            return;
        }
        if (mCheckModel != null) {
            mCheckModel.httpVipCheckCode(phoneNum, new CheckContract.Model.VerifyCodeCheckCall() {
                @Override
                public void verifyCodeToken(String token) {
                    verifyCodePayCall.verifyCodeToken(token);
                }

                @Override
                public void verifyCodeError(String msg) {
                    verifyCodePayCall.verifyCodeError(msg);
                }
            });
        }
    }

    /**
     * Checks the code the member entered against token and passes the model's result straight to
     * the caller.
     */
    @Override
    public void sendVipVerifyCode(String phoneNum, String vipVerifyCode, String token, final VerifyCodeResultCall verifyCodeResultCall) {
        if (mCheckModel != null) {
            mCheckModel.httpVipVerifyCode(phoneNum, vipVerifyCode, token, new CheckContract.Model.VipPayVerifyCall() {
                @Override
                public void verifyCodeSuccess(boolean isSuccess, String msg) {
                    verifyCodeResultCall.verifyCodeSuccess(isSuccess, msg);
                }
            });
        }
    }

    /**
     * Without a member it prints the receipt at once. With one, it fetches point and amount for
     * the order, writes them onto the member, then prints, so the receipt carries the new values.
     * isQRCode picks the ending: CheckoutSuccessful on the view instead of leaving the screen. In
     * the member path nothing prints or closes if the view has gone.
     */
    @Override
    public void sendMemberInfo(final boolean isQRCode, final PrinterManager mPmanager, String oid,
                               final VipMember vipMember, final ArrayList<Pay> returnPay) {
        if (vipMember == null) {
            optPrintByType(mPmanager, 0, returnPay, null);
            if (!isQRCode) {
                toOtherActivity();
            }
            return;
        }
        if (mCheckModel != null) {
            mCheckModel.getMemberInfoPrinter(oid, new CheckContract.Model.MemberInfoCallback() {
                @Override
                public void onData(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        if (vipMember != null) {
                            try {
                                if (jsonObject.has("point")) {
                                    vipMember.setPoint(jsonObject.getString(("point")));
                                }
                                if (jsonObject.has("amount")) {
                                    vipMember.setTotalAmount(jsonObject.getString("amount"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mCheckView != null) {
                        optPrintByType(mPmanager, 0, returnPay, null);
                        if (isQRCode) {
                            mCheckView.CheckoutSuccessful();
                        } else {
                            toOtherActivity();
                        }
                    }
                }
            });
        }
    }


    /**
     * Closes the dialog and the screen. Shops with the industry flag just finish; others call
     * goToOrderActivity first in fast-login mode.
     */
    private void toOtherActivity() {
        if (mCheckView == null) {
            return;
        }
        mCheckView.dismissLoadDialog();
        boolean istr = UserInfoManager.getInstance().getmShopInfo().getIndustry();
        if (istr) {
            mCheckView.finishActivity();
        } else {
            if (UserInfoManager.getInstance().isFastLoginMode()) {
                mCheckView.goToOrderActivity();
            }
            mCheckView.finishActivity();
        }
    }

    /**
     * Scans the rows for one whose discount exceeds its price. Types 9 and 14 return 1, types 16
     * and 17 return 2, the first match wins, and 0 means none. Example: a type-9 row with price
     * "10" and discount "12" returns 1. Both strings are parsed as numbers, so they must be
     * numeric.
     */
    @Override
    public int discountOverFlow() {
        if (discountList == null) {
            return 0;
        }
        for (int i = 0; i < discountList.size(); i++) {
            if (discountList.get(i).getType() == 9 || discountList.get(i).getType() == 14) {
                if (discountList.get(i).getPrice() != null && discountList.get(i).getDiscount() != null) {
                    double dis = Double.parseDouble(discountList.get(i).getPrice());
                    double discount = Double.parseDouble(discountList.get(i).getDiscount());
                    if (discount > dis) {
                        return 1;
                    }
                }
            }

            if (discountList.get(i).getType() == 16 || discountList.get(i).getType() == 17) {
                if (discountList.get(i).getPrice() != null && discountList.get(i).getDiscount() != null) {
                    double dis = Double.parseDouble(discountList.get(i).getPrice());
                    double discount = Double.parseDouble(discountList.get(i).getDiscount());
                    if (discount > dis) {
                        return 2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Fetches the shop's table cards and passes them to the caller when one is given.
     */
    @Override
    public void sendTableNumberData(final TableNumberResultCall tableNumberResultCall) {
        if (mCheckModel != null) {
            mCheckModel.httpTableNumberData(new CheckContract.Model.TableNumberCall() {
                @Override
                public void tableNumber(List<TableCard> tabeCard) {
                    if (tableNumberResultCall != null) {
                        tableNumberResultCall.tableNumber(tabeCard);
                    }
                }
            });
        }
    }

    /**
     * Same JF message request as the first step of dianBaiQuScanCode, but with the caller's
     * channel and id; a non-empty message opens the JF swipe screen.
     */
    @Override
    public void getJFMessage(String barcode, String channel, String id) {
        if (mCheckModel != null) {
            mCheckModel.requestJFMessage(barcode, channel, id, new CheckContract.Model.JFMessage() {
                @Override
                public void onFailure(String message) {
                    if (mCheckView == null) {
                        return;
                    }
                    mCheckView.showHintText(message);
                }

                @Override
                public void getMessage(String message) {
                    if (mCheckView != null) {
                        if (message == null || "".equals(message)) {
                            mCheckView.showHintText("没有获取到支付数据");
                        } else {
                            mCheckView.goToJFSwipeActivity(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only click type 1 is handled. Coupon types 2 and 6 open a dialog. An unselected coupon of
     * type 1, 3 or 5 is matched to the order's dishes: several groups, or several dishes in one
     * group, let the user pick; a single dish is used by its odid; no match applies with "0".
     * Other unselected types apply with "0", and a selected coupon is cancelled.
     */
    @Override
    public void shopCouponOnClick(final int type, final Coupon coupon, final String oid) {
        if (coupon == null) {
            return;
        }
        if (type == 1) {
            if ((coupon.getType() == 2 || coupon.getType() == 6)) {
                mCheckView.showHideDialog(coupon);
                return;
            }
            if (coupon.getSelected() == 0) {
                if (coupon.getType() == 1 || coupon.getType() == 3 || coupon.getType() == 5) {
                    LinkedHashMap<String, List<ReturnDish>> groupMap =
                            filterCouponGood(coupon);
                    if (groupMap != null) {
                        if (groupMap.size() > 1) {
                            if (mCheckView != null) {
                                mCheckView.couponFood(groupMap, coupon);
                            }
                        } else if (groupMap.size() == 1) {
                            // With a single group the loop body runs exactly once.
                            Set<String> set = groupMap.keySet();
                            for (String str : set) {
                                List<ReturnDish> dishList = groupMap.get(str);
                                if (dishList.size() > 1) {
                                    mCheckView.couponFood(groupMap, coupon);
                                } else if (dishList.size() == 1) {
                                    useShopCoupon(coupon, dishList.get(0).getOdid(), 1, oid);
                                } else {
                                    useShopCoupon(coupon, "0", 1, oid);
                                }
                            }
                        } else {
                            useShopCoupon(coupon, "0", 1, oid);
                        }
                    }
                } else {
                    useShopCoupon(coupon, "0", 1, oid);
                }
            } else {
                cancelShopCoupon(coupon, oid);
            }
        }
    }

    // groups the order's dishes that match the coupon's goods or packages, keyed by "goodId####name"
    private LinkedHashMap<String, List<ReturnDish>> filterCouponGood(Coupon coupon) {
        // Returns an empty map when the view or model is missing. Only dishes with status 0 or 1
        // count: goods match goodId against gIds and packages match packageId against pIds, but
        // both are keyed by goodId and name. Example: two dishes with goodId "5" named Tea end up
        // in one "5####Tea" group. A repeated id in gIds adds the same dish twice.
        LinkedHashMap<String, List<ReturnDish>> groupMap = new LinkedHashMap<>();
        if (checkNoNull()) {
            if (returnDishes == null) {
                return groupMap;
            }
            ArrayList<String> gIds = coupon.getGids();
            ArrayList<String> pIds = coupon.getPids();
            for (int i = 0; i < returnDishes.size(); i++) {
                ReturnDish returnDish = returnDishes.get(i);
                if (returnDish.getStatus() == 0 || returnDish.getStatus() == 1) {
                    if (returnDish.getGoodStatus() == ReturnDish.GOOD_GOOD) {
                        for (int j = 0; j < gIds.size(); j++) {
                            if (gIds.get(j).equals(returnDish.getGoodId())) {
                                List<ReturnDish> reList = groupMap.get(returnDish.getGoodId() + "####" + returnDish.getName());
                                if (reList == null) {
                                    List<ReturnDish> mList = new ArrayList<>();
                                    mList.add(returnDish);
                                    groupMap.put(returnDish.getGoodId() + "####" + returnDish.getName(), mList);
                                } else {
                                    reList.add(returnDish);
                                }
                            }
                        }
                    }

                    if (returnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {
                        for (int j = 0; j < pIds.size(); j++) {
                            if (pIds.get(j).equals(returnDish.getPackageId())) {
                                List<ReturnDish> reList = groupMap.get(returnDish.getGoodId() + "####" + returnDish.getName());
                                if (reList == null) {
                                    List<ReturnDish> mList = new ArrayList<>();
                                    mList.add(returnDish);
                                    groupMap.put(returnDish.getGoodId() + "####" + returnDish.getName(), mList);
                                } else {
                                    reList.add(returnDish);
                                }
                            }
                        }
                    }
                }
            }
        }

        return groupMap;
    }

    /**
     * Each call uses a new CouponModel. A type-6 coupon reports useSuccess(true), any other type
     * false; an error with a null message is dropped.
     */
    @Override
    public void useShopCoupon(final Coupon coupon, String odId, int use, String oid) {
        if (checkNoNull()) {
            if (coupon == null) {
                return;
            }
            final int type = coupon.getType();
            new CouponModel().httpUseShopCoupon(coupon, odId, use, oid, new CouponContract.Model.UseShopCouponCallBack() {
                @Override
                public void useSuccess() {
                    if (mCheckView != null) {
                        if (type == 6) {
                            mCheckView.useSuccess(true);
                        } else {
                            mCheckView.useSuccess(false);
                        }
                    }
                }

                @Override
                public void useError(String msg) {
                    if (mCheckView == null) {
                        return;
                    }
                    if (msg == null) {
                        return;
                    }
                    mCheckView.useError(msg);
                }
            });
        }
    }

    /**
     * Cancels the coupon on the order; the second argument of cancelSuccess is true only for type
     * 6. An error with a null message is dropped.
     */
    @Override
    public void cancelShopCoupon(final Coupon coupon, String oid) {
        if (checkNoNull()) {
            if (coupon == null) {
                return;
            }
            final int type = coupon.getType();
            new CouponModel().httpCancelShopCoupon(coupon, oid, new CouponContract.Model.CancelShopCouponCallBack() {
                @Override
                public void cancelSuccess() {
                    if (mCheckView != null) {
                        if (type == 6) {
                            mCheckView.cancelSuccess(true, true);
                        } else {
                            mCheckView.cancelSuccess(true, false);
                        }
                    }
                }

                @Override
                public void cancelError(String msg) {
                    if (mCheckView == null) {
                        return;
                    }
                    if (msg == null) {
                        return;
                    }
                    mCheckView.cancelError(msg);
                }
            });
        }
    }

    /**
     * Checks the entered amounts against the amount due, ssNum1, before asking the view to check
     * out. odmoney totals every payment and paypay the non-cash part, key 1 being cash.
     * Comparisons use cents via Math.round(x * 100), so 0.1 + 0.2 and 0.3 compare equal. Example:
     * due 100, cash 80 and bank 30 pass every check and reach checkOrder.
     */
    public void checkoutCheck(int type, int alpha,
                              double ssNum1, HashMap<Integer, Double> selectPayType) {
        if (mOrder ==
                null) {
            CommonUtil.

                    showToast(R.string.str_orderno_exception);
            return;
        }

        double odmoney = 0d;
        double paypay = 0d;
        if (paymony != null) {
            for (Pay pay : paymony) {
                try {
                    // Prefixing "0" lets an empty amount parse as 0 and turns "12.5" into "012.5",
                    // which is 12.5. A negative text such as "-5" becomes "0-5", fails to parse
                    // and is skipped.
                    odmoney += Double.parseDouble("0" + pay.getPaymoney());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // other pays count both toward the total and toward the non-cash amount
        paypay = odmoney;
        if (selectPayType != null) {
            for (int key : selectPayType.keySet()) {
                odmoney += selectPayType.get(key);
                if (key != 1) {
                    paypay += selectPayType.get(key);
                }
            }
        }
        // Non-cash amounts above the amount due are refused; for example, due 100 with bank 120
        // stops here.
        if (Math.round(paypay * 100) > Math.round(ssNum1 * 100)) {
            CommonUtil.

                    showToast("支付金额不对账");
            return;
        }
        // When payments exactly cover the amount due, QR (type 2) and scan (type 4) are refused
        // because nothing is left for them to collect.
        if (Math.round(odmoney * 100) == Math.round(ssNum1 * 100)) {
            if (type == 2) {
                CommonUtil.

                        showToast("支付金额为零，不能使用二维码支付");
                return;
            }
            if (type == 4) {
                CommonUtil.

                        showToast("支付金额为零，不能使用扫码支付");
                return;
            }
        }
        // A short payment blocks type 1 only; types 2 and 4 go on.
        if (Math.round(odmoney * 100) < Math.round(ssNum1 * 100)) {
            if (type == 1) {
                CommonUtil.

                        showToast("支付金额不足");
                return;
            }
        }
        // A reserve price above zero with an order price of zero goes straight to checkout and
        // skips the remaining checks.
        if (mOrder.getReservePrice() >
                0d && mOrder.getPrice() != null && Double.parseDouble("0" + mOrder.getPrice()) == 0.0d) {
            if (mCheckView != null) {
                mCheckView.checkOrder(type, alpha, selectPayType, paymony);
            }
            return;
        }
        // With nothing entered, type 1 goes on only when nothing is due, types 2 and 4 go on, and
        // any other type does nothing.
        if (odmoney == 0d) {
            if (type == 1) {
                if (ssNum1
                        != 0d) {
                    CommonUtil.

                            showToast("请先选一种支付方式哦");
                } else {
                    if (mCheckView != null) {
                        mCheckView.checkOrder(type, alpha, selectPayType, paymony);
                    }
                }
            } else if (type == 2 || type == 4) {
                if (mCheckView != null) {
                    mCheckView.checkOrder(type, alpha, selectPayType, paymony);
                }
            }
        } else {
            // Bank card and food stamp are each capped at the amount due, compared directly
            // without cent rounding.
            if (selectPayType
                    != null) {
                if (selectPayType.containsKey(2)) {
                    if (selectPayType.get(2) > ssNum1) {
                        CommonUtil.

                                showToast("银行卡不能大于实收哦！");
                        return;
                    }
                }
                if (selectPayType.containsKey(29)) {
                    if (selectPayType.get(29) > ssNum1) {
                        CommonUtil.

                                showToast("粮票不能大于实收哦！");
                        return;
                    }
                }
            }
            mCheckView.checkOrder(type, alpha, selectPayType, paymony);
        }
    }

    /**
     * True only when both view and model are present; the coupon calls do nothing otherwise.
     */
    private boolean checkNoNull() {
        return mCheckView != null && mCheckModel != null;
    }
}
