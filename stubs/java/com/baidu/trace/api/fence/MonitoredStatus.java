// Stand-in for the Baidu trace SDK's status of the monitored entity towards a fence.
package com.baidu.trace.api.fence;

public enum MonitoredStatus {
    unknown, in, out
}
