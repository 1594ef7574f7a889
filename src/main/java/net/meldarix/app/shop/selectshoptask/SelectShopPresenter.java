/*
 * Holds the user's pending shop pick and applies it on confirm. Before the view is told the
 * outcome it writes the new shop into UserInfoManager and shared preferences, clears the local
 * tables and registers for push. The screen's lists and tab layout come from UserInfoManager on
 * each start. After a commit, the model's auth code decides whether the view opens
 * PettyCashActivity or shows the tip.
 */
package net.meldarix.app.shop.selectshoptask;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.entity.ShopInfo;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

public class SelectShopPresenter implements SelectShopContract.Presenter {

    /**
     * Tab types passed to isHasData by the activity's two buttons.
     */
    public static final int SELECT_TYPE_SHOP = 1;
    public static final int SELECT_TYPE_BRAND = 2;
    private SelectShopContract.View mSelectView;
    private SelectShopModle selectShopModle;
    /**
     * Pending pick from either list; null until a tap, and kept after a commit.
     */
    private ShopInfo mShopInfo;

    public SelectShopPresenter(SelectShopContract.View view) {
        this.mSelectView = view;
        selectShopModle = new SelectShopModle();
    }

    @Override
    public void start() {
        // Calls size() on both lists, so UserInfoManager must return non-null brand and shop
        // lists.
        mSelectView.setBrandAdapter(UserInfoManager.getInstance().getBrandList());
        mSelectView.setShopAdapter(UserInfoManager.getInstance().getShopList());
        mSelectView.showJobStyle(UserInfoManager.getInstance().getBrandList().size(), UserInfoManager.getInstance().getShopList().size());
    }

    @Override
    public void removeView() {
        // After this, isHasData and auth results are ignored; start() and the view calls inside
        // commitShop would still fail.
        this.mSelectView = null;
    }

    @Override
    public void isHasData(int type) {
        if (mSelectView != null) {
            if (type == SelectShopPresenter.SELECT_TYPE_BRAND) {
                mSelectView.isHasDataStyle(UserInfoManager.getInstance().getBrandList().size());
            } else if (type == SelectShopPresenter.SELECT_TYPE_SHOP) {
                mSelectView.isHasDataStyle(UserInfoManager.getInstance().getShopList().size());
            }
        }
    }

    public void optAuth(ShopInfo shopInfo, boolean userSet) {
        selectShopModle.getAuth(new SelectShopContract.GetAuthResult() {

            @Override
            public void onResult(int code) {
                // The view may have been destroyed while the auth request was in flight.
                if (SelectShopPresenter.this.mSelectView == null) {
                    return;
                }
                // Code 2 sends the user to PettyCashActivity; any other code, including the
                // default 0, goes straight to showTip.
                if (code == 2) {
                    SelectShopPresenter.this.mSelectView.gotoPettyCashActivity();
                } else {
                    SelectShopPresenter.this.mSelectView.showTip(shopInfo, userSet);
                }
            }
        });
    }

    @Override
    public void commitShop() {
        // Three cases: a pending pick is saved and used, no pick but a current shop reuses the
        // current shop, and neither shows a toast asking for a shop.
        if (mShopInfo != null) {
            mShopInfo.setSelect(true);
            UserInfoManager.getInstance().setmShopInfo(mShopInfo);
            UserInfoManager.getInstance().setSelect(mShopInfo);
            CommonUtil.getSharedPreferences("shopid");
            UserInfoManager.getInstance().setSameShop(false);
            CommonUtil.saveSharedPreferences("shopid", mShopInfo.getShopId());
            // The two config versions are reset to "0" and "wechatpay" is set to "1" for the newly
            // chosen shop.
            CommonUtil.saveSharedPreferences("goodsConfigVer", "0");
            CommonUtil.saveSharedPreferences("otherConfigVer", "0");
            CommonUtil.saveSharedPreferences("wechatpay", "1");
            // Local tables are cleared whenever a new pick is committed.
            SQLManager.getInstance().clearTables();
            // Reads the shop just stored by setmShopInfo, so the sell flag follows the new shop's
            // industry.
            if (UserInfoManager.getInstance().getmShopInfo().getIndustry()) {
                UserInfoManager.getInstance().setSell(true);
            } else {
                UserInfoManager.getInstance().setSell(false);
            }
            if (selectShopModle != null) {
                // Push registration and the auth query are both started here; only the auth result
                // reaches the view.
                selectShopModle.requestJPushSound(MyApplication.getContext());
                optAuth(mShopInfo, UserInfoManager.getInstance().hasShop());
            }
        } else if (UserInfoManager.getInstance().getmShopInfo() != null) {
            if (selectShopModle != null) {
                selectShopModle.requestJPushSound(MyApplication.getContext());
                optAuth(UserInfoManager.getInstance().getmShopInfo(), UserInfoManager.getInstance().hasShop());
            }
        } else {
            CommonUtil.showToast(MyApplication.getContext(), "请选择一个门店");
        }
    }

    @Override
    public void selectShop(int position, ShopInfo shopInfo) {
        // position is not kept; only the ShopInfo matters for commitShop.
        this.mShopInfo = shopInfo;
    }
}
