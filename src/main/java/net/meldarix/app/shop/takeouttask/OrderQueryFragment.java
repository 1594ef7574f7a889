/*
 * Shows the takeout orders of one type for a chosen date as a paged vertical list, and sends
 * per-order actions to the server: status changes, network printing and tips. initData asks for
 * ten orders per page. Its callback reads page and total from the reply, keeps the parsed page,
 * then replaces or extends the shared takeOutOrders list and refreshes the adapter. Scrolling to
 * the end raises currentPage and calls initData again until currentPage reaches total. A
 * successful status change or tip resets paging to 1 and reloads from the first page.
 * setFragmentType and setSelectDateTime only shape the first load if they are called before
 * onViewCreated, which issues that query.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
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

/**
 * 订单查询
 */

public class OrderQueryFragment extends BaseFragment {
    /**
     * Host activity, captured in onCreate; it is cast to Activity for dialogs and the printer
     * manager and is used for toasts.
     */
    private Context mContext;
    private String mBrand; /*手机品牌型号*/
    /**
     * Sent as takeawayType on every list query; it defaults to 0.
     */
    private int selectQueryItem = 0; //查询条件 即订单类型
    private RecyclerView recycler_take_out;
    private TakeOutAdapter takeOutAdapter;
    /**
     * Backing list shared with TakeOutAdapter. It is cleared on a page 1 reply or a fresh query,
     * appended to on later pages, and cleared again in onDestroyView.
     */
    private List<TakeOutOrder> takeOutOrders=new ArrayList<>();
    /**
     * Overwritten by the server's page value on each reply, and stepped back by one when a reply
     * carries a nonzero response code.
     */
    private int currentPage = 1; //订单请求协议默认是1
    /**
     * Page count reported by the server; starting at 1 lets the first request pass the currentPage
     * > total check in initData.
     */
    private int total = 1;
    /**
     * Sent as orderDate; it is updated by setSelectDateTime and by every initData call.
     */
    private String todayTime = "";

    /**
     * Created in onCreate and released in onDestroyView.
     */
    private PrinterManager mPrinterManager;

    public void setFragmentType(int queryType){
        this.selectQueryItem = queryType;
    }

    public void setSelectDateTime(String selectDateTime) {
        this.todayTime = selectDateTime;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        mBrand = Build.BRAND + Build.MODEL;
        // Requires the hosting context to be an Activity, or the cast throws.
        mPrinterManager = new PrinterManager((Activity) mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cash_fragment_order_query, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the adapter needs the RecyclerView found by initView, and initData then
        // refreshes that adapter when it is not null.
        initView(view);
        initAdapter();
        initData(false, todayTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paging is reset so a recreated view starts again at page 1; the adapter is nulled so
        // late callbacks skip their refreshData calls.
        currentPage = 1;
        total = 1;
        takeOutAdapter = null;
        takeOutOrders.clear();
        mPrinterManager.unService();
    }

    private void initView(View view) {
        recycler_take_out = view.findViewById(R.id.recycler_take_out);
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_take_out.setLayoutManager(layoutManager);
        recycler_take_out.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 20 px gap below every item and no other offset.
                outRect.set(0, 0, 0, 20);
            }
        });
        takeOutAdapter = new TakeOutAdapter(getActivity(), takeOutOrders);
        recycler_take_out.setAdapter(takeOutAdapter);
        recycler_take_out.addOnScrollListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No load is attempted while the adapter holds at most one item.
                if (takeOutAdapter != null && takeOutAdapter.getItemCount() <= 1) {
                    return;
                }

