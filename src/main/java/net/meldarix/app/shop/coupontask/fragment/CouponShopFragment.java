/*
 * Shows one list of coupons, either shop coupons (argument type 1) or member coupons (type 2), and
 * forwards item events from the adapter to a listener set by the host. Arguments are read in
 * onCreateView; onActivityCreated then builds the presenter and adapter and starts the first
 * request. The presenter later pushes results back through setDataRefrash. The refresh methods
 * clear the list and request again, and the member refresh first stores the new member and card
 * ids so that later reloads reuse them.
 */
package net.meldarix.app.shop.coupontask.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.coupontask.CouponContract;
import net.meldarix.app.shop.coupontask.adapter.CouponAdapter;
import net.meldarix.app.shop.coupontask.presenter.CouponFragmentPresenter;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.utils.LoadDialogUtil;

public class CouponShopFragment extends BaseFragment implements CouponContract.FragmentView {

    /**
     * Order id passed to every coupon request.
     */
    private String                      oid;
    private int                         type;
    /**
     * Member and card ids are read from the arguments only for type 2. A value of 0 means no
     * member is chosen.
     */
    private int                         vipId           = 0;
    private int                         memberCardId    = 0;
    CouponAdapter couponAdapter;
    private RecyclerView                rv_coupon;

    public void setGoLoginOnClick(GoLoginOnClick gologinOnClick) {
        this.gologinOnClick = gologinOnClick;
    }

    private GoLoginOnClick              gologinOnClick;
    private CouponFragmentPresenter     mPresenter;

    public interface GoLoginOnClick {
        void goLogin();

        void onItemClick(int position, Coupon couponModel);

        void onDeleteItem(Coupon couponModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be supplied with the fragment. The type defaults to 1, shop coupons, when
        // it is absent.
        Bundle mBundle          = getArguments();
        type                    = mBundle.getInt("type", 1);
        oid                     = mBundle.getString("oid");
        if (type == 2) {
            vipId               = mBundle.getInt("vipId", 0);
            memberCardId        = mBundle.getInt("memberCardId", 0);
        }

        return inflater.inflate(R.layout.item_coupon, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is created here rather than in onCreateView, so refresh calls made before
        // this point skip the request because mPresenter is still null.
        mPresenter = new CouponFragmentPresenter(this);

        rv_coupon = getView().findViewById(com.wanxingrowth.pos.R.id.rv_coupon);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        linearLayout.setOrientation(RecyclerView.VERTICAL);
        rv_coupon.setLayoutManager(linearLayout);

        /* 店铺券或会员券 */
        if (type == 1) {
            couponAdapter = new CouponAdapter(null, getContext(), 1);
            mPresenter.getShopCouponData(oid);
        } else if (type == 2) {
            couponAdapter = new CouponAdapter(null, getContext(), 2);
            /* 指定会员时，请求会员券 */
            if (vipId != 0) {
                mPresenter.getVipCouponData(oid, vipId, memberCardId);
            } else {
                /* 指定会员为空，显示couponId为-1的特定coupon */
                Coupon      coupon  = new Coupon();
                coupon.setCouponId(-1);
                List<Coupon>    list    = new ArrayList<>();
                list.add(coupon);
                // No request is made in this branch, so no loading dialog appears; the one-item
                // list is set straight on the adapter.
                couponAdapter.setNewDataRefrash(list);
            }
        }
        rv_coupon.setAdapter(couponAdapter);

        // Each callback is forwarded only if the host has set gologinOnClick; otherwise the event
        // is dropped.
        couponAdapter.setRecycleOnClick(new CouponAdapter.RecycleOnClick() {
            @Override
            public void goLogin() {
                if (gologinOnClick != null) {
                    gologinOnClick.goLogin();
                }
            }

            @Override
            public void onItemClick(int position, Coupon couponModel) {
                if (gologinOnClick != null) {
                    gologinOnClick.onItemClick(position, couponModel);
                }
            }

            @Override
            public void onDeleteItem(Coupon couponModel) {
                if (gologinOnClick != null) {
                    gologinOnClick.onDeleteItem(couponModel);
                }
            }

            // This type is the adapter's argument and shadows the field. A value of 2 reloads
            // member coupons with the current vipId and memberCardId, and any other value reloads
            // shop coupons.
            @Override
            public void reLoad(int type) {
                if (type == 2) {
                    if (mPresenter != null) {
                        mPresenter.getVipCouponData(oid, vipId, memberCardId);
                    }
                } else {
                    if (mPresenter != null) {
                        mPresenter.getShopCouponData(oid);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // removeView nulls the presenter's view and model, so responses that arrive after
        // destruction are ignored by its null checks.
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    @Override
    public void showLoadDialog(@StringRes int id) {
        LoadDialogUtil.getInstance().showLoadDialog(getActivity(), id);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    public void setDataRefrash(List<Coupon> dataList) {
        // Called from the presenter callback. couponAdapter is assigned in onActivityCreated
        // before any request is started.
        couponAdapter.setNewDataRefrash(dataList);
    }

    /**
     * 刷新会员优惠券
     */
    public void refreshVipFrament(int vipId, int memberCardId) {
        if (couponAdapter != null) {
            // Emptying the list first hides the previous member's coupons while the new request
            // runs.
            couponAdapter.setNewDataRefrash(new ArrayList<Coupon>());
        }
        // Stored so that a later reLoad from the adapter uses the new member instead of the ids
        // from the arguments.
        this.vipId          = vipId;
        this.memberCardId   = memberCardId;
        if (mPresenter != null) {
            mPresenter.getVipCouponData(oid, vipId, memberCardId);
        }
    }

    /**
     * 刷新店铺优惠券
     */
    public void refreshShopFragment() {
        if (couponAdapter != null) {
            couponAdapter.setNewDataRefrash(new ArrayList<Coupon>());
        }
        if (mPresenter != null) {
            mPresenter.getShopCouponData(oid);
        }
    }
}
