/*
 * Shows the cart handed over by the launching intent and checks each cart good against the cached
 * goods and the local database. Goods no longer found move to a dropped list, and they return to
 * the cart once they are found again. The check runs in onCreate and again on every local
 * "update_category_good" broadcast, followed by a price refresh and an adapter redraw. getOrderNum
 * refreshes each good's price and then calls judgeMustGood, which enables or disables submit from
 * the channel's must-order rules, counting both the cart and the placed goods in downData. The
 * activity finishes by putting the cart and the remark on its launching intent, with RESULT_OK
 * from submit and RESULT_CANCELED from back.
 */
package net.meldarix.app.shop.shopcartask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.ShopCarAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Channel;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.service.DatabaseManager;
import net.meldarix.app.shop.shopcartask.dialog.DFGoodRemark;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.TitleView;

public class ShopCarActivity extends BaseActivity {

    /**
     * Only downData and droppedCarData start non-null; shopCarData, shiJiaGoods and downData are
     * replaced by intent extras; shiJiaGoods may be null, and a missing cart or placed-order list
     * becomes an empty list.
     */
    private List<Good> shopCarData,shiJiaGoods,downData = new ArrayList<>(), droppedCarData = new ArrayList<>();
    private ShopCarAdapter shopCarAdapter;
    private TitleView title;
    private RecyclerView rv_shopcar;
    /**
     * The launching intent, reused as the result intent, so the result also carries every extra
     * that came in.
     */
    private Intent intent;
    private TextView tv_submit;
    /**
     * Source of the must-order rules; when it is null, judgeMustGood skips every rule and leaves
     * submit enabled.
     */
    private Channel mChannel;
    /**
     * Holds the order-wide remark; setOrderRemark replaces its content in place, and back and
     * submit copy it into the result as "orderRemark".
     */
    private StringBuilder mOrderRemarkSB = new StringBuilder("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);

        // Read before initView, because initView reaches judgeMustGood through getOrderNum, and
        // judgeMustGood reads mChannel.
        mChannel = UserInfoManager.getInstance().getChannel();

        intent = getIntent();
        // 商品列表
        shopCarData =  (List<Good>) intent.getSerializableExtra("shopcar");
        if (shopCarData == null) {
            shopCarData = new ArrayList<>();
        }
        // Left as delivered, even when null; it is handed to the adapter and to the Good price
        // helpers.
        shiJiaGoods =  (List<Good>) intent.getSerializableExtra("shiJiaGoods");
        // Goods of orders already placed; only the must-order checks read them, comparing orderNum
        // with returnNum.
        downData = (List<Good>) intent.getSerializableExtra("downData");
        if (downData == null) {
            downData = new ArrayList<>();
        }
        // StringBuilder.append writes a null String as the text "null".
        setOrderRemark(intent.getStringExtra("orderRemark"));

        // initView builds the adapter and calls getOrderNum, which iterates shopCarData and
        // downData.
        initView();
        // Runs after initView, so the adapter and the first totals were built from the cart as
        // received; this sync then edits the activity's list in place.
        refreshGoodData();
        // Registered here and unregistered in onDestroy, so updates arrive only while the activity
        // exists.
        registerBroadCast();
        setIsListenerUpdateGoodBrocast(false);
    }

