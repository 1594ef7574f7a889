/*
 * Shows pending orders in a list on the left and the selected order's detail on the right. Two
 * presenters split the work: PendOrderPresenter drives the list through this activity, and
 * PendDetailPresenter drives the detail through mDetailView. Each time a list arrives, the detail
 * is cleared and the first row is selected, which requests that row's detail. The search keyword
 * is kept in mKeyword, so a reload after voiding an order or closing the search uses the right
 * filter. onDestroy detaches both presenters and closes any open dialogs.
 */
package net.meldarix.app.shop.pendordertask.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.DiscountAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Dialogreturn;
import net.meldarix.app.shop.entity.Discount;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.fragment.SearchCounterFragment;
import net.meldarix.app.shop.pendordertask.PendOrderContract;
import net.meldarix.app.shop.pendordertask.adapter.PendDetailAdapter;
import net.meldarix.app.shop.pendordertask.adapter.PendOrderAdapter;
import net.meldarix.app.shop.pendordertask.presenter.PendDetailPresenter;
import net.meldarix.app.shop.pendordertask.presenter.PendOrderPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.DialogUtils;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 挂单: the pending (hung) prepay orders on the left, searchable by serial number; the selected
 * order's dishes, discounts and amounts on the right, with 废单 (void with a reason) and 打印
 * (server print of the pre-bill).
 */
public class PendOrderActivity extends BaseActivity implements PendOrderContract.View {

    private TitleView titleView;
    private FrameLayout fl_search;
    private ListView lv_pend_order;
    private TextView tv_no_pend;
    private LinearLayout ll_pend_detail;
    private TextView tv_detail_oid;
    private TextView tv_detail_serial;
    private TextView tv_detail_time;
    private TextView tv_detail_remark;
    private TextView tv_detail_original_price;
    private TextView tv_detail_price;
    private RecyclerView rv_pend_detail;
    private RecyclerView rv_pend_discount;
    private Button btn_pend_discard;
    private Button btn_pend_print;

    private PendOrderAdapter mPendOrderAdapter;
    private PendDetailAdapter mPendDetailAdapter;
    private DiscountAdapter mDiscountAdapter;
    private SearchCounterFragment searchCounterFragment;

    private PendOrderPresenter mPresenter;
    private PendDetailPresenter mDetailPresenter;

    private List<Order> mPendOrders = new ArrayList<>();
    /**
     * Order id of the order whose detail is shown; null when nothing is selected.
     */
    private String mSelectOid;
    /**
     * Keyword of the last search, so a reload after a void keeps the same filter.
     */
    private String mKeyword = "";

    private Dialogreturn mDiscardDialog;

