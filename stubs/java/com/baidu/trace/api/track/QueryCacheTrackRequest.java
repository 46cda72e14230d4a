// Stand-in for the Baidu trace SDK's cached track request.
package com.baidu.trace.api.track;

public class QueryCacheTrackRequest {
    public final int tag;
    public final long serviceId;
    public final String entityName;

    public QueryCacheTrackRequest(int tag, long serviceId, String entityName) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
