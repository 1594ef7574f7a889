/*
 * Shows an order's line items in a RecyclerView with three row kinds: header rows picked by three
 * sentinel good ids, group-name rows whose goodStatus is ReturnDish.GOOD_TAG, and good rows.
 * Tapping a good row opens an operation strip whose buttons depend on the item's status. Choosing
 * a button opens an inline panel set up by setOperationWay. The panel's confirm button passes the
 * entered count, discount or cause to the Success method that mOption selects. mPosition and
 * mOption are shared by all rows so that only one row keeps its strip open, and setRefreshData
 * resets both and supplies the Order that gates the gift and discount actions.
 */
package net.meldarix.app.shop.orderdetailtask.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.FlavorAdapter;
import net.meldarix.app.shop.checktask.dialog.DFHintText;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Cause;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.fragment.RefundSelectFragment;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.widget.MaxEditTextView;
import net.meldarix.app.shop.widget.OperationItemView;

public class PrepaidModeCheckOrderDetailAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list: the constructor and setRefreshData clear it and copy the caller's
     * elements in. Later changes to the caller's list do not show until setRefreshData is called
     * again.
     */
    private List<ReturnDish> mReturnDishList = new ArrayList<>();
    /**
     * Set only by setRefreshData. showNoRuleCouponHint reads its sharing and special-order flags,
     * so the gift and discount buttons need setRefreshData to have run first.
     */
    private Order mOrder;
    /**
     * Used for inflating layouts, reading strings and building dialogs. Dialog fragments are shown
     * through a cast to AppCompatActivity, so it must be one.
     */
    private Context mContext;
    private Success mSuccess;
    /**
     * Adapter position of the good row last tapped, or -1 before any tap. When another row is
     * tapped, this position is rebound so that its strip closes.
     */
    private int mPosition = -1;
    /**
     * Operation chosen for the open panel, or -1. item_tc sets 4 (retreat), item_zs sets 5
     * (present), item_qzs sets 7 (noPresent) and item_zk sets 8 (goodDiscount). The confirm
     * handler reads it to choose the callback.
     */
    private int mOption = -1;
    /**
     * Order type given to the constructor and never changed afterwards. When it is 1, showGood
     * gives the gift and return buttons other titles on every bind.
     */
    private int type = 0;

    /**
     * Return causes read once from SQLManager in the constructor and shared by the reason spinner
     * of every good row.
     */
    private final List<Cause> mCaList;

    /**
     * Receives confirmed operations. number is the count text from the panel. retreat's option is
     * mOption, or 8 when the refund dialog is submitted checked, and its fragment is null when no
     * refund dialog was shown.
     */
    public interface Success {
        void retreat(ReturnDish returnDish, int option, String number, int causeId, RefundSelectFragment refundSelectFragment);
        void present(ReturnDish returnDish, int option, String number);
        void noPresent(ReturnDish returnDish, int option, String number);
        void goodDiscount(ReturnDish returnDish, String discount);
    }

    /**
     * A null list gives an empty adapter. mOrder stays null until setRefreshData is called.
     */
    public PrepaidModeCheckOrderDetailAdapter(Context context, List<ReturnDish> returnDishList, int orderType,@NonNull Success success) {
        mContext = context;
        mReturnDishList.clear();
        if (returnDishList != null) {
            mReturnDishList.addAll(returnDishList);
        }
        this.type = orderType;
        mCaList = SQLManager.getInstance().queryReturnDishCause();
        mSuccess = success;
    }

    /**
     * Replaces the rows and the order, then clears the open-row and option state, because an old
     * position may now point at a different item. Every row is then redrawn.
     */
    public void setRefreshData(List<ReturnDish> returnDishList,Order order) {
        this.mOrder= order;
        mReturnDishList.clear();
        mPosition = -1;
        mOption = -1;
        if (returnDishList != null) {
            mReturnDishList.addAll(returnDishList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts headers, group-name rows and good rows alike, since all of them live in the same
        // list.
        return mReturnDishList.size();
    }


    @Override
    public int getItemViewType(int position) {
        ReturnDish returnDish = mReturnDishList.get(position);
        if ("-10010".equals(returnDish.getGoodId()) ||
                "-10011".equals(returnDish.getGoodId()) || "-10012".equals(returnDish.getGoodId())) {
            return -1;
        }
        return mReturnDishList.get(position).getGoodStatus();
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // -1 inflates the header layout and GOOD_TAG the group-name layout. Every other view type
        // falls through to the good layout.
        if (viewType == -1) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_prepaid_mode_order_detail_tag, viewGroup, false);
            return new TagViewHolder(v);
        }else if(viewType == ReturnDish.GOOD_TAG) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.wechat_activity_adapter_tag, viewGroup, false);
            return new OrderDetailTagViewHolder(v);
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_prepaid_mode_order_detail_good, viewGroup, false);
        return new GoodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The casts hold only because the view type decides which holder class onCreateViewHolder
        // built.
        if (getItemViewType(position) == -1) {
            showTag((TagViewHolder) viewHolder, position);
        }else if(getItemViewType(position) == ReturnDish.GOOD_TAG) {
            showGoodTag((OrderDetailTagViewHolder) viewHolder, position);
        } else {
            showGood((GoodViewHolder) viewHolder, position);
        }
    }

    /**
     * The first two sentinel ids show the tag strip with their caption and hide both subtotals.
     * The third hides the strip and shows the item subtotal. Each visibility is set on purpose,
     * because a recycled holder may still carry another header kind's state.
     */
    private void showTag(TagViewHolder holder, final int position) {
        String tag = mReturnDishList.get(position).getGoodId();
        if ("-10010".equals(tag)) {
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
        } else if ("-10011".equals(tag)) {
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
        } else if ("-10012".equals(tag)) {
            if (holder.tag_ll.getVisibility() == View.VISIBLE) {
                holder.tag_ll.setVisibility(View.GONE);
            }
            if (holder.subtotal_tv.getVisibility() == View.GONE) {
                holder.subtotal_tv.setVisibility(View.VISIBLE);
            }
            // The second subtotal line appears only for a positive getAttrTotal(). For example, an
            // attribute total of 0 hides it, and 4.5 shows it filled through price_zyhq.
            if (mReturnDishList.get(position).getAttrTotal() > 0) {
                if (holder.subtotal2_tv.getVisibility() == View.GONE) {
                    holder.subtotal2_tv.setVisibility(View.VISIBLE);
                }
                if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setText(mContext.getString(R.string.price_zyhq, mReturnDishList.get(position).getAttrTotal()));
                }
            } else {
                if (holder.subtotal2_tv.getVisibility() == View.VISIBLE) {
                    holder.subtotal2_tv.setVisibility(View.GONE);
                }
            }
            if (holder.subtotal_tv.getVisibility() == View.VISIBLE) {
                holder.subtotal_tv.setText(mContext.getString(R.string.subtotal_price, mReturnDishList.get(position).getItemTotal()));
            }
        }

        // The adapter never changes tag_good_ll's visibility, so the listener is attached only
        // when the layout shows it. At click time the handler reads the id again: the first two
        // sentinel ids open an info dialog with different messages, and the third does nothing.
        if (holder.tag_good_ll.getVisibility() == View.VISIBLE) {
            holder.tag_good_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = mReturnDishList.get(position).getGoodId();
                    if ("-10010".equals(tag)) {
                        new AlertDialog.Builder(mContext).setTitle(R.string.hint_info_title)
                                .setMessage(R.string.hint_nodiscount).setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else if ("-10011".equals(tag)) {
                        new AlertDialog.Builder(mContext).setTitle(R.string.hint_info_title)
                                .setMessage(R.string.hint_discount).setCancelable(true)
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
     * Group-name rows show only the item's name.
     */
    private void showGoodTag(OrderDetailTagViewHolder holder, int position) {
        ReturnDish returnDish = mReturnDishList.get(position);
        holder.tv.setText(returnDish.getName());
    }

    private void showGood(GoodViewHolder holder, int position) {

        // type never changes after construction, so every good row of this adapter gets the same
        // titles. Otherwise the defaults set in GoodViewHolder stay.
        if (type == 1) {
            holder.item_zs.setTitleText(R.string.zengpin);
            holder.item_tc.setTitleText(R.string.exit_retreat);
        }
        ReturnDish returnDish = mReturnDishList.get(position);
        //隐藏.............
        hintOperationLl(holder);

        showFlavor(holder, returnDish);
        showNamePriceNum(holder, returnDish);
        goodInitEvent(holder, returnDish, position);
    }

    /**
     * Listeners are attached again on every bind and capture this bind's holder, item and
     * position. The spinner adapter and discount field are also rebuilt here.
     */
    private void goodInitEvent(final GoodViewHolder holder, final ReturnDish returnDish, final int position) {
        holder.good_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a different row had its strip open, its option is reset and that row is
                // rebound, and showGood then hides its strip. The first tap (mPosition -1) and a
                // repeat tap on the same row skip this step.
                if (mPosition != position && mPosition!=-1) {
                    mOption = -1;
                    notifyItemChanged(mPosition);
                }
                mPosition = position;
                goodSetOnClick(holder, returnDish);
            }
        });

        holder.item_zs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift goes through showNoRuleCouponHint, which may ask for confirmation
                // before mOption is set.
                showNoRuleCouponHint("赠品", holder, returnDish, position);
            }
        });

        holder.item_zk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discount is refused with a toast when the item is not a package and its good id
                // is "0", or when its type is 2. Because && binds tighter than ||, type 2 alone is
                // enough to refuse it.
                if (ReturnDish.GOOD_PACKAGE != returnDish.getGoodStatus() && returnDish.getGoodId().equals("0")
                    || returnDish.getType()==2){//如果为定制改,折扣失效

                    CommonUtil.showToast(mContext.getString(R.string.str_coustom_not_dic));
                    return;
                }
                showNoRuleCouponHint("折扣", holder, returnDish, position);
            }
        });

        holder.item_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return and cancel-gift buttons set mOption themselves and open the panel
                // directly, with no coupon confirmation.
                mOption = 4;
                setOperationWay(holder, "退品", returnDish, 4, position);
            }
        });

        holder.item_qzs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOption = 7;
                setOperationWay(holder, "取消赠品", returnDish, 7, position);
            }
        });

        holder.image_more_add.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Parses the shown count, adds one and keeps the result only if it does not exceed
                // the item's quantity. For example, shown 2 with quantity 3 gives 3, while shown 3
                // gives 4 and is rejected. The cast truncates, so with a quantity of 2.5 the count
                // stops at 2.
                int num = (int) (Double.parseDouble(holder.text_more_num.getText().toString()) + 1);
                if (num <=Double.parseDouble(returnDish.getItem_num())){
                    holder.text_more_num.setText(num + "");
                }
            }
        });

        holder.image_more_sub.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // The lower bound is 1: from 1 the result would be 0, which is rejected and leaves
                // the text unchanged.
                int num = (int) (Double.parseDouble(holder.text_more_num.getText().toString()) - 1);
                if (num >= 1) {
                    holder.text_more_num.setText(num + "");
                }
            }
        });

        holder.text_more_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the strip and the panel but leaves mOption and mPosition as they
                // were.
                closeBoard(holder);
                hintOperationLl(holder);
            }
        });

        holder.text_more_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first, then mOption picks the callback. This handler does
                // not hide the panel itself.
                closeBoard(holder);
                if (mOption == 5) {
                    mSuccess.present(returnDish, mOption, holder.text_more_num.getText().toString());
                } else if (mOption == 8) {
                    mSuccess.goodDiscount(returnDish, holder.edit_more_discount.getText().toString());
                } else if (mOption == 4){
                    // The cause is read from the spinner once, at confirm time. The refund
                    // dialog's callback also captures it, so changing the spinner later does not
                    // affect a pending refund submit.
                    final Cause cause = (Cause) holder.spinner_more_reason.getSelectedItem();
                    // When getIsRefund() is 0, retreat is called at once with option 4 and a null
                    // fragment. Otherwise a RefundSelectFragment is shown, and its submit calls
                    // retreat with 8 when checked or 4 when not, passing the fragment along. Its
                    // cancel only dismisses the fragment.
                    if (returnDish.getIsRefund() == 0) {
                        mSuccess.retreat(returnDish, mOption, holder.text_more_num.getText().toString(), cause.getId(),null);
                    }else {
                        final RefundSelectFragment refundSelectFragment = new RefundSelectFragment();
                        refundSelectFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "refundSelectFragment");
                        refundSelectFragment.setRefundSelectCallback(new RefundSelectFragment.RefundSelectCallback() {
                            @Override
                            public void cancel() {
                                refundSelectFragment.dismiss();
                            }

                            @Override
                            public void submit(boolean isChecked) {
                                mSuccess.retreat(returnDish, isChecked?8:4, holder.text_more_num.getText().toString(), cause.getId(),refundSelectFragment);
                            }
                        });
                    }
                }else if (mOption == 7) {
                    mSuccess.noPresent(returnDish, mOption, holder.text_more_num.getText().toString());
                }
            }
        });

        // Every bind sets a new ArrayAdapter over the shared cause list, using case_item for the
        // closed spinner and casedown_item for the drop-down.
        ArrayAdapter<Cause> adapter = new ArrayAdapter<>(mContext, R.layout.case_item, mCaList);
        adapter.setDropDownViewResource(R.layout.casedown_item);
        holder.spinner_more_reason.setAdapter(adapter);

        // The callback ignores each entry. The discount text is read only when confirm is pressed.
        holder.edit_more_discount.setModule(100, new MaxEditTextView.ICall() {
            @Override
            public void Call(String num) { }
        });
    }

    /**
     * When the order's sharing status is not 1, a DFHintText with the operating message must be
     * confirmed first. When sharing is 1 and the order is special, one with the member-special
     * message must be confirmed instead. Any other order proceeds directly. Cancelling either
     * dialog does nothing, and a null context returns before mOrder is read.
     */
    private void showNoRuleCouponHint(final String keyStr,final GoodViewHolder holder,final ReturnDish returnDish,final int position){
        if(mContext==null){
            return;
        }
        if(mOrder.getSharingStatus()!=1){//不共享
            DFHintText dfHintText = DFHintText.newInstance(mContext.getString(R.string.hint_str), mContext.getString(R.string.coupon_select_order_operating), true, "确定", true, "取消");
            dfHintText.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DFHintText");
            dfHintText.setListener(new DFHintText.DFHintTextListener() {
                @Override
                public void clickEnsure() {
                    noRuleCouponHintHandle(holder,keyStr,returnDish,position);
                }

                @Override
                public void clickCancel() {

                }
            });
            return;
        }else if(mOrder.getIsSpecialOrder()==1){//共享+特殊订单
            DFHintText dfHintText = DFHintText.newInstance(mContext.getString(R.string.hint_str), mContext.getString(R.string.coupon_select_order_member_special), true, "确定", true, "取消");
            dfHintText.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DFHintText");
            dfHintText.setListener(new DFHintText.DFHintTextListener() {
                @Override
                public void clickEnsure() {
                    noRuleCouponHintHandle(holder,keyStr,returnDish,position);
                }

                @Override
                public void clickCancel() {

                }
            });
        }else{//普通订单
            noRuleCouponHintHandle(holder,keyStr,returnDish,position);
        }
    }
    @SuppressLint("SetTextI18n")
    private void noRuleCouponHintHandle(GoodViewHolder holder,String keyStr,ReturnDish returnDish,int position){
        switch (keyStr) {
            case "赠品":
                mOption = 5;
                setOperationWay(holder, "赠品", returnDish, 5, position);
                break;
            case "折扣":
                mOption =8;
                setOperationWay(holder, "折扣", returnDish, 8, position);
                // A stored discount of exactly 100 leaves the field empty. Any other value is
                // prefilled as its string form, so the user edits the current discount.
                if (returnDish.getItemDiscount() == 100) {
                    holder.edit_more_discount.setText("");
                } else {
                    holder.edit_more_discount.setText(returnDish.getItemDiscount()+"");
                }
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setOperationWay(GoodViewHolder holder, String title, ReturnDish returnDish, int option, int position) {
        hintOperationLl(holder);
        holder.linear_more.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = holder.linear_more.getLayoutParams();
        layoutParams.height = holder.good_ll.getHeight() + holder.flavor_ll.getHeight();
        holder.linear_more.setLayoutParams(layoutParams);
        holder.text_more_title.setText(title);
        // Option 4 shows the count and the reason spinner with no cancel button. Options 5 and 7
        // show the count and cancel, with the discount field invisible so it keeps its space.
        // Option 8 shows only the discount field and cancel.
        if (option == 4) {
            setStatusShow(holder, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        } else if (option == 5) {
            setStatusShow(holder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);

        } else if (option == 8) {
            setStatusShow(holder, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        } else if (option==7){
            setStatusShow(holder, View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE);//增加取消按钮
        }
        // When the count row is shown, a type 1 item gets its raw quantity text and no +/-
        // buttons. Other items start at the full quantity truncated to an int, so "3.0" shows 3,
        // and can then be lowered with the buttons.
        if (holder.linear_more_changenum.getVisibility() == View.VISIBLE) {
            if (returnDish.getType() == 1) {
                holder.text_more_num.setText(returnDish.getItem_num());
                holder.image_more_sub.setVisibility(View.GONE);
                holder.image_more_add.setVisibility(View.GONE);
            } else {
                holder.text_more_num.setText((int)Double.parseDouble(returnDish.getItem_num())+"");
                holder.image_more_sub.setVisibility(View.VISIBLE);
                holder.image_more_add.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The parameter order is count row, discount field, reason spinner, cancel button, which
     * differs from the order of the calls below. A null holder is ignored.
     */
    private void setStatusShow(GoodViewHolder holder, int num, int edit, int spinner, int cancel) {
        if (holder != null) {
            setItemVis(holder.linear_more_changenum, num);
            setItemVis(holder.text_more_cancel, cancel);
            setItemVis(holder.edit_more_discount, edit);
            setItemVis(holder.spinner_more_reason, spinner);
        }
    }

    /**
     * Null views, such as an id missing from the layout, are skipped.
     */
    private void setItemVis(View view, int vis) {
        if (view != null) {
            view.setVisibility(vis);
        }
    }



    /**
     * @return void
     * @Description 餐饮商品点击处理
     */
    private void goodSetOnClick(GoodViewHolder holder, ReturnDish returnDish) {
        if(returnDish.getGoodStatus()==ReturnDish.GOOD_PACKAGE_CHILD){//套餐子品不做点击处理
            return;
        }
        // Status 0 offers gift, discount and return, and status 3 offers cancelling the gift. For
        // status 2 or 4 the panel is opened with the return button, so the refund mode can be
        // changed, only when getIsRefund() is 1. Other statuses open nothing.
        if (returnDish.getStatus() == 0) {
            // The strip covers the good row and, when flavours exist, the flavour row too. For
            // example, a 60 px good row with a 40 px flavour row gives 100 px, while with no
            // flavours it stays 60 px.
            holder.operation_ll.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.operation_ll.getLayoutParams();
            if (returnDish.getFlavor() != null && returnDish.getFlavor().size() > 0) {
                layoutParams.height = holder.good_ll.getHeight() + holder.flavor_ll.getHeight();
            } else {
                layoutParams.height = holder.good_ll.getHeight();
            }
            holder.operation_ll.setLayoutParams(layoutParams);
            holder.item_zs.setVisibility(View.VISIBLE);
            holder.item_tc.setVisibility(View.VISIBLE);
            holder.item_zk.setVisibility(View.VISIBLE);
        } else if (returnDish.getStatus() == 3) {
            // Only the cancel-gift button is shown here, so the gift, return and discount buttons
            // stay hidden from hintOperationLl.
            holder.operation_ll.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.operation_ll.getLayoutParams();
            if (returnDish.getFlavor() != null && returnDish.getFlavor().size() > 0) {
                layoutParams.height = holder.good_ll.getHeight() + holder.flavor_ll.getHeight();
            } else {
                layoutParams.height = holder.good_ll.getHeight();
            }
            holder.operation_ll.setLayoutParams(layoutParams);
            holder.item_qzs.setVisibility(View.VISIBLE);
        } else if (returnDish.getStatus() == 2 || returnDish.getStatus() == 4) {
            //退货不可操作,退款可以重新修改退款方式
           if (returnDish.getIsRefund() == 1){//如果是可退款订单
               // The strip opens with only the return button. Its confirm then goes through the
               // getIsRefund() branch, which shows the refund dialog.
               holder.operation_ll.setVisibility(View.VISIBLE);
               ViewGroup.LayoutParams layoutParams = holder.operation_ll.getLayoutParams();
               if (returnDish.getFlavor() != null && returnDish.getFlavor().size() > 0) {
                   layoutParams.height = holder.good_ll.getHeight() + holder.flavor_ll.getHeight();
               } else {
                   layoutParams.height = holder.good_ll.getHeight();
               }
               holder.operation_ll.setLayoutParams(layoutParams);
               holder.item_tc.setVisibility(View.VISIBLE);
           }
            return;
        }
    }

    /**
     * @return void
     * @Description 隐藏餐饮操作商品item视图
     */
    private void hintOperationLl(GoodViewHolder holder) {
        // Resets every button as well as the strip and the panel. goodSetOnClick and
        // setOperationWay therefore start from a fully hidden state and turn on only what they
        // need.
        holder.operation_ll.setVisibility(View.GONE);
        holder.item_zs.setVisibility(View.GONE);
        holder.item_tc.setVisibility(View.GONE);
        holder.item_zk.setVisibility(View.GONE);
        holder.item_qzs.setVisibility(View.GONE);
        holder.linear_more.setVisibility(View.GONE);
    }

    /**
     * @return void
     * @Description 关闭键盘
     */
    private void closeBoard(GoodViewHolder holder) {

        // Acts only when the discount field holds the input method. It hides the keyboard through
        // the field's window token and moves focus to good_ll so that the field stops being
        // focused. The debug line only logs whether the field is active.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        CommonUtil.debug("123===", "--000---" + inputMethodManager.isActive(holder.edit_more_discount));
        if (inputMethodManager.isActive(holder.edit_more_discount)) {
            inputMethodManager.hideSoftInputFromWindow(holder.edit_more_discount.getWindowToken(), 0);
            holder.good_ll.requestFocus();
            holder.good_ll.setFocusableInTouchMode(true);
            holder.edit_more_discount.clearFocus();
            holder.edit_more_discount.setSelected(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showNamePriceNum(GoodViewHolder holder, ReturnDish returnDish) {
        if(returnDish.getGoodStatus()==ReturnDish.GOOD_PACKAGE_CHILD){//套餐子品
            if (holder != null && holder.good_tv != null) {
                holder.good_tv.setText( "     "+returnDish.getName());
            }
        }else{
            if (holder != null && holder.good_tv != null) {
                holder.good_tv.setText(returnDish.getName());
            }
        }
        if (holder != null && holder.number_tv != null) {
            holder.number_tv.setText(DoubleUtils.removeZero(returnDish.getItem_num())
                    + returnDish.getItem_unit());
        }
        // The pick-up marker follows getIsSelf(): 1 shows it and any other value hides it.
        if (returnDish.getIsSelf() == 1) {
            holder.iv_pick_tag.setVisibility(View.VISIBLE);//显示自提标志
        } else {
            holder.iv_pick_tag.setVisibility(View.GONE);
        }
        // Statuses 2, 4 and 3 hide the price area and show status_retreat, status_refund or
        // status_present. Any other status hides the image and shows the prices.
        if (returnDish.getStatus() == 2) {
            if (holder.price_ll.getVisibility() == View.VISIBLE) {
                holder.price_ll.setVisibility(View.GONE);
            }
            if (holder.status_iv.getVisibility() == View.GONE) {
                holder.status_iv.setVisibility(View.VISIBLE);
            }
            if (holder.status_iv.getVisibility() == View.VISIBLE) {
                holder.status_iv.setImageResource(R.mipmap.status_retreat);
            }
        } else if (returnDish.getStatus() == 4) {
            if (holder.price_ll.getVisibility() == View.VISIBLE) {
                holder.price_ll.setVisibility(View.GONE);
            }
            if (holder.status_iv.getVisibility() == View.GONE) {
                holder.status_iv.setVisibility(View.VISIBLE);
            }
            if (holder.status_iv.getVisibility() == View.VISIBLE) {
                holder.status_iv.setImageResource(R.mipmap.status_refund);
            }
        } else if (returnDish.getStatus() == 3) {
            if (holder.price_ll.getVisibility() == View.VISIBLE) {
                holder.price_ll.setVisibility(View.GONE);
            }
            if (holder.status_iv.getVisibility() == View.GONE) {
                holder.status_iv.setVisibility(View.VISIBLE);
            }
            if (holder.status_iv.getVisibility() == View.VISIBLE) {
                holder.status_iv.setImageResource(R.mipmap.status_present);
            }
        } else {
            if (holder.status_iv.getVisibility() == View.VISIBLE) {
                holder.status_iv.setVisibility(View.GONE);
            }
            if (holder.price_ll.getVisibility() == View.GONE) {
                holder.price_ll.setVisibility(View.VISIBLE);
            }
            if (holder.price_ll.getVisibility() == View.VISIBLE) {
                // When the discount is not 100, the struck-through old price is unit price times
                // quantity plus attribute total. For example, price 12.5, quantity 2 and
                // attributes 3 give 28. price_tv then takes color_0E9D58 instead of color_706F6F.
                // If either number fails to parse, the old price shows 0.
                if (returnDish.getItemDiscount() != 100) {
                    holder.old_price_tv.setVisibility(View.VISIBLE);
                    double amount = 0;
                    try {
                        //单价+属性加单价
                        amount = Double.parseDouble(returnDish.getItemPrice()) * Double.parseDouble(returnDish.getItem_num()) + returnDish.getAttrTotal();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    holder.old_price_tv.setText(mContext.getString(R.string.price_dot2, amount));
                    holder.price_tv.setTextColor(mContext.getResources().getColor(R.color.color_0E9D58));
                } else {
                    holder.price_tv.setTextColor(mContext.getResources().getColor(R.color.color_706F6F));
                    holder.old_price_tv.setVisibility(View.GONE);
                }
                //商品小计
                double amount = 0;
                // The current price is getItemTotal() parsed as a number. Text that cannot be
                // parsed prints a stack trace and shows 0.
                try {
                    amount = Double.parseDouble(returnDish.getItemTotal());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                holder.price_tv.setText(mContext.getString(R.string.price_dot2, amount));
            }

        }
    }

    private void showFlavor(GoodViewHolder holder, ReturnDish returnDish) {

        // Hidden first so that a recycled holder never keeps another item's flavours. When
        // flavours exist, each bind sets a new horizontal layout manager and FlavorAdapter.
        holder.flavor_ll.setVisibility(View.GONE);

        if (returnDish.getFlavor() != null && returnDish.getFlavor().size() > 0) {
            holder.flavor_ll.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.flavor_rv.setLayoutManager(linearLayoutManager);
            FlavorAdapter flavorAdapter = new FlavorAdapter(mContext, returnDish.getFlavor());
            holder.flavor_rv.setAdapter(flavorAdapter);
        }
    }


    /**
     * Header-row views. The adapter never changes tag_good_ll's visibility, so its layout decides
     * whether tapping a header opens the info dialog.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
        LinearLayout tag_ll;
        LinearLayout tag_good_ll;
        TextView tag_tv;
        TextView subtotal_tv;
        TextView subtotal2_tv;

        public TagViewHolder(View itemView) {
            super(itemView);
            tag_ll = (LinearLayout) itemView.findViewById(R.id.tag_ll);
            tag_good_ll = (LinearLayout) itemView.findViewById(R.id.tag_good_ll);
            tag_tv = (TextView) itemView.findViewById(R.id.tag_tv);
            subtotal_tv = (TextView) itemView.findViewById(R.id.subtotal_tv);
            subtotal2_tv = (TextView) itemView.findViewById(R.id.subtotal2_tv);
        }
    }

    /**
     * Looks up all good-row views once. The four operation buttons get their default titles here,
     * which showGood overrides for two buttons when type is 1. old_price_tv is drawn struck
     * through and anti-aliased for every row.
     */
    static class GoodViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout good_ll;
        private TextView good_tv;
        private TextView price_tv;
        private TextView old_price_tv;
        private ImageView status_iv;
        private TextView number_tv;
        private LinearLayout flavor_ll;
        private RecyclerView flavor_rv;
        private LinearLayout operation_ll;
        private OperationItemView item_zs;
        private OperationItemView item_tc;
        private OperationItemView item_zk;
        private OperationItemView item_qzs;
        private LinearLayout linear_more;
        private TextView text_more_title;
        private LinearLayout linear_more_changenum;
        private ImageView image_more_sub;
        private TextView text_more_num;
        private ImageView image_more_add;
        private Spinner spinner_more_reason;
        private MaxEditTextView edit_more_discount;
        private TextView text_more_cancel;
        private TextView text_more_confirm;
        private LinearLayout price_ll;
        private ImageView iv_pick_tag;

        public GoodViewHolder(View itemView) {
            super(itemView);
            good_ll = (LinearLayout) itemView.findViewById(R.id.good_ll);
            good_tv = (TextView) itemView.findViewById(R.id.good_tv);
            iv_pick_tag = (ImageView) itemView.findViewById(R.id.iv_pick_tag);
            price_ll = (LinearLayout) itemView.findViewById(R.id.price_ll);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            old_price_tv = (TextView) itemView.findViewById(R.id.old_price_tv);
            status_iv = (ImageView) itemView.findViewById(R.id.status_iv);
            number_tv = (TextView) itemView.findViewById(R.id.number_tv);
            flavor_ll = (LinearLayout) itemView.findViewById(R.id.flavor_ll);
            flavor_rv = (RecyclerView) itemView.findViewById(R.id.flavor_rv);
            operation_ll = (LinearLayout) itemView.findViewById(R.id.operation_ll);
            item_zs = (OperationItemView) itemView.findViewById(R.id.item_zs);
            item_tc = (OperationItemView) itemView.findViewById(R.id.item_tc);
            item_zk = (OperationItemView) itemView.findViewById(R.id.item_zk);
            item_qzs = (OperationItemView) itemView.findViewById(R.id.item_qzs);
            linear_more = (LinearLayout) itemView.findViewById(R.id.linear_more);
            text_more_title = (TextView) itemView.findViewById(R.id.text_more_title);
            linear_more_changenum = (LinearLayout) itemView.findViewById(R.id.linear_more_changenum);
            image_more_sub = (ImageView) itemView.findViewById(R.id.image_more_sub);
            text_more_num = (TextView) itemView.findViewById(R.id.text_more_num);
            image_more_add = (ImageView) itemView.findViewById(R.id.image_more_add);
            spinner_more_reason = (Spinner) itemView.findViewById(R.id.spinner_more_reason);
            edit_more_discount = (MaxEditTextView) itemView.findViewById(R.id.edit_more_discount);
            text_more_cancel = (TextView) itemView.findViewById(R.id.text_more_cancel);
            text_more_confirm = (TextView) itemView.findViewById(R.id.text_more_confirm);

            item_zs.setTitleText(R.string.edit_present);
            item_tc.setTitleText(R.string.edit_retreat);
            item_zk.setTitleText(R.string.edit_discount);
            item_qzs.setTitleText(R.string.edit_nopresent);

            old_price_tv.getPaint().setAntiAlias(true);
            old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }


    /**
     * Group-name rows have a single text view, which holds the item's name.
     */
    static class OrderDetailTagViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        public OrderDetailTagViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.text_tagName);
        }
    }

}
