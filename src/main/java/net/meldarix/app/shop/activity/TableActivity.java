/*
 * Main table screen of the shop app: it shows dining areas and their tables in two linked lists
 * and hosts a side drawer that opens the other work screens. Table data comes from TableManager
 * into `areas`, is filtered into `newareas` by the title drop-down, and both adapters share that
 * filtered list. Local broadcasts from the background service ask for table refreshes, reservation
 * reloads or printer-error checks, and those requests are sent through `mHandler`. A 3-second
 * counter in the handler sets the delay before the printer-error banner may come back after the
 * user postpones it.
 */
package net.meldarix.app.shop.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.AllAreaAdapter;
import net.meldarix.app.shop.adapter.AreaAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.view.BookingActivity;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.ReserveConfig;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.estimateclear.EstimateClearActivity;
import net.meldarix.app.shop.http.CallBack;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.view.MemberRechargeActivity;
import net.meldarix.app.shop.membertask.view.MemberRegisterActivity;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.prepaidmodeordertask.view.PrepaidModeOrderActivity;
import net.meldarix.app.shop.printlogtask.view.PrinterLogActivity;
import net.meldarix.app.shop.refundtask.view.RefundAuditActivity;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.service.LocalBaseService;
import net.meldarix.app.shop.shifttask.view.ShiftActivity;
import net.meldarix.app.shop.takeouttask.TakeOutActivity;
import net.meldarix.app.shop.takeouttask.view.DeliveryOrdersActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.DialogUtils;
import net.meldarix.app.shop.widget.PopMenu;
import net.meldarix.app.shop.widget.TitleView;
import net.meldarix.app.shop.writeoff.view.WriteoffActivity;

import okhttp3.Response;

import org.json.JSONObject;

public class TableActivity extends BaseActivity {

    /**
     * Length of the quiet period after "later" is pressed, in seconds; the handler counts up to it
     * in steps of 3.
     */
    private static final int PRINT_ERROR_GONE_TIME = 60; //秒
    /**
     * `what` code that makes the handler rebuild the table lists from TableManager.
     */
    private final int MESSAGE_REFRESH_TABLE = 1011;

    /**
     * Request code for the settings screen; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int REQUEST_SETTING = 10010;
    private TitleView table_titleview;
    private RecyclerView table_recycle;
    private RecyclerView table_area_rv;
    private AllAreaAdapter allAreaAdapter;  //所有区域的adapter
    private AreaAdapter areaAdapter;        //区域标签的adapter
    private TextView mine_shift; //换班
    private TextView tv_setting; //设置
    private TextView tv_shop_name;
    private TextView tv_username;
    private TextView tv_booking; //预订
    private TextView tv_menber_register; //会员注册
    private TextView tv_menber_rechange; //会员充值
    private TextView tv_alert; //转单
    private TextView tv_order; //预点
    private TextView tv_take_out; //外卖接单
    private TextView tv_write_off; //核销
    private TextView tv_order_out; //外卖订单
    private TextView tv_estimate_clear; //预清台
    private TextView tv_refund_audit; //退菜审核
    private TextView tv_printer_log;
    private TextView tv_system_code;
    private Button nav_out;
    private LinearLayout rl_printer_err;
    private TextView tv_current_tip; // 立即审核(跳转打印日志页)
    private TextView tv_later_tip;   // 稍后再说（弹出窗消失）
    private TextView tv_change_fast; //切换到快餐模式

    private String TAG = "TableActivity";
    /**
     * Unfiltered areas as last read from TableManager; `newareas` holds the filtered copy that
     * both adapters display.
     */
    private ArrayList<Area> areas = new ArrayList<>();
    private ArrayList<Area> newareas = new ArrayList<>();
    private TextView tv_update;
    private PopMenu popSetting;
    /**
     * Index of the chosen title drop-down item (0 = all); selectTable maps it to a table status.
     */
    private int popselect = 0;
    /**
     * Starts at the full period, so the first printer-error broadcast is acted on at once.
     * Pressing "later" sets it to 0 and it climbs back by 3 per tick.
     */
    private int mPrintErrorHintTime = PRINT_ERROR_GONE_TIME;
    private String mPrintErrorVer = "0";


