/*
 * Lists the dishes a coupon can apply to, shows each dish's price and a tick on selected rows, and
 * keeps selectList according to the coupon's type rules. Selection changes come from outside
 * through selectData(id) or from a tap on a row. Both paths edit selectList, matching rows by
 * getOdidCursor, then report selectList and the full list to OnClickItemListener.onConfirm and
 * redraw every row. mayBeSelect and mayBeBuySendSelect add a dish and then take it back out when
 * the coupon's count rules fail. mCoupon must be non-null before selectData or a row tap runs,
 * since both read it without a check.
 */
package net.meldarix.app.shop.coupontask.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;

public class CouponSelectFoodAdapter extends RecyclerView.Adapter {
    private Context mContext;

    /**
     * The adapter's own copy of the rows: initData copies entries in, so later changes to the
     * caller's list do not change the rows.
     */
    private ArrayList<ReturnDish> mReturnDishes = new ArrayList<>();

    /**
     * The chosen dishes, compared to rows by getOdidCursor rather than by index. refreshData does
     * not clear it, so a selection survives new data whenever the cursors still match.
     */
    private List<ReturnDish> selectList = new ArrayList<>();

    private Coupon mCoupon;

    private int mIsVip = 0; // 是否激活会员

    /**
     * A percentage applied on top of the item discount. The default 100 leaves the price
     * unchanged.
     */
    private int mVipDiscount = 100; // 会员折扣

    /**
     * When 1, every price branch in onBindViewHolder starts from getSpecialPrice instead of the
     * item or VIP price.
     */
    private int isSpecialOrder; // 1：使用特价

    private OnClickItemListener onClickItemListener;

