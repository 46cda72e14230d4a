// Stand-in for the Qiyu SDK's session type (the customer-service session is one to one).
package com.qiyukf.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
