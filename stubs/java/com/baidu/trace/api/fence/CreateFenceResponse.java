// Stand-in for the Baidu trace SDK's create fence answer.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseResponse;

public class CreateFenceResponse extends BaseResponse {
    private final CircleFence fence;

    public CreateFenceResponse(int tag, int status, String message, CircleFence fence) {
        super(tag, status, message);
        this.fence = fence;
    }

    @Override
    public String toString() {
        return "CreateFenceResponse [tag=" + tag + ", status=" + status + ", message=" + message + ", fence=" + fence + "]";
    }
}
