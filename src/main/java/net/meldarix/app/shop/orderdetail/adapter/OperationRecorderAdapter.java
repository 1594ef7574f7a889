/*
 * Lists an order's operation records, one inflated row per record showing its formatted create
 * time, type name, creator name and status name. setData copies the given records into the
 * adapter's own list, which onBindViewHolder and getItemCount both read.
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
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.utils.CommonUtil;

public class OperationRecorderAdapter extends RecyclerView.Adapter {
    Context context;

    /**
     * Never null: setData clears and refills this list rather than replacing it, and a null
     * argument leaves it empty.
     */
    List<OrderDetailResponseBean.OperateDetailList> operateDetailList = new ArrayList<>();

    public OperationRecorderAdapter( Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, because RecyclerView attaches rows
        // itself; the layout root's layout attributes still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_operator_recorder,parent,false);
        return new AdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterHolder holder_ = (AdapterHolder)holder;
        // createTime is converted to display text by CommonUtil.getYearDayHourMinbyTime.
        holder_.time.setText(CommonUtil.getYearDayHourMinbyTime(operateDetailList.get(position).createTime));
        holder_.content.setText(operateDetailList.get(position).typeName);
        holder_.name.setText(operateDetailList.get(position).createName);
        holder_.status.setText(operateDetailList.get(position).statusName);
    }

    @Override
    public int getItemCount() {
        return operateDetailList.size();
    }

    public void setData(List<OrderDetailResponseBean.OperateDetailList> data){
        setData(data , true);
    }

    /**
     * Passing isNotify false updates the list without redrawing, for callers that will notify the
     * adapter themselves. Until then the RecyclerView may still hold the old item count.
     */
    public void setData(List<OrderDetailResponseBean.OperateDetailList> data,boolean isNotify){
        operateDetailList.clear();
        if(data!=null){
            operateDetailList.addAll(data);
        }
        if(isNotify){
            notifyDataSetChanged();
        }
    }

    private class AdapterHolder extends RecyclerView.ViewHolder{

        private TextView time;
        private TextView content;
        private TextView name;
        private TextView status;
        public AdapterHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(com.wanxingrowth.pos.R.id.tv_time);
            content = itemView.findViewById(R.id.tv_content);
            name = itemView.findViewById(R.id.tv_name);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
