/*
 * Shows the refund-audit list, filtered either by a date range from a CalendarView or by one order
 * id typed into a search fragment. Both paths end in requestData, which asks RefundAuditPresenter
 * for type 1 with the stored start and end times, or for type 2 with keyOid and zero times. The
 * presenter calls back into hintMessage, refreshAdapter and the loading-dialog methods, and
 * refreshAdapter sorts the rows through the presenter before showing them. keyOid selects the
 * mode: onResume reloads by id when it is set, and closing the search fragment clears it and
 * reloads by date. onDestroy detaches the presenter so that late replies are ignored.
 */
package net.meldarix.app.shop.refundtask.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Refund;
import net.meldarix.app.shop.fragment.SearchCounterFragment;
import net.meldarix.app.shop.refundtask.RefundAuditContract;
import net.meldarix.app.shop.refundtask.adapter.RefundsAdapter;
import net.meldarix.app.shop.refundtask.presenter.RefundAuditPresenter;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.CalendarView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 退款审核
 */

public class RefundAuditActivity extends BaseActivity implements RefundAuditContract.View {

    private TitleView titleView;
    private FrameLayout fl_search;
    /**
     * Shown in place of the list when a refresh brings no rows.
     */
    private TextView error_hint;
    private CalendarView calendarView;
    private RecyclerView recyclerViewRefunds;

    /**
     * Order id for search mode; an empty string means date-range mode.
     */
    private String keyOid = "";
    private RefundsAdapter mRefundsAdapter;
    /**
     * Holds the search fragment created by the search icon; null lets the next tap create a fresh
     * one.
     */
    private SearchCounterFragment searchCounterFragment;
    /**
     * Range bounds from the calendar callback; both stay 0 until it fires.
     */
    private long startTime;
    private long endTime;

    private RefundAuditPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_audit);
        mPresenter = new RefundAuditPresenter(this);
        initView();
        initData();

        // Runs after initView, so the calendar listener registered there is already in place.
        if (calendarView != null) {
            calendarView.setCurrentTime();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Each return to the foreground reloads the list in the current mode.
            if (keyOid != null && keyOid.length() > 0) {
                requestData(2);
            } else {
                requestData(1);
            }
        }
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
        fl_search = findViewById(R.id.fl_search);
        error_hint = findViewById(R.id.error_hint);
        error_hint.setVisibility(View.GONE);
        calendarView = findViewById(R.id.calendarView);
        recyclerViewRefunds = findViewById(R.id.rl_refunds);

        titleView.setTitleText(getString(R.string.refund_audit));
        titleView.setRightImage2(true, R.mipmap.ic_search);
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefundAuditActivity.this.finish();
            }
        });
        titleView.setRightImage2OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container is 45dp plus the status bar height tall and padded down by the
                // status bar height, so the search bar sits below the status bar.
                fl_search.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonUtil.dp2px(getApplicationContext(), 45)
                                + CommonUtil.getStatusBarHeight(getApplicationContext())));
                fl_search.setPadding(0, CommonUtil.getStatusBarHeight(getApplicationContext()), 0, 0);
                // Only a tap with no current fragment adds one; later taps only resize the
                // container.
                if (searchCounterFragment == null) {
                    searchCounterFragment = new SearchCounterFragment();
                    Bundle bundle = new Bundle();
                    searchCounterFragment.setArguments(bundle);
                    addFrament(searchCounterFragment);
                    searchCounterFragment.setOnSearchOnListener(new SearchCounterFragment.OnSearchOnListener() {
                        @Override
                        public void OnEnsure(EditText mText) {
                            if (mText == null) {
                                return;
                            }
                            if (mText.getText() != null && mText.getText().toString().trim().length() > 0) {
                                // After trimming, an order id must be exactly 18 characters. For
                                // example, 17 characters give the edit_all_oid toast and 19 give
                                // edit_right_oid; only an 18-character id is stored in keyOid and
                                // searched.
                                if (mText.getText().toString().trim().length() < 18) {
                                    CommonUtil.showToast(RefundAuditActivity.this, getString(R.string.edit_all_oid));
                                    return;
                                }
                                if (mText.getText().toString().trim().length() > 18) {
                                    CommonUtil.showToast(RefundAuditActivity.this, getString(R.string.edit_right_oid));
                                    return;
                                }
                                keyOid = mText.getText().toString().trim();
                                requestData(2);
                                hideInput(mText);
                            } else {
                                CommonUtil.showToast(RefundAuditActivity.this, getString(R.string.order_hint));
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancel removes the fragment directly and returns to date-range mode
                            // with the stored start and end times.
                            RefundAuditActivity.this.removeFragment(searchCounterFragment);
                            keyOid = "";
                            requestData(1);
                        }
                    });
                }
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs on every back-stack change. Once the search fragment is no longer added,
                // for example after the back key pops it, the screen falls back to date-range
                // mode.
                if (searchCounterFragment != null && !searchCounterFragment.isAdded()) {
                    searchCounterFragment = null;
                    keyOid = "";
                    requestData(1);
                }
            }
        });

        calendarView.setOnCalendarListener(new CalendarView.OnCalendarListener() {
            @Override
            public void calendarCallback(boolean select, long startTime, long endTime) {
                RefundAuditActivity.this.startTime = startTime;
                RefundAuditActivity.this.endTime = endTime;
                // The range is always stored, but only a callback with select true triggers a
                // reload.
                if (select) {
                    requestData(1);
                }
            }
        });
    }

    /**
     * Any type other than 1 is treated as the id search.
     */
    private void requestData(int type) {
        if (type == 1) {
            if (mPresenter != null) {
                mPresenter.requestData(1, startTime, endTime, "");
            }
        } else {
            if (mPresenter != null) {
                // Both times are sent as 0 in id mode, so only keyOid narrows the query.
                mPresenter.requestData(2, 0, 0, keyOid);
            }
        }
    }

    private void initData() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewRefunds.setLayoutManager(mLayoutManager);

        // The adapter starts without data; refreshAdapter fills it when the first reply arrives.
        mRefundsAdapter = new RefundsAdapter(this, null);
        recyclerViewRefunds.setAdapter(mRefundsAdapter);
    }

    @Override
    public void hintMessage(String msg) {
        if (msg != null) {
            CommonUtil.showToast(msg);
        }
    }

    @Override
    public void refreshAdapter(List<Refund> dataList) {
        if (mRefundsAdapter != null && dataList != null) {
            if (mPresenter != null) {
                // Without a presenter, the rows are shown in the order they were received.
                dataList = mPresenter.bubbleSort(dataList);
            }
            mRefundsAdapter.refreshData(dataList);
            // An empty result hides the list and shows error_hint; any rows reverse that.
            if (dataList.size() <= 0) {
                error_hint.setVisibility(View.VISIBLE);
                recyclerViewRefunds.setVisibility(View.GONE);
            } else {
                error_hint.setVisibility(View.GONE);
                recyclerViewRefunds.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加fragment
     */
    private void addFrament(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The enter, exit and both pop animations slide the fragment in from the top and out to
        // the top.
        transaction.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
                R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        // The search fragment is placed inside the search container and added to the back
        // stack.
        transaction.add(R.id.fl_search, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // The removal is not added to the back stack. Clearing searchCounterFragment afterwards
        // lets the next search tap build a new fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top,
                R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_top);
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
        searchCounterFragment = null;
    }

    private void hideInput(View view) {
        /*隐藏软键盘*/
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Uses the window token of the edit field that OnEnsure passed in.
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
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
