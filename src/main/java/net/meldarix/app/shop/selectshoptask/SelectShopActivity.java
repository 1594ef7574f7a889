/*
 * Lets the user pick a shop, either from a brand-grouped list or a flat shop list, and confirm it.
 * Both adapters start empty. On every resume the presenter fills them and the layout from
 * UserInfoManager. A tap on either list only records the pick in the presenter, and the confirm
 * text hands control to the presenter's commitShop. Its auth result comes back here either as a
 * jump to PettyCashActivity or as showTip. The "title" intent extra sets the heading and also
 * decides how showTip ends the screen.
 */
package net.meldarix.app.shop.selectshoptask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Brand;
import net.meldarix.app.shop.entity.ShopInfo;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.shifttask.view.PettyCashActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 切换商铺
 */
public class SelectShopActivity extends BaseActivity implements SelectShopContract.View {


    private TitleView title;
    private TextView tvQueding;
    private RecyclerView rvShop;
    private RecyclerView rvBrandshop;
    private RelativeLayout includeNodata;
    private LinearLayout selectBrand;
    private Button butBrand;
    private Button butNoBrand;

    private ShopAdapter shopAdapter;
    private BrandAdapter brandAdapter;
    /**
     * Filled from the "title" extra in onCreate and compared in showTip; an unknown title makes
     * showTip do nothing.
     */
    private String titleName = "";
    private SelectShopPresenter mSelectShopPresenter;

    @Override
    public void enableShow(boolean isShow) {
        // Always passes false to the base class, whatever argument is given.
        super.enableShow(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shop);
        mSelectShopPresenter = new SelectShopPresenter(this);
        // Must be read before initView, which sets the heading from it.
        titleName = getIntent().getStringExtra("title");
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so the lists and tab layout are reloaded from
        // UserInfoManager each time the screen returns, including after PettyCashActivity.
        mSelectShopPresenter.start();
    }

    private void initView() {
        title = (TitleView) findViewById(R.id.title);
        tvQueding = (TextView) findViewById(R.id.tv_queding);
        rvShop = (RecyclerView) findViewById(R.id.rv_shop);
        rvBrandshop = (RecyclerView) findViewById(R.id.rv_brandshop);
        includeNodata = (RelativeLayout) findViewById(R.id.include_nodata);
        selectBrand = (LinearLayout) findViewById(R.id.select_brand);
        butBrand = (Button) findViewById(R.id.but_brand);
        butNoBrand = (Button) findViewById(R.id.but_nobrand);
        title.setTitleText(titleName);
        rvShop.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters are built with a null list, so they start empty until the presenter calls
        // setShopAdapter and setBrandAdapter.
        shopAdapter = new ShopAdapter(this, null);
        rvShop.setAdapter(shopAdapter);
        rvBrandshop.setLayoutManager(new LinearLayoutManager(this));
        brandAdapter = new BrandAdapter(this, null);
        rvBrandshop.setAdapter(brandAdapter);
        butBrand.setOnClickListener(v -> {
            butBrand.setSelected(true);
            butNoBrand.setSelected(false);
            rvBrandshop.setVisibility(View.VISIBLE);
            rvShop.setVisibility(View.GONE);

            if (mSelectShopPresenter != null) {
                // Only updates the no-data panel; the list swap is done just above.
                mSelectShopPresenter.isHasData(SelectShopPresenter.SELECT_TYPE_BRAND);
            }
        });
        butNoBrand.setOnClickListener(v -> {
            butBrand.setSelected(false);
            butNoBrand.setSelected(true);
            rvBrandshop.setVisibility(View.GONE);
            rvShop.setVisibility(View.VISIBLE);

            if (mSelectShopPresenter != null) {
                mSelectShopPresenter.isHasData(SelectShopPresenter.SELECT_TYPE_SHOP);
            }
        });
        shopAdapter.setOnSelectLinstener((position, shopInfo) -> {
            if (mSelectShopPresenter != null) {
                // Only remembers the pick; nothing is saved until the confirm text is tapped.
                mSelectShopPresenter.selectShop(position, shopInfo);
                // Clears the brand list highlight so only one pick shows across both lists.
                brandAdapter.setLastPosition(-1, -1, -1);
            }
        });
        brandAdapter.setOnSelectLinstener(shopInfo -> {
            if (mSelectShopPresenter != null) {
                // Passes 0 because the presenter stores only the ShopInfo, not the position.
                mSelectShopPresenter.selectShop(0, shopInfo);
                shopAdapter.setLastPosition(-1);
            }
        });
        brandAdapter.setOnSelect2Linstener(position -> {

        });
    }

