/*
 * Lets the user choose how many of each good in one package group to take, within a limit per good
 * and a total for the whole group, and attach flavors to goods that support them. Counts and
 * chosen flavors are written straight into the Good objects, which are the caller's own list
 * entries, since the list is stored rather than copied. In detail mode the add, reduce and flavor
 * buttons are hidden, and a flavor row with nothing selected is dropped. This lets the same
 * adapter serve as a read-only view of the package contents.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.fragment.FlavorFragmentDialog;
import net.meldarix.app.shop.utils.CommonUtil;

/**
 * 套餐选择adapter
 */
public class PacakageGoodAdapter extends RecyclerView.Adapter<PacakageGoodAdapter.PacakageGoodViewHolder> {
    /**
     * Starts empty, so a null list from the caller gives zero rows.
     */
    private List<Good> goodList = new ArrayList<>();
    private Context mContext;
    /**
     * Upper bound on the sum of orderNum over all goods in this list.
     */
    private int maxTotal;
    private boolean isDetail; //是否为显示套餐详情
    private FragmentManager fragmentManager;
    /**
     * Selects the mode value passed to FlavorItemAdapter and to the flavor dialog: 2 when true, 1
     * when false.
     */
    private boolean isCustom;

    public PacakageGoodAdapter(FragmentManager fragmentManager, Context mContext, List<Good> mGoodList, int maxTotal, boolean isDetail, boolean isCustom) {
        this.isCustom = isCustom;
        this.mContext = mContext;
        this.fragmentManager = fragmentManager;
        this.maxTotal = maxTotal;
        this.isDetail = isDetail;
        if (mGoodList != null) {
            this.goodList = mGoodList;
        }
    }

