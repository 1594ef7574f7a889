/*
 * Shows a list of TakeOutDiscount entries in a RecyclerView, one item_discount_new row per entry,
 * with its hint and discount text. Rows are inflated in onCreateViewHolder and filled from the
 * list by position in onBindViewHolder.
 */
package net.meldarix.app.shop.takeouttask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;

/**
 * 优惠列表adapter
 */
public class DiscountAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so later edits by the caller appear once the adapter is
     * notified; it may be null, which getItemCount treats as empty.
     */
    private List<TakeOutDiscount> list;
    private Context mContext;

    public DiscountAdapter(Context context,List<TakeOutDiscount> list){
        this.mContext =context;
        this.list = list;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_discount_new,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared without a holder type, so the holder is cast back to the
        // ViewHolder built in onCreateViewHolder.
        ViewHolder viewHolder = (ViewHolder)holder;
        TakeOutDiscount discount = list.get(position);
        viewHolder.item_discount_hint.setText(discount.getDiscountHint());
        viewHolder.item_discount.setText(discount.getDiscount());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_discount_hint;
        private TextView item_discount;
        public ViewHolder(View itemView) {
            super(itemView);
            this.item_discount_hint = itemView.findViewById(R.id.item_discount_hint);
            this.item_discount = itemView.findViewById(R.id.item_discount);
        }
    }
}
