/*
 * Cashier home screen: it starts the local background service when created, shows the current
 * staff and shop names from UserInfoManager each time it resumes, and routes each tile tap to
 * another screen. Logout stops the service, opens the login screen and finishes this one. The
 * settings tile is opened for a result; on a cancel result the four stored version keys are reset
 * to "0" and, depending on the shop's industry flag, the service is either started again here or
 * stopped and the user is sent to the order or table screen. The back key is swallowed, so this
 * screen calls finish only through logout or that settings path.
 */
package net.meldarix.app.shop.sellmode;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.SettingActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.view.MemberRechargeActivity;
import net.meldarix.app.shop.membertask.view.MemberRegisterActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.pendordertask.view.PendOrderActivity;
import net.meldarix.app.shop.prepaidmodeordertask.view.PrepaidModeOrderActivity;
import net.meldarix.app.shop.refundtask.view.RefundAuditActivity;
import net.meldarix.app.shop.service.LocalBaseService;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 收银入口
 */

public class SellMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_staff_name;
    private TextView tv_shop_name;
    private TextView tv_buy;
    private TextView tv_wait;
    private TextView tv_order;
    private TextView tv_member_register;
    private TextView tv_member_change;
    private TextView tv_refund_audit;
    private TextView tv_setting;
    private TextView tv_login_out;
    private RelativeLayout rl_top;
    /**
     * Request code that ties a settings result back to onActivityResult; only results carrying
     * this code trigger the reset logic.
     */
    private final int REQUEST_SETTING = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLightStatus(false);
        setStatusColor(R.color.color_FF9800);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_main);
        // Started on creation; it is stopped again on logout or in the non-industry settings
        // branch, and started again in the other branch.
        LocalBaseService.startLocalBaseService(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so names changed while another screen was on
        // top, such as after settings, are shown on return.
        initViewData();
    }

    private void initView() {
        tv_staff_name = findViewById(com.wanxingrowth.pos.R.id.tv_staff_name);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_buy = findViewById(R.id.tv_buy);
        tv_wait = findViewById(R.id.tv_wait);
        tv_order = findViewById(R.id.tv_order);
        tv_member_register = findViewById(R.id.tv_member_register);
        tv_member_change = findViewById(R.id.tv_member_change);
        tv_refund_audit = findViewById(R.id.tv_refund_audit);
        tv_setting = findViewById(R.id.tv_setting);
        tv_login_out = findViewById(R.id.tv_login_out);
        rl_top = findViewById(R.id.rl_top);
        // Below API 23 the top bar is padded down by the status bar height, keeping its content
        // out from under the status bar.
        if (Build.VERSION.SDK_INT < 23) {
            rl_top.setPadding(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        }
        tv_buy.setOnClickListener(this);
        tv_wait.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_member_register.setOnClickListener(this);
        tv_member_change.setOnClickListener(this);
        tv_refund_audit.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_login_out.setOnClickListener(this);
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void initViewData() {
        try {
            // Starts as an empty string so the label is cleared when no user info is held; a null
            // name from getUserName is also shown as "".
            String user_name = "";
            String shop_name = "";
            if (UserInfoManager.getInstance().getmUserInfo() != null) {
                user_name = UserInfoManager.getInstance().getmUserInfo().getUserName();
            }
            if (user_name != null) {
                tv_staff_name.setText(user_name);
            } else {
                tv_staff_name.setText("");
            }
            if (UserInfoManager.getInstance().getmShopInfo() != null) {
                shop_name = UserInfoManager.getInstance().getmShopInfo().getName();
            }
            if (shop_name != null) {
                tv_shop_name.setText(shop_name);
            } else {
                tv_shop_name.setText("");
            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy:
                startActivity(new Intent(SellMainActivity.this, SellShopCarActivity.class));
                break;
            case R.id.tv_wait:
                startActivity(new Intent(SellMainActivity.this, PendOrderActivity.class));
                break;
            case R.id.tv_order:
                startActivity(new Intent(SellMainActivity.this, PrepaidModeOrderActivity.class));
                break;
            case R.id.tv_member_register:
                startActivity(new Intent(SellMainActivity.this, MemberRegisterActivity.class));
                break;
            case R.id.tv_member_change:
                startActivity(new Intent(SellMainActivity.this, MemberRechargeActivity.class));
                break;
            case R.id.tv_refund_audit:
                startActivity(new Intent(SellMainActivity.this, RefundAuditActivity.class));
                break;
            case R.id.tv_setting:
                // Opened for a result so onActivityResult can react when the settings screen
                // closes.
                startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
                break;
            case R.id.tv_login_out:
                // The service is stopped before the login screen opens, and finish removes this
                // activity so it is not left in the back stack.
                LocalBaseService.stopLocalBaseService(this);
                startActivity(new Intent(SellMainActivity.this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is Activity.RESULT_CANCELED, which Android also delivers when the
        // settings screen finishes without calling setResult.
        if (requestCode == REQUEST_SETTING && resultCode == 0) {
            // The four stored keys are reset to "0" before either branch below runs.
            CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
            CommonUtil.saveSharedPreferences("otherConfigVer", "0");
            CommonUtil.saveSharedPreferences("tableVer", "0");
            CommonUtil.saveSharedPreferences("inventoryVer", "0");
            // When the shop's industry flag is false, the service is stopped, the same-shop flag
            // cleared, and the fast-login flag chooses between the order screen and the table
            // screen, finishing this one; otherwise the service is started again and this screen
            // stays.
            if (!UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
                LocalBaseService.stopLocalBaseService(SellMainActivity.this);
                UserInfoManager.getInstance().setSameShop(false);
                if (UserInfoManager.getInstance().isFastLoginMode()) {
                    startActivity(new Intent(SellMainActivity.this, OrderActivity.class));
                    finish();
                }else{
                    startActivity(new Intent(SellMainActivity.this, TableActivity.class));
                    finish();
                }
            } else {
                LocalBaseService.startLocalBaseService(SellMainActivity.this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
