/*
 * Binds the goods of one takeout order into rows showing name, price and an "x" quantity. The
 * constructor copies the given list into its own list. Later changes to the caller's list do not
 * appear until a new adapter is made, and a null argument leaves the adapter empty.
 */
package net.meldarix.app.shop.takeouttask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;

/**
 * 外卖单内的商品列表Adapter
 */
public class TakeOutGoodAdapter extends RecyclerView.Adapter<TakeOutGoodAdapter.GoodHolder> {

    /**
     * Owned copy that the adapter binds from.
     */
    private List<Good> list=new ArrayList<>();
    private Context mContext;
    public TakeOutGoodAdapter(Context mContext,List<Good> list){
        this.mContext=mContext;
        if(list!=null){
            this.list.clear();
            this.list.addAll(list);
        }

    }

    @Override
    public GoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView adds the
        // view itself.
        return new GoodHolder(LayoutInflater.from(mContext).inflate(R.layout.cash_item_out_good,parent,false));
    }

    @Override
    public void onBindViewHolder(GoodHolder holder, int position) {
        holder.good_name.setText( list.get(position).getGoodsName());
        // Appending an empty string passes text to setText; a bare int would be read as a string
        // resource id.
        holder.good_price.setText(list.get(position).getPrice()+"");
        holder.good_num.setText("x "+list.get(position).getOrderNum());

        // The divider is shown at even positions 0, 2 and 4, and hidden at odd ones.
        if(position%2==0){
            holder.good_line.setVisibility(View.VISIBLE);
        }else {
            holder.good_line.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if(list==null){
            return 0;
        }else {
            return list.size();
        }
    }

    class GoodHolder extends RecyclerView.ViewHolder{

        private TextView good_name;
        private TextView good_price;
        private TextView good_num;
        private TextView good_line;


        public GoodHolder(View itemView) {
            super(itemView);
            good_name=(TextView)itemView.findViewById(R.id.good_name);
            good_price=(TextView)itemView.findViewById(R.id.good_price);
            good_num=(TextView)itemView.findViewById(R.id.good_num);
            good_line=(TextView)itemView.findViewById(R.id.good_line);

        }
    }
}