                // Once the last page is reached, for example currentPage 3 with total 3, the
                // adapter gets refreshData mode 3 instead of a request for page 4.
                if (currentPage >= total) {
                    if (takeOutAdapter != null) {
                        takeOutAdapter.refreshData(3, takeOutOrders);
                    }
                    return;
                }
                // Advanced before initData, which sends currentPage as the page parameter.
                currentPage++;
                initData(false, todayTime);
            }
        });

        takeOutAdapter.setButtonOnClick(new TakeOutAdapter.ButtonOnClick() {
            @Override
            public void acceptOrder(int status, TakeOutOrder takeOutOrders) {
            }

            @Override
            public void customSend(int status, TakeOutOrder takeOutOrders) {
                // Only status 7 sends a change, and it sends type 13.
                if (7 == status) {
                    //自配送，刷新
                    changeTakeOutOrderStatus(takeOutOrders, 13, "", "");
                }

            }

            @Override
            public void cancelOrder(int status, TakeOutOrder takeOutOrders) {
            }

            @Override
            public void argeeCancel(int status, TakeOutOrder takeOutOrders) {
            }

            @Override
            public void refuseCancel(int status, TakeOutOrder takeOutOrders) {
            }

            //printOrder
            @Override
            public void printOrder(int status, TakeOutOrder takeOutOrders) {
                requestTakeOutPrint(takeOutOrders);
            }

            @Override
            public void cancelReminderDeliver(int status, TakeOutOrder takeOutOrders) {
                // Opens the reason dialog in mode 3; its callback sends status 3 with the chosen
                // reason.
                gotoRefusalAndCancelOrderHint(3, takeOutOrders);
            }

            @Override
            public void reminderDeliverFinish(int status, TakeOutOrder takeOutOrders) {
                // Sends type 12 with an empty reason and remark.
                changeTakeOutOrderStatus(takeOutOrders, 12, "", "");
            }

            @Override
            public void waitRemindDeliver(int status, TakeOutOrder takeOutOrders) {
            }

            @Override
            public void reminderOrder(int status, TakeOutOrder takeOutOrders) {
            }

            @Override
            public void addTip(int status, TakeOutOrder takeOutOrders) {
                // The amount chosen in the dialog goes to addOrderTip, which drops zero or
                // negative amounts.
                DFAddTip dfAddTip = DFAddTip.newInstance(takeOutOrders);
                dfAddTip.show(((Activity) mContext).getFragmentManager(), "DFAddTip");
                dfAddTip.setCallback(new DFAddTip.AddTipCallback() {
                    @Override
                    public void diningOut(int tipAmount) {
                        addOrderTip(takeOutOrders, tipAmount);
                    }
                });
            }


        });
    }

    /**
     * 修改外卖订单状态
     * @param takeOutOrder:订单详情
     * @param status       : 订单状态  内部定义状态
     *                     2  ：拒单
     *                     3 ： 取消订单
     *                     12 ： 配送
     *                     13 ： 自行配送
     */
    private void changeTakeOutOrderStatus(TakeOutOrder takeOutOrder, final int status, String reson, String detail) {
        // A null order sends nothing.
        if (takeOutOrder == null) {
            return;
        }
        int platform = takeOutOrder.getPlatform();
        // Status 6 always sends platform 1, whatever platform the order has.
        if (status == 6) {
            platform = 1;
        }
        String url = "https://m.wanxingrowth.com/";
        OkHttpUtils.get().baseUrl(url).url("Api/order/changeTakeOutOrderStatus")
                .addParam("type", "" + status)
                .addParam("oid", "" + takeOutOrder.getOid())
                .addParam("fid", "" + takeOutOrder.getFid())
                .addParam("reason", reson)
                .addParam("remark", detail)
                .addParam("platform", "" + platform)
                .build()

                .execute(new OkHttpCallback() {
                    // Set from the reply's boolean data field, and false when the reply or that
                    // field is missing. If data is present but not a boolean, the JSONException
                    // leaves it at true.
                    boolean isSuccess = true;

                    @Override
                    public void onError(int statusCode, String result, int requestCode, OkHttpRequest okHttpRequest) {
                        super.onError(statusCode, result, requestCode, okHttpRequest);
                        if (result != null && result.length() >0){
                            CommonUtil.showToast(mContext, result);
                        }

                    }

                    @Override
                    public void onResponse(int responseCode, Object result, int requestCode) {
                        super.onResponse(responseCode, result, requestCode);
                        // A nonzero code shows no status toast and does not reload.
                        if (responseCode == 0) { // 0 为正常情况
                            if (isSuccess) {
                                // Reload from page 1 so the list shows the new status.
                                currentPage = 1;
                                total = 1;
                                initData(false, todayTime);
                            }
                            // The toast reports failure too, for example 拒单失败 when status is 2 and
                            // data is false.
                            showHttpResultHit(status, isSuccess);
                        }

                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int requestCode, OkHttpRequest request) throws Exception {
                        // The cast assumes the base parser returns a JSONObject.
                        JSONObject jsonFrom = (JSONObject) super.parseNetworkResponse(response, requestCode, request);
                        if (jsonFrom != null && jsonFrom.has("data")) {
                            try {
                                isSuccess = jsonFrom.getBoolean("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            isSuccess = false;
                        }

                        return isSuccess;
                    }
                });


    }

    //针对状态值，显示合适的提示语
    private void showHttpResultHit(int status, boolean isSuccess) {
        // Statuses not listed keep this default, so status 6 shows 请求成功 or 请求失败.
        String dishHintText = "请求";
        switch (status) {
            case 2:
                dishHintText = "拒单";
                break;
            case 3:
                dishHintText = "取消订单";
                break;
            case 12:
                dishHintText = "配送";
                break;
            case 13:
                dishHintText = "自行配送";
                break;
        }

        if (isSuccess) {
            CommonUtil.showToast(mContext, dishHintText + "成功");
        } else {
            CommonUtil.showToast(mContext, dishHintText + "失败");
        }

    }

    //总的查询入口
    public void initData(boolean isRequestTotal, String todayTime) {
        // The date is stored so later pages and reloads reuse it.
        this.todayTime = todayTime;
        if (takeOutAdapter != null)
            takeOutAdapter.refreshData(1, takeOutOrders);
        // true starts a fresh query at page 1 with an empty list; internal callers pass false
        // after resetting paging themselves.
        if (isRequestTotal) {
            currentPage = 1;
            total = 1;
            takeOutOrders.clear();
        }

        // Stops requests past the last page; with currentPage 4 and total 3 it only shows a toast.
        if (currentPage > total) {
            CommonUtil.showToast(mContext, "已经加载全部数据了");
            return;
        }

        String url = "https://m.wanxingrowth.com/";
        // Fixed page size of 10 orders.
        OkHttpUtils.get().baseUrl(url).url("Api/order/getPosOrderByCondition")
                .addParam("takeawayType", "" + selectQueryItem)
                .addParam("num", "10")
                .addParam("page", "" + currentPage)
                .addParam("orderDate", todayTime)
                .build()
                .execute(new OkHttpCallback() {
                    // Cleared only when the reply is not JSON or a field fails to parse.
                    boolean isSuccess = true;
                    // Parsed off the UI thread; applied to the shared list in onResponse.
                    boolean clearOrders = false;
                    // Stays null when the reply has no orderList, so nothing is appended.
                    List<TakeOutOrder> pageOrders = null;

                    @Override
                    public void onError(int statusCode, String result, int requestCode, OkHttpRequest okHttpRequest) {
                        super.onError(statusCode, result, requestCode, okHttpRequest);
                        if (result != null && result.length() >0){
                            CommonUtil.showToast(mContext, result);
                        }
                    }

                    @Override
                    public void onResponse(int responseCode, Object result, int requestCode) {
                        super.onResponse(responseCode, result, requestCode);
                        // Applied whatever the response code, using whatever the parse step kept.
                        if (clearOrders) {
                            takeOutOrders.clear();
                        }
                        if (pageOrders != null) {
                            takeOutOrders.addAll(pageOrders);
                        }
                        if (takeOutAdapter != null)
                            takeOutAdapter.refreshData(2, takeOutOrders);

                        if (responseCode == 0) // 0 为正常情况
                        {
                            if (!isSuccess) {
                                CommonUtil.showToast(mContext, "解析失败");
                            }
                        } else {
                            // Undoes the page advance from onLoadMore so the next scroll retries
                            // that page; page 1 is never lowered.
                            if (currentPage > 1)
                                currentPage -= 1;
                        }
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int i, OkHttpRequest request) throws Exception {
                        JSONObject jsonFrom = (JSONObject) super.parseNetworkResponse(response, i, request);
                        if (jsonFrom != null) {
                            try {
                                if (jsonFrom.has("page")) {
                                    // Server values replace the local paging state, which gates
                                    // both onLoadMore and the next initData.
                                    currentPage = jsonFrom.getInt("page");
                                }
                                if (jsonFrom.has("total")) {
                                    total = jsonFrom.getInt("total");
                                }
                                if (jsonFrom.has("orderList")) {
                                    // Page 1 replaces the list; later pages are appended. This
                                    // runs off the UI thread, so the result is kept here and
                                    // applied to the shared list in onResponse.
                                    clearOrders = currentPage == 1;
                                    pageOrders = TakeOutOrder.parseTakeOutOrder(false, selectQueryItem, jsonFrom.getJSONArray("orderList"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isSuccess = false;
                            }
                        } else {
                            isSuccess = false;
                        }
                        // The returned flag is the result object passed on; onResponse reads the
                        // fields instead.
                        return isSuccess;
                    }
                });

    }

    // 网口打印
    private void requestTakeOutPrint(TakeOutOrder takeOutOrders) {
        String url = "https://m.wanxingrowth.com/";
        // Only the order id is sent; printing is done on the server side.
        OkHttpUtils.get().baseUrl(url).url("Api/order/printTakeOutOrder")
                .addParam("oid", takeOutOrders.getOid())
                .build()
                .execute(new OkHttpCallback() {
                    boolean isSuccess = true;

                    @Override
                    public void onError(int statusCode, String result, int requestCode, OkHttpRequest okHttpRequest) {
                        super.onError(statusCode, result, requestCode, okHttpRequest);
                        if (result != null && result.length() >0) {
                            // Uses the application context, so the toast does not depend on the
                            // fragment's activity.
                            CommonUtil.showToast(MyApplication.getContext(), result);
                        }
                    }

                    @Override
                    public void onResponse(int responseCode, Object result, int requestCode) {
                        super.onResponse(responseCode, result, requestCode);
                        // The success toast needs both code 0 and data true; any other outcome
                        // shows nothing here.
                        if (responseCode == 0 && isSuccess) { // 0 为正常情况
                            CommonUtil.showToast(MyApplication.getContext(), "网口打印成功!");
                        }
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int i, OkHttpRequest request) throws Exception {
                        JSONObject jsonFrom = (JSONObject) super.parseNetworkResponse(response, i, request);
                        if (jsonFrom != null && jsonFrom.has("data")) {
                            try {
                                isSuccess = jsonFrom.getBoolean("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            isSuccess = false;
                        }
                        return isSuccess;
                    }
                });

    }

    private void gotoRefusalAndCancelOrderHint(int status, TakeOutOrder takeOutOrder) {
        // status picks the dialog mode: 1 leads to a refusal sent as type 2, 3 to a cancellation
        // sent as type 3, and any other value sends nothing.
        DFRefusalAndCancelOrderHint dfRefusalAndCancelOrderHint = DFRefusalAndCancelOrderHint.newInstance(status);
        dfRefusalAndCancelOrderHint.show(((Activity) mContext).getFragmentManager(), "DFRefusalAndCancelOrderHint");
        dfRefusalAndCancelOrderHint.setCallback(new DFRefusalAndCancelOrderHint.DFRefusalAndCancelOrderHintCallback() {
            @Override
            public void callback(String reason) {
                if (1 == status) {
                    //拒单
                    changeTakeOutOrderStatus(takeOutOrder, 2, reason, "");
                } else if (3 == status) {
                    //取消接单
                    changeTakeOutOrderStatus(takeOutOrder, 3, reason, "");
                }
            }
        });
    }

    public void addOrderTip(TakeOutOrder takeOutOrders, int tipAmount) {
        // Zero or negative tips and null orders send no request.
        if (tipAmount <= 0 || takeOutOrders == null) {
            return;
        }
        String url = "https://m.wanxingrowth.com/";
        OkHttpUtils.get().baseUrl(url).url("Api/order/addTip")
                .addParam("oid", takeOutOrders.getOid())
                .addParam("tips", tipAmount + "")
                .build()
                .execute(new OkHttpCallback() {
                    // Starts false, unlike the other callbacks, so only a reply whose data is true
                    // triggers the reload.
                    boolean isSuccess = false;

                    @Override
                    public void onError(int statusCode, String result, int requestCode, OkHttpRequest okHttpRequest) {
                        super.onError(statusCode, result, requestCode, okHttpRequest);
                        if (result != null && result.length() >0) {
                            CommonUtil.showToast(mContext, result);
                        }
                    }

                    @Override
                    public void onResponse(int responseCode, Object result, int requestCode) {
                        super.onResponse(responseCode, result, requestCode);
                        // Success reloads the list from page 1 and does not check the response
                        // code.
                        if (isSuccess) {
                            currentPage = 1;
                            total = 1;
                            initData(false, todayTime);
                        }
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int i, OkHttpRequest request) throws Exception {
                        JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, i, request);
                        if (jsonObject != null && jsonObject.has("data")) {
                            try {
                                isSuccess = jsonObject.getBoolean("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isSuccess = false;
                            }
                        } else {
                            isSuccess = false;
                        }

                        return isSuccess;
                    }
                });
    }
}
