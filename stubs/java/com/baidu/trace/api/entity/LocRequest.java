// Stand-in for the Baidu trace SDK's real-time location request.
package com.baidu.trace.api.entity;

public class LocRequest {
    public final long serviceId;

    public LocRequest(long serviceId) {
        this.serviceId = serviceId;
    }
}
