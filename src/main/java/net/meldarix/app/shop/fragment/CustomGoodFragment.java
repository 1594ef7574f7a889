/*
 * Dialog for entering an ad hoc good: name, price, quantity and an optional cost. The Good passed
 * as the "good" argument is blanked once the activity is created. Text watchers keep price and
 * cost to at most two decimals and pass the quantity to StringUtils.formatNum with the good's
 * package flag and type. Confirm validates the fields, writes them into that same Good and passes
 * it to AddCGoodListener; cancel only dismisses.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;

/**
 * 描述：自定义商品弹框
 */
public class CustomGoodFragment extends DialogFragment implements View.OnClickListener {

    private TextView checkorder_title;
    private Button checkorderdialog_canel;
    private Button checkorderdialog_confrim;
    private EditText check_good_name;
    private EditText check_good_price;
    private EditText check_good_num;
    private EditText check_good_origal;
    /**
     * Captured in onCreate and used for toasts and strings in submit.
     */
    private Context mContext;
    /**
     * The argument Good, edited in place: it is cleared on creation and is the same object handed
     * to the listener.
     */
    private Good mGood;

    private AddCGoodListener addCGoodListener;

    public void setAddCGoodListener(AddCGoodListener addCGoodListener) {
        this.addCGoodListener = addCGoodListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // Width is 90% of the display, for example 972 pixels on a 1080-wide screen; height
        // follows the content.
        window.setLayout((int) (size.x * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_custom_good, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog must be created with a "good" argument, since neither lookup is checked.
        // Name, price, quantity and cost are reset, and the inputs are not prefilled from the
        // passed Good.
        mGood = (Good) getArguments().getSerializable("good");
        mGood.setGoodsName("");
        mGood.setPrice(0.00);
        mGood.setOrderNum(0.00);
        mGood.setCost(0.00);


    }

    private void initView(View view) {
        checkorder_title = (TextView) view.findViewById(R.id.checkorder_title);
        check_good_name = (EditText) view.findViewById(R.id.check_good_name);
        check_good_price = (EditText) view.findViewById(R.id.check_good_price);
        check_good_num = (EditText) view.findViewById(R.id.check_good_num);
        check_good_origal = (EditText) view.findViewById(R.id.check_good_origal);
        checkorderdialog_canel = (Button) view.findViewById(R.id.checkorderdialog_canel);
        checkorderdialog_confrim = (Button) view.findViewById(R.id.checkorderdialog_confrim);
        checkorderdialog_canel.setOnClickListener(this);
        checkorderdialog_confrim.setOnClickListener(this);

        //初始化价格保留两位
        check_good_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncates rather than rounds: "12.345" splits into "12" and "345" and is
                // rewritten as "12.34", with the cursor moved to the end. setText fires this
                // watcher again, but the decimal part then has two digits, so it stops. "12."
                // splits into one part and is left alone.
                if (s != null && s.toString().length() > 0) {
                    String[] ss = s.toString().split("\\.");// 点需要进行转义
                    // 小数点后不能超过2位数
                    if (ss != null && ss.length == 2 && ss[1].length() > 2) {
                        String mS = ss[0] + "." + ss[1].substring(0, 2);
                        check_good_price.setText(mS);
                        check_good_price.setSelection(mS.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //初始化成本价保留两位
        check_good_origal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same two-decimal truncation as the price, done in afterTextChanged instead; for
                // example, "3.999" becomes "3.99".
                if (s != null && s.toString().length() > 0) {
                    String[] ss = s.toString().split("\\.");// 点需要进行转义
                    // 小数点后不能超过2位数
                    if (ss != null && ss.length == 2 && ss[1].length() > 2) {
                        String mS = ss[0] + "." + ss[1].substring(0, 2);
                        check_good_origal.setText(mS);
                        check_good_origal.setSelection(mS.length());
                    }
                }
            }
        });


        check_good_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, and the formatting depends on the good's package flag and
                // type, so mGood must already be set.
                StringUtils.formatNum(s, mGood.getIsPackage(),mGood.getType(),null);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkorderdialog_canel:
                dismiss();
                break;
            case R.id.checkorderdialog_confrim:
                submit();
                break;
        }

    }

    private void submit() {
        String good_name = check_good_name.getText().toString().trim();
        // Checks run in field order and stop at the first failure, each with its own toast; a name
        // of exactly "0" is refused as well as an empty one.
        if (TextUtils.isEmpty(good_name)) {
            CommonUtil.showToast(mContext, mContext.getString(R.string.str_good_name_null));
            return;
        } else if (good_name.equals("0")) {
            CommonUtil.showToast(mContext, getString(R.string.name_zero));
            return;
        }

        String good_price = check_good_price.getText().toString().trim();
        if (TextUtils.isEmpty(good_price)) {
            CommonUtil.showToast(mContext, mContext.getString(R.string.str_good_price_null));
            return;
        }

        String good_num = check_good_num.getText().toString().trim();
        if (TextUtils.isEmpty(good_num)) {
            CommonUtil.showToast(mContext, getString(R.string.str_good_num_null));
            return;
        } else {
            // Only exact zero is caught here: "0.00" is refused, while a negative quantity passes
            // on to the later check.
            if (Double.valueOf(good_num) == 0) {
                CommonUtil.showToast(mContext, getString(R.string.num_zero));
                return;
            }
        }

        if (mGood != null) {
            mGood.setGoodsName(good_name);
            mGood.setPrice(DoubleUtils.subDouble(Double.valueOf(good_price), 0.00));
            mGood.setOrderNum(DoubleUtils.subDouble(Double.valueOf(good_num), 0.00));
            String good_origal = check_good_origal.getText().toString().trim();
            if (!TextUtils.isEmpty(good_origal)) {
                // Cost is optional and stays 0.00 when blank. The "0" prefix lets a leading-dot
                // entry parse, for example ".5" becomes "0.5", while "12" becomes "012", which is
                // still 12.
                mGood.setCost(Double.parseDouble("0" + good_origal));
            }
        }

        // Adding needs both a listener and a positive quantity. A quantity of -1 fails here and
        // shows the custom-quantity toast; with no listener, the same toast appears and the dialog
        // stays open.
        if (addCGoodListener != null && mGood.getOrderNum() > 0) {
            addCGoodListener.addCGood(mGood);
            dismiss();
        } else {
            CommonUtil.showToast(mContext, getString(R.string.str_coustom_num));
        }


    }


    /**
     * Implemented by the host to receive the completed Good; it is called once per successful
     * confirm, before dismiss.
     */
    public interface AddCGoodListener {
        void addCGood(Good good);
    }
}
