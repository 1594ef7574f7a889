/*
 * Lists the coupons of the member identified by a scanned QR value and writes off the one the user
 * confirms. onCreate reads the QR value, creates the model and loads the list. The model's
 * callback fills the adapter through refreshCouponView, which falls back to placeholder rows when
 * the list is empty or the load fails. A tapped coupon goes through a confirm dialog, then
 * writeoffByCode, then a result dialog whose submit reloads the list after a success. The model is
 * released in onDestroy, and loadCoupons and the confirm handler check for it first.
 */
package net.meldarix.app.shop.writeoff.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.checktask.dialog.DFHintText;
import net.meldarix.app.shop.coupontask.adapter.CouponAdapter;
import net.meldarix.app.shop.entity.Coupon;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.TitleView;
import net.meldarix.app.shop.writeoff.contract.CouponwriteContract;
import net.meldarix.app.shop.writeoff.model.CouponwriteModel;

/**
 * Write-off of a member's coupons: the scanned member QR URL lists the member's coupons, and
 * tapping one (after a confirm) writes its code off, the same way WriteoffActivity writes off a
 * typed code. After a successful write-off the list is loaded again.
 */
public class CouponwriteActivity extends BaseActivity implements CouponwriteContract.View {

    /**
     * Intent key under which goToActivity passes the QR value and onCreate reads it.
     */
    private static final String EXTRA_QR_CODE = "qrCode";

    private TitleView title;
    private RecyclerView rv_coupon;
    private CouponAdapter adapter;

    private CouponwriteContract.Model mModel;
    private String qrCode;

    /**
     * Opens the member coupon list for a scanned member QR URL (http(s)://...memberId...).
     */
    public static void goToActivity(Context context, String qrCode) {
        Intent intent = new Intent(context, CouponwriteActivity.class);
        intent.putExtra(EXTRA_QR_CODE, qrCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponwrite);
        // Read before loadCoupons, which sends nothing without a non-empty value.
        qrCode = getIntent().getStringExtra(EXTRA_QR_CODE);
        mModel = new CouponwriteModel();
        initView();
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mModel != null) {
            mModel.onDestroy();
            // Nulled so that loads and confirms started after destruction do nothing.
            mModel = null;
        }
    }

    private void initView() {
        title = (TitleView) findViewById(R.id.titleview);
        rv_coupon = (RecyclerView) findViewById(R.id.rv_coupon);

        title.setTitleText(getString(R.string.write_off_coupon));
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_coupon.setLayoutManager(new LinearLayoutManager(this));
        // Type 1 (shop list): no member-login row, but the no-data and reload rows.
        adapter = new CouponAdapter(null, this, Coupon.TYPE_SHOP);
        rv_coupon.setAdapter(adapter);
        adapter.setRecycleOnClick(new CouponAdapter.RecycleOnClick() {
            @Override
            public void onItemClick(int type, Coupon coupon) {
                // Every row tap goes through the confirm dialog; the row type is not used here.
                confirmWriteoff(coupon);
            }

            @Override
            public void goLogin() {

            }

            @Override
            public void onDeleteItem(Coupon coupon) {

            }

            @Override
            public void reLoad(int type) {
                // The adapter's reload row repeats the same member request.
                loadCoupons();
            }
        });
    }

    private void loadCoupons() {
        if (mModel == null || qrCode == null || qrCode.isEmpty()) {
            return;
        }
        mModel.writeoffByMember(qrCode, new CouponwriteContract.ResultCallBack() {
            @Override
            public void onSuccess(@NonNull List<? extends Coupon> coupons) {
                refreshCouponView(coupons);
            }

            @Override
            public void onFail(@NonNull String message) {
                // The request has already toasted the error; the list shows the reload row.
                List<Coupon> list = new ArrayList<>();
                // A single placeholder, the same shape as the no-data row built in
                // refreshCouponView.
                Coupon coupon = new Coupon();
                coupon.setCouponId(-3);
                list.add(coupon);
                refreshCouponView(list);
            }
        });
    }

    private void confirmWriteoff(Coupon coupon) {
        // Without a code there is nothing to send, so only a toast is shown.
        if (coupon == null || coupon.getCode() == null || coupon.getCode().isEmpty()) {
            CommonUtil.showToast(this, getString(R.string.coupon_err_tip));
            return;
        }
        // The message names the coupon, or leaves the name empty when it has none.
        DFHintText dfHintText = DFHintText.newInstance(getString(R.string.hint_str),
                getString(R.string.couponwrite_confirm, coupon.getCouponName() == null ? "" : coupon.getCouponName()),
                true, "确定", true, "取消");
        dfHintText.show(getSupportFragmentManager(), "DFHintText");
        dfHintText.setListener(new DFHintText.DFHintTextListener() {
            @Override
            public void clickCancel() {

            }

            @Override
            public void clickEnsure() {
                if (mModel != null) {
                    mModel.writeoffByCode(coupon.getCode(), new CouponwriteContract.CodeCallBack() {
                        @Override
                        public void onResult(boolean status, @NonNull String message) {
                            // Success and failure both go to the result dialog.
                            showDialog(status, message);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void refreshCouponView(@NonNull List<? extends Coupon> coupons) {
        // Copied so a placeholder can be added without changing the caller's list.
        List<Coupon> list = new ArrayList<>(coupons);
        // The adapter reads element 0 for every row type, so an empty list becomes the no-data row.
        if (list.isEmpty()) {
            Coupon coupon = new Coupon();
            coupon.setCouponId(-2);
            list.add(coupon);
        }
        // A -2 placeholder that arrives without a name gets the no-coupon text.
        if (list.get(0).getCouponId() == -2 && list.get(0).getCouponName() == null) {
            list.get(0).setCouponName(getString(R.string.couponwrite_no_coupon));
        }
        adapter.setNewDataRefrash(list);
    }

    @Override
    public void showDialog(boolean result, @NonNull String message) {
        CouponWriteOffFragment couponWriteOffFragment;
        if (result) {
            // A success shows fixed texts; a failure shows the message from the request.
            couponWriteOffFragment = CouponWriteOffFragment.newInstance(getString(R.string.write_off_complete), getString(R.string.write_off_tip_complete));
        } else {
            couponWriteOffFragment = CouponWriteOffFragment.newInstance(getString(R.string.write_off_fail), message);
        }
        couponWriteOffFragment.show(getSupportFragmentManager(), "couponView");
        // Reloading only after a success leaves the list unchanged after a failed write-off.
        couponWriteOffFragment.setOnSubmitListener(new CouponWriteOffFragment.OnSubmitListener() {
            @Override
            public void onSubmit() {
                // A written-off coupon leaves the member's list.
                if (result) {
                    loadCoupons();
                }
            }
        });
    }
}
