/*
 * Shows print log records in five status tabs. Each tab is a PrinterStatusFragment on a paging
 * view, and a presenter loads the records and calls back through the contract view methods. Status
 * codes 1, -1, 0, 2 and 3 map to page positions 0 to 4, and every switch here relies on that
 * mapping. A tab click selects the page, asks the presenter for a fresh load (second argument 1),
 * and records the status in currentPrinterStatus. The search dialog and the search bar later reuse
 * that status. A separate request fetches the printer list into printListBean and then hands it to
 * the search dialog.
 */
package net.meldarix.app.shop.printlogtask.view;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.dialogs.PrintLogSearchDialog;
import net.meldarix.app.shop.entity.PrinterLog;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.printlogtask.adapter.PrinterFragmentAdapter;
import net.meldarix.app.shop.printlogtask.bean.PrintListBean;
import net.meldarix.app.shop.printlogtask.contract.PrinterLogContract;
import net.meldarix.app.shop.printlogtask.presenter.PrinterLogPresenter;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.CustomViewPager;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the tab rows, the search-bar back icon and the search button.
 * It also serves as the view the presenter reports to.
 */
public class PrinterLogActivity extends BaseActivity implements View.OnClickListener, PrinterLogContract.View {

    private TitleView tv_title;
    private CustomViewPager vp_package;
    private TextView tab_no, tab_ing, tab_ed, tab_err;
    private View bar_no, bar_ing, bar_ed, bar_err;
    private View icon_no, icon_err, icon_ing, icon_ed;
    private RelativeLayout rl_err, rl_ed, rl_no, rl_ing;
    private LinearLayout tab;
    private TextView tv_err_tip, mErrorHintTv;

    /**
     * One fragment per status. Each is created in initViewData and is the target of every mode
     * switch below.
     */
    PrinterStatusFragment printerStatusFragmentErr;
    PrinterStatusFragment printerStatusFragmentIgnore;
    PrinterStatusFragment printerStatusFragmentNo, printerStatusFragmentIng, printerStatusFragmentEd;

    private View icon_ignore;
    private TextView tab_ignore;
    private View bar_ignore;
    private RelativeLayout rl_ignore;

    private LinearLayout rl_printer_search;
    private ImageView iv_printer_back;
    private EditText et_printer_search;
    private TextView tv_search;
    //  当前处于那个层级
    private int currentPrinterStatus = 1;
    /**
     * Created in initView, so any code that touches it, including the printer-list callback, must
     * run after initView.
     */
    private PrintLogSearchDialog searchDialog;
    /**
     * Filled by the printer-list response in back(); it stays null until then and is set back to
     * null on failure.
     */
    private PrintListBean printListBean;
    /**
     * Created before initView and initViewData because initViewData already asks it for data.
     */
    private PrinterLogPresenter mPrinterLogPresenter;

