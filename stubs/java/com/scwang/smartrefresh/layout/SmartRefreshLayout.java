// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): pull-to-refresh container.
// Children: with two, the first is the header and the second the content; with one, it is the content.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Handles pull-down refresh only. Unlike the library, it has no footer or load-more, and the
 * header is a plain child view shifted by translation rather than a RefreshHeader component that
 * is told of each move.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    /**
     * An empty object passed to the multi-purpose listener in place of the header. In the library,
     * these callbacks receive the actual header component.
     */
    private final RefreshHeader refreshHeader = new RefreshHeader() {
    };
    private final int touchSlop;
    private View header;
    private View content;
    private int headerHeight;
    private int offset;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnMultiPurposeListener multiListener;
    private ValueAnimator animator;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            if (multiListener != null) {
                multiListener.onHeaderFinish(refreshHeader, true);
            }
            // The spinner starts closing at once here. In the library, the header's onFinish
            // returns a delay, and the finished look stays up that long before the rebound.
            setState(RefreshState.RefreshFinish);
            animateTo(0);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        // Here a refresh may also start from RefreshFinish, and it jumps straight to Refreshing.
        // The library starts only from None and first animates a pull through the pull-down and
        // release states.
        if (state != RefreshState.None && state != RefreshState.RefreshFinish) {
            return false;
        }
        stopAnimator();
        startRefresh();
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count > 1) {
            header = getChildAt(0);
            content = getChildAt(1);
            if (header.getLayoutParams().height > 0) {
                headerHeight = header.getLayoutParams().height;
            }
        } else if (count == 1) {
            content = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            w = content.getMeasuredWidth();
            h = content.getMeasuredHeight();
        }
        int width = resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (header != null) {
            header.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                if (dragging) {
                    // The drag is linear at half rate, clamped at maxDragHeight. The library
                    // instead damps the pull past the header height, so it slows toward that cap.
                    int pull = (int) ((ev.getY() - downY) * DRAG_RATE);
                    moveSpinner(Math.max(0, Math.min(pull, maxDragHeight())), true);
                    setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh
                            : offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        if (multiListener != null) {
                            multiListener.onHeaderReleased(refreshHeader, headerHeight, maxDragHeight());
                        }
                        startRefresh();
                    } else {
                        setState(RefreshState.None);
                        animateTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void checkStartDrag(MotionEvent ev) {
        if (!dragging && state != RefreshState.Refreshing && content != null
                && ev.getY() - downY > touchSlop && !canScrollUp(content, ev.getX() - content.getLeft(), ev.getY() - content.getTop())) {
            stopAnimator();
            dragging = true;
            downY = ev.getY() - offset / DRAG_RATE;
        }
    }

    // 触点下的内容能否继续上滑
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    return canScrollUp(child, x - child.getLeft(), y - child.getTop());
                }
            }
        }
        return false;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateTo(headerHeight);
        if (multiListener != null) {
            multiListener.onHeaderStartAnimator(refreshHeader, headerHeight, maxDragHeight());
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiListener != null) {
            multiListener.onRefresh(this);
        }
    }

    private int maxDragHeight() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    private void moveSpinner(int newOffset, boolean isDragging) {
        offset = newOffset;
        if (header != null) {
            header.setTranslationY(offset);
        }
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (multiListener != null) {
            multiListener.onHeaderMoving(refreshHeader, isDragging, offset / (float) headerHeight, offset, headerHeight, maxDragHeight());
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (multiListener != null) {
            multiListener.onStateChanged(this, old, newState);
        }
    }

    private void animateTo(int target) {
        stopAnimator();
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && state == RefreshState.RefreshFinish) {
                    setState(RefreshState.None);
                }
            }
        });
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
