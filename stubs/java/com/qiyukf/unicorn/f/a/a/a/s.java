// Stand-in for the Qiyu SDK's robot text answer: the text shown and the text to speak.
package com.qiyukf.unicorn.f.a.a.a;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

public class s implements MsgAttachment {
    private final String text;
    private final String speech;

    public s(String text, String speech) {
        this.text = text;
        this.speech = speech;
    }

    public String c() {
        return speech;
    }

    public String d() {
        return text;
    }
}
