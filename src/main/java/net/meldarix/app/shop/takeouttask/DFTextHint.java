/*
 * Shows a dialog with a title and message, both taken from the newInstance arguments, and two
 * buttons. The ensure button runs the registered callback and then closes the dialog; the cancel
 * button only closes it. onStart stretches the window to the full display width.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.meldarix.app.shop.R;

/**
 *  通用文字提示弹窗
 */
public class DFTextHint extends DialogFragment {

    private Activity mActivity;

    private TextView mTitleNameTv;

    private TextView mContextTv;

    private Button mCancelBt;

    private Button mEnsureBt;

    private DFTextHintCallback mCallback;

    public void setCallback(DFTextHintCallback callback) {
        this.mCallback = callback;
    }

    public interface  DFTextHintCallback{
        void callback();
    }

    private String mTitleName;

    private String mContextStr;

    /**
     * Both strings travel in the fragment arguments and are read back by initData before the views
     * are filled.
     */
    public static DFTextHint newInstance(String titleName, String contextStr) {
        Bundle bundle = new Bundle();
        DFTextHint dfTextHint = new DFTextHint();
        bundle.putString("titleName", titleName);
        bundle.putString("contextStr", contextStr);
        dfTextHint.setArguments(bundle);
        return dfTextHint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.cash_df_text_hint,container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before initView because refreshUi shows the title and message fields
        // that initData sets.
        initData();
        initView(view);
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is set to the full display width with wrapped height once it exists in
        // onStart.
        Window dialogWindow = getDialog().getWindow();
        Point size = new Point();
        dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
        dialogWindow.setLayout(size.x,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initEvent() {
        mEnsureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered, pressing the ensure button neither calls anything
                // nor closes the dialog.
                if (mCallback != null) {
                    mCallback.callback();
                    dismiss();
                }
            }
        });
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView(View view) {
        mTitleNameTv = view.findViewById(R.id.title_name_tv);
        mContextTv = view.findViewById(R.id.context_tv);
        mCancelBt = view.findViewById(R.id.cancel_bt);
        mEnsureBt = view.findViewById(R.id.ensure_bt);
        refreshUi();
    }

    private void refreshUi() {
        mTitleNameTv.setText(mTitleName);
        mContextTv.setText(mContextStr);
    }

    private void initData() {
        Bundle bundle = getArguments();
        mTitleName = bundle.getString("titleName");
        mContextStr = bundle.getString("contextStr");
    }
}
