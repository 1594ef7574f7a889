/*
 * Renders one clickable title row per key of an insertion-ordered map of dish groups, with a
 * single highlighted row. Binding finds the key for a position by walking the key set and shows
 * the text after the "####" separator. A click on a different row moves the selection, reports the
 * full key through the callback and redraws every row.
 */
package net.meldarix.app.shop.coupontask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.ReturnDish;

public class CouponSelectTitleNameAdapter  extends RecyclerView.Adapter{


    /**
     * Index of the highlighted row. It starts at 0, so the first key is highlighted before any
     * click.
     */
    private int                          selectPosition = 0;
    private Context                      mContext;
    /**
     * Keys are expected in the form id####name. Only the key order and count are read here, never
     * the dish lists.
     */
    private LinkedHashMap<String, List<ReturnDish>>    mTitleName; // 标题
    /**
     * Optional. While it is null, clicks change neither the selection nor the highlight.
     */
    private CouponSelectTitleNameAdapterCallback mItemClick; //点击接口

    public void setItemClick(CouponSelectTitleNameAdapterCallback mItemClick) {
        this.mItemClick = mItemClick;
    }

    // constructor
    public CouponSelectTitleNameAdapter(Context mContext, LinkedHashMap<String, List<ReturnDish>> titleName) {
        this.mContext = mContext;
        this.mTitleName = titleName;
    }

    public interface CouponSelectTitleNameAdapterCallback {
        void itemClick(String key);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_select_title_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        String      title   = "";
        int count   = 0;
        // LinkedHashMap has no index access, so the key for this position is found by counting
        // through the keys in insertion order; for example, position 2 stops on the third key.
        for (String key: mTitleName.keySet()) {
            if (count == position) {
                title   = key;
                break;
            }
            count++;
        }

        if (position == selectPosition) {
            viewHolder.mNameTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_filter_coupon_good_name));
            viewHolder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.color_00A0E9));
        } else {
            viewHolder.mNameTv.setBackground(null);
            viewHolder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Index 1 requires the key to contain the separator: for a key "12####Tea" the row shows
        // "Tea", while the click callback still receives the whole key.
        String[]    titleArray  = title.split("####");
        viewHolder.mNameTv.setText(titleArray[1]);
        final String finalTitle = title;
        viewHolder.mNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    // Clicking the row that is already selected does nothing, so the callback
                    // fires only when the selection really changes.
                    if (selectPosition == position) {
                        return;
                    }

                    selectPosition  = position;
                    mItemClick.itemClick(finalTitle); // 選中回調
                    // A full refresh is used because both the old and the new selected rows must
                    // rebind to swap their background and text colour.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null map yields an empty list.
        return mTitleName == null ? 0 : mTitleName.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameTv    = itemView.findViewById(R.id.name_tv);
        }
    }
}
