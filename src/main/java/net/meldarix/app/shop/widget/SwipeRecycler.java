/*
 * Decides in dispatchTouchEvent, before RecyclerView sees the events, whether a gesture is a row
 * swipe or a normal list gesture. The row under ACTION_DOWN is remembered. Once the finger moves
 * horizontally past the touch slop on a row wider than the list, the list gets a cancel, and later
 * moves scroll that row instead. On release the row animates fully open or shut, and openRow keeps
 * an open row so the next touch elsewhere closes it.
 */
package net.meldarix.app.shop.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list whose rows are wider than the list (screen width plus the buttons, see
 * getScreenWidth / dp2px): dragging a row left scrolls it to reveal the buttons, and it snaps open
 * or shut on release; opening a row closes the one open before. With setDispatchEvent(false) the
 * list does no swiping of its own and rows get every touch (the adapter moves them itself).
 */
public class SwipeRecycler extends RecyclerView {

    /**
     * When false, dispatchTouchEvent passes every event straight to RecyclerView.
     */
    private boolean dispatchEvent = true;
    private final int touchSlop;
    private float downX, downY;
    private int startScrollX;
    private boolean swiping;
    private boolean vertical;
    private View touchRow;
    private View openRow;

    public SwipeRecycler(Context context) {
        this(context, null);
    }

    public SwipeRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public void setDispatchEvent(boolean dispatchEvent) {
        this.dispatchEvent = dispatchEvent;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int dp2px(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dispatchEvent) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                vertical = false;
                // Null when the down lands outside any row; no swipe can start then.
                touchRow = findChildViewUnder(ev.getX(), ev.getY());
                // A down on a different row, or on empty space, first closes the open row.
                if (openRow != null && openRow != touchRow) {
                    animateRow(openRow, 0);
                    openRow = null;
                }
                if (touchRow != null) {
                    // Starting from the current offset lets a drag continue from an already open
                    // row.
                    startScrollX = touchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Each gesture is classified once; after a vertical move, it is never treated as a
                // swipe.
                if (!swiping && !vertical) {
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                            && touchRow != null && maxScroll(touchRow) > 0) {
                        swiping = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // The cancel makes RecyclerView and the row drop their pressed state and
                        // scroll tracking, so the swipe does not also end as a click or list
                        // scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > touchSlop) {
                        vertical = true;
                    }
                }
                if (swiping) {
                    // Dragging left makes dx negative, which raises scrollX. For example,
                    // startScrollX 0, dx -120 and max 200 give 120, held within 0..max.
                    touchRow.scrollTo(clamp((int) (startScrollX - dx), maxScroll(touchRow)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    int max = maxScroll(touchRow);
                    // Past half the button width the row snaps open; for example, with max 200,
                    // 120 opens it to 200 and 90 closes it to 0.
                    boolean open = touchRow.getScrollX() > max / 2;
                    animateRow(touchRow, open ? max : 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Recycled rows come back closed.
        if (child != openRow && child.getScrollX() != 0) {
            child.scrollTo(0, 0);
        }
    }

    private int maxScroll(View row) {
        // The extra width beyond the list; rows no wider than the list give 0 and never swipe.
        return Math.max(0, row.getWidth() - getWidth());
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(max, v));
    }

    private static void animateRow(View row, int toScrollX) {
        // Animates the row's scrollX property over 200 ms.
        ObjectAnimator.ofInt(row, "scrollX", toScrollX).setDuration(200).start();
    }
}
