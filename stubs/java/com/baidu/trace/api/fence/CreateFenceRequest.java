// Stand-in for the Baidu trace SDK's create fence request (the client assigns the fence id).
package com.baidu.trace.api.fence;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

public class CreateFenceRequest {
    public final int tag;
    public final long serviceId;
    public final CircleFence fence;

    private CreateFenceRequest(int tag, long serviceId, CircleFence fence) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.fence = fence;
    }

    public static CreateFenceRequest buildLocalCircleRequest(int tag, long serviceId, String fenceName, String monitoredPerson,
                                                             LatLng center, double radius, int denoise, CoordType coordType) {
        return new CreateFenceRequest(tag, serviceId, new CircleFence(0, fenceName, monitoredPerson, center, radius, denoise, true));
    }
}
