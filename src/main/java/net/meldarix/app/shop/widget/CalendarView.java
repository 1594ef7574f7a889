/*
 * Draws a month grid of eight rows (title, weekday names, six week rows) in seven equal columns
 * and turns taps into a date range. onTouchEvent decides whether a down and up pair is a tap,
 * onTap maps the point to a cell, and onDayTapped updates startDay, endDay and picking. onDraw
 * reads those fields to shade the range and circle its ends, and report turns them into the
 * listener's start and end milliseconds. Every day value is a local midnight from dayStart, so
 * days can be compared with ==.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 月历日期范围选择。标题行左右两端切换月份；第一次点日期开始一个范围（先以当天回调，select 为 false），
 * 第二次点日期结束范围（select 为 true）。时间为毫秒：开始为当天 00:00:00.000，结束为最后一天 23:59:59.999。
 * 今天之后的日期不可选。
 */
public class CalendarView extends View {

    /**
     * select is false after the first tap, when start and end are the same day, and true once the
     * range is complete; endTime is always the last millisecond of the end day.
     */
    public interface OnCalendarListener {
        void calendarCallback(boolean select, long startTime, long endTime);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six week rows cover the worst case: a 31-day month starting on Saturday has 6 leading
     * blanks, giving 37 cells, which needs six rows of seven.
     */
    private static final int ROWS = 6;

    private OnCalendarListener onCalendarListener;
    /** First day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    /**
     * -1 means no selection; onDraw checks startDay >= 0 before shading, and -1 never equals a
     * real day, so nothing is circled.
     */
    private long startDay = -1;
    private long endDay = -1;
    /** True after the first tap of a range, until the second. */
    private boolean picking;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cellHeight;
    /**
     * Position of ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downX, downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40dp serves as the preferred cell size in onMeasure and also sets the tap slop.
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        // Starts on the current month, at midnight of day 1.
        toFirstOfMonth(month, System.currentTimeMillis());
    }

    public void setOnCalendarListener(OnCalendarListener onCalendarListener) {
        this.onCalendarListener = onCalendarListener;
    }

    /** Selects today, shows its month and reports the day as a finished selection. */
    public void setCurrentTime() {
        long today = dayStart(System.currentTimeMillis());
        toFirstOfMonth(month, today);
        startDay = today;
        endDay = today;
        picking = false;
        invalidate();
        report(true);
    }

    private void report(boolean select) {
        if (onCalendarListener != null) {
            Calendar c = Calendar.getInstance();
            // The end is the next day's midnight minus one. Calendar.add keeps the clock time, so
            // days that are not 24 hours long still end correctly. For example, endDay at midnight
            // on the 5th reports 23:59:59.999 on the 5th.
            c.setTimeInMillis(endDay);
            c.add(Calendar.DAY_OF_MONTH, 1);
            onCalendarListener.calendarCallback(select, startDay, c.getTimeInMillis() - 1);
        }
    }

