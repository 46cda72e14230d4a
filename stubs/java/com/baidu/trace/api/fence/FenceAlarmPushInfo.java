// Stand-in for the Baidu trace SDK's fence alarm: which fence, enter or exit, current and previous point.
package com.baidu.trace.api.fence;

public class FenceAlarmPushInfo {
    private final long fenceId;
    private final String fenceName;
    private final MonitoredAction monitoredAction;
    private final AlarmPoint currentPoint;
    private final AlarmPoint prePoint;

    public FenceAlarmPushInfo(long fenceId, String fenceName, MonitoredAction monitoredAction, AlarmPoint currentPoint, AlarmPoint prePoint) {
        this.fenceId = fenceId;
        this.fenceName = fenceName;
        this.monitoredAction = monitoredAction;
        this.currentPoint = currentPoint;
        this.prePoint = prePoint;
    }

    public long getFenceId() {
        return fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public MonitoredAction getMonitoredAction() {
        return monitoredAction;
    }

    public AlarmPoint getCurrentPoint() {
        return currentPoint;
    }

    public AlarmPoint getPrePoint() {
        return prePoint;
    }

    @Override
    public String toString() {
        return "FenceAlarmPushInfo [fenceId=" + fenceId + ", fenceName=" + fenceName + ", monitoredAction=" + monitoredAction
                + ", currentPoint=" + currentPoint + ", prePoint=" + prePoint + "]";
    }
}
