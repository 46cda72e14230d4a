/*
 * A vertical picker that draws the current adapter item centred between two lines, with its
 * neighbours above and below shifted by scrollingOffset. Drags reach doScroll directly from the
 * GestureDetector. Flings and the final snap run through the Scroller, and computeScroll feeds its
 * per-frame deltas into the same doScroll. doScroll turns each whole row height of offset into a
 * new current item. After release, justify animates to the nearest item, and finishScrolling then
 * reports the stop. Row views are built lazily around the current item in buildItems and are
 * discarded by nulling itemsLayout whenever the adapter, the visible count or the current item
 * changes.
 */
package com.talnelin.optimatrans.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.talnelin.optimatrans.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：当前项画在正中，上下拖动或甩动切换，松手后停在最近的一项
 */
public class WheelView extends View {
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * The number of rows the measured height allows for; buildItems also derives from it how many
     * neighbours to create.
     */
    private int visibleItems = 5;
    /**
     * The height of one row in pixels, measured on the first build and kept afterwards. 0 means
     * nothing has been measured yet, and onTouchEvent ignores touches until then because doScroll
     * divides by it.
     */
    private int itemHeight = 0;
    // 当前项偏离中心的像素，向下为正
    private int scrollingOffset = 0;
    // 当前项附近的条目，tag是下标
    private LinearLayout itemsLayout;
    /**
     * The adapter index of the first child in itemsLayout, so child i stands for item firstItem +
     * i.
     */
    private int firstItem;
    /**
     * The width itemsLayout was built for; onDraw rebuilds when the view's actual width differs.
     */
    private int builtWidth;

