/*
 * Shows a non-cancelable dialog with a title, a hint message and up to two buttons whose
 * visibility and labels come from the arguments built by newInstance. onCreate copies those
 * arguments into fields, onViewCreated binds them to the inflated views and wires the clicks, and
 * each button click reports to the optional DFHintTextListener before dismissing the dialog.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.ButtonUtil;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * @des 带有确定按钮的dialog
 */
public class DFHintText extends DialogFragment {
    private Activity mActivity;

    private String mTitle;
    private String mHintText;

    private boolean mIsShowEnsure;
    private String mShowEnsureStr;

    private boolean mIsShowCancel;
    private String mShowCancelStr;

    /**
     * Values go into the arguments Bundle rather than fields so the fragment manager can hand them
     * back when it recreates the dialog.
     */
    public static DFHintText newInstance(String title, String hintText, boolean isShowEnsure
            , String showEnsureStr,boolean isShowCancel,String showCancelStr){
        DFHintText sDFHintText = new DFHintText();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("hintText",hintText);
        bundle.putBoolean("isShowEnsure",isShowEnsure);
        bundle.putString("showEnsureStr",showEnsureStr);
        bundle.putBoolean("isShowCancel",isShowCancel);
        bundle.putString("showCancelStr",showCancelStr);
        sDFHintText.setArguments(bundle);
        return sDFHintText;
    }

    /**
     * Optional and held only in this instance, so it is not restored with the arguments; after a
     * recreation the buttons just dismiss without a callback.
     */
    private DFHintTextListener mDfHintTextListener;
    public void setListener(DFHintTextListener mDfHintTextListener) {
        this.mDfHintTextListener = mDfHintTextListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        initBundle();
    }

    private void initBundle(){
        Bundle bundle = getArguments();
        if(bundle!=null){
            mTitle = bundle.getString("title");
            mHintText = bundle.getString("hintText");
            // The true defaults apply only when a key is absent, and newInstance always writes
            // both flags; with no arguments at all every field stays null or false, so both
            // buttons and the bottom bar end up hidden.
            mIsShowEnsure = bundle.getBoolean("isShowEnsure",true);
            mShowEnsureStr = bundle.getString("showEnsureStr");
            mIsShowCancel = bundle.getBoolean("isShowCancel",true);
            mShowCancelStr = bundle.getString("showCancelStr");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requested here because a window feature must be set before the dialog's content is
        // installed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.df_hint_text, container, false);
        // With cancelable off, back presses and outside touches do not close the dialog; only a
        // button or a dismiss call from code does.
        DFHintText.this.setCancelable(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initEvent uses the mCancelTv and mEnsureTv fields it
        // assigns.
        initView(view);
        initEvent();
    }

    private void initEvent(){
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handlers pass the ensure button id to ButtonUtil; when it reports a fast
                // repeat the handler returns before the listener or dismiss runs.
                if (ButtonUtil.isFastDoubleClick(R.id.ensure_tv)){
                    return;
                }
                // 取消
                if(mDfHintTextListener != null){
                    mDfHintTextListener.clickCancel();
                }
                // Dismisses after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtil.isFastDoubleClick(R.id.ensure_tv)){
                    return;
                }
                // 确定
                if(mDfHintTextListener != null){
                    mDfHintTextListener.clickEnsure();
                }
                dismiss();
            }
        });
    }

    private TextView mCancelTv;
    private TextView mEnsureTv;

    private void initView(View view){
        // 标题
        TextView title_tv = view.findViewById(R.id.title_tv);
        // 提示信息
        TextView hint_tv = view.findViewById(R.id.hint_tv);
        // 下部分
        LinearLayout bottom_ll = view.findViewById(R.id.bottom_ll);
        // 取消按钮
        mCancelTv = view.findViewById(R.id.cancel_tv);
        // 确定按钮
        mEnsureTv =  view.findViewById(R.id.ensure_tv);

        // A label is applied only to a visible button; when both are hidden the whole bottom bar
        // is hidden as well.
        if(!mIsShowCancel){
            // 不显示取消
            CommonUtil.setShowModel(mCancelTv,View.GONE);
        }else{
            mCancelTv.setText(mShowCancelStr);
        }

        if(!mIsShowEnsure){
            // 不显示确定
            CommonUtil.setShowModel(mEnsureTv,View.GONE);
        }else{
            mEnsureTv.setText(mShowEnsureStr);
        }

        // 如果确定和取消，都隐藏
        if(!mIsShowEnsure&&!mIsShowCancel){
            // 隐藏下面
            CommonUtil.setShowModel(bottom_ll,View.GONE);
        }

        // Title and hint are bound last; a null value shows as empty text.
        title_tv.setText(mTitle);
        hint_tv.setText(mHintText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    public interface DFHintTextListener{
        void clickCancel();
        void clickEnsure();
    }
}
