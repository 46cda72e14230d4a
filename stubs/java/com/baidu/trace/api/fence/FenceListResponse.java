// Stand-in for the Baidu trace SDK's fence list answer.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseResponse;

import java.util.List;

public class FenceListResponse extends BaseResponse {
    private final List<CircleFence> fences;

    public FenceListResponse(int tag, int status, String message, List<CircleFence> fences) {
        super(tag, status, message);
        this.fences = fences;
    }

    @Override
    public String toString() {
        return "FenceListResponse [tag=" + tag + ", status=" + status + ", message=" + message + ", size=" + fences.size()
                + ", fences=" + fences + "]";
    }
}
