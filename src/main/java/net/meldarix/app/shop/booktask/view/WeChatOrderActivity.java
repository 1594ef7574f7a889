/*
 * Shows one booking passed in under the intent extra "reserve" and lets staff edit, confirm, seat
 * or cancel it. The booking's fields are copied into activity fields, and refreshUi paints them in
 * one of two modes: read-only rows, or edit rows plus a date and time picker. WeChatBookPresenter
 * supplies the picker lists through the show* callbacks and runs updateReserve, confirmResrve and
 * cancelReserve; results return through updateSuccess, confirmSuccess, cancelSuccess,
 * cancelReturnSuccess and hintMessage. Tables are chosen in BookSelectTableActivity and returned
 * through onActivityResult. Confirm and cancel successes send a local "updatereserve" broadcast
 * and close the screen.
 */
package net.meldarix.app.shop.booktask.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.meldarix.app.shop.MyApplication;
import net.meldarix.app.shop.R;
import net.meldarix.app.shop.base.BaseActivity;
import net.meldarix.app.shop.booktask.BookContract;
import net.meldarix.app.shop.booktask.adapter.WeChatOrderAdapter;
import net.meldarix.app.shop.booktask.presenter.WeChatBookPresenter;
import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.manager.TableManager;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.widget.PickerView;
import net.meldarix.app.shop.widget.TitleView;

/**
 * 微信预订页面
 */
public class WeChatOrderActivity extends BaseActivity implements View.OnClickListener, BookContract.WeChatView {
    private TextView wechat_order_phone;
    private TextView wechat_order_remark;

    private TitleView wechat_order_titleView;
    private EditText wechat_order_name_et;
    private EditText wechat_order_phone_et;
    private EditText wechat_order_remark_et;
    private EditText wechat_order_people_et;
    private TextView wechat_order_people;
    private TextView wechat_order_table;
    private TextView wechat_order_name;
    private Button button_ensure;
    private Button button_cancel;

    private LinearLayout wechat_order_name_et_ll;
    private LinearLayout wechat_order_name_ll;
    private LinearLayout wechat_order_phone_et_ll;
    private LinearLayout wechat_order_phone_ll;
    private LinearLayout wechat_order_remark_et_ll;
    private LinearLayout wechat_order_remark_ll;
    private LinearLayout wechat_order_people_et_ll;
    private LinearLayout wechat_order_people_ll;
    /**
     * True only when the booking status is 2; it selects the seat-guests path in onClick instead
     * of the confirm-booking path.
     */
    private boolean isOrder = false;

    /**
     * Set by the title bar's edit icon. Cleared by the cancel button and by updateSuccess. Every
     * refreshUi and click branch checks it first.
     */
    private boolean isEdit = false;

    /**
     * The booking taken from the intent. It is also forwarded unchanged to OrderActivity when
     * guests are seated.
     */
    private Reserve mReserves;

    private RecyclerView recycler_view_goods;

    private WeChatBookPresenter mPresenter;

    /**
     * Working copies of the booking's fields. The edit fields are copied back into these only when
     * the save button is pressed, so pressing cancel in edit mode restores the previous values.
     */
    private String mOid, mRoid, mName, mPhone, mPerson, mRemark;
    /**
     * Booking time in seconds; it is multiplied by 1000 wherever a Date, Calendar or the table
     * selector needs milliseconds.
     */
    private long mReserveTime;

    /**
     * Tracks whether the picker panel is open while editing, so each tap on ll_time flips it.
     */
    private boolean isShowSelectTime = false;

    private PickerView pv_year, pv_month, pv_day, pv_hour, pv_min;
    private TextView tv_select_time;
    private TextView tv_select_date;
    private LinearLayout ll_select_time;
    private LinearLayout ll_time;

    /**
     * The table returned by the table selector; it is preferred over a TableManager lookup when
     * guests are seated.
     */
    private Table mTable;
    /**
     * A value of 0 means no table has been assigned yet; refreshTable and both ensure paths treat
     * 0 as unassigned.
     */
    private int mTableId = 0;

