package net.meldarix.app.shop.viptask.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.io.Serializable;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.viptask.VipLoginContract;
import net.meldarix.app.shop.viptask.VipLoginPresenter;
import net.meldarix.app.shop.widget.SendCodeCountdown;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 会员登录: finds a member by a scanned member QR token, or by mobile number (plus an SMS code when
 * the shop requires login validation). The member's cards are then shown in MemberInfoActivity to
 * pick one, and its result (vipout, vipMember) is handed back to the caller as RESULT_OK.
 */
public class MemberLoginActivity extends BaseActivity implements VipLoginContract.View {

    /**
     * Request codes that tell the scan result and the chosen-card result apart in
     * onActivityResult.
     */
    private static final int REQUEST_SCAN = 1;          //扫描会员码
    private static final int REQUEST_MEMBER_INFO = 2;   //选择会员卡

    private TitleView title;
    private EditText et_phone;
    private LinearLayout ll_code;
    private EditText et_code;
    private TextView tv_send;
    private TextView tv_login;

    private VipLoginContract.Presenter mPresenter;
    /**
     * Token of the last SMS code request; it travels with the code to pos/order/verifyCode.
     */
    private String codeToken = "";
    /**
     * True once a code has been requested for this screen.
     */
    private boolean isVerification = false;
    private SendCodeCountdown countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_login);
        // The presenter reports back through the VipLoginContract.View methods below, so it is
        // created before the click listeners can reach it.
        mPresenter = new VipLoginPresenter(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops its ticks from writing to tv_send once the screen is
        // destroyed.
        if (countdown != null) {
            countdown.cancel();
        }
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    private void initView() {
        title = (TitleView) findViewById(R.id.title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // The countdown is built here, before the tv_send and login listeners read it. Its idle
        // text is menber_re_yanzheng.
        countdown = new SendCodeCountdown(tv_send, R.string.menber_re_yanzheng);
        tv_login = (TextView) findViewById(R.id.tv_login);

        title.setTitleText(getString(R.string.member_login_title));
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightImage2(true, R.mipmap.ic_scan);
        title.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberLoginActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });

        // The SMS code row is only shown when the shop requires member login validation.
        ll_code.setVisibility(UserInfoManager.getInstance().getLoginValidate() ? View.VISIBLE : View.GONE);

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs.
                if (countdown.isRunning()) {
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.sendVerificationCode(et_phone.getText().toString().trim(), et_phone);
                }
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    // Before any code request, isVerification is false and codeToken is "". The
                    // presenter gets both exactly as they stand.
                    mPresenter.verificationCode(et_phone.getText().toString().trim(), isVerification,
                            et_code.getText().toString().trim(), codeToken, et_phone);
                }
            }
        });
    }

    @Override
    public void onVerificationSuccess(boolean isScanning, List<VipMember> vipMembers) {
        // An answer without a member shows nothing.
        if (vipMembers == null || vipMembers.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, MemberInfoActivity.class);
        // The cast throws ClassCastException unless the list is a Serializable implementation,
        // such as ArrayList.
        intent.putExtra("vipMembers", (Serializable) vipMembers);
        startActivityForResult(intent, REQUEST_MEMBER_INFO);
    }

    @Override
    public void onVerificationCodeSuccess(String codeToken) {
        // VipLoginModel reports the code token from the request's worker thread (back()).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null token is stored as "", so the login call never passes null.
                MemberLoginActivity.this.codeToken = codeToken == null ? "" : codeToken;
                isVerification = true;
                // A running timer is not replaced, because start() would overwrite it and leave
                // the old one ticking. A finishing screen starts no timer that could outlive it.
                if (!countdown.isRunning() && !isFinishing()) {
                    countdown.start();
                }
            }
        });
    }

    @Override
    public void showLoadDialog(@StringRes int message) {
        LoadDialogUtil.getInstance().showLoadDialog(this, message);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK && data != null) {
                // The scanned member QR token comes back in the "result" extra. A missing or empty
                // token starts no login.
                String result = data.getStringExtra("result");
                if (result != null && result.length() > 0 && mPresenter != null) {
                    mPresenter.scanCodeLogin(result);
                }
            }
        } else if (requestCode == REQUEST_MEMBER_INFO) {
            // A chosen card (vipout 1 or 3 with vipMember) goes back to the caller; "退出" (vipout 0)
            // leaves the member unchosen and stays here.
            if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("vipMember") != null) {
                // The MemberInfoActivity result intent is passed to the caller as it is, including
                // vipout and vipMember.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
