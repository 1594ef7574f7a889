/*
 * Shows the items of one refund, passed in as the Serializable "refund" extra, and lets the user
 * refund a single item through a RefundResultDialog. onCreate reads the extra, fills the order-id
 * and amount header, and sets up the item list. It then asks RefundDetailPresenter for the items
 * by the refund's oid. Tapping an item opens the dialog. Its refund action calls requestRefund
 * with the item's serial id and shows success or the error hint in the dialog, and its submit
 * action reloads the items. Without the extra, the header shows an empty id and 0.00, and neither
 * the adapter nor the request is set up.
 */
package net.meldarix.app.shop.refundtask.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.refundtask.RefundAuditContract;
import net.meldarix.app.shop.refundtask.adapter.RefundDetailAdapter;
import net.meldarix.app.shop.refundtask.presenter.RefundDetailPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 退款详情
 */

public class RefundDetailActivity extends BaseActivity implements RefundAuditContract.RefundView {

    private TitleView titleView;
    private TextView order_number;
    private TextView should_money;
    private RecyclerView recyclerViewRefund;


    /**
     * Null when the intent carries no "refund" extra; the setup steps check it before use.
     */
    private Refund mRefund;
    private RefundDetailAdapter mRefundDetailAdapter;
    private RefundDetailPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        mPresenter = new RefundDetailPresenter(this);
        // Read before initView and initAdapter, which both depend on it.
        mRefund = (Refund) getIntent().getSerializableExtra("refund");
        initView();
        initAdapter();
        // With no oid, no request is sent and the list stays empty.
        if (mRefund != null && mRefund.getOid() != null) {
            mPresenter.requestData(mRefund.getOid());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.removeView();
            mPresenter = null;
        }
    }

    private void initView() {
        titleView = findViewById(R.id.titleView);
        order_number = findViewById(R.id.order_number);
        should_money = findViewById(R.id.should_money);
        recyclerViewRefund = findViewById(R.id.rl_refund_detail);

        titleView.setTitleText(getString(R.string.refund_audit));

        if (mRefund != null) {
            // Both header strings are formatted resources that take the oid and the price.
            order_number.setText(getString(R.string.order_orderId, mRefund.getOid()));
            should_money.setText(getString(R.string.should_money, mRefund.getPrice()));
        } else {
            order_number.setText(getString(R.string.order_orderId, ""));
            should_money.setText(getString(R.string.should_money, 0.00));
        }
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefundDetailActivity.this.finish();
            }
        });
    }

    private void initAdapter() {
        // Without a refund the adapter is never created, so refreshAdapter later ignores any data.
        if (mRefund == null) {
            return;
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewRefund.setLayoutManager(mLayoutManager);

        mRefundDetailAdapter = new RefundDetailAdapter(this, null);
        recyclerViewRefund.setAdapter(mRefundDetailAdapter);

        mRefundDetailAdapter.setOnRefundListener(new RefundDetailAdapter.OnRefundListener() {
            @Override
            public void refundCallback(Refund.RefundItem position) {
                showRefundDialog(position);
            }
        });
    }

    private void showRefundDialog(final Refund.RefundItem refundItem) {
        if (refundItem == null) {
            return;
        }
        final RefundResultDialog dialog = new RefundResultDialog();
        Bundle bundle = new Bundle();
        // The item reaches the dialog in its arguments bundle under "refundItem".
        bundle.putSerializable("refundItem", refundItem);
        dialog.show(getSupportFragmentManager(), "RefundResultDialog");
        dialog.setArguments(bundle);
        dialog.setOnSubmitListener(new RefundResultDialog.OnSubmitListener() {
            @Override
            public void onRefund() {
                if (mPresenter != null && refundItem != null) {
                    // The result goes back to the dialog instance captured here. Success calls
                    // refundSuccess, and failure passes the model's message to refundError.
                    mPresenter.requestRefund(refundItem.getSerialId(), new RefundAuditContract.RefundPresenter.RefundResultCallBack() {
                        @Override
                        public void isRefundSuccess(boolean isSuccess, String hint) {
                            if (dialog != null) {
                                if (isSuccess) {
                                    dialog.refundSuccess();
                                } else {
                                    dialog.refundError(hint);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onSubmit() {
                if (mPresenter != null && mRefund != null && mRefund.getOid() != null) {
                    // Submitting fetches the whole item list for this refund again.
                    mPresenter.requestData(mRefund.getOid());
                }
            }
        });
    }

    @Override
    public void hintMessage(String msg) {
        if (msg != null) {
            CommonUtil.showToast(msg);
        }
    }

    @Override
    public void refreshAdapter(List<Refund.RefundItem> dataList) {
        // Items are shown in the order received, and an empty result toggles no hint view.
        if (mRefundDetailAdapter != null && dataList != null) {
            mRefundDetailAdapter.refreshData(dataList);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int strRes) {
        LoadDialogUtil.getInstance().showLoadDialog(this, strRes);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }
}
