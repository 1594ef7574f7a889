/*
 * Redeems a coupon code for the order oid and applies it, acting as the view for
 * ChangeCouponPresenter. onCreate hands the order's dishes to the presenter and asks for any
 * coupon already used on the order. The presenter answers through the view callbacks. A code is
 * typed or scanned; exactly ten characters enable the request, and a tap on the coupon card
 * cancels or applies it. When the presenter asks for dish selection, CouponFoodActivity is opened
 * and its result goes back to useCodeCoupon. Closing the success dialog returns RESULT_OK to the
 * caller.
 */
package net.meldarix.app.shop.coupontask.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.checktask.dialog.DFHintText;
import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.presenter.ChangeCouponPresenter;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.CustomCouponView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 兑换卡劵，并使用
 */
public class ExchangeCouponActivity extends BaseActivity implements CouponContract.ChangeView {

    /**
     * Two request codes let onActivityResult tell a scan result apart from a dish-selection
     * result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int REQUEST_EXCHANGE_SELECT_FOOD = 2;
    private LinearLayout ll_first;
    private TitleView title;
    private EditText et_excode;
    private TextView tv_ok,tv_tip;
    private CustomCouponView couponview;
    private ChangeCouponPresenter mPresenter;
    private Coupon mCoupon;
    //是否使用,true 已使用
    private boolean isUsed = false;
    //是否是特殊商品
    private int isSpecialOrder;

    /**
     * Order id from the intent, passed to every presenter call that reads or changes the coupon on
     * this order.
     */
    private String oid;


