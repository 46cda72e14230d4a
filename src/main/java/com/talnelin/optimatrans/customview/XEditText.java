/*
 * Plain AppCompatEditText with only the XML constructor, so it is meant to be inflated from
 * layouts.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 搜索输入框（清除按钮在布局里单独放置）
 */
public class XEditText extends AppCompatEditText {

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
