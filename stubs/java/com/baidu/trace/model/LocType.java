package com.baidu.trace.model;

// Stand-in for the Baidu trace SDK's location type; the stand-in's fixes come from the GPS provider.
public enum LocType {
    GPS
}
