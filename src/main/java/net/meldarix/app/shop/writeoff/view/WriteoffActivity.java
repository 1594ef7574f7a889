/*
 * A screen where the user types or scans a coupon code and redeems it. It builds a
 * WriteoffPresenter with a WriteoffModel and itself as the view, enables the confirm button only
 * when the typed text has exactly 10 characters, and sends the trimmed text to the presenter on
 * click. A scan either opens CouponwriteActivity for an http or https link containing memberId, or
 * fills in and submits a 10-character code. The presenter calls back showDialog, which shows
 * CouponWriteOffFragment. Confirming that dialog clears the input.
 */
package net.meldarix.app.shop.writeoff.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.URLUtil;
import net.meldarix.app.shop.widget.TitleView;
import net.meldarix.app.shop.writeoff.contract.WriteoffContract;
import net.meldarix.app.shop.writeoff.model.WriteoffModel;
import net.meldarix.app.shop.writeoff.presenter.WriteoffPresenter;

public class WriteoffActivity extends BaseActivity implements WriteoffContract.View {

    private LinearLayout ll_first;
    private TitleView title;
    private EditText et_excode;
    private TextView tv_ok;
    private TextView tv_tip;

    private WriteoffPresenter mPresenter;

    /**
     * This request code is matched in onActivityResult to recognise the scanner's result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writeoff);
        // The presenter is created before initView attaches the listeners that use it.
        mPresenter = new WriteoffPresenter(new WriteoffModel(),this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        title = (TitleView) findViewById(R.id.titleview);
        et_excode = (EditText) findViewById(R.id.et_excode);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_tip = findViewById(com.wanxingrowth.pos.R.id.tv_tip);
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitleText(getString(R.string.write_off_coupon));
        title.setRightImage2(true,R.mipmap.ic_scan);
        title.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WriteoffActivity.this, ScanActivity.class);
                // CLEAR_TOP reuses an existing ScanActivity in the task by clearing the activities
                // above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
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
                // Any length other than 10, such as 9 or 11 characters, disables the button. The
                // text is trimmed only on submit, so spaces count toward the 10 here.
                if (s == null || s.toString().length() != 10) {
                    // Passing true selects the grey hint branch of errorCoupon.
                    errorCoupon(true);
                    tv_ok.setBackgroundColor(0xffdcdddd);
                    tv_ok.setTextColor(0x77000000);
                    tv_ok.setEnabled(false);
                } else {
                    tv_ok.setBackgroundColor(0xffff9800);
                    tv_ok.setTextColor(0xffffffff);
                    tv_ok.setEnabled(true);
                }
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mPresenter != null){
                   // The button is enabled only at 10 characters, but trimming can shorten the
                   // submitted code when those characters include leading or trailing spaces.
                   mPresenter.writeoffByCode(et_excode.getText().toString().trim());
               }
            }
        });
    }

    @Override
    public void showDialog(boolean isOk, String msg) {
        CouponWriteOffFragment couponWriteOffFragment;
        if (isOk) {
            couponWriteOffFragment = CouponWriteOffFragment.newInstance(getString(R.string.write_off_complete), getString(R.string.write_off_tip_complete));
        } else {
            // On failure msg is the model's text: either the request error message or the generic
            // failure string.
            couponWriteOffFragment = CouponWriteOffFragment.newInstance(getString(R.string.write_off_fail), msg);
        }

        // show() commits its fragment transaction asynchronously, so the listener set just after
        // it is in place before any click on the dialog.
        couponWriteOffFragment.show(getSupportFragmentManager(), "couponView");
        couponWriteOffFragment.setOnSubmitListener(new CouponWriteOffFragment.OnSubmitListener() {
            @Override
            public void onSubmit() {
                // Clearing the field runs the text watcher, which disables the button again.
                et_excode.setText("");
            }
        });
    }

    /**
     * false shows the red error tip, and true restores the grey hint colour and the hint text.
     */
    private void errorCoupon(boolean isErr) {
        if (!isErr) {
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
     * Returns the query parameters that URLUtil parses from the url, or null when it finds none.
     */
    private HashMap<String, String> getMemberFromURL(String url) {
        URLUtil.URLEntity entity = URLUtil.parse(url);

        if (entity.getUrlParams() != null) {
            return entity.getUrlParams();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The scan result is used only while the code field is visible; otherwise it is
                // ignored.
                if (et_excode.getVisibility() == View.VISIBLE) {
                    Bundle bundle = data.getExtras();
                    String qrCode = bundle.getString("result");
                    if (qrCode != null && !qrCode.isEmpty() && (qrCode.startsWith("https://") || qrCode
                            .startsWith("http://"))
                            && qrCode.contains("memberId")) {
                        CouponwriteActivity.goToActivity(this, qrCode);
                    } else if (qrCode != null && qrCode.length() == 10) {
                        // A 10-character scan, the same length the typed-code rule requires, goes
                        // into the field. setText runs the watcher and enables the button, and the
                        // code is then redeemed at once without a button press.
                        et_excode.setText(qrCode);
                        if(mPresenter != null){
                            mPresenter.writeoffByCode(et_excode.getText().toString().trim());
                        }
                    } else {
                        // Anything else, including a null or empty result, shows a toast asking
                        // for a valid member QR code or coupon code.
                        CommonUtil.showToast("请扫描正确的会员二维码或优惠券码！");
                    }
                }

            }
        }
    }
}
