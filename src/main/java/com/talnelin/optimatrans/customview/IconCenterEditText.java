/*
 * Edit text that, outside left mode, shifts its whole drawing so the left icon and the text (or
 * hint) sit centred, and hides the right drawable. setLeft(true) draws normally and shows the
 * right drawable. While that drawable is visible, touches on its area go to the registered
 * listener instead of normal editing.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 搜索框：未激活时左图标和提示文字居中、右图标隐藏；激活(setLeft(true))后靠左显示，右图标可点击
 */
public class IconCenterEditText extends AppCompatEditText {
    private boolean isLeft = false;
    private OnDrawableRightListener onDrawableRightListener;

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLeft(false);
    }

    public void setLeft(boolean left) {
        isLeft = left;
        // Index 2 of getCompoundDrawables is the right drawable.
        Drawable right = getCompoundDrawables()[2];
        if (right != null) {
            right.setVisible(left, false);
            // mutate keeps the alpha change from reaching other views that share the same drawable
            // state.
            right.mutate().setAlpha(left ? 255 : 0);
        }
        invalidate();
    }

    public void setOnDrawableRightListener(OnDrawableRightListener listener) {
        onDrawableRightListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (!isLeft && left != null) {
            // 左图标+文字整体平移到中间
            CharSequence text = getText().length() > 0 ? getText() : getHint();
            float textWidth = text == null ? 0 : getPaint().measureText(text.toString());
            float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // The shift is half the free width. Example: 300px inner width, 100px text, 24px icon
            // and 8px padding give a 132px body and an 84px shift.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // The hit area starts one drawable width inside the right padding and runs to the view's
        // right edge.
        if (onDrawableRightListener != null && right != null && right.isVisible()
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // 点在右图标上：抬起时回调，整个手势不再当作普通点击
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onDrawableRightListener.onDrawableRightClick();
            }
            // The DOWN event must be consumed too, or the view stops receiving the MOVE and UP
            // events of this gesture.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnDrawableRightListener {
        void onDrawableRightClick();
    }
}
