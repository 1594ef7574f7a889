/*
 * Shows deposit plans in a two-column grid and, when one is picked, fills a details table with its
 * name, deposit amount and a numbered list of gifts. The plan list comes from the "depositPlan"
 * argument at view creation and later from refreshData, which also stores the amount that
 * percentage-based gifts are computed from. A pick travels from the inner adapter's setSelect to
 * the listener installed in onActivityCreated, which fills the table and then forwards the plan
 * and position to the outer RechangeSelectItem. Until onActivityCreated has run, the adapter has
 * no listener and taps on plans are ignored.
 */
package net.meldarix.app.shop.membertask.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.DepositPlan;

public class RechangeWayFragment extends Fragment{
    private RecyclerView rv_rechange_way;
    private RechangeWayAdapter rechangeWayAdapter;
    private RechangeSelectItem rechangeSelectItem;
    /**
     * Held both here and as a copy inside the adapter; refreshData updates both, and the selected
     * flags live on the shared DepositPlan items.
     */
    private List<DepositPlan> depositPlanList;
    private TextView tv_deposit_name, tv_deposit_content,tv_deposit_money;
    private TextView tv_no_data;
    private LinearLayout ll_recharge_content;
    private TableLayout tl_content;
    private Context mContext;
    /**
     * Recharge amount that getDepositContent uses for percentage rules. It stays 0 until
     * refreshData is called, so percentage gifts show as zero before then.
     */
    private double mMoney;

    public void setRechangeSelectItem(RechangeSelectItem rechangeSelectItem) {
        this.rechangeSelectItem = rechangeSelectItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_rechangeway, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("depositPlan")) {
                depositPlanList = (List<DepositPlan>) bundle.getSerializable("depositPlan");
            }
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rv_rechange_way = (RecyclerView)view.findViewById(R.id.rv_rechange_way);
        tv_deposit_name = (TextView)view.findViewById(R.id.tv_deposit_name);
        tv_deposit_content = (TextView) view.findViewById(R.id.tv_deposit_content);
        tv_deposit_money = (TextView) view.findViewById(R.id.tv_deposit_money);
        tl_content = (TableLayout) view.findViewById(R.id.tl_content);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        ll_recharge_content = (LinearLayout) view.findViewById(R.id.ll_recharge_content);
        rv_rechange_way.setLayoutManager(layoutManager);

        rechangeWayAdapter = new RechangeWayAdapter(getActivity(),depositPlanList);
        rv_rechange_way.setAdapter(rechangeWayAdapter);
        // The details table stays hidden until a plan is selected.
        tl_content.setVisibility(View.GONE);
        if (depositPlanList == null || depositPlanList.size() == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText("温馨提示：很抱歉，没有符合条件的充值方案。");
        } else {
            tv_no_data.setVisibility(View.GONE);
        }