    /**
     * The order of steps matters. The presenter must exist before initViewData requests the first
     * page. The dialog must exist before requestPrintList's callback uses it. setIconShow with all
     * zeros hides every badge until real counts arrive in setFragmentData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_log);
        mPrinterLogPresenter = new PrinterLogPresenter(this);
        initView();
        initViewData();
        setIconShow(0, 0, 0, 0, 0);
        requestPrintList();
    }

    private void initView() {
        tv_title = findViewById(com.wanxingrowth.pos.R.id.tv_title);
        vp_package = findViewById(R.id.vp_package);

        tab_err = findViewById(R.id.tab_err);
        bar_err = findViewById(R.id.bar_err);
        icon_err = findViewById(R.id.icon_err);
        rl_err = findViewById(R.id.rl_err);

        tab_no = findViewById(R.id.tab_no);
        bar_no = findViewById(R.id.bar_no);
        icon_no = findViewById(R.id.icon_no);
        rl_no = findViewById(R.id.rl_no);

        tab_ing = findViewById(R.id.tab_ing);
        bar_ing = findViewById(R.id.bar_ing);
        icon_ing = findViewById(R.id.icon_ing);
        rl_ing = findViewById(R.id.rl_ing);

        tab_ed = findViewById(R.id.tab_ed);
        bar_ed = findViewById(R.id.bar_ed);
        icon_ed = findViewById(R.id.icon_ed);
        rl_ed = findViewById(R.id.rl_ed);


        tab = findViewById(R.id.tab);
        tv_err_tip = findViewById(R.id.tv_err_tip);
        mErrorHintTv = findViewById(R.id.error_hint_tv);


        bar_ignore = findViewById(R.id.bar_ignore);
        icon_ignore = findViewById(R.id.icon_ignore);
        rl_ignore = findViewById(R.id.rl_ignore);
        tab_ignore = findViewById(R.id.tab_ignore);


        rl_printer_search = findViewById(R.id.rl_printer_err);
        iv_printer_back = findViewById(R.id.iv_printer_back);
        et_printer_search = findViewById(R.id.et_printer_search);
        tv_search = findViewById(com.wanxingrowth.pos.R.id.tv_search);

        // Top padding equal to the status bar height keeps the search bar below the system status
        // bar. The bar starts hidden.
        rl_printer_search.setPadding(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        rl_printer_search.setVisibility(View.GONE);

        // All seven clickable views share the single onClick switch below.
        rl_ed.setOnClickListener(this);
        rl_err.setOnClickListener(this);
        rl_ing.setOnClickListener(this);
        rl_no.setOnClickListener(this);
        rl_ignore.setOnClickListener(this);
        iv_printer_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);

        searchDialog = new PrintLogSearchDialog(this);
    }

    private void initViewData() {
        tv_title.setTitleText(getString(R.string.str_print_log));
        tv_title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Filter icon on the title's right side. setSelectItem later shows or hides it per tab.
        tv_title.setRightImage1(true, R.drawable.icon_choose);
        tv_title.setRightImage1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog opens only while the search bar is hidden.
                if (rl_printer_search.getVisibility() == View.GONE) {
                    // Click listeners already run on the UI thread, so runOnUiThread executes this
                    // runnable at once.
                    PrinterLogActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The confirm listener is replaced on every open. It reads
                            // currentPrinterStatus when confirm is pressed, so it reloads
                            // whichever tab is current at that moment.
                            searchDialog.setOnConfirmClickListener(new PrintLogSearchDialog.OnConfirm() {
                                @Override
                                public void onConfirm() {
                                    mPrinterLogPresenter.optPrinterData(currentPrinterStatus, 1);
                                }
                            });
                            searchDialog.showDialog();
                        }
                    });
                }
            }
        });

        // The order of addition fixes the page positions: err(1) is 0, no(-1) is 1, ing(0) is 2,
        // ed(2) is 3, ignore(3) is 4. setSelectItem and onClick use the same positions. Each
        // fragment gets its own callback instance and passes its type back through it.
        List<PrinterStatusFragment> printerStatusFragments = new ArrayList<>();
        printerStatusFragmentErr = new PrinterStatusFragment();
        printerStatusFragmentErr.setType(1);
        printerStatusFragments.add(printerStatusFragmentErr);
        printerStatusFragmentErr.setPrinterFragmentCallBack(new ImpPrinterFragmentCallBack());

        printerStatusFragmentNo = new PrinterStatusFragment();
        printerStatusFragmentNo.setType(-1);
        printerStatusFragments.add(printerStatusFragmentNo);
        printerStatusFragmentNo.setPrinterFragmentCallBack(new ImpPrinterFragmentCallBack());
        printerStatusFragmentIng = new PrinterStatusFragment();
        printerStatusFragmentIng.setType(0);
        printerStatusFragments.add(printerStatusFragmentIng);
        printerStatusFragmentIng.setPrinterFragmentCallBack(new ImpPrinterFragmentCallBack());

        printerStatusFragmentEd = new PrinterStatusFragment();
        printerStatusFragmentEd.setType(2);
        printerStatusFragments.add(printerStatusFragmentEd);
        printerStatusFragmentEd.setPrinterFragmentCallBack(new ImpPrinterFragmentCallBack());

        printerStatusFragmentIgnore = new PrinterStatusFragment();
        printerStatusFragmentIgnore.setType(3);
        printerStatusFragments.add(printerStatusFragmentIgnore);
        printerStatusFragmentIgnore.setPrinterFragmentCallBack(new ImpPrinterFragmentCallBack());

        PrinterFragmentAdapter printerFragmentAdapter = new PrinterFragmentAdapter(getSupportFragmentManager(), printerStatusFragments);
        vp_package.setAdapter(printerFragmentAdapter);
        // Start on page 0 and load status 1. This matches the initial currentPrinterStatus of 1.
        vp_package.setCurrentItem(0);
        setSelectItem(0);
        mPrinterLogPresenter.optPrinterData(1, 1);
    }

    /**
     * Routes the presenter's load-more completion to the fragment whose status equals mode.
     * Unknown modes are ignored.
     */
    @Override
    public void onLoadMoreComp(int mode, boolean close) {
        switch (mode) {
            case 1:
                printerStatusFragmentErr.closeLoadMoreView(close);
                break;
            case -1:
                printerStatusFragmentNo.closeLoadMoreView(close);
                break;
            case 0:
                printerStatusFragmentIng.closeLoadMoreView(close);
                break;
            case 2:
                printerStatusFragmentEd.closeLoadMoreView(close);
                break;
            case 3:
                printerStatusFragmentIgnore.closeLoadMoreView(close);
                break;
            default:
                break;
        }

    }

