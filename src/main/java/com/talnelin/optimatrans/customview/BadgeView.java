/*
 * Badge attached to a target view at construction and hidden until show is called.
 * setBadgePosition maps 1 to 4 onto top-left, top-right, bottom-left and bottom-right gravity, so
 * the argument must be in that range.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 绑定到目标控件的角标，用show/hide显示或隐藏
 */
public class BadgeView extends BadgeViewNew {
    // 角标位置：1左上 2右上 3左下 4右下
    private static final int[] POSITIONS = {Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
            Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM};

    public BadgeView(Context context, View target) {
        super(context);
        setTargetView(target);
        hide();
    }

    public void setBadgePosition(int position) {
        setBadgeGravity(POSITIONS[position - 1]);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
