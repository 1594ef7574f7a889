/*
 * Groups the view, presenter and model interfaces for two refund screens: a list of refunds, and
 * the items of one refund. Presenters ask the Model for data through httpRefundList,
 * httpRefundDetail and httpRefund. The Model answers through its nested callbacks, and the views
 * receive the results as lists or hint messages.
 */
package net.meldarix.app.shop.refundtask;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Refund;

public interface RefundAuditContract {

    interface View extends BaseView {
        void refreshAdapter(List<Refund> refunds);

        void hintMessage(String message);
    }

    interface RefundView extends BaseView {
        void refreshAdapter(List<Refund.RefundItem> items);

        void hintMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void requestData(int days, long beginTime, long endTime, String oid);

        List<Refund> bubbleSort(List<Refund> refunds);
    }

    interface RefundPresenter extends BasePresenter {
        void requestData(String oid);
        void requestRefund(String oid, RefundResultCallBack callBack);

        /**
         * Distinct from Model.RefundResultCallBack although both share the name and shape, so
         * neither can be passed where the other is expected.
         */
        interface RefundResultCallBack {
            void isRefundSuccess(boolean isRefundSuccess, String message);
        }
    }

    interface Model {
        void httpRefundList(int status, long stratTime, long endTime, String oid, RefundsCallBack callBack);

        void httpRefundDetail(String oid, RefundDetailCallBack callBack);
        void httpRefund(String oid, RefundResultCallBack callBack);

        interface RefundDetailCallBack {
            void getRefundItems(List<Refund.RefundItem> refundItems);
            void hintMessage(String message);
        }

        interface RefundsCallBack {
            void getRefunds(List<Refund> refunds);
            void hintMessage(String message);
        }

        interface RefundResultCallBack {
            void isRefundSuccess(boolean isSuccess, String result);
        }

    }
}
