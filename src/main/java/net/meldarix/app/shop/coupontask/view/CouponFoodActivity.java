/*
 * Lets the user pick the order dishes a coupon applies to, then hands the picks back to the screen
 * that opened it. onCreate reads the category-to-dishes map, the coupon, and the VIP and
 * special-order flags from the launching intent. It builds the title from the coupon type, then
 * runs initView, initRv and initEvent in that order: the title text must exist before initView,
 * and the views before the adapters and listeners. The horizontal category list swaps the dishes
 * in the vertical food list. The food adapter reports selections into selectList, and confirming
 * returns selectList and the coupon as RESULT_OK extras.
 */
package net.meldarix.app.shop.coupontask.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.coupontask.adapter.CouponSelectFoodAdapter;
import net.meldarix.app.shop.coupontask.adapter.CouponSelectTitleNameAdapter;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.TitleView;

public class CouponFoodActivity extends BaseActivity {

    private TitleView title;
    private RecyclerView rv_select_food;

    /**
     * Filled in onCreate before initView reads it, so the title is complete when it is set.
     */
    private StringBuilder mTitleName = new StringBuilder();

    /**
     * Stays null when the intent carries no "couponreturn" map; initRv copes with that and leaves
     * the food list without data.
     */
    private LinkedHashMap<String, List<ReturnDish>> mFilterGoodMap;

