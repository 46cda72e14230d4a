// Stand-in for the Baidu trace SDK's location mode (the stand-in always locates by GPS).
package com.baidu.trace.model;

public enum LocationMode {
    High_Accuracy
}
