// Stand-in for the Baidu trace SDK's cached track answer.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;

import java.util.List;

public class QueryCacheTrackResponse extends BaseResponse {
    private final List<CacheTrackInfo> result;

    public QueryCacheTrackResponse(int tag, int status, String message, List<CacheTrackInfo> result) {
        super(tag, status, message);
        this.result = result;
    }

    public List<CacheTrackInfo> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "QueryCacheTrackResponse [tag=" + tag + ", status=" + status + ", message=" + message + ", result=" + result + "]";
    }
}
