/*
 * Collects GPS speeds from the trace SDK and keeps a rolling average of the newest samples. It
 * posts EventBus events when that average is computed and when it reaches a configured threshold.
 * onCreate reads the tick period, the threshold for the cached report type and the cached UUID,
 * then starts a Handler loop. While a UUID is cached, each tick asks the application for a
 * real-time location, averages the newest samples and drops the oldest one. Location replies reach
 * the entity listener, which filters them and appends accepted speeds to the shared list and to a
 * local table.
 */
package com.talnelin.optimatrans.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.LocType;
import com.baidu.trace.model.TraceLocation;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.SpeedTestBean;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.util.ACache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.litepal.tablemanager.Connector;

public class GPSSpeedService extends Service {
    private static final String TAG = "GPSSpeedService";
    /**
     * 实时上报速度
     */
    public static final String ACTION_REPORT_SPEED = "ACTION_REPORT_SPEED";
    /**
     * 取消异常自动上报
     */
    public static final String ACTION_CANCEL_EXCEPTION_AUTO = "ACTION_CANCEL_EXCEPTION_AUTO";
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Accepted speeds, oldest first; appended by the listener and trimmed by one at the head on
     * each tick that averages. The synchronized wrapper makes each single add, get or remove
     * atomic.
     */
    private List<Float> speeds = Collections.synchronizedList(new LinkedList<Float>());
    private float ave_speed = 0;                    // 平均速度
    private ACache mCache;                          // 数据缓存工具
    private CamelApplication appContext = null;     // 鹰眼SDK
    private OnEntityListener entityListener = null; // 鹰眼SDK
    private Handler handler = new Handler();        // 速度集计
    String uuid;                                    // 上报速度之前，要先判断是否有异常记录。
    /**
     * Delay between ticks in milliseconds. The default 10 holds only when no interval is cached;
     * otherwise onCreate sets it to the cached seconds times 1000.
     */
    int gatherInterval = 10;                        // 采集周期（毫秒）
    int required_speed_points = 60;                 // 取速度样本点
    private float specified_ave_speed = 55.0F;      // 预设满足要求的平均速度
    // uuid不为空时，统计平均速度
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The cache is reread on every tick, so averaging pauses while the UUID is empty, but
            // the loop keeps rescheduling itself.
            if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
                try {
                    // 查询实时轨迹
                    if (appContext != null) {
                        // Replies arrive through entityListener, which is what fills speeds; a
                        // failure here is logged, and the averaging below still runs on the
                        // samples already held.
                        appContext.queryRealtimeLoc(entityListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 取最近的样本点计算平均速度
                float sum_speed = 0;
                temp_speeds.clear();
                if (speeds.size() >= required_speed_points) {
                    // Copies the newest window: with 61 samples the loop covers indices 1 to 60,
                    // so the sum is divided by exactly required_speed_points.
                    for (int ii = speeds.size() - required_speed_points; ii < speeds.size(); ii++) {
                        temp_speeds.add(speeds.get(ii));
                    }
                    for (Float f : temp_speeds) {
                        sum_speed += f;
                    }
                    ave_speed = sum_speed / required_speed_points;
                    EventBus.getDefault().post(new EventType(ACTION_REPORT_SPEED));

                    // With the default threshold, 60 samples of 55.0 average 55.0, which meets
                    // 55.0 and posts the cancel event if a UUID was read at creation. 59 samples
                    // of 55 and one of 54 average about 54.98, so no event is posted.
                    if (ave_speed >= specified_ave_speed && !TextUtils.isEmpty(uuid)) {
                        EventBus.getDefault().post(new EventType(ACTION_CANCEL_EXCEPTION_AUTO));
                    }

                    try {
                        if (speeds.size() > 0) {
                            // Drops the oldest sample so the next window slides by one; only one
                            // is removed per tick, however many arrived in between.
                            speeds.remove(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            handler.postDelayed(this, gatherInterval);
        }
    };
    // 测试用速度数据
    float[] testSpeeds = {55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F,
            55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 54.0F, 54.0F, 54.0F, 54.0F, 54.0F, 54.0F, 54.0F, 54.0F, 54.0F, 54.0F,
            54.0F, 100.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 54.0F, 54.0F, 55.0F, 55.0F, 55.0F,
            55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 54.0F, 54.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F, 55.0F,
            54.0F, 54.0F};
    private List<Float> temp_speeds = new ArrayList<>();
    int index = -1;

    @Override
    public void onCreate() {
        appContext = (CamelApplication) getApplicationContext();
        mCache = ACache.get(getApplicationContext());
        initEntityListener();
        speeds.clear();
        ave_speed = 0;

        // 采集周期
        String report_cycle = mCache.getAsString(UniqueKey.SPEED_GATHER_INTERVAL.toString());
        if (!TextUtils.isEmpty(report_cycle)) {
            // The cached value is in seconds: "5" gives 5000 ms between ticks.
            gatherInterval = Integer.parseInt(report_cycle) * 1000;
        }

        // required_speed_points 代表平均值计算时参与的速度点个数
        // specified_ave_speed 代表用来做校验的平均速度值
        switch (TextUtils.isEmpty(mCache.getAsString(UniqueKey.REPORT_TYPE.toString()))
                ? "" : mCache.getAsString(UniqueKey.REPORT_TYPE.toString())) {
            // A missing report type becomes the empty string, because switching on a null String
            // throws, and it then falls to default. Each branch takes its threshold from its own
            // cache key; without one it keeps 55.0 by formatting it to "55.0" and parsing it back.
            case "2000":
                required_speed_points = 60;
                specified_ave_speed = Float.parseFloat(TextUtils.isEmpty(mCache.getAsString(UniqueKey.REPORT_SPEED_2000.toString()))
                        ? "" + specified_ave_speed
                        : mCache.getAsString(UniqueKey.REPORT_SPEED_2000.toString()));
                break;
            case "2100":
                required_speed_points = 60;
                specified_ave_speed = Float.parseFloat(TextUtils.isEmpty(mCache.getAsString(UniqueKey.REPORT_SPEED_2100.toString()))
                        ? "" + specified_ave_speed
                        : mCache.getAsString(UniqueKey.REPORT_SPEED_2100.toString()));
                break;
            case "2800":
                required_speed_points = 60;
                specified_ave_speed = Float.parseFloat(TextUtils.isEmpty(mCache.getAsString(UniqueKey.REPORT_SPEED_2800.toString()))
                        ? "" + specified_ave_speed
                        : mCache.getAsString(UniqueKey.REPORT_SPEED_2800.toString()));
                break;
            default:
                required_speed_points = 60;
                specified_ave_speed = Float.parseFloat(TextUtils.isEmpty(mCache.getAsString(UniqueKey.AVERAGE_SPEED.toString()))
                        ? "" + specified_ave_speed
                        : mCache.getAsString(UniqueKey.AVERAGE_SPEED.toString()));
                break;
        }
        uuid = mCache.getAsString(UniqueKey.UUID.toString());

        // Queues the first tick right away; later ticks follow gatherInterval apart.
        handler.post(runnable);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the process is killed, the system recreates the service and onCreate restarts
        // the loop; the start intent is not read.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        speeds.clear();
        ave_speed = 0;
        super.onDestroy();
    }

    private void initEntityListener() {
        entityListener = new OnEntityListener() {

            @Override
            public void onReceiveLocation(TraceLocation location) {
                // Only replies with status 0 and GPS type are used; all others go straight to the
                // superclass.
                if (location.getStatus() == 0) {
                    if (location.getLocType().equals(LocType.GPS)) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        double rad = location.getRadius();
                        float spd = location.getSpeed();

                        // Coordinates are stored scaled by one million as strings; Java prints
                        // doubles of 10^7 or more in exponent form, so a longitude of 116.5
                        // becomes "1.165E8".
                        appContext.setLoc_lon("" + (lon * 1E6));
                        appContext.setLoc_lat("" + (lat * 1E6));
                        // Keeps readings above 0 and up to 120 with an accuracy radius of at most
                        // 200. A stationary 0 is never added, so the average covers only moving
                        // samples.
                        if (spd > 0 && spd <= 120 && rad <= 200) {
                            speeds.add(spd);
                            saveSpeedToLocal(spd);
                        }
                    }
                }

                super.onReceiveLocation(location);
            }
        };
    }

    private void saveSpeedToLocal(float speed) {
        try {
            // 打开数据库
            Connector.getDatabase();
            String t_end = sdf.format(new Date());
            SpeedTestBean bean = new SpeedTestBean();
            bean.setSpeed("" + speed);
            // Formatting to whole seconds and parsing back drops the milliseconds: 12:00:05.873 is
            // saved as the epoch time of 12:00:05.000.
            bean.setTime(sdf.parse(t_end).getTime());
            bean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
