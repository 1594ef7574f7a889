/*
 * Shows a full-width dialog for entering the weight or count of one Good and, in some modes, its
 * unit price, with a live line total. On confirm it hands the edited Good to a listener.
 * onCreateView reads the "good", "type", "price" and "shiJiaGoods" arguments, and rereshUI then
 * chooses which input rows are visible and fills them. Every input path writes into the same Good
 * and the price field, then calls setGoodTotalPrice to redraw the total: the weight field, the
 * price field, the plus/minus buttons and the typed count. Confirm copies price into the Good, but
 * only when its order count is above zero.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Inventory;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;
import net.meldarix.app.shop.widget.MaxEditTextView;

/**
 * 输入金量
 */
public class JinLiangFragmentDialog extends DialogFragment {


    /*底部item*/
    private TextView tv_food_name;

    private TextView tv_food_price;

    private TextView tv_food_util;

    private TextView tv_food_money;

    private TextView tv_queding;

    private TextView tv_quxiao;

    /*可添加item*/
    private LinearLayout ll_add;

    private ImageView tv_reduce;

    private ImageView tv_add;

    private EditText tv_food_sum;


    /*必须输入item*/

    private LinearLayout rl_jin;

    private MaxEditTextView et_jin;

    private MaxEditTextView et_food_price;


    private Good good;

    /**
     * 0按数量加减并可改单价，其他输入金量
     */
    private int type = 1;

    /**
     * Unit price used for the total and copied into the Good on confirm; it starts from the
     * "price" argument and is replaced on every change of the price field.
     */
    private double price = 0;

    /**
     * Only read by setGoodTotalPrice, which passes it to Good.weighTotalPrice when the Good's
     * isCode flag is 1.
     */
    private List<Good> shiJiaGoods;

    public interface OnSubmitListener {

        void onSubmit(Good good);
    }

