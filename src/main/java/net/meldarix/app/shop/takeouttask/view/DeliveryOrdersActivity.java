/*
 * Shows a filterable list of orders for a chosen time range, and lets the user open one order's
 * details or search the orders. The activity holds the filter state: an order type code plus start
 * and end times. It hands every query to DeliveryPresenter, which calls back through the
 * TakeOutContract.View methods to fill the adapter, show toasts and toggle the loading dialog.
 * Type buttons, calendar picks, resuming the screen and closing the search panel all re-run the
 * query with the current state. The search panel is a SearchCounterFragment that slides into the
 * frame at the top of the screen.
 */
package net.meldarix.app.shop.takeouttask.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.fragment.SearchCounterFragment;
import net.meldarix.app.shop.takeouttask.TakeOutContract;
import net.meldarix.app.shop.takeouttask.adapter.DeliverOrdersAdapter;
import net.meldarix.app.shop.takeouttask.presenter.DeliveryPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.CalendarView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 外卖订单列表
 */
public class DeliveryOrdersActivity extends BaseActivity implements TakeOutContract.View {
    private RecyclerView rv_counter;
    private CalendarView calendarView;
    private TextView tv_outorder_all, tv_outorder_self, tv_outorder_out, tv_outorder_fast;
    private DeliverOrdersAdapter mDeliverOrdersAdapter;
    private TitleView tv_title;
    private FrameLayout fl_search;
    private TextView tv_recyclerview_bootom;
    /**
     * Filter code sent with every request. setStyleType highlights the matching button for 0, 1, 2
     * and 4.
     */
    private int orderType = 0;		//0. 全部  1. 到店  2. 外卖  4. 快速订单
    /**
     * The range bounds stay 0 until the calendar callback fills them, and they are passed
     * unchanged to every requestData call.
     */
    private long startTime = 0;
    private long endTime = 0;
    private SearchCounterFragment searchCounterFragment;
    private DeliveryPresenter mPresenter;