    private void registerBroadCast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_category_good");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcast, intentFilter);
    }

    /**
     * Walks the cart with an explicit iterator so that synchronizeGoodData can remove entries
     * mid-loop; after the walk, revertDroppedGood gives earlier dropped goods a chance to return.
     */
    private void refreshGoodData(){
        if(shopCarData!=null&&shopCarData.size()>0){
            Iterator<Good> car = shopCarData.iterator();
            while (car.hasNext()){
                Good good = car.next();
                Good newGood = null;
                newGood = getGoodFromCache(good);
                if(good.getIsPackage()==1){
                    //获取套餐信息
                    if(hasMissingSubGood(good)){
                        newGood = null;
                    }
                    synchronizeGoodData(car,newGood,good);
                    // The package was just removed from the cart, so its sub-goods are not synced.
                    if(newGood==null){
                        continue;
                    }
                    // Type 1 packages keep each tag's goodNum; other packages reset it to the
                    // tag's sub-good count, so a tag holding 3 sub-goods gets goodNum 3.
                    if(good.getType()==1){
                        for (PackageTag packageTag : good.getPackageTagList()){
                            for (Good good1: packageTag.getGoodList()){
                                // Sub-goods sync against their database row, not the cache;
                                // hasMissingSubGood just found every row, so unless the table
                                // changed in between, the removal branch, which would act on the
                                // cart iterator, is not reached.
                                newGood = SQLManager.getInstance().queryGoodBygid(good1.getId());
                                synchronizeGoodData(car,newGood,good1);
                            }

                        }
                    }else{
                        for (PackageTag packageTag : good.getPackageTagList()){
                            packageTag.setGoodNum(packageTag.getGoodList().size());
                            for (Good good1: packageTag.getGoodList()){
                                newGood = SQLManager.getInstance().queryGoodBygid(good1.getId());
                                synchronizeGoodData(car,newGood,good1);
                            }
                        }
                    }
                }else{
                    // A plain good missing from the cache (newGood null) is moved to
                    // droppedCarData here.
                    synchronizeGoodData(car,newGood,good);
                }
            }
        }
        // Goods dropped during this same pass fail the same lookups again unless the data changed
        // in between, so in practice only goods dropped by an earlier call come back.
        revertDroppedGood();
    }

    /**
     * Only packages can have missing sub-goods, and the first sub-good with no database row ends
     * the search; a package with no tags or empty tags returns false.
     */
    private boolean hasMissingSubGood(Good good){
        if(good.getIsPackage()!=1){
            return false;
        }
        for (PackageTag packageTag : good.getPackageTagList()){
            for (Good good1: packageTag.getGoodList()){
                if(SQLManager.getInstance().queryGoodBygid(good1.getId())==null){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * car.remove() removes the element last returned by car, so callers must pass the iterator
     * that just returned the entry being dropped.
     */
    private void synchronizeGoodData(Iterator<Good> car, Good newGood, Good good) {
        //判断购物车里的商品在数据库中还是否存在，不存在就加入 droppedCarData
        if(newGood==null){
            droppedCarData.add(good);
            car.remove();
        }else{
            //购物车数据更新
            if(!newGood.getIsFlavor()){//判断是否有口味
                good.setSelectFlavor(null);//没有口味就清除缓存口味
            }
            // Type 2 goods keep their own name, price and flavor list; only the flavor clearing
            // above applies to them.
            if(good.getType()!=2){
                good.setIsFlavor(newGood.getIsFlavor());//根据缓存判断口味
                good.setGoodsName(newGood.getGoodsName());//商品名称
                good.setPrice(newGood.getPrice());//商品价格
                good.setFlavorList(newGood.getFlavorList());//商品口味
            }
        }
    }

    /**
     * 检查是否有已下架的商品，有则将购物车数据 更新
     */
    private void revertDroppedGood(){
        if(droppedCarData != null && droppedCarData.size() != 0){
            Iterator<Good> droppedGood = droppedCarData.iterator();
            while (droppedGood.hasNext()){
                Good good = droppedGood.next();
                Good newGood = getGoodFromCache(good);
                // Restores a good only when the cache knows it again and, for a package, every
                // sub-good has a database row.
                if(newGood!=null&& newGood.getId() == good.getId() && !hasMissingSubGood(good)){
                   if (shopCarData==null){
                       shopCarData = new ArrayList<>();
                   }
                    // Appended at the end, so a restored good moves to the bottom of the cart.
                    shopCarData.add(good);
                    // With a non-null newGood this only copies fields and never touches the
                    // iterator, so the next line does the single removal.
                    synchronizeGoodData(droppedGood,newGood,good);
                    // Removal goes through the iterator, because removing from droppedCarData
                    // directly during the walk would throw ConcurrentModificationException.
                    droppedGood.remove();
                }
            }
        }
    }
    /**
     * Returns the cached entry for a cart good, or null when none matches. Example: cart good id
     * 57 with isGroup 0 and groupId 12 matches a cached group good id 12 with isGroup 1, and the
     * norms good id 57 inside it is returned.
     */
    private Good getGoodFromCache(Good good){
        // Only the list at index 0 of the category data is searched.
        List<Good> goodList=  DatabaseManager.getInstance().getAllGoodDataByCategory().get(0);
        for (int position = 0; goodList != null && position < goodList.size(); position++) {
            Good shopCarGood = goodList.get(position);
            // A direct match needs both the same id and the same isPackage, so a package and a
            // plain good that share an id never match each other.
            if(good.getId()==shopCarGood.getId() && good.getIsPackage()==shopCarGood.getIsPackage()){
                return  shopCarGood;
            }else
            if(good.getIsGroup()==0&&good.getGroupId()>0){
               if(shopCarGood.getIsGroup()==1&&shopCarGood.getId()==good.getGroupId()){

                   //规格商品
                   List<Good> normsGoods = shopCarGood.getNormsGoods();
                   for (int index = 0; normsGoods != null && index < normsGoods.size(); index++) {
                       if(good.getId()==normsGoods.get(index).getId()){
                           return normsGoods.get(index);
                       }
                   }
               }
            }
        }
        return null;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadCast; without it the receiver would stay registered after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast);
    }
    BroadcastReceiver broadcast=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_category_good".equals(intent.getAction())){
                // Sync first, so that the price refresh and the must-order check that follow see
                // the updated cart.
                refreshGoodData();
                getOrderNum();
                if (shopCarAdapter != null) {
                    shopCarAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private void initView(){
        title = findViewById(R.id.title);
        tv_submit = findViewById(com.wanxingrowth.pos.R.id.tv_submit);
        rv_shopcar = findViewById(R.id.rv_shopcar);
        title.setTitleText(getString(R.string.shopcar));
        title.isShowRightText(true);
        title.setRightText(getString(R.string.qingkong));

        title.isShowRightText1(true);
        title.setRightText1("备注");

        // initData must come first, because the clear and submit handlers in initEvent use
        // shopCarAdapter.
        initData();
        initEvent();
    }

    private void initEvent(){

        title.setRightText1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGoodRemarkDf();
            }
        });
        title.setRightTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog when the cart is non-empty.
                if(shopCarData==null || shopCarData.size()>0) {
                    new AlertDialog.Builder(ShopCarActivity.this).setTitle("清空").setMessage("确定清空购物车？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the cart is cleared; the dropped goods shown by the
                                    // adapter stay until they are cleared on their own.
                                    shopCarData.clear();
                                    shopCarAdapter.setRefreshData(shopCarData, shiJiaGoods, droppedCarData);
                                    // Recomputes with the empty cart, so the must-order count then
                                    // comes from downData alone and submit may become disabled.
                                    getOrderNum();
                                    dialog.dismiss();
                                    CommonUtil.showToast(getApplicationContext(), "清空成功！");
                                }
                            })
                            .create().show();
                } else {
                    CommonUtil.showToast(getApplicationContext(), getString(R.string.empty_shopcar));
                }
            }
        });
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("shopCarData", (Serializable) shopCarData);
                intent.putExtra("orderRemark", mOrderRemarkSB.toString());
                // Although the result is CANCELED, it still carries the edited cart and remark, so
                // the caller can keep the changes.
                setResult(RESULT_CANCELED,intent);
                ShopCarActivity.this.finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The zero-quantity check runs before the empty check; an empty cart passes
                    // this loop and gets the empty-cart toast below.
                    for (Good good:shopCarData){
                        if(good.getOrderNum()==0){
                            CommonUtil.showToast("购物车存在数量为0的商品");
                            return;
                        }
                    }
                    if (shopCarData!=null && shopCarData.size()>0){
                        // This check also replaces each checked good's selectFlavor through
                        // setGoodData, even when every flavor passes.
                        if(isOverGoodFlavor(shopCarData)){
                            return;
                        }
                    intent.putExtra("shopCarData", (Serializable) shopCarData);
                    intent.putExtra("orderRemark", mOrderRemarkSB.toString());
                    setResult(RESULT_OK,intent);
                    ShopCarActivity.this.finish();
                }else {
                        CommonUtil.showToast(getApplicationContext(),getString(R.string.empty_shopcar));
                    }
            }
        });
    }

    /**
     * Opens the remark dialog with the cart and the current remark; the dialog's callback replaces
     * the remark and ignores the type argument.
     */
    private void showGoodRemarkDf() {
        DFGoodRemark dfGoodRemark = DFGoodRemark.newInstance(shopCarData,mOrderRemarkSB.toString());
        dfGoodRemark.setGoodRemarkListener(new DFGoodRemark.DFGoodRemarkCallback() {

            @Override
            public void callBack(String remark, int type) {
                setOrderRemark(remark);
            }
        });
        dfGoodRemark.show(getSupportFragmentManager(),"DFGoodRemark");
    }

    private void setOrderRemark(String remark){
        mOrderRemarkSB.setLength(0);
        mOrderRemarkSB.append(remark);
    }
    @Override
    public void onBackPressed() {
        intent.putExtra("shopCarData", (Serializable) shopCarData);
        intent.putExtra("orderRemark", mOrderRemarkSB.toString());
        setResult(RESULT_CANCELED,intent);
        ShopCarActivity.this.finish();
    }
    /**
     * 检查购物车商品口味是否超过限制
     */
    private boolean isOverGoodFlavor(List<Good> categoryDatas) {
        // A null list is treated as having no flavor problems.
        if(categoryDatas==null){
            return false;
        }
        for (Good good : categoryDatas) {
            if(good.getIsPackage()==1){
                for (int j = 0; good.getPackageTagList() != null && j < good.getPackageTagList().size(); j++) {
                    PackageTag packageTag = good.getPackageTagList().get(j);
                    for (int k = 0; packageTag.getGoodList() != null && k < packageTag.getGoodList().size(); k++) {
                        Good packageGood = packageTag.getGoodList().get(k);
                        setGoodData(packageGood);
                        // Falls back to the good's full flavor list when nothing is selected; once
                        // setGoodData has found a database row with flavors, selectFlavor is that
                        // row's list.
                        if (packageGood.getIsFlavor() && Flavor.flavorNumOver(packageGood,packageGood.getSelectFlavor()==null?packageGood.getFlavorList() : packageGood.getSelectFlavor())) {
                            CommonUtil.showToast("套餐["+good.getGoodsName()+"]下的商品-"+packageGood.getGoodsName()+"口味选择不合法！");
                            return true;
                        }
                    }
                }
            } else {
                setGoodData(good);
                if (good.getIsFlavor() && Flavor.flavorNumOver(good,good.getSelectFlavor()==null?good.getFlavorList() : good.getSelectFlavor())) {
                    CommonUtil.showToast("商品-"+good.getGoodsName()+"口味选择不合法！");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds a good's selected flavors from its database row: each database item takes the
     * selected state of a selected item with the same name, and the database list then becomes the
     * good's selectFlavor. With no row, or a row without flavors, the good is left unchanged.
     */
    private void setGoodData(Good good){
        if(good!=null){
            Good localGood = SQLManager.getInstance().queryGoodBygid(good.getId());
            if(localGood!=null&&localGood.getFlavorList()!=null){
                List<Flavor> flavors = localGood.getFlavorList();
                for (Flavor localFLavor:flavors) {
                    if(localFLavor==null||localFLavor.getSelectedItemList()==null){
                        continue;
                    }
                    List<Flavor.FlavorItem> localFlavorItems =  localFLavor.getSelectedItemList();
                    for (Flavor.FlavorItem localItemFlavor:localFlavorItems) {
                        if(good.getSelectFlavor()!=null){
                            for (Flavor selectedFLavor:good.getSelectFlavor()) {
                                if(selectedFLavor==null||selectedFLavor.getSelectedItemList()==null){
                                    continue;
                                }
                                List<Flavor.FlavorItem> selectedFlavorItems =  selectedFLavor.getSelectedItemList();
                                for (Flavor.FlavorItem selectedItemFlavor:selectedFlavorItems) {
                                    // Items match by name across all flavor groups, so "Less ice"
                                    // selected in group B also marks a "Less ice" item in group A;
                                    // when several selected items share a name, the last one seen
                                    // wins.
                                    if(localItemFlavor.getItemName().equals(selectedItemFlavor.getItemName())){
                                        localItemFlavor.setSelected(selectedItemFlavor.isSelected());
                                    }
                                }
                            }

                        }
                    }
                }
                // Items with no matching name keep the selected state stored in the database.
                good.setSelectFlavor(localGood.getFlavorList());
            }
        }
    }
    private void initData() {
        rv_shopcar.setLayoutManager(new LinearLayoutManager(this){{setOrientation(LinearLayoutManager.VERTICAL);}});
        // The adapter receives the cart as it was before refreshGoodData, along with shiJiaGoods
        // and the dropped list.
        shopCarAdapter = new ShopCarAdapter(getApplicationContext(), shopCarData,shiJiaGoods,droppedCarData,0,this);
        rv_shopcar.setAdapter(shopCarAdapter);
        shopCarAdapter.setOnClearListener(new ShopCarAdapter.onClearListener() {
            @Override
            public void onClearDroppedGoods() {
                // Clears the activity's dropped list and redraws; the cart itself is left as it
                // is.
                droppedCarData.clear();
                shopCarAdapter.notifyDataSetChanged();
            }
        });
        getOrderNum();
        shopCarAdapter.setOnChangeListener(new ShopCarAdapter.OnChangeListener() {

            @Override
            public void onChange(List<Good> categoryDatas) {
                // The activity adopts the adapter's list as its cart, so later result intents
                // carry the adapter's data.
                shopCarData = categoryDatas;
                getOrderNum();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    /**
     * Refreshes every cart good's price through the Good helpers and then re-evaluates the submit
     * button; it returns nothing.
     */
    private void getOrderNum() {
        for (Good good : shopCarData) {
            // Called for every good, before the flavor and weighing branches.
            Good.getGoodPrice(shiJiaGoods,good);
            if (good.getIsFlavor()) {
                if (good.getType() == 0) {
                    good.getOrderNum();
                    getFlavorMoney(good);
                } else {
                    if(good.getIsCode()==1){
                        Good.weighTotalPrice(shiJiaGoods,good);
                        getFlavorMoney(good);
                    }else{
                        good.getOrderNum();
                        getFlavorMoney(good);
                    }

                }
            } else {
                // Taken together, the branches call weighTotalPrice only when isCode is 1 and the
                // good is not both flavored and type 0; for example, isFlavor true, type 0 and
                // isCode 1 skips it.
                if(good.getIsCode()==1){
                    Good.weighTotalPrice(shiJiaGoods,good);
                }else{
                    good.getOrderNum();
                }

            }
        }
        judgeMustGood();
    }

    /**
     * Adds up the prices of selected items only; for example, selected items priced 2.0 and 1.5
     * give 3.5, and a null selectFlavor gives 0.
     */
    public double getFlavorMoney(Good good) {
        List<Flavor> flavors = good.getSelectFlavor();
        if (flavors == null) {
            return 0;
        }
        double flavorMoney = 0;
        for (Flavor flavor : flavors) {
            List<Flavor.FlavorItem> flavorItems = flavor.getSelectedItemList();
            for (Flavor.FlavorItem flavorItem : flavorItems) {
                if (flavorItem.isSelected()) {
                    flavorMoney += flavorItem.getPrice();
                }
            }
        }
        return flavorMoney;
    }

    /**
     * Sets the label, picks the enabled or the disabled color resource, and then switches
     * clickability to match.
     */
    public void setSubmitStyle(boolean enableClick, String text){
        if(enableClick){
            tv_submit.setText(text);
            tv_submit.setBackgroundColor(ContextCompat.getColor(this,R.color.color_F39801));
        }else{
            tv_submit.setText(text);
            tv_submit.setBackgroundColor(ContextCompat.getColor(this,R.color.color_909090));
        }
        setEnableSubmit(enableClick);
    }
    public void setEnableSubmit(boolean enableClick){
        tv_submit.setEnabled(enableClick);
    }

    /**
     * The "son" lists act as exemptions: when none of their ids is in the cart or in downData with
     * returnNum different from orderNum, submit is enabled without counting. Example:
     * mustSonGidList ["8"], good 8 ordered 2 and returned 2, and no 8 in the cart, so submit is
     * enabled.
     */
    private void judgeMustGood() {
        boolean isPassed = true;
        if(mChannel==null){
            setSubmitStyle(true,"提交");
            return;
        }
        // Neither a goods list nor a package list to require, so nothing is checked.
        if(!((mChannel.getMustGidList() != null && mChannel.getMustGidList().size()>0)||(mChannel.getMustPidList()!=null && mChannel.getMustPidList().size()>0))){
            setSubmitStyle(true,"提交");
            return;
        }
        // Required lists but no exemption lists, so only the count check applies.
        if(!((mChannel.getMustSonGidList() != null && mChannel.getMustSonGidList().size()>0)||(mChannel.getMustSonPidList()!=null && mChannel.getMustSonPidList().size()>0))){
            judgeMustGoodNum();
            return;
        }
        // The break only leaves the inner loop; isPassed is checked once both lists have been
        // searched for this id.
        for (int i = 0; mChannel.getMustSonGidList() != null && i < mChannel.getMustSonGidList().size(); i++) {
            String gid = mChannel.getMustSonGidList().get(i);
            for (Good good : downData) {
                if(good.getIsPackage()!=0){
                    continue;
                }
                // Ids are compared as strings, with the good's numeric id turned into text.
                if (gid.equals(good.getId() + "") && good.getReturnNum() != good.getOrderNum()) {
                    isPassed = false;
                    break;
                }
            }
            // Any cart entry with the id fails the exemption, whatever its quantity.
            for (Good good : shopCarData) {
                if(good.getIsPackage()!=0){
                    continue;
                }
                if (gid.equals(good.getId() + "")) {
                    isPassed = false;
                    break;
                }
            }
            if (!isPassed) {
                judgeMustGoodNum();
                return;
            }
        }
        // Same check for package ids, which look only at goods with isPackage 1.
        for (int i = 0; mChannel.getMustSonPidList() != null && i < mChannel.getMustSonPidList().size(); i++) {
            String gid = mChannel.getMustSonPidList().get(i);
            for (Good good : downData) {
                if(good.getIsPackage()!=1){
                    continue;
                }
                if (gid.equals(good.getId() + "") && good.getReturnNum() != good.getOrderNum()) {
                    isPassed = false;
                    break;
                }
            }
            for (Good good : shopCarData) {
                if(good.getIsPackage()!=1){
                    continue;
                }
                if (gid.equals(good.getId() + "")) {
                    isPassed = false;
                    break;
                }
            }
            if (!isPassed) {
                judgeMustGoodNum();
                return;
            }
        }
        setSubmitStyle(true,"提交");
    }
    /**
     * Called only after judgeMustGood has found mChannel non-null. Each listed id adds to one
     * shared total, so an id listed twice is counted twice.
     */
    private void judgeMustGoodNum() {
        int num = 0;
        for (int i = 0; mChannel.getMustGidList() != null && i < mChannel.getMustGidList().size(); i++) {
            String gid = mChannel.getMustGidList().get(i);
            for (Good good : downData) {
                if(good.getIsPackage()!=0){
                    continue;
                }
                if (gid.equals(good.getId() + "")) {
                    // For type 0, placed goods count orderNum minus returnNum; any other type
                    // counts 1 per entry that has no returns.
                    if (good.getType() == 0) {
                        num += good.getOrderNum() - good.getReturnNum();
                    } else {
                        if (good.getReturnNum() == 0) {
                            num++;
                        }
                    }
                }
            }
            // Cart goods count their full orderNum for type 0, and 1 per entry otherwise.
            for (Good good : shopCarData) {
                if(good.getIsPackage()!=0){
                    continue;
                }
                if (gid.equals(good.getId() + "")) {
                    if (good.getType() == 0) {
                        num += good.getOrderNum();
                    } else {
                        num++;
                    }
                }
            }
        }
        // Packages are counted by quantity whatever their type: placed ones as orderNum minus
        // returnNum, cart ones as orderNum.
        for (int i = 0; mChannel.getMustPidList() != null && i < mChannel.getMustPidList().size(); i++) {
            String gid = mChannel.getMustPidList().get(i);
            for (Good good : downData) {
                if(good.getIsPackage()!=1){
                    continue;
                }
                if (gid.equals(good.getId() + "")) {
                    num += good.getOrderNum() - good.getReturnNum();
                }
            }
            for (Good good : shopCarData) {
                if(good.getIsPackage()!=1){
                    continue;
                }
                if (gid.equals(good.getId() + "")) {
                    num += good.getOrderNum();
                }
            }
        }
        // Example: mustNum 2, placed good 5 of type 0 ordered 3 with 2 returned gives 1, and 1
        // more in the cart gives 2, so submit is enabled; a total of 0 shows the
        // choose-required-goods prompt.
        if (num < mChannel.getMustNum()) {
            if(num == 0){
                setSubmitStyle(false,"下单前请选择必点商品");
            }else {
                setSubmitStyle(false,"请选择足够数量的必点商品");
            }
        } else {
            setSubmitStyle(true,"提交");
        }
    }
}
