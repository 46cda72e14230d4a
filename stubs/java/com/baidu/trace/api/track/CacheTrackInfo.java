// Stand-in for the Baidu trace SDK's cached track segment (points not yet uploaded).
package com.baidu.trace.api.track;

public class CacheTrackInfo {
    private final String entityName;
    private final long startTime;
    private final long endTime;
    private final int total;

    public CacheTrackInfo(String entityName, long startTime, long endTime, int total) {
        this.entityName = entityName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.total = total;
    }

    public String getEntityName() {
        return entityName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTotal() {
        return total;
    }
}
