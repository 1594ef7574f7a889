/*
 * Creates or edits a phone reservation. onCreate reads the extras, finds the views, then calls
 * setViewData. setViewData fills the fields from the booking, resolves the table and seeds the
 * picker fields from a Calendar. It then asks CreatBookPresenter for the picker lists, which come
 * back through the show methods. Each picker listener updates one field and refreshes the date and
 * time line. save checks the input and sends it to the presenter, and results return through
 * creatBackResult or updateBackResult.
 */
package net.meldarix.app.shop.booktask.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.presenter.CreatBookPresenter;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.LoadDialogUtil;
import net.meldarix.app.shop.widget.PickerView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 新建或修改电话预订：姓名、电话、人数、预订时间、桌台（可不选）、备注。
 * <p>
 * Extras: "type" 0 creates a reservation, 1 edits the Reserve passed as "booking". An edit returns
 * RESULT_OK with the changed Reserve under "booking". Reserve times are in seconds.
 */
public class ReservationActivity extends BaseActivity implements BookContract.CreatView {

    private TitleView reservation_titleView;
    private TextView tv_select_time;
    private TextView tv_select_date;
    private PickerView pv_year, pv_month, pv_day, pv_hour, pv_min;
    private EditText et_reserve_name;
    private EditText et_reserve_phone;
    private EditText et_reserve_person;
    private TextView tv_reserve_table;
    private EditText et_reserve_remark;
    private Button bt_reserve_save;

    private CreatBookPresenter mPresenter;

    private int type;//0新建 1修改
    private Reserve booking;
    /**
     * 0 means no table; refreshTable resets any id it cannot find to 0.
     */
    private int mTableId = 0;

