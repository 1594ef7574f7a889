/*
 * Shows a dialog, 80% of the screen wide, that lists goods that are short, built from the "goods"
 * argument, and closes on its single confirm button. Each good becomes one "name#label+number#1"
 * string that GoodLeastNumAdapter splits into a row.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.ordertask.adapter.GoodLeastNumAdapter;
import net.meldarix.app.shop.utils.DoubleUtils;

/**
 * Tells that an order could not be submitted because some goods are short: lists the goods passed
 * under the "goods" argument (name and the number the server sent back) until confirmed.
 */
public class FoodUnEnoughFragment extends DialogFragment {

    private RecyclerView mGoodRv;
    private Button mConfirmBt;

    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getDialog().getWindow();
        // The width is 80% of the display width, set in onStart when the dialog's window exists;
        // for example, an 800 px display gives 640 px.
        dialogWindow.setLayout((int) (display.getWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_food_un_enough, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGoodRv = view.findViewById(R.id.good_rv);
        mConfirmBt = view.findViewById(R.id.btn_confirm);
        mConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        List<Good> goods = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, or without the "goods" key, goods stays null and the list is
            // shown empty.
            goods = (List<Good>) bundle.getSerializable("goods");
        }
        // GoodLeastNumAdapter rows are "name#num#type"; type 1 keeps its hint line hidden.
        List<String> rows = new ArrayList<>();
        if (goods != null) {
            for (Good good : goods) {
                // DoubleUtils.removeZero formats getOrderNum for display, so a good named Rice
                // gives "Rice#剩余：" followed by that formatted number and "#1".
                rows.add(good.getGoodsName() + "#剩余：" + DoubleUtils.removeZero(good.getOrderNum()) + "#1");
            }
        }
        mGoodRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is set even when rows is empty, so the dialog still opens with only the
        // confirm button.
        mGoodRv.setAdapter(new GoodLeastNumAdapter(getActivity(), rows));
    }
}
