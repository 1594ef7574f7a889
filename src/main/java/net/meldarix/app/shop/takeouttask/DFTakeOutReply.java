/*
 * Shows a dialog where the user picks a preset reason from a drop-down and may add a free-text
 * memo, both returned through callBack. The type chooses the title, prompt and list: 1 gives
 * quick-reply phrases and 2 gives reasons for refusing a cancellation. The picked item is kept in
 * mSb and the ensure button only reports once one exists. A TextWatcher keeps the memo within the
 * input layout's counter maximum by putting back the previous text whenever an edit makes it too
 * long.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.PopMenu;

/**
 *  外卖任务快速回复
 */
public class DFTakeOutReply extends DialogFragment {

    /**
     *  快速回复理由
     */
    public static final int REPLY_REASON = 1;

    /**
     *  拒绝取消订单理由
     */
    public static final int REFUSAL_CANCEL_REASON = 2;

    private LinearLayout mTitleLl;

    private TextView mTitleNameTv;

    private TextView mReasonTv;

    private TextInputLayout mInputTil;

    private TextInputEditText mInputTiet;

    private Button mCancelBt;

    private Button mEnsureBt;

    private int mType;  //数据显示类型

    private Activity mActivity;

    private DFTakeOutReplyCallback mCallback;

    private StringBuilder mSb = new StringBuilder("");

    public static DFTakeOutReply newInstance(int type) {
        Bundle bundle = new Bundle();
        DFTakeOutReply dfTakeOutReply = new DFTakeOutReply();
        bundle.putInt("type", type);
        dfTakeOutReply.setArguments(bundle);
        return dfTakeOutReply;
    }

    public interface DFTakeOutReplyCallback {
        void callBack(String reason, String memo);
    }

    public void setCallback(DFTakeOutReplyCallback callback) {
        this.mCallback = callback;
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
        return inflater.inflate(R.layout.cash_df_take_out_reply,container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must precede initView because refreshUi reads mType; initEt must follow
        // initView because it uses mInputTiet and mInputTil.
        initData();
        initView(view);
        initEvent();
        initEt();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        Point size = new Point();
        dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
        dialogWindow.setLayout(size.x,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initView(View view) {
        mTitleLl = view.findViewById(R.id.title_ll);
        mTitleNameTv = view.findViewById(R.id.title_name_tv);
        mReasonTv = view.findViewById(R.id.reason_tv);
        mInputTil = view.findViewById(R.id.input_til);
        mInputTiet = view.findViewById(R.id.input_tiet);
        mCancelBt = view.findViewById(R.id.cancel_bt);
        mEnsureBt = view.findViewById(R.id.ensure_bt);
        refreshUi();
    }

    private void refreshUi() {
        if (REPLY_REASON == mType) {
            mTitleNameTv.setText("请选择快速回复内容");
            mReasonTv.setText("请选择快速回复内容");
        } else if (REFUSAL_CANCEL_REASON == mType) {
            mTitleNameTv.setText("拒绝取消订单");
            mReasonTv.setText("请选择原因");
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        // With no default given, a missing "type" reads as 0, which matches neither constant: the
        // titles keep the layout's text and tapping the reason does nothing.
        mType = bundle.getInt("type");
    }

    private void initEvent() {
        mReasonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (REPLY_REASON == mType) {
                    showReplyPop();
                } else if (REFUSAL_CANCEL_REASON == mType) {
                    showReasonPop();
                }
            }
        });
        // Closes the dialog without calling the callback.
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mEnsureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mSb.toString();
                // No preset reason picked: a toast asks for one and the dialog stays open, even if
                // a memo was typed.
                if (content.equals("")) {
                    CommonUtil.showToast(MyApplication.getContext(),"请选择快速回复内容");
                    return;
                }
                if (mCallback != null) {
                    // The memo may be empty; only the preset reason is required.
                    mCallback.callBack(content,mInputTiet.getText().toString());
                    dismiss();
                }
            }
        });
    }

    private void showReasonPop() {
        String[] nameList = {"商品已送出","商品已送达","已于用户沟通不再取消订单","商家现在太忙",
                "用户要求取消","配送出现问题","不满足配送要求"};
        showPop(nameList);
    }

    private void showReplyPop() {
        String[] nameList = {"正在烹饪","外卖已送出","天气原因","人手不齐"};
        showPop(nameList);
    }

    private void showPop(String[] nameList) {
        PopMenu popMenu = new PopMenu(mActivity, mReasonTv.getWidth(),mActivity.getResources()
                .getDrawable(R.drawable.bg_gray_white_rectangle), R.color.black, R.color.black);
        popMenu.addItems(nameList);
        popMenu.showAsDropDown(mReasonTv);//在mReasonTv下方弹出显示
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = nameList[position];
                // Cleared first so that a later pick replaces the earlier one instead of being
                // appended.
                mSb.setLength(0);
                mSb.append(content); //回填数据
                mReasonTv.setText(content);
                popMenu.dismiss();
            }
        });
    }

    private void initEt() {
        // The builder created here is private to this watcher and holds the text as it was just
        // before each edit.
        TextWatcher textWatcher = getEtTextWatch(new StringBuilder(""));
        mInputTiet.addTextChangedListener(textWatcher);
    }

    /**
     * beforeTextChanged saves the old text into sb; afterTextChanged compares the new length with
     * the counter maximum and, when it is over, puts the saved text back. For example, with a
     * maximum of 50, pasting 3 characters into 50 gives 53, so the field goes back to the previous
     * 50 characters. setText runs the watcher again, and this time the length is within the limit,
     * so it only moves the cursor.
     */
    private TextWatcher getEtTextWatch(final StringBuilder sb) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                sb.setLength(0);
                sb.append(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String inputNum = s.toString();
                //获取最大长度
                int maxLength = mInputTil.getCounterMaxLength();
                if (inputNum.length() > maxLength) {
                    mInputTiet.setText(sb.toString());
                    return;
                }
                // Keeps the cursor at the end of the text after each accepted edit.
                mInputTiet.setSelection(inputNum.length());
            }
        };
    }
}