    /**
     * True while a finger is down; computeScroll leaves the wheel alone then, because onScroll
     * moves it directly.
     */
    private boolean touching;
    /**
     * Guards the scroll listeners so that each start and each finish is reported once per
     * movement.
     */
    private boolean isScrollingPerformed;
    /**
     * True while the Scroller is running the snap from justify rather than a fling. This tells
     * computeScroll whether to finish or to snap when the Scroller stops.
     */
    private boolean justifying;
    /**
     * The Scroller Y already applied, so each frame passes only the new delta to doScroll.
     */
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private Paint linePaint = new Paint();

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or snap, so the finger takes over at the
                // current offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous Y minus the new Y, so it is negated: dragging down
                // gives a positive delta, which moves the items down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at Y 0, so lastScrollY is reset. Clearing justifying makes
                // computeScroll snap after the fling instead of finishing.
                lastScrollY = 0;
                justifying = false;
                startScrolling();
                // The Y range is unbounded; doScroll enforces the wheel's ends by stopping the
                // Scroller at the first or last item.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }
        });
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Dropping itemsLayout and requesting layout makes onMeasure rebuild with the new count and
     * report the new height.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        itemsLayout = null;
        requestLayout();
        invalidate();
    }

    /**
     * itemHeight is not reset here, so a new adapter is drawn with the row height measured for the
     * first one.
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        itemsLayout = null;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的下标取最近的一端，当前项变化时通知监听
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items the call does nothing, and currentItem keeps its value.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps into the adapter's range: with 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
        // The offset is cleared even when the index is unchanged, which is why doScroll writes its
        // own offset after calling this.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Rows are built around the current index and sized by it, so the layout must be
            // rebuilt.
            itemsLayout = null;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void buildItems(int width) {
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        // One extra row on each side, so rows that are partly scrolled in already exist. With 5
        // visible items half is 3, and current 10 builds items 7 to 13, clipped to the adapter's
        // range.
        int half = visibleItems / 2 + 1;
        firstItem = Math.max(0, currentItem - half);
        int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
        for (int i = firstItem; i <= last; i++) {
            itemsLayout.addView(viewAdapter.getItem(i, 0, null, itemsLayout));
        }
        // The adapter hook runs after all children exist and receives the current index.
        viewAdapter.moveChange(itemsLayout, currentItem);
        // A width of 0 means none was given, so children are measured without a width limit.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Only the first build measures; later builds reuse itemHeight even if the items differ.
        if (itemHeight == 0) {
            // 条目高度取布局里最高的一项（按条目自己的layout_height量）
            itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            // Every child is forced to exactly one row height and laid out at the origin; onDraw
            // places it by translating the canvas.
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            child.layout(0, 0, child.getMeasuredWidth(), itemHeight);
        }
        builtWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width is treated as 0, so buildItems measures the children unconstrained.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            buildItems(width);
        }
        // The wanted height is one row per visible item, e.g. 40 px rows times 5 gives 200, which
        // resolveSize then fits to the parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // The build in onMeasure used the spec width, which may differ from the final width, and
        // the setters null the layout; either case rebuilds here.
        if (itemsLayout == null || builtWidth != getWidth()) {
            buildItems(getWidth());
        }
        int center = getHeight() / 2;
        // This is the top of the current item's row. A 200 px view with 40 px rows and offset 10
        // gives 100 - 20 + 10 = 90.
        int top = center - itemHeight / 2 + scrollingOffset;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            canvas.save();
            // Each child is shifted by its row distance from the current item: with firstItem 7
            // and current 10, child 0 is three rows up, at 90 - 120 = -30.
            canvas.translate(0, top + (firstItem + i - currentItem) * itemHeight);
            itemsLayout.getChildAt(i).draw(canvas);
            canvas.restore();
        }
        // 选中框的上下两条线
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        // Both lines mark the fixed edges of the centre row and do not move with the offset.
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until there is an adapter and a measured row height.
        if (!isEnabled() || viewAdapter == null || itemHeight == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            // Stops parents from intercepting, so a vertical drag inside a scrolling parent stays
            // with the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // On release, GestureDetector returns true only when it detected a fling.
        // SimpleOnGestureListener's onSingleTapUp returns false, so taps and plain drags both
        // reach justify.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // 甩动交给computeScroll，否则直接对齐
            if (!handled) {
                justify();
            }
        }
        return true;
    }

    /**
     * 偏移超过一项的高度就换当前项，两端不再越过
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int count = viewAdapter.getItemsCount();
        // Each whole row of offset moves the index against the offset. With 40 px rows and current
        // 5, offset 50 gives 50 / 40 = 1, so item 4. Offset -50 gives item 6, since integer
        // division truncates toward zero.
        int pos = Math.max(0, Math.min(count - 1, currentItem - scrollingOffset / itemHeight));
        // This is the remainder after the index change: 50 - (5 - 4) * 40 = 10, so item 4 sits 10
        // px below centre.
        int offset = scrollingOffset - (currentItem - pos) * itemHeight;
        // Pulling the first item down or the last item up is cancelled: the offset is held at 0
        // and any fling is stopped.
        if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        // setCurrentItem zeroes scrollingOffset and fires the change listeners, so the remainder
        // is stored after it.
        setCurrentItem(pos);
        scrollingOffset = offset;
        invalidate();
    }

    private void justify() {
        // By default the offset is animated back to 0. Past half a row, the move to the neighbour
        // is completed instead, when that neighbour exists.
        int distance = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            // For example, with 40 px rows and offset 25: 25 > 20, so the wheel scrolls 15 more to
            // 40, which doScroll turns into the previous item at offset 0.
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
            // This is the upward mirror: offset -25 scrolls -15 to -40, making the next item
            // current.
            distance = -itemHeight - scrollingOffset;
        }
        // Set before either branch, so computeScroll finishes, rather than snapping again, once
        // this animation ends.
        justifying = true;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        startScrolling();
        lastScrollY = 0;
        // A 300 ms animation from Y 0, matching the lastScrollY reset above.
        scroller.startScroll(0, 0, 0, distance, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // onScroll applies drags directly, so the Scroller only drives the wheel after release.
        if (!isScrollingPerformed || touching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // Requests another frame, so computeScroll keeps running until the Scroller ends.
            postInvalidate();
        } else if (justifying) {
            finishScrolling();
        } else {
            // A fling has ended or was stopped at an end, so the wheel snaps; justify sets
            // justifying, so the next stop finishes.
            justify();
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
