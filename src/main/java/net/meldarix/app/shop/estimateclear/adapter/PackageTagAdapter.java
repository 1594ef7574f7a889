/*
 * Lists package tags as plain text rows, one per PackageTag, labelled with its tag name. The list
 * passed in is kept by reference and a null list is replaced by an empty one, so the rows reflect
 * whatever the caller's list holds when the adapter is rebound.
 */
package net.meldarix.app.shop.estimateclear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.PackageTag;

/**
 * 套餐
 */
public class PackageTagAdapter extends RecyclerView.Adapter<PackageTagAdapter.GroupViewHolder> {
    private Context mContext;
    private List<PackageTag> mPackageTags;
    private OnItemListener onItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public PackageTagAdapter(Context context, List<PackageTag> list) {
        this.mContext = context;
        if (list != null) {
            this.mPackageTags = list;
        } else {
            this.mPackageTags = new ArrayList<>();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_estimate_packagetag, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // Binding sets only the label text; these rows carry no selection state or styling that
        // depends on the data.
        String tagName = mPackageTags.get(position).getTagName();
        holder.package_tag_name.setText(tagName);
    }

    @Override
    public int getItemCount() {
        if (mPackageTags == null) {
            return 0;
        }
        return mPackageTags.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView package_tag_name;

        public GroupViewHolder(View itemView) {
            super(itemView);
            package_tag_name = (TextView) itemView.findViewById(R.id.package_tag_name);
        }
    }

    public interface OnItemListener {
        void isOnClickGroup(boolean isOnClickGroup);
    }
}
