/*
 * Dialog that drives a scan-to-pay flow and watches its outcome. Created with an order id, it
 * sends the code entered in its text field to a barPay request; created with a serial id and pay
 * type, it can go straight to polling. refreshUi moves between three states: 0 clears the field
 * and dismisses, 1 shows the waiting panel and lets a 3-second Timer poll the payment query, and 3
 * shows the success panel and calls SuccessCall.print. The flags mIsScanCode, mIsCycleNet and
 * mIsBarPaying stop a second barPay or a second query from starting while one is pending, and each
 * server response updates mPayType and mSerialId for the next query.
 */
package net.meldarix.app.shop.checktask.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Timer;
import java.util.TimerTask;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DFCheckScanCode extends DialogFragment {

    //0 已准备好, 1 等待输密码, 3 成功
    public static final int WAIT_SCAN_CODE = 0;
    public static final int WAIT_INPUT_PWD = 1;
    /**
     * There is no state 2; refreshUi toasts for any value other than 0, 1 and 3.
     */
    public static final int SUCCESS = 3;
    private Activity mActivity;
    private String mOid;
    private String mSerialId;

    /**
     * Current state for refreshUi, seeded from the type argument (0 if absent); the cancel button
     * reads it to decide whether to delegate to clickCancel.
     */
    private int mRefreshType = 0;
    /**
     * Stays -1 unless a payType argument or a server response supplies one; it is sent with each
     * query and passed to print.
     */
    private int mPayType = -1;
    // 是否扫码
    private boolean mIsScanCode = false;
    // barPay 请求是否进行中
    private boolean mIsBarPaying = false;

    private TextView mCancelTv;
    private TextView mEnsureTv;
    private LinearLayout mSuccessLl;
    private RelativeLayout mScanCodeRl;
    private EditText mEt;
    private TextView mHintTv;
    private LinearLayout mBottomLl;
    private LinearLayout mTitleLl;
    /**
     * True while a payment query is in flight; cleared only when a query reports status 0 or when
     * state 1 is entered, so timer ticks never start overlapping queries.
     */
    private boolean mIsCycleNet = false;
    private SuccessCall mSuccessCall;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean mIsDianBaiQu;

    public interface SuccessCall {
        void print(int payType);

        void clickEnsure();

        void clickCancel();
    }

    public void setSuccessCall(SuccessCall successCall) {
        mSuccessCall = successCall;
    }

    /**
     * Builds a dialog for an order id; the oid is what scanCodePayment sends with the entered
     * code.
     */
    public static DFCheckScanCode newInstanceT1(String oid, int type) {
        CommonUtil.debug("123===", "newInstanceT1----");
        DFCheckScanCode instance = new DFCheckScanCode();
        Bundle bundle = new Bundle();
        bundle.putString("oid", oid);
        bundle.putInt("type", type);
        instance.setArguments(bundle);
        return instance;
    }

    public static DFCheckScanCode newInstanceCamera(String serialId, int payType, int type) {
        return newInstanceCamera(serialId, payType, type, false);
    }

    /**
     * Builds a dialog for an existing payment identified by serial id and pay type, which
     * scanCodePaymentQuery sends; passing type 1 starts it in the waiting state so the timer
     * polls.
     */
    public static DFCheckScanCode newInstanceCamera(String serialId, int payType, int type,
                                                    boolean isDianBaiQu) {
        DFCheckScanCode instance = new DFCheckScanCode();
        Bundle bundle = new Bundle();
        bundle.putString("serialId", serialId);
        bundle.putInt("payType", payType);
        bundle.putInt("type", type);
        bundle.putBoolean("isDianBaiQu", isDianBaiQu);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Returns the last state set by refreshUi, or the type argument if refreshUi has not run yet.
     */
    public int getRefreshType() {
        return mRefreshType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtil.debug("123===", "DFCheckScanCode--->>onCreate");
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        // Each key is read only when present, so fields keep their defaults (null ids, pay type
        // -1) for arguments a factory did not set.
        if (bundle != null) {
            if (bundle.containsKey("oid")) {
                mOid = bundle.getString("oid");
            }
            if (bundle.containsKey("serialId")) {
                mSerialId = bundle.getString("serialId");
            }
            if (bundle.containsKey("payType")) {
                mPayType = bundle.getInt("payType");
            }
            if (bundle.containsKey("isDianBaiQu")) {
                mIsDianBaiQu = bundle.getBoolean("isDianBaiQu");
            }
            mRefreshType = bundle.getInt("type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        CommonUtil.debug("123===", "DFCheckScanCode--->>onCreateView");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: back presses and outside taps do not close it, so it ends only through
        // its buttons or a state change.
        setCancelable(false);

        return LayoutInflater.from(mActivity)
                .inflate(R.layout.df_check_scan_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtil.debug("123===", "DFCheckScanCode--->>onViewCreated");

        // The timer first fires after 3000 ms and then every 3000 ms. Each tick hops to the UI
        // thread, where the flags are read and set, and starts a query only in state 1 when none
        // is pending; e.g. a query started at 3 s that answers at 8 s makes the 6 s tick skip, and
        // the next query starts at 9 s.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsScanCode && !mIsCycleNet) {
                            mIsCycleNet = true;
                            scanCodePaymentQuery();
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, 3000, 3000);
        initView(view);
        initEvent();
        // Applies the initial state once the views are found; an initial type of 0 dismisses the
        // dialog at once.
        refreshUi(mRefreshType);
    }

    @Override
    public void onStart() {
        CommonUtil.debug("123===", "DFCheckScanCode--->>onStart");
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        // The activity and callback are dropped and the timer cancelled here; query responses
        // arriving later see mActivity as null and are ignored.
        CommonUtil.debug("123===", "DFCheckScanCode--->>onDestroyView");
        super.onDestroyView();
        mActivity = null;
        mSuccessCall = null;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    private void scanCodePaymentQuery() {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            //0 等待支付, 1 支付成功
            private int status;

            @Override
            public void updateUI(int code, String msg) {
                // Responses are acted on only while the dialog is still attached and showing.
                if (mActivity == null || getDialog() == null || !getDialog().isShowing()) {
                    return;
                }
                // status stays 0 when the response has no status field, so a success code without
                // a status counts as still waiting. Status 0 frees the next tick to poll again; a
                // status other than 0 or 1, or a non-zero code, toasts and goes to state 0, which
                // dismisses.
                if (code == 0) {
                    if (status == 0) {
                        mIsCycleNet = false;
                    } else if (status == 1) {
                        refreshUi(SUCCESS);
                    } else {
                        CommonUtil.showToast(MyApplication.getContext(), "支付失败");
                        refreshUi(WAIT_SCAN_CODE);
                    }
                } else {
                    mEt.setText("");
                    CommonUtil.showToast(MyApplication.getContext(), msg);
                    refreshUi(WAIT_SCAN_CODE);
                }
            }

            @Override
            public void back(JSONObject object, String resultMsg) {
                // Parses the response into the fields updateUI reads; mPayType and mSerialId are
                // overwritten so later queries and print use the server's values. On a malformed
                // field the error is logged and values parsed before it are kept.
                if (object != null) {
                    try {
                        if (object.has("payType")) {
                            mPayType = object.getInt("payType");
                        }
                        if (object.has("status")) {
                            status = object.getInt("status");
                        }
                        if (object.has("serialId")) {
                            mSerialId = object.getString("serialId");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pos/Payment/query", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "serialId=" + mSerialId, "payType=" + mPayType);
    }

    private void initEvent() {
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 with a callback set, cancelling is left to the host and the dialog
                // stays open unless the host closes it; otherwise the dialog dismisses itself.
                if (mRefreshType == 1 && mSuccessCall != null) {
                    mSuccessCall.clickCancel();
                } else {
                    dismiss();
                }
            }
        });
        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified before the dialog closes.
                if (mSuccessCall != null) {
                    mSuccessCall.clickEnsure();
                }
                dismiss();
            }
        });
        mEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Further editor actions are ignored while a barPay request is pending or while
                // waiting for the password, so a second scan cannot start another barPay.
                if (mIsScanCode || mIsBarPaying) return false;
                // The flag is set before the request so editor actions arriving in the meantime
                // are ignored; updateUI clears it on every outcome.
                mIsBarPaying = true;
                scanCodePayment(v.getText().toString());
                return false;
            }
        });
    }

    private void scanCodePayment(String authCode) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            //0 等待支付, 1 支付成功
            private int status;

            @Override
            public void updateUI(int code, String msg) {
                // Cleared first so a new entry is accepted after any result. Status 0 moves to
                // state 1 and starts polling, status 1 skips polling and goes straight to success,
                // and any other status or a non-zero code clears the field and toasts, leaving the
                // dialog open for another try.
                mIsBarPaying = false;
                if (code == 0) {
                    if (status == 0) {
                        refreshUi(WAIT_INPUT_PWD);
                    } else if (status == 1) {
                        refreshUi(SUCCESS);
                    } else {
                        mEt.setText("");
                        CommonUtil.showToast(MyApplication.getContext(), "支付失败");
                    }
                } else {
                    mEt.setText("");
                    CommonUtil.showToast(MyApplication.getContext(), msg);
                }
            }

            @Override
            public void back(JSONObject object, String resultMsg) {
                // Same parsing as the query callback; the serialId stored here is what the polling
                // query sends next.
                if (object != null) {
                    try {
                        if (object.has("payType")) {
                            mPayType = object.getInt("payType");
                        }
                        if (object.has("status")) {
                            status = object.getInt("status");
                        }
                        if (object.has("serialId")) {
                            mSerialId = object.getString("serialId");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false, mActivity, false, "pos/Payment/barPay", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + mOid, "authCode=" + authCode);
    }

    private void initView(View view) {
        mTitleLl = (LinearLayout) view.findViewById(R.id.title_ll);
        mSuccessLl = (LinearLayout) view.findViewById(R.id.success_ll);
        mScanCodeRl = (RelativeLayout) view.findViewById(R.id.scan_code_rl);
        mEt = (EditText) view.findViewById(R.id.et);
        mHintTv = (TextView) view.findViewById(R.id.hint_tv);
        mBottomLl = (LinearLayout) view.findViewById(R.id.bottom_ll);
        mCancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        mEnsureTv = (TextView) view.findViewById(R.id.ensure_tv);
    }

    private void refreshUi(int refreshTypeNew) {
        CommonUtil.debug("123===", "DFCheckScanCode--->>refreshUi   "
                + mRefreshType + "  " + (mSuccessCall == null));
        // The new state is stored before the switch, so getRefreshType and the cancel handler see
        // it even when the case dismisses the dialog.
        mRefreshType = refreshTypeNew;
        switch (mRefreshType) {
            //已准备好,
            case WAIT_SCAN_CODE:
                mIsScanCode = false;
                mEt.setText("");
                dismiss();
                break;
            //等待扫码样式
            case WAIT_INPUT_PWD:
                // Resetting mIsCycleNet lets the next timer tick start a query.
                mIsScanCode = true;
                mIsCycleNet = false;
                waitScanCode("等待顾客输入密码");
                break;
            //成功
            case SUCCESS:
                mIsScanCode = false;
                // Clears the shared CommonUtil.payoid before the success panel shows and print is
                // called with the latest pay type.
                CommonUtil.payoid = "";
                success();
                if (mSuccessCall != null) {
                    mSuccessCall.print(mPayType);
                }
                break;
            default:
                CommonUtil.showToast(MyApplication.getContext(), "无该刷新界面参数...");
                break;
        }
    }

    /**
     * Success layout: hides the title while keeping its space, removes the scan panel, and leaves
     * only the ensure button.
     */
    private void success() {
        setShowModel(mTitleLl, View.INVISIBLE);
        setShowModel(mScanCodeRl, View.GONE);
        setShowModel(mSuccessLl, View.VISIBLE);
        setShowModel(mBottomLl, View.VISIBLE);
        setShowModel(mEnsureTv, View.VISIBLE);
        setShowModel(mCancelTv, View.GONE);
    }

    /**
     * Waiting layout: title and scan panel with the given hint, and only the cancel button.
     */
    private void waitScanCode(String hint) {
        setShowModel(mTitleLl, View.VISIBLE);
        setShowModel(mScanCodeRl, View.VISIBLE);
        mHintTv.setText(hint);
        setShowModel(mSuccessLl, View.GONE);
        setShowModel(mBottomLl, View.VISIBLE);
        setShowModel(mEnsureTv, View.GONE);
        setShowModel(mCancelTv, View.VISIBLE);
    }

    /**
     * Changes visibility only when the target differs. Showing works from INVISIBLE or GONE, but
     * hiding works only from VISIBLE, so a GONE view asked to become INVISIBLE stays GONE. Any
     * other value toasts and leaves the view unchanged.
     */
    private void setShowModel(View view, int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case View.INVISIBLE:
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            case View.GONE:
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
                break;
            default:
                CommonUtil.showToast(MyApplication.getContext(), "setShowType, 传入非法参数。");
                break;
        }
    }
}
