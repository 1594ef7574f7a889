/*
 * Shows an ordered set of label/value pairs as a list of two-text rows. The constructor and
 * setData both copy a LinkedHashMap into two parallel lists, title and value, in the map's
 * insertion order, so index i of each list describes row i. onBindViewHolder reads both lists at
 * the row position, and getItemCount uses the title list's size.
 */
package net.meldarix.app.shop.orderdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.R;

public class CommonAdapter extends RecyclerView.Adapter {
    private  Context context;

    /**
     * Kept the same length as value, because both lists are filled together from the same map
     * entries.
     */
    List<String> title = new ArrayList<String>();
    List<String> value = new ArrayList<>();

    public CommonAdapter(LinkedHashMap<String,String> data,Context context){
        this.context = context;
        Iterator iter = data.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            title.add((String)entry.getKey());
            value.add((String)entry.getValue());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent ViewGroup, so the layout root's own layout attributes are not
        // applied here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_fragment_member_store_order_detail,null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder_ = (ViewHolder)holder;
        holder_.value.setText(value.get(position));
        holder_.title.setText(title.get(position));
    }

    @Override
    public int getItemCount() {
        return title.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView value;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.tv_title_order_num_order_detail);
            value = (TextView)itemView.findViewById(R.id.tv_value_order_num_order_detail);
        }
    }

    /**
     * Replaces all rows. Clearing both lists first keeps them paired, and notifyDataSetChanged
     * redraws every row since no finer change is tracked. An empty map leaves zero rows.
     */
    public void setData(LinkedHashMap<String,String> data){
        title.clear();
        value.clear();
        Iterator iter = data.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            title.add((String)entry.getKey());
            value.add((String)entry.getValue());
        }
        notifyDataSetChanged();
    }

}
