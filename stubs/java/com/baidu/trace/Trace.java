// Stand-in for the Baidu trace SDK's trace (service id + entity name).
package com.baidu.trace;

public class Trace {
    public final long serviceId;
    public final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