        return view;
    }

    public void refreshData(List<DepositPlan> depositPlanList, double amount) {
        if (depositPlanList != null) {
            this.depositPlanList = depositPlanList;
            if (rechangeWayAdapter != null) {
                rechangeWayAdapter.refreshAdapter(depositPlanList);
            }
            // The amount is stored before the early return, so a refresh that arrives before the
            // view exists still affects later gift text.
            mMoney = amount;
            // Null here means onCreateView has not run yet, so there are no views to update.
            if (tl_content == null) {
                return;
            }
            // The table is hidden because refreshAdapter has just cleared every selection.
            tl_content.setVisibility(View.GONE);
            if (this.depositPlanList == null || this.depositPlanList.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
                tv_no_data.setText("温馨提示：很抱歉，没有符合条件的充值方案。");
            } else {
                tv_no_data.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects a plan from outside and fires the same selection listener as a tap. A negative
     * position clears every item, fires nothing and hides the table.
     */
    public void setSelectNull(int position) {
            rechangeWayAdapter.setSelect(position);
            if (position >= 0) {
                tl_content.setVisibility(View.VISIBLE);
            } else {
                tl_content.setVisibility(View.GONE);
            }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rechangeWayAdapter.setRechangeSelectItem(new RechangeSelectItem() {
            @Override
            public void selectItem(DepositPlan depositPlan, int position) {
                tl_content.setVisibility(View.VISIBLE);
                // Plans of type 1 are the only ones whose deposit amount line is shown.
                if (depositPlan.getType() == 1) {
                    tv_deposit_money.setVisibility(View.VISIBLE);
                } else {
                    tv_deposit_money.setVisibility(View.GONE);
                }
                tv_deposit_name.setText(mContext.getString(R.string.str_deposit_name, depositPlan.getName()));
                tv_deposit_money.setText(mContext.getString(R.string.str_deposit_money, depositPlan.getDeposit()));
                tv_deposit_content.setText(getDepositContent(depositPlan));
                // Runs after the table is filled, so the outer listener sees the details already
                // on screen.
                if (rechangeSelectItem != null) {
                    rechangeSelectItem.selectItem(depositPlan, position);
                }
            }
        });
    }

    /**
     * Builds numbered lines, one per gift; the counter advances only when a line is added, so
     * numbering stays consecutive whatever rules apply. Rule 1 is a fixed amount or point count,
     * and rule 2 is a percentage of mMoney. Example: mMoney 200 with a rule-2 gift amount of 5
     * gives 200*5/100 = 10.0, shown as "¥10.0". mMoney 150 with rule-2 points of 3 gives 4.5,
     * floored to 4.0. Any other rule value adds no line.
     */
    private String getDepositContent(DepositPlan depositPlan) {
        StringBuilder depData= new StringBuilder();
        int index = 1;
        if (depositPlan.getGiftAmountRule() == 1) {
            depData.append(index).append(".赠送金额 ").append("¥" + depositPlan.getGiftAmount()).append("\n");
            index++;
        }else  if (depositPlan.getGiftAmountRule() == 2) {
            depData.append(index).append(".赠送金额 ").append("¥" + (Double.parseDouble(""+(mMoney*depositPlan.getGiftAmount()/100)))).append("\n");
            index++;
        }
        if(depositPlan.getGiftPointRule() == 1){
            depData.append(index).append(".赠送" + depositPlan.getGiftPoint()).append("积分\n");
            index++;
        }else  if (depositPlan.getGiftPointRule() == 2)  {
            
            depData.append(index).append(".赠送").append(Math.floor(Double.parseDouble(""+(mMoney*depositPlan.getGiftPoint()/100)))).append("积分\n");
            index++;
        }

        // Coupons add one line per entry of the coupon list, but only when the coupon count is
        // positive.
        if(depositPlan.getCouponNum() > 0){
            List<DepositPlan.PlanCoupon> planCoupons = depositPlan.getCouponList();
            for (DepositPlan.PlanCoupon planCoupon : planCoupons) {
                depData.append(index).append(".赠送").append(planCoupon.getName()).append("优惠券 ").append(planCoupon.getNum()).append("张\n");
                index++;
            }
        }
        return depData.toString();
    }

    public interface RechangeSelectItem {
        void selectItem(DepositPlan depositPlan, int position);
    }

    class RechangeWayViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_title;
        public RelativeLayout rl_item;

        public RechangeWayViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView)itemView.findViewById(com.wanxingrowth.pos.R.id.tv_title);
            rl_item = (RelativeLayout)itemView.findViewById(R.id.rl_item);
        }
    }

    class RechangeWayAdapter extends RecyclerView.Adapter<RechangeWayViewHolder> {
        private List<DepositPlan> rechargeSchemes = new ArrayList<>();
        private Context mContext;
        private RechangeSelectItem rechangeSelectItem;

        public RechangeWayAdapter(Context mContext, List<DepositPlan> rechargeSchemes) {
            this.mContext = mContext;
            if (rechargeSchemes != null) {
                this.rechargeSchemes.addAll(rechargeSchemes);
            }
        }

        public void setRechangeSelectItem(RechangeSelectItem rechangeSelectItem) {
            this.rechangeSelectItem = rechangeSelectItem;
        }

        /**
         * setSelect(-1) runs before the swap so the old items lose their selected flag; no index
         * matches -1, so no listener is fired.
         */
        public void refreshAdapter(List<DepositPlan> rechargeSchemes) {
            if (rechargeSchemes != null) {
                setSelect(-1);
                this.rechargeSchemes.clear();
                this.rechargeSchemes.addAll(rechargeSchemes);
                notifyDataSetChanged();
            }
        }

        @Override
        public RechangeWayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_rechange_way, parent, false);
            return new RechangeWayViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final RechangeWayViewHolder holder, int position) {

            // The holder's current adapter position is read instead of the bound argument, and the
            // click reads it again at tap time, so a tap acts on the plan now at that row.
            final int iposition = holder.getAdapterPosition();
            final DepositPlan rechargeScheme = rechargeSchemes.get(iposition);
            if(rechargeScheme.isSelected()){
                holder.rl_item.setBackgroundResource(R.drawable.bg_rechange_select);
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.color_F39801));
            }else{
                holder.rl_item.setBackgroundColor(Color.parseColor("#ffe7e7e7"));
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.color_3D3843));
            }
            holder.tv_title.setText(rechargeScheme.getName());

            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rechangeSelectItem != null){
                        // A tap only selects when a listener is set; without one the grid does not
                        // react at all.
                        setSelect(holder.getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Exactly one item ends up selected when position is within the list, and none otherwise.
         * The listener is called from inside the loop, before later items are cleared, and the
         * grid redraws once at the end.
         */
        public void setSelect(int position){
            for (int i = 0; i < rechargeSchemes.size(); i++) {
                if(i == position){
                    rechargeSchemes.get(i).setSelected(true);
                    if(rechangeSelectItem != null){
                        rechangeSelectItem.selectItem(rechargeSchemes.get(position), position);
                    }
                }else {
                    rechargeSchemes.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rechargeSchemes.size();
        }
    }
}
