/*
 * Lets the user pick another table to merge with a given table, then sends the merge request.
 * newInstance packs the source table as a serializable argument and onCreate reads it back.
 * onCreateView then fills the grid with the merge candidates of the first area. Tapping a cell
 * records and highlights the target, and the confirm button posts the merge and finishes the host
 * activity on success. The grid adapter holds the same tables list, so refreshChangeTable edits
 * that list in place.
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
import net.meldarix.app.shop.adapter.TogetherTableadapter;
import net.meldarix.app.shop.base.BaseFragment;
import net.meldarix.app.shop.entity.Area;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONObject;

public class TogetherTableFragment extends BaseFragment {
	private static final String CHANGE_TABLEID = "changetableId";

	private TogetherTableadapter togetherTableadapter;
	private GridView together_gridview;
	private Table mTable;
	private ArrayList<Area> areas = new ArrayList<>();
	/**
	 * This same instance is passed to the adapter and is only cleared and refilled, never
	 * reassigned, so the grid shows changes after notifyDataSetChanged.
	 */
	private ArrayList<Table> tables = new ArrayList<>();
	private Button table_queding;
	/**
	 * The merge target picked in the grid; it is null until a cell is tapped and is reset on every
	 * refresh.
	 */
	private Table toTable;
	/**
	 * Holds the argument table's id, or 0 when no table was passed.
	 */
	private int mTableId = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

			mTable = (Table) getArguments().getSerializable(CHANGE_TABLEID);
			mTableId = mTable != null ? mTable.getId() : 0;
		}
	}

	/**
	 * @param table
	 *            需要合并的桌台
	 */
	public static TogetherTableFragment newInstance(Table table) {
		TogetherTableFragment fragment = new TogetherTableFragment();
		Bundle args = new Bundle();
		args.putSerializable(CHANGE_TABLEID, table);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_changetable, container, false);
		initView(root);
		// Index 0 loads the candidates of the first area returned for the source table.
		refreshChangeTable(mTable, 0);
		return root;
	}

	private void initView(View root) {
		table_queding = (Button) root.findViewById(R.id.table_queding);
		together_gridview = (GridView) root.findViewById(R.id.together_gridview);
		togetherTableadapter = new TogetherTableadapter(getActivity(), tables);
		together_gridview.setAdapter(togetherTableadapter);
		together_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the tapped table and moves the highlight; redrawing the adapter removes
				// the highlight from the previous cell.
				Table t = tables.get(position);
				togetherTableadapter.setSeclection(position);
				togetherTableadapter.notifyDataSetChanged();
				toTable = t;
			}
		});

		// 确定
		table_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toTable != null) {
					sendMergeTable(toTable);
				} else {
					Toast.makeText(getActivity(), getString(R.string.key_pleaseselecttable), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Reloads candidate areas for the given table from TableManager and shows the tables of the
	 * area at index, clearing any selection. A null table or an empty result leaves the grid
	 * empty. index must be below the area count, so with two areas only 0 or 1 work.
	 */
	public void refreshChangeTable(Table table, int index) {
		tables.clear();
		toTable = null;
		mTable = table;
		if (mTable != null) {
			areas = TableManager.getMergeTable(mTable.getId());
			if (areas != null && areas.size() > 0) {
				tables.clear();
				tables.addAll(areas.get(index).getChildtables());
			}
		}
		// The adapter is null when this is called before onCreateView; the list is still updated
		// and the grid picks it up once it is built over the same list.
		if (togetherTableadapter != null) {
			togetherTableadapter.setSeclection(-1);
			togetherTableadapter.notifyDataSetChanged();
		}
	}

	private void sendMergeTable(Table totable) {
		// Nothing is sent when either table is missing or the fragment is detached.
		if (mTable == null || totable == null || getActivity() == null) {
			return;
		}
		HttpCallBack callBack = new HttpCallBack() {
			@Override
			public void updateUI(int retcode, String retmess) {
				// Only retcode 0 counts as success and leads to a toast and finishing the host
				// activity; any other code leaves the screen unchanged here.
				if (retcode == 0 && getActivity() != null) {
					CommonUtil.showToast(getActivity(), getString(R.string.status_toger_suc));
					getActivity().finish();
				}
			}

			@Override
			public void back(JSONObject res, String errMess) {
			}
		};
		// Parameters go as key=value strings; merging table 5, which holds order 12, into table 8
		// sends "oid=12", "tableId=5" and "newTableId=8" along with the shop id.
		CommonUtil.makeThreadPostForUI(callBack, true, getActivity(), false, "pos/order/mergeTable",
				"shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + mTable.getOid(), "tableId="
						+ mTable.getId(), "newTableId=" + totable.getId());
	}
}
