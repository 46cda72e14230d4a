// Stand-in for the Baidu trace SDK's network protocol setting (the stand-in has no server).
package com.baidu.trace.model;

public enum ProtocolType {
    HTTPS
}
