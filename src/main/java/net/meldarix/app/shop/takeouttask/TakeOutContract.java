/*
 * Declares the list and detail contracts for delivery orders. View, Presenter and Model cover the
 * order list, and DetailView and DetailPresenter cover a single order. Model's httpRequest and
 * httpSearch mirror the presenter's requestData and searchOrders and report back through
 * callbacks, with either a DeliveryOrders list or a hint message. Detail lookups, by id or for the
 * latest order, return the order together with its ReturnDish list.
 */
package net.meldarix.app.shop.takeouttask;

import android.widget.EditText;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.entity.ReturnDish;

public interface TakeOutContract {

    interface View extends BaseView {

        void resultFrom();

        void refreshAdapter(List<DeliveryOrders> deliveryDatas);

        void hintMessage(String message);

        void hideInput(EditText input);
    }

    interface Presenter extends BasePresenter {

        /**
         * startNumber and the two long bounds are passed unchanged to Model.httpRequest.
         */
        void requestData(int startNumber, long today, long end);

        void searchOrders(EditText input);

        List<DeliveryOrders> getDeliveryOrders();
    }

    interface Model {

        void httpRequest(int startNumber, long today, long end, RequestCallBack callBack);

        //搜索按钮提交信息
        void httpSearch(EditText input, SearchCallBack callBack);

        interface RequestCallBack {

            void deliveryDatas(List<DeliveryOrders> deliveryDatas);

            void hintMessage(String message);
        }

        interface SearchCallBack {

            void deliveryDatas(List<DeliveryOrders> deliveryDatas);

            void getEditText(EditText input);

            void hintMessage(String message);
        }

        /**
         * Detail lookup by order id; httpLastOrder returns the same data without taking an id.
         */
        void httpOrderDetail(String id, OrderDetailCallBack callBack);

        interface OrderDetailCallBack {

            void jsonData(DeliveryOrders detailOrders, List<ReturnDish> dishData);
        }


        void httpLastOrder(LastOrderCallBack callBack);

        interface LastOrderCallBack {

            void jsonData(DeliveryOrders detailOrders, List<ReturnDish> dishDatas);
        }
    }

    interface DetailView extends BaseView {

        void getOrderData(DeliveryOrders detailOrders, List<ReturnDish> dishDatas);
    }

    interface DetailPresenter extends BasePresenter {

        void sendOrderDetail(String id);

        void sendLastOrder();
    }
}
