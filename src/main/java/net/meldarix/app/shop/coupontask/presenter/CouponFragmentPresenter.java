/*
 * Loads shop or member coupons for the fragment view through CouponModel. A loading dialog is
 * shown before each request, and when the model answers, the list is pushed back and the dialog
 * dismissed. removeView detaches both view and model; after that, both requests return at once and
 * late answers are ignored.
 */
package net.meldarix.app.shop.coupontask.presenter;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.CouponModel;
import net.meldarix.app.shop.entity.Coupon;

public class CouponFragmentPresenter implements CouponContract.FragmentPresenter {

    private CouponContract.FragmentView mFragmentView;
    private CouponModel                 mCouponModel;

    public CouponFragmentPresenter(CouponContract.FragmentView mFragmentView) {
        this.mFragmentView  = mFragmentView;
        mCouponModel        = new CouponModel();
    }

    @Override
    public void removeView() {
        mFragmentView = null;
        mCouponModel = null;
    }

    @Override
    public void getShopCouponData(String oid) {
        if (!checkNoNull()) {
            return;
        }
        // Shown before the request. Only the callback dismisses it, and only while the view is
        // still attached.
        mFragmentView.showLoadDialog(R.string.loading);

        mCouponModel.httpShopCoupon(oid, new CouponContract.Model.ShopCouponCallBack() {
            @Override
            public void setDataRefrash(List<Coupon> data) {
                if (mFragmentView != null) {
                    mFragmentView.setDataRefrash(data);
                    mFragmentView.dismissLoadDialog();
                }
            }
        });
    }

    @Override
    public void getVipCouponData(String oid, int vipId, int memberCardId) {
        if (!checkNoNull()) {
            return;
        }
        mFragmentView.showLoadDialog(R.string.loading);

        mCouponModel.httpMemberCoupon(oid, vipId, memberCardId, new CouponContract.Model.MemberCouponCallBack() {
            @Override
            public void setDataRefrash(List<Coupon> data) {
                if (mFragmentView != null) {
                    mFragmentView.setDataRefrash(data);
                    mFragmentView.dismissLoadDialog();
                }
            }
        });
    }

    /**
     * Both view and model must be present; removeView nulls both.
     */
    private boolean checkNoNull() {
        return mFragmentView != null && mCouponModel != null;
    }

    @Override
    public void start() {

    }
}
