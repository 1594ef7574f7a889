/*
 * Shows printer log entries in a swipe-menu list whose row actions depend on an integer type, and
 * reports user actions back to a host through PrinterFragmentCallBack. setType must be called
 * before onActivityCreated, because that is where the adapter is built and the swipe menu is
 * wired, and both read type and the titles. The host pushes pages in through refreshAdapterData,
 * and pull-down and pull-up gestures are forwarded to the callback as onRefresh and onLoadMore.
 * The footer is managed through the handler messages, closeLoadMoreView and haveMoreData.
 * printerLogs is the list handed to the adapter, and row positions index into it.
 */
package net.meldarix.app.shop.printlogtask.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.PrinterLog;
import net.meldarix.app.shop.printlogtask.adapter.PrinterAdapter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.listview.SwipeMenu;
import net.meldarix.app.shop.widget.listview.SwipeMenuCreator;
import net.meldarix.app.shop.widget.listview.SwipeMenuItem;
import net.meldarix.app.shop.widget.listview.SwipeMenuListView;

public class PrinterStatusFragment extends Fragment {
    private SwipeMenuListView printer_list;
    /**
     * what codes that the handler below switches on; MESSAGE_REMOVE_DELAY has no case there.
     */
    private final int MESSAGE_UP_MOVE = 1;
    private final int MESSAGE_STOP_MOVE = 2;
    private final int MESSAGE_REMOVE_FOOTER = 3;
    private final int MESSAGE_REMOVE_DELAY = 4;
    private TextView footerText;
    private Context mContext;
    private int type;
    private TextView tv_no_data;
    private String title1;
    private String title2;
    private String title3;
    private PrinterAdapter printerAdapter;

