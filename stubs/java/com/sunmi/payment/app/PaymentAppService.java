// Stand-in for the Sunmi payment app (package com.sunmi.payment, action sunmi.payment.action.entry.aidl),
// the binder that PaymentService binds and hands each request to. The payment is the terminal's: this app
// takes no card and answers every request as not paid unless a test called payNext(). The in-tree client
// takes no answer back (callPayment only hands the request over), so the answers are kept in answers, in
// the fields of the app's SunmiResponse, where the caller's side (a test) reads them.
package com.sunmi.payment.app;

import android.os.Build;
import android.os.RemoteException;

import com.sunmi.payment.PaymentAidlInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentAppService extends PaymentAidlInterface.Stub {

    public static final String PAID = "0";
    public static final String NOT_PAID = "-1";

    /** Each request as it came, and the answer to it, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    private boolean payNext;

    /** Test hook: the next request is paid. */
    public synchronized void payNext() {
        payNext = true;
    }

    @Override
    public synchronized void call(String data) throws RemoteException {
        requests.add(data);
        boolean paid = payNext;
        payNext = false;
        try {
            JSONObject request = new JSONObject(data);
            JSONObject answer = new JSONObject()
                    .put("resultCode", paid ? PAID : NOT_PAID)
                    .put("resultMsg", paid ? "交易成功" : "交易未支付")
                    .put("model", Build.MODEL)
                    .put("transType", request.optString("transType"))
                    .put("appType", request.optString("appType"))
                    .put("orderId", request.optString("orderId"))
                    .put("misId", request.optString("misId"))
                    .put("amount", paid ? String.valueOf(request.optLong("amount")) : "0");
            answers.add(answer.toString());
        } catch (JSONException e) {
            answers.add("{\"resultCode\":\"" + NOT_PAID + "\",\"resultMsg\":\"参数错误\"}");
        }
    }
}
