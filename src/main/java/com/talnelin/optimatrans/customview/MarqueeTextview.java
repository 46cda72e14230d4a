/*
 * Subclasses the AppCompat text view only to report itself as focused at all times, so marquee
 * scrolling, which TextView runs only for a focused or selected view, can run when the layout
 * enables it.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 这是使TextView具有跑马灯效果
 */

public class MarqueeTextview extends AppCompatTextView {
    public MarqueeTextview(Context context) {
        super(context);
    }

    public MarqueeTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
