/*
 * Small red, rounded text badge that overlays a target view. It wraps the target in a new
 * FrameLayout placed at the target's old index with its old layout params. Its visibility follows
 * its text: setText hides it for empty or "0" text and shows it otherwise, so the next text change
 * overrides any earlier visibility call. Gravity and margins change the FrameLayout params set in
 * the constructor.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 角标：红底白字，盖在目标控件上；文字为空或"0"时隐藏
 */
public class BadgeViewNew extends AppCompatTextView {

    public BadgeViewNew(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setPadding(dip2px(4), 0, dip2px(4), 0);
        setMinWidth(dip2px(16));
        // The 16dp minimum together with the 8dp corner radius makes a single digit a full circle,
        // while longer text stretches it into a pill.
        setMinHeight(dip2px(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(dip2px(8));
        setBackground(bg);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
    }

    /**
     * 把目标控件换成一个FrameLayout，目标和角标都放进去
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target without a parent cannot be wrapped, so the badge stays detached.
        if (parent == null) {
            return;
        }
        // Removing the badge from any earlier container lets it be moved to a new target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        FrameLayout container = new FrameLayout(getContext());
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target must leave its parent before it can be added to the container, since a view
        // has only one parent. The container takes its index and params so the surrounding layout
        // is unchanged.
        parent.removeView(target);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgeGravity(int gravity) {
        // The cast relies on the FrameLayout params set in the constructor, which are kept when
        // the badge is added to the container.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 边距单位是dp
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
        setLayoutParams(params);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The whole text is compared, so "00" or " 0" still shows the badge.
        boolean empty = text == null || text.length() == 0 || "0".equals(text.toString());
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private int dip2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5, which gives 5 instead of 4.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
