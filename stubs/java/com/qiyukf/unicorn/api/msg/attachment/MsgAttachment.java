package com.qiyukf.unicorn.api.msg.attachment;

// Stand-in for the Qiyu SDK's message content (the classes in com.qiyukf.unicorn.f.a.a).
public interface MsgAttachment {
}