    /**
     * Picker state read by setShowTime and getSelectTime; each picker listener writes one of these
     * fields.
     */
    private int year;
    private int month;//0-11
    private int day;
    private int hour_select;
    private int min_select;
    private boolean isLeapYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_reservation);
        mPresenter = new CreatBookPresenter(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        booking = (Reserve) intent.getSerializableExtra("booking");
        if (booking == null) {
            // A missing booking forces create mode, so edit code never runs with a null booking.
            type = 0;
        }
        initView();
        // Must follow initView, because it writes into the views found there.
        setViewData();
    }

    private void initView() {
        reservation_titleView = (TitleView) findViewById(R.id.reservation_titleView);
        tv_select_time = (TextView) findViewById(R.id.tv_select_time);
        tv_select_date = (TextView) findViewById(R.id.tv_select_date);
        pv_year = (PickerView) findViewById(R.id.pv_year);
        pv_month = (PickerView) findViewById(R.id.pv_month);
        pv_day = (PickerView) findViewById(R.id.pv_day);
        pv_hour = (PickerView) findViewById(R.id.pv_hour);
        pv_min = (PickerView) findViewById(R.id.pv_min);
        et_reserve_name = (EditText) findViewById(R.id.et_reserve_name);
        et_reserve_phone = (EditText) findViewById(R.id.et_reserve_phone);
        et_reserve_person = (EditText) findViewById(R.id.et_reserve_person);
        tv_reserve_table = (TextView) findViewById(R.id.tv_reserve_table);
        et_reserve_remark = (EditText) findViewById(R.id.et_reserve_remark);
        bt_reserve_save = (Button) findViewById(R.id.bt_reserve_save);

        reservation_titleView.setTitleText(getString(type == 1 ? R.string.reservation_edit : R.string.reservation_new));
        reservation_titleView.setTitleTextSize(20);
        reservation_titleView.setTitleTextColor(getResources().getColor(R.color.color_898989));
        reservation_titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_reserve_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableDialog();
            }
        });
        bt_reserve_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void setViewData() {
        Calendar calendar = Calendar.getInstance();
        if (type == 1) {
            et_reserve_name.setText(booking.getName());
            et_reserve_phone.setText(booking.getPhone());
            et_reserve_person.setText(booking.getPerson() + "");
            et_reserve_remark.setText(booking.getRemark());
            mTableId = booking.getTableId();
            // The stored time is in seconds and Calendar wants milliseconds, hence the factor of
            // 1000.
            calendar.setTimeInMillis(booking.getReserveTime() * 1000L);
        }
        refreshTable();
        initTimeData(calendar);
        setShowTime();
    }

    /**
     * Table id 0 is "no table"; others are looked up in TableManager.
     */
    private void refreshTable() {
        // An id with no matching table in TableManager gives null, which falls back to the
        // no-table text with id 0.
        Table table = mTableId == 0 ? null : TableManager.getTableBytableId(mTableId);
        if (table == null) {
            mTableId = 0;
            tv_reserve_table.setText(R.string.booking_no_table);
        } else {
            tv_reserve_table.setText(table.getAreaName() + "-" + table.getTableName());
        }
    }

    /**
     * Every table of the shop, the first entry (id 0) being "no table".
     */
    private void showTableDialog() {
        // Copying the list keeps the dialog indexes tied to the same entries when the user taps
        // one.
        final List<Table> tables = new ArrayList<>(TableManager.getAllTables());
        String[] names = new String[tables.size()];
        for (int i = 0; i < tables.size(); i++) {
            Table table = tables.get(i);
            // The first entry shows its bare name; every other entry shows "area-table".
            names[i] = i == 0 ? table.getTableName() : table.getAreaName() + "-" + table.getTableName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.fen_table)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the first entry stores id 0, so the reservation goes back to
                        // having no table.
                        mTableId = tables.get(which).getId();
                        refreshTable();
                    }
                })
                .show();
    }

    /**
     * 初始化时间选择器
     */
    private void initTimeData(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour_select = calendar.get(Calendar.HOUR_OF_DAY);
        min_select = calendar.get(Calendar.MINUTE);
        isLeapYear = isLeapYear(year);

        // Each presenter setter builds one picker's list, which comes back through the matching
        // show method.
        mPresenter.setYear(year);
        pv_year.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Only the first four characters of the label are read as the year. The day list
                // is rebuilt because February's length depends on a leap year.
                year = Integer.valueOf(text.substring(0, 4));
                isLeapYear = isLeapYear(year);
                mPresenter.setDays(isLeapYear, month);
                setShowTime();
            }
        });

        mPresenter.setMonth(month);
        pv_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The picker shows 01 to 12, Calendar wants 0 to 11.
                month = Integer.valueOf(text.substring(0, 2)) - 1;
                // The month's length may differ, so the day list is rebuilt and showDay clamps the
                // day.
                mPresenter.setDays(isLeapYear, month);
                setShowTime();
            }
        });

        mPresenter.setDays(isLeapYear, month);
        pv_day.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Reads the two leading digits, so a label such as "05…" gives day 5.
                day = Integer.valueOf(text.substring(0, 2));
                setShowTime();
            }
        });

        mPresenter.setHour();
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour_select = Integer.valueOf(text.substring(0, 2));
                setShowTime();
            }
        });

        mPresenter.setMin();
        pv_min.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                min_select = Integer.valueOf(text.substring(0, 2));
                setShowTime();
            }
        });
    }

    private static boolean isLeapYear(int year) {
        // A year is leap when divisible by 4, except that century years must be divisible by 400.
        // So a year divisible by 100 but not by 400 has no 29 February.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
    }

    /**
     * 刷新显示时间
     */
    private void setShowTime() {
        // Pads single digits, so hour 9 and minute 5 show as "09:05".
        tv_select_time.setText((hour_select < 10 ? "0" + hour_select : hour_select) + ":" + (min_select < 10 ? "0" + min_select : min_select));
        String week = mPresenter == null ? "" : mPresenter.getWeekCN(year, month, day);
        // The month field is 0-based, so 1 is added for display. For example, month 2 shows as
        // "03月".
        tv_select_date.setText(year + "年" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) +
                "月" + (day < 10 ? "0" + day : day) + "日\t\t" + week);
    }

    /**
     * The chosen time in milliseconds, to the minute.
     */
    private long getSelectTime() {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so the time is an exact minute. showDay keeps the
        // day inside the chosen month.
        calendar.set(year, month, day, hour_select, min_select, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void save() {
        if (mPresenter == null) {
            return;
        }
        String name = et_reserve_name.getText().toString().trim();
        String phone = et_reserve_phone.getText().toString().trim();
        String person = et_reserve_person.getText().toString().trim();
        String remark = et_reserve_remark.getText().toString().trim();
        if (name.length() == 0) {
            CommonUtil.showToast(R.string.reservation_name_empty);
            return;
        }
        if (phone.length() == 0) {
            CommonUtil.showToast(R.string.reservation_phone_empty);
            return;
        }
        int personNum = 0;
        try {
            personNum = Integer.parseInt(person);
        } catch (NumberFormatException e) {
            personNum = 0;
        }
        if (personNum <= 0) {
            CommonUtil.showToast(R.string.reservation_person_empty);
            return;
        }
        long selectTime = getSelectTime();
        // Whole minutes are compared, so the current minute still counts. A choice of 10:30 passes
        // at 10:30:45, but 10:29 does not.
        if (selectTime / 1000 / 60 < System.currentTimeMillis() / 1000 / 60) {
            CommonUtil.showToast(R.string.book_time_now);
            return;
        }
        // The server keeps reservation times in seconds.
        Long reserveTime = selectTime / 1000;
        if (type == 1) {
            // Only an edit sends the original booking, from which the presenter takes the
            // reservation to change.
            mPresenter.updateBook(booking, name, phone, person, reserveTime, mTableId, remark);
        } else {
            mPresenter.creatBook(name, phone, person, reserveTime, mTableId, remark);
        }
    }

    @Override
    public void creatBackResult() {
        // Creation closes the screen without setting a result.
        CommonUtil.showToast(R.string.reservation_create_ok);
        finish();
    }

    @Override
    public void hintMessage(String message) {
        if (message != null) {
            CommonUtil.showToast(message);
        }
    }

    /**
     * CreatBookPresenter echoes the values it sent: name, phone, person, time (seconds), remark.
     */
    @Override
    public void updateBackResult(String name, String phone, String person, Long reserveTime, String remark) {
        // The Reserve from the intent is changed in place and returned as the result.
        booking.setName(name);
        booking.setPhone(phone);
        try {
            // An unparseable count keeps the previous one, though save has already checked that it
            // is a positive number.
            booking.setPerson(Integer.valueOf(person));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (reserveTime != null) {
            // A null time leaves the old one in place; the value is in seconds, like the stored
            // field.
            booking.setReserveTime(reserveTime);
        }
        booking.setRemark(remark);
        // The table comes from this screen's current choice, not from the presenter's reply.
        booking.setTableId(mTableId);
        CommonUtil.showToast(R.string.resrve_update_ok);
        Intent data = new Intent();
        data.putExtra("booking", booking);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showYear(int position, List<String> list) {
        pv_year.setData(list, position);
    }

    @Override
    public void showMonth(int position, List<String> list) {
        // The position chosen by the presenter becomes the month, so the list index is the 0-based
        // month.
        month = position;
        pv_month.setData(list, position);
    }

    @Override
    public void showDay(List<String> list) {
        // Moving to a shorter month keeps the day inside it, e.g. 31 becomes 30.
        if (day > list.size()) {
            day = list.size();
        }
        // Day d sits at index d - 1, so day 1 is the first entry.
        pv_day.setData(list, day - 1);
    }

    @Override
    public void showHour(List<String> list) {
        // The hour is used directly as the list index, so index and hour match only when the list
        // starts at 00 in steps of one.
        pv_hour.setData(list, hour_select);
    }

    @Override
    public void showMin(List<String> list) {
        // Same rule for minutes: minute m is taken as index m.
        pv_min.setData(list, min_select);
    }

    @Override
    public void showLoadDialog(@StringRes int message) {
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
            // Detaches this screen from the presenter, so results that arrive after destruction
            // are not delivered to it.
            mPresenter.removeView();
        }
    }
}
