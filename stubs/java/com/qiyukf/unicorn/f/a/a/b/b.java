// Stand-in for the Qiyu SDK's notice message (a line such as the user's evaluation).
package com.qiyukf.unicorn.f.a.a.b;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

public class b implements MsgAttachment {
    private final String text;

    public b(String text) {
        this.text = text;
    }

    public String c() {
        return text;
    }
}
