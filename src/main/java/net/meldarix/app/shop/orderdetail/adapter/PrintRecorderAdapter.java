/*
 * Shows print records as rows that slide left to reveal action buttons: a detail button on every
 * row, and a reprint button only on rows whose status is 1, 2 or 3. Each row is built wider than
 * the screen by the total width of its buttons, while its content is sized to the screen, so
 * translating ll_main left by 50 or 100dp brings the buttons into view. The holders share the
 * adapter's selectedHolder, selectedPosition and isOnAnimation fields, so tapping one row closes
 * the previously tapped one, and taps are ignored while a slide runs. Button taps are reported to
 * the OnItemClickListener by layout position.
 */
package net.meldarix.app.shop.orderdetail.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.SwipeRecycler;

public class PrintRecorderAdapter extends RecyclerView.Adapter {
    /**
     * 点击事件
     */
    public interface OnItemClickListener{
        public void onReprintClick(int pos);
        public void onDetailClick(int pos);
    }
    /**
     * May be null, in which case button taps are not reported.
     */
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Set by a tap on a row's content and cleared by the animation update that reaches its full
     * duration, so taps in between are dropped.
     */
    private boolean isOnAnimation = false;
    /**
     * The holder whose row was last tapped or reprinted; tapping a different row slides this one
     * closed first.
     */
    private AdapterHolder selectedHolder = null;
    /**
     * The adapter position of the row left open, or -1. onBindViewHolder uses it to redraw a
     * recycled view in the open or closed position.
     */
    private int selectedPosition = -1;
    private List<OrderDetailResponseBean.PrinterDataList> printerDataList = new ArrayList<>();

    public PrintRecorderAdapter(Context context,OnItemClickListener listener){
        this.context = context;
        this.onItemClickListener = listener;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The cast requires this adapter to be attached to a SwipeRecycler, which supplies the
        // screen width and the dp conversion.
        SwipeRecycler rv = (SwipeRecycler)parent;

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_print_recorder,rv,false);

        ViewGroup.LayoutParams lp = view.getLayoutParams();

        // The view type doubles as the number of 50dp buttons. Type 1 gives screen width plus 50dp
        // for the detail button, and type 2 gives screen width plus 100dp for detail and reprint.
        lp.width = rv.getScreenWidth() + rv.dp2px(viewType*50);

        view.setLayoutParams(lp);

        View contentView= view.findViewById(R.id.ll_content);

        ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();

        contentLp.width = rv.getScreenWidth();

        contentView.setLayoutParams(contentLp);

        AdapterHolder holder = new AdapterHolder(view);

        // Type 1 rows have no room for reprint, so it is hidden.
        if(viewType == 1){
            holder.rePrint.setVisibility(View.GONE);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterHolder holder_ = (AdapterHolder)holder;
        holder_.time.setText(printerDataList.get(position).createDate);
        holder_.printName.setText(CommonUtil.changeNullToLine(printerDataList.get(position).printerName));
        holder_.printType.setText(CommonUtil.changeNullToLine(printerDataList.get(position).orderName));
        holder_.ip.setText(CommonUtil.changeNullToLine(printerDataList.get(position).ip));

        holder_.status.setText(CommonUtil.changeNullToLine(printerDataList.get(position).printStatusName));
        // A recycled view may still be slid from another position, so closed rows are reset to 0.
        // The open row is set to -50dp or -100dp, depending on whether reprint is hidden.
        if(selectedPosition != position){
            holder_.ll_main.setTranslationX(0);
        }else{
            holder_.ll_main.setTranslationX(CommonUtil.dp2px(context,holder_.rePrint.getVisibility()==View.GONE?-50:-100));
        }
    }

    @Override
    public int getItemCount() {
        return printerDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Statuses 1, 2 and 3 give type 2 rows with a reprint button; any other status gives type
        // 1.
        switch (printerDataList.get(position).status){
            case "1":
            case "2":
            case "3":
                return 2;
            default:
                return 1;
        }
    }

