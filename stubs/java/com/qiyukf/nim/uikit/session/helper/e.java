// Stand-in for the Qiyu SDK's text helper: web addresses and phone numbers become links.
package com.qiyukf.nim.uikit.session.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

public class e {
    public static SpannableStringBuilder a(Context context, SpannableString text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Linkify.addLinks(builder, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        return builder;
    }
}
