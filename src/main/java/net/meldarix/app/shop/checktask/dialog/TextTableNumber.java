/*
 * Shows a dialog listing table cards in a wrapping flex grid and returns the one the user picks.
 * When the view is built it asks its TextTableNumberListener to load the cards, and the caller
 * later hands them in through setData, which refills TableNumberAdapter while keeping the current
 * selection. Tapping a tag stores it and redraws the highlight; confirm passes it to the listener
 * and closes, cancel just closes.
 */
package net.meldarix.app.shop.checktask.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.TableCard;
import net.meldarix.app.shop.utils.CommonUtil;

public class TextTableNumber extends DialogFragment {
    /**
     * Must be set before the view is created, because initView calls httpTableNumberData on it.
     */
    private TextTableNumberListener textTableNumberListener;

    public void setTextTableNumberListener(TextTableNumberListener textTableNumberListener) {
        this.textTableNumberListener = textTableNumberListener;
    }

    public TextTableNumber() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requested before content is set; with cancelable off, the two buttons are the only way
        // to close the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextTableNumber.this.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_table_number, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置窗口大小
        Window window = getDialog().getWindow();
        // Sized in onStart, once the dialog has its window, so setLayout overrides the layout's
        // own size; on a 1080 by 1920 screen this gives (int)(0.95*1080)=1026 wide and
        // (int)(0.75*1920)=1440 high.
        Point outSize = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(outSize);

        //高度取屏幕高度的75%，宽度取屏幕宽度的95%
        int width = (int) (0.95 * outSize.x);

        int height = (int) (0.75 * outSize.y);

        //这行代码是应用上面的设置，分别是宽度和高度
        window.setLayout(width, height);

    }

    /**
     * 桌牌号
     */
    private RecyclerView ryl_table_number;
    /**
     * 没有数据提示语
     */
    private TextView no_data_hint;
    /**
     * 取消
     */
    private Button dialog_cancel;
    /**
     * 确认
     */
    private Button dialog_confirm;

    private TableNumberAdapter tableNumberAdapter;

    /**
     * Null until a tag is tapped; it is passed along on every setData, so a refreshed list still
     * highlights a card with the same id.
     */
    private TableCard selectTableNumber;

    /**
     * Views are looked up before the data request, so setData can set no_data_hint even if called
     * during that request; the adapter is created afterward, and setData skips filling it until it
     * exists.
     */
    private void initView(View view) {
        ryl_table_number = view.findViewById(R.id.ryl_table_number);
        no_data_hint = view.findViewById(R.id.no_data_hint);
        dialog_cancel = view.findViewById(R.id.dialog_cancel);
        dialog_confirm = view.findViewById(R.id.dialog_confirm);

        /**
         * 调用http请求桌牌号
         */
        textTableNumberListener.httpTableNumberData();

        /**
         * 创建布局管理器
         */
        FlexboxLayoutManager mLinearLayoutManager3 = new FlexboxLayoutManager(getActivity());
        /**
         * 设置换行模式
         */
        mLinearLayoutManager3.setFlexWrap(FlexWrap.WRAP);
        /**
         * 设置主轴排列方式
         */
        mLinearLayoutManager3.setFlexDirection(0);
        //设置布局管理器
        ryl_table_number.setLayoutManager(mLinearLayoutManager3);
        //设置适配器
        tableNumberAdapter = new TableNumberAdapter(getActivity(), null);
        // Starts empty; rows appear only after setData.
        ryl_table_number.setAdapter(tableNumberAdapter);
        /**
         * 选中桌牌号
         */
        tableNumberAdapter.setTextTableNumberListener(new TableNumberAdapter.ItemOnClickListener() {
            @Override
            public void selectTableNumber(TableCard tableNumberEntity) {
                // The tapped card becomes the pending choice; the listener hears nothing until
                // confirm.
                selectTableNumber = tableNumberEntity;
                tableNumberAdapter.refreshAdapter(selectTableNumber);
            }
        });
        /**
         * 取消
         */
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        /**
         * 确认
         */
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm without a selection keeps the dialog open and shows a toast.
                if (selectTableNumber == null) {
                    CommonUtil.showToast("请选择一个桌牌号");
                    return;
                }
                textTableNumberListener.selectTableNumber(selectTableNumber);
                TextTableNumber.this.dismiss();
            }
        });

    }

    /**
     * 设置数据
     */
    public void setData(List<TableCard> data) {
        // Null data keeps the current rows but still shows the empty hint; an empty list clears
        // the rows and shows it too.
        if (data != null && tableNumberAdapter != null) {
            tableNumberAdapter.refreshAdapter(data, selectTableNumber);
        }

        if (data == null || data.size() == 0) {
            no_data_hint.setVisibility(View.VISIBLE);
        } else {
            no_data_hint.setVisibility(View.GONE);
        }
    }


    public interface TextTableNumberListener {
        /**
         * 选中桌牌号
         */
        void selectTableNumber(TableCard tableNumberEntity);

        /**
         * 下载http请求数据
         */
        void httpTableNumberData();
    }
}
