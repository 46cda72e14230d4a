package com.baidu.trace.model;

// Stand-in for the Baidu trace SDK's network protocol setting (the stand-in has no server).
public enum ProtocolType {
    HTTPS
}
