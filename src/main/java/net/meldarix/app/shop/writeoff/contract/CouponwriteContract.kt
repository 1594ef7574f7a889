/*
 * Defines the write-off screen's view and model roles: the model reports a coupon list or failure
 * text through ResultCallBack and a code's outcome as a status and message through CodeCallBack,
 * for the view's refreshCouponView and showDialog.
 */
package net.meldarix.app.shop.writeoff.contract

import net.meldarix.app.shop.entity.Coupon
import net.meldarix.app.shop.mvpbase.IModel
import net.meldarix.app.shop.mvpbase.IView

interface CouponwriteContract {
    interface View : IView {
        fun refreshCouponView(coupons: List<Coupon>)
        fun showDialog(result: Boolean, message: String)
    }

    interface Model : IModel {
        fun writeoffByMember(url: String, resultCallBack: ResultCallBack)
        fun writeoffByCode(code: String, codeCallBack: CodeCallBack)
    }

    interface ResultCallBack {
        fun onSuccess(coupons: List<Coupon>)
        fun onFail(message: String)
    }

    interface CodeCallBack {
        fun onResult(status: Boolean, message: String)
    }
}
