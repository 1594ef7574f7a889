/*
 * Dialog for raising the tip on a takeout order. The order arrives serialized in the arguments,
 * and the user picks a new tip with one of four preset buttons (1, 3, 5, 10) or by typing an
 * amount; confirming passes that amount to the AddTipCallback and dismisses. The field tip holds
 * the current choice and is written by showView, the text watcher and hideInput. showButton makes
 * the confirm control active only when tip exceeds the order's existing tip. Presets at or below
 * the existing tip are drawn gray and ignore clicks.
 */
package net.meldarix.app.shop.takeouttask;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class DFAddTip extends DialogFragment {
    private TakeOutOrder mTakeOutOrder;
    private TextView mTitleDialog;
    private TextView mNumTv;
    private TextView mSuggestTv;
    private TextView mNameTv;
    private Button mEnsure1;
    private Button mEnsure3;
    private Button mEnsure5;
    private Button mEnsure10;
    private LinearLayout mLlCustomBlueTip;
    private TextView mCustomTipHint;
    private EditText mCustomTip;
    private LinearLayout mLlCustomGrayTip;
    private TextView mCustomGrayTipHint;
    private TextView mCustomGrayTip;
    private TextView mRedTipHint;
    private TextView mCancelTv;
    private TextView mEnsureTv;
    private Activity mActivity;

    /**
     * Receives the chosen amount on confirm; the confirm handler calls it without checking for
     * null, so it has to be set before the dialog is used.
     */
    private AddTipCallback mCallback;
    /**
     * Current selection: a preset value, a typed amount, 0 after hideInput clears typed text, or
     * -1 when nothing is chosen; confirm accepts it only when it is positive and not below the
     * existing tip.
     */
    private int tip;

    public void setCallback(AddTipCallback callback) {
        mCallback = callback;
    }

    public interface AddTipCallback {
        void diningOut(int tip);
    }

    /**
     * The order travels as a Serializable argument so it survives fragment recreation;
     * onViewCreated reads it back under the same key.
     */
    public static DFAddTip newInstance(TakeOutOrder takeOutOrder) {

        Bundle args = new Bundle();
        args.putSerializable("takeOutOrder", takeOutOrder);
        DFAddTip fragment = new DFAddTip();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the button styling helpers and the custom-tip click read colors and
        // system services through it, so they rely on onCreate having run first.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it happens here rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.cash_df_add_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initView and initEvent because both dereference mTakeOutOrder.
        mTakeOutOrder = (TakeOutOrder) getArguments().getSerializable("takeOutOrder");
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

        // Width comes from the display size read above, so a 1080-pixel-wide screen gives a
        // 1080-pixel-wide dialog; height wraps the content.
        window.setLayout(size.x, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initView(View view) {
        mTitleDialog = (TextView) view.findViewById(R.id.title_dialog);
        mNumTv = (TextView) view.findViewById(R.id.num_tv);
        mSuggestTv = (TextView) view.findViewById(R.id.suggest_tv);
        mNameTv = (TextView) view.findViewById(R.id.name_tv);
        mEnsure1 = (Button) view.findViewById(R.id.ensure_1);
        mEnsure3 = (Button) view.findViewById(R.id.ensure_3);
        mEnsure5 = (Button) view.findViewById(R.id.ensure_5);
        mEnsure10 = (Button) view.findViewById(R.id.ensure_10);
        mLlCustomBlueTip = (LinearLayout) view.findViewById(R.id.ll_custom_blue_tip);
        mCustomTipHint = (TextView) view.findViewById(R.id.custom_tip_hint);
        mCustomTip = (EditText) view.findViewById(R.id.custom_tip);
        mLlCustomGrayTip = (LinearLayout) view.findViewById(R.id.ll_custom_gray_tip);
        mCustomGrayTipHint = (TextView) view.findViewById(R.id.custom_gray_tip_hint);
        mCustomGrayTip = (TextView) view.findViewById(R.id.custom_gray_tip);
        mRedTipHint = (TextView) view.findViewById(R.id.red_tip_hint);
        mCancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        mEnsureTv = (TextView) view.findViewById(R.id.ensure_tv);
        // With no order the views keep their layout defaults, since everything filled in below
        // reads from the order.
        if (mTakeOutOrder == null) {
            return;
        }
        // -1 matches no preset, so presets up to the existing tip are grayed, none is highlighted
        // and tip becomes -1, leaving confirm inactive.
        showView(-1);
        mNumTv.setText(mTakeOutOrder.getSerialNumber());
        // The order's getGetTime value is formatted as hours and minutes for the suggested
        // serve-by line.
        String sTime = CommonUtil.getSTime(mTakeOutOrder.getGetTime(), "HH:mm");
        mSuggestTv.setText("建议 " + sTime + "前出餐");
        String name = mTakeOutOrder.getName();
        mNameTv.setText("顾客：" + name);
        // When a tip already exists the title shows its amount, which is the floor a new tip has
        // to beat.
        if(mTakeOutOrder.getTip()>0){
            mTitleDialog.setText("追加小费(已追加"+mTakeOutOrder.getTip()+"元)");
        }else {
            mTitleDialog.setText("追加小费");
        }
    }

    /**
     * flag is the preset being selected. Each branch grays the presets that do not exceed the
     * existing tip, highlights the selected one and leaves the rest plain. Only thresholds below
     * the selected preset are tested, because the click handlers never pass a preset at or below
     * the existing tip. Example: existing tip 4 with flag 10 takes the >= 3 branch, graying 1 and
     * 3, leaving 5 plain and highlighting 10.
     */
    private void showView(int flag) {
        if (flag == 10) {
            if (mTakeOutOrder.getTip() >= 5) {
                showTipGray(mEnsure1);
                showTipGray(mEnsure3);
                showTipGray(mEnsure5);
                showTipBlue(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                // hideInput runs before tip is assigned because clearing the typed text fires the
                // text watcher and then resets tip to 0; assigning afterwards keeps the preset as
                // the selection.
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            } else if (mTakeOutOrder.getTip() >= 3) {
                showTipGray(mEnsure1);
                showTipGray(mEnsure3);
                showTipView(mEnsure5);
                showTipBlue(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            } else if (mTakeOutOrder.getTip() >= 1) {
                showTipGray(mEnsure1);
                showTipView(mEnsure3);
                showTipView(mEnsure5);
                showTipBlue(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            } else {
                showTipView(mEnsure1);
                showTipView(mEnsure3);
                showTipView(mEnsure5);
                showTipBlue(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            }
        } else if (flag == 5) {
            if (mTakeOutOrder.getTip() >= 3) {
                showTipGray(mEnsure1);
                showTipGray(mEnsure3);
                showTipBlue(mEnsure5);
                showTipView(mEnsure10);

                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            } else if (mTakeOutOrder.getTip() >= 1) {
                showTipGray(mEnsure1);
                showTipView(mEnsure3);
                showTipBlue(mEnsure5);
                showTipView(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            } else {
                showTipView(mEnsure1);
                showTipView(mEnsure3);
                showTipBlue(mEnsure5);
                showTipView(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            }
        } else if (flag == 3) {
            if (mTakeOutOrder.getTip() >= 1) {
                showTipGray(mEnsure1);
                showTipBlue(mEnsure3);
                showTipView(mEnsure5);
                showTipView(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            } else {
                showTipView(mEnsure1);
                showTipBlue(mEnsure3);
                showTipView(mEnsure5);
                showTipView(mEnsure10);
                mLlCustomBlueTip.setVisibility(View.GONE);
                mLlCustomGrayTip.setVisibility(View.VISIBLE);
                hideInput(mCustomTip);
                tip = flag;
                showButton(tip);
            }
        } else if (flag == 1) {
            // No gray check is needed here: the 1 button only reaches showView when the existing
            // tip is below 1.
            showTipBlue(mEnsure1);
            showTipView(mEnsure3);
            showTipView(mEnsure5);
            showTipView(mEnsure10);
            mLlCustomBlueTip.setVisibility(View.GONE);
            mLlCustomGrayTip.setVisibility(View.VISIBLE);
            hideInput(mCustomTip);
            tip = flag;
            showButton(tip);
        } else {
            // Reached with -1: presets are grayed by the existing tip alone and none is selected,
            // e.g. an existing tip of 10 grays all four. The custom input panels are not touched,
            // so the caller manages them.
            if (mTakeOutOrder.getTip() >= 10) {
                showTipGray(mEnsure1);
                showTipGray(mEnsure3);
                showTipGray(mEnsure5);
                showTipGray(mEnsure10);
                tip = flag;
                showButton(tip);
            } else if (mTakeOutOrder.getTip() >= 5) {
                showTipGray(mEnsure1);
                showTipGray(mEnsure3);
                showTipGray(mEnsure5);
                showTipView(mEnsure10);

                tip = flag;
                showButton(tip);
            } else if (mTakeOutOrder.getTip() >= 3) {
                showTipGray(mEnsure1);
                showTipGray(mEnsure3);
                showTipView(mEnsure5);
                showTipView(mEnsure10);
                tip = flag;
                showButton(tip);
            } else if (mTakeOutOrder.getTip() >= 1) {
                showTipGray(mEnsure1);
                showTipView(mEnsure3);
                showTipView(mEnsure5);
                showTipView(mEnsure10);
                tip = flag;
                showButton(tip);
            } else {
                showTipView(mEnsure1);
                showTipView(mEnsure3);
                showTipView(mEnsure5);
                showTipView(mEnsure10);
                tip = flag;
                showButton(tip);
            }
        }
    }


    /**
     * Plain style for a preset that can still be chosen.
     */
    private void showTipView(Button button) {
        button.setBackgroundResource(R.drawable.bg_gray_white_rounded_rectangle);
        button.setTextColor(mActivity.getResources().getColor(R.color.color_9FA0A0));
    }

    private void showTipBlue(Button button) {
        button.setBackgroundResource(R.drawable.bg_blue_blue_rounded_rectangle);
        button.setTextColor(mActivity.getResources().getColor(R.color.white));
    }

    /**
     * Style for a preset at or below the existing tip; the text color matches the plain style and
     * only the background differs.
     */
    private void showTipGray(Button button) {
        button.setBackgroundResource(R.drawable.bg_gray_gray_rounded_rectangle);
        button.setTextColor(mActivity.getResources().getColor(R.color.color_9FA0A0));
    }

    /**
     * Confirm gets the color_FF9800 background only for an amount strictly above the existing tip;
     * an equal or lower amount, 0 or -1 keeps color_C3C3C3. Example: with an existing tip of 3,
     * tip 5 activates it and tip 3 does not.
     */
    private void showButton(int tip) {
        if (tip > mTakeOutOrder.getTip()) {
            mEnsureTv.setBackgroundResource(R.color.color_FF9800);
        } else {
            mEnsureTv.setBackgroundResource(R.color.color_C3C3C3);
        }
    }

    private void initEvent() {
        mEnsure1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset ignores clicks once the existing tip reaches its value, which keeps
                // showView from being called with a grayed preset.
                if (mTakeOutOrder.getTip() >= 1) {
                    return;
                }
                showView(1);
            }
        });
        mEnsure3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTakeOutOrder.getTip() >= 3) {
                    return;
                }
                showView(3);
            }
        });
        mEnsure5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTakeOutOrder.getTip() >= 5) {
                    return;
                }
                showView(5);
            }
        });
        mEnsure10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTakeOutOrder.getTip() >= 10) {
                    return;
                }
                showView(10);
            }
        });
        mCustomGrayTipHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the presets and sets tip to -1 before showing the input, so a preset
                // picked earlier does not stay selected alongside the typed amount.
                showView(-1);
                mLlCustomBlueTip.setVisibility(View.VISIBLE);
                mLlCustomGrayTip.setVisibility(View.GONE);
                // Focus is enabled and taken before the soft keyboard is forced open, so the
                // keyboard has this field to type into.
                mCustomTip.setFocusable(true);
                mCustomTip.setFocusableInTouchMode(true);
                mCustomTip.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });
        mCustomTip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit replaces tip with the parsed text; an empty field sets -1, so confirm
                // goes inactive.
                if (s != null && s.toString().length() > 0) {
                    tip = Integer.parseInt(s.toString());
                    // The red hint appears only when a tip already exists and the typed amount
                    // does not exceed it, e.g. an existing tip of 5 with 3 or 5 typed; with no
                    // existing tip, any amount hides it.
                    if (mTakeOutOrder.getTip() > 0 && tip <= mTakeOutOrder.getTip()) {
                        mRedTipHint.setVisibility(View.VISIBLE);
                    } else {
                        mRedTipHint.setVisibility(View.GONE);
                    }
                    showButton(tip);
                } else {
                    tip = -1;
                    showButton(tip);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(mCustomTip);
                dismiss();
            }
        });
        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects no choice (-1), a cleared field (0) and amounts below the existing tip;
                // otherwise the callback receives tip unchanged.
                if (tip <= 0 || tip < mTakeOutOrder.getTip()) {
                    return;
                }
                mCallback.diningOut(tip);
                // The keyboard is hidden before dismissing so it does not stay open over the
                // activity.
                hideInput(mCustomTip);
                dismiss();
            }
        });
    }

    /**
     * Also hides the red hint and empties the custom field. Emptying the field fires the text
     * watcher, which sets tip to -1, and tip is then set to 0 here; callers that select a preset
     * assign tip afterwards.
     */
    private void hideInput(View v) {
        mRedTipHint.setVisibility(View.GONE);
        if (mCustomTip.getText().toString().length() > 0) {
            mCustomTip.setText("");
            tip = 0;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is skipped when the input method manager is not active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
