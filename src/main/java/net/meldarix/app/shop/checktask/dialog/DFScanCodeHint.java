/*
 * Asks the user to confirm unlocking the order whose oid was passed to newInstance, and sends the
 * unlock request when the ensure button is pressed. The request callback stores the boolean res
 * from the response in back, then updateUI either calls the DFScanCodeHintCall success hook or
 * shows a toast, and closes the dialog. Cancel closes it without a request.
 */
package net.meldarix.app.shop.checktask.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DFScanCodeHint extends DialogFragment {
    private Activity mActivity;
    private LinearLayout mTitleLl;
    private TextView mHintTv;
    private LinearLayout mBottomLl;
    private TextView mCancelTv;
    private TextView mEnsureTv;

    private String mOid;

    /**
     * Optional success hook; it lives only in this instance, so a recreated dialog can unlock
     * without notifying anyone.
     */
    private DFScanCodeHintCall sDFScanCodeHintCall;
    public void setDFScanCodeHintCall(DFScanCodeHintCall sDFScanCodeHintCall) {
        this.sDFScanCodeHintCall = sDFScanCodeHintCall;
    }

    public static DFScanCodeHint newInstance(String oid){
        DFScanCodeHint sDFScanCodeHint = new DFScanCodeHint();
        Bundle bundle = new Bundle();
        bundle.putString("oid",oid);
        sDFScanCodeHint.setArguments(bundle);
        return sDFScanCodeHint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
       // If the oid key is missing, mOid stays null and the request later carries the text
       // oid=null, since string concatenation prints null that way.
       if(bundle!=null){
            if(bundle.containsKey("oid")){
                mOid = bundle.getString("oid");
            }
       }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Back presses and outside touches are ignored, so the dialog closes only through cancel
        // or the request result.
        DFScanCodeHint.this.setCancelable(false);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.df_scan_code_hint,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing mActivity with the view makes a response that arrives afterward skip its toasts
        // through the null checks in updateUI.
        mActivity = null;
    }

    private void initView(View view){
        // 标题布局
        mTitleLl = view.findViewById(R.id.title_ll);

        // 提示信息
        mHintTv = view.findViewById(R.id.hint_tv);

        // 底部布局
        mBottomLl = view.findViewById(R.id.bottom_ll);

        // 取消按钮
        mCancelTv = view.findViewById(R.id.cancel_tv);

        // 确定按钮
        mEnsureTv = view.findViewById(R.id.ensure_tv);
    }

    private void initEvent(){
        // 取消事件
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 确定事件
        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; it stays open until updateUI handles the
                // response.
                unlockOrder();
            }
        });
    }

    // 解锁
    private void unlockOrder() {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            // Written by back and read by updateUI; it stays false when the response lacks res or
            // parsing throws, which updateUI treats as an unlock failure.
            boolean unlockSuccess = false;

            @Override
            public void updateUI(int status, String msg) {
                // Status 0 with res true counts as success, status 0 with res false shows a fixed
                // failure toast, and any other status shows the msg supplied with it.
                if (status == 0) {
                    if (unlockSuccess) {
                        if (sDFScanCodeHintCall != null){
                            sDFScanCodeHintCall.success();
                        }
                    } else {
                        if (mActivity != null) {
                            CommonUtil.showToast(mActivity,"解锁失败!");
                        }
                    }
                } else {
                    if (mActivity != null) {
                        CommonUtil.showToast(mActivity,msg);
                    }
                }
                // isAdded skips a fragment already removed, and dismissAllowingStateLoss avoids
                // the exception a plain dismiss throws once the host has saved its state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void back(JSONObject object, String flag) {
                try {
                    if (object != null && object.has("res")) {
                        unlockSuccess = object.getBoolean("res");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, mActivity, false, "pos/Order/unlock", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + mOid);
    }

    public interface DFScanCodeHintCall{
        // 成功回调
        void success();
    }
}
