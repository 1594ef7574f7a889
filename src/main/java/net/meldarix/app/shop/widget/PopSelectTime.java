/*
 * Shows a date-and-time picker in a popup window with six PickerView columns (year, month, day,
 * hour, minute, second), starting from a given time in milliseconds. initTimeData fills each
 * column and attaches its select callback. Each callback writes the chosen value into the *_select
 * fields, which setDays and the confirm button also read. Year and month changes rebuild the day
 * column through setDays, because the day list's length depends on both. The confirm click turns
 * the fields into a date string, a time string and millis for OnSelectTimeListener, then closes
 * the popup.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.utils.CommonUtil;

public class PopSelectTime {
    private PopupWindow popupWindow;
    private Context mContext;

    private PickerView pv_year;
    private PickerView pv_month;
    private PickerView pv_day;
    private PickerView pv_hour;
    private PickerView pv_min;
    private PickerView pv_second;

    private TextView tv_quxiao;
    private TextView tv_queding;
    private LinearLayout ll_year;
    private LinearLayout ll_month;
    private TextView tv_month_heng;
    private TextView tv_year_heng;

    private View v_var_left;
    private View v_var_right;

    /**
     * Backing lists handed to the pickers; every entry is zero-padded so the select callbacks can
     * parse the number from its leading characters.
     */
    private List<String> year = new ArrayList<>();
    private List<String> month = new ArrayList<>();
    private List<String> day = new ArrayList<>();
    private List<String> hour = new ArrayList<>();
    private List<String> min = new ArrayList<>();
    private List<String> second = new ArrayList<>();

    /**
     * isLeapYear is recomputed whenever the year changes and makes setDays offer 29 days in
     * February.
     */
    private boolean isLeapMonth;
    private boolean isLeapYear;
    /**
     * Set once the user scrolls the day column; from then on day_select holds the real day of
     * month instead of the offset form set up by initTimeData.
     */
    private boolean isMoveDay;

    private int year_select;
    /**
     * Zero-based like Calendar.MONTH, so January is 0.
     */
    private int month_select;
    /**
     * Until isMoveDay is set, this holds the day of month minus offDay plus one, which is its
     * one-based position in a day list that starts at offDay.
     */
    private int day_select;
    private int hour_select;
    private int min_select;
    private int second_select;

    private int select_week;
    private int mWidth;
    private long time;
    private boolean isStart;
    /**
     * First day offered in the day column; every day list runs from this value to the end of the
     * month.
     */
    private int offDay = 1;

    public interface OnSelectTimeListener {
        /**
         * date is yyyy-MM-dd, hm is HH:mm:ss, and timeInMillis comes from a default-zone Calendar
         * set to the same fields.
         */
        void selectTime(String date,String hm,long timeInMillis);
    }

    private OnSelectTimeListener onSelectTimeListener;

    public void setOnSelectTimeListener(OnSelectTimeListener onSelectTimeListener) {
        this.onSelectTimeListener = onSelectTimeListener;
    }

    public PopSelectTime(Context context, int width, boolean isStart, long time, int offDays) {
        this.mContext = context;
        this.mWidth = width;
        this.isStart = isStart;
        this.time = time;
        this.offDay = offDays;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pop_select_time, null);

        pv_year = (PickerView) view.findViewById(R.id.pv_year);
        pv_month = (PickerView) view.findViewById(R.id.pv_month);
        pv_day = (PickerView) view.findViewById(R.id.pv_day);
        pv_hour = (PickerView) view.findViewById(R.id.pv_hour);
        pv_min = (PickerView) view.findViewById(R.id.pv_min);
        pv_second = (PickerView) view.findViewById(R.id.pv_second);
        v_var_left = view.findViewById(R.id.v_var_left);
        v_var_right = view.findViewById(R.id.v_var_right);
        tv_quxiao = (TextView) view.findViewById(R.id.tv_quxiao);
        tv_queding = (TextView) view.findViewById(R.id.tv_queding);
        ll_year = (LinearLayout) view.findViewById(R.id.ll_year);
        ll_month = (LinearLayout) view.findViewById(R.id.ll_month);
        tv_month_heng = (TextView) view.findViewById(R.id.tv_month_heng);
        tv_year_heng = (TextView) view.findViewById(R.id.tv_year_heng);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // A start picker shows the left bar. An end picker shows the right bar and hides the year
        // and month columns with their separators, so only the day and time can be changed there.
        if(isStart){
            v_var_left.setVisibility(View.VISIBLE);
            v_var_right.setVisibility(View.INVISIBLE);
        }else{
            v_var_left.setVisibility(View.INVISIBLE);
            v_var_right.setVisibility(View.VISIBLE);
            ll_month.setVisibility(View.GONE);
            ll_year.setVisibility(View.GONE);
            tv_month_heng.setVisibility(View.GONE);
            tv_year_heng.setVisibility(View.GONE);
        }
        // Sets the selection fields that confirm reports if the user changes nothing.
        initTimeData(calendar);

        // Height is fixed at 228 dp converted to pixels; the width is the caller's value.
        popupWindow = new PopupWindow(view, width, CommonUtil.dp2px(mContext,228));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //取消
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //确定
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectTimeListener != null){
                    // Converts the offset form back to the real day when the day column was never
                    // touched. Example: the 15th with offDay 3 is stored as 13 by initTimeData,
                    // and 13 - 1 + 3 gives 15 again.
                    if(!isMoveDay){
                        day_select = day_select - 1 + offDay;
                    }

                    // Month is shifted back to one-based and each part is padded to two digits;
                    // for example, month_select 2 and day_select 5 produce the middle part -03-05.
                    String date = year_select + "-" + ((month_select + 1) < 10 ? ("0" + (month_select + 1)) : (month_select + 1)) + "-" + (day_select < 10 ? "0" + day_select : day_select);
                    String time = (hour_select < 10 ? "0" + hour_select : hour_select) + ":" + (min_select < 10 ? "0" + min_select : min_select) + ":" + (second_select < 10 ? "0" + second_select : second_select);
                    Calendar calendar = Calendar.getInstance();
                    // Uses the same fields as the two strings, so the millis and the text describe
                    // the same moment in the device's default zone.
                    calendar.set(year_select, month_select, day_select, hour_select, min_select, second_select);
                    Long time1 = calendar.getTimeInMillis();

                    onSelectTimeListener.selectTime(date,time,time1);
                }
                dismiss();

            }
        });
    }

    /**
     * 显示弹出框
     *
     * @param v 锚点控件
     */
    public void showAsDropDown(View v) {
        // Shows the popup directly below the anchor; focus and outside-touch dismissal are
        // switched on after showing and applied by update().
        popupWindow.showAsDropDown(v,0,0);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Called from the constructor. It reads the start values from calendar, then fills each column
     * and attaches the callback that keeps the matching *_select field current.
     */
    public void initTimeData(Calendar calendar) {
        year_select = calendar.get(Calendar.YEAR);
        month_select = calendar.get(Calendar.MONTH);
        // Example: the 15th with offDay 3 gives 13, the thirteenth entry in a list that begins at
        // 03.
        day_select = calendar.get(Calendar.DAY_OF_MONTH) - offDay + 1;
        hour_select = calendar.get(Calendar.HOUR_OF_DAY);
        min_select = calendar.get(Calendar.MINUTE);
        second_select = calendar.get(Calendar.SECOND);
        select_week= calendar.get(Calendar.DAY_OF_WEEK);//（int类型，星期天至星期六的值依次为1至7）
        // Gregorian rule: a year divisible by 400, or divisible by 4 but not by 100.
        isLeapYear = (year_select % 400 == 0) || (year_select % 100 != 0 && year_select % 4 == 0);

        //年
        int p_year = 0;
        day.clear();
        // Offers last year, this year and next year. p_year is the index of year_select in that
        // list and stays 0 when the starting year falls outside it.
        for (int i = Calendar.getInstance().get(Calendar.YEAR) - 1; i < Calendar.getInstance().get(Calendar.YEAR) + 2; i++) {
            year.add(i + "");
            if (i == year_select) {
                p_year = year_select - Calendar.getInstance().get(Calendar.YEAR) + 1;
            }
        }
        pv_year.setData(year, p_year);

        pv_year.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Year entries are four digits, so the first four characters hold the year.
                String year = text.substring(0, 4);
                year_select = Integer.valueOf(year);
                if ((year_select % 400 == 0) || ((year_select % 100 != 0 && (year_select % 4 == 0)))) {
                    isLeapYear = true;
                } else {
                    isLeapYear = false;
                }
                // Rebuilds the day column because February's length depends on the year.
                setDays();
            }
        });

        //月
        setMonth();
        pv_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String month = text.substring(0, 2);
                month_select = Integer.valueOf(month) - 1;//Calendar里面月份是从0开始的
                // Rebuilds the day column so its length matches the new month.
                setDays();
            }
        });

        //日
        setDays();
        pv_day.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // After this the day is stored as its real value; setDays and the confirm click
                // both switch on isMoveDay to read it that way.
                isMoveDay = true;
                String day = text.substring(0, 2);
                day_select = Integer.valueOf(day);
            }
        });

        //小时
        hour.clear();
        for (int i = 0; i < 24; i++) {
            //小时
            hour.add((i < 10 ? "0" + i : i) + "" );
        }
        // Entries run from 00 to 23, so the hour value doubles as its index; the same holds for
        // minutes and seconds below.
        pv_hour.setData(hour, hour_select);
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String hour = text.substring(0, 2);
                hour_select = Integer.valueOf(hour);
            }
        });
        //分钟
        min.clear();
        for (int i = 0; i < 60; i++) {
            min.add((i < 10 ? "0" + i : i) + "" );
        }
        pv_min.setData(min, min_select);
        pv_min.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String min = text.substring(0, 2);
                min_select = Integer.valueOf(min);
            }
        });
        //秒
        second.clear();
        for (int i = 0; i < 60; i++) {
            second.add((i < 10 ? ("0" + i) : (i + "")));
        }
        pv_second.setData(second, second_select);
        pv_second.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                String second = text.substring(0, 2);
                second_select = Integer.valueOf(second);
            }
        });
    }

    /**
     * 设置月份数据
     */
    private void setMonth() {
        month.clear();
        for (int i = 1; i <= 12; i++) {
            month.add((i < 10 ? "0" + i : i) + "" );
        }
        // Steps a month value of 12 back to 11, the last index of the twelve-entry list.
        if (month_select > 11) {
            month_select--;
        }
        pv_month.setData(month, month_select);
    }

    /**
     * 设置几月的天数，初始化几号选中状态
     */
    private void setDays() {
        day.clear();
        // month_select 1 is February.
        if (isLeapYear && month_select == 1) {
            for (int i = offDay; i <= 29; i++) {
                //日期
                day.add((i < 10 ? "0" + i : i) + "" );
            }
        } else {
            //大月1,3,5,7,8,10,12月都是31天
            if (month_select == 0 ||month_select == 2 || month_select == 4 || month_select == 6 || month_select == 7
                    || month_select == 9 || month_select == 11) {
                for (int i = offDay; i <= 31; i++) {
                    day.add((i < 10 ? "0" + i : i) + "");
                }
            }
            //小月4,6,9,11月都是30天
            if (month_select == 3 || month_select == 5 || month_select == 8 || month_select == 10) {
                for (int i = offDay; i <= 30; i++) {
                    day.add((i < 10 ? "0" + i : i) + "" );
                }
            }
            //2月是28天
            if (month_select == 1) {
                for (int i = offDay; i <= 28; i++) {
                    day.add((i < 10 ? "0" + i : i) + "");
                }
            }
        }
        // Every list starts at offDay, so index day_select - 1 is the offset day while day_select
        // is in the offset form, and index day_select - offDay once it holds the real day. The day
        // is kept within the length of the month.
        if (isMoveDay) {
            // Example for the moved case: the 31st with offDay 1, followed by a switch to a 30-day
            // month, gives min(31, 30) = 30 and index 29, which is the entry 30.
            day_select = Math.min(day_select, offDay + day.size() - 1);
            pv_day.setData(day, day_select - offDay);
        } else {
            // Example for the unmoved case: offset value 31 with offDay 1 in a common-year
            // February clamps to min(31, 28) = 28 and selects index 27, which is the entry 28.
            day_select = Math.min(day_select, day.size());
            pv_day.setData(day, day_select - 1);
        }
    }

}
