/*
 * Defines the MVP contract for a paged order list with a per-order detail request. The presenter
 * takes a time range, a search key and a page index and reports a page through OrderListResult.
 * That page includes first and last order ids and a page count. The model does the matching fetch
 * and answers through OrderListData. Detail requests only report success or an error message.
 */
package net.meldarix.app.shop.prepaidmodeordertask;

import androidx.annotation.NonNull;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.CounterCheck;

public interface PrepaidModeOrderContract {

    interface View extends BaseView {
        void showToast(String message);
    }

    interface Presenter extends BasePresenter {

        interface OrderListResult {

            /**
             * 获取订单列表
             * @param isClear 是否清除历史数据  true：清除 false:不清除
             * @param orderList 订单列表
             * @param firstOid 第一个查询结果的订单id
             * @param lastOid 最后一个查询结果的订单id
             * @param pageCount 当前查询共返回多少页数据
             */
            void getOrderList(boolean isClear, List<CounterCheck> orderList, String firstOid, String lastOid, int pageCount);
            void requestError();
        }
        interface OrderDetailResult {

            /**
             * 获取订单详情
             */
            void success();
            void error(String msg);
        }

        /**
         * Unlike the model's version, this call takes an init flag, and the presenter's
         * OrderListResult.getOrderList adds an isClear argument that the model's
         * OrderListData.getSuccess does not have.
         */
        void setRequestOrderList(boolean init, long beginTime, long endTime, String key, int pageIndex, OrderListResult result);
        void setRequesetDetail(String oid, OrderDetailResult detailResult);
    }

    interface Model {
        void setRequestOrderList(long beginTime, long endTime, String key, int pageIndex, @NonNull OrderListData orderData);
        /**
         * Takes the Model's own nested OrderDetailResult, which is a different type from
         * Presenter.OrderDetailResult even though both declare the same two methods. A presenter
         * callback cannot be passed here without wrapping it.
         */
        void setRequesetDetail(String oid, OrderDetailResult orderDetailResult);

        interface OrderListData {
            /**
             * Page data without a clear flag: the list plus the ids bounding this result set and
             * the total page count.
             */
            void getSuccess(List<CounterCheck> prepaidOrders, String firstOid, String lastOid, int pageCount);

            void getFailure(String msg);
        }
        interface OrderDetailResult {
            /**
             * 获取订单详情
             */
            void success();
            void error(String msg);
        }
    }
}
