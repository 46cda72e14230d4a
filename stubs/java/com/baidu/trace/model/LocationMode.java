package com.baidu.trace.model;

// Stand-in for the Baidu trace SDK's location mode (the stand-in always locates by GPS).
public enum LocationMode {
    High_Accuracy
}
