/*
 * Adapts a list of ReturnDish records for a RecyclerView showing three kinds of rows: discount
 * marker rows, group-name rows and dish rows. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder works out the kind again to choose the holder
 * cast and the show method. Marker rows are those with goodId "-10010", "-10011" or "-10012"; they
 * map to view type -1 and the TagViewHolder. The adapter keeps its own list, filled in the
 * constructor and replaced by setRefreshData, and every bind reads rows from it by position.
 */
package net.meldarix.app.shop.prepaidmodeordertask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.FlavorAdapter;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;

//实体菜品的适配
public class PrepaidModeOrder2DetailsGoodsAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * Owned by the adapter. Callers' lists are copied in, so adding to or removing from the
     * caller's list later does not change what is shown.
     */
    private List<ReturnDish> mGoodsData = new ArrayList<>();

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public PrepaidModeOrder2DetailsGoodsAdapter(Context context, List<ReturnDish> Orlist) {
        this.mContext = context;
        if (Orlist != null) {
            this.mGoodsData.clear();
            this.mGoodsData.addAll(Orlist);
        }
    }

    /**
     * On null the old rows are kept, but notifyDataSetChanged is still called, so every visible
     * row is bound again from the unchanged data.
     */
    public void setRefreshData(List<ReturnDish> returnDishList) {
        if (returnDishList != null) {
            this.mGoodsData.clear();
            this.mGoodsData.addAll(returnDishList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mGoodsData == null ? 0 : mGoodsData.size();
    }

    /**
     * Marker IDs are checked first, so a marker row is type -1 whatever its status. Any other row
     * returns its raw goodStatus. Each distinct status therefore gets its own pool of recycled
     * views, even though all non-GOOD_TAG statuses use the same item layout.
     */
    @Override
    public int getItemViewType(int position) {
        ReturnDish returnDish = mGoodsData.get(position);
        if ("-10010".equals(returnDish.getGoodId()) || "-10011".equals(returnDish.getGoodId()) || "-10012".equals(returnDish.getGoodId())) {
            return -1;
        } else {
            return mGoodsData.get(position).getGoodStatus();
        }
    }

    /**
     * Must map view types the same way onBindViewHolder does. If the two disagree, the cast in
     * onBindViewHolder throws ClassCastException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View wehcatHeadItemView = LayoutInflater.from(mContext).inflate(R.layout.check_dish_parent_tag2, parent, false);
            return new TagViewHolder(wehcatHeadItemView);
        } else {
            if (viewType != ReturnDish.GOOD_TAG) {
                View wechatOrderItemView = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_item, parent, false);
                return new WeChatOrderItemViewHolder(wechatOrderItemView);
            } else {
                View wechatOrderTagView = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_tag, parent, false);
                return new WeChatOrderTagViewHolder(wechatOrderTagView);
            }
        }
    }

    /**
     * Calls getItemViewType again instead of checking the holder's class, so it relies on the row
     * at this position not changing between create and bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == -1) {
            showTag((TagViewHolder) holder, position);
        } else if (getItemViewType(position) != ReturnDish.GOOD_TAG) {
            showGood((WeChatOrderItemViewHolder) holder, position);
        } else {
            showGoodTag((WeChatOrderTagViewHolder) holder, position);
        }
    }

    /**
     * The ID is just the position, so a row's ID changes whenever rows above it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 添加打折，和不打折的文字
     *
     * @param holder
     * @param position
     */
    private void showTag(TagViewHolder holder, int position) {

        // Holders are recycled, so each branch sets both the header and the subtotal views.
        // Otherwise a holder last used for a "-10012" row would keep showing totals under a
        // header. An ID outside the three markers changes nothing here.
        String goodId = mGoodsData.get(position).getGoodId();
        if ("-10010".equals(goodId)) {
            if (holder.tag_ll.getVisibility() == View.GONE) {
                holder.tag_ll.setVisibility(View.VISIBLE);
            }
            if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                holder.subtotal_tv.setVisibility(View.GONE);
            }
            if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                holder.subtotal2_tv.setVisibility(View.GONE);
            }

            if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                holder.tag_tv.setText(mContext.getString(R.string.detail_name1));
            }
        } else if ("-10011".equals(goodId)) {
            if (holder.tag_ll.getVisibility() == View.GONE) {
                holder.tag_ll.setVisibility(View.VISIBLE);
            }
            if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                holder.subtotal_tv.setVisibility(View.GONE);
            }
            if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                holder.subtotal2_tv.setVisibility(View.GONE);
            }

            if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                holder.tag_tv.setText(mContext.getString(R.string.detail_name2));
            }
        } else if ("-10012".equals(goodId)) {
            // Marks the end of a section. The header is hidden and the subtotal row shows
            // getItemTotal through the subtotal_price format.
            if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                holder.tag_ll.setVisibility(View.GONE);
            }
            if (holder.subtotal_tv.getVisibility() == View.GONE) {
                holder.subtotal_tv.setVisibility(View.VISIBLE);
            }

            // The second subtotal line appears only for a positive attribute total. For example, 0
            // hides it, and a value of 3 shows it formatted with price_zyhq.
            if (mGoodsData.get(position).getAttrTotal() > 0) {
                if (holder.subtotal2_tv.getVisibility() == View.GONE) {
                    holder.subtotal2_tv.setVisibility(View.VISIBLE);
                }

                if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setText(mContext.getString(R.string.price_zyhq, mGoodsData.get(position).getAttrTotal()));
                }
            } else {
                if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setVisibility(View.GONE);
                }
            }

            if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                holder.subtotal_tv.setText(mContext.getString(R.string.subtotal_price, mGoodsData.get(position).getItemTotal()));
            }
        }

        // This method never changes tag_good_ll's visibility, so whether a listener is attached
        // depends on that view's current state. The listener keeps the bind-time position and
        // reads the row at click time: "-10010" shows the no-discount hint, and anything else
        // shows the discount hint.
        if (holder.tag_good_ll.getVisibility() == View.VISIBLE) {
            holder.tag_good_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String goodId = mGoodsData.get(position).getGoodId();
                    showHintDialog(mContext, "-10010".equals(goodId));
                }
            });
        }
    }

    /**
     * 一些小提示语
     *
     * @param mContext
     * @param is
     */
    private void showHintDialog(Context mContext, boolean is) {
        // The dialog can be cancelled, and its single positive button only dismisses it. The
        // mContext parameter hides the field of the same name.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.hint_info_title)
                .setCancelable(true)
                .setMessage(is ? mContext.getString(R.string.hint_nodiscount)
                        : mContext.getString(R.string.hint_discount))
                .setPositiveButton(R.string.coupon_ok, (di, i) -> {
                    di.dismiss();
                }).create().show();
    }

    /**
     * Group-name rows show only the record's name.
     */
    private void showGoodTag(WeChatOrderTagViewHolder holder, int position) {
        ReturnDish returnDish = mGoodsData.get(position);
        holder.tv.setText(returnDish.getName());
    }

    /**
     * 显示菜品
     *
     * @param holder
     * @param position
     */
    private void showGood(WeChatOrderItemViewHolder holder, int position) {
        ReturnDish returnDish = mGoodsData.get(position);

        // Package child rows differ only in five leading spaces before the name, which indents
        // them under their package. Price handling is the same in both branches.
        if (returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
            holder.wechatAdapterItemName.setText(returnDish.getName());
            // A null price shows as empty text. Any other value is parsed with Double.parseDouble,
            // so a non-numeric string throws NumberFormatException during bind.
            if (returnDish.getItemPrice() == null) {
                holder.wechatAdapterItemPrice.setText("");
            } else {
                holder.wechatAdapterItemPrice.setText(CommonUtil.DecimalFormat(Double.parseDouble(returnDish.getItemPrice())));
            }
        } else {
            holder.wechatAdapterItemName.setText("     " + returnDish.getName());
            if (returnDish.getItemPrice() == null) {
                holder.wechatAdapterItemPrice.setText("");
            } else {
                holder.wechatAdapterItemPrice.setText(CommonUtil.DecimalFormat(Double.parseDouble(returnDish.getItemPrice())));
            }
        }

        if (returnDish.getItemTotal() == null) {
            holder.wechatAdapterItemAllprice.setText("");
        } else {
            holder.wechatAdapterItemAllprice.setText(CommonUtil.DecimalFormat(Double.parseDouble(returnDish.getItemTotal())));
        }

        // Status 2 shows the revert marker and status 3 the present marker. Both also hide the
        // line total. Each visibility is set in both directions because holders are reused across
        // rows with different statuses.
        if (returnDish.getStatus() == 2) {
            holder.revertRL.setVisibility(View.VISIBLE);
        } else {
            holder.revertRL.setVisibility(View.GONE);
        }
        if (returnDish.getStatus() == 3) {
            holder.presentRL.setVisibility(View.VISIBLE);
        } else {
            holder.presentRL.setVisibility(View.GONE);
        }
        if (returnDish.getStatus() == 3 || returnDish.getStatus() == 2) {
            holder.wechatAdapterItemAllprice.setVisibility(View.GONE);
        } else {
            holder.wechatAdapterItemAllprice.setVisibility(View.VISIBLE);
        }
        // The unit string is appended straight after the result of DoubleUtils.removeZero, with no
        // separator between them.
        holder.wechatAdapterItemNum.setText(DoubleUtils.removeZero(returnDish.getItem_num()) + returnDish.getItem_unit());

        // A new horizontal layout manager and FlavorAdapter are created on every bind with
        // flavors. A null or empty flavor list hides the whole flavor area instead.
        if (returnDish.getFlavor() != null && returnDish.getFlavor().size() != 0) {
            holder.backFlavor.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            holder.backRv.setLayoutManager(layoutManager);
            FlavorAdapter flavorAdapter = new FlavorAdapter(mContext, returnDish.getFlavor());
            holder.backRv.setAdapter(flavorAdapter);
        } else {
            holder.backFlavor.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of one dish row from wechat_activity_adapter_item, looked up once when the
     * holder is created so binding can reuse them.
     */
    public class WeChatOrderItemViewHolder extends RecyclerView.ViewHolder {

        private TextView wechatAdapterItemName;
        private TextView wechatAdapterItemPrice;
        private TextView wechatAdapterItemNum;
        private View view;
        private RecyclerView backRv;
        private TextView wechatAdapterItemAllprice;
        private RelativeLayout backFlavor;
        private RelativeLayout revertRL;
        private RelativeLayout presentRL;

        public WeChatOrderItemViewHolder(@NonNull View itemView) {
            super(itemView);
            wechatAdapterItemName = itemView.findViewById(R.id.wechat_adapter_item_name);
            wechatAdapterItemPrice = itemView.findViewById(R.id.wechat_adapter_item_price);
            wechatAdapterItemNum = itemView.findViewById(R.id.wechat_adapter_item_num);
            wechatAdapterItemAllprice = itemView.findViewById(R.id.wechat_adapter_item_allprice);
            backFlavor = itemView.findViewById(R.id.back_flavor);
            view = itemView.findViewById(R.id.view);
            backRv = itemView.findViewById(R.id.back_rv);
            revertRL = itemView.findViewById(R.id.rl_revert);
            presentRL = itemView.findViewById(R.id.rl_present);
        }
    }

    /**
     * Holds the single name label of a group-name row.
     */
    public class WeChatOrderTagViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public WeChatOrderTagViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.text_tagName);
        }
    }


    //打折/不打折的显示
    public class TagViewHolder extends RecyclerView.ViewHolder {
        /**
         * tag_ll is the discount header with its label tag_tv, and tag_good_ll is the clickable
         * area that opens the hint dialog. The two subtotal labels are used only for "-10012"
         * rows.
         */
        LinearLayout tag_ll, tag_good_ll;
        TextView tag_tv, subtotal_tv, subtotal2_tv;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tag_ll = itemView.findViewById(R.id.tag_ll);
            tag_good_ll = itemView.findViewById(R.id.tag_good_ll);

            tag_tv = itemView.findViewById(R.id.tag_tv);
            subtotal_tv = itemView.findViewById(R.id.subtotal_tv);
            subtotal2_tv = itemView.findViewById(R.id.subtotal2_tv);
        }
    }
}