    private Coupon mCoupon;
    private RecyclerView mGoodNameRv;
    private CouponSelectFoodAdapter mCouponSelectFoodAdapter;
    private TextView tv_select_all;
    private TextView tv_cancel_all;
    private RelativeLayout btn_add;
    private TextView tv_good_num;
    private RelativeLayout btn_remove;
    private TextView tv_cancel;
    private TextView tv_ok;
    //选择的列表
    private List<ReturnDish> selectList = new ArrayList<>();
    // 默认0，非VIP ，1是VIP
    private int mIsVip = 0;
    //VIP折扣力度：85，85折，100，无折扣
    private int mVipDiscount = 100;
    /**
     * Taken from the intent with default 0 and only forwarded to the food adapter.
     */
    private int isSpecialOrder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_food);

        Intent intent = getIntent();
        // A LinkedHashMap is a HashMap, so this cast also accepts the LinkedHashMap the exchange
        // screen sends.
        HashMap<String, List<ReturnDish>> filterGoodMap = (HashMap<String, List<ReturnDish>>) intent.getSerializableExtra("couponreturn");
        if (filterGoodMap != null) {
            // putAll copies entries in the source map's iteration order, and the LinkedHashMap
            // then keeps that order fixed for the default-category pick in initRv.
            mFilterGoodMap = new LinkedHashMap<String, List<ReturnDish>>();
            mFilterGoodMap.putAll(filterGoodMap);
        }
        mCoupon = (Coupon) intent.getSerializableExtra("coupon");
        isSpecialOrder=intent.getIntExtra("isSpecialOrder",0);

        mIsVip = intent.getIntExtra("isVip",0);
        // The discount is read only when the VIP flag is exactly 1; for any other value it stays
        // at 100.
        if(mIsVip==1){
            mVipDiscount=intent.getIntExtra("vipDiscount",100);
        }

        // Each check compares the same value, so at most one label is appended. Types other than
        // 3, 1, 5, 9, 10 and 11 get only the taste suffix below.
        int couponType = mCoupon.getType();
        if (couponType == 3) {
            mTitleName.append("单品折扣优惠券");
        }
        if (couponType == 1) {
            mTitleName.append("单菜减免优惠券");
        }
        if (couponType == 5) {
            mTitleName.append("赠品优惠券");
        }
        if (couponType == 9) {
            mTitleName.append("第二件商品优惠券");
        }
        if (couponType == 10) {
            mTitleName.append("买送劵");
        }
        if(couponType == 11){
            mTitleName.append("定额劵");
        }
        // A taste-price value of exactly 1 selects the "includes taste amount" note; any other
        // value selects the "excludes" note.
        mTitleName.append("(").append(mCoupon.getTastePrice() == 1 ? "包含口味金额" : "不包含口味金额").append(")");
        initView();
        initRv();
        initEvent();
    }

    /**
     * Each list button sends the adapter a numeric action: 0 for select-all, 1 for cancel-all, 3
     * for add and 2 for remove.
     */
    private void initEvent() {
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is created in initRv, which runs first, so this guard only matters
                // if that step did not run.
                if (mCouponSelectFoodAdapter != null) {
                    mCouponSelectFoodAdapter.selectData(0);
                }
            }
        });
        tv_cancel_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCouponSelectFoodAdapter != null) {
                    mCouponSelectFoodAdapter.selectData(1);
                }
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCouponSelectFoodAdapter != null) {
                    mCouponSelectFoodAdapter.selectData(3);
                }
            }
        });
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remove is ignored while the counter shows empty or "0", so action 2 reaches the
                // adapter only when the shown category has at least one selected dish.
                String num = tv_good_num.getText().toString();
                if (num == null || num.isEmpty() || num.equals("0")) {
                    return;
                }

                if (mCouponSelectFoodAdapter != null) {
                    mCouponSelectFoodAdapter.selectData(2);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs at least one selected dish; otherwise a toast is shown and the
                // screen stays open.
                if (selectList == null || selectList.isEmpty()) {
                    CommonUtil.showToast(CouponFoodActivity.this,getString(R.string.coupon_food_select_err));
                    return;
                }

                Intent intent = new Intent();
                // selectList is an ArrayList, so the Serializable cast holds. The caller reads it
                // back under the "odid" key along with the coupon.
                intent.putExtra("odid",(Serializable) selectList);
                intent.putExtra("coupon",mCoupon);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Sets up the horizontal category list, then the vertical food list with its adapter and its
     * selection callback.
     */
    private void initRv() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGoodNameRv.setLayoutManager(linearLayoutManager);


        CouponSelectTitleNameAdapter couponSelectTitleNameAdapter = new CouponSelectTitleNameAdapter(this,mFilterGoodMap);
        mGoodNameRv.setAdapter(couponSelectTitleNameAdapter);
        couponSelectTitleNameAdapter.setItemClick(new CouponSelectTitleNameAdapter.CouponSelectTitleNameAdapterCallback() {
            @Override
            public void itemClick(String categoryName) {
                // Clicking a category replaces the food list's data with that category's dishes
                // and recounts how many of them are already in selectList.
                mCouponSelectFoodAdapter.refreshData(mFilterGoodMap.get(categoryName));
                showSelectNum(mFilterGoodMap.get(categoryName));
            }
        });


        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        rv_select_food.setLayoutManager(linearLayoutManager1);

        // The food list starts on the first category in the map's iteration order, or with null
        // data when the map is missing or empty.
        List<ReturnDish> returnDishes = null;
        if (mFilterGoodMap != null && !mFilterGoodMap.isEmpty()) {
            Collection<List<ReturnDish>> values = mFilterGoodMap.values();
            Iterator<List<ReturnDish>> iterator = values.iterator();
            if (iterator != null && iterator.hasNext()) {
                returnDishes = iterator.next();
            }
        }

        // Runs before any selection exists, so the counter starts at 0 while selectList is still
        // empty.
        showSelectNum(returnDishes);
        mCouponSelectFoodAdapter = new CouponSelectFoodAdapter(returnDishes,CouponFoodActivity.this,mIsVip,mVipDiscount,isSpecialOrder,mCoupon);
        rv_select_food.setAdapter(mCouponSelectFoodAdapter);
        mCouponSelectFoodAdapter.setOnClickItemListener(new CouponSelectFoodAdapter.OnClickItemListener() {
            @Override
            public void onConfirm(List<ReturnDish> odid,List<ReturnDish> couponData) {
                // The adapter passes its full selection each time, so selectList is replaced
                // rather than appended to; a null list keeps the previous selection.
                if (odid != null) {
                    selectList.clear();
                    selectList.addAll(odid);
                }
                showSelectNum(couponData);
            }
        });

    }

    private void initView() {

        title = (TitleView) findViewById(R.id.title);
        rv_select_food = (RecyclerView) findViewById(R.id.rv_select_food);
        mGoodNameRv = (RecyclerView) findViewById(R.id.good_name_rv);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_cancel_all = (TextView) findViewById(R.id.tv_cancel_all);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        btn_remove = (RelativeLayout) findViewById(R.id.btn_remove);
        btn_add = (RelativeLayout) findViewById(R.id.btn_add);

        title.setTitleText(mTitleName.toString());
    }

    /**
     * Counts selected entries whose odid cursor matches a dish in the given list by comparing
     * every pair. For example, dishes A, B, C and selection A, C give 2. The loops are skipped
     * while selectList is empty.
     */
    private void showSelectNum(List<ReturnDish> dishes){
        int num =0;
        if(!selectList.isEmpty()){
            for(ReturnDish returnDish : dishes)
            {
                for(ReturnDish selectDish :selectList){
					if(returnDish.getOdidCursor().equals(selectDish.getOdidCursor())){
						num++;
					}
                }
            }
        }

        tv_good_num.setText("" + num);
    }
}
