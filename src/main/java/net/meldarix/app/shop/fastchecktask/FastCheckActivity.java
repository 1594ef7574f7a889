/*
 * Settles an order by id: it loads the order through FastCheckPresenter and shows one of two
 * layouts. One is a read-only layout for an order already paid through a single channel, with its
 * refund; the other has editable cash and bank fields plus other payment methods. onResume asks
 * the presenter for the order detail each time, and the presenter answers through
 * getOrderDetailData, which stores mOrder and orderPrice and redraws the totals. The cash and bank
 * TextWatchers copy their text into editCashPrice and editBankPrice. From these, orderPrice and
 * the presenter's other-payment total, showPrice derives the amount still receivable and the
 * change. The checkout button first opens a reason dialog, and only a chosen cause leads on to
 * checkFast and sendOrderPay.
 */
package net.meldarix.app.shop.fastchecktask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.DiscountAdapter;
import net.meldarix.app.shop.adapter.PayAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.coupontask.view.CouponActivity;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.entity.Dialogreturn;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Pay;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.DialogUtils;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 快速结账
 */
public class FastCheckActivity extends BaseActivity implements FastCheckContract.View{

    private TitleView titleView; //标题
    private TextView check_cash_name; //现金收款名字
    private EditText check_cash_edit; //现金收款内容
    private TextView check_cash_bank; //银行卡收款名字
    private EditText check_bank_edit; //银行卡收款内容
    private TextView check_pay_name; //支付名字
    private TextView check_ali_tv; //支付内容
    private TextView check_refund_tv; //退款信息
    private TextView check_coupon; //优惠券
    private TextView check_other; //其他
    private TextView check_other_discount; //整单打折
    private LinearLayout check_server; //服务费
    private TextView check_server_money; //服务费钱
    private View check_server_view; //服务费view
    private TextView check_server_name; //服务费名字
    private TextView check_xiaofeijine; //消费金额
    private TextView check_shishoujine; //实收金额
    private TextView check_yinshoujine; //应收金额
    private TextView check_xianjinzhaoling; //找零
    private LinearLayout ll_cash; //现金收款layout
    private LinearLayout ll_bank; //银行卡支付layout
    private LinearLayout ll_ali_wechat; //支付宝微信支付layout
    private LinearLayout ll_refund; //退款layout
    private Button check_but; //结账按钮
    private View check_bank_view; //银行收款view
    private View check_cash_view; //现金收款view

    private RecyclerView discount_list; //折扣列表
    private DiscountAdapter discountAdapter; //折扣适配器
    private RecyclerView other_recycler; //其他支付列表
    private PayAdapter payAdapter; //其他适配器
    /**
     * Kept so the confirm listener inside the other-payments dialog can dismiss it; reassigned
     * each time that dialog is opened.
     */
    private AlertDialog dlg; //其他支付弹框
    /**
     * Read by the three discount-dialog listeners to reach their input fields and to dismiss the
     * dialog; replaced on each opening.
     */
    private Dialogreturn dlg2; //整单打折弹框

