// Stand-in for the Baidu trace SDK's delete fence answer (ids deleted).
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseResponse;

import java.util.List;

public class DeleteFenceResponse extends BaseResponse {
    private final List<Long> fenceIds;

    public DeleteFenceResponse(int tag, int status, String message, List<Long> fenceIds) {
        super(tag, status, message);
        this.fenceIds = fenceIds;
    }

    @Override
    public String toString() {
        return "DeleteFenceResponse [tag=" + tag + ", status=" + status + ", message=" + message + ", fenceIds=" + fenceIds + "]";
    }
}
