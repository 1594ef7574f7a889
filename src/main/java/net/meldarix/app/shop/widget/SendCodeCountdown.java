package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

/**
 * The 60-second countdown on a "send verification code" button: while it runs the button is disabled
 * and shows the seconds left; when it ends or is cancelled the button is enabled again with idleText.
 * sendCode asks for the code and runs it, for the screens that send the code themselves.
 */
public class SendCodeCountdown {

    private final TextView button;
    private final int idleText;
    /**
     * null means idle. isRunning depends only on this field.
     */
    private CountDownTimer timer;

    public SendCodeCountdown(TextView button, @StringRes int idleText) {
        this.button = button;
        this.idleText = idleText;
    }

    /**
     * The mobile number typed for a code: an empty or malformed one is toasted and its field takes the focus.
     */
    public static boolean checkPhone(Context context, EditText et_phone, String phone) {
        // phone is expected to be trimmed already. The empty check runs first, so a blank field
        // gets the "empty" toast rather than the format toast.
        if (phone.length() == 0) {
            CommonUtil.showToast(context, context.getString(R.string.menber_phone_null));
            et_phone.requestFocus();
            return false;
        }
        if (!CommonUtil.isMobileNO(phone)) {
            CommonUtil.showToast(context, context.getString(R.string.menber_phone_incurrent));
            et_phone.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Has method ("mobile=" the number in et_phone) send an SMS code and runs the countdown meanwhile.
     */
    public void sendCode(final Context context, EditText et_phone, String method) {
        // Ignored while the countdown runs.
        if (isRunning()) {
            return;
        }
        String phone = et_phone.getText().toString().trim();
        if (!checkPhone(context, et_phone, phone)) {
            return;
        }
        // The countdown starts before the request, so taps while the request is in flight are
        // ignored.
        start();
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject jsonObject, String method) {

            }

            @Override
            public void updateUI(int code, String message) {
                // A code of 0 means the SMS was sent.
                if (code == 0) {
                    CommonUtil.showToast(context, context.getString(R.string.send_verify_code));
                } else {
                    // Nothing was sent, so the button is freed at once.
                    cancel();
                }
            }
        }, true, context, false, method, "mobile=" + phone);
    }

    public boolean isRunning() {
        return timer != null;
    }

    public void start() {
        button.setEnabled(false);
        button.setTextColor(Color.parseColor("#898989"));
        // The timer runs 60 seconds and ticks once a second. The seconds shown are the remaining
        // millis divided by 1000 and truncated.
        timer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(button.getContext().getString(R.string.menber_resend, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Going through cancel() both resets the button and clears timer, so isRunning
                // turns false.
                SendCodeCountdown.this.cancel();
            }
        };
        timer.start();
    }

    /**
     * This also runs when no timer exists. In that case it only resets the button.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        button.setEnabled(true);
        button.setTextColor(Color.parseColor("#00A0E9"));
        button.setText(idleText);
    }
}
