// Stand-in for the Baidu trace SDK's coordinate type; points are used as given, without conversion.
package com.baidu.trace.model;

public enum CoordType {
    bd09ll
}
