/*
 * Shows a dialog listing orders in a vertical RecyclerView, with the list passed in through
 * newInstance. The list goes into the fragment arguments as a Serializable, is copied into
 * mWaitMealList in onViewCreated, and that list is handed to WaitMealAdapter. The adapter can
 * close the dialog through its dismiss callback, and onStart stretches the window to the display
 * width.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;

/**
 *  等待出餐订单列表弹窗
 */
public class DFWaitMeal extends DialogFragment {

    private RecyclerView mWaiteMealRv;

    /**
     * The list the adapter is given; initData fills it before initRv creates the adapter, so the
     * adapter starts with the copied orders.
     */
    private List<TakeOutOrder> mWaitMealList = new ArrayList<>();

    private Activity mActivity;

    public static DFWaitMeal newInstance(List<TakeOutOrder> waitMealList) {
        Bundle bundle = new Bundle();
        // The cast requires the list object to be Serializable at runtime; an ArrayList is, but a
        // list type that is not throws ClassCastException here.
        bundle.putSerializable("data", (Serializable) waitMealList);
        DFWaitMeal dfWaitMeal = new DFWaitMeal();
        dfWaitMeal.setArguments(bundle);
        return dfWaitMeal;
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
        return inflater.inflate(R.layout.cash_df_wait_meal,container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView binds the RecyclerView and initData fills the list, and both must run before
        // initRv, which needs the view and the data.
        initView(view);
        initData();
        initRv();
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
        mWaiteMealRv = view.findViewById(R.id.waiter_meal_rv);
    }

    private void initData() {
        Bundle bundle = getArguments();
        List<TakeOutOrder> waitMealList = (List<TakeOutOrder>)bundle.getSerializable("data");
        // A null or empty argument leaves mWaitMealList empty, so the list shows no rows;
        // otherwise the orders are added to the fragment's own list.
        if (waitMealList != null && waitMealList.size() > 0) {
            mWaitMealList.clear();
            mWaitMealList.addAll(waitMealList);
        }
    }

    private void initRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mWaiteMealRv.setLayoutManager(linearLayoutManager);
        WaitMealAdapter waitMealAdapter = new WaitMealAdapter(mActivity,mWaitMealList);
        mWaiteMealRv.setAdapter(waitMealAdapter);
        // The adapter decides when to call dismiss; this callback only forwards it to the dialog.
        waitMealAdapter.setCallback(new WaitMealAdapter.WaitMealAdapterCallback() {
            @Override
            public void dismiss() {
                DFWaitMeal.this.dismiss();
            }
        });
    }

}