    /**
     * Takes the VIP flag, the VIP discount percentage, the special-price flag and the coupon, and
     * copies list into mReturnDishes. A null list gives an adapter with no rows.
     */
    public CouponSelectFoodAdapter(List<ReturnDish> list, Context context, int isVip, int VipDiscount, int isSpecialOrder, Coupon mCoupon) {
        mReturnDishes.clear();
        mIsVip = isVip;
        mVipDiscount = VipDiscount;
        this.mContext = context;
        this.isSpecialOrder = isSpecialOrder;
        this.mCoupon = mCoupon;
        initData(list);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Replaces the rows and redraws them. selectList is left untouched.
     */
    public void refreshData(List<ReturnDish> list) {
        initData(list);
        notifyDataSetChanged();
    }

    private void initData(List<ReturnDish> list) {
        mReturnDishes.clear();
        if (list != null) {
            mReturnDishes.addAll(list);
        }
    }

    /**
     * Changes the selection as a batch: 0 fills it, 1 empties it, 2 drops one entry and 3 adds a
     * single dish. Any id, including one not listed here, still sends onConfirm and redraws.
     */
    public void selectData(int id) {
        if (id == 0) {
            // Auto-fill for the discount coupon. With stacking, each unselected dish goes through
            // mayBeSelect silently until selectList reaches getMaxNum.
            if (mCoupon.getType() == 9) { // 折扣券
                if (mCoupon.getIsSuperposition() == 1) {
                    if (selectList.size() < mCoupon.getMaxNum()) {
                        for (ReturnDish r : mReturnDishes) {
                            boolean isHaveData = false;
                            for (ReturnDish r1 : selectList) {
                                if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                    isHaveData = true;
                                }
                            }
                            // mayBeSelect may add nothing or take r back out, so the size check
                            // that follows decides when the loop stops.
                            if (!isHaveData) {
                                this.mayBeSelect(r, false);
                            }
                            if (selectList.size() == mCoupon.getMaxNum()) {
                                break;
                            }
                        }
                    }
                } else {
                    // Without stacking, only one dish is chosen: the first row, and only when
                    // nothing is selected yet. mReturnDishes must hold at least one row here, or
                    // get(0) throws IndexOutOfBoundsException.
                    if (selectList.isEmpty()) {
                        selectList.add(mReturnDishes.get(0));
                    }
                }
            } else if (mCoupon.getType() == 10) { //买赠券
                // Buy-and-give auto-fill. Each unselected dish is added first, then
                // mayBeBuySendSelect checks the count and may remove it. The loop stops once
                // getGiveNum dishes are held.
                if (selectList.size() < mCoupon.getGiveNum()) { //最多可以添加多少件商品
                    for (ReturnDish r : mReturnDishes) {
                        boolean isHaveData = false;
                        for (ReturnDish r1 : selectList) {
                            if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                isHaveData = true;
                            }
                        }
                        if (!isHaveData) {
                            selectList.add(r);
                            mayBeBuySendSelect(r, false);
                        }
                        if (selectList.size() == mCoupon.getGiveNum()) {
                            break;
                        }
                    }
                }
            } else {
                // Other coupon types behave like the non-stacking discount coupon: the first row
                // is picked when nothing is selected, which again needs a non-empty list.
                if (selectList.isEmpty()) {
                    selectList.add(mReturnDishes.get(0));
                }
            }
        } else if (id == 1) {
            if (mCoupon.getType() == 9) { // 折扣券
                if (mCoupon.getIsSuperposition() == 1) { // 券叠加使用 ：1：是 2：否
                    // Removes each row that has a matching cursor in selectList. List.remove(r)
                    // uses equals against the row object, not the cursor.
                    if (!selectList.isEmpty()) {
                        for (ReturnDish r : mReturnDishes) {
                            boolean isHaveData = false;
                            for (ReturnDish r1 : selectList) {
                                if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                    isHaveData = true;
                                }
                            }
                            if (isHaveData) {
                                selectList.remove(r);
                            }
                        }
                    }
                } else { // 不叠加
                    // Without stacking, one matching row is enough to clear the whole selection.
                    if (!selectList.isEmpty()) {
                        for (ReturnDish r : mReturnDishes) {
                            boolean isHaveData = false;
                            for (ReturnDish r1 : selectList) {
                                if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                    isHaveData = true;
                                }
                            }
                            if (isHaveData) {
                                selectList.clear();
                            }
                        }
                    }
                }
            } else if (mCoupon.getType() == 10) { //买赠券
                // Same removal as the stacking discount coupon: every row found in selectList is
                // taken out one by one.
                if (!selectList.isEmpty()) {
                    for (ReturnDish r : mReturnDishes) {
                        boolean isHaveData = false;
                        for (ReturnDish r1 : selectList) {
                            if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                isHaveData = true;
                            }
                        }
                        if (isHaveData) {
                            selectList.remove(r);
                        }
                    }
                }
            } else { // 都不满足的情况下取消所有选择
                // For other types, any match clears the whole selection, as in the non-stacking
                // branch.
                if (!selectList.isEmpty()) {
                    for (ReturnDish r : mReturnDishes) {
                        boolean isHaveData = false;
                        for (ReturnDish r1 : selectList) {
                            if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                isHaveData = true;
                            }
                        }
                        if (isHaveData) {
                            selectList.clear();
                        }
                    }
                }
            }
        } else if (id == 2) {
            //清除点击的数据
            if (!selectList.isEmpty()) {
                // The outer loop runs over rows and the inner one over selections, so r2 ends as
                // the selected entry that matches the latest row in mReturnDishes order. Only that
                // one entry is removed.
                ReturnDish r2 = null;
                for (ReturnDish r : mReturnDishes) {
                    for (ReturnDish r1 : selectList) {
                        if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                            r2 = r1;
                        }
                    }
                }
                if (r2 != null) {
                    selectList.remove(r2);
                }
            }
        } else if (id == 3) { // 只尝试选中第一个未选中的商品
            // Adds at most one dish. The first unselected row is tried with isFixed true, so a
            // rule failure shows a toast, and the loop breaks after that single try whether or not
            // the dish stayed selected.
            if (mCoupon.getType() == 9) { // 折扣券
                if (mCoupon.getIsSuperposition() == 1) {
                    if (selectList.size() < mCoupon.getMaxNum()) {
                        for (ReturnDish r : mReturnDishes) {
                            boolean isHaveData = false;
                            for (ReturnDish r1 : selectList) {
                                if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                    isHaveData = true;
                                }
                            }
                            if (!isHaveData) {
                                this.mayBeSelect(r, true);
                                break;
                            }
                        }
                    }
                } else {
                    if (selectList.isEmpty()) {
                        selectList.add(mReturnDishes.get(0));
                    }
                }
            } else if (mCoupon.getType() == 10) { //买赠券
                if (selectList.size() < mCoupon.getGiveNum()) { //最多可以添加多少件商品
                    for (ReturnDish r : mReturnDishes) {
                        boolean isHaveData = false;
                        for (ReturnDish r1 : selectList) {
                            if (r.getOdidCursor().equals(r1.getOdidCursor())) {
                                isHaveData = true;
                            }
                        }
                        // The dish is added before mayBeBuySendSelect checks it. The break makes
                        // this add at most one dish, unlike the fill loop used for id 0.
                        if (!isHaveData) {
                            selectList.add(r);
                            mayBeBuySendSelect(r, true);
                            break;
                        }
                    }
                }
            } else {
                if (selectList.isEmpty()) {
                    selectList.add(mReturnDishes.get(0));
                }
            }
        }
        // The listener gets the live selectList and mReturnDishes, not copies.
        if (onClickItemListener != null) {
            onClickItemListener.onConfirm(selectList, mReturnDishes);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @LayoutRes int viewType) {
        // getItemViewType always returns this layout id, so this branch is the one taken. Any
        // other view type would get null.
        if (viewType == R.layout.item_coupon_select_food) {
            return new SelectFoodViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon_select_food, parent, false));
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds one row: remark text, computed price, selection tick, flavor list and tap
        // handling.
        if (holder instanceof SelectFoodViewHolder) {
            SelectFoodViewHolder selectHolder = (SelectFoodViewHolder) holder;
            ReturnDish returnDish = mReturnDishes.get(position);

            String remark = returnDish.getRemark();
            // The remark goes into tv_food_name and the view is hidden when the remark is empty. A
            // null remark would throw at isEmpty.
            if (remark.isEmpty()) {
                CommonUtil.setShowModel(selectHolder.tv_food_name, View.GONE);
            } else {
                CommonUtil.setShowModel(selectHolder.tv_food_name, View.VISIBLE);
                selectHolder.tv_food_name.setText(remark);
            }

            // The price is the base price times getItemDiscount/100, plus getAttrTotal. The base
            // is the special price when isSpecialOrder is 1; otherwise it is the VIP price for a
            // VIP dish (getIsVip 1) under an active member, and the item price in every other
            // case.
            if (returnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE) {
                // The package branch sets the price only when mIsVip is 0 or 1. Package prices are
                // shown as a bare number with no unit text.
                if (mIsVip == 0) {
                    selectHolder.tv_price.setText(CommonUtil
                            .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice())) * returnDish.getItemDiscount() / 100.00
                                    + Double.valueOf(returnDish.getAttrTotal())));
                } else if (mIsVip == 1) {
                    if (returnDish.getIsVip() == 0) {
                        selectHolder.tv_price.setText(CommonUtil
                                .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice())) * returnDish.getItemDiscount() / 100.00
                                        + Double.valueOf(returnDish.getAttrTotal())));
                    } else if (returnDish.getIsVip() == 1) {
                        selectHolder.tv_price.setText(CommonUtil
                                .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getVipPrice())) * returnDish.getItemDiscount() / 100.00
                                        + Double.valueOf(returnDish.getAttrTotal())));
                    } else {
                        selectHolder.tv_price.setText(CommonUtil
                                .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice()))
                                        * returnDish.getItemDiscount() / 100.00 * mVipDiscount / 100.00
                                        + Double.valueOf(returnDish.getAttrTotal())));
                    }
                }
            } else {
                // For non-package dishes of type 0, the unit price goes into check_coupon_price
                // together with the dish's own unit. Here any mIsVip other than 0 takes the member
                // branches.
                if (returnDish.getType() == 0) {
                    if (mIsVip == 0) {
                        selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                        .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice())) * returnDish.getItemDiscount() / 100.00
                                                + Double.valueOf(returnDish.getAttrTotal())),
                                returnDish.getItem_unit()));
                    } else {
                        if (returnDish.getIsVip() == 0) {
                            selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                            .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice()))
                                                    * returnDish.getItemDiscount() / 100.00 + Double.valueOf(returnDish.getAttrTotal())),
                                    returnDish.getItem_unit()));
                        } else if (returnDish.getIsVip() == 1) {
                            selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                            .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getVipPrice()))
                                                    * returnDish.getItemDiscount() / 100.00 + Double.valueOf(returnDish.getAttrTotal())),
                                    returnDish.getItem_unit()));
                        } else {
                            selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                            .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice()))
                                                    * returnDish.getItemDiscount() / 100.00 * mVipDiscount / 100.00 + Double.valueOf(returnDish.getAttrTotal())),
                                    returnDish.getItem_unit()));
                        }
                    }
                } else {
                    // Other dish types multiply the discounted price by getItem_num before adding
                    // getAttrTotal, so attributes are counted once and not per item. The unit is
                    // "份". Example: price 10, discount 100, quantity 3, attrTotal 1 gives 31.
                    if (mIsVip == 0) {
                        selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice())) * returnDish.getItemDiscount() /100.00*
                                        Double.valueOf(returnDish.getItem_num())
                                        + Double.valueOf(returnDish.getAttrTotal())), "份"));
                    } else {
                        if (returnDish.getIsVip() == 0) {
                            selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                    .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice())) * returnDish.getItemDiscount() / 100.00*
                                            Double.valueOf(returnDish.getItem_num())
                                            + Double.valueOf(returnDish.getAttrTotal())), "份"));
                        } else if (returnDish.getIsVip() == 1) {
                            selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                    .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getVipPrice()))
                                            * returnDish.getItemDiscount() / 100.00*
                                            Double.valueOf(returnDish.getItem_num())
                                            + Double.valueOf(returnDish.getAttrTotal())), "份"));
                        } else {
                            selectHolder.tv_price.setText(mContext.getString(R.string.check_coupon_price, CommonUtil
                                    .DecimalFormat((isSpecialOrder == 1 ? returnDish.getSpecialPrice() : Double.valueOf(returnDish.getItemPrice()))
                                            * returnDish.getItemDiscount() / 100.00 * mVipDiscount / 100.00*
                                            Double.valueOf(returnDish.getItem_num())
                                            + Double.valueOf(returnDish.getAttrTotal())), "份"));
                        }
                    }
                }
            }
            // The tick shows when any selected entry shares this row's cursor.
            ReturnDish rdT = null;
            if (!selectList.isEmpty()) {
                for (ReturnDish r1 : selectList) {
                    if (r1.getOdidCursor().equals(mReturnDishes.get(position).getOdidCursor())) {
                        rdT = r1;
                    }
                }
            }
            if (rdT != null) {
                selectHolder.iv_select.setVisibility(View.VISIBLE);
            } else {
                selectHolder.iv_select.setVisibility(View.GONE);
            }
            // A new wrapping row-direction flexbox manager and flavor adapter are created on every
            // bind, so a recycled holder never keeps the previous dish's flavors.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            selectHolder.mGoodFlavorRv.setLayoutManager(flexboxLayoutManager);
            // A finger lifted inside the flavor list is forwarded as a click on the whole row, so
            // tapping a flavor toggles the dish. Returning false leaves the event to the inner
            // RecyclerView as well.
            selectHolder.mGoodFlavorRv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectHolder.mAllCl.performClick();
                    }
                    return false;
                }
            });
            CouponSelectFlavorAdapter adapter = new CouponSelectFlavorAdapter(mContext, mReturnDishes.get(position).getFlavor());
            selectHolder.mGoodFlavorRv.setAdapter(adapter);
            // The listener captures the position passed to this bind. Tapping a selected row
            // deselects it; tapping an unselected row applies the coupon type's add rules.
            selectHolder.mAllCl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReturnDish rd = null;
                    if (!selectList.isEmpty()) {
                        for (ReturnDish r1 : selectList) {
                            if (r1.getOdidCursor().equals(mReturnDishes.get(position).getOdidCursor())) {
                                rd = r1;
                            }
                        }
                    }
                    if (rd != null) {
                        selectList.remove(rd);
                        //清除点击的数据
                        if (onClickItemListener != null) {
                            onClickItemListener.onConfirm(selectList, mReturnDishes);
                        }
                    } else {
                        // Stacking discount coupons add through mayBeSelect with isFixed true, so
                        // a refusal shows a toast. Non-stacking coupons replace the selection with
                        // this one dish.
                        if (mCoupon.getType() == 9) { // 折扣券
                            if (mCoupon.getIsSuperposition() == 1) { // 券叠加使用 ：1：是 2：否
                                mayBeSelect(mReturnDishes.get(position), true);
                            } else { // 不叠加
                                selectList.clear();
                                selectList.add(mReturnDishes.get(position));
                            }
                        } else if (mCoupon.getType() == 10) { //买赠券
                            // When the buy-and-give limit is reached, a toast is shown and nothing
                            // is added, but onConfirm still fires below.
                            if (selectList.size() < mCoupon.getGiveNum()) {
                                selectList.add(mReturnDishes.get(position));
                                mayBeBuySendSelect(mReturnDishes.get(position), true);
                            } else {
                                CommonUtil.showToast("最多选择" + mCoupon.getGiveNum() + "件商品");
                            }
                        } else { // 都不满足的情况下默认只选择当前的商品
                            selectList.clear();
                            selectList.add(mReturnDishes.get(position));
                        }
                        if (onClickItemListener != null) {
                            onClickItemListener.onConfirm(selectList, mReturnDishes);
                        }
                    }
                    // Every row is redrawn because a tap can change the ticks on other rows, for
                    // example when a selection is replaced.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Keeps r only if enough of the coupon's required goods can still be chosen. r must already be
     * in selectList before this runs. The target id is the first entry of getGids, else the first
     * of getPids, else empty, which matches nothing.
     */
    private void mayBeBuySendSelect(ReturnDish r, boolean isFixed) {
        String gid = "";
        int goodNum = 0;
        if (!mCoupon.getGids().isEmpty()) {
            gid = mCoupon.getGids().get(0);
        } else if (!mCoupon.getPids().isEmpty()){
            gid = mCoupon.getPids().get(0);
        }
        for (ReturnDish r1 : selectList) {
            if ((!selectList.isEmpty()) && (!gid.isEmpty()) && (r1.getGoodId().equals(gid))) {
                goodNum += 1;
            }
        }

        // Slots left after the matching dishes, compared with getGoodsNum. Example: getMaxNum 5,
        // getGoodsNum 3 and 3 selected matches give 5-3 = 2, which is less than 3, so r is
        // removed, even when r is not itself a matching dish.
        int necessaryNum = mCoupon.getMaxNum() - goodNum;
        if (necessaryNum < mCoupon.getGoodsNum()) {
            selectList.remove(r);
            //清除点击的数据
            if (isFixed) {
                CommonUtil.showToast("当前选择的商品不满足该优惠券的优惠规则");
            }
        }
    }

    /**
     * Adds r while there is room, then checks the count rule. Plain goods (GOOD_GOOD) are matched
     * against getGids; all other statuses against getPids. A selected dish counts once per
     * matching id in the list.
     */
    private void mayBeSelect(ReturnDish r, boolean isFixed) {
        if (r.getGoodStatus() == ReturnDish.GOOD_GOOD) {
            if (selectList.size() < mCoupon.getMaxNum()) {
                selectList.add(r);
                int goodNum = 0;
                for (ReturnDish r1 : selectList) {
                    for (String gid : mCoupon.getGids()) {
                        if (r1.getGoodId().equals(gid)) {
                            goodNum += 1;
                        }
                    }
                }
                // The comparison necessaryNum < currentNum reduces to size + goodNum > getMaxNum,
                // so each matched dish takes two slots. Example: max 4, 3 selected with 1 match: 2
                // < 2 is false, so r stays. With 4 selected and 1 match: 2 < 3, so r is removed.
                int necessaryNum = mCoupon.getMaxNum() - 2 * goodNum;
                int currentNum = selectList.size() - goodNum;
                if (necessaryNum < currentNum) {
                    selectList.remove(r);
                    //清除点击的数据
                    if (isFixed) {
                        CommonUtil.showToast("当前选择的商品不满足该优惠券的优惠规则");
                    }
                }
            } else {
                // Reached only when selectList is already at getMaxNum, so the toast reports the
                // current size as the limit.
                if (isFixed) {
                    CommonUtil.showToast("当前最多选择" + selectList.size() + "件商品");
                }
            }
        } else {
            // Same rule as above, but counting matches against getPids for dishes that are not
            // plain goods.
            if (selectList.size() < mCoupon.getMaxNum()) {
                selectList.add(r);
                int goodNum = 0;
                for (ReturnDish r1 : selectList) {
                    for (String pid : mCoupon.getPids()) {
                        if (r1.getGoodId().equals(pid)) {
                            goodNum += 1;
                        }
                    }
                }
                int necessaryNum = mCoupon.getMaxNum() - 2 * goodNum;
                int currentNum = selectList.size() - goodNum;
                if (necessaryNum < currentNum) {
                    selectList.remove(r);
                    //清除点击的数据
                    if (isFixed) {
                        CommonUtil.showToast("当前选择的商品不满足该优惠券的优惠规则");
                    }
                }
            } else {
                if (isFixed) {
                    CommonUtil.showToast("当前最多选择" + selectList.size() + "件商品");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mReturnDishes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, and its resource id doubles as the view type checked in
        // onCreateViewHolder.
        return R.layout.item_coupon_select_food;
    }

    /**
     * Holds the row's views. mAllCl is the whole row: it takes taps directly and also receives the
     * clicks forwarded from the flavor list.
     */
    class SelectFoodViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_food_name;

        private TextView tv_price;

        private RecyclerView mGoodFlavorRv;

        private ImageView iv_select;
        private ConstraintLayout mAllCl;
        public SelectFoodViewHolder(View itemView) {
            super(itemView);
            tv_food_name = itemView.findViewById(R.id.tv_food_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            mGoodFlavorRv = itemView.findViewById(R.id.good_flavor_rv);
            iv_select = itemView.findViewById(R.id.iv_select);
            mAllCl = itemView.findViewById(R.id.all_cl);
        }
    }

    /**
     * Receives the current selection and all rows after each change made by selectData or a row
     * tap.
     */
    public interface OnClickItemListener {
        void onConfirm(List<ReturnDish> selectList, List<ReturnDish> allList);
    }
}
