/*
 * Screen for choosing shop coupons and member coupons to apply to one order (oid). onCreate reads
 * the order context from Intent extras, and initData builds one or two tabs, each holding a
 * CouponShopFragment. Taps in those fragments go through showRuleCouponHint, which may ask for
 * confirmation before passing the coupon to CouponPresenter. The presenter answers through the
 * CouponContract.View methods, such as couponFood, showHideDialog, useSuccess and cancelSuccess.
 * Sub-screens are started for a result and handled in onActivityResult, and every path that closes
 * the screen returns RESULT_OK with the shared resultIntent.
 */
package net.meldarix.app.shop.coupontask.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.OrderDetailAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.checktask.dialog.DFHintText;
import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.fragment.CouponShopFragment;
import net.meldarix.app.shop.coupontask.presenter.CouponPresenter;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.viptask.view.MemberLoginActivity;
import net.meldarix.app.shop.widget.TitleView;
import net.meldarix.app.shop.widget.WheelView;

/**
 * <p>Filename:     net.meldarix.app.shop.coupontask.view</p>
 * <p>Intro:        优惠券界面</p>
 **/
public class CouponActivity extends BaseActivity implements CouponContract.View {

    private TitleView titleView;                         //标题栏
    private TabLayout coupon_tablayout;
    private ViewPager coupon_type;
    private OrderDetailAdapter adapter;
    private CouponShopFragment couponShopFragment;
    private CouponShopFragment couponVipFragment;
    /**
     * vipId and memberCardId start from the Intent extras and are replaced after a member login
     * returns; they are passed to the member fragment and to every member presenter call.
     */
    private int vipId;
    private int memberCardId;
    private String oid;
    /**
     * Stays null until MemberLoginActivity returns RESULT_OK, then holds that login's result data;
     * it is passed to every setResult call, so the caller gets member data only if a login
     * happened on this screen.
     */
    private Intent resultIntent;

    /**
     * onActivityResult tells the four sub-screens apart by these request codes, so each must stay
     * distinct.
     */
    private final int REQUEST_COUPON_EXCHANGE = 0;      //优惠券兑换请求码
    private final int REQUEST_LOGIN_MENBER = 1;         //登陆会员请求码
    private final int REQUEST_SHOP_SELECT_FOOD = 2;     //商家劵选择适用菜品请求
    private final int REQUEST_MENBER_SELECT_FOOD = 3;   //会员劵选择适用菜品请求

    /**
     * vipDiscount is read and forwarded only when this is 1 or 3; in any other case mVipDiscount
     * keeps its default of 100.
     */
    private int mIsVip = 0;                     //会员状态，1和3时使用会员折扣
    private int mVipDiscount = 100;             //会员折扣
    private int isSpecialOrder = 0;             //是否是特殊订单

    /**
     * Any other value, including the default 0, shows both tabs.
     */
    private int fastType = 0;                   //1:只显示商家券 2:只显示会员券

