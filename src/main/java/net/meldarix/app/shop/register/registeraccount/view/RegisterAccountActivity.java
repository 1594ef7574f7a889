/*
 * Runs a two-step sign-up on one layout: the account panel shows first, and the brand panel
 * replaces it after a sign-in. register() checks the form and posts it, and a status of 0 leads to
 * signIn with the same credentials. A successful sign-in swaps the panels. Each picked image is
 * copied to the cache, previewed and uploaded at once through the presenter. addBrand then sends
 * only the brand name with the saved access token. setLogoTip and gotoSuccess implement the
 * contract view, and mPresenter and countdown live from onCreate to onDestroy.
 */
package net.meldarix.app.shop.register.registeraccount.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.thor.okhttputils.builder.PostFileBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.constant.URLMethod;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.logintask.LoginContract;
import net.meldarix.app.shop.logintask.LoginModle;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.register.registerbrand.contract.RegisterBrandContract;
import net.meldarix.app.shop.register.registerbrand.presenter.RegisterBrandPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.SendCodeCountdown;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONObject;

/**
 * 注册: creates a merchant account (mobile, SMS code from shop/Account/sendCode, password, name;
 * shop/Account/register), signs in with it to get a token, and then lets the user add a brand
 * (name, logo, optional licence image) through RegisterBrandPresenter. Like the login screen it runs
 * before any shop is chosen, which is why BaseActivity does not keep the local service alive from it.
 */
public class RegisterAccountActivity extends BaseActivity implements RegisterBrandContract.View {

    /**
     * Request codes for pickImage. onActivityResult tells the two image slots apart by them, so
     * the two values must differ.
     */
    private static final int REQUEST_LOGO = 1;
    private static final int REQUEST_LICENSE = 2;
    /**
     * Upload type of the brand logo; RegisterBrandPresenter treats any other type as the licence.
     */
    private static final String TYPE_LOGO = "8";
    /**
     * Upload type sent with the licence image, chosen in onActivityResult when the result comes
     * back for REQUEST_LICENSE.
     */
    private static final String TYPE_LICENSE = "9";

    private TitleView title;
    // step 1: account
    private LinearLayout ll_account;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_send;
    private EditText et_pwd;
    private EditText et_name;
    private TextView tv_register;
    // step 2: brand
    private LinearLayout ll_brand;
    private EditText et_brand_name;
    private ImageView iv_logo;
    private TextView tv_logo_tip;
    private ImageView iv_license;
    private TextView tv_add_brand;

