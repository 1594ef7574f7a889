/*
 * Lays out one tappable tag chip in a FlexboxLayout for each PackageTag in the "tag" argument,
 * with one chip shown as selected. onCreate reads the list. onActivityCreated builds the chips and
 * records the index of the selected one in lastPosition. textViewList holds the views in the same
 * order as tagStr, so one index finds both the data and its view. A tap restyles the chips through
 * changeShow and then reports indexes to the listener.
 */
package net.meldarix.app.shop.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 套餐分类
 */
public class PackageTagFragment extends BaseFragment {

    private FlexboxLayout flb_tag;

    /**
     * Replaced in onCreate by the "tag" argument; each tag's selected flag holds the selection
     * state.
     */
    List<PackageTag> tagStr = new ArrayList<>();
    /**
     * Index of the selected chip. It is 0 when no tag arrives selected; when several do, the last
     * one wins.
     */
    private int lastPosition;
    private SelectItemListener selectItemListener;
    private List<TextView> textViewList = new ArrayList<>();

    public void setSelectItemListener(SelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagStr = (List<PackageTag>) getArguments().getSerializable("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_tag, container, false);
        flb_tag = view.findViewById(R.id.flb_tag);
        flb_tag.setOnClickListener(null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so that indexes in textViewList keep matching tagStr each time the chips
        // are built.
        textViewList.clear();
        for (int i = 0; i < tagStr.size(); i++) {
            TextView textTagView = new TextView(getContext());
            textViewList.add(textTagView);
            textTagView.setText(tagStr.get(i).getTagName());
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dp2px(5), dp2px(5), dp2px(5), dp2px(5));
            textTagView.setLayoutParams(layoutParams);
            textTagView.setTextSize(dp2px(16));
            textTagView.setPadding(dp2px(5), dp2px(10), dp2px(5), dp2px(10));
            textTagView.setMinWidth(dp2px(100));
            textTagView.setGravity(Gravity.CENTER);
            // A tag already marked selected gets the blue border style, every other tag the grey
            // one.
            if (tagStr.get(i).isSelected()) {
                textTagView.setTextColor(Color.parseColor("#00A0E9"));
                textTagView.setBackgroundResource(R.drawable.bg_border_oval_blue);
                lastPosition = i;
            } else {
                textTagView.setTextColor(Color.parseColor("#898989"));
                textTagView.setBackgroundResource(R.drawable.bg_border_oval);
            }

            flb_tag.addView(textTagView);
            // The stored index is how the click handler finds this chip's tag and view.
            textTagView.setTag(i);
            textTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPosition = Integer.parseInt(v.getTag().toString());
                    // Restyles first, then notifies the listener.
                    changeShow(currPosition);
                    if (selectItemListener != null) {
                        selectItemListener.selectItem(currPosition, lastPosition);
                    }
                }
            });
        }
    }

    /**
     * Tapping the tag that is already selected changes no style. Otherwise the previous chip is
     * cleared in both view and data, and the tapped one is marked. E.g. with tag 1 selected,
     * tapping 3 unselects 1, selects 3 and sets lastPosition to 3.
     */
    private void changeShow(int currPosition) {
        PackageTag bean = tagStr.get(currPosition);
        CommonUtil.debug("hdh", bean.isSelected() + "=============");
        TextView textTagView = textViewList.get(currPosition);
        if (!bean.isSelected()) {
            if (textViewList.get(lastPosition) != null) {
                textViewList.get(lastPosition).setTextColor(Color.parseColor("#ffffff"));
                textViewList.get(lastPosition).setBackgroundResource(R.drawable.drawable_noselect);
                tagStr.get(lastPosition).setSelected(false);
            }
            bean.setSelected(true);
            textTagView.setTextColor(Color.parseColor("#ffffff"));
            textTagView.setBackgroundResource(R.drawable.bg_oval_blue);
        }
        // Updated even when nothing was restyled, so the next tap compares against this chip.
        lastPosition = currPosition;

    }

    public interface SelectItemListener {
        void selectItem(int currPosition, int lastPosition);
    }


    private int dp2px(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, displayMetrics);
        return px;
    }

}
