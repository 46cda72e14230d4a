// Stand-in for a Baidu trace circular fence as the client keeps it, with the entity's last
// status towards it and the point that status was taken at.
package com.baidu.trace.api.fence;

import android.location.Location;

import com.baidu.trace.model.LatLng;

public class CircleFence {
    public long fenceId;
    public final String fenceName;
    public final String monitoredPerson;
    public final LatLng center;
    public final double radius;
    public final int denoise;
    public final boolean local;
    public MonitoredStatus status = MonitoredStatus.unknown;
    public AlarmPoint point;

    public CircleFence(long fenceId, String fenceName, String monitoredPerson, LatLng center, double radius, int denoise, boolean local) {
        this.fenceId = fenceId;
        this.fenceName = fenceName;
        this.monitoredPerson = monitoredPerson;
        this.center = center;
        this.radius = radius;
        this.denoise = denoise;
        this.local = local;
    }

    public MonitoredStatus statusOf(LatLng p) {
        float[] distance = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, p.latitude, p.longitude, distance);
        return distance[0] <= radius ? MonitoredStatus.in : MonitoredStatus.out;
    }

    @Override
    public String toString() {
        return "CircleFence [fenceId=" + fenceId + ", fenceName=" + fenceName + ", monitoredPerson=" + monitoredPerson
                + ", center=" + center + ", radius=" + radius + ", denoise=" + denoise + ", local=" + local + "]";
    }
}
