/*
 * Declares the view, presenter and model roles for coupon handling on an order. A fragment lists
 * shop or member coupons, one screen applies and cancels coupons against ordered dishes, and a
 * change screen looks up and applies coupons by code. Each Model request takes its own nested
 * callback interface. Several callback methods share names and arguments with view methods
 * (setDataRefrash, hintMessage, requestSuccess, requestError, hasUsedCoupon, useCodeSuccess), so a
 * presenter can pass model results straight to the view.
 */
package net.meldarix.app.shop.coupontask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.base.BasePresenter;
import net.meldarix.app.shop.base.BaseView;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;

public interface CouponContract {

    /**
     * Receives the list FragmentPresenter loads; the CouponModel callbacks behind it always pass a
     * non-null list, empty when nothing was parsed.
     */
    interface FragmentView extends BaseView {

        void setDataRefrash(List<Coupon> couponList);
    }

    /**
     * Shop coupons need only the order id, while member coupons also carry vipId and memberCardId,
     * which CouponModel forwards unchanged as request parameters.
     */
    interface FragmentPresenter extends BasePresenter {

        void getShopCouponData(String oid);

        void getVipCouponData(String oid, int vipId, int memberCardId);
    }

    interface View extends BaseView {

        /**
         * Hands the view the dishes a coupon can apply to, grouped in insertion order under string
         * keys, together with the coupon and an isTicket flag.
         */
        void couponFood(LinkedHashMap<String, List<ReturnDish>> listHashMap, Coupon coupon, boolean isTicket);

        void cancelError(String msg);

        /**
         * The first flag tells which coupon kind was cancelled and the second whether the order
         * detail should be reloaded; useSuccess takes the same pair.
         */
        void cancelSuccess(boolean isShopCoupon, boolean refreshOrderDetail);

        void useError(String msg);

        void useSuccess(boolean isShopCoupon, boolean refreshOrderDetail);

        void showHideDialog(Coupon coupon);

    }

    interface Presenter extends BasePresenter {

        /**
         * useNum is sent to the server unchanged as the useNum parameter of the shop-coupon
         * request.
         */
        void useShopCoupon(Coupon coupon, List<ReturnDish> list, int useNum, String oid);

        void useMemberCoupon(Coupon coupon, List<ReturnDish> list, String oid, int vipId, int memberCardId);

        void cancelShopCoupon(Coupon coupon, String oid);

        void cancelMemberCoupon(Coupon coupon, String oid, int vipId, int memberCardId);

        void shopCouponOnClick(int index, Coupon coupon, String oid);

        void vipCouponOnClick(int index, Coupon coupon, String oid, int vipId, int memberCardId);

        /**
         * The returned-dish list is set and read back through this pair, so the presenter keeps it
         * between calls.
         */
        void setReturnDish(ArrayList<ReturnDish> returnDish);

        ArrayList<ReturnDish> getReturnDish();
    }

    interface ChangeView extends BaseView {

        void requestSuccess(Coupon coupon);

        void requestError();

        void hintMessage(String msg);

        void couponFood(Coupon coupon, LinkedHashMap<String, List<ReturnDish>> listHashMap);

        void hasUsedCoupon(Coupon coupon);

        void useCodeSuccess();
    }

    /**
     * Code coupons are looked up by code, read back per order, applied and cancelled through these
     * methods.
     */
    interface ChangePresenter extends BasePresenter {

        void requestCoupon(String code);

        String VerificationScanCode(String scanCode);

        void setReturnDish(ArrayList<ReturnDish> returnDish);

        void useCoupon(Coupon coupon, String oid);

        void getUsedCoupon(String oid);

        void useCodeCoupon(Coupon coupon, List<ReturnDish> list, String oid);

        void cancelCodeCoupon(String oid);
    }

    /**
     * Each http method fires one request and reports back only through the callback passed with
     * it; none returns a value.
     */
    interface Model {

        void httpUseShopCoupon(Coupon coupon, String odid, int useNum, String oid, UseShopCouponCallBack useShopCouponCallBack);

        /**
         * CouponModel calls useError only when the failure carries a non-empty message, so a
         * caller may receive neither method.
         */
        interface UseShopCouponCallBack {
            void useSuccess();

            void useError(String msg);
        }

        void httpUseMemberCoupon(Coupon coupon, String odid, String oid, int vipId, int memberCardId, UseMemberCouponCallBack useMemberCouponCallBack);

        interface UseMemberCouponCallBack {
            void useSuccess();

            void useError(String msg);
        }

        void httpCancelShopCoupon(Coupon coupon, String oid, CancelShopCouponCallBack useShopCouponCallBack);

        interface CancelShopCouponCallBack {
            void cancelSuccess();

            void cancelError(String msg);
        }

        /**
         * Takes no coupon, so the cancel is identified by order, member id and card id alone.
         */
        void httpCancelMemberCoupon(String oid, int vipId, int memberCardId, CancelMemberCouponCallBack cancelMemberCouponCallBack);

        interface CancelMemberCouponCallBack {
            void cancelSuccess();

            void cancelError(String msg);
        }

        void httpUseCodeCoupon(Coupon coupon, String odid, String oid, CodeCouponCallBack codeCouponCallBack);

        /**
         * Failures arrive through hintMessage rather than an error method, matching
         * ChangeView.hintMessage.
         */
        interface CodeCouponCallBack {
            void useCodeSuccess();

            void hintMessage(String msg);
        }

        void httpCancelCodeCoupon(String oid, CancelCodeCouponCallBack cancelCodeCouponCallBack);

        interface CancelCodeCouponCallBack {

            void cancelCodeSuccess();

            void hintMessage(String msg);
        }

        void httpRequestCoupon(String code, RequestCouponCallBack requestCouponCallBack);

        interface RequestCouponCallBack {

            void requestSuccess(Coupon coupon);

            void requestError();
        }

        void httpUsedCoupon(String oid, UsedCouponCallBack usedCouponCallBack);

        /**
         * hasUsedCoupon also serves as the failure path, receiving null when the lookup failed or
         * the order has no code coupon.
         */
        interface UsedCouponCallBack {

            void hasUsedCoupon(Coupon coupon);
        }

        void httpShopCoupon(String oid, ShopCouponCallBack shopCouponCallBack);

        /**
         * Both list callbacks get a list that is empty rather than null when the reply held no
         * coupons or failed.
         */
        interface ShopCouponCallBack {
            void setDataRefrash(List<Coupon> couponList);
        }

        void httpMemberCoupon(String oid, int vipId, int memberCardId, MemberCouponCallBack memberCouponCallBack);

        interface MemberCouponCallBack {
            void setDataRefrash(List<Coupon> couponList);
        }
    }
}
