/*
 * Shows lowercase ASCII letters as uppercase on screen while the edited text keeps the letters as
 * typed, by giving the platform two parallel character tables.
 */
package com.talnelin.optimatrans.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框里的小写字母显示成大写（内容本身不变）
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    /**
     * Index i of LOWER maps to index i of UPPER, so both arrays need the same length and order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
