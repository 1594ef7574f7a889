/*
 * Binds order summaries into rows of a SwipeRecycler. Each row is wider than the screen by 50dp
 * per view type, while main_view2 is held to the screen width. Speech-call orders (typeKey "4",
 * type "5") get view type 2 with an extra visible speech-call button; other orders get type 1.
 * Button taps look up the order at the holder's current position and go to OnItemCLick. A typeKey
 * of "2" turns the detail button into a 反结账 action routed to revert. setRefreshData replaces the
 * rows wholesale.
 */
package net.meldarix.app.shop.prepaidmodeordertask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.prepaidmodeordertask.bean.PrepaidModeOrderActivityBean;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.SwipeRecycler;

public class OrderListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The adapter's own list; setRefreshData copies entries into it rather than keeping the
     * caller's list.
     */
    private List<PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail> list = new ArrayList<>();
    private OnItemCLick onItemCLick;
    private boolean isFastLoginMode;
    private Map<String, String> mapPrintStatus;

    public OrderListAdapter(Context context, boolean isFastLoginMode, OnItemCLick onItemCLick) {
        this.context = context;
        this.isFastLoginMode = isFastLoginMode;
        this.onItemCLick = onItemCLick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent must be a SwipeRecycler or this cast throws ClassCastException.
        SwipeRecycler recycler = (SwipeRecycler) parent;
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_list_two,recycler , false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The row width is screen width plus viewType×50dp: type 1 adds 50dp and type 2 adds
        // 100dp. The main content stays exactly screen-wide, leaving the extra width for the
        // action buttons.
        layoutParams.width = recycler.getScreenWidth() + recycler.dp2px(viewType * 50);
        view.setLayoutParams(layoutParams);
        View mainView = view.findViewById(R.id.main_view2);
        ViewGroup.LayoutParams mainViewLayoutParams = mainView.getLayoutParams();
        mainViewLayoutParams.width = recycler.getScreenWidth();
        mainView.setLayoutParams(mainViewLayoutParams);
        // Visibility is fixed when the holder is created. This is safe only because speech-call
        // rows have their own view type and are never recycled into type-1 rows.
        if (viewType==2){
            view.findViewById(R.id.btn_speech_call).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.btn_speech_call).setVisibility(View.GONE);
        }
        return new OrderListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        setView((OrderListHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type must match isSpeechCall, because onCreateViewHolder sizes the row and
        // shows or hides the speech-call button from it.
        return isSpeechCall(position) ? 2 : 1;
    }

    private class OrderListHolder extends RecyclerView.ViewHolder {
        private TextView serial_number_tv;
        private TextView order_status_tv;
        private TextView order_number_tv;
        private TextView price_tv;
        private TextView time_tv;
        private TextView btn_query_order_detail;
        private TextView btn_speech_call;
        private TextView member_tv;
        private TextView tv_type; //类型
        private TextView tv_print_status; //打印结果

        public OrderListHolder(@NonNull View v) {
            super(v);
            serial_number_tv = v.findViewById(R.id.serial_number_tv);
            order_status_tv = v.findViewById(R.id.order_status_tv);
            order_number_tv = v.findViewById(R.id.order_number_tv);
            price_tv = v.findViewById(R.id.price_tv);
            time_tv = v.findViewById(com.wanxingrowth.pos.R.id.time_tv);
            btn_query_order_detail = v.findViewById(R.id.btn_query_order_detail);
            btn_speech_call = v.findViewById(R.id.btn_speech_call);
            member_tv = v.findViewById(R.id.member_tv);
            tv_type = v.findViewById(R.id.tv_type);
            tv_print_status = v.findViewById(R.id.tv_print_status);
            btn_speech_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemCLick!=null){
                        // getLayoutPosition is read at tap time, so the order reflects the row's
                        // current position.
                        onItemCLick.itemSpeechClick(list.get(getLayoutPosition()));
                    }
                }
            });
            btn_query_order_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail = list.get(getLayoutPosition());
                    // Matches the 反结账 label setView gives typeKey "2" rows; all other rows open
                    // details.
                    if (orderDetail.typeKey.equals("2")){
                        onItemCLick.revert(orderDetail);
                    }else {
                        onItemCLick.itemDetailClick(orderDetail);
                    }
                }
            });
        }
    }

    private boolean isSpeechCall(int position) {
        PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail = list.get(position);
        // typeKey must be non-null for every row; type is only read when typeKey is "4".
        return orderDetail.typeKey.equals("4")&&orderDetail.type.equals("5");
    }

    private void setView(OrderListHolder viewHolder, int position) {
        PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail = list.get(position);
        viewHolder.tv_type.setText(CommonUtil.changeNullToLine(orderDetail.getTypeValue()));
        viewHolder.tv_print_status.setText(CommonUtil.changeNullToLine(orderDetail.printStatusName));
        // Print status "1" turns the print-result text color_tran_red.
        if (orderDetail.getPrintStatus().equals("1")){
            viewHolder.tv_print_status.setTextColor(context.getResources().getColor(R.color.color_tran_red));
        }
        if (orderDetail.seatName==null||orderDetail.seatName.isEmpty()){
            viewHolder.serial_number_tv.setVisibility(View.GONE);
        }else {
            viewHolder.serial_number_tv.setVisibility(View.VISIBLE);
            // typeKey "3" or "4" labels the seat as a serial number (序号); all others label it a
            // table number (桌台号). An empty or null seatName hides the field.
            if (orderDetail.typeKey.equals("3")||orderDetail.typeKey.equals("4")){
                viewHolder.serial_number_tv.setText("序号："+CommonUtil.changeNullToLine(orderDetail.seatName));
            }else {
                viewHolder.serial_number_tv.setText("桌台号："+CommonUtil.changeNullToLine(orderDetail.seatName));
            }
        }

        if (orderDetail.typeKey.equals("2")){
            viewHolder.btn_query_order_detail.setText("反结账");
        }else {
            viewHolder.btn_query_order_detail.setText("详情");
        }

        viewHolder.order_number_tv.setText("订单号："+ CommonUtil.changeNullToLine(orderDetail.oid));
        viewHolder.order_status_tv.setText("订单状态："+CommonUtil.changeNullToLine(orderDetail.statusName));
        viewHolder.time_tv.setText("时间："+CommonUtil.getYearDayHourMinbyTime(orderDetail.createTime));
        viewHolder.price_tv.setText("实收金额：¥"+ CommonUtil.changeNullToLine(orderDetail.payment));
        // Member info prefers the mobile number, then the card number, else "--", and treats "0"
        // as absent. For example, mobile "0" with card "8801" shows "会员信息：8801".
        if (CommonUtil.isNullOrEmpty(orderDetail.mobile)||orderDetail.mobile.equals("0")){
            if (CommonUtil.isNullOrEmpty(orderDetail.memberCardNumber)||orderDetail.memberCardNumber.equals("0")){
                viewHolder.member_tv.setText("会员信息："+"--");
            }else {
                viewHolder.member_tv.setText("会员信息："+CommonUtil.changeNullToLine(orderDetail.memberCardNumber));
            }
        }else {
            viewHolder.member_tv.setText("会员信息："+ CommonUtil.changeNullToLine(orderDetail.mobile));
        }
    }

    /**
     * Clearing first means a null argument leaves the list empty; the full notify rebinds every
     * visible row.
     */
    public void setRefreshData(List<PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail> list,Map<String, String> mapPrintStatus) {
        this.list.clear();
        if (list!=null){
            this.list.addAll(list);
        }
        this.mapPrintStatus = mapPrintStatus;
        notifyDataSetChanged();
    }

    /**
     * Receives row actions: details, the speech-call button, and revert for typeKey "2" orders.
     */
    public interface OnItemCLick{
        void itemDetailClick(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail);
        void itemSpeechClick(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail);
        void revert(PrepaidModeOrderActivityBean.OrderResponseBean.OrderDetail orderDetail);
    }
}
