/*
 * Shows a two-stage dialog that first warns about refusing or cancelling an order, then lets the
 * user pick a reason and returns that reason through the callback. The type passed to newInstance
 * is read into mType before the views are bound, so refreshUi can set the first stage's texts.
 * Button clicks then move mType from a hint stage (1 or 3) to its matching reason stage (2 or 4)
 * in place, in the same dialog. The picked reason lives in mSb, is filled from a PopMenu dropped
 * under mReasonTv, and is read when the ensure button is pressed.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.PopMenu;

/**
 *  拒单/取消订单的提醒与原因选择弹窗
 */
public class DFRefusalAndCancelOrderHint extends DialogFragment {

    /**
     *  拒绝订单提醒的
     */

    public static final int REFUSAL_HINT = 1;

    /**
     *  拒绝订单原因的
     */

    private static final int REFUSAL_REASON = 2;

    /**
     *  取消订单提醒
     */

    public static final int CANCEL_HINT = 3;

    /**
     *  取消订单原因
     */

    private static final int CANCEL_REASON = 4;

    private LinearLayout mTitleLl;

    private TextView mTitleNameTv;

    private TextView mRefusalHintTv;

    private TextView mReasonTv;

    private Button mCancelBt;

    private Button mEnsureBt;

    /**
     * Current stage, one of the four constants; clickCancel changes it after creation, so it can
     * differ from the argument it was read from.
     */
    private int mType;  //数据显示类型

    private Activity mActivity;

    private DFRefusalAndCancelOrderHintCallback mCallback;

    /**
     * Holds the selected reason text; an empty builder means nothing has been picked yet, which
     * clickEnsure rejects.
     */
    private StringBuilder mSb = new StringBuilder("");

    public void setCallback(DFRefusalAndCancelOrderHintCallback callback) {
        this.mCallback = callback;
    }

    public interface DFRefusalAndCancelOrderHintCallback {
        void callback(String reason);
    }

