/*
 * Shows a full-width dialog asking whether to refund, with yes/no choice buttons plus cancel and
 * submit. isRefund starts true, and initView styles the yes button as chosen. Tapping yes or no
 * swaps the two styles and updates isRefund. Submit passes the current choice to the callback and
 * cancel calls its cancel method. Neither one dismisses the dialog here, so closing it is left to
 * the callback's owner.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;

public class RefundSelectFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Starts true to match setStyleButton(true) in initView, so the dialog opens with yes chosen.
     */
    private boolean isRefund = true;
    private TextView tv_refund_y;
    private TextView tv_refund_n;
    private TextView tv_cancel,tv_submit;
    public interface RefundSelectCallback{
        void submit(boolean isRefund);
        void cancel();
    }
    private RefundSelectCallback refundSelectCallback;

    public void setRefundSelectCallback(RefundSelectCallback refundSelectCallback) {
        this.refundSelectCallback = refundSelectCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getDialog().getWindow();
        // Full display width, with the height wrapping the content.
        dialogWindow.setLayout((int) (display.getWidth() * 1.0), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requested before the content is inflated, so the dialog has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_refundselect, container, false);
        // Views are found, listeners attached and the starting style applied before the view is
        // returned.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        tv_refund_y = view.findViewById(R.id.tv_refund_y);
        tv_refund_n = view.findViewById(R.id.tv_refund_n);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_submit = view.findViewById(com.wanxingrowth.pos.R.id.tv_submit);
        tv_refund_n.setOnClickListener(this);
        tv_refund_y.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        setStyleButton(true);

    }



    @Override
    public void onClick(View v) {
        // One handler serves all four buttons, told apart by view id; with no callback set, cancel
        // and submit do nothing.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (refundSelectCallback!=null){
                refundSelectCallback.cancel();
            }
        } else if (id == R.id.tv_refund_n) {
            setStyleButton(false);
            isRefund =false;
        } else if (id == R.id.tv_refund_y) {
            setStyleButton(true);
            isRefund =true;
        } else if (id == com.wanxingrowth.pos.R.id.tv_submit) {
            if (refundSelectCallback!=null){
                refundSelectCallback.submit(isRefund);
            }
        }
    }

    /**
     * The chosen button gets the filled blue background with white text, the other gets the
     * bordered background with black_77 text.
     */
    private void setStyleButton(boolean isYes){
        if (isYes){
            tv_refund_y.setBackgroundResource(R.drawable.bg_oval_blue);
            tv_refund_y.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            tv_refund_n.setBackgroundResource(R.drawable.bg_border_oval);
            tv_refund_n.setTextColor(ContextCompat.getColor(getContext(), R.color.black_77));

        }else {
            tv_refund_y.setBackgroundResource(R.drawable.bg_border_oval);
            tv_refund_y.setTextColor(ContextCompat.getColor(getContext(), R.color.black_77));

            tv_refund_n.setBackgroundResource(R.drawable.bg_oval_blue);
            tv_refund_n.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        }

    }
}
