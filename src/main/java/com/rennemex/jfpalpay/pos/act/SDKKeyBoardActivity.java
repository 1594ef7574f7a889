/*
 * Builds a page with an optional amount line, six bordered boxes that each hold a UIPasswordView
 * dot, a flexible spacer, and the server's keyboard at the bottom. The key list comes from the
 * "sdk_net_keyboards" entry of payInfo's "sdk_net_authObject" map. With fewer than ten keys the
 * screen shows a toast, sends a cancel and returns before showPage. Key presses append the key's
 * value to pin, delete removes the last value, and showDots shows as many dots as pin holds.
 * submit needs six values, joins them into "cardPassword", sets "path" and "passwordType", and
 * sends payInfo with SdkScreen's finishing callback.
 */
package com.rennemex.jfpalpay.pos.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay.pos.model.KeyboardBean;
import com.rennemex.jfpalpay.pos.request.PublicRequest;
import com.rennemex.jfpalpay.pos.utils.ToastHelper;
import com.rennemex.jfpalpay.pos.widget.KeyboardGridView;
import com.rennemex.jfpalpay.pos.widget.UIPasswordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PIN entry on the server's scrambled keyboard. Each key sends its "order" value, not the digit it
 * shows, so the PIN only makes sense to the server. On confirm the six values are submitted with
 * the card's pay information; the response (or a cancel on back) goes back to SwipeCardTask.
 */
public class SDKKeyBoardActivity extends SdkScreen {

    /**
     * Sets both the number of boxes drawn and the exact number of values submit requires.
     */
    private static final int PIN_LENGTH = 6;

    /**
     * The values the keys reported, in press order; only appended at the end or trimmed from the
     * end.
     */
    private final List<String> pin = new ArrayList<String>();

    /**
     * dots[i] is visible exactly when pin holds more than i values.
     */
    private final UIPasswordView[] dots = new UIPasswordView[PIN_LENGTH];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfo = SdkResult.payInfo(getIntent());

        LinearLayout content = page("请输入银行卡密码");

        Object amount = payInfo.get("sdk_net_descAmount");
        // Skips null, the text "null" and an empty value, so no bare "金额：" line appears.
        if (amount != null && !"null".equals(amount) && amount.toString().length() > 0) {
            TextView amountView = new TextView(this);
            amountView.setText("金额：" + amount);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            amountView.setTextColor(Color.BLACK);
            amountView.setGravity(Gravity.CENTER);
            amountView.setPadding(0, dp(12), 0, 0);
            content.addView(amountView);
        }

        LinearLayout boxes = new LinearLayout(this);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        boxes.setGravity(Gravity.CENTER);
        boxes.setPadding(dp(16), dp(16), dp(16), dp(16));
        // Example: at density 2.0 each box is 88 pixels; the gray cell's 1-pixel padding shows as
        // a border around the white inner frame, and the dot gets 86 by 86 pixels.
        int box = dp(44);
        for (int i = 0; i < PIN_LENGTH; i++) {
            FrameLayout cell = new FrameLayout(this);
            cell.setBackgroundColor(Color.parseColor("#CCCCCC"));
            cell.setPadding(1, 1, 1, 1);
            FrameLayout inner = new FrameLayout(this);
            inner.setBackgroundColor(Color.WHITE);
            cell.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // UIPasswordView sizes its dot from exact layout params.
            dots[i] = new UIPasswordView(this);
            inner.addView(dots[i], new FrameLayout.LayoutParams(box - 2, box - 2));
            boxes.addView(cell, new LinearLayout.LayoutParams(box, box));
        }
        content.addView(boxes);

        View spacer = new View(this);
        // Zero height with weight 1 takes all spare space, which pushes the keyboard to the bottom
        // of the page.
        content.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        List<KeyboardBean> keyboards = keyboards();
        if (keyboards.size() < 10) {
            // Without the ten digit keys the scrambled keyboard cannot be drawn.
            ToastHelper.getInstance().showToast(this, "密码键盘加载失败");
            // cancel sends the result and finishes; the return skips showPage, so no keyboard is
            // ever shown on this path.
            cancel();
            return;
        }
        KeyboardGridView keyboard = new KeyboardGridView(this, keyboards);
        keyboard.setOnclickListener(new KeyboardGridView.OnKeyboardListener() {
            @Override
            public void onKeyClick(View view, String valueString, int indexValue) {
                // Presses after the sixth value, or while a request is pending, are ignored.
                if (submitting || pin.size() >= PIN_LENGTH) {
                    return;
                }
                // Only valueString is kept; indexValue plays no part in the PIN.
                pin.add(valueString);
                showDots();
            }

            @Override
            public void onDelete() {
                if (submitting || pin.isEmpty()) {
                    return;
                }
                pin.remove(pin.size() - 1);
                showDots();
            }

            @Override
            public void onConfirm() {
                // No length check here because submit does its own, so confirm with fewer than six
                // values only shows a toast.
                submit();
            }
        });
        FrameLayout keyboardFrame = new FrameLayout(this);
        FrameLayout.LayoutParams keyboardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardParams.gravity = Gravity.BOTTOM;
        // Only the FrameLayout overload sets the keys' adapter.
        keyboard.setLayoutParams(keyboardParams);
        keyboardFrame.addView(keyboard);
        content.addView(keyboardFrame);

        showPage();
    }

    @SuppressWarnings("unchecked")
    private List<KeyboardBean> keyboards() {
        // Any other shape, whether the auth object is missing, is not a HashMap or has no list,
        // yields an empty list, which onCreate treats as a load failure.
        Object auth = payInfo.get("sdk_net_authObject");
        if (auth instanceof HashMap) {
            Object list = ((HashMap<String, Object>) auth).get("sdk_net_keyboards");
            if (list instanceof List) {
                return (List<KeyboardBean>) list;
            }
        }
        return new ArrayList<KeyboardBean>();
    }

    private void showDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            // Example: with three values, dots 0 to 2 are visible and 3 to 5 are invisible;
            // INVISIBLE keeps each dot's space, so the boxes do not change size.
            dots[i].setVisibility(i < pin.size() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void submit() {
        if (submitting || done) {
            return;
        }
        if (pin.size() < PIN_LENGTH) {
            ToastHelper.getInstance().showToast(this, "请输入" + PIN_LENGTH + "位密码");
            return;
        }
        // Values are joined without separators; e.g. keys reporting "3", "9", "1", "4", "0" and
        // "8" give "391408".
        StringBuilder password = new StringBuilder();
        for (String value : pin) {
            password.append(value);
        }
        // Set before sending, which blocks back, delete, further keys and a second confirm.
        submitting = true;
        // These put calls replace any entries of the same name that the screen was started with.
        payInfo.put("path", "");
        payInfo.put("passwordType", "0");
        payInfo.put("cardPassword", password.toString());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        PublicRequest.getInstance().sendRequest(payInfo, finishing(null));
    }



}
