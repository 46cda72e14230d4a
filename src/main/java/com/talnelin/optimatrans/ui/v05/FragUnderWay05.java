/*
 * Lists transports fetched page by page and, while the list has items, runs location tracing and
 * geofence reporting for the first item. A list response with items starts the trace service and,
 * a second later, gathering; it also fetches offline fence definitions to create local fences and,
 * for status "201", fetches fence ids and checks the current location against them. An empty list
 * deletes fences, stops tracing and clears the cached transport markers. Fence pushes reach the
 * static trace listener, are matched against the cached transport number and posted to the server,
 * and failed offline triggers are stored in the local database. The cache, the static listeners
 * and trans_number are shared by these callbacks, so list handling must run before any fence work.
 */
package com.talnelin.optimatrans.ui.v05;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.fence.MonitoredStatus;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusInfo;
import com.baidu.trace.api.fence.MonitoredStatusResponse;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.MyBaseAdapter;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.FenceIdsBean;
import com.talnelin.optimatrans.bean.FragListResponse;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.bean.NativeLog;
import com.talnelin.optimatrans.bean.OffLineFenceBean;
import com.talnelin.optimatrans.bean.OfflineFenceUploadBean;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.SimpleResponse2;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.receiver.BatteryReceiver;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.common.FragWithList;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v06.ScanSignActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.litepal.tablemanager.Connector;

