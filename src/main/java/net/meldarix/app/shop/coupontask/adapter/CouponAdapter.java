/*
 * Shows a list of coupons in a RecyclerView, where the list holds either real coupons or a single
 * placeholder entry whose coupon id selects a login prompt, an empty-state row or a reload row.
 * getItemViewType reads only the first entry and returns a layout resource id. onCreateViewHolder
 * reuses that id to pick the holder class, and onBindViewHolder then dispatches on the holder's
 * class. Clicks go to the RecycleOnClick callback together with the adapter's type value, which
 * also decides whether the login placeholder is recognised. The adapter keeps its own copy of the
 * coupon list, which setNewDataRefrash replaces.
 */
package net.meldarix.app.shop.coupontask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.widget.CustomCouponView;

public class CouponAdapter  extends RecyclerView.Adapter {
    /**
     * The adapter's own copy of the coupons: lists passed in are copied, so later changes to the
     * caller's list do not reach the adapter until setNewDataRefrash is called.
     */
    private List<Coupon> mCouponList = new ArrayList<>();
    private Context mContext;
    /**
     * Passed back through onItemClick and reLoad; only the value 2 lets a first coupon id of -1
     * show the login row.
     */
    private int type;
    /**
     * May be null; each click handler checks it when the click happens, so it can be set before or
     * after rows are bound.
     */
    private RecycleOnClick recycleOnClick;
    public CouponAdapter(List<Coupon> mListCoupon, Context mContext,int type) {
        this.mContext = mContext;
        this.type=type;
        // A null list leaves the adapter empty, so getItemCount returns 0 and no view type is ever
        // asked for.
        if (mListCoupon != null) {
            this.mCouponList.clear();
            this.mCouponList.addAll(mListCoupon);
        }
    }

    public void setRecycleOnClick(RecycleOnClick recycleOnClick) {
        this.recycleOnClick = recycleOnClick;
    }

