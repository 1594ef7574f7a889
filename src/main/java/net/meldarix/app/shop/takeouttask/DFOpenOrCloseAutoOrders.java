/*
 * Confirmation dialog for switching automatic order acceptance on or off. The current state
 * arrives as the isOpen argument, the texts describe the opposite action, and confirming reports
 * the requested new state to the callback. onViewCreated runs initData before initView because
 * refreshUi, called from initView, branches on mIsOpen. refreshUi also reads strings through
 * mActivity, which onCreate sets.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * @desc 开启/关闭自动接单
 */

public class DFOpenOrCloseAutoOrders extends DialogFragment {
    private TextView mTitleNameTv;
    private TextView mCloseTextTv;
    private TextView mOpenTextTv;
    private Button mCancelBt;
    private Button mEnsureBt;

    private boolean mIsOpen;//是否为开启,false代表关闭状态


    private Activity mActivity;
    private DFOpenOrCloseAutoOrdersCallback mCallback;

    public void setCallback(DFOpenOrCloseAutoOrdersCallback callback) {
        mCallback = callback;
    }

    public interface DFOpenOrCloseAutoOrdersCallback {
        void ensure(boolean isOpen);
    }


    /**
     * isOpen is the current state, not the requested one; initData reads it back from the same
     * key.
     */
    public static DFOpenOrCloseAutoOrders newInstance(boolean isOpen) {

        Bundle args = new Bundle();
        DFOpenOrCloseAutoOrders fragment = new DFOpenOrCloseAutoOrders();
        args.putBoolean("isOpen", isOpen);
        fragment.setArguments(args);
        return fragment;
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
        return inflater.inflate(R.layout.cash_df_open_close_auto_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view);
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        Point size = new Point();

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // The dialog spans the display width and wraps its content height.
        window.setLayout(size.x, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initEvent() {
        mEnsureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Sends the inverse of the current state, e.g. open (true) sends false to
                    // request closing. dismiss sits inside the null check, so without a callback
                    // the confirm button does nothing and the dialog stays open.
                    mCallback.ensure(!mIsOpen);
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
        mTitleNameTv = (TextView) view.findViewById(R.id.title_name_tv);
        mCloseTextTv = (TextView) view.findViewById(R.id.close_text_tv);
        mOpenTextTv = (TextView) view.findViewById(R.id.open_text_tv);
        mCancelBt = (Button) view.findViewById(R.id.cancel_bt);
        mEnsureBt = (Button) view.findViewById(R.id.ensure_bt);
        refreshUi();
    }

    private void refreshUi() {
        // When the feature is currently on, the close wording is shown and the open text hidden;
        // otherwise the reverse, so only one explanatory text is visible.
        if (mIsOpen) {
            mTitleNameTv.setText(mActivity.getResources().getString(R.string.close_auto_orders_notice));
            mOpenTextTv.setVisibility(View.GONE);

            // The closing notice is formatted with a stored preference whose key is the shop id
            // followed by TakeOutPrintNum.
            mCloseTextTv.setText(mActivity.getResources().getString(R.string.close_auto_orders_notice_text, CommonUtil.getSharedPreferences(UserInfoManager.getInstance().getShopId() + "TakeOutPrintNum")));
            mCancelBt.setText("暂不关闭");
            mEnsureBt.setText("确认关闭");
        } else {
            mTitleNameTv.setText(mActivity.getResources().getString(R.string.open_auto_orders_notice));
            mCloseTextTv.setVisibility(View.GONE);
            mCancelBt.setText("暂不开启");
            mEnsureBt.setText("确认开启");
        }

    }

    private void initData() {
        mIsOpen = getArguments().getBoolean("isOpen");
    }
}
