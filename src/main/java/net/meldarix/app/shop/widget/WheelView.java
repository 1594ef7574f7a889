/*
 * Draws a vertical list of strings with the row under the centre band enlarged and highlighted,
 * and lets the user drag or fling it. The position is one float, scrollPos, in pixels from the
 * first real item. onTouchEvent moves it directly while dragging, and on release starts either an
 * OverScroller fling or a short settle scroll. computeScroll advances the scroller each frame and
 * chains a fling into a settle. Only the end of the settle writes selection and calls the
 * listener.
 */
package net.meldarix.app.shop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器。列表前后各补 offset 个空白行，所以回调里的 selectedIndex 含 offset：
 * 第一个真实条目报告为 offset。拖动或甩动停下后对齐到最近的一行并回调 onSelected。
 */
public class WheelView extends View {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Phases of the scroll animation: computeScroll only works in FLING and SETTLE, and DRAG is
     * set by a press and kept until the finger lifts.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_FLING = 2;
    private static final int STATE_SETTLE = 3;

    /** Real items only; the offset padding rows are implied. */
    private final List<String> items = new ArrayList<>();
    /**
     * Visible rows above and below the centre row; it sets the measured height and is added to
     * every index passed to the listener.
     */
    private int offset = 1;
    /** Index of the selected real item. */
    private int selection = 0;
    /** Pixels scrolled: selection * itemHeight when at rest. */
    private float scrollPos = 0;

    private float textSizePx;
    private float selectedTextSizePx;
    private int itemPaddingPx;
    /**
     * Height in pixels of one row, at least 1, and the unit of every position, so the divisions by
     * it never divide by zero.
     */
    private int itemHeight;

    /**
     * Shared by measuring and drawing; onDraw changes its size and colour per row, so code that
     * measures with it sets the size first.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFling;
    private final int maxFling;
    /**
     * Y of the previous touch event, so each move scrolls by the distance since the last event
     * rather than since the press.
     */
    private float lastY;
    private int state = STATE_IDLE;

    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textSizePx = sp(20);
        selectedTextSizePx = sp(20);
        itemPaddingPx = dp(15);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFF83CDE6);
        linePaint.setStrokeWidth(dp(1));
        computeItemHeight();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /** Number of rows shown above and below the selected row. */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        requestLayout();
        invalidate();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Re-applies the old selection so it is clamped to the new list and scrollPos is
        // realigned; with 3 new items a selection of 5 becomes 2.
        setSeletion(selection);
        requestLayout();
    }

    /** Selects the real item at position (without the offset); no callback. */
    public void setSeletion(int position) {
        scroller.forceFinished(true);
        state = STATE_IDLE;
        // An empty list has no upper bound, so the position is only kept non-negative until items
        // arrive.
        selection = items.isEmpty() ? Math.max(0, position) : clamp(position, 0, items.size() - 1);
        // Jumps with no animation: onDraw centres the row whose i * itemHeight equals scrollPos.
        scrollPos = selection * itemHeight;
        invalidate();
    }

    public void setTextSize(int sp) {
        textSizePx = sp(sp);
        computeItemHeight();
    }

    public void setSelectedTextSize(int sp) {
        selectedTextSizePx = sp(sp);
        computeItemHeight();
    }

    /** Vertical padding of each row, in dp. */
    public void setPadding(int dp) {
        itemPaddingPx = dp(dp);
        computeItemHeight();
    }

    /** Reports the current row to the listener (index counted with the offset). */
    protected void notifySelected() {
        if (onWheelViewListener != null && selection >= 0 && selection < items.size()) {
            onWheelViewListener.onSelected(selection + offset, items.get(selection));
        }
    }

    private void computeItemHeight() {
        // The larger size decides the row height so the enlarged selected text fits the same row
        // pitch as the others.
        textPaint.setTextSize(Math.max(textSizePx, selectedTextSizePx));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // For example 27 px of text plus 30 px of padding on each side gives an 87 px row.
        itemHeight = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent) + itemPaddingPx * 2);
        scrollPos = selection * itemHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(Math.max(textSizePx, selectedTextSizePx));
        float maxText = 0;
        for (String s : items) {
            maxText = Math.max(maxText, textPaint.measureText(s == null ? "" : s));
        }
        int wantW = (int) maxText + getPaddingLeft() + getPaddingRight() + dp(20);
        // Exactly 2 * offset + 1 rows are wanted: offset 1 with 87 px rows gives 261 px plus
        // vertical padding.
        int wantH = itemHeight * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantW, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        // The row nearest the centre gets the selected style even mid-scroll; scrollPos 130 with
        // 87 px rows rounds 1.49 to row 1.
        int current = Math.round(scrollPos / itemHeight);
        for (int i = 0; i < items.size(); i++) {
            // Row i sits i rows below the centre, shifted up by the scroll; scrollPos 174 with 87
            // px rows puts row 2 on the centre line.
            float y = centerY + i * itemHeight - scrollPos;
            if (y + half < 0 || y - half > getHeight()) {
                continue;
            }
            boolean sel = i == current;
            textPaint.setTextSize(sel ? selectedTextSizePx : textSizePx);
            textPaint.setColor(sel ? 0xFF0288CE : 0xFFBBBBBB);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            String s = items.get(i) == null ? "" : items.get(i);
            // Subtracting the mean of ascent and descent puts the text's vertical middle on y
            // rather than its baseline.
            canvas.drawText(s, centerX, y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops any fling or settle so the finger takes over from the current
                // position.
                scroller.forceFinished(true);
                state = STATE_DRAG;
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers scrollPos and brings earlier rows to the centre;
                // the value stays between the first and last real row.
                scrollPos = clamp(scrollPos - (event.getY() - lastY), 0, maxScroll());
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(vy) > minFling) {
                    state = STATE_FLING;
                    // Velocity is negated because a downward finger lowers scrollPos; bounds 0 and
                    // maxScroll keep the fling inside the list.
                    scroller.fling(0, (int) scrollPos, 0, -vy, 0, 0, 0, (int) maxScroll());
                    postInvalidateOnAnimation();
                } else {
                    // A slow release, even a tap without movement, still runs a settle and so
                    // still ends with a callback.
                    settle();
                }
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (state != STATE_FLING && state != STATE_SETTLE) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (state == STATE_FLING) {
            // A finished fling usually stops between rows, so a settle to the nearest one follows.
            settle();
        } else {
            state = STATE_IDLE;
            // The only place a gesture updates selection and reports it.
            selection = clamp(Math.round(scrollPos / itemHeight), 0, items.size() - 1);
            scrollPos = selection * itemHeight;
            invalidate();
            notifySelected();
        }
    }

    /** Snaps to the nearest row; the callback fires when the snap ends. */
    private void settle() {
        // Scrolls to the nearest row: scrollPos 130 with 87 px rows rounds to row 1, so it moves
        // 43 px to 87.
        int target = clamp(Math.round(scrollPos / itemHeight), 0, Math.max(0, items.size() - 1)) * itemHeight;
        state = STATE_SETTLE;
        scroller.startScroll(0, (int) scrollPos, 0, target - (int) scrollPos, 200);
        postInvalidateOnAnimation();
    }

    private float maxScroll() {
        // Offset of the last real item; 5 items of 87 px give 348.
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
