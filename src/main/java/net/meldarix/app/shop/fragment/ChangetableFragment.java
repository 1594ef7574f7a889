/*
 * Moves an order from its current table to another table. The source Table arrives as an argument,
 * and refreshChangeTable asks TableManager for the areas that table can move to, then fills the
 * grid with the tables of one area. A tap remembers the target in toTable. The confirm button
 * posts the change to the server and finishes the activity on success. Each reload clears the
 * pending target, so a stale choice cannot be sent.
 */
package net.meldarix.app.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.ChangeTableadapter;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class ChangetableFragment extends BaseFragment {


    /**
     * Argument key; despite the name, it holds the whole Table rather than an id.
     */
    private static final String CHANGE_TABLEID = "changetableId";

    private Button table_queding;
    private ChangeTableadapter changeTableadapter;
    private GridView together_gridview;
    /**
     * Target table picked in the grid; it is null until a tap and reset on every refresh.
     */
    private Table toTable;

    private ArrayList<Area> areas = new ArrayList<>();
    /**
     * Backing list for the grid adapter; it is cleared and refilled in place rather than
     * reassigned.
     */
    private ArrayList<Table> tables = new ArrayList<>();

    private int mTableId;
    private Table mTable;

    public static ChangetableFragment newInstance(Table table) {
        ChangetableFragment fragment = new ChangetableFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHANGE_TABLEID, table);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 when there are no arguments or the argument table is null.
        mTableId = 0;
        if (getArguments() != null) {
            mTable = (Table) getArguments().getSerializable(CHANGE_TABLEID);
            mTableId = mTable != null ? mTable.getId() : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changetable, container, false);
        initView(view);
        // Runs after initView so the adapter exists and gets notified; the first area (index 0) is
        // shown.
        refreshChangeTable(mTable, 0);
        return view;
    }

    private void initView(View view) {

        table_queding = (Button) view.findViewById(R.id.table_queding);
        together_gridview = (GridView) view.findViewById(R.id.together_gridview);

        changeTableadapter = new ChangeTableadapter(getActivity(), tables);
        together_gridview.setAdapter(changeTableadapter);

        together_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Table table = tables.get(position);
                // The position indexes straight into tables, the list the adapter was built from,
                // and also becomes the highlighted cell.
                changeTableadapter.setSeclection(position);
                changeTableadapter.notifyDataSetChanged();
                toTable = table;
            }
        });


        table_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toTable != null) {
                    sendChangeTable(toTable);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.key_pleaseselecttable), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 刷新换台数据
     */
    public void refreshChangeTable(Table table, int selection) {
        // selection indexes the returned areas and must be in range when areas is non-empty; for
        // example, selection 0 with three areas shows the child tables of the first area. A null
        // table or no areas leaves the grid empty.
        tables.clear();
        toTable = null;
        this.mTable = table;
        if (this.mTable != null) {
            areas = TableManager.getChangeTable(mTable.getId());
            if (areas != null && areas.size() > 0) {
                tables.clear();
                tables.addAll(areas.get(selection).getChildtables());
            }
        }
        // The adapter is null if this runs before onCreateView; the table is still kept in mTable,
        // and onCreateView reloads from it.
        if (changeTableadapter != null) {
            // -1 clears the highlight, matching the reset of toTable above.
            changeTableadapter.setSeclection(-1);
            changeTableadapter.notifyDataSetChanged();
        }
    }

    private void sendChangeTable(final Table toTable) {
        // getActivity() is checked because the callback later calls finish() on it; updateUI
        // checks it again, as the fragment may be detached by then.
        if (mTable == null || toTable == null || getActivity() == null)
            return;
        // Sends the shop id, the order id and both table ids. Only result code 0 counts as
        // success; it shows a toast and finishes the host activity.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void back(JSONObject data, String msg) {
            }

            @Override
            public void updateUI(int code, String desc) {
                if (code == 0 && getActivity() != null) {
                    CommonUtil.showToast(getActivity(), getString(R.string.change_table));
                    getActivity().finish();
                }

            }
        }, true, getActivity(), false, "pos/order/chageTable", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + mTable.getOid(), "tableId=" + mTable.getId(), "newTableId=" + toTable.getId());
    }


}
