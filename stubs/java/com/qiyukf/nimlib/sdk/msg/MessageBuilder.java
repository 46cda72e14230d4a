// Stand-in for the Qiyu SDK's message factory.
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    // 用户发出的文本
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessage(sessionId, sessionType, new com.qiyukf.unicorn.f.a.a.b.c(text), true);
    }
}
