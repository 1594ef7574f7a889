/*
 * Drives paged loading of print logs per status, plus the reprint, order lookup and ignore
 * actions, turning model callbacks into view updates. Two maps keyed by status (-1 to 3) track the
 * next page to request and the last known page count. Each successful page load stores the
 * server's page count and advances the next page by one. Reprint and ignore reload a list from
 * page one after success. removeView detaches the view, after which null-checked view calls are
 * skipped.
 */
package net.meldarix.app.shop.printlogtask.presenter;

import androidx.collection.SimpleArrayMap;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.PrinterLog;
import net.meldarix.app.shop.printlogtask.bean.PrintStatusRequestBean;
import net.meldarix.app.shop.printlogtask.contract.PrinterLogContract;
import net.meldarix.app.shop.printlogtask.model.PrinterLogModel;
import net.meldarix.app.shop.utils.CommonUtil;

public class PrinterLogPresenter implements PrinterLogContract.Presenter {
    private PrinterLogContract.View mPrinterLogView;
    //保存 当前的状态，及状态的总页数，默认 1
    private SimpleArrayMap<Integer, Integer> statusMaxNumPage = new SimpleArrayMap<>();

    //保存当前状态的，当前需要提交的 pageNumber (默认为 1)
    private SimpleArrayMap<Integer, Integer> statusCurrentNumPage = new SimpleArrayMap<>();

    /**
     * Public so the caller can set printerId or oid filters; this same instance is sent with every
     * optPrinterData request.
     */
    public PrintStatusRequestBean requestBean = new PrintStatusRequestBean();
    private PrinterLogModel mPrinterLogModel;

    public PrinterLogPresenter(PrinterLogContract.View mPrinterLogView) {
        this.mPrinterLogView = mPrinterLogView;
        mPrinterLogModel = new PrinterLogModel();
        initStatusPage();
    }

    /**
     * Resets every status to request page 1 with a page count of 1, so the next load is allowed.
     */
    private void initStatusPage() {
        statusMaxNumPage.put(-1, 1);
        statusMaxNumPage.put(0, 1);
        statusMaxNumPage.put(1, 1);
        statusMaxNumPage.put(2, 1);
        statusMaxNumPage.put(3, 1);

        statusCurrentNumPage.put(-1, 1);
        statusCurrentNumPage.put(0, 1);
        statusCurrentNumPage.put(1, 1);
        statusCurrentNumPage.put(2, 1);
        statusCurrentNumPage.put(3, 1);
    }

    /**
     * Sets the next page past the page count for every status. A following optPrinterData with a
     * type other than 1 then stops at once and reports load-more complete; type 1 resets it.
     */
    private void initStatusPageNOMore() {
        statusMaxNumPage.put(-1, 1);
        statusMaxNumPage.put(0, 1);
        statusMaxNumPage.put(1, 1);
        statusMaxNumPage.put(2, 1);
        statusMaxNumPage.put(3, 1);

        statusCurrentNumPage.put(-1, 2);
        statusCurrentNumPage.put(0, 2);
        statusCurrentNumPage.put(1, 2);
        statusCurrentNumPage.put(2, 2);
        statusCurrentNumPage.put(3, 2);
    }

