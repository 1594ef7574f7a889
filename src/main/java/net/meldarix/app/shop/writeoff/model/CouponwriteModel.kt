/*
 * Sends coupon write-off requests through OkHttpUtils and turns each outcome into a contract
 * callback. writeoffByMember reads a JSON body, which parseNetworkResponse converts into a coupon
 * list before onResponse hands it to ResultCallBack. writeoffByCode sends a code to a fixed
 * endpoint and reduces the reply to a status and message for CodeCallBack. Both requests ask the
 * helper to show a dialog and toasts.
 */
package net.meldarix.app.shop.writeoff.model

import com.renmenex.thor.okhttputils.OkHttpUtils
import com.renmenex.thor.okhttputils.request.OkHttpRequest
import net.meldarix.app.shop.entity.Coupon
import net.meldarix.app.shop.manager.UserInfoManager
import net.meldarix.app.shop.mvpbase.BaseModel
import net.meldarix.app.shop.network.OkHttpCallback
import net.meldarix.app.shop.writeoff.contract.CouponwriteContract
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class CouponwriteModel : BaseModel(), CouponwriteContract.Model {
    /**
     * The caller's url is the whole base address with no path added, so it must be complete.
     */
    override fun writeoffByMember(url: String, resultCallBack: CouponwriteContract.ResultCallBack) {

        OkHttpUtils
                .get()
                .baseUrl(url)
                .isShowDialog(true)
                .isShowToast(true)
                .build()
                .execute(object : OkHttpCallback() {
                    // Reads shopId and brandId at request time; no superclass call is made, so the
                    // map holds only these two entries.
                    override fun addChangeCommonParameters(): Map<String, String> {
                        val params = HashMap<String, String>()
                        params["shopId"] = UserInfoManager.getInstance().shopId
                        params["brandId"] = UserInfoManager.getInstance().getmShopInfo().brandId
                        return params
                    }

                    // Runs the superclass handler first, then passes the error text unchanged to
                    // onFail.
                    override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        resultCallBack.onFail(errorMessage)
                    }


                    // Turns a JSON body into the coupon list; a parse failure is handed on as an Exception object
                    override fun parseNetworkResponse(response: Response?, id: Int, okHttpRequest: OkHttpRequest?): Any? {
                        val resultBody = super.parseNetworkResponse(response, id, okHttpRequest)
                        // Only a JSONObject is converted; any other value from the superclass,
                        // null included, is returned as it is.
                        if (resultBody is JSONObject) {
                            try {

                                return Coupon.praseCoupon(resultBody)
                            } catch (e: Exception) {
                                // The parse error is dropped and a fixed message is returned
                                // inside a new Exception rather than thrown.
                                return Exception("会员优惠券获取失败")
                            }

                        }
                        return resultBody
                    }

                    override fun onResponse(code: Int, response: Any?, id: Int) {
                        super.onResponse(code, response, id)
                        try {
                            // A null response calls neither onSuccess nor onFail.
                            response?.let {
                                // Type erasure limits this cast to checking for a List, so a
                                // non-list value throws ClassCastException into the catch while
                                // element types go unchecked.
                                resultCallBack.onSuccess(response as List<Coupon>)
                            }
                        } catch (e : Exception) {
                            resultCallBack.onFail(e.localizedMessage)
                        }
                    }
                })
    }

    /**
     * Sends the code as the "code" query parameter to the useCode endpoint.
     */
    override fun writeoffByCode(code: String, codeCallBack: CouponwriteContract.CodeCallBack) {
        OkHttpUtils
                .get()
                .baseUrl("https://m.api-host.example/")
                .url("api/Coupon/useCode")
                .addParam("code", code)
                .isShowToast(true)
                .isShowDialog(true)
                .build()
                .execute(object : OkHttpCallback() {
                    // Runs the superclass handler, then reports failure with the error text.
                    override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                        super.onError(code, errorMessage, id, okHttpRequest)
                        if (codeCallBack != null) {
                            codeCallBack.onResult(false, errorMessage!!)
                        }
                    }

                    override fun onResponse(code: Int, response: Any, id: Int) {
                        super.onResponse(code, response, id)
                        // A body of any other type reports the same fixed failure message as a
                        // refused code.
                        if (response is JSONObject) {
                            try {
                                // A missing "data" key or a false value counts as not written off
                                // and is reported as failure; a non-boolean value throws and also
                                // reports failure.
                                var status: Boolean = response.has("data") && response.getBoolean("data")
                                // getBoolean also accepts the strings "true" and "false" in any
                                // case, so {"data":"TRUE"} succeeds while {"data":1} throws.
                                if (status) {
                                    if (codeCallBack != null) {
                                        // Success carries an empty message.
                                        codeCallBack.onResult(true, "")
                                    }
                                } else {
                                    if (codeCallBack != null) {
                                        codeCallBack.onResult(false, "核销失败")
                                    }
                                }
                            } catch (e: JSONException) {
                                // The caller gets the same fixed message as for a false status, so
                                // both cases look alike.
                                e.printStackTrace()
                                if (codeCallBack != null) {
                                    codeCallBack.onResult(false, "核销失败")
                                }
                            }

                        } else {
                            if (codeCallBack != null) {
                                codeCallBack.onResult(false, "核销失败")
                            }
                        }
                    }
                })
    }
}
