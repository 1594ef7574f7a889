/*
 * Builds a cache from the local database that maps each category id to its goods list, with key 0
 * holding the all-goods list. It then prunes categories whose cached list is empty and serves
 * category switches from that cache without querying again. getAllGoodData must fill
 * mGoodsSparseArray before removeEmptyCategories or getGoodsData use it. mGoodsData is one reused
 * list that each request clears and refills, so a list already handed to a callback changes on the
 * next request. It also applies server results for a single good to that object and to the
 * database, and posts group lock and unlock lists.
 */
package net.meldarix.app.shop.estimateclear;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.ThreadPoolManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimateClearModel implements EstimateClearContract.Model {

    private List<Category> mCategoryList;//分类
    private List<Good> mGoodsData;//查询结果数据
    private SparseArray<List<Good>> mGoodsSparseArray;
    /**
     * Written by the HTTP back callback and read by updateUI for the same request.
     */
    private boolean isGroupEstimateOk = false;

    @Override
    public void initData(@NonNull final CategoryAndGoodDataCall categoryAndGoodDataCall) {
        // Loading runs on a pool thread, and both callbacks are invoked from that worker thread.
        ThreadPoolManager.executeTask(new Runnable() {
            @Override
            public void run() {
                mCategoryList = SQLManager.getInstance().queryGroupCategories();
                // Goods must be cached before pruning, because removeEmptyCategories decides by
                // looking up each category's cached list.
                getAllGoodData();//获取全部商品
                removeEmptyCategories(mCategoryList);//移除空数据
                categoryAndGoodDataCall.GetCategoryData(mCategoryList);
                categoryAndGoodDataCall.getGoodData(mGoodsData);
            }
        });
    }

    /**
     * 删除空数据的递归代码
     */
    private synchronized void removeEmptyCategories(List<Category> categories) {
        if (null == categories) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);

            if (null != category && null != mGoodsSparseArray.get(category.getId()) && mGoodsSparseArray.get(category.getId()).size() == 0) {
                categories.remove(category);
                // Stepping back re-checks index i, which now holds the element that followed the
                // removed one. For [A(empty), B]: A is removed at i=0, i becomes -1, and the loop
                // increment checks B at 0.
                i--;
            } else if (null != category){
                removeEmptyCategories(category.getCategories());
            }
        }
    }

    @Override
    public void setCategory4GetGoodData(Category category, @NonNull GoodsDataCall goodsDataCall) {
        getGoodsData(false, category);
        goodsDataCall.getGoodsData(mGoodsData);
    }

    @Override
    public void setEstimateClearJson(boolean isSendEstimateClear, boolean isEstimateClear, JSONObject jsonObject, Good good,
                                     @NonNull IsSuccessEstimateClearCall callback) {
        // A response with no "data" key returns without calling the callback at all. A "data"
        // value that cannot be read as a boolean leaves isSuccess false and reports failure.
        if (null == jsonObject || !jsonObject.has("data")) {
            return;
        }
        boolean isSuccess = false;
        try {
            isSuccess = jsonObject.getBoolean("data");
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.debug("123===", "\u4f30\u6e05\u6570\u636e\u8f6c\u6362\u5f02\u5e38----\u300b " + e.toString());
        }
        if (!isSuccess) {
            callback.isSuccessEstimateClear(false);
            return;
        }

        // On success, the good's status becomes 1 when marking sold out and 0 otherwise. The same
        // value is written to the database, with isEstimateClear passed through unchanged.
        if (isSendEstimateClear) {
            good.setStatus(1);
            SQLManager.getInstance().updateGood(isEstimateClear, good.getId(), 1);
            callback.isSuccessEstimateClear(true);
        } else {
            good.setStatus(0);
            SQLManager.getInstance().updateGood(isEstimateClear, good.getId(), 0);
            callback.isSuccessEstimateClear(true);
        }
    }

    /**
     * 一次性获取所有数据，以及其它所需数据
     */
    private synchronized void getAllGoodData() {
        // A non-empty check: an empty category list returns early, leaving the cache and
        // mGoodsData as they were. A null list still clears the cache, and it then yields an empty
        // mGoodsData.
        if (null != mCategoryList && mCategoryList.size() <= 0) {
            CommonUtil.debug("123===", "\u4f30\u6e05\u754c\u9762----\u5206\u7c7b\u6570\u636e\u957f\u5ea6\u4e3a0");
            return;
        }
        if (null == mGoodsSparseArray) {
            mGoodsSparseArray = new SparseArray<>();
        }
        mGoodsSparseArray.clear();
        // 遍历一级分类
        if (null != mCategoryList) {
            for (Category category : mCategoryList) {
                CommonUtil.debug("123===", "\u83b7\u53d6\u5168\u90e8\u6570\u636e---> " + category.getName() + " --- " + category.getId());
                List<Good> list = new ArrayList<>();
                // Id 0 is the all-goods category. The whole goods table is stored under key 0, and
                // the continue skips the put at the end of the loop.
                if (category.getId() == 0) {//全部商品分类----->获取所有商品数据
                    mGoodsSparseArray.put(0, SQLManager.getInstance().queryGoodsAll());
                    continue;

                } else if (category.getType() == 1) {//普通分类----->获取普通商品数据
                    // For an ordinary category, the first-level entry gets goods queried by the
                    // first-level category itself, and each sub-category gets its own entry.
                    list.addAll(SQLManager.getInstance().queryGoodsByFirstCategory(category));
                    //加载二级分类数据
                    if (null != category.getCategories()) {
                        for (Category category1 : category.getCategories()) {
                            mGoodsSparseArray.put(category1.getId(), SQLManager.getInstance().queryGoodsByFirstCategory(category1));
                        }
                    }
                } else if (category.getType() == 2) {//套餐分类----->获取套餐数据
                    // For a package category, the first-level entry is the concatenation of all
                    // its sub-categories' package lists. Each sub-category also keeps its own
                    // list.
                    if (null != category.getCategories()) {
                        for (Category category1 : category.getCategories()) {
                            List<Good> goodList = SQLManager.getInstance().queryPackageForGoodsBytype(category1.getPackageType());
                            list.addAll(goodList);
                            mGoodsSparseArray.put(category1.getId(), goodList);
                        }
                    }

                    // 没有对应的分类类型，打印提示
                } else {
                    CommonUtil.debug("123===", "\u4f30\u6e05\u754c\u9762----\u6ca1\u6709\u8be5\u5206\u7c7b\u7c7b\u578b "+ category.getType() + " --- " + category.getName() + "-->" + category.getId());
                }
                // An unknown type still stores an empty list here, so removeEmptyCategories prunes
                // that category later.
                mGoodsSparseArray.put(category.getId(), list);
            }
        }
        // Seeds mGoodsData with the all-goods list for the first display.
        getGoodsData(true, null);
    }

    /**
     * 根据分类获取商品数据
     */
    private synchronized void getGoodsData(boolean isFirst, Category category) {
        // With an empty category list this returns before clearing, so mGoodsData keeps its
        // previous contents.
        if (null != mCategoryList && mCategoryList.size() <= 0) {
            return;
        }
        if (null == mGoodsData) {
            mGoodsData = new ArrayList<>();
        }
        mGoodsData.clear();
        if (isFirst) {
            List<Good> list = mGoodsSparseArray.get(0);
            if (null != list) {
                mGoodsData.addAll(list);
            }
        } else if (category.getType() == 0) {
            List<Good> list = mGoodsSparseArray.get(0);
            if (null != list) {
                mGoodsData.addAll(list);
            }

        } else if (category.getType() == 1) {
            List<Good> list = mGoodsSparseArray.get(category.getId());
            if (null != list) {
                mGoodsData.addAll(list);
            }
        } else if (category.getType() == 2) {
            List<Good> list = mGoodsSparseArray.get(category.getId());
            if (null != list) {
                mGoodsData.addAll(list);
            }
        } else {
            CommonUtil.debug("123===", "\u4f30\u6e05\u754c\u9762----\u5206\u7c7b\u6ca1\u6709\u8be5type\u7c7b\u578b--->" + category.getType());
        }
    }

    @Override
    public void httpGroupEstimateClear(String lockIds, String unlockIds, final GroupEstimateClearCall groupEstimateClearCall) {
        // Either list being null ends the call without a request and without any callback.
        if (null == lockIds || null == unlockIds) {
            return;
        }
        isGroupEstimateOk = false;
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String method) {
                // isGroupEstimateOk is reset as each call starts, also for a call whose back() is
                // skipped (no network, timeout), so it reflects only the latest call.
                if (isGroupEstimateOk) {
                    groupEstimateClearCall.groupEstimate();//网络更新数据成功，更新前端数据
                } else if (null != method && method.length() > 0){
                    groupEstimateClearCall.hintMessage(method);
                }
            }

            @Override
            public void back(JSONObject response, String msg) {
                // A missing or unreadable "data" value leaves the flag false, so updateUI reports
                // the message instead of calling groupEstimate.
                if (null != response && response.has("data")) {
                    try {
                        isGroupEstimateOk = response.getBoolean("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "shop/goods/lockByGroup", "shopId=" + UserInfoManager.getInstance().getShopId(), "lock=" + lockIds, "unlock=" + unlockIds);
    }
}
