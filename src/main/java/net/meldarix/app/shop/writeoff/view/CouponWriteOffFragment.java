/*
 * A dialog fragment that shows a title and a message with one submit button. The text travels in
 * the arguments bundle from newInstance, is read back in onCreate and is put into the views in
 * onCreateView. The click handler is attached in onActivityCreated, after the views exist. A click
 * runs the optional listener and then dismisses the dialog.
 */
package net.meldarix.app.shop.writeoff.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;

public class CouponWriteOffFragment extends DialogFragment {
    private TextView tv_submit, tv_title, tv_content;

    private String title = "", content = "";
    private OnSubmitListener onSubmitListener;

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    /**
     * The text goes into the arguments rather than fields, so the fragment can read it again when
     * the system recreates it.
     */
    public static CouponWriteOffFragment newInstance(String title, String content) {
        CouponWriteOffFragment fragment = new CouponWriteOffFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or null entry falls back to the literal placeholder texts "title" and
            // "content".
            title = bundle.getString("title", "title");
            content = bundle.getString("content", "content");
        }

    }

    //设置宽度
    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        // The width is 90 percent of the display width, so a 1080 px display gives 972. The height
        // keeps the window's current value.
        lp.width = (int) (display.getWidth() * 0.9);

        getDialog().getWindow().setLayout(lp.width, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this runs first in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it, so the submit button is the normal way out.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.coupon_write_off_fragment, container, false);
        tv_submit = view.findViewById(com.wanxingrowth.pos.R.id.tv_submit);
        tv_title = view.findViewById(com.wanxingrowth.pos.R.id.tv_title);
        tv_content = view.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(content);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_submit.setOnClickListener((view) -> {
            if (onSubmitListener != null) {
                onSubmitListener.onSubmit();
            }
            // The dialog closes even when no listener is set.
            dismiss();

        });
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnSubmitListener {
        void onSubmit();
    }
}
