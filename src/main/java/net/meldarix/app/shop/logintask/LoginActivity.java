/*
 * Runs the login screen as the View half of the LoginContract pair: it builds the form, checks
 * input locally and hands phone and password to a LoginPresenter, which calls back to restyle on
 * failure, show an update popup, report download progress or open the next screen. On create it
 * asks for a set of runtime permissions on API 23 and above, and it also starts a separate XUpdate
 * version check. The shared flags isOpen and isFail drive refreshEye and loginMode, so once
 * loginFailStyle sets isFail both switch to their white-on-red variants. The popup views tvUpdate,
 * pbProgressbar and ivClose are assigned only in showAutoUpdatePopupWindow, so prePopStyle and
 * onProgressUpdate need that popup to have been shown first. Results from shop selection (request
 * 1) and petty cash (request 2) lead on to the sales, order or table screen.
 */
package net.meldarix.app.shop.logintask;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.File;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.forgetpwdtask.ForgetPasswordActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.register.registeraccount.view.RegisterAccountActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.shifttask.view.PettyCashActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DeviceUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginContract.View {

    private EditText editPhone, editPwd;
    private TextView txtPhone, txtPwd, txtForget, loginCode, agreementTv, loginRegister, tvFastMode, tvTableMode,
            tvUpdate;
    private LoginContract.Presenter mLoginPresenter;
    private RelativeLayout eyeBut, relativeLogin;
    private ImageView imageEye, ivFastSelect, ivTableSelect, ivClose;
    private Button btnLogin;
    private ProgressBar pbProgressbar;
    /**
     * True shows the password as plain text; initView sets it to false before the first
     * refreshEye, so the field starts masked.
     */
    private Boolean isOpen = true;
    /**
     * Set by loginFailStyle; while true, loginMode and refreshEye pick white variants for the red
     * failure background.
     */
    private Boolean isFail = false;
    private boolean isRestart;
    /**
     * Stays null until the update popup is shown, which is why dismissPop checks it.
     */
    private PopupWindow popupWindow;
    private LinearLayout llSelectMode;

    /**
     * Ignores the argument and always passes false to the base class.
     */
    @Override
    public void enableShow(boolean enabled) {
        super.enableShow(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.color_EFEFEF);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setShowNoLoginDialog(false);
        mLoginPresenter = new LoginPresenter(this);
        // Runtime permissions exist only from API 23, and checkPermission is marked for that
        // level.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermission();
        }
        initView();
        checkAppVersionForUpdate();
    }

    /**
     * Sends the version request with fixed type, format and source params, and parses the reply
     * with a custom parser instead of the library default.
     */
    private void checkAppVersionForUpdate() {
        XUpdate.newBuild(this)
                .updateUrl("https://updates.example/pos/version/apk")
                .param("type", "ANDROID-POS")
                .param("format", "json")
                .param("source", "1")
                .updateParser(new IUpdateParser() {
                    @Override
                    public UpdateEntity parseJson(String json) throws Exception {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject data = jsonObject.optJSONObject("data");
                            UpdateEntity updateEntity = new UpdateEntity();
                            // If data is missing or code is not numeric, the exception is caught
                            // below and the parser returns null. Example: code "57" against an
                            // installed version code 55 gives hasUpdate true.
                            int code = Integer.parseInt(data.optString("code"));
                            updateEntity.setHasUpdate(code > CommonUtil.getVersionCode())
                                    .setVersionCode(code)
                                    .setVersionName("新")
                                    .setDownloadUrl(data.optString("url"))
                                    .setUpdateContent(data.optString("desc").replace("&lt;br /&gt;", ""))
                                    .setForce("1".equals(data.optString("isAuto")));
                            return updateEntity;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the presenter restarts each time the user
        // comes back to this screen.
        mLoginPresenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRestart = true;
    }

    protected void initView() {
        agreementTv = findViewById(R.id.tv_agreement);
        editPhone = findViewById(R.id.edit_phone);
        editPwd = findViewById(R.id.edit_pwd);
        btnLogin = findViewById(R.id.login_button);
        imageEye = findViewById(R.id.image_eye);
        eyeBut = findViewById(R.id.image_eye_but);
        txtForget = findViewById(R.id.login_forgetpassord);
        txtPhone = findViewById(R.id.login_tel);
        txtPwd = findViewById(R.id.login_pasword);
        relativeLogin = findViewById(R.id.activity_login);
        loginCode = findViewById(R.id.login_code);
        tvFastMode = findViewById(R.id.tv_fast_mode);
        tvTableMode = findViewById(R.id.tv_table_mode);
        loginRegister = findViewById(R.id.login_register);
        ivFastSelect = findViewById(R.id.iv_fast_select);
        ivTableSelect = findViewById(R.id.iv_table_select);
        llSelectMode = findViewById(R.id.ll_select_mode);
        // Top padding equal to the status bar height keeps the form below the status bar.
        relativeLogin.setPadding(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        loginCode.setText(getString(R.string.login_version, CommonUtil.getVersion()));
        isOpen = false;
        isFail = false;
        // Prefills the phone number that sendLogin saved on the last valid attempt.
        final String phone = CommonUtil.getSharedPreferences("phone");
        editPhone.setText(phone);
        refreshEye();
        // Each tap flips isOpen and reapplies the input type and the eye icon.
        eyeBut.setOnClickListener(v -> {
            isOpen = !isOpen;
            refreshEye();
        });
        btnLogin.setOnClickListener(v -> sendLogin());
        txtForget.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            startActivity(intent);
        });

        // Table mode maps to presenter mode 0 and fast mode to mode 1; both first update the
        // highlight through loginMode.
        tvTableMode.setOnClickListener(v -> {
            loginMode(R.id.tv_table_mode);
            if (mLoginPresenter != null) {
                //0 桌台模式
                mLoginPresenter.setLoginMode(0);
            }
        });

        tvFastMode.setOnClickListener(v -> {
            loginMode(R.id.tv_fast_mode);
            if (mLoginPresenter != null) {
                //1 快速模式
                mLoginPresenter.setLoginMode(1);
            }
        });

        loginRegister.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, RegisterAccountActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 选择登录模式
     *
     * @param type R.id.tv_table_mode 为桌台模式
     *             R.id.tv_fast_mode 为快速模式
     */
    @Override
    public void loginMode(int type) {
        // Moves the check icon to the chosen mode and recolours both labels. After a failure the
        // chosen one turns white and the other translucent white; otherwise the chosen one is
        // orange and the other gray. An unknown id changes nothing.
        switch (type) {
            case R.id.tv_fast_mode:
                if (isFail) {
                    tvTableMode.setTextColor(Color.parseColor("#88FFFFFF"));
                    tvFastMode.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tvFastMode.setTextColor(Color.parseColor("#F29701"));
                    tvTableMode.setTextColor(Color.parseColor("#535353"));
                }
                ivFastSelect.setVisibility(View.VISIBLE);
                ivTableSelect.setVisibility(View.GONE);
                break;
            case R.id.tv_table_mode:
                if (isFail) {
                    tvFastMode.setTextColor(Color.parseColor("#88FFFFFF"));
                    tvTableMode.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tvFastMode.setTextColor(Color.parseColor("#535353"));
                    tvTableMode.setTextColor(Color.parseColor("#F29701"));
                }
                ivTableSelect.setVisibility(View.VISIBLE);
                ivFastSelect.setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For that device type the back key sends a local "action.exit" broadcast and consumes the
        // event instead of the default back handling; other devices keep the default.
        if (DeviceUtil.isSunMiPosDevice() && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("action.exit");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches the password field between visible and masked input and picks the white eye icon
     * after a failure, gray otherwise. The null checks let it run before the views are bound.
     */
    private void refreshEye() {
        if (isOpen) {
            if (editPwd != null) {
                editPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            if (imageEye != null) {
                if (isFail) {
                    imageEye.setImageResource(R.mipmap.eye_open_white);
                } else {
                    imageEye.setImageResource(R.mipmap.eye_open_gray);
                }
            }
        } else {
            if (editPwd != null) {
                editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            if (imageEye != null) {
                if (isFail) {
                    imageEye.setImageResource(R.mipmap.eye_close_white);
                } else {
                    imageEye.setImageResource(R.mipmap.eye_close_gray);
                }
            }
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast. The phone must be longer than
     * 10 characters (11 digits pass, 10 fail), and the password must be non-empty and at least 6
     * long. Only then is the phone saved and the presenter called.
     */
    private void sendLogin() {
        String phone = editPhone.getText().toString();
        String pwd = editPwd.getText().toString();
        if (phone.length() <= 10) {
            CommonUtil.showToast(getApplicationContext(), getString(R.string.login_iphone_leng));
        } else if (pwd.length() == 0) {
            CommonUtil.showToast(getApplicationContext(), getString(R.string.login_pwd_leng));
        } else if (pwd.length() < 6) {
            CommonUtil.showToast(getApplicationContext(), getString(R.string.login_pwd_leng_6));
        } else {
            CommonUtil.saveSharedPreferences("phone", phone);
            if (mLoginPresenter != null) {
                mLoginPresenter.login(phone, pwd);
            }
        }
    }

    @Override
    public void showLoadDialog(@StringRes int title) {
        LoadDialogUtil.getInstance().showLoadDialog(this, title);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void loginFailStyle(String msg) {
        CommonUtil.showToast(MyApplication.getContext(), msg);
        isFail = true;
        relativeLogin.setBackgroundResource(R.color.color_CE4336);
        btnLogin.setBackgroundResource(R.color.white);
        btnLogin.setTextColor(getResources().getColor(R.color.color_CE4336));

        txtPhone.setTextColor(getResources().getColor(R.color.white));
        txtPwd.setTextColor(getResources().getColor(R.color.white));
        editPhone.setTextColor(getResources().getColor(R.color.white));
        editPwd.setTextColor(getResources().getColor(R.color.white));
        editPhone.setBackgroundResource(R.color.color_CE4336);
        editPwd.setBackgroundResource(R.color.color_CE4336);
        txtForget.setTextColor(getResources().getColor(R.color.white));
        llSelectMode.setBackgroundResource(R.drawable.bg_border_gray_77);
        // Reapplies the stored mode's highlight so the labels take the failure colours; refreshEye
        // below does the same for the eye icon.
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            loginMode(R.id.tv_fast_mode);
        } else {
            loginMode(R.id.tv_table_mode);
        }
        refreshEye();
    }

    /**
     * Decides whether to show the update popup, with a gray-release path for listed devices. With
     * phone-state permission granted and gray mode "1", grayReleaseIds is split on commas into
     * entries such as grayCode:{n}, phoneIMEI:{...} and grayUrl:{...}. A device whose ID appears
     * in the phoneIMEI entry gets the gray URL, a forced update and a stored gray code.
     */
    @Override
    public void showUpdateDialog(UpdateInfo updateInfo) {
        int grayCode = 0;
        int phoneGrayCode = 0;
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (updateInfo.getGrayReleaseMod().equals("1") && updateInfo.getGrayReleaseIds() != null) {
                    // The gray code stored from an earlier match, or 0 if none, is read before any
                    // new match overwrites it.
                    grayCode = Integer.parseInt(CommonUtil.getSharedPreferences("grayCode").isEmpty() ? "0" : CommonUtil.getSharedPreferences("grayCode"));
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = telephonyManager.getDeviceId();
                    String[] gryIds = updateInfo.getGrayReleaseIds().split(",");
                    String phoneIMEI = null;
                    String grayUrl = null;
                    int listGrayCode = 0;
                    for (String id : gryIds) {
                        if (id.contains("grayCode")) {
                            // Braces and the key prefix are stripped; if the list repeats a key,
                            // the later entry wins.
                            listGrayCode = Integer.parseInt(id.replace("grayCode:", "").replaceAll("\\{", "").replaceAll("\\}", ""));
                        } else if (id.contains("phoneIMEI")) {
                            phoneIMEI = id.replace("phoneIMEI:", "").replaceAll("\\{", "").replaceAll("\\}", "");
                        } else if (id.contains("grayUrl")) {
                            grayUrl = id.replace("grayUrl:", "").replaceAll("\\{", "").replaceAll("\\}", "");
                        }
                    }
                    // This is a substring test on the whole phoneIMEI value, so any entry
                    // containing this device ID matches.
                    if (phoneIMEI != null && phoneIMEI.contains(deviceId)) {
                        updateInfo.setUrl(grayUrl);
                        updateInfo.setIsAuto("1");
                        phoneGrayCode = listGrayCode;
                        CommonUtil.saveSharedPreferences("grayCode", String.valueOf(phoneGrayCode));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-numeric code leaves 0, so then only the gray path can open the popup.
        int code = 0;
        try {
            code = Integer.parseInt(updateInfo.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup shows when the server code is above the installed one, or when this device
        // matched with a higher gray code than stored. Example: installed 55, code 55, stored 2,
        // matched 3 gives 3 > 2, so it shows; 3 is now stored, so the next check gives 3 > 3 and
        // no popup.
        if (code > CommonUtil.getVersionCode() || (code <= CommonUtil.getVersionCode()) && (phoneGrayCode > grayCode)) {
            // Skips the popup if the activity has already been destroyed, because there would be
            // no window to attach it to.
            if (!isDestroyed()) {
                showAutoUpdatePopupWindow(updateInfo);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  //切换软键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void dismissPop() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void openFile(File filename) {
        Log.e("OpenFile", filename.getAbsolutePath());
        // Below API 17 the installer gets a plain file Uri. Otherwise it gets a FileProvider
        // content Uri with read permission granted; the authority must match a provider in the
        // manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(filename), "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Uri apkUri = FileProvider.getUriForFile(this, "com.wanxingrowth.pos.fileprovider", filename);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        }


    }

    @Override
    public void prePopStyle() {
        // Turns the popup into download mode: the update and close controls are hidden and the
        // progress bar is shown.
        tvUpdate.setVisibility(View.GONE);
        pbProgressbar.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.GONE);
    }

    @Override
    public void onProgressUpdate(Integer progress) {
        pbProgressbar.setProgress(progress);
    }

    @Override
    public void gotoPettyCashActivity() {
        Intent intent = new Intent(this, PettyCashActivity.class);
        // The result arrives in onActivityResult under request code 2.
        startActivityForResult(intent, 2);
    }

    /**
     * Only two targets are handled. Shop selection opens for result 1 with a title extra. The
     * table target picks sales, order or table screen from the shop's industry flag and the
     * fast-mode setting, records the sell flag and closes login. Any other class does nothing.
     */
    @Override
    public void goToActivity(Class cls) {
        if (cls == SelectShopActivity.class) {
            Intent intent = new Intent(this, cls);
            intent.putExtra("title", "选择门店");
            startActivityForResult(intent, 1);
        } else if (cls == TableActivity.class) {
            if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
                UserInfoManager.getInstance().setSell(true);
                startActivity(new Intent(this, SellMainActivity.class));
            } else {
                UserInfoManager.getInstance().setSell(false);
                if (UserInfoManager.getInstance().isFastLoginMode()) {
                    startActivity(new Intent(this, OrderActivity.class));
                } else {
                    startActivity(new Intent(this, cls));
                }
            }
            finish();
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Inflates the update dialog into a full-screen popup, fills in version, size, time and notes,
     * and dims the window to alpha 0.4 until dismissal restores 1. It also assigns the shared
     * popup fields used by prePopStyle and onProgressUpdate.
     */
    private void showAutoUpdatePopupWindow(UpdateInfo updateInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_apk, null, false);
        TextView tvCode = view.findViewById(R.id.tv_code);
        TextView tvSize = view.findViewById(R.id.tv_size);
        TextView tvTime = view.findViewById(com.wanxingrowth.pos.R.id.tv_time);
        TextView tvContent = view.findViewById(R.id.tv_content);
        RelativeLayout rlContent = view.findViewById(R.id.rl_content);
        // Converts the HTML description to text, turns "<br /> " into newlines and stores the
        // result back on updateInfo.
        updateInfo.setDesc(Html.fromHtml(updateInfo.getDesc()).toString().replace("<br /> ", "\n"));
        tvContent.setText(updateInfo.getDesc());
        tvCode.setText(getString(R.string.update_code, updateInfo.getCode()));
        tvSize.setText(getString(R.string.update_size, updateInfo.getSize()));
        tvTime.setText(getString(R.string.update_time, updateInfo.getTime()));
        ivClose = view.findViewById(R.id.iv_close);
        tvUpdate = view.findViewById(R.id.tv_update);
        pbProgressbar = view.findViewById(R.id.pb_progressbar);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // Neither focusable nor outside-touchable, so taps outside the popup do not dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(() -> {
            //当PopupWindow消失时,恢复其为原来的颜色
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp1);
        });
        ivClose.setOnClickListener(v -> {
            popupWindow.dismiss();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  //切换软键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        });
        tvUpdate.setOnClickListener(v -> {
            if (mLoginPresenter != null) {
                mLoginPresenter.openOrDownApk();
            }
        });
        // The empty listener consumes taps on the content area.
        rlContent.setOnClickListener(v -> {
        });
        //是否自动更新1自动更新方式
        if (updateInfo.getIsAuto() != null && !updateInfo.getIsAuto().isEmpty() && updateInfo.getIsAuto().equals("1")) {
            ivClose.setVisibility(View.GONE);
        }
    }

    // 判断权限集合
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private PermissDialog permissionsDialog;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // 验证是否许可权限
        if (permissions == null || permissions.length == 0) {
            return;
        }
        boolean isGranted = true;
        for (String permissionStr : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permissionStr) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (!isGranted) {
            permissionsDialog = new PermissDialog();
            Bundle arguments = new Bundle();
            arguments.putSerializable("permissions", permissions);
            permissionsDialog.setArguments(arguments);
            permissionsDialog.show(getSupportFragmentManager(), "");
            permissionsDialog.setPremissionListener(() -> {
                //关闭对话框并退出
                permissionsDialog.dismiss();
                finish();
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 repeats the table-target routing of goToActivity once a shop is chosen with
        // RESULT_OK; any other result leaves login open. Request 2 routes through goToActivity
        // after petty cash returns OK.
        if (requestCode == 1) {
            //选择了门店
            if (resultCode == Activity.RESULT_OK) {
                if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
                    UserInfoManager.getInstance().setSell(true);
                    startActivity(new Intent(this, SellMainActivity.class));
                } else {
                    UserInfoManager.getInstance().setSell(false);
                    if (UserInfoManager.getInstance().isFastLoginMode()) {
                        startActivity(new Intent(this, OrderActivity.class));
                    } else {
                        startActivity(new Intent(this, TableActivity.class));
                    }
                }
                finish();
            }
        } else if (requestCode == 2) {
            //完成上班
            if (resultCode == Activity.RESULT_OK) {
                goToActivity(TableActivity.class);
            }
        }
    }
}
