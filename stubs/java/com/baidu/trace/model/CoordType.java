package com.baidu.trace.model;

// Stand-in for the Baidu trace SDK's coordinate type; points are used as given, without conversion.
public enum CoordType {
    bd09ll
}