    private void onDayTapped(long day) {
        // The first tap opens a one-day range and reports it as unfinished.
        if (!picking) {
            startDay = day;
            endDay = day;
            picking = true;
            invalidate();
            report(false);
        } else {
            // A second tap earlier than the start swaps the ends, so startDay never exceeds
            // endDay; tapping the start day again gives a one-day range.
            if (day < startDay) {
                endDay = startDay;
                startDay = day;
            } else {
                endDay = day;
            }
            picking = false;
            invalidate();
            report(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for square 40dp cells, seven columns by ROWS+2 rows; resolveSize lets the parent's
        // limits override this.
        int wantW = cellHeight * 7 + getPaddingLeft() + getPaddingRight();
        int wantH = cellHeight * (ROWS + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    private float cellWidth() {
        // Drawing and hit testing use the actual size, so cells need not be square.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) (ROWS + 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = cellWidth();
        float rh = rowHeight();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset that puts the text's vertical centre on a given y rather than its baseline.
        float textDy = -(fm.ascent + fm.descent) / 2f;

        textPaint.setColor(0xFF333333);
        // The arrows sit in columns 0 and 6 of row 0, the cells onTap checks for month changes.
        canvas.drawText("<", left + cw / 2f, top + rh / 2f + textDy, textPaint);
        canvas.drawText(">", left + cw * 6.5f, top + rh / 2f + textDy, textPaint);
        canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
                left + cw * 3.5f, top + rh / 2f + textDy, textPaint);
        textPaint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], left + cw * (i + 0.5f), top + rh * 1.5f + textDy, textPaint);
        }

        long today = dayStart(System.currentTimeMillis());
        // A clone, so setting DAY_OF_MONTH below leaves the shown month at day 1.
        Calendar c = (Calendar) month.clone();
        // Number of blank cells before day 1, with Sunday as column 0; for example, a month
        // starting on Wednesday gives 4 - 1 = 3.
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            long day = c.getTimeInMillis();
            int cell = lead + d - 1;
            float cx = left + cw * (cell % 7 + 0.5f);
            // Cell index to position, skipping the two header rows. For example, with lead 3, day
            // 10 is cell 12: column 5, week row 1, centred at 3.5 rows.
            float cy = top + rh * (cell / 7 + 2.5f);
            boolean edge = day == startDay || day == endDay;
            // Days strictly inside the range get a band and the ends get a circle; while picking,
            // start equals end, so no band is drawn.
            if (startDay >= 0 && day > startDay && day < endDay) {
                fillPaint.setColor(0xFFD6ECFA);
                canvas.drawRect(cx - cw / 2f, cy - rh / 2f + 2, cx + cw / 2f, cy + rh / 2f - 2, fillPaint);
            }
            if (edge) {
                fillPaint.setColor(0xFF0288CE);
                canvas.drawCircle(cx, cy, Math.min(cw, rh) / 2f - 2, fillPaint);
            }
            // Colour priority: range ends white on the circle, then future days grey, today blue,
            // and other days dark.
            textPaint.setColor(edge ? 0xFFFFFFFF : day > today ? 0xFFCCCCCC : day == today ? 0xFF0288CE : 0xFF333333);
            canvas.drawText(String.valueOf(d), cx, cy + textDy, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming the down is needed to receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                // A tap may move less than a third of a cell in each axis; anything larger is
                // ignored.
                float slop = cellHeight / 3f;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
        }
        return true;
    }

    private void onTap(float x, float y) {
        // Inverse of the layout in onDraw; points outside the grid fail the range check below.
        int col = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / rowHeight());
        if (col < 0 || col > 6 || row < 0 || row > ROWS + 1) {
            return;
        }
        // Only the arrow cells of the title row act; month.add keeps day 1, so the grid stays
        // valid.
        if (row == 0) {
            if (col == 0) {
                month.add(Calendar.MONTH, -1);
                invalidate();
            } else if (col == 6) {
                month.add(Calendar.MONTH, 1);
                invalidate();
            }
            return;
        }
        if (row == 1) {
            return;
        }
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Same example in reverse: lead 3, row 3, column 5 gives (3-2)*7 + 5 - 3 + 1 = 10.
        int d = (row - 2) * 7 + col - lead + 1;
        // Blank cells before day 1 or after the month's last day fall outside 1..max and are
        // ignored.
        if (d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, d);
        long day = c.getTimeInMillis();
        // Days after today are not selectable; today itself passes, since it equals its own
        // midnight.
        if (day > dayStart(System.currentTimeMillis())) {
            return;
        }
        onDayTapped(day);
    }

    /**
     * Midnight in the device's default time zone.
     */
    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Leaves c at midnight on day 1 of the month containing millis.
     */
    private static void toFirstOfMonth(Calendar c, long millis) {
        c.setTimeInMillis(dayStart(millis));
        c.set(Calendar.DAY_OF_MONTH, 1);
    }
}
