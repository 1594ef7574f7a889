/*
 * Declares the model, view and presenter roles for the print-log screen. The presenter's opt
 * methods call the matching model requests, and the model answers through the nested callbacks,
 * which the presenter turns into view calls. The reprint and ignore requests share
 * PrinterAgainCallBack, which reports a single boolean.
 */
package net.meldarix.app.shop.printlogtask.contract;

import androidx.collection.SimpleArrayMap;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.PrinterLog;
import net.meldarix.app.shop.printlogtask.bean.PrintStatusRequestBean;

public interface PrinterLogContract {
    interface Model {
        //分页数据请求
        void sendPrinterDataRequest(int status, int page, int num, PrinterDataCallBack printerLogCallBack, PrintStatusRequestBean requestBean);
        interface PrinterDataCallBack {
            /**
             * tipMap maps a status to a count, and pageNum is the total page count for that
             * status, which the presenter stores as its last page.
             */
            void onSuccess(List<PrinterLog> printerLogs, SimpleArrayMap<Integer, Integer> tipMap, int pageNum);
            void onFail(String msg);
        }

        //补打请求
        void sendPrinterAgainRequest(String eid, int status, PrinterAgainCallBack printerAgainCallBack);
        interface PrinterAgainCallBack {
            /**
             * 请求返回结果
             * @param state 请求操作状态，true 成功，false 失败
             */
            void onResult(boolean state);
        }

        //按订单编号查询打印数据
        void sendPrinterByOidRequest(String oid, int status, PrinterByOidCallBack printerByOidCallBack);
        interface PrinterByOidCallBack {
            void onSuccess(List<PrinterLog> printerLogs);
            void onFail(String msg);
        }

        //忽略操作
        void sendPrinterIgnoreRequest(String eid, PrinterAgainCallBack printerAgainCallBack);
    }

    interface View extends BaseView {
        /**
         * tipMap is null after an order-number lookup. type passes through from optPrinterData,
         * where 1 means a reload from page one.
         */
        void setFragmentData(int status, List<PrinterLog> printerLogs, SimpleArrayMap<Integer, Integer> tipMap, int type);
        void onLoadMoreComp(int status, boolean setEnabled);
        /**
         * have is true while pages remain after the one just loaded.
         */
        void haveMoreData(boolean have, int status);
    }

    interface Presenter extends BasePresenter {
        void optPrinterData(int status, int type);
        void optPrinterAgain(PrinterLog printerLog, int status);
        void optPrinterByOid(String oid, int status);
        void optIgnore(PrinterLog printerLog);
    }
}
