/*
 * Runs checkout for one order: it shows the order's amounts, collects how the order is split
 * across payment methods, then prints and leaves. Order detail comes from CheckPresenter through
 * detailRefreshView, which sets orderPrice; the four amount fields (cash, bank, member stored
 * value, food stamp) feed collectPayMap and getRestMoney, which redraw 待收 and 找零 on every text
 * change. The 结账 button runs checkClick, checkoutCheck, the presenter's checks, checkOrder and
 * startClick, which may first ask for a table number; dispatchClick then picks a cash checkout, an
 * online QR code, a scanned pay code or a card swipe. The mPending* fields carry the payment
 * across those dialogs and the scan screen, and mAfterCardPay holds the checkout still to run
 * after a card payment. Online and card payments end in onOrderPaid, which mPaidHandled limits to
 * one receipt, while 挂账 runs beside this through CreditPresenter and ends in creditSuccess.
 */
package net.meldarix.app.shop.checktask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennemex.jfpalpay.pos.PayCallStateListener;
import com.rennemex.jfpalpay.pos.RennemexPay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.adapter.DiscountAdapter;
import net.meldarix.app.shop.adapter.PayAdapter;
import net.meldarix.app.shop.bankpay.jfpay.JfBankPay;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.checktask.dialog.DFCheckScanCode;
import net.meldarix.app.shop.checktask.dialog.DFHintText;
import net.meldarix.app.shop.checktask.dialog.DFScanCodeHint;
import net.meldarix.app.shop.checktask.dialog.OnlineQRFragment;
import net.meldarix.app.shop.checktask.dialog.TextTableNumber;
import net.meldarix.app.shop.coupontask.view.CouponActivity;
import net.meldarix.app.shop.coupontask.view.CouponFoodActivity;
import net.meldarix.app.shop.credittask.CreditContract;
import net.meldarix.app.shop.credittask.adapter.ContactorAdapter;
import net.meldarix.app.shop.credittask.presenter.CreditPresenter;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.Credit;
import net.meldarix.app.shop.entity.Dialogreturn;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.entity.TableCard;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.viptask.view.MemberInfoActivity;
import net.meldarix.app.shop.widget.DialogUtils;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 结账
 * Started with the Intent extras "order" (Order) and, from the table bill, "table" (Table); the
 * presenter reads both in initData. The "update_check" local broadcast means the order being paid
 * here was paid online (QR code / scanned code), so the receipt is printed and the screen left.
 */
public class CheckActivity extends BaseActivity implements CheckContract.View, CreditContract.ICreditView {

    // the same click codes CheckPresenter.optSetTableNum dispatches on
    private static final int CLICK_CHECK_BTN = 1;
    private static final int CLICK_PAYONLINCODE_BTN = 2;
    private static final int CLICK_DIANBAIQU_BANK_BTN = 3;
    private static final int CLICK_ACTIVE_SCAN = 4;

    // checkoutCheck types: 1 结账, 2 二维码收款, 4 扫码收款
    private static final int TYPE_CHECK = 1;
    private static final int TYPE_QR = 2;
    private static final int TYPE_SCAN = 4;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and
     * REQUEST_COUPON and REQUEST_MEMBER_INFO share one branch because both screens return a
     * member.
     */
    private static final int REQUEST_COUPON = 3;
    private static final int REQUEST_COUPON_FOOD = 4;
    private static final int REQUEST_MEMBER_INFO = 5;
    private static final int REQUEST_SCAN_PAY = 6;

    private TitleView titleView; //标题
    private TextView tv_order_info; //桌台/订单信息
    private TextView check_xiaofeijine; //消费金额
    private TextView check_youhui; //优惠金额
    private LinearLayout check_server; //服务费
    private TextView check_server_name; //服务费名字
    private TextView check_server_money; //服务费钱
    private TextView check_yinshoujine; //应收金额
    private TextView check_daishou; //待收金额
    private TextView check_xianjinzhaoling; //找零
    private TextView check_coupon; //优惠券
    private LinearLayout ll_member; //会员
    private TextView tv_member_info;
    private TextView tv_member_btn;
    private TextView tv_member_balance;
    private LinearLayout ll_point; //积分抵扣
    private TextView tv_point_info;
    private TextView tv_point_btn;
    private EditText check_cash_edit; //现金
    private EditText check_bank_edit; //银行卡
    private LinearLayout ll_vip_pay; //会员储值
    private EditText check_vip_edit;
    private LinearLayout ll_food_stamp; //粮票
    private EditText check_food_stamp_edit;
    private TextView tv_jf_bank; //刷卡支付
    private Button check_but; //结账

    private RecyclerView discount_list;
    private DiscountAdapter discountAdapter;
    private RecyclerView active_list;
    private ActiveAdapter activeAdapter;
    private RecyclerView other_recycler;
    private PayAdapter payAdapter;
    private RecyclerView pay_way_list;
    private PayWayAdapter payWayAdapter;
    private RecyclerView more_list;

    private CheckPresenter mPresenter;
    private CreditPresenter mCreditPresenter;
    private PrinterManager mPrinterManager;

    private Order mOrder;
    private Table mTable;
    private VipMember mVipMember;
    /**
     * Parsed from the order's price string in detailRefreshView; until the first detail arrives it
     * is 0, so getRestMoney and the card path measure against zero.
     */
    private double orderPrice = 0d; // 应收

    /**
     * Kept between clicks, so the table-code dialog opens with the last number and later checkouts
     * pass it on to doCheckOrder.
     */
    private String mTableNum = "";
    /**
     * Set by setMerchantCodeAndOrg with null turned into ""; sent with the card SDK parameters and
     * with every dianBaiQuScanCode request.
     */
    private String mMerchantCode = "";
    /**
     * Set by setJFText; only when true does judgeBankPay route a bank amount through the card
     * terminal before checking out.
     */
    private boolean mJFEnabled = false;
    /**
     * Tells requestDianBaiQuScanCodeSuccess whether its answer finishes a scanned-code payment
     * (true, set in scanCodePay) or carries QR text to show (false, set in requestPayOnlineCode).
     */
    private boolean mDianBaiQuIsScan = false;
    /**
     * True once doCheckOrder or creditSuccess has started the checkout; the update_check receiver
     * then leaves the ending to that path. requestPayOnlineCode and scanCodeClick set it back to
     * false so their broadcast is handled here.
     */
    private boolean mCheckingOut = false;
    /**
     * Set once by onOrderPaid so that repeated paid signals (broadcast, card result, scan
     * callback) print and leave only once; it also stops a closed QR dialog from reloading the
     * order.
     */
    private boolean mPaidHandled = false;

    // payment state of the click waiting for the table number / scan result
    private int mPendingPayId = 0;
    /**
     * Replaced, not merged, by each startClick, so the table-number dialogs and the scan result
     * use the amounts of the click that opened them.
     */
    private HashMap<Integer, Double> mPendingPayMap = new HashMap<>();
    /**
     * Holds a copy of the other-pay list, taken in startClick, so later changes to the presenter's
     * list do not alter a payment already under way.
     */
    private List<Pay> mPendingPayList = new ArrayList<>();
    // the checkout to run once a bank card payment went through
    private Runnable mAfterCardPay;
    /**
     * Amount charged to the card, in the same currency unit as the fields; goToJFSwipeActivity
     * converts it to fen, e.g. 12.34 becomes 1234.
     */
    private double mCardAmount = 0d;

    /**
     * Dialog handles are kept in fields because their own button listeners reach back to them to
     * read inputs and dismiss.
     */
    private AlertDialog dlg; //其他支付弹框
    private Dialogreturn dlg2; //整单打折弹框
    private Dialogreturn mServiceDialog;
    private Dialogreturn mVoidDialog;
    private Dialogreturn mBackDialog;
    private Dialogreturn mTableCodeDialog;
    private TextTableNumber mTableNumberDialog;
    private PopupWindow mJFPopup;