    /**
     * Created in onCreate with this activity as its view, and detached with removeView in
     * onDestroy.
     */
    private RegisterBrandPresenter mPresenter;
    /**
     * Bound to tv_send in initView. It is cancelled when the brand step opens and again in
     * onDestroy.
     */
    private SendCodeCountdown countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        // Not logged in here: no login-expired dialog and no order pop-ups, as on the login screen.
        setShowNoLoginDialog(false);
        enableShow(false);
        mPresenter = new RegisterBrandPresenter(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null) {
            // Stops a countdown that is still running when the screen closes.
            countdown.cancel();
        }
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    private void initView() {
        title = (TitleView) findViewById(R.id.title);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // The countdown needs tv_send, so it can only be made after that view is found.
        countdown = new SendCodeCountdown(tv_send, R.string.menber_send);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_register = (TextView) findViewById(R.id.tv_register);
        ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
        et_brand_name = (EditText) findViewById(R.id.et_brand_name);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_logo_tip = (TextView) findViewById(R.id.tv_logo_tip);
        iv_license = (ImageView) findViewById(R.id.iv_license);
        tv_add_brand = (TextView) findViewById(R.id.tv_add_brand);

        title.setTitleText(getString(R.string.register_account_title));
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only step 1 is visible at first. ll_brand stays hidden until showBrandStep, and the logo
        // tip stays hidden until setLogoTip(false) shows it.
        ll_account.setVisibility(View.VISIBLE);
        ll_brand.setVisibility(View.GONE);
        tv_logo_tip.setVisibility(View.GONE);

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the number currently typed in et_phone and the send-code method of the
                // account API.
                countdown.sendCode(RegisterAccountActivity.this, et_phone, URLMethod.ACCOUNT_SENDCODE);
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_LOGO);
            }
        });
        iv_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_LICENSE);
            }
        });
        tv_add_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBrand();
            }
        });
    }

    // ------------------------------------------------------------------ step 1: account

    private void register() {
        // Unlike the other fields, the password is not trimmed, so surrounding spaces count toward
        // its length and are sent as typed.
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String pwd = et_pwd.getText().toString();
        String name = et_name.getText().toString().trim();
        // Checks run in field order and stop at the first failure, focusing that field. For
        // example, a 5-character password passes the empty check and is stopped by the length
        // check.
        if (!SendCodeCountdown.checkPhone(this, et_phone, phone)) {
            return;
        }
        if (code.length() == 0) {
            CommonUtil.showToast(this, getString(R.string.input_verify_code));
            et_code.requestFocus();
            return;
        }
        if (pwd.length() == 0) {
            CommonUtil.showToast(this, getString(R.string.login_pwd_leng));
            et_pwd.requestFocus();
            return;
        }
        if (pwd.length() < 6) {
            CommonUtil.showToast(this, getString(R.string.login_pwd_leng_6));
            et_pwd.requestFocus();
            return;
        }
        if (name.length() == 0) {
            CommonUtil.showToast(this, getString(R.string.register_account_name_null));
            et_name.requestFocus();
            return;
        }
        // Posts the four fields as "name=value" strings. Nothing is read from the response body,
        // so back stays empty and only the status in updateUI matters.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject jsonObject, String method) {

            }

            @Override
            public void updateUI(int status, String message) {
                // Errors are toasted by the request itself (isShow = true).
                if (status == 0) {
                    CommonUtil.showToast(RegisterAccountActivity.this, getString(R.string.register_success));
                    // Signs in with the phone and password just registered, without asking the
                    // user to type them again.
                    signIn(phone, pwd);
                }
            }
        }, true, this, false, URLMethod.ACCOUNT_REGISTER,
                "mobile=" + phone,
                "code=" + code,
                "password=" + pwd,
                "name=" + name);
    }

    /**
     * Adding a brand needs the new account's token, which the login request hands out.
     */
    private void signIn(String phone, String pwd) {
        new LoginModle().requestLogin(phone, pwd, new LoginContract.Modle.LoginCallBack() {
            @Override
            public void success() {
                // The sign-in answer can arrive after the user closed the screen; in that case the
                // brand panel is not shown.
                if (isFinishing()) {
                    return;
                }
                showBrandStep();
            }

            @Override
            public void failure(String msg) {
                // The account exists; the user can still sign in on the login screen.
                CommonUtil.showToast(msg);
                // Leaving the screen is the only way out here, because the account step cannot be
                // registered twice.
                finish();
            }
        });
    }

    // ------------------------------------------------------------------ step 2: brand

    private void showBrandStep() {
        // The countdown belongs to the hidden account panel, so it is stopped here.
        if (countdown != null) {
            countdown.cancel();
        }
        title.setTitleText(getString(R.string.register_brand_title));
        ll_account.setVisibility(View.GONE);
        ll_brand.setVisibility(View.VISIBLE);
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void addBrand() {
        String brandName = et_brand_name.getText().toString().trim();
        if (brandName.length() == 0) {
            CommonUtil.showToast(this, getString(R.string.register_brand_name_null));
            et_brand_name.requestFocus();
            return;
        }
        // Only the name goes with this request; the logo and licence were already uploaded when
        // they were picked.
        HashMap<String, String> params = new HashMap<>();
        params.put("name", brandName);
        if (mPresenter != null) {
            String token = UserInfoManager.getInstance().getAccessToken();
            // A missing token is sent as an empty string, not null.
            mPresenter.addBrand(params, token == null ? "" : token);
        }
    }

    @Override
    public void setLogoTip(boolean value) {
        // false: no logo uploaded yet, so the tip is shown.
        tv_logo_tip.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    @Override
    public void gotoSuccess() {
        CommonUtil.showToast(this, getString(R.string.register_brand_success));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, cancelled picks and results without a Uri are ignored.
        if ((requestCode == REQUEST_LOGO || requestCode == REQUEST_LICENSE) && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            boolean isLogo = requestCode == REQUEST_LOGO;
            // Each slot has a fixed cache name, so picking again overwrites the earlier copy.
            File file = copyToCache(data.getData(), isLogo ? "brand_logo.jpg" : "brand_license.jpg");
            if (file == null) {
                // When copying fails, the old preview stays and nothing is uploaded.
                return;
            }
            ImageView imageView = isLogo ? iv_logo : iv_license;
            // A fresh Uri each time, so an image picked again for the same slot is redrawn.
            imageView.setImageURI(null);
            imageView.setImageURI(Uri.fromFile(file));
            if (isLogo) {
                // The tip is hidden as soon as a logo is picked, before its upload finishes.
                setLogoTip(true);
            }
            List<PostFileBuilder.FileInput> files = new ArrayList<>();
            // The image is sent as a multipart part named "file", carrying the cached file's name.
            files.add(new PostFileBuilder.FileInput("file", file.getName(), file));
            if (mPresenter != null) {
                mPresenter.uploadImage(isLogo ? TYPE_LOGO : TYPE_LICENSE, files);
            }
        }
    }

    /**
     * The picked image is a content Uri; the upload needs a file.
     */
    private File copyToCache(Uri uri, String name) {
        // FileOutputStream truncates an existing file of the same name, so a new pick replaces the
        // old bytes.
        File file = new File(getCacheDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null for a Uri; then the caller gets null and skips the
            // upload.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks and stops when read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
