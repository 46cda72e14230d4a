// Stand-in for the Baidu trace SDK's answer: request tag, status (0 = success) and message.
package com.baidu.trace.model;

public class BaseResponse {
    protected final int tag;
    protected final int status;
    protected final String message;

    public BaseResponse(int tag, int status, String message) {
        this.tag = tag;
        this.status = status;
        this.message = message;
    }

    public int getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [tag=" + tag + ", status=" + status + ", message=" + message + "]";
    }
}