    // 挂账
    private AlertDialog mCreditDialog;
    private ContactorAdapter mContactorAdapter;
    /**
     * "1" or "2", read from the radio button when searching; with "2" the confirm button also
     * needs a signing person.
     */
    private String mCreditType = "1";
    private Credit mSelectCredit;
    private Credit.CreditPerson mSelectPerson;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only acts while this screen
     * exists.
     */
    private final BroadcastReceiver mUpdateCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive is shared by anything delivered to
            // this receiver.
            if ("update_check".equals(intent.getAction())) {
                // A cash checkout in progress finishes through the presenter itself.
                if (!mCheckingOut) {
                    onOrderPaid();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras may be null; detailRefreshView falls back to the order's own table name
            // when mTable is absent.
            mOrder = (Order) intent.getSerializableExtra("order");
            mTable = (Table) intent.getSerializableExtra("table");
        }
        mPrinterManager = new PrinterManager(this);
        // The presenter must exist before initPayWays, which reports pay id 10 to it, and before
        // onResume asks it for the order detail.
        mPresenter = new CheckPresenter(this);
        mPresenter.initData(intent);
        mCreditPresenter = new CreditPresenter(this);
        // Started here so credit searches in the 挂账 dialog have a presenter ready.
        mCreditPresenter.start();
        initView();
        initEvent();
        initAdapter();
        initPayWays();
        // Registered after the views are built, because onOrderPaid and the dialogs it leads to
        // use them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateCheckReceiver,
                new IntentFilter("update_check"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads the order, so amounts changed on the coupon, member
        // or scan screens show up.
        sendOrderDetail();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and the JF popup closed before the presenter is dropped, so no
        // broadcast reaches onOrderPaid during teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateCheckReceiver);
        if (mJFPopup != null && mJFPopup.isShowing()) {
            mJFPopup.dismiss();
        }
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.removeView();
            mPresenter = null;
        }
        if (mPrinterManager != null) {
            // Unbinding the printer service and nulling the fields makes later callbacks that test
            // for null return without printing.
            mPrinterManager.unBindService();
            mPrinterManager = null;
        }
    }

    /**
     * 获取订单详情
     */
    public void sendOrderDetail() {
        // Callers include dialog dismissals and coupon results that can arrive after onDestroy
        // nulled the presenter.
        if (mPresenter != null) {
            mPresenter.sendOrderDetail();
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.check_title);
        tv_order_info = (TextView) findViewById(R.id.tv_order_info);
        check_xiaofeijine = (TextView) findViewById(R.id.check_xiaofeijine);
        check_youhui = (TextView) findViewById(R.id.check_youhui);
        check_server = (LinearLayout) findViewById(R.id.check_server);
        check_server_name = (TextView) findViewById(R.id.check_server_name);
        check_server_money = (TextView) findViewById(R.id.check_server_money);
        check_yinshoujine = (TextView) findViewById(R.id.check_yinshoujine);
        check_daishou = (TextView) findViewById(R.id.check_daishou);
        check_xianjinzhaoling = (TextView) findViewById(R.id.check_xianjinzhaoling);
        check_coupon = (TextView) findViewById(R.id.check_coupon);
        ll_member = (LinearLayout) findViewById(R.id.ll_member);
        tv_member_info = (TextView) findViewById(R.id.tv_member_info);
        tv_member_btn = (TextView) findViewById(R.id.tv_member_btn);
        tv_member_balance = (TextView) findViewById(R.id.tv_member_balance);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        tv_point_info = (TextView) findViewById(R.id.tv_point_info);
        tv_point_btn = (TextView) findViewById(R.id.tv_point_btn);
        check_cash_edit = (EditText) findViewById(R.id.check_cash_edit);
        check_bank_edit = (EditText) findViewById(R.id.check_bank_edit);
        ll_vip_pay = (LinearLayout) findViewById(R.id.ll_vip_pay);
        check_vip_edit = (EditText) findViewById(R.id.check_vip_edit);
        ll_food_stamp = (LinearLayout) findViewById(R.id.ll_food_stamp);
        check_food_stamp_edit = (EditText) findViewById(R.id.check_food_stamp_edit);
        tv_jf_bank = (TextView) findViewById(R.id.tv_jf_bank);
        check_but = (Button) findViewById(R.id.check_but);
        discount_list = (RecyclerView) findViewById(R.id.discount_list);
        active_list = (RecyclerView) findViewById(R.id.active_list);
        other_recycler = (RecyclerView) findViewById(R.id.other_recycler);
        pay_way_list = (RecyclerView) findViewById(R.id.pay_way_list);
        more_list = (RecyclerView) findViewById(R.id.more_list);

        titleView.setTitleText("结账");
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The points row starts hidden; refreshPoint shows it again once a member is set and the
        // shop's point switch is on.
        ll_point.setVisibility(View.GONE);
        // Puts the member area, stored-value and food-stamp rows into their logged-out state
        // before any order data exists.
        setVipMember(null);
    }

