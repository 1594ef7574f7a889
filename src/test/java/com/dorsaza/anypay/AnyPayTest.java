package com.dorsaza.anypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorsaza.anypay.service.AnyPaymentReCall;
import com.dorsaza.plugin.UmsWebActivity;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J63, SDK example: a transaction of the page in UmsWebActivity goes through AppHelper to the
 * master-control app's pay service (AnyPaymentReCall, which the system binds here), which opens the
 * terminal's AnyPay screen; the screen's answer comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AnyPayTest {

    private static final String MASTER_CONTROL = "com.dorsaza.tss.mastercontrol";

    private final Application app = RuntimeEnvironment.getApplication();
    private final UmsWebActivity web = Robolectric.buildActivity(UmsWebActivity.class).setup().get();

    /** The page calls CallTrans; the system opens the screen the master control asked for. */
    private CallbackContext callTrans(String callbackId, String amount) throws Exception {
        // The argument array has one object: AppName, BizName and TransData, the amount being a
        // 12-digit string.
        web.pluginManager.exec("UPosPlugin", "CallTrans", callbackId,
                "[{\"AppName\":\"银行卡收款\",\"BizName\":\"消费\",\"TransData\":{\"amt\":\"" + amount + "\"}}]");
        shadowOf(Looper.getMainLooper()).idle();
        // This is the context registered under the callback id; its message stays null until the
        // pay screen answers.
        return web.pluginManager.calls.get(callbackId);
    }

    private Intent payScreen() {
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorsaza.transcontroller.call", pay.getAction());
        assertEquals(new ComponentName(MASTER_CONTROL, AnyPay.class.getName()), pay.getComponent());
        return pay;
    }

    @Test
    public void transactionsAreAnsweredByTheTerminalsPayScreen() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.dorsaza.anypay.service.aidl.PayHelperReCall").setPackage(MASTER_CONTROL),
                new ComponentName(MASTER_CONTROL, "AnyPayService"), AnyPaymentReCall.getInstance(app));

        CallbackContext first = callTrans("t1", "000000001250");
        Intent pay = payScreen();
        // BizName is passed on as transId, and TransData is passed as a JSON string.
        assertEquals("消费", pay.getStringExtra("transId"));
        assertEquals("000000001250", new JSONObject(pay.getStringExtra("transData")).getString("amt"));
        // Starting the screen is not an answer; the page hears nothing until the screen has run.
        assertNull(first.getMessage());
        // Running the screen without payNext answers NOT_PAID, with the AppName echoed back as
        // appName.
        Robolectric.buildActivity(AnyPay.class, pay).setup();
        JSONObject unpaid = new JSONObject(first.getMessage());
        assertEquals("银行卡收款", unpaid.getString("appName"));
        assertEquals(AnyPay.NOT_PAID, unpaid.getInt("resultCode"));

        // the customer pays the next one on the terminal
        CallbackContext second = callTrans("t2", "000000000800");
        // payNext must come before the screen is created, so that this screen answers PAID.
        AnyPay.payNext();
        Robolectric.buildActivity(AnyPay.class, payScreen()).setup();
        assertEquals(AnyPay.PAID, new JSONObject(second.getMessage()).getInt("resultCode"));

        // while a transaction waits on the terminal, another is refused
        callTrans("t3", "000000000100");
        // t3's screen is taken from the queue but never run, so t3 stays waiting.
        payScreen();
        // t4 is refused at once with resultCode -1 and opens no screen of its own.
        JSONObject busy = new JSONObject(callTrans("t4", "000000000200").getMessage());
        assertEquals(-1, busy.getInt("resultCode"));
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
