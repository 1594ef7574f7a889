/*
 * Shows payment methods as rows and marks the row whose id equals the id of the separately held
 * current Pay. The adapter keeps its own copy of the list. The constructor and refreshTagData each
 * replace the list and the current Pay together. A tap hands that row's Pay to the registered
 * callback but never changes the current Pay here, so the mark moves only when refreshTagData is
 * called with a new one.
 */
package net.meldarix.app.shop.membertask.adapter;

import android.content.Context;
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
import net.meldarix.app.shop.entity.Pay;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayViewHolder> {

    private List<Pay> pays = new ArrayList<>();
    private Context mContext;
    /**
     * The selected method, compared by id rather than by reference, so a different Pay object with
     * the same id still shows as selected; null means no row is marked.
     */
    private Pay pay;
    private ItemClickCallback itemClickCallback;

    public PayAdapter(Context mContext, List<Pay> pays, Pay pay) {
        this.pay = pay;
        this.mContext = mContext;
        if (pays != null) {
            this.pays.clear();
            this.pays.addAll(pays);
            notifyDataSetChanged();
        }
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * A null list leaves the rows untouched and triggers no redraw, but the new current Pay is
     * stored anyway and only shows on the next bind.
     */
    public void refreshTagData(List<Pay> pays, Pay pay) {
        this.pay = pay;
        if (pays != null) {
            this.pays.clear();
            this.pays.addAll(pays);
            notifyDataSetChanged();
        }
    }

    @Override
    public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root_view = LayoutInflater.from(mContext).inflate(R.layout.item_recharge_pay, parent, false);
        PayViewHolder payViewHolder = new PayViewHolder(root_view);
        return payViewHolder;
    }


    @Override
    public void onBindViewHolder(PayViewHolder holder, final int position) {
        if (pay != null && pay.getId().equals(pays.get(position).getId())) {
            holder.pay_select_icon.setVisibility(View.VISIBLE);
        } else {
            holder.pay_select_icon.setVisibility(View.GONE);
        }
        holder.item_pay_name.setText(pays.get(position).getPayName());
        holder.item_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is used, so the Pay passed on is the one at
                // this index when the holder was last bound.
                itemClickCallback.onClick(pays.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        return pays.size();
    }

    class PayViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout item_pay;
        private TextView item_pay_name;
        private ImageView pay_select_icon;

        public PayViewHolder(View itemView) {
            super(itemView);
            item_pay = (RelativeLayout) itemView.findViewById(R.id.item_pay);
            item_pay_name = (TextView) itemView.findViewById(R.id.item_pay_name);
            pay_select_icon = (ImageView) itemView.findViewById(R.id.pay_select_icon);
        }
    }

    public interface ItemClickCallback {
        void onClick(Pay ids);
    }
}