public class FragUnderWay05 extends FragWithList {
    /**
     * Action string that MessageReceiver listens for; the same literal is repeated in
     * registerRefreshReceiver, so both must change together.
     */
    public static final String ACTION_REFRESH = "com.talnelin.optimatrans.ACTION_REFRESH";
    /**
     * Broadcast by check() after the base check runs; this class sends it but registers no
     * receiver for it.
     */
    public static final String ACTION_REFRESH_BIND = "ACTION_REFRESH_BIND";
    public static final String TAG = "FragUnderWay05";
    /**
     * The three listeners are static, so every instance shares them and each onCreate replaces
     * them; callbacks always reach the most recently created fragment.
     */
    public static OnEntityListener entityListener;
    public static OnFenceListener fenceListener;
    public static OnTraceListener traceListener;
    /**
     * Transport number of the first listed item, set in onDateHandle; initOffLineParams,
     * summitNotifyToServer, summitHeartBeat and summitStatusChange all read it, so it must be set
     * before they run.
     */
    public static String trans_number;
    private CamelApplication app;
    BatteryReceiver batteryReceiver;
    CustomDialog.Builder builder;
    /**
     * Fence ids for the sign-in check; firstSignCheck replaces it with a new list and the entity
     * listener reads it before querying fence status.
     */
    List<Long> fenceIds;
    private boolean isPrepared;
    /**
     * jo, se and url are reused by each JSON post; every request overwrites them before posting,
     * so their values only describe the latest request.
     */
    JSONObject jo;
    LatLng latLng;
    MessageReceiver mMessageReceiver;
    SimpleResponse2 response2;
    StringEntity se;
    String url;
    /**
     * Timestamp format for NativeLog and LogBean rows, e.g. "2000-01-02 03:04:05".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * tp_status of the first listed item; the entity listener parses it and queries fence status
     * only when it is below 300, and an empty value skips the query.
     */
    String mStatus = "";
    /**
     * One shared HTTP client; setTimeout calls elsewhere change the timeout for every later
     * request made through it.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    CustomDialog dialog = null;
    /**
     * Set to true by onStartTraceCallback for codes 0, 10006, 10008 and 10009; nothing in this
     * class sets it back to false.
     */
    public boolean isTraceStart = false;
    /**
     * Guards lazyLoad so the list refreshes only once per view; onDestroyView clears it with
     * isPrepared.
     */
    private boolean hasLoaded = false;
    /**
     * Set by onMonitoredStatusByLocationCallback when any fence reports the location inside;
     * nothing in this class clears it.
     */
    boolean isInFence = false;
    boolean switch_contral = false;

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected boolean loadByPage() {
        return true;
    }

    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter(this);
    }

    /**
     * Registers MessageReceiver on the activity with priority 1000; onDestroy unregisters it, so
     * the pair must stay balanced or the receiver leaks or unregistering throws.
     */
    private void registerRefreshReceiver() {
        this.mMessageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction("com.talnelin.optimatrans.ACTION_REFRESH");
        Activity activity = getActivity();
        MessageReceiver messageReceiver = this.mMessageReceiver;
        activity.registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        super.initView();
        this.isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(this.mMessageReceiver);
        getActivity().unregisterReceiver(this.batteryReceiver);
        super.onDestroy();
    }

    @Override
    protected String api() {
        return "v2/transports";
    }

    @Override
    protected int getLayout() {
        return R.layout.waybill_list;
    }

    @Override
    protected RequestParams params() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", this.mCache.getAsString(UniqueKey.TOKEN.toString()));
        requestParams.put("group_status", "1");
        requestParams.put("page_index", nextPageIndex() + "");
        requestParams.put("page_size", "20");
        return requestParams;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FragListResponse.Item item = (FragListResponse.Item) adapterView.getItemAtPosition(position);
        String str = item.trans_number;
        Log.e(TAG + " trans_no = ", str);
        Intent intent = new Intent(getActivity(), WaybillDetailV04.class);
        intent.putExtra("TRANS_NO", str);
        startActivity(intent);
        super.onItemClick(adapterView, view, position, id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.app = (CamelApplication) getActivity().getApplicationContext();
        initOnTraceListener();
        initOnFenceListener();
        registerRefreshReceiver();
        registerBatteryReceiver();
        // Receives real-time locations: stores them scaled into the application, then, for a
        // status below 300 with known fence ids, asks whether the location lies inside those
        // fences, with the answer arriving at fenceListener.
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation traceLocation) {
                int status = traceLocation.getStatus();
                // Only status 0 is handled; any other status skips the stored location and the
                // fence query but still reaches the super call.
                if (status == 0) {
                    double latitude = traceLocation.getLatitude();
                    double longitude = traceLocation.getLongitude();
                    traceLocation.getSpeed();
                    Log.e("Frag05鹰眼定位地址：", " lat= " + latitude + " lon= " + longitude);
                    // Coordinates are stored as strings of degrees times one million, e.g.
                    // latitude 30.5 becomes 30500000.0 and the string "3.05E7", since Java prints
                    // doubles of 10^7 and above in exponent form.
                    FragUnderWay05.this.app.setLoc_lon("" + (longitude * 1000000.0d));
                    FragUnderWay05.this.app.setLoc_lat("" + (latitude * 1000000.0d));
                    try {
                        // A non-numeric mStatus throws NumberFormatException, which is reported
                        // through the crash manager and skips the query; a status of "201" passes
                        // the check, "300" does not.
                        if (!TextUtils.isEmpty(FragUnderWay05.this.mStatus) && Integer.parseInt(FragUnderWay05.this.mStatus) < 300 && FragUnderWay05.this.app != null && FragUnderWay05.this.fenceIds.size() > 0) {
                            FragUnderWay05.this.app.queryMonitoredStatusByLocation(FragUnderWay05.this.fenceIds, longitude, latitude, FragUnderWay05.fenceListener);
                        }
                    } catch (NumberFormatException e) {
                        PgyCrashManager.reportCaughtException(FragUnderWay05.this.app, e);
                        e.printStackTrace();
                    }
                }
                super.onReceiveLocation(traceLocation);
            }
        };
        super.onCreate(bundle);
    }

    @Override
    protected void lazyLoad() {
        if (this.isPrepared && this.isVisible && !this.hasLoaded) {
            pullToRefresh();
            this.hasLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isPrepared = false;
        this.hasLoaded = false;
    }

    private void registerBatteryReceiver() {
        // Sticky battery broadcasts feed BatteryReceiver, whose static battery value
        // summitHeartBeat sends.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        this.batteryReceiver = new BatteryReceiver();
        getActivity().registerReceiver(this.batteryReceiver, intentFilter);
    }

    /**
     * Appends a timestamped NativeLog row; Connector.getDatabase() opens or creates the LitePal
     * database before saving, and any failure is only printed.
     */
    private void saveLogToNative(String str) {
        try {
            Connector.getDatabase();
            String format = this.sdf.format(new Date());
            NativeLog nativeLog = new NativeLog();
            nativeLog.setLog(str);
            nativeLog.setTime(format);
            nativeLog.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the offline fence definitions for the current trans_number; the token and number
     * must already be cached and set, which onDateHandle guarantees by calling this after it
     * assigns trans_number.
     */
    private void initOffLineParams() {
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("token", this.mCache.getAsString(UniqueKey.TOKEN.toString()));
            requestParams.put("trans_number", trans_number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(getActivity(), "v2/fences", requestParams, false, false, true, new ApiCaller.AHandler(getActivity(), true, null, null) {
            @Override
            public void onFailure(Throwable th, String str) {
                super.onFailure(th, str);
            }

            @Override
            protected void onOk(String str) {
                Log.e(FragUnderWay05.TAG, str);
                try {
                    OffLineFenceBean offLineFenceBean = JSON.parseObject(str, OffLineFenceBean.class);
                    // interceptResponse decides whether the response is handled at all; a false
                    // result drops it silently.
                    if (CallApiUtils.interceptResponse(offLineFenceBean.code, offLineFenceBean.errmsg)) {
                        if (offLineFenceBean.code.equals("1000")) {
                            // The tag has the form "<transport>_<user>", e.g. "T1_driver"; fences
                            // are rebuilt only when no tag is stored or it differs, so repeat list
                            // loads for the same transport and user skip this step.
                            if (TextUtils.isEmpty(FragUnderWay05.this.mCache.getAsString(UniqueKey.OFFLINE_FENCE_TAG.toString()))) {
                                FragUnderWay05.this.addOfflineFence(offLineFenceBean);
                            } else if (!FragUnderWay05.this.mCache.getAsString(UniqueKey.OFFLINE_FENCE_TAG.toString()).equals(offLineFenceBean.data.trans_number + "_" + FragUnderWay05.this.mCache.getAsString(UniqueKey.APP_USER_NAME.toString()))) {
                                FragUnderWay05.this.addOfflineFence(offLineFenceBean);
                            }
                        } else {
                            // Any code other than "1000" is shown to the user through Constant's
                            // message lookup.
                            FragUnderWay05.this.toast("创建离线围栏失败-" + new Constant().getResult(offLineFenceBean.code));
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces all local fences with the ones in the response, then records which transport and
     * user they belong to and reports heartbeat and version info. radius and precision must be
     * integer strings; a parse failure aborts the loop before the tag is saved, so the next load
     * retries the whole set.
     */
    private void addOfflineFence(OffLineFenceBean offLineFenceBean) {
        CamelApplication camelApplication = this.app;
        if (camelApplication != null) {
            // Old fences are deleted first so fences from a previous transport do not keep firing
            // alongside the new ones.
            camelApplication.deleteFence(fenceListener);
        }
        for (OffLineFenceBean.Data.OffLineFence offLineFence : offLineFenceBean.data.fences) {
            createFence(offLineFence.fence_name, offLineFence.center, Integer.parseInt(offLineFence.radius), Integer.parseInt(offLineFence.precision));
        }
        // The tag written here is what initOffLineParams compares against next time.
        this.mCache.put(UniqueKey.OFFLINE_FENCE_TAG.toString(), offLineFenceBean.data.trans_number + "_" + this.mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        // The trace push handler compares fence-name prefixes against this cached value, so fence
        // pushes are accepted only after this line runs.
        this.mCache.put(UniqueKey.TRANS_NUMBER.toString(), offLineFenceBean.data.trans_number);
        summitHeartBeat();
        summitNotifyToServer();
    }

    /**
     * Posts device and app details as JSON to the log server's version_info endpoint with a 45
     * second timeout; the result is only logged, and failures are ignored apart from the default
     * handling.
     */
    private void summitNotifyToServer() {
        try {
            this.client.setTimeout(45000);
            this.url = HttpConstant.getInstance().getLogSvrAddr() + "v1/version_info";
            this.jo = new JSONObject();
            this.jo.put("trans_number", trans_number);
            this.jo.put("device_model", Build.MODEL);
            this.jo.put("device_id", MyUtils.getImei(this.app));
            this.jo.put("mobile", this.mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            // Version is prefixed with "A", e.g. version name 2.1 is sent as "A2.1";
            // saveLogToLocal uses the same form.
            this.jo.put("app_ver", "A" + MyUtils.getVerName(BaseAppHelper.getActivity()));
            this.jo.put("sys_ver", Build.VERSION.RELEASE);
            this.se = new StringEntity(this.jo.toString(), "UTF-8");
            this.se.setContentType("application/json");
            this.client.post(getActivity(), this.url, this.se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable th, String str) {
                    super.onFailure(th, str);
                }

                @Override
                public void onSuccess(org.json.JSONObject jSONObject) {
                    try {
                        Log.e("SUMMIT NOTIFY SUCCESS", jSONObject.toString());
                        SimpleResponse simpleResponse = JSON.parseObject(jSONObject.toString(), SimpleResponse.class);
                        if (simpleResponse.code.equals("1000")) {
                            Log.e(FragUnderWay05.TAG, simpleResponse.code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(jSONObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Form-posts an online heartbeat to the log server with the last stored scaled coordinates,
     * the user, trans_number, battery level and free memory; the response is only logged.
     */
    private void summitHeartBeat() {
        this.url = HttpConstant.getInstance().getLogSvrAddr() + "v1/online";
        RequestParams requestParams = new RequestParams();
        // These are the strings the entity listener stored; before any location arrives they hold
        // whatever the application started with.
        requestParams.put("lon", this.app.getLoc_lon());
        requestParams.put("lat", this.app.getLoc_lat());
        Log.e(TAG, "lon=" + this.app.getLoc_lon() + ",lat=" + this.app.getLoc_lat());
        requestParams.put("mobile", this.mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        requestParams.put("trans_number", trans_number);
        requestParams.put("battery", BatteryReceiver.battery);
        requestParams.put("mem", getAvailMemory());
        this.client.post(this.url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable th, String str) {
                if (str != null) {
                    Log.e("==HeartBeat==FAILURE", str);
                }
            }

            @Override
            public void onSuccess(String str) {
                if (str != null) {
                    Log.e("==HeartBeat==SUCCESS", str);
                }
            }
        });
    }

    /**
     * Returns free system memory in whole megabytes via two integer divisions, e.g. 3221225472
     * bytes gives "3072".
     */
    private String getAvailMemory() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return "" + ((memoryInfo.availMem / 1024) / 1024);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void check() {
        super.check();
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESH_BIND");
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDateHandle(String str, Boolean bool) {
        try {
            FragListResponse fragListResponse = JSON.parseObject(str, FragListResponse.class);
            if (!CallApiUtils.interceptResponse(fragListResponse.code, fragListResponse.errmsg)) {
                return;
            }
            if (fragListResponse.code.equals("1000")) {
                // Logs the item count, treating a missing list as 0.
                Log.e(TAG, "ist size = " + (fragListResponse.data == null ? 0 : fragListResponse.data.size()));
                // An empty or missing list still goes to onPageLoaded so the base class can end
                // the load, then all tracing state is torn down.
                if (fragListResponse.data == null || fragListResponse.data.size() <= 0) {
                    onPageLoaded(fragListResponse.data, bool.booleanValue());
                    // The cancel event is posted only when a UUID is cached and INPUT_TYPE is "0".
                    if (!TextUtils.isEmpty(this.mCache.getAsString(UniqueKey.UUID.toString())) && this.mCache.getAsString(UniqueKey.INPUT_TYPE.toString()).equals("0")) {
                        EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_AUTO"));
                    }
                    // The cached transport number is cleared five seconds later rather than at
                    // once; until then fence pushes for it are still accepted by the trace
                    // listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragUnderWay05.this.mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                        }
                    }, 5000L);
                    CamelApplication camelApplication = this.app;
                    if (camelApplication != null) {
                        camelApplication.deleteFence(fenceListener);
                        this.app.stopTrace(traceListener);
                    }
                    // Clearing the tag lets initOffLineParams rebuild fences for the next
                    // transport even if it has the same number.
                    this.mCache.put(UniqueKey.OFFLINE_FENCE_TAG.toString(), "");
                    return;
                }
                // Only the first item drives tracing: its status and number become mStatus and
                // trans_number; both are set before the calls below that read them.
                this.mStatus = fragListResponse.data.get(0).tp_status;
                onPageLoaded(fragListResponse.data, bool.booleanValue());
                trans_number = fragListResponse.data.get(0).trans_number;
                // The precision tip shows once; checkGpsPrecesion stores a marker in the cache so
                // later loads skip it.
                if (TextUtils.isEmpty(this.mCache.getAsString(UniqueKey.FIRST_PRECETION_TIP.toString()))) {
                    checkGpsPrecesion();
                }
                Log.e(TAG, "OPEN 鹰眼SERVICE");
                if (this.app != null) {
                    this.app.startTrace(traceListener);
                    // Gathering starts one second after the trace start request; the two calls are
                    // not chained to the start callback, so the delay is the only ordering between
                    // them.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragUnderWay05.this.app.startGather(FragUnderWay05.traceListener);
                        }
                    }, 1000L);
                }
                initOffLineParams();
                // Runs after trans_number is set; it resets fenceIds before its request, so an
                // entity callback arriving meanwhile sees an empty list and skips the fence query.
                firstSignCheck(fragListResponse.data.get(0));
                return;
            }
            // Codes other than "1000" show errmsg in a one-button dialog whose click only
            // dismisses it.
            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", fragListResponse.errmsg, "确定", "", new OnDiaClickListener() {
                @Override
                public void setClick(DialogFragment dialogFragment, boolean z) {
                    try {
                        dialogFragment.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any dialog still showing, then shows a tip whose wording depends on Build.BRAND;
     * three brand strings get their own wording and every other brand gets the generic text about
     * turning on both GPS and network location.
     */
    private void checkGpsPrecesion() {
        String str;
        CustomDialog customDialog = this.dialog;
        if (customDialog != null && customDialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.builder = new CustomDialog.Builder(getActivity());
        if (Build.BRAND.equals("Xiaomi")) {
            str = "为了获取更准确的运输信息，请确认定位模式为高精确度";
        } else if (!Build.BRAND.equals("HONOR") && !Build.BRAND.equals("HUAWEI")) {
            str = Build.BRAND.equals("OPPO") ? "为了获取更准确的运输信息，请确认定位模式为准确度高" : "为了获取更准确的运输信息，请同时打开GPS定位和网络定位并选择最准确的定位模式";
        } else {
            str = "为了获取更准确的运输信息，请确认定位模式为GPS、WLAN和移动网络";
        }
        CustomDialog.Builder builder = this.builder;
        if (builder != null) {
            // The "next" button closes the dialog and opens location settings; the close icon only
            // closes it.
            this.dialog = builder.cancelTouchout(true).view(R.layout.layout_custom_normal).heightDimenRes(R.dimen.dialog_height_normal).widthDimenRes(R.dimen.dialog_width).showClose(true).titleAndContent("请选择高精度定位模式", str).style(R.style.Dialog).addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FragUnderWay05.this.dialog != null) {
                        FragUnderWay05.this.dialog.dismiss();
                    }
                    FragUnderWay05.this.gotoSetting();
                }
            }).addCloseOnclick(R.id.iv_close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FragUnderWay05.this.dialog != null) {
                        FragUnderWay05.this.dialog.dismiss();
                    }
                }
            }).build();
            this.dialog.show();
            // Stored only after show(), so the tip is marked as seen once it has actually been
            // displayed.
            this.mCache.put(UniqueKey.FIRST_PRECETION_TIP.toString(), "FIRST_PRECETION_TIP");
        }
    }

    private void gotoSetting() {
        // NEW_TASK lets the settings screen start as its own task.
        Intent intent = new Intent();
        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fall back to the general settings screen
            intent.setAction("android.settings.SETTINGS");
            try {
                // If the general settings screen is missing too, the failure is swallowed and
                // nothing opens.
                startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Resets fenceIds, then, only for status "201", fetches the transport's check-in fence ids and
     * checks the current location against them; any other status leaves fenceIds empty, which
     * disables the entity listener's fence query.
     */
    private void firstSignCheck(FragListResponse.Item item) {
        this.fenceIds = new ArrayList<>();
        this.fenceIds.clear();
        if (item.tp_status.equals("201")) {
            RequestParams requestParams = new RequestParams();
            try {
                requestParams.put("token", this.mCache.getAsString(UniqueKey.TOKEN.toString()));
                requestParams.put("trans_number", item.trans_number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request is asynchronous; fenceIds fills only when onOk runs, and
            // checkInfenceByLocation is called after that so the location check sees the ids.
            ApiCaller.call(getActivity(), "v2/fences/checkin/ids", requestParams, false, false, true, new ApiCaller.AHandler(getActivity(), true, null, null) {
                @Override
                public void onFailure(Throwable th, String str) {
                    super.onFailure(th, str);
                }

                @Override
                protected void onOk(String str) {
                    Log.e(FragUnderWay05.TAG, str);
                    try {
                        FenceIdsBean fenceIdsBean = JSON.parseObject(str, FenceIdsBean.class);
                        if (fenceIdsBean.code.equals("1000")) {
                            Iterator<String> it = fenceIdsBean.data.fence_ids.iterator();
                            while (it.hasNext()) {
                                // Each id arrives as a string and is parsed to Long; one
                                // non-numeric id throws, ends the loop and is caught below, so the
                                // location check is skipped.
                                FragUnderWay05.this.fenceIds.add(Long.valueOf(Long.parseLong(it.next())));
                            }
                            // With no ids a failure toast is shown, yet the location query still
                            // runs; the entity listener then skips the fence query because
                            // fenceIds is empty.
                            if (fenceIdsBean.data.fence_ids.size() < 1) {
                                FragUnderWay05.this.toast("围栏创建失败");
                            }
                            FragUnderWay05.this.checkInfenceByLocation();
                            return;
                        }
                        FragUnderWay05.this.toast("获取围栏信息失败:" + fenceIdsBean.errmsg);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks the trace service for the current location, which is delivered to entityListener and
     * may lead on to the fence status query.
     */
    private void checkInfenceByLocation() {
        try {
            if (entityListener != null && this.app != null) {
                this.app.queryRealtimeLoc(entityListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exit() {
        // Posts the exit variant of the cancel event on the default EventBus.
        EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_EXIT"));
    }

    /**
     * Builds a local fence from a "lon,lat" string; e.g. "121.5,30.5" becomes LatLng(30.5, 121.5).
     * A center that fails to parse, including one with no comma, falls back to (0, 0) instead of
     * aborting.
     */
    public void createFence(String fenceName, String center, int radius, int precision) {
        LatLng latLng;
        try {
            // center is given as "lon,lat"
            latLng = new LatLng(Double.valueOf(center.split(",")[1]).doubleValue(), Double.valueOf(center.split(",")[0]).doubleValue());
        } catch (Exception e) {
            e.printStackTrace();
            latLng = new LatLng(0.0d, 0.0d);
        }
        CamelApplication camelApplication = this.app;
        if (camelApplication != null) {
            // Creation is asynchronous; the result arrives at fenceListener.onCreateFenceCallback.
            camelApplication.createLocalFence(fenceName, latLng, radius, precision, fenceListener);
        }
    }

    /**
     * Posts one fence trigger to the app server as JSON with a 45 second timeout; comt_type "0"
     * marks a push handled as an online fence and "1" an offline one. Network failures and
     * rejected responses are logged and, for offline triggers, stored locally for later upload.
     */
    public void triggerToServer(String fenceId, String fenceName, String action, String fence_time, String comt_type, String currentLat, String currentLon, String preLat, String preLon) {
        try {
            this.client.setTimeout(45000);
            this.url = HttpConstant.getInstance().getAppSvrAddr() + "v2/fences/id";
            this.jo = new JSONObject();
            this.jo.put("token", this.mCache.getAsString(UniqueKey.TOKEN.toString()));
            this.jo.put("fence_id", fenceId);
            this.jo.put("fence_name", fenceName);
            this.jo.put("trigger_time", fence_time);
            this.jo.put("action", action);
            this.jo.put("trigger_type", comt_type);
            this.jo.put("alarm_lon", currentLon);
            this.jo.put("alarm_lat", currentLat);
            this.jo.put("pre_lon", preLon);
            this.jo.put("pre_lat", preLat);
            // Any comt_type other than "0" gets the offline toast, though only "1" is later stored
            // by saveOfflineFenceToLocal.
            if (comt_type.equals("0")) {
                toast("上报在线围栏！");
            } else {
                toast("上报离线围栏！");
            }
            this.se = new StringEntity(this.jo.toString(), "UTF-8");
            this.se.setContentType("application/json");
            this.client.post(getActivity(), this.url, this.se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable th, String str) {
                    // A transport failure gets log type "1_3_3", the same type used below for a
                    // rejected response.
                    FragUnderWay05.this.saveLogToLocal("1_3_3");
                    FragUnderWay05.this.saveOfflineFenceToLocal(fenceId, fenceName, action, fence_time, comt_type, currentLat, currentLon, preLat, preLon);
                    FragUnderWay05.this.toast("上报围栏失败：网络连接失败，请检查网络");
                    super.onFailure(th, str);
                }

                @Override
                public void onSuccess(org.json.JSONObject jSONObject) {
                    FragUnderWay05.this.saveLogToLocal("1_3_2");
                    try {
                        Log.e("FENCE_TRIGGER_SUCCESS", jSONObject.toString());
                        FragUnderWay05 fragUnderWay05 = FragUnderWay05.this;
                        fragUnderWay05.response2 = JSON.parseObject(jSONObject.toString(), SimpleResponse2.class);
                        // If interceptResponse rejects the response, nothing else happens: no
                        // toast, no refresh and no local save.
                        if (CallApiUtils.interceptResponse(FragUnderWay05.this.response2.code, FragUnderWay05.this.response2.errmsg)) {
                            if (FragUnderWay05.this.response2.code.equals("1000")) {
                                FragUnderWay05.this.toast("上报围栏成功但不刷新！");
                            } else if (FragUnderWay05.this.response2.code.equals("1005")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragUnderWay05.this.pullToRefresh();
                                        FragUnderWay05.this.toast("上报围栏成功并开始刷新界面！");
                                    }
                                }, 5000L);
                            } else {
                                FragUnderWay05.this.saveLogToLocal("1_3_3");
                                FragUnderWay05.this.saveOfflineFenceToLocal(fenceId, fenceName, action, fence_time, comt_type, currentLat, currentLon, preLat, preLon);
                                FragUnderWay05.this.toast("上报围栏失败：" + FragUnderWay05.this.response2.errmsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(jSONObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one trigger as an OfflineFenceUploadBean row with the same nine values
     * triggerToServer sent; a save failure is shown as a toast.
     */
    private void saveOfflineFenceToLocal(String fenceId, String fenceName, String fenceType, String fenceTime, String comtType, String currentLat, String currentLon, String preLat, String preLon) {
        // Only offline-fence triggers are kept for later upload
        if (comtType.equals("1")) {
            try {
                Connector.getDatabase();
                OfflineFenceUploadBean offlineFenceUploadBean = new OfflineFenceUploadBean();
                offlineFenceUploadBean.setFenceId(fenceId);
                offlineFenceUploadBean.setFenceName(fenceName);
                offlineFenceUploadBean.setFenceType(fenceType);
                offlineFenceUploadBean.setFenceTime(fenceTime);
                offlineFenceUploadBean.setComtType(comtType);
                offlineFenceUploadBean.setCurrentLat(currentLat);
                offlineFenceUploadBean.setCurrentLon(currentLon);
                offlineFenceUploadBean.setPreLat(preLat);
                offlineFenceUploadBean.setPreLon(preLon);
                offlineFenceUploadBean.save();
            } catch (Exception e) {
                toast("存储离线围栏数据库失败");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveLogToLocal(String str) {
        try {
            Connector.getDatabase();
            LogBean logBean = new LogBean();
            logBean.setCreate_time(this.sdf.format(new Date()));
            logBean.setDevice_id(MyUtils.getImei(this.app));
            logBean.setMobile(this.mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            logBean.setLon(this.app.getLoc_lon());
            logBean.setLat(this.app.getLoc_lat());
            logBean.setDevice_model(Build.MODEL);
            logBean.setLog_type(str);
            // Uses an empty string when no transport number is cached, so the row never carries a
            // null number.
            logBean.setTrans_number(TextUtils.isEmpty(this.mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) ? "" : this.mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
            logBean.setApp_ver("A" + MyUtils.getVerName(BaseAppHelper.getActivity()));
            logBean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Posts the current trans_number to the status endpoint, called once for each fence reported
     * inside. Code "1000" refreshes the list, "1302" is silently ignored and any other accepted
     * code shows errmsg.
     */
    private void summitStatusChange() {
        try {
            this.client.setTimeout(45000);
            this.url = HttpConstant.getInstance().getAppSvrAddr() + "v2/transports/status/id";
            this.jo = new JSONObject();
            this.jo.put("token", this.mCache.getAsString(UniqueKey.TOKEN.toString()));
            this.jo.put("trans_number", trans_number);
            this.se = new StringEntity(this.jo.toString(), "UTF-8");
            this.se.setContentType("application/json");
            this.client.post(getActivity(), this.url, this.se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable th, String str) {
                    FragUnderWay05.this.toast("网络连接失败，请检查网络");
                    super.onFailure(th, str);
                }

                @Override
                public void onSuccess(org.json.JSONObject jSONObject) {
                    try {
                        Log.e("CHANGE STATUS SUCCESS", jSONObject.toString());
                        SimpleResponse simpleResponse = JSON.parseObject(jSONObject.toString(), SimpleResponse.class);
                        if (CallApiUtils.interceptResponse(simpleResponse.code, simpleResponse.errmsg)) {
                            if (simpleResponse.code.equals("1000")) {
                                FragUnderWay05.this.pullToRefresh();
                            } else if (!simpleResponse.code.equals("1302")) {
                                FragUnderWay05.this.toast(simpleResponse.errmsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(jSONObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the static trace listener. Pushes carrying a fence alarm for the cached transport are
     * forwarded to triggerToServer, and start-trace results are recorded as local log types.
     */
    private void initOnTraceListener() {
        traceListener = new OnTraceListener() {
            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {
                String str;
                Log.e("kestrel", " onPushCallback --errorCode:" + b + "message:" + pushMessage);
                Log.e("PushMsg = ", "轨迹服务推送消息 [消息类型 : " + b + "，消息内容 : " + pushMessage + "]");
                // Pushes without fence alarm info, i.e. non-fence messages, end here.
                if (pushMessage.getFenceAlarmPushInfo() == null) {
                    return;
                }
                if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() != null) {
                    // Enter maps to action "1" and exit to "2"; a missing or other action sends ""
                    // and a missing action also shows a toast.
                    if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() == MonitoredAction.enter) {
                        str = "1";
                    } else {
                        str = pushMessage.getFenceAlarmPushInfo().getMonitoredAction() == MonitoredAction.exit ? "2" : "";
                    }
                } else {
                    FragUnderWay05.this.toast("Action为null");
                    str = "";
                }
                if (pushMessage.getFenceAlarmPushInfo().getCurrentPoint() != null) {
                    // Locks on the class because the listener is static and shared, so pushes
                    // handled by different instances run one at a time.
                    synchronized (FragUnderWay05.class) {
                        // Fence names start with the transport number they belong to
                        if (pushMessage.getFenceAlarmPushInfo().getFenceName().split("_")[0].equals(FragUnderWay05.this.mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()))) {
                            FragUnderWay05.this.saveLogToNative("messageType=" + b + "message=" + pushMessage + ";\n");
                            FragUnderWay05.this.toast("收到有效围栏触发:" + pushMessage.getFenceAlarmPushInfo().getFenceId());
                            if (b == 3) {
                                FragUnderWay05.this.saveLogToNative("收到网络围栏触发id=" + pushMessage.getFenceAlarmPushInfo().getFenceId() + ",name=" + pushMessage.getFenceAlarmPushInfo().getFenceName() + ",action=" + str + ",time=" + pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + ";\n");
                                // Message type 3 goes up as comt_type "0"; current and previous
                                // points are scaled by one million like the stored location, so
                                // this branch expects a previous point to be present.
                                FragUnderWay05.this.triggerToServer(pushMessage.getFenceAlarmPushInfo().getFenceId() + "", pushMessage.getFenceAlarmPushInfo().getFenceName(), str, pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + "", "0", (pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLatitude() * 1000000.0d) + "", (pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLongitude() * 1000000.0d) + "", (pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLatitude() * 1000000.0d) + "", (pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLongitude() * 1000000.0d) + "");
                                FragUnderWay05.this.saveLogToLocal("1_3_1");
                            } else if (b == 4) {
                                FragUnderWay05.this.saveLogToNative("收到离线围栏触发id=" + pushMessage.getFenceAlarmPushInfo().getFenceId() + ",name=" + pushMessage.getFenceAlarmPushInfo().getFenceName() + ",action=" + str + ",time=" + pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + ";\n");
                                // Message type 4 goes up as comt_type "1", so a failed upload is
                                // stored locally; log type "1_3_4" is added only when the cached
                                // ORG_TYPE is "A".
                                FragUnderWay05.this.triggerToServer(pushMessage.getFenceAlarmPushInfo().getFenceId() + "", pushMessage.getFenceAlarmPushInfo().getFenceName(), str, pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + "", "1", (pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLatitude() * 1000000.0d) + "", (pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLongitude() * 1000000.0d) + "", (pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLatitude() * 1000000.0d) + "", (pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLongitude() * 1000000.0d) + "");
                                if (!TextUtils.isEmpty(FragUnderWay05.this.mCache.getAsString(UniqueKey.ORG_TYPE.toString())) && FragUnderWay05.this.mCache.getAsString(UniqueKey.ORG_TYPE.toString()).equals("A")) {
                                    FragUnderWay05.this.saveLogToLocal("1_3_4");
                                }
                            }
                        }
                    }
                } else {
                    FragUnderWay05.this.toast("currentPoint 为null");
                }
            }

            @Override
            public void onBindServiceCallback(int i, String str) {
                Log.e("kestrel", " onBindServiceCallback --errorCode:" + i + "message:" + str);
            }

            @Override
            public void onStartTraceCallback(int i, String str) {
                Log.e("kestrel", " onStartTraceCallback --errorCode:" + i + "message:" + str);
                // Maps start codes 10005, 10001, 10000, 10002 and 10007 to log types "1_2_1"
                // through "1_2_5"; other codes write no log row.
                if (10005 == i) {
                    FragUnderWay05.this.saveLogToLocal("1_2_1");
                } else if (10001 == i) {
                    FragUnderWay05.this.saveLogToLocal("1_2_2");
                } else if (10000 == i) {
                    FragUnderWay05.this.saveLogToLocal("1_2_3");
                } else if (10002 == i) {
                    FragUnderWay05.this.saveLogToLocal("1_2_4");
                } else if (10007 == i) {
                    FragUnderWay05.this.saveLogToLocal("1_2_5");
                }
                Log.e(FragUnderWay05.TAG, "开启轨迹服务回调接口消息 [消息编码 : " + i + "，消息内容 : " + str + "]");
                // Codes 0, 10006, 10008 and 10009 mark tracing as started; no other code changes
                // the flag.
                if (i == 0 || 10006 == i || 10008 == i || 10009 == i) {
                    FragUnderWay05.this.isTraceStart = true;
                }
            }

            @Override
            public void onStopTraceCallback(int i, String str) {
                FragUnderWay05.this.toast("停止轨迹服务回调接口消息 [消息编码 : " + i + "，消息内容 : " + str + "]");
            }

            @Override
            public void onStartGatherCallback(int i, String str) {
                Log.e("kestrel", " onStartGatherCallback --errorCode:" + i + "message:" + str);
            }

            @Override
            public void onStopGatherCallback(int i, String str) {
                Log.e("kestrel", " onStopGatherCallback --errorCode:" + i + "message:" + str);
            }
        };
    }

    public void initOnFenceListener() {
        // Builds the static fence listener. Most callbacks only print and toast the response; the
        // location status callback drives the sign-in step.
        fenceListener = new OnFenceListener() {
            @Override
            public void onDeleteFenceCallback(DeleteFenceResponse deleteFenceResponse) {
                System.out.println("onDeleteFenceCallback : " + deleteFenceResponse.toString());
                FragUnderWay05.this.toast("onDeleteFenceCallback : " + deleteFenceResponse.toString());
            }

            @Override
            public void onCreateFenceCallback(CreateFenceResponse createFenceResponse) {
                Log.e("CRETE LOCAL FENCE", createFenceResponse.toString());
                FragUnderWay05.this.toast("onCreateFenceCallback : " + createFenceResponse.toString());
            }

            @Override
            public void onUpdateFenceCallback(UpdateFenceResponse updateFenceResponse) {
                Log.e("onUpdateFenceCallback:", updateFenceResponse.toString());
                FragUnderWay05.this.toast("onUpdateFenceCallback : " + updateFenceResponse.toString());
            }

            @Override
            public void onMonitoredStatusCallback(MonitoredStatusResponse monitoredStatusResponse) {
                System.out.println("onMonitoredStatusCallback : " + monitoredStatusResponse.toString());
                FragUnderWay05.this.toast("onMonitoredStatusCallback : " + monitoredStatusResponse.toString());
            }

            @Override
            public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse monitoredStatusByLocationResponse) {
                System.out.println("onMonitoredStatusByLocationCallback : " + monitoredStatusByLocationResponse.toString());
                FragUnderWay05.this.toast("onMonitoredStatusByLocationCallback : " + monitoredStatusByLocationResponse.toString());
                // Only status 0 with at least one result is checked; any other status shows the
                // failure toast, and an empty result set returns silently.
                if (monitoredStatusByLocationResponse.getStatus() == 0) {
                    if (monitoredStatusByLocationResponse.getSize() >= 1) {
                        for (MonitoredStatusInfo monitoredStatusInfo : monitoredStatusByLocationResponse.getMonitoredStatusInfos()) {
                            // Each fence reporting "in" sets isInFence and posts a status change,
                            // so two fences reporting inside send two posts; "unknown" only toasts
                            // and "out" does nothing.
                            if (monitoredStatusInfo.getMonitoredStatus() == MonitoredStatus.in) {
                                FragUnderWay05.this.isInFence = true;
                                FragUnderWay05.this.summitStatusChange();
                                FragUnderWay05.this.toast("云围栏检测对象在围栏内");
                            } else if (monitoredStatusInfo.getMonitoredStatus() == MonitoredStatus.unknown) {
                                FragUnderWay05.this.toast("无法获取当前位置");
                            }
                        }
                        // The "not inside" toast shows only while isInFence is still false, and
                        // since nothing here clears it, a single earlier "in" result suppresses it
                        // from then on.
                        if (!FragUnderWay05.this.isInFence) {
                            FragUnderWay05.this.toast("当前位置不在围栏内");
                            return;
                        }
                        return;
                    }
                    return;
                }
                FragUnderWay05.this.toast("围栏内获取信息失败");
            }

            @Override
            public void onHistoryAlarmCallback(HistoryAlarmResponse historyAlarmResponse) {
                System.out.println("onHistoryAlarmCallback : " + historyAlarmResponse.toString());
                FragUnderWay05.this.toast("onHistoryAlarmCallback : " + historyAlarmResponse.toString());
            }

            @Override
            public void onFenceListCallback(FenceListResponse fenceListResponse) {
                System.out.println("onFenceListCallback : " + fenceListResponse.toString());
                FragUnderWay05.this.toast("onFenceListCallback : " + fenceListResponse.toString());
            }
        };
    }

    /**
     * Opens the scan screen for one transport and marks its source with the "from" extra
     * "waybillList_0".
     */
    private void switchToScan(String str) {
        Intent intent = new Intent(getActivity(), ScanSignActivity.class);
        intent.putExtra("trans_number", str);
        intent.putExtra("from", "waybillList_0");
        startActivity(intent);
    }

    /**
     * Binds FragListResponse.Item rows to the list item layout, reusing recycled views through
     * ViewHolder.
     */
    public class MyAdapter<T> extends MyBaseAdapter<FragListResponse.Item> {
        public MyAdapter(FragWithList fragWithList) {
            super(fragWithList);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new view is inflated only when none is recycled; otherwise the cached holder
            // avoids repeated findViewById calls.
            if (view == null) {
                view = this.inflater.inflate(R.layout.waybill_list_item_v04, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Final so each row's scan button captures its own item rather than whichever row the
            // recycled view shows later.
            final FragListResponse.Item item = this.data.get(i);
            viewHolder.waybill_no.setText("运单号：" + item.trans_number);
            // 8 is View.GONE and 0 is View.VISIBLE; a row without a vehicle sign number takes no
            // space for it.
            if (TextUtils.isEmpty(item.cq_number)) {
                viewHolder.tv_vehicle_sign_no.setVisibility(8);
            } else {
                viewHolder.tv_vehicle_sign_no.setVisibility(0);
                viewHolder.tv_vehicle_sign_no.setText("车签号：" + item.cq_number);
            }
            viewHolder.dispatch_time.setText("派车时间：" + item.sent_time);
            viewHolder.from_city.setText(item.start_location_name);
            viewHolder.to_city.setText(item.end_location_name);
            // Empty times keep the label text with nothing after it.
            if (TextUtils.isEmpty(item.expected_start_time)) {
                viewHolder.from_time.setText("预计发车时间：");
            } else {
                viewHolder.from_time.setText("预计发车时间：" + item.expected_start_time);
            }
            if (TextUtils.isEmpty(item.expected_end_time)) {
                viewHolder.to_time.setText("预计到车时间：");
            } else {
                viewHolder.to_time.setText("预计到车时间：" + item.expected_end_time);
            }
            viewHolder.tv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    FragUnderWay05.this.switchToScan(item.trans_number);
                }
            });
            // Statuses below 300, e.g. "201", share one badge; "300", "500" and "501" each have
            // their own, and tp_status must be a number for this parse to succeed.
            if (Integer.parseInt(item.tp_status) < 300) {
                viewHolder.status.setImageResource(R.drawable.lable_bg_status7);
            } else if (item.tp_status.equals("300")) {
                viewHolder.status.setImageResource(R.drawable.lable_bg_status0);
            } else if (item.tp_status.equals("500")) {
                viewHolder.status.setImageResource(R.drawable.lable_bg_status4);
            } else if (item.tp_status.equals("501")) {
                viewHolder.status.setImageResource(R.drawable.lable_bg_status6);
            }
            return view;
        }

        /**
         * Holds the row's child views, looked up once when the view is inflated.
         */
        private class ViewHolder {
            public ImageView status;
            public TextView dispatch_time;
            public TextView waybill_no;
            public LinearLayout linear_container = null;
            public TextView from_city = null;
            public TextView tv_scan = null;
            public TextView tv_vehicle_sign_no = null;
            public TextView to_city = null;
            public TextView from_time = null;
            public TextView to_time = null;
            public TextView remark = null;
            public TextView btn_left = null;
            public TextView btn_right = null;

            ViewHolder(View view) {
                this.status = (ImageView) view.findViewById(R.id.iv_status);
                this.dispatch_time = (TextView) view.findViewById(R.id.tv_dispatch_time);
                this.waybill_no = (TextView) view.findViewById(R.id.tv_waybillno);
                this.tv_vehicle_sign_no = (TextView) view.findViewById(R.id.tv_vehicle_sign_no);
                this.linear_container = (LinearLayout) view.findViewById(R.id.linear_container);
                this.from_city = (TextView) view.findViewById(R.id.tv_start_address);
                this.to_city = (TextView) view.findViewById(R.id.tv_end_address);
                this.from_time = (TextView) view.findViewById(R.id.tv_from_time);
                this.to_time = (TextView) view.findViewById(R.id.tv_to_time);
                this.remark = (TextView) view.findViewById(R.id.tv_remark);
                this.btn_left = (TextView) view.findViewById(R.id.btn_left);
                this.btn_right = (TextView) view.findViewById(R.id.btn_right);
                this.tv_scan = (TextView) view.findViewById(R.id.tv_scan);
            }
        }
    }

    /**
     * Refreshes the list when the ACTION_REFRESH broadcast arrives; the action check repeats the
     * filter's so other actions are ignored.
     */
    private class MessageReceiver extends BroadcastReceiver {
        private MessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (FragUnderWay05.ACTION_REFRESH.equals(intent.getAction())) {
                Log.e(FragUnderWay05.TAG, "refresh underway list");
                FragUnderWay05.this.pullToRefresh();
            }
        }
    }
}
