// Stand-in for the Baidu trace SDK's trace listener (start/stop and fence alarm pushes).
package com.baidu.trace.model;

public interface OnTraceListener {
    void onBindServiceCallback(int status, String message);

    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStopGatherCallback(int status, String message);

    // messageType 3: server fence alarm, 4: local fence alarm
    void onPushCallback(byte messageType, PushMessage message);
}