    @NonNull
    @Override
    public PacakageGoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PacakageGoodViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_package_good, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PacakageGoodViewHolder holder, int position) {
        final PacakageGoodViewHolder viewHolder = holder;
        final Good good = goodList.get(position);
        // Visibility is reset on every bind because holders are recycled between goods with
        // different status and flavor settings.
        setStyle(holder, good);
        viewHolder.tv_food_name.setText(good.getGoodsName() + " (可选" + good.getMaxNum() + "份)");
        holder.tv_food_sum.setText(mContext.getString(R.string.order_sum, good.getOrderNum()));
        // Decrements only while the count is above zero, so it never goes negative.
        holder.tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (good.getOrderNum() > 0) {
                    good.setOrderNum(good.getOrderNum() - 1);
                    viewHolder.tv_food_sum.setText(mContext.getString(R.string.order_sum, good.getOrderNum()));
                }
            }
        });
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The per-good cap is checked before the group total, so reaching a good's own
                // limit shows the package_max_num message naming that good. Otherwise
                // isOverMaxTotal decides: with maxTotal 3 and current counts 2 and 1, the sum is
                // 3, so the add is refused and package_max_max is shown.
                if (good.getOrderNum() < good.getMaxNum()) {
                    if (!isOverMaxTotal()) {
                        good.setOrderNum(good.getOrderNum() + 1);
                        viewHolder.tv_food_sum.setText(mContext.getString(R.string.order_sum, good.getOrderNum()));
                    } else {
                        CommonUtil.showToast(mContext, mContext.getString(R.string.package_max_max, ""));
                    }
                } else {
                    CommonUtil.showToast(mContext, mContext.getString(R.string.package_max_num, good.getGoodsName(), good.getMaxNum() + ""));
                }
            }
        });

        if (good.getIsFlavor()) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rv_kouwei.setLayoutManager(linearLayoutManager);
            List<Flavor.FlavorItem> allFlavorItem = getAllFlavorItem(good.getSelectFlavor());
            // In detail mode, a flavored good with no selected flavor items hides its flavor area
            // and divider; the early return also skips creating the flavor adapter and its click
            // handler.
            if ((allFlavorItem == null || allFlavorItem.size() <= 0) && isDetail) {
                holder.ll_kouwei.setVisibility(View.GONE);
                holder.v_bar.setVisibility(View.GONE);
                return;
            }
            final FlavorItemAdapter flavorItemAdapter = new FlavorItemAdapter(mContext, allFlavorItem,isCustom?2:1);
            holder.rv_kouwei.setAdapter(flavorItemAdapter);

            // Opens the flavor dialog for this good. On submit, the chosen flavors are stored on
            // the good and the row's flavor list is refilled from the newly selected items,
            // without rebinding the row.
            holder.ll_add_kouwei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlavorFragmentDialog flavorFragmentDialog = new FlavorFragmentDialog();
                    Bundle be = new Bundle();
                    be.putSerializable("good", good);
                    be.putBoolean("fromShopCar", false);
                    be.putDouble("price", good.getPrice());
                    be.putInt("from", isCustom?2:1);
                    flavorFragmentDialog.setArguments(be);
                    flavorFragmentDialog.show(fragmentManager, "");
                    flavorFragmentDialog.setOnSubmitListener(new FlavorFragmentDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(List<Flavor> flavors, Good mGood) {
                            good.setSelectFlavor(flavors);
                            flavorItemAdapter.setData(getAllFlavorItem(good.getSelectFlavor()));
                        }
                    });
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return goodList.size();
    }

    class PacakageGoodViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_food_name;
        private LinearLayout tv_reduce;
        private TextView tv_food_sum;
        private LinearLayout tv_add;
        private RecyclerView rv_kouwei;
        private LinearLayout ll_add_kouwei;
        private LinearLayout ll_kouwei;
        private View v_bar;
        private TextView tv_guqing;

        public PacakageGoodViewHolder(View itemView) {
            super(itemView);
            tv_food_name = (TextView) itemView.findViewById(R.id.tv_food_name);
            tv_reduce = itemView.findViewById(R.id.tv_reduce);
            tv_food_sum = itemView.findViewById(R.id.tv_food_sum);
            tv_add = itemView.findViewById(R.id.tv_add);
            rv_kouwei = itemView.findViewById(R.id.rv_kouwei);
            ll_add_kouwei = itemView.findViewById(R.id.ll_add_kouwei);
            ll_kouwei = itemView.findViewById(R.id.ll_kouwei);
            v_bar=itemView.findViewById(R.id.v_bar);
            tv_guqing = itemView.findViewById(R.id.tv_guqing);
        }
    }

    /**
     * Status 1 shows the tv_guqing label. Detail mode removes the add button and the flavor button
     * but makes the reduce button INVISIBLE, so it keeps its space in the layout. The flavor area
     * and its bar show only for goods with isFlavor.
     */
    private void setStyle(PacakageGoodViewHolder holder, Good good) {
        if (good.getStatus() == 1) {
            holder.tv_guqing.setVisibility(View.VISIBLE);
        } else {
            holder.tv_guqing.setVisibility(View.GONE);
        }
        if (isDetail) {
            holder.tv_add.setVisibility(View.GONE);
            holder.tv_reduce.setVisibility(View.INVISIBLE);
            holder.ll_add_kouwei.setVisibility(View.GONE);
        } else {
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.tv_reduce.setVisibility(View.VISIBLE);
            holder.ll_add_kouwei.setVisibility(View.VISIBLE);
        }

        if (good.getIsFlavor()) {
            holder.v_bar.setVisibility(View.VISIBLE);
            holder.ll_kouwei.setVisibility(View.VISIBLE);
        } else {
            holder.v_bar.setVisibility(View.GONE);
            holder.ll_kouwei.setVisibility(View.GONE);
        }
    }

    //展示所有选择的口味
    private List<Flavor.FlavorItem> getAllFlavorItem(List<Flavor> flavorList) {
        // Returns null for a null list. Otherwise it returns a flat list of the items marked
        // selected inside each flavor's selected-item list; an empty result is a valid list with
        // no elements.
        if (flavorList == null) return null;
        List<Flavor.FlavorItem> flavorItemList = new ArrayList<>();
        for (Flavor flavor : flavorList) {
            List<Flavor.FlavorItem> selectFlavorItems = flavor.getSelectedItemList();
            for (Flavor.FlavorItem flavorItem : selectFlavorItems) {
                if (flavorItem.isSelected()) {
                    flavorItemList.add(flavorItem);
                }
            }
        }
        return flavorItemList;
    }

    //判断是否已经到了最大值
    private boolean isOverMaxTotal() {
        // Sums orderNum over every good and returns true once the sum reaches maxTotal, so adding
        // is allowed only while the sum is strictly below it.
        int num = 0;
        for (Good good : goodList) {
            num += good.getOrderNum();
        }
        return num >= maxTotal;
    }
}
