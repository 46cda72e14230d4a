/*
 * Animates a view's layout height between collapsed and its full content height, setting the
 * height on each frame and requesting layout. The constructor measures or reads the target height
 * and, when expanding, makes the view visible at 1px. At the end the height returns to
 * WRAP_CONTENT and a collapsing view is set GONE.
 */
package com.talnelin.optimatrans.customview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起布局的动画：高度在0和内容高度之间变化
 */
public class ExpandAnimation extends Animation {
    private View layout;
    private boolean expand;
    private int fullHeight;

    public ExpandAnimation(View layout, int duration, boolean expand) {
        this.layout = layout;
        this.expand = expand;
        setDuration(duration);
        if (expand) {
            // 按父布局宽度量出展开后的高度，从1px开始长
            View parent = (View) layout.getParent();
            // The parent must already be laid out. Its inner width is used with an unspecified
            // height so wrapping text measures to its real height.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = layout.getMeasuredHeight();
            layout.getLayoutParams().height = 1;
            layout.setVisibility(View.VISIBLE);
        } else {
            // Collapsing starts from the current laid-out height.
            fullHeight = layout.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (interpolatedTime >= 1f) {
            // 结束后恢复自适应高度，收起的布局先隐藏
            if (!expand) {
                layout.setVisibility(View.GONE);
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Height is fullHeight scaled by the interpolated time: 200 at 0.25 gives 50 when
            // expanding and 150 when collapsing. It never drops below 1px before the end.
            params.height = Math.max(1, (int) (fullHeight * (expand ? interpolatedTime : 1 - interpolatedTime)));
        }
        layout.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
