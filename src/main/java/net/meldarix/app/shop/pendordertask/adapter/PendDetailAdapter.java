/*
 * Displays the ReturnDish rows of one pending order in a RecyclerView with three row kinds. Rows
 * with one of three reserved good ids become tag or subtotal rows. Rows whose status is GOOD_TAG
 * become category headers, and every other row becomes a good row. getItemViewType picks the kind.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder repeats the same test to
 * pick showTag, showGoodTag or showGood. The adapter keeps its own list, replaced only through
 * setRefreshData.
 */
package net.meldarix.app.shop.pendordertask.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.FlavorAdapter;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;

public class PendDetailAdapter extends RecyclerView.Adapter {

    /**
     * Holds a private copy of the rows, so later changes to the caller's list are not seen until
     * setRefreshData is called.
     */
    private ArrayList<ReturnDish> mGoodsData;

    private final Context mContext;

    public PendDetailAdapter(Context context, ArrayList<ReturnDish> returnDishes) {
        mContext = context;
        // The list is created even when returnDishes is null, so getItemCount returns 0 and never
        // fails on null input.
        mGoodsData = new ArrayList<>();
        if (returnDishes != null) {
            mGoodsData.clear();
            mGoodsData.addAll(returnDishes);
        }
    }

    /**
     * A null argument keeps the current rows, but notifyDataSetChanged still runs and redraws
     * them.
     */
    public void setRefreshData(ArrayList<ReturnDish> returnDishes) {
        if (returnDishes != null) {
            mGoodsData.clear();
            mGoodsData.addAll(returnDishes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mGoodsData.size();
    }

    /**
     * 根据商品状态显示不同布局
     */
    @Override
    public int getItemViewType(int position) {
        // The three reserved ids all map to view type -1. Every other row uses its goodStatus as
        // its view type, so each distinct status value is its own type, although all but GOOD_TAG
        // share the good layout.
        ReturnDish returnDish = mGoodsData.get(position);
        if ("-10010".equals(returnDish.getGoodId()) ||
                "-10011".equals(returnDish.getGoodId()) ||
                "-10012".equals(returnDish.getGoodId())) {
            return -1;
        } else {
            return mGoodsData.get(position).getGoodStatus();
        }
    }

    /**
     * 创建View
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The checks run in order: -1 first, then any type other than GOOD_TAG, including
        // GOOD_PACKAGE_CHILD, gets the good layout, and only GOOD_TAG reaches the last branch.
        if (viewType == -1) {
            View mContentView2 = LayoutInflater.from(mContext).inflate(R.layout.pend_parent_tag2, parent, false);
            return new TagViewHolder(mContentView2);
        } else if (viewType != ReturnDish.GOOD_TAG) {
            //单个商品子项布局
            View mContentView = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_item, parent, false);
            return new WeChatOrderItemViewHolder(mContentView);
        } else {
            //单个商品项布局
            View mContentView = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_tag, parent, false);
            return new WeChatOrderTagViewHolder(mContentView);
        }
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This branching must match onCreateViewHolder exactly, otherwise the holder casts below
        // throw ClassCastException.
        if (getItemViewType(position) == -1) {
            showTag((TagViewHolder) holder, position);
        } else if (getItemViewType(position) != ReturnDish.GOOD_TAG) {
            showGood((WeChatOrderItemViewHolder) holder, position);
        } else {
            showGoodTag((WeChatOrderTagViewHolder) holder, position);
        }
    }

    /**
     * 显示商品类别标签
     */
    private void showTag(final TagViewHolder holder, final int position) {
        // Every branch sets visibility both ways because holders are recycled: a holder last bound
        // to a -10012 row has tag_ll hidden, and a later -10010 row must show it again.
        ReturnDish returnDish = mGoodsData.get(position);
        // -10010 and -10011 differ only in the label resource (detail_name1 or detail_name2); both
        // show tag_ll and hide both subtotal views.
        if ("-10010".equals(returnDish.getGoodId())) {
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

        } else if ("-10011".equals(returnDish.getGoodId())) {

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

        } else if ("-10012".equals(returnDish.getGoodId())) {
            // -10012 hides the label and shows subtotal_tv, filled with the row's itemTotal
            // through subtotal_price.
            if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                holder.tag_ll.setVisibility(View.GONE);
            }

            if (holder.subtotal_tv.getVisibility() == View.GONE) {
                holder.subtotal_tv.setVisibility(View.VISIBLE);
            }

            // Example: attrTotal 5 shows subtotal2_tv with price_zyhq formatted with 5; an
            // attrTotal of 0 or less hides it.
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

        // The listener is attached only if tag_good_ll is visible at bind time; this adapter never
        // changes that view's visibility, so it depends on the layout's state.
        if (holder.tag_good_ll.getVisibility() == View.VISIBLE) {
            holder.tag_good_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read again when the click happens, from the row now at the
                    // captured position, not from the row that was bound.
                    String goodId = mGoodsData.get(position).getGoodId();
                    if ("-10010".equals(goodId)) {
                        // Only -10010 and -10011 open a dialog; a click on a -10012 row does
                        // nothing.
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.hint_nodiscount)
                                .setMessage(R.string.hint_nodiscount)
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else if ("-10011".equals(goodId)) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.hint_discount)
                                .setMessage(R.string.hint_nodiscount)
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            });
        }
    }

    /**
     * 显示商品类别
     */
    private void showGoodTag(WeChatOrderTagViewHolder holder, int position) {
        // Category header rows show only the row's name.
        ReturnDish returnDish = mGoodsData.get(position);
        holder.tv.setText(returnDish.getName());
    }

    /**
     * 显示商品项
     */
    private void showGood(WeChatOrderItemViewHolder holder, final int position) {
        ReturnDish returnDish = mGoodsData.get(position);
        // Package child rows are indented with five leading spaces, and their price is parsed
        // without the null check used for other rows.
        if (returnDish.getGoodStatus() != ReturnDish.GOOD_PACKAGE_CHILD) {
            //子项不带缩进
            holder.wechatAdapterItemName.setText(returnDish.getName());
            // A null item price leaves the text empty; otherwise the string is parsed to a double
            // and formatted with CommonUtil.DecimalFormat.
            if (returnDish.getItemPrice() == null) {
                holder.wechatAdapterItemPrice.setText("");
            } else {
                holder.wechatAdapterItemPrice.setText(CommonUtil.DecimalFormat(Double.parseDouble(returnDish.getItemPrice())));
            }
        } else {
            //子项带缩进
            holder.wechatAdapterItemName.setText("     " + returnDish.getName());
            holder.wechatAdapterItemPrice.setText(CommonUtil.DecimalFormat(Double.parseDouble(returnDish.getItemPrice())));
        }

        //如果该商品赠送则显示赠送Icon
        if (returnDish.getSendStatus() == 3) {
            holder.wechatAdapterItemPrice.setVisibility(View.GONE);
            holder.rl_present.setVisibility(View.VISIBLE);
        } else {
            holder.wechatAdapterItemPrice.setVisibility(View.VISIBLE);
            holder.rl_present.setVisibility(View.GONE);
        }

        // A null itemTotal shows empty text; otherwise it is parsed and formatted in the same way
        // as the unit price.
        if (returnDish.getItemTotal() == null) {
            holder.wechatAdapterItemAllprice.setText("");
        } else {
            holder.wechatAdapterItemAllprice.setText(CommonUtil.DecimalFormat(Double.parseDouble(returnDish.getItemTotal())));
        }

        // Example: item_num "2.00" with unit "pcs" shows "2pcs" when type is 0 and "2.00pcs"
        // otherwise; split keeps only the text before the first dot.
        if (returnDish.getType() == 0) {
            //设置的是整型
            holder.wechatAdapterItemNum.setText(returnDish.getItem_num().split("\\.")[0] + returnDish.getItem_unit());
        } else {
            holder.wechatAdapterItemNum.setText(returnDish.getItem_num() + returnDish.getItem_unit());
        }

        // A null or empty flavor list hides backFlavor; otherwise each bind creates a new
        // horizontal layout manager and FlavorAdapter for the nested list.
        if (returnDish.getFlavor() != null && returnDish.getFlavor().size() != 0) {
            holder.backFlavor.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.backRv.setLayoutManager(linearLayoutManager);
            FlavorAdapter flavorAdapter = new FlavorAdapter(mContext, returnDish.getFlavor());
            holder.backRv.setAdapter(flavorAdapter);
        } else {
            holder.backFlavor.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so a row's id changes whenever rows before it are added or
        // removed.
        return position;
    }


    public class WeChatOrderTagViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;

        public WeChatOrderTagViewHolder(View itemView) {
            super(itemView);
            //商品标签
            tv = itemView.findViewById(R.id.text_tagName);
        }
    }

    /**
     * Holder for good rows: name, quantity, unit price, line total, a nested flavor list and the
     * views toggled by sendStatus.
     */
    public class WeChatOrderItemViewHolder extends RecyclerView.ViewHolder {

        private TextView wechatAdapterItemName;
        private TextView wechatAdapterItemNum;
        private TextView wechatAdapterItemPrice, wechatAdapterItemAllprice;
        private RecyclerView backRv;
        private RelativeLayout backFlavor, rl_present;
        private View view;

        public WeChatOrderItemViewHolder(View itemView) {
            super(itemView);

            wechatAdapterItemName = itemView.findViewById(R.id.wechat_adapter_item_name);
            wechatAdapterItemPrice = itemView.findViewById(R.id.wechat_adapter_item_price);
            wechatAdapterItemNum = itemView.findViewById(R.id.wechat_adapter_item_num);
            wechatAdapterItemAllprice = itemView.findViewById(R.id.wechat_adapter_item_allprice);
            backFlavor = itemView.findViewById(R.id.back_flavor);
            rl_present = itemView.findViewById(R.id.rl_present);
            view = itemView.findViewById(R.id.view);
            backRv = itemView.findViewById(R.id.back_rv);
        }
    }

    /**
     * Holder for the reserved-id rows; showTag switches between the label part (tag_ll, tag_tv)
     * and the two subtotal texts.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {

        LinearLayout tag_ll, tag_good_ll;

        TextView tag_tv, subtotal_tv, subtotal2_tv;

        public TagViewHolder(View view) {
            super(view);
            tag_ll = view.findViewById(R.id.tag_ll);
            tag_good_ll = view.findViewById(R.id.tag_good_ll);
            tag_tv = view.findViewById(R.id.tag_tv);
            subtotal_tv = view.findViewById(R.id.subtotal_tv);
            subtotal2_tv = view.findViewById(R.id.subtotal2_tv);
        }
    }
}
