/*
 * Checks that sale requests reach a bound payment app service only between binding and release. A
 * bind intent for the payment app is mapped to a local PaymentAppService, PaymentService is
 * initialised, and the main looper is run so the binding completes. Before that point, and again
 * after release, callPayment returns false and the service records nothing. Requests are
 * Gson-serialised SunmiRequest objects, and the service's recorded requests and answers are parsed
 * back to check the amount, the order id and the result codes.
 */
package net.meldarix.app.shop.sunmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sunmi.payment.PaymentService;
import com.sunmi.payment.app.PaymentAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J65, SDK example: the app hands a SunmiRequest to the Sunmi payment app (bound by the system)
 * through PaymentService.callPayment and reads the app's answer as a SunmiResponse.
 */
@RunWith(RobolectricTestRunner.class)
public class SunmiPaymentTest {

    /**
     * Robolectric's application context, used both to register the bind target and to initialise
     * the payment service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Serialises a sale for one order; the amount goes out as the number passed in, so sale("A2",
     * 1250) sends an amount of 1250.
     */
    private String sale(String orderId, long cents) {
        SunmiRequest request = new SunmiRequest();
        request.transType = "00";
        request.appType = "01";
        request.orderId = orderId;
        request.amount = cents;
        return gson.toJson(request);
    }

    @Test
    public void paymentsReachThePaymentAppOnlyWhileConnected() {
        PaymentAppService paymentApp = new PaymentAppService();
        // Any bind for this action in this package is answered with paymentApp, so init binds to
        // it and not to an installed app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("sunmi.payment.action.entry.aidl").setPackage("com.sunmi.payment"),
                new ComponentName("com.sunmi.payment", "PaymentAppService"), paymentApp);
        PaymentService payment = PaymentService.getInstance();

        // not yet connected: nothing is handed over
        assertTrue(payment.init(app));
        // init has only started the bind, so the service is not connected yet and the request is
        // refused.
        assertFalse(payment.callPayment(sale("A1", 1250)));
        // Running the queued main-looper work completes the binding; from here on callPayment
        // hands requests over, except a null one.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payment.callPayment(null));

        assertTrue(payment.callPayment(sale("A2", 1250)));
        // A2 is answered unpaid; after payNext the next request, A3, is answered paid, as the
        // checks on answers 0 and 1 show.
        paymentApp.payNext();
        assertTrue(payment.callPayment(sale("A3", 800)));
        assertEquals(2, paymentApp.requests.size());
        JsonObject sent = gson.fromJson(paymentApp.requests.get(0), JsonObject.class);
        assertEquals(1250, sent.get("amount").getAsLong());
        assertFalse(sent.has("config"));
        SunmiResponse unpaid = gson.fromJson(paymentApp.answers.get(0), SunmiResponse.class);
        assertEquals(PaymentAppService.NOT_PAID, unpaid.resultCode);
        assertEquals("A2", unpaid.orderId);
        SunmiResponse paid = gson.fromJson(paymentApp.answers.get(1), SunmiResponse.class);
        assertEquals(PaymentAppService.PAID, paid.resultCode);
        assertEquals("800", paid.amount);

        payment.release();
        // Release and an idle looper unbind the service, so the call fails and the recorded
        // request count stays at 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payment.callPayment(sale("A4", 100)));
        assertEquals(2, paymentApp.requests.size());
    }
}
