/*
 * Runs a repeating five-minute loop that reports device status and sends locally stored records to
 * the servers. Each tick sends a heartbeat only while a transport number is cached. It then
 * uploads the first finished exception record and the first offline fence record found in the
 * LitePal database. A record is deleted only after the server answers with a success code, so a
 * failed upload is retried on a later tick, and a backlog of N records needs at least N ticks. The
 * token is read once in onCreate, and the battery receiver registered there is unregistered in
 * onDestroy.
 */
package com.talnelin.optimatrans.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.OfflineFenceUploadBean;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.SimpleResponse2;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.receiver.BatteryReceiver;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.util.ACache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class TimerTaskService extends Service {
    public static final String TAG = "TimerTaskService";    // log标签
    public static final String ACTION_SUMMIT_ALL_EXCEPTION = "ACTION_SUMMIT_ALL_EXCEPTION";    // 汇总异常数据上报
    private BatteryReceiver batteryReceiver;            // 电池状态接收器
    /**
     * Holds the last query result; only its first element is sent per tick.
     */
    List<ExceptionBean> mEndEBList;                     // 结束时间不为空的异常系列数组
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private CamelApplication app;
    private ACache mCache;                              // 缓存工具
    private int delay_time;                             // 草稿的检查周期，默认：5分钟
    /**
     * Shared by the fence upload and the heartbeat, so the 45000 ms timeout set by the fence
     * upload also applies to later heartbeat posts.
     */
    AsyncHttpClient client = new AsyncHttpClient();     // 异步
    SimpleResponse2 response;                           // 响应
    /**
     * url, se, jo and response are overwritten on every fence upload.
     */
    String url, token;                                  // 服务器接口地址
    StringEntity se;                                    // JSON请求体
    JSONObject jo;                                      // JSON

    Handler handler = new Handler();                    // 定时任务处理器
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The heartbeat is skipped while no transport number is cached, but the record uploads
            // below run on every tick.
            if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()))) {
                Log.e(TAG, "定时任务执行了一次");

                // 提交心跳数据
                if (app != null) {
                    app.queryRealtimeLoc();
                }
                summitHeartBeat();
            }

            checkHasException();
            checkOffLineFence();
            // 5 * 60 * 1000 = 300000 ms between ticks, whatever delay_time holds.
            handler.postDelayed(this, 5 * 60 * 1000);
        }
    };

    private void checkHasException() {
        try {
            // 打开数据库
            Connector.getDatabase();

            // 只查询结束时间不为空的异常记录
            mEndEBList = DataSupport.where("end_time > ?", "0").find(ExceptionBean.class);
            if (mEndEBList != null) {
                if (mEndEBList.size() > 0) {
                    // Sends one record per tick; a success deletes it, so the next tick picks up
                    // the following one.
                    reSummit(mEndEBList.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkOffLineFence() {
        try {
            // 打开数据库
            Connector.getDatabase();

            List<OfflineFenceUploadBean> list = DataSupport.findAll(OfflineFenceUploadBean.class);

            if (list != null && list.size() > 0) {
                Log.e(TAG, "离线围栏个数：" + list.size());
                // Same one-per-tick pattern as exceptions; the count is only logged.
                summitOfflineFence(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重新提交异常
    private void reSummit(final ExceptionBean item) {
        RequestParams params = new RequestParams();
        // Without a token nothing is sent and the record waits; the token is read only at
        // creation, so it stays empty until the service is recreated.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "token为空");
            return;
        }
        try {
            params.put("token", token);
            params.put("username", item.getUsername());
            params.put("trans_number", item.getTrans_number());
            params.put("content", item.getContent());
            params.put("start_lon", TextUtils.isEmpty(item.getS_lon()) ? "" : item.getS_lon());
            params.put("start_lat", TextUtils.isEmpty(item.getS_lat()) ? "" : item.getS_lat());
            params.put("start_address", TextUtils.isEmpty(item.getS_address()) ? "" : item.getS_address());
            params.put("switch_type", item.getSwitch_type());
            // Epoch milliseconds are sent as yyyy-MM-dd HH:mm:ss in the device's default time
            // zone; Locale.CHINA affects only the formatting symbols.
            params.put("start_time", TextUtils.isEmpty(item.getStart_time() + "") ? "" : sdf.format(new Date(item.getStart_time())));
            params.put("uuid", item.getUuid());

            // 允许结束地址为空，但是结束时间不能为空
            params.put("end_lon", TextUtils.isEmpty(item.getE_lon()) ? "" : item.getE_lon());
            params.put("end_lat", TextUtils.isEmpty(item.getE_lat()) ? "" : item.getE_lat());
            // The end address is sent empty even when the record holds end coordinates.
            params.put("end_address", "");
            params.put("end_time", TextUtils.isEmpty(item.getEnd_time() + "") ? "" : sdf.format(new Date(item.getEnd_time())));

            // 2000 2100 2800
            params.put("report_type", item.getReport_type());
            // Plate and input type are sent together, and only when an input type is recorded.
            if (!TextUtils.isEmpty(item.getInput_type())) {
                params.put("plate", item.getPlate());
                params.put("input_type", item.getInput_type());
            }

            // 将urls根据;分割成数组
            String[] urls = item.getUrls().split(";");
            for (int i = 0; i < urls.length; i++) {
                params.put("file" + i, new File(urls[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(this, "v2/reports/id", params, true, false, true, new ApiCaller.AHandler(this, true, null, null) {
            @Override
            protected void onOk(String content) {
                super.onOk(content);
                Log.e(TimerTaskService.TAG + "-定时服务上报异常：", content);
                try {
                    SimpleResponse response = JSON.parseObject(content, SimpleResponse.class);
                    // Only code "1000" removes the record; any other code, or a body that fails to
                    // parse, leaves it for a later tick.
                    if (response.code.equals("1000")) {
                        clearData(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 清理数据库数据
    private void clearData(ExceptionBean bean) {
        try {
            // 打开数据库
            Connector.getDatabase();

            // Deletes by uuid, so every stored row sharing that uuid is removed, not only the one
            // that was sent.
            DataSupport.deleteAll(ExceptionBean.class, "uuid = ?", bean.getUuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void summitOfflineFence(final OfflineFenceUploadBean bean) {
        try {
            client.setTimeout(45000);
            url = HttpConstant.getInstance().getAppSvrAddr()
                    + "v2/fences/id";
            jo = new JSONObject();
            jo.put("token", token);
            jo.put("fence_id", bean.getFenceId());
            jo.put("fence_name", bean.getFenceName());
            jo.put("trigger_time", bean.getFenceTime());
            jo.put("action", bean.getFenceType());
            jo.put("trigger_type", bean.getComtType());
            jo.put("alarm_lon", bean.getCurrentLon());
            jo.put("alarm_lat", bean.getCurrentLat());
            jo.put("pre_lon", bean.getPreLon());
            jo.put("pre_lat", bean.getPreLat());
            // Sent as a UTF-8 JSON body rather than as form parameters.
            se = new StringEntity(jo.toString(), "UTF-8");
            se.setContentType("application/json");
            client.post(TimerTaskService.this, url, se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    Log.e(TimerTaskService.TAG + "离线围栏触发记录上报：", response.toString());
                    TimerTaskService.this.response = JSON.parseObject(response.toString(), SimpleResponse2.class);
                    // Both 1000 and 1005 count as done and delete the row; other codes keep it.
                    // Failure responses do not reach this method, so the row stays in that case
                    // too.
                    if (TimerTaskService.this.response.code.equals("1000") ||
                            TimerTaskService.this.response.code.equals("1005")) {
                        // 打开数据库
                        Connector.getDatabase();

                        // Deletes only the uploaded row.
                        bean.delete();
                    }
                    super.onSuccess(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        mCache = ACache.get(getApplicationContext());
        // The application's stored coordinates feed the heartbeat.
        app = (CamelApplication) getApplication();

        token = mCache.getAsString(UniqueKey.TOKEN.toString());
        registerReceiver();
        // Defaults to 5 when nothing is cached; otherwise the cached text is parsed as an int.
        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.DRAFT_CHECK_CYCLE.toString()))) {
            delay_time = 5;
        } else {
            delay_time = Integer.parseInt(mCache.getAsString(UniqueKey.DRAFT_CHECK_CYCLE.toString()));
        }
        // The first tick is queued right away, not after five minutes.
        handler.post(runnable);
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system recreates the service after the process is killed, and onCreate
        // restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the loop; the receiver registered in onCreate is released next.
        handler.removeCallbacks(runnable);

        // 关闭广播接收器
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    private void registerReceiver() {
        // BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current battery
        // state as soon as it is registered.
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, filter);
    }

    private String getAvailMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(mi);
        }
        // availMem is in bytes, and the two divisions give whole MiB: 1610612736 becomes "1536".
        // If the manager is null, the default 0 is sent.
        return "" + (mi.availMem / 1024 / 1024);
    }

    private void summitHeartBeat() {
        String url = HttpConstant.getInstance().getLogSvrAddr() + "v1/online";
        RequestParams params = new RequestParams();
        // These are the scaled coordinate strings last stored on the application, for example by
        // GPSSpeedService's location listener.
        params.put("lon", app.getLoc_lon());
        params.put("lat", app.getLoc_lat());
        Log.e(TAG, "lon=" + app.getLoc_lon() + ",lat=" + app.getLoc_lat());
        params.put("mobile", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        params.put("trans_number", mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
        params.put("battery", BatteryReceiver.battery);
        params.put("mem", getAvailMemory());
        // Responses are only logged; nothing is retried until the next tick.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (!TextUtils.isEmpty(content)) {
                    Log.e("=HeartBeat=" + "SUCCESS", content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!TextUtils.isEmpty(content)) {
                    Log.e("=HeartBeat=" + "FAILURE", content);
                }
            }
        });
    }
}
