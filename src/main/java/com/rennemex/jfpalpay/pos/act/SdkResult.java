package com.rennemex.jfpalpay.pos.act;

import android.content.Context;
import android.content.Intent;

import com.rennemex.jfpalpay.pos.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay.pos.utils.FinalConfigs;

import java.util.HashMap;

/**
 * How the SDK screens hand their outcome back to SwipeCardTask: one broadcast with the result code,
 * the response text and, after a signature, the signature image.
 */
final class SdkResult {

    /**
     * SwipeCardTask uses these names when it starts the screens, so they must stay in step with
     * it.
     */
    static final String EXTRA_PAY_INFO = "com.rennemex.jfpalpay.pos.pos.payInfo";
    static final String EXTRA_TITLE = "com.rennemex.jfpalpay.pos.act.title";

    private static final String ACTION_RESULT = "com.rennemex.jfpalpay.pos.result.action";
    private static final String EXTRA_CODE = "com.rennemex.jfpalpay.pos.code";
    private static final String EXTRA_MSG = "com.rennemex.jfpalpay.pos.msg";
    private static final String EXTRA_SIGN_IMG = "com.rennemex.jfpalpay.pos.sign.img";

    private SdkResult() {
    }

    /**
     * The pay information SwipeCardTask started the screen with; an empty map when there is none.
     */
    @SuppressWarnings("unchecked")
    static HashMap<String, Object> payInfo(Intent intent) {
        // Anything but a HashMap, including a missing extra, gives a new empty map, so screens
        // never get null.
        Object info = intent.getSerializableExtra(EXTRA_PAY_INFO);
        return info instanceof HashMap ? (HashMap<String, Object>) info : new HashMap<String, Object>();
    }

    /**
     * Passes a server response on as SwipeCardTask would hand it to the listener itself: its code
     * and its text.
     */
    static void sendResponse(Context context, ResponseBuilder response, byte[] signImg) {
        send(context, response.getCode(), response.getResponse(), signImg);
    }

    /**
     * Tells that the user left the screen without paying.
     */
    static void sendCancel(Context context) {
        // A cancel is sent as code "0002", with the SDK_PAY_CANCEL result as JSON for the text.
        send(context, "0002", FinalConfigs.ResultCodes.SDK_PAY_CANCEL.toJson(), null);
    }

    private static void send(Context context, String code, String msg, byte[] signImg) {
        Intent intent = new Intent(ACTION_RESULT);
        // setPackage keeps the broadcast to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_MSG, msg);
        // The image extra is added only after a signature, so for other results it is absent.
        if (signImg != null) {
            intent.putExtra(EXTRA_SIGN_IMG, signImg);
        }
        context.sendBroadcast(intent);
    }
}
