/*
 * Shows a paged, vertically scrolling list of takeout orders of one takeaway type, loads the pages
 * from the backend, and sends the order status changes and print requests picked through the
 * adapter's item buttons. initData fetches a page, parseNetworkResponse merges its orders into the
 * shared takeOutOrders list on the UI thread without duplicate oids, and onResponse tells the
 * adapter to refresh. Status changes pass through confirmation, remarks or reply dialogs into
 * changeTakeOutOrderStatus, which reloads from page 1 on success. A background runnable started in
 * onActivityCreated ticks each order's countdown once a second while holding a lock on
 * takeOutOrders, and signals the handler to redraw the rows; onDestroyView stops it.
 */
package net.meldarix.app.shop.takeouttask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.manager.PrinterManager;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperationFragment extends BaseFragment {

    private Context mContext;

    private RecyclerView mRecyclerTakeOut;

    /**
     * Sent as takeawayType on every list request and passed to the order parser; the value 1 also
     * turns on parsing of the prepayMeal array. It stays 0 until setFragmentType is called.
     */
    private int selectOperationItem = 0;

    private TakeOutAdapter takeOutAdapter;
    /**
     * One list is shared by the adapter, the merge step and the countdown thread. It is cleared
     * and refilled in place, never replaced, so the adapter keeps seeing the same instance. The
     * timer and the merge both lock on this list.
     */
    private List<TakeOutOrder> takeOutOrders = new ArrayList<>();
    /**
     * The 1-based page to request next. parseNetworkResponse overwrites it with the server's page
     * value, and a failed request rolls it back by one.
     */
    private int currentPage = 1;
    /**
     * Starting at 1 lets the first request pass the currentPage > total check.
     */
    private int total = 1;//总页数

    /**
     * Prepay meal orders from the latest prepay list response, handed on to the parent
     * TakeOutFragment.
     */
    private List<TakeOutOrder> mTakeOutDiningOutList;
    /**
     * Serves both as the dialog's fragment tag and as the key that its confirm callback checks
     * before agreeing to the cancellation.
     */
    private final static String AGREE_CANCEL_ORDER = "同意取消订单";


    private String mBrand;
    private PrinterManager mPrinterManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // mContext is taken before super.onCreate. It is cast to Activity throughout, for
        // runOnUiThread and the fragment manager, so this fragment must be hosted by an Activity.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        CommonUtil.debug("LYB====", " ===onCreate=== ");
        mBrand = Build.BRAND + Build.MODEL;
        // Released by unService in onDestroyView.
        mPrinterManager = new PrinterManager((Activity) mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        CommonUtil.debug("LYB====", " ===onCreateView=== ");
        return inflater.inflate(R.layout.cash_fragment_order_operation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtil.debug("LYB====", " ===onViewCreated=== ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtil.debug("LYB====", " ===onActivityCreated=== ");
        // The views and adapter are built first and then the first page is requested; the counters
        // are reset so a recreated view starts again from page 1.
        initView(getView());
        initAdapter();
        currentPage = 1;
        total = 1;//总页数
        initData(false);
        // A fresh runnable is stored in timeThread before it starts. The loop checks timeThread ==
        // this, so a runnable left over from an earlier view exits at its next tick, even though
        // endThread is false again.
        endThread = false;
        timeThread = new MyThread();
        new Thread(timeThread).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtil.debug("LYB====", " ===onResume=== ");
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtil.debug("LYB====", " ===onStart=== ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting endThread and clearing timeThread each end the countdown loop. Clearing the
        // adapter reference makes later list callbacks and handler messages skip their adapter
        // updates.
        endThread = true;
        timeThread = null;
        currentPage = 1;
        total = 1;
        takeOutAdapter = null;
        // Cleared in place because the same list is reused when the view is created again.
        takeOutOrders.clear();
        mPrinterManager.unService();
        CommonUtil.debug("LYB====", " ===onDestroyView=== ");
    }

    private void initView(View view) {
        mRecyclerTakeOut = (RecyclerView) view.findViewById(R.id.recycler_take_out);
    }


    /**
     * Must be called before onActivityCreated for the first load to use the chosen type; a later
     * change takes effect on the next request.
     */
    public void setFragmentType(int selectOperationItem) {
        this.selectOperationItem = selectOperationItem;
    }

    //获取外卖订单列表
    public void initData(final boolean isRefresh) {
        // The adapter gets code 1 before the request is made and code 2 from onResponse once it
        // ends.
        if (takeOutAdapter != null) {
            takeOutAdapter.refreshData(1, takeOutOrders);
        }
        // A refresh resets paging and empties the list before the request. Passing false keeps the
        // existing rows, so a new page is appended.
        if (isRefresh) {
            currentPage = 1;
            total = 1;
            takeOutOrders.clear();
        }
        // Example: total is 3 and currentPage was advanced to 4, so a toast is shown and no
        // request is made.
        if (currentPage > total) {
            CommonUtil.showToast(mContext, "已经加载全部数据了");
            return;
        }
        // Requests ten orders per page for the current takeaway type, with an empty orderDate.
        OkHttpUtils.get().baseUrl("https://m.shop-backend.example/")
            .url("Api/order/getPosOrderByCondition").addParam("takeawayType", selectOperationItem + "")
            .addParam("num", "10").addParam("page", currentPage + "").addParam("orderDate", "").build().execute(new OkHttpCallback() {
            // Written by parseNetworkResponse and read by onResponse of the same callback object.
            // Every initData call builds its own callback, so requests do not share this flag.
            boolean isSuccess = true;

            @Override
            public void onError(int id, String mesage, int type, OkHttpRequest request) {
                super.onError(id, mesage, type, request);
                if (mesage != null && mesage.length() > 0) {
                    CommonUtil.showToast(mContext, mesage);
                }
            }

            @Override
            public void onResponse(int id, Object response, int from) {
                super.onResponse(id, response, from);
                if (takeOutAdapter != null) {
                    takeOutAdapter.refreshData(2, takeOutOrders);
                }
                // When id is 0, only a failed parse is reported. Any other id rolls the page back:
                // a failed load of page 3 leaves currentPage at 2, so the next scroll asks for
                // page 3 again.
                if (id == 0) {
                    if (!isSuccess) {
                        CommonUtil.showToast(mContext, "解析失败");
                    }
                } else {
                    if (currentPage > 1) {
                        currentPage = currentPage - 1;
                    }
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                // This method writes currentPage and total directly and updates takeOutOrders on
                // the UI thread, before onResponse tells the adapter about the change.
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, id, request);
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("page")) {
                            currentPage = jsonObject.getInt("page");
                        }
                        // Computed after the server's page is read, so a response for page 1
                        // replaces the list while later pages are merged into it.
                        final boolean clearList = currentPage == 1;
                        if (jsonObject.has("total")) {
                            total = jsonObject.getInt("total");
                        }
                        List<TakeOutOrder> takeOutOrderList1 = null;
                        if (jsonObject.has("orderList")) {
                            takeOutOrderList1 = TakeOutOrder.parseTakeOutOrder(false, jsonObject,
                                selectOperationItem, jsonObject.getJSONArray("orderList"));
                        }
                        // Copied into a final local so the UI runnable can capture it. It stays
                        // null when orderList is absent, which filtrationRepeat treats as nothing
                        // to add.
                        final List<TakeOutOrder> newOrders = takeOutOrderList1;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Locks the same list the countdown runnable locks, so a tick
                                // never walks the list while it is being cleared or extended.
                                synchronized (takeOutOrders) {
                                    if (clearList) {
                                        takeOutOrders.clear();
                                    }
                                    filtrationRepeat(newOrders);
                                }
                            }
                        });
                        // Only the prepay list type parses prepayMeal and forwards it to the
                        // parent fragment.
                        if (selectOperationItem == 1) { // 预支付
                            if (jsonObject.has("prepayMeal")) { // 若为预支付列表才解析其中的数据
                                mTakeOutDiningOutList = TakeOutOrder.parseTakeOutOrder(true, selectOperationItem,
                                    jsonObject.getJSONArray("prepayMeal"));
                                notifyRefreshDiningOutData();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed field makes onResponse show the parse-failure toast. Values
                        // read before the error, such as page and total, stay applied.
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
                return isSuccess;
            }
        });
    }

    /**
     * Appends each incoming order whose oid differs from every order already in takeOutOrders,
     * keeping arrival order. Example: the list holds A and B and the batch is B and C, so only C
     * is added. Each check scans the whole list, so cost grows with list length times batch size.
     * Its one caller holds the lock on takeOutOrders.
     */
    private void filtrationRepeat(List<TakeOutOrder> takeOutOrderList) {
        if (takeOutOrderList != null && takeOutOrderList.size() > 0) {
            for (TakeOutOrder bean : takeOutOrderList) {
                //如果集合为空，不用判断，直接添加
                if (takeOutOrders.size() == 0) {
                    takeOutOrders.add(bean);
                } else { //如果集合不为空，需要与集合中的对象进行判断
                    boolean isRepeat = false;
                    for (TakeOutOrder bean2 : takeOutOrders) {
                        if (bean2.getOid().equals(bean.getOid())) {
                            isRepeat = true;
                        }
                    }
                    if (!isRepeat) {
                        takeOutOrders.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread and hands the prepay list to the parent, which is cast to
     * TakeOutFragment. With no parent fragment the data is kept but not forwarded.
     */
    private synchronized void notifyRefreshDiningOutData() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getParentFragment() != null) {
                    ((TakeOutFragment) getParentFragment()).notifyRefreshDiningOutData(mTakeOutDiningOutList);
                }
            }
        });
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerTakeOut.setLayoutManager(linearLayoutManager);
        mRecyclerTakeOut.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 20-pixel gap below every row.
                outRect.set(0, 0, 0, 20);
            }
        });
        //设置adapter
        takeOutAdapter = new TakeOutAdapter(mContext, takeOutOrders);
        mRecyclerTakeOut.setAdapter(takeOutAdapter);
        //处理上拉加载更多
        mRecyclerTakeOut.addOnScrollListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the adapter reports one or fewer items, no page is loaded.
                if (takeOutAdapter != null && takeOutAdapter.getItemCount() <= 1) {
                    return;
                }
                // On the last page the adapter only gets refresh code 3. Otherwise the page is
                // advanced before initData, which then checks it against total.
                if (currentPage >= total) {
                    if (takeOutAdapter != null) {
                        takeOutAdapter.refreshData(3, takeOutOrders);
                    }
                } else {
                    currentPage = currentPage + 1;
                    initData(false);
                }
            }
        });
        //外卖Item按钮的监听回调
        takeOutAdapter.setButtonOnClick(new TakeOutAdapter.ButtonOnClick() {
            @Override
            public void acceptOrder(int position, TakeOutOrder takeOutOrder) {
                changeTakeOutOrderStatus(takeOutOrder, 1, "", "");
            }

            @Override
            public void cancelOrder(int position, TakeOutOrder takeOutOrder) {
                gotoRefusalAndCancelOrderHint(1, takeOutOrder);
            }

            @Override
            public void argeeCancel(int position, TakeOutOrder takeOutOrder) {
                gotoDFText(AGREE_CANCEL_ORDER, takeOutOrder);
            }

            @Override
            public void refuseCancel(int position, TakeOutOrder takeOutOrder) {
                gotoDFTakeOutReply(takeOutOrder, 2);
            }

            @Override
            public void waitRemindDeliver(int position, TakeOutOrder takeOutOrder) {
                // The position value picks the variant: 2 sends type 9, 3 sends type 10, and any
                // other value sends nothing.
                if (2 == position) {
                    changeTakeOutOrderStatus(takeOutOrder, 9, "", "");
                } else if (3 == position) {
                    changeTakeOutOrderStatus(takeOutOrder, 10, "", "");
                }
            }

            @Override
            public void customSend(int position, TakeOutOrder takeOutOrder) {
                // Follows the same scheme as waitRemindDeliver: position 2 sends type 7 and
                // position 3 sends type 8.
                if (2 == position) {
                    changeTakeOutOrderStatus(takeOutOrder, 7, "", "");
                } else if (3 == position) {
                    changeTakeOutOrderStatus(takeOutOrder, 8, "", "");
                }
            }

            @Override
            public void printOrder(int position, TakeOutOrder takeOutOrder) {
                //调起打印
                requestTakeOutPrint(takeOutOrder);

            }

            @Override
            public void cancelReminderDeliver(int position, TakeOutOrder takeOutOrder) {
                gotoRefusalAndCancelOrderHint(3, takeOutOrder);
            }

            @Override
            public void addTip(int position, TakeOutOrder takeOutOrder) {

            }

            @Override
            public void reminderOrder(int position, TakeOutOrder takeOutOrder) {
                gotoDFTakeOutReply(takeOutOrder, 1);
            }

            @Override
            public void reminderDeliverFinish(int position, TakeOutOrder takeOutOrder) {
                changeTakeOutOrderStatus(takeOutOrder, 12, "", "");
            }
        });

    }

    /**
     * Builds a confirmation dialog whose text depends on the tag. Any tag other than
     * AGREE_CANCEL_ORDER gets placeholder text, and confirming it does nothing.
     */
    private void gotoDFText(String dfTextTag, final TakeOutOrder takeOutOrder) {
        String dfTextTitle = "未设置";
        String dfTextContent = "未设置";
        if (AGREE_CANCEL_ORDER.equals(dfTextTag)) {
            dfTextTitle = "同意取消订单";
            dfTextContent = "确定同意取消订单？";
        }
        final DFTextHint dfTextHint = DFTextHint.newInstance(dfTextTitle, dfTextContent);
        dfTextHint.show(((Activity) mContext).getFragmentManager(), dfTextTag);
        dfTextHint.setCallback(new DFTextHint.DFTextHintCallback() {
            @Override
            public void callback() {
                // The tag is read back from the shown dialog, so confirming sends type 5 only for
                // the agree-cancel dialog.
                if (AGREE_CANCEL_ORDER.equals(dfTextHint.getTag())) {
                    changeTakeOutOrderStatus(takeOutOrder, 5, "", "");
                }
            }
        });

    }

    private void gotoDFTakeOutReply(final TakeOutOrder takeOutOrder, final int type) {
        // The reply dialog opens in mode type. On submit, options go as reason and remark as
        // remark; type 1 sends status 11 and type 2 sends status 4.
        DFTakeOutReply dfTakeOutReply = DFTakeOutReply.newInstance(type);
        dfTakeOutReply.show(((Activity) mContext).getFragmentManager(), "DFTakeOutReply");
        dfTakeOutReply.setCallback(new DFTakeOutReply.DFTakeOutReplyCallback() {
            @Override
            public void callBack(String options, String remark) {
                if (1 == type) {
                    changeTakeOutOrderStatus(takeOutOrder, 11, options, remark);
                } else if (2 == type) {
                    changeTakeOutOrderStatus(takeOutOrder, 4, options, remark);
                }
            }
        });
    }

    /**
     * 网口打印外卖订单
     *
     * @param takeOutOrder 要打印的订单
     */
    private void requestTakeOutPrint(final TakeOutOrder takeOutOrder) {
        // Asks the backend to print the order by oid. Success is the boolean data field of the
        // reply, and a success toast appears only when id is 0 and data is true.
        OkHttpUtils.get().baseUrl("https://m.shop-backend.example/")
            .url("Api/order/printTakeOutOrder")
            .addParam("oid", takeOutOrder.getOid())
            .build().execute(new OkHttpCallback() {
            boolean isSuccess = true;

            @Override
            public void onError(int id, String mesage, int type, OkHttpRequest request) {
                super.onError(id, mesage, type, request);
                if (mesage != null && mesage.length() > 0) {
                    CommonUtil.showToast(MyApplication.getContext(), mesage);
                }
            }

            @Override
            public void onResponse(int id, Object response, int from) {
                super.onResponse(id, response, from);
                if (id == 0) {
                    if (isSuccess) {
                        CommonUtil.showToast(MyApplication.getContext(), "网口打印成功!");
                    }
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, id, request);
                if (jsonObject != null) {
                    if (jsonObject.has("data")) {
                        try {
                            isSuccess = jsonObject.getBoolean("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
                return isSuccess;
            }
        });
    }

    private void gotoRefusalAndCancelOrderHint(final int refusalHint, final TakeOutOrder takeOutOrder) {
        // Mode 1 maps the entered remarks to status 2 and mode 3 maps them to status 3; other
        // modes send nothing.
        DFRefusalAndCancelOrderHint dfRefusalAndCancelOrderHint = DFRefusalAndCancelOrderHint.newInstance(refusalHint);
        dfRefusalAndCancelOrderHint.show(((Activity) mContext).getFragmentManager(), "DFRefusalAndCancelOrderHint");
        dfRefusalAndCancelOrderHint.setCallback(new DFRefusalAndCancelOrderHint.DFRefusalAndCancelOrderHintCallback() {
            @Override
            public void callback(String remarks) {
                if (1 == refusalHint) {
                    changeTakeOutOrderStatus(takeOutOrder, 2, remarks, "");
                } else if (3 == refusalHint) {
                    changeTakeOutOrderStatus(takeOutOrder, 3, remarks, "");
                }
            }
        });
    }

    /**
     * 外卖订单状态改变网络请求
     *
     * @param takeOutOrder 要改变状态的订单
     * @param selectType   1：接单
     *                     2：拒单
     *                     3：取消订单
     */
    private void changeTakeOutOrderStatus(final TakeOutOrder takeOutOrder, final int selectType, String reason, String remark) {
        // A null order is ignored, with no request and no toast.
        if (takeOutOrder == null) {
            return;
        }
        // type 为 6 时平台固定传 1，否则使用订单自身的平台
        int platform = takeOutOrder.getPlatform();
        if (selectType == 6) {
            platform = 1;
        }
        // reason and remark are sent as given; the direct button paths pass empty strings.
        OkHttpUtils.get().baseUrl("https://m.shop-backend.example/")
            .url("Api/order/changeTakeOutOrderStatus")
            .addParam("type", selectType + "")
            .addParam("oid", takeOutOrder.getOid() + "")
            .addParam("fid", takeOutOrder.getFid() + "")
            .addParam("reason", reason)
            .addParam("remark", remark)
            .addParam("platform", platform + "")
            .build().execute(new OkHttpCallback() {
            boolean isSuccess = true;

            @Override
            public void onError(int id, String mesage, int type, OkHttpRequest request) {
                super.onError(id, mesage, type, request);
                if (mesage != null && mesage.length() > 0) {
                    CommonUtil.showToast(MyApplication.getContext(), mesage);
                }
            }


            @Override
            public void onResponse(int id, Object response, int from) {
                super.onResponse(id, response, from);
                // On success the list is reloaded from page 1 without clearing it first, and
                // parseNetworkResponse replaces it once the response's page is 1. The result toast
                // shows for both outcomes, but only when id is 0.
                if (id == 0) {
                    if (isSuccess) { //操作成功，刷新界面
                        currentPage = 1;
                        total = 1;
                        initData(false);
                    }
                    showHttpResultHit(selectType, isSuccess);
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, id, request);
                if (jsonObject != null) {
                    if (jsonObject.has("data")) {
                        try {
                            isSuccess = jsonObject.getBoolean("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
                return isSuccess;
            }
        });
    }

    /**
     * Maps a status type to an action name for the result toast. Unlisted types such as 6 fall
     * back to the generic name, and paired types share a name, for example 7 and 8. Example: item
     * 9 with result false shows the continue-waiting name plus the failure suffix.
     */
    private void showHttpResultHit(int item, boolean result) {
        String operatName = "请求";
        switch (item) {
            case 1:
                operatName = "接单";
                break;
            case 2:
                operatName = "拒单";
                break;
            case 3:
                operatName = "取消订单";
                break;
            case 4:
                operatName = "拒绝取消";
                break;
            case 5:
                operatName = "同意取消";
                break;
            case 7:
                operatName = "自行配送";
                break;
            case 8:
                operatName = "自行配送";
                break;
            case 9:
                operatName = "继续等待";
                break;
            case 10:
                operatName = "继续等待";
                break;
            case 11:
                operatName = "回复";
                break;
            case 12:
                operatName = "配送";
                break;
        }
        if (result) {
            CommonUtil.showToast(mContext, operatName + "成功");
        } else {
            CommonUtil.showToast(mContext, operatName + "失败");
        }
    }

    /**
     * volatile so the running loop sees the change when onDestroyView clears it or
     * onActivityCreated replaces it.
     */
    private volatile MyThread timeThread;
    /**
     * Set true in onDestroyView. The handler also checks it per row, so rows are skipped once it
     * is set.
     */
    boolean endThread = false;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (takeOutAdapter != null) {
                    for (int i = 0; i < takeOutAdapter.getData().size(); i++) {
                        if (takeOutAdapter.getData().get(i) != null && !endThread) {
                            try {
                                // findViewHolderForAdapterPosition returns null for rows that are
                                // not laid out. A RuntimeException from setText is swallowed, so
                                // the loop goes on with the remaining rows.
                                takeOutAdapter.setText((TakeOutAdapter.TakeOutHolder) mRecyclerTakeOut.findViewHolderForAdapterPosition(i),
                                    takeOutAdapter.getData().get(i).getCountTime(),
                                    takeOutAdapter.getData().get(i).getOrderType());
                            } catch (RuntimeException ignored) {

                            }
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    //每秒倒计时一次并通知刷新
    class MyThread implements Runnable {

        @Override
        public void run() {
            // Ticks once a second until endThread is set or timeThread no longer points at this
            // runnable.
            while (!endThread && timeThread == this) {
                try {
                    Thread.sleep(1000);
                    synchronized (takeOutOrders) {
                        for (int i = 0; i < takeOutOrders.size(); i++) {
                            long time = takeOutOrders.get(i).getCountTime();
                            // Counts stop at 0: a value of 2 becomes 1, then 0, and then stays 0.
                            if (time >= 1) {
                                takeOutOrders.get(i).setCountTime(time - 1);
                            }
                        }
                    }
                    // The message is sent after the lock is released, so the handler's redraw
                    // reads the decremented values.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception ignored) {

                }
            }

        }
    }

}
