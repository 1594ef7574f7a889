/*
 * Drives the estimate-clear screen. It loads categories and goods through EstimateClearModel and
 * narrows the goods by category click or search text. It also sends lock or unlock requests for
 * single goods and for the members of a group good. Every result goes back to a weakly held view
 * through callbacks such as getPresenterCate and getPresenterGoodData. mGoodList keeps the last
 * goods shown so setSearchMethod can filter it. mCategoryList, mClickCate and mPosition together
 * decide whether a second-level category row is reported. removeView drops the view reference, the
 * model and the handler.
 */
package net.meldarix.app.shop.estimateclear;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class EstimateClearPresenter implements EstimateClearContract.Presenter {
    /**
     * Read with get(), which returns null once the view has been collected, so a closed screen is
     * not kept alive by the presenter.
     */
    private WeakReference<EstimateClearContract.View> mEstimateClearView;
    private EstimateClearModel mEstimateClearModel;
    /**
     * Last goods list delivered to the view; setSearchMethod filters this list instead of asking
     * the model again.
     */
    private List<Good> mGoodList;
    private List<Category> mCategoryList;
    /**
     * Built with the no-argument Handler constructor, so posted runnables run on the Looper of the
     * thread that created the presenter; start uses it to hand model replies over to that thread.
     */
    private MyHandler mMyHandler;
    //点击分类（父或者子）
    private int mClickCate = EstimateClearPresenter.ONE_CATE;
    //点击分类在父分类的位置
    private int mPosition = 0;
    //网络请求数 0为全部请求完
    private int mNetCount = 0;
    //父或者子标识
    public static final int ONE_CATE = 1;
    public static final int TWO_CATE = 2;

    public EstimateClearPresenter(EstimateClearContract.View view) {
        mEstimateClearModel = new EstimateClearModel();
        mEstimateClearView = new WeakReference<>(view);
        mMyHandler = new MyHandler();
    }

    @Override
    public void start() {
        // The view is read once here and captured, so both replies below report to the view that
        // was present when start was called.
        final EstimateClearContract.View view = mEstimateClearView.get();
        //网络请求数+1
        mNetCount += 1;
        if (view != null) {
            view.showLoadDialog(R.string.loading_data);
        }
        //加载分类和商品数据
        mEstimateClearModel.initData(new EstimateClearContract.Model.CategoryAndGoodDataCall() {
            @Override
            public void GetCategoryData(final List<Category> categoryList) {
                // Stored on the calling thread before anything is posted, so getGoodData can read
                // it straight away to decide whether sub-categories exist.
                mCategoryList = categoryList;
                if (mMyHandler != null) {
                    mMyHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //网络请求数-1
                            mNetCount -= 1;
                            // Categories reach the view only when no request is still counted;
                            // start adds one and only this reply subtracts it.
                            if (view != null && mNetCount == 0) {
                               view.getPresenterCate(categoryList);
                            }
                        }
                    });
                }
            }

            @Override
            public void getGoodData(final List<Good> goodList) {
                //是否有二级分类的标识
                boolean isHasTwoCategory = false;
                // Sub-categories are flagged only when a top-level category is selected and
                // mPosition is inside the list. For example, mPosition 2 with three categories
                // checks the third category's getCategories() for null.
                if (mClickCate == ONE_CATE && mCategoryList != null && mCategoryList.size() > mPosition) {
                    if (mCategoryList.size() > 0 && mCategoryList.get(mPosition).getCategories() != null) {
                        if (mCategoryList.size() > 0) {
                            isHasTwoCategory = true;
                        }
                    }
                }
                // Copied into a final local so the posted Runnable can capture it.
                final boolean finalIsHasTwoCategory = isHasTwoCategory;
                mGoodList = goodList;
                if (mMyHandler != null) {
                    mMyHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Showing the goods and closing the dialog wait for the same zero
                            // count, which only the category reply lowers.
                            if (view != null && mNetCount == 0) {
                               view.getPresenterGoodData(goodList, finalIsHasTwoCategory);
                               view.dismissLoadDialog();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds no message handling; the presenter only posts runnables to it.
     */
    private class MyHandler extends Handler {

    }

    /**
     * Callbacks from requests already sent by start see mMyHandler as null afterwards and post
     * nothing.
     */
    @Override
    public void removeView() {
        mEstimateClearView = null;
        mEstimateClearModel = null;
        mMyHandler = null;
    }

    @Override
    public void setItemClick(int clickCate, int position, List<Category> cate) {
        if (cate != null && cate.size() != 0) {
            // mClickCate and mPosition are stored in fields and read again when the goods reply
            // arrives, so a second click before that reply changes what the callback uses.
            mClickCate = clickCate;
            //防止数组越界
            if (position >= cate.size()) {
                // Example: position 5 with three entries becomes 0, the first category.
                position = 0;
            }
            mPosition = position;
            if (mEstimateClearModel != null) {
                mEstimateClearModel.setCategory4GetGoodData(cate.get(position),
                        new EstimateClearContract.Model.GoodsDataCall() {
                            @Override
                            public void getGoodsData(List<Good> sbGood) {
                                //是否有二级分类的标识
                                boolean isHasTwoCategory = false;
                                // Read at reply time, unlike in start, which captures the view
                                // before sending.
                                final EstimateClearContract.View view = mEstimateClearView.get();
                                //如果p为父级显示二级子级
                                if (mClickCate == EstimateClearPresenter.ONE_CATE && mCategoryList != null && mCategoryList.size() > mPosition) {
                                    if (mCategoryList.size() > 0) {
                                        // mPosition indexes mCategoryList, the top-level list
                                        // loaded by start, not the cate list passed in; the view
                                        // receives this sub-list even when it is null.
                                        List<Category> sbFinalCate = mCategoryList.get(mPosition).getCategories();
                                        if (view != null) {
                                            //给二级子级设置值
                                            view.getPresenter2Cate(sbFinalCate);
                                        }
                                        if (sbFinalCate != null) {
                                            if (mCategoryList.size() > 0) {
                                                isHasTwoCategory = true;
                                            }
                                        }
                                    }
                                }
                                // Replaces the list that setSearchMethod filters.
                                mGoodList = sbGood;
                                if (view != null) {
                                    view.getPresenterGoodData(sbGood, isHasTwoCategory);
                                }
                            }
                        });
            }
        } else {
            // With no categories, no request is made, and the view gets null for both the
            // sub-category row and the goods.
            EstimateClearContract.View view = mEstimateClearView.get();
            if (view != null) {
                //设置子级数据为空
                view.getPresenter2Cate(null);
                //设置数据为空
                view.getPresenterGoodData(null, false);
            }
        }
    }

    @Override
    public void setSendEstimateClear(final boolean isSendEstimateClear, final Good good) {
        final EstimateClearContract.View view = mEstimateClearView.get();
        //正在网络请求
        view.showLoadDialog(R.string.neting);
        //记录是否是套餐
        final boolean isPackage;
        // Only getIsPackage() == 1 counts as a package; the flag picks both the id parameter name
        // and the endpoint path.
        if (good.getIsPackage() == 1) {
            isPackage = true;
        } else {
            isPackage = false;
        }
        String shopId = "shopId=" + UserInfoManager.getInstance().getShopId();
        // Example: a package with id 8 sends packageId=8, and a plain good with id 8 sends
        // goodsId=8.
        final String goodId = isPackage ? "packageId=" + good.getId() : "goodsId=" + good.getId();
        String url;
        //根据isSendEstimateClear标识是加入还是取消加入'估清'数据
        if (isSendEstimateClear) {
            url = isPackage ? "shop/Package/lock" : "shop/goods/lock";
        } else {
            url = isPackage ? "shop/Package/unlock" : "shop/goods/unlock";
        }
        //估清数据是否成功的标识
        final boolean[] isSendSuccessEstimateClear = {false};
        // Taken now, so a reply after removeView still records the status the server confirmed.
        final EstimateClearModel model = mEstimateClearModel;
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
            @Override
            public void updateUI(int state, String str) {
                // If json is null or the model is gone, back never sets the flag, so this path
                // shows the server text as a toast.
                if (isSendSuccessEstimateClear[0]) {
                    if (view != null) {
                        view.getPresenterSendEstimateClear();
                    }
                } else {
                    CommonUtil.showToast(MyApplication.getContext(), str);
                }
                //对话框取消
                if (view != null) {
                    // The dialog is closed on both the success and the failure branch.
                    view.dismissLoadDialog();
                }
            }

            @Override
            public void back(JSONObject json, String str) {
                // The model judges the reply and reports success through the callback; without
                // json or a model the flag stays false.
                if (json != null && model != null) {
                    model.setEstimateClearJson(isSendEstimateClear, isPackage,
                            json, good, new EstimateClearContract.Model.IsSuccessEstimateClearCall() {
                                @Override
                                public void isSuccessEstimateClear(boolean isSuccess) {
                                    isSendSuccessEstimateClear[0] = isSuccess;
                                }
                            });
                }
            }
        }, url, shopId, goodId);
    }

    /**
     * 组合类型商品的估清
     * @param isEstimateClearList 估清的(status : 1)---将剩余的(status : 1或者status : 0)
     * @param goodList 组合单品的数据----和状态
     */
    @Override
    public void sendGroupEstimateClear(final List<Good> isEstimateClearList, List<Good> goodList) {
        // Captured once; both callbacks below report to this reference.
        final EstimateClearContract.View view = mEstimateClearView.get();
        //获取组合商品中的估清数据或者剩余估清数据
        if (isEstimateClearList != null) {
            //估清的商品列表(status : 1)
            String sbIsEstimateClear = "";
            //剩余的商品列表(status : 0)
            String sbSurplus = "";
            // Splits ids by status into two comma-joined strings. Goods 3 (status 1), 5 (status 0)
            // and 7 (status 1) give "3,7" and "5". Any status other than 1, including -1, goes
            // into the remaining list.
            for (Good good : isEstimateClearList) {
                //估清的数据
                if (good.getStatus() == 1) {
                    if (sbIsEstimateClear.length() > 0) {
                        sbIsEstimateClear += "," + good.getId();
                    } else {
                        sbIsEstimateClear += good.getId();
                    }
                } else {
                    //剩余的商品数据
                    if (sbSurplus.length() > 0) {
                        sbSurplus += "," + good.getId();
                    } else {
                        sbSurplus += good.getId();
                    }
                }
            }
            if (view != null) {
                view.showLoadDialog(R.string.neting);
            }
            final List<Good> finalGoodList = goodList;
            final List<Good> finalIsEstimateClearList = isEstimateClearList;
            if (mEstimateClearModel != null) {
                mEstimateClearModel.httpGroupEstimateClear(sbIsEstimateClear, sbSurplus,
                        new EstimateClearContract.Model.GroupEstimateClearCall() {
                            @Override
                            public void hintMessage(String msg) {
                                // Statuses from goodList are copied onto entries of
                                // isEstimateClearList with matching ids before the refresh. The
                                // refresh is skipped when goodList is null or empty, but the
                                // dialog is still closed and msg still shown.
                                if (view != null) {
                                    if (finalGoodList != null && finalGoodList.size() > 0) {
                                        for (Good good : finalGoodList) {
                                            for (Good goods : finalIsEstimateClearList) {
                                                //相同数据改变状态
                                                if (good.getId() == goods.getId()) {
                                                    goods.setStatus(good.getStatus());
                                                }
                                            }
                                        }
                                        view.getPresenterSendEstimateClear();
                                    }
                                    view.dismissLoadDialog();
                                    view.hintMessage(msg);
                                }
                            }

                            @Override
                            public void groupEstimate() {
                                if (view != null) {
                                    view.getPresenterSendEstimateClear();
                                    view.dismissLoadDialog();
                                }
                            }
                        });
            }
        } else {
            if (view != null) {
                // A null list only sends the hint; no request is made and no dialog is opened.
                view.hintMessage("该商品信息有误");
            }
        }
    }

    @Override
    public void setSearchMethod(String search) {
        EstimateClearContract.View view = mEstimateClearView.get();
        // A null list or blank search shows the whole last list again. Matching upper-cases both
        // sides of getBC(), so "ab" matches "XABY".
        if (mGoodList == null || "".equals(search.trim())) {
            if (view != null) {
                view.getPresenterGoodData(mGoodList, false);
            }
        } else {
            // With an empty list the view is not updated and keeps what it last showed.
            if (mGoodList.size() > 0) {
                List<Good> tempSearchGood = new ArrayList<>();
                for (Good good : mGoodList) {
                    if (good.getBC().toUpperCase().contains(search.toUpperCase())) {
                        tempSearchGood.add(good);
                    }
                }
                if (view != null) {
                    view.getPresenterGoodData(tempSearchGood, false);
                }
            }
        }
    }
}
