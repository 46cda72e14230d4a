// Stand-in for the Baidu trace SDK's update fence request: the fence under fenceId gets the new shape.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

public class UpdateFenceRequest {
    public final int tag;
    public final long serviceId;
    public final CircleFence fence;

    private UpdateFenceRequest(int tag, long serviceId, CircleFence fence) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.fence = fence;
    }

    public static UpdateFenceRequest buildLocalCircleRequest(int tag, long serviceId, long fenceId, String fenceName, String monitoredPerson,
                                                             LatLng center, double radius, int denoise, CoordType coordType) {
        return new UpdateFenceRequest(tag, serviceId, new CircleFence(fenceId, fenceName, monitoredPerson, center, radius, denoise, true));
    }

    public static UpdateFenceRequest buildServerCircleRequest(int tag, long serviceId, long fenceId, String fenceName, String monitoredPerson,
                                                              LatLng center, double radius, int denoise, CoordType coordType) {
        return new UpdateFenceRequest(tag, serviceId, new CircleFence(fenceId, fenceName, monitoredPerson, center, radius, denoise, false));
    }
}
