/*
 * Lets the shop account change its password. onCreate binds the back button, the old and new
 * password fields and the submit button, and initEvent attaches their listeners. submit checks
 * that both passwords are filled in and differ, then posts them with the shop id to
 * pos/account/doChangePassword. An empty result message is taken as success, which shows a toast
 * and closes the screen.
 */
package net.meldarix.app.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

    private ImageView imageBack;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        imageBack = (ImageView) findViewById(R.id.image_back);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        btn_submit = (Button) findViewById(com.wanxingrowth.pos.R.id.btn_submit);
        initEvent();
    }

    private void initEvent() {
        // Back simply finishes the activity without sending anything.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String oldPwd = et_old_pwd.getText().toString();
        String newPwd = et_new_pwd.getText().toString();
        // TextUtils.isEmpty catches only null or zero length, so a password made of spaces passes
        // these checks.
        if (TextUtils.isEmpty(oldPwd)) {
            CommonUtil.showToast(this, getString(R.string.str_oldpwd_null));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            CommonUtil.showToast(this, getString(R.string.str_newpwd_null));
            return;
        }
        // The comparison is exact and case-sensitive, with no trimming, so "abc" and "abc " count
        // as different passwords.
        if (oldPwd.equals(newPwd)) {
            CommonUtil.showToast(this, getString(R.string.str_pew_same));
            return;
        }

        // The shop id is read from the UserInfoManager singleton at the moment of submitting.
        String shopId = UserInfoManager.getInstance().getShopId();
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                                           @Override
                                           public void back(JSONObject jsonObject, String what) {

                                           }

                                           @Override
                                           public void updateUI(int flag, String message) {
                                               // Success is judged only by a null or empty message
                                               // and the flag is not read; any other message leaves
                                               // the screen open without a toast.
                                               if (null == message || message.length() == 0) {
                                                   CommonUtil.showToast(ChangePwdActivity.this, getString(R.string.str_change_success));
                                                   finish();
                                               }

                                           }

                                       }, true, ChangePwdActivity.this, false, "pos/account/doChangePassword",
                "shopId=" + shopId,
                "oldPassword=" + oldPwd,
                "newPassword=" + newPwd);

    }
}
