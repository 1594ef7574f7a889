/*
 * Base activity every screen shares. On create it styles the status bar, joins the ActivityUtils
 * list, and registers one receiver for app-local actions and the system minute tick; on destroy it
 * undoes both registrations. Every live instance receives every broadcast, so each action is
 * filtered by window focus, by being the current activity, or by flags a subclass can set.
 * Subclasses can also receive order trolley updates through registerOrderTrolley and a
 * TrolleyCallback.
 */
package net.meldarix.app.shop.base;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.umeng.analytics.MobclickAgent;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.LoadActivity;
import net.meldarix.app.shop.fragment.ShowLastestWctOrder;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.NoNetworkHint;
import net.meldarix.app.shop.register.registeraccount.view.RegisterAccountActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.service.LocalBaseService;
import net.meldarix.app.shop.utils.ActivityUtils;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.DialogUtils;

/**
 * Activity父类,所有的Activity都需要继承此类,统一管理所有Activity的生命周期
 * <p>
 * 目前主要是对友盟统计间隔和全局订单数据对话框的显示和隐藏操作
 *
 */
public class BaseActivity extends AppCompatActivity {



    private AlertDialog alertDialog;
    protected ProgressDialog mDialog;
    private FragmentManager fragmentManager;
    private ShowLastestWctOrder showLastestWctOrder;
    /**
     * isShow gates only the new-order dialog; isShowNoLoginDialog gates both the expired-login
     * dialog and the connection hint.
     */
    private boolean isShow = true;

    /**
     * Set when a new order arrives while the keyguard restricts input; onResume then shows the
     * order dialog and clears it.
     */
    private boolean flag = false;
    private boolean isListenerUpdateGoodBrocast = true;   //是否监听 更新商品进度 广播
    private boolean isShowNoLoginDialog = true;

    /**
     * Read only by transplantStatus during onCreate, so a subclass must set these before calling
     * super.onCreate for them to apply.
     */
    private boolean isLightStatus = true;
    @ColorRes
    private int statusColor = R.color.white;



