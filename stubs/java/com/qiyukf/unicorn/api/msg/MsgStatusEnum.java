package com.qiyukf.unicorn.api.msg;

// Stand-in for the Qiyu SDK's message status.
public enum MsgStatusEnum {
    success
}
