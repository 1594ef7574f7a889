/*
 * Runs the password reset screen. initView binds the views and their clicks, a SendCodeCountdown
 * tied to the send button requests the SMS code, and submit checks the inputs before sending one
 * reset request. The countdown lives from initView until onDestroy, which cancels it. The checks
 * run in a fixed order (phone, code, then password presence and length), and the first failure
 * toasts, focuses its field and stops.
 */
package net.meldarix.app.shop.forgetpwdtask;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.constant.URLMethod;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.SendCodeCountdown;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONObject;

/**
 * 忘记密码: the account's mobile number gets an SMS code (shop/entry/sendCode), and the code with a
 * new password resets the password (shop/entry/doForgot). On success the screen closes and the
 * login screen below it is shown again.
 */
public class ForgetPasswordActivity extends BaseActivity {

    private TitleView title;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_send;
    private EditText et_pwd;
    private TextView tv_submit;

    private SendCodeCountdown countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Not logged in here: no login-expired dialog and no order pop-ups, as on the login screen.
        setShowNoLoginDialog(false);
        enableShow(false);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countdown is built in initView, so the null check only matters if the activity is
        // destroyed before initView ran.
        if (countdown != null) {
            countdown.cancel();
        }
    }

    private void initView() {
        title = (TitleView) findViewById(R.id.title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // Bound to tv_send with the menber_send label resource, and created before any click
        // listener can reach sendCode.
        countdown = new SendCodeCountdown(tv_send, R.string.menber_send);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        title.setTitleText(getString(R.string.forget_password_title));
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The number last used to log in is the likeliest account.
        et_phone.setText(CommonUtil.getSharedPreferences("phone"));

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field itself is passed, not a copy of its text, together with the
                // send-code request method.
                countdown.sendCode(ForgetPasswordActivity.this, et_phone, URLMethod.ENTRANCE_SENDCODE);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Unlike phone and code, the password is not trimmed, so spaces count as characters: "
        // abc1 " is 6 long and passes the length check.
        String pwd = et_pwd.getText().toString();
        if (!SendCodeCountdown.checkPhone(this, et_phone, phone)) {
            return;
        }
        if (code.length() == 0) {
            CommonUtil.showToast(this, getString(R.string.input_verify_code));
            et_code.requestFocus();
            return;
        }
        if (pwd.length() == 0) {
            CommonUtil.showToast(this, getString(R.string.str_newpwd_null));
            et_pwd.requestFocus();
            return;
        }
        // Length is counted in chars: "12345" is refused, while "123456" goes on to the request.
        if (pwd.length() < 6) {
            CommonUtil.showToast(this, getString(R.string.login_pwd_leng_6));
            et_pwd.requestFocus();
            return;
        }
        // The fields go as name=value strings: mobile, the SMS code and the new password.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            // The response body is not used; only the code passed to updateUI decides the outcome.
            @Override
            public void back(JSONObject jsonObject, String method) {

            }

            @Override
            public void updateUI(int code, String message) {
                // Errors are toasted by the request itself (isShow = true).
                if (code == 0) {
                    // Only code 0 reaches here; any other code leaves the screen open with its
                    // fields filled for another try.
                    CommonUtil.showToast(ForgetPasswordActivity.this, getString(R.string.str_change_success));
                    finish();
                }
            }
        }, true, this, false, URLMethod.ENTRANCE_DOFORGET,
                "mobile=" + phone,
                "code=" + code,
                "password=" + pwd);
    }

}
