/*
 * Builds a reusable confirm/cancel prompt with up to three text lines, which are set through
 * chained setters. Button taps are forwarded to a listener. showDialog inflates the view once,
 * then on every call refreshes the three lines from the stored strings. Taps never close the
 * dialog, so the listener or caller has to call dismiss.
 */
package net.meldarix.app.shop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class TipContentDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView tvTip;
    private TextView tvContent;
    private TextView tvContentTip;
    private Button btCancel;
    private Button btConfirm;

    private String tip;
    private String content;
    private String contentTips;
    private OnClickListener onClickListener;

    public TipContentDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip_content, null);
            tvTip = view.findViewById(R.id.tips);
            tvContent = view.findViewById(R.id.content);
            tvContentTip = view.findViewById(R.id.content_tips);
            btCancel = view.findViewById(R.id.cancel);
            btConfirm = view.findViewById(R.id.confirm);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.black_tran);
            btConfirm.setOnClickListener(this);
            btCancel.setOnClickListener(this);
        }
        // The lines are refreshed on each show, not only when the view is built, so setters called
        // between shows take effect on the next showDialog.
        setTextView(tvTip, tip);
        setTextView(tvContent, content);
        setTextView(tvContentTip, contentTips);

        dialog.show();
    }

    /**
     * A line with no text is set to GONE instead of left blank, so it takes no space; a later
     * non-empty value makes it visible again.
     */
    private void setTextView(TextView textView, String value) {
        if (CommonUtil.isNullOrEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    /**
     * Each setter only stores the string and returns this for chaining; nothing changes on screen
     * until showDialog runs.
     */
    public TipContentDialog setTitle(String tips) {
        this.tip = tips;
        return this;
    }

    public TipContentDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public TipContentDialog setContent_tips(String content_tips) {
        this.contentTips = content_tips;
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no listener set, both buttons do nothing and the dialog stays open.
        if (id == R.id.cancel) {
            if (onClickListener != null) {
                onClickListener.onCancel();
            }
        } else if (id == R.id.confirm) {
            if (onClickListener != null) {
                onClickListener.onConfirm();
            }
        }
    }

        public interface OnClickListener {
            void onConfirm();
            void onCancel();
        }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
