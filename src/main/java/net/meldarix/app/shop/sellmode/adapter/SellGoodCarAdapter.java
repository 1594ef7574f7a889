/*
 * Backs a sell-mode shopping cart list: each row shows a good's quantity, its free-gift count and
 * a price that may be discounted. Rows can show an inline operation bar, either for a gift count
 * or for a discount rate. showMoreOperation picks the row and action, and the confirm button hands
 * the entered value to the Success callback. Each quantity change mutates the shared Good objects,
 * reports the live list to OnChangeDataListener, closes any open bar and redraws.
 */
package net.meldarix.app.shop.sellmode.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.MaxEditTextView;

public class SellGoodCarAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The adapter keeps its own list of Good references. Later changes to the caller's list do not
     * reach it, but the Good objects are shared and edited in place.
     */
    private List<Good> goodList = new ArrayList<>();
    /**
     * Position of the row whose operation bar is open; -1 means no bar is shown.
     */
    private int indexShowOperaton = -1;//当前显示的item
    /**
     * Action for the open bar: 5 for a free gift, 8 for a discount, -1 for none. It is reset
     * together with indexShowOperaton.
     */
    private int type = -1;//操作action
    private Success mSuccess;
    private OnChangeDataListener onChangeDataListener;

    /**
     * The passed list may be null, which leaves the cart empty.
     */
    public SellGoodCarAdapter(List<Good> list, Context mContext, @NonNull Success mSuccess) {
        this.mContext = mContext;
        if (list != null) {
            this.goodList.addAll(list);
        }
        this.mSuccess = mSuccess;
    }

    public void setOnChangeDataListener(OnChangeDataListener onChangeDataListener) {
        this.onChangeDataListener = onChangeDataListener;
    }

    /**
     * Adds one scanned or chosen good. If a good with the same id is already in the cart, that row
     * is moved to the front and its count goes up by one. Otherwise the new good goes to the front
     * with its own orderNum.
     */
    public void refeashData(Good good) {
        if (good != null) {
            // 是否在购物车已经存在
            if (!isExistenceInShaopCar(good)) {
                this.goodList.add(0, good);
            }
            if (onChangeDataListener != null) {
                onChangeDataListener.onChangeData(goodList);
            }
            SellGoodCarAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Appends a batch at the end with no duplicate-id check, unlike the single-good overload.
     */
    public void refeashData(List<Good> oldProduct) {
        if (oldProduct != null) {
            this.goodList.addAll(oldProduct);
            if (onChangeDataListener != null) {
                onChangeDataListener.onChangeData(goodList);
            }
            SellGoodCarAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (goodList == null) {
            return 0;
        }
        return goodList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever a row is removed or moved to the front.
        return position;
    }

    /**
     * Inflates a fresh row on every call and does not reuse convertView, so each row gets a new
     * holder and new click listeners bound to the Good at that position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sell_shopcar, parent, false);
        holder.ll_column = (LinearLayout) view.findViewById(R.id.ll_column);
        holder.tv_food_name = (TextView) view.findViewById(R.id.tv_food_name);
        holder.tv_reduce = (LinearLayout) view.findViewById(R.id.tv_reduce);
        holder.tv_food_sum = (TextView) view.findViewById(R.id.tv_food_sum);
        holder.tv_add = (LinearLayout) view.findViewById(R.id.tv_add);
        holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        holder.old_price_tv = (TextView) view.findViewById(R.id.old_price_tv);
        holder.old_price_tv.getPaint().setAntiAlias(true);//抗锯齿
        holder.old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_free_num = (TextView) view.findViewById(R.id.tv_free_num);

        holder.linear_more = (LinearLayout) view.findViewById(R.id.linear_more);
        holder.text_more_title = (TextView) view.findViewById(R.id.text_more_title);
        holder.linear_more_changenum = (LinearLayout) view.findViewById(R.id.linear_more_changenum);
        holder.image_more_sub = (ImageView) view.findViewById(R.id.image_more_sub);
        holder.text_more_num = (TextView) view.findViewById(R.id.text_more_num);
        holder.image_more_add = (ImageView) view.findViewById(R.id.image_more_add);
        holder.edit_more_discount = (MaxEditTextView) view.findViewById(R.id.edit_more_discount);
        holder.text_more_cancel = (TextView) view.findViewById(R.id.text_more_cancel);
        holder.text_more_confirm = (TextView) view.findViewById(R.id.text_more_confirm);
        view.setTag(holder);

        // The Good captured here is the one the row listeners mutate, so a click always acts on
        // this row's object even after the list changes.
        final Good good = goodList.get(position);

        //默认隐藏操作条
        if (indexShowOperaton != -1) {
            // Only the row matching indexShowOperaton gets the bar, which means at most one bar is
            // open at a time.
            if (indexShowOperaton == position) {
                //显示操作条
                holder.linear_more.setVisibility(View.VISIBLE);

                if (type == 5) {
                    //赠品
                    holder.text_more_title.setText("赠品");
                    setStatusShow(holder, View.VISIBLE,
                            View.INVISIBLE, View.GONE, View.VISIBLE);

                    // The gift stepper starts from the current free count, or from 1 when none are
                    // given yet.
                    if (good.getFreeNum() > 0) {
                        holder.text_more_num.setText(getNum(good.getFreeNum()));
                    } else {
                        holder.text_more_num.setText(getNum(1));
                    }
                } else if (type == 8) {
                    //折扣
                    holder.text_more_title.setText("折扣");

                    setStatusShow(holder, View.GONE,
                            View.VISIBLE, View.GONE, View.VISIBLE);
                }
            } else {
                //没有显示
                holder.linear_more.setVisibility(View.GONE);
            }
        } else {
            holder.linear_more.setVisibility(View.GONE);
        }


        // Rows with a zero or negative orderNum keep the layout's default texts and price.
        if (good.getOrderNum() > 0) {
            holder.tv_food_name.setText(good.getGoodsName());
            holder.tv_food_sum.setText(getNum(good.getOrderNum()));
            // Free units are not charged. Example: orderNum 5, freeNum 2 and price 10 give an
            // amount of 30.
            double amount = (good.getOrderNum() - good.getFreeNum())
                    * good.getPrice();

            if (good.getFreeNum() > 0) {
                holder.tv_free_num.setVisibility(View.VISIBLE);
                holder.tv_free_num.setText("赠" + getNum(good.getFreeNum()) + "份");
            } else {
                holder.tv_free_num.setVisibility(View.GONE);
            }

            // discountNum is a percentage, and 100 means no discount. Example: an amount of 30
            // with discountNum 80 shows the struck-through old price ￥30 and a new price of ￥24.
            if (good.getDiscountNum() != 100) {
                holder.tv_price.setTextSize(14);
                double discountNum = good.getDiscountNum();
                holder.old_price_tv.setVisibility(View.VISIBLE);
                holder.old_price_tv.setText("￥" + getNum(amount));
                holder.tv_price.setText("￥"
                        + getNum(discountNum * amount / 100));
                holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.color_0E9D58));
            } else {
                holder.tv_price.setTextSize(15);
                holder.tv_price.setText("￥" + getNum(amount));
                holder.old_price_tv.setVisibility(View.GONE);
                holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.color_3E3A39));
            }
        }

        holder.tv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding a unit also closes any open operation bar, because the redraw rebuilds
                // every row with indexShowOperaton set to -1.
                good.setOrderNum(good.getOrderNum() + 1);
                if (onChangeDataListener != null) {
                    onChangeDataListener.onChangeData(goodList);
                }
                indexShowOperaton = -1;
                type = -1;
                SellGoodCarAdapter.this.notifyDataSetChanged();
            }
        });

        holder.tv_reduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reducing at a count of 1 removes the good from the cart instead of reaching 0.
                if (good.getOrderNum() > 1) {
                    good.setOrderNum(good.getOrderNum() - 1);
                    // Keeps the free count no larger than the order count. Example: orderNum 3
                    // with freeNum 3 becomes orderNum 2 with freeNum 2.
                    if (good.getFreeNum() > good.getOrderNum()) {
                        good.setFreeNum(good.getOrderNum());
                    }
                } else {
                    //删除当前商品
                    goodList.remove(good);
                }
                if (onChangeDataListener != null) {
                    onChangeDataListener.onChangeData(goodList);
                }
                indexShowOperaton = -1;
                type = -1;
                SellGoodCarAdapter.this.notifyDataSetChanged();
            }
        });

        //点击事件处理
        goodInitEvent(holder, good, position);

        return view;
    }

    /**
     * 是否在购物车已经存在
     *
     * @param good
     */
    private boolean isExistenceInShaopCar(Good good) {
        // Matches goods by id. On a hit, the match is inserted at index 0 and then the original
        // copy, now shifted to i+1, is removed. Example: [A,B,C] with C matched at i=2 becomes
        // [C,A,B,C], then [C,A,B].
        for (int i = 0; i < goodList.size(); i++) {
            Good g = goodList.get(i);
            if (g.getId() == good.getId()) {
                g.setOrderNum(g.getOrderNum() + 1);
                goodList.add(0, g);
                goodList.remove(i + 1);

                return true;
            }
        }
        return false;
    }

    /**
     * Formats a number with no trailing zeros, using at most two decimals.
     */
    private String getNum(double num) {
        // Whole values print with no decimals. Example: 3.0 becomes "3".
        if (num == (int) num) {
            return ((int) num) + "";
        }

        // One decimal place is enough when ten times the value is whole. Example: 2.5 gives 25.0,
        // so the result is "2.5". A value like 1.25 gives 12.5 and falls through to the
        // two-decimal format, "1.25".
        double num1 = num * 10;
        if (num1 == (int) num1) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(num);
        }

        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num);
    }

    /**
     * Holds the views of one inflated row. The fields whose names start with linear_more,
     * text_more, image_more and edit_more belong to the inline operation bar.
     */
    public class ViewHolder {
        public LinearLayout tv_reduce;
        public LinearLayout tv_add;
        private LinearLayout ll_column;
        public TextView tv_food_name;
        public TextView tv_food_sum;
        public TextView tv_price;
        public TextView old_price_tv;
        private TextView tv_free_num;


        private LinearLayout linear_more;
        private TextView text_more_title;
        private LinearLayout linear_more_changenum;
        private ImageView image_more_sub;
        private TextView text_more_num;
        private ImageView image_more_add;
        private MaxEditTextView edit_more_discount;
        private TextView text_more_cancel;
        private TextView text_more_confirm;
    }

    /**
     * Opens the bar for the given action on the given row and redraws so getView can apply the
     * choice.
     */
    public void showMoreOperation(int type, int indexShowOperaton) {
        this.type = type;
        this.indexShowOperaton = indexShowOperaton;
        notifyDataSetChanged();
    }

    /**
     * Sets the visibility of the gift stepper, the discount input and the cancel button, in that
     * order of use. Null views are skipped.
     */
    private void setStatusShow(ViewHolder holder, int visibility, int visibility1, int visibility2, int visibility3) {
        if (holder != null) {
            setItemVis(holder.linear_more_changenum, visibility);
            setItemVis(holder.text_more_cancel, visibility3);
            setItemVis(holder.edit_more_discount, visibility1);
        }
    }

    private void setItemVis(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Wires the operation bar buttons. They change only the row's views and the adapter's bar
     * state until confirm calls Success.
     */
    private void goodInitEvent(final ViewHolder holder, final Good good, int position) {
        holder.image_more_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift count cannot go above the good's orderNum.
                int num = Integer.parseInt(holder.text_more_num.getText().toString()) + 1;
                if (num <= good.getOrderNum()) {
                    holder.text_more_num.setText(num + "");
                }
            }
        });

        holder.image_more_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift count cannot go below 0.
                int num = Integer.parseInt(holder.text_more_num.getText().toString()) - 1;
                if (num >= 0) {
                    holder.text_more_num.setText(num + "");
                }
            }
        });

        holder.text_more_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭键盘
                closeBoard(holder);

                hintOperationLl(holder);
            }
        });

        holder.text_more_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭键盘
                closeBoard(holder);

                // The gift count is passed as the displayed text. The caller is expected to apply
                // it, since the Good is not changed here.
                if (type == 5) {
                    mSuccess.present(good, type, holder.text_more_num.getText().toString());
                } else if (type == 8) {
                    String discount = holder.edit_more_discount.getText().toString();
                    // An empty discount shows a toast and returns early, so the bar stays open for
                    // another try.
                    if(discount == null || discount.length() == 0){
                        CommonUtil.showToast("请输入折扣率");
                        return;
                    }
                    mSuccess.goodDiscount(good, holder.edit_more_discount.getText().toString());
                }

                // Hides only this row's bar and clears the state without calling
                // notifyDataSetChanged. The next redraw keeps the bar closed.
                hintOperationLl(holder);
            }
        });

        // Configures the discount field with 100.0. The callback ignores each value, because
        // confirm reads the field's text directly.
        holder.edit_more_discount.setModule(100.0d, new MaxEditTextView.ICall() {
            @Override
            public void Call(String price) {
            }
        });
    }

    private void closeBoard(ViewHolder holder) {
        //关闭软键盘，取消编辑框焦点
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when the keyboard is attached to the discount field. Focus then moves to the
        // row container so the field gives up its cursor.
        boolean isOpen = imm.isActive(holder.edit_more_discount);
        if (isOpen) {
            imm.hideSoftInputFromWindow(holder.edit_more_discount.getWindowToken(), 0);
            holder.ll_column.requestFocus();
            holder.ll_column.setFocusableInTouchMode(true);
            holder.edit_more_discount.clearFocus();
            holder.edit_more_discount.setSelected(false);
        }
    }

    /**
     * Resets both fields together, so getView will not reopen the bar on the next redraw.
     */
    private void hintOperationLl(ViewHolder holder) {
        holder.linear_more.setVisibility(View.GONE);

        indexShowOperaton = -1;
        type = -1;
    }


    /**
     * Gives the confirmed values to the caller as raw strings: the gift count with its action
     * type, or the discount rate.
     */
    public interface Success {
        void present(Good good, int type, String number);

        void goodDiscount(Good goodEntity, String discount);
    }

    /**
     * Receives the adapter's own live list after each add, reduce or refresh, for example so the
     * caller can recompute totals.
     */
    public interface OnChangeDataListener {

        void onChangeData(List<Good> goodList);
    }
}
