// Stand-in for the Baidu map SDK's overlay options (the stand-in draws markers only).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Marker build();
}
