/*
 * Shows a list of "#"-separated strings as rows in the item_least_good layout. Each row puts the
 * first part in the name view and the second in the number view, and shows the hint view only when
 * the third part parses to 2.
 */
package net.meldarix.app.shop.ordertask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;

public class GoodLeastNumAdapter extends RecyclerView.Adapter {


    private Context mContext;
    /**
     * The list is kept by reference, not copied, so the caller's later changes to it appear once
     * the adapter is notified.
     */
    private List<String> mLeastGoods;

    public GoodLeastNumAdapter(Context context, List<String> leastGoods) {

        this.mContext = context;
        this.mLeastGoods = leastGoods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.item_least_good, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Item format: name#num#type
        String[]  spilts = mLeastGoods.get(position).split("#");

        viewHolder.least_name.setText(spilts[0]);
        viewHolder.least_num.setText(spilts[1]);
        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // hint shown for an earlier row would stay visible.
        if(Integer.parseInt(spilts[2]) == 2){
            viewHolder. least_hint.setVisibility(View.VISIBLE);
        }else{
            viewHolder. least_hint.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with a null list.
        return mLeastGoods == null ? 0 : mLeastGoods.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {


        private TextView least_name;
        private TextView least_num;
        private TextView least_hint;

        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            least_name = view.findViewById(R.id.least_name);
            least_num = view.findViewById(R.id.least_num);
            least_hint = view.findViewById(R.id.least_hint);

        }
    }
}
