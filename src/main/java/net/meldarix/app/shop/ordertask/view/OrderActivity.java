/*
 * Runs the order-taking screen, showing categories and goods either as a horizontal category bar
 * over a three-column goods grid or as side-by-side vertical lists, depending on the stored
 * showCategoryType. Category, goods, cart and submit actions are forwarded to an OrderPresenter,
 * which calls back through the OrderContract.View methods here to refresh adapters, totals and the
 * submit button. onCreate must build the presenter before the adapters, and the adapters before
 * the listeners and the first data load. Screens opened for a result are matched by request code
 * in onActivityResult and their data is handed back to the presenter. In fast-login mode a
 * navigation drawer and a printer-error banner are also active; the banner is driven by local
 * broadcasts.
 */
package net.meldarix.app.shop.ordertask.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.activity.KeyBoardActivity;
import net.meldarix.app.shop.activity.PackageSelectActivity;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.SettingActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.adapter.CategoryAdapter;
import net.meldarix.app.shop.adapter.GoodAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.estimateclear.EstimateClearActivity;
import net.meldarix.app.shop.fragment.FoodUnEnoughFragment;
import net.meldarix.app.shop.fragment.SearchGoodFragment;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.view.MemberRechargeActivity;
import net.meldarix.app.shop.membertask.view.MemberRegisterActivity;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.OrderContract;
import net.meldarix.app.shop.ordertask.adapter.CategoryVerticalAdapter;
import net.meldarix.app.shop.ordertask.adapter.GoodVerticalAdapter;
import net.meldarix.app.shop.ordertask.presenter.OrderPresenter;
import net.meldarix.app.shop.pendordertask.view.PendOrderActivity;
import net.meldarix.app.shop.prepaidmodeordertask.view.PrepaidModeOrderActivity;
import net.meldarix.app.shop.printlogtask.view.PrinterLogActivity;
import net.meldarix.app.shop.refundtask.view.RefundAuditActivity;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.service.LocalBaseService;
import net.meldarix.app.shop.shifttask.view.ShiftActivity;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.utils.AnimationUtil;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;
import net.meldarix.app.shop.writeoff.view.WriteoffActivity;

import org.jetbrains.annotations.NotNull;

/**
 * The order screen; implements OrderContract.View so the presenter can push category and goods
 * lists, totals, dialogs and navigation back into it.
 */
public class OrderActivity extends BaseActivity implements OrderContract.View {

    private final int MESSAGE_GET_WECHAT_GOOD = 2;
    private final int MESSAGE_UPDATA_GOOD = 1;
    /**
     * Request codes pair each startActivityForResult call with its branch in onActivityResult; two
     * codes sharing a value would send one screen's result to the other's handler.
     */
    private final static int REQUEST_GOTO_SCAN = 10010;
    private final static int REQUEST_GOTO_PACKAGE = 10011;
    private final static int REQUEST_GOTO_SHOPCAR = 10012;
    private final static int REQUEST_GOTO_CHANGE_PERSON = 10013;
    private final static int REQUEST_GOTO_SETTING = 10014;
    private final int STATUS_WAIT_OK = 1;

    /**
     * Views of the horizontal layout: top-level category bar, second-level category bar and the
     * goods grid.
     */
    private RecyclerView rv_catage, rv_second_category, rv_good;
    private TextView tv_submit, tv_order_num, tv_total_money;
    private TitleView tv_title;
    private RelativeLayout rl_shopcar, rl_car;
    private FrameLayout fl_search;

    //垂直布局
    private LinearLayout ll_horizontal_show, ll_vertical_show;
    private RecyclerView rl_vertical_category, rl_vertical_goods;

    private ImageView iv_car;
    /**
     * Two instances of one adapter class, built with mode 0 for the first level and 1 for the
     * second level.
     */
    private CategoryAdapter firstCategoryAdapter, secondCategoryAdapter;

    private View view;
    private LinearLayout ll_second_category;

    private GoodAdapter goodAdapter;
    private CategoryVerticalAdapter categoryVerticalAdapter;
    private GoodVerticalAdapter goodVerticalAdapter;
    private AnimationUtil animationUtil;

    /**
     * Non-null only while the search fragment is attached; the search icon checks it so that just
     * one search fragment exists at a time, and removeFragment clears it.
     */
    private SearchGoodFragment searchGoodFragment;
    private int screenWidth;

    private OrderPresenter mOrderPresenter;
    private Intent intent;
    private String orderToken;

    private DrawerLayout drawer;

    //mine
    private TextView mine_shift;
    private TextView tv_setting;
    private TextView tv_update;
    private TextView tv_shop_name, tv_username;
    private TextView tv_menber_register, tv_menber_rechange;
    private Button nav_out;
    private TextView tv_change_table;
    private TextView tv_estimate_clear;
    private TextView tv_refund_audit;
    private TextView tv_outstanding;
    private TextView tv_order;
    private TextView tv_system_code;
    private LinearLayout rl_printer_err;
    private TextView tv_printer_log, tv_current_tip, tv_later_tip, tv_write_off;