    /**
     * True from onCreate or onResume until onStop or onDestroy, and the minute tick is ignored
     * while it is false.
     */
    private boolean activityIsShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityIsShow = true;
        CommonUtil.debug("123===", "当前Activity：" + getClass().getSimpleName());
        ActivityUtils.INSTANCE.attach(this);
        // Window features must be requested before content is set, and transplantStatus styles the
        // window before the superclass creates it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        transplantStatus();
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // This forces the default on every create, so a subclass must call setShowNoLoginDialog
        // after super.onCreate.
        isShowNoLoginDialog = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechatpay");
        filter.addAction("exitapp");
        filter.addAction("showupdatadialog");
        filter.addAction("dimissupdatadialog");
        filter.addAction("nologindialog");
        filter.addAction("socket_connect_show_df");
        // The same receiver also takes the system ACTION_TIME_TICK below, which is only delivered
        // to receivers registered in code, hence registerReceiver on this context.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(broadcastReceiver, filter2);
    }

    /**
     * 是否响应登录过期和连接提示的广播
     *
     * @param isShowNoLoginDialog
     */
    public void setShowNoLoginDialog(boolean isShowNoLoginDialog) {
        this.isShowNoLoginDialog = isShowNoLoginDialog;
    }

    /**
     * 设置 子界面中 是否监听 更新商品进度信息
     *
     * @param isListenerUpdateGoodBrocast false:不更新  true:更新
     */
    public void setIsListenerUpdateGoodBrocast(boolean isListenerUpdateGoodBrocast) {
        this.isListenerUpdateGoodBrocast = isListenerUpdateGoodBrocast;
    }

    /**
     * 启用或者禁止弹出对话框
     *
     * @param isShow
     */
    public void enableShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * 显示加载商品数据进度的 dialog
     */
    private void showLoadDialog() {
        // Every live activity gets the broadcast, and only the one with window focus shows the
        // dialog, so it appears once.
        if (hasWindowFocus()) {
            CommonUtil.debug("4--", "==========页面更新弹框显示==========");
            LoadDialogUtil.getInstance().showLoadDialog(this, R.string.update_date);
        }
    }

    /**
     * 关闭加载商品数据的 dialog
     */
    private void dismissLoadDialog() {
        // Dismissing is not focus-gated, so whichever activity receives the broadcast closes the
        // shared dialog.
        CommonUtil.debug("4--", "==========页面更新弹框消失==========");
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * 显示最新订单
     */
    private void showOrderDialog() {
        // A new dialog is built only when none is held or the held one is not showing, and not
        // while CommonUtil.isRun is set, so repeated orders don't stack dialogs.
        if (showLastestWctOrder == null || showLastestWctOrder.getDialog() == null || !showLastestWctOrder.getDialog().isShowing()) {
            if (!CommonUtil.isRun) {
                try {
                    showLastestWctOrder = new ShowLastestWctOrder();
                    showLastestWctOrder.show(fragmentManager, "");
                    // The dialog clears this reference through the callback, so the next order can
                    // build a fresh one.
                    showLastestWctOrder.setOnSetNullListener(new ShowLastestWctOrder.OnSetNullListener() {
                        @Override
                        public void setNull() {
                            BaseActivity.this.showLastestWctOrder = null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getScreenStatus() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // flag records whether the keyguard restricts input at the moment an order arrives.
        flag = km.inKeyguardRestrictedInputMode();
    }

    public void setLightStatus(boolean lightStatus) {
        isLightStatus = lightStatus;
    }

    public void setStatusColor(@ColorRes int statusColor) {
        this.statusColor = statusColor;
    }

    /**
     * From API 23 the status bar gets the chosen colour and light or dark icons. Below that it is
     * made translucent instead.
     */
    private void transplantStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, statusColor));
            View decor = window.getDecorView();
            //设置顶部状态栏颜色及字体颜色
            int vis = decor.getSystemUiVisibility();
            if (isLightStatus) {
                // The light flag gives dark icons for a light background, and the bit operations
                // keep the other visibility bits.
                decor.setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.INSTANCE.detach(this);
        super.onDestroy();
        activityIsShow = false;
        showLastestWctOrder = null;
        // Both registrations used this receiver, so both are removed. trolleyReceiver is
        // registered only through registerOrderTrolley, so its removal depends on trolleyCallback.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            unregisterReceiver(broadcastReceiver);
        }
        if (trolleyCallback != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(trolleyReceiver);
            trolleyCallback = null;
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the current activity, with dialogs enabled, handles a new order: it notes the
            // keyguard state, plays a sound and shows the order dialog.
            if ("wechatpay".equals(action) && isShow && BaseActivity.this == ActivityUtils.INSTANCE.getCurrentActivity()) {
                getScreenStatus();
                CommonUtil.playSound(MyApplication.getContext());
                showOrderDialog();
            } else if ("exitapp".equals(action)) {
                // Every live activity finishes, which is how the re-login path below closes the
                // whole stack.
                BaseActivity.this.finish();
            } else if ("showupdatadialog".equals(action) && isListenerUpdateGoodBrocast) {
                showLoadDialog();
            } else if ("dimissupdatadialog".equals(action) && isListenerUpdateGoodBrocast) {
                dismissLoadDialog();
            } else if (isShowNoLoginDialog && "nologindialog".equals(action)) {
                // A second expired-login broadcast while the dialog is showing is ignored.
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }
                alertDialog = DialogUtils.showTipDialog("登录过期", "登录过期，请重新登录！", "取消", "重新登录", BaseActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        // Clears stored user info, finishes every activity through the exitapp
                        // broadcast, then opens the login screen and finishes this one.
                        UserInfoManager.getInstance().clearUserInfo();
                        LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(new Intent("exitapp"));
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        BaseActivity.this.finish();
                    }
                });
            } else if (isShowNoLoginDialog && "socket_connect_show_df".equals(action)) {
                //如果是最顶吧Activity才显示出来
                AppCompatActivity currentActivity = ActivityUtils.INSTANCE.getCurrentActivity();
                if (currentActivity == null) {
                    CommonUtil.debug("123===", "activityList集合为空");
                    return;
                }
                CommonUtil.debug("123===", BaseActivity.this.getClass().getSimpleName() + "是否是顶部activity" + "=" + (BaseActivity.this == currentActivity));
                // Only the current activity shows the connection hint, so it appears once.
                if (BaseActivity.this == currentActivity) {
                    NoNetworkHint.INSTANCE.showDFHintText(currentActivity);
                }
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                //如果是最顶吧Activity才显示出来并且不是开屏动画界面和登录界面和选择店铺界面
                AppCompatActivity currentActivity = ActivityUtils.INSTANCE.getCurrentActivity();
                if (currentActivity == null) {
                    CommonUtil.debug("123===", "activityList集合为空");
                    return;
                }
                if (!activityIsShow){
                    CommonUtil.debug("123===", "Activity不在前台运行");
                    return;
                }

                CommonUtil.debug("123===", BaseActivity.this.getClass().getSimpleName() + "是否是顶部activity并且不是(开机动画界面和登录界面和选择店铺界面)" + "=" +
                        (BaseActivity.this == currentActivity &&
                                !currentActivity.getClass().getCanonicalName().equals(LoadActivity.class.getCanonicalName()) &&
                                !currentActivity.getClass().getCanonicalName().equals(LoginActivity.class.getCanonicalName()) &&
                                !currentActivity.getClass().getCanonicalName().equals(SelectShopActivity.class.getCanonicalName()) &&
                                !currentActivity.getClass().getCanonicalName().equals(RegisterAccountActivity.class.getCanonicalName())));
                if (BaseActivity.this == currentActivity &&
                        !currentActivity.getClass().getCanonicalName().equals(LoadActivity.class.getCanonicalName()) &&
                        !currentActivity.getClass().getCanonicalName().equals(LoginActivity.class.getCanonicalName()) &&
                        !currentActivity.getClass().getCanonicalName().equals(SelectShopActivity.class.getCanonicalName()) &&
                        !currentActivity.getClass().getCanonicalName().equals(RegisterAccountActivity.class.getCanonicalName())) {
                    // Exceptions from the call are printed and swallowed so the tick cannot crash
                    // the activity.
                    try {
                        LocalBaseService.aliveLocalBaseService(currentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping both references lets the next broadcast create new dialogs.
        showLastestWctOrder = null;
        alertDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityIsShow = true;
        MobclickAgent.onResume(this);
        // Shows, once, the order dialog that was held back while the screen was locked.
        if (flag) {
            showOrderDialog();
            flag = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityIsShow = false;
    }

    /**
     * 显示加载中的对话框
     *
     * @param stringHint
     */
    public void showLoadingDialog(String stringHint) {
        LoadDialogUtil.getInstance().showLoadDialog(this, stringHint);
    }

    /**
     * 隐藏加载中的对话框
     */
    public void dismissLoadingDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * 接收订单购物车数据变化的广播接收器
     */
    public BroadcastReceiver trolleyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatch is keyed by the string extra type, not the intent action. OrderTrolley
            // refreshes, and closeTable shows a toast and then closes; any other value or a
            // missing extra does nothing.
            if (intent != null) {
                String orderTroller = intent.getStringExtra("type");
                if (orderTroller == null) {
                    return;
                }
                switch (orderTroller) {
                    case "OrderTrolley":
                        if (trolleyCallback != null) {
                            trolleyCallback.refresh();
                        }
                        break;
                    case "closeTable":
                        CommonUtil.showToast("订单已结账");
                        if (trolleyCallback != null) {
                            trolleyCallback.closeTable();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Methods are called from trolleyReceiver on the main thread, where local broadcasts are
     * delivered.
     */
    public interface TrolleyCallback {
        void refresh();

        void closeTable();
    }

    /**
     * Set by registerOrderTrolley and cleared in onDestroy after trolleyReceiver is unregistered.
     */
    private TrolleyCallback trolleyCallback;

    /**
     * 注册订单购物车修改接收器
     *
     * @param trolleyCallback 购物车变化回调
     */
    public void registerOrderTrolley(TrolleyCallback trolleyCallback) {
        // Each call registers trolleyReceiver for the two actions and replaces the callback, and
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("order_trolley_changed");
        filter.addAction("action_close_table");
        LocalBroadcastManager.getInstance(this).registerReceiver(trolleyReceiver, filter);
        this.trolleyCallback = trolleyCallback;
    }
}
