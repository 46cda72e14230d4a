// Stand-in for the Baidu trace SDK's latest point answer.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;
import com.baidu.trace.model.TraceLocation;

public class LatestPointResponse extends BaseResponse {
    private final TraceLocation latestPoint;

    public LatestPointResponse(int tag, int status, String message, TraceLocation latestPoint) {
        super(tag, status, message);
        this.latestPoint = latestPoint;
    }

    public TraceLocation getLatestPoint() {
        return latestPoint;
    }

    @Override
    public String toString() {
        return "LatestPointResponse [tag=" + tag + ", status=" + status + ", message=" + message + ", latestPoint=" + latestPoint + "]";
    }
}
