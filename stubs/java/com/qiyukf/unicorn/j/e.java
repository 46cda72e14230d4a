// Stand-in for the Qiyu SDK's rich text helper: HTML or plain text, no wider than maxWidth.
package com.qiyukf.unicorn.j;

import android.text.Html;
import android.widget.TextView;

public class e {
    public static void a(TextView textView, String text, int maxWidth, String sessionId, boolean richText) {
        textView.setMaxWidth(maxWidth);
        textView.setText(richText ? Html.fromHtml(text) : com.qiyukf.nim.uikit.session.emoji.f.a(textView.getContext(), text, sessionId));
    }
}