    /**
     * The detail half of the screen: it gets its own showNoPendHint / showHttpErrorMsg, which mean
     * "this order has no dishes" and "the detail failed" rather than "no pending orders".
     */
    private final PendOrderContract.DetailView mDetailView = new PendOrderContract.DetailView() {
        @Override
        public void showPrintResult(boolean isSuccessful) {
            // A single toast reports the print result; the screen is not otherwise changed.
            CommonUtil.showToast(isSuccessful ? R.string.check_print_suc : R.string.check_print_f);
        }

        @Override
        public void showPendOrderDetailList(List<ReturnDish> returnDists) {
            // The adapter gets its own copy, so later changes to the presenter's list do not reach
            // it; null is shown as an empty list.
            mPendDetailAdapter.setRefreshData(returnDists == null ? new ArrayList<ReturnDish>() : new ArrayList<>(returnDists));
        }

        @Override
        public void showPendOrderDetail(Order order) {
            // Only the header texts and amounts are filled here; the dishes and discounts arrive
            // through their own callbacks.
            showOrderInfo(order);
        }

        @Override
        public void showNoPendHint() {
            // Only the dish list is emptied; the header, amounts and order list stay as they are.
            mPendDetailAdapter.setRefreshData(new ArrayList<ReturnDish>());
        }

        @Override
        public void showHttpErrorMsg(String errorMsg) {
            if (errorMsg != null && errorMsg.length() > 0) {
                CommonUtil.showToast(errorMsg);
            }
        }

        @Override
        public void getDiscount(List<Discount> discount) {
            // Null becomes an empty list; a non-null list is handed to the adapter as it is, not
            // copied.
            mDiscountAdapter.refresUIData(discount == null ? new ArrayList<Discount>() : discount);
        }

        @Override
        public void showLoadDialog(@StringRes int message) {
            // Both presenters share the activity's one LoadDialogUtil dialog.
            PendOrderActivity.this.showLoadDialog(message);
        }

        @Override
        public void dismissLoadDialog() {
            PendOrderActivity.this.dismissLoadDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pend_order);
        // initView must come before initEvent and before the presenters, because the listeners and
        // the presenter callbacks use the views and adapters it creates.
        initView();
        initEvent();
        mPresenter = new PendOrderPresenter(this);
        mDetailPresenter = new PendDetailPresenter(mDetailView);
        // Only the list presenter is started; the detail presenter waits until selectOrder asks
        // for an order.
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Each presenter is detached and nulled, and every click handler checks for null
            // before using a presenter.
            mPresenter.removeView();
            mPresenter = null;
        }
        if (mDetailPresenter != null) {
            mDetailPresenter.removeView();
            mDetailPresenter = null;
        }
        // An open void dialog is closed here so that its window does not outlive the finished
        // activity.
        if (mDiscardDialog != null && mDiscardDialog.getDialog() != null) {
            mDiscardDialog.getDialog().dismiss();
        }
        // The loading dialog is a shared singleton, so it is closed here explicitly.
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    private void initView() {
        titleView = findViewById(R.id.titleView);
        fl_search = findViewById(R.id.fl_search);
        lv_pend_order = findViewById(R.id.lv_pend_order);
        tv_no_pend = findViewById(R.id.tv_no_pend);
        ll_pend_detail = findViewById(R.id.ll_pend_detail);
        tv_detail_oid = findViewById(R.id.tv_detail_oid);
        tv_detail_serial = findViewById(R.id.tv_detail_serial);
        tv_detail_time = findViewById(R.id.tv_detail_time);
        tv_detail_remark = findViewById(R.id.tv_detail_remark);
        tv_detail_original_price = findViewById(R.id.tv_detail_original_price);
        tv_detail_price = findViewById(R.id.tv_detail_price);
        rv_pend_detail = findViewById(R.id.rv_pend_detail);
        rv_pend_discount = findViewById(R.id.rv_pend_discount);
        btn_pend_discard = findViewById(R.id.btn_pend_discard);
        btn_pend_print = findViewById(R.id.btn_pend_print);

        titleView.setTitleText(getString(R.string.str_guadan));
        titleView.setRightImage2(true, R.mipmap.ic_search);

        // The list adapter starts empty and is filled in showPendOrderList.
        mPendOrderAdapter = new PendOrderAdapter(null, this);
        lv_pend_order.setAdapter(mPendOrderAdapter);

        LinearLayoutManager detailManager = new LinearLayoutManager(this);
        detailManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_pend_detail.setLayoutManager(detailManager);
        mPendDetailAdapter = new PendDetailAdapter(this, null);
        rv_pend_detail.setAdapter(mPendDetailAdapter);

        LinearLayoutManager discountManager = new LinearLayoutManager(this);
        discountManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_pend_discount.setLayoutManager(discountManager);
        mDiscountAdapter = new DiscountAdapter(this, null);
        rv_pend_discount.setAdapter(mDiscountAdapter);

        // clearDetail runs last because it uses both adapters; the detail half stays hidden until
        // an order is selected.
        clearDetail();
    }