    private void initEvent() {
        title.setBackOnClick(view -> SelectShopActivity.this.finish());

        tvQueding.setOnClickListener(v -> {
            if (mSelectShopPresenter != null) {
                // commitShop applies the pending pick, or the current shop if none was made, and
                // then starts the auth check.
                mSelectShopPresenter.commitShop();
            }
        });
    }


    @Override
    public void setShopAdapter(List<ShopInfo> shops) {
        shopAdapter.refreshData(shops);
    }

    @Override
    public void setBrandAdapter(List<Brand> brandlist) {
        brandAdapter.refreshData(brandlist);
    }

    @Override
    public void showJobStyle(int brandlistCount, int shopListCount) {
        // For example 3 brands and 5 shops shows the tab bar with the brand tab selected, while 0
        // and 0 hides all three views and isHasDataStyle(0) shows the no-data panel.
        if (brandlistCount > 0 && shopListCount > 0) {
            butBrand.setSelected(true);
            CommonUtil.setShowModel(selectBrand, View.VISIBLE);
            CommonUtil.setShowModel(rvBrandshop, View.VISIBLE);
            CommonUtil.setShowModel(rvShop, View.GONE);
            isHasDataStyle(brandlistCount);
        } else if (brandlistCount > 0 && shopListCount == 0) {
            CommonUtil.setShowModel(selectBrand, View.GONE);
            CommonUtil.setShowModel(rvBrandshop, View.VISIBLE);
            CommonUtil.setShowModel(rvShop, View.GONE);
            isHasDataStyle(brandlistCount);
        } else if (brandlistCount == 0 && shopListCount > 0) {
            CommonUtil.setShowModel(selectBrand, View.GONE);
            CommonUtil.setShowModel(rvBrandshop, View.GONE);
            CommonUtil.setShowModel(rvShop, View.VISIBLE);
            isHasDataStyle(shopListCount);
        } else {
            CommonUtil.setShowModel(selectBrand, View.GONE);
            CommonUtil.setShowModel(rvBrandshop, View.GONE);
            CommonUtil.setShowModel(rvShop, View.GONE);
            isHasDataStyle(brandlistCount);
        }
    }

    @Override
    public void isHasDataStyle(int listSize) {
        // Zero or a negative count shows the no-data panel; any positive count hides it.
        if (listSize <= 0) {
            includeNodata.setVisibility(View.VISIBLE);
        } else {
            includeNodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void gotoPettyCashActivity() {
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(new Intent(this, PettyCashActivity.class), 1);
    }

    @Override
    public void showTip(ShopInfo shopInfo, boolean isUserSet) {
        // The change-store title toasts the shop name and finishes with RESULT_OK. The
        // select-store title finishes only when isUserSet is true and otherwise toasts an error.
        if ("更换门店".equals(titleName)) {
            CommonUtil.showToast(this, getString(R.string.login_back, shopInfo.getName()));
            setResult(RESULT_OK);
            finish();
        } else if ("选择门店".equals(titleName)) {
            if (isUserSet) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                CommonUtil.showToast(this, getString(R.string.login_error_shop));
            }
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return from PettyCashActivity continues as if auth had passed, using the
        // shop now held by UserInfoManager. Any other result clicks the brand tab, switching the
        // view back to the brand list.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                showTip(UserInfoManager.getInstance().getmShopInfo(), UserInfoManager.getInstance().hasShop());
            } else {
                butBrand.performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mSelectShopPresenter != null) {
            // Detaching the view makes any auth result that arrives after destruction return early
            // in the presenter.
            mSelectShopPresenter.removeView();
        }
        super.onDestroy();
    }

    /**
     * 显示对话框
     */
    @Override
    public void showLoadDialog(@StringRes int resId) {
        LoadDialogUtil.getInstance().showLoadDialog(SelectShopActivity.this);
    }

    /**
     * 消失对话框
     */
    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

}
