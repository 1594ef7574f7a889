/*
 * Shows a dialog that the user cannot cancel, in which they pick one Cause from a list passed in
 * through the arguments and then confirm it. The "causeList" and "cause" arguments are read when
 * the view is created. The list is laid out in wrapping rows, and each tap on an adapter item
 * replaces the selection held in mSelectCause. Confirm hands that selection to the ReasonListener
 * set by the caller and closes the dialog; cancel just closes it.
 */
package net.meldarix.app.shop.fastchecktask;

import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.utils.CommonUtil;

public class ReasonDialog extends DialogFragment {
    private List<Cause> mCauseList;

    private ReasonAdapter reasonAdapter;
    private RecyclerView ryl_reasons;
    private TextView no_data_hint;

    private Button dialog_cancel;
    private Button dialog_confirm;

    /**
     * Starts as the "cause" argument, so a preselected cause can be confirmed without any tap;
     * each item tap replaces it.
     */
    private Cause mSelectCause;

    private ReasonListener reasonListener;

    public void setReasonListener(ReasonListener reasonListener) {
        this.reasonListener = reasonListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // Back presses and outside taps do not close the dialog, so only the two buttons call
        // dismiss().
        setCancelable(false);

        // Arguments must be set before the dialog is shown, since getArguments() is used without a
        // check. Both values are read here, before onViewCreated builds the adapter from them.
        Bundle bundle = getArguments();
        mCauseList = (List<Cause>) bundle.getSerializable("causeList");
        mSelectCause = (Cause) bundle.getSerializable("cause");


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reason, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // A null or empty list shows the hint; the RecyclerView still gets an adapter either way.
        if (mCauseList == null || mCauseList.size() == 0)
            no_data_hint.setVisibility(View.VISIBLE);
        else
            no_data_hint.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // The window is 85% by 55% of the display; for example, 1080 x 1920 gives 918 x 1056
        // pixels.
        window.setLayout((int) (size.x * 0.85), (int) (size.y * 0.55));
    }



    private void initView(View view) {
        ryl_reasons = (RecyclerView) view.findViewById(R.id.ryl_reasons);

        no_data_hint = (TextView) view.findViewById(R.id.no_data_hint);

        dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
        dialog_confirm = (Button) view.findViewById(R.id.dialog_confirm);

        initRv();
        initEvent();
    }

    private void initEvent() {

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, a toast asks for one and the dialog stays open.
                if (mSelectCause == null) {
                    CommonUtil.showToast(R.string.select_a_reason);
                } else {
                    reasonListener.selectCause(mSelectCause);
                    dismiss();
                }

            }
        });

    }



    private void initRv() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        // Row direction with wrapping lets reason items flow left to right and break onto new
        // lines.
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        ryl_reasons.setLayoutManager(layoutManager);

        // The adapter gets the preselected cause as well as the list. Its callback writes each
        // tapped cause into mSelectCause, which the confirm button reads.
        reasonAdapter = new ReasonAdapter(getActivity(), mCauseList, mSelectCause);
        ryl_reasons.setAdapter(reasonAdapter);

        reasonAdapter.setReasonListener(new ReasonAdapter.ItemOnClickListener() {
            @Override
            public void selectReason(Cause cause) {
                mSelectCause = cause;
            }
        });
    }


    /**
     * Implemented by the caller to receive the confirmed cause; it is called once per successful
     * confirm, just before dismiss.
     */
    public interface ReasonListener {
        void selectCause(Cause cause);
    }
}
