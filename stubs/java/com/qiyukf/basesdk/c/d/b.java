// Stand-in for the Qiyu SDK's soft keyboard helper.
package com.qiyukf.basesdk.c.d;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class b {
    // 隐藏软键盘
    public static void b(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
