// Stand-in for the terminal's AnyPay screen (com.dorsaza.anypay.AnyPay in the master-control app
// com.dorsaza.tss.mastercontrol), which AnyPaymentReCall.doTrans starts for each transaction. The
// terminal's payment is the device's: this screen takes no card and answers every transaction as not
// paid, unless a test has called payNext(), through AnyPaymentReCall.setResult, and closes.
package com.dorsaza.anypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsaza.anypay.service.AnyPaymentReCall;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyPay extends Activity {

    /** Result code of a paid transaction, and of one that was not paid. */
    public static final int PAID = 0;
    public static final int NOT_PAID = 1;

    private static boolean payNext;

    /** Test hook: the next transaction is paid. */
    public static synchronized void payNext() {
        payNext = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean paid = takePaid();
        JSONObject answer = new JSONObject();
        try {
            answer.put("appName", intent.getStringExtra("appName"));
            answer.put("transId", intent.getStringExtra("transId"));
            answer.put("resultCode", paid ? PAID : NOT_PAID);
            answer.put("resultMsg", paid ? "交易成功" : "交易未支付");
            answer.put("transData", intent.getStringExtra("transData"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (intent.getBooleanExtra("fromServiceReCall", false)) {
            AnyPaymentReCall.getInstance(this).setResult(answer.toString());
        }
        finish();
    }
}
