/*
 * Shows a dialog fragment that lists the strings passed under the "leastGoods" argument in a
 * vertical RecyclerView and closes when its confirm button is pressed. onCreate stores the host
 * activity as the context. onCreateView drops the title bar and inflates the layout, and
 * onViewCreated reads the list and then builds the button and list. onStart resizes the window to
 * a share of the screen size, and onDetach clears the stored context again.
 */
package net.meldarix.app.shop.ordertask.view;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ordertask.adapter.GoodLeastNumAdapter;

public class GoodNumLeastDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private static final String TAG = "LYB===";
    private Context mContext;
    private Button btnEnsure;
    private List<String> goodList;
    private GoodLeastNumAdapter mGoodLeastNumAdapter;
    private RecyclerView good_rv;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // initRv needs mContext for both the layout manager and the adapter; it stays set until
        // onDetach clears it.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The title feature has to be dropped before the dialog window gets its content, so it is
        // done here while the view is created and not later in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With setCancelable(false), neither the back key nor a touch outside the window closes
        // the dialog, so the confirm button is the way out.
        setCancelable(false);

        //设置布局
        View view = inflater.inflate(R.layout.dialog_least_num, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If no arguments were set, goodList stays null and is still handed to the adapter in
            // initRv.
            goodList = (List<String>) bundle.getSerializable("leastGoods");
        }
        //初始化视图
        initView(view);
        // initRv uses good_rv, which initView looks up, so the two calls must stay in this order.
        initRv();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    //按屏幕尺寸比例设置对话框大小
    public void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();
        android.view.Window window = getDialog().getWindow();
        Point p = new Point();
        Display d = window.getWindowManager().getDefaultDisplay();
        d.getSize(p);
        // Example: on a 1080x1920 display the window becomes 972 wide and 1152 tall; the int casts
        // drop any fraction.
        window.setLayout((int) (p.x * 0.9), (int) (p.y * 0.6));
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");

        super.onDetach();
        // After detach the fragment no longer keeps a reference to the activity; initRv must not
        // run after this point.
        mContext = null;
    }

    private void initView(View view) {
        btnEnsure = (Button) view.findViewById(R.id.btn_least_confirm);
        good_rv = (RecyclerView) view.findViewById(R.id.good_rv);

        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without reporting anything back; the list is only shown, never
                // edited.
                dismiss();
            }
        });
    }

    private void initRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        good_rv.setLayoutManager(linearLayoutManager);
        mGoodLeastNumAdapter = new GoodLeastNumAdapter(mContext, goodList);
        good_rv.setAdapter(mGoodLeastNumAdapter);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back key events; any other key returns false and gets default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }
}
