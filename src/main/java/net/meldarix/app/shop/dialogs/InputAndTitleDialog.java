/*
 * Builds a refund-amount entry dialog that shows an optional title, time and order number, the
 * credited amount, and an input field. Callers store values through chained setters, then call
 * showDialog, which builds the views once and refreshes the texts on every show. A text watcher
 * limits the input to two decimals and to whole numbers up to 100000. The confirm handler checks
 * the entry against the credited amount before passing it to the listener.
 */
package net.meldarix.app.shop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 带标题的退款金额输入弹出框
 */

public class InputAndTitleDialog implements View.OnClickListener {

    /**
     * Gets the checked input on confirm, or a cancel notice; when null, button clicks only hide
     * the keyboard.
     */
    private OnClickListener onClickListener;
    public interface OnClickListener {
        void onConfirm(String inputText);
        void onCancel();
    }

    private Context context;
    private String title;
    private String time;
    private String orderNum;
    /**
     * Credited amount as text: shown with a yuan sign and parsed as a float on confirm, where it
     * is the upper limit for the refund.
     */
    private String amount;
    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvOrderNum;
    private TextView tvAmount;
    private EditText etAmount;
    private Button btCancel;
    private Button btConfirm;



    public InputAndTitleDialog(Context context) {
        this.context = context;
    }

    /**
     * 显示dialog，第一次显示时会创建dialog
     */
    public void showDialog() {
        // Views and listeners are created only on the first show; later calls reuse them, so
        // listeners are attached once.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip_input_content, null);
            tvTitle = view.findViewById(R.id.tips);
            tvTime = view.findViewById(com.wanxingrowth.pos.R.id.tv_time);
            tvOrderNum = view.findViewById(R.id.tv_order_num);
            tvAmount = view.findViewById(R.id.tv_amount);
            etAmount = view.findViewById(R.id.et_amount);
            btCancel = view.findViewById(R.id.cancel);
            btConfirm = view.findViewById(R.id.confirm);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(R.color.black_tran);
            btConfirm.setOnClickListener(this);
            btCancel.setOnClickListener(this);
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String s = editable.toString();
                    if (s.contains(".")) {
                        //末位是.说明正在输入小数，不处理
                        if (!s.endsWith(".")) {
                            // For "12.345" the split gives "345", longer than two, so the last
                            // character is removed to leave "12.34". The replace runs this watcher
                            // again on the shortened text.
                            if (s.split("\\.")[1].length() > 2) {
                                //小数超过两位，删除最后一位
                                editable.replace(editable.length() - 1, editable.length(), "");
                                // Returns early because the nested watcher call already checked
                                // the shortened text.
                                return;
                            }
                        }
                    }
                    try {
                        // Long.valueOf throws for any text with a decimal point and the catch
                        // absorbs it, so only whole-number text is compared; "100001" becomes
                        // "100000".
                        if (!CommonUtil.isNullOrEmpty(s) && Long.valueOf(s) > 100000) {
                            //数字大于10w，限制为100000
                            editable.replace(0, editable.length(), "100000");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Clears earlier input so each showing starts empty.
        etAmount.setText("");
        setTextView(tvTitle, title);
        setTextView(tvTime, time);
        setTextView(tvOrderNum, orderNum);
        // The prefix makes the text non-empty, so the amount row stays visible even when no amount
        // was set.
        setTextView(tvAmount, "¥" + amount);
        dialog.show();
    }

    /**
     * Hides the view for null or empty content, so unset fields take no space.
     */
    private void setTextView(TextView tv, String content) {
        if (CommonUtil.isNullOrEmpty(content)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(content);
        }
    }

    /**
     * Does nothing if showDialog was never called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Setters only store values; they appear on the next showDialog call.
     */
    public InputAndTitleDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputAndTitleDialog setTime(String time) {
        this.time = time;
        return this;
    }

    public InputAndTitleDialog setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    public InputAndTitleDialog setAmount(String amount) {
        this.amount = amount;
        return this;
    }


    public InputAndTitleDialog setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before either button is handled.
        closeSoftInput();
        switch (v.getId()) {
            case R.id.cancel:
                if (onClickListener != null) {
                    onClickListener.onCancel();
                }
                break;
            case R.id.confirm:
                if (onClickListener != null) {
                    String amount = etAmount.getText().toString();
                    if (CommonUtil.isNullOrEmpty(amount)) {
                        CommonUtil.showToast("退款金额不能为空");
                        return;
                    }
                    // Turns ".5" into "0.5" before it is parsed and passed on.
                    if (amount.startsWith(".")) {
                        amount = "0" + amount;
                    }
                    // Compares as floats: with an amount of "50", an input of "50.01" shows the
                    // toast and nothing is passed on.
                    if (Float.valueOf(this.amount) < Float.valueOf(amount)) {
                        CommonUtil.showToast("退款金额不能大于入帐金额");
                        return;
                    }
                    float f = 0.00f;
                    // Input such as "0", "0." or "0.00" parses to zero and is rejected.
                    if (f == Float.valueOf(amount)) {
                        CommonUtil.showToast("退款金额不能为0");
                        return;
                    }
                    // Confirm does not close the dialog; dismiss must be called separately.
                    onClickListener.onConfirm(amount);
                }
                break;
        }
    }

    private void closeSoftInput() {
        etAmount.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etAmount.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
