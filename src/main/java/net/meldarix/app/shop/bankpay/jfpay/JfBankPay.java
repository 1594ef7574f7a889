package net.meldarix.app.shop.bankpay.jfpay;

/**
 * Names of the parameters that a JFPay (RennemexPay) payment task takes in its parameter map.
 */
public class JfBankPay {

    /**
     * The values must match the SDK's parameter names exactly; a changed string is not recognised.
     */
    public static final String PARAMS_MERCHANTMESSAGE = "merchantMessage";
    public static final String PARAMS_MERCHANTCODE = "merchantCode";
    public static final String PARAMS_LONGITUDE = "longitude";
    public static final String PARAMS_LATITUDE = "latitude";
}
