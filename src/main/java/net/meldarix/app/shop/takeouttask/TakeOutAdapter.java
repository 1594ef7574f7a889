/*
 * Shows take-out orders in a RecyclerView as one card per order followed by a load-more footer,
 * and passes each card's button taps to a ButtonOnClick listener. The adapter keeps its own copy
 * of the order list. refreshData replaces that copy and sets the footer state. getItemViewType
 * uses each order's getOrderType value as the view type, so setShowOrHint can pick a branch that
 * hides, relabels and wires the card's controls for that state. Each branch then calls a show
 * method that fills the shared fields through openViewShow and the progress rows through
 * showLogisticsInfo. Expanding the progress rows fetches the full record over HTTP in
 * getOrderLogistics and swaps it into that card's LogisticsAdapter; collapsing goes back to a
 * single record row.
 */
package net.meldarix.app.shop.takeouttask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenex.thor.okhttputils.OkHttpUtils;
import com.renmenex.thor.okhttputils.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.network.OkHttpCallback;
import net.meldarix.app.shop.utils.CommonUtil;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder tells order cards from the footer with
 * instanceof checks rather than through a generic holder type.
 */
public class TakeOutAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned copy of the orders. Positions 0 to size-1 map to it, and position size is the
     * footer row.
     */
    private List<TakeOutOrder> list;
    /**
     * Used to inflate cards, read colours and build the nested layout managers and adapters; the
     * footer alone is inflated with the parent's context instead.
     */
    private Context mContext;

    /**
     * View type of the footer row. It shares the view-type space with the getOrderType values that
     * getItemViewType returns for cards, so no order type may be -1 or the card would be inflated
     * as a footer.
     */
    private final int TYPE_FOOTER = -1; //底部FootView布局
    /**
     * Read only when the footer is bound, and set through refreshData. A value other than LOADING,
     * LOADING_COMPLETE or LOADING_END matches no case in onBindViewHolder and leaves the footer's
     * views as they were.
     */
    private int loadState = 2; //上拉加载更多的状态  1 为正在加载  2为加载完成  3为到尾部
    /**
     * Public so callers can pass them to refreshData; they are also the case labels of the footer
     * switch in onBindViewHolder.
     */
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;
    public final int LOADING_END = 3;

    /**
     * Receives every card tap. The listeners call it with no null check, so it has to be set
     * before any card can be tapped.
     */
    private ButtonOnClick buttonOnClick;

    public void setButtonOnClick(ButtonOnClick buttonOnClick) {
        this.buttonOnClick = buttonOnClick;
    }

    /**
     * Each callback gets the order type of the setShowOrHint branch that attached the listener as
     * orderStatus. It also gets the order at the position the card was bound for, which lets one
     * receiver tell, for example, a type 2 cancel from a type 7 cancel.
     */
    public interface ButtonOnClick {
        /**
         * Fired only by the reply button on type 3 cards.
         */
        public void reminderOrder(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired only by the cancel button on type 1 cards; other types route their cancel button
         * to cancelReminderDeliver.
         */
        public void cancelOrder(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the print button on type 1 cards, where that button is relabelled and restyled
         * as the accept button.
         */
        public void acceptOrder(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the cancel button on types 2, 3 and 7.
         */
        public void cancelReminderDeliver(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the self-delivery button on types 2, 3 and 7.
         */
        public void customSend(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the continue-waiting button on types 2 and 3.
         */
        public void waitRemindDeliver(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the delivery-finished button on types 2, 3 and 7.
         */
        public void reminderDeliverFinish(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the agree button on type 4 cards.
         */
        public void argeeCancel(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the refuse button on type 4 cards.
         */
        public void refuseCancel(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired by the print button on types 2, 3, 4, 7, 8 and 9. Type 1 sends its print-button
         * taps to acceptOrder instead, and type 5 attaches no listener.
         */
        public void printOrder(int orderStatus, TakeOutOrder takeOutOrder);

        /**
         * Fired only from type 7 cards whose getPlatform is 1 and whose getDadaOrderStatus is 0, 1
         * or 7; taps on the tip view in any other state do nothing.
         */
        public void addTip(int orderStatus, TakeOutOrder takeOutOrder);
    }

    /**
     * Copies the given orders into a fresh list, so later adds or removes on the caller's list
     * don't reach the adapter. A null list gives an empty adapter, which still shows the footer
     * row.
     */
    public TakeOutAdapter(Context mContext, List<TakeOutOrder> list) {
        this.list = new ArrayList<TakeOutOrder>();
        this.mContext = mContext;
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
    }

    /**
     * 刷新数据接口
     *
     * @param loadState 刷新的状态
     * @param list      数据
     */
    public void refreshData(int loadState, List<TakeOutOrder> list) {
        // The footer state changes even when list is null, so a caller can update only the footer
        // by passing null.
        this.loadState = loadState;
        // A null list keeps the current orders. A non-null list, even an empty one, replaces them
        // all.
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
        // Rebinds every row, footer included, because both the orders and loadState may have
        // changed.
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns TYPE_FOOTER only for the last position. Every other value gets a
        // card holder, including order types that no branch of setShowOrHint handles.
        if (viewType == TYPE_FOOTER) {
            View foot = LayoutInflater.from(parent.getContext()).inflate(R.layout.cash_item_load_more_footer, parent, false);
            return new FootViewHolder(foot);
        }
        return new TakeOutHolder(LayoutInflater.from(mContext).inflate(R.layout.cash_item_take_out_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are told apart by class. setShowOrHint then asks getItemViewType again to choose
        // the card's branch.
        if (viewHolder instanceof TakeOutHolder) {
            setShowOrHint((TakeOutHolder) viewHolder, position);
        } else if (viewHolder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) viewHolder;
            switch (loadState) {
                // Loading shows the spinner and its text and removes the end marker.
                case LOADING: // 正在加载
                    footViewHolder.pbLoading.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.VISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE: // 加载完成
                    // INVISIBLE keeps the footer's height once a page has loaded, unlike
                    // LOADING_END, which removes the spinner and text with GONE.
                    footViewHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END: // 加载到底
                    // No more pages: only the end marker remains visible.
                    footViewHolder.pbLoading.setVisibility(View.GONE);
                    footViewHolder.tvLoading.setVisibility(View.GONE);
                    footViewHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Holds the three footer views whose visibility onBindViewHolder switches by loadState.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        FootViewHolder(View view) {
            super(view);
            pbLoading = view.findViewById(R.id.pb_loading);
            tvLoading = view.findViewById(R.id.tv_loading);
            llEnd = view.findViewById(R.id.ll_end);
        }
    }

    /**
     * 按订单类型设置各控件的显示与点击事件
     *
     * @param holder
     * @param position
     */
    private void setShowOrHint(TakeOutHolder holder, int position) {
        // Branches on the order's getOrderType value. Each branch sets the visibility of the
        // controls it uses, because a recycled holder keeps whatever the last order bound to it
        // left. Types with no case here, 6 for one, get no changes at all.
        switch (getItemViewType(position)) {
            case 1://新订单
                // New order: the status title, yellow hint, reminder, progress, expand bar, cancel
                // block and completion time are all removed.
                holder.mItemTitleStatus.setVisibility(View.GONE);
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mRlLogistics.setVisibility(View.GONE);
                holder.mOpenCloseRL.setVisibility(View.GONE);
                holder.mRlCancelOrder.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                // The print button doubles as the accept button here, with white text on the
                // take-out background, and its tap calls acceptOrder rather than printOrder.
                holder.mPrintOrder.setText("接单");
                holder.mPrintOrder.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.mPrintOrder.setBackgroundResource(R.drawable.bg_take_out_item);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                // Fills the shared fields and the title. Because the order type is 1 here, setText
                // writes the countdown into mCancelTime.
                showNewOrderInfo(holder, position);
                // The listener calls list.get(position) when tapped, using the position this bind
                // received.
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.acceptOrder(1, list.get(position));
                    }
                });
                holder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.cancelOrder(1, list.get(position));
                    }
                });
                break;
            case 2: //配送异常 -- 继续等待 、 自行配送
                // The status title is set for the waiting state. mRlReminder is removed here,
                // while type 3 leaves it alone so its reminder line can show.
                holder.mItemTitleStatus.setText("等待分配");
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mOpenCloseRL.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                holder.mRlCancelOrder.setVisibility(View.GONE);
                // Here the cancel tap goes to cancelReminderDeliver with type 2, unlike type 1,
                // which calls cancelOrder.
                holder.mCancelOrder.setText("取消订单");
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
                // Runs after the visibility lines above, so its getDadaOrderStatus check has the
                // last word on the wait and self-delivery buttons.
                showDeliverException(holder, position);
                holder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.cancelReminderDeliver(2, list.get(position));
                    }
                });
                holder.mCustomSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.customSend(2, list.get(position));
                    }
                });
                holder.mContinueWait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.waitRemindDeliver(2, list.get(position));
                    }
                });
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.printOrder(2, list.get(position));
                    }
                });
                holder.mDeliverFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.reminderDeliverFinish(2, list.get(position));
                    }
                });
                break;
            case 3: // 催单 --- 取消订单、自行配送、继续等待
                // Reminder case: the same set-up as type 2, except that the divider mDeliverLine
                // is shown and showReminderInfo also fills the reminder line.
                holder.mItemTitleStatus.setText("等待分配");
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mOpenCloseRL.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                holder.mRlCancelOrder.setVisibility(View.GONE);
                holder.mCancelOrder.setText("取消订单");
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.VISIBLE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                showReminderInfo(holder, position);
                holder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.cancelReminderDeliver(3, list.get(position));
                    }
                });
                holder.mCustomSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.customSend(3, list.get(position));
                    }
                });
                holder.mContinueWait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.waitRemindDeliver(3, list.get(position));
                    }
                });
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.printOrder(3, list.get(position));
                    }
                });
                holder.mDeliverFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.reminderDeliverFinish(3, list.get(position));
                    }
                });
                // Only type 3 attaches a listener to the reply button.
                holder.mReplyCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.reminderOrder(3, list.get(position));
                    }
                });
                break;
            case 4://用户申请取消 --- 同意取消、拒绝取消
                // The customer asked to cancel. Self-delivery and continue-waiting go INVISIBLE,
                // so they keep their space, and the cancel button is removed in favour of the
                // agree and refuse buttons.
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mCustomSend.setVisibility(View.INVISIBLE);
                holder.mContinueWait.setVisibility(View.INVISIBLE);
                holder.mOpenCloseRL.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mCancelOrder.setVisibility(View.GONE);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                // For order type 4, setText writes the countdown into mBuyerCancelTime rather than
                // mCancelTime.
                showCancelOrderInfo(holder, position);
                holder.mAgreeCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.argeeCancel(4, list.get(position));
                    }
                });
                holder.mRefuseCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.refuseCancel(4, list.get(position));
                    }
                });
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.printOrder(4, list.get(position));
                    }
                });
                break;
            case 5:
                // Type 5 sets visibility only. It calls no show method and attaches no listeners.
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mCustomSend.setVisibility(View.INVISIBLE);
                holder.mContinueWait.setVisibility(View.INVISIBLE);
                holder.mOpenCloseRL.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mCancelOrder.setVisibility(View.GONE);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                break;
            case 7: //配送中
                // In delivery. The self-delivery, tip and finish controls are set afterwards in
                // showOnGoingInfo, based on platform and getDadaOrderStatus.
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mItemTitleStatus.setVisibility(View.GONE);
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mContinueWait.setVisibility(View.INVISIBLE);
                holder.mOpenCloseRL.setVisibility(View.GONE);
                holder.mRlCancelOrder.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                // Cancel is made visible explicitly, because types 4, 5, 8 and 9 set it to GONE
                // and the holder may have come from one of them.
                holder.mCancelOrder.setVisibility(View.VISIBLE);
                holder.mCancelOrder.setText("取消订单");
                showOnGoingInfo(holder, position);
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.printOrder(7, list.get(position));
                    }
                });
                holder.mDeliverFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.reminderDeliverFinish(7, list.get(position));
                    }
                });
                holder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.cancelReminderDeliver(7, list.get(position));
                    }
                });
                holder.mCustomSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.customSend(7, list.get(position));
                    }
                });
                holder.mTipOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the condition under which showOnGoingInfo styles the tip view as
                        // a button. Taps on the plain tip text shown for statuses 2, 3 and 4
                        // therefore call nothing.
                        if (list.get(position).getPlatform() == 1) {
                            if (list.get(position).getDadaOrderStatus() == 1 || list.get(position).getDadaOrderStatus() == 0 || list.get(position).getDadaOrderStatus() == 7) {
                                buttonOnClick.addTip(7, list.get(position));
                            }
                        }
                    }
                });
                break;
            case 8://已完成
                // Completed order. The goods and other info start hidden, and the expand button's
                // text below then decides whether they show.
                holder.mItemTitleStatus.setVisibility(View.GONE);
                holder.mRlHintYellow.setVisibility(View.GONE);
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mCustomSend.setVisibility(View.INVISIBLE);
                holder.mContinueWait.setVisibility(View.INVISIBLE);
                holder.mRlCancelOrder.setVisibility(View.GONE);
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mCancelOrder.setVisibility(View.GONE);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
                holder.mRlGoods.setVisibility(View.GONE);
                holder.mOtherOrderInfo.setVisibility(View.GONE);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                showFinishOrderInfo(holder, position);
                // The expand state is kept only in the button's text. When it reads 收起, the card
                // is expanded: remark, goods and other info show with the up arrow. Any other text
                // hides them and shows the down arrow.
                if (holder.mOpenCloseGoods.getText().equals("收起")) {
                    holder.mOpenCloseIcon.setBackgroundResource(R.mipmap.gray_up);
                    holder.mRemarkInvoiceCode.setVisibility(View.VISIBLE);
                    holder.mRlGoods.setVisibility(View.VISIBLE);
                    holder.mOtherOrderInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.mOpenCloseIcon.setBackgroundResource(R.mipmap.down);
                    holder.mRemarkInvoiceCode.setVisibility(View.GONE);
                    holder.mRlGoods.setVisibility(View.GONE);
                    holder.mOtherOrderInfo.setVisibility(View.GONE);
                }
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.printOrder(8, list.get(position));
                    }
                });
                holder.mOpenCloseGoods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps the label, then rebinds all rows. This branch runs again for the
                        // card and applies the new state from the text.
                        if (holder.mOpenCloseGoods.getText().equals("展开")) {
                            holder.mOpenCloseGoods.setText("收起");
                        } else {
                            holder.mOpenCloseGoods.setText("展开");
                        }
                        notifyDataSetChanged();
                    }
                });
                break;
            case 9: // 订单取消
                // Cancelled order. It is handled like type 8, but shows a status title and the
                // refund hint instead of the completion time; showCancelRefundOrderInfo decides
                // whether mRlHintYellow shows.
                holder.mItemTitleStatus.setText("订单取消");
                holder.mRlReminder.setVisibility(View.GONE);
                holder.mCustomSend.setVisibility(View.INVISIBLE);
                holder.mContinueWait.setVisibility(View.INVISIBLE);
                holder.mRlCancelOrder.setVisibility(View.GONE);
                holder.mCancelTimeHint.setVisibility(View.GONE);
                holder.mCancelTime.setVisibility(View.GONE);
                holder.mCancelOrder.setVisibility(View.GONE);
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
                holder.mRlGoods.setVisibility(View.GONE);
                holder.mOtherOrderInfo.setVisibility(View.GONE);
                holder.mCompleteTime.setVisibility(View.GONE);
                showCancelRefundOrderInfo(holder, position);
                holder.mOrderTipOld.setVisibility(View.GONE);
                holder.mTipOrder.setVisibility(View.GONE);
                // Uses the same text-based expand state as type 8.
                if (holder.mOpenCloseGoods.getText().equals("收起")) {
                    holder.mOpenCloseIcon.setBackgroundResource(R.mipmap.gray_up);
                    holder.mRemarkInvoiceCode.setVisibility(View.VISIBLE);
                    holder.mRlGoods.setVisibility(View.VISIBLE);
                    holder.mOtherOrderInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.mOpenCloseIcon.setBackgroundResource(R.mipmap.down);
                    holder.mRemarkInvoiceCode.setVisibility(View.GONE);
                    holder.mRlGoods.setVisibility(View.GONE);
                    holder.mOtherOrderInfo.setVisibility(View.GONE);
                }
                holder.mPrintOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonOnClick.printOrder(9, list.get(position));
                    }
                });
                holder.mOpenCloseGoods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.mOpenCloseGoods.getText().equals("展开")) {
                            holder.mOpenCloseGoods.setText("收起");
                        } else {
                            holder.mOpenCloseGoods.setText("展开");
                        }
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * 新订单
     *
     * @param holder
     * @param position
     */
    private void showNewOrderInfo(TakeOutHolder holder, int position) {
        // Each show method reads the order again by position. A null entry leaves the card with
        // only the branch's visibility changes.
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            // Only a pick-up time of at least ten characters is passed to
            // CommonUtil.getHourMinbyTime and added to the title; a null or shorter value gives
            // the plain title.
            if (takeOutOrder.getGetTime() != null && takeOutOrder.getGetTime().length() >= 10) {
                holder.mItemTitle.setText("尽快送达 " + CommonUtil.getHourMinbyTime(takeOutOrder.getGetTime()) + " 前出餐");
            } else {
                holder.mItemTitle.setText("尽快送达");
            }
            // For new orders the type is 1, so the countdown from getCountTime lands in
            // mCancelTime.
            setText(holder, takeOutOrder.getCountTime(), takeOutOrder.getOrderType());
        }
    }

    /**
     * 配送异常
     *
     * @param holder
     * @param position
     */
    private void showDeliverException(TakeOutHolder holder, int position) {
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            if (takeOutOrder.getGetTime() != null && takeOutOrder.getGetTime().length() >= 10) {
                holder.mItemTitle.setText("尽快送达 " + CommonUtil.getHourMinbyTime(takeOutOrder.getGetTime()) + " 前出餐");
            } else {
                holder.mItemTitle.setText("尽快送达");
            }
            // The progress rows are rebuilt before the button check, on every bind.
            showLogisticsInfo(holder, takeOutOrder);
            // getDadaOrderStatus 2, 3 or 4 removes both buttons with GONE. Any other value, 0
            // included, shows them.
            if (takeOutOrder.getDadaOrderStatus() == 2 || takeOutOrder.getDadaOrderStatus() == 3 || takeOutOrder.getDadaOrderStatus() == 4) {
                holder.mContinueWait.setVisibility(View.GONE);
                holder.mCustomSend.setVisibility(View.GONE);
            } else {
                holder.mContinueWait.setVisibility(View.VISIBLE);
                holder.mCustomSend.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 催单
     *
     * @param holder
     * @param position
     */
    private void showReminderInfo(TakeOutHolder holder, int position) {
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            // The reminder line appears only for a positive count. With getRemindNum 2, it shows
            // the formatted reminder time and then the text for the customer's second reminder. A
            // count of zero or less clears the line.
            if (takeOutOrder.getRemindNum() > 0) {
                // Concatenating with an empty string turns getReminderTime into the String
                // argument that CommonUtil.getHourMinbyTime takes.
                holder.mCustomReminder.setText(CommonUtil.getHourMinbyTime("" + takeOutOrder.getReminderTime()) + " 用户第" + takeOutOrder.getRemindNum() + "次催单");

            } else {
                holder.mCustomReminder.setText("");
            }
            if (takeOutOrder.getGetTime() != null && takeOutOrder.getGetTime().length() >= 10) {
                holder.mItemTitle.setText("尽快送达 " + CommonUtil.getHourMinbyTime(takeOutOrder.getGetTime()) + " 前出餐");
            } else {
                holder.mItemTitle.setText("尽快送达");
            }
            showLogisticsInfo(holder, takeOutOrder);

            // Same getDadaOrderStatus rule as in showDeliverException: 2, 3 or 4 removes the wait
            // and self-delivery buttons.
            if (takeOutOrder.getDadaOrderStatus() == 2 || takeOutOrder.getDadaOrderStatus() == 3 || takeOutOrder.getDadaOrderStatus() == 4) {
                holder.mContinueWait.setVisibility(View.GONE);
                holder.mCustomSend.setVisibility(View.GONE);
            } else {
                holder.mContinueWait.setVisibility(View.VISIBLE);
                holder.mCustomSend.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 用户申请取消订单
     *
     * @param holder
     * @param position
     */
    private void showCancelOrderInfo(TakeOutHolder holder, int position) {
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            if (takeOutOrder.getGetTime() != null && takeOutOrder.getGetTime().length() >= 10) {
                holder.mItemTitle.setText("尽快送达 " + CommonUtil.getHourMinbyTime(takeOutOrder.getGetTime()) + " 前出餐");
            } else {
                holder.mItemTitle.setText("尽快送达");
            }
            // The order type is 4 here, so the countdown goes to mBuyerCancelTime.
            setText(holder, takeOutOrder.getCountTime(), takeOutOrder.getOrderType());
            // A positive getCancelTime is formatted into the cancel-request line; zero or less
            // clears that line.
            if (takeOutOrder.getCancelTime() > 0) {
                holder.mCustomerCancelOrder.setText(CommonUtil.getHourMinbyTime("" + takeOutOrder.getCancelTime()) + " 用户申请取消订单");
            } else {
                holder.mCustomerCancelOrder.setText("");
            }
            showLogisticsInfo(holder, takeOutOrder);
        }
    }

    /**
     * 配送中
     *
     * @param holder
     * @param position
     */
    private void showOnGoingInfo(TakeOutHolder holder, int position) {
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            // The title is fixed for this state, and the pick-up time is not read.
            holder.mItemTitle.setText("尽快送达");
            // Platform 2 gets the finish button and its divider but no self-delivery. Platform 1
            // is split further by getDadaOrderStatus. Any other platform only hides self-delivery.
            if (takeOutOrder.getPlatform() == 2) {
                holder.mCustomSend.setVisibility(View.INVISIBLE);
                holder.mDeliverFinish.setVisibility(View.VISIBLE);
                holder.mDeliverLine.setVisibility(View.VISIBLE);
            } else {
                // Platform 1 with status 0, 1 or 7 shows self-delivery and a styled tip button.
                // With a positive tip, the old-tip line shows the amount already added and the
                // button offers to adjust it. With no tip, the old-tip line is removed and the
                // button offers to add one.
                if (takeOutOrder.getPlatform() == 1 && (takeOutOrder.getDadaOrderStatus() == 1 || takeOutOrder.getDadaOrderStatus() == 0 || takeOutOrder.getDadaOrderStatus() == 7)) {
                    holder.mCustomSend.setVisibility(View.VISIBLE);
                    holder.mTipOrder.setVisibility(View.VISIBLE);
                    holder.mTipOrder.setBackgroundResource(R.drawable.bg_take_out_blue_white);
                    if (takeOutOrder.getTip() > 0) {
                        holder.mOrderTipOld.setVisibility(View.VISIBLE);
                        holder.mOrderTipOld.setText("已追加" + takeOutOrder.getTip() + "元");
                        holder.mTipOrder.setText("调整小费");
                    } else {
                        holder.mOrderTipOld.setVisibility(View.GONE);
                        holder.mTipOrder.setText("追加小费");
                    }
                } else if (takeOutOrder.getPlatform() == 1 && (takeOutOrder.getDadaOrderStatus() == 2 || takeOutOrder.getDadaOrderStatus() == 3 || takeOutOrder.getDadaOrderStatus() == 4)) {
                    // Platform 1 with status 2, 3 or 4: a positive tip turns the tip view into
                    // plain text with no background, showing the amount; no tip removes the view.
                    if (takeOutOrder.getTip() > 0) {
                        holder.mTipOrder.setVisibility(View.VISIBLE);
                        holder.mTipOrder.setText("已追加" + takeOutOrder.getTip() + "元");
                        holder.mTipOrder.setBackground(null);
                    } else {
                        holder.mTipOrder.setVisibility(View.GONE);
                    }
                    holder.mCustomSend.setVisibility(View.INVISIBLE);
                } else {
                    holder.mCustomSend.setVisibility(View.INVISIBLE);
                }
                // Every platform except 2 removes the finish button and its divider.
                holder.mDeliverFinish.setVisibility(View.GONE);
                holder.mDeliverLine.setVisibility(View.GONE);
            }
            showLogisticsInfo(holder, takeOutOrder);
        }
    }

    /**
     * 订单取消
     *
     * @param holder
     * @param position
     */
    private void showCancelRefundOrderInfo(TakeOutHolder holder, int position) {
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            // The title is fixed. The yellow hint below is shown only when an order record exists.
            holder.mItemTitle.setText("尽快送达");
            // The record is expected as "time#text"; the text after the first '#' becomes the
            // refund hint, and a non-empty record without text after '#' gives an empty hint.
            if (takeOutOrder.getOrderRecord() != null && takeOutOrder.getOrderRecord().length() > 0) {
                String[] strings = takeOutOrder.getOrderRecord().split("#");
                holder.mYellowHintContent.setText(strings.length > 1 ? strings[1] : "");
                holder.mRlHintYellow.setVisibility(View.VISIBLE);
            } else {
                holder.mYellowHintContent.setText("");
                holder.mRlHintYellow.setVisibility(View.GONE);
            }
            // The progress rows use the same getOrderRecord string that fed the yellow hint.
            showLogisticsInfo(holder, takeOutOrder);
        }
    }

    /**
     * 已完成
     *
     * @param holder
     * @param position
     */
    private void showFinishOrderInfo(TakeOutHolder holder, int position) {
        TakeOutOrder takeOutOrder = list.get(position);
        if (takeOutOrder != null) {
            openViewShow(holder, takeOutOrder);
            holder.mItemTitle.setText("尽快送达");
            // The completion time comes from getUpdateTime. A null or empty value, or "0", leaves
            // only the label.
            if (takeOutOrder.getUpdateTime() != null && takeOutOrder.getUpdateTime().length() != 0 && !takeOutOrder.getUpdateTime().equals("0")) {
                holder.mCompleteTime.setText("完成时间：" + CommonUtil.getYearDayHourMinbyTime(takeOutOrder.getUpdateTime()));
            } else {
                holder.mCompleteTime.setText("完成时间：");
            }

            showLogisticsInfo(holder, takeOutOrder);
        }
    }

    /**
     * 外卖订单信息展示
     *
     * @param holder
     * @param takeOutOrder
     */
    private void openViewShow(TakeOutHolder holder, TakeOutOrder takeOutOrder) {
        if (takeOutOrder != null) {
            // The serial number is prefixed with # to form the card index.
            holder.mItemIndex.setText("#" + takeOutOrder.getSerialNumber());        // 序号
            holder.mCustomerNamePhone.setText(takeOutOrder.getName() + " " + takeOutOrder.getPhone()); // 顾客名字
            // A positive member id marks a member, with the label and the separator bar. Otherwise
            // both are cleared, so a recycled card doesn't keep the label.
            if (takeOutOrder.getMemberId() > 0) { // 会员判断
                holder.mCustomerVipLevel.setText("会员");
                holder.mVipLine.setText("|");
            } else {
                holder.mCustomerVipLevel.setText("");
                holder.mVipLine.setText("");
            }
            // Address and distance are joined with a dash and followed by the kilometre unit.
            holder.mCustomerAddress.setText(takeOutOrder.getAddress() + "-" + takeOutOrder.getDistance() + "公里"); // 顾客地址
            // The count is the number of goods entries, not the sum of their quantities. A null
            // goods list leaves the previous text in place.
            if (takeOutOrder.getGoodsData() != null) {
                holder.mGoodsTotalNum.setText(takeOutOrder.getGoodsData().size() + "件商品");
            }
            // 订单备注  发票抬头 纳税识别号
            holder.mOrderRemark.setText(takeOutOrder.getRemark());
            // The invoice header and its hint show only when a header exists. The tax number needs
            // both a header and a non-empty getItin.
            if (takeOutOrder.getInvoiceHeader() != null && takeOutOrder.getInvoiceHeader().length() != 0) {
                holder.mOrderInvoice.setVisibility(View.VISIBLE);
                holder.mOrderInvoice.setText(takeOutOrder.getInvoiceHeader()); // 发票抬头
                holder.mInvoiceHint.setVisibility(View.VISIBLE);
                if (takeOutOrder.getItin() != null && takeOutOrder.getItin().length() > 0) {
                    holder.mOrderInIt.setVisibility(View.VISIBLE);
                    holder.mOrderInIt.setText("纳税识别号：" + takeOutOrder.getItin()); // 纳税识别号
                } else {
                    holder.mOrderInIt.setVisibility(View.GONE);
                }
            } else {
                holder.mOrderInvoice.setVisibility(View.GONE);
                holder.mInvoiceHint.setVisibility(View.GONE);
                holder.mOrderInIt.setVisibility(View.GONE);
            }

            //优惠详情 配送费、会员折扣、优惠券抵扣 、积分抵扣 、满减优惠
            List<TakeOutDiscount> takeOutDiscountList = new ArrayList<>();
            // The delivery-fee row is always added first, even at zero. The discount rows follow
            // in a fixed order, and only when their amount is positive. With a coupon and points
            // but no member or shop discount, the grid holds three rows: fee, coupon, then points.
            TakeOutDiscount takeOutDiscount = new TakeOutDiscount();
            takeOutDiscount.setDiscountHint("配送费");
            takeOutDiscount.setDiscount("￥" + takeOutOrder.getMoveFee()); // 配送费
            takeOutDiscountList.add(takeOutDiscount);

            if (takeOutOrder.getMemberDiscountCash() > 0) {
                TakeOutDiscount takeOutDiscountMemberPrice = new TakeOutDiscount();
                takeOutDiscountMemberPrice.setDiscountHint("会员折扣");
                takeOutDiscountMemberPrice.setDiscount("-￥" + takeOutOrder.getMemberDiscountCash());
                takeOutDiscountList.add(takeOutDiscountMemberPrice);
            }
            if (takeOutOrder.getCouponCash() > 0) {
                TakeOutDiscount takeOutDiscountCoupon = new TakeOutDiscount();
                takeOutDiscountCoupon.setDiscountHint("优惠券抵扣");
                takeOutDiscountCoupon.setDiscount("-￥" + takeOutOrder.getCouponCash());
                takeOutDiscountList.add(takeOutDiscountCoupon);
            }
            if (takeOutOrder.getPointCash() > 0) {
                TakeOutDiscount takeOutDiscountPoint = new TakeOutDiscount();
                takeOutDiscountPoint.setDiscountHint("积分抵扣");
                takeOutDiscountPoint.setDiscount("-￥" + takeOutOrder.getPointCash());
                takeOutDiscountList.add(takeOutDiscountPoint);
            }
            if (takeOutOrder.getShopDiscountCash() > 0) {
                TakeOutDiscount takeOutDiscountShop = new TakeOutDiscount();
                takeOutDiscountShop.setDiscountHint("满减优惠");
                takeOutDiscountShop.setDiscount("-￥" + takeOutOrder.getShopDiscountCash());
                takeOutDiscountList.add(takeOutDiscountShop);
            }
            // A new two-column grid and adapter are built on every bind. They replace whatever
            // list the recycled holder showed before.
            GridLayoutManager gridLayout = new GridLayoutManager(mContext, 2);
            holder.mRlDiscountList.setLayoutManager(gridLayout);
            DiscountAdapter discountAdapter = new DiscountAdapter(mContext, takeOutDiscountList);
            holder.mRlDiscountList.setAdapter(discountAdapter);
            // The inner parentheses make this a numeric sum of getPrice and getMemberPrice before
            // the currency sign is put in front; without them the two values would be joined as
            // text.
            holder.mCustomerActualPay.setText("￥" + (takeOutOrder.getPrice() + takeOutOrder.getMemberPrice())); // 顾客实收


            // The order time prefers getPayTime and falls back to getCreateTime. A null or empty
            // value, or "0", counts as missing, and if both are missing only the label shows.
            if (takeOutOrder.getPayTime() != null && takeOutOrder.getPayTime().length() != 0 && !takeOutOrder.getPayTime().equals("0")) {
                holder.mPlaceOrderTime.setText("下单时间：" + CommonUtil.getYearDayHourMinbyTime(takeOutOrder.getPayTime()));
            } else if (takeOutOrder.getCreateTime() != null && takeOutOrder.getCreateTime().length() != 0 && !takeOutOrder.getCreateTime().equals("0")) {
                holder.mPlaceOrderTime.setText("下单时间：" + CommonUtil.getYearDayHourMinbyTime(takeOutOrder.getCreateTime()));     // 下单时间
            } else {
                holder.mPlaceOrderTime.setText("下单时间：");
            }
            // The order number is shown as returned by getOid, the same value getOrderLogistics
            // sends as the oid parameter.
            holder.mOrderCode.setText("单号：" + takeOutOrder.getOid());    // 订单号
            // This local list shadows the adapter's order field for the rest of the method; it
            // holds only this order's goods.
            List<Good> list = takeOutOrder.getGoodsData();
            GridLayoutManager gridLayout1 = new GridLayoutManager(mContext, 2);
            holder.mRlGoods.setLayoutManager(gridLayout1);
            // The goods grid gets a new adapter each bind, two columns wide, and it is shown or
            // hidden by the branch's expand logic.
            TakeOutGoodAdapter takeOutGoodAdapter = new TakeOutGoodAdapter(mContext, list);
            holder.mRlGoods.setAdapter(takeOutGoodAdapter);
        }
    }

    /**
     * Formats a count of seconds as minutes:seconds and writes it to the countdown view that
     * matches the order type: mCancelTime for 1, mBuyerCancelTime for 4, and nothing for any other
     * type. For 125 seconds, minutes is 2 and second is 5, giving 02:05. For 3725 seconds, it
     * gives 62:05, since minutes are neither capped at 59 nor split into hours.
     */
    public void setText(TakeOutHolder holder, long time, int orderType) {
        if (holder != null) {
            // Zero or negative time shows 00:00 for types 1 and 4.
            if (time > 0) {
                long minutes = 0, second = 0;
                minutes = time / 60;
                second = time % 60;
                String showM = minutes + "", showS = second + "";
                if (minutes == 0) {
                    showM = "00";
                } else if (minutes < 10) {
                    showM = "0" + minutes;
                }

                if (second == 0) {
                    showS = "00";
                } else if (second < 10) {
                    showS = "0" + second;
                }

                // The order type picks the target view, so a countdown for another type is
                // computed but never shown.
                if (orderType == 1) {
                    holder.mCancelTime.setText(showM + ":" + showS);
                } else if (orderType == 4) {
                    holder.mBuyerCancelTime.setText(showM + ":" + showS);
                }
            } else {
                if (orderType == 1) {
                    holder.mCancelTime.setText("00:00");
                } else if (orderType == 4) {
                    holder.mBuyerCancelTime.setText("00:00");
                }
            }
        }
    }

    /**
     * 物流信息
     *
     * @param holder
     * @param takeOutOrder
     */
    private void showLogisticsInfo(TakeOutHolder holder, TakeOutOrder takeOutOrder) {
        // A null order leaves the card's progress list exactly as the last bind set it.
        if (takeOutOrder == null) {
            return;
        }

        // This list is the adapter's data and is also the list the collapse path rewrites. A null
        // or empty record leaves it empty, and LogisticsAdapter gets no rows.
        List<Logistics> logistics = new ArrayList<>();
        String orderRecord = takeOutOrder.getOrderRecord();
        if (orderRecord != null && orderRecord.length() > 0) {
            // Uses the text before the first '#' as the time and the text after it as the content;
            // a missing part is shown as empty text.
            String[] strings = orderRecord.split("#");
            // The latest-record row uses the same first-'#' split as the yellow hint: text before
            // it is the time, text after it the content.
            Logistics logistics1 = new Logistics();
            logistics1.setTime(strings.length > 0 ? strings[0] : "");
            logistics1.setContext(strings.length > 1 ? strings[1] : "");
            logistics.add(logistics1);

            // A second row holding the expand label follows, so the collapsed list always has
            // exactly two rows when a record exists.
            Logistics logistics2 = new Logistics();
            logistics2.setTime("");
            logistics2.setContext("展开进度");
            logistics.add(logistics2);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.mRlLogisticsInfo.setLayoutManager(linearLayoutManager);
        LogisticsAdapter logisticsAdapter = new LogisticsAdapter(mContext, logistics);
        holder.mRlLogisticsInfo.setAdapter(logisticsAdapter);

        // isShow false means the user asked to expand: the full record is fetched, and the adapter
        // later gets it with true. isShow true means collapse: the first shown row and a fresh
        // expand row replace the list, and the adapter gets false.
        logisticsAdapter.setItemOnClick(new LogisticsAdapter.ItemOnClick() {
            @Override
            public void isShowAll(List<Logistics> shownLogistics, boolean isShow) {
                // An empty shown list makes a tap do nothing, so a card without a record never
                // fetches.
                if (shownLogistics.size() > 0) {
                    if (!isShow) {
                        getOrderLogistics(takeOutOrder, logisticsAdapter, isShow);
                    } else {
                        // After an expand, the fetched rows are reversed, so this first row is the
                        // last entry of the fetched record string.
                        Logistics firstlistis = shownLogistics.get(0);
                        logistics.clear();
                        logistics.add(firstlistis);
                        Logistics logistics2 = new Logistics();
                        logistics2.setTime("");
                        logistics2.setContext("展开进度");
                        logistics.add(logistics2);
                        logisticsAdapter.refreshLogisticsData(logistics, !isShow);
                    }
                }
            }
        });
    }

    /**
     * Card holder. All views are looked up once here, then rebound by setShowOrHint for whatever
     * order type the card receives next.
     */
    class TakeOutHolder extends RecyclerView.ViewHolder {

        private TextView mItemIndex;     // 订单序号
        private TextView mItemTitle;     // 尽快送达
        private TextView mItemTitleStatus;// 等待分配
        private RelativeLayout mRlHintYellow;// 退款信息
        private TextView mYellowHintContent;// 退款信息内容
        private LinearLayout mBuyer;// 买家信息
        private TextView mCustomerNamePhone;   // 顾客名字 手机号
        private TextView mCustomerVipLevel;    // 顾客 VIP 标签  // 会员
        private TextView mCustomerAddress;     // 顾客 地址
        private TextView mVipLine;        // 分割线
        private RelativeLayout mRlReminder;     // 客户催单状态
        private TextView mCustomReminder;// 客户催单 自动回复
        private TextView mReplyCustomer; //回复顾客
        private LinearLayout mRlLogistics;         // 物流运输状态
        private RecyclerView mRlLogisticsInfo;   //  物流运输详情
        private TextView mCustomSend;   // 自行配送
        private TextView mContinueWait;   // 继续等待
        private TextView mGoodsTotalNum;// 件商品
        private RelativeLayout mOpenCloseRL;// 打开隐藏状态标题
        /**
         * Its text, 展开 or 收起, also serves as the card's expand state for types 8 and 9.
         */
        private TextView mOpenCloseGoods;// 展开or收起
        private ImageView mOpenCloseIcon;// 打开隐藏状态
        private RelativeLayout mRemarkInvoiceCode; // 取餐码、备注、发票  包括纳税号
        private TextView mRemarkHint;// 备注：
        private TextView mInvoiceHint;// 发票抬头：
        private TextView mOrderRemark;// 订单备注
        private TextView mOrderInvoice;  // 发票抬头
        private TextView mOrderInIt; // 纳税识别号：
        private RecyclerView mRlGoods;// 商品详情列表
        private RelativeLayout mOtherOrderInfo;   // 优惠明细、实际支付、取消订单、订单信息
        private View mFlLine;       // 分割线
        private RecyclerView mRlDiscountList;// 优惠明细 列表
        private TextView mCustomerActualPayHint; // 实际支付：
        private TextView mCustomerActualPay;// 顾客实际支付
        private RelativeLayout mRlCancelOrder;// 取消订单信息
        private TextView mCustomerCancelOrder; // 用户申请取消订单
        private TextView mBuyerCancelTimeHint;// 取消剩余自动同意：
        private TextView mBuyerCancelTime;// 时间
        private TextView mAgreeCancel; // 同意取消
        private TextView mRefuseCancel;// 拒绝取消
        private RelativeLayout mRlOrderInfo;// 订单信息 完成时间 单号：
        private TextView mCompleteTime; // 完成时间：
        private TextView mPlaceOrderTime; // 下单时间：
        private TextView mOrderCode; // 单号：
        /**
         * The print button is relabelled and restyled only by type 1. Other branches attach
         * listeners to it but don't reset its text or colour.
         */
        private TextView mPrintOrder; // 打印
        //配送完成
        private TextView mDeliverFinish;
        private View mDeliverLine;

        private TextView mCancelOrder; // 取消订单
        private TextView mCancelTimeHint;// 取消剩余自动同意
        private TextView mCancelTime; // 时间
        private TextView mOrderTipOld; // 追加小费  已追加 +2元
        private TextView mTipOrder; // 调整小费

        /**
         * Every lookup targets the card layout inflated in onCreateViewHolder.
         */
        public TakeOutHolder(View itemView) {
            super(itemView);
            mItemIndex = itemView.findViewById(R.id.item_index);
            mItemTitle = itemView.findViewById(R.id.item_title);
            mItemTitleStatus = itemView.findViewById(R.id.item_title_status);
            mRlHintYellow = itemView.findViewById(R.id.rl_hint_yellow);
            mYellowHintContent = itemView.findViewById(R.id.yellow_hint_content);
            mBuyer = itemView.findViewById(R.id.buyer);
            mCustomerNamePhone = itemView.findViewById(R.id.customer_name_phone);
            mCustomerVipLevel = itemView.findViewById(R.id.customer_vip_level);
            mCustomerAddress = itemView.findViewById(R.id.customer_address);
            mVipLine = itemView.findViewById(R.id.vip_line);
            mRlReminder = itemView.findViewById(R.id.rl_reminder);
            mCustomReminder = itemView.findViewById(R.id.custom_reminder);
            mReplyCustomer = itemView.findViewById(R.id.reply_customer);
            mRlLogistics = itemView.findViewById(R.id.rl_logistics);
            mRlLogisticsInfo = itemView.findViewById(R.id.rl_logistics_info);
            mCustomSend = itemView.findViewById(R.id.custom_send);
            mContinueWait = itemView.findViewById(R.id.continue_wait);
            mGoodsTotalNum = itemView.findViewById(R.id.goods_total_num);
            mOpenCloseRL = itemView.findViewById(R.id.rl_open_close);
            mOpenCloseGoods = itemView.findViewById(R.id.open_close_goods);
            mOpenCloseIcon = itemView.findViewById(R.id.iv_down_up);
            mRemarkInvoiceCode = itemView.findViewById(R.id.remark_invoice_code);
            mRemarkHint = itemView.findViewById(R.id.remark_hint);
            mInvoiceHint = itemView.findViewById(R.id.invoice_hint);
            mOrderRemark = itemView.findViewById(R.id.order_remark);
            mOrderInvoice = itemView.findViewById(R.id.order_invoice);
            mOrderInIt = itemView.findViewById(R.id.order_init);
            mRlGoods = itemView.findViewById(R.id.rl_goods);
            mOtherOrderInfo = itemView.findViewById(R.id.other_order_info);
            mFlLine = itemView.findViewById(R.id.fl_line);
            mRlDiscountList = itemView.findViewById(R.id.rl_discount_list);
            mCustomerActualPayHint = itemView.findViewById(R.id.customer_actual_pay_hint);
            mCustomerActualPay = itemView.findViewById(R.id.customer_actual_pay);
            mRlCancelOrder = itemView.findViewById(R.id.rl_cancel_order);
            mCustomerCancelOrder = itemView.findViewById(R.id.customer_cancel_order);
            mBuyerCancelTimeHint = itemView.findViewById(R.id.buyer_cancel_time_hint);
            mBuyerCancelTime = itemView.findViewById(R.id.buyer_cancel_time);
            mAgreeCancel = itemView.findViewById(R.id.agree_cancel);
            mRefuseCancel = itemView.findViewById(R.id.refuse_cancel);
            mRlOrderInfo = itemView.findViewById(R.id.rl_order_info);
            mCompleteTime = itemView.findViewById(R.id.complete_time);
            mPlaceOrderTime = itemView.findViewById(R.id.place_order_time);
            mOrderCode = itemView.findViewById(R.id.order_code);
            mPrintOrder = itemView.findViewById(R.id.print_order);
            mDeliverFinish = itemView.findViewById(R.id.deliver_order_finish);
            mDeliverLine = itemView.findViewById(R.id.deliver_line);
            mCancelOrder = itemView.findViewById(R.id.cancel_order);
            mCancelTimeHint = itemView.findViewById(R.id.cancel_time_hint);
            mCancelTime = itemView.findViewById(R.id.cancel_time);
            mOrderTipOld = itemView.findViewById(R.id.order_tip_old);
            mTipOrder = itemView.findViewById(R.id.tip_order);
        }
    }

    /**
     * 获取物流详情
     *
     * @param takeOutOrder
     * @param logisticsAdapter
     * @param isShowAll
     */
    private void getOrderLogistics(TakeOutOrder takeOutOrder, final LogisticsAdapter logisticsAdapter, final boolean isShowAll) {
        if (takeOutOrder == null) {
            return;
        }

        // Sends one GET per expand tap, with the order's oid as the only parameter.
        // parseNetworkResponse builds rows into the callback's own list, and onResponse hands that
        // list to the card's LogisticsAdapter.
        OkHttpUtils.get().baseUrl("https://m.takeout.example/").url("Api/order/getOrderRecordByOid").addParam("oid", takeOutOrder.getOid()).build().execute(new OkHttpCallback() {
            // Each request creates a new callback object, so this list starts empty for every
            // fetch. parseNetworkResponse fills it, and onResponse passes that same instance on.
            List<Logistics> logistics = new ArrayList<>();

            @Override
            public void onError(int id, String msg, int code, OkHttpRequest request) {
                super.onError(id, msg, code, request);
                // On error, a toast using the application context appears only when there is a
                // message. The card's progress rows stay as they were.
                if (msg != null && msg.length() > 0) {
                    CommonUtil.showToast(MyApplication.getContext(), msg);
                }
            }

            @Override
            public void onResponse(int code, Object obj, int id) {
                super.onResponse(code, obj, id);
                // Only code 0 updates the rows. !isShowAll is true for an expand, the opposite of
                // the false the collapse path passes.
                if (code == 0 && logisticsAdapter != null) {
                    logisticsAdapter.refreshLogisticsData(logistics, !isShowAll);
                }
            }

            @Override
            public Object parseNetworkResponse(Response response, int id, OkHttpRequest request) throws Exception {
                // Relies on the parent callback turning the body into a JSONObject. A null result
                // skips parsing and returns the empty list.
                JSONObject jsonObject = (JSONObject) super.parseNetworkResponse(response, id, request);
                if (jsonObject != null) {
                    if (jsonObject.has("orderRecord")) {
                        try {
                            String orderRecord = jsonObject.getString("orderRecord");
                            // 记录以 ## 分隔，解析后反转顺序
                            String[] orderRecords = orderRecord.split("##");
                            // split never returns null, so only the length matters. An empty
                            // record still yields one entry, which becomes a row with empty time
                            // and text.
                            if (orderRecords != null && orderRecords.length > 0) {
                                for (int i = 0; i < orderRecords.length; i++) {
                                    // Each entry is "time#text", and entries are joined by "##";
                                    // a missing part is shown as empty text.
                                    String[] strings = orderRecords[i].split("#");
                                    // Each entry becomes one row. Text before the first '#' is the
                                    // time, and a missing time becomes an empty string.
                                    Logistics logistics1 = new Logistics();
                                    logistics1.setTime(strings.length > 0 ? strings[0] : "");
                                    String contentCp = "";
                                    if (strings.length > 1 && strings[1].length() > 0) {
                                        // Each <br> in the text is replaced by a space. An entry
                                        // with an empty or missing text part gets empty content.
                                        contentCp = strings[1].replaceAll("<br>", " ");
                                    }
                                    logistics1.setContext(contentCp);
                                    logistics.add(logistics1);
                                }
                                if (logistics.size() > 0) {
                                    // For "t1#a##t2#b<br>c", the rows are (t1, a) and (t2, b c).
                                    // Reversing gives (t2, b c), (t1, a), and the collapse row is
                                    // then appended last.
                                    Collections.reverse(logistics);
                                    Logistics logistics2 = new Logistics();
                                    logistics2.setTime("");
                                    logistics2.setContext("收起进度");
                                    logistics.add(logistics2);
                                }
                            }
                        } catch (JSONException e) {
                            // Only getString can throw here, and it runs before any row is added,
                            // so a JSON error returns the empty list.
                            e.printStackTrace();
                        }
                    }
                }
                // onResponse reads the same field list rather than its obj argument.
                return logistics;
            }
        });
    }

    /**
     * The footer is the last position. With three orders, getItemCount is 4: position 3 is the
     * footer, and positions 0 to 2 return each order's getOrderType.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return list.get(position).getOrderType();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty order list still yields a single row.
        return list == null ? 0 : list.size() + 1;
    }

    /**
     * 获取订单数据
     *
     * @return
     */
    public List<TakeOutOrder> getData() {
        // Returns the adapter's own list, not a copy. Changes made through it appear on screen
        // only after the adapter is notified.
        if (list == null) {
            list = new ArrayList<TakeOutOrder>();
        }
        return list;
    }
}