    /**
     * Tells the fragment for mode whether more pages exist. Unknown modes are ignored, as in
     * onLoadMoreComp.
     */
    @Override
    public void haveMoreData(boolean flag, int mode) {
        switch (mode) {
            case 1:
                printerStatusFragmentErr.haveMoreData(flag);
                break;
            case -1:
                printerStatusFragmentNo.haveMoreData(flag);
                break;
            case 0:
                printerStatusFragmentIng.haveMoreData(flag);
                break;
            case 2:
                printerStatusFragmentEd.haveMoreData(flag);
                break;
            case 3:
                printerStatusFragmentIgnore.haveMoreData(flag);
                break;
            default:
                break;
        }
    }


    /**
     * Each tab case does the same steps. It shows the error hint only for the rl_err tab, then
     * highlights the tab, pages the view, requests a fresh load and stores the status.
     * setSelectItem also closes the search bar and clears its text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_err:
                CommonUtil.setShowModel(mErrorHintTv, View.VISIBLE);
                setSelectItem(0);
                vp_package.setCurrentItem(0);
                mPrinterLogPresenter.optPrinterData(1, 1);
                currentPrinterStatus = 1;
                break;
            case R.id.rl_no:
                CommonUtil.setShowModel(mErrorHintTv, View.GONE);
                setSelectItem(1);
                vp_package.setCurrentItem(1);
                mPrinterLogPresenter.optPrinterData(-1, 1);
                currentPrinterStatus = -1;
                break;
            case R.id.rl_ing:
                CommonUtil.setShowModel(mErrorHintTv, View.GONE);
                setSelectItem(2);
                vp_package.setCurrentItem(2);
                mPrinterLogPresenter.optPrinterData(0, 1);
                currentPrinterStatus = 0;
                break;
            case R.id.rl_ed:
                CommonUtil.setShowModel(mErrorHintTv, View.GONE);
                setSelectItem(3);
                vp_package.setCurrentItem(3);
                mPrinterLogPresenter.optPrinterData(2, 1);
                currentPrinterStatus = 2;
                break;
            case R.id.rl_ignore:
                CommonUtil.setShowModel(mErrorHintTv, View.GONE);
                setSelectItem(4);
                vp_package.setCurrentItem(4);
                mPrinterLogPresenter.optPrinterData(3, 1);
                currentPrinterStatus = 3;
                break;
            // Closing the search bar restores the title, slides the bar up 100 pixels over 500 ms
            // and hides it at once. It then reloads the current tab without a search filter and
            // clears the typed text.
            case R.id.iv_printer_back:
                tv_title.setVisibility(View.VISIBLE);
                Animation mHiddenAction = new TranslateAnimation(
                        0.0f, 0.0f,
                        0.0f, -100.0f);
                mHiddenAction.setDuration(500);
                rl_printer_search.startAnimation(mHiddenAction);
                rl_printer_search.setVisibility(View.GONE);
                mPrinterLogPresenter.optPrinterData(currentPrinterStatus, 1);
                et_printer_search.setText("");
                break;
            case com.wanxingrowth.pos.R.id.tv_search:
                // A non-empty, trimmed order id is searched within the current status. Empty input
                // only shows a toast.
                String oid = et_printer_search.getText().toString().trim();
                if (oid != null && !oid.equals("")) {
                    mPrinterLogPresenter.optPrinterByOid(oid, currentPrinterStatus);
                } else {
                    CommonUtil.showToast("订单号不正确！");
                }
                break;

        }
    }

    /**
     * Called by the presenter with the records for one status. opt is 1 for a fresh load and 2 for
     * load-more, matching the callback below.
     */
    @Override
    public void setFragmentData(int mode, List<PrinterLog> printerLogList, SimpleArrayMap<Integer, Integer> printCount, int opt) {
        // The stale-record tip is checked only on a fresh load of status -1. An empty or null list
        // hides the tip. Otherwise the server time is compared with the first record's create
        // time. Example: server 1000 and create 900 give 100, which is above 60, so the tip shows.
        // A difference of 60 or less leaves the tip as it was. Parsing failures are logged and
        // also leave it unchanged.
        if (opt == 1 && mode == -1) {
            if (printerLogList != null && printerLogList.size() != 0) {
                try {
                    long serverTime = CommonUtil.getServerTime();
                    long createTime = Long.parseLong("0" + printerLogList.get(0).getCreateTime());
                    long timeCha = serverTime - createTime;
                    if (timeCha > 60L) {
                        tv_err_tip.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    CommonUtil.debug("err", "=====错误=====" + e.getMessage());
                }
            } else {
                tv_err_tip.setVisibility(View.GONE);
            }
        }

        // Badges use only the counts for statuses 1, -1 and 0. The ed and ignore badges always get
        // 0, so they stay hidden.
        if (printCount != null) {
            this.setIconShow(printCount.get(1), printCount.get(-1), printCount.get(0), 0, 0);
        }

        // The list and opt go to the fragment matching mode, so the fragment can decide between
        // replacing and appending. Unknown modes are dropped.
        switch (mode) {
            case 1:
                printerStatusFragmentErr.refreshAdapterData(printerLogList, opt);
                break;
            case -1:
                printerStatusFragmentNo.refreshAdapterData(printerLogList, opt);
                break;
            case 0:
                printerStatusFragmentIng.refreshAdapterData(printerLogList, opt);
                break;
            case 2:
                printerStatusFragmentEd.refreshAdapterData(printerLogList, opt);
                break;
            case 3:
                printerStatusFragmentIgnore.refreshAdapterData(printerLogList, opt);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tab at position with color 00A0E9 and shows only its underline bar. Every
     * other tab gets color 595757 with its bar hidden. Every branch first closes the search bar.
     * The filter icon is hidden only at position 1 (status -1). Positions outside 0 to 4 change
     * nothing.
     */
    private void setSelectItem(int position) {
        if (position == 0) {
            hideSearch();
            tv_title.setRightImage1(true, R.drawable.icon_choose);
            tab_err.setTextColor(getResources().getColor(R.color.color_00A0E9));
            tab_no.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ing.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ed.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ignore.setTextColor(getResources().getColor(R.color.color_595757));

            bar_err.setVisibility(View.VISIBLE);
            bar_no.setVisibility(View.GONE);
            bar_ing.setVisibility(View.GONE);
            bar_ed.setVisibility(View.GONE);
            bar_ignore.setVisibility(View.GONE);
        } else if (position == 1) {
            hideSearch();
            tv_title.setRightImage1(false, R.drawable.icon_choose);
            tab_err.setTextColor(getResources().getColor(R.color.color_595757));
            tab_no.setTextColor(getResources().getColor(R.color.color_00A0E9));
            tab_ing.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ed.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ignore.setTextColor(getResources().getColor(R.color.color_595757));

            bar_err.setVisibility(View.GONE);
            bar_no.setVisibility(View.VISIBLE);
            bar_ing.setVisibility(View.GONE);
            bar_ed.setVisibility(View.GONE);
            bar_ignore.setVisibility(View.GONE);
        } else if (position == 2) {
            hideSearch();
            tv_title.setRightImage1(true, R.drawable.icon_choose);
            tab_err.setTextColor(getResources().getColor(R.color.color_595757));
            tab_no.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ing.setTextColor(getResources().getColor(R.color.color_00A0E9));
            tab_ed.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ignore.setTextColor(getResources().getColor(R.color.color_595757));

            bar_err.setVisibility(View.GONE);
            bar_no.setVisibility(View.GONE);
            bar_ing.setVisibility(View.VISIBLE);
            bar_ed.setVisibility(View.GONE);
            bar_ignore.setVisibility(View.GONE);
        } else if (position == 3) {
            hideSearch();
            tv_title.setRightImage1(true, R.drawable.icon_choose);
            tab_err.setTextColor(getResources().getColor(R.color.color_595757));
            tab_no.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ing.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ed.setTextColor(getResources().getColor(R.color.color_00A0E9));
            tab_ignore.setTextColor(getResources().getColor(R.color.color_595757));

            bar_err.setVisibility(View.GONE);
            bar_no.setVisibility(View.GONE);
            bar_ing.setVisibility(View.GONE);
            bar_ed.setVisibility(View.VISIBLE);
            bar_ignore.setVisibility(View.GONE);
        } else if (position == 4) {
            hideSearch();
            tv_title.setRightImage1(true, R.drawable.icon_choose);
            tab_err.setTextColor(getResources().getColor(R.color.color_595757));
            tab_no.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ing.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ed.setTextColor(getResources().getColor(R.color.color_595757));
            tab_ignore.setTextColor(getResources().getColor(R.color.color_00A0E9));

            bar_err.setVisibility(View.GONE);
            bar_no.setVisibility(View.GONE);
            bar_ing.setVisibility(View.GONE);
            bar_ed.setVisibility(View.GONE);
            bar_ignore.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Forwards fragment actions to the presenter. Load-more passes 2 and refresh passes 1 as the
     * second argument, and each call carries the fragment's own type.
     */
    public class ImpPrinterFragmentCallBack implements PrinterStatusFragment.PrinterFragmentCallBack {
        @Override
        public void onLoadMore(int type) {
            mPrinterLogPresenter.optPrinterData(type, 2);
        }

        @Override
        public void onPrintAgain(PrinterLog printerLog, int type) {
            mPrinterLogPresenter.optPrinterAgain(printerLog, type);
        }

        @Override
        public void onIgnore(PrinterLog printerLog) {
            mPrinterLogPresenter.optIgnore(printerLog);
        }

        @Override
        public void onRefresh(int type) {
            mPrinterLogPresenter.optPrinterData(type, 1);
        }
    }


    /**
     * Does nothing if the bar is already hidden. Unlike the back icon in onClick, it does not
     * reload data; callers such as onClick request their own load afterwards.
     */
    private void hideSearch() {
        if (rl_printer_search.getVisibility() == View.GONE) {
            return;
        }
        tv_title.setVisibility(View.VISIBLE);
        Animation mHiddenAction = new TranslateAnimation(
                0.0f, 0.0f,
                0.0f, -100.0f);
        mHiddenAction.setDuration(500);
        rl_printer_search.startAnimation(mHiddenAction);
        rl_printer_search.setVisibility(View.GONE);

        et_printer_search.setText("");
    }

    /**
     * 图标显示
     */
    private void setIconShow(int countError, int countNew, int countIng, int countEd, int countIgnore) {

        // Each badge shows for any non-zero count, negative ones included, and hides only at
        // exactly 0.
        if (countError == 0) {
            icon_err.setVisibility(View.GONE);
        } else {
            icon_err.setVisibility(View.VISIBLE);
        }

        if (countNew == 0) {
            icon_no.setVisibility(View.GONE);
        } else {
            icon_no.setVisibility(View.VISIBLE);
        }

        if (countIng == 0) {
            icon_ing.setVisibility(View.GONE);
        } else {
            icon_ing.setVisibility(View.VISIBLE);
        }

        if (countEd == 0) {
            icon_ed.setVisibility(View.GONE);
        } else {
            icon_ed.setVisibility(View.VISIBLE);
        }

        if (countIgnore == 0) {
            icon_ignore.setVisibility(View.GONE);
        } else {
            icon_ignore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both dialog methods delegate to the shared LoadDialogUtil instance, so showing and
     * dismissing always act on the same dialog.
     */
    @Override
    public void showLoadDialog(int type) {
        LoadDialogUtil.getInstance().showLoadDialog(this, type);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }


    /**
     * 获取打印机列表
     */
    private void requestPrintList() {
        // On success, updateUI gives the dialog whatever printListBean holds at that moment, plus
        // the presenter's request bean. If back() has not stored a bean, the dialog gets null.
        RequestCollection.PrintList(new HttpCallBack() {
            @Override
            public void updateUI(int requestCode, String errorMessage) {
                if (requestCode == 0) {
                    searchDialog.setListBean(printListBean);
                    searchDialog.setRequestBean(mPrinterLogPresenter.requestBean);
                } else {
                    // On failure, any earlier bean is cleared and the server message is shown in a
                    // toast.
                    printListBean = null;
                    CommonUtil.showToast("获取打印机列表失败：" + errorMessage);
                }
            }

            @Override
            public void back(JSONObject jsonObject, String msg) {
                if (jsonObject != null) {
                    // Gson maps the whole response object onto PrintListBean. A null object leaves
                    // the previous value in place.
                    printListBean = new Gson().fromJson(jsonObject.toString(), PrintListBean.class);
                }
            }
        });
    }
}
