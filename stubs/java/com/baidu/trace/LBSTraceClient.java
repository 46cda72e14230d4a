// Stand-in for the Baidu trace (Yingyan) SDK (com.baidu.trace): LBSTraceClient.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.fence.AlarmPoint;
import com.baidu.trace.api.fence.CircleFence;
import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceRequest;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceAlarmPushInfo;
import com.baidu.trace.api.fence.FenceListRequest;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.fence.MonitoredStatus;
import com.baidu.trace.api.fence.MonitoredStatusByLocationRequest;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusInfo;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.UpdateFenceRequest;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.api.track.CacheTrackInfo;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.QueryCacheTrackRequest;
import com.baidu.trace.api.track.QueryCacheTrackResponse;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProtocolType;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Baidu trace (Yingyan) client. It has no server: it keeps the fences in memory
 * (the service's server fences, which a backend creates, shared by all clients in the process),
 * takes its locations from Android's LocationManager (GPS provider, coordinates used as given) and,
 * while gathering, reports entering and leaving each fence through the trace listener's
 * onPushCallback (4 for a local fence, 3 for a server fence). Answers arrive on the main thread.
 */
public class LBSTraceClient {
    private static final String SUCCESS = "成功";

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 围栏，按围栏id
    private final Map<Long, CircleFence> fences = new LinkedHashMap<>();
    // 服务端围栏：业务后台在鹰眼服务上创建，各客户端共用
    private static final Map<Long, CircleFence> serverFences = new ConcurrentHashMap<>();
    private long nextFenceId = 1;
    private int gatherInterval = 5;
    private OnTraceListener traceListener;
    private Location lastLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onGather(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // 只用GPS定位
    public void setLocationMode(LocationMode locationMode) {
    }

    // 采集周期、打包周期（秒）
    public void setInterval(int gatherInterval, int packInterval) {
        // Only the gather period is used here; packInterval is dropped, because nothing is packed
        // for upload, unlike the SDK, which sends gathered points to its server in batches at that
        // period.
        this.gatherInterval = gatherInterval;
    }

    // 没有服务端
    public void setProtocolType(ProtocolType protocolType) {
    }

    // 报警推送给最近一次给出的监听
    public void startTrace(Trace trace, final OnTraceListener listener) {
        // The Trace argument is ignored here, and success is reported at once; the SDK uses the
        // trace's service and entity to open a session with its server.
        this.traceListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartTraceCallback(0, SUCCESS);
            }
        });
    }

    public void startGather(final OnTraceListener listener) {
        // This stub does not check that startTrace ran first, which the SDK requires before
        // gathering starts.
        traceListener = listener;
        int status = 0;
        String message = SUCCESS;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherInterval * 1000L, 0, locationListener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no permission or no GPS provider
            status = 1;
            message = String.valueOf(e.getMessage());
        }
        final int s = status;
        final String m = message;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(s, m);
            }
        });
    }

    public void stopGather(final OnTraceListener listener) {
        locationManager.removeUpdates(locationListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(0, SUCCESS);
            }
        });
    }

    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        final TraceLocation location = traceLocation(0, currentLocation());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void queryLatestPoint(final LatestPointRequest request, final OnTrackListener listener) {
        // This stub ignores the request's entity and answers with this device's own last location;
        // the SDK returns the latest point its server holds for that entity.
        Location location = currentLocation();
        // 去噪：精度半径超过阈值的点不要
        if (location != null && request.getProcessOption() != null && request.getProcessOption().isNeedDenoise()
                && location.getAccuracy() > request.getProcessOption().getRadiusThreshold()) {
            location = null;
        }
        final TraceLocation point = traceLocation(request.tag, location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLatestPointCallback(new LatestPointResponse(request.tag, point.getStatus(), point.getMessage(), point));
            }
        });
    }

    // 所有点都已上传，缓存为空
    public void queryCacheTrack(final QueryCacheTrackRequest request, final OnTrackListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryCacheTrackCallback(new QueryCacheTrackResponse(request.tag, 0, SUCCESS, new ArrayList<CacheTrackInfo>()));
            }
        });
    }

    /** The trace service's side of a backend creating a server circle fence through its web API. */
    public static void createServerFence(CircleFence fence) {
        serverFences.put(fence.fenceId, fence);
    }

    public void createFence(final CreateFenceRequest request, final OnFenceListener listener) {
        final CircleFence fence = request.fence;
        fence.fenceId = nextFenceId++;
        keep(fence);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCreateFenceCallback(new CreateFenceResponse(request.tag, 0, SUCCESS, fence));
            }
        });
    }

    public void updateFence(final UpdateFenceRequest request, final OnFenceListener listener) {
        keep(request.fence);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateFenceCallback(new UpdateFenceResponse(request.tag, 0, SUCCESS, request.fence));
            }
        });
    }

    public void deleteFence(final DeleteFenceRequest request, final OnFenceListener listener) {
        // Only fences created as local are deleted here; in the SDK a request for server fences is
        // sent to the server.
        final List<Long> deleted = new ArrayList<>();
        for (CircleFence fence : localFences(request.fenceIds)) {
            fences.remove(fence.fenceId);
            deleted.add(fence.fenceId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDeleteFenceCallback(new DeleteFenceResponse(request.tag, 0, SUCCESS, deleted));
            }
        });
    }

    public void queryFenceList(final FenceListRequest request, final OnFenceListener listener) {
        // Only fences created as local are listed here, so server fences never appear; the SDK
        // fetches those from its server.
        final List<CircleFence> list = localFences(request.fenceIds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFenceListCallback(new FenceListResponse(request.tag, 0, SUCCESS, list));
            }
        });
    }

    // 给定点相对各围栏的状态，未知的围栏为unknown
    public void queryMonitoredStatusByLocation(final MonitoredStatusByLocationRequest request, final OnFenceListener listener) {
        final List<MonitoredStatusInfo> infos = new ArrayList<>();
        List<Long> ids = request.fenceIds == null ? new ArrayList<>(fences.keySet()) : request.fenceIds;
        for (Long id : ids) {
            CircleFence fence = fences.containsKey(id) ? fences.get(id) : serverFences.get(id);
            infos.add(new MonitoredStatusInfo(id, fence == null ? MonitoredStatus.unknown : fence.statusOf(request.location)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMonitoredStatusByLocationCallback(new MonitoredStatusByLocationResponse(request.tag, 0, SUCCESS, infos));
            }
        });
    }

    // 保存围栏，状态取自当前位置
    private void keep(CircleFence fence) {
        Location location = currentLocation();
        if (location != null) {
            fence.point = alarmPoint(location);
            fence.status = fence.statusOf(fence.point.getLocation());
        }
        fences.put(fence.fenceId, fence);
    }

    private List<CircleFence> localFences(List<Long> ids) {
        List<CircleFence> list = new ArrayList<>();
        for (CircleFence fence : fences.values()) {
            if (fence.local && (ids == null || ids.contains(fence.fenceId))) {
                list.add(fence);
            }
        }
        return list;
    }

    // 新的采集点：进出围栏时推送报警
    private void onGather(Location location) {
        lastLocation = location;
        AlarmPoint point = alarmPoint(location);
        for (CircleFence fence : new ArrayList<>(fences.values())) {
            if (fence.denoise > 0 && location.getAccuracy() > fence.denoise) {
                continue;
            }
            MonitoredStatus status = fence.statusOf(point.getLocation());
            if (fence.status != MonitoredStatus.unknown && status != fence.status && traceListener != null) {
                MonitoredAction action = status == MonitoredStatus.in ? MonitoredAction.enter : MonitoredAction.exit;
                FenceAlarmPushInfo info = new FenceAlarmPushInfo(fence.fenceId, fence.fenceName, action, point, fence.point);
                traceListener.onPushCallback(fence.local ? (byte) 4 : (byte) 3, new PushMessage(info));
            }
            fence.status = status;
            fence.point = point;
        }
    }

    private Location currentLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lastLocation;
        } catch (SecurityException e) {
            return lastLocation;
        }
    }

    private static AlarmPoint alarmPoint(Location location) {
        return new AlarmPoint(new LatLng(location.getLatitude(), location.getLongitude()), location.getTime() / 1000);
    }

    private static TraceLocation traceLocation(int tag, Location location) {
        return location == null ? new TraceLocation(tag, 1, "定位失败", null) : new TraceLocation(tag, 0, SUCCESS, location);
    }
}