    private void initEvent() {
        // One shared watcher redraws 待收 and 找零 whenever any of the four amount fields changes.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showPrice();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Each field gets its own number check first and the shared watcher second, so showPrice
        // reads text that judgeNumber has already handled.
        for (final EditText edit : new EditText[]{check_cash_edit, check_bank_edit, check_vip_edit, check_food_stamp_edit}) {
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CommonUtil.judgeNumber(edit);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            edit.addTextChangedListener(amountWatcher);
            // An empty field that gets the focus is filled with what is still to be paid.
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Example: 100.00 due and 60 typed as cash; focusing the empty bank field
                    // fills it with 40.00, and setText fires the watchers so 待收 drops to 0.00.
                    // With nothing left to pay the field stays empty.
                    if (hasFocus && "".equals(edit.getText().toString())) {
                        double rest = getRestMoney();
                        if (rest > 0) {
                            edit.setText(CommonUtil.DecimalFormat(rest));
                        }
                    }
                }
            });
        }

        // 优惠券 / 代金券
        check_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoupon(0);
            }
        });

        // 服务费
        check_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceDialog();
            }
        });

        // 会员: 未登录时在优惠券页的会员页登录, 已登录时查看/切换会员卡
        tv_member_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a member the coupon screen's member page is opened to log in; with one,
                // MemberInfoActivity gets the presenter's member list to pick another card.
                if (mVipMember == null) {
                    openCoupon(2);
                } else {
                    Intent intent = new Intent(CheckActivity.this, MemberInfoActivity.class);
                    intent.putExtra("vipMembers", (Serializable) new ArrayList<>(mPresenter.getVipMembers()));
                    startActivityForResult(intent, REQUEST_MEMBER_INFO);
                }
            }
        });

        // 积分抵扣
        tv_point_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter == null || mOrder == null) {
                    return;
                }
                // The same button toggles: an order that already uses points cancels them,
                // otherwise points are applied through the presenter.
                if (parse(mOrder.getIntegral()) > 0) {
                    mPresenter.optCancelIntegral();
                } else {
                    mPresenter.optUseIntegral(1, "");
                }
            }
        });

        // 点佰趣刷卡
        tv_jf_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder == null) {
                    CommonUtil.showToast(R.string.str_orderno_exception);
                    return;
                }
                if (mPresenter != null) {
                    // notifypay runs before the pay list is read, then the card click starts with
                    // payId 0, the current field amounts and the presenter's other pays.
                    mPresenter.notifypay();
                    startClick(CLICK_DIANBAIQU_BANK_BTN, 0, collectPayMap(), mPresenter.getPaymony());
                }
            }
        });

        // 结账
        check_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain checkout has payId 0; online pay ways come through choosePayWay with
                // their own id.
                checkClick(TYPE_CHECK, 0);
            }
        });
    }

    private void initAdapter() {
        // Adapters start with no data; refreshDiscountAdapter, detailRefreshView and refreshpay
        // fill them once the presenter answers.
        discountAdapter = new DiscountAdapter(this, null);
        discount_list.setLayoutManager(new LinearLayoutManager(this));
        discount_list.setAdapter(discountAdapter);

        activeAdapter = new ActiveAdapter(this, null, null, getSupportFragmentManager());
        active_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        active_list.setAdapter(activeAdapter);
        activeAdapter.setAreaItemOnClick(new ActiveAdapter.AreaItemOnClick() {
            @Override
            public void itemClick(Coupon coupon) {
                if (mPresenter != null && mOrder != null) {
                    // Tapping a shop activity sends it to the presenter with type 1 and the order
                    // id; the answer comes back through useSuccess, couponFood or showHideDialog.
                    mPresenter.shopCouponOnClick(1, coupon, mOrder.getOid());
                }
            }
        });

        payAdapter = new PayAdapter(this, null);
        other_recycler.setLayoutManager(new LinearLayoutManager(this));
        other_recycler.setAdapter(payAdapter);

        payWayAdapter = new PayWayAdapter();
        // Online pay ways are laid out four to a row.
        pay_way_list.setLayoutManager(new GridLayoutManager(this, 4));
        pay_way_list.setAdapter(payWayAdapter);
        payWayAdapter.setPayWayItemClickListener(new PayWayAdapter.PayWayItemClickListener() {
            @Override
            public void OnClickItem(String payId) {
                choosePayWay(payId);
            }
        });

        // The more-actions grid uses SellMoreAdapter's default entries, three to a row; moreClick
        // maps each entry to its action.
        List<SellMoreAdapter.SellType> moreList = SellMoreAdapter.getDefaultData();
        SellMoreAdapter sellMoreAdapter = new SellMoreAdapter(this, moreList);
        more_list.setLayoutManager(new GridLayoutManager(this, 3));
        more_list.setAdapter(sellMoreAdapter);
        sellMoreAdapter.setOnRecycleClickListener(new SellMoreAdapter.OnRecycleClickListener() {
            @Override
            public void onClick(SellMoreAdapter.SellType mSellType) {
                moreClick(mSellType);
            }
        });
    }

    /**
     * Online pay ways come from the shop's payment table; id 10 (点佰趣) also enables card payment.
     */
    private void initPayWays() {
        // Reads the shop's other pay ways from the local database, then keeps only those with a
        // non-null id and isOpen "1".
        ArrayList<Pay> allPays = SQLManager.getInstance().queryOthersPaysCheck(0);
        ArrayList<Pay> openPays = new ArrayList<>();
        if (allPays != null) {
            for (Pay pay : allPays) {
                if (pay.getId() != null && "1".equals(pay.getIsOpen())) {
                    openPays.add(pay);
                    // Pay id "10" is the 点佰趣 way: the presenter is told about it.
                    if ("10".equals(pay.getId()) && mPresenter != null) {
                        mPresenter.hasJFPayment(pay.getId());
                    }
                }
            }
        }
        // A NumberFormatException from refreshData is printed and setup goes on, so the list
        // visibility below is still set.
        try {
            payWayAdapter.refreshData(openPays);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The pay-way grid is hidden when the adapter has no entries.
        pay_way_list.setVisibility(payWayAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void moreClick(SellMoreAdapter.SellType sellType) {
        // Every action below needs the order and the presenter, so without them only the order
        // error toast is shown.
        if (mOrder == null || mPresenter == null) {
            CommonUtil.showToast(R.string.str_orderno_exception);
            return;
        }
        switch (sellType) {
            case PRINT_ORDER: // 打印客户单
                mPresenter.optPrintByType(mPrinterManager, 1, null, null);
                break;
            case ADD_ORDER: // 加单
                addOrder();
                break;
            case HANG_ORDER: // 挂单
                hangOrder();
                break;
            case HANG_MONEY: // 挂账
                showCreditDialog();
                break;
            case OTHER_PAY: // 其他支付
                showOtherPayDialog();
                break;
            case OTHER_DISCOUNT: // 其他折扣
                showDiscountDialog();
                break;
            case MEMBER_COUPON: // 会员优惠券
                openCoupon(2);
                break;
            case SERVICE: // 服务费
                showServiceDialog();
                break;
            case ALL_DELETE: // 整单废止
                showVoidDialog();
                break;
        }
    }

    /**
     * type 0: shop and member coupons, 2: member coupons only (also where a member logs in).
     */
    private void openCoupon(int type) {
        // The coupon screen gets the order id, the special-order and member flags, returned dishes
        // and the member's card and discount, so it can price coupons against this order.
        if (mOrder == null) {
            CommonUtil.showToast(R.string.str_orderno_exception);
            return;
        }
        Intent in = new Intent(this, CouponActivity.class);
        in.putExtra("type", type);
        in.putExtra("oid", mOrder.getOid());
        in.putExtra("isSpecialOrder", mOrder.getIsSpecialOrder());
        in.putExtra("isVip", mOrder.getIsVip());
        if (mPresenter != null && mPresenter.getReturnDishList() != null) {
            in.putExtra("returnDesh", new ArrayList<>(mPresenter.getReturnDishList()));
        }
        if (mVipMember != null) {
            in.putExtra("vipId", mVipMember.getVipId());
            // memberCardId is the member's id only for member type 1; other members send 0.
            in.putExtra("memberCardId", mVipMember.getMemberType() == 1 ? mVipMember.getId() : 0);
            in.putExtra("vipDiscount", mVipMember.getVipDiscount());
        }
        // The result, a logged-in member if any, is handled in onActivityResult under
        // REQUEST_COUPON.
        startActivityForResult(in, REQUEST_COUPON);
    }

    private void showOtherPayDialog() {
        // The presenter's pay list is shown for picking; an empty or missing list only shows a
        // toast.
        final ArrayList<Pay> pays = mPresenter.getPays();
        if (pays == null || pays.size() == 0) {
            CommonUtil.showToast(this, getString(R.string.shop_no_pays));
            return;
        }
        dlg = DialogUtils.showpayDialog(this, pays, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the dialog's button, notifypay runs and refreshpay redraws the pay list
                // and the amounts due.
                if (mPresenter != null) {
                    mPresenter.notifypay();
                }
                refreshpay();
                dlg.dismiss();
            }
        });
    }

    private void showDiscountDialog() {
        // Three buttons share one dialog: whole-order discount (type 1), price reduction (type 3)
        // and discount on later dishes (type 2).
        dlg2 = DialogUtils.showdiscountDialog(this, this, null, 0, mOrder,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 整单打折
                        applyRate(dlg2.getEditText(), 1);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 减价
                        String zhekou = dlg2.getEditText2().getText().toString();
                        // A reduction is sent as typed, without the zero and over-100 checks that
                        // applyRate makes for the two discount rates.
                        mPresenter.optOrderDiscount(mOrder.getOid(), zhekou, 3);
                        dlg2.getDialog().dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 后餐打折
                        applyRate(dlg2.getEditText3(), 2);
                    }
                });
    }

    /** A discount rate of the discount dialog: zero closes it, above 100 is refused and cleared. */
    private void applyRate(EditText field, int type) {
        // Example: "85" is sent with the given type and the dialog closes; "0", empty or
        // non-numeric text parses to 0 and only closes; "120" clears the field, shows a toast and
        // leaves the dialog open.
        String zhekou = field.getText().toString();
        if (parse(zhekou) == 0) {
            dlg2.getDialog().dismiss();
            return;
        }
        if (parse(zhekou) > 100) {
            field.setText("");
            CommonUtil.showToast(this, getString(R.string.check_discount_max));
            return;
        }
        mPresenter.optOrderDiscount(mOrder.getOid(), zhekou, type);
        dlg2.getDialog().dismiss();
    }

    private void showServiceDialog() {
        if (mOrder == null || mPresenter == null) {
            return;
        }
        // The service state is captured when the dialog opens, and the button sends its opposite:
        // 0 becomes 1, anything else becomes 0.
        final int isService = mOrder.getIsService();
        mServiceDialog = DialogUtils.showServiceDialog(this, isService, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceDialog.getDialog().dismiss();
                if (mPresenter != null && mOrder != null) {
                    mPresenter.optOrderService(mOrder.getOid(), isService == 0 ? 1 : 0);
                }
            }
        });
    }

    /**
     * 整单废止: the reason is sent with pos/order/wasteOrder, and the void slip is printed.
     */
    private void showVoidDialog() {
        mVoidDialog = DialogUtils.showGuaDanDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = mVoidDialog.getEditText().getText().toString().trim();
                // A blank reason keeps the dialog open with a toast; only a non-empty reason voids
                // the order.
                if (reason.length() == 0) {
                    CommonUtil.showToast(R.string.check_annulledordercase);
                    return;
                }
                mVoidDialog.getDialog().dismiss();
                if (mPresenter != null && mOrder != null) {
                    // The void goes through the presenter with the printer, the order id, the
                    // reason and type 1.
                    mPresenter.optBillOrder(mPrinterManager, mOrder.getOid(), reason, 1);
                }
            }
        });
    }

    /**
     * 加单: back to ordering with this order.
     */
    private void addOrder() {
        // When the shop's getIndustry flag is set, adding dishes only closes this screen and
        // returns to the previous one.
        if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
            finish();
            return;
        }
        Intent intent = new Intent(this, OrderActivity.class);
        // In fast mode the ordering screen gets the add-order flag instead of a table; otherwise
        // the table is passed when there is one.
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            intent.putExtra("isAddOrder", true);
        } else if (mTable != null) {
            intent.putExtra("table", mTable);
        }
        intent.putExtra("mOid", mOrder.getOid());
        startActivity(intent);
        // This screen closes after starting ordering, so going back from ordering does not land on
        // this checkout.
        finish();
    }

    /**
     * 挂单: the order stays unpaid and is found again in the pending orders.
     */
    private void hangOrder() {
        // In fast mode without the industry flag a fresh ordering screen is opened; in every case
        // this screen then closes with the order unpaid.
        if (UserInfoManager.getInstance().isFastLoginMode()
                && !UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
            goToOrderActivity();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Prepaid (fast mode) and retail orders are left unpaid only after asking.
        if (UserInfoManager.getInstance().isFastLoginMode()
                || UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
            mBackDialog = DialogUtils.showQCheckDialog(this,
                    UserInfoManager.getInstance().getmShopInfo().getIndustry(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBackDialog.getDialog().dismiss();
                            // Confirming in the ask dialog takes the same path as the 挂单 menu
                            // entry.
                            hangOrder();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBackDialog.getDialog().dismiss();
                        }
                    });
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- amounts

    private double parse(String value) {
        // Blank or non-numeric text counts as 0, e.g. "abc" gives 0 and "12.5" gives 12.5, so no
        // field input can throw here.
        if (value == null || value.length() == 0) {
            return 0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private double editMoney(EditText editText) {
        // A field counts as 0 when it or its row is hidden, so stored value or food-stamp amounts
        // left in a hidden row are not charged.
        if (editText.getVisibility() != View.VISIBLE || ((View) editText.getParent()).getVisibility() != View.VISIBLE) {
            return 0d;
        }
        return parse(editText.getText().toString());
    }

    private double getOtherPayMoney() {
        // Sum of the paymoney strings in the presenter's pay list, with unparsable entries counted
        // as 0.
        double money = 0d;
        if (mPresenter != null && mPresenter.getPaymony() != null) {
            for (Pay pay : mPresenter.getPaymony()) {
                money += parse(pay.getPaymoney());
            }
        }
        return money;
    }

    /**
     * cash 1, bank 2, member stored value 5, food stamp 29: the keys CheckPresenter reads.
     */
    private HashMap<Integer, Double> collectPayMap() {
        // Zero and negative amounts are left out, e.g. cash 50 and bank 0 give {1: 50.0}, so
        // downstream checks like containsKey(2) mean an actual bank amount.
        HashMap<Integer, Double> payMap = new HashMap<>();
        double cash = editMoney(check_cash_edit);
        double bank = editMoney(check_bank_edit);
        double vip = editMoney(check_vip_edit);
        double stamp = editMoney(check_food_stamp_edit);
        if (cash > 0) {
            payMap.put(1, cash);
        }
        if (bank > 0) {
            payMap.put(2, bank);
        }
        if (vip > 0) {
            payMap.put(5, vip);
        }
        if (stamp > 0) {
            payMap.put(29, stamp);
        }
        return payMap;
    }

    private double getRestMoney() {
        // Example: 100.00 due, cash 60, bank 30 and other pays 5 leave 5.00; paying 120 in total
        // gives -20.00, which showPrice shows as change.
        double paid = 0d;
        for (Double value : collectPayMap().values()) {
            paid += value;
        }
        // Rounded to two decimals so float sums such as 0.1 + 0.2 do not leave a tiny remainder.
        return CommonUtil.getMathRound1(orderPrice - paid - getOtherPayMoney(), 2);
    }

    /**
     * 待收 and 找零 from the amounts typed so far.
     */
    private void showPrice() {
        // Watchers can fire before detailRefreshView; the null check covers calls made before the
        // views are found.
        if (check_daishou == null) {
            return;
        }
        double rest = getRestMoney();
        // Example: rest -20 shows 待收 0.00 and 找零 20.00; rest 15 shows 待收 15.00 and 找零 0.00.
        if (rest <= 0) {
            check_daishou.setText("待收：￥" + CommonUtil.DecimalFormat(0d));
            check_xianjinzhaoling.setText("找零：￥" + CommonUtil.DecimalFormat(-rest));
        } else {
            check_daishou.setText("待收：￥" + CommonUtil.DecimalFormat(rest));
            check_xianjinzhaoling.setText("找零：￥" + CommonUtil.DecimalFormat(0d));
        }
    }

    private String payListJson(HashMap<Integer, Double> payMap, List<Pay> payList) {
        // Builds the pay list for scanCodePayment: other pays first, then the field amounts in the
        // map's iteration order, e.g. {1: 20.0} adds {"type":1,"price":20.0}.
        JSONArray array = new JSONArray();
        try {
            if (payList != null) {
                for (Pay pay : payList) {
                    JSONObject object = new JSONObject();
                    object.put("type", pay.getId());
                    object.put("price", pay.getPaymoney());
                    array.put(object);
                }
            }
            if (payMap != null) {
                for (Integer key : payMap.keySet()) {
                    JSONObject object = new JSONObject();
                    object.put("type", key);
                    object.put("price", payMap.get(key));
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    // ---------------------------------------------------------------- checkout

    private void checkClick(final int type, final int payId) {
        // The presenter check runs first, so a screen being torn down ends silently instead of
        // showing the order error toast.
        if (mPresenter == null) {
            return;
        }
        if (mOrder == null) {
            CommonUtil.showToast(R.string.str_orderno_exception);
            return;
        }
        // A non-zero answer warns first: 1 reports the discount over the allowed amount, any other
        // value the offer over it; 继续结账 goes on regardless.
        int overFlow = mPresenter.discountOverFlow();
        if (overFlow != 0) {
            // The one-element array lets the listeners reach the dialog that is assigned only
            // after they are built.
            final AlertDialog[] tip = new AlertDialog[1];
            tip[0] = DialogUtils.showTipDialog("提示", overFlow == 1 ? "折扣金额超过可优惠金额" : "优惠金额超过可优惠金额",
                    "取消", "继续结账", this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tip[0].dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tip[0].dismiss();
                            // Continuing after the warning takes the same path as a checkout with
                            // no warning.
                            checkoutCheck(type, payId);
                        }
                    });
            return;
        }
        checkoutCheck(type, payId);
    }

    private void checkoutCheck(int type, int payId) {
        if (mPresenter == null) {
            return;
        }
        // notifypay runs before the presenter reads the pay list for its checks.
        mPresenter.notifypay();
        // the presenter checks the amounts and answers with checkOrder
        mPresenter.checkoutCheck(type, payId, orderPrice, collectPayMap());
    }

    /**
     * An online pay way was picked: show our QR code or scan the customer's code.
     */
    private void choosePayWay(String payIdStr) {
        // A pay id that is not an integer ends the choice silently; negative ids are accepted and
        // lead to the 点佰趣 SDK paths.
        final int payId;
        try {
            payId = Integer.parseInt(payIdStr);
        } catch (Exception e) {
            return;
        }
        final AlertDialog[] tip = new AlertDialog[1];
        // The left button scans the customer's pay code (TYPE_SCAN), the right one shows a QR code
        // to the customer (TYPE_QR); both go through the same discount warning as 结账.
        tip[0] = DialogUtils.showTipDialog("收款方式", "请选择收款方式", "扫描付款码", "二维码收款", this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tip[0].dismiss();
                        checkClick(TYPE_SCAN, payId);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tip[0].dismiss();
                        checkClick(TYPE_QR, payId);
                    }
                });
    }

    @Override
    public void checkOrder(int type, int payId, HashMap<Integer, Double> payMap, List<Pay> payList) {
        // Maps the checkout type back to a click code: 2 becomes the QR click, 4 the scan click,
        // and 1 or anything else a normal checkout.
        int click = CLICK_CHECK_BTN;
        if (type == TYPE_QR) {
            click = CLICK_PAYONLINCODE_BTN;
        } else if (type == TYPE_SCAN) {
            click = CLICK_ACTIVE_SCAN;
        }
        startClick(click, payId, payMap, payList);
    }

    /**
     * In fast mode a table number is asked first when the shop has it switched on (1: pick a
     * table card, 2: type a number); the presenter saves it and goes on with the click.
     */
    private void startClick(int click, int payId, HashMap<Integer, Double> payMap, List<Pay> payList) {
        // The pending fields are overwritten before any dialog opens, so a table-number dialog or
        // the scan screen finishes the payment of this click.
        mPendingPayId = payId;
        mPendingPayMap = payMap != null ? payMap : new HashMap<Integer, Double>();
        mPendingPayList = payList != null ? new ArrayList<>(payList) : new ArrayList<Pay>();
        // Only fast mode asks for a number: switch 1 opens table cards, 2 a typed code, and any
        // other value or normal mode dispatches at once.
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            int tableNumSwitch = UserInfoManager.getInstance().getTableNumSwitch();
            if (tableNumSwitch == 1) {
                showTableCardDialog(click);
                return;
            } else if (tableNumSwitch == 2) {
                showTableCodeDialog(click);
                return;
            }
        }
        dispatchClick(click);
    }

    private void dispatchClick(int click) {
        switch (click) {
            case CLICK_CHECK_BTN:
                // The last argument carries the table number through judgeBankPay into
                // doCheckOrder.
                judgeBankPay(mPrinterManager, mPendingPayMap, mPendingPayList, "", mTableNum);
                break;
            case CLICK_PAYONLINCODE_BTN:
                requestPayOnlineCode(mPendingPayId, mPendingPayMap, mPendingPayList);
                break;
            case CLICK_DIANBAIQU_BANK_BTN:
                clickDianBaiQuBank();
                break;
            case CLICK_ACTIVE_SCAN:
                scanCodeClick();
                break;
        }
    }

    private void showTableCardDialog(final int click) {
        // A new dialog per click, so the listener's captured click code matches the payment that
        // opened it.
        mTableNumberDialog = new TextTableNumber();
        mTableNumberDialog.setTextTableNumberListener(new TextTableNumber.TextTableNumberListener() {
            @Override
            public void selectTableNumber(TableCard tableNumberEntity) {
                // The picked card's name becomes the table number.
                saveTableNum(tableNumberEntity.getName(), click);
            }

            @Override
            public void httpTableNumberData() {
                // The dialog asks for its data; the cards are set only if the dialog is still
                // attached when the answer arrives.
                if (mPresenter != null) {
                    mPresenter.sendTableNumberData(new CheckContract.Presenter.TableNumberResultCall() {
                        @Override
                        public void tableNumber(List<TableCard> tableCards) {
                            if (mTableNumberDialog != null && mTableNumberDialog.isAdded()) {
                                mTableNumberDialog.setData(tableCards);
                            }
                        }
                    });
                }
            }
        });
        mTableNumberDialog.show(getSupportFragmentManager(), "TextTableNumber");
    }

    private void showTableCodeDialog(final int click) {
        // The code dialog opens with the previous number; a blank entry keeps it open with a
        // toast.
        mTableCodeDialog = DialogUtils.showcheck_orderDialog(this, mTableNum, 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tableNum = mTableCodeDialog.getEditText().getText().toString().trim();
                if (tableNum.length() == 0) {
                    CommonUtil.showToast(R.string.str_table_code);
                    return;
                }
                saveTableNum(tableNum, click);
            }
        });
    }

    private void saveTableNum(String tableNum, int click) {
        if (mPresenter == null) {
            return;
        }
        // A null number is stored as "", so the table number sent on is never null.
        mTableNum = tableNum == null ? "" : tableNum;
        mPresenter.setTableNum(mTableNum);
        // The presenter saves the number and goes on with the pending click and payment; it closes
        // the dialogs through dismissSetTableNumDialog.
        mPresenter.optSetTableNum(mPrinterManager, mTableNum, click, mPendingPayMap, mPendingPayList, "", mPendingPayId);
    }

    @Override
    public void dismissSetTableNumDialog() {
        // dismissAllowingStateLoss lets the close happen even if the activity state was already
        // saved when the presenter answers.
        if (mTableNumberDialog != null && mTableNumberDialog.isAdded()) {
            mTableNumberDialog.dismissAllowingStateLoss();
        }
        mTableNumberDialog = null;
        if (mTableCodeDialog != null && mTableCodeDialog.getDialog() != null) {
            mTableCodeDialog.getDialog().dismiss();
        }
        mTableCodeDialog = null;
    }

    /**
     * Pays by card first when a bank amount is entered and the card terminal (点佰趣) is on, asks
     * the member's SMS code when stored value is used and the shop requires it, then checks out
     * unless the card paid all that is due.
     */
    @Override
    public void judgeBankPay(final PrinterManager printerManager, final HashMap<Integer, Double> payMap,
                             final List<Pay> payList, final String fOrderId, final String memberId) {
        // Builds the steps as Runnables from last to first: checkout, then an optional card
        // payment before it, then an optional SMS check before both.
        final Runnable check = new Runnable() {
            @Override
            public void run() {
                doCheckOrder(printerManager, payMap, payList, fOrderId, memberId);
            }
        };
        Runnable afterVerify = check;
        // Example: 100.00 due with 40 on the bank field and the terminal on, the card is charged
        // 40 and the checkout runs after; with 100 on the bank field the card pays everything and
        // no checkout follows.
        if (mJFEnabled && payMap != null && payMap.containsKey(2) && payMap.get(2) > 0) {
            final double bank = payMap.get(2);
            afterVerify = new Runnable() {
                @Override
                public void run() {
                    // A card that pays all that is due pays the order itself: nothing is left to check out.
                    mAfterCardPay = bank < orderPrice ? check : null;
                    // mAfterCardPay and mCardAmount are set before the pay-message request because
                    // the card path reads them when the charge completes.
                    mCardAmount = bank;
                    if (mPresenter != null) {
                        // Asks the presenter for the card pay message of this order; cardPayResult
                        // later runs or drops mAfterCardPay.
                        mPresenter.getJFMessage(mOrder.getOid(), "T1", "");
                    }
                }
            };
        }
        // The SMS check runs only when stored value is used, a member is set and the shop's
        // pay-validate setting is on; otherwise the next step runs at once.
        if (payMap != null && payMap.containsKey(5) && payMap.get(5) > 0
                && mVipMember != null && UserInfoManager.getInstance().getPayValidate()) {
            showVerifyCode(afterVerify);
        } else {
            afterVerify.run();
        }
    }

    private void doCheckOrder(PrinterManager printerManager, HashMap<Integer, Double> payMap,
                              List<Pay> payList, String rule, String tableNum) {
        if (mPresenter == null) {
            return;
        }
        // Marks the cash checkout as running so an update_check broadcast during it does not start
        // onOrderPaid as well.
        mCheckingOut = true;
        // Clears any card continuation so a later card result cannot run this checkout a second
        // time.
        mAfterCardPay = null;
        // The fOrderId value from judgeBankPay is passed as the rule argument, with an empty
        // string, 0 and null for the rest.
        mPresenter.optCheckOrder(printerManager, payMap, payList, rule, "", 0, tableNum, null);
    }

    private void showVerifyCode(final Runnable onPass) {
        // The member's mobile is captured once and used for both sending and verifying the code.
        final String mobile = mVipMember.getMobile();
        final VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("oid", mOrder.getOid());
        fragment.setArguments(bundle);
        fragment.setVerifyCodeListener(new VerifyCodeFragment.VerifyCodeListener() {
            @Override
            public void sendVerifyCode() {
                if (mPresenter == null) {
                    return;
                }
                // The presenter sends the SMS; its token or error is passed back into the
                // fragment.
                mPresenter.sendVipCheckCode(mobile, new CheckContract.Presenter.VerifyCodePayCall() {
                    @Override
                    public void verifyCodeToken(String token) {
                        fragment.verifyCodeToken(mobile, token);
                    }

                    @Override
                    public void verifyCodeError(String message) {
                        fragment.verifyCodeError(message);
                    }
                });
            }

            @Override
            public void verifyResult(String verify_code, String codeToken, String oid) {
                if (mPresenter == null) {
                    return;
                }
                // The fragment hands in the typed code, the token and the order id; the
                // presenter's answer goes back to the fragment.
                mPresenter.sendVipVerifyCode(verify_code, codeToken, oid, new CheckContract.Presenter.VerifyCodeResultCall() {
                    @Override
                    public void verifyCodeSuccess(boolean isSuccess, String accountToken) {
                        fragment.verifyCodeResult(isSuccess, accountToken);
                        // Only a verified code continues to the card payment or the checkout; a
                        // failed one leaves the fragment open with its result.
                        if (isSuccess) {
                            onPass.run();
                        }
                    }
                });
            }
        });
        fragment.show(getSupportFragmentManager(), "VerifyCodeFragment");
    }

    @Override
    public void requestPayOnlineCode(int payWay, HashMap<Integer, Double> payMap, List<Pay> payList) {
        // Cleared so that the update_check broadcast for this online payment reaches onOrderPaid.
        mCheckingOut = false;
        if (mOrder == null || mPresenter == null) {
            return;
        }
        // -10 / -11 are the 点佰趣 Alipay / WeChat entries: their QR code comes from the pay SDK.
        if (payWay < 0) {
            // The answer is QR text to show, not a finished payment, so
            // requestDianBaiQuScanCodeSuccess must not treat it as paid.
            mDianBaiQuIsScan = false;
            mPresenter.dianBaiQuScanCode(false, mOrder.getOid(), payWay, "", mMerchantCode, payMap, payList);
            return;
        }
        // Other pay ways open OnlineQRFragment with an empty code URL and the pending amounts.
        showOnlineQR(payWay, "", payMap, payList);
    }

    private void showOnlineQR(int type, String codeUrl, HashMap<Integer, Double> payMap, List<Pay> payList) {
        // Null amounts are replaced by empty ones before they reach the fragment.
        OnlineQRFragment fragment = OnlineQRFragment.newInstance(type, codeUrl, mOrder,
                payMap != null ? payMap : new HashMap<Integer, Double>(),
                payList != null ? payList : new ArrayList<Pay>());
        fragment.setMQrCall(new OnlineQRFragment.QRCall() {
            @Override
            public void dismiss() {
                // Closing the QR code without a payment reloads the order; after a payment the
                // screen is already leaving.
                if (!mPaidHandled) {
                    sendOrderDetail();
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "OnlineQRFragment");
    }

    @Override
    public void scanCodeClick() {
        mCheckingOut = false;
        // The scan screen's result comes back under REQUEST_SCAN_PAY and is charged in
        // scanCodePay.
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("title", "扫描付款码");
        // The pending pay id tells the scan screen which pay way the code is for.
        intent.putExtra("payType", mPendingPayId);
        startActivityForResult(intent, REQUEST_SCAN_PAY);
    }

    /**
     * The customer's pay code was read: charge it; a payment still waiting for the customer's
     * password is followed in DFCheckScanCode.
     */
    private void scanCodePay(String authCode) {
        // A missing or empty code, order or presenter ends the payment without a message.
        if (mPresenter == null || mOrder == null || authCode == null || authCode.length() == 0) {
            return;
        }
        // Negative ids go to the 点佰趣 SDK with the code; mDianBaiQuIsScan makes its success mean
        // the order is paid.
        if (mPendingPayId < 0) {
            mDianBaiQuIsScan = true;
            mPresenter.dianBaiQuScanCode(true, mOrder.getOid(), mPendingPayId, authCode, mMerchantCode,
                    mPendingPayMap, mPendingPayList);
            return;
        }
        // Other pay ways charge the code through the presenter with the order id, the pay id and
        // the pending pays as JSON.
        mPresenter.scanCodePayment(mOrder.getOid(), authCode, mPendingPayId,
                payListJson(mPendingPayMap, mPendingPayList), new CheckContract.Presenter.ScanCodePaymentCall() {
                    @Override
                    public void successCall(int payType, int status, String serialId) {
                        // Status 1 means paid at once; any other status opens the waiting dialog
                        // with the serial id.
                        if (status == 1) {
                            onOrderPaid();
                        } else {
                            showScanCodeWait(serialId, payType);
                        }
                    }
                });
    }

    private void showScanCodeWait(String serialId, int payType) {
        // The waiting dialog starts in its password-input state and tracks the payment by serial
        // id and pay type.
        final DFCheckScanCode scanCode = DFCheckScanCode.newInstanceCamera(serialId, payType, DFCheckScanCode.WAIT_INPUT_PWD);
        scanCode.setSuccessCall(new DFCheckScanCode.SuccessCall() {
            @Override
            public void print(int payType) {
                // The payment went through while waiting: it finishes like any other online
                // payment.
                onOrderPaid();
            }

            @Override
            public void clickEnsure() {
            }

            @Override
            public void clickCancel() {
                // Giving up while the customer types the password: the order is unlocked first.
                DFScanCodeHint hint = DFScanCodeHint.newInstance(mOrder.getOid());
                // Only after the unlock succeeds is the waiting dialog closed and the order
                // reloaded.
                hint.setDFScanCodeHintCall(new DFScanCodeHint.DFScanCodeHintCall() {
                    @Override
                    public void success() {
                        // Checked because the waiting dialog may already be gone when the unlock
                        // answer arrives.
                        if (scanCode.isAdded()) {
                            scanCode.dismissAllowingStateLoss();
                        }
                        sendOrderDetail();
                    }
                });
                hint.show(getSupportFragmentManager(), "DFScanCodeHint");
            }
        });
        scanCode.show(getSupportFragmentManager(), "DFCheckScanCode");
    }

    @Override
    public void clickDianBaiQuBank() {
        if (mPresenter == null || mOrder == null) {
            return;
        }
        // A continuation left by an earlier attempt is dropped before this swipe starts.
        mAfterCardPay = null;
        // The card is charged what is still due after the typed fields and the other pays.
        mCardAmount = getRestMoney();
        // Amounts typed or other pays picked before the swipe: the card pays the rest as the bank
        // amount and everything is checked out together, as 结账 does.
        if (mCardAmount > 0 && mCardAmount < orderPrice) {
            // Example: 100.00 due with cash 30 and bank 20 typed leaves 50; the map gets bank 70
            // and goes through judgeBankPay, where the card takes 70 and the checkout follows. The
            // map starts from the click's snapshot, not the current fields.
            HashMap<Integer, Double> payMap = new HashMap<>(mPendingPayMap);
            payMap.put(2, CommonUtil.getMathRound1((payMap.containsKey(2) ? payMap.get(2) : 0d) + mCardAmount, 2));
            judgeBankPay(mPrinterManager, payMap, mPendingPayList, "", mTableNum);
            return;
        }
        // Otherwise the card alone is asked for mCardAmount, with no checkout waiting, so success
        // goes straight to onOrderPaid.
        mPresenter.getJFMessage(mOrder.getOid(), "T1", "");
    }

    /**
     * Card payment through the 点佰趣 pay SDK with the pay message the server made for the order.
     */
    @Override
    public void goToJFSwipeActivity(String amount) {
        // The amount argument is the server's pay message and goes in as the merchant message; the
        // charged amount comes from mCardAmount.
        HashMap<String, Object> params = new HashMap<>();
        params.put(JfBankPay.PARAMS_MERCHANTMESSAGE, amount);
        params.put(JfBankPay.PARAMS_MERCHANTCODE, mMerchantCode);
        // The SDK takes the amount in fen; YK_002 is the card payment (PIN, or none when the card allows).
        params.put("amount", String.valueOf(Math.round(mCardAmount * 100)));
        // The SDK parameters are fixed values sent with every card payment, together with the
        // merchant code.
        params.put("sdk_net_bizCode", "YK_002");
        params.put("sdk_net_orgCode", "170711171707");
        params.put("sdk_net_url", "rc-server/openpay/trans");
        // Only onSuccessCall is handled; the result string is checked in cardPayResult to tell
        // success from failure.
        RennemexPay.getInstance().cardPayTask(params, new PayCallStateListener() {
            @Override
            public void onSuccessCall(final String msg, Object... datas) {
                // The result handling touches views and dialogs, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardPayResult(msg);
                    }
                });
            }
        });
    }

    private void cardPayResult(String result) {
        // A result arriving after the screen began to finish is ignored.
        if (isFinishing()) {
            return;
        }
        String message = "刷卡失败";
        boolean success = false;
        try {
            JSONObject json = new JSONObject(result);
            // Success needs a top-level code of "0000" and either no mate object or a mate code of
            // "0000", with a missing mate code counting as "0000". Example: mate code "1001" with
            // msg "X" fails and shows "X".
            if ("0000".equals(json.optString("code"))) {
                JSONObject resultObject = json.optJSONObject("result");
                JSONObject mate = resultObject != null ? resultObject.optJSONObject("mate") : null;
                // Anything else, including text that is not JSON, keeps success false and the
                // default message.
                if (mate == null || "0000".equals(mate.optString("code", "0000"))) {
                    success = true;
                } else {
                    message = mate.optString("msg", message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed swipe drops the waiting checkout, so nothing is paid and the fields stay for
        // another try.
        if (!success) {
            mAfterCardPay = null;
            DialogUtils.showPayByCardDialog(this, message);
            return;
        }
        // The card slip is printed from the raw SDK result before anything else runs.
        if (mPrinterManager != null) {
            mPrinterManager.printJiFuBao(result, null);
        }
        // The continuation is cleared before it runs, so a repeated result cannot start it twice.
        Runnable after = mAfterCardPay;
        mAfterCardPay = null;
        // With a checkout waiting, the card was part of a split and the rest is checked out;
        // otherwise the card paid the order.
        if (after != null) {
            after.run();
        } else {
            onOrderPaid();
        }
    }

    @Override
    public void requestDianBaiQuScanCodeSuccess(String text, int type, HashMap<Integer, Double> payMap, List<Pay> payList) {
        // After a scanned code the success means the order is paid; after a QR request it carries
        // the code to show.
        if (mDianBaiQuIsScan) {
            onOrderPaid();
            return;
        }
        // An empty QR text shows a hint and no dialog.
        if (text == null || text.length() == 0) {
            showHintText("没有获取到支付二维码");
            return;
        }
        showOnlineQR(type, text, payMap, payList);
    }

    @Override
    public void requestDianBaiQuScanCodeWait() {
        // The customer is entering the password; the result comes with the update_check broadcast.
        if (mJFPopup != null && mJFPopup.isShowing()) {
            return;
        }
        // One popup at a time; onOrderPaid and onDestroy close it.
        mJFPopup = DialogUtils.showQueryJFResult(getWindow(), this);
        mJFPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void setJFText(boolean amount) {
        // The parameter is the on/off flag for the card terminal: it enables the bank path in
        // judgeBankPay and shows the swipe button.
        mJFEnabled = amount;
        tv_jf_bank.setVisibility(amount ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMerchantCodeAndOrg(String merchantCode) {
        mMerchantCode = merchantCode == null ? "" : merchantCode;
    }

    /**
     * The order was paid online (or by card): print the receipt with the server's pay list, then
     * leave through CheckoutSuccessful.
     */
    private void onOrderPaid() {
        // Paid signals can arrive more than once (broadcast, card result, scan callback); only the
        // first one with an order and presenter continues.
        if (mPaidHandled || mPresenter == null || mOrder == null) {
            return;
        }
        mPaidHandled = true;
        // Clears the shared payoid in CommonUtil before the receipt flow starts.
        CommonUtil.payoid = "";
        if (mJFPopup != null && mJFPopup.isShowing()) {
            mJFPopup.dismiss();
        }
        // The receipt uses the pay list the server recorded for the order, not the amounts typed
        // here.
        mPresenter.getOrderPayByOid(mOrder.getOid(), new CheckContract.Presenter.GetOrderPayByOidCall() {
            @Override
            public void successCall(List<Pay> payList) {
                if (mPresenter == null) {
                    return;
                }
                // The first argument is true and the printer is passed, so the receipt is printed
                // with the member and the server's pay list.
                mPresenter.sendMemberInfo(true, mPrinterManager, mOrder.getOid(), mVipMember,
                        new ArrayList<>(payList));
                // With a member the presenter calls CheckoutSuccessful once the member is fetched.
                if (mVipMember == null) {
                    // With no member nothing else will end the screen, so it ends here.
                    CheckoutSuccessful();
                }
            }

            @Override
            public void failureCall() {
                // When the pay list cannot be fetched the screen still leaves, without a receipt
                // from this path.
                CheckoutSuccessful();
            }
        });
    }

    @Override
    public void CheckoutSuccessful() {
        dismissLoadDialog();
        // A fast-mode shop without the industry flag opens ordering for the next order before this
        // screen closes.
        if (!UserInfoManager.getInstance().getmShopInfo().getIndustry()
                && UserInfoManager.getInstance().isFastLoginMode()) {
            goToOrderActivity();
        }
        finishActivity();
    }

    // ---------------------------------------------------------------- CheckContract.View

    @Override
    public void showLoadDialog(@StringRes int message) {
        LoadDialogUtil.getInstance().showLoadDialog(this, message);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void setOrder(Order o) {
        // A null order from the presenter keeps the current one.
        if (o != null) {
            mOrder = o;
        }
    }

    @Override
    public void showHintText(String text) {
        DFHintText hintText = DFHintText.newInstance("提示", text, true, "确定", false, "");
        hintText.show(getSupportFragmentManager(), "DFHintText");
    }

    @Override
    public void detailRefreshView(Order order) {
        if (order == null) {
            return;
        }
        // Replaces the order and recomputes the amount due, e.g. price "88.5" gives 88.5 and an
        // empty price gives 0.
        mOrder = order;
        orderPrice = parse(order.getPrice());

        StringBuilder info = new StringBuilder();
        // The table from the Intent wins over the order's table name; without either only the
        // order number is shown.
        if (mTable != null && mTable.getTableName() != null) {
            info.append(mTable.getTableName()).append("  ");
        } else if (order.getTableName() != null && order.getTableName().length() > 0) {
            info.append(order.getTableName()).append("  ");
        }
        // The serial number is shown when present, otherwise the order id.
        info.append("订单号：").append(order.getSerialNum() != null ? order.getSerialNum() : order.getOid());
        tv_order_info.setText(info.toString());

        check_xiaofeijine.setText("消费金额：￥" + nullToZero(order.getOriginalPrice()));
        check_youhui.setText("优惠：￥" + nullToZero(order.getDiscountPrice()));
        check_yinshoujine.setText("应收：￥" + CommonUtil.DecimalFormat(orderPrice));

        // 服务费
        if (order.getIsService() == 1) {
            // With service on, its amount is shown; with it off the row shows the default label
            // and no amount.
            check_server_name.setText("服务费(已开启)");
            check_server_money.setText("￥" + nullToZero(order.getChargeprice()));
        } else {
            check_server_name.setText(R.string.check_servicecharge);
            check_server_money.setText("");
        }

        // 店铺优惠活动
        if (mPresenter != null) {
            // The shop offers are redrawn with the returned dishes, and the row is hidden when the
            // presenter has none.
            activeAdapter.setRefeshData(mPresenter.getShopCoupons(), mPresenter.getReturnDishList());
            active_list.setVisibility(mPresenter.getShopCoupons() != null
                    && mPresenter.getShopCoupons().size() > 0 ? View.VISIBLE : View.GONE);
        }

        // Points and pay list are redrawn last; refreshpay also recomputes 待收 against the new
        // orderPrice.
        refreshPoint();
        refreshpay();
    }

    private String nullToZero(String value) {
        // Blank amounts show as "0.00" so the labels never read "null" or end with "￥".
        return value == null || value.length() == 0 ? "0.00" : value;
    }

    private void refreshPoint() {
        // Both the switch and the rate are read per shop from shared preferences, keyed by the
        // shop id.
        boolean pointOpen = "1".equals(CommonUtil.getSharedPreferences("pointSwitch" + UserInfoManager.getInstance().getShopId()));
        // The row needs the switch "1", a member and an order; missing any one hides it.
        if (!pointOpen || mVipMember == null || mOrder == null) {
            ll_point.setVisibility(View.GONE);
            return;
        }
        ll_point.setVisibility(View.VISIBLE);
        // An order with points already used offers to cancel them; otherwise it offers to use them
        // and shows the rate when one is stored.
        if (parse(mOrder.getIntegral()) > 0) {
            tv_point_info.setText("已使用积分 " + mOrder.getIntegral());
            tv_point_btn.setText("取消积分");
        } else {
            String rate = CommonUtil.getSharedPreferences("pointRate" + UserInfoManager.getInstance().getShopId());
            tv_point_info.setText("积分抵扣" + (rate != null && rate.length() > 0 ? "（" + rate + "）" : ""));
            tv_point_btn.setText("使用积分");
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void refreshDiscountAdapter(List<Discount> discounts, int type) {
        // The index is set before the data so the adapter draws the new rows with the right type.
        discountAdapter.setIndex(type);
        discountAdapter.refresUIData(discounts);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void cancelSuccess(boolean ifReturnCoupons, boolean ifReturnIntegral) {
        // ifReturnIntegral is true for a voucher (coupon type 6)
        CommonUtil.showToast(this, getString(ifReturnIntegral ? R.string.voucher_cancel_shop_success
                : R.string.coupon_cancel_shop_success));
        // The order is reloaded so the amounts reflect the returned coupon.
        sendOrderDetail();
    }

    @Override
    public void cancelError(String message) {
        CommonUtil.showToast(this, message);
    }

    @Override
    public void useSuccess(boolean isCoupon) {
        // isCoupon is true for a voucher (coupon type 6)
        CommonUtil.showToast(this, getString(isCoupon ? R.string.voucher_use_shop_success
                : R.string.coupon_use_shop_success));
        // The order is reloaded so the amounts reflect the used coupon.
        sendOrderDetail();
    }

    @Override
    public void useError(String message) {
        CommonUtil.showToast(this, message);
    }

    @Override
    public void setVipMember(VipMember vipMember) {
        // Stored before the views change, because judgeBankPay, openCoupon and refreshPoint read
        // it.
        mVipMember = vipMember;
        // Logging out hides the stored-value and food-stamp rows and clears their text, so none of
        // that amount remains in the totals.
        if (vipMember == null) {
            tv_member_info.setText("未登录会员");
            tv_member_btn.setText("会员登录");
            tv_member_balance.setVisibility(View.GONE);
            ll_vip_pay.setVisibility(View.GONE);
            ll_food_stamp.setVisibility(View.GONE);
            check_vip_edit.setText("");
            check_food_stamp_edit.setText("");
        } else {
            // Member type 1 is a card member: the card type name, card balance and card points are
            // shown; other members show level, account balance and points.
            boolean card = vipMember.getMemberType() == 1;
            String cardName = card ? vipMember.getCardTypeName() : vipMember.getLevelName();
            tv_member_info.setText(vipMember.getName() + "  " + vipMember.getMobile()
                    + (cardName != null && cardName.length() > 0 ? "  " + cardName : ""));
            String balance = card ? CommonUtil.DecimalFormat(vipMember.getCardAmount()) : nullToZero(vipMember.getAmount());
            String point = card ? vipMember.getCardPoint() : vipMember.getPoint();
            tv_member_balance.setText("余额：￥" + balance + "    积分：" + (point == null ? "0" : point));
            tv_member_balance.setVisibility(View.VISIBLE);
            // The button offers switching only when the presenter holds more than one member card.
            tv_member_btn.setText(mPresenter != null && mPresenter.getVipMembers().size() > 1 ? "切换会员卡" : "会员信息");
            ll_vip_pay.setVisibility(View.VISIBLE);
            // The food-stamp row shows only for status 1; otherwise it is hidden and cleared.
            if (vipMember.getFoodStampStatus() == 1) {
                ll_food_stamp.setVisibility(View.VISIBLE);
            } else {
                ll_food_stamp.setVisibility(View.GONE);
                check_food_stamp_edit.setText("");
            }
        }
        // 待收 is redrawn because rows shown or hidden here change which fields count.
        refreshPoint();
        showPrice();
    }

    @Override
    public void goToOrderActivity() {
        // Started as a new screen with no extras; callers close this one themselves.
        startActivity(new Intent(this, OrderActivity.class));
    }

    @Override
    public void couponFood(LinkedHashMap<String, List<ReturnDish>> dishInfo, Coupon coupon) {
        if (mOrder == null) {
            return;
        }
        // The dish picker gets the dishes a coupon can apply to; its choice comes back under
        // REQUEST_COUPON_FOOD.
        Intent intent = new Intent(this, CouponFoodActivity.class);
        intent.putExtra("couponreturn", dishInfo);
        intent.putExtra("coupon", coupon);
        intent.putExtra("isVip", mOrder.getIsVip());
        intent.putExtra("isSpecialOrder", mOrder.getIsSpecialOrder());
        if (mVipMember != null) {
            intent.putExtra("vipDiscount", mVipMember.getVipDiscount());
        }
        startActivityForResult(intent, REQUEST_COUPON_FOOD);
    }

    /**
     * Whole-order coupons (types 2 and 6) are used or given back after asking.
     */
    @Override
    public void showHideDialog(final Coupon coupon) {
        if (coupon == null || mOrder == null) {
            return;
        }
        // An unselected coupon (selected 0) is offered for use, a selected one for cancelling.
        final boolean use = coupon.getSelected() == 0;
        final AlertDialog[] tip = new AlertDialog[1];
        tip[0] = DialogUtils.showTipDialog("提示", (use ? "使用" : "取消使用") + coupon.getCouponName() + "？",
                "取消", "确定", this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tip[0].dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tip[0].dismiss();
                        if (mPresenter == null || mOrder == null) {
                            return;
                        }
                        // A whole-order coupon is used with dish id "0" and type 1; cancelling
                        // needs only the coupon and order id.
                        if (use) {
                            mPresenter.useShopCoupon(coupon, "0", 1, mOrder.getOid());
                        } else {
                            mPresenter.cancelShopCoupon(coupon, mOrder.getOid());
                        }
                    }
                });
    }

    @Override
    public void refreshpay() {
        // The pay list comes from the presenter; 待收 is redrawn even when the list cannot be.
        if (payAdapter != null && mPresenter != null) {
            payAdapter.refresUIData(mPresenter.getPaymony());
        }
        showPrice();
    }

    // ---------------------------------------------------------------- 挂账 (credittask)

    private void showCreditDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_credit, null);
        mCreditDialog = new AlertDialog.Builder(this).setView(view).create();
        final RadioButton rbPerson = (RadioButton) view.findViewById(R.id.rb_credit_person);
        final EditText etSearch = (EditText) view.findViewById(R.id.et_credit_search);
        Button btnSearch = (Button) view.findViewById(R.id.btn_credit_search);
        RecyclerView rvCredit = (RecyclerView) view.findViewById(R.id.rv_credit);
        Button btnCancel = (Button) view.findViewById(R.id.btn_credit_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_credit_confirm);

        // The dialog is rebuilt on each open, and the selection is reset so a choice from an
        // earlier dialog is not submitted.
        mSelectCredit = null;
        mSelectPerson = null;
        mContactorAdapter = new ContactorAdapter();
        rvCredit.setLayoutManager(new LinearLayoutManager(this));
        rvCredit.setAdapter(mContactorAdapter);
        // Picking an account resets the signer; for a personal account ("2") the signer is chosen
        // right away.
        mContactorAdapter.setCreditAdapterItemSelect(new ContactorAdapter.CerditAdapterItemSelect() {
            @Override
            public void selectItem(Credit credit, int position, String type) {
                mSelectCredit = credit;
                mSelectPerson = null;
                if ("2".equals(type) && credit != null) {
                    // a personal account: pick the person who signs
                    choosePerson(credit);
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account type is fixed when searching, so the confirm button checks for the
                // type whose results are shown.
                mCreditType = rbPerson.isChecked() ? "2" : "1";
                mCreditPresenter.optSearch(mCreditType, "1", etSearch.getText().toString().trim());
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreditDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An account is required, and for a personal account also a signer whose id is
                // sent; company accounts send an empty person id.
                if (mSelectCredit == null) {
                    CommonUtil.showToast("请选择挂账账户");
                    return;
                }
                String personId = "";
                if ("2".equals(mCreditType)) {
                    if (mSelectPerson == null) {
                        CommonUtil.showToast("请选择挂账人");
                        return;
                    }
                    personId = mSelectPerson.getPersonId();
                }
                // The presenter submits the credit; success comes back through creditSuccess.
                mCreditPresenter.optSubmit(mCreditType, mOrder.getOid(), mSelectCredit.getBillId(), personId);
            }
        });
        mCreditDialog.show();
    }

    private void choosePerson(Credit credit) {
        final List<Credit.CreditPerson> persons = credit.getCreditPersonList();
        if (persons == null || persons.isEmpty()) {
            CommonUtil.showToast("该账户没有挂账人");
            return;
        }
        // Each entry reads name and mobile, e.g. "Li  13800000000", in the same order as the list,
        // so the tapped index picks the person.
        String[] names = new String[persons.size()];
        for (int i = 0; i < persons.size(); i++) {
            names[i] = persons.get(i).getName() + "  " + persons.get(i).getMobile();
        }
        new AlertDialog.Builder(this).setTitle("选择挂账人").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectPerson = persons.get(which);
                CommonUtil.showToast("挂账人：" + mSelectPerson.getName());
            }
        }).show();
    }

    @Override
    public void refreshAdapter(ArrayList<Credit> creditList, String accountType) {
        if (mContactorAdapter == null) {
            return;
        }
        // New search results clear the selection, so an account from the old list cannot be
        // submitted.
        mSelectCredit = null;
        mSelectPerson = null;
        mContactorAdapter.setMType(accountType);
        mContactorAdapter.refreshData(creditList);
    }

    @Override
    public void creditSuccess(Credit credit) {
        if (mCreditDialog != null && mCreditDialog.isShowing()) {
            mCreditDialog.dismiss();
        }
        CommonUtil.showToast("挂账成功");
        // Marked like a cash checkout, so a broadcast arriving now does not also start
        // onOrderPaid.
        mCheckingOut = true;
        // the credit receipt (layout 4)
        if (mPresenter != null) {
            // The slip is printed with print type 0 and the credit returned by the presenter.
            mPresenter.optPrintByType(mPrinterManager, 0, null, credit);
        }
        // A credited order leaves like a paid one, including the fast-mode return to ordering.
        CheckoutSuccessful();
    }

    // ---------------------------------------------------------------- results

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens, missing data or a torn-down presenter leave the order as it is.
        if (resultCode != Activity.RESULT_OK || data == null || mPresenter == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_COUPON: // a member who logged in on the coupon screen is bound to the order
            case REQUEST_MEMBER_INFO: // another card chosen, or the member taken off
                // Both screens can return a member and a vipout value; a missing vipout reads as
                // -1.
                VipMember vipMember = (VipMember) data.getSerializableExtra("vipMember");
                int vipout = data.getIntExtra("vipout", -1);
                if (vipMember != null) {
                    // With a member but no vipout, card members (type 1) use 3 and others 1; with
                    // neither, nothing is sent.
                    if (vipout < 0) {
                        vipout = vipMember.getMemberType() == 1 ? 3 : 1;
                    }
                    mPresenter.setVipMember(vipMember);
                }
                // The presenter reloads the order for the member with that value.
                if (vipout >= 0) {
                    mPresenter.optVipOrderDetail(vipout);
                }
                break;
            case REQUEST_COUPON_FOOD: // the dish a single-dish coupon is used on
                Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
                List odids = (List) data.getSerializableExtra("odid");
                if (coupon != null && mOrder != null) {
                    // The first picked dish gives the odid when it is a ReturnDish; otherwise "0"
                    // is used, as for whole-order coupons.
                    String odid = "0";
                    if (odids != null && !odids.isEmpty() && odids.get(0) instanceof ReturnDish) {
                        odid = ((ReturnDish) odids.get(0)).getOdid();
                    }
                    mPresenter.useShopCoupon(coupon, odid, 1, mOrder.getOid());
                }
                break;
            case REQUEST_SCAN_PAY: // the customer's pay code
                // The scanned text comes back in the "result" extra and is charged with the
                // pending pay id and amounts.
                scanCodePay(data.getStringExtra("result"));
                break;
        }
    }
}
