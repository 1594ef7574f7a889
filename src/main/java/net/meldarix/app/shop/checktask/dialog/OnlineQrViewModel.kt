/*
 * Keeps a QR payment dialog's state in LiveData fields that are filled by a countdown coroutine
 * and two POST requests. getQrUrl publishes qrCode and serialId for an order, and that serialId
 * can then be passed to queryPayStatus, which publishes payStatus. No method returns data, so
 * observers read results only through these fields.
 */
package net.meldarix.app.shop.checktask.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renmenex.thor.okhttputils.OkHttpUtils
import com.renmenex.thor.okhttputils.request.OkHttpRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.meldarix.app.shop.network.OkHttpCallback

import org.json.JSONException
import org.json.JSONObject

class OnlineQrViewModel : ViewModel() {

    var timeCurrent: MutableLiveData<Int> = MutableLiveData()

    var payStatus: MutableLiveData<Boolean> = MutableLiveData()

    var qrCode: MutableLiveData<String> = MutableLiveData()

    var serialId: MutableLiveData<String> = MutableLiveData()

    // Counts down from 120 once per second, posting each remaining value on the main thread
    fun startTime(): Job {
        // Runs on GlobalScope, so it is not tied to this ViewModel's lifecycle. The returned Job
        // is the only way to stop it, and each call starts another independent countdown.
        return GlobalScope.launch(Dispatchers.IO) {
            var current = 120
            while (current > 0) {
                // Decrementing before posting means the first value shown is 119 and the last is
                // 0. One more one-second delay runs after 0 is posted, and then the loop exits.
                current--
                withContext(Dispatchers.Main) {
                    // The switch to Main is needed because setting LiveData.value off the main
                    // thread throws.
                    timeCurrent.value = current
                }
                delay(1000)
            }
        }
    }

    fun queryPayStatus(serialId: String, type: Int) {
        OkHttpUtils.post()
            .url("pos/pay/payQuery")
            .addParam("serialId", serialId)
            .addParam("type", type.toString())
            .isShowDialog(true)
            .isShowToast(true)
            .build()
            .execute(object : OkHttpCallback() {
                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    // Every failure posts false, so observers cannot tell a failed query from an
                    // unpaid order.
                    payStatus.value = false
                }

                override fun onResponse(code: Int, response: Any?, id: Int) {
                    super.onResponse(code, response, id)
                    // Only a JSONObject with a boolean res can yield true. A missing key, a
                    // non-boolean res, or any other response type all post false.
                    when (response) {
                        is JSONObject -> {
                            if (response.has("res")) {
                                try {
                                    payStatus.value = response.getBoolean("res")
                                } catch (e: JSONException) {
                                    payStatus.value = false
                                }
                            } else {
                                payStatus.value = false
                            }
                        }
                        else -> {
                            payStatus.value = false
                        }
                    }
                }
            })

    }

    fun getQrUrl(oid: String, type: Int, pays: String) {
        OkHttpUtils.post()
            .url("pos/Payment/qrPay")
            .addParam("oid", oid)
            .addParam("payType", type.toString())
            .addParam("payList", pays)
            .isShowToast(true)
            .isShowDialog(true)
            .build()
            .execute(object : OkHttpCallback() {
                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    // Both fields are cleared to empty strings on error, so observers still
                    // receive an update.
                    qrCode.value = ""
                    serialId.value = ""
                }

                override fun onResponse(code: Int, response: Any?, id: Int) {
                    super.onResponse(code, response, id)
                    when (response) {
                        is JSONObject -> {
                            // Each key is applied only when it is present. A missing key leaves
                            // the previous value untouched and emits nothing, and a non-JSONObject
                            // response changes neither field.
                            if (response.has("qrcode")) {
                                qrCode.value = response.getString("qrcode")
                            }
                            if (response.has("serialId")) {
                                serialId.value = response.getString("serialId")
                            }
                        }
                    }
                }

            })
    }
}