    private CouponPresenter mPresenter;
    private VipMember vipMember;                //会员信息
    /**
     * Holds the count picked on the wheel in showHideDialog; it is set back to 1 whenever that
     * dialog is closed.
     */
    private int useShopCouponNum = 1;           //使用商家优惠券次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        mPresenter = new CouponPresenter(this);
        Intent intent = getIntent();
        vipId = intent.getIntExtra("vipId", 0);
        memberCardId = intent.getIntExtra("memberCardId", 0);
        oid = intent.getStringExtra("oid");
        isSpecialOrder = intent.getIntExtra("isSpecialOrder", 0);
        fastType = intent.getIntExtra("type", 0);
        mIsVip = intent.getIntExtra("isVip", 0);
        if (mIsVip == 1 || mIsVip == 3) {
            mVipDiscount = intent.getIntExtra("vipDiscount", 100);
        }
        // The extra key is spelled "returnDesh" and must match the sender. The raw list is stored
        // in the presenter and later read back for the exchange screen.
        mPresenter.setReturnDish((ArrayList) intent.getSerializableExtra("returnDesh"));
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.title);
        coupon_tablayout = (TabLayout) findViewById(R.id.coupon_tablayout);
        coupon_type = (ViewPager) findViewById(R.id.coupon_type);

        // The title-bar back button behaves like onBackPressed: it always reports RESULT_OK, even
        // when no coupon changed.
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent);
                CouponActivity.this.finish();
            }
        });
        titleView.setTitleText(getString(R.string.coupon));
        titleView.setRightText(getString(R.string.coupon_exchange));
        titleView.isShowRightText(true);
        // The exchange screen gets the same order context as this screen, and its RESULT_OK also
        // closes this screen (see onActivityResult).
        titleView.setRightTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this, ExchangeCouponActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("isSpecialOrder", isSpecialOrder);
                if (mPresenter != null) {
                    intent.putExtra("returnDesh", mPresenter.getReturnDish());
                }
                intent.putExtra("isVip", mIsVip);
                if (mIsVip == 1 || mIsVip == 3) {
                    intent.putExtra("vipDiscount", mVipDiscount);
                }
                CouponActivity.this.startActivityForResult(intent, REQUEST_COUPON_EXCHANGE);
            }
        });
    }

    /**
     * 加载数据
     */
    private void initData() {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();

        // Titles and fragments are added under the same fastType tests, so tab positions match
        // adapter pages. For example, fastType 1 gives only the shop tab, 2 gives only the member
        // tab, and 0 gives both.
        if (fastType != 2) {
            titles.add(getString(R.string.coupon_shop));
            coupon_tablayout.addTab(coupon_tablayout.newTab().setText(getString(R.string.coupon_shop)));
        }
        if (fastType != 1) {
            titles.add(getString(R.string.coupon_vip));
            coupon_tablayout.addTab(coupon_tablayout.newTab().setText(getString(R.string.coupon_vip)));
        }

        coupon_tablayout.setTabMode(TabLayout.MODE_FIXED);
        coupon_tablayout.setTabGravity(TabLayout.GRAVITY_FILL);


        // Both fragments are always created, even when one is not shown, because the listeners
        // below and cancelSuccess/onActivityResult use both fields. The "type" argument is 1 for
        // shop and 2 for member, and only the member one gets the vip ids.
        couponShopFragment = new CouponShopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("oid", oid);
        couponShopFragment.setArguments(bundle);

        couponVipFragment = new CouponShopFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        bundle1.putString("oid", oid);
        bundle1.putInt("vipId", vipId);
        bundle1.putInt("memberCardId", memberCardId);
        couponVipFragment.setArguments(bundle1);
        if (fastType != 2) {
            fragmentList.add(couponShopFragment);
        }
        if (fastType != 1) {
            fragmentList.add(couponVipFragment);
        }

        adapter = new OrderDetailAdapter(this, getSupportFragmentManager(), fragmentList, titles);
        // The offscreen limit equals the tab count (1 or 2), so every page stays alive while
        // switching tabs.
        coupon_type.setOffscreenPageLimit(titles.size());
        coupon_type.setAdapter(adapter);
        coupon_tablayout.setupWithViewPager(coupon_type);

        // On the member tab, login opens MemberLoginActivity and an item tap goes to
        // showRuleCouponHint as a member coupon. Delete does nothing here.
        couponVipFragment.setGoLoginOnClick(new CouponShopFragment.GoLoginOnClick() {
            @Override
            public void goLogin() {
                Intent intent = new Intent(CouponActivity.this, MemberLoginActivity.class);
                CouponActivity.this.startActivityForResult(intent, REQUEST_LOGIN_MENBER);
            }

            @Override
            public void onItemClick(int couponType, Coupon coupon) {
                if (mPresenter != null) {
                    showRuleCouponHint(true, couponType, coupon);
                }
            }

            @Override
            public void onDeleteItem(Coupon coupon) {

            }
        });


        // The shop tab has no login action. An item tap goes to showRuleCouponHint as a shop
        // coupon.
        couponShopFragment.setGoLoginOnClick(new CouponShopFragment.GoLoginOnClick() {
            @Override
            public void goLogin() {

            }

            @Override
            public void onItemClick(int couponType, Coupon coupon) {

                if (mPresenter != null) {
                    showRuleCouponHint(false, couponType, coupon);
                }
            }

            @Override
            public void onDeleteItem(Coupon coupon) {
                // Delete cancels only a coupon of type 2 or 6 that is selected (1) and has a use
                // count of at least 1. For example, a selected type-6 coupon with useNum 2 is
                // cancelled, while one with useNum 0 is ignored.
                if (coupon.getType() == 2 || coupon.getType() == 6) {
                    if (coupon.getSelected() == 1) {
                        if (coupon.getUseNum() >= 1) {
                            if (mPresenter != null) {
                                mPresenter.cancelShopCoupon(coupon, oid);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示优惠券弹框
     *
     * @param isMemberCoupon 是否为会员优惠券
     */
    private void showRuleCouponHint(boolean isMemberCoupon, int couponType, Coupon coupon) {

        // The decision depends on selection and sharing status. An unselected coupon with
        // sharingStatus 0 or 2 always gets a confirm dialog. Status 1 gets one only on a special
        // order and otherwise goes straight to the presenter. Any other status does nothing. A
        // coupon that is already selected always goes straight to the presenter without a prompt.
        if (coupon.getSelected() == 0) {

            if (coupon.getSharingStatus() == 0 || coupon.getSharingStatus() == 2) { //选中 清空其他优惠券
                String str;
                // The dialog text is picked from four strings by two tests: special order or not,
                // then sharingStatus 0 (other offers are cancelled) or 2 (member offers are
                // cancelled).
                if (isSpecialOrder == 1) {
                    if (coupon.getSharingStatus() == 0) {
                        str = getResources().getString(R.string.coupon_select_cancel_other_offer_str1);
                    } else {
                        str = getResources().getString(R.string.coupon_select_cancel_member_offer_str1);
                    }
                } else {
                    if (coupon.getSharingStatus() == 0) {
                        str = getResources().getString(R.string.coupon_select_cancel_other_offer_str);
                    } else {
                        str = getResources().getString(R.string.coupon_select_cancel_member_offer_str);
                    }
                }
                // The presenter is called only from clickEnsure. Cancel just closes the dialog and
                // leaves the coupon state as it was.
                DFHintText dfHintText = DFHintText.newInstance(getResources().getString(R.string.hint_str), str, true, "确定", true, "取消");
                dfHintText.show(getSupportFragmentManager(), "DFHintText");
                dfHintText.setListener(new DFHintText.DFHintTextListener() {
                    @Override
                    public void clickEnsure() {
                        // A member coupon also carries vipId and memberCardId. A shop coupon needs
                        // only the order id.
                        if (isMemberCoupon) {
                            mPresenter.vipCouponOnClick(couponType, coupon, oid, vipId, memberCardId);
                        } else {
                            mPresenter.shopCouponOnClick(couponType, coupon, oid);
                        }
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
            } else if (coupon.getSharingStatus() == 1) {
                if (isSpecialOrder == 1) {
                    String str = getResources().getString(R.string.coupon_select_order_member_special);
                    DFHintText dfHintText = DFHintText.newInstance(getResources().getString(R.string.hint_str), str, true, "确定", true, "取消");
                    dfHintText.show(getSupportFragmentManager(), "DFHintText");
                    dfHintText.setListener(new DFHintText.DFHintTextListener() {
                        @Override
                        public void clickEnsure() {
                            if (isMemberCoupon) {
                                mPresenter.vipCouponOnClick(couponType, coupon, oid, vipId, memberCardId);
                            } else {
                                mPresenter.shopCouponOnClick(couponType, coupon, oid);
                            }
                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
                } else {
                    // On an ordinary order a status-1 coupon is applied with no prompt.
                    if (isMemberCoupon) {
                        mPresenter.vipCouponOnClick(couponType, coupon, oid, vipId, memberCardId);
                    } else {
                        mPresenter.shopCouponOnClick(couponType, coupon, oid);
                    }
                }

            }
        } else {
            // Already selected, so the tap goes to the presenter with no confirmation, whatever
            // the sharing status.
            if (isMemberCoupon) {
                mPresenter.vipCouponOnClick(couponType, coupon, oid, vipId, memberCardId);
            } else {
                mPresenter.shopCouponOnClick(couponType, coupon, oid);
            }
        }
    }


    @Override
    public void couponFood(LinkedHashMap<String, List<ReturnDish>> returnDish, Coupon coupon, boolean showShopCoupon) {
        // Opens dish selection for a coupon. The request code is chosen by showShopCoupon, so the
        // result lands in the shop or member branch of onActivityResult.
        Intent intent = new Intent(CouponActivity.this, CouponFoodActivity.class);
        intent.putExtra("couponreturn", returnDish);
        intent.putExtra("coupon", coupon);
        intent.putExtra("isVip", mIsVip);
        intent.putExtra("isSpecialOrder", isSpecialOrder);
        if (mIsVip == 1 || mIsVip == 3) {
            intent.putExtra("vipDiscount", mVipDiscount);
        }
        // true means the shop branch, which applies the coupon with a count of 1; false means the
        // member branch, which needs a non-empty dish list.
        if (showShopCoupon) {
            CouponActivity.this.startActivityForResult(intent, REQUEST_SHOP_SELECT_FOOD);
        } else {
            CouponActivity.this.startActivityForResult(intent, REQUEST_MENBER_SELECT_FOOD);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int id) {
        // The loading dialog comes from a shared LoadDialogUtil instance, so show and dismiss act
        // on the same dialog.
        LoadDialogUtil.getInstance().showLoadDialog(CouponActivity.this, id);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    /**
     * 显示选择商家优惠券使用数量的弹框
     *
     * @param coupon
     */
    @Override
    public void showHideDialog(Coupon coupon) {
        // The dialog is only shown when the coupon is non-null and has a usable count above 0. The
        // wheel lists "1" up to that count, so usableNum 3 gives "1", "2", "3".
        if (coupon != null && coupon.getUsableNum() > 0) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < coupon.getUsableNum(); i++) {
                values.add(i + 1 + "");
            }

            // The wheel starts at the coupon's current use count. Index is useNum - 1, so useNum 2
            // selects "2", and useNum 0 selects the first item, "1".
            useShopCouponNum = coupon.getUseNum();

            final Dialog dialog = new Dialog(CouponActivity.this, R.style.Theme_Light_Dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogStyle);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(view);
            TextView use_cancel = (TextView) view.findViewById(R.id.use_cancel);
            final TextView use_max_num = (TextView) view.findViewById(R.id.use_max_num);
            TextView use_confirm = (TextView) view.findViewById(R.id.use_confirm);
            // The header shows the coupon's usable count as the maximum.
            use_max_num.setText(getString(R.string.max_use_coupon, coupon.getUsableNum()));

            WheelView wheel_view_wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
            wheel_view_wv.setOffset(1);
            wheel_view_wv.setItems(values);

            if (useShopCouponNum > 0) {
                wheel_view_wv.setSeletion(useShopCouponNum - 1);
            } else {
                wheel_view_wv.setSeletion(0);
            }

            wheel_view_wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // Every wheel item is a decimal string built above, so parseInt gives the
                    // chosen count directly.
                    if (item != null && item.length() > 0) {
                        useShopCouponNum = Integer.parseInt(item);
                    }
                }
            });

            dialog.show();

            use_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling drops the picked count and sends nothing to the presenter.
                    useShopCouponNum = 1;
                    dialog.dismiss();
                }
            });
            use_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the coupon came with useNum 0 and the wheel was never turned, the field
                    // is still 0, so it is raised to the minimum count of 1.
                    if (useShopCouponNum == 0) {
                        useShopCouponNum = 1;
                    }
                    if (mPresenter != null) {
                        // The count path sends an empty dish list along with the chosen count and
                        // the order id.
                        ArrayList<ReturnDish> lastReturnDish = new ArrayList<>();
                        mPresenter.useShopCoupon(coupon, lastReturnDish, useShopCouponNum, oid);
                    }
                    // Reset after sending, so the field holds its default of 1 between dialogs.
                    useShopCouponNum = 1;
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful exchange closes this screen too, passing on resultIntent, which is null
        // unless a login happened here.
        if (requestCode == REQUEST_COUPON_EXCHANGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, resultIntent);
            CouponActivity.this.finish();
        }

        // After a login, resultIntent takes the login data for the final result. A member of
        // memberType 1 supplies a card id; any other type clears it to 0. For example, type 2
        // gives memberCardId 0. The member tab is refreshed with the resulting ids, which are
        // unchanged if no vipMember extra came back.
        if (requestCode == REQUEST_LOGIN_MENBER) {
            if (resultCode == RESULT_OK) {
                resultIntent = data;
                VipMember vipMember = (VipMember) data.getSerializableExtra("vipMember");
                if (vipMember != null) {
                    vipId = vipMember.getVipId();
                    if (vipMember.getMemberType() == 1) {
                        memberCardId = vipMember.getId();
                    } else {
                        memberCardId = 0;
                    }
                }
                couponVipFragment.refreshVipFrament(vipId, memberCardId);
            }
        }

        // The shop path applies the returned coupon with a count of 1, passing the "odid" list
        // exactly as received.
        if (requestCode == REQUEST_SHOP_SELECT_FOOD) {
            if (resultCode == RESULT_OK) {
                Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
                List odids = (List) data.getSerializableExtra("odid");
                if (mPresenter != null) {
                    mPresenter.useShopCoupon(coupon, odids, 1, oid);
                }
            }
        }

        // The member path applies the coupon only when the returned "odid" list is non-empty.
        // Otherwise nothing happens and the screen stays open.
        if (requestCode == REQUEST_MENBER_SELECT_FOOD) {
            if (resultCode == RESULT_OK) {
                Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
                List odids = (List) data.getSerializableExtra("odid");
                if (mPresenter != null && odids != null && !odids.isEmpty()) {
                    mPresenter.useMemberCoupon(coupon, odids, oid, vipId, memberCardId);
                }
            }
        }
    }

    @Override
    public void useSuccess(boolean isShop, boolean isVoucher) {
        // The result is set before the toast and finish, so the caller gets RESULT_OK plus any
        // login data. The toast text is chosen by two flags: shop or member, and voucher or
        // coupon.
        setResult(RESULT_OK, resultIntent);
        if (isShop) {
            if (isVoucher) {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.voucher_use_shop_success));
            } else {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.coupon_use_shop_success));
            }
        } else {
            if (isVoucher) {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.voucher_use_member_success));
            } else {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.coupon_use_member_success));
            }
        }
        CouponActivity.this.finish();
    }

    @Override
    public void useError(String msg) {
        // Shows the message as given and keeps the screen open so another coupon can be tried.
        CommonUtil.showToast(CouponActivity.this, msg);
    }

    @Override
    public void cancelSuccess(boolean isShop, boolean isVoucher) {
        // Unlike useSuccess, cancelling keeps the screen open. Only the affected list is
        // refreshed, and the member list uses the current vipId and memberCardId.
        if (isShop) {
            couponShopFragment.refreshShopFragment();
            if (isVoucher) {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.voucher_cancel_shop_success));
            } else {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.coupon_cancel_shop_success));
            }
        } else {
            couponVipFragment.refreshVipFrament(vipId, memberCardId);
            if (isVoucher) {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.voucher_cancel_member_success));
            } else {
                CommonUtil.showToast(CouponActivity.this, getString(R.string.coupon_cancel_member_success));
            }
        }
    }

    @Override
    public void cancelError(String msg) {
        // Shows the message as given. Neither fragment is refreshed.
        CommonUtil.showToast(CouponActivity.this, msg);
    }

    @Override
    public void onBackPressed() {
        // Same exit as the title-bar back button: RESULT_OK with resultIntent, without calling
        // super.onBackPressed.
        setResult(RESULT_OK, resultIntent);
        CouponActivity.this.finish();
    }
}
