/*
 * Defines the contract between the shop picker's activity, presenter and model. The view draws
 * lists and outcomes. The presenter holds the pick and commits it. The model reports the
 * shift-handover auth code through a GetAuthResult callback.
 */
package net.meldarix.app.shop.selectshoptask;

import android.content.Context;

import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Brand;
import net.meldarix.app.shop.entity.ShopInfo;

public interface SelectShopContract {


    public interface Presenter extends BasePresenter {

        void selectShop(int position, ShopInfo shopInfo);

        void commitShop();

        /**
         * type is SelectShopPresenter.SELECT_TYPE_SHOP or SELECT_TYPE_BRAND; other values are
         * ignored.
         */
        void isHasData(int type);
    }


    public interface View extends BaseView {

        void setShopAdapter(List<ShopInfo> shops);

        void setBrandAdapter(List<Brand> brandlist);

        void showJobStyle(int brandlistCount, int shopListCount);

        void isHasDataStyle(int listSize);

        void gotoPettyCashActivity();

        /**
         * isUserSet is the value of UserInfoManager.hasShop() at the time of the call.
         */
        void showTip(ShopInfo shopInfo, boolean isUserSet);

        void finishActivity();
    }

    public interface ISelectShopModel {
        //查询当前门店的交班权限
        void getAuth(GetAuthResult result);

        //向推送服务注册设备
        void requestJPushSound(Context context);
    }

    public interface GetAuthResult {
        /**
         * code is the integer from the response's "data" field, 0 when it is absent or unreadable.
         */
        void onResult(int code);
    }
}
