/*
 * Shows a title-less dialog that either opens the order detail screen or just closes, and tells a
 * listener when it goes away. onCreateView inflates the view and onActivityCreated looks up the
 * two buttons in it. The window width is fixed in onStart. setNull is called by each button after
 * dismiss and again from onDestroy, so the listener can receive it more than once.
 */
package net.meldarix.app.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.takeouttask.view.OrderDetailToOutActivity;

public class ShowLastestWctOrder extends DialogFragment {
    private TextView tv_cancel, tv_look;

    @Override
    public void onStart() {
        super.onStart();
        WindowManager m = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Window dialogWindow = getDialog().getWindow();
        // The width is 80% of the display width, so a display 1080 pixels wide gives 864; the
        // height keeps the window's current height attribute. This is done in onStart because the
        // dialog window exists by then.
        dialogWindow.setLayout((int) (d.getWidth() * 0.8), getDialog().getWindow().getAttributes().height);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is requested here, before content is added. Touches outside are
        // ignored, so the dialog closes through the buttons or the back key.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_show_wctorder, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);
        tv_look = (TextView) getView().findViewById(R.id.tv_look);

        tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), OrderDetailToOutActivity.class);
                intent.putExtra("oid", "-1");
                // The activity is started before dismiss, while the fragment is still attached to
                // its host, which Fragment.startActivity needs.
                startActivity(intent);
                dismiss();
                if (onSetNullListener != null) {
                    onSetNullListener.setNull();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSetNullListener != null) {
                    onSetNullListener.setNull();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also runs when the dialog is destroyed without a button tap, for example by the
        // back key or recreation, so the host still learns the dialog is gone.
        if (onSetNullListener != null) {
            onSetNullListener.setNull();
        }
    }

    private OnSetNullListener onSetNullListener;

    public void setOnSetNullListener(OnSetNullListener onSetNullListener) {
        this.onSetNullListener = onSetNullListener;
    }

    public interface OnSetNullListener {
        void setNull();
    }
}