    /**
     * Number of printer-error broadcasts still to ignore after "later" is pressed; set to 20
     * there, counted down by the receiver, and reset to 0 in onCreate.
     */
    private int countPrinterTip = 0;
    /**
     * "1" selects the vertical layout; the adapters and refresh methods branch on this value.
     */
    private String showCategoryType = "0";

    /**
     * Listens for local broadcasts, registered in registerBroadCast and unregistered in onDestroy.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("update_category_good".equals(intent.getAction())) {
                //更新商品分类
                if (mOrderPresenter != null) {
                    // A category or goods data change reloads through the presenter; the null
                    // check guards broadcasts that arrive before it exists.
                    mOrderPresenter.brocastDataChange();
                }
            }

            //快速点餐模式 打印机出错日志列表
            if (UserInfoManager.getInstance().isFastLoginMode() && "printerlogtip".equals(intent.getAction())) {
                // The banner shows only when the incoming tip differs from the one stored for this
                // shop and no skips remain. Example: after "later", the stored value is "0" and
                // the counter is 20, so the next 20 differing tips only count down to 0 and the
                // 21st is saved and shown.
                final String printertip = intent.getStringExtra("printertip");
                // The stored value is keyed by shop id, so each shop keeps its own last-seen tip.
                String printerrorVerTip = CommonUtil.getSharedPreferences("printerrorVer" + UserInfoManager.getInstance().getShopId());
                if (printerrorVerTip != null && !printertip.equals(printerrorVerTip)) {
                    if (countPrinterTip == 0) {
                        CommonUtil.saveSharedPreferences("printerrorVer" + UserInfoManager.getInstance().getShopId(), printertip);
                        // The banner is animated in only while hidden, so repeated tips do not
                        // restart the animation.
                        if (rl_printer_err.getVisibility() == View.GONE) {
                            // Receivers registered with LocalBroadcastManager run on the main
                            // thread, but the view change is still posted through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Slides the banner down from 100 px above its place over one
                                    // second.
                                    Animation animation = new TranslateAnimation(0f, 0f, -100f, 0f);
                                    animation.setDuration(1000);
                                    rl_printer_err.startAnimation(animation);
                                    rl_printer_err.setVisibility(View.VISIBLE);
                                }
                            });


                        }
                    } else {
                        countPrinterTip--;
                    }
                } else {
                    // The first tip ever seen (nothing or an empty value stored) is saved as the
                    // baseline without showing the banner; a tip equal to the stored one is
                    // ignored.
                    if (printerrorVerTip == null || "".equals(printerrorVerTip)) {
                        CommonUtil.saveSharedPreferences("printerrorVer" + UserInfoManager.getInstance().getShopId(), printertip);
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on order: the presenter must exist before jumpToShoppingCar and
        // the adapters (which read its table and ordered lists), the views before the adapters,
        // and the adapters before initData and initEvent, which refresh them and attach listeners
        // to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        if (UserInfoManager.getInstance().isFastLoginMode()) {
            // In fast-login mode the local background service is started as soon as the screen
            // opens.
            LocalBaseService.startLocalBaseService(this);
        }
        showCategoryType = UserInfoManager.getInstance().getShowCategoryType();
        countPrinterTip = 0;
        // Random MD5 token built from the current time in milliseconds.
        orderToken = CommonUtil.getRandomMD5(System.currentTimeMillis() + "");
        // Screen width in pixels, used later to size the grid cells to a third of the screen.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mOrderPresenter = new OrderPresenter(this, showCategoryType);
        // The launch intent is handed to the presenter first, so its table and order id are set
        // before jumpToShoppingCar reads them.
        mOrderPresenter.intentData(getIntent());

        // May finish this activity and open the cart instead; finish() does not stop onCreate, so
        // the rest of the setup still runs.
        jumpToShoppingCar();

        initView();
        initHorizontalAdapter();
        initVerticalAdapter();

        // Applied after initView, so this rule ("1" is vertical, anything else horizontal) is the
        // one that holds when the screen opens.
        if ("1".equals(showCategoryType)) {
            ll_horizontal_show.setVisibility(View.GONE);
            ll_vertical_show.setVisibility(View.VISIBLE);
        } else {
            ll_horizontal_show.setVisibility(View.VISIBLE);
            ll_vertical_show.setVisibility(View.GONE);
        }
        mOrderPresenter.initData();
        initEvent();
        registerBroadCast();
        MyApplication.addActivity(this);
    }

    /**
     * Sends the user straight to the cart when the table already has items waiting for
     * confirmation.
     */
    private void jumpToShoppingCar() {
        String source = "";
        if (getIntent() != null) {
            source = getIntent().getStringExtra("source");
        }

        // Coming back from the cart must not bounce to the cart again, so that source skips the
        // check.
        if (source != null && source.equals("shopping_car")) {
            return;
        }

        // Either count, parsed as a double, above zero triggers the jump; for example an
        // unconfirmed count of "2" opens the cart, while "0" for both keeps the user here.
        if ((mOrderPresenter.table != null && mOrderPresenter.table.getUnconfirmedNum() != null && Double.valueOf(mOrderPresenter.table.getUnconfirmedNum()) > 0) || (mOrderPresenter.table != null && mOrderPresenter.table.getWaitConfirmedNum() != null && Double.valueOf(mOrderPresenter.table.getWaitConfirmedNum()) > 0)) {
            Intent intent = new Intent();
            intent.setClass(this, ShoppingCarActivity.class);
            intent.putExtra("tableId", mOrderPresenter.table == null ? "" : mOrderPresenter.table.getId());
            intent.putExtra("table", mOrderPresenter.table);
            intent.putExtra("oid", mOrderPresenter.mOid);
            // Marks the cart as opened from the table flow ("area"), unlike the cart button, which
            // sends "order".
            intent.putExtra("source", "area");
            startActivity(intent);
            finishActivity();
        }
    }

