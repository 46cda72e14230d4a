// Stand-in for the Baidu trace SDK's location type; the stand-in's fixes come from the GPS provider.
package com.baidu.trace.model;

public enum LocType {
    GPS
}