    /**
     * The launching intent, kept so the success dialog can return it as the result data.
     */
    private Intent intent;
    // 默认0，非VIP ，1是VIP
    private int mIsVip = 0;
    //VIP折扣力度：85，85折，100，无折扣
    private int mVipDiscount = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_coupon);

        // The presenter must exist before setReturnDish and getUsedCoupon; onDestroy detaches this
        // view from it.
        mPresenter = new ChangeCouponPresenter(this);

        intent = getIntent();
        oid = intent.getStringExtra("oid");
        isSpecialOrder = intent.getIntExtra("isSpecialOrder", 0);
        mPresenter.setReturnDish((ArrayList<ReturnDish>) intent.getSerializableExtra("returnDesh"));
        initView();

        // Called after initView because the presenter's answer, via hasUsedCoupon, changes views
        // that must already be found.
        mPresenter.getUsedCoupon(oid);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    private void initView() {
        couponview = (CustomCouponView) findViewById(R.id.couponview);
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        title = (TitleView) findViewById(R.id.titleview);
        et_excode = (EditText) findViewById(R.id.et_excode);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_tip = (TextView) findViewById(com.wanxingrowth.pos.R.id.tv_tip);

        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setTitleText(getString(R.string.coupon_ex));
        // The scan icon shows while a code can be entered; the coupon callbacks hide it once a
        // coupon card is shown.
        title.setRightImage2(true, R.mipmap.ic_scan);
        title.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field first runs the text watcher, which resets the tip and
                // disables the request button until the scan fills in a code.
                et_excode.setText("");
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(ExchangeCouponActivity.this, ScanActivity.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
            }
        });

        et_excode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 10 enables the button. Any other length, such as 9 or
                // 11, greys it out and restores the neutral tip through errorCoupon(true).
                if (s != null && s.toString().length() == 10) {
                    tv_ok.setBackgroundColor(0xFFFF9800);
                    tv_ok.setTextColor(0xFFFFFFFF);
                    tv_ok.setEnabled(true);

                } else {
                    errorCoupon(true);
                    tv_ok.setBackgroundColor(0xFFDCDDDD);
                    tv_ok.setTextColor(0x77000000);
                    tv_ok.setEnabled(false);
                }

            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    // Sends the field text as typed; the presenter answers through requestSuccess
                    // or requestError.
                    mPresenter.requestCoupon(et_excode.getText().toString());
                }
            }
        });

        couponview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a coupon has been set by hasUsedCoupon or requestSuccess.
                if (mCoupon == null) {
                    return;
                }
                if (isUsed) {//取消使用此优惠劵
                    if (mPresenter != null) {
                        mPresenter.cancelCodeCoupon(oid);
                    }
                } else {//使用此优惠劵
                    if (mPresenter != null) {
                        showRuleCouponHint(mCoupon);
                    }
                }
            }
        });

    }


    /**
     * The flag means "no error": false paints the code and tip red with the error text, and true
     * restores the grey style and the entry hint.
     */
    private void errorCoupon(boolean is) {
        if (!is) {
            et_excode.setTextColor(Color.RED);
            tv_tip.setTextColor(Color.RED);
            tv_tip.setText(getString(R.string.coupon_err_tip));
        } else {
            et_excode.setTextColor(0x77000000);
            tv_tip.setTextColor(0x77000000);
            tv_tip.setText(getString(R.string.coupon_ex_tip));
        }
    }


    /**
     * Shows a caller-given message in the red error style; used when a scanned code is rejected.
     */
    private void errorCouponStr(String str) {
        et_excode.setTextColor(Color.RED);
        tv_tip.setTextColor(Color.RED);
        tv_tip.setText(str);
    }


    @Override
    public void showLoadDialog(@StringRes int message) {
        LoadDialogUtil.getInstance().showLoadDialog(this, message);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * A null coupon brings back the entry form and scan icon. Otherwise the card is shown in its
     * used mode (second setText argument true), and the scan icon is hidden. isUsed is set to true
     * in both branches.
     */
    @Override
    public void hasUsedCoupon(Coupon coupon) {
        mCoupon = coupon;
        isUsed = true;
        if (coupon == null) {
            ll_first.setVisibility(View.VISIBLE);
            couponview.setVisibility(View.GONE);
            title.setRightImage2(true, R.mipmap.ic_scan);
        } else {
            ll_first.setVisibility(View.GONE);
            couponview.setVisibility(View.VISIBLE);
            title.setRightImage2(false, R.mipmap.ic_scan);
            StringBuilder mGoodsNameString = new StringBuilder();
            int size = coupon.getGidNames() != null ? coupon.getGidNames().size() : 0;
            for (int i = 0; i < size; i++) {
                mGoodsNameString.append(coupon.getGidNames().get(i) + " ");
            }
            int size1 = coupon.getPidNames() != null ? coupon.getPidNames().size() : 0;
            for (int i = 0; i < size1; i++) {
                mGoodsNameString.append(coupon.getPidNames().get(i));
            }
            couponview.setText(coupon, true);

        }
    }

    /**
     * Shows a freshly redeemed coupon in its unused mode so a tap applies it. It first hides the
     * soft keyboard when the input method reports it is active.
     */
    private void correntCoupon(Coupon coupon) {
        mCoupon = coupon;
        isUsed = false;
        InputMethodManager inputManager = (InputMethodManager) et_excode
        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         if (inputManager.isActive()) {
             inputManager.hideSoftInputFromWindow(et_excode.getApplicationWindowToken(),
                 InputMethodManager.RESULT_UNCHANGED_SHOWN);
         }


        ll_first.setVisibility(View.GONE);
        couponview.setVisibility(View.VISIBLE);
        StringBuilder mGoodsNameString = new StringBuilder();
        int size = coupon.getGidNames() != null ? coupon.getGidNames().size() : 0;
        for (int i = 0; i < size; i++) {
            mGoodsNameString.append(coupon.getGidNames().get(i) + " ");
        }
        int size1 = coupon.getPidNames() != null ? coupon.getPidNames().size() : 0;
        for (int i = 0; i < size1; i++) {
            mGoodsNameString.append(coupon.getPidNames().get(i));
        }

        couponview.setText(coupon, false);
    }

    /**
     * A sharing status other than 1 asks for confirmation: status 0 picks the other-offer message,
     * and any other value, such as 2, picks the member-offer message. Status 1 asks only on a
     * special order (flag 1) and otherwise applies at once. Cancel leaves everything unchanged.
     */
    private void showRuleCouponHint(final Coupon coupon) {
        if (coupon.getSharingStatus() != 1) {
            int messageId;
            if (coupon.getSharingStatus() == 0) {
                messageId = R.string.coupon_select_cancel_other_offer_str;
            } else {
                messageId = R.string.coupon_select_cancel_member_offer_str;
            }

            DFHintText dfHintText = DFHintText.newInstance(getResources().getString(R.string.hint_str), getResources().getString(messageId), true, "确定", true, "取消");
            dfHintText.show(getSupportFragmentManager(), "DFHintText");
            dfHintText.setListener(new DFHintText.DFHintTextListener() {
                @Override
                public void clickEnsure() {
                    mPresenter.useCoupon(coupon,oid);
                }

                @Override
                public void clickCancel() {

                }
            });
        } else {
            if (isSpecialOrder == 1) {
                DFHintText dfHintText = DFHintText.newInstance(getResources().getString(R.string.hint_str), getResources().getString(R.string.coupon_select_order_member_special), true, "确定", true, "取消");
                dfHintText.show(getSupportFragmentManager(), "DFHintText");
                dfHintText.setListener(new DFHintText.DFHintTextListener() {
                    @Override
                    public void clickEnsure() {
                        mPresenter.useCoupon(coupon,oid);
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
            } else {
                mPresenter.useCoupon(coupon,oid);
            }
        }


    }


    /**
     * Opens dish selection with the extras CouponFoodActivity reads. vipDiscount is added only
     * when the VIP flag is 1, the same condition under which the selection screen reads it.
     */
    @Override
    public void couponFood(Coupon coupon, LinkedHashMap<String, List<ReturnDish>> selectFilterMap) {
        Intent intent = new Intent(ExchangeCouponActivity.this, CouponFoodActivity.class);
        intent.putExtra("couponreturn",selectFilterMap);
        intent.putExtra("coupon",coupon);
        intent.putExtra("isVip", mIsVip);//是否VIP
        intent.putExtra("isSpecialOrder", isSpecialOrder);//是否是特殊商品
        if (mIsVip == 1) {
            intent.putExtra("vipDiscount", mVipDiscount);//vip优惠力度
        }
        startActivityForResult(intent,REQUEST_EXCHANGE_SELECT_FOOD);
    }

    @Override
    public void useCodeSuccess() {
        showDialog();
    }


    @Override
    public void hintMessage(String message) {
        CommonUtil.showToast(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Handles a scan only when it succeeded and the code field's own visibility flag
                // is VISIBLE.
                if (resultCode == RESULT_OK && et_excode.getVisibility() == View.VISIBLE) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    if (mPresenter != null) {
                        // A non-null code from the presenter is put in the field and then sent
                        // exactly as a tap on the request button would send it; null shows an
                        // invalid-code error instead.
                        String couponcode = mPresenter.VerificationScanCode(scanResult);
                        if (couponcode != null) {
                            et_excode.setText(couponcode);
                            tv_ok.performClick();
                        } else {
                            errorCouponStr("无效二维码");
                        }
                    }
                }
                break;
            case REQUEST_EXCHANGE_SELECT_FOOD:
                if(resultCode == RESULT_OK){
                    Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
                    List<ReturnDish> odids = (List<ReturnDish>) data.getSerializableExtra("odid");
                    // The coupon is applied to the chosen dishes only when the selection came back
                    // non-empty; a cancelled selection leaves the order unchanged.
                    if(mPresenter !=null && odids != null && !odids.isEmpty()){
                        mPresenter.useCodeCoupon(coupon,odids,oid);
                    }
                }
                break;
        }

    }

    @Override
    public void requestSuccess(Coupon coupon) {
        correntCoupon(coupon);
        // A redeemed coupon replaces the entry form, so scanning another code is no longer
        // offered.
        title.setRightImage2(false, R.mipmap.ic_scan);
    }

    @Override
    public void requestError() {
        errorCoupon(false);
    }

    /**
     * The dialog ignores outside taps. Whether it is closed by its back button or otherwise, the
     * dismiss listener sets RESULT_OK with the launching intent and finishes this screen.
     */
    private void showDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_success, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(inflate).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        TextView tv_back = inflate.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
