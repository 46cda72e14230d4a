// Stand-in for the Qiyu SDK's screen unit helper.
package com.qiyukf.basesdk.c.d;

import android.content.res.Resources;

public class d {
    // dp 转 px
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
