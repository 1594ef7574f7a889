/*
 * Shows a flat list of shops with one row highlighted, the one at lastPosition. That index starts
 * at the first item marked selected when data arrives. A tap moves it to the tapped row and
 * reports the row to the listener. The activity resets it to -1 to clear the highlight when a
 * brand shop is picked instead.
 */
package net.meldarix.app.shop.selectshoptask;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.ShopInfo;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private Context mContext;
    private List<ShopInfo> mShopInfoList = new ArrayList<>();
    private OnSelectLinstener onSelectLinstener;
    /**
     * -1 means no row is highlighted, since no index equals -1.
     */
    private int lastPosition = -1;

    public ShopAdapter(Context cxt, List<ShopInfo> shopInfoList) {
        this.mContext = cxt;
        // A null list keeps the current contents.
        if (shopInfoList != null) {
            mShopInfoList.clear();
            mShopInfoList.addAll(shopInfoList);
        }
        // Finds the first item marked selected; later selected items are not highlighted.
        for (int i = 0; i < mShopInfoList.size(); i++) {
            if (mShopInfoList.get(i).isSelect()) {
                lastPosition = i;
                break;
            }
        }
    }

    public void setOnSelectLinstener(OnSelectLinstener onSelectLinstener) {
        this.onSelectLinstener = onSelectLinstener;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
        // Rebinds every row so the old highlight is cleared.
        this.notifyDataSetChanged();
    }

    public void refreshData(List<ShopInfo> shopInfoList) {
        if (shopInfoList != null) {
            mShopInfoList.clear();
            mShopInfoList.addAll(shopInfoList);
        }
        // If no item is marked selected, lastPosition keeps its previous value.
        for (int i = 0; i < mShopInfoList.size(); i++) {
            if (mShopInfoList.get(i).isSelect()) {
                lastPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ShopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shop, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(ShopViewHolder viewHolder, int i) {
        viewHolder.tv_shop_name.setText(mShopInfoList.get(i).getName());
        if (i == lastPosition) {
            viewHolder.tv_shop_name.setTextColor(Color.parseColor("#FF9800"));
            viewHolder.iv_loacl.setImageResource(R.mipmap.ic_local_s);
            lastPosition = i;
        } else {
            viewHolder.tv_shop_name.setTextColor(Color.parseColor("#898989"));
            viewHolder.iv_loacl.setImageResource(R.mipmap.ic_local_n);
        }
        viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
            // Captures the index at bind time; the full rebind on selection change keeps it
            // current.
            final int position = i;

            @Override
            public void onClick(View view) {
                if (onSelectLinstener != null) {
                    // notifyDataSetChanged only schedules a rebind on a later layout pass, so the
                    // rows see the lastPosition set two lines below.
                    if (lastPosition != position) {
                        ShopAdapter.this.notifyDataSetChanged();
                    }
                    onSelectLinstener.select(position, mShopInfoList.get(position));
                    // With no listener set, taps do nothing, not even move the highlight.
                    lastPosition = position;
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mShopInfoList.size();
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_loacl;
        private TextView tv_shop_name;
        private RelativeLayout rl_content;

        public ShopViewHolder(View view) {
            super(view);
            iv_loacl = (ImageView) view.findViewById(R.id.iv_loacl);
            tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
            rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);

        }
    }

    /**
     * Gets the tapped row's index and its ShopInfo.
     */
    public interface OnSelectLinstener {
        void select(int position, ShopInfo shopInfo);
    }
}
