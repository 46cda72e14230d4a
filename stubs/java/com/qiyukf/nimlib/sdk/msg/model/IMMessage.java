// Stand-in for the Qiyu SDK's message: session, content and whether the user sent it.
package com.qiyukf.nimlib.sdk.msg.model;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;

public class IMMessage {
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgAttachment attachment;
    private final boolean out;
    private MsgStatusEnum status;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment, boolean out) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.attachment = attachment;
        this.out = out;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public boolean isOut() {
        return out;
    }

    /**
     * The status can be set but not read here. The SDK's IMMessage also offers getStatus.
     */
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }
}
