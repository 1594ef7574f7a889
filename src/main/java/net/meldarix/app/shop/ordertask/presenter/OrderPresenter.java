/*
 * Presenter for an ordering screen. It loads categories and goods from a local cache, or from the
 * server through the model when the cache is incomplete. It keeps a local cart (shopCarData) and
 * turns taps, barcode scans and dialog results into cart entries, sending each newly added entry
 * to the server trolley. It also builds and submits the order. View updates mostly go through a
 * Handler whose message codes trigger refreshes. The lists handed to the view (showData,
 * tempShowData, shopCarData, downData, shiJiaGoods) are shared with it and mostly changed in
 * place. The expected order is intentData, which fetches the server trolley, then initData.
 * isSearch decides whether the view sees search results or the current category.
 */
package net.meldarix.app.shop.ordertask.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Channel;
import net.meldarix.app.shop.entity.Flavor;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.entity.Inventory;
import net.meldarix.app.shop.entity.LeastGood;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.PackageTag;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.fragment.CustomGoodFragment;
import net.meldarix.app.shop.fragment.FlavorFragmentDialog;
import net.meldarix.app.shop.fragment.JinLiangFragmentDialog;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.OrderContract;
import net.meldarix.app.shop.ordertask.model.OrderModel;
import net.meldarix.app.shop.requestCollection.RequestCollection;
import net.meldarix.app.shop.requestCollection.beans.ConfirmTrolleyBean;
import net.meldarix.app.shop.requestCollection.beans.OidRequestBean;
import net.meldarix.app.shop.requestCollection.beans.SetOrderTrolleyBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;
import net.meldarix.app.shop.requestCollection.response.Trolley.Goods;
import net.meldarix.app.shop.requestCollection.response.Trolley.OrderConfirm;
import net.meldarix.app.shop.requestCollection.response.Trolley.PackageList;
import net.meldarix.app.shop.requestCollection.response.Trolley.Packages;
import net.meldarix.app.shop.service.DatabaseManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPresenter implements OrderContract.Presenter {
    private final int STATUS_WAIT_OK = 1;

    private final int MESSAGE_REFRESH_SHOWADAPTER = 1;  //刷新显示的页面
    private final int MESSAGE_REFRESH_ORDERNUM_PRICE = 22;  //刷新底部的价格
    private final int MESSAGE_DIALOG_SHOW = 3;  //显示加载框
    private final int MESSAGE_DIALOG_DISMISS = 4;//不显示加载框
    private final int MESSAGE_REFRESH_FIRST_ADAPTER = 5;//数据改变刷新商品类别 (保证右边商品显示跟左边同步)
    private final int MESSAGE_UPDATA_GOOD = 6;  //更新商品表数据
    private String showCategoryType="0";//0:分类显示   1：打通显示

    private List<Category> firstCuisineList =new ArrayList<>();//左边按顺序显示的类别数据

    private List<Category> secondCuisineList =new ArrayList<>();//中间按顺序显示的类别数据

    private List<Good> showData = new ArrayList<>();    //最右边显示的根据类别按顺序显示的全部的商品


    private List<Good> shopCarData = new ArrayList<>(); //购物车数据
    /**
     * Keyed by good id. dealWithLocalData rebuilds it from the confirmed part of the server
     * trolley response. Values are clones of displayed goods whose orderNum holds the server
     * quantity.
     */
    public  Map<Integer,Good> orderedData = new HashMap<>();     //已点商品数据
    /**
     * Keyed by good id. Rebuilt by dealWithLocalData from the unconfirmed baskets of the trolley
     * response, with the same clone-and-count scheme as orderedData.
     */
    public  Map<Integer,Good> unOrderedData = new HashMap<>();   //未点商品数据
    /**
     * Scratch map built by setLocalOrderedData: id to a zeroed clone of each displayed non-package
     * good and each spec child. dealWithLocalData accumulates server quantities into these clones.
     */
    public  Map<Integer,Good> localOrderedData = new HashMap<>(); //本地商品数据

    /**
     * Set by verticalCategoryClick. loadLocalData keeps showing this category after a data reload
     * in mode "1" if it still exists.
     */
    private Category selectCategory;//当前选择的左侧类别

    /**
     * Same role as localOrderedData, but for displayed packages, so a package and a single good
     * sharing an id do not overwrite each other.
     */
    public Map<Integer,Good> localOrderedPackageData = new HashMap<>();   //本地套餐数据

    private List<Good> downData = new ArrayList<>(); //退菜

    private List<Good> tempShowData = new ArrayList<>();    //搜索商品的数据

    private List<Good> shiJiaGoods = new ArrayList<>();  //时价商品

    /**
     * Category id to the goods shown for that category. initData and loadLocalData refill it from
     * the cache; the server path in initData replaces the whole object.
     */
    private SparseArray<List<Good>> allGoodDataByCategory = new SparseArray<>();//最右边显示的商品数据

    /**
     * Source of the must-order rules used by judgeMustGood. Read in the constructor and re-read by
     * loadLocalData.
     */
    private Channel mChannel;
    /**
     * Null in fast login mode. initData (outside fast and industry mode), commitOrder and the
     * non-fast submit path dereference it.
     */
    public Table table;
    /**
     * Regenerated from the current time on each initData call; commitOrder sends it with the order
     * request.
     */
    private String orderToken;  //下单token
    public String jumpToPrepaidOid; //快速模式下单成功之后返回的订单号

    private Reserve mReserve;   //预定订单

    public String mOid = "";    //快速点单使用

    /**
     * removeView sets this to null. Many callbacks check it first, so results that arrive after
     * the screen detaches skip view calls.
     */
    private OrderContract.View mOrderView;
    private OrderContract.Model mOrderModel;

    private boolean isAddOrder; //是否是给原本存在的订单号中追加菜品

    private boolean isSearch;   //是不是商品搜索

    private StringBuilder mRemarkSB = new StringBuilder("");    //订单备注
    /**
     * Last trolley response parsed in getShoppingCar. It stays null until that request returns
     * data. orderGoodDataChange shows zeros and submitOrder refuses to run while it is null.
     */
    private GetOrderTrolleyResponseBean responseBean;

    /**
     * Reads the channel once here; loadLocalData reads it again when local data changes.
     * showCategoryType "1" selects the flattened list of all categories, any other value the
     * first-level list.
     */
    public OrderPresenter(OrderContract.View view,String showCategoryType) {

        mChannel = UserInfoManager.getInstance().getChannel();
        mOrderView = view;

        mOrderModel = new OrderModel();

        isSearch = false;
        this.showCategoryType=showCategoryType;
    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates the presenter. Messages sent from model callbacks are therefore handled on that
     * thread, one after another. Each case checks mOrderView again because removeView may clear it
     * between sending and handling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_SHOWADAPTER:   //刷新所有订单商品

                    if (mOrderView != null) {
                        // isSearch picks what the view receives: search results in tempShowData,
                        // or the current category in showData. The same choice is repeated
                        // wherever the adapter is refreshed.
                        if (!isSearch)
                            mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                        else
                            mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
                    }
                    break;
                case MESSAGE_REFRESH_ORDERNUM_PRICE: //刷新底部商品总价格
                    if (mOrderView != null) {
                        // Recomputes totals and the submit button state from the current cart, the
                        // trolley response and the must-order rules.
                        orderGoodDataChange();
                    }
                    break;
                case MESSAGE_DIALOG_SHOW:
                    if (mOrderView != null) {
                        mOrderView.showLoadDialog(R.string.load_title);
                    }
                    break;
                case MESSAGE_DIALOG_DISMISS:
                    if (mOrderView != null) {
                        mOrderView.dismissLoadDialog();
                    }
                    break;
                case MESSAGE_REFRESH_FIRST_ADAPTER:
                    if (mOrderView != null) {
                        mOrderView.refreshFirstCategoryAdapter(firstCuisineList, shopCarData);
                        mOrderView.refreshFirstCategorySelect();
                    }
                    break;

                case MESSAGE_UPDATA_GOOD:   //重新加载本地商品数据
                    // Runs the full cache reload on the handler's thread; brocastDataChange queues
                    // this message.
                    loadLocalData();
                    break;
            }
        }
    };

    /**
     * 设置就餐人数
     * @param intent
     */
    @Override
    public void setTablePerson(Intent intent) {
        // With no table, as in fast mode, the person count from the intent is dropped.
        if(table!=null){
            table.setTableprenson(intent.getStringExtra("personNum"));
        }
    }

    /**
     * Clears the lists in place, so references the view already holds see them empty. The maps and
     * allGoodDataByCategory are not touched here.
     */
    private void clearList() {
        firstCuisineList.clear();
        secondCuisineList.clear();
        showData.clear();
        shopCarData.clear();
        downData.clear();
        tempShowData.clear();
        shiJiaGoods.clear();
    }

    /**
     * 获取页面传入的数据
     */
    @Override
    public void intentData(Intent intent) {
        // Fast mode has no table or reservation. isAddOrder later picks the add-to-existing-order
        // endpoint with mOid in commitOrder.
        if(UserInfoManager.getInstance().isFastLoginMode()){
            mOid = intent.getStringExtra("mOid");
            isAddOrder = intent.getBooleanExtra("isAddOrder",false);
        }else{
            table = (Table) intent.getSerializableExtra("table");
            mReserve = (Reserve) intent.getSerializableExtra("reserve");
            mOid = intent.getStringExtra("mOid");
        }

        // Fetches the server trolley once the order identity is known. Its response later drives
        // the totals and the ordered and unordered maps.
        getShoppingCar();
    }

    @Override
    public void initData() {
        clearList();
        long currentTime = System.currentTimeMillis();
        // A new token on every initData call; commitOrder sends it as "orderToken" with the
        // submission.
        orderToken = CommonUtil.getRandomMD5("" + currentTime);
        // The order id comes from mOid in fast mode or when the shop info's industry flag is set,
        // and otherwise from the table, so table must be non-null in that case. The callback
        // queues refreshes, then stores the remark that came back.
        mOrderModel.sendOrderDetail(new OrderContract.Model.OrderDetailListener() {
            @Override
            public void dataCallBack(String remark) {
                // 加载订单详情数据后显示
                handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
                handler.sendEmptyMessage(MESSAGE_REFRESH_ORDERNUM_PRICE);
                setOrderRemark(remark);
            }
        }, (UserInfoManager.getInstance().isFastLoginMode() || UserInfoManager.getInstance().getmShopInfo().getIndustry())?mOid:table.getOid(), 0, shopCarData, downData);

        // Goods carried by a reservation go straight into the cart, with no trolley request for
        // them here.
        if (mReserve != null) {
            if (mReserve.getGoodList() != null) {

                shopCarData.addAll(mReserve.getGoodList());
            }
        }

        // A table with status 1 pulls extra goods into the cart asynchronously. The callback
        // refreshes the adapter and totals again once they arrive.
        if (table != null && table.getStatus() == 1) { //微信订单
            mOrderModel.getWechatOrder(new OrderContract.Model.WeChatDetailListener() {
                @Override
                public void dataCallBack(List<Good> list) {
                    shopCarData.addAll(list);
                    handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
                    handler.sendEmptyMessage(MESSAGE_REFRESH_ORDERNUM_PRICE);
                }
            }, table);
        }

        mOrderView.setSecondCategory(View.GONE);
        allGoodDataByCategory.clear();
        //获取所有的商品数据
        SparseArray<List<Good>> allGoodDataByCategory1 = DatabaseManager.getInstance().getAllGoodDataByCategory();
        for (int i = 0; allGoodDataByCategory1!=null&&i < allGoodDataByCategory1.size(); i++) {
            allGoodDataByCategory.put(allGoodDataByCategory1.keyAt(i), allGoodDataByCategory1.get(allGoodDataByCategory1.keyAt(i)));
        }

        firstCuisineList.clear();
        // "1" means all categories shown in one flattened column; otherwise only the first-level
        // categories are used.
        if("1".equals(showCategoryType)){
            firstCuisineList.addAll(DatabaseManager.getInstance().getAllCuisineList());
        }else{
            firstCuisineList.addAll(DatabaseManager.getInstance().getFirstCuisineList());
        }
        // Data is fetched from the server when the cache has no goods, no categories, or nothing
        // for the first category. A first category with no entry at all also counts as nothing.
        if(allGoodDataByCategory.size()==0||firstCuisineList.size()==0||allGoodDataByCategory.get(firstCuisineList.get(0).getId())==null||(allGoodDataByCategory.get(firstCuisineList.get(0).getId()).size()==0)){
            // The loading dialog goes up before the asynchronous fetch. The callback sends the
            // matching dismiss message whether or not categories came back.
            handler.sendEmptyMessage(MESSAGE_DIALOG_SHOW);
            CommonUtil.debug("4--", "==========点单页面更新弹框显示==========");
            // 获取商品、分类数据
            mOrderModel.getBaseData(showCategoryType,new OrderContract.Model.OnBaseDataCallBack() {
                @Override
                public void onEnd(List<Category> update, SparseArray<List<Good>> downGoodlist) {
                    // Both fields are replaced with the model's objects rather than filled in
                    // place. MESSAGE_REFRESH_FIRST_ADAPTER then passes the new category list to
                    // the view.
                    firstCuisineList=update;
                    allGoodDataByCategory=downGoodlist;
                    // 刷新分类显示第一个分类的商品
                    if (showData != null && firstCuisineList != null && firstCuisineList.size() > 0) {
                        showData.clear();
                        if (allGoodDataByCategory.get(firstCuisineList.get(0).getId()) != null) {
                            showData.addAll(allGoodDataByCategory.get(firstCuisineList.get(0).getId()));
                        }
                        handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
                        handler.sendEmptyMessage(MESSAGE_REFRESH_ORDERNUM_PRICE);
                        handler.sendEmptyMessage(MESSAGE_REFRESH_FIRST_ADAPTER);
                    }

                    handler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);
                    CommonUtil.debug("4--", "==========点单页面更新弹框消失==========");
                    // Saves the fetched goods and categories to the cache, so the next initData
                    // can take the local branch. In mode "1" the category list is flattened by
                    // initAllCuisineList before it is saved.
                    DatabaseManager.getInstance().setAllGoodDataByCategory(allGoodDataByCategory);
                    if("1".equals(showCategoryType)){
                        initAllCuisineList();
                        DatabaseManager.getInstance().setAllCuisineList(firstCuisineList);
                    }else {
                        DatabaseManager.getInstance().setFirstCuisineList(firstCuisineList);
                    }
                }
            });
        }else{
            // Cache hit: shows the first category's goods with no network call and no loading
            // dialog.
            if (showData != null && firstCuisineList != null && firstCuisineList.size() > 0) {
                showData.clear();
                if (allGoodDataByCategory.get(firstCuisineList.get(0).getId()) != null) {
                    showData.addAll(allGoodDataByCategory.get(firstCuisineList.get(0).getId()));
                }
                handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
                handler.sendEmptyMessage(MESSAGE_REFRESH_ORDERNUM_PRICE);
                handler.sendEmptyMessage(MESSAGE_REFRESH_FIRST_ADAPTER);
            }

        }
    }

    /**
     * 插入各种子分类
     */
    private void initAllCuisineList() {
        // Flattens firstCuisineList in place. Each category is followed directly by its
        // sub-categories when its type is 1 or 2. Example: [A(type 1: A1, A2), B(type 0)] becomes
        // [A, A1, A2, B]. Only one level is expanded, and an empty or null list is left untouched.
        List<Category> subCuisineList=new ArrayList<>();
        if (firstCuisineList!= null&&firstCuisineList.size()>0) {
            for (Category category : firstCuisineList) {
                subCuisineList.add(category);
                if(category.getType()==1||category.getType()==2){
                    if (category.getCategories()!=null){
                        subCuisineList.addAll(category.getCategories());
                    }
                }
            }
            firstCuisineList.clear();
            firstCuisineList.addAll(subCuisineList);
        }
    }


    /**
     * 从本地数据库加载结构数据
     */
    private void loadLocalData() {
        // Refreshes the channel first, so the must-order check triggered below uses the latest
        // rules.
        mChannel = UserInfoManager.getInstance().getChannel();
        handler.sendEmptyMessage(MESSAGE_DIALOG_SHOW);
        // 初始化数据
        mOrderView.setSecondCategory(View.GONE);
        // 先清除
        allGoodDataByCategory.clear();
        SparseArray<List<Good>> allGoodDataByCategory1 = DatabaseManager.getInstance().getAllGoodDataByCategory();
        for (int i = 0; allGoodDataByCategory1!=null&&i < allGoodDataByCategory1.size(); i++) {
            allGoodDataByCategory.put(allGoodDataByCategory1.keyAt(i), allGoodDataByCategory1.get(allGoodDataByCategory1.keyAt(i)));
        }

        firstCuisineList.clear();
        if("1".equals(showCategoryType)){
            firstCuisineList.addAll(DatabaseManager.getInstance().getAllCuisineList());
        }else {
            if(DatabaseManager.getInstance().getFirstCuisineList()!=null)
            firstCuisineList.addAll(DatabaseManager.getInstance().getFirstCuisineList());
        }
        // Cart entries are checked against the fresh cache before the display list is rebuilt.
        // Entries whose goods no longer exist are removed, and prices and names are refreshed.
        refreshShopCarGoodData();
        // 获取有商品的分类的商品
        // 更新展示数据

        if (firstCuisineList != null && firstCuisineList.size() > 0) {
            showData.clear();
            // Mode "0" resets the display to the first category. Otherwise the previously selected
            // vertical category is kept if an entry with its id is still in the new list, else the
            // first category is shown.
            if ("0".equals(showCategoryType)) {
                if (allGoodDataByCategory != null&&allGoodDataByCategory.get(firstCuisineList.get(0).getId()) != null)
                    showData.addAll(allGoodDataByCategory.get(firstCuisineList.get(0).getId()));
            } else {
                boolean isOldShow = false;
                for (Category category : firstCuisineList) {
                    if (selectCategory != null && category != null && category.getId() == selectCategory.getId()) {
                        isOldShow = true;
                    }
                }
                if (selectCategory != null && isOldShow) {
                    if (allGoodDataByCategory != null&&allGoodDataByCategory.get(selectCategory.getId()) != null)
                        showData.addAll(allGoodDataByCategory.get(selectCategory.getId()));
                } else {
                    if (allGoodDataByCategory != null&&allGoodDataByCategory.get(firstCuisineList.get(0).getId()) != null)
                        showData.addAll(allGoodDataByCategory.get(firstCuisineList.get(0).getId()));
                }
            }
            // Totals are refreshed only when categories exist; with an empty list, showData is
            // simply emptied.
            handler.sendEmptyMessage(MESSAGE_REFRESH_ORDERNUM_PRICE);
        } else {
            showData.clear();
        }

        // Category, goods and dialog messages are queued in this order and handled in the same
        // order on the handler's thread.
        handler.sendEmptyMessage(MESSAGE_REFRESH_FIRST_ADAPTER);
        handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
        handler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);
    }

    /**
     * 更新购物车中的商品数据
     */
    private void refreshShopCarGoodData() {
        // Looks up each cart entry in the cache. Entries with no match are collected and removed
        // after the loop, because removing inside a for-each over the same list throws
        // ConcurrentModificationException. Totals are recomputed only when the cart was non-empty.
        if (shopCarData != null && shopCarData.size() > 0) {
            List<Good> unexitGood = new ArrayList<>();
            Good temp = null;
            for (Good shopCarGood : shopCarData) {
                temp = getGoodFromCache(shopCarGood);
                if (temp == null) {
                    // 商品信息没有 - 从购物车移除
                    unexitGood.add(shopCarGood);
                }
                // For a package, the package itself is synced, then every good inside every tag is
                // synced against its database row. Packages outside types 1 and 2 also get each
                // tag's goodNum reset to the size of its goods list.
                if (shopCarGood.getIsPackage() == 1) {
                    synchronizeGoodData(temp, shopCarGood);
                    if (shopCarGood.getType() == 1 || shopCarGood.getType() == 2) {
                        for (PackageTag packageTag : shopCarGood.getPackageTagList()) {
                            for (Good good1 : packageTag.getGoodList()) {
                                Good temp1 = SQLManager.getInstance().queryGoodBygid(good1.getId());
                                synchronizeGoodData(temp1, good1);
                            }
                        }
                    } else {
                        for (PackageTag packageTag : shopCarGood.getPackageTagList()) {
                            packageTag.setGoodNum(packageTag.getGoodList().size());
                            for (Good good1 : packageTag.getGoodList()) {
                                Good temp1 = SQLManager.getInstance().queryGoodBygid(good1.getId());
                                synchronizeGoodData(temp1, good1);
                            }
                        }
                    }

                } else {
                    synchronizeGoodData(temp, shopCarGood);
                }
            }
            shopCarData.removeAll(unexitGood);
            orderGoodDataChange();
        }
    }

    /**
     * Copies name, prices, special flag, flavor flag and flavor definitions from the source good
     * onto the cart entry, keeping the entry's own quantity and remark. A null source leaves the
     * entry unchanged. If the source is no longer a flavor good, the entry's selected flavors are
     * dropped first.
     */
    private void synchronizeGoodData(Good temp, Good shopCarGood) {
        if (temp == null) return;
        // 不是口味商品，把已选口味清除
        if (!temp.getIsFlavor()) {
            shopCarGood.setSelectFlavor(null);
        }
        shopCarGood.setIsFlavor(temp.getIsFlavor());
        shopCarGood.setGoodsName(temp.getGoodsName());
        shopCarGood.setPrice(temp.getPrice());
        shopCarGood.setSpecialPrice(temp.getSpecialPrice());
        shopCarGood.setIsSpecial(temp.getIsSpecial());
        shopCarGood.setFlavorList(temp.getFlavorList());
    }

    /**
     * Searches only the cached list stored under category key 0. A match needs the same id and the
     * same isPackage value, so a good and a package sharing an id stay distinct. A spec child
     * (isGroup 0, groupId > 0) is found through its parent's normsGoods. Example: cart good id 12
     * with groupId 5 matches cached parent 5 (isGroup 1), then its child 12. Returns null when
     * nothing matches or the list is absent.
     */
    private Good getGoodFromCache(Good good) {
        List<Good> allGood = DatabaseManager.getInstance().getAllGoodDataByCategory().get(0);
        for (int i = 0; allGood != null && i < allGood.size(); i++) {
            // 商品id和商品是否是套餐ID相同
            if ((good.getId() == allGood.get(i).getId()) && (good.getIsPackage() == allGood.get(i).getIsPackage())) {
                return allGood.get(i);
            } else if ((good.getIsGroup() == 0) && (good.getGroupId() > 0) && (allGood.get(i).getIsGroup() == 1) && (allGood.get(i).getId() == good.getGroupId())) {
                List<Good> normsGoods = allGood.get(i).getNormsGoods();
                for (int j = 0; normsGoods != null && j < normsGoods.size(); j++) {
                    if (good.getId() == normsGoods.get(j).getId() && (good.getIsPackage() == normsGoods.get(j).getIsPackage())) {
                        return normsGoods.get(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 当手动切换类别后刷新分类
     */
    @Override
    public void refreshVerticalCategoryAdapter() {
        handler.sendEmptyMessage(MESSAGE_REFRESH_FIRST_ADAPTER);
    }

    /**
     * 当订单商品数量变化后，需要刷新所有的地方
     */
    final void orderGoodDataChange() {
        // 通知UI刷新订单商品数量和价格
        mOrderView.setNumTotalView(getOrderNum(), getOrderPrice());
        //使用response之前要判断他是否为空
        if (responseBean == null) {
            // The values just set from getOrderNum and getOrderPrice are replaced at once. With no
            // trolley response the view shows zeros; otherwise it shows the server's unconfirmed
            // count and price.
            mOrderView.setNumTotalView(0d,0d);
        } else {
            mOrderView.setNumTotalView(Double.valueOf(responseBean.unconfirmedNum), Double.valueOf(responseBean.unconfirmedPrice));
        }

        // 有必点商品信息，判断订单是否可以提交
        judgeMustGood();
    }

    /**
     * Sets the submit button state. With no channel, or no must-order goods or packages,
     * submitting is allowed. If sub-level lists exist, the count check runs only when one of those
     * sub-level goods or packages is in the returned-goods list (not fully returned) or in the
     * cart; otherwise submitting is allowed. Without sub-level lists the count check always runs.
     */
    private void judgeMustGood() {
        //判断是否设置下单前必点
        if (mChannel == null) {
            // 无必点信息，可以提交
            mOrderView.setSubmitStyle(true, "提交");
        } else {
            if ((mChannel.getMustGidList() != null && mChannel.getMustGidList().size() > 0)
                    || (mChannel.getMustPidList() != null && mChannel.getMustPidList().size() > 0)) {
                if ((mChannel.getMustSonGidList() != null && mChannel.getMustSonGidList().size() > 0)
                        || (mChannel.getMustSonPidList() != null && mChannel.getMustSonPidList().size() > 0)) {
                    //1.必点商品的下级商品,只要退菜或订单中有则判断必点数量
                    //2.必点商品的下级套餐,只要退菜或订单中有则判断必点数量
                    //都没有则提交可用
                    for (int k = 0; mChannel.getMustSonGidList() != null && k < mChannel.getMustSonGidList().size(); k++) {
                        // Rule ids are strings, so each good id is turned into a string with ""
                        // before comparing. The first loop matches single goods (isPackage 0); the
                        // next matches packages (isPackage 1).
                        String gid = mChannel.getMustSonGidList().get(k);
                        for(Good good :downData){
                            // An entry in downData counts as present only while its returned
                            // amount differs from its ordered amount.
                            if(good.getIsPackage()==0&&gid.equals(good.getId()+"")&&good.getReturnNum()!=good.getOrderNum()){
                                judgeMustGoodNum();
                                return;
                            }
                        }
                        for(Good good :shopCarData){
                            if(good.getIsPackage()==0&&gid.equals(good.getId()+"")){
                                judgeMustGoodNum();
                                return;
                            }
                        }
                    }
                    for (int k = 0; mChannel.getMustSonPidList() != null && k < mChannel.getMustSonPidList().size(); k++) {
                        String gid = mChannel.getMustSonPidList().get(k);
                        for(Good good :downData){
                            if(good.getIsPackage()==1&&gid.equals(good.getId()+"")&&good.getReturnNum()!=good.getOrderNum()){
                                judgeMustGoodNum();
                                return;
                            }
                        }
                        for(Good good :shopCarData){
                            if(good.getIsPackage()==1&&gid.equals(good.getId()+"")){
                                judgeMustGoodNum();
                                return;
                            }
                        }
                    }
                    mOrderView.setSubmitStyle(true, "提交");
                }else {
                    judgeMustGoodNum();
                }
            } else {
                // 无必点信息，可以提交
                mOrderView.setSubmitStyle(true, "提交");
            }
        }
    }

    /**
     * 判断必点商品的数量是否达到
     */
    private void judgeMustGoodNum() {
        // Sums the must-order quantities already ordered (downData, net of returns) and in the
        // cart, then compares the total with the channel's mustNum. Type 0 single goods add their
        // quantity; other types add 1 per entry, and ordered ones only if nothing was returned.
        // Example: mustNum 2, a must good ordered 3 and returned 2 gives 1, plus 1 in the cart
        // gives 2, so submitting is enabled.
        int mustGoodNum = 0;    // 必点商品数量
        for (int i = 0; mChannel.getMustGidList() != null && i < mChannel.getMustGidList().size(); i++) {
            String gid = mChannel.getMustGidList().get(i);
            for (Good good : downData) {
                if (good.getIsPackage() == 0 && gid.equals(good.getId() + "")) {
                    if (good.getType() == 0) {
                        mustGoodNum += good.getOrderNum() - good.getReturnNum();
                    } else {
                        mustGoodNum += (good.getReturnNum() == 0 ? 1 : 0);
                    }
                }
            }
            for (Good good : shopCarData) {
                if (good.getIsPackage() == 0 && gid.equals(good.getId() + "")) {
                    if (good.getType() == 0) {
                        mustGoodNum += good.getOrderNum();
                    } else {
                        mustGoodNum += 1;
                    }
                }
            }
        }



        // Must-order packages always add their quantity, net of returns for ordered ones, whatever
        // their type.
        for (int i = 0; mChannel.getMustPidList() != null && i < mChannel.getMustPidList().size(); i++) {
            String pid = mChannel.getMustPidList().get(i);
            for (Good good : downData) {
                if (good.getIsPackage() == 1 && pid.equals(good.getId() + "")) {
                    mustGoodNum += good.getOrderNum() - good.getReturnNum();
                }
            }
            for (Good good : shopCarData) {
                if (good.getIsPackage() == 1 && pid.equals(good.getId() + "")) {
                    mustGoodNum += good.getOrderNum();
                }
            }
        }

        // A total of zero gets a different message from a total that is short of mustNum.
        if (mustGoodNum < mChannel.getMustNum()) {
            // 必点商品数不足
            if (mustGoodNum == 0)
                mOrderView.setSubmitStyle(false, "下单前请选择必点商品");
            else
                mOrderView.setSubmitStyle(false, "请选择足够数量的必点商品");
        } else {
            mOrderView.setSubmitStyle(true, "提交");
        }
    }

    /**
     * 获取购物车中的商品数量
     *
     * @return
     */
    private double getOrderNum() {
        // Plain sum of orderNum over the cart, so weighed goods add their fractional weights and
        // packages count per package.
        double orderNum = 0;
        for (Good good : shopCarData) {
            orderNum += good.getOrderNum();
        }
        return orderNum;
    }

    /**
     * 获取当前购物车总价
     *
     * @return
     */
    private double getOrderPrice() {
        // Unit price is the special price when isSpecial is 1, replaced by a stored market price
        // from shiJiaGoods when one exists for the id. Type 0 flavor goods add the flavor
        // surcharge per unit; other types add it once. Example: price 10, surcharge 2, quantity 3
        // gives (10+2)*3=36 for type 0 and 10*3+2=32 for type 1.
        double orderPrice = 0f;
        for (Good good : shopCarData) {
            double price = good.getIsSpecial() == 1 ? good.getSpecialPrice() : good.getPrice();
            if (shiJiaGoods != null) {
                // If several stored market prices share an id, the last one in the list wins.
                for (Good good1 : shiJiaGoods) {
                    if (good1.getId() == good.getId()) {
                        price = good1.getPrice();
                    }
                }

            }
            if (good.getOdid() == 0) {
                if (good.getIsFlavor()) {
                    if (good.getType() == 0)
                        orderPrice += (price + getFlavorMoney(good)) * good.getOrderNum();
                    else
                        orderPrice += price * good.getOrderNum() + getFlavorMoney(good);
                } else {
                    orderPrice += price * good.getOrderNum();
                }
            } else {
                if (good.getIsFlavor()) {
                    if (good.getType() == 0)
                        orderPrice += (price + getFlavorMoney(good)) * good.getOrderNum();
                    else
                        orderPrice += price * good.getOrderNum() + getFlavorMoney(good);
                } else {
                    orderPrice += price * good.getOrderNum();
                }
            }
        }
        return orderPrice;
    }

    /**
     * 获取当前商品口味加价
     *
     * @param good
     * @return
     */
    private double getFlavorMoney(Good good) {
        // Adds the prices of items marked selected across all selected flavors; a null selection
        // costs 0. Unselected items are skipped, so lists not yet pruned by flavorFilter still
        // price correctly.
        double flavorPrice = 0;
        List<Flavor> flavors = good.getSelectFlavor();
        if (flavors == null)
            return 0;
        for (Flavor flavor : flavors) {
            for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                if (flavorItem.isSelected())
                    flavorPrice += flavorItem.getPrice();
            }
        }
        return flavorPrice;
    }

    /**
     * 根据订单数据校正当前显示页面的数据
     *
     * @param currentGoods  商品数据
     * @param orderedGoods  已点商品数据
     * @param unOrderedGoods 未点商品数据
     */
    @Override
    public synchronized void defaultShowData(List<Good> currentGoods, List<Good> orderedGoods, List<Good> unOrderedGoods) {
        // Recomputes the counts on the display goods. Every current good is reset to 0, then each
        // ordered good (in mode "0" only) and each unordered good adds its quantity to the
        // matching display good. Packages match packages by id, type 1 goods match type 1 goods,
        // and the rest match by id. A group parent (isGroup 1) collects the quantities of its
        // normsGoods. Example: parent 5 with children 12 and 13; ordered 12×2 and unordered 13×1
        // gives parent 5 a count of 3.
        if (currentGoods == null)
            return;
        for (Good good :currentGoods) {
            if (good!=null){
                good.setOrderNum(0);
            }
        }
        if (orderedGoods != null && "0".equals(showCategoryType)) {
            for (int i = 0; i < orderedGoods.size(); i++) {

                for (int j = 0; j < currentGoods.size(); j++) {
                    Good orderGood = orderedGoods.get(i);
                    Good currentGood = currentGoods.get(j);
                    // 如果是套餐需要比对ID
                    if (orderGood != null && orderGood.getIsPackage() == 1) {
                        if (currentGood == null || currentGood.getIsPackage() != 1) {
                        } else if (currentGood.getId() == orderGood.getId()) {
                            currentGood.setOrderNum(DoubleUtils.addDouble(currentGood.getOrderNum(), orderGood.getOrderNum()));
                        }
                    } else if ((orderGood != null) && (orderGood.getType() == 1)) {
                        // 现点
                        if (currentGood != null && currentGood.getType() == 1) {
                            if (orderGood.getId() == currentGood.getId()) {
                                currentGood.setOrderNum(DoubleUtils.addDouble(currentGood.getOrderNum(), orderGood.getOrderNum()));
                            }
                        }
                    } else {
                        if (currentGoods.get(j).getIsGroup() == 1 && currentGoods.get(j).getNormsGoods() != null) {
                            List<Good> goods = currentGoods.get(j).getNormsGoods();
                            for (Good good : goods) {
                                if ((orderGood != null) && (good.getId() == orderGood.getId())) {
                                    currentGoods.get(j).setOrderNum(DoubleUtils.addDouble(currentGoods.get(j).getOrderNum(), orderGood.getOrderNum()));
                                }
                            }
                        } else {
                            if (orderGood != null && orderGood.getId() == currentGoods.get(j).getId()) {
                                currentGoods.get(j).setOrderNum(DoubleUtils.addDouble(currentGoods.get(j).getOrderNum(), orderGood.getOrderNum()));
                            }
                        }
                    }
                }
            }
        }

        if (unOrderedGoods != null) {
            for (int i = 0; i < unOrderedGoods.size(); i++) {
                for (int j = 0; j < currentGoods.size(); j++) {
                    Good undone = currentGoods.get(j);
                    Good unOrderedGood = unOrderedGoods.get(i);
                    // 如果是套餐需要比对ID
                    if (unOrderedGood != null && unOrderedGood.getIsPackage() == 1) {
                        if (undone != null && undone.getIsPackage() == 1) {
                            if (unOrderedGood.getId() == undone.getId()) {
                                undone.setOrderNum(DoubleUtils.addDouble(unOrderedGood.getOrderNum(), undone.getOrderNum()));
                            }
                        }
                    } else if (undone != null && undone.getIsPackage() == 0) {
                        if (unOrderedGood != null && unOrderedGood.getType() == 1) {
                            if (undone != null && undone.getType() == 1) {
                                if (unOrderedGood.getId() == undone.getId()) {
                                    undone.setOrderNum(DoubleUtils.addDouble(unOrderedGood.getOrderNum(), undone.getOrderNum()));
                                }
                            }
                        } else {
                            if (undone.getIsGroup() == 1 && undone.getNormsGoods() != null) {
                                List<Good> goods = undone.getNormsGoods();
                                for (Good good : goods) {
                                    if (unOrderedGood != null && good.getId() == unOrderedGood.getId()) {
                                        undone.setOrderNum(DoubleUtils.addDouble(unOrderedGood.getOrderNum(), undone.getOrderNum()));
                                    }
                                }
                            } else {
                                if (unOrderedGood != null && unOrderedGood.getId() == undone.getId()) {
                                    undone.setOrderNum(DoubleUtils.addDouble(unOrderedGood.getOrderNum(), undone.getOrderNum()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 点击Adapter中的商品
     *
     * @param manager
     * @param view
     * @param good
     */
    @Override
    public void goodAdapterClick(FragmentManager manager, View view, Good good) {
        // Dispatches a tap. A type 2 single good opens the custom-good dialog. A plain type 0 good
        // opens the spec dialog when it is a group, otherwise adds one unit after a stock check,
        // going through the price dialog when isShiJia is 1. A plain type 1 good opens the
        // price/weight dialog. Flavor goods go through the spec, flavor or price dialog, or a
        // direct add. A type 0 package is added directly; other package types open the package
        // selection screen.
        if (good == null)
            return;
        if (good.getIsPackage() == 0) {
            if (good.getType() == 2) {
                // 自定义菜品
                CustomGoodFragment cGoodFragment = new CustomGoodFragment();
                Bundle bcBundle = new Bundle();
                //传送goodList
                bcBundle.putSerializable("good", good.clone());
                cGoodFragment.setArguments(bcBundle);

                cGoodFragment.show(manager, "");
                cGoodFragment.setAddCGoodListener(new CustomGoodFragment.AddCGoodListener() {
                    @Override
                    public void addCGood(Good customGood) {
                        // 自定义菜品价格未输入
                        if (customGood != null && customGood.getPrice() <= 0) {
                            // A price of zero or below is stored as exactly 0 before the entry
                            // joins the cart.
                            customGood.setPrice(0);
                        }

                        // 购物车新增自定义商品
                        shopCarData.add(customGood);
                        // 新增自定义菜要刷新购物车
                        addGood(customGood);

                        // 刷新当前商品
                        good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), customGood.getOrderNum()));
                        if (mOrderView != null) {
                            if (!isSearch)
                                mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                            else
                                mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    orderGoodDataChange();
                                }
                            }, 500);
                        }
                    }
                });

            } else if (!good.getIsFlavor() && good.getType() == 0) {
                // 加入购物车
                if ((good.getIsGroup() == 1) && (good.getNormsGoods() != null) && (good.getNormsGoods().size() > 0)) {
                    showFlavorDialog(manager, good, view);
                } else {
                    // The stock check counts what the cart already holds for this id across all
                    // entries, before the new unit is added.
                    if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                        // 如果点击数量大于库存，则弹出提示或不执行点击
                        CommonUtil.showToast("点击数量大于库存");
                        return;
                    }
                    // 判断是不是时价
                    if (good.getIsShiJia() == 1) {
                        showDialogShiJia(manager, good, 0);
                    } else {

                        if (mOrderView != null) {
                            // 商品飞入动画
                            mOrderView.startAnimation(view);
                        }

                        // The matching cart entry is looked up before the display count changes.
                        // The display good and the cart entry are separate objects, and each is
                        // raised by 1.
                        Good checkGood = isExistenceInShaopCar(good);
                        good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));

                        if (checkGood == null) {

                            // A new cart entry is a clone starting at 1, so the display good's
                            // running count does not carry into the cart. Only new entries are
                            // sent to the trolley here; a merged entry just changes locally.
                            Good goodClone = good.clone();
                            goodClone.setOrderNum(1);
                            shopCarData.add(goodClone);

                            // 刷新购物车内容
                            addGood(goodClone);
                        } else {
                            checkGood.setOrderNum(DoubleUtils.addDouble(checkGood.getOrderNum(), 1));

                        }

                    }
                }
                // This refresh also runs when a dialog was opened instead of adding, and the end
                // of the method refreshes once more.
                if (mOrderView != null) {
                    if (!isSearch)
                        mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                    else
                        mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            orderGoodDataChange();
                        }
                    }, 500);
                }
            } else if (!good.getIsFlavor() && good.getType() == 1) {
                // 称重商品
                showDialogShiJia(manager, good, 1);
            } else if ((good.getIsGroup() == 1) && (good.getNormsGoods() != null) && (good.getNormsGoods().size() > 0)) {
                showFlavorDialog(manager, good, view);
            } else {
                // 如果点击数量大于库存，则弹出提示或不执行点击
                if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                    CommonUtil.showToast("点击数量大于库存");
                    return;
                }
                if (isShowFlavor(good)) {
                    showFlavorDialog(manager, good, view);
                } else if (good.getType() == 1) {
                    // 称重商品
                    showDialogShiJia(manager, good, 1);
                } else if (good.getType() == 0 && good.getIsShiJia() == 0) {
                    //非时价，直接按照设定价格加入
                    Good checkGood = isExistenceInShaopCar(good);
                    good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));
                    if (checkGood == null) {
                        Good tempGood = good.clone();
                        tempGood.setOrderNum(1);
                        checkGood = tempGood;
                        // 商品不存在，新增至购物车
                        shopCarData.add(checkGood);
                    } else {
                        // 商品存在购物车
                        checkGood.setOrderNum(DoubleUtils.addDouble(checkGood.getOrderNum(), 1));
                    }
                    addGood(checkGood);

                    if (mOrderView != null) {
                        if (!isSearch)
                            mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                        else
                            mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
                        mOrderView.startAnimation(view);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                orderGoodDataChange();
                            }
                        }, 500);
                    }
                } else {
                    // 时价，执行时价逻辑
                    showDialogShiJia(manager, good, good.getType());
                }
            }
        } else {    //点击套餐
            if (good.getType() == 0) {
                // The tag list is loaded onto the displayed good itself, so isExistenceInShaopCar
                // can compare its tags with packages already in the cart.
                good.setPackageTagList(SQLManager.getInstance().queryPackageTagsBypackageId(good.getId()));
                // 正常套餐类型
                Good checkGood = isExistenceInShaopCar(good);
                good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));
                if (checkGood == null) {
                    checkGood = good.clone();
                    checkGood.setOrderNum(1);
                    checkGood.setPackageTagList(SQLManager.getInstance().queryPackageTagsBypackageId(checkGood.getId()));
                    // A new fixed package gets its own freshly queried tags. Each tag's goodNum is
                    // set to its goods count and each good's quantity to its maxNum. Example: a
                    // tag with two goods whose maxNum is 1 gets goodNum 2 and quantity 1 on each.
                    for (PackageTag packageTag : checkGood.getPackageTagList()) {
                        packageTag.setGoodNum(packageTag.getGoodList().size());
                        for (Good good1 : packageTag.getGoodList()) {
                            good1.setOrderNum(good1.getMaxNum());
                        }
                    }
                    //		调用服务器接口添加商品
                    shopCarData.add(checkGood);
                    addGood(checkGood);
                } else {
                    // 设置数量
                    checkGood.setOrderNum(DoubleUtils.addDouble(checkGood.getOrderNum(), 1));
                }
                if (mOrderView != null) {
                    mOrderView.startAnimation(view);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            orderGoodDataChange();
                        }
                    }, 500);
                }
            } else if (good.getType() == 1) {
                // 现点套餐
                if (mOrderView != null) {
                    // Package types other than 0 are finished on the selection screen;
                    // packageResultBack handles the chosen tags when it returns.
                    mOrderView.goToPackageSelectActivity(good.getId(), false);
                }
            } else {
                // 自定义套餐
                if (mOrderView != null) {
                    mOrderView.goToPackageSelectActivity(good.getId(), true);
                }
            }
        }
        if (mOrderView != null) {
            if (!isSearch)
                mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
            else
                mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
        }
    }

    /**
     * 从购物车移出商品
     *
     * @param good
     */
    @Override
    public void goodRemoveClick(Good good) {
        // Removes one unit from the last cart entry whose id matches the good, or for a group
        // good, matches any of its specs. An entry that drops to zero or below is removed. Only
        // the local cart changes here; no trolley request is sent.
        Good checkGood = null;
        // 从购物车中移除
        if (good.getIsGroup() == 0) {
            if (shopCarData != null && !shopCarData.isEmpty()) {
                for (Good temp : shopCarData) {
                    if (good.getId() == temp.getId()) {
                        checkGood = temp;
                    }
                }
                if (checkGood != null) {
                    checkGood.setOrderNum(DoubleUtils.subDouble(checkGood.getOrderNum(), 1));
                    if (checkGood.getOrderNum() <= 0) {
                        shopCarData.remove(checkGood);
                    }
                }
            }
        } else {
            if ((good.getNormsGoods() != null) && !good.getNormsGoods().isEmpty() && (shopCarData != null) && !shopCarData.isEmpty()) {
                for (Good normsGood : shopCarData) {
                    for (Good temp : good.getNormsGoods()) {
                        if (normsGood.getId() == temp.getId()) {
                            checkGood = normsGood;
                        }
                    }
                }
                if (checkGood != null) {
                    checkGood.setOrderNum(DoubleUtils.subDouble(checkGood.getOrderNum(), 1));
                    if (checkGood.getOrderNum() <= 0) {
                        shopCarData.remove(checkGood);
                    }
                }
            }
        }
        orderGoodDataChange();
        if (mOrderView != null) {
            if (!isSearch)
                mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
            else
                mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
        }
    }

    /**
     * 判断是不是需要显示弹框
     *
     * @param good
     * @return
     */
    private boolean isShowFlavor(Good good) {
        // Non-flavor goods get no dialog. Otherwise the global setting forces it on, and if that
        // is off, Flavor.flavorShow decides from the good's flavor list.
        boolean result = false;
        if (!good.getIsFlavor())
            return result;
        if (UserInfoManager.getInstance().isShowFlavor()) {
            result = true;
        } else {
            result = Flavor.flavorShow(good.getFlavorList());
        }
        return result;
    }

    /**
     * 判断是不是正在执行商品搜索
     *
     * @param isSearch
     */
    @Override
    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * 获取购物车中当前商品的数量
     *
     * @param id
     * @return
     */
    private double getShopCarOrderGoodNum(int id) {
        // Compares id only, so every cart entry with this id counts, whatever its flavors or kind.
        double num = 0;
        for (int i = 0; i < shopCarData.size(); i++) {
            if (id == shopCarData.get(i).getId()) {
                num += shopCarData.get(i).getOrderNum();
            }
        }
        return num;
    }

    /**
     * 判断购物车中是否存在当前的商品
     *
     * @param good
     * @return
     */
    public Good isExistenceInShaopCar(Good good) {
        // Finds the cart entry that a new unit should merge into. Plain goods match by id alone;
        // flavor goods also need an equal selected-flavor set (isEqualFlavor); packages are handed
        // to packageInShopCar. The first match wins; null means a new entry must be added.
        Good result = null;
        if (good.getIsPackage() == 0) {
            if (!good.getIsFlavor()) {
                // 不带口味
                for (int i = 0; i < shopCarData.size(); i++) {
                    if (good.getId() == shopCarData.get(i).getId()) {
                        result = shopCarData.get(i);
                        break;
                    }
                }
            } else {
                // 带口味
                for (int i = 0; i < shopCarData.size(); i++) {
                    if (good.getId() == shopCarData.get(i).getId() && isEqualFlavor(good.getSelectFlavor(), shopCarData.get(i).getSelectFlavor())) {
                        result = shopCarData.get(i);
                        break;
                    }
                }
            }
        } else {
            // 判断套餐是否存在
            result = packageInShopCar(good);
        }
        return result;
    }

    /**
     * 判断套餐信息是否存在购物车中
     *
     * @param good
     * @return
     */
    public Good packageInShopCar(Good good) {
        // A cart package matches when it has the same id and tag count, and every tag at the same
        // position has the same number of goods and passes equalGoodList. A goods-count mismatch
        // in any tag returns null at once, ending the search. Both packages need non-null tag
        // lists. Example: cart [plain, package 7 with tags of 2 and 3 goods] and an identical
        // package 7 gives classNum 2, equal to the tag count, so it matches.
        Good result = null;
        if (good.getIsPackage() == 1) {
            int classNum = 0;
            int goodNum = 0;
            for (Good pack : shopCarData) {
                if (pack.getIsPackage() == 1 && good.getId() == pack.getId()) {
                    // 判断套餐的数量是否相等
                    // 判断套餐内部的商品数量是否相等
                    if (pack.getPackageTagList().size() == good.getPackageTagList().size()) {
                        for (int j = 0; j < pack.getPackageTagList().size(); j++) {
                            List<PackageTag> p1 = pack.getPackageTagList();
                            List<PackageTag> p2 = good.getPackageTagList();
                            // 套餐类型商品数量
                            if (p1.get(j).getGoodList().size() != p2.get(j).getGoodList().size()) {
                                return result;
                            }
                            if (equalGoodList(p1.get(j).getGoodList(), p2.get(j).getGoodList())) {
                                classNum++;
                            }
                        }
                    } else {
                        // 套餐类别数量不同
                        classNum = 0;
                    }
                    if (classNum == pack.getPackageTagList().size()) {
                        result = pack;
                        break;
                    } else {
                        // 同一套餐的类别数量
                        classNum = 0;
                        goodNum = 0;
                    }

                } else {
                    // goodNum counts cart entries that are not this package. When it equals the
                    // cart size, no candidate was seen and the result stays null.
                    goodNum++;
                }
            }
            if (goodNum == shopCarData.size()) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 判断组合商品的值是否相等
     *
     * @param goods1
     * @param goods2
     * @return
     */
    public boolean equalGoodList(List<Good> goods1, List<Good> goods2) {
        // Counts pairs with equal id and orderNum, also requiring equal selected flavors when g1
        // is a flavor good, and returns true when the count equals goods1's size. Order does not
        // matter: [3×1, 4×2] against [4×2, 3×1] gives 2, so true. An empty goods1 returns true.
        int num = 0;
        for (Good g1 : goods1) {
            for (Good g2 : goods2) {
                if (g1.getId() == g2.getId() && g1.getOrderNum() == g2.getOrderNum()) {
                    if (g1.getIsFlavor()) {
                        if (isEqualFlavor(g1.getSelectFlavor(), g2.getSelectFlavor())) {
                            num++;
                        }
                    } else {
                        num++;
                    }
                }
            }
        }
        if (num == goods1.size())
            return true;
        return false;
    }

    /**
     * 口味是否相等
     *
     * @param f1
     * @param f2
     * @return
     */
    private boolean isEqualFlavor(List<Flavor> f1, List<Flavor> f2) {
        // Null equals only null. Otherwise every pair of flavors with the same id must have
        // matching item selections. A flavor present in only one list is not compared, so it does
        // not make the lists unequal.
        if (f1 == null && f2 == null)
            return true;
        else if (f1 == null && f2 != null)
            return false;
        else if (f1 != null && f2 == null)
            return false;
        for (Flavor flavor1 : f1) {
            for (Flavor flavor2 : f2) {
                if (flavor1.getId() == flavor2.getId()) {

                    if (!isEqualFlavorItem(flavor1.getSelectedItemList(), flavor2.getSelectedItemList())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断口味选项是否相同
     *
     * @param items1
     * @param items2
     * @return
     */
    private boolean isEqualFlavorItem(List<Flavor.FlavorItem> items1, List<Flavor.FlavorItem> items2) {
        // Items are paired by item name and must agree on isSelected. Items whose name appears in
        // only one list are not compared.
        if (items1 == null && items2 == null)
            return true;
        else if (items1 == null && items2 != null)
            return false;
        else if (items1 != null && items2 == null)
            return false;
        for (Flavor.FlavorItem item1 : items1) {
            for (Flavor.FlavorItem item2 : items2) {
                if (item1.getItemName().equals(item2.getItemName())) {

                    if (item1.isSelected() != item2.isSelected())
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * 购物车返回成功
     *
     * @param intent
     */
    @Override
    public void shopCarResultOK(Intent intent, boolean isTakeOrder) {
        // The cart becomes the list returned from the cart screen, a new object rather than the
        // old one refilled. The queued refresh messages pass it to the view. When isTakeOrder is
        // true, bookOrder runs on this new cart.
        String remark = intent.getStringExtra("orderRemark");
        setOrderRemark(remark);

        shopCarData = (List<Good>) (intent.getSerializableExtra("shopCarData"));
        // 刷新订单列表展示
        handler.sendEmptyMessage(MESSAGE_REFRESH_ORDERNUM_PRICE);
        handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
        if (isTakeOrder) {
            // 界面跳转下单
            bookOrder();
        }
    }

    private void setOrderRemark(String remark) {
        // Resets, then appends. StringBuilder.append writes the text "null" for a null argument.
        mRemarkSB.setLength(0);
        mRemarkSB.append(remark);
    }

    @Override
    public String getOrderRemark() {
        return  mRemarkSB.toString();
    }

    /**
     * 套餐选择完成并返回
     *
     * @param data
     */
    @Override
    public void packageResultBack(Intent data) {
        // Finds the displayed package by id (getGood), raises its display count, and builds a
        // clone carrying the chosen tags at quantity 1. Type 1 packages merge into an identical
        // cart package when packageInShopCar finds one; type 2 packages are added as new entries
        // priced by getCustomPackagePrice. If the package is not in showData, nothing is added,
        // but totals and the adapter still refresh.
        List<PackageTag> packageTagList = (List<PackageTag>) data.getSerializableExtra("packageTagList");
        int packageId = data.getIntExtra("packageId", 0);
        Good good = getGood(packageId);
        if (good != null) {
            // 刷新当前套餐全部的数据
            good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));

            Good good_temp = good.clone();
            good_temp.setPackageTagList(packageTagList);
            good_temp.setOrderNum(1);

            if (good_temp.getType() == 1) {
                //现点套餐
                Good packGood = packageInShopCar(good_temp);
                if (packGood == null) {
                    shopCarData.add(good_temp);
                    addGood(good_temp);
                } else {
                    packGood.setOrderNum(DoubleUtils.addDouble(packGood.getOrderNum(), 1));
                }
            } else if (good_temp.getType() == 2) {
                // 自定义套餐
                double price = getCustomPackagePrice(good_temp);
                good_temp.setPrice(price);
                shopCarData.add(good_temp);
                addGood(good_temp);
            }

        }
        if (mOrderView != null) {
            orderGoodDataChange();
            if (!isSearch)
                mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
            else
                mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
        }
    }

    /**
     * 获取自定义套餐的价格
     *
     * @param good
     * @return
     */
    private double getCustomPackagePrice(Good good) {
        // Sums each chosen good's unit price (special price when flagged) plus its flavor
        // surcharge, ignoring the goods' quantities. Example: goods at 8 and 12, the second with a
        // +1 flavor, give 21. Anything that is not a type 2 package prices at 0.
        double price = 0;
        if (good != null && good.getIsPackage() == 1 && good.getType() == 2) {
            if (good.getPackageTagList() != null) {
                for (PackageTag packageTag : good.getPackageTagList()) {
                    if (packageTag != null) {
                        for (Good temp : packageTag.getGoodList()) {
                            if (temp.getIsSpecial() == 1) {
                                price += temp.getSpecialPrice() + getFlavorMoney(temp);
                            } else {
                                price += temp.getPrice() + getFlavorMoney(temp);
                            }
                        }
                    }
                }
            }
            return price;
        } else {
            return 0;
        }
    }

    /**
     * Searches only packages in showData, not search results, and returns the first match or null.
     */
    private Good getGood(int id) {
        Good result = null;
        for (int i = 0; i < showData.size(); i++) {
            if (showData.get(i).getId() == id && showData.get(i).getIsPackage() == 1) {
                result = showData.get(i);
                return showData.get(i);
            }
        }
        return result;
    }

    /**
     * 打开扫描
     *
     * @param manager
     * @param data
     */
    @Override
    public void scanGoodInShopCar(FragmentManager manager, Intent data) {
        // A non-empty "goods" extra replaces the cart contents in place before the scanned code is
        // handled.
        String code = data.getStringExtra("result");

        if (data.hasExtra("goods")) {
            List<Good> goods = (List<Good>) data.getSerializableExtra("goods");
            if (goods != null && goods.size() > 0) {
                shopCarData.clear();
                shopCarData.addAll(goods);
            }
        }

        outInputAddGood(manager, code);
        if (mOrderView != null) {
            orderGoodDataChange();
        }
    }

    /**
     * 通过条形码获取商品
     *
     * @param manager
     * @param code
     */
    public void outInputAddGood(FragmentManager manager, String code) {
        // Tries the whole code as a barcode first; goods with status 1 are rejected with a toast.
        // Otherwise a code of 8 to 13 characters is read as a weighed barcode: the first 7
        // characters find the good, characters 7 to 11 give an integer weight, and the first 2
        // characters select a weighing rule whose weighType is the number of decimal places.
        // Example: weight digits "01250" with weighType 3 give orderNum 1250/10^3 = 1.25.
        Good good = SQLManager.getInstance().queryGoodByBarCode(code);
        if (good != null && good.getIsPackage() == 0) {
            if (good.getStatus() == 1) {
                CommonUtil.showToast(MyApplication.getContext(), "该商品已估清！！！");
                return;
            }
            noPackageGoodOrder(manager, good, false);
        } else if (code != null && code.length() > 7 && code.length() <= 13) {
            String firstcode = code.substring(0, 7);
            Good good_weight = SQLManager.getInstance().queryGoodByBarCode(firstcode);
            if (good_weight != null) {
                if (good_weight.getStatus() == 1) {
                    CommonUtil.showToast(MyApplication.getContext(), "该商品已估清！！！");
                    return;
                }
                CommonUtil.debug("1--", good_weight.toString());
                int weight = Integer.parseInt(code.substring(7, 12));
                String prefixcode = code.substring(0, 2);
                int weighType = SQLManager.getInstance().queryWeighGoods(prefixcode).getWeighType();
                double orderNum = (double) weight / Math.pow(10, weighType);
                good_weight.setOrderNum(orderNum);
                noPackageGoodOrder(manager, good_weight, true);
            } else {
                CommonUtil.showToast(MyApplication.getContext(), "未找到该商品");
            }
        } else {
            CommonUtil.showToast(MyApplication.getContext(), "未找到该商品");
        }


        if (mOrderView != null) {
            if (!isSearch)
                mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
            else
                mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);

        }
    }

    /**
     * 输入菜品点单
     *
     * @param good
     */
    private void noPackageGoodOrder(FragmentManager manager, Good good, boolean isWeight) {
        // Same dispatch as a tap, for scanned or typed goods, with no view to animate. isWeight is
        // true for weighed barcodes: the good already carries its weight as orderNum and is added
        // to the cart as it is.
        if (good.getType() == 2) {
            if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                CommonUtil.showToast(MyApplication.getContext(), "点击数量大于库存");
                return;
            }
            CustomGoodFragment cGoodFragment = new CustomGoodFragment();
            Bundle bcBundle = new Bundle();
            //传送goodList
            bcBundle.putSerializable("good", good.clone());
            cGoodFragment.setArguments(bcBundle);

            cGoodFragment.show(manager, "");
            cGoodFragment.setAddCGoodListener(new CustomGoodFragment.AddCGoodListener() {
                @Override
                public void addCGood(Good customGood) {
                    // 自定义菜品价格未输入
                    if (customGood != null && customGood.getPrice() <= 0) {
                        customGood.setPrice(0);
                    }

                    // 加入购物车
                    shopCarData.add(customGood);
                    addGood(customGood);

                    // 刷新当前商品
                    good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), customGood.getOrderNum()));

                    if (mOrderView != null) {
                        if (!isSearch)
                            mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                        else
                            mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                orderGoodDataChange();
                            }
                        }, 500);
                    }
                }
            });
        } else {
            if (!good.getIsFlavor() && (good.getType() == 0)) {
                // 加入购物车
                if ((good.getIsGroup() == 1) && (good.getNormsGoods() != null) && (good.getNormsGoods().size() > 0)) {
                    showFlavorDialog(manager, good, null);
                } else {
                    // 判断是否超出库存
                    if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                        CommonUtil.showToast(MyApplication.getContext(), "点击数量大于库存");
                        return;
                    }
                    // 判断是不是时价
                    if (good.getIsShiJia() == 1) {
                        showDialogShiJia(manager, good, 0);
                    } else {

                        Good good1 = good.clone();
                        good1.setOrderNum(1);
                        // 自增
                        good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));
                        // With an empty cart, a clone at quantity 1 is added. With a non-empty
                        // cart, the good object itself is appended and sent, carrying its running
                        // display count as orderNum.
                        if (shopCarData.size() <= 0) {
                            // 购物车中无，新增
                            shopCarData.add(good1);
                            // 商品购物车内容
                            addGood(good1);
                        } else {
                            // 购物车存在
                            shopCarData.add(good);
                            // 商品购物车内容
                            addGood(good);
                        }

                    }
                }
            } else {
                if ((good.getIsFlavor()) || good.getType() == 1) {
                    if ((good.getIsGroup() == 1) && (good.getNormsGoods() != null) && (good.getNormsGoods().size() > 0)) {
                        showFlavorDialog(manager, good, null);
                    } else {
                        // 如果点击数量大于库存，则弹出提示或不执行点击
                        if (Inventory.isOver(good, getShopCarOrderGoodNum(good.getId()))) {
                            CommonUtil.showToast(MyApplication.getContext(), "点击数量大于库存");
                            return;
                        }
                        if (isWeight) {
                            shopCarData.add(good);
                            addGood(good);
                            return;
                        }

                        // 判断口味选择是否开启
                        if (!UserInfoManager.getInstance().isShowFlavor()) {    //口味弹框未开启
                            if (good.getType() == 1) {  //称重商品
                                showFlavorDialog(manager, good, null);
                            } else {
                                Good temp = good.clone();
                                good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));
                                Good good1 = isShopCarGood(temp);
                                if (good1 == null) {
                                    temp.setOrderNum(1);
                                    // 购物车中无，新增
                                    shopCarData.add(temp);
                                    // 商品购物车内容
                                    addGood(temp);
                                } else {
                                    good1.setOrderNum(DoubleUtils.addDouble(good1.getOrderNum(), 1));
                                }
                            }
                        } else {
                            // 口味开启，显示口味弹框
                            showFlavorDialog(manager, good, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是不是购物车中的商品
     */
    public Good isShopCarGood(Good good) {
        // Type 1 goods never merge. Otherwise returns the first single, type 0 cart entry with the
        // same id and equal selected flavors.
        if (good.getType() == 1)
            return null;
        for (int i = 0; i < shopCarData.size(); i++) {
            if (shopCarData.get(i).getIsPackage() == 0 && good.getId() == shopCarData.get(i).getId()
                    && shopCarData.get(i).getType() == 0
                    && isEqualFlavor(good.getSelectFlavor(), shopCarData.get(i).getSelectFlavor())) {
                return shopCarData.get(i);
            }
        }
        return null;
    }

    private void showFlavorDialog(FragmentManager manager, Good good, View view) {
        // Works on a clone. For a spec group, each spec takes its stored market price if there is
        // one and a quantity of 1, and the dialog gets price 0. Otherwise the dialog gets the
        // good's price, or its stored market price, and the clone's quantity is set to 1.
        final Good sameGood = good.clone();
        double specialP;
        if (sameGood.getIsGroup() == 1) {   //多规格商品
            if (sameGood.getNormsGoods() != null) {
                for (Good good1 : sameGood.getNormsGoods()) {
                    //时价存在
                    for (Good good2 : shiJiaGoods) {
                        if (good2.getId() == good1.getId()) {
                            good1.setPrice(good2.getPrice());
                        }
                    }
                    good1.setOrderNum(1);
                }
            }
            specialP = 0;
        } else {
            specialP = sameGood.getPrice();
            for (Good good1 : shiJiaGoods) {
                if (good1.getId() == sameGood.getId()) {
                    specialP = good1.getPrice();
                }
            }
            sameGood.setOrderNum(1);
        }
        FlavorFragmentDialog dialog = new FlavorFragmentDialog();
        Bundle bundle = new Bundle();
        double price = specialP;
        bundle.putSerializable("good", sameGood);
        bundle.putInt("from", 0);   //订单页弹框
        bundle.putDouble("price",price);
        bundle.putSerializable("shiJiaGoods", (Serializable) shiJiaGoods);
        // The dialog receives the presenter's own cart and market-price lists, not copies made
        // here.
        bundle.putSerializable("shopCars", (Serializable) shopCarData);
        bundle.putBoolean("fromShopCar", false);    //不是从购物车进入
        dialog.show(manager, "");
        dialog.setArguments(bundle);
        dialog.setOnSubmitListener(new FlavorFragmentDialog.OnSubmitListener() {
            @Override
            public void onSubmit(List<Flavor> flavors, Good good1) {
                // A result with isShiJia 1 updates the stored price for its id, or is added to
                // shiJiaGoods, so later dialogs and totals use the new price.
                boolean isSJExit = false;
                //时价存在
                if (good1.getIsShiJia() == 1) {
                    for (int i = 0; i < shiJiaGoods.size(); i++) {
                        if (shiJiaGoods.get(i).getId() == good1.getId()) {
                            shiJiaGoods.get(i).setPrice(good1.getPrice());
                            isSJExit = true;
                        }
                    }
                    if (!isSJExit) {
                        shiJiaGoods.add(good1);
                    }
                }
                good1.setSelectFlavor(flavors);
                // The branch follows the tapped good's type, not the type of the dialog's result.
                if (good.getType() == 0) {
                    if (UserInfoManager.getInstance().isFastLoginMode()) {
                        List<Good> checkGoodList = isExistenceInShaopCarList(good1);
                        if (checkGoodList == null && checkGoodList.size() == 0) {
                            shopCarData.add(good1);
                            //商品进入购物车的时候刷新购物车接口
                            addGood(good1);
                        } else {
                            // In fast mode a result merges only into an unsent entry (odid 0) with
                            // the same market price. A good that is not market-priced never sets
                            // isFind, so it is added as a new entry.
                            boolean isFind = false;
                            for (Good checkGood1 : checkGoodList) {
                                if (checkGood1.getOdid() == 0) {
                                    //如果时价
                                    if (good1.getIsShiJia() == 1) {
                                        //如果时价金额一样
                                        if (checkGood1.getPrice() == good1.getPrice()) {
                                            isFind = true;
                                        }
                                    }
                                }
                            }
                            if (isFind) {
                                for (Good checkGood1 : checkGoodList) {
                                    if (good1.getIsShiJia() == 1) {
                                        //如果时价金额一样
                                        if (checkGood1.getPrice() == good1.getPrice()) {
                                            if (checkGood1.getOdid() == 0) {
                                                checkGood1.setOrderNum(DoubleUtils.addDouble(checkGood1.getOrderNum(), good1.getOrderNum()));
                                            }
                                        }
                                    }
                                }
                            } else {
                                shopCarData.add(good1);
                                //商品进入购物车的时候刷新购物车接口
                                addGood(good1);
                            }
                        }
                    } else {
                        // Outside fast mode the result merges through isExistenceInShaopCar by
                        // adding its quantity; only a new entry is sent with addGood.
                        Good checkGood = isExistenceInShaopCar(good1);
                        if (checkGood == null) {
                            shopCarData.add(good1);
                            //商品进入购物车的时候刷新购物车接口
                            addGood(good1);
                        } else {
                            checkGood.setOrderNum(DoubleUtils.addDouble(checkGood.getOrderNum(), good1.getOrderNum()));
                        }
                    }
                } else {
                    shopCarData.add(good1);
                    addGood(good1);
                }
                if (mOrderView != null) {
                    orderGoodDataChange();
                }

                if (mOrderView != null) {
                    if (!isSearch)
                        mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                    else
                        mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);

                }
            }
        });
    }

    /**
     * type goes to the dialog: 0 from the market-price paths, 1 for weighed goods, or the good's
     * own type from the flavor path. The opening price is the special or regular price, replaced
     * by a stored market price for the same id.
     */
    private void showDialogShiJia(FragmentManager manager, Good good, int type) {
        if (shiJiaGoods == null)
            shiJiaGoods = new ArrayList<>();
        double specialP = good.getIsSpecial() == 1 ? good.getSpecialPrice() : good.getPrice();
        for (Good good1 : shiJiaGoods) {
            if (good1.getId() == good.getId()) {
                specialP = good1.getPrice();
            }
        }
        final Good temp = good.clone();
        temp.setOrderNum(1);
        JinLiangFragmentDialog dialog = new JinLiangFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("good", temp);
        bundle.putInt("type", type);
        bundle.putSerializable("shiJiaGoods", (Serializable) shiJiaGoods);
        bundle.putDouble("price", specialP);
        dialog.show(manager, "");
        dialog.setArguments(bundle);
        dialog.setOnSubmitListener(new JinLiangFragmentDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Good good1) {

                if (good1 == null)
                    return;

                boolean isSJExit = false;
                //时价存在
                if (good1.getIsShiJia() == 1) {
                    for (int i = 0; i < shiJiaGoods.size(); i++) {
                        if (shiJiaGoods.get(i).getId() == good1.getId()) {
                            shiJiaGoods.get(i).setPrice(good1.getPrice());
                            isSJExit = true;
                        }
                    }
                    if (!isSJExit) {
                        shiJiaGoods.add(good1);
                    }

                }
                // Type 0 adds or merges the dialog result. Any other type appends the result as
                // its own entry and raises the display count by its quantity, which for weighed
                // goods is the weight.
                if (type == 0) {    //记时收费
                    if (UserInfoManager.getInstance().isFastLoginMode()) {
                        // In fast mode the display good is raised by 1 before the lookup, and
                        // merging matches unsent entries by the display good's price.
                        good.setOrderNum(good.getOrderNum()+1);
                        List<Good> checkGoodList = isExistenceInShaopCarList(good);
                        if (checkGoodList == null && checkGoodList.size() == 0) {
                            Good checkGood = good.clone();
                            checkGood.setOrderNum(good1.getOrderNum());
                            shopCarData.add(checkGood);
                            //商品进入购物车的时候刷新购物车接口
                            addGood(checkGood);
                        } else {
                            boolean isFind = false;
                            for (Good checkGood1 : checkGoodList) {
                                if (checkGood1.getOdid() == 0) {
                                    //如果时价
                                    if (good.getIsShiJia() == 1) {
                                        //如果时价金额一样
                                        if (checkGood1.getPrice() == good.getPrice()) {
                                            isFind = true;
                                        }
                                    }
                                }
                            }
                            if (isFind) {
                                for (Good checkGood1 : checkGoodList) {
                                    if (good.getIsShiJia() == 1) {
                                        //如果时价金额一样
                                        if (checkGood1.getPrice() == good.getPrice()) {
                                            if (checkGood1.getOdid() == 0) {
                                                checkGood1.setOrderNum(DoubleUtils.addDouble(checkGood1.getOrderNum(), good1.getOrderNum()));
                                            }
                                        }
                                    }
                                }
                            } else {
                                Good checkGood = good.clone();
                                checkGood.setOrderNum(good1.getOrderNum());
                                shopCarData.add(checkGood);
                                //商品进入购物车的时候刷新购物车接口
                                addGood(checkGood);
                            }
                        }
                    } else {
                        // Outside fast mode the dialog's quantity is added to a matching entry or
                        // becomes a new clone, and addGood is called on that entry either way.
                        Good checkGood = isExistenceInShaopCar(good);
                        good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), 1));
                        if (checkGood == null) {
                            checkGood = good.clone();
                            checkGood.setOrderNum(good1.getOrderNum());
                            shopCarData.add(checkGood);
                        } else {
                            checkGood.setOrderNum(DoubleUtils.addDouble(checkGood.getOrderNum(), good1.getOrderNum()));
                        }
                        addGood(checkGood);
                    }
                } else {
                    good.setOrderNum(DoubleUtils.addDouble(good.getOrderNum(), good1.getOrderNum()));
                    shopCarData.add(good1);
                    addGood(good1);
                }

                if (mOrderView != null) {
                    if (!isSearch)
                        mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                    else
                        mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
                    orderGoodDataChange();
                }

            }
        });
    }

    /**
     * Uses the same matching as isExistenceInShaopCar but collects every match instead of the
     * first. For a package it returns a list holding just the given good. It never returns null.
     */
    public List<Good> isExistenceInShaopCarList(Good good) {
        List<Good> checkGood = new ArrayList<>();
        if (good.getIsPackage() == 0) {
            if (!good.getIsFlavor()) {
                // 不带口味
                for (int i = 0; i < shopCarData.size(); i++) {
                    if (good.getId() == shopCarData.get(i).getId()) {
                        checkGood.add(shopCarData.get(i));
                    }
                }
            } else {
                // 带口味
                for (int i = 0; i < shopCarData.size(); i++) {
                    if (good.getId() == shopCarData.get(i).getId() && isEqualFlavor(good.getSelectFlavor(), shopCarData.get(i).getSelectFlavor())) {
                        checkGood.add(shopCarData.get(i));
                    }
                }
            }
        } else {
            checkGood.add(good);
        }
        return checkGood;
    }

    /**
     * 进入购物车
     */
    @Override
    public void shopCarClick() {
        // An empty or null cart shows a toast instead of opening the cart screen.
        if (shopCarData != null && shopCarData.size() > 0) {
            if (mOrderView != null) {
                mOrderView.goToShopCarActivity(shopCarData, shiJiaGoods, downData);
            }
        } else {
            CommonUtil.showToast(R.string.empty_shopcar);
        }
    }


    /**
     * 模糊搜索出商品
     *
     * @param value
     */
    @Override
    public synchronized void searchGood(String value) {
        // The query and the adapter refresh run on a pool thread rather than through the handler.
        // A null or empty query fills the search list with the current category's goods.
        if (mOrderView != null) {
            ThreadPoolManager.executeSignalTask(new Runnable() {
                @Override
                public void run() {
                    tempShowData.clear();
                    if (value != null && value.length() > 0) {
                        tempShowData.addAll(SQLManager.getInstance().querylikeGoodsByName(value));
                    } else {
                        tempShowData.addAll(showData);
                    }
                    if (!isSearch)
                        mOrderView.refreshGoodAdapter(showData, shiJiaGoods, downData, shopCarData);
                    else
                        mOrderView.refreshGoodAdapter(tempShowData, shiJiaGoods, downData, shopCarData);
                }
            });

        }
    }

    /**
     * 二级目录Item点击
     *
     * @param position
     */
    @Override
    public void secondCategoryClick(int position) {

        // Only an upper bound is checked here. A sub-category with no entry in the map shows
        // nothing.
        if (secondCuisineList != null && position<secondCuisineList.size()) {
            Category secondCategory = secondCuisineList.get(position);
            showData.clear();
            // A sub-category with no entry in the map shows no goods.
            if (allGoodDataByCategory.get(secondCategory.getId()) != null) {
                showData.addAll(allGoodDataByCategory.get(secondCategory.getId()));
            }
            handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
        }
    }

    /**
     * 一级目录Item点击
     *
     * @param position
     */
    @Override
    public void firstCategoryClick(int position) {
        // Rebuilds the sub-category list from the tapped category (types 1 and 2 carry
        // sub-categories) and shows that category's own goods. The second column appears only when
        // there are sub-categories.
        if (firstCuisineList != null && (firstCuisineList.size() != 0) && allGoodDataByCategory != null) {
            if (secondCuisineList == null) {
                secondCuisineList = new ArrayList<>();
            }
            secondCuisineList.clear();
            Category category = firstCuisineList.get(position);
            if (category.getType() == 1) {
                if (category.getCategories() != null) {
                    secondCuisineList.addAll(category.getCategories());
                }
            } else if (category.getType() == 2) {
                if (category.getCategories() != null) {
                    secondCuisineList.addAll(category.getCategories());
                }
            }
            if (showData == null) {
                showData = new ArrayList<>();
            }
            showData.clear();
            if (allGoodDataByCategory.get(category.getId()) != null) {
                showData.addAll(allGoodDataByCategory.get(category.getId()));
            }
            handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);

            if (secondCuisineList.size() > 0) {
                if (mOrderView != null) {
                    mOrderView.setSecondCategory(View.VISIBLE);
                    mOrderView.refreshSecondCategoryAdapter(secondCuisineList);
                }
            } else {
                if (mOrderView != null) {
                    mOrderView.setSecondCategory(View.GONE);
                }
            }
        }
    }

    /**
     * 竖向类别点击
     */
    @Override
    public void verticalCategoryClick(Category category) {
        if(category==null){
            return;
        }
        // Remembered so that loadLocalData can keep this category after a data reload in mode "1".
        selectCategory=category;
        if (showData == null) {
            showData = new ArrayList<>();
        }
        showData.clear();
        if (allGoodDataByCategory.get(category.getId()) != null) {
            showData.addAll(allGoodDataByCategory.get(category.getId()));
        }
        handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
    }

    /**
     * 快速点单时去扫一扫
     */
    @Override
    public void goToScanActivity() {
        if (mOrderView != null) {
            mOrderView.goToScanActivity(shopCarData);
        }
    }

    /**
     * 快速点单时去手动输入
     */
    @Override
    public void goToKeyBoardActivity() {
        if (mOrderView != null) {
            mOrderView.goToKeyBoardActivity(table);
        }
    }

    /**
     * 收到localdata broadcast信息
     */
    @Override
    public void brocastDataChange() {
        // Queued so that the reload runs on the handler's thread.
        handler.sendEmptyMessage(MESSAGE_UPDATA_GOOD);
    }

    /**
     * 商品搜索结束
     */
    @Override
    public void endSearchInit() {
        // Shows the second column again if the last first-level category had sub-categories, then
        // refreshes; isSearch must already be false for showData to be shown.
        if (secondCuisineList != null && secondCuisineList.size() > 0) {
            if (mOrderView != null) {
                mOrderView.setSecondCategory(View.VISIBLE);
            }
        }
        handler.sendEmptyMessage(MESSAGE_REFRESH_SHOWADAPTER);
    }

    @Override
    public void bookOrder() {
        // Needs a table unless in fast mode, and a non-empty cart. The model then fetches the
        // minimum-order rules, and the unmet ones, as strings from filtrateLeastGoods, go to
        // mOrderView.bookOrder.
        boolean isFast = UserInfoManager.getInstance().isFastLoginMode();
        if ((table == null) && (!isFast)) {
            CommonUtil.showToast(R.string.str_table_null);
            return;
        }
        if (shopCarData == null || shopCarData.size() <= 0) {
            CommonUtil.showToast(R.string.empty_shopcar);
            return;
        }

        if (mOrderModel != null) {
            mOrderModel.sendGoodLeastSet(new OrderContract.Model.GoodLeastSetCallBack() {
                @Override
                public void success(List<LeastGood> leastGoods) {
                    List<String> endGoods = filtrateLeastGoods(leastGoods);
                    mOrderView.bookOrder(endGoods);
                }
            });
        }
    }

    public void submitOrder() {
        // Confirms the server trolley identified by responseBean.oid instead of sending the cart
        // contents, so it depends on getShoppingCar having succeeded.
        if (responseBean==null){
            CommonUtil.showToast("订单获取失败");
            return;
        }
        ConfirmTrolleyBean confirmTrolleyBean = new ConfirmTrolleyBean();
        confirmTrolleyBean.oid = responseBean.oid;
        confirmTrolleyBean.basketType = UserInfoManager.getInstance().getBasketType();
        // channelId is "4" in fast mode and "1" otherwise, the same pairing commitOrder uses.
        confirmTrolleyBean.channelId=UserInfoManager.getInstance().isFastLoginMode()?"4":"1";
        confirmTrolleyBean.remark = "";
        confirmTrolleyBean.alone = "1";

        RequestCollection.ConfirmOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                // On success, normal mode closes the screen and fast mode opens the detail view
                // with no order object.
                if (code == 0) {
                    CommonUtil.showToast("订单提交成功");
                    //关闭当前订单界面
                    if (!UserInfoManager.getInstance().isFastLoginMode()) {
                        mOrderView.finishActivity();
                    }else{
                        mOrderView.goToFastDetail(null);
                    }
                } else {
                    CommonUtil.showToast(message);
                }
            }

            @Override
            public void back(JSONObject data, String message) {
                // In fast mode the oid returned by the server is kept in jumpToPrepaidOid.
                if (UserInfoManager.getInstance().isFastLoginMode()) {
                    if (data != null && data.has("oid")) {
                        try {
                            jumpToPrepaidOid = data.getString("oid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, confirmTrolleyBean);

    }

    @Override
    public void commitOrder() {
        // Builds the order JSON from the local cart, with single goods under "goods" and packages
        // under "package", and submits it through the model. A flavor-limit failure ends the whole
        // submission before any request; only package goods show a toast for it. Exceptions while
        // building or sending are caught and printed.
        boolean isFast = UserInfoManager.getInstance().isFastLoginMode();
        if ((table == null) && (!isFast)) {
            return; // 餐桌错误，则返回
        }

        try {
            JSONObject detail = new JSONObject(); // 总订单数据
            JSONArray goodDetail = new JSONArray();
            JSONArray packageJson = new JSONArray();
            // 遍历当前购物车数据
            for (int g = 0; g < shopCarData.size(); g++) {
                Good good = shopCarData.get(g);
                if (good.getIsPackage() == 0) {
                    // 单点商品
                    if (good != null) {
                        // Re-reads the good's flavor definitions from the database and marks an
                        // item selected when the cart entry has a same-named item selected. That
                        // full list then replaces the entry's selection, and flavorFilter later
                        // drops the unselected items.
                        Good temp = SQLManager.getInstance().queryGoodBygid(good.getId());
                        if (temp != null && temp.getFlavorList() != null) {
                            for (Flavor flavor : temp.getFlavorList()) {
                                if (flavor != null && flavor.getSelectedItemList() != null)
                                    for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                                        if (good.getSelectFlavor() != null)
                                            for (Flavor flavor1 : good.getSelectFlavor()) {
                                                if (flavor1 != null && flavor1.getSelectedItemList() != null) {
                                                    for (Flavor.FlavorItem flavorItem1 : flavor1.getSelectedItemList()) {
                                                        if (flavorItem.getItemName().equals(flavorItem1.getItemName()))
                                                            flavorItem.setSelected(flavorItem1.isSelected());
                                                    }
                                                }
                                            }
                                    }
                            }
                            good.setSelectFlavor(temp.getFlavorList());
                        }
                    }

                    if (Flavor.flavorNumOver(good, good.getSelectFlavor() == null ? good.getFlavorList() : good.getSelectFlavor()))
                        return;
                    JSONObject jsonObject = new JSONObject();
                    // Custom goods send "itemName", "itemPrice" and "cost". A price of zero or
                    // below is sent as the string "0.00".
                    if (good.getType() == 2) {
                        // 自定义菜品
                        jsonObject.put("itemName", good.getGoodsName());
                        if (good.getIsSpecial() == 1) {
                            if (good.getSpecialPrice() <= 0) {
                                jsonObject.put("itemPrice", "0.00");
                            } else {
                                jsonObject.put("itemPrice", good.getSpecialPrice());
                            }
                        } else {
                            if (good.getPrice() <= 0) {
                                jsonObject.put("itemPrice", "0.00");
                            } else {
                                jsonObject.put("itemPrice", good.getPrice());
                            }
                        }
                        jsonObject.put("cost", good.getCost());
                    } else {
                        // 正常商品
                        if (good.getIsSpecial() == 1) {
                            jsonObject.put("price", good.getSpecialPrice());
                        } else {
                            jsonObject.put("price", good.getPrice());
                        }

                        // 时价
                        if (good.getIsShiJia() == 1) {
                            if (isFast) {
                                // 快速登录模式
                                double groupPrice = good.getPrice();

                                for (Good good1 : shiJiaGoods) {
                                    if (good1.getId() == good.getId()) {
                                        groupPrice = good1.getPrice();
                                    }
                                }
                                jsonObject.put("price", groupPrice <= 0 ? "0.00" : groupPrice);
                            } else {
                                boolean isFind = false;
                                double groupPrice = good.getPrice();
                                for (Good good1 : shiJiaGoods) {
                                    if (good1.getId() == good.getId()) {
                                        groupPrice = good1.getPrice();
                                        isFind = true;
                                    }
                                }
                                if (isFind) {
                                    jsonObject.put("price", groupPrice <= 0 ? "0.00" : groupPrice);
                                }
                            }
                        }
                    }
                    jsonObject.put("gid", good.getId());
                    double waitNum = 0.00;
                    // waitNum is the full quantity when isCall is true, otherwise 0.
                    waitNum = good.isCall() ? good.getOrderNum() : 0.00;

                    jsonObject.put("waitNum", waitNum);
                    // 正常点单
                    jsonObject.put("num", good.getOrderNum());
                    jsonObject.put("remark", good.getGoodRemark());
                    // The selection's string form is parsed by the JSONArray constructor, so it
                    // must be JSON array text; a JSONException ends the submission in the catch
                    // below.
                    if (good.getSelectFlavor() != null) {
                        flavorFilter(good);
                        jsonObject.put("attr", new JSONArray(good.getSelectFlavor().toString()));
                    } else {
                        jsonObject.put("attr", new JSONArray());
                    }
                    goodDetail.put(jsonObject);
                } else {
                    // 套餐商品
                    JSONArray jsonArray = new JSONArray();
                    // Each package good gets the same flavor refresh from the database and carries
                    // its tag id as "packageTagId".
                    for (PackageTag packageTag : good.getPackageTagList()) {
                        for (Good good1 : packageTag.getGoodList()) {
                            if (good1 != null) {
                                Good temp = SQLManager.getInstance().queryGoodBygid(good1.getId());
                                if (temp != null && temp.getFlavorList() != null) {
                                    for (Flavor flavor : temp.getFlavorList()) {
                                        if (flavor != null && flavor.getSelectedItemList() != null) {
                                            for (Flavor.FlavorItem flavorItem : flavor.getSelectedItemList()) {
                                                if (good1.getSelectFlavor() != null) {
                                                    for (Flavor flavor1 : good1.getSelectFlavor()) {
                                                        for (Flavor.FlavorItem flavorItem1 : flavor1.getSelectedItemList()) {
                                                            if (flavorItem.getItemName().equals(flavorItem1.getItemName()))
                                                                flavorItem.setSelected(flavorItem1.isSelected());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (temp != null)
                                    good1.setSelectFlavor(temp.getFlavorList());
                            }
                            if (Flavor.flavorNumOver(good1, good1.getSelectFlavor() == null ? good1.getFlavorList() : good1.getSelectFlavor())) {
                                CommonUtil.showToast("套餐[" + good.getGoodsName() + "]下的商品-" + good1.getGoodsName() + "口味选择不合法！");
                                return;
                            }
                            JSONObject packageDetailClass = new JSONObject();
                            packageDetailClass.put("gid", good1.getId());
                            packageDetailClass.put("name", good1.getGoodsName());
                            packageDetailClass.put("num", good1.getOrderNum());
                            packageDetailClass.put("packageTagId", packageTag.getId());
                            packageDetailClass.put("type", good1.getType());

                            double packWaitNum = 0.00;

                            packWaitNum = good1.isCall() ? good1.getOrderNum() : 0.00;

                            packageDetailClass.put("waitNum", packWaitNum);

                            // 口味
                            if (good1.getSelectFlavor() != null) {
                                flavorFilter(good1);
                                packageDetailClass.put("attr", new JSONArray(good1.getSelectFlavor().toString()));
                            } else {
                                packageDetailClass.put("attr", new JSONArray());
                            }
                            jsonArray.put(packageDetailClass);
                        }
                    }
                    JSONObject pack = new JSONObject();
                    pack.put("packageId", good.getId());
                    pack.put("num", good.getOrderNum());
                    double waitNum = 0.00;
                    waitNum = good.isCall() ? good.getOrderNum() : 0.00;
                    pack.put("waitNum", waitNum);


                    pack.put("goods", jsonArray);
                    pack.put("remark", good.getGoodRemark());
                    packageJson.put(pack);
                }
            }
            // 生成新的订单详情
            detail.put("goods", goodDetail);
            detail.put("package", packageJson);

            // 修改UI状态
            handler.sendEmptyMessage(MESSAGE_DIALOG_SHOW);
            Log.d("1--", "提交订单" + detail.toString());
            // The submit button stays disabled until one of the callbacks turns it back on.
            mOrderView.setEnableSubmit(false);
            // 调用服务器接口提交订单
            if (!isFast) {
                // 正常下单
                String option = "";
                String oid = "";
                // With no reservation the order uses option "1" and the table's oid; with a
                // reservation, option "3" and the reservation's roid.
                if (mReserve == null) {
                    option = "1";
                    oid = table.getOid();
                } else {
                    //预定订单
                    option = "3";
                    oid = mReserve.getRoid();
                }
                    // A table with status 1 posts to a different path and sends an empty string in
                    // place of the tableId parameter. Parameters are "key=value" strings, with the
                    // detail JSON and the remark UTF-8 encoded.
                    mOrderModel.sendSubmitOrder(new OrderContract.Model.SubmitOrderListener() {
                    @Override
                    public void onSuccess(Order order) {
                        CommonUtil.showToast(R.string.str_submit_success);

                        if (mOrderView != null) {
                            mOrderView.finishActivity();
                            mOrderView.setEnableSubmit(true);
                        }
                        handler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);

                    }

                    @Override
                    public void onFail(List<Good> goodList, String errorInfo) {
                        if (mOrderView != null) {
                            mOrderView.setEnableSubmit(true);
                        }
                        CommonUtil.showToast(errorInfo);
                        handler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);
                    }
                },table.getStatus() == 1?"pos/order/wechatOrder":"pos/order/order", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid, "option=" + option,
                        table.getStatus() == 1?"":("tableId=" + table.getId()), "detail=" + CommonUtil.utf8Encode(detail.toString()), "orderToken=" + orderToken, "channelId=1","remark="+CommonUtil.utf8Encode(getOrderRemark()));
            } else {
                //默认预结单
                mOrderModel.sendSubmitOrder(new OrderContract.Model.SubmitOrderListener() {
                    @Override
                    public void onSuccess(Order order) {
                        handler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);
                        if (mOrderView != null) {
                            mOrderView.setEnableSubmit(true);
                        }
                        // Fast mode treats the result as successful only when the returned oid is
                        // longer than one character.
                        if (((order.getOid()) != null) && (order.getOid().length() > 1)) {
                            CommonUtil.showToast(R.string.str_submit_success);
                             if (mOrderView != null) {
                                 mOrderView.goToFastDetail(order);
                                 mOrderView.finishActivity();
                            }
                        } else {
                            CommonUtil.showToast(R.string.tv_submit_fail);
                        }

                    }

                    @Override
                    public void onFail(List<Good> goodList, String errorInfo) {
                        handler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);
                        if (mOrderView != null) {
                            mOrderView.setEnableSubmit(true);
                        }
                        // A list of failing goods returned by the server is shown in a dialog
                        // before the error toast.
                        if (goodList != null && goodList.size() > 0) {
                            if (mOrderView != null) {
                                mOrderView.ShowNoEnoughDialog(goodList);
                            }

                        }

                        // 下单失败
                        CommonUtil.showToast(errorInfo);
                    }
                }, isAddOrder ? "pos/prepay/addOrder":"pos/prepay/order", "shopId=" + UserInfoManager.getInstance().getShopId(),isAddOrder ? "oid=" + mOid:"", "detail=" + CommonUtil.utf8Encode(detail.toString()),"orderToken=" + orderToken,"channelId=4","remark="+CommonUtil.utf8Encode(getOrderRemark()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "name#num#type" strings for minimum-order rules the cart does not meet. Type 1 rules
     * sum the cart quantities of non-package entries with that id, leaving out entries that have
     * isGroup 1 and groupId 0, and report only when the good is present but short. Other rules
     * list comma-separated ids and add up the quantities of all listed goods, so 4×1 plus 9×1
     * against a minimum of 3 is short.
     */
    public List<String> filtrateLeastGoods(List<LeastGood> leastGoods) {
        List<String> leastGoodName = new ArrayList<>();
        if (leastGoods == null) return leastGoodName;
        if (leastGoods.size() == 0) return leastGoodName;
        for (LeastGood leastGood : leastGoods) {
            String gids = leastGood.getGid();
            int type = leastGood.getType();
            double shoppingCarGoodNum = 0;
            boolean exist = false;
            if (type == 1) {    //单品
                String name = "";
                for (Good good : shopCarData) {
                    if (gids.equals("" + good.getId()) && (good.getIsGroup() != 1 || good.getGroupId() != 0) && good.getIsPackage() != 1) {
                        shoppingCarGoodNum += good.getOrderNum();
                        name = good.getGoodsName();
                        exist = true;
                    }
                }
                if (exist && leastGood.getNum() > shoppingCarGoodNum) {
                    leastGoodName.add(name + "#" + leastGood.getNum() + "#" + leastGood.getType());
                }
            }else {//多品
                String[] goods = leastGood.getGid().split(",");
                if(goods != null && goods.length>0){
                    String name ="";
                    for(int i=0;i<goods.length;i++){
                        for (Good good : shopCarData) {
                            String gid = "" + good.getId();
                            // Matching cart goods are tagged with the rule id, so the loop below
                            // can move them.
                            if (goods[i].equals(gid) && (good.getIsGroup() != 1 || good.getGroupId() != 0) && good.getIsPackage() != 1) {
                                shoppingCarGoodNum += good.getOrderNum();
                                exist = true;
                                good.setLeastId(leastGood.getId());//设置最少点规则id
                            }
                        }
                        // Names come from the database rather than the cart. Each is prefixed with
                        // "、", and substring(1) later drops the leading one.
                        Good temp = SQLManager.getInstance().queryGoodBygid(Integer.parseInt(goods[i]));
                        if (temp != null) {
                            name += "、" + temp.getGoodsName();
                        }
                    }
                    // Entries tagged with this rule are moved to the end of the cart, keeping
                    // their relative order.
                    List<Good> shoppingCarMin = new ArrayList<>();//同一规则的商品 需要移动到购物车最底部
                    //将同一规则所有对象全部下移到最后,但不修改相对顺序
                    for (Good temp : shopCarData) {
                        int id = temp.getLeastId();
                        if(leastGood.getId() == id){
                            shoppingCarMin.add(temp);
                        }
                    }
                    shopCarData.removeAll(shoppingCarMin);
                    shopCarData.addAll(shoppingCarMin);
                    if (exist && leastGood.getNum() > shoppingCarGoodNum) {//判断该规则多品是否达到最少点数量
                        leastGoodName.add(name.substring(1) + "#" + leastGood.getNum() + "#" + leastGood.getType());
                    }
                }
            }
        }
        return leastGoodName;
    }

    /**
     * 滤除没有选中的口味
     */
    private void flavorFilter(Good good) {
        // Removes unselected items in place from each selected flavor's item list, which must be
        // non-null. Goods that are not flavor goods are left untouched.
        if (good != null && good.getIsFlavor() && good.getSelectFlavor() != null) {
            for (Flavor flavor : good.getSelectFlavor()) {
                Iterator<Flavor.FlavorItem> itemIterator = flavor.getSelectedItemList().iterator();
                while (itemIterator.hasNext()) {
                    Flavor.FlavorItem flavorItem = itemIterator.next();
                    if (!flavorItem.isSelected())
                        itemIterator.remove();//去掉没有选中的口味
                }
            }
        }
    }

    @Override
    public void removeView() {
        mOrderView = null;
    }

    @Override
    public void unregisterJPush() {
        if(mOrderModel != null){
            mOrderModel.unregisterJPush();
        }
    }

    @Override
    public void start() {

    }

    /**
     * 新增商品，更新购物车信息，只需要更新detail字段
     */
    private void addGood(Good good) {
        // Sends one cart entry to the server trolley with operateType "1". basketType is "2" in
        // fast mode and "1" otherwise, and the oid is mOid or the table's oid (empty if absent).
        // Nothing is sent when formatting returns null or throws. Only a failure reaches the user,
        // as a toast.
        SetOrderTrolleyBean bean = new SetOrderTrolleyBean();
        bean.basketType = UserInfoManager.getInstance().isFastLoginMode() ? "2" : "1";
        bean.operateType = "1";
        if (!UserInfoManager.getInstance().isFastLoginMode()) {
            bean.oid = table == null ? "" : table.getOid();
        } else {
            bean.oid = mOid == null ? "" : mOid;
        }

        try {
            JSONObject detail = formatGoodAndPackage(good);
            if (detail != null) {
                bean.detail = detail.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bean.detail == null) return;


        RequestCollection.SetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                if (code != 0) {
                    CommonUtil.showToast("添加失败" + message);
                }
            }

            @Override
            public void back(JSONObject data, String message) {
            }
        }, bean);
    }

    /**
     * Builds the same shape as one commitOrder entry, with these differences: custom goods use
     * "price" instead of "itemPrice", a "type" field is added, package goods carry no
     * packageTagId, packageId is a string, flavors are not re-read from the database, and "attr"
     * is left out when nothing is selected.
     */
    private JSONObject formatGoodAndPackage(Good good) throws JSONException {
        boolean isFast = UserInfoManager.getInstance().isFastLoginMode();
        int ispackage = good.getIsPackage();
        if (ispackage == 0) { //不是套餐
            // A single good that breaks its flavor limits returns null silently; a package good
            // shows a toast first.
            if (Flavor.flavorNumOver(good, good.getSelectFlavor() == null ? good.getFlavorList() : good.getSelectFlavor())) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            if (good.getType() == 2) {
                // 自定义菜品
                jsonObject.put("itemName", good.getGoodsName());
                if (good.getIsSpecial() == 1) {
                    if (good.getSpecialPrice() <= 0) {
                        jsonObject.put("price", "0.00");
                    } else {
                        jsonObject.put("price", good.getSpecialPrice());
                    }
                } else {
                    if (good.getPrice() <= 0) {
                        jsonObject.put("price", "0.00");
                    } else {
                        jsonObject.put("price", good.getPrice());
                    }
                }
                jsonObject.put("cost", good.getCost());
            } else {
                // 正常商品
                if (good.getIsSpecial() == 1) {
                    jsonObject.put("price", good.getSpecialPrice());
                } else {
                    jsonObject.put("price", good.getPrice());
                }

                // 时价
                if (good.getIsShiJia() == 1) {
                    if (isFast) {
                        // 快速登录模式
                        double groupPrice = good.getPrice();

                        for (Good good1 : shiJiaGoods) {
                            if (good1.getId() == good.getId()) {
                                groupPrice = good1.getPrice();
                            }
                        }
                        jsonObject.put("price", groupPrice <= 0 ? "0.00" : groupPrice);
                    } else {
                        boolean isFind = false;
                        double groupPrice = good.getPrice();
                        for (Good good1 : shiJiaGoods) {
                            if (good1.getId() == good.getId()) {
                                groupPrice = good1.getPrice();
                                isFind = true;
                            }
                        }
                        if (isFind) {
                            jsonObject.put("price", groupPrice <= 0 ? "0.00" : groupPrice);
                        }
                    }
                }
            }
            jsonObject.put("gid", good.getId());
            // 正常点单
            jsonObject.put("waitNum", good.isCall() ? good.getOrderNum() : 0.00);
            jsonObject.put("num", good.getOrderNum());
            jsonObject.put("remark", good.getGoodRemark());
            jsonObject.put("type", good.getType());
            if (good.getSelectFlavor() != null) {
                flavorFilter(good);
                // After filtering, flavors left with no items are removed from the good's own
                // selection, so the cart entry itself changes.
                if (!good.getSelectFlavor().isEmpty()) {
                    Iterator<Flavor> iterator = good.getSelectFlavor().iterator();
                    Flavor temp = null;
                    while (iterator.hasNext()) {
                        temp = iterator.next();
                        if (temp.getSelectedItemList() == null || temp.getSelectedItemList().isEmpty()) {
                            iterator.remove();
                        }
                    }
                    jsonObject.put("attr", new JSONArray(good.getSelectFlavor().toString()));
                }
            }
            return jsonObject;
        } else { //套餐

            JSONArray jsonArray = new JSONArray();
            for (PackageTag packageTag : good.getPackageTagList()) {
                for (Good good1 : packageTag.getGoodList()) {
                    //验证食物口味
                    if (Flavor.flavorNumOver(good1, good1.getSelectFlavor() == null ? good1.getFlavorList() : good1.getSelectFlavor())) {
                        CommonUtil.showToast("套餐[" + good.getGoodsName() + "]下的商品-" + good1.getGoodsName() + "口味选择不合法！");
                        return null;
                    }

                    JSONObject packageDetailClass = new JSONObject();
                    packageDetailClass.put("gid", good1.getId());
                    packageDetailClass.put("name", good1.getGoodsName());
                    packageDetailClass.put("num", good1.getOrderNum());
                    packageDetailClass.put("type", good1.getType());

                    double waitNum = 0.00;

                    waitNum = good1.isCall() ? good1.getOrderNum() : 0.00;

                    packageDetailClass.put("waitNum", waitNum);

                    // 口味
                    if (good1.getSelectFlavor() != null) {
                        flavorFilter(good1);
                        if (!good1.getSelectFlavor().isEmpty()) {
                            Iterator<Flavor> iterator = good1.getSelectFlavor().iterator();
                            Flavor temp = null;
                            while (iterator.hasNext()) {
                                temp = iterator.next();
                                if (temp.getSelectedItemList() == null || temp.getSelectedItemList().isEmpty()) {
                                    iterator.remove();
                                }
                            }
                            packageDetailClass.put("attr", new JSONArray(good1.getSelectFlavor().toString()));
                        }
                    }
                    jsonArray.put(packageDetailClass);
                }
            }
            JSONObject pack = new JSONObject();
            pack.put("packageId", String.valueOf(good.getId()));
            pack.put("num", good.getOrderNum());
            double waitNum = 0.00;
            waitNum = good.isCall() ? good.getOrderNum() : 0.00;
            pack.put("waitNum", waitNum);


            pack.put("goods", jsonArray);
            pack.put("remark", good.getGoodRemark());
            return pack;
        }
    }


    /**
     * back() parses the trolley response into responseBean, and updateUI with code 0 then
     * refreshes totals and rebuilds the ordered maps. dealWithLocalData reads responseBean, so it
     * depends on back() having stored it first.
     */
    public void getShoppingCar() {
        OidRequestBean bean = new OidRequestBean();
        if (UserInfoManager.getInstance().isFastLoginMode()) {
            bean.oid = mOid == null ? "" : mOid;
        } else {
            bean.oid = table == null ? "" : table.getOid();
        }
        // Uses the same basketType mapping as addGood, so this reads the basket that addGood
        // writes to.
        bean.basketType = UserInfoManager.getInstance().isFastLoginMode() ? "2" : "1";
        RequestCollection.GetOrderTrolley(new HttpCallBack() {
            @Override
            public void updateUI(int code, String message) {
                if (code == 0) {
                    //本地数据
                    orderGoodDataChange();
                    dealWithLocalData();
                }
            }

            @Override
            public void back(JSONObject data, String message) {
                if (data != null) {
                    Gson gson = new Gson();
                    responseBean = gson.fromJson(data.toString(), GetOrderTrolleyResponseBean.class);
                }
            }
        }, bean);
    }

    /**
     * Clears the local cart, then counts quantities per displayed good: confirmed goods go into
     * orderedData, unconfirmed basket goods into unOrderedData. Values are zeroed clones from
     * setLocalOrderedData, and a spec child's quantity is added to its group parent when the
     * parent is displayed. Example: parent 5 displayed, confirmed specs 12×2 and 13×1, gives
     * orderedData[5] a count of 3.
     */
    private void dealWithLocalData() {
        shopCarData.clear();
        if (responseBean.confirmed != null) {
            orderedData.clear();

            setLocalOrderedData();

            for (Goods goods : responseBean.confirmed.orderDetail.goods) {
                Good useGood = localOrderedData.get(Integer.valueOf(goods.gid));
                if (useGood != null) {
                    // 规格商品累计到主商品上
                    if ((useGood.getGroupId() != 0) && (localOrderedData.containsKey(useGood.getGroupId()))) {
                        useGood = localOrderedData.get(useGood.getGroupId());
                        useGood.setOrderNum(Double.valueOf(goods.itemNum) + useGood.getOrderNum());
                    } else {
                        useGood.setOrderNum(Double.valueOf(goods.itemNum) + useGood.getOrderNum());
                    }
                    orderedData.put(useGood.getId(), useGood);
                }
            }

            for (PackageList packageList : responseBean.confirmed.orderDetail.packageList) {
                if (packageList.packageBase.packageId != null && !packageList.packageBase.packageId.isEmpty()) {
                    Good tempGood = localOrderedPackageData.get(Integer.parseInt(packageList.packageBase.packageId));
                    if (tempGood != null) {
                        // Package counts are set from the server value rather than added to.
                        tempGood.setOrderNum(Double.valueOf(packageList.packageBase.itemNum));
                        orderedData.put(tempGood.getId(), tempGood);
                    }
                }
            }
        }

        if (responseBean.unconfirmed != null) {
            // Rebuilt again so unconfirmed counts start from 0 on fresh clones, separate from the
            // objects already in orderedData.
            setLocalOrderedData();
            unOrderedData.clear();
            for (OrderConfirm orderConfirm : responseBean.unconfirmed) {
                for (Goods goods : orderConfirm.basketDetail.goods) {
                    Good useGood = localOrderedData.get(Integer.valueOf(goods.gid));
                    if (useGood != null) {
                        // 规格商品累计到主商品上
                        if ((useGood.getGroupId() != 0) && (localOrderedData.containsKey(useGood.getGroupId()))) {
                            useGood = localOrderedData.get(useGood.getGroupId());
                            useGood.setOrderNum(Double.valueOf(goods.itemNum) + useGood.getOrderNum());

                        } else {
                            useGood.setOrderNum(Double.valueOf(goods.itemNum) + useGood.getOrderNum());
                        }
                        unOrderedData.put(useGood.getId(), useGood);
                    }
                }
                for (Packages packages : orderConfirm.basketDetail.packages) {
                    if (packages.packageBase.id != null && !packages.packageBase.id.isEmpty()) {
                        Good tempGood = localOrderedPackageData.get(Integer.parseInt(packages.packageBase.id));
                        if (tempGood != null) {
                            tempGood.setOrderNum(Double.valueOf(packages.packageBase.num));
                            unOrderedData.put(tempGood.getId(), tempGood);
                        }
                    }
                }

            }
        }
        if (mOrderView != null) {
            if (!isSearch)
                mOrderView.refreshOrderedData(showData, shiJiaGoods, downData, shopCarData);
            else
                mOrderView.refreshOrderedData(tempShowData, shiJiaGoods, downData, shopCarData);
        }
    }

    /**
     * Builds id-keyed clones of the displayed goods (the search list when searching), including
     * each group's spec children. The originals' orderNum are set to 0 before cloning, so the
     * display counts reset as a side effect. Packages go to localOrderedPackageData and everything
     * else to localOrderedData.
     */
    public void setLocalOrderedData() {
        List<Good> useDate = new ArrayList<>();
        if (!isSearch)
            useDate.addAll(showData);
        else
            useDate.addAll(tempShowData);
        localOrderedData.clear();
        localOrderedPackageData.clear();

        for (Good localGood : useDate) {
            if (localGood.getNormsGoods() != null) {
                for (Good normsGood : localGood.getNormsGoods()) {
                    normsGood.setOrderNum(0);
                    localOrderedData.put(normsGood.getId(), normsGood.clone());
                }
            }
            localGood.setOrderNum(0);
            if (localGood.getIsPackage() == 1) {
                localOrderedPackageData.put(localGood.getId(), localGood.clone());
            } else {
                localOrderedData.put(localGood.getId(), localGood.clone());
            }
        }
    }
}