    /**
     * Nulled in onDestroy after removeView, so the null checks in sendOrderDetail, showPrice, the
     * click handlers and checkFast turn late calls into no-ops.
     */
    private FastCheckPresenter mPresenter; //presenter
    /**
     * Set from each presenter response in getOrderDetailData and null until the first one arrives,
     * which is why the coupon, discount and checkout paths test it before use.
     */
    private Order mOrder; //订单信息
    /**
     * Read once from the "mOid" intent extra and used for every detail request, the service toggle
     * and the final payment; when the extra is missing it stays null and checkFast returns without
     * sending anything.
     */
    private String mOid; //订单id
    /**
     * Request code for CouponActivity, matched in onActivityResult.
     */
    private final int REQUEST_COUPON = 3; //优惠券使用
    /**
     * Set true when getOrderDetailData meets one of the single-channel isQrPay codes; checkFast
     * then skips the cash/bank input check and sends both as empty strings.
     */
    private boolean isAli_WX = false; //判断是否是支付宝和微信支付
    /**
     * Kept between dialog openings and handed back to ReasonDialog as the current choice;
     * checkFast refuses to submit while it is null.
     */
    private Cause mSelectCause; //选择反结账原因
    /**
     * Written only by the cash TextWatcher, so it always matches the field: the parsed text, or 0
     * when empty.
     */
    private double editCashPrice = (double)0; // 输入的现金收款金额
    /**
     * Parsed from mOrder.getPrice() on every order response; the base of each remainder computed
     * by the focus listeners and showPrice.
     */
    private double orderPrice = (double)0; // 订单总金额
    /**
     * Written only by the bank TextWatcher, mirroring editCashPrice.
     */
    private double editBankPrice = (double)0; // 银行卡输入金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_check);
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("mOid")){
            mOid = intent.getStringExtra("mOid");
        }
        // The presenter must exist before initEvent wires listeners that call it and before
        // onResume, which requests the order right after onCreate.
        mPresenter = new FastCheckPresenter(this);
        initView();
        initEvent();
        // Starts the other-payments list empty; its rows arrive later through refresUIData.
        otherPayAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the order whenever the screen returns to the foreground, including after
        // CouponActivity closes, so totals follow server-side changes.
        sendOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPresenter != null){
            mPresenter.removeView();
            mPresenter = null;
        }
    }

    /**
     * 获取订单详情
     */
    public void sendOrderDetail(){
        // Guarded because the presenter is null after onDestroy; a null mOid is passed on
        // unchanged.
        if(mPresenter != null){
            mPresenter.sendOrderDetail(mOid);
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.check_title);
        check_cash_name = (TextView) findViewById(R.id.check_cash_name);
        check_cash_edit = (EditText) findViewById(R.id.check_cash_edit);
        check_cash_bank = (TextView) findViewById(R.id.check_cash_bank);
        check_bank_edit = (EditText) findViewById(R.id.check_bank_edit);
        check_pay_name = (TextView) findViewById(R.id.check_pay_name);
        check_ali_tv = (TextView) findViewById(R.id.check_ali_tv);
        check_refund_tv = (TextView) findViewById(R.id.check_refund_tv);
        check_coupon = (TextView) findViewById(R.id.check_coupon);
        check_other = (TextView) findViewById(R.id.check_other);
        check_other_discount = (TextView) findViewById(R.id.check_other_discount);
        check_server = (LinearLayout) findViewById(R.id.check_server);
        check_server_money = (TextView) findViewById(R.id.check_server_money);
        check_server_view = (View) findViewById(R.id.check_server_view);
        check_server_name = (TextView) findViewById(R.id.check_server_name);
        check_xiaofeijine = (TextView) findViewById(R.id.check_xiaofeijine);
        check_shishoujine = (TextView) findViewById(R.id.check_shishoujine);
        check_yinshoujine = (TextView) findViewById(R.id.check_yinshoujine);
        check_xianjinzhaoling = (TextView) findViewById(R.id.check_xianjinzhaoling);
        ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
        ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
        ll_ali_wechat = (LinearLayout) findViewById(R.id.ll_ali_wechat);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        check_but = (Button) findViewById(R.id.check_but);
        check_bank_view = (View) findViewById(R.id.check_bank_view);
        check_cash_view = (View) findViewById(R.id.check_cash_view);

        discount_list = (RecyclerView) findViewById(R.id.discount_list);
        other_recycler = (RecyclerView) findViewById(R.id.other_recycler);
        titleView.setTitleText(getString(R.string.reverse_check));
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent() {
        // Both highlight bars start hidden; the focus listeners show them only while their field
        // is focused or holds a value.
        check_cash_view.setVisibility(View.GONE);
        // 现金收款焦点改变的时候
        check_cash_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus always highlights the cash label, but auto-fills the field only
                // when it is empty, so a typed amount is never overwritten by refocusing.
                if (hasFocus) {
                    // 改变现金收款背景色
                    check_cash_name.setBackgroundResource(R.color.color_00A0E9);
                    check_cash_name.setTextColor(getResources().getColor(R.color.white));
                    check_cash_view.setVisibility(View.VISIBLE);
                    // 现金收款为空的情况下
                    if("".equals(check_cash_edit.getText().toString())){
                        // 如果只有一种收款模式，则银行卡收款金额值为空
                        if(orderPrice - editBankPrice - mPresenter.getOtherPayMoney() == 0){
                            // 此时银行卡金额为0，只使用现金收款模式，后注的除外
                            check_bank_edit.setText("");
                            if(!"".equals(check_bank_edit.getText().toString())){
                                check_cash_bank.setBackgroundResource(R.color.color_00A0E9);
                                check_cash_bank.setTextColor(getResources().getColor(R.color.white));
                                check_bank_view.setVisibility(View.VISIBLE);
                            }else {
                                // 改变银行卡背景色
                                check_cash_bank.setBackgroundResource(R.drawable.check_pay);
                                check_cash_bank.setTextColor(getResources().getColor(R.color.color_595757));
                                check_bank_view.setVisibility(View.GONE);
                            }
                        }

                        // Fills the empty cash field with what bank and other payments leave
                        // unpaid. Example: order 100, bank 100, others 0: the check above clears
                        // the bank field, whose TextWatcher resets editBankPrice to 0, so price
                        // becomes 100 and the whole amount moves to cash. With bank 30 instead,
                        // bank is kept and cash gets 70.
                        double price =  orderPrice - editBankPrice - mPresenter.getOtherPayMoney();
                        // A bank plus other total above the order gives a negative remainder; it
                        // is clamped so cash is filled with 0, never a negative amount.
                        if (price < 0) {
                            price = 0;
                        }
                        // 如果现金收款值为空，则去填充当前未付金额
                        price = CommonUtil.getMathRound1(price,2);
                        // setText fires the cash TextWatcher, which updates editCashPrice and
                        // calls showPrice before the explicit call below runs.
                        check_cash_edit.setText(CommonUtil.DecimalFormat(price));
                        // 当设置当前现金收款值时，重新计算，刷新UI
                        showPrice();
                    }
                } else {
                    // 判断现金收款是否为空
                    if (!"".equals(check_cash_edit.getText().toString())) {
                        // 非空的情况下，背景色不变
                        check_cash_name.setBackgroundResource(R.color.color_00A0E9);
                        // On losing focus the highlight is kept only while the field holds text,
                        // so a cleared field returns to the default look.
                        check_cash_name.setTextColor(getResources().getColor(R.color.white));
                        check_cash_view.setVisibility(View.VISIBLE);
                    } else {
                        // 为空的情况下，背景色变为默认
                        check_cash_name.setBackgroundResource(R.drawable.check_pay);
                        check_cash_name.setTextColor(getResources().getColor(R.color.color_595757));
                        check_cash_view.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Also fires for setText calls made by the focus listeners and getOrderDetailData, so
        // editCashPrice tracks programmatic changes as well as typing.
        check_cash_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // judgeNumber runs on the field before its text is parsed with Double.parseDouble;
                // every change ends in showPrice, so receivable and change update per keystroke.
                CommonUtil.judgeNumber(check_cash_edit);
                if (s != null && s.length() > 0) {
                    editCashPrice = Double.parseDouble(s.toString());
                } else {
                    editCashPrice = (double) 0;
                }
                showPrice();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        check_bank_view.setVisibility(View.GONE);
        // 银行卡收款焦点改变的时候
        check_bank_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the cash focus logic with roles swapped: an empty bank field gets what
                // cash and other payments leave unpaid, and if cash and other payments together
                // already cover the order exactly, cash is cleared first so the full amount moves
                // to bank.
                if (hasFocus) {
                    // 改变银行卡背景色
                    check_cash_bank.setBackgroundResource(R.color.color_00A0E9);
                    check_cash_bank.setTextColor(getResources().getColor(R.color.white));
                    check_bank_view.setVisibility(View.VISIBLE);
                    // Only an empty bank field is auto-filled; an existing amount is left as
                    // typed.
                    if ("".equals(check_bank_edit.getText().toString())) {
                        // 如果只有一种收款模式，则现金收款金额值为空
                        if (orderPrice - editCashPrice - mPresenter.getOtherPayMoney() == 0) {
                            // 此时现金收款为0，只使用银行卡收款模式，后注的除外
                            check_cash_edit.setText("");
                            if (!"".equals(check_cash_edit.getText().toString())) {
                                // 改变现金收款背景色
                                check_cash_name.setBackgroundResource(R.color.color_00A0E9);
                                check_cash_name.setTextColor(getResources().getColor(R.color.white));
                                check_cash_view.setVisibility(View.VISIBLE);
                            } else {
                                // 恢复现金收款背景色
                                check_cash_name.setBackgroundResource(R.drawable.check_pay);
                                check_cash_name.setTextColor(getResources().getColor(R.color.color_595757));
                                check_cash_view.setVisibility(View.GONE);
                            }
                        }

                        // Example: order 80, cash 50, other payments 10: price = 80 - 50 - 10 =
                        // 20, so the bank field becomes 20 and the receivable drops to 0.
                        double price =  orderPrice - editCashPrice - mPresenter.getOtherPayMoney();
                        // Clamped as in the cash case so an overpayment pre-fills 0, not a
                        // negative bank amount.
                        if (price < 0) {
                            price = 0;
                        }

                        // 如果银行卡收款金额为空，则去填充当前未付金额
                        price = CommonUtil.getMathRound1(price,2);
                        // Triggers the bank TextWatcher, which sets editBankPrice and recomputes
                        // the totals.
                        check_bank_edit.setText(CommonUtil.DecimalFormat(price));
                        // 当设置当前银行卡收款值时，重新计算，刷新UI
                        showPrice();
                    }
                } else {
                    // 判断银行卡是否为空
                    if (!"".equals(check_bank_edit.getText().toString())) {
                        // 非空的情况下，背景色不变
                        check_cash_bank.setBackgroundResource(R.color.color_00A0E9);
                        check_cash_bank.setTextColor(getResources().getColor(R.color.white));
                        check_bank_view.setVisibility(View.VISIBLE);
                    } else {
                        // 为空的情况下，背景色变为默认
                        check_cash_bank.setBackgroundResource(R.drawable.check_pay);
                        check_cash_bank.setTextColor(getResources().getColor(R.color.color_595757));
                        check_bank_view.setVisibility(View.GONE);
                    }
                }
            }
        });
        check_bank_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same contract as the cash watcher: editBankPrice becomes the parsed text, or 0
                // when the field is empty, and showPrice refreshes the display.
                CommonUtil.judgeNumber(check_bank_edit);
                if (s != null && s.length() > 0) {
                    editBankPrice = Double.parseDouble(s.toString());
                } else {
                    editBankPrice = (double) 0;
                }
                // 显示金额
                showPrice();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 优惠券整单使用
        check_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon screen needs the order id and special-order flag, so it cannot open
                // before the first order response.
                if (mOrder == null) {
                    CommonUtil.showToast(R.string.str_orderno_exception);
                    return;
                }
                if (mPresenter == null) {
                    return;
                }
                // 获取相应的退菜列表
                List<ReturnDish> returnDishes = mPresenter.getReturnDishes();
                Intent in = new Intent(FastCheckActivity.this, CouponActivity.class);
                in.putExtra("type", 1); //整单
                in.putExtra("oid", mOrder.getOid());
                in.putExtra("isSpecialOrder", mOrder.getIsSpecialOrder());
                if (returnDishes != null) {
                    in.putExtra("returnDesh", (Serializable) returnDishes);
                }
                // The result comes back to onActivityResult under REQUEST_COUPON, where only
                // RESULT_OK triggers a reload.
                startActivityForResult(in, REQUEST_COUPON);
            }
        });

        // 其他（点击显示其他支付方式）
        check_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAllPays supplies the dialog's choices; a null or empty list shows a toast
                // instead of opening the dialog.
                ArrayList<Pay> pays = mPresenter.getAllPays();
                if (pays != null && pays.size() > 0) {
                    // 显示其他支付方式弹框
                    dlg = DialogUtils.showpayDialog(FastCheckActivity.this, pays, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (payAdapter != null && mPresenter != null) {
                                payAdapter.refresUIData(mPresenter.getOtherPays());
                            }
                            // 显示金额
                            showPrice();
                            // dlg is read at click time, after showpayDialog has returned and the
                            // field has been assigned.
                            dlg.dismiss(); // 退出对话框
                        }
                    });
                } else {
                    CommonUtil.showToast(FastCheckActivity.this, getString(R.string.shop_no_pays));
                }
            }
        });

        // 整单打折
        check_other_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter == null) {
                    return;
                }

                if (mOrder == null) {
                    CommonUtil.showToast(R.string.str_orderno_exception);
                    return;
                }
                // The dialog has three actions, each sending a different mode to optOrderDiscount:
                // 1 for a rate on this order, 3 for a price reduction and 2 for the later-meal
                // rate.
                dlg2 = DialogUtils.showdiscountDialog(FastCheckActivity.this, null, FastCheckActivity.this, 1, mOrder,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String zhekou = dlg2.getEditText().getText().toString();
                                // Prefixing "0" lets an empty field parse as 0 and keeps input
                                // like ".5" parseable; "85" becomes "085" = 85. A zero rate just
                                // closes the dialog with no request.
                                if (Double.parseDouble("0" + zhekou) == 0) {
                                    dlg2.getDialog().dismiss();
                                    return;
                                }
                                // Rates above 100 are rejected: "120" clears the field and shows a
                                // toast, leaving the dialog open for another try.
                                if (Double.parseDouble("0" + zhekou) > 100) {
                                    dlg2.getEditText().setText("");
                                    CommonUtil.showToast(FastCheckActivity.this, getString(R.string.check_discount_max));
                                    return;
                                }
                                // 本单处理
                                mPresenter.optOrderDiscount(mOrder.getOid(), zhekou, 1);
                                dlg2.getDialog().dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 减价
                                String zhekou = dlg2.getEditText2().getText().toString();
                                // The reduction is sent as typed, with no zero or upper-bound
                                // check in this listener.
                                mPresenter.optOrderDiscount(mOrder.getOid(), zhekou, 3);
                                dlg2.getDialog().dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 后餐打折
                                String zhekou = dlg2.getEditText3().getText().toString();
                                // Same checks as the order rate: empty or zero closes the dialog,
                                // and above 100 clears the field and warns.
                                if (Double.parseDouble("0" + zhekou) == 0) {
                                    dlg2.getDialog().dismiss();
                                    return;
                                }

                                if (Double.parseDouble("0" + zhekou) > 100) {
                                    dlg2.getEditText3().setText("");
                                    CommonUtil.showToast(FastCheckActivity.this, getString(R.string.check_discount_max));
                                    return;
                                }
                                mPresenter.optOrderDiscount(mOrder.getOid(), zhekou, 2);
                                dlg2.getDialog().dismiss();
                            }
                        });
            }
        });

        // 切换服务费
        check_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the flipped flag: 0 becomes 1 and any other value becomes 0. The service
                // row is drawn from mOrder.getIsService() in showOrderMoney, so it changes only
                // when a new order object arrives.
                mPresenter.optOrderService(mOid, mOrder.getIsService() == 0 ? 1 : 0);
            }
        });

        check_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is not sent here; a reason must be chosen first, and the dialog's
                // callback continues to checkFast.
                chooseReason();
            }
        });
    }

    @Override
    public void showLoadDialog(@StringRes int content) {
        LoadDialogUtil.getInstance().showLoadDialog(this, content);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void showToast(String msg) {
        CommonUtil.showToast(MyApplication.getContext(), msg);
    }

    @Override
    public void getOrderDetailData(Order order, List<Discount> disList, int index) {
        // Replaced on every response. A null order skips the layout update but still rebuilds the
        // discount list and refreshes the other-payments rows.
        mOrder = order;
        if(mOrder != null){
            // Parsed before the layout branches, because the focus listeners and showPrice compute
            // their remainders from orderPrice.
            orderPrice = Double.parseDouble(mOrder.getPrice());
            // Each listed isQrPay code switches to a read-only layout. The cash and bank rows are
            // hidden, and the amount paid through that channel is shown with the refund. isAli_WX
            // is set so checkFast sends no cash or bank amount. The branches differ only in the
            // label and in which order getter supplies the amount.
            if (mOrder.getIsQrPay() == 4) { //支付宝
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.alipay);
                check_ali_tv.setText(mOrder.getAli());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 3) { //微信
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.weixin);
                check_ali_tv.setText(mOrder.getWx());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 7) { //直销支付宝
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.alipay_zx);
                check_ali_tv.setText(mOrder.getZx_ali());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 6) { //直销微信
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.weixin_zx);
                check_ali_tv.setText(mOrder.getZx_wx());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 14) { //外卖平台微信
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.weixin_wy);
                check_ali_tv.setText(mOrder.getWy_wx());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 15) { //外卖平台支付宝
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.alipay_wy);
                check_ali_tv.setText(mOrder.getWy_ali());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            }  else if (mOrder.getIsQrPay() == 25) { //旺POS微信
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.check_wx_wang);
                check_ali_tv.setText(mOrder.getWangPosWx());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 26) { //旺POS支付宝
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.check_zhifubao_wang);
                check_ali_tv.setText(mOrder.getWangPosAli());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 23) { //直销随行付微信
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.check_zx_sh_wx);
                check_ali_tv.setText(mOrder.getShZx_wx());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else if (mOrder.getIsQrPay() == 24) { //直销随行付支付宝
                isAli_WX = true;
                ll_cash.setVisibility(View.GONE);
                ll_bank.setVisibility(View.GONE);
                ll_ali_wechat.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.VISIBLE);
                check_pay_name.setText(R.string.check_zx_sh_ali);
                check_ali_tv.setText(mOrder.getShZx_ali());
                check_refund_tv.setText(mOrder.getRefundPrice()+"");
            } else {
                // 否则为多模式，可进行自由组合
                if (View.GONE == check_server.getVisibility()) {
                    check_server.setVisibility(View.VISIBLE);
                }
                if (View.GONE == check_other.getVisibility()) {
                    check_other.setVisibility(View.VISIBLE);
                }
                // 如果现金收款金额不为空，则需要改变其UI
                if(mOrder.getCash() != null && mOrder.getCash().length()>0 && Double
                        .parseDouble(mOrder.getCash()) > 0){
                    // A positive stored cash amount is highlighted and pre-filled, and setText
                    // fires the cash TextWatcher, so editCashPrice equals it before showPrice
                    // runs; zero or empty leaves the field unchanged.
                    check_cash_name.setBackgroundResource(R.color.color_00A0E9);
                    check_cash_name.setTextColor(getResources().getColor(R.color.white));
                    check_cash_view.setVisibility(View.VISIBLE);
                    // 显示现金金额
                    check_cash_edit.setText(mOrder.getCash());
                }
                // 如果银行卡收款金额不为空，则需要改变其UI
                if(mOrder.getBank() != null && mOrder.getBank().length()>0 && Double
                        .parseDouble(mOrder.getBank()) > 0){
                    // Same for a positive stored bank amount, which sets editBankPrice through the
                    // bank TextWatcher.
                    check_cash_bank.setBackgroundResource(R.color.color_00A0E9);
                    check_cash_bank.setTextColor(getResources().getColor(R.color.white));
                    check_bank_view.setVisibility(View.VISIBLE);
                    // 显示银行卡金额
                    check_bank_edit.setText(mOrder.getBank());
                }
            }
        }


        // 整单优惠列表
        discountAdapter(disList, index);
        // 显示单价总金额
        showOrderMoney();
    }

    // 显示单价总金额
    private void showOrderMoney() {
        // Runs even when mOrder is null, so the other-payments rows follow the presenter's
        // selection on every response.
        if (payAdapter != null && mPresenter != null) {
            payAdapter.refresUIData(mPresenter.getOtherPays());
        }

        // Below, the order's stored change is written first, but showPrice, which runs next
        // whenever the presenter exists, overwrites it with the change computed from the current
        // inputs.
        if (mOrder == null) {
            return;
        }

        // 小计
        check_xiaofeijine.setText(getString(R.string.price_dot2,Double.parseDouble(mOrder.getOriginalPrice())));

        // 实收
        check_shishoujine.setText(getString(R.string.price_dot2,Double.parseDouble(mOrder.getPayment())));

        // 找零
        check_xianjinzhaoling.setText(getString(R.string.price_dot2,Double.parseDouble(mOrder.getChange())));

        // 显示当前金额
        showPrice();

        // isService 1 shows the fee row with the order's charge price; any other value hides it
        // and puts the check_servicecharge text in the money view.
        if (mOrder.getIsService() == 1) {
            // 服务费
            check_server_name.setVisibility(View.VISIBLE);
            check_server_money.setText(mOrder.getChargeprice());
            check_server_view.setVisibility(View.VISIBLE);
        } else {
            check_server_name.setVisibility(View.GONE);
            check_server_money.setText(R.string.check_servicecharge);
            check_server_view.setVisibility(View.GONE);
        }
    }

    /**
     * 获取对应当前价钱(应收)
     */
    private void showPrice() {
        // Returns early once the presenter is gone, since the other-payment total comes from it.
        if (mPresenter == null) {
            return;
        }
        // 输入现金收款与银行收款的钱
        double point = CommonUtil.getMathRound1((orderPrice - editCashPrice - editBankPrice - mPresenter.getOtherPayMoney()),2);
        // A non-positive remainder means the inputs cover the order: receivable shows 0 and the
        // surplus shows as change. Example: order 100 with cash 120 gives point = -20, so
        // receivable 0.00 and change 20.00; cash 60 and bank 30 give point = 10, receivable 10.00
        // and change 0.00.
        if (point <= 0){
            // 应收金额
            check_yinshoujine.setText(getString(R.string.price_dot2,Double.parseDouble("0")));
            // 现金找零
            check_xianjinzhaoling.setText(getString(R.string.price_dot2,Double.parseDouble(0 - point + "")));
        }else {
            // 应收金额
            check_yinshoujine.setText(getString(R.string.price_dot2,Double.parseDouble(point + "")));
            // 现金找零
            check_xianjinzhaoling.setText(getString(R.string.price_dot2,Double.parseDouble("0")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUPON: // 整单优惠券
                // 如果返回值为OK时，在重新请求服务器，更新UI
                if (resultCode == Activity.RESULT_OK) {
                    if (mPresenter != null) {
                        mPresenter.sendOrderDetail(mOid);
                    }
                }
                break;
        }
    }

    // 初始化DiscountAdapter
    private void discountAdapter(List<Discount> data, int index) {
        // A new adapter and layout manager are built on every order response instead of reusing
        // the previous ones.
        discountAdapter = new DiscountAdapter(this, data);
        discount_list.setAdapter(discountAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        discount_list.setLayoutManager(linearLayoutManager);
        discountAdapter.setIndex(index);
        discountAdapter.refresUIData(data);
    }

    // 其他支付PayAdapter
    private void otherPayAdapter() {
        // Created with no data; showOrderMoney and the other-payments dialog fill it through
        // refresUIData.
        payAdapter = new PayAdapter(this, null);
        other_recycler.setAdapter(payAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        other_recycler.setLayoutManager(linearLayoutManager);
    }

    /***
     * 选择反结账原因
     */
    private void chooseReason() {
        // Reasons come from shared preferences under a key scoped to the current shop id, stored
        // as a JSON list of Cause.
        String key = "save_counter_checkout_reason" + UserInfoManager.getInstance().getShopId();
        String str = CommonUtil.getSharedPreferences(key);
        Gson gson = new Gson();
        // The TypeToken keeps the List<Cause> element type for Gson, which a plain List class
        // would lose to erasure.
        List<Cause> causeList = gson.fromJson(str, new TypeToken<List<Cause>>() {
        }.getType());

        ReasonDialog reasonDialog = new ReasonDialog();

        Bundle bundle = new Bundle();
        // The earlier choice goes to the dialog with the list; mSelectCause is null until a cause
        // has been chosen once.
        bundle.putSerializable("causeList", (Serializable) causeList);
        bundle.putSerializable("cause", mSelectCause);
        reasonDialog.setArguments(bundle);
        reasonDialog.show(getFragmentManager(), "ReasonDialog");

        // Attached right after show(), whose fragment transaction runs later, so the callback is
        // in place before the user can pick. Each pick stores the cause and submits at once.
        reasonDialog.setReasonListener(new ReasonDialog.ReasonListener() {
            @Override
            public void selectCause(Cause cause) {
                mSelectCause = cause;
                checkFast();
            }
        });
    }

    /**
     * 直接结账
     */
    private void checkFast() {
        // Returns silently when the order is not loaded, the id is missing or the screen has been
        // destroyed.
        if (mPresenter == null
                || mOid == null
                || mOrder == null
                || mOrder.getPrice() == null) {
            return;
        }
        if (mSelectCause == null) {
            CommonUtil.showToast(R.string.select_reverse_reason);
            return;
        }
        String causeId = mSelectCause.getId()+"";
        String cash = "";
        String bank = "";
        // In editable mode at least one of cash or bank must hold text, unless the price string is
        // exactly "0"; a price such as "0.00" still requires an entry, and other payments alone do
        // not satisfy the check.
        if (!isAli_WX) {
                cash = check_cash_edit.getText().toString();
                bank = check_bank_edit.getText().toString();
            if (!"0".equals(mOrder.getPrice())) {
                if (cash.equals("") && bank.equals("")) {
                    CommonUtil.showToast(getString(R.string.check_text));
                    return;
                }
            }
        }
        // 其他支付方式
        JSONArray customPayArray = new JSONArray();
        // Each selected other payment becomes an object with "id" as text and "num" as its amount;
        // an entry that throws JSONException is skipped and the rest are still sent.
        for (Pay pay : mPresenter.getOtherPays()) {
            try {
                JSONObject temp = new JSONObject();
                temp.put("id", pay.getId()+"");
                temp.put("num", pay.getPaymoney());
                customPayArray.put(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Cash and bank go out as typed (empty in single-channel mode), followed by the
        // other-payments JSON, an empty string and the cause id as text.
        mPresenter.sendOrderPay(mOid,cash,bank,customPayArray.toString(),"",causeId,new FastCheckContract.Presenter.PayCall() {
            @Override
            public void successCall() {
                // On success the app moves to SellMainActivity and this screen finishes, so it is
                // not left on the back stack.
                CommonUtil.showToast(FastCheckActivity.this.getString(R.string.reverse_check_success));
                Intent intent = new Intent(FastCheckActivity.this, SellMainActivity.class);
                startActivity(intent);
                FastCheckActivity.this.finish();
            }

            @Override
            public void failureCall(String msg) {
                // On failure only the message is shown; the screen and its inputs stay as they
                // were for another attempt.
                CommonUtil.showToast(msg);
            }
        });
    }
}