    private void initEvent() {
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        lv_pend_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectOrder(position);
            }
        });
        btn_pend_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected order the button does nothing; clearDetail makes mSelectOid
                // null.
                if (mSelectOid == null || mSelectOid.length() == 0) {
                    return;
                }
                if (mDetailPresenter != null) {
                    mDetailPresenter.sendPrintOrder(mSelectOid);
                }
            }
        });
        btn_pend_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectOid == null || mSelectOid.length() == 0) {
                    return;
                }
                showDiscardDialog(mSelectOid);
            }
        });
    }

    /**
     * 废单: asks for the reason, then voids the order through the presenter.
     */
    private void showDiscardDialog(final String oid) {
        mDiscardDialog = DialogUtils.showGuaDanDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed, so a reason of spaces only is rejected with a toast, and
                // the dialog stays open for another try.
                String reason = mDiscardDialog.getEditText().getText().toString().trim();
                if (reason.length() == 0) {
                    CommonUtil.showToast(R.string.check_annulledordercase);
                    return;
                }
                // The keyboard is hidden before dismissing, while the edit text's window still
                // exists.
                hideInput(mDiscardDialog.getEditText());
                mDiscardDialog.getDialog().dismiss();
                if (mPresenter != null) {
                    // The oid is the one captured when the dialog opened, so the order that is
                    // voided is the one that was selected at that moment.
                    mPresenter.sendDiscardReason(oid, reason);
                }
            }
        });
    }

    private void showSearch() {
        // The search bar is 45dp plus the status bar height, and the top padding of one status bar
        // keeps its content below the status bar; for example, 90 px plus a 48 px status bar gives
        // 138 px.
        fl_search.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dp2px(getApplicationContext(), 45)
                        + CommonUtil.getStatusBarHeight(getApplicationContext())));
        fl_search.setPadding(0, CommonUtil.getStatusBarHeight(getApplicationContext()), 0, 0);
        // Only one search fragment is added at a time, so tapping again while it is open does
        // nothing.
        if (searchCounterFragment == null) {
            searchCounterFragment = new SearchCounterFragment();
            Bundle bundle = new Bundle();
            // Any non-empty hint makes the search bar ask for a serial number.
            bundle.putString("hint", "serialNum");
            searchCounterFragment.setArguments(bundle);
            searchCounterFragment.setOnSearchOnListener(new SearchCounterFragment.OnSearchOnListener() {
                @Override
                public void OnEnsure(EditText et_search) {
                    if (et_search == null) {
                        return;
                    }
                    // The trimmed keyword is stored before searching, so the reload after a void
                    // uses the same filter; an empty keyword is sent as well.
                    mKeyword = et_search.getText() == null ? "" : et_search.getText().toString().trim();
                    hideInput(et_search);
                    if (mPresenter != null) {
                        mPresenter.sendSearchResult(mKeyword);
                    }
                }

                @Override
                public void onCancel() {
                    // removeFragment also nulls searchCounterFragment, so a later tap on the
                    // search icon builds a new fragment.
                    removeFragment(searchCounterFragment);
                    mKeyword = "";
                    if (mPresenter != null) {
                        mPresenter.sendSearchResult(mKeyword);
                    }
                }
            });
            addFragment(searchCounterFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // This is read before super.onBackPressed, because the back press closes the search
        // fragment; when search was open, the filter is dropped and the full list is requested
        // again.
        boolean searchOpen = searchCounterFragment != null;
        super.onBackPressed();
        if (searchOpen) {
            searchCounterFragment = null;
            mKeyword = "";
            if (mPresenter != null) {
                mPresenter.sendSearchResult(mKeyword);
            }
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
                R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        transaction.add(R.id.fl_search, fragment);
        // Because of the back stack entry, a back press first closes the search bar and only then
        // leaves the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
                R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        transaction.remove(fragment);
        transaction.commit();
        // Nulling the field lets showSearch and onBackPressed know the search is closed.
        searchCounterFragment = null;
    }

    private void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input method is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Highlights the row and loads its detail.
     */
    private void selectOrder(int position) {
        // This guards against a stale position, for example a tap arriving just after the list was
        // emptied.
        if (position < 0 || position >= mPendOrders.size()) {
            return;
        }
        mPendOrderAdapter.setSelectItem(position);
        // The whole list is redrawn so that the old highlight is cleared and the new one is drawn.
        mPendOrderAdapter.notifyDataSetChanged();
        mSelectOid = mPendOrders.get(position).getOid();
        // The detail half is shown before the response, and is filled when the detail callbacks
        // arrive.
        ll_pend_detail.setVisibility(View.VISIBLE);
        if (mDetailPresenter != null) {
            mDetailPresenter.sendPendDetail(mSelectOid);
        }
    }

    private void showOrderInfo(Order order) {
        if (order == null) {
            return;
        }
        String oid = CommonUtil.outPutOid(order.getOid());
        // An empty formatted oid is shown as "--"; the time below follows the same rule.
        tv_detail_oid.setText(getString(R.string.order_code, CommonUtil.isNullOrEmpty(oid) ? "--" : oid));
        if (CommonUtil.isNullOrEmpty(order.getSerialNum())) {
            tv_detail_serial.setText(R.string.no_serial_num);
        } else {
            tv_detail_serial.setText(getString(R.string.serial_code, order.getSerialNum()));
        }
        String time = CommonUtil.toDateString(order.getCreateTime());
        tv_detail_time.setText(getString(R.string.pend_time, CommonUtil.isNullOrEmpty(time) ? "--" : time));
        if (CommonUtil.isNullOrEmpty(order.getRemark())) {
            tv_detail_remark.setVisibility(View.GONE);
        } else {
            tv_detail_remark.setVisibility(View.VISIBLE);
            tv_detail_remark.setText(getString(R.string.remark, order.getRemark()));
        }
        // changeNullToLine stands in for a null price, so a missing amount does not show as the
        // text "null".
        tv_detail_original_price.setText(getString(R.string.check_spendmoney) + "￥" + CommonUtil.changeNullToLine(order.getOriginalPrice()));
        tv_detail_price.setText("应收：￥" + CommonUtil.changeNullToLine(order.getPrice()));
    }

    private void clearDetail() {
        // With mSelectOid null, the print and void buttons do nothing until an order is selected
        // again.
        mSelectOid = null;
        tv_detail_oid.setText("");
        tv_detail_serial.setText("");
        tv_detail_time.setText("");
        tv_detail_remark.setText("");
        tv_detail_remark.setVisibility(View.GONE);
        tv_detail_original_price.setText("");
        tv_detail_price.setText("");
        mPendDetailAdapter.setRefreshData(new ArrayList<ReturnDish>());
        mDiscountAdapter.refresUIData(new ArrayList<Discount>());
        // INVISIBLE keeps the detail half's space in the layout, unlike GONE, so the list side
        // does not resize.
        ll_pend_detail.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPendOrderList(List<Order> list) {
        // The list is copied into mPendOrders, which the adapter and selectOrder both read, so
        // positions in the adapter match indexes here.
        mPendOrders.clear();
        if (list != null) {
            mPendOrders.addAll(list);
        }
        tv_no_pend.setVisibility(mPendOrders.isEmpty() ? View.VISIBLE : View.GONE);
        mPendOrderAdapter.setData(mPendOrders);
        clearDetail();
        // The first order is opened straight away, so the detail half is never empty while the
        // list has rows.
        if (!mPendOrders.isEmpty()) {
            selectOrder(0);
        } else {
            // -1 removes any highlight when there are no rows.
            mPendOrderAdapter.setSelectItem(-1);
        }
    }

    @Override
    public void showNoPendHint() {
        mPendOrders.clear();
        mPendOrderAdapter.setSelectItem(-1);
        mPendOrderAdapter.setData(mPendOrders);
        tv_no_pend.setVisibility(View.VISIBLE);
        // clearDetail also drops the selection, so print and void do nothing afterwards.
        clearDetail();
    }

    @Override
    public void showHttpErrorMsg(String msg) {
        if (msg != null && msg.length() > 0) {
            CommonUtil.showToast(msg);
        }
    }

    @Override
    public void showDiscardResult(boolean isSuccessful) {
        if (isSuccessful) {
            CommonUtil.showToast(R.string.check_invalid_suc);
            if (mPresenter != null) {
                // After a successful void the list is requested again with the current keyword, so
                // the voided order leaves the list and the first row is selected again when the
                // new list arrives.
                mPresenter.sendSearchResult(mKeyword);
            }
        } else {
            // On failure the list and the selection are left as they were.
            CommonUtil.showToast("废单失败");
        }
    }

    @Override
    public void showLoadDialog(@StringRes int message) {
        // The loading dialog goes through the LoadDialogUtil singleton, which onDestroy also
        // closes.
        LoadDialogUtil.getInstance().showLoadDialog(this, message);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }
}
