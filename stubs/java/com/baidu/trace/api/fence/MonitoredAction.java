package com.baidu.trace.api.fence;

// Stand-in for the Baidu trace SDK's fence alarm action.
public enum MonitoredAction {
    enter, exit
}
