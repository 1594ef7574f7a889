/*
 * Runs the screen for switching goods between sold-out and available, using two horizontal
 * category bars and a three-column goods grid. The presenter loads and changes all data and
 * reports back through the View callbacks below. onCreate wires the views. onResume and the
 * "update_goods" local broadcast both call presenter.start(). Results arrive in getPresenterCate,
 * getPresenter2Cate and getPresenterGoodData, and tapping a goods tag opens DFEstimateClear, whose
 * confirm buttons hand the change back to the presenter. Search mode swaps the title bar for a
 * search bar, and several one-shot flags keep programmatic text clears and reloads from being
 * treated as user searches.
 */
package net.meldarix.app.shop.estimateclear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.CategoryAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Category;
import net.meldarix.app.shop.entity.Good;
import net.meldarix.app.shop.estimateclear.adapter.EstimateClearGoodAdapter;
import net.meldarix.app.shop.fragment.DFEstimateClear;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;

public class EstimateClearActivity extends BaseActivity implements EstimateClearContract.View ,View.OnClickListener{

    private LinearLayout mSearchLl;//搜索布局
    private EditText mSearchEt;//搜索框
    private LinearLayout mDeleteLl;//单个删除按钮
    private TextView mCancelTv;//取消按钮

    private LinearLayout mTitleLl;
    private ImageView mBackIv;//回退
    private ImageView mSearchIv;//搜索

    private LinearLayout ll_estimate_clear;
    private RecyclerView mOneLevelRv;//一级分类
    private CategoryAdapter mOneCategoryAdapter;//一级分类适配器
    private RecyclerView mTwoLevelRv;//二级分类
    private CategoryAdapter mTwoCategoryAdapter;//二级分类适配器
    private RecyclerView mGoodRv;//商品列表
    private EstimateClearGoodAdapter mEstimateClearGoodAdapter;//商品适配器

    private List<Category> mOneLevCateList;//一级分类
    private List<Category> mTwoLevCateList;//二级分类
    private List<Good> mGoodList;//商品数据

    private Context mContext;
    /**
     * Set just before the receiver clears the search text, so the TextWatcher swallows that one
     * change instead of sending an empty search.
     */
    private boolean mIsBroadcast = false;//判断是否是本地广播更新而更新数据

    private GridLayoutManager mGridLayoutManager;

    EstimateClearContract.Presenter mPresenter;

