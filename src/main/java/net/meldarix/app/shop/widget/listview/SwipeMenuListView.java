/*
 * Wraps each row of the caller's adapter in a SwipeMenuLayout whose buttons sit just past the
 * right edge, and handles swipe and pull gestures in dispatchTouchEvent before the ListView sees
 * them. A press records the row and closes any other open row; the first move past touchSlop
 * decides between a horizontal row swipe and a vertical drag. A swipe scrolls only that row,
 * cancels the list's own handling and on release snaps open or shut. A vertical drag is passed on
 * and checked for a pull at release. openRow is state shared by the gesture code, the adapter and
 * the menu buttons.
 */
package net.meldarix.app.shop.widget.listview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide left to show a menu built by the SwipeMenuCreator; a tap on a menu
 * button reports (position, menu, button index) and closes the row. With setPullDownRefresh /
 * setPullUpRefresh on, pulling down at the top or up at the bottom of the list reports
 * onPullDownRefresh / onPullUpRefresh to the OnSwipeListener (the caller shows its own footer).
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onPullDownRefresh();

        void onPullUpRefresh();

        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        void onSwipeOnClick(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private boolean pullDownRefresh;
    private boolean pullUpRefresh;
    private MenuAdapter menuAdapter;

    private final int touchSlop;
    /**
     * Minimum vertical pull, 60 dp, that a drag must exceed to count as a pull refresh; at density
     * 2 that is 120 px.
     */
    private final int pullDistance;
    private float downX, downY;
    /**
     * Whether the list was at its top or bottom when the finger went down; a pull needs that and
     * still being there on release.
     */
    private boolean downAtTop, downAtBottom;
    private int touchPosition;
    private SwipeMenuLayout touchRow;
    /**
     * Closed when another row is pressed, and cleared when its view is rebound or a menu button is
     * tapped.
     */
    private SwipeMenuLayout openRow;
    /**
     * Scroll offset of the pressed row at the press, so dragging an already open row continues
     * from where it is.
     */
    private int startScrollX;
    /** 0 undecided, 1 swiping a row, 2 vertical drag. */
    private int touchState;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = dp(60);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The ListView only ever holds the MenuAdapter wrapper.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        if (menuAdapter != null) {
            // Menus are built in getView, so rows are rebound to use the new creator.
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setPullDownRefresh(boolean pullDownRefresh) {
        this.pullDownRefresh = pullDownRefresh;
    }

    public void setPullUpRefresh(boolean pullUpRefresh) {
        this.pullUpRefresh = pullUpRefresh;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = 0;
                downAtTop = atTop();
                downAtBottom = atBottom();
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Positions count from the start of the data while children count from the first
                // visible row, hence the subtraction.
                View child = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
                touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // Only one row stays open; pressing the open row itself keeps it so it can be
                // dragged shut.
                if (openRow != null && openRow != touchRow) {
                    openRow.smoothScrollTo(0);
                    openRow = null;
                }
                if (touchRow != null) {
                    startScrollX = touchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (touchState == 0) {
                    // A swipe needs horizontal movement past the slop that outweighs the vertical,
                    // on a row with a measured menu; rows without buttons never swipe.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                            && touchRow != null && touchRow.menuWidth() > 0) {
                        touchState = 1;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (onSwipeListener != null) {
                            onSwipeListener.onSwipeStart(touchPosition);
                        }
                        // The list receives a cancel so it drops the press and any click or scroll
                        // it began for this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > touchSlop) {
                        touchState = 2;
                    }
                }
                if (touchState == 1) {
                    // Dragging left raises scrollX: an open row at 300 with the finger 100 px to
                    // the right gives 200, kept between 0 and menuWidth.
                    int x = (int) (startScrollX - dx);
                    touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (touchState == 1) {
                    // Snaps open past half the menu: with a 300 px menu, 160 opens and 140 closes.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
                    touchRow.smoothScrollTo(open ? touchRow.menuWidth() : 0);
                    openRow = open ? touchRow : null;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // The release is not passed on, since the list was sent a cancel when the
                    // swipe began.
                    return true;
                }
                // The list handles the release first, so atTop and atBottom below see its state
                // afterwards.
                boolean handled = super.dispatchTouchEvent(ev);
                float pull = ev.getY() - downY;
                if (up && touchState == 2 && onSwipeListener != null) {
                    if (pullDownRefresh && pull > pullDistance && downAtTop && atTop()) {
                        onSwipeListener.onPullDownRefresh();
                    } else if (pullUpRefresh && -pull > pullDistance && downAtBottom && atBottom()) {
                        onSwipeListener.onPullUpRefresh();
                    }
                } else if (up && touchState == 0 && touchPosition != INVALID_POSITION && onSwipeListener != null) {
                    onSwipeListener.onSwipeOnClick(touchPosition);
                }
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first item must show with its top not
        // above the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        return getLastVisiblePosition() >= getCount() - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Wraps each row of the caller's adapter in a SwipeMenuLayout holding that row's menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through keeps recycled views matched to what the inner adapter
            // expects for this position.
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Registering on both lets the inner adapter's own change notifications reach the
            // ListView.
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            // The inner adapter is given the recycled row's content, not the wrapper.
            View content = inner.getView(position, row == null ? null : row.content, parent);
            // The wrapper is reused only when the inner adapter returned the same content view.
            if (row == null || row.content != content) {
                row = new SwipeMenuLayout(getContext(), content);
            }
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu, position);
            }
            row.bind(position, menu);
            // The recycled view now shows another position, so it stops being the open row and is
            // scrolled shut.
            if (row == openRow) {
                openRow = null;
            }
            row.scrollTo(0, 0);
            return row;
        }
    }

    /** A row: the caller's view at full width with the menu buttons laid out to its right. */
    private class SwipeMenuLayout extends ViewGroup {
        final View content;
        private final LinearLayout menuView;

        SwipeMenuLayout(Context context, View content) {
            super(context);
            this.content = content;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(content);
            addView(menuView);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Buttons are added in menu order, and that order is the index given to the click
         * listener.
         */
        void bind(final int position, final SwipeMenu menu) {
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(item.getBackgroundColor());
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                // A size of 0 or less keeps the TextView's default text size.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        smoothScrollTo(0);
                        if (openRow == SwipeMenuLayout.this) {
                            openRow = null;
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // Stored so onMeasure can read the items' heights.
            menuView.setTag(menu);
        }

        int menuWidth() {
            // Sum of the button widths once measured; 0 before the first measure or with no
            // buttons.
            return menuView.getMeasuredWidth();
        }

        void smoothScrollTo(int x) {
            ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A fixed positive layout height is used exactly; otherwise the content takes its
            // natural height.
            int contentHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            // Content with no height takes the tallest item height instead: items of 120 and 150
            // give 150.
            if (height == 0) {
                SwipeMenu menu = (SwipeMenu) menuView.getTag();
                if (menu != null) {
                    for (SwipeMenuItem item : menu.getMenuItems()) {
                        height = Math.max(height, item.getHeight());
                    }
                }
            }
            // Unspecified width lets the menu take the sum of its button widths at the row's
            // height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            content.layout(0, 0, w, h);
            // The menu starts at the right edge, outside the visible area, and shows only as the
            // row scrolls left.
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
        }
    }
}
