// Stand-in for the Baidu trace SDK's answer with the status per fence.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseResponse;

import java.util.List;

public class MonitoredStatusByLocationResponse extends BaseResponse {
    private final List<MonitoredStatusInfo> monitoredStatusInfos;

    public MonitoredStatusByLocationResponse(int tag, int status, String message, List<MonitoredStatusInfo> monitoredStatusInfos) {
        super(tag, status, message);
        this.monitoredStatusInfos = monitoredStatusInfos;
    }

    public int getSize() {
        return monitoredStatusInfos.size();
    }

    public List<MonitoredStatusInfo> getMonitoredStatusInfos() {
        return monitoredStatusInfos;
    }

    @Override
    public String toString() {
        return "MonitoredStatusByLocationResponse [tag=" + tag + ", status=" + status + ", message=" + message
                + ", monitoredStatusInfos=" + monitoredStatusInfos + "]";
    }
}
