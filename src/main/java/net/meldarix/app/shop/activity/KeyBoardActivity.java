/*
 * Shows a numeric keypad for entering a table's guest count and sends it to the server, either to
 * open a table or to change the count on a table that is already open. onCreate reads the table
 * and a mode from the intent. initView then sets labels and button actions from that mode and the
 * table's status. The digit, clear and backspace keys edit the count text, and checkMaxSit caps it
 * at the table's maximum seats. The bottom buttons and the title's save text call sendOpenTable,
 * sendTableOut, sendEditPeople or wechatOrderCancle, but a reservation stored by onActivityResult
 * overrides both bottom buttons.
 */
package net.meldarix.app.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.view.ReserveListActivity;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyBoardActivity extends BaseActivity {

    private TitleView key_titleview;
    /**
     * key_table_seat holds the count being typed; every send path reads it back and parses it with
     * Integer.valueOf.
     */
    private TextView key_table_name, key_table_seat, ket_text;
    private Button num1, num2, num3, num4, num5, num6, num7, num8, num9, num0, num_clean;
    private ImageButton num_back;
    private Button key_cenal, key_cofrim;
    private TextView key_table_maxseat;
    private Table table;
    /**
     * Stays -1 when the extra is missing, which matches neither branch, so no mode labels are set
     * and both bottom buttons do nothing.
     */
    private int type = -1;//0开桌 1改人数
    private RelativeLayout rl_rl_reserve;// 预定布局
    /**
     * Set only by onActivityResult. While it is non-null, cancel just closes the screen and
     * confirm opens the order screen with the reservation instead of opening the table.
     */
    private Reserve mReserve;
    private TextView tv_money; // 预定金额
    private TextView tv_name;  // 预定名称
    private TextView tv_phone; // 预定电话
    /**
     * Request code for the reservation list; onActivityResult handles only results that carry this
     * code.
     */
    private final int GO_RESERVE = 1; // 开桌前看预定
    /**
     * Written by wechatOrderCancle's back from the server's res flag and read in its updateUI;
     * true means the cancel succeeded and the screen should close.
     */
    private boolean isFalse = false;//取消微信订单的调用结果


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_board);

        // The "table" extra is required: the debug call and initView use table without a null
        // check and would throw without it.
        Intent bundle = getIntent();
        if (bundle != null) {
            table = (Table) bundle.getSerializableExtra("table");
            type = bundle.getIntExtra("type", -1);
        }
        CommonUtil.debug("opp", table.getTableName());
        initView();
    }

    /**
     * Binds the views, then picks labels and click actions from type and table status; it must run
     * after onCreate has read table and type.
     */
    public void initView() {


        num1 = (Button) findViewById(R.id.num_1);
        num2 = (Button) findViewById(R.id.num_2);
        num3 = (Button) findViewById(R.id.num_3);
        num4 = (Button) findViewById(R.id.num_4);
        num5 = (Button) findViewById(R.id.num_5);
        num6 = (Button) findViewById(R.id.num_6);
        num7 = (Button) findViewById(R.id.num_7);
        num8 = (Button) findViewById(R.id.num_8);
        num9 = (Button) findViewById(R.id.num_9);
        num0 = (Button) findViewById(R.id.num_0);
        num_clean = (Button) findViewById(R.id.num_clean);
        num_back = (ImageButton) findViewById(R.id.num_back);

        key_cenal = (Button) findViewById(R.id.key_cenal);
        key_cofrim = (Button) findViewById(R.id.key_cofrim);

        key_titleview = (TitleView) findViewById(R.id.key_titleview);

        key_table_seat = (TextView) findViewById(R.id.key_table_seat);
        key_table_name = (TextView) findViewById(R.id.key_table_name);
        key_table_maxseat = (TextView) findViewById(R.id.key_table_maxseat);
        ket_text = (TextView) findViewById(R.id.ket_text);
        rl_rl_reserve = (RelativeLayout) findViewById(R.id.rl_rl_reserve);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        key_table_name.setText(table.getAreaName() + "_" + table.getTableName());

        key_table_maxseat.setText(table.getNormalSeat() + getString(R.string.open_seat_zuo));

        // Open mode, status 0: both bottom buttons open the table, and the second then goes on to
        // ordering. The title gains an icon that opens the reservation list for a result.
        if (type == 0) { // "开桌"
            if (table.getStatus() == 0) {
                ket_text.setText(getString(R.string.keytext_open));
                key_titleview.setTitleText(table.getAreaName() + "_" + table.getTableName());
                key_table_name.setVisibility(View.GONE);
                key_cenal.setBackgroundResource(R.color.color_0E9D58);
                key_cenal.setText(getString(R.string.open_table));
                key_cofrim.setBackgroundResource(R.color.color_F39801);
                key_cofrim.setText(getString(R.string.main_order_but));
                key_titleview.setRightImage2(true, R.mipmap.ic_reserve_data);
                // 预定数据
                key_titleview.setRightImage2OnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(KeyBoardActivity.this, ReserveListActivity.class);
                        i.putExtra("table", table);
                        startActivityForResult(i, GO_RESERVE);
                    }
                });
            } else if (2 == table.getStatus() || 1 == table.getStatus()) {
                key_table_seat.setText(table.getTableprenson());
                ket_text.setText(getString(R.string.keytext_open));
                key_titleview.setTitleText(table.getAreaName() + "_" + table.getTableName());
                key_titleview.setRightText("保存");
                key_titleview.isShowRightText(true);
                key_titleview.setRightTextOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Integer.valueOf("") would throw, so an empty count sends nothing.
                        if (!"".equals(key_table_seat.getText().toString())) {
                            int person = Integer.valueOf(key_table_seat.getText().toString());
                            sendEditPeople(KeyBoardActivity.this, table.getId(), person, table.getOid(), 1, key_table_seat);
                        }
                    }
                });
                key_table_name.setVisibility(View.GONE);
                key_cenal.setBackgroundResource(R.color.color_0E9D58);
                key_cofrim.setBackgroundResource(R.color.color_F39801);

                // The labels here match the cancel handler below: status 2 leads to tableOut and
                // status 1 to cancelling the WeChat order.
                if (2 == table.getStatus()) {
                    key_cenal.setText(getString(R.string.status_backtable));
                    key_cofrim.setText(getString(R.string.main_order_but));
                } else {
                    key_cenal.setText(getString(R.string.order_cancle));
                    key_cofrim.setText(getString(R.string.order_go_ok));
                }

            }
        } else if (type == 1) { // "修改人数"
            key_table_seat.setText(table.getTableprenson());
            ket_text.setText(getString(R.string.keytext_change));
            key_titleview.setTitleText(getString(R.string.check_changepeople));
            key_table_name.setText(table.getAreaName() + "_" + table.getTableName());

            key_cenal.setBackgroundResource(R.color.color_9FA0A0);
            key_cenal.setText(getString(R.string.kouwei_quxiao));
            key_cofrim.setBackgroundResource(R.color.color_F39801);
            key_cofrim.setText(getString(R.string.kouwei_quding));
        }

        key_titleview.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardActivity.this.finish();
            }
        });

        key_cenal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a reservation is chosen, cancel only closes the screen and sends no
                // request.
                if(mReserve != null){
                    finish();
                    return;
                }
                if (type == 0) {
                    if (table.getStatus() == 0) {
                        if (!"".equals(key_table_seat.getText().toString())) {
                            int person = Integer.valueOf(key_table_seat.getText().toString());
                            // false keeps the caller's flow: after a successful open the screen
                            // closes without going to the order screen.
                            sendOpenTable(KeyBoardActivity.this, table.getId(), person, false);
                        } else {
                            Toast.makeText(KeyBoardActivity.this, getString(R.string.key_pleasesopenpeople), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (2 == table.getStatus()) {
                            sendTableOut(KeyBoardActivity.this, table.getOid());
                        } else if (1 == table.getStatus()) {
                            //取消微信订单
                            wechatOrderCancle(table);
                        }
                    }
                } else if (type == 1) {
                    finish();
                }
            }
        });

        key_cofrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reservation path: passes the reservation and the table, whose count
                // onActivityResult has already set, to OrderActivity and skips the openTable
                // request.
                if(mReserve != null){
                    Intent intent = new Intent(KeyBoardActivity.this, OrderActivity.class);
                    intent.putExtra("reserve", mReserve);
                    intent.putExtra("table", table);
                    startActivity(intent);
                    finish();
                    return;
                }

                if (type == 0) {
                    if (table.getStatus() == 0) {
                        if (!"".equals(key_table_seat.getText().toString())) {
                            int person = Integer.valueOf(key_table_seat.getText().toString());
                            sendOpenTable(KeyBoardActivity.this, table.getId(), person, true);
                        } else {
                            Toast.makeText(KeyBoardActivity.this, getString(R.string.key_pleasesopenpeople), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An already-open table goes straight to ordering with the current table
                        // object, and no request is sent.
                        if (2 == table.getStatus() || 1 == table.getStatus()) {
                            Intent intent = new Intent();
                            intent.setClass(KeyBoardActivity.this, OrderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("table", table);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            KeyBoardActivity.this.finish();
                        }
                    }
                } else if (type == 1) {
                    if (!"".equals(key_table_seat.getText().toString())) {
                        int person = Integer.valueOf(key_table_seat.getText().toString());
                        // Type 0 makes sendEditPeople return the count as the activity result and
                        // close on success.
                        sendEditPeople(KeyBoardActivity.this, table.getId(), person, table.getOid(), 0, key_table_seat);
                    } else {
                        Toast.makeText(KeyBoardActivity.this, getString(R.string.key_pleasesopenpeople), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //设置数字
        num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the digit, and a lone leading zero is dropped: text "0" plus 1 gives
                // "01", which is shown as "1".
                String str = key_table_seat.getText().toString() + 1;
                if (str.equals("01")) {
                    key_table_seat.setText("1");
                } else {
                    // The pattern accepts "0" or a nonzero-led run of up to ten digits, so a text
                    // that already has ten digits stays unchanged. Keys only append digits, so the
                    // optional decimal part never comes into play.
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                // Caps the result at the table's maximum: with maxSeat 8, "1" plus 2 gives "12",
                // which becomes "8" with a toast.
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the 1 key, with digit 2.
                String str = key_table_seat.getText().toString() + 2;
                if (str.equals("02")) {
                    key_table_seat.setText("2");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 3;
                if (str.equals("03")) {
                    key_table_seat.setText("3");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });

        num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 4;
                if (str.equals("04")) {
                    key_table_seat.setText("4");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 5;
                if (str.equals("05")) {
                    key_table_seat.setText("5");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 6;
                if (str.equals("06")) {
                    key_table_seat.setText("6");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 7;
                if (str.equals("07")) {
                    key_table_seat.setText("7");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 8;
                if (str.equals("08")) {
                    key_table_seat.setText("8");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });
        num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString() + 9;
                if (str.equals("09")) {
                    key_table_seat.setText("9");
                } else {
                    if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                        key_table_seat.setText(str);
                    }
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });

        num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero has no leading-zero case: "0" plus 0 gives "00", which the pattern rejects,
                // so the text stays "0". An empty text gives "0" and "1" gives "10".
                String str = key_table_seat.getText().toString() + 0;
                if (str.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1})?")) {
                    key_table_seat.setText(str);
                }
                checkMaxSit(KeyBoardActivity.this, key_table_seat, table.getMaxSeat());
            }
        });

        num_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets "0" rather than an empty string, so the next digit replaces it
                // through the leading-zero rule. Confirming "0" passes the empty check, and
                // sendOpenTable then rejects it with a toast.
                key_table_seat.setText("0");
            }
        });

        num_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = key_table_seat.getText().toString();
                // An empty text is left as it is. Removing the last digit shows "0" instead of an
                // empty string: "12" becomes "1", then "0".
                if (str.length() >= 1) {
                    String new_str = str.substring(0, str.length() - 1);

                    if (new_str.equals("")) {
                        key_table_seat.setText("0");
                    } else {
                        key_table_seat.setText(new_str);
                    }
                }
            }
        });
    }

    /**
     * 检测最大人数限制
     *
     * @param context    上下文
     * @param view       人数textview
     * @param maxSitSize 最大座位数
     */
    private static void checkMaxSit(Context context, TextView view, int maxSitSize) {
        // Parses the text and, if it is above maxSitSize, replaces it with the maximum and shows a
        // toast; with a maximum of 6, "9" becomes "6". Values at or below the maximum, including
        // 0, are left alone.
        if (view != null) {
            int num = Integer.valueOf(view.getText().toString());
            if (num > maxSitSize) {
                view.setText("" + maxSitSize);
                CommonUtil.showToast(context, context.getString(R.string.max_person, "" + maxSitSize));
            }
        }
    }

    /**
     * Posts pos/order/openTable with shop id, table id, count and channelId=1; a count of 0 or
     * less only shows a toast. isOrder decides whether success leads to OrderActivity.
     */
    private void sendOpenTable(final Context context, final int tableId, final int person, final boolean isOrder) {
        if (person > 0) {
            CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                @Override
                public void updateUI(int code, String msg) {
                    // Only code 0 counts as success; any other code leaves the screen open so the
                    // count can be changed.
                    if (code == 0) {
                        CommonUtil.showToast(context, context.getString(R.string.open_table_suc));
                        if (isOrder) {
                            Intent intent = new Intent();
                            intent.setClass(KeyBoardActivity.this, OrderActivity.class);
                            Bundle bundle = new Bundle();
                            // Fetches the table from TableManager by id instead of using the local
                            // field, which is the same id that back passes to
                            // TableManager.openTable with the new oid.
                            bundle.putSerializable("table", TableManager.getTableBytableId(tableId));
                            intent.putExtras(bundle);
                            startActivity(intent);

                            KeyBoardActivity.this.finish();
                        }
                        KeyBoardActivity.this.finish();
                    }
                }

                @Override
                public void back(JSONObject jsonObject, String msg) {
                    // Records the returned oid for this table in TableManager; a response without
                    // oid records nothing.
                    if (jsonObject != null) {
                        if (jsonObject.has("oid")) {
                            try {
                                String oid = jsonObject.getString("oid");
                                TableManager.openTable(tableId, oid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }, true, context, false, "pos/order/openTable", "shopId=" + UserInfoManager.getInstance().getShopId(), "tableId=" + tableId, "person=" + person, "channelId=1");
        } else {
            CommonUtil.showToast(context, context.getString(R.string.open_table_num));
        }
    }



    /**
     * Posts the order id to the tableOut endpoint. On code 0 it closes the screen and shows a
     * success toast; otherwise it stays open. The response body is not used.
     */
    private void sendTableOut(final Context context, String oid) {
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String msg) {
                if (code == 0) {
                    KeyBoardActivity.this.finish();
                    CommonUtil.showToast(context, context.getString(R.string.status_backtable_suc));
                }
            }

            @Override
            public void back(JSONObject jsonObject, String msg) {

            }
        }, true, context, false, "pos//order/tableOut", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + oid);
    }

    /**
     * The type parameter shadows the field. With 0 (confirm in change-count mode), success returns
     * personNum as RESULT_OK and closes; with 1 (title save), it only writes the count back into
     * textView. A count of 0 or less sends nothing and shows nothing.
     */
    private void sendEditPeople(final Context context, final int tableId, final int person, final String oid, final int type, final TextView textView) {
        if (person > 0) {
            CommonUtil.makeThreadPostForUI(new HttpCallBack() {
                @Override
                public void updateUI(int code, String msg) {
                    if (code == 0) {
                        if (type == 0) {
                            CommonUtil.showToast(context, context.getString(R.string.check_changepeople_suc));
                            Intent intent = new Intent();
                            intent.putExtra("personNum", person + "");
                            KeyBoardActivity.this.setResult(RESULT_OK, intent);
                            KeyBoardActivity.this.finish();
                        } else if (type == 1) {
                            textView.setText(person + "");
                        }
                    }
                }

                @Override
                public void back(JSONObject jsonObject, String msg) {

                }
            }, true, context, false, "pos/order/editPeople", "shopId=" + UserInfoManager.getInstance().getShopId(), "tableId=" + tableId, "person=" + person, "oid=" + oid, "channelId=1");
        }
    }

    /**
     * 调用取消微信支付
     */
    private void wechatOrderCancle(Table table) {
        // Posts the table's order id to wechatOrderCancel. The screen closes only if back has set
        // isFalse from a true res before updateUI reads it. A false res, a null body or a parse
        // error clears the flag, and a body without res leaves it unchanged.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {
            @Override
            public void updateUI(int code, String msg) {

                // The code argument is not checked; closing depends only on isFalse, which is
                // reset afterwards so a later call starts from false.
                if (isFalse) {
                    KeyBoardActivity.this.finish();
                    isFalse = false;
                }
            }

            @Override
            public void back(JSONObject jsonObject, String msg) {
                if (jsonObject != null) {
                    if (jsonObject.has("res")) {
                        try {
                            boolean res = jsonObject.getBoolean("res");
                            if (res) {
                                isFalse = true;
                            } else {
                                isFalse = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isFalse = false;
                        }
                    }
                } else {
                    isFalse = false;
                }

            }
        }, true, this, false, "pos/order/wechatOrderCancel", "shopId=" + UserInfoManager.getInstance().getShopId(), "oid=" + table.getOid());
    }

    // 选择预定后刷新界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reservation list is handled. data is read without a
        // null check, so a RESULT_OK return must carry an intent.
        if (requestCode == GO_RESERVE && resultCode == RESULT_OK) {
            mReserve = (Reserve) data.getSerializableExtra("reserve");
            // Shows the reservation details and switches the button labels. The reserved count is
            // stored on table as well, because the confirm path passes this table to
            // OrderActivity.
            if (mReserve != null) {
                rl_rl_reserve.setVisibility(View.VISIBLE);
                key_cenal.setText(R.string.reserve_order_cancel);
                key_cofrim.setText(R.string.reserve_order_ok);

                tv_phone.setText(getString(R.string.reserve_phone, "" + mReserve.getPhone()));
                tv_name.setText(getString(R.string.reserve_name, "" + mReserve.getName()));
                tv_money.setText(getString(R.string.reserve_money, "" + mReserve.getPrice()));

                table.setTableprenson("" + mReserve.getPerson());
                key_table_seat.setText(table.getTableprenson());

            } else {
                // No reservation came back: mReserve is null, so the buttons go back to their
                // open-table actions. The labels are restored and the count is reset to "0".
                rl_rl_reserve.setVisibility(View.GONE);
                key_cenal.setText(getString(R.string.open_table));
                key_cofrim.setText(getString(R.string.main_order_but));

                table.setTableprenson("0");
                key_table_seat.setText(table.getTableprenson());
            }
        }
    }
}
