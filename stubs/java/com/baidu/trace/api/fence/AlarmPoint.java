// Stand-in for the Baidu trace SDK's alarm point (location and time in seconds).
package com.baidu.trace.api.fence;

import com.baidu.trace.model.LatLng;

public class AlarmPoint {
    private final LatLng location;
    private final long locTime;

    public AlarmPoint(LatLng location, long locTime) {
        this.location = location;
        this.locTime = locTime;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }

    @Override
    public String toString() {
        return "AlarmPoint [location=" + location + ", locTime=" + locTime + "]";
    }
}