    /**
     * The type goes into the fragment arguments under "type", and initData reads it back from
     * there.
     */
    public static DFRefusalAndCancelOrderHint newInstance(int type) {
        Bundle bundle = new Bundle();
        DFRefusalAndCancelOrderHint orderHint = new DFRefusalAndCancelOrderHint();
        bundle.putInt("type", type);
        orderHint.setArguments(bundle);
        return orderHint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because refreshUi and showPop need it for resources and for building the
        // PopMenu.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar so that only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.cash_df_refusal_order_hint,container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first: initView ends with refreshUi(mType), which needs mType already
        // set from the arguments.
        initData();
        initView(view);
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart; its width is set to the full display width and its height
        // wraps the content, e.g. a 1080-pixel-wide display gives a 1080-pixel-wide dialog.
        Window dialogWindow = getDialog().getWindow();
        Point size = new Point();
        dialogWindow.getWindowManager().getDefaultDisplay().getSize(size);
        dialogWindow.setLayout(size.x,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initView(View view) {
        mTitleLl = view.findViewById(R.id.title_ll);
        mTitleNameTv = view.findViewById(R.id.title_name_tv);
        mRefusalHintTv = view.findViewById(R.id.refusal_hint_tv);
        mReasonTv = view.findViewById(R.id.reason_tv);
        mCancelBt = view.findViewById(R.id.cancel_bt);
        mEnsureBt = view.findViewById(R.id.ensure_bt);
        refreshUi(mType);
    }

    /**
     * Each branch hides both body text views and then shows only the one its stage needs; a type
     * matching no constant leaves the layout's own texts. In the hint stages the ensure button
     * closes the dialog and the cancel button moves to the next stage, and the labels are set to
     * match.
     */
    private void refreshUi(int type) {
        if (REFUSAL_HINT == type) {
            mTitleNameTv.setText("拒单确认提醒");
            setGoneAll();
            mRefusalHintTv.setVisibility(View.VISIBLE);
            mRefusalHintTv.setText(mActivity.getResources().getString(R.string.refusal_hint_text));
            mEnsureBt.setText("容我三思");
            mCancelBt.setText("残忍拒绝");
        } else if (REFUSAL_REASON == type) {
            mTitleNameTv.setText("拒单理由");
            setGoneAll();
            mReasonTv.setVisibility(View.VISIBLE);
            mReasonTv.setText("请选择原因");
            mCancelBt.setText("关闭");
            mEnsureBt.setText("确认");
        } else if (CANCEL_HINT == type) {  //取消订单
            mTitleNameTv.setText("取消订单会损害用户体验");
            setGoneAll();
            mRefusalHintTv.setVisibility(View.VISIBLE);
            mRefusalHintTv.setText(mActivity.getResources().getString(R.string.cancel_hint_text));
            mEnsureBt.setText("容我三思");
            mCancelBt.setText("取消订单");
        } else if (CANCEL_REASON == type) {  //取消订单原因
            mTitleNameTv.setText("取消订单原因");
            setGoneAll();
            mReasonTv.setVisibility(View.VISIBLE);
            mReasonTv.setText("请选择原因");
            mCancelBt.setText("关闭");
            mEnsureBt.setText("确认");
        }
    }

    private void setGoneAll() {
        mRefusalHintTv.setVisibility(View.GONE);
        mReasonTv.setVisibility(View.GONE);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // When the arguments hold no "type", the dialog starts as a refusal warning.
        mType = bundle.getInt("type", REFUSAL_HINT);
    }

    private void initEvent() {
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCancel();
            }
        });
        mEnsureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEnsure();
            }
        });
        // Only the reason stages act on this click; in the hint stages mReasonTv is hidden and
        // clickReason does nothing.
        mReasonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickReason();
            }
        });
    }

    private void clickReason() {
        if (REFUSAL_REASON == mType) {
            showRefusalReason();
        } else if (CANCEL_REASON == mType) {
            showCancelReason();
        }
    }

    /**
     * In a hint stage this simply closes the dialog without reporting anything; in a reason stage
     * it reports the picked reason.
     */
    private void clickEnsure() {
        if (REFUSAL_HINT == mType || CANCEL_HINT == mType) {
            dismiss();
        } else if (REFUSAL_REASON == mType || CANCEL_REASON == mType) {
            String content = mSb.toString();
            // Nothing picked yet: a toast asks for a reason and the dialog stays open.
            if (content.equals("")) {
                CommonUtil.showToast(MyApplication.getContext(),"请选择原因");
                return;
            }
            // The reason is handed to the callback and the dialog is dismissed only when a
            // callback has been registered.
            if (mCallback != null) {
                mCallback.callback(content);
                dismiss();
            }
        }
    }

    /**
     * Advances a hint stage to its reason stage in place, e.g. type 1 becomes 2 and type 3 becomes
     * 4, then redraws; from a reason stage it closes the dialog without calling the callback.
     */
    private void clickCancel() {
        if (REFUSAL_HINT == mType) { //拒绝提醒
            mType = REFUSAL_REASON;  //更改类型
            refreshUi(mType);
        } else if (CANCEL_HINT == mType) {  //取消订单
            mType = CANCEL_REASON;
            refreshUi(mType);
        } else if (REFUSAL_REASON == mType || CANCEL_REASON == mType) {  //拒绝/取消原因
            dismiss();
        }
    }

    /**
     *  拒绝原因的
     */
    private void showRefusalReason() {
        String[] nameList = {"用户信息错误","联系不上用户","商品已经售完","商家已经打样",
                "超出配送范围","商家现在太忙","用户要求取消","配送出现问题","不满足起送要求"};
        showPop(nameList);
    }

    /**
     *  取消原因的
     */
    private void showCancelReason() {
        String[] nameList = {"用户信息错误","联系不上用户","商品已经售完","商家已经打样",
                "超出配送范围","商家现在太忙","用户要求取消","配送出现问题","不满足起送要求"};
        showPop(nameList);
    }

    /**
     * The menu is made as wide as mReasonTv and shown directly below it.
     */
    private void showPop(String[] nameList) {
        PopMenu popMenu = new PopMenu(mActivity, mReasonTv.getWidth(),mActivity.getResources()
                .getDrawable(R.drawable.bg_gray_white_rectangle), R.color.black, R.color.black);
        popMenu.addItems(nameList);
        popMenu.showAsDropDown(mReasonTv);//在mReasonTv下方弹出显示
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = nameList[position];
                // Cleared first so that a second pick replaces the earlier reason instead of being
                // appended to it.
                mSb.setLength(0);
                mSb.append(content); //回填数据
                mReasonTv.setText(content);
                popMenu.dismiss();
            }
        });
    }

}
