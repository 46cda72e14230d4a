// Stand-in for the Baidu trace SDK's fence list request (null fenceIds: every local fence).
package com.baidu.trace.api.fence;

import java.util.List;

public class FenceListRequest {
    public final int tag;
    public final long serviceId;
    public final String monitoredPerson;
    public final List<Long> fenceIds;

    private FenceListRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.monitoredPerson = monitoredPerson;
        this.fenceIds = fenceIds;
    }

    public static FenceListRequest buildLocalRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds) {
        return new FenceListRequest(tag, serviceId, monitoredPerson, fenceIds);
    }
}
