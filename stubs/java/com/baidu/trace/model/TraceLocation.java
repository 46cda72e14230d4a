// Stand-in for the Baidu trace SDK's real-time location, made from an Android GPS fix.
package com.baidu.trace.model;

import android.location.Location;

public class TraceLocation extends BaseResponse {
    private final Location location;

    public TraceLocation(int tag, int status, String message, Location location) {
        super(tag, status, message);
        this.location = location;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    // km/h
    public float getSpeed() {
        return location == null ? 0 : location.getSpeed() * 3.6f;
    }

    // accuracy radius in metres
    public double getRadius() {
        return location == null ? 0 : location.getAccuracy();
    }

    public LocType getLocType() {
        return location == null ? null : LocType.GPS;
    }

    // seconds
    public long getLocTime() {
        return location == null ? 0 : location.getTime() / 1000;
    }

    @Override
    public String toString() {
        return "TraceLocation [status=" + status + ", message=" + message + ", latitude=" + getLatitude()
                + ", longitude=" + getLongitude() + ", speed=" + getSpeed() + ", radius=" + getRadius()
                + ", locTime=" + getLocTime() + "]";
    }
}
