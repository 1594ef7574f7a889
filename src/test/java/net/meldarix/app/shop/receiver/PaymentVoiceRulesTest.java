package net.meldarix.app.shop.receiver;

import static net.meldarix.app.shop.receiver.PaymentVoiceTest.announced;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

/** J18's rules: which prefix a payment gets, how an amount is read, and payloads that announce nothing. */
@RunWith(RobolectricTestRunner.class)
public class PaymentVoiceRulesTest {

    /**
     * The count given to announced must equal the expected list's length, or the result can be cut
     * short.
     */
    @Test
    public void payTypeAndAmountsPickThePrefix() {
        // a pay type outside the WeChat list (here an unknown one) is announced as Alipay
        assertEquals(Arrays.asList("ali_arrival_account", "eight", "yuan"),
                announced("{\"price\":8,\"payTypeId\":99}", 3));
        // member stored value alone
        assertEquals(Arrays.asList("vip_pay", "three", "yuan"),
                announced("{\"price\":0,\"memberPrice\":3,\"payTypeId\":3}", 3));
        // both amounts: their sum as quick payment
        assertEquals(Arrays.asList("quick_payment", "two", "unit_shi", "yuan"),
                announced("{\"price\":12.5,\"memberPrice\":7.5,\"payTypeId\":3}", 4));
    }

    @Test
    public void amountsAreReadWithUnitsAndInnerZerosOnce() {
        // 1005.50 reads 一千零五点五: the two inner zeros are read as one "zero", and the trailing zero
        // after the point is dropped.
        assertEquals(Arrays.asList("wx_arrival_account", "one", "unit_qian", "zero", "five", "point", "five", "yuan"),
                announced("{\"price\":1005.50,\"payTypeId\":39}", 8));
        // 100000 reads 十万, with no leading "one".
        assertEquals(Arrays.asList("wx_arrival_account", "unit_shi", "unit_wan", "yuan"),
                announced("{\"price\":100000,\"payTypeId\":39}", 4));
    }

    @Test
    public void emptyOrBrokenExtrasAnnounceNothing() {
        // An empty payload and a cut-off JSON one, delivered before the good payment.
        JPushInterface.deliverNotification("收款", "到账", "");
        JPushInterface.deliverNotification("收款", "到账", "{price:");
        // the tones heard are the good payment's alone: a broken one's would come first
        assertEquals(Arrays.asList("wx_arrival_account", "six", "yuan"),
                announced("{\"price\":6,\"payTypeId\":6}", 3));
    }
}