    /**
     * Picks the swipe-menu titles. title1 labels the item that opens the detail dialog, title2
     * labels the print-again item, and title3 labels the ignore item. Types -1, 0, 3 and any
     * unknown value share one set of titles. Type 2 uses a different second title, and only type 1
     * gets a non-empty title3.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case -1:
                title1 = "查看详情";
                title2 = "补打";
                title3 = "";
                break;
            case 0:
                title1 = "查看详情";
                title2 = "补打";
                title3 = "";
                break;
            case 1:
                title1 = "查看详情";
                title2 = "补打";
                title3 = "忽略";
                break;
            case 2:
                title1 = "查看详情";
                title2 = "重打";
                title3 = "";
                break;
            case 3:
                title1 = "查看详情";
                title2 = "补打";
                title3 = "";
                break;
            default:
                title1 = "查看详情";
                title2 = "补打";
                title3 = "";
                break;
        }

    }

    //1 清空后重新加载，其他值追加数据
    public void refreshAdapterData(List<PrinterLog> datas, int type) {
        CommonUtil.debug("1--", "====refreshAdapterData====");
        // The adapter is created in onActivityCreated, so rows passed in before then are dropped
        // rather than queued.
        if (printerAdapter == null) return;
        // A type of 1 replaces the rows and any other value appends them. Example: with 20 rows
        // shown, a call with type 1 and 10 rows leaves 10, and a call with type 2 and 10 rows
        // leaves 30.
        if (type == 1) {
            printerLogs.clear();
            printerAdapter.refreshData(printerLogs);
        }
        printerLogs.addAll(datas);
        if (printerAdapter != null)
            printerAdapter.refreshData(printerLogs);
        // Swaps the empty-state text and the list so that exactly one of them is visible, based on
        // the merged row count.
        if (printerLogs != null && printerLogs.size() != 0) {
            tv_no_data.setVisibility(View.GONE);
            printer_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            printer_list.setVisibility(View.GONE);
        }

    }

    /**
     * When haveMoreData is false, the footer is removed at once through the handler. When it is
     * true, the footer first shows the no-more-data text and is removed after a 1000 ms delay, and
     * only if some footer is still attached.
     */
    public void closeLoadMoreView(boolean haveMoreData) {
        if (handler == null) return;
        if (!haveMoreData) {
            handler.sendEmptyMessage(MESSAGE_REMOVE_FOOTER);
        } else {
            footerText.setText("没有更多数据");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (printer_list != null && printer_list.getFooterViewsCount() > 0) {
                        printer_list.removeFooterView(footerText);
                    }
                }
            }, 1000);
        }
    }

    /**
     * The host's hooks. The type passed back is the one this fragment was configured with, so a
     * single host can tell several instances apart.
     */
    interface PrinterFragmentCallBack {
        void onRefresh(int type);

        void onLoadMore(int type);

        void onIgnore(PrinterLog printerLog);

        void onPrintAgain(PrinterLog printerLog, int type);
    }

    /**
     * Every use is null-checked, so if no callback is set, refresh, load-more, ignore and
     * print-again do nothing.
     */
    private PrinterFragmentCallBack printerFragmentCallBack;

    public void setPrinterFragmentCallBack(PrinterFragmentCallBack printerFragmentCallBack) {
        this.printerFragmentCallBack = printerFragmentCallBack;
    }

    private List<PrinterLog> printerLogs = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.debug("1--", "====onCreate====");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CommonUtil.debug("1--", "====onCreateView====");
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_printer_status, container, false);
        // The footer is built in code, full width and 50dp high. It is only attached to the list
        // when the handler receives MESSAGE_UP_MOVE.
        footerText = new TextView(mContext);
        footerText.setTextColor(mContext.getResources().getColor(R.color.color_595757));
        footerText.setGravity(Gravity.CENTER);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(mContext, 50));
        footerText.setLayoutParams(layoutParams);
        printer_list = view.findViewById(R.id.printer_list);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        // Both pull gestures start enabled; haveMoreData can switch pull-up off later.
        printer_list.setPullDownRefresh(true);
        printer_list.setPullUpRefresh(true);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtil.debug("1--", "====onActivityCreated====");
        // The adapter captures type at this moment, so calling setType afterwards changes the menu
        // but not the adapter.
        printerAdapter = new PrinterAdapter(printerLogs, mContext, type);
        printer_list.setAdapter(printerAdapter);
        if (printerLogs != null && printerLogs.size() != 0) {
            tv_no_data.setVisibility(View.GONE);
            printer_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            printer_list.setVisibility(View.GONE);
        }
        // 创建侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                // Menu items are added in a fixed order, and the click listener maps position
                // index back to action by that order. For type 1 the order is ignore at 0, detail
                // at 1 and print-again at 2. For other types it is detail at 0, then print-again
                // at 1 when it is added.
                SwipeMenuItem deleteItem5 = new SwipeMenuItem(mContext);// 创建菜单
                deleteItem5.setBackgroundColor(R.color.color_C8C9CA);
                deleteItem5.setWidth(CommonUtil.dp2px(mContext, 45));
                deleteItem5.setHeight(CommonUtil.dp2px(mContext, 145));
                deleteItem5.setTitle(title3);
                deleteItem5.setTitleSize(16);
                deleteItem5.setTitleColor(Color.WHITE);
                if (type == 1) {
                    menu.addMenuItem(deleteItem5);
                }

                SwipeMenuItem deleteItem4 = new SwipeMenuItem(mContext);// 创建菜单
                deleteItem4.setBackgroundColor(R.color.color_B5B5B6);
                deleteItem4.setWidth(CommonUtil.dp2px(mContext, 45));
                deleteItem4.setHeight(CommonUtil.dp2px(mContext, 145));
                deleteItem4.setTitle(title1);
                deleteItem4.setTitleSize(16);
                deleteItem4.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem4);


                SwipeMenuItem deleteItem3 = new SwipeMenuItem(mContext);// 创建菜单
                deleteItem3.setBackgroundColor(R.color.color_FF9800);
                deleteItem3.setWidth(CommonUtil.dp2px(mContext, 45));
                deleteItem3.setHeight(CommonUtil.dp2px(mContext, 145));
                deleteItem3.setTitle(title2);
                deleteItem3.setTitleSize(16);
                deleteItem3.setTitleColor(Color.WHITE);
                // Type 0 gets the print-again item only on rows whose log is an exception. Types
                // -1 and unknown values never get it, so their menu holds only the detail item.
                if (type == 3 || type == 1 || type == 2) {
                    menu.addMenuItem(deleteItem3);
                } else if (type == 0) {
                    if (printerLogs.get(position).isException()) {
                        menu.addMenuItem(deleteItem3);
                    }
                }


            }
        };
        printer_list.setMenuCreator(creator);
        printer_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // These index cases must stay in step with the add order in the creator. Inserting
                // or reordering an item there shifts every action.
                if (type == 1) {
                    switch (index) {
                        case 0:
                            if (printerFragmentCallBack != null)
                                printerFragmentCallBack.onIgnore(printerLogs.get(position));
                            break;
                        case 1:
                            PrinterOrderDetail printerOrderDetail = new PrinterOrderDetail();
                            // Opens the detail dialog with the row's raw print data as its second
                            // argument.
                            printerOrderDetail.show(getFragmentManager(), printerLogs.get(position).getPrintData());
                            break;
                        case 2:
                            if (printerFragmentCallBack != null)
                                printerFragmentCallBack.onPrintAgain(printerLogs.get(position), type);
                            break;
                    }
                } else {

                    switch (index) {
                        case 0:
                            PrinterOrderDetail printerOrderDetail = new PrinterOrderDetail();
                            printerOrderDetail.show(getFragmentManager(), printerLogs.get(position).getPrintData());
                            break;
                        case 1:
                            // For type 0 the exception check is repeated so that it matches the
                            // menu built for that row, and only exception rows trigger
                            // print-again.
                            if (type == 3 || type == 2) {
                                if (printerFragmentCallBack != null)
                                    printerFragmentCallBack.onPrintAgain(printerLogs.get(position), type);
                            } else if (type == 0) {
                                if (printerLogs.get(position).isException()) {
                                    if (printerFragmentCallBack != null)
                                        printerFragmentCallBack.onPrintAgain(printerLogs.get(position), type);
                                }
                            }
                            break;
                    }
                }
            }
        });

        // Only the two pull gestures do anything; they forward to the host with this fragment's
        // type. The swipe start, end and click hooks are left empty.
        printer_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onPullDownRefresh() {
                if (printerFragmentCallBack != null)
                    printerFragmentCallBack.onRefresh(type);
            }

            @Override
            public void onPullUpRefresh() {
                if (printerFragmentCallBack != null)
                    printerFragmentCallBack.onLoadMore(type);
            }


            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {


            }

            @Override
            public void onSwipeOnClick(int position) {

            }
        });

    }

    /**
     * Turns pull-up loading on or off. It uses printer_list directly, so it depends on
     * onCreateView having run.
     */
    public void haveMoreData(boolean hasNext) {
        printer_list.setPullUpRefresh(hasNext);
    }

    /**
     * Footer state machine run on the thread that created the handler. Pulling up attaches the
     * footer with a release prompt, stopping switches it to a loading text, and removing it
     * detaches it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // addFooterView runs on every up-move message. The removal cases only check that
                // some footer is present.
                case MESSAGE_UP_MOVE:
                    footerText.setText("松开立即刷新");
                    printer_list.addFooterView(footerText);
                    break;
                case MESSAGE_STOP_MOVE:
                    footerText.setText("正在加载更多数据...");
                    break;
                case MESSAGE_REMOVE_FOOTER:
                    // The count check keeps removal from being attempted when nothing is attached,
                    // for example when both the immediate and the delayed removal paths fire.
                    if (printer_list != null && printer_list.getFooterViewsCount() > 0) {
                        printer_list.removeFooterView(footerText);
                    }
                    break;
            }
        }
    };

}