    /**
     * Picked time in milliseconds, built by setShowTime in edit mode; it stays 0 until a picker
     * selection is made while editing.
     */
    private long mSelectTime = 0;
    /**
     * True only when the last edit-mode picker selection was at or after the current minute;
     * saving is refused while it is false.
     */
    private boolean mTimeIsUse = false;

    private int RequestCode;

    /**
     * Request code for BookSelectTableActivity. A result counts only when it comes back with
     * RESULT_CODE as well.
     */
    private static final int REQUEST_CODE = 1000;
    private static final int RESULT_CODE = 1001;

    /**
     * Booking source taken from the Reserve; it is passed to cancelReserve unchanged.
     */
    private int mFrom;

    private int select_week;

    private LinearLayout wechat_bottom_ll;

    private TextView wechat_bottom_price;

    private TextView wechat_bottom_advance;//预付费
    /**
     * month is 0-based, as in Calendar, while day is 1-based. These fields and the hour and minute
     * below hold the picker's current choice.
     */
    private int month;
    private int day;
    private int year;
    private int hour_select;
    private int min_select;
    private boolean isLeapYear;
    private boolean isLeapMonth;
    private InputMethodManager mImm;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        //解决软件盘遮挡布局的问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.wechat_order_activity);
        // The presenter is created before refreshUi runs, because refreshUi and initTimeData use
        // it to get weekday text and to fill the pickers.
        mPresenter = new WeChatBookPresenter(this);
        if (mImm == null) {
            mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The intent must carry a Reserve under "reserve"; every later step reads from mReserves.
        mReserves = (Reserve) getIntent().getExtras().getSerializable("reserve");
        // The order matters: the fields are copied first, views are bound next, and initData then
        // paints them. initData dereferences the views from initView.
        initReserves();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.removeView();
        }
    }

    private void initReserves() {
        mOid = mReserves.getOid();
        mRoid = mReserves.getRoid();
        mName = mReserves.getName();
        mPhone = mReserves.getPhone();
        mPerson = mReserves.getPerson() + "";
        mReserveTime = mReserves.getReserveTime();
        mRemark = mReserves.getRemark();
        mTableId = mReserves.getTableId();
        mFrom = mReserves.getFrom();
        int status = mReserves.getStatus();
        // Status 2 selects the seat-guests path, and 1 or 5 the confirm path. Any other status
        // keeps the default false.
        if (2 == status) {
            isOrder = true;
        } else if (1 == status || 5 == status) {
            isOrder = false;
        }
    }

    private void initData() {
        wechat_bottom_ll.setVisibility(View.GONE);
        wechat_order_table.setOnClickListener(this);
        button_ensure.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        refreshUi();
        showGoods();
    }

    private void showGoods() {
        // An empty dish list hides both the list and the price bar. Otherwise the bar shows the
        // order total and the prepaid amount, and the adapter shows the dishes.
        if (mReserves.getReturnDishsData().size() == 0) {
            recycler_view_goods.setVisibility(View.GONE);
            wechat_bottom_ll.setVisibility(View.GONE);
        } else {
            recycler_view_goods.setVisibility(View.VISIBLE);
            wechat_bottom_ll.setVisibility(View.VISIBLE);
            wechat_bottom_price.setText("商品总价：" + mReserves.getOrderPrice());
            wechat_bottom_advance.setText("预付费：" + mReserves.getPrice());
            List<ReturnDish> returnDishsData = mReserves.getReturnDishsData();

            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler_view_goods.setLayoutManager(manager);
            WeChatOrderAdapter weChatOrderAdapter = new WeChatOrderAdapter(this, returnDishsData);
            recycler_view_goods.setAdapter(weChatOrderAdapter);
        }
    }

    /**
     * Paints every label from the m* fields and mReserveTime, then switches buttons and rows
     * between read-only and edit mode. It runs at startup, on entering or leaving edit mode, and
     * after a successful update.
     */
    public void refreshUi() {
        wechat_order_name.setText(mName);
        wechat_order_phone.setText(mPhone);
        wechat_order_people.setText(mPerson);
        wechat_order_remark.setText(mRemark);

        // mReserveTime is in seconds, so it is scaled to milliseconds for both the Date formatter
        // and the Calendar.
        Date date = new Date(mReserveTime * 1000);
        String selectHour = new SimpleDateFormat("HH:mm").format(date);//小时分钟时间字符串
        String selectDay = new SimpleDateFormat("yyyy年MM月dd日").format(date);//年月日时间字符串
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(mReserveTime * 1000);
        tv_select_time.setText(selectHour);
        tv_select_date.setText(selectDay);
        String week = "";
        if (mPresenter != null) {
            // Calendar.MONTH is 0-based and is passed as is, the same convention setShowTime uses
            // with its month field.
            week = mPresenter.getWeekCN(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        }
        tv_select_date.append("\t" + week);

        // Reloading the pickers from the stored time each refresh resets any unsaved picker choice
        // to the booking's time.
        initTimeData(instance);

        refreshTable();
        // Outside edit mode, the ensure button reads as "guests arrived" for a status-2 booking
        // and as "confirm booking" otherwise. Edit mode overrides both with save and cancel labels
        // below.
        if (isOrder && !isEdit) {
            button_ensure.setText(R.string.guests_cometo);
            button_cancel.setText(R.string.cancel_resrve);
        } else if (!isOrder && !isEdit) {
            button_ensure.setText(R.string.affirm_booking);
            button_cancel.setText(R.string.cancel_resrve);
        }
        // Each edit mode swaps every read-only row for its EditText row and shows the picker
        // panel; leaving edit mode reverses this and hides the panel.
        if (isEdit) {
            wechat_order_people_ll.setVisibility(View.GONE);
            wechat_order_people_et_ll.setVisibility(View.VISIBLE);
            wechat_order_name_ll.setVisibility(View.GONE);
            wechat_order_name_et_ll.setVisibility(View.VISIBLE);
            wechat_order_phone_ll.setVisibility(View.GONE);
            wechat_order_phone_et_ll.setVisibility(View.VISIBLE);
            wechat_order_remark_ll.setVisibility(View.GONE);
            wechat_order_remark_et_ll.setVisibility(View.VISIBLE);
            ll_select_time.setVisibility(View.VISIBLE);
            button_ensure.setText(R.string.reserve_save);
            button_cancel.setText(R.string.cancel_string);
        } else if (!isEdit) {
            ll_select_time.setVisibility(View.GONE);
            wechat_order_people_ll.setVisibility(View.VISIBLE);
            wechat_order_people_et_ll.setVisibility(View.GONE);
            wechat_order_name_ll.setVisibility(View.VISIBLE);
            wechat_order_name_et_ll.setVisibility(View.GONE);
            wechat_order_phone_ll.setVisibility(View.VISIBLE);
            wechat_order_phone_et_ll.setVisibility(View.GONE);
            wechat_order_remark_ll.setVisibility(View.VISIBLE);
            wechat_order_remark_et_ll.setVisibility(View.GONE);
        }

    }

    /**
     * Shows "area_table" when the table has an area, for example area A and table 3 gives "A_3".
     * It shows only the table name when the area is null, and the unassigned text when the id is 0
     * or the table is not found in TableManager.
     */
    public void refreshTable() {
        if (mTableId == 0) {
            wechat_order_table.setText(R.string.fen_table);
        } else {
            Table table = TableManager.getTableBytableId(mTableId);
            if (table == null) {
                wechat_order_table.setText(R.string.fen_table);
            } else if (table.getAreaName() == null) {
                wechat_order_table.setText(table.getTableName());
            } else {
                wechat_order_table.setText(table.getAreaName() + "_" + table.getTableName());
            }
        }
    }


    /**
     * 初始化时间选择器
     *
     * @param calendar
     */
    public void initTimeData(Calendar calendar) {
        // The picked fields start from the given calendar, so an untouched picker still describes
        // the booking time.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        isLeapYear = year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
        hour_select = calendar.get(Calendar.HOUR_OF_DAY);
        min_select = calendar.get(Calendar.MINUTE);
        select_week = calendar.get(Calendar.DAY_OF_WEEK);
        // Without a presenter, only the fields are set and the pickers are neither filled nor
        // wired.
        if (mPresenter == null) {
            return;
        }
        mPresenter.setYear(year);
        pv_year.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String day) {
                String year_select = day.substring(0, 4);
                WeChatOrderActivity.this.year = Integer.valueOf(year_select);
                // This is the Gregorian leap rule: 2000 and 2024 are leap years, 1900 is not.
                // isLeapYear is first set from the loaded year and changes here when a year is
                // picked.
                if (WeChatOrderActivity.this.year % 400 == 0 || WeChatOrderActivity.this.year % 4 == 0 && WeChatOrderActivity.this.year % 100 != 0) {
                    isLeapYear = true;
                } else {
                    isLeapYear = false;
                }
                // The day list is rebuilt for the new year with the current month, so February
                // gets the day count that matches leap or common years.
                mPresenter.setDays(isLeapYear, month);
                setShowTime();
            }
        });

        mPresenter.setMonth(month);
        // The month label's first two characters are read as 1-based, so "03" is stored as 2 to
        // match Calendar; the day list is then rebuilt for that month.
        pv_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String day) {
                String month_select = day.substring(0, 2);
                WeChatOrderActivity.this.month = Integer.valueOf(month_select) - 1;
                mPresenter.setDays(isLeapYear, WeChatOrderActivity.this.month);
                setShowTime();
            }
        });

        mPresenter.setDays(isLeapYear, month);
        // The day, hour and minute pickers only store the first two characters of the label as a
        // number and refresh the display; they do not rebuild any list.
        pv_day.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String day) {
                String day_select = day.substring(0, 2);
                WeChatOrderActivity.this.day = Integer.valueOf(day_select);
                setShowTime();
            }
        });

        mPresenter.setHour();
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String hour_select = text.substring(0, 2);
                WeChatOrderActivity.this.hour_select = Integer.valueOf(hour_select);
                setShowTime();
            }
        });

        mPresenter.setMin();
        pv_min.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String min_select = text.substring(0, 2);
                WeChatOrderActivity.this.min_select = Integer.valueOf(min_select);
                setShowTime();
            }
        });

    }

    /**
     * 刷新显示时间
     */
    public void setShowTime() {
        // Refreshes the table label, then in edit mode turns the picked fields into mSelectTime
        // and judges whether that time is still usable, and finally redraws the time and date
        // text.
        refreshTable();
        if (isEdit) {
            // The calendar starts at now, so after set() its seconds and milliseconds still come
            // from the current moment. Dividing by 60000 below compares whole minutes only: a pick
            // equal to the current minute counts as usable.
            Calendar instance = Calendar.getInstance();
            Long mCurrentTime = instance.getTimeInMillis();
            instance.set(year, month, day, hour_select, min_select);
            mSelectTime = instance.getTimeInMillis();
            if (mSelectTime / 1000 / 60 < mCurrentTime / 1000 / 60) {
                //选择的日期比当前时间小
                mTimeIsUse = false;
                CommonUtil.showToast(MyApplication.getContext(), getString(R.string.book_time_now));
            } else {
                mTimeIsUse = true;
            }
        }
        // Single digits are zero-padded, so hour 9 and minute 5 show as "09:05".
        tv_select_time.setText((hour_select < 10 ? "0" + hour_select : hour_select) + ":" + (min_select < 10 ? "0" + min_select : min_select));
        String week = "";
        if (mPresenter != null) {
            week = mPresenter.getWeekCN(year, month, day);
        }
        // The month is shown 1-based and padded, so month field 0 and day 7 print as "01" and
        // "07".
        tv_select_date.setText(year + "年" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) +
                "月" + (day < 10 ? "0" + day : day) +
                "日\t\t" + week);
    }

    @Override
    public void showLoadDialog(@StringRes int msgInfo) {
    }

    @Override
    public void dismissLoadDialog() {
    }

    /**
     * 关闭输入框
     */
    private void closeInput() {
        // The keyboard is toggled only when one of the four edit fields is active with the input
        // method.
        if (mImm.isActive(wechat_order_name_et) || mImm.isActive(wechat_order_phone_et) || mImm.isActive(wechat_order_remark_et) || mImm.isActive(wechat_order_people_et)) {
            mImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void showYear(int selectYearPosition, List<String> yearData) {
        pv_year.setData(yearData, selectYearPosition);
    }

    @Override
    public void showMonth(int selectMonthPosition, List<String> monthData) {
        // The presenter's selected position becomes the month field, so a position of 0 is read as
        // the first month.
        this.month = selectMonthPosition;
        pv_month.setData(monthData, this.month);
    }

    @Override
    public void showDay(List<String> dayData) {
        // This clamps the day to the new month's length: day 31 with a 30-entry list becomes 30
        // and selects position 29. The list position is the day minus one.
        if (day > dayData.size()) {
            day = dayData.size();
        }
        pv_day.setData(dayData, day - 1);
    }

    @Override
    public void showHour(List<String> hourData) {
        // The hour value is used directly as the list position, which matches only when the list
        // starts at hour 0 in one-hour steps; the minute picker below relies on the same rule.
        pv_hour.setData(hourData, hour_select);
    }

    @Override
    public void showMin(List<String> minData) {
        pv_min.setData(minData, min_select);
    }

    private void initView() {
        wechat_order_titleView = (TitleView) findViewById(R.id.wechat_order_titleView);
        wechat_order_titleView.setTitleText(getString(R.string.resrve_detail));
        wechat_order_titleView.setTitleTextSize(20);
        wechat_order_titleView.setTitleTextColor(getResources().getColor(R.color.color_898989));
        wechat_order_titleView.setRightImage1(true, R.mipmap.ic_edit);
        // Entering edit mode fills the edit fields from the current working values, opens the
        // picker, and repaints in edit mode.
        wechat_order_titleView.setRightImage1OnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInput();
                wechat_order_name_et.setText(mName);
                wechat_order_phone_et.setText(mPhone);
                wechat_order_remark_et.setText(mRemark);
                wechat_order_people_et.setText(mPerson);
                isEdit = true;
                isShowSelectTime = true;
                refreshUi();
            }
        });
        wechat_order_titleView.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_select_time = (TextView) findViewById(R.id.tv_select_time);
        tv_select_date = (TextView) findViewById(R.id.tv_select_date);
        ll_select_time = (LinearLayout) findViewById(R.id.ll_select_time);
        pv_year = (PickerView) findViewById(R.id.pv_year);
        pv_month = (PickerView) findViewById(R.id.pv_month);
        pv_day = (PickerView) findViewById(R.id.pv_day);
        pv_hour = (PickerView) findViewById(R.id.pv_hour);
        pv_min = (PickerView) findViewById(R.id.pv_min);

        wechat_order_name_ll = (LinearLayout) findViewById(R.id.wechat_order_name_ll);
        wechat_order_name = (TextView) findViewById(R.id.wechat_order_name);
        wechat_order_name_et_ll = (LinearLayout) findViewById(R.id.wechat_order_name_et_ll);
        wechat_order_name_et = (EditText) findViewById(R.id.wechat_order_name_et);
        wechat_order_phone_ll = (LinearLayout) findViewById(R.id.wechat_order_phone_ll);
        wechat_order_phone = (TextView) findViewById(R.id.wechat_order_phone);
        wechat_order_phone_et_ll = (LinearLayout) findViewById(R.id.wechat_order_phone_et_ll);
        wechat_order_phone_et = (EditText) findViewById(R.id.wechat_order_phone_et);
        wechat_order_remark_ll = (LinearLayout) findViewById(R.id.wechat_order_remark_ll);
        wechat_order_remark = (TextView) findViewById(R.id.wechat_order_remark);
        wechat_order_remark_et_ll = (LinearLayout) findViewById(R.id.wechat_order_remark_et_ll);
        wechat_order_remark_et = (EditText) findViewById(R.id.wechat_order_remark_et);
        wechat_order_people_ll = (LinearLayout) findViewById(R.id.wechat_order_people_ll);
        wechat_order_people = (TextView) findViewById(R.id.wechat_order_people);
        wechat_order_people_et_ll = (LinearLayout) findViewById(R.id.wechat_order_people_et_ll);
        wechat_order_people_et = (EditText) findViewById(R.id.wechat_order_people_et);

        wechat_order_people_et.clearFocus();
        wechat_order_people_et.setSelected(false);
        wechat_order_name_et.clearFocus();
        wechat_order_name_et.setSelected(false);
        wechat_order_phone_et.clearFocus();
        wechat_order_phone_et.setSelected(false);
        wechat_order_remark_et.clearFocus();
        wechat_order_remark_et.setSelected(false);

        wechat_order_table = (TextView) findViewById(R.id.wechat_order_table);
        wechat_order_remark = (TextView) findViewById(R.id.wechat_order_remark);
        button_ensure = (Button) findViewById(R.id.button_ensure);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        //显示商品
        recycler_view_goods = (RecyclerView) findViewById(R.id.recycler_view_goods);
        //显示底部价格
        wechat_bottom_ll = (LinearLayout) findViewById(R.id.wechat_bottom_ll);
        wechat_bottom_price = (TextView) findViewById(R.id.wechat_bottom_price);
        wechat_bottom_advance = (TextView) findViewById(R.id.wechat_bottom_advance);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the table selector without filtering. The time it sends is the picked time in
            // milliseconds while editing, and otherwise the booking time converted to
            // milliseconds.
            case R.id.wechat_order_table: //安排桌子
                Intent mIntent = new Intent(this, BookSelectTableActivity.class);
                mIntent.putExtra("tableId", mTableId);
                mIntent.putExtra("roid", mRoid);
                if (isEdit) {
                    mIntent.putExtra("bookTime", mSelectTime);
                } else {
                    mIntent.putExtra("bookTime", mReserveTime * 1000);
                }
                mIntent.putExtra("isFilterTables", false);
                startActivityForResult(mIntent, REQUEST_CODE);
                break;
            case R.id.button_ensure:
                if (isEdit) {
                    // mTimeIsUse is set only by setShowTime, so saving needs a picker selection,
                    // made in edit mode, at or after the current minute. The edit fields are
                    // copied into the working fields only here.
                    if (mTimeIsUse) {
                        mName = wechat_order_name_et.getText().toString();
                        mPhone = wechat_order_phone_et.getText().toString();
                        mRemark = wechat_order_remark_et.getText().toString();
                        mPerson = wechat_order_people_et.getText().toString();
                        if (mPresenter != null) {
                            mPresenter.updateReserve(mRoid, mName, mPerson, mPhone, mSelectTime, mRemark);
                        }
                    } else {
                        CommonUtil.showToast(getString(R.string.book_time_now));
                    }
                } else if (!isEdit && isOrder) {
                    //未安排桌号时
                    if (mTableId == 0) {
                        CommonUtil.showToast(getString(R.string.select_table_a));
                        Intent mIntent2 = new Intent(this, BookSelectTableActivity.class);
                        mIntent2.putExtra("tableId", mTableId);
                        mIntent2.putExtra("roid", mRoid);
                        if (isEdit) {
                            mIntent2.putExtra("bookTime", mSelectTime);
                        } else {
                            mIntent2.putExtra("bookTime", mReserveTime * 1000);
                        }
                        mIntent2.putExtra("isFilterTables", true);
                        startActivityForResult(mIntent2, REQUEST_CODE);
                    } else {
                        // A table whose status is 0 can take the guests. The table picked in the
                        // selector is tried first, then the stored table id is looked up in
                        // TableManager. The chosen table is cloned into the OrderActivity intent,
                        // and this screen closes.
                        if (mTable != null && mTable.getStatus() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(WeChatOrderActivity.this, OrderActivity.class);
                            intent.putExtra("table", mTable.clone());
                            intent.putExtra("reserve", mReserves);
                            startActivity(intent);
                            finish();
                        } else {
                            Table table = TableManager.getTableBytableId(mTableId);
                            if (table != null && table.getStatus() == 0) {
                                Intent intent = new Intent();
                                intent.setClass(WeChatOrderActivity.this, OrderActivity.class);
                                intent.putExtra("table", table.clone());
                                intent.putExtra("reserve", mReserves);
                                startActivity(intent);
                                finish();
                            } else {
                                // When no free table is found, the filtered selector is opened
                                // again so another table can be chosen.
                                CommonUtil.showToast(getString(R.string.select_table_re));
                                Intent mIntent2 = new Intent(this, BookSelectTableActivity.class);
                                mIntent2.putExtra("tableId", mTableId);
                                mIntent2.putExtra("roid", mRoid);
                                if (isEdit) {
                                    mIntent2.putExtra("bookTime", mSelectTime);
                                } else {
                                    mIntent2.putExtra("bookTime", mReserveTime * 1000);
                                }
                                mIntent2.putExtra("isFilterTables", true);
                                startActivityForResult(mIntent2, REQUEST_CODE);
                            }
                        }
                    }
                } else if (!isEdit && !isOrder) {
                    // Confirming needs an assigned table; the presenter gets the table id and
                    // booking id.
                    if (mTableId == 0) {
                        CommonUtil.showToast(R.string.select_table_no);
                    } else {
                        if (mPresenter != null) {
                            mPresenter.confirmResrve(mTableId, mRoid);
                        }
                    }
                }
                break;
            case R.id.button_cancel:
                // In edit mode, cancel only leaves edit mode: refreshUi repaints from the working
                // fields, which were not touched, so the typed values are dropped.
                if (isEdit) {
                    isEdit = false;
                    refreshUi();
                } else if (!isEdit && isOrder) {
                    if (mPresenter != null) {
                        mPresenter.cancelReserve(mFrom, mRoid);
                    }
                } else if (!isEdit && !isOrder) {
                    if (mPresenter != null) {
                        mPresenter.cancelReserve(mFrom, mRoid);
                    }
                }
                break;
            case R.id.ll_time:
                // The picker panel can only be toggled while editing. In read-only mode refreshUi
                // keeps it hidden.
                if (isEdit) {
                    isShowSelectTime = !isShowSelectTime;
                    if (isShowSelectTime) {
                        ll_select_time.setVisibility(View.VISIBLE);
                    } else {
                        ll_select_time.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void hintMessage(String message) {
        if (message != null) {
            CommonUtil.showToast(message);
        }
    }

    /**
     * 修改预订时间成功回调
     */
    @Override
    public void updateSuccess() {
        // mSelectTime is in milliseconds while mReserveTime is in seconds, so the saved time is
        // divided by 1000 before refreshUi repaints from it.
        mReserveTime = mSelectTime / 1000;
        isEdit = false;
        refreshUi();
        CommonUtil.showToast(MyApplication.getContext(), getString(R.string.resrve_update_ok));
    }

    @Override
    public void confirmSuccess() {
        CommonUtil.showToast(R.string.confirm_resrve);
        //发送广播更新预订列表
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updatereserve"));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the table selector with RESULT_CODE is used. A null "TABLE" extra
        // keeps the current table id.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            mTable = (Table) data.getSerializableExtra("TABLE");
            //刷新桌号UI状态并缓存桌号
            if (mTable != null) {
                // Storing the id makes the next ensure click seat or confirm against the newly
                // picked table.
                mTableId = mTable.getId();
                refreshTable();
            }
        }
    }

    @Override
    public void cancelSuccess() {
        CommonUtil.showToast(this, getString(R.string.cancel_resrve_ok));
        //发送广播更新预订列表
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updatereserve"));
        finish();
    }

    @Override
    public void cancelReturnSuccess() {
        CommonUtil.showToast(this, getString(R.string.cancel_ok_money));
        //发送广播更新预订列表
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updatereserve"));
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //返回键返回
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            finish();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
            // Enter on key down hides the keyboard, moves focus to the time row, and clears focus
            // and selection on whichever edit field had it. It returns true, so the Enter event
            // never reaches the focused field.
            closeInput();
            ll_time.requestFocus();
            ll_time.setFocusableInTouchMode(true);
            if (wechat_order_people_et.isFocused()) {
                wechat_order_people_et.clearFocus();
                wechat_order_people_et.setSelected(false);
            }
            if (wechat_order_name_et.isFocused()) {
                wechat_order_name_et.clearFocus();
                wechat_order_name_et.setSelected(false);
            }
            if (wechat_order_phone_et.isFocused()) {
                wechat_order_phone_et.clearFocus();
                wechat_order_phone_et.setSelected(false);
            }
            if (wechat_order_remark_et.isFocused()) {
                wechat_order_remark_et.clearFocus();
                wechat_order_remark_et.setSelected(false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