    /**
     * Message code the handler uses to reload the list after removeFragment takes the search panel
     * away.
     */
    private final int MESSAGE_UPDATA_COUNTER = 1;
    private static final int RESULT_TIME = 1;    //从日历选择页面
    private static final int RESULT_ORDER = 2;  //从订单详情页面
    /**
     * Decides whether onResume reloads. RESULT_ORDER, set by resultFrom, suppresses the reload,
     * and RESULT_TIME allows it. Only a calendar callback with isToday true sets it back to
     * RESULT_TIME.
     */
    private int result_from = RESULT_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_orders);

        // The presenter keeps this activity as its view until onDestroy calls removeView.
        mPresenter = new DeliveryPresenter(this);

        initView();
        initData();
        // Runs after initView has registered the calendar listener and initData has created the
        // adapter, so any callback it fires finds both in place.
        if (calendarView != null) {
            calendarView.setCurrentTime();
        }
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloads on every resume until resultFrom switches the flag to RESULT_ORDER. From
            // then on, resumes leave the list as it is until a calendar pick for today resets the
            // flag.
            if (result_from != RESULT_ORDER) {
                if (result_from == RESULT_TIME) {
                    if (mPresenter != null) mPresenter.requestData(orderType, startTime, endTime);
                }
            }
        } catch (Exception e) {
            // Failures while requesting are printed and swallowed, so the resume itself still
            // completes.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.removeView();
    }

    /**
     * Gives one of the four type buttons the blue oval with white text, and gives the other three
     * the grey oval with grey text. A code outside 0, 1, 2 and 4 leaves every style unchanged.
     */
    private void setStyleType(int orderType) {
        switch (orderType) {
            //4. 快速订单
            case 4:
                tv_outorder_all.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_all.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_fast.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_outorder_fast.setTextColor(getResources().getColor(R.color.white));
                tv_outorder_out.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_out.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_self.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_self.setTextColor(getResources().getColor(R.color.color_706F6F));
                break;
            //2. 外卖
            case 2:
                tv_outorder_all.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_all.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_fast.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_fast.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_out.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_outorder_out.setTextColor(getResources().getColor(R.color.white));
                tv_outorder_self.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_self.setTextColor(getResources().getColor(R.color.color_706F6F));
                break;
            //1. 到店
            case 1:
                tv_outorder_all.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_all.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_fast.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_fast.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_out.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_out.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_self.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_outorder_self.setTextColor(getResources().getColor(R.color.white));
                break;
            case 0:
                tv_outorder_all.setBackgroundResource(R.drawable.bg_oval_blue);
                tv_outorder_all.setTextColor(getResources().getColor(R.color.white));
                tv_outorder_fast.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_fast.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_out.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_out.setTextColor(getResources().getColor(R.color.color_706F6F));
                tv_outorder_self.setBackgroundResource(R.drawable.bg_oval_dbdcdc);
                tv_outorder_self.setTextColor(getResources().getColor(R.color.color_706F6F));
                break;
            default:
                break;
        }
    }

    /**
     * Each type button runs the same sequence: store the code, restyle the buttons, re-query with
     * the current range, then close the search panel if it is open.
     */
    private void initEvent() {
        tv_outorder_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = 0;
                setStyleType(orderType);
                if (mPresenter != null) {
                    mPresenter.requestData(orderType, startTime, endTime);
                }
                // Returns at once when no panel is open. When one is open, removing it also posts
                // a reload message, so the list is requested a second time.
                removeFragment(searchCounterFragment);
            }
        });
        tv_outorder_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = 4;
                setStyleType(orderType);
                if (mPresenter != null) {
                    mPresenter.requestData(orderType, startTime, endTime);
                }
                removeFragment(searchCounterFragment);
            }
        });

        tv_outorder_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = 2;
                setStyleType(orderType);
                if (mPresenter != null) {
                    mPresenter.requestData(orderType, startTime, endTime);
                }
                removeFragment(searchCounterFragment);
            }
        });

        tv_outorder_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderType = 1;
                setStyleType(orderType);
                if (mPresenter != null) {
                    mPresenter.requestData(orderType, startTime, endTime);
                }
                removeFragment(searchCounterFragment);
            }
        });

        tv_title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加search事件
        tv_title.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame height becomes 45 dp plus the status bar height, with top padding
                // equal to the status bar height. This keeps the panel's 45 dp of content below
                // the status bar.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(DeliveryOrdersActivity.this.getApplicationContext(), 45) + CommonUtil.getStatusBarHeight(DeliveryOrdersActivity.this.getApplicationContext()));
                fl_search.setLayoutParams(layoutParams);  // 动态修改布局高度
                fl_search.setPadding(0, CommonUtil.getStatusBarHeight(DeliveryOrdersActivity.this.getApplicationContext()), 0, 0);

                // Only one panel exists at a time. Tapping again while it is open does nothing,
                // because the field is cleared only in removeFragment.
                if (searchCounterFragment == null) {
                    searchCounterFragment = new SearchCounterFragment();
                    addFrament(searchCounterFragment);

                    searchCounterFragment.setOnSearchOnListener(new SearchCounterFragment.OnSearchOnListener() {
                        @Override
                        public void OnEnsure(EditText editText) {
                            // The presenter receives the EditText itself rather than its text.
                            if (mPresenter != null)
                                mPresenter.searchOrders(editText);
                        }

                        @Override
                        public void onCancel() {
                            removeFragment(searchCounterFragment);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void resultFrom() {
        // Contract callback. After it runs, later resumes skip the reload until a calendar pick
        // for today resets result_from.
        result_from = RESULT_ORDER;
    }

    private void addFrament(Fragment from) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_in_from_top,    //new fragment动画
                R.anim.fragment_slide_out_to_top,       //old fragment动画
                R.anim.fragment_slide_in_from_top,      //old fragment回退fragment动画（栈底的fragment）
                R.anim.fragment_slide_out_to_top);          //new fragment回退fragment动画
        // The container is the search frame that initView finds and the search icon handler sizes.
        ft.add(R.id.fl_search,from);
        // Putting the add on the back stack lets the system back press pop the panel, using the
        // pop animations given above.
        ft.addToBackStack(null);
        ft.commit();
    }

    private void removeFragment(Fragment from) {
        if (from == null)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_in_from_top,    //new fragment动画
                R.anim.fragment_slide_out_to_top,       //old fragment动画
                R.anim.fragment_slide_in_from_top,	//old fragment回退fragment动画（栈底的fragment）
                R.anim.fragment_slide_out_to_top);    //new fragment回退fragment动画
        // This remove is not put on the back stack.
        ft.remove(from);
        ft.commit();

        // Clearing the field lets the next tap on the search icon build a fresh panel.
        searchCounterFragment = null;
        // The reload is posted through the handler, so the request runs in a later message rather
        // than inside this call.
        handler.sendEmptyMessage(MESSAGE_UPDATA_COUNTER);
    }

    private void initData() {
        LinearLayoutManager ll = new LinearLayoutManager(DeliveryOrdersActivity.this.getApplicationContext());
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        rv_counter.setLayoutManager(ll);

        // The adapter starts with no data, and refreshAdapter supplies the list once the presenter
        // responds.
        mDeliverOrdersAdapter = new DeliverOrdersAdapter(DeliveryOrdersActivity.this, null);
        rv_counter.setAdapter(mDeliverOrdersAdapter);

        rv_counter.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * 滑动状态改变回调
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The footer is shown only while the list is moving and the scroll position is
                // exactly at the end. For example, with range 2000, offset 1200 and extent 800,
                // 1200 + 800 equals 2000, so the footer shows. Any other state, including idle,
                // hides it.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    if (rv_counter.computeVerticalScrollRange() == rv_counter.computeVerticalScrollOffset() + rv_counter.computeVerticalScrollExtent())
                    {
                        //滑动到底部了，需要显示reyclerItem底部的item信息
                        tv_recyclerview_bootom.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                //不是滑动到底部则隐藏
                tv_recyclerview_bootom.setVisibility(View.GONE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the footer once the last item is visible and the movement is upward or
                // zero, that is, dy <= 0.
                if (mDeliverOrdersAdapter.getItemCount() - 1 == ll.findLastVisibleItemPosition() && dy <= 0) {
                    tv_recyclerview_bootom.setVisibility(View.GONE);
                }
            }
        });

        //查看具体详情
        mDeliverOrdersAdapter.setOnClickCounterListener(new DeliverOrdersAdapter.onClickCounterListener() {
            @Override
            public void onClick(int position) {
                if (mPresenter != null) {
                    // Guards against a position beyond the presenter's current list, in which case
                    // nothing opens.
                    if (mPresenter.getDeliveryOrders().size() > position) {
                        Intent intent = new Intent(DeliveryOrdersActivity.this, OrderDetailToOutActivity.class);
                        // The detail screen reads the order id from the "oid" extra.
                        intent.putExtra("oid", mPresenter.getDeliveryOrders().get(position).getOid());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initView() {
        tv_title = (TitleView) findViewById(com.wanxingrowth.pos.R.id.tv_title);
        tv_title.setTitleText("订单列表");
        tv_title.setRightImage2(true, R.mipmap.ic_search);

        fl_search = (FrameLayout) findViewById(R.id.fl_search);

        tv_recyclerview_bootom = (TextView) findViewById(R.id.tv_recyclerview_bootom);
        // Hidden at start, after which only the scroll listener changes its visibility.
        tv_recyclerview_bootom.setVisibility(View.GONE);

        rv_counter = (RecyclerView) findViewById(R.id.rv_counter);

        calendarView = (CalendarView) findViewById(R.id.calendarView);

        tv_outorder_all = (TextView) findViewById(R.id.tv_outorder_all);
        tv_outorder_self = (TextView) findViewById(R.id.tv_outorder_self);
        tv_outorder_out = (TextView) findViewById(R.id.tv_outorder_out);
        tv_outorder_fast = (TextView) findViewById(R.id.tv_outorder_fast);

        //时间选择器
        calendarView.setOnCalendarListener(new CalendarView.OnCalendarListener() {
            @Override
            public void calendarCallback(boolean isToday, long startTime, long endTime) {
                // Only a range flagged as today resets result_from. Every pick still stores the
                // new bounds and reloads with the current type code.
                if (isToday) {
                    result_from = RESULT_TIME;
                }
                DeliveryOrdersActivity.this.startTime = startTime;
                DeliveryOrdersActivity.this.endTime = endTime;
                if (mPresenter != null) {
                    mPresenter.requestData(orderType, DeliveryOrdersActivity.this.startTime, DeliveryOrdersActivity.this.endTime);
                }
            }
        });

    }

    @Override
    public void hintMessage(String msg) {
        // Toasts only when the message is neither null nor empty.
        if (msg != null) {
            if (msg.length() > 0) {

                CommonUtil.showToast(msg);
            }
        }
    }

    @Override
    public void refreshAdapter(List<DeliveryOrders> data) {
        mDeliverOrdersAdapter.setData(data);
    }

    @Override
    public void hideInput(EditText nameEt) {
        InputMethodManager imm = (InputMethodManager) nameEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the input method is active, using the field's window
        // token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(nameEt.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs first. Then, with no panel open the activity finishes,
        // and otherwise the panel is removed and the list reloaded.
        super.onBackPressed();
        if (null == searchCounterFragment) {
            finish();
        } else {
            removeFragment(searchCounterFragment);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int resId) {
        LoadDialogUtil.getInstance().showLoadDialog(this,resId);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * Handles the reload message posted by removeFragment, re-querying with the current type and
     * range once both the adapter and the presenter exist.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATA_COUNTER:
                    if (mDeliverOrdersAdapter != null && mPresenter != null)
                        mPresenter.requestData(orderType, startTime, endTime);
                    break;
            }
        }
    };
}