    /**
     * Handler created on the main thread, so refreshTable and banner checks run there even when a
     * request came from a background callback. Message 14 drives the printer-error timer: from 0
     * it ticks every 3000 ms, adding 3 each time. After 20 ticks it reaches 60, and the 21st
     * message (about 63 s after "later") asks the server for the error count if the banner is
     * hidden.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_TABLE:
                    refreshTable();
                    break;
                case 14: // 打印错误提示
                    // Still inside the quiet period. The next tick is scheduled and the method
                    // returns, so no server call happens yet.
                    if (mPrintErrorHintTime < PRINT_ERROR_GONE_TIME) {
                        mPrintErrorHintTime += 3;
                        mHandler.sendEmptyMessageDelayed(14, 3000L);
                        return;
                    }
                    // Steps of 3 from 0 land exactly on 60. At that value the chain stops here
                    // with no further tick, and one error-count request is made only while the
                    // banner is hidden.
                    if (mPrintErrorHintTime == PRINT_ERROR_GONE_TIME) {
                        if (rl_printer_err.getVisibility() == View.GONE) {
                            getPrintErrNum();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);

        initView();

        initBroadcast();

        // Clears the stored table version before the service starts, so the table data is not
        // treated as current from an earlier session.
        CommonUtil.saveSharedPreferences("tableVer", "");
        ReserveConfig.setReserveConfig(); //设置本地预定配置
        CommonUtil.debug("1--", ReserveConfig.getReserveConfig().toString());

        // Table data is set up before the service starts, so refreshes posted by the service find
        // TableManager ready.
        TableManager.setTable();

        LocalBaseService.startLocalBaseService(TableActivity.this);

        tv_update.performLongClick();

    }

    /**
     * Handles the three actions registered in initBroadcast; each action is checked on its own, so
     * a single intent only matches the one that equals its action.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("SERVICE_REFRESH_TABLE".equals(action)) {
                // Sent through the handler instead of calling refreshTable directly, so the
                // refresh runs on the main thread like the other handler work.
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_TABLE);
            }
            if ("refresh_reserve_data".equals(action)) {
                getReserveListData();
            }

            if ("printerlogtip".equals(action)) {
                String printertip = intent.getStringExtra("printertip"); // 打印内容
                // While the counter is below 60 (within roughly a minute of "later"),
                // printer-error broadcasts are dropped. Once it is back at 60, message 14 triggers
                // the server check at once.
                if (mPrintErrorHintTime < PRINT_ERROR_GONE_TIME) {
                    return; // 稍后再说后60秒内不接收广播
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(14);
                }
            }

        }
    };

    /**
     * 初始化监听广播
     */
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SERVICE_REFRESH_TABLE");
        intentFilter.addAction("refresh_reserve_data");
        intentFilter.addAction("printerlogtip");
        // Registered on the local broadcast manager, so only broadcasts sent inside this app
        // arrive. onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

    }


    /**
     * 初始化view
     * 设置点击监听
     */
    protected void initView() {
        mine_shift = findViewById(R.id.mine_shift);
        tv_setting = findViewById(R.id.tv_setting);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_username = findViewById(R.id.tv_username);
        tv_booking = findViewById(R.id.tv_booking);
        tv_menber_register = findViewById(R.id.tv_menber_register);
        tv_menber_rechange = findViewById(R.id.tv_menber_rechange);
        tv_alert = findViewById(R.id.tv_alert);
        tv_order_out = findViewById(R.id.tv_order_out);
        nav_out = findViewById(R.id.nav_out);
        tv_update = findViewById(R.id.tv_update);
        tv_change_fast = findViewById(R.id.tv_change_fast);
        tv_estimate_clear = findViewById(R.id.tv_estimate_clear);
        tv_printer_log = findViewById(R.id.tv_printer_log);
        tv_refund_audit = findViewById(R.id.tv_refund_audit);
        rl_printer_err = findViewById(R.id.rl_printer_err);
        tv_current_tip = findViewById(R.id.tv_current_tip);
        tv_later_tip = findViewById(R.id.tv_later_tip);
        tv_write_off = findViewById(R.id.tv_write_off);
        // Below API 23 the banner is pushed down by the status-bar height, so it is not drawn
        // under the status bar.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            rl_printer_err.setPadding(0, CommonUtil.getStatusBarHeight(TableActivity.this), 0, 0);
        }
        // The printer-error banner starts hidden; getPrintErrNum shows it only when the server
        // reports errors.
        rl_printer_err.setVisibility(View.GONE);
        tv_system_code = findViewById(R.id.tv_system_code);

        if ("online".equals("online")) {
            tv_system_code.setText(getString(R.string.str_system_code, "V1.3.3") + "\n客服电话：400-000-0000");
        } else {
            tv_system_code.setText(getString(R.string.str_system_code, "V1.3.3_partnerOnline") + "\n客服电话：400-000-0000");
        }
        tv_order = findViewById(R.id.tv_order);
        tv_take_out = findViewById(R.id.tv_take_out);

        final TableActivity activity = this;
        /**
         * 更新全部数据
         */
        tv_update.setOnClickListener(view -> {
            // Each stored version key is reset to "0", and the same-shop flag is cleared before
            // the service starts again. The writes come first, so they are in place when the
            // service begins.
            CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
            CommonUtil.saveSharedPreferences("otherConfigVer", "0");
            CommonUtil.saveSharedPreferences("tableVer", "0");
            CommonUtil.saveSharedPreferences("inventoryVer", "0");
            UserInfoManager.getInstance().setSameShop(false);
            LocalBaseService.startLocalBaseService(activity);
        });
        /**
         *点击 换班
         */
        mine_shift.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(activity, ShiftActivity.class);
            activity.startActivity(intent);
        });
        /**
         *点击 设置
         */
        tv_setting.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(activity, SettingActivity.class);

            // Started for a result so onActivityResult can reload the shop name and, on
            // RESULT_CANCELED, reset data or switch to sell mode.
            activity.startActivityForResult(intent, REQUEST_SETTING);
        });

        /**
         * 退出
         */
        nav_out.setOnClickListener(view -> {
            // Logout order: push deregistration uses the registration ID while the session still
            // exists. Then the service stops, user info is cleared, other screens are told to exit
            // through "exitapp", and the login screen replaces this one.
            unregisterJPush();
            LocalBaseService.stopLocalBaseService(activity);
            UserInfoManager.getInstance().clearUserInfo();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("exitapp"));
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        });
        /**
         * 点击 预订
         */
        tv_booking.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(activity, BookingActivity.class);
            activity.startActivity(intent);
        });
        /**
         * 点击 会员充值
         */
        tv_menber_rechange.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, MemberRechargeActivity.class));
        });
        /**
         * 点击 会员注册
         */
        tv_menber_register.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, MemberRegisterActivity.class));
        });
        /**
         * 点击 转单
         */
        tv_alert.setOnClickListener(view -> {
        });

        /**
         * 点击 预点
         */
        tv_order.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, PrepaidModeOrderActivity.class));
        });
        /**
         * 点击 外卖接单
         */
        tv_take_out.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, TakeOutActivity.class));
        });

        /**
         * 点击 外卖订单
         */
        tv_order_out.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, DeliveryOrdersActivity.class));
        });
        /**
         * 点击 预清台
         */
        tv_estimate_clear.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, EstimateClearActivity.class));
        });

        /**
         * 点击 切换到快餐模式
         */
        tv_change_fast.setOnClickListener(view -> {
            // Switching to fast-food mode stores login mode "1" and resets the other-config
            // version. It stops the table service before opening OrderActivity and finishing this
            // screen.
            CommonUtil.saveSharedPreferences("otherConfigVer", "0");
            CommonUtil.saveSharedPreferences("login_mode", "1");
            LocalBaseService.stopLocalBaseService(activity);
            activity.startActivity(new Intent(activity, OrderActivity.class));
            activity.finish();
        });
        /**
         * 点击 打印日志
         */
        tv_printer_log.setOnClickListener(view -> {
            // The banner is hidden here too, so opening the log from the drawer also dismisses a
            // pending error prompt.
            activity.rl_printer_err.setVisibility(View.GONE);
            activity.startActivity(new Intent(activity, PrinterLogActivity.class));
        });
        /**
         * 点击 退菜审核
         */
        tv_refund_audit.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, RefundAuditActivity.class));
        });

        /**
         * 打印机错误提示弹出层
         * 稍后再说
         */
        tv_later_tip.setOnClickListener(view -> {
            // The banner slides up by 100 px over one second while being hidden. Resetting the
            // counter to 0 and posting message 14 starts the roughly 60-second quiet period.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
            translateAnimation.setDuration(1000);
            activity.rl_printer_err.startAnimation(translateAnimation);
            activity.rl_printer_err.setVisibility(View.GONE);
            activity.mPrintErrorHintTime = 0;
            activity.mHandler.sendEmptyMessageDelayed(14, 3000L);
        });
        /**
         * 打印机错误提示弹出层
         * 立即审核(跳转打印日志页)
         */
        tv_current_tip.setOnClickListener(view -> {
            // The current error version is saved under a key made from the shop ID plus
            // "printerrorVer", so each shop keeps its own value. Then the banner is hidden and the
            // printer log opens.
            CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "printerrorVer", activity.mPrintErrorVer);
            activity.rl_printer_err.setVisibility(View.GONE);
            activity.startActivity(new Intent(activity, PrinterLogActivity.class));

        });

        /**
         * 点击 核销
         */
        tv_write_off.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, WriteoffActivity.class));
        });

        table_titleview = findViewById(R.id.table_titleview);
        table_recycle = findViewById(R.id.table_recycle);
        table_area_rv = findViewById(R.id.table_area_rv);

        table_titleview.setBackImage(R.mipmap.table_menu);
        table_titleview.setTitleText(getString(R.string.table_title));
        table_titleview.sethaveTitleImage();
        table_titleview.setTitleTextSize(20);
        table_titleview.setTitleTextColor(getResources().getColor(R.color.color_898989));
        table_titleview.isShowRightText(true);

        table_titleview.setRightTextOnClick(view -> {
            // Opens the clean-all-tables confirmation with a fresh empty Table and 0, instead of a
            // specific table.
            DialogUtils.showcleantableDialog(activity, new Table(), activity.getString(R.string.table_iscleanalltable), 0);
        });

        table_titleview.setBackOnClick(view -> {
            // The activity root is cast to DrawerLayout. A missing or different root view is
            // logged and ignored rather than crashing.
            try {
                ((DrawerLayout) activity.findViewById(R.id.activity_table)).openDrawer(Gravity.START);
            } catch (Exception e) {
                Log.i("opp", e.toString());
            }
        });

        // Both adapters get the same `newareas` instance. Filtering refills that list in place and
        // then calls each adapter's refresh, which keeps the tabs and the table list aligned by
        // index.
        allAreaAdapter = new AllAreaAdapter(this, newareas);
        table_recycle.setAdapter(allAreaAdapter);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        table_recycle.setLayoutManager(linearLayoutManager);


        areaAdapter = new AreaAdapter(this, newareas);
        table_area_rv.setAdapter(areaAdapter);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        table_area_rv.setLayoutManager(linearLayoutManager1);
        areaAdapter.setSeclection(0);
        // A tapped area tab scrolls the table list to that area's row and marks the tab selected.
        // `mIndex` is stored first so onScrolled can finish a scroll that moveToPosition could
        // only start.
        areaAdapter.setAreaItemOnClick((postion, index) -> {
            mIndex = index;
            moveToPosition(index);
            areaAdapter.setSeclection(index);
            areaAdapter.setRefeshData(newareas);
            allAreaAdapter.refreshData(newareas);
        });

        table_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Second half of moveToPosition's far-down case. Once the target row has been
                // brought into view, it is moved to the top by its child offset, and `move` is
                // cleared so this runs once per tap.
                if (move) {
                    move = false;
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (firstItem <= mIndex && lastItem >= mIndex) {
                        int top = 0;
                        try {
                            // 子 view 下标相对于第一个可见项
                            top = table_recycle.getChildAt(mIndex - firstItem).getTop();
                            table_recycle.scrollBy(0, top);
                        } catch (Exception e) {
                            CommonUtil.debug("opp", e.toString());
                        }
                    }


                    areaAdapter.setSeclection(mIndex);
                    table_area_rv.scrollToPosition(mIndex);
                } else {
                    // During a normal scroll, the highlighted tab follows the last visible area
                    // row rather than the first.
                    int index = linearLayoutManager.findLastVisibleItemPosition();
                    areaAdapter.setSeclection(index);
                    table_area_rv.scrollToPosition(index);
                }
                areaAdapter.setRefeshData(newareas);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });


        table_titleview.setTitleOnClick(view -> {

            activity.popSetting = new PopMenu(activity);
            activity.popSetting.addItem("全部");
            activity.popSetting.addItem("空台");
            activity.popSetting.addItem("已开台");
            activity.popSetting.addItem("已结账");
            activity.popSetting.addItem("未结账");
            activity.popSetting.addItem("自助点单");

            activity.popSetting.setOnItemClickListener((adapterView, vv, postion, id) -> {
                activity.popSetting.dismiss();
                activity.popselect = postion;
                activity.table_titleview.setTitleText(activity.popSetting.getItem(postion));
                activity.selectTable();
            });

            activity.popSetting.showAsDropDown(activity.table_titleview);
        });


    }

    /**
     * Tells the push backend to drop this device: it posts the push registration ID with type "3",
     * and both callbacks only defer to the base OkHttpCallback.
     */
    private void unregisterJPush() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("rid", JPushInterface.getRegistrationID(this));
        params.put("type", "3");
        OkHttpUtils.post()
                .baseUrl("https://api.shop.example/")
                .url("api/push/deregisterShopDevice")
                .params(params).build().execute(new OkHttpCallback() {

            @Override
            public void onError(int code, String msg, int id, OkHttpRequest request) {
                super.onError(code, msg, id, request);
            }

            @Override
            public void onResponse(int code, Object obj, int id) {
                super.onResponse(code, obj, id);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The user name is only overwritten when non-empty, so a missing user keeps the old text.
        // Lookup exceptions are swallowed so onResume never fails here.
        try {
            String username = "";
            if (UserInfoManager.getInstance().getmUserInfo() != null) {
                username = UserInfoManager.getInstance().getmUserInfo().getUserName();
            }
            if (username != null && !"".equals(username)) {
                tv_username.setText(username);
            }
        } catch (Exception e) {

        }


        try {
            String shopName = "";
            if (UserInfoManager.getInstance().getmShopInfo() != null) {
                shopName = UserInfoManager.getInstance().getmShopInfo().getName();
            }
            // Unlike the user name, the shop name is cleared to an empty string when no shop name
            // is available.
            if (shopName != null && !"".equals(shopName)) {
                tv_shop_name.setText(shopName);
            } else {
                tv_shop_name.setText("");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Target adapter position from the last area-tab tap, read by the scroll listener.
     */
    private int mIndex = 0;
    /**
     * Set when moveToPosition had to scroll down to a row below the visible range; onScrolled
     * consumes and clears it.
     */
    private Boolean move = false;

    /**
     * Brings area row `n` to the top of the table list. If n is at or above the first visible row,
     * scrollToPosition already puts it at the top. If it is visible, it scrolls by the child's top
     * offset. If it is below the last visible row, for example first 2, last 5, n 8,
     * scrollToPosition only brings it in at the bottom, so `move` asks onScrolled to finish the
     * alignment.
     */
    private void moveToPosition(int n) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) table_recycle.getLayoutManager();
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            table_recycle.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = table_recycle.getChildAt(n - firstItem).getTop();
            table_recycle.scrollBy(0, top);
        } else {
            table_recycle.scrollToPosition(n);
            move = true;
        }
    }

    /**
     * Maps the drop-down index to a table status: 0 shows all areas unfiltered, 1→0, 2→2, 3→4, 4→3
     * and 5→1. Indexes beyond 5 leave the current lists untouched.
     */
    private void selectTable() {
        switch (popselect) {
            case 0:
                newareas.clear();
                newareas.addAll(areas);
                allAreaAdapter.refreshData(newareas);
                areaAdapter.setRefeshData(newareas);
                break;
            case 1:
                filterTable(popselect - 1);
                break;
            case 2:
                filterTable(popselect);
                break;
            case 3:
                filterTable(popselect + 1);
                break;
            case 4:
                filterTable(popselect - 1);
                break;
            case 5:
                filterTable(popselect - 4);
                break;
            default:
                break;
        }
    }


    /**
     * Rebuilds `newareas` with a copy of every area holding only tables whose status equals
     * `status`. Areas with no match are kept with an empty list, so area positions stay the same
     * as in `areas` and the tab indexes still match the table rows.
     */
    private void filterTable(int status) {
        newareas.clear();
        for (Area area : areas) {
            ArrayList<Table> arrayList = new ArrayList<Table>();
            for (Table table : area.getChildtables()) {
                if (table.getStatus() == status) {
                    arrayList.add(table);
                }
            }
            // A new Area is built rather than editing the original's child list, so `areas` keeps
            // every table for later filters.
            Area area1 = new Area();
            area1.setAreaName(area.getAreaName());
            area1.setStatus(area.getStatus());
            area1.setDescribe(area.getDescribe());
            area1.setId(area.getId());
            area1.setSort(area.getSort());
            area1.setChildtables(arrayList);
            newareas.add(area1);
        }
        allAreaAdapter.refreshData(newareas);
        areaAdapter.setRefeshData(newareas);
    }


    /**
     * Reloads areas from TableManager and reapplies the current drop-down filter, so a refresh
     * never loses the user's selected view. It then recounts the badge.
     */
    private void refreshTable() {
        areas.clear();
        areas.addAll(TableManager.getArea());
        selectTable();
        isShowBadge();
    }

    /**
     * Counts tables with status 1 across all areas in the unfiltered list, skipping null areas,
     * null child lists and null tables, and shows the count as the title badge. Status 1 is the
     * same status the sixth drop-down item filters. Zero matches still sets a badge of 0.
     */
    private void isShowBadge() {

        List<Table> sumTables = new ArrayList<>();

        if (areas == null) {
            return;
        }

        for (Area area : areas) {
            if (area != null && area.getChildtables() != null) {
                sumTables.addAll(area.getChildtables());
            }
        }

        int count = 0;

        for (Table table : sumTables) {
            if (table != null && table.getStatus() == 1) {
                count++;
            }
        }

        if (table_titleview != null) {
            table_titleview.setShowBadge(count);
        }


    }


    /**
     * Shows a non-cancelable spinner with the data-update message. The dialog is created once and
     * reused, and nothing is shown while the window lacks focus.
     */
    private void showLoadDialog() {
        if (hasWindowFocus()) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                mDialog.setTitle(null);
                mDialog.setMessage(getString(R.string.update_date));
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setIndeterminate(false);
                mDialog.setCancelable(false);
            }
            mDialog.show();
        }
    }


    /**
     * 获取打印错误的数量
     */
    private void getPrintErrNum() {
        // Asks the server for the number of printer errors. parseNetworkResponse turns the reply
        // into an Integer from its "data" field, and onResponse decides whether to show the
        // banner.
        OkHttpUtils
                .post()
                .url("shop/printerror/getPrintErrorNum")
                .isShowToast(true)
                .build()
                .execute(new OkHttpCallback() {
                    @Override
                    public void onResponse(int code, Object obj, int id) {
                        super.onResponse(code, obj, id);
                        // Null means the reply had no "data" field or failed to parse, and nothing
                        // changes in that case.
                        if (obj == null) {
                            return;
                        }
                        int printErrorNum = (int) obj;
                        if (printErrorNum > 0) {
                            // Visibility is checked before posting, so an already shown banner is
                            // not animated again. The show itself runs through runOnUiThread
                            // because the callback thread is not assumed to be the main one.
                            if (rl_printer_err.getVisibility() == View.GONE) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -100, 0);
                                        translateAnimation.setDuration(1000);
                                        rl_printer_err.startAnimation(translateAnimation);
                                        rl_printer_err.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else {
                            // With no errors, the current error version is saved under the
                            // per-shop key, the same as the "review now" button does.
                            CommonUtil.saveSharedPreferences(UserInfoManager.getInstance().getShopId() + "printerrorVer", mPrintErrorVer);
                        }
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                        JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, id, request);
                        // Returns the count as an Integer. A reply without "data" returns null,
                        // which onResponse ignores.
                        if (jsonObject != null && jsonObject.has("data")) {
                            int now = jsonObject.getInt("data");
                            return now;

                        }
                        return null;

                    }
                });
    }

    /**
     * 获取 预定列表的数据
     * 接口 pos/Reserve/displayReserveList
     */
    private void getReserveListData() {
        // On a reply, the reservation list is stored, TableManager merges reservations into the
        // table data, and the table screen refreshes through the handler. A broadcast then lets
        // any reservation list adapter reload. A null object stops everything, but a null parse
        // result still refreshes the tables with the old list.
        CallBack getReserveList = new CallBack() {
            @Override
            public void back(JSONObject object, String error) {
                if (object == null) {
                    return;
                }
                List<Reserve> reserveList = Reserve.praseReserve(object);
                if (reserveList != null) {
                    Reserve.setReserveList(reserveList);
                }
                TableManager.refreshTableReserve(); //刷新桌台数据
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_TABLE);

                Intent i = new Intent("refresh_reserve_adapter");
                LocalBroadcastManager.getInstance(TableActivity.this).sendBroadcast(i);

            }
        };

        // The shop ID is sent as the request's only parameter.
        String post = "shopId=" + UserInfoManager.getInstance().getShopId();
        CommonUtil.makeThreadGetRequest(getReserveList, false, "pos/Reserve/displayReserveList", post);
    }


    /**
     * Back presses are swallowed: with no call to super, the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shop name is refreshed on every result from settings, whatever the result code, but
        // it is only replaced when non-empty.
        if (requestCode == REQUEST_SETTING) {
            String shopName = "";
            if (UserInfoManager.getInstance().getmShopInfo() != null) {
                shopName = UserInfoManager.getInstance().getmShopInfo().getName();
            }
            if (shopName != null && !"".equals(shopName)) {
                tv_shop_name.setText(shopName);
            }
            // A canceled result from settings resets all stored version keys. It then routes
            // either to sell mode or back into the table service. getmShopInfo() is used here
            // without the null check made above.
            if (resultCode == RESULT_CANCELED) {
                CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
                CommonUtil.saveSharedPreferences("otherConfigVer", "0");
                CommonUtil.saveSharedPreferences("tableVer", "0");
                CommonUtil.saveSharedPreferences("inventoryVer", "0");

                // When the industry flag is set, the app switches to sell mode: it stops the table
                // service, opens SellMainActivity and finishes this screen.
                if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
                    UserInfoManager.getInstance().setSell(true);
                    LocalBaseService.stopLocalBaseService(this);
                    startActivity(new Intent(this, SellMainActivity.class));
                    this.finish();
                } else {
                    UserInfoManager.getInstance().setSell(false);
                    // Otherwise the service restarts, the drawer closes and the title returns to
                    // the default table title. Failures, such as a non-drawer root, are only
                    // logged.
                    try {
                        LocalBaseService.startLocalBaseService(TableActivity.this);
                        ((DrawerLayout) findViewById(R.id.activity_table)).closeDrawer(Gravity.START);
                        if (table_titleview != null) {
                            table_titleview.setTitleText(getString(R.string.table_title));
                        }
                    } catch (Exception e) {
                        CommonUtil.debug("1--", e.toString());
                    }

                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initBroadcast, so the local broadcast manager no
        // longer holds this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();

    }
}
