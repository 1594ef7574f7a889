/*
 * Shows one order's details, fetched by DetailOutPresenter for the id passed in the "oid" extra,
 * or for the latest order when that id is "-1". The presenter answers through getOrderData. That
 * method either fills the labelled fields and the dish list, or shows an error hint that repeats
 * the request when tapped. Which rows appear depends on the order's type code: a table for 1,
 * otherwise an address and a fee, with a delivery time only for 2.
 */
package net.meldarix.app.shop.takeouttask.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.DetailAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.takeouttask.TakeOutContract;
import net.meldarix.app.shop.takeouttask.presenter.DetailOutPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.MyListView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 外卖订单详情
 */
public class OrderDetailToOutActivity extends BaseActivity implements TakeOutContract.DetailView {

    private TitleView title;
    private TextView anti_dingdanhao, out_table, out_money, out_time, out_name, out_phone, out_comment, out_piao,
            out_type, out_init, out_address, out_time_ad, tv_move, tv_move_fee;
    private MyListView rv_food_detail;
    private DetailAdapter detailAdapter;
    private RelativeLayout rl_fee;

    /**
     * Replaced in onCreate by the intent extra. The value "-1" makes httpData ask for the latest
     * order instead.
     */
    private String oid = "";

    private TextView hintError;
    private ScrollView slContent;

    private DetailOutPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_to_out);

        // The presenter keeps this activity as its view until onDestroy calls removeView.
        mPresenter = new DetailOutPresenter(this);
        oid = getIntent().getStringExtra("oid");

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.removeView();
    }

    private void initView() {
        title = (TitleView) findViewById(R.id.title);
        title.setTitleText(getString(R.string.order_detail_all));
        title.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        anti_dingdanhao = (TextView) findViewById(R.id.anti_dingdanhao);
        out_table = (TextView) findViewById(R.id.out_table);
        out_money = (TextView) findViewById(R.id.out_money);
        out_time = (TextView) findViewById(R.id.out_time);
        out_name = (TextView) findViewById(R.id.out_name);
        out_phone = (TextView) findViewById(R.id.out_phone);
        out_comment = (TextView) findViewById(R.id.out_comment);
        out_piao = (TextView) findViewById(R.id.out_piao);
        rv_food_detail = (MyListView) findViewById(R.id.rv_food_detail);
        out_type = (TextView) findViewById(R.id.out_type);
        out_init = (TextView) findViewById(R.id.out_init);
        out_address = (TextView) findViewById(R.id.out_address);
        out_time_ad = (TextView) findViewById(R.id.out_time_ad);
        tv_move = (TextView) findViewById(R.id.tv_move);
        tv_move_fee = (TextView) findViewById(R.id.tv_move_fee);
        rl_fee = (RelativeLayout) findViewById(R.id.rl_fee);

        slContent = (ScrollView) findViewById(R.id.sl_content);
        hintError = (TextView) findViewById(R.id.error_hint);

        rv_food_detail.setFocusable(false);

        // The first request is issued only after every view is found, because getOrderData writes
        // to them.
        httpData();

        hintError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error hint repeats the same request that produced it.
                httpData();
            }
        });
    }

    private void httpData() {
        if (mPresenter != null) {
            // Any id other than "-1" requests that specific order.
            if (!oid.equals("-1")) {
                mPresenter.sendOrderDetail(oid);
            } else {
                mPresenter.sendLastOrder();
            }
        }
    }

    @Override
    public void getOrderData(DeliveryOrders deliveryOrders, List<ReturnDish> dishes) {
        // A null order shows the error hint and hides the content. Otherwise the content is shown
        // and filled.
        if (deliveryOrders != null) {
            hintError.setVisibility(View.GONE);
            slContent.setVisibility(View.VISIBLE);

            setTextView(R.string.order_type_1, deliveryOrders.getTypeToName(), out_type);
            setTextView(R.string.anti_dingdanhao, deliveryOrders.getOid(), anti_dingdanhao);
            setTextView(R.string.out_comment, deliveryOrders.getRemark(), out_comment);
            setTextView(R.string.out_name, deliveryOrders.getName(), out_name);
            setTextView(R.string.out_phone, deliveryOrders.getPhone(), out_phone);
            setTextView(R.string.out_piao, deliveryOrders.getInvolicHeader(), out_piao);
            // The creation time is passed through the date conversion before formatting.
            setTextView(R.string.out_time, deliveryOrders.getCreateTime(), out_time, true);
            // The price is formatted directly, with no fallback for missing values.
            out_money.setText(getString(R.string.out_money, deliveryOrders.getPrice()));
            setTextView(R.string.out_init, deliveryOrders.getItin(), out_init);

            // Type 1 shows the table and hides the address, delivery time and fee rows. Every
            // other type shows the address and fee.
            if (deliveryOrders.getType() == 1) {
                out_table.setVisibility(View.VISIBLE);
                out_address.setVisibility(View.GONE);
                out_time_ad.setVisibility(View.GONE);
                rl_fee.setVisibility(View.GONE);

                setTextView(R.string.out_table, deliveryOrders.getTableName(), out_table);
            } else {
                out_table.setVisibility(View.GONE);
                out_address.setVisibility(View.VISIBLE);
                rl_fee.setVisibility(View.VISIBLE);

                setTextView(R.string.out_address, deliveryOrders.getAddress(), out_address);
                // Type 2 labels the fee distribution_money and shows the delivery time. Other
                // types use the send_money label and hide the time. The fee is shown as getMoveFee
                // converted to a string.
                if (deliveryOrders.getType() == 2) {
                    out_time_ad.setVisibility(View.VISIBLE);
                    tv_move.setText(R.string.distribution_money);
                    tv_move_fee.setText(deliveryOrders.getMoveFee() + "");
                    setTextView(R.string.out_time_ad, deliveryOrders.getGetTime(), out_time_ad);
                } else {
                    tv_move.setText(R.string.send_money);
                    tv_move_fee.setText(deliveryOrders.getMoveFee() + "");
                    out_time_ad.setVisibility(View.GONE);
                }
            }

            // The item click callback is empty, and setTagOrderOut(true) sets the adapter's
            // order-out mode.
            detailAdapter = new DetailAdapter(this,
                    dishes,
                    new DetailAdapter.ItemClickBack() {
                        @Override
                        public void itemClick(int postion, int orderStatus) {
                        }
                    });
            detailAdapter.setTagOrderOut(true);
            rv_food_detail.setAdapter(detailAdapter);
        } else {
            hintError.setVisibility(View.VISIBLE);
            slContent.setVisibility(View.GONE);
        }
    }

    private void setTextView(int findId, String str, TextView textView) {
        setTextView(findId, str, textView, false);
    }

    /**
     * Fills a format string resource with the value. A null or empty value uses the no_data_all
     * text as the argument instead. With isTime true, the value is first converted through
     * CommonUtil.toDateString. For example, an empty remark renders out_comment filled with the
     * no-data text.
     */
    private void setTextView(int findId, String str, TextView textView, boolean isTime) {
        if (str != null && str.length() > 0) {
            if (isTime) {
                textView.setText(getString(findId, CommonUtil.toDateString(str)));
            } else {
                textView.setText(getString(findId, str));
            }

        } else {
            textView.setText(getString(findId, getString(R.string.no_data_all)));
        }
    }

    @Override
    public void showLoadDialog(@StringRes int resId) {
        LoadDialogUtil.getInstance().showLoadDialog(this,resId);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }
}
