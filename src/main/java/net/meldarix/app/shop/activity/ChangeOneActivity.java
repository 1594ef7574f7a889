/*
 * Moves one ordered dish, or part of its quantity, to another table. onCreate reads the source
 * table id and the dish from the Intent, resolves the table through TableManager, builds the views
 * and fills a grid with candidate target tables. The user picks a table in the grid and sets the
 * quantity with the minus and plus buttons or by typing; the plus button and the typed-text
 * formatting both take the dish's ordered quantity as the limit. Confirm checks the number and the
 * chosen table, then posts the switch request, and a success result closes the screen.
 */
package net.meldarix.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.ChangeOneAdapter;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DoubleUtils;
import net.meldarix.app.shop.utils.StringUtils;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONObject;

public class ChangeOneActivity extends BaseActivity {

    private GridView gridTable;
    private TitleView titleView;
    private Button btnConfirm;
    private TextView textDish;
    private TextView textNum;

    private ArrayList<Table> tables = new ArrayList<>();
    private ChangeOneAdapter changeOneAdapter;
    /**
     * Target table chosen in the grid; it stays null until a cell is tapped, and confirm refuses
     * to send while it is null.
     */
    private Table toTable;

    private LinearLayout mGoodSubLl;
    private EditText mGoodChangeNumberTv;
    private LinearLayout mGoodAddLl;
    /**
     * Dish being moved, taken from the Intent; its item_num string is both the starting value and
     * the upper limit of the quantity.
     */
    private ReturnDish mReturnDish;
    private int mTableId;
    private Table mTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            // Without the extra, the id defaults to 0 and is looked up like any other id.
            mTableId = intent.getIntExtra("tableId", 0);
            mReturnDish = (ReturnDish) intent.getSerializableExtra("returnDish");
        }
        mTable = TableManager.getTableBytableId(mTableId);
        setContentView(R.layout.activity_change_one);
        initView();
        // Must run after initView, because refreshing notifies changeOneAdapter, which initView
        // creates.
        refreshChangeTable(mTable);
    }

    private void initView() {
        titleView = findViewById(R.id.title);
        btnConfirm = findViewById(R.id.button_confirm);
        gridTable = findViewById(R.id.grid_table);
        textDish = findViewById(R.id.text_name);
        textNum = findViewById(R.id.text_num);
        mGoodSubLl = findViewById(R.id.good_sub_ll);
        mGoodChangeNumberTv = findViewById(R.id.good_change_number_tv);
        mGoodAddLl = findViewById(R.id.good_add_ll);

        titleView.setTitleText(getString(R.string.check_dishchange));
        titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (null != mReturnDish) {
            textDish.setText(getString(R.string.change_one_good, mReturnDish.getName()));
            textNum.setText(getString(R.string.change_one_num, mReturnDish.getItem_num() + mReturnDish.getItem_unit()));
            // The field starts at the full ordered quantity, so everything is moved unless the
            // user lowers it.
            mGoodChangeNumberTv.setText(mReturnDish.getItem_num());

            mGoodChangeNumberTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The watcher is added after the initial setText, so the prefilled value is
                    // not formatted; later edits, including those from the buttons, pass 1 for
                    // package dishes and 0 for others, along with the dish type and its ordered
                    // quantity as the limit.
                    int isPackage = mReturnDish.getGoodStatus() == ReturnDish.GOOD_PACKAGE ? 1 : 0;
                    StringUtils.formatNum(editable, isPackage, mReturnDish.getType(), Double.valueOf(mReturnDish.getItem_num()));
                }
            });

        }
        changeOneAdapter = new ChangeOneAdapter(this, tables);
        gridTable.setAdapter(changeOneAdapter);
        gridTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped table becomes the target, and the adapter is told which cell to
                // highlight and then redrawn.
                Table table = tables.get(position);
                changeOneAdapter.setSeclection(position);
                changeOneAdapter.notifyDataSetChanged();
                toTable = table;
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric input makes Double.valueOf throw here, and the tap is then
                // ignored as in subOrAddGoodNum.
                Double item_num;
                try {
                    item_num = Double.valueOf(mGoodChangeNumberTv.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                // Zero or a negative amount is refused with a toast before any table check.
                if (item_num <= 0) {
                    CommonUtil.showToast("数量不能为0");
                    return;
                }
                if (null != toTable) {
                    // The request carries the trimmed text as returned by DoubleUtils.removeZero,
                    // not the parsed item_num.
                    sendChangeOne(mReturnDish, toTable.getId(), DoubleUtils.removeZero(mGoodChangeNumberTv.getText().toString().trim()));
                } else {
                    CommonUtil.showToast(getApplicationContext(), getString(R.string.no_select_table));
                }
            }
        });
        mGoodSubLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subOrAddGoodNum(true);
            }
        });
        mGoodAddLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subOrAddGoodNum(false);
            }
        });
    }

    /**
     * Steps the quantity by one: a decrease is refused when the value is 1 or less, an increase
     * when it already equals or exceeds the ordered quantity, and unparsable text makes the tap do
     * nothing. For example, 2 with an ordered quantity of "3" becomes 3 on plus, and a second plus
     * is refused.
     */
    private void subOrAddGoodNum(boolean isSub) {
        double num;
        String num_str = mGoodChangeNumberTv.getText().toString();
        try {
            num = Double.valueOf(num_str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (isSub) {
            if (num <= 1) {
                CommonUtil.showToast("数量已经达到最低了！");
                return;
            }
            num = DoubleUtils.subDouble(num, 1);
        } else {
            if (num >= Double.valueOf(mReturnDish.getItem_num())) {
                CommonUtil.showToast("数量已经达到最大了！");
                return;
            }
            num = DoubleUtils.addDouble(num, 1);
        }

        // "" + num prints the double's decimal form, so a whole number such as 3 appears as "3.0";
        // setting the text also fires the TextWatcher.
        mGoodChangeNumberTv.setText("" + num);
    }

    /**
     * The adapter holds this same tables list, so the list is refilled in place rather than
     * replaced, with candidates that TableManager returns for the current table's id; with a null
     * table or no candidates the list is left empty.
     */
    public void refreshChangeTable(Table refreshTable) {
        tables.clear();
        mTable = refreshTable;
        if (null != mTable) {
            ArrayList<Table> mTables = TableManager.getChangeOneTable(mTable.getId());
            if (null != mTables && mTables.size() > 0) {
                tables.clear();
                tables.addAll(mTables);
                changeOneAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 发送转菜请求给服务器
     *
     * @param returnDish
     * @param tableId
     */
    private void sendChangeOne(final ReturnDish returnDish, int tableId, String num) {
        // Without a dish or a source table there is no order or line to move, so nothing is sent.
        if (null == returnDish || null == mTable) {
            return;
        }
        // Sends the shop id, the source table's oid, the dish's odid, the target table id and the
        // quantity as key=value strings; updateUI treats flag 0 as success, showing a toast and
        // closing the screen, and otherwise shows the returned message.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                                           @Override
                                           public void back(JSONObject jsonObject, String what) {

                                           }

                                           @Override
                                           public void updateUI(int flag, String message) {
                                               if (0 == flag) {
                                                   CommonUtil.showToast(getApplicationContext(), getString(R.string.check_dishchange_suc));
                                                   finish();
                                               } else {
                                                   CommonUtil.showToast(message);
                                               }
                                           }
                                       }, true, ChangeOneActivity.this, false, "pos/order/orderItemSwitchTable",
                "shopId=" + UserInfoManager.getInstance().getShopId(),
                "oid=" + mTable.getOid(),
                "odid=" + returnDish.getOdid(),
                "tableId=" + tableId,
                "num=" + num);

    }
}
