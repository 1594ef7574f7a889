/*
 * Shows one selectable chip per Good, with its name and a delete tag, inside a RecyclerView. A
 * single selected position is kept in the adapter and starts at the first entry. Each bind styles
 * the chip from two facts: whether it is selected, and whether its remark is empty. The same bind
 * rewires the click listeners. Selecting a chip, or clearing the remark of the selected chip, is
 * reported to the owner through ItemClick. Clearing a remark changes the Good object itself.
 */
package net.meldarix.app.shop.shopcartask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.utils.CommonUtil;

public class OrderAndGoodRemarkAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * Index of the one selected item. It starts at 0, so the first entry looks selected before any
     * tap, and only the name click listener changes it.
     */
    private int mClickPosition = 0;
    private List<Good> mRemarkList;
    private final ItemClick mItemClick;

    public OrderAndGoodRemarkAdapter(Context context, List<Good> remarkList, ItemClick itemClick) {
        this.mContext = context;
        this.mRemarkList = remarkList;
        mItemClick = itemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_order_good_remark, parent, false);
                return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder findHolder = (ViewHolder) holder;
        Good good = mRemarkList.get(position);
        findHolder.mNameTv.setText(good.getGoodsName());
        // Listeners are set again on every bind, so each one captures the position and Good of the
        // item being shown now.
        initView(findHolder, good, position);
        initEvent(findHolder, good, position);
    }

    /**
     * Three looks are possible: selected (blue fill, white text); not selected with a remark
     * (light blue, blue text); not selected with no remark (grey). The delete tag follows only
     * whether the remark is non-empty.
     */
    private void initView(ViewHolder findHolder, Good good, int position) {
        //点击的position
        if (mClickPosition == position) {
            boolean isShowDelTv = !good.getGoodRemark().equals("");
            updateExterior(findHolder, R.drawable.bg_blue_blue_rounded_rectangle, R.color.white, isShowDelTv);
        } else {
            //不是点击的
            boolean isShowDelTv = !good.getGoodRemark().equals("");
            if (isShowDelTv) {
                updateExterior(findHolder, R.drawable.bg_blue_wathet_rounded_rectangle, R.color.color_1D95D4, true);
            } else {
                updateExterior(findHolder, R.drawable.bg_gray_white_rounded_rectangle, R.color.color_9FA0A0, false);
            }
        }
    }

    private void updateExterior(ViewHolder findHolder, @DrawableRes int backgroundRes
            , @ColorRes int colorRes, boolean isShowDelTv) {
        // Both resources are read through the adapter's own Context.
        findHolder.mNameTv.setBackgroundDrawable(mContext.getResources().getDrawable(backgroundRes));
        findHolder.mNameTv.setTextColor(mContext.getResources().getColor(colorRes));
        if (isShowDelTv) {
            CommonUtil.setShowModel(findHolder.mDelTv, View.VISIBLE);
        } else {
            CommonUtil.setShowModel(findHolder.mDelTv, View.INVISIBLE);
        }
    }

    private void initEvent(final ViewHolder findHolder, final Good good, final int position) {
        findHolder.mNameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chip that is already selected does nothing. Otherwise both the old
                // and the new positions are rebound, so one loses the selected style and the other
                // gains it. For example, moving from 0 to 2 rebinds only items 0 and 2.
                if (mClickPosition != position) {
                    int tempPosition = mClickPosition;
                    mClickPosition = position;
                    notifyItemChanged(tempPosition);
                    notifyItemChanged(mClickPosition);
                    mItemClick.click(good);
                }
            }
        });
        findHolder.mDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is cleared on the shared Good. If this chip is selected, the owner is
                // told again so it can reload the now-empty remark. The rebind then hides the tag
                // and restyles the chip.
                good.setGoodRemark("");
                if (mClickPosition == position) {
                    mItemClick.click(good);
                }
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero items, not as a crash.
        return mRemarkList == null ? 0 : mRemarkList.size();

    }

    /**
     * Holds the three views of one item. The delete tag is the view with id tag_tv.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mNameLl;
        private TextView mNameTv;
        private TextView mDelTv;

        public ViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            mNameLl = view.findViewById(R.id.name_ll);
            mNameTv = view.findViewById(R.id.name_tv);
            mDelTv = view.findViewById(R.id.tag_tv);
        }
    }

    /**
     * Receives the Good when it becomes selected, or when the selected Good's remark is cleared.
     */
    public interface ItemClick {
        void click(Good good);
    }
}