    /**
     * A null argument keeps the current coupons but still triggers a full rebind.
     */
    public void setNewDataRefrash(List<Coupon> mListCoupon) {
        if (mListCoupon != null) {
            this.mCouponList.clear();
            this.mCouponList.addAll(mListCoupon);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType; any id other than the
        // first three falls through to the login layout.
        if (viewType==R.layout.item_coupon_item) {
            return new CouponViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon_item, parent, false));
        }else if (viewType==R.layout.item_coupon_nodata){
            return new CouponViewHolderNoData(LayoutInflater.from(mContext).inflate(R.layout.item_coupon_nodata, parent, false));
        }else if (viewType==R.layout.item_coupon_err_load){
            return new CouponViewHolderReload(LayoutInflater.from(mContext).inflate(R.layout.item_coupon_err_load, parent, false));
        }else {
            return new CouponViewHolderNOLogin(LayoutInflater.from(mContext).inflate(R.layout.item_goto_menberlogin, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CouponViewHolder){
            CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
            // Position indexes the adapter's own copy, which setNewDataRefrash changes only before
            // notifyDataSetChanged, so the index matches the current list.
            Coupon coupon = mCouponList.get(position);
            StringBuilder mFbHitProduct = new StringBuilder();
            if (coupon.getGidNames() != null) {
                for (int i = 0; i < coupon.getGidNames().size(); i++) {
                    mFbHitProduct.append(coupon.getGidNames().get(i) + " ");
                }
            }
            if (coupon.getPidNames() != null) {
                for (int i = 0; i < coupon.getPidNames().size(); i++) {
                    mFbHitProduct.append(coupon.getPidNames().get(i));
                }
            }

            // The remove control shows only for coupons of type 2 or 6 that are selected and used
            // at least once; for example type 6, selected 1, useNum 0 hides it. INVISIBLE rather
            // than GONE keeps its space in the row.
            if ((coupon.getType()==2||coupon.getType()==6)&&coupon.getSelected()==1&&coupon.getUseNum()>=1){
                couponViewHolder.delete_use.setVisibility(View.VISIBLE);
            }else {
                couponViewHolder.delete_use.setVisibility(View.INVISIBLE);
            }


            // The second argument is true only when getSelected() returns 1.
            couponViewHolder.couponView.setText(coupon, coupon.getSelected()==1?true:false);
            // Listeners are set again on every bind so that a recycled holder reports the coupon
            // now at this position, not the one it showed before.
            couponViewHolder.couponView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recycleOnClick!=null){
                        recycleOnClick.onItemClick(type,coupon);
                    }
                }
            });
            couponViewHolder.delete_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recycleOnClick!=null){
                        recycleOnClick.onDeleteItem(coupon);
                    }
                }
            });
        }else if (holder instanceof CouponViewHolderNOLogin){
            ((CouponViewHolderNOLogin) holder).tv_go_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recycleOnClick!=null){
                        recycleOnClick.goLogin();
                    }
                }
            });
        }else if (holder instanceof CouponViewHolderNoData){
            ((CouponViewHolderNoData) holder).tv_tip.setText(mCouponList.get(0).getCouponName());
        }else if (holder instanceof CouponViewHolderReload){
            ((CouponViewHolderReload) holder).tv_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recycleOnClick!=null){
                        recycleOnClick.reLoad(type);
                    }
                }
            });
        }
    }

    // The first coupon's id marks a placeholder list: -1 not logged in (type 2 only), -2 no data, -3 load error
    @Override
    public int getItemViewType(int position) {
        // Only the first entry is read, so a placeholder must be the list's sole entry and the
        // list must hold at least one coupon when a view type is requested. For example, type 3
        // with a first id of -1 falls through to the normal coupon row.
        if (type==2){
            if (mCouponList.get(0).getCouponId()==-1){
                return R.layout.item_goto_menberlogin;
            }else if (mCouponList.get(0).getCouponId()==-2){
                return R.layout.item_coupon_nodata;
            }else if (mCouponList.get(0).getCouponId()==-3){
                return R.layout.item_coupon_err_load;
            }else {
                return R.layout.item_coupon_item;
            }
        }else {
            if (mCouponList.get(0).getCouponId()==-2){
                return R.layout.item_coupon_nodata;
            }else if (mCouponList.get(0).getCouponId()==-3){
                return R.layout.item_coupon_err_load;
            }else {
                return R.layout.item_coupon_item;
            }
        }

    }

    @Override
    public int getItemCount() {
        // A placeholder list has size 1 and so yields a single row.
        return mCouponList.size();
    }
    /**
     * Row for a real coupon: the coupon card plus the remove control that onBindViewHolder shows
     * or hides.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout delete_use;
        protected CustomCouponView couponView;

        public CouponViewHolder(View view) {
            super(view);
            couponView = view.findViewById(R.id.couponView);
            delete_use=view.findViewById(R.id.delete_use);
        }
    }

    class CouponViewHolderNOLogin extends RecyclerView.ViewHolder {
        protected TextView tv_go_login;

        public CouponViewHolderNOLogin(View view) {
            super(view);
            tv_go_login =view.findViewById(R.id.tv_go_login);
        }
    }

    /**
     * Its tip text comes from the first coupon's name, so the placeholder entry carries the
     * message to display.
     */
    class CouponViewHolderNoData extends RecyclerView.ViewHolder {
        private TextView tv_tip;
        public CouponViewHolderNoData(View view) {
            super(view);
            tv_tip = view.findViewById(com.wanxingrowth.pos.R.id.tv_tip);
        }
    }

    class CouponViewHolderReload extends RecyclerView.ViewHolder {
        private TextView tv_reload;
        public CouponViewHolderReload(View view) {
            super(view);
            tv_reload=view.findViewById(R.id.tv_reload);
        }
    }

    /**
     * Callbacks for the four row actions; the type passed is the adapter's own type value, not the
     * coupon's.
     */
    public interface RecycleOnClick{
        void onItemClick(int type,Coupon coupon);
        void goLogin();
        void onDeleteItem(Coupon coupon);
        void reLoad(int type);
    }
}
