// Stand-in for the Baidu trace SDK's request for the status a point would have towards given fences.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

import java.util.List;

public class MonitoredStatusByLocationRequest {
    public final int tag;
    public final long serviceId;
    public final String monitoredPerson;
    public final List<Long> fenceIds;
    public final LatLng location;

    private MonitoredStatusByLocationRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds, LatLng location) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.monitoredPerson = monitoredPerson;
        this.fenceIds = fenceIds;
        this.location = location;
    }

    public static MonitoredStatusByLocationRequest buildServerRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds,
                                                                      LatLng location, CoordType coordType) {
        return new MonitoredStatusByLocationRequest(tag, serviceId, monitoredPerson, fenceIds, location);
    }
}
