// Stand-in for the Qiyu SDK's plain text message.
package com.qiyukf.unicorn.f.a.a.b;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

public class c implements MsgAttachment {
    private final String text;

    public c(String text) {
        this.text = text;
    }

    public String d() {
        return text;
    }
}