    private BroadcastReceiver mReceiver;//本地广播
    /**
     * Set by the broadcast so that the next goods callback restores the saved category positions
     * instead of refreshing the grid directly.
     */
    private boolean mIsInitData = false;
    private boolean mIsShowKeyboard = false;//判断是否正在搜索
    private boolean mIsClickCategory = false;//判断是否正在点击分类
    /**
     * Saved selections restored after a reload or a cancelled search. A second-level value of -1
     * means no sub-category is chosen, and gotoCategoryPosition then leaves the second bar alone.
     */
    private int mOneCategoryPosition = 0;
    private int mTwoCategoryPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_clear);
        mContext = this;
        mPresenter = new EstimateClearPresenter(this);
        // initView must come before initRv and initEvent because both use the view fields it
        // assigns. The receiver also uses mSearchEt, but local broadcasts are delivered on the
        // main thread, so none can arrive before onCreate finishes.
        registerBroadcast();
        initView();
        initRv();
        initEvent();
    }

    /**
     * Reloads categories and goods on every resume, so returning from another screen shows current
     * data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        if (null != mContext) {
            mContext = null;
        }
        // The presenter is detached and nulled. Later dialog confirmations and initData check for
        // null and then do nothing.
        if (null != mPresenter) {
            mPresenter.removeView();
            mPresenter = null;
        }
    }

    /**
     * 本地修改商品数据广播
     */
    private void registerBroadcast() {
        if (null == mReceiver) {
            // The receiver object is created once, while a registration with the "update_goods"
            // filter happens on each call. mIsBroadcast is set before setText("") so that clearing
            // the text starts no search.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("update_goods".equals(action)) {
                        mIsBroadcast = true;
                        mIsInitData = true;
                        initData();
                        mSearchEt.setText("");
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_goods");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * rv初始化
     */
    private void initRv() {
        LinearLayoutManager linearLayoutManager1 = null;
        linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        mOneLevelRv.setLayoutManager(linearLayoutManager1);
        // The category lists are still null here. Both bars get their data later through
        // setRefeshData in the presenter callbacks.
        mOneCategoryAdapter = new CategoryAdapter(this, mOneLevCateList, 0);
        mOneLevelRv.setAdapter(mOneCategoryAdapter);
        mOneCategoryAdapter.setRecycleItemOnClick(new CategoryAdapter.RecycleItemOnClick() {
            @Override
            public void itemClick(View v, int position) {
                // Picking a first-level item resets the sub-category to -1, because the old
                // second-level index belongs to the previous category's list.
                mOneCategoryPosition = position;
                mTwoCategoryPosition = -1;
                if (mIsShowKeyboard) {
                    mIsShowKeyboard = false;
                }
                // This flag is raised only while the search bar is visible, so that the
                // setText("") below is swallowed by the TextWatcher instead of running an empty
                // search.
                if (!mIsClickCategory && View.VISIBLE == mSearchLl.getVisibility()) {
                    mIsClickCategory = true;
                }
                if (View.VISIBLE == mSearchLl.getVisibility()) {
                    mSearchEt.setText("");
                    mSearchLl.setVisibility(View.GONE);
                    mTitleLl.setVisibility(View.VISIBLE);
                }
                // Type 1 tells the presenter that position indexes mOneLevCateList.
                mPresenter.setItemClick(1, position, mOneLevCateList);
            }
        });

        LinearLayoutManager linearLayoutManager2 = null;
        linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        mTwoLevelRv.setLayoutManager(linearLayoutManager2);
        mTwoCategoryAdapter = new CategoryAdapter(this, mTwoLevCateList, 1);
        mTwoLevelRv.setAdapter(mTwoCategoryAdapter);
        mTwoCategoryAdapter.setRecycleItemOnClick(new CategoryAdapter.RecycleItemOnClick() {
            @Override
            public void itemClick(View v, int position) {
                // Only the sub-category index changes, and mOneCategoryPosition keeps the current
                // first-level choice.
                mTwoCategoryPosition = position;
                if (mIsShowKeyboard) {
                    mIsShowKeyboard = false;
                }
                if (!mIsClickCategory && View.VISIBLE == mSearchLl.getVisibility()) {
                    mIsClickCategory = true;
                }
                if (View.VISIBLE == mSearchLl.getVisibility()) {
                    mSearchEt.setText("");
                    mSearchLl.setVisibility(View.GONE);
                    mTitleLl.setVisibility(View.VISIBLE);
                }
                mPresenter.setItemClick(2, position, mTwoLevCateList);
            }
        });
        mGridLayoutManager = new GridLayoutManager(this, 3);
        mGoodRv.setLayoutManager(mGridLayoutManager);
        // A tag tap in a goods cell opens the confirmation dialog for that good.
        mEstimateClearGoodAdapter = new EstimateClearGoodAdapter(this, mGoodList, new EstimateClearGoodAdapter.Es() {
            @Override
            public void tagClick(boolean isSendEstimateClear, Good good) {
                showDFEstimateClear(isSendEstimateClear, good);
            }
        });
        mGoodRv.setAdapter(mEstimateClearGoodAdapter);
    }

    /**
     * 显示估清确认框
     */
    private void showDFEstimateClear(final boolean isSendEstimateClear, final Good good) {
        // For a good with spec variants, this builds copies that hold only each variant's id and
        // status as they are when the dialog opens. That snapshot goes to sendGroupEstimateClear
        // as the full list. Without variants the list stays empty.
        final List<Good> goods = new ArrayList<>();
        if (null != good && null != good.getNormsGoods() && good.getNormsGoods().size() > 0) {//需要将规格数据取出
            for (Good g : good.getNormsGoods()) {
                Good good1 = new Good();
                good1.setStatus(g.getStatus());
                good1.setId(g.getId());
                goods.add(good1);
            }
        }

        DFEstimateClear dFEstimateClear = new DFEstimateClear();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSendEstimateClear", isSendEstimateClear);
        bundle.putSerializable("good", good);
        dFEstimateClear.setArguments(bundle);
        dFEstimateClear.show(getSupportFragmentManager(), "DFEstimateClear");
        dFEstimateClear.setOnClick(new DFEstimateClear.Click() {
            @Override
            public void ensureClick() {
                if (null != mPresenter) {
                    mPresenter.setSendEstimateClear(isSendEstimateClear, good);
                }
            }

            @Override
            public void ensureGroupClick(List<Good> list) {
                // A group confirmation sends the dialog's chosen variants together with the
                // snapshot taken above.
                if (null != mPresenter) {
                    mPresenter.sendGroupEstimateClear(list, goods);
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initData() {
        // Triggers a full reload through the presenter. After onDestroy has nulled the presenter,
        // this does nothing.
        if (null != mPresenter) {
            mPresenter.start();
        }
    }

    /**
     * 点击事件
     */
    private void initEvent() {
        mBackIv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);
        mDeleteLl.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTitleLl = findViewById(R.id.title_ll);
        mBackIv = findViewById(R.id.back_iv);
        mSearchIv = findViewById(R.id.search_iv);
        ll_estimate_clear = findViewById(R.id.ll_estimate_clear);
        mSearchLl = findViewById(R.id.search_ll);
        mSearchEt = findViewById(R.id.search_et);
        mDeleteLl = findViewById(R.id.delete_ll);
        mCancelTv = findViewById(R.id.cancel_tv);
        mOneLevelRv = findViewById(R.id.one_level_rv);
        mTwoLevelRv = findViewById(R.id.two_level_rv);
        mGoodRv = findViewById(R.id.good_rv);
        mSearchIv = findViewById(R.id.search_iv);

        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 23, the root layout is padded down by the status bar height.
        if (sdkInt < 23) {
            ll_estimate_clear.setPadding(0, CommonUtil.getStatusBarHeight(this), 0, 0);
        }

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Each text change runs a presenter search unless a flag consumes it. Each flag
                // absorbs exactly one change, and mIsBroadcast is checked first. For example,
                // tapping cancel sets mIsClickCategory, setText("") hits this method and clears
                // the flag, and the next typed character searches normally.
                if (null == sequence) {
                    return;
                }
                if (mIsBroadcast) {
                    mIsBroadcast = false;
                    return;
                } else if (mIsClickCategory) {
                    mIsClickCategory = false;
                    return;
                }
                if (null != mPresenter) {
                   mPresenter.setSearchMethod(sequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void hintMessage(String message) {
        CommonUtil.showToast(this, message);
    }

    /**
     * 跳转到指定分类，type:0->全部商品    1->分类    2->套餐
     */
    public void gotoCategoryPosition(int position) {
        // A second-level index of -1 selects only the first-level item and leaves the sub-category
        // bar untouched.
        gotoCategoryPosition(position, -1);
    }

    /**
     * 跳转到指定分类，type:0->全部商品    1->分类    2->套餐
     */
    public void gotoCategoryPosition(int oneClickPosition, int twoClickPosition) {
        // Requires mOneLevCateList to have been set already by getPresenterCate. An index beyond
        // the current list falls back to 0: a saved position of 5 against a list of 3 selects item
        // 0.
        if (oneClickPosition >= mOneLevCateList.size()) {
            oneClickPosition = 0;
        }
        if (null != mPresenter) {
            // The presenter loads the goods for that category first. The bar is then scrolled so
            // the item sits at the left edge, and the item is highlighted.
            mPresenter.setItemClick(1, oneClickPosition, mOneLevCateList);
        }
        //将指定的一级分类显示在最左边
        ((LinearLayoutManager)mOneLevelRv.getLayoutManager()).scrollToPositionWithOffset(oneClickPosition, 0);
        //同时设置一级分类的位置
        mOneCategoryAdapter.setSelectItemPosition(oneClickPosition);
        if (twoClickPosition != -1) {
            // A null sub-category list or an out-of-range index falls back to the first
            // sub-category.
            if (null == mTwoLevCateList || twoClickPosition >= mTwoLevCateList.size()) {
                twoClickPosition = 0;
            }
            if (null != mPresenter) {
                mPresenter.setItemClick(2, twoClickPosition, mTwoLevCateList);
            }
            //将指定的二级分类显示在最左边
            ((LinearLayoutManager)mTwoLevelRv.getLayoutManager()).scrollToPositionWithOffset(twoClickPosition, 0);
            //同时设置二级分类的位置
            mTwoCategoryAdapter.setSelectItemPosition(twoClickPosition);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int hintInt) {
        LoadDialogUtil.getInstance().showLoadDialog(this, hintInt);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void getPresenterGoodData(List<Good> goodList, boolean isAll) {
        // In search mode the first first-level item is highlighted and the results are shown.
        // After a broadcast reload, the saved categories are re-selected instead, and that
        // selection produces another goods callback, which then fills the grid.
        mGoodList = goodList;
        if (mIsShowKeyboard) {
            mOneCategoryAdapter.setSelectItemPosition(0);
        } else if (mIsInitData) {
            mIsInitData = false;
            gotoCategoryPosition(mOneCategoryPosition, mTwoCategoryPosition);
            return;
        }

        // When a sub-category beyond the first is selected, a result flagged isAll is dropped so
        // the grid keeps that sub-category's goods. For example, position 2 with isAll true
        // returns early, while position 0 or -1 passes through.
        if (mTwoCategoryPosition > 0 && isAll) {
            return;
        }
        mEstimateClearGoodAdapter.setRefreshData(mGoodList);
    }

    @Override
    public void getPresenterCate(List<Category> oneList) {
        mOneLevCateList = oneList;
        mOneCategoryAdapter.setRefeshData(mOneLevCateList);
        // If the category list has shrunk below the saved index, the selection falls back to 0
        // before being highlighted.
        if (mOneCategoryPosition >= mOneLevCateList.size()) {
            mOneCategoryPosition = 0;
        }
        mOneCategoryAdapter.setSelectItemPosition(mOneCategoryPosition);
    }

    @Override
    public void getPresenter2Cate(List<Category> twoList) {
        // Only the list is replaced. mTwoCategoryPosition is not reset here.
        mTwoLevCateList = twoList;
        mTwoCategoryAdapter.setRefeshData(mTwoLevCateList);
    }

    @Override
    public void getPresenterSendEstimateClear() {
        // The model writes the new status into the Good object itself, so a full re-bind is enough
        // to show the change.
        mEstimateClearGoodAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv://返回
                finish();
                break;
            case R.id.search_iv://搜索
                // Search opens only from title mode. mIsShowKeyboard is set before
                // gotoCategoryPosition(0), so the resulting goods callback highlights item 0.
                if (View.GONE == mSearchLl.getVisibility()) {
                    mTitleLl.setVisibility(View.GONE);
                    mIsShowKeyboard = true;
                    mSearchLl.setVisibility(View.VISIBLE);
                    gotoCategoryPosition(0);
                }
                break;
            case R.id.delete_ll://单个删除
                // Removes the last character. Empty or null-like text is simply set to "" again.
                String original = mSearchEt.getText().toString();
                if (CommonUtil.isNullOrEmpty(original)) {
                    mSearchEt.setText("");
                } else {
                    mSearchEt.setText(original.substring(0, original.length() - 1));
                }
                break;
            case R.id.cancel_tv://取消搜索
                // mIsClickCategory is set so that clearing the text runs no search. The categories
                // chosen before the search are then restored.
                if (View.VISIBLE == mSearchLl.getVisibility()) {
                    mIsShowKeyboard = false;
                    mIsClickCategory = true;
                    mSearchEt.setText("");
                    mSearchLl.setVisibility(View.GONE);
                    mTitleLl.setVisibility(View.VISIBLE);
                    gotoCategoryPosition(mOneCategoryPosition, mTwoCategoryPosition);
                }
                break;
        }
    }
}
