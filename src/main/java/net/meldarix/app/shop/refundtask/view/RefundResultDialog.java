/*
 * Shows a refund confirmation for the item passed in the arguments under "refundItem", then shows
 * the refund outcome in the same dialog. The host must call setOnSubmitListener before the user
 * taps confirm. The first confirm tap, while status is 0, only calls onRefund and leaves the
 * dialog open. Calling refundSuccess or refundError then hides the title and cancel button, shows
 * a result image and sets status to 1 or 2. After that, a confirm tap calls onSubmit and closes
 * the dialog.
 */
package net.meldarix.app.shop.refundtask.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Refund;

public class RefundResultDialog extends DialogFragment {

    private Refund.RefundItem mRefundItem;
    private LinearLayout title;
    private TextView tv_hint, tv_cancel, tv_confirm, hint_reason;
    private ImageView imgResult;
    /**
     * Decides what a confirm tap does: 0 calls onRefund and keeps the dialog open, while any other
     * value calls onSubmit and dismisses.
     */
    private int status = 0;//0未退款，1退款成功，2退款失败
    private OnSubmitListener onSubmitListener;

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Runs in onStart, after the dialog's window exists; for example, a display 1080 pixels
        // wide gives a dialog 1026 pixels wide.
        getDialog().getWindow().setLayout((int) (d.getWidth() * 0.95), WindowManager.LayoutParams.WRAP_CONTENT); //宽度设置为屏幕的0.95
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before content is attached, so this stays ahead of the
        // inflate below.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside do not close the dialog; only cancel, or confirm after a result, does.
        getDialog().setCanceledOnTouchOutside(false);

        View contentView = inflater.inflate(R.layout.refund_dialog, container, false);
        // getArguments must not be null; if "refundItem" is absent, mRefundItem stays null and
        // tv_hint keeps its layout text.
        mRefundItem = (Refund.RefundItem) getArguments().getSerializable("refundItem");
        // Each newly created view starts again at the confirmation step.
        status = 0;
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        title = (LinearLayout) contentView.findViewById(R.id.title);
        tv_hint = (TextView) contentView.findViewById(R.id.tv_hint);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) contentView.findViewById(com.wanxingrowth.pos.R.id.tv_confirm);
        hint_reason = (TextView) contentView.findViewById(R.id.hint_reason);
        imgResult = (ImageView) contentView.findViewById(R.id.img_result);
        hint_reason.setVisibility(View.GONE);
        imgResult.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.VISIBLE);
        if (mRefundItem != null) {
            String buyerId = mRefundItem.getBuyerId();
            double price = mRefundItem.getPrice();
            // With a buyer id, two formatted strings are joined (name part, then price); with a
            // null or empty id, only the no-name string carrying the price is shown.
            if (buyerId != null && buyerId.length() > 0) {
                tv_hint.setText(getString(R.string.refund_customer_name, buyerId) + getString(R.string.refund_customer, price));
            } else {
                tv_hint.setText(getString(R.string.refund_customer_no_name, price));
            }
        }

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used without a null check, so setOnSubmitListener must have been
                // called first.
                if (status==0){
                    onSubmitListener.onRefund();
                }else{
                    onSubmitListener.onSubmit();
                    dismiss();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //退款成功
    public void refundSuccess() {
        // Uses views bound in initView, so this is valid only after onCreateView has run.
        title.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);

        tv_hint.setText(R.string.refund_success);
        hint_reason.setVisibility(View.GONE);
        imgResult.setVisibility(View.VISIBLE);
        imgResult.setBackgroundResource(R.mipmap.ic_refund_success);

        status=1;
    }

    //退款失败
    public void refundError(String reason) {
        title.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);

        tv_hint.setText(R.string.refund_error);
        hint_reason.setVisibility(View.VISIBLE);
        imgResult.setVisibility(View.VISIBLE);
        imgResult.setBackgroundResource(R.mipmap.ic_refund_error);
        // A null or empty reason hides the reason line again, even though it was made visible
        // above.
        if (reason != null && reason.length() > 0) {
            hint_reason.setText(reason);
        } else {
            hint_reason.setVisibility(View.GONE);
        }

        status=2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnSubmitListener {

        void onRefund();

        void onSubmit();
    }
}
