/*
 * Lets the user choose tables for a reservation. onCreate reads the extras and has
 * BookTablePresenter load areas and tables; initView then fills a list of areas and a four-column
 * grid of tables from the presenter's data. Tapping an area refills the grid, and tapping tables
 * passes the selection to the presenter. The title's right button asks the presenter to confirm,
 * and the presenter answers through resultFinish or finishActivity.
 */
package net.meldarix.app.shop.booktask.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.adapter.BookAreaAdapter;
import net.meldarix.app.shop.booktask.adapter.BookTableAdapter;
import net.meldarix.app.shop.booktask.presenter.BookTablePresenter;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 为预订安排桌台：左边区域，右边该区域可选的桌台，确定后把桌台写到预订上。
 * <p>
 * Extras: "tableId" the reservation's current table (0 = none), "roid" the reservation,
 * "bookTime" the reservation time in milliseconds (tables booked within 30 minutes of it are
 * hidden), "isFilterTables" true to offer only free tables and insist on a choice. A changed table
 * is sent back with RESULT_CODE and the "TABLE" extra.
 */
public class BookSelectTableActivity extends BaseActivity implements BookContract.BookTableView {

    /**
     * Result code sent back with a changed table; callers must compare against this value, not
     * RESULT_OK.
     */
    public static final int RESULT_CODE = 1001;

    private TitleView book_table_titleView;
    private RecyclerView book_area_rv;
    private RecyclerView book_table_rv;

    private BookTablePresenter mPresenter;
    private BookAreaAdapter mAreaAdapter;
    private BookTableAdapter mTableAdapter;

    /**
     * The table passed in; it never changes here, because the current choice lives in the
     * presenter.
     */
    private int mTableId;
    private String mRoid;
    private long mBookTime;
    private boolean isFilterTables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_select_table);
        mPresenter = new BookTablePresenter(this);
        Intent intent = getIntent();
        mTableId = intent.getIntExtra("tableId", 0);
        mRoid = intent.getStringExtra("roid");
        // A missing booking time counts as now.
        mBookTime = intent.getLongExtra("bookTime", System.currentTimeMillis());
        isFilterTables = intent.getBooleanExtra("isFilterTables", false);
        // Runs before initView, whose adapters are built from the presenter's area and table
        // lists.
        mPresenter.allAreaTable(mTableId, isFilterTables, mBookTime);
        initView();
    }

    private void initView() {
        book_table_titleView = (TitleView) findViewById(R.id.book_table_titleView);
        book_area_rv = (RecyclerView) findViewById(R.id.book_area_rv);
        book_table_rv = (RecyclerView) findViewById(R.id.book_table_rv);

        book_table_titleView.setTitleText(getString(R.string.fen_table));
        book_table_titleView.setTitleTextSize(20);
        // getColor(int) on Resources is the older single-argument form and takes no theme.
        book_table_titleView.setTitleTextColor(getResources().getColor(R.color.color_898989));
        book_table_titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        book_table_titleView.setRightText(getString(R.string.kouwei_quding));
        book_table_titleView.isShowRightText(true);
        book_table_titleView.setRightTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    // The original table id and the filter flag go along. The user's picks already
                    // reached the presenter through updateTables.
                    mPresenter.confirmTable(mRoid, mTableId, isFilterTables);
                }
            }
        });

        // Area 0 is the presenter's "全部" area holding every offered table.
        mAreaAdapter = new BookAreaAdapter(this, mPresenter.getAreaData());
        book_area_rv.setLayoutManager(new LinearLayoutManager(this));
        book_area_rv.setAdapter(mAreaAdapter);
        mAreaAdapter.setAreaItemOnClick(new BookAreaAdapter.AreaItemOnClick() {
            @Override
            public void itemClick(LinearLayout linearLayout, int position) {
                if (mPresenter == null) {
                    return;
                }
                // A new list is built on each tap and handed to the table adapter.
                ArrayList<Table> tables = new ArrayList<>();
                if (position == 0) {
                    // Position 0 reuses the full table list already loaded.
                    tables.addAll(mPresenter.getAllTableData());
                } else {
                    // Other areas are filtered with the same inputs as the first load: current
                    // table, filter flag and booking time.
                    Area area = mPresenter.getAreaData().get(position);
                    tables.addAll(mPresenter.getTableData(area, mTableId, isFilterTables, mBookTime));
                }
                mTableAdapter.setRefeshData(tables);
            }
        });

        // The grid starts with the same list as area 0. The presenter's update list is handed in
        // alongside it.
        mTableAdapter = new BookTableAdapter(this, mPresenter.getAllTableData(), mPresenter.getUpdateTable());
        book_table_rv.setLayoutManager(new GridLayoutManager(this, 4));
        book_table_rv.setAdapter(mTableAdapter);
        mTableAdapter.setTableItemOnClick(new BookTableAdapter.TableItemOnClick() {
            @Override
            public void itemClick(ArrayList<Table> tables) {
                // The adapter reports the whole current selection on each tap, not just the tapped
                // table.
                if (mPresenter != null) {
                    mPresenter.updateTables(tables);
                }
            }
        });
    }

    @Override
    public void resultFinish(Table table) {
        Intent data = new Intent();
        // Table goes into the extra under the "TABLE" key, which the caller reads.
        data.putExtra("TABLE", table);
        setResult(RESULT_CODE, data);
        finish();
    }

    @Override
    public void finishActivity() {
        // Closes without setting a result.
        finish();
    }

    @Override
    public void hintMessage(String msg) {
        if (msg != null) {
            CommonUtil.showToast(msg);
        }
    }

    @Override
    public void showLoadDialog(@StringRes int message) {
        // Shares one LoadDialogUtil instance, so dismissLoadDialog closes whatever it last showed.
        LoadDialogUtil.getInstance().showLoadDialog(this, message);
    }

    @Override
    public void dismissLoadDialog() {
        LoadDialogUtil.getInstance().dismissLoadDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Detaches this screen so that presenter callbacks arriving after destruction do not
            // reach it.
            mPresenter.removeView();
        }
    }
}
