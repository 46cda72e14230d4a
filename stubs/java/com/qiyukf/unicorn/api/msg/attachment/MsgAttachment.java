// Stand-in for the Qiyu SDK's message content (the classes in com.qiyukf.unicorn.f.a.a).
package com.qiyukf.unicorn.api.msg.attachment;

public interface MsgAttachment {
}