    /**
     * Subscribes to the two local actions handled by the receiver and to cart updates from the
     * base class.
     */
    private void registerBroadCast() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("update_category_good");
        mFilter.addAction("printerlogtip");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, mFilter);

        registerOrderTrolley(new TrolleyCallback() {
            @Override
            public void refresh() {
                // A cart change reloads the cart through the presenter.
                mOrderPresenter.getShoppingCar();
            }

            @Override
            public void closeTable() {
                // Closing the table elsewhere also closes this order screen.
                finish();
            }
        });
    }


    /**
     * Looks up views and sets up the layout managers; the title icons depend on the login mode.
     */
    private void initView() {
        tv_title = findViewById(com.wanxingrowth.pos.R.id.tv_title);
        tv_title.setTitleText(getString(R.string.order));
        tv_title.setRightImage2(true, R.mipmap.ic_search);

        // Fast mode uses the back slot to open the menu drawer and the first right icon for
        // scanning; otherwise that icon edits the number of people.
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            tv_title.setBackImage(R.mipmap.table_menu);
            tv_title.setRightImage1(true, R.mipmap.ic_scan);
        } else {
            tv_title.setRightImage1(true, R.mipmap.ic_edit_person);
        }


        tv_submit = findViewById(com.wanxingrowth.pos.R.id.tv_submit);

        tv_total_money = findViewById(R.id.tv_total_money);
        tv_order_num = findViewById(R.id.tv_order_num);

        rl_shopcar = findViewById(R.id.rl_shopcar);
        rl_car = findViewById(R.id.rl_car);

        fl_search = findViewById(R.id.fl_search);

        iv_car = findViewById(R.id.iv_car);

        rv_catage = findViewById(R.id.rv_catage);
        rv_second_category = findViewById(R.id.rv_second_category);
        rv_good = findViewById(R.id.rv_good);
        ll_second_category = findViewById(R.id.ll_second_category);

        ll_horizontal_show = findViewById(R.id.ll_horizontal_show);
        ll_vertical_show = findViewById(R.id.ll_vertical_show);
        rl_vertical_category = findViewById(R.id.rl_vertical_category);
        rl_vertical_goods = findViewById(R.id.rl_vertical_goods);

        tv_printer_log = findViewById(R.id.tv_printer_log);
        rl_printer_err = findViewById(R.id.rl_printer_err);
        tv_current_tip = findViewById(R.id.tv_current_tip);
        tv_later_tip = findViewById(R.id.tv_later_tip);
        tv_write_off = findViewById(R.id.tv_write_off);
        // Below API 23 the banner gets a top padding equal to the status bar height.
        if (Build.VERSION.SDK_INT < 23) {
            rl_printer_err.setPadding(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        }
        // The banner starts hidden; the printer-tip receiver checks for GONE before showing it.
        rl_printer_err.setVisibility(View.GONE);

        tv_system_code = findViewById(R.id.tv_system_code);
        if ("online".equals("online")) {
            tv_system_code.setText(getString(R.string.str_system_code, "V1.3.3"));
        } else {
            tv_system_code.setText(getString(R.string.str_system_code, "V1.3.3_vendorOnline"));
        }
        RecyclerView.LayoutManager categoryManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) categoryManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_catage.setLayoutManager(categoryManager);

        RecyclerView.LayoutManager secondCategoryManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) secondCategoryManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_second_category.setLayoutManager(secondCategoryManager);

        // Three columns, matching the screenWidth / 3 cell width given to the goods adapter; on a
        // 1080 px screen each cell is 360 px.
        RecyclerView.LayoutManager leftMenuManager = new MyGridLayoutManager(getApplicationContext(), 3);
        rv_good.setLayoutManager(leftMenuManager);

        initViewDrawLayout();

        fl_search.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, -CommonUtil.dp2px(getApplicationContext(), 45) - CommonUtil.getStatusBarHeight(getApplicationContext())));
        // Top padding equal to the status bar height keeps the search bar content below the status
        // bar.
        fl_search.setPadding(0, CommonUtil.getStatusBarHeight(getApplicationContext()), 0, 0);

        RecyclerView.LayoutManager verticalCategoryManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) verticalCategoryManager).setOrientation(LinearLayoutManager.VERTICAL);
        rl_vertical_category.setLayoutManager(verticalCategoryManager);

        RecyclerView.LayoutManager verticalGoodsManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) verticalGoodsManager).setOrientation(LinearLayoutManager.VERTICAL);
        rl_vertical_goods.setLayoutManager(verticalGoodsManager);

        if ("0".equals(showCategoryType)) {
            ll_vertical_show.setVisibility(View.GONE);
            ll_horizontal_show.setVisibility(View.VISIBLE);
        } else {
            ll_vertical_show.setVisibility(View.VISIBLE);
            ll_horizontal_show.setVisibility(View.GONE);
        }

    }


    @Override
    public void setSubmitStyle(boolean isEnble, String content) {
        if (isEnble) {
            tv_submit.setText(content);
            tv_submit.setBackgroundColor(ContextCompat.getColor(this, R.color.color_F39801));
        } else {
            tv_submit.setText(content);
            tv_submit.setBackgroundColor(ContextCompat.getColor(this, R.color.color_909090));

        }
        setEnableSubmit(isEnble);
    }

    /**
     * The drawer can be swiped open only in fast-login mode; in other modes it stays locked
     * closed.
     */
    private void initViewDrawLayout() {

        drawer = findViewById(R.id.activity_order);
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mine_shift = findViewById(R.id.mine_shift);
        tv_setting = findViewById(R.id.tv_setting);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_username = findViewById(R.id.tv_username);
        tv_menber_register = findViewById(R.id.tv_menber_register);
        tv_menber_rechange = findViewById(R.id.tv_menber_rechange);
        nav_out = findViewById(R.id.nav_out);
        tv_update = findViewById(R.id.tv_update);
        tv_estimate_clear = findViewById(R.id.tv_estimate_clear);
        tv_refund_audit = findViewById(R.id.tv_refund_audit);
        tv_change_table = findViewById(R.id.tv_change_table);
        tv_outstanding = findViewById(R.id.tv_outstanding);
        tv_order = findViewById(R.id.tv_order);
        initEventDrawLayout();

    }

    /**
     * Wires the drawer menu items; most just start another screen.
     */
    private void initEventDrawLayout() {
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消走缓存
                CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
                // Every cached config version is reset to "0" and the same-shop flag is cleared
                // before the service is started.
                CommonUtil.saveSharedPreferences("otherConfigVer", "0");
                CommonUtil.saveSharedPreferences("tableVer", "0");
                CommonUtil.saveSharedPreferences("inventoryVer", "0");
                UserInfoManager.getInstance().setSameShop(false);
                LocalBaseService.startLocalBaseService(OrderActivity.this);
            }
        });

        // Opens the shift screen.
        mine_shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(OrderActivity.this, ShiftActivity.class);
                startActivity(intent);
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrderActivity.this, SettingActivity.class);
                // Settings returns through REQUEST_GOTO_SETTING, where onActivityResult reloads
                // the order data and may switch the app into sell mode.
                startActivityForResult(intent, REQUEST_GOTO_SETTING);
            }
        });
        nav_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /***
                 *  解绑别名和标签
                 */
                if (mOrderPresenter != null) {
                    // The presenter's unregister runs before user info is cleared, so it still has
                    // the logged-in state available.
                    mOrderPresenter.unregisterJPush();
                }
                LocalBaseService.stopLocalBaseService(OrderActivity.this);
                UserInfoManager.getInstance().clearUserInfo();
                // Other screens listening for "exitapp" are told to close before the login screen
                // opens.
                LocalBroadcastManager.getInstance(OrderActivity.this).sendBroadcast(new Intent("exitapp"));
                Intent intent = new Intent();
                intent.setClass(OrderActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });
        // Opens member recharge.
        tv_menber_rechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderActivity.this, MemberRechargeActivity.class);
                startActivity(i);
            }
        });
        // Opens member registration.
        tv_menber_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderActivity.this, MemberRegisterActivity.class);
                startActivity(i);
            }
        });
        // Opens the estimate-clear screen.
        tv_estimate_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderActivity.this, EstimateClearActivity.class);
                startActivity(i);
            }
        });
        // Opens the refund audit screen.
        tv_refund_audit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderActivity.this, RefundAuditActivity.class);
                startActivity(i);
            }
        });
        // Opens pending orders.
        tv_outstanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(OrderActivity.this, PendOrderActivity.class);
                startActivity(intent);
            }
        });
        // Opens the prepaid-mode order list.
        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OrderActivity.this, PrepaidModeOrderActivity.class));
            }
        });
        tv_change_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //换桌 --区别于订单信息接口 更新标志
                CommonUtil.saveSharedPreferences("otherConfigVer", "0");
                // Leaves fast mode by storing login_mode "0" and stopping the local service before
                // table selection opens.
                CommonUtil.saveSharedPreferences("login_mode", "0");
                LocalBaseService.stopLocalBaseService(OrderActivity.this);
                Intent i = new Intent();
                i.setClass(OrderActivity.this, TableActivity.class);
                startActivity(i);
                finish();
            }
        });

        //查看打印日志
        tv_printer_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderActivity.this, PrinterLogActivity.class);
                startActivity(intent);

                // Slides the banner up 100 px over one second while hiding it.
                Animation animation = new TranslateAnimation(0f, 0f, 0f, -100f);
                animation.setDuration(1000);
                rl_printer_err.startAnimation(animation);
                rl_printer_err.setVisibility(View.GONE);
            }
        });

        tv_later_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = new TranslateAnimation(0f, 0f, 0f, -100f);
                animation.setDuration(1000);
                rl_printer_err.startAnimation(animation);
                rl_printer_err.setVisibility(View.GONE);
                // Skips the next 20 differing tips, and storing "0" makes the next tip that is not
                // "0" count as new.
                countPrinterTip = 20;

                CommonUtil.saveSharedPreferences("printerrorVer" + UserInfoManager.getInstance().getShopId(), "0");

            }
        });

        // Opens the log but leaves the banner showing, unlike the log and "later" buttons.
        tv_current_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderActivity.this, PrinterLogActivity.class);
                startActivity(intent);
            }
        });

        // Opens the write-off screen.
        tv_write_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderActivity.this, WriteoffActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        // Shop and user names are refreshed on every resume, and the cart is reloaded so changes
        // made on other screens appear.
        super.onResume();

        String name = "";
        if (UserInfoManager.getInstance().getmUserInfo() != null) {
            name = UserInfoManager.getInstance().getmUserInfo().getUserName();
        }
        // A null name leaves the previous text in place; a missing user info object sets an empty
        // string.
        if (name != null) {
            tv_username.setText(name);
        }
        String shopName = "";
        if (UserInfoManager.getInstance().getmShopInfo() != null) {
            shopName = UserInfoManager.getInstance().getmShopInfo().getName();
        }
        if (shopName != null) {
            tv_shop_name.setText(shopName);
        }
        mOrderPresenter.getShoppingCar();

    }

    /**
     * Adapters start with no data and are filled later by the presenter's refresh callbacks.
     */
    private void initHorizontalAdapter() {
        firstCategoryAdapter = new CategoryAdapter(getApplicationContext(), null, 0);
        rv_catage.setAdapter(firstCategoryAdapter);

        secondCategoryAdapter = new CategoryAdapter(getApplicationContext(), null, 1);
        rv_second_category.setAdapter(secondCategoryAdapter);

        // The goods adapter receives the presenter's own ordered and unordered lists, so it needs
        // the presenter built first.
        goodAdapter = new GoodAdapter(getApplicationContext(), null, null, null, screenWidth / 3, mOrderPresenter.orderedData, mOrderPresenter.unOrderedData);
        rv_good.setAdapter(goodAdapter);
    }

    private void initVerticalAdapter() {
        categoryVerticalAdapter = new CategoryVerticalAdapter(getApplicationContext(), null, null);
        rl_vertical_category.setAdapter(categoryVerticalAdapter);

        // The image flag from user info decides whether the vertical goods list shows pictures.
        boolean isOnLine = UserInfoManager.getInstance().isOpenPic();
        goodVerticalAdapter = new GoodVerticalAdapter(getApplicationContext(), null, null, null, isOnLine);
        rl_vertical_goods.setAdapter(goodVerticalAdapter);
    }

    /**
     * Attaches listeners; it must run after the adapters exist or the adapter calls below throw a
     * NullPointerException.
     */
    private void initEvent() {

        // The cart-add animation needs the cart icon and the count badge.
        animationUtil = new AnimationUtil(this, iv_car, tv_order_num);
        tv_title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In fast mode back opens the drawer instead of closing the screen; any exception
                // from opening it is only logged.
                if (UserInfoManager.getInstance().isFastLoginMode()) {
                    try {
                        drawer.openDrawer(Gravity.START);

                    } catch (Exception e) {
                        Log.i("opp", e.toString());
                    }


                } else {
                    finish();

                }
            }
        });

        tv_title.setRightImage1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast mode scans goods; other modes open the keypad for the number of people,
                // matching the icons chosen in initView.
                if (UserInfoManager.getInstance().isFastLoginMode()) {
                    //扫码
                    if (null != mOrderPresenter) {
                        mOrderPresenter.goToScanActivity();
                    }
                } else {
                    if (null != mOrderPresenter) {
                        mOrderPresenter.goToKeyBoardActivity();
                    }

                }
            }
        });

        tv_title.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入搜索页面
                if (searchGoodFragment == null) {
                    searchGoodFragment = new SearchGoodFragment();
                    addFragment(searchGoodFragment);
                    if (mOrderPresenter != null) {
                        mOrderPresenter.setSearch(true);
                    }
                    searchGoodFragment.setOnSearchOnListener(new SearchGoodFragment.OnSearchOnListener() {
                        @Override
                        public void OnCancel() {
                            if (mOrderPresenter != null) {
                                mOrderPresenter.setSearch(false);
                            }
                            removeFragment(searchGoodFragment);
                        }

                        @Override
                        public void OnSearch(Editable s) {
                            // A null text is ignored; any other text, including empty, is sent to
                            // the presenter's search.
                            if (s == null) {
                                return;
                            }
                            if (mOrderPresenter != null) {
                                mOrderPresenter.searchGood(s.toString());
                            }
                        }
                    });

                }
            }
        });
        // Opens the cart with the table and order id but without a result, so changes reach this
        // screen through onResume's cart reload.
        rl_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购物车
                Intent intent = new Intent();
                intent.setClass(OrderActivity.this, ShoppingCarActivity.class);
                intent.putExtra("tableId", mOrderPresenter.table == null ? "" : mOrderPresenter.table.getId());
                intent.putExtra("table", mOrderPresenter.table);
                intent.putExtra("source", "order");
                intent.putExtra("oid", mOrderPresenter.mOid);
                startActivity(intent);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //提交订单
                mOrderPresenter.submitOrder();
            }
        });

        // Picking a category also scrolls the goods list back to the top so the new category
        // starts at its first item.
        firstCategoryAdapter.setRecycleItemOnClick(new CategoryAdapter.RecycleItemOnClick() {
            @Override
            public void itemClick(View v, int position) {
                //选择主分类
                if (mOrderPresenter != null) {
                    mOrderPresenter.firstCategoryClick(position);
                }

                if (rv_good != null) {
                    rv_good.scrollToPosition(0);
                }
            }
        });

        secondCategoryAdapter.setRecycleItemOnClick(new CategoryAdapter.RecycleItemOnClick() {
            @Override
            public void itemClick(View v, int position) {
                if (mOrderPresenter != null) {
                    mOrderPresenter.secondCategoryClick(position);
                }

                if (rv_good != null) {
                    rv_good.scrollToPosition(0);
                }

            }
        });

        goodAdapter.setOnClickGoodListener(new GoodAdapter.OnClickGoodListener() {
            @Override
            public void onClick(View view, Good good) {
                //选择商品
                if (mOrderPresenter != null) {
                    // A goods tap while searching clears the search text before the presenter
                    // handles the tap.
                    if (searchGoodFragment != null && searchGoodFragment.isVisible()) {
                        searchGoodFragment.resetSearchValue();
                    }
                    mOrderPresenter.goodAdapterClick(getSupportFragmentManager(), view, good);
                }

            }
        });

        // Vertical layout passes the Category object itself rather than a position.
        categoryVerticalAdapter.setRecycleItemOnClick(new CategoryVerticalAdapter.RecycleItemOnClick() {
            @Override
            public void itemClick(@NotNull View v, Category category) {
                if (mOrderPresenter != null) {
                    mOrderPresenter.verticalCategoryClick(category);
                }

                if (rl_vertical_goods != null) {
                    rl_vertical_goods.scrollToPosition(0);
                }
            }
        });

        goodVerticalAdapter.setOnClickGoodListener(new GoodVerticalAdapter.OnClickGoodListener() {
            @Override
            public void onClick(@NotNull View view, @NotNull Good good) {
                //选择商品
                if (mOrderPresenter != null) {
                    if (searchGoodFragment != null && searchGoodFragment.isVisible()) {
                        searchGoodFragment.resetSearchValue();
                    }
                    mOrderPresenter.goodAdapterClick(getSupportFragmentManager(), view, good);
                }
            }

            @Override
            public void removeGood(@NotNull View view, @NotNull Good good) {
                //商品移除
                if (mOrderPresenter != null) {
                    mOrderPresenter.goodRemoveClick(good);
                }
            }
        });

        // Runs after initEventDrawLayout, so this listener replaces the earlier one on the same
        // view and clicking only opens the log, leaving the banner showing.
        tv_printer_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderActivity.this, PrinterLogActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Several branches are checked in turn; each matches one request code plus result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOTO_PACKAGE && resultCode == Activity.RESULT_OK && mOrderPresenter != null) {
            //套餐选择结果 返回
            mOrderPresenter.packageResultBack(data);
        }

        // Cart confirmed: the returned order data goes to the presenter.
        if (requestCode == REQUEST_GOTO_SHOPCAR && resultCode == Activity.RESULT_OK && mOrderPresenter != null) {
            //订单数据修改
            mOrderPresenter.shopCarResultOK(data, true);
        }

        // Cart closed with RESULT_CANCELED (0): nothing to apply.
        if (requestCode == REQUEST_GOTO_SHOPCAR && resultCode == 0 && mOrderPresenter != null) {
            //购物车返回，默认操作返回页面，不进行提交操作，不传递数据过来。

        }

        if (requestCode == REQUEST_GOTO_SCAN && resultCode == Activity.RESULT_OK) {
            CommonUtil.debug("123===", "结果码是：");
            if (mOrderPresenter != null) {
                // The scan result is resolved against goods and added through the presenter.
                mOrderPresenter.scanGoodInShopCar(getSupportFragmentManager(), data);
            }

        }

        if (requestCode == REQUEST_GOTO_CHANGE_PERSON && resultCode == Activity.RESULT_OK && mOrderPresenter != null) {
            //修改人数
            mOrderPresenter.setTablePerson(data);
        }

        // Settings returns RESULT_CANCELED (0) on normal exit, which is what triggers the reload
        // below.
        if (requestCode == REQUEST_GOTO_SETTING && resultCode == 0) {
            //快速模式设置
            if (mOrderPresenter != null) {
                // A fresh intent with an empty order id and no add-order flag resets the presenter
                // to a new order before initData reloads it.
                Intent intent = new Intent();
                intent.putExtra("mOid", "");
                intent.putExtra("isAddOrder", false);
                mOrderPresenter.intentData(intent);
                mOrderPresenter.initData();
            }
            if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            }
            //取消走缓存
            CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
            CommonUtil.saveSharedPreferences("otherConfigVer", "0");
            CommonUtil.saveSharedPreferences("tableVer", "0");
            CommonUtil.saveSharedPreferences("inventoryVer", "0");

            // The shop's industry flag picks the mode: true stops the local service and replaces
            // this screen with the sell-mode main screen; false restarts the local service.
            if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
                //餐饮 切换专业店
                UserInfoManager.getInstance().setSell(true);
                LocalBaseService.stopLocalBaseService(this);
                Intent intent1 = new Intent(this, SellMainActivity.class);
                startActivity(intent1);
                finish();
            } else {
                //专业店 切换餐饮
                UserInfoManager.getInstance().setSell(false);
                LocalBaseService.startLocalBaseService(this);
            }

        }

    }

    /**
     * Hides both category rows and puts the fragment in the title bar's container with
     * slide-from-top animations.
     */
    private void addFragment(Fragment fragmnet) {
        rv_catage.setVisibility(View.GONE);
        ll_second_category.setVisibility(View.GONE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
                R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        ft.replace(com.wanxingrowth.pos.R.id.tv_title, fragmnet).commitAllowingStateLoss();
        ft.addToBackStack(null);
    }

    /**
     * Null input returns at once, so onBackPressed can call it whether or not search is open.
     */
    private void removeFragment(Fragment fragmnet) {
        if (fragmnet == null) {
            return;
        }
        // Only the first-level category bar is shown again; the second-level row stays hidden here
        // and only setSecondCategory changes it in this class.
        rv_catage.setVisibility(View.VISIBLE);
        if (mOrderPresenter != null) {
            mOrderPresenter.endSearchInit();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
                R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        ft.remove(fragmnet);
        ft.commit();
        // Clearing the field lets the search icon open a new fragment next time.
        searchGoodFragment = null;
    }

    @Override
    public void goToScanActivity(List<Good> goods) {
        Intent intent = new Intent(OrderActivity.this, ScanActivity.class);
        Bundle bundle = new Bundle();
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        bundle.putSerializable("goods", (Serializable) goods);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_GOTO_SCAN);
    }

    @Override
    public void goToKeyBoardActivity(Table table) {
        Intent intent = new Intent();
        intent.setClass(OrderActivity.this, KeyBoardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("table", table);
        // Type 1 is passed to the keypad with the table; the result returns through
        // REQUEST_GOTO_CHANGE_PERSON to setTablePerson.
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_GOTO_CHANGE_PERSON);
    }

    @Override
    public void setSecondCategory(int visible) {
        ll_second_category.setVisibility(visible);
    }

    @Override
    public void refreshFirstCategoryAdapter(List<Category> categories, List<Good> goods) {
        // The vertical category adapter also needs the goods list, while the horizontal one takes
        // only categories.
        if ("1".equals(showCategoryType)) {
            if (categoryVerticalAdapter != null) {
                categoryVerticalAdapter.setRefreshData(categories, goods);
            }
        } else {
            if (firstCategoryAdapter != null) {
                firstCategoryAdapter.setRefeshData(categories);
            }
        }
    }

    @Override
    public void refreshFirstCategorySelect() {
        //刷新主分类
        firstCategoryAdapter.setRefestSelectItem();
    }

    @Override
    public void refreshSecondCategoryAdapter(List<Category> categories) {
        //刷新二级列表
        secondCategoryAdapter.setRefeshData(categories);

    }

    @Override
    public void refreshGoodAdapter(List<Good> goods, List<Good> changeGoods, List<Good> goodsAll, List<Good> shopcar) {
        //刷新商品
        runOnUiThread(() -> {
            if (mOrderPresenter != null) {
                // The presenter's default data is set before either adapter is refreshed.
                mOrderPresenter.defaultShowData(goods, goodsAll, shopcar);
            }
            if ("1".equals(showCategoryType)) {
                if (mOrderPresenter != null) {
                    // In vertical mode the category list is refreshed along with the goods, since
                    // both come from the same data.
                    mOrderPresenter.refreshVerticalCategoryAdapter();
                }
                if (goodVerticalAdapter != null) {
                    goodVerticalAdapter.setRefreshData(goods, changeGoods, shopcar, UserInfoManager.getInstance().isOpenPic());
                }
            } else {
                if (goodAdapter != null) {
                    // The horizontal grid also receives the presenter's ordered and unordered
                    // lists to mark goods state.
                    goodAdapter.setRefeashData(goods, changeGoods, shopcar, mOrderPresenter.orderedData, mOrderPresenter.unOrderedData);
                }
            }
        });
    }

    @Override
    public void refreshOrderedData(List<Good> orderedData, List<Good> changeGoods, List<Good> goodsAll, List<Good> shopcar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the horizontal grid shows ordered data; the vertical adapter is not touched
                // here.
                if (goodAdapter != null) {
                    goodAdapter.setRefeashData(orderedData, changeGoods, shopcar, mOrderPresenter.orderedData, mOrderPresenter.unOrderedData);
                }
            }
        });
    }


    @Override
    public void setEnableSubmit(boolean enable) {
        tv_submit.setEnabled(enable);
    }


    @Override
    public void setNumTotalView(double num, double stotal) {
        // The total text is still updated but the view is hidden.
        tv_total_money.setVisibility(View.GONE);
        tv_total_money.setText("合计：￥" + DoubleUtils.getTwoSize(stotal));
        if (num > 0) {
            tv_order_num.setVisibility(View.VISIBLE);
        } else {
            tv_order_num.setVisibility(View.GONE);
        }


        // Whole counts show without decimals and fractional counts as the double's text: 3.0
        // becomes "3", 2.5 becomes "2.5".
        int number = (int) num;
        String value;
        if (number == num) {
            value = number + "";
        } else {
            value = num + "";
            if (value.contains(".")) {
                value = num + "";
            } else {
                value = number + "";
            }
        }
        // Values longer than two characters use a smaller font: "12" stays at 14, "2.5" or "100"
        // drops to 10.
        if (value.length() > 2) {
            tv_order_num.setTextSize(10f);
        } else {
            tv_order_num.setTextSize(14f);
        }

        tv_order_num.setText(value);
    }

    @Override
    public void goToFastDetail(Order order) {
        Intent intent = new Intent(OrderActivity.this, PrepaidModeCheckOrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("type", 0);
        // The order id comes from the presenter's prepaid field, not from mOid.
        intent.putExtra("oid", mOrderPresenter.jumpToPrepaidOid);
        startActivity(intent);
    }

    @Override
    public void goToPackageSelectActivity(int packageId, boolean isSetMealGood) {
        Intent intent = new Intent(OrderActivity.this, PackageSelectActivity.class);
        intent.putExtra("packageId", packageId);
        intent.putExtra("isCustom", isSetMealGood);
        // The choice returns through REQUEST_GOTO_PACKAGE to packageResultBack.
        startActivityForResult(intent, REQUEST_GOTO_PACKAGE);
    }

    @Override
    public void ShowNoEnoughDialog(List<Good> list) {
        FoodUnEnoughFragment newFragment = new FoodUnEnoughFragment();
        newFragment.show(getSupportFragmentManager(), "");
        Bundle mBundle = new Bundle();
        // The goods list must be Serializable for this cast, as in goToScanActivity.
        mBundle.putSerializable("goods", (Serializable) list);
        newFragment.setArguments(mBundle);
    }

    @Override
    public void startAnimation(View view) {
        if (animationUtil != null) {
            animationUtil.setAnim(view);
        }
    }

    @Override
    public void onBackPressed() {
        // In fast mode back never closes this screen; in every mode it also removes the search
        // fragment if open.
        if (!UserInfoManager.getInstance().isFastLoginMode()) {
            super.onBackPressed();
        }

        removeFragment(searchGoodFragment);
    }


    @Override
    public void goToShopCarActivity(List<Good> shopcar, List<Good> changeGoods, List<Good> goodsAll) {
        Intent intent = new Intent(OrderActivity.this, ShoppingCarActivity.class);
        intent.putExtra("shopcar", (Serializable) shopcar);
        intent.putExtra("shiJiaGoods", (Serializable) changeGoods);
        intent.putExtra("orderRemark", mOrderPresenter.getOrderRemark());
        intent.putExtra("downData", (Serializable) goodsAll);
        intent.putExtra("source", "order");
        intent.putExtra("oid", mOrderPresenter.mOid);
        // Unlike the cart button, this passes the cart, the changed-price goods and the full goods
        // list, and waits for a result.
        startActivityForResult(intent, REQUEST_GOTO_SHOPCAR);
    }


    @Override
    protected void onDestroy() {
        // Leaves the application's activity list and drops the receiver registered in onCreate.
        MyApplication.removeActivity(this);
        CommonUtil.debug("123===", "orderActivity-----onDestroy==========");
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showLoadDialog(@StringRes int showId) {
        LoadDialogUtil.getInstance().showLoadDialog(this, showId);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }


    /**
     * Created during construction on the main thread, so the posted runnable runs there too.
     */
    private Handler handler = new Handler();
    /**
     * Holds the names passed to the last bookOrder call; the runnable reads it.
     */
    private List<String> strList = new ArrayList<>();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A non-empty shortage list shows the warning dialog instead of committing; only an
            // empty list commits the order.
            if (strList != null && strList.size() != 0) {
                openLeastHint(strList);
            } else {
                if (null != mOrderPresenter) {
                    mOrderPresenter.commitOrder();
                }
            }
        }
    };


    /**
     * Grid manager that turns off predictive item animations.
     */
    public class MyGridLayoutManager extends GridLayoutManager {
        public MyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }

    @Override
    public void openLeastHint(List<String> leastGoods) {
        // Shows the list of goods that fall short in a dialog, passing it as a Serializable
        // argument.
        GoodNumLeastDialog goodNumLeastDialog = new GoodNumLeastDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("leastGoods", (Serializable) leastGoods);
        goodNumLeastDialog.setArguments(bundle);
        goodNumLeastDialog.show(getFragmentManager(), "GoodNumLeastDialog");
    }

    @Override
    public void bookOrder(List<String> leastGoods) {
        // Cleared first so names from an earlier booking never carry over; a null or empty input
        // leaves the list empty, which leads to a commit.
        strList.clear();
        if (leastGoods != null && leastGoods.size() > 0) {
            strList.addAll(leastGoods);
        }
        // The check runs in a later main-thread pass, not inside this call.
        handler.post(runnable);
    }
}
