// Stand-in for the Qiyu SDK's link touch helper: a tap on a link in the text view opens it.
package com.qiyukf.nim.uikit.session.helper;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class a implements View.OnTouchListener {
    private boolean handleLinks = true;

    public static a a() {
        return new a();
    }

    // 富文本时处理链接
    public void a(boolean handleLinks) {
        this.handleLinks = handleLinks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView textView = (TextView) v;
        Layout layout = textView.getLayout();
        if (!handleLinks || layout == null || !(textView.getText() instanceof Spanned)) {
            return false;
        }
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            links[0].onClick(textView);
        }
        return true;
    }
}
