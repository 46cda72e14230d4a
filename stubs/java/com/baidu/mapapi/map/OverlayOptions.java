package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's overlay options (the stand-in draws markers only).
public abstract class OverlayOptions {
    abstract Marker build();
}
