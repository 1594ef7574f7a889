/*
 * Shows a package's groups as rows, each with the group name, how many items may be chosen from
 * it, and a nested list of its goods rendered by PacakageGoodAdapter in detail mode. A null tag
 * list leaves the adapter with zero rows.
 */
package net.meldarix.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.PackageTag;

/**
 * 套餐 详情
 */
public class PackageDetailAdapter extends RecyclerView.Adapter<PackageDetailAdapter.PackageDetailViewHolder> {
    private Context mContext;
    private List<PackageTag> mPackageTags = new ArrayList<>();
    /**
     * Forwarded to every nested adapter to pick its flavor mode value.
     */
    private boolean isCustom;

    public PackageDetailAdapter(Context mContext, List<PackageTag> mPackageTags, boolean isCustom) {
        this.isCustom = isCustom;
        this.mContext = mContext;
        if (mPackageTags != null) {
            this.mPackageTags = mPackageTags;
        }
    }

    @NonNull
    @Override
    public PackageDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new PackageDetailViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_package_detail_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(PackageDetailViewHolder holder, int position) {
        // The group's totalNum is shown as the number of items that may be chosen, and it is also
        // passed below as the nested adapter's maxTotal.
        holder.tv_tag_name.setText(mPackageTags.get(position).getTagName()+" (可选"+mPackageTags.get(position).getTotalNum()+"份)");

         LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Detail mode is passed as true, which hides the flavor-add button, so the null
        // FragmentManager is not reached through that button. A new nested adapter and layout
        // manager are built on every bind.
        PacakageGoodAdapter pacakageGoodAdapter=new PacakageGoodAdapter(null,mContext,mPackageTags.get(position).getGoodList(),mPackageTags.get(position).getTotalNum(),true, isCustom);
        holder.rv_package_select.setLayoutManager(linearLayoutManager);
        holder.rv_package_select.setAdapter(pacakageGoodAdapter);
    }

    @Override
    public int getItemCount() {
        return mPackageTags.size();
    }

    class PackageDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_tag_name;
        private RecyclerView rv_package_select;
        public PackageDetailViewHolder(View itemView) {
            super(itemView);
            tv_tag_name = itemView.findViewById(R.id.tv_tag_name);
            rv_package_select = itemView.findViewById(R.id.rv_package_select);
        }
    }
}
