/*
 * Shows a dialog listing a package's tags in a vertical RecyclerView through PackageDetailAdapter.
 * It is built on the platform android.app.DialogFragment, not the androidx one. onCreateView reads
 * the "package" list and the "isCustom" flag from the arguments and finds the views.
 * onActivityCreated then wires the buttons and attaches the adapter. Confirm calls the optional
 * listener and closes the dialog; cancel only closes it.
 */
package net.meldarix.app.shop.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.PackageDetailAdapter;
import net.meldarix.app.shop.entity.PackageTag;

/**
 * 套餐详情
 */
public class PackageDetailFragment extends DialogFragment {

    private boolean isCustom;

    private TextView tv_queding;

    private TextView tv_quxiao;

    private RecyclerView rv_package_detail;

    private List<PackageTag> packageTags;

    public interface OnSubmitListener {

        void onSubmit();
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
        // Sizes the window to 80% of the display width and 60% of its height, e.g. a 1080×1920
        // display gives 864×1152.
        dialogWindow.setLayout((int) (display.getWidth() * 0.8), (int) (display.getHeight() * 0.6));

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requested before any content is set, so the dialog shows without a title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bd = getArguments();
        // Arguments must be present; "package" is a serialized PackageTag list passed unchanged to
        // the adapter along with isCustom.
        packageTags = (List<PackageTag>) bd.getSerializable("package");
        isCustom = bd.getBoolean("isCustom");

        View view = inflater.inflate(R.layout.item_package_detail, container, false);
        rv_package_detail = view.findViewById(R.id.rv_package_detail);
        tv_quxiao = view.findViewById(R.id.tv_quxiao);
        tv_queding = view.findViewById(R.id.tv_queding);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buttons are wired here, after onCreateView has found them.
        initEvent();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_package_detail.setLayoutManager(linearLayoutManager);
        PackageDetailAdapter packageDetailAdapter = new PackageDetailAdapter(getActivity(), packageTags, isCustom);
        rv_package_detail.setAdapter(packageDetailAdapter);
    }

    private void initEvent() {
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                // Confirm dismisses whether or not a listener is set.
                dismiss();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
