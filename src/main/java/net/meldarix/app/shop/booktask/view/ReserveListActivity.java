/*
 * Lists the reservations of one table and hands the tapped one back to the screen that started it.
 * The "table" extra names the screen in the title bar and picks which reservations
 * OpenTableReserveAdapter shows. Each row tap goes through the adapter's click listener into
 * mSelectReserve, and the title bar's right-hand text copies that field into the result Intent
 * under "reserve" with RESULT_OK. The back arrow finishes without setting a result.
 */
package net.meldarix.app.shop.booktask.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.OpenTableReserveAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 开台前查看该桌台的预订：选中一条预订后确定，带着 "reserve" 返回（RESULT_OK）；不选直接确定时
 * "reserve" 为 null，开台页面恢复普通开台。
 * <p>
 * Extra: "table", the table about to be opened; its reservations come from the shop's current
 * reservation list.
 */
public class ReserveListActivity extends BaseActivity {

    private TitleView reserve_list_titleView;
    private RecyclerView reserve_list_rv;

    private Table mTable;
    /**
     * Written by the adapter's item callback; a later tap replaces an earlier one, so confirming
     * returns the last row tapped.
     */
    private Reserve mSelectReserve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_list);
        mTable = (Table) getIntent().getSerializableExtra("table");
        initView();
    }

    private void initView() {
        reserve_list_titleView = (TitleView) findViewById(R.id.reserve_list_titleView);
        reserve_list_rv = (RecyclerView) findViewById(R.id.reserve_list_rv);

        if (mTable != null) {
            // The title joins area and table name with an underscore, e.g. area "Hall" and table
            // "8" give "Hall_8"; with no table extra the title keeps what the layout set.
            reserve_list_titleView.setTitleText(mTable.getAreaName() + "_" + mTable.getTableName());
        }
        reserve_list_titleView.setTitleTextSize(20);
        reserve_list_titleView.setTitleTextColor(getResources().getColor(R.color.color_898989));
        reserve_list_titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller gets RESULT_CANCELED and no data,
                // unlike the confirm button.
                finish();
            }
        });
        reserve_list_titleView.setRightText(getString(R.string.kouwei_quding));
        reserve_list_titleView.isShowRightText(true);
        reserve_list_titleView.setRightTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The cast picks the Serializable overload of putExtra; a null selection is stored
                // as a null extra.
                data.putExtra("reserve", (Serializable) mSelectReserve);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // An empty list gives the adapter's single no-data row.
        OpenTableReserveAdapter adapter = new OpenTableReserveAdapter(this, Reserve.getReserveListByTableId(mTable));
        adapter.setOnClickItemListener(new OpenTableReserveAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(Reserve reserve) {
                mSelectReserve = reserve;
            }
        });
        reserve_list_rv.setLayoutManager(new LinearLayoutManager(this));
        reserve_list_rv.setAdapter(adapter);
    }
}
