/*
 * Shows a titled page with a numeric card number field and confirm and cancel buttons. The field
 * is prefilled from the pay information's "sdk_net_cardNo" entry when that entry holds anything
 * other than null or the text "null". Confirm runs submit, which accepts 12 to 19 characters,
 * stores the number under "cardNo" in the shared payInfo map and sends that map through
 * PublicRequest. SdkScreen's finishing callback then ends the screen once with the response.
 * Cancel goes through SdkScreen's onBackPressed, which sends a cancel only while no request is
 * out.
 */
package com.rennemex.jfpalpay.pos.act;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay.pos.request.PublicRequest;
import com.rennemex.jfpalpay.pos.utils.ToastHelper;


/**
 * Card number page. It shows the task's title and the card number (filled in when a card was read,
 * typed by the user otherwise); on confirm the number is submitted with the pay information, and
 * the response (or a cancel on back) goes back to SwipeCardTask.
 */
public class CardNoActivity extends SdkScreen {

    /**
     * Bounds of the trimmed length that submit accepts; MAX_CARD_NO also caps the field through a
     * LengthFilter, so typing stops at 19 characters.
     */
    private static final int MIN_CARD_NO = 12;
    private static final int MAX_CARD_NO = 19;

    private EditText cardNoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else, because the prefill below and submit both use payInfo;
        // without pay information this is an empty map, so later get and put calls still work.
        payInfo = SdkResult.payInfo(getIntent());
        String title = getIntent().getStringExtra(SdkResult.EXTRA_TITLE);

        // SwipeCardTask's default title is a lone quote; treat it like no title.
        LinearLayout content = page(title == null || title.trim().length() == 0 || "'".equals(title) ? "银行卡号" : title);
        content.setPadding(dp(16), 0, dp(16), dp(16));

        TextView label = new TextView(this);
        label.setText("请输入卡号");
        label.setTextColor(Color.DKGRAY);
        label.setPadding(0, dp(16), 0, dp(8));
        content.addView(label);

        cardNoView = new EditText(this);
        cardNoView.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardNoView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CARD_NO)});
        cardNoView.setSingleLine(true);
        Object known = payInfo.get("sdk_net_cardNo");
        // The string "null" is rejected as well as a real null, so such a value leaves the field
        // empty instead of showing the word.
        if (known != null && !"null".equals(known)) {
            cardNoView.setText(known.toString());
        }
        content.addView(cardNoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops quick repeat taps, and the flags checked in submit block a
                // second request as well.
                if (!ToastHelper.getInstance().isFastClick(v)) {
                    submit();
                }
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.topMargin = dp(24);
        content.addView(confirm, confirmParams);

        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs last because it creates loadingView, which submit uses; the buttons cannot be
        // tapped before the page is shown.
        showPage();
    }

    private void submit() {
        // A confirm while a request is pending, or after the result has been sent, does nothing.
        if (submitting || done) {
            return;
        }
        String cardNo = cardNoView.getText().toString().trim();
        // Example: a 16-digit number passes; an 11-digit one shows the toast and leaves submitting
        // false, so the user can correct it and confirm again.
        if (cardNo.length() < MIN_CARD_NO || cardNo.length() > MAX_CARD_NO) {
            ToastHelper.getInstance().showToast(this, "请输入正确的卡号");
            return;
        }
        // Set before sending so that back presses are ignored from here on; it is never reset, so
        // only the response callback ends the screen.
        submitting = true;
        // Written into the same map that is sent, so the request carries every entry the screen
        // started with plus "cardNo".
        payInfo.put("cardNo", cardNo);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        PublicRequest.getInstance().sendRequest(payInfo, finishing(null));
    }


}
