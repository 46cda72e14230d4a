// Stand-in for the Baidu trace SDK's update fence answer.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseResponse;

public class UpdateFenceResponse extends BaseResponse {
    private final CircleFence fence;

    public UpdateFenceResponse(int tag, int status, String message, CircleFence fence) {
        super(tag, status, message);
        this.fence = fence;
    }

    @Override
    public String toString() {
        return "UpdateFenceResponse [tag=" + tag + ", status=" + status + ", message=" + message + ", fence=" + fence + "]";
    }
}
