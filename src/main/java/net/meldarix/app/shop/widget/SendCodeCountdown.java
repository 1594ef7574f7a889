package net.meldarix.app.shop.widget;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.StringRes;

import net.meldarix.app.shop.R;

/**
 * The 60-second countdown on a "send verification code" button: while it runs the button is disabled
 * and shows the seconds left; when it ends or is cancelled the button is enabled again with idleText.
 */
public class SendCodeCountdown {

    private final TextView button;
    private final int idleText;
    private CountDownTimer timer;

    public SendCodeCountdown(TextView button, @StringRes int idleText) {
        this.button = button;
        this.idleText = idleText;
    }

    public boolean isRunning() {
        return timer != null;
    }

    public void start() {
        button.setEnabled(false);
        button.setTextColor(Color.parseColor("#898989"));
        timer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(button.getContext().getString(R.string.menber_resend, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                SendCodeCountdown.this.cancel();
            }
        };
        timer.start();
    }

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