    @Override
    public void optPrinterData(final int status, final int type) {
        // type 1 resets paging for every status, not only the requested one.
        if (type == 1) {
            initStatusPage();
        }
        // status must be one of the seeded keys -1 to 3; the maps hold no other entries, and these
        // values unbox to int.
        int currentNumPage = statusCurrentNumPage.get(status);
        int maxNumPage = statusMaxNumPage.get(status);
        // Trace with the server reporting 3 pages: requests go out for pages 1, 2 and 3. The next
        // page is then 4, which exceeds 3, so no request is sent.
        if ((currentNumPage > maxNumPage)) {//已无更多页时，通知加载完成
            mPrinterLogView.onLoadMoreComp(status, true);
            return;
        }
        if (mPrinterLogView != null) {
            mPrinterLogView.showLoadDialog(R.string.str_request_printer);
        }
        // Page size is fixed at 20.
        mPrinterLogModel.sendPrinterDataRequest(status, statusCurrentNumPage.get(status), 20, new PrinterLogContract.Model.PrinterDataCallBack() {
            @Override
            public void onSuccess(List<PrinterLog> printerLogs, SimpleArrayMap<Integer, Integer> tipMap, int pageNum) {
                if (mPrinterLogView != null) {
                    mPrinterLogView.dismissLoadDialog();
                    mPrinterLogView.setFragmentData(status, printerLogs, tipMap, type);
                    mPrinterLogView.onLoadMoreComp(status, false);
                }
                // Stored before the has-more check so the check compares against the fresh count.
                // After loading page 3 of 3, 3 < 3 is false, so the view is told there is no more.
                // A missing pageNum stores 0, which also ends paging.
                statusMaxNumPage.put(status, pageNum);
                if (mPrinterLogView != null) {
                    mPrinterLogView.haveMoreData(statusCurrentNumPage.get(status) < statusMaxNumPage.get(status), status);
                }
                // Advanced only on success; onFail leaves it unchanged, so the same page is
                // requested again next time.
                statusCurrentNumPage.put(status, statusCurrentNumPage.get(status) + 1);
            }

            @Override
            public void onFail(String msg) {
                if (mPrinterLogView != null) {
                    mPrinterLogView.dismissLoadDialog();
                    CommonUtil.showToast(msg);
                    mPrinterLogView.onLoadMoreComp(status, false);
                }
            }
        }, requestBean);
    }

    @Override
    public void optPrinterAgain(final PrinterLog printerLog, final int status) {
        if (mPrinterLogView != null) {
            mPrinterLogView.showLoadDialog(R.string.print_data);
        }
        mPrinterLogModel.sendPrinterAgainRequest(printerLog.getEid(), status, new PrinterLogContract.Model.PrinterAgainCallBack() {
            @Override
            public void onResult(boolean state) {
                if (mPrinterLogView != null) {
                    mPrinterLogView.dismissLoadDialog();
                }
                if (state) {
                    CommonUtil.showToast(R.string.check_print_suc);
                    // Only statuses 0 and 1 are reloaded after a reprint, starting again at page
                    // one.
                    if (status == 0 || status == 1) {
                        optPrinterData(status, 1);
                    }
                } else {
                    CommonUtil.showToast(R.string.check_print_f);
                }
                
            }
        });
    }

    @Override
    public void optPrinterByOid(String oid, final int status) {
        if (mPrinterLogView != null) {
            mPrinterLogView.showLoadDialog(R.string.str_request_printer);
        }
        // Blocks further paging for all statuses while order-lookup results are shown, until a
        // type 1 load resets it.
        initStatusPageNOMore();
        mPrinterLogModel.sendPrinterByOidRequest(oid, status, new PrinterLogContract.Model.PrinterByOidCallBack() {
            @Override
            public void onSuccess(List<PrinterLog> printerLogs) {
                if (mPrinterLogView != null) {
                    mPrinterLogView.dismissLoadDialog();
                    // An order lookup brings no tip counts, so tipMap is null, and type 1 is
                    // passed.
                    mPrinterLogView.setFragmentData(status, printerLogs, null, 1);
                }
            }

            @Override
            public void onFail(String msg) {
                if (mPrinterLogView != null) {
                    mPrinterLogView.dismissLoadDialog();
                    CommonUtil.showToast(msg);
                }
            }
        });
    }

    @Override
    public void optIgnore(PrinterLog printerLog) {
        if (mPrinterLogView != null) {
            mPrinterLogView.showLoadDialog(R.string.neting);
        }
        mPrinterLogModel.sendPrinterIgnoreRequest(printerLog.getEid(), new PrinterLogContract.Model.PrinterAgainCallBack() {
            @Override
            public void onResult(boolean state) {
                if (mPrinterLogView != null) {
                    mPrinterLogView.dismissLoadDialog();
                }
                if (state) {
                    // After a successful ignore, the status 1 list is reloaded from page one.
                    optPrinterData(1, 1);
                    CommonUtil.showToast(R.string.str_ignore_success);
                } else {
                    CommonUtil.showToast(R.string.str_ignore_fail);
                }
            }
        });
    }

    @Override
    public void removeView() {
        // Later callbacks skip the null-checked view calls, but the toasts in optPrinterAgain and
        // optIgnore still show.
        mPrinterLogView = null;
    }

    @Override
    public void start() {

    }
}
