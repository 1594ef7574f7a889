/*
 * Declares the model-view-presenter contract for an ordering screen. Model methods return nothing
 * and deliver their results through the nested listener interfaces passed to them. View methods
 * push categories, goods lists, totals and navigation into the screen. Presenter methods take
 * intents, activity results and user clicks from the screen. The goods on order are carried as
 * three lists (old, fast and package goods), usually next to a full goods list.
 */
package net.meldarix.app.shop.ordertask;

import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.LeastGood;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.Table;

public interface OrderContract {

    /**
     * Every Model call is asynchronous in shape: the result or failure comes back through the
     * listener or callback argument, so callers must act on the data inside that callback.
     */
    interface Model {

        /**
         * jsonData is varargs, so zero, one or several JSON payloads may follow params in a single
         * call.
         */
        void sendSubmitOrder(SubmitOrderListener listener, String params, String... jsonData);

        void sendOrderDetail(OrderDetailListener listener, String params, int bookStyle, List<Good> needPolymerizationList, List<Good> historyFastOrderList);

        void getWechatOrder(WeChatDetailListener listener, Table table);

        void sendGoodLeastSet(GoodLeastSetCallBack callBack);

        void getBaseData(String shopId,  OnBaseDataCallBack callBack);

        void unregisterJPush();

        /**
         * onFail carries a list of goods as well as a message, so a failed submit can report
         * item-level detail and not just text.
         */
        interface SubmitOrderListener {
            void onSuccess(Order order);

            void onFail(List<Good> returnList, String msg);
        }

        interface OrderDetailListener {
            void dataCallBack(String result);
        }

        interface WeChatDetailListener {
            void dataCallBack(List<Good> historyFastOrderList);
        }

        interface GoodLeastSetCallBack {
            void success(List<LeastGood> goods);
        }


        /**
         * result groups goods into lists under int keys in a SparseArray, delivered together with
         * the first-level category list.
         */
        interface OnBaseDataCallBack {
            void onEnd(List<Category> firstCategoryList, SparseArray<List<Good>> result);
        }
    }

    interface View extends BaseView {

        void  refreshFirstCategoryAdapter( List<Category> firstCategoryList,List<Good> goodsList);

        void refreshSecondCategoryAdapter(List<Category> secondCategoryList);

        void setSecondCategory(int position);

        /**
         * The goods are split into old, fast and package lists, with allGoods passed alongside as
         * the complete set.
         */
        void refreshGoodAdapter(List<Good> oldGoodsList, List<Good> fastGoodsList,List<Good> packegetGoodsList, List<Good> allGoods);

        void refreshFirstCategorySelect();

        void setEnableSubmit(boolean isEnable);

        void goToKeyBoardActivity(Table table);

        void goToPackageSelectActivity(int position, boolean canSearch);

        void goToScanActivity(List<Good> allGoods);

        void setNumTotalView(double num, double total);

        void refreshOrderedData(List<Good> oldGoodsList, List<Good> fastGoodsList, List<Good> packageList, List<Good> allGoods);

        void ShowNoEnoughDialog(List<Good> returnList);

        void finishActivity();

        void goToShopCarActivity(List<Good> oldGoodsList,List<Good> fastGoodsList, List<Good> packageList);

        void bookOrder(List<String> selectIdList);

        void openLeastHint(List<String> hintList);

        void setSubmitStyle(boolean isGetOrder, String total);

        void goToFastDetail(Order order);

        /**
         * The parameter is written as android.view.View because the nested interface named View
         * shadows the Android class inside OrderContract; the same applies to goodAdapterClick.
         */
        void startAnimation( android.view.View animView);
    }

    interface Presenter extends BasePresenter {
        void intentData(Intent intent);

        void  initData();

        void setTablePerson(Intent intent);

        void secondCategoryClick(int position);

        void verticalCategoryClick(Category category);

        void refreshVerticalCategoryAdapter();

        void  searchGood(String searchTv);

        void defaultShowData(List<Good> allGoods, List<Good> oldOrderedGoods, List<Good> fastOrderedGoods);

        void firstCategoryClick(int position);

        void endSearchInit();

        void setSearch(boolean isSearch);


        /**
         * The FragmentManager is passed in so the presenter can show fragments for the clicked
         * good without holding a reference to the screen.
         */
        void goodAdapterClick(FragmentManager fragmentManager, android.view.View view, Good good);

        void shopCarClick();

        void scanGoodInShopCar(FragmentManager fragmentManager, Intent intent);

        void shopCarResultOK(Intent data,boolean canSearch);

        void goToScanActivity();

        void packageResultBack(Intent data);

        void goodRemoveClick(Good good);

        void goToKeyBoardActivity();

        /**
         * commitOrder and bookOrder are separate entry points, matching the View's separate
         * bookOrder that receives a list of selected ids.
         */
        void  commitOrder();
        void bookOrder();

        String getOrderRemark();

        void brocastDataChange();

        void unregisterJPush();
    }
}
