// Stand-in for the Qiyu customer-service SDK (com.qiyukf): h.
package com.qiyukf.nim.uikit.session.viewholder;

import android.widget.TextView;

import com.qiyukf.unicorn.R;

/**
 * Stand-in for the Qiyu SDK's text message holder: a text bubble whose text a(TextView) sets;
 * d reads a text aloud when a speaker is set (the stand-in sets none).
 */
public abstract class h extends com.qiyukf.unicorn.ui.d.a.e {
    protected a d;
    private TextView textView;

    @Override
    protected void a() {
        a(textView);
    }

    protected abstract void a(TextView textView);

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        textView = (TextView) findViewById(R.id.ysf_tv_message_text);
        textView.setOnTouchListener(com.qiyukf.nim.uikit.session.helper.a.a());
    }

    public interface a {
        void a(String text);
    }
}
