/*
 * Binds a text bubble whose text comes from one of three attachment types. The text is passed
 * through emoji conversion and then a second span helper before it is set on the view.
 */
package com.qiyukf.unicorn.ui.d.a;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

public class y extends com.qiyukf.nim.uikit.session.viewholder.h {
    // 文本消息处理显示
    @Override
    protected final void a(final TextView textView) {
        MsgAttachment attachment = this.message.getAttachment();
        boolean isUnicornAttachment = attachment instanceof com.qiyukf.unicorn.f.a.a.a.s;
        // Starts empty, so any other attachment type shows an empty bubble.
        String text = "";
        String messageToTts = "";
        if (isUnicornAttachment) {
            text = ((com.qiyukf.unicorn.f.a.a.a.s)attachment).d();
            messageToTts = ((com.qiyukf.unicorn.f.a.a.a.s)attachment).c();
        } else if (attachment instanceof com.qiyukf.unicorn.f.a.a.b.c) {
            text = ((com.qiyukf.unicorn.f.a.a.b.c)attachment).d();
        } else if (attachment instanceof com.qiyukf.unicorn.f.a.a.b.b) {
            text = ((com.qiyukf.unicorn.f.a.a.b.b)attachment).c();
        }

        SpannableString emojiString = com.qiyukf.nim.uikit.session.emoji.f.a(this.context, text, this.message.getSessionId());
        SpannableStringBuilder cpContent = com.qiyukf.nim.uikit.session.helper.e.a(this.context, emojiString);
        // Only the first attachment type supplies a second string, and it is passed to d only when
        // d exists.
        if (this.d != null && isUnicornAttachment) {
            this.d.a(messageToTts);
        }

        textView.setText(cpContent);
    }
}
