/*
 * Shows member tags as toggleable chips and reports the current choice as a comma-separated id
 * string. In clickable mode, tags flagged as default-selected are drawn as selected but cannot be
 * toggled, and they are left out of the reported ids. Other tags flip their own selected flag on
 * tap, the row is redrawn, and getSelectId is sent to the callback. In read-only mode every tag
 * gets the same yellow outline look and no click handling. The selected flag lives on the VipTag
 * objects themselves, which the adapter's list shares with whoever passed them in.
 */
package net.meldarix.app.shop.membertask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.VipMember;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private List<VipMember.VipTag> mVipTagList = new ArrayList<>();
    private Context mContext;
    /**
     * Fixed at construction with no setter, so switching a list between read-only and toggleable
     * needs a new adapter.
     */
    private boolean mEnbleClick;
    private ItemClickCallback itemClickCallback;

    public TagAdapter(Context mContext, List<VipMember.VipTag> mVipTagList, boolean mEnbleClick) {
        this.mEnbleClick = mEnbleClick;
        this.mContext = mContext;
        if (mVipTagList != null) {
            // Unlike refreshTagData, this does not clear or notify, because the list is new and
            // empty at this point.
            this.mVipTagList.addAll(mVipTagList);
        }
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public void refreshTagData(List<VipMember.VipTag> mVipTagList) {
        if (mVipTagList != null) {
            this.mVipTagList.clear();
            this.mVipTagList.addAll(mVipTagList);
            notifyDataSetChanged();
        }
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root_view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        TagViewHolder tagViewHolder = new TagViewHolder(root_view);
        return tagViewHolder;
    }


    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        final VipMember.VipTag vipTag = mVipTagList.get(position);
        holder.tv_tag.setText(vipTag.getName());
        if (mEnbleClick) {
            // Default selection wins over the selected flag, so such a tag looks selected whatever
            // isSelected returns.
            if (vipTag.isDefaultSelected()) {//默认选中
                holder.ll_tag.setBackgroundResource(R.drawable.bg_rechange_select);
                holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_F29701));
                holder.iv_tag_select.setVisibility(View.VISIBLE);
            } else {
                if (vipTag.isSelected()) {
                    holder.ll_tag.setBackgroundResource(R.drawable.bg_rechange_select);
                    holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_F29701));
                    holder.iv_tag_select.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_tag.setBackgroundColor(mContext.getResources().getColor(R.color.color_F1F1F1));
                    holder.iv_tag_select.setVisibility(View.GONE);
                    holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_909090));
                }
            }
            holder.ll_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on default-selected tags do nothing at all, not even a callback.
                    if (!vipTag.isDefaultSelected()) {
                        if (vipTag.isSelected()) {
                            vipTag.setSelected(false);
                        } else {
                            vipTag.setSelected(true);
                        }
                        notifyItemChanged(position);
                        if (itemClickCallback != null) {
                            // The ids are rebuilt from the whole list after the flip, so the
                            // callback gets the full current choice, not just the tapped tag.
                            itemClickCallback.onClick(getSelectId());
                        }
                    }
                }
            });
        } else {
            holder.ll_tag.setBackgroundResource(R.drawable.bg_border_oval_yellow);
            holder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.color_F29701));
            holder.iv_tag_select.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return mVipTagList.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_tag;
        private ImageView iv_tag_select;
        private LinearLayout ll_tag;

        public TagViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
            iv_tag_select = (ImageView) itemView.findViewById(R.id.iv_tag_select);
            ll_tag = (LinearLayout) itemView.findViewById(R.id.ll_tag);
        }
    }

    /**
     * Joins the ids of tags that are selected and not default-selected, then strips the trailing
     * comma. Example: with ids 3 and 7 selected, the builder holds "3,7,", which becomes "3,7".
     * With nothing selected the result is the empty string, which the length check leaves as is.
     */
    private String getSelectId() {
        StringBuilder id = new StringBuilder();
        for (VipMember.VipTag vipTag : mVipTagList) {
            if (!vipTag.isDefaultSelected() && vipTag.isSelected()) {
                id.append(vipTag.getId()).append(",");
            }
        }
        String _id = id.toString();
        return _id.length() > 1 ? _id.substring(0, _id.length() - 1) : _id;
    }

    public interface ItemClickCallback {
        void onClick(String ids);
    }
}
