/*
 * Switches child lists in fl_take_out_content through selectType. Operation lists are kept in
 * mOperationFragments and only hidden or shown, while the query list is removed and rebuilt each
 * time. Counters are read from shop-keyed preferences on view creation, on resume and on each
 * registered local broadcast, and the four count broadcasts also reload the matching list. The
 * wait-meal count comes from mDiningOutList, which notifyRefreshDiningOutData replaces. The
 * auto-accept dialog calls the server first and saves the switch only on a successful answer.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.constant.URLMethod;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖接单: a row of order lists over one content area. The first four (新订单 1, 配送异常 2,
 * 催单 3, 申请取消 4) are OrderOperationFragment lists with the counters that DatabaseManager keeps
 * in the preferences; the last three (配送中 7, 已完成 8, 已取消 9) are OrderQueryFragment lists of
 * the chosen day. The list fragments are children of this fragment, so OrderOperationFragment can
 * hand the prepaid list's wait-meal orders up through notifyRefreshDiningOutData. It also opens
 * DFWaitMeal (dispatch the orders waiting for their meal) and DFOpenOrCloseAutoOrders (auto-accept
 * switch), and follows the take_out_* broadcasts of DatabaseManager.
 */
public class TakeOutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values serve both as the child list's type and as the tag suffix "operation" + type. Types 1
     * to 4 are consecutive, which the restore loop in onViewCreated depends on.
     */
    private static final int TYPE_NEW = 1;
    private static final int TYPE_EXCEPT = 2;
    private static final int TYPE_URGE = 3;
    private static final int TYPE_CANCEL = 4;
    /**
     * Types 7 to 9 are the ones isQueryType accepts, so they get an OrderQueryFragment bound to
     * mSelectDate.
     */
    private static final int TYPE_DELIVERING = 7;
    private static final int TYPE_FINISH = 8;
    private static final int TYPE_CANCELED = 9;

    /**
     * The activity, captured in onCreate. It is used for local broadcasts, toasts and the date
     * dialog.
     */
    private Context mContext;

    private TextView mNewOrderTv;
    private TextView mExceptOrderTv;
    private TextView mUrgeOrderTv;
    private TextView mCancelOrderTv;
    private TextView mDeliveringOrderTv;
    private TextView mFinishOrderTv;
    private TextView mCanceledOrderTv;
    private TextView mQueryDateTv;
    private TextView mTakeOutHintTv;
    private TextView mPrintNumTv;
    private TextView mWaitMealTv;
    private TextView mAutoOrderTv;

    /**
     * The list type shown now (takeawayType of the child fragment).
     */
    private int mSelectType = TYPE_NEW;
    /**
     * The day the query lists ask for (orderDate, yyyy-MM-dd).
     */
    private String mSelectDate = "";
    /**
     * The operation lists made so far, by type.
     */
    private SparseArray<OrderOperationFragment> mOperationFragments = new SparseArray<>();
    /**
     * The query list attached now, or null. selectType replaces it on every call.
     */
    private OrderQueryFragment mQueryFragment;

    /**
     * Orders waiting for their meal, as the prepaid (type 1) list last reported them.
     */
    private ArrayList<TakeOutOrder> mDiningOutList = new ArrayList<>();

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only exists while the
     * views it updates exist.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The query day starts as today, in the device's time zone.
        mSelectDate = CommonUtil.getTimeFormat(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        refreshCountViews();
        registerBroadcast();
        // After a recreation the child manager brings back the attached lists. They are found by
        // tag here, so selectType shows them instead of adding duplicates.
        for (int type = TYPE_NEW; type <= TYPE_CANCEL; type++) {
            Fragment old = getChildFragmentManager().findFragmentByTag("operation" + type);
            if (old instanceof OrderOperationFragment) {
                // A restored list is a new instance: its type was not saved with it.
                ((OrderOperationFragment) old).setFragmentType(type);
                mOperationFragments.put(type, (OrderOperationFragment) old);
            }
        }
        // A restored query list is only kept so that the selectType call below removes it and adds
        // a fresh one with its type and date set.
        Fragment oldQuery = getChildFragmentManager().findFragmentByTag("query");
        if (oldQuery instanceof OrderQueryFragment) {
            mQueryFragment = (OrderQueryFragment) oldQuery;
        }
        // The new-order list goes first: its answer also carries the wait-meal orders.
        selectType(TYPE_NEW);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters may have changed while the fragment was not on screen.
        refreshCountViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Only the references are dropped; the child manager keeps the fragments, and
        // onViewCreated looks them up again by tag.
        mOperationFragments.clear();
        mQueryFragment = null;
    }

    private void initView(View view) {
        mNewOrderTv = view.findViewById(R.id.tv_new_order);
        mExceptOrderTv = view.findViewById(R.id.tv_except_order);
        mUrgeOrderTv = view.findViewById(R.id.tv_urge_order);
        mCancelOrderTv = view.findViewById(R.id.tv_cancel_order);
        mDeliveringOrderTv = view.findViewById(R.id.tv_delivering_order);
        mFinishOrderTv = view.findViewById(R.id.tv_finish_order);
        mCanceledOrderTv = view.findViewById(R.id.tv_canceled_order);
        mQueryDateTv = view.findViewById(R.id.tv_query_date);
        mTakeOutHintTv = view.findViewById(R.id.tv_take_out_hint);
        mPrintNumTv = view.findViewById(R.id.tv_print_num);
        mWaitMealTv = view.findViewById(R.id.tv_wait_meal);
        mAutoOrderTv = view.findViewById(R.id.tv_auto_order);

        mNewOrderTv.setOnClickListener(this);
        mExceptOrderTv.setOnClickListener(this);
        mUrgeOrderTv.setOnClickListener(this);
        mCancelOrderTv.setOnClickListener(this);
        mDeliveringOrderTv.setOnClickListener(this);
        mFinishOrderTv.setOnClickListener(this);
        mCanceledOrderTv.setOnClickListener(this);
        mQueryDateTv.setOnClickListener(this);
        mWaitMealTv.setOnClickListener(this);
        mAutoOrderTv.setOnClickListener(this);
        mQueryDateTv.setText(mSelectDate);
        // mDiningOutList outlives the view, so a rebuilt view shows the last reported count.
        refreshWaitMealView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_order:
                selectType(TYPE_NEW);
                break;
            case R.id.tv_except_order:
                selectType(TYPE_EXCEPT);
                break;
            case R.id.tv_urge_order:
                selectType(TYPE_URGE);
                break;
            case R.id.tv_cancel_order:
                selectType(TYPE_CANCEL);
                break;
            case R.id.tv_delivering_order:
                selectType(TYPE_DELIVERING);
                break;
            case R.id.tv_finish_order:
                selectType(TYPE_FINISH);
                break;
            case R.id.tv_canceled_order:
                selectType(TYPE_CANCELED);
                break;
            case R.id.tv_query_date:
                showSelectDate();
                break;
            case R.id.tv_wait_meal:
                showWaitMeal();
                break;
            case R.id.tv_auto_order:
                showOpenOrCloseAutoOrders();
                break;
        }
    }

    /**
     * Types 7, 8 and 9 are the dated query lists; all other types are operation lists.
     */
    private static boolean isQueryType(int type) {
        return type == TYPE_DELIVERING || type == TYPE_FINISH || type == TYPE_CANCELED;
    }

    /**
     * Shows the list of the given type in the content area. Each operation list is made once and
     * then only hidden and shown, so the new-order list (which also reports the wait-meal orders
     * to this fragment) stays attached while another list is on screen. A query list is made anew
     * for each type and day (both have to be set before it loads).
     */
    private void selectType(int type) {
        mSelectType = type;
        // A single transaction hides every operation list made so far, drops the query list, and
        // then adds or shows the target list.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mOperationFragments.size(); i++) {
            transaction.hide(mOperationFragments.valueAt(i));
        }
        if (mQueryFragment != null) {
            // The query list is removed rather than hidden, so a query list never keeps an old
            // type or day.
            transaction.remove(mQueryFragment);
            mQueryFragment = null;
        }
        if (isQueryType(type)) {
            mQueryFragment = new OrderQueryFragment();
            mQueryFragment.setFragmentType(type);
            mQueryFragment.setSelectDateTime(mSelectDate);
            transaction.add(R.id.fl_take_out_content, mQueryFragment, "query");
        } else {
            OrderOperationFragment operationFragment = mOperationFragments.get(type);
            // On the first visit the list is made, typed and tagged. Later visits only show it
            // again, keeping its loaded data.
            if (operationFragment == null) {
                operationFragment = new OrderOperationFragment();
                operationFragment.setFragmentType(type);
                mOperationFragments.put(type, operationFragment);
                transaction.add(R.id.fl_take_out_content, operationFragment, "operation" + type);
            } else {
                transaction.show(operationFragment);
            }
        }
        // commit runs later, but the tab states are redrawn right away from mSelectType.
        transaction.commit();
        refreshSelectViews();
    }

    private void refreshSelectViews() {
        setSelect(mNewOrderTv, mSelectType == TYPE_NEW);
        setSelect(mExceptOrderTv, mSelectType == TYPE_EXCEPT);
        setSelect(mUrgeOrderTv, mSelectType == TYPE_URGE);
        setSelect(mCancelOrderTv, mSelectType == TYPE_CANCEL);
        setSelect(mDeliveringOrderTv, mSelectType == TYPE_DELIVERING);
        setSelect(mFinishOrderTv, mSelectType == TYPE_FINISH);
        setSelect(mCanceledOrderTv, mSelectType == TYPE_CANCELED);
        // The date button only shows for query lists, since only they use mSelectDate.
        mQueryDateTv.setVisibility(isQueryType(mSelectType) ? View.VISIBLE : View.GONE);
    }

    private void setSelect(TextView textView, boolean select) {
        textView.setSelected(select);
        // Selected and unselected tabs use two fixed hex text colours, alongside the selected
        // state.
        textView.setTextColor(select ? Color.parseColor("#FF6A00") : Color.parseColor("#333333"));
    }

    private void showSelectDate() {
        Calendar calendar = Calendar.getInstance();
        // The parsed value is treated as seconds and multiplied by 1000. If it is null or not
        // positive, the picker opens on today.
        Long seconds = CommonUtil.getLongTimeByString(mSelectDate + "00:00:00");
        if (seconds != null && seconds > 0) {
            calendar.setTimeInMillis(seconds * 1000);
        }
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The listener's month is zero-based, hence +1. For example, month 0 and day 5
                // format as "01" and "05".
                mSelectDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                mQueryDateTv.setText(mSelectDate);
                // A new day reloads the current query list at once. While an operation list is
                // shown, the day only applies when a query tab is chosen next.
                if (isQueryType(mSelectType)) {
                    selectType(mSelectType);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Called by OrderOperationFragment (on the UI thread) with the prepaid list's wait-meal
     * orders ("prepayMeal").
     */
    public void notifyRefreshDiningOutData(List<TakeOutOrder> diningOutList) {
        // The incoming list is copied, so later changes to the caller's list do not affect the
        // shown count. A null list counts as no orders.
        mDiningOutList = new ArrayList<>();
        if (diningOutList != null) {
            mDiningOutList.addAll(diningOutList);
        }
        refreshWaitMealView();
    }

    private void refreshWaitMealView() {
        // The label is null before initView has run; then only the list is kept.
        if (mWaitMealTv != null) {
            mWaitMealTv.setText("待出餐(" + mDiningOutList.size() + ")");
        }
    }

    private void showWaitMeal() {
        if (mDiningOutList.isEmpty()) {
            CommonUtil.showToast(mContext, "暂无待出餐订单");
            return;
        }
        // The dialog gets its own copy, so a later notifyRefreshDiningOutData does not change the
        // list it shows.
        DFWaitMeal dfWaitMeal = DFWaitMeal.newInstance(new ArrayList<>(mDiningOutList));
        // Shown on the back stack, so its closing (after its dispatches) pops it; the new-order
        // list is then reloaded, as its answer carries the wait-meal orders.
        final FragmentManager manager = getActivity().getFragmentManager();
        dfWaitMeal.show(manager.beginTransaction().addToBackStack(null), "DFWaitMeal");
        // The show transaction is executed now, so the listener added next does not fire for this
        // push. The first change it sees is the pop when the dialog closes.
        manager.executePendingTransactions();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener removes itself before reloading, so later back-stack changes do not
                // trigger reloads.
                manager.removeOnBackStackChangedListener(this);
                refreshListOfType(TYPE_NEW);
            }
        });
    }

    private static String shopKey(String name) {
        // Prefixes each key with the shop id so every shop keeps its own values. For example, shop
        // "12" and "TakeOutNewNum" give "12TakeOutNewNum".
        return UserInfoManager.getInstance().getShopId() + name;
    }

    private static int getCount(String name) {
        try {
            // Prepending "0" turns an empty value into 0 and "5" into "05", which is 5. A null
            // value becomes "0null", and that or any other text fails to parse and yields 0.
            return Integer.parseInt("0" + CommonUtil.getSharedPreferences(shopKey(name)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isAutoEnsure() {
        // Only "true", in any letter case, counts as on; a missing or empty value is off.
        return Boolean.parseBoolean(CommonUtil.getSharedPreferences(shopKey("TakeOutIsAutoEnsure")));
    }

    /**
     * Shows the counters DatabaseManager saved: new, exception, urge and cancel orders, printed
     * orders, the auto-accept switch and whether the shop takes take-out orders at all.
     */
    private void refreshCountViews() {
        // Broadcasts or onResume can arrive before initView has run; then nothing is drawn.
        if (mNewOrderTv == null) {
            return;
        }
        mNewOrderTv.setText("新订单(" + getCount("TakeOutNewNum") + ")");
        mExceptOrderTv.setText("配送异常(" + getCount("TakeOutExceptNum") + ")");
        mUrgeOrderTv.setText("催单(" + getCount("TakeOutUrgeNum") + ")");
        mCancelOrderTv.setText("申请取消(" + getCount("TakeOutCancelNum") + ")");
        mPrintNumTv.setText("已打印：" + getCount("TakeOutPrintNum") + "单");
        mAutoOrderTv.setText(isAutoEnsure() ? "自动接单：已开启" : "自动接单：已关闭");
        // Empty means not synced yet; only the server's "no" shows the hint.
        mTakeOutHintTv.setVisibility("false".equals(CommonUtil.getSharedPreferences(shopKey("TakeOutIs")))
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the operation list of the given type, if it was made (its orders changed on the
     * server).
     */
    private void refreshListOfType(int type) {
        // Lists that were never made, or whose view is gone, are skipped.
        OrderOperationFragment fragment = mOperationFragments.get(type);
        if (fragment != null && fragment.getView() != null) {
            fragment.initData(true);
        }
    }

    private void registerBroadcast() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every action redraws the counters first. Only the four count actions also reload
                // a list; the print and switch actions only change texts.
                refreshCountViews();
                if ("take_out_new_num".equals(action)) {
                    refreshListOfType(TYPE_NEW);
                } else if ("take_out_except_num".equals(action)) {
                    refreshListOfType(TYPE_EXCEPT);
                } else if ("take_out_urge_num".equals(action)) {
                    refreshListOfType(TYPE_URGE);
                } else if ("take_out_cancel_num".equals(action)) {
                    refreshListOfType(TYPE_CANCEL);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("take_out_new_num");
        filter.addAction("take_out_except_num");
        filter.addAction("take_out_urge_num");
        filter.addAction("take_out_cancel_num");
        filter.addAction("take_out_print_num");
        filter.addAction("change_take_out_is_auto");
        filter.addAction("change_take_out_is");
        // LocalBroadcastManager only delivers within this process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
    }

    private void showOpenOrCloseAutoOrders() {
        // The dialog opens showing the currently saved switch state.
        DFOpenOrCloseAutoOrders dialog = DFOpenOrCloseAutoOrders.newInstance(isAutoEnsure());
        dialog.setCallback(new DFOpenOrCloseAutoOrders.DFOpenOrCloseAutoOrdersCallback() {
            @Override
            public void ensure(boolean isOpen) {
                requestUpdatePrintSwitch(isOpen);
            }
        });
        dialog.show(getActivity().getFragmentManager(), "DFOpenOrCloseAutoOrders");
    }

    /**
     * Turns auto-accept on or off on the server (printSwitch 1/0, the value getTakeOutOrderNum
     * reports back); on success the switch is saved where DatabaseManager keeps it.
     */
    private void requestUpdatePrintSwitch(final boolean isOpen) {
        // Sends printSwitch "1" to turn auto-accept on and "0" to turn it off.
        OkHttpUtils.get().baseUrl("https://m.takeout-shop.example/")
            .url(URLMethod.TAKE_OUT_UPDATE_PRINT_SWITCH)
            .addParam("printSwitch", isOpen ? "1" : "0")
            .build().execute(new OkHttpCallback() {
            // Starts as true for each request. parseNetworkResponse sets it, and onResponse reads
            // it.
            boolean isSuccess = true;

            @Override
            public void onError(int id, String mesage, int type, OkHttpRequest request) {
                super.onError(id, mesage, type, request);
                // Only a non-empty error message is toasted; the saved switch is left as it was.
                if (mesage != null && mesage.length() > 0) {
                    CommonUtil.showToast(MyApplication.getContext(), mesage);
                }
            }

            @Override
            public void onResponse(int id, Object response, int from) {
                super.onResponse(id, response, from);
                // Only a callback with id 0 saves the switch or shows a result toast.
                if (id == 0) {
                    String name = isOpen ? "开启自动接单" : "关闭自动接单";
                    if (isSuccess) {
                        // Saves "true" or "false" under the shop's key, which isAutoEnsure reads
                        // back.
                        CommonUtil.saveSharedPreferences(shopKey("TakeOutIsAutoEnsure"), "" + isOpen);
                        refreshCountViews();
                        CommonUtil.showToast(MyApplication.getContext(), name + "成功");
                    } else {
                        CommonUtil.showToast(MyApplication.getContext(), name + "失败");
                    }
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, id, request);
                // A "data" field read as a boolean (true/false, or the strings "true"/"false")
                // sets the flag. A missing "data" means failure, and a value that cannot be read
                // is logged and leaves the flag unchanged.
                if (jsonObject != null && jsonObject.has("data")) {
                    try {
                        isSuccess = jsonObject.getBoolean("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isSuccess = false;
                }
                // The flag also serves as the parsed response passed on to onResponse.
                return isSuccess;
            }
        });
    }
}
