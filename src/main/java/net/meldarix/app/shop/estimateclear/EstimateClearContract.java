/*
 * Defines the model-view-presenter contract for this screen. The activity implements View and
 * receives data, and the Presenter takes user actions. The Model reads categories and goods from
 * the local database, applies status results and posts group changes to the server, returning
 * results through the nested callback interfaces.
 */
package net.meldarix.app.shop.estimateclear;

import androidx.annotation.NonNull;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;

import org.json.JSONObject;

public interface EstimateClearContract {

    interface View extends BaseView {
        void hintMessage(String message);

        /**
         * isAll marks a result that holds the all-goods list rather than one category's goods.
         */
        void getPresenterGoodData(List<Good> goodList, boolean isAll);//获取商品数据

        void getPresenterCate(List<Category> oneList);//获取一级分类数据

        void getPresenter2Cate(List<Category> twoList);//获取二级分类数据

        void getPresenterSendEstimateClear();//估清状态已更新

    }

    interface Presenter extends BasePresenter {
        /**
         * position indexes the list passed in, which is the second-level list when type is 2.
         */
        void setItemClick(int type, int position, List<Category> mOneLevCateList);//点击切换分类(1~一级分类   2~二级分类)

        void setSearchMethod(String sequence);//获取搜索数据

        void setSendEstimateClear(boolean isSendEstimateClear, Good good);//估清商品

        /**
         * allGoodList is the snapshot of every spec variant's id and status taken when the dialog
         * opened. selectGoodList is what the user picked.
         */
        void sendGroupEstimateClear(List<Good> selectGoodList, List<Good> allGoodList);//批量估清

    }

    interface Model {
        void initData(@NonNull CategoryAndGoodDataCall categoryAndGoodDataCall);

        void setCategory4GetGoodData(Category category, @NonNull GoodsDataCall goodsDataCall);//切换分类，获取数据

        void setEstimateClearJson(boolean isSendEstimateClear, boolean isEstimateClear, JSONObject jsonObject, Good good,
                                  @NonNull IsSuccessEstimateClearCall isSuccessEstimateClearCall);

        /**
         * lockIds lists goods to mark as sold out, and unlockIds lists goods to make available
         * again.
         */
        void httpGroupEstimateClear(String lockIds, String unlockIds, GroupEstimateClearCall groupEstimateClearCall);//更新服务器数据

        interface CategoryAndGoodDataCall {
            void GetCategoryData(List<Category> mCategoryData);//获取分类数据
            void getGoodData(List<Good> mGoodsData);//获取商品数据
        }

        interface GoodsDataCall {
            void getGoodsData(List<Good> mGoodsData);//获取商品数据
        }

        interface IsSuccessEstimateClearCall {
            void isSuccessEstimateClear(boolean isSuccess);//估清成功标识
        }

        interface GroupEstimateClearCall {
            void hintMessage(String str);
            void groupEstimate();//网络更新数据成功
        }
    }
}