    private OnSubmitListener onSubmitListener;

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {

        this.onSubmitListener = onSubmitListener;

    }


    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getDialog().getWindow();
        // Makes the dialog window span the full display width while its height wraps the content.
        dialogWindow.setLayout((int)(display.getWidth() * 1.0), LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bd = getArguments();
        // The fragment must be created with an arguments Bundle; a missing "type" reads as 0
        // (count mode) and a missing "price" as 0.0.
        good = (Good) bd.getSerializable("good");
        type = bd.getInt("type");
        price = bd.getDouble("price");
        shiJiaGoods = (List<Good>) bd.getSerializable("shiJiaGoods");

        View view = inflater.inflate(R.layout.fragment_jinlaing, container, false);
        ll_add = view.findViewById(R.id.ll_add);
        tv_reduce = view.findViewById(R.id.tv_reduce);
        tv_add = view.findViewById(R.id.tv_add);
        tv_food_sum = view.findViewById(R.id.tv_food_sum);
        rl_jin = view.findViewById(R.id.rl_jin);
        et_jin = view.findViewById(R.id.et_jin);
        et_food_price = view.findViewById(R.id.et_food_price);
        tv_food_util = view.findViewById(R.id.tv_food_util);
        tv_food_money = view.findViewById(R.id.tv_food_money);
        tv_food_price = view.findViewById(R.id.tv_food_price);
        tv_food_name = view.findViewById(R.id.tv_food_name);
        tv_queding = view.findViewById(R.id.tv_queding);
        tv_quxiao = view.findViewById(R.id.tv_quxiao);

        // Fills the views from good and price and picks the mode before any of the listeners below
        // is attached.
        rereshUI();

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubmitListener != null) {
                    // A count of zero or less is refused with a toast and the dialog stays open;
                    // with no listener set, tapping confirm does nothing at all.
                    if (good.getOrderNum() > 0) {
                        // price may have been changed in the price field, so it is written back
                        // before the Good is handed over.
                        good.setPrice(price);
                        onSubmitListener.onSubmit(good);
                        dismiss();
                    } else {
                        CommonUtil.showToast("数量不能为0");
                    }
                }
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        et_jin.setModule(Good.weightRole(good), new MaxEditTextView.ICall() {
            @Override
            public void Call(String input) {
                if (input != null) {
                    // The "0" prefix lets an empty field parse as 0 and a leading dot parse too,
                    // e.g. "" becomes "0" = 0.0 and ".5" becomes "0.5" = 0.5; the field's own text
                    // is parsed, not the callback argument.
                    double num = Double.parseDouble("0" + et_jin.getText().toString().trim());
                    good.setOrderNum(num);
                    int numLength = input.length();
                    // Text of 8 or more characters drops the font from 18 to 16 so long values
                    // fit.
                    if (numLength >= 8) {
                        et_jin.setTextSize(16);
                    } else {
                        et_jin.setTextSize(18);
                    }
                    setGoodTotalPrice();
                }
            }
        });
        et_food_price.setModule(99999.99, new MaxEditTextView.ICall() {
            @Override
            public void Call(String input) {
                if (input != null) {
                    // Parsed the same way as the weight; the value goes both into the Good and
                    // into price, so the total and the confirmed Good agree.
                    double num = Double.parseDouble("0" + et_food_price.getText().toString().trim());
                    good.setPrice(num);
                    int numLength = input.length();
                    if (numLength >= 8) {
                        et_food_price.setTextSize(16);
                    } else {
                        et_food_price.setTextSize(18);
                    }
                    price = num;
                    setGoodTotalPrice();
                }
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the count by one, e.g. 2.5 becomes 3.5; minus works the same way with no
                // floor here, and a count of 0 or less is caught by the confirm check instead.
                double num = DoubleUtils.addDouble(good.getOrderNum(), 1);
                good.setOrderNum(num);
                // Setting this text also fires the text watcher added in rereshUI, which parses
                // the text back into the Good.
                tv_food_sum.setText(DoubleUtils.removeZero(good.getOrderNum()));
                setGoodTotalPrice();
            }
        });
        tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double num = DoubleUtils.subDouble(good.getOrderNum(), 1);
                good.setOrderNum(num);
                tv_food_sum.setText(DoubleUtils.removeZero(good.getOrderNum()));
                setGoodTotalPrice();
            }
        });
        return view;
    }

    private void rereshUI() {
        // Without a Good nothing is filled and no mode is chosen.
        if (good == null) {
            return;
        }
        et_jin.setText(getString(R.string.order_sum, good.getOrderNum()));
        et_food_price.setText(price + "");
        tv_food_name.setText(good.getGoodsName());
        tv_food_util.setText(good.getUnit());
        tv_food_sum.setText(getString(R.string.order_sum, good.getOrderNum()));


        // Type 0 shows the plus/minus row and the editable price. Any other type shows the weight
        // row, and the price is editable only when isShiJia is non-zero; otherwise the label shows
        // the fixed price, e.g. price 12.5 with unit "kg" reads "12.5元/kg".
        if (type == 0) {
            rl_jin.setVisibility(View.GONE);
            ll_add.setVisibility(View.VISIBLE);
            et_food_price.setVisibility(View.VISIBLE);
            tv_food_price.setVisibility(View.GONE);
        } else {
            ll_add.setVisibility(View.GONE);
            rl_jin.setVisibility(View.VISIBLE);
            tv_food_price.setVisibility(View.VISIBLE);
            if (good.getIsShiJia() == 0) {
                et_food_price.setVisibility(View.GONE);
                tv_food_price.setText(price + "元/" + good.getUnit());

            } else {
                et_food_price.setVisibility(View.VISIBLE);
                tv_food_price.setText("元/" + good.getUnit());
            }

        }

        // Shows the starting total before any edit.
        setGoodTotalPrice();

        // Names longer than 8 characters get font size 16 instead of 18.
        if (good.getGoodsName().length() > 8) {
            tv_food_name.setTextSize(16);
        } else {
            tv_food_name.setTextSize(18);
        }
        tv_food_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The typed count becomes a number through StringUtils.formatNum, using the Good's
                // package flag, its type and Inventory.getNum; it is then stored and the total
                // redrawn.
                Double num = StringUtils.formatNum(s, good.getIsPackage(), good.getType(), Inventory.getNum(good));
                good.setOrderNum(num);
                setGoodTotalPrice();
            }
        });
        // For a package Good (isPackage 1) the count field cannot be typed into, leaving the
        // plus/minus buttons as the way to change it.
        if (good != null && good.getIsPackage() == 1) {
            tv_food_sum.setEnabled(false);
        } else {
            tv_food_sum.setEnabled(true);
        }

    }

    /**
     * A Good with isCode 1 gets its total from Good.weighTotalPrice over shiJiaGoods; any other
     * Good uses price times count, e.g. 12.5 × 2 = 25.0.
     */
    private void setGoodTotalPrice() {
        double totalPrice = 0;
        if (good.getIsCode() == 1) {
            totalPrice = Good.weighTotalPrice(shiJiaGoods, good);
        } else {
            totalPrice = DoubleUtils.mul(price, good.getOrderNum());
        }
        tv_food_money.setText(DoubleUtils.getTwoSize(totalPrice));
        // Totals of 100000 or more are shown at font size 16, smaller ones at 18.
        if (totalPrice >= 100000) {
            tv_food_money.setTextSize(16);
        } else {
            tv_food_money.setTextSize(18);
        }
    }


}
