// Stand-in for the Qiyu SDK's emoji text helper; the stand-in has no emoji images, so the text stays as it is.
package com.qiyukf.nim.uikit.session.emoji;

import android.content.Context;
import android.text.SpannableString;

public class f {
    public static SpannableString a(Context context, String text, String sessionId) {
        return new SpannableString(text);
    }
}