    private class AdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ll_content;
        private LinearLayout ll_main;
        private TextView time;
        private TextView printName;
        private TextView printType;
        private TextView ip;
        private TextView status;
        private TextView detail;
        private TextView rePrint;
        public AdapterHolder(@NonNull View itemView) {
            super(itemView);
            ll_content = itemView.findViewById(R.id.ll_content);
            ll_main = itemView.findViewById(R.id.ll_main);
            time = itemView.findViewById(R.id.ll_tv_time);
            printName = itemView.findViewById(R.id.ll_tv_printer_name);
            printType = itemView.findViewById(R.id.ll_tv_print_type);
            ip = itemView.findViewById(R.id.ll_tv_ip);
            status = itemView.findViewById(R.id.ll_tv_print_status);
            detail = itemView.findViewById(R.id.tv_show_detail);
            rePrint = itemView.findViewById(R.id.tv_reprint);

            ll_content.setOnClickListener(this);
            detail.setOnClickListener(this);
            rePrint.setOnClickListener(this);
        }

        private void openAnimation( final AdapterHolder holder){
            ValueAnimator va = new ValueAnimator();
            // Slides from 0 to -100dp when reprint is shown, or to -50dp when it is hidden,
            // matching the extra width set in onCreateViewHolder.
            va.setFloatValues(CommonUtil.dp2px(context,0),CommonUtil.dp2px(context,rePrint.getVisibility()==View.VISIBLE?-100:-50));
            va.setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.ll_main.setTranslationX((float)animation.getAnimatedValue());
                    // The open state is recorded only once an update lands at or past the 500ms
                    // duration. The layout position is stored so the state follows the row when it
                    // is rebound.
                    if(animation.getCurrentPlayTime()>=500){
                        selectedPosition = holder.getLayoutPosition();
                        isOnAnimation = false;
                    }

                }
            });
            va.start();
        }

        private void closeAnimation( final AdapterHolder holder){
            closeAnimation(holder , 500);
        }

        private void closeAnimation( final AdapterHolder holder , final int time){
            // A row already at rest needs no animation; returning here leaves isOnAnimation and
            // selectedPosition unchanged.
            if(holder.ll_main.getTranslationX() == 0){
                return;
            }
            ValueAnimator va = new ValueAnimator();
            va.setFloatValues(CommonUtil.dp2px(context,holder.rePrint.getVisibility()==View.VISIBLE?-100:-50),CommonUtil.dp2px(context,0));
            va.setDuration(time);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.ll_main.setTranslationX((float)animation.getAnimatedValue());
                    // Once an update reaches the given duration, the row counts as closed and taps
                    // are accepted again.
                    if(animation.getCurrentPlayTime()>=time){
                        selectedPosition = -1;
                        isOnAnimation = false;
                    }

                }
            });
            va.start();
        }

        /**
         * Content taps toggle the slide. For example, with row A open, tapping row B closes A and
         * opens B, while tapping A again only closes it.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.ll_content){
                if(isOnAnimation){
                    return;
                }else{
                    isOnAnimation = true;
                }
                // Closing a different open row does not hold back the open below, so both
                // animations run together.
                if(selectedHolder!=null && selectedHolder!=this){
                    closeAnimation(selectedHolder);
                }
                if(selectedHolder != null && selectedHolder==this && selectedHolder.ll_main.getTranslationX()!=0){
                    closeAnimation(selectedHolder);
                }else{
                    openAnimation(this);
                }
                selectedHolder = this;
            }else if(id == R.id.tv_reprint){
                // A 1ms close snaps the slid row shut before the reprint is reported.
                closeAnimation(selectedHolder , 1);
                selectedHolder = this;
                if(onItemClickListener!=null){
                    onItemClickListener.onReprintClick(getLayoutPosition());
                }
            }else if(id == R.id.tv_show_detail){
                if(onItemClickListener!=null){
                    onItemClickListener.onDetailClick(getLayoutPosition());
                }
            }
        }
    }

    public void setData(List<OrderDetailResponseBean.PrinterDataList> data){
        setData(data , true);
    }

    /**
     * Replaces the records with a copy of the given list, or with none when it is null. Passing
     * isNotify false leaves redrawing to the caller.
     */
    public void setData(List<OrderDetailResponseBean.PrinterDataList> data,boolean isNotify){
        printerDataList.clear();
        if(data!=null){
            printerDataList.addAll(data);
        }
        if(isNotify){
            notifyDataSetChanged();
        }
    }
}
