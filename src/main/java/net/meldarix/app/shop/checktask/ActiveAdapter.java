/*
 * Binds a list of Coupon entries to RecyclerView rows inflated from active_item. Each row shows
 * the coupon name over a background that reflects its selection state, plus a watermark icon
 * chosen by coupon type. The adapter keeps its own list copies, filled by the constructor and
 * replaced through setRefeshData, so adding to or removing from the caller's lists later does not
 * change the rows. Taps on a row's name go to the AreaItemOnClick listener, if one has been set.
 */
package net.meldarix.app.shop.checktask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;

public class ActiveAdapter extends RecyclerView.Adapter<ActiveAdapter.AreaViewHolder>  {

    private Context mContext;
    private FragmentManager fm;
    private AreaItemOnClick areaItemOnClick;
    /**
     * Backing list for the rows; getItemCount and every bind read from it, so it must only be
     * replaced through setRefeshData, which also notifies the view.
     */
    private List<Coupon> actives = new ArrayList<>();
    private List<ReturnDish> returnDishes = new ArrayList<>();

    /**
     * A null list argument leaves the matching field as its initial empty list, so the adapter
     * then shows zero rows rather than failing.
     */
    public ActiveAdapter(Context context, List<Coupon> actives,List<ReturnDish> returnDishes, FragmentManager fm) {
        this.mContext = context;
        if (actives != null) {
            this.actives.clear();
            this.actives.addAll(actives);
        }
        if (returnDishes != null) {
            this.returnDishes.clear();
            this.returnDishes.addAll(returnDishes);
        }
        this.fm = fm;
    }

    /**
     * May be left unset or set to null; taps are then ignored instead of throwing.
     */
    public void setAreaItemOnClick(AreaItemOnClick onClick) {
        this.areaItemOnClick = onClick;
    }

    public interface AreaItemOnClick {
        void itemClick(Coupon coupon);
    }

    /**
     * A null argument keeps the current contents of that list. Only a non-null coupon list calls
     * notifyDataSetChanged, because rows are drawn from coupons alone; passing only returnDishes
     * redraws nothing.
     */
    public void setRefeshData(List<Coupon> coupons,List<ReturnDish> returnDishes) {
        if (coupons != null) {
            this.actives.clear();
            this.actives.addAll(coupons);
            notifyDataSetChanged();
        }

        if (returnDishes != null) {
            this.returnDishes.clear();
            this.returnDishes.addAll(returnDishes);
        }
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.active_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, final int position) {
        holder.typeName.setText(actives.get(position).getCouponName());


        // Types 1 and 2 share one icon and types 3 and 4 share another; 6 has its own. Any other
        // value, for example 0 or 5, falls through to ic_give_font.
        if (actives.get(position).getType() == 1 || actives.get(position).getType() == 2) {
            holder.active_shuiyin.setBackgroundResource(R.mipmap.ic_reduce_font);
        }else if (actives.get(position).getType() == 3 || actives.get(position).getType() == 4) {
            holder.active_shuiyin.setBackgroundResource(R.mipmap.ic_zhe_font);
        }else if(actives.get(position).getType() ==  6) {
            holder.active_shuiyin.setBackgroundResource(R.mipmap.ic_dai_font);
        }else {
            holder.active_shuiyin.setBackgroundResource(R.mipmap.ic_give_font);
        }

        // Set on every bind because recycled holders keep whatever state a previous row gave them.
        holder.typeName.setTextColor(mContext.getResources().getColor(R.color.white));

        // A selected value of 0 picks active1 and any other value picks active2, so the background
        // always matches the coupon being bound.
        if (actives.get(position).getSelected() == 0) {
            holder.typeName.setBackgroundResource(R.mipmap.active1);
        } else {
            holder.typeName.setBackgroundResource(R.mipmap.active2);
        }

        // A new listener is attached on each bind. It reports the coupon found at the position
        // this row was bound with.
        holder.typeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areaItemOnClick != null) {
                    areaItemOnClick.itemClick(actives.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always equals the number of coupons; returnDishes has no effect on the row count.
        if (actives == null) {
            return 0;
        } else {
            return actives.size();
        }
    }

    /**
     * Looks up the three child views once per inflated row so that binding does not repeat the
     * findViewById calls.
     */
    class AreaViewHolder extends RecyclerView.ViewHolder {

        private TextView typeName;
        private RelativeLayout area_lv;
        private ImageView active_shuiyin;

        public AreaViewHolder(View itemView) {
            super(itemView);
            typeName = itemView.findViewById(R.id.grid_type);
            area_lv = itemView.findViewById(R.id.dish_type_lv);
            active_shuiyin = itemView.findViewById(R.id.active_shuiyin);
        }
    }



}
