/*
 * Drives a transport home screen: it loads the vehicle binding and the latest waybill from the
 * server, shows the waybill card and its buttons, and links the waybill status to location tracing
 * and geofences through the trace SDK held by app. Pull-to-refresh, onResume, EventBus refresh
 * events and, for the binding only, network reconnection all call checkIsBind and getMainViewInfo.
 * getMainViewInfo then starts tracing and offline fences for statuses up to 500 and tears them
 * down above 500, and for A-type waybills at status "201" runs a location check against check-in
 * fences. Fence pushes reach traceListener, are matched against the waybill number cached under
 * TRANS_NUMBER and reported by triggerToServer, and failed offline reports go to the local
 * database. Most shared state lives in mCache plus the trans_number, mStatus and trans_type
 * fields, which the latest waybill load overwrites.
 */
package com.talnelin.optimatrans.ui.v120;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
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
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.CaptureResponse;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.FenceIdsBean;
import com.talnelin.optimatrans.bean.FragListResponse;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.bean.NativeLog;
import com.talnelin.optimatrans.bean.OffLineFenceBean;
import com.talnelin.optimatrans.bean.OfflineFenceUploadBean;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.SimpleResponse2;
import com.talnelin.optimatrans.bean.WaybillStatusResponse;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.customview.MarqueeTextview;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.receiver.BatteryReceiver;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v05.FragUnderWay05;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.ValueUtils;
import com.talnelin.optimatrans.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Uses app, mCache and TAG from BaseFragment; app is null-checked before most tracing calls, but
 * saveLogToLocal and summitHeartBeat read app without a check.
 */
public class FragMain extends BaseFragment {
    @ViewInject(R.id.ptr_main)
    private SmartRefreshLayout ptr_main;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.gifImageView)
    private ImageView gifView;
    @ViewInject(R.id.rl_waybill_view)
    private RelativeLayout rl_waybill_view;
    @ViewInject(R.id.rela_bind)
    private RelativeLayout rela_bind;
    @ViewInject(R.id.tv_bind)
    private TextView tv_bind;
    @ViewInject(R.id.tv_bind_desc)
    private TextView tv_bind_desc;
    @ViewInject(R.id.tv_vehicle)
    private TextView tv_vehicle;
    @ViewInject(R.id.tv_waybill_no)
    private TextView tv_waybill_no;
    @ViewInject(R.id.iv_waybill_status)
    private ImageView iv_waybill_status;
    @ViewInject(R.id.tv_start_address)
    private MarqueeTextview tv_start_address;
    @ViewInject(R.id.tv_end_address)
    private MarqueeTextview tv_end_address;
    @ViewInject(R.id.ll_expect_time)
    private LinearLayout ll_expect_time;
    @ViewInject(R.id.tv_plan_start_time)
    private TextView tv_plan_start_time;
    @ViewInject(R.id.tv_plan_arrive_time)
    private TextView tv_plan_arrive_time;
    @ViewInject(R.id.tv_actual_start_time)
    private TextView tv_actual_start_time;
    @ViewInject(R.id.tv_actual_arrive_time)
    private TextView tv_actual_arrive_time;
    @ViewInject(R.id.tv_start_btn)
    private TextView tv_start_btn;
    @ViewInject(R.id.tv_end_btn)
    private TextView tv_end_btn;
    @ViewInject(R.id.tv_exception)
    private TextView tv_exception;
    @ViewInject(R.id.tv_create)
    private TextView tv_create;
    @ViewInject(R.id.ll_empty_view)
    private LinearLayout ll_empty_view;
    @ViewInject(R.id.tv_default)
    private TextView tv_default;
    @ViewInject(R.id.iv_default)
    private ImageView iv_default;
    @ViewInject(R.id.iv_net)
    private ImageView iv_net;
    @ViewInject(R.id.tv_net)
    private TextView tv_net;
    /**
     * One formatter is shared by saveLogToLocal and saveLogToNative, so both log tables carry
     * timestamps in the same second-precision pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Set by checkIsBind from whether the server returned a plate; the tv_vehicle click opens the
     * bound-vehicle screen only while this is true.
     */
    private boolean isBind = false;
    private Intent intent;
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击的时间间隔
    /**
     * Time of the last accepted waybill-card click, compared with FAST_CLICK_DELAY_TIME in
     * onClick; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0L;

    /**
     * Registered in initView through registerReceiver and released in onDestroy through
     * unregisterReceiver.
     */
    private ConnectionChangeReceiver mConnectionReceiver;
    /**
     * One client serves triggerToServer, summitNotifyToServer, summitStatusChange and
     * summitHeartBeat; the 45000 ms timeout set by the first three stays on the client, so
     * heartbeat posts also use it once any of them has run.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * url, se and jo are rebuilt by each JSON post just before sending, and response2 holds the
     * parsed reply of the latest fence report; as fields they are overwritten by whichever of
     * these methods runs next.
     */
    private String url;
    private StringEntity se;
    private JSONObject jo;
    private SimpleResponse2 response2;

    /**
     * Public and static, so they refer to the listeners built by the most recent initView;
     * getMainViewInfo, addOfflineFence, createFence and checkInfenceByLocation pass them to app.
     */
    public static OnEntityListener entityListener = null;
    public static OnTraceListener traceListener = null;
    public static OnFenceListener fenceListener = null;

    /**
     * Set true by onStartTraceCallback for codes 0, 10006, 10008 and 10009; nothing in this class
     * sets it back to false.
     */
    public boolean isTraceStart = false;
    /**
     * Status of the latest waybill as a numeric string; empty until the first load, which makes
     * onReceiveLocation skip the fence query.
     */
    private String mStatus = "";
    /**
     * Number of the latest waybill, read by the sign-in buttons, the card click, the fence and
     * status requests and the heartbeat; empty until a waybill has loaded.
     */
    private String trans_number = "";
    /**
     * "A" selects the A-type card and detail screen; while still empty, a card click takes the
     * non-A path.
     */
    private String trans_type = "";
    /**
     * Null until firstSignCheck first runs for a status "201" waybill, which replaces it with a
     * fresh list of check-in fence ids.
     */
    private List<Long> fenceIds;
    /**
     * Set true when a location query finds the monitored object inside a fence; nothing here
     * resets it, so after the first hit the "not in fence" toast no longer appears.
     */
    boolean isInFence = false;
    /**
     * Kept so checkGpsPrecesion can dismiss an earlier precision dialog before showing a new one,
     * and so its buttons can close it.
     */
    private CustomDialog dialog = null;
    /**
     * Set by the BIND_VEHICLE_SUCCESS event and consumed by saveBindVehicleLog, so one bind
     * produces at most one "1_1_9" log row.
     */
    boolean bind_vehicle_success = false;

    /**
     * Rebuilt each time a user guide is built; item1 and item2 are tab views looked up from the
     * host activity, not from this fragment's layout.
     */
    Animation enterAnimation;
    Animation exitAnimation;
    View item1, item2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the fragment once its views exist: subscribes to EventBus and connectivity broadcasts,
     * builds the trace, fence and entity listeners, and hooks the pull-to-refresh header. It loads
     * no data; the first load comes from onResume.
     */
    @Override
    protected void initView(View mRoot) {
        Log.e("xiong", "onCreateView FragMain");

        // EventBus throws when the same subscriber registers twice, so the check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        registerReceiver();
        // The trace and fence listeners must exist before getMainViewInfo hands them to app;
        // building them here, ahead of onResume's load, ensures that.
        initOnTraceListener();
        initOnFenceListener();

        // Both a manual pull and ptr_main.autoRefresh (used after a fence report or a status
        // change) end here and reload the binding and the waybill.
        ptr_main.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                checkIsBind();
                getMainViewInfo();
            }
        });

        // Receives the one-off realtime location requested by checkInfenceByLocation and turns it
        // into a fence-status query for the check-in fences.
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {
                // Only a status of 0 is treated as a usable fix; any other status skips straight
                // to the base handler.
                if (location.getStatus() == 0) {
                    double latitude = location.getLatitude();   //获取纬度信息
                    double longitude = location.getLongitude();    //获取经度信息
                    float speed = location.getSpeed();    //获取运动速度信息
                    Log.e("FragMain鹰眼定位地址：", " lat= " + latitude + " lon= " + longitude);
                    // Coordinates are stored scaled by a million as text: latitude 31.5 becomes
                    // 31500000.0, which Java prints as "3.15E7", and longitude 121.5 becomes
                    // "1.215E8". The same strings later go into logs and the heartbeat.
                    app.setLoc_lon("" + longitude * 1e6);
                    app.setLoc_lat("" + latitude * 1e6);

                    try {
                        // The fence query runs only while the waybill status parses to a number
                        // below 300; a non-numeric status throws NumberFormatException, which is
                        // reported to the crash manager instead of querying.
                        if (!TextUtils.isEmpty(mStatus) && Integer.parseInt(mStatus) < 300) {
                            if (app != null) {
                                // fenceIds is filled by firstSignCheck; an empty list sends no
                                // query, so a waybill without check-in fences never reaches
                                // onMonitoredStatusByLocationCallback.
                                if (app != null && fenceIds.size() > 0) {
                                    app.queryMonitoredStatusByLocation(fenceIds, longitude, latitude, fenceListener);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        PgyCrashManager.reportCaughtException(app, e);
                        e.printStackTrace();
                    }
                }
                super.onReceiveLocation(location);
            }
        };

        ViewUtils.setTextBold(tv_start_address, 1.4f);
        ViewUtils.setTextBold(tv_end_address, 1.4f);
        ViewUtils.setTextBold(tv_vehicle, 1.1f);

        // Looked up again straight from mRoot before Glide plays the header animation into it, so
        // the load targets the view in this root.
        gifView = mRoot.findViewById(R.id.gifImageView);
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);

        // Only onHeaderMoving does work; the other callbacks of this listener are required by the
        // interface and are empty.
        ptr_main.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, final float percent, final int offset, final int headerHeight, final int maxDragHeight) {
                // 下拉高度未超过界限，动态设置header（gif）高度
                if (offset >= headerHeight) {
                    return;
                }

                // The gif's height follows the pull distance: with a header height of 200 px, an
                // offset of 120 sets the gif to 120 px, while an offset of 250 returns early and
                // the gif keeps the last height set below 200.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                params.height = offset;
                gifView.setLayoutParams(params);
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int offset, int footerHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }
        });
    }

    /**
     * Writes the "1_1_9" log row only after a bind event has been seen, then clears the flag; it
     * runs once fences are in place, so the row picks up the TRANS_NUMBER saved just before.
     */
    private void saveBindVehicleLog() {
        try {
            if (bind_vehicle_success) {
                saveLogToLocal("1_1_9");
                bind_vehicle_success = false;
                Log.e("chris", "save bind vehicle log");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the latest waybill and decides the screen's mode from it: empty view, card for the
     * first item, tracing and fence setup for status up to 500, teardown above 500, and the
     * check-in check for A-type waybills.
     */
    private void getMainViewInfo() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        // Any reply ends the pull-to-refresh animation: onOk and onFailure both call
        // ptr_main.finishRefresh.
        ApiCaller.call(getContext(), "v2/transports/last", params, false, false, true, new ApiCaller.AHandler(getContext(), true, null, null) {
            @Override
            protected void onOk(String data) {
                super.onOk(data);
                ptr_main.finishRefresh();
                Log.e(TAG + " WaybillStatus=", data);
                try {
                    FragListResponse response = JSON.parseObject(data, FragListResponse.class);
                    // When CallApiUtils.interceptResponse returns false, the reply is not used
                    // further.
                    if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                        return;
                    }
                    switch (response.code) {
                        case "1000":
                            Log.e(TAG, "list size = " + (response.data == null ? 0 : response.data.size()));
                            // A null or empty list shows the empty placeholder; org type A hides
                            // the create button and its divider, other org types show them, and
                            // each path starts the matching user guide.
                            if (response.data == null || response.data.size() <= 0) {
                                ll_empty_view.setVisibility(View.VISIBLE);
                                rl_waybill_view.setVisibility(View.GONE);
                                tv_default.setText("您还没有相关运单");
                                iv_default.setImageResource(R.mipmap.ic_empty_placeholder2);
                                if (ValueUtils.isOrgTypeA()) {
                                    tv_create.setVisibility(View.GONE);
                                    line.setVisibility(View.GONE);
                                    showUserGuide4View();
                                } else {
                                    line.setVisibility(View.VISIBLE);
                                    tv_create.setVisibility(View.VISIBLE);
                                    showUserGuide5View();
                                }
                            } else {
                                Log.e(TAG, response.data.toString());
                                ll_empty_view.setVisibility(View.GONE);
                                rl_waybill_view.setVisibility(View.VISIBLE);
                                // Only the first item of the list is shown and tracked; later
                                // items are ignored.
                                changeStatus(response.data.get(0));
                                trans_type = response.data.get(0).trans_type;
                                mStatus = response.data.get(0).tp_status;
                                // Status and waybill number are cached so other screens and later
                                // launches can read them; changeStatus above runs before these
                                // fields change, so its buttons read trans_number only when
                                // clicked.
                                mCache.put(UniqueKey.LAST_TP_STATUS.toString(), mStatus);
                                trans_number = response.data.get(0).trans_number;
                                mCache.put(UniqueKey.LAST_TRANS_NO.toString(), trans_number);
                                // The precision dialog appears only while FIRST_PRECETION_TIP is
                                // empty; checkGpsPrecesion sets it, so the dialog appears once per
                                // cache.
                                if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.FIRST_PRECETION_TIP.toString()))) {
                                    checkGpsPrecesion();
                                }

                                if (app != null) {
                                    // A non-numeric status throws here; the outer catch then ends
                                    // the handler after the card was already drawn, so no tracing
                                    // or fence work happens.
                                    if (Integer.parseInt(mStatus) <= 500) {
                                        // Tracing is started first and gathering 1000 ms later on
                                        // a main-thread Handler; both use traceListener, whose
                                        // start callback records the outcome.
                                        app.startTrace(traceListener);
                                        Handler uiHandler = new Handler();
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                app.startGather(traceListener);
                                            }
                                        }, 1000);
                                    }
                                }

                                // Status up to 500 keeps the waybill active and loads its offline
                                // fences; above 500 the waybill is wound down.
                                if (Integer.parseInt(mStatus) <= 500) {
                                    initOffLineParams();
                                } else {
                                    // Auto-cancel of the exception flow is posted only when a UUID
                                    // is cached and the input type is "0".
                                    if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
                                        if (mCache.getAsString(UniqueKey.INPUT_TYPE.toString()).equals("0")) {
                                            EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_AUTO"));
                                        }
                                    }

                                    // TRANS_NUMBER is cleared after 5000 ms rather than at once,
                                    // so for those five seconds onPushCallback still matches
                                    // pushes for this waybill.
                                    Handler uiHandler3 = new Handler();
                                    uiHandler3.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                                        }
                                    }, 5000);

                                    if (app != null) {
                                        // Fences are deleted and tracing is stopped so no further
                                        // fence pushes or gathering follow the finished waybill.
                                        app.deleteFence(fenceListener);
                                        app.stopTrace(traceListener);
                                    }

                                    // Clearing the tag makes initOffLineParams recreate fences the
                                    // next time an active waybill loads, even one with the same
                                    // number.
                                    mCache.put(UniqueKey.OFFLINE_FENCE_TAG.toString(), "");
                                }

                                // Only A-type waybills run the check-in check; firstSignCheck
                                // itself acts only on status "201".
                                if (trans_type.equals("A")) {
                                    firstSignCheck(response.data.get(0));
                                }
                            }
                            break;
                        default:
                            Log.e("xiong", "getMainView" + response.errmsg);
                            // Any other code shows the server's errmsg in a one-button dialog
                            // whose click just dismisses it.
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {

                                @Override
                                public void setClick(DialogFragment dialog, boolean isConfirm) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                tv_default.setText("网络连接失败，请检查网络连接");
                ll_empty_view.setVisibility(View.VISIBLE);
                rl_waybill_view.setVisibility(View.GONE);
                iv_default.setImageResource(R.mipmap.ic_empty_placeholder3);
                ptr_main.finishRefresh();
                tv_create.setVisibility(View.GONE);
                tv_create.setVisibility(View.GONE);
                if (ValueUtils.isOrgTypeA()) {
                    showUserGuide4View();
                } else {
                    showUserGuide5View();
                }
            }
        });
    }

    /**
     * Reads the bound vehicle and syncs isBind, the cached PLATE and the binding row: a plate
     * means bound, an empty plate or code "1701" means unbound.
     */
    private void checkIsBind() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(getContext(), "v2/trucks/id", params, false, false, true, new ApiCaller.AHandler(getContext(), true, null, null) {
            @Override
            protected void onOk(String data) {
                super.onOk(data);
                Log.e(TAG + " data=", data);
                try {
                    CaptureResponse response = JSON.parseObject(data, CaptureResponse.class);
                    if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                        return;
                    }
                    if (response.code.equals("1000")) {
                        // With code "1000" a non-empty plate is cached and shown in place of the
                        // bind prompt; a null data object throws and the catch leaves the row
                        // unchanged.
                        if (!TextUtils.isEmpty(response.data.plate)) {
                            mCache.put(UniqueKey.PLATE.toString(), response.data.plate);
                            isBind = true;
                            tv_bind_desc.setText("已绑定车辆");
                            tv_bind.setVisibility(View.GONE);
                            tv_vehicle.setVisibility(View.VISIBLE);
                            tv_vehicle.setText(response.data.plate);
                        } else {
                            mCache.put(UniqueKey.PLATE.toString(), "");
                            isBind = false;
                            tv_bind_desc.setText("绑定我的常用车辆");
                            tv_bind.setVisibility(View.VISIBLE);
                            tv_vehicle.setVisibility(View.GONE);
                        }
                    } else if (response.code.equals("1701")) {
                        mCache.put(UniqueKey.PLATE.toString(), "");
                        isBind = false;
                        tv_bind_desc.setText("绑定我的常用车辆");
                        tv_bind.setVisibility(View.VISIBLE);
                        tv_vehicle.setVisibility(View.GONE);
                    } else {
                        Log.e("xiong", "checkIsBind" + response.errmsg);
                        JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {

                            @Override
                            public void setClick(DialogFragment dialog, boolean isConfirm) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                // Transport failures only show the failure text as a short toast; the binding row
                // keeps its previous state.
                ToastUtils.showShort(s);
            }
        });
    }

    /**
     * Reloads binding and waybill on every resume, so returning from a sign-in, bind or create
     * screen shows fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkIsBind();
        getMainViewInfo();
    }

    /**
     * Fills the card from one item and picks the button layout: org A with trans "A" calls
     * showAView(item, ""), org A with other types calls showBCView(item, "A"), other orgs with "A"
     * call showAView(item, "A"), and other orgs with other types call showBCView(item, "").
     */
    private void changeStatus(FragListResponse.Item item) {
        tv_waybill_no.setText("运单号：" + item.trans_number);
        ViewUtils.setOnWayStateLableImageViewV120(iv_waybill_status, item.tp_status, item.trans_type);
        tv_start_address.setText(item.start_location_name);
        tv_end_address.setText(item.end_location_name);
        tv_actual_start_time.setText(item.actual_start_time);
        tv_actual_arrive_time.setText(item.actual_end_time);

        if (ValueUtils.isOrgTypeA()) {
            if(item.trans_type.equals("A")){
                showAView(item, "");
            }else{
                showBCView(item, "A");
            }
        }else{
            if(item.trans_type.equals("A")){
                showAView(item, "A");
            }else{
                showBCView(item, "");
            }
        }
    }

    /**
     * Card layout for non-A waybills: the planned-time rows are hidden and a single manual button
     * appears only at status "300" or "500"; the exception entry is enabled only when that button
     * is hidden.
     */
    private void showBCView(final FragListResponse.Item item, String type) {
        ll_expect_time.setVisibility(View.GONE);
        tv_plan_start_time.setVisibility(View.GONE);
        String caozuo = "";
        tv_start_btn.setVisibility(View.VISIBLE);
        tv_start_btn.setText("发车签到");
        tv_end_btn.setVisibility(View.GONE);
        // Statuses "300" and "500" relabel the start button and disable the exception entry with
        // grey text; every other status hides the button, shows create and enables the exception
        // entry.
        if (item.tp_status.equals("300")) {
            tv_start_btn.setText("手动发车");
            tv_create.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tv_exception.setEnabled(false);
            tv_exception.setTextColor(getResources().getColor(R.color.color99));
            showUserGuide4View();
        } else if (item.tp_status.equals("500")) {
            tv_start_btn.setText("手动到车");
            tv_create.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tv_exception.setEnabled(false);
            tv_exception.setTextColor(getResources().getColor(R.color.color99));
            showUserGuide4View();
        } else {
            tv_start_btn.setVisibility(View.GONE);
            tv_create.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tv_exception.setEnabled(true);
            tv_exception.setTextColor(getResources().getColor(R.color.color22));
            showUserGuide5View();
        }
        try {
            // Builds an arrival window from two timestamps: for start and end values in the
            // pattern yyyy-MM-dd HH:mm:ss, dropping the start's last 3 characters and taking
            // characters length-8 to length-3 of the end gives "yyyy-MM-dd HH:mm-HH:mm". A null or
            // too-short value throws and caozuo stays "", which clears the field.
            caozuo = item.approach_time_start.substring(0, item.approach_time_start.length() - 3) + "-" + item.approach_time_end.substring(item.approach_time_end.length() - 8, item.approach_time_end.length() - 3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type "A" here means org type A, and it hides the create button whatever the status.
        if (type.equals("A")) {
            tv_create.setVisibility(View.GONE);
        }
        tv_plan_arrive_time.setText(caozuo);
        // The manual button carries this item's own number and plate, captured when the card was
        // drawn.
        tv_start_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpUtils.goToManualStartCarActivity(getContext(), item.trans_number, item.plate);
            }
        });
    }

    /**
     * Card layout for A-type waybills: planned times and both sign-in buttons are shown and the
     * exception entry is always enabled.
     */
    private void showAView(final FragListResponse.Item item, String type) {
        ll_expect_time.setVisibility(View.VISIBLE);
        tv_plan_start_time.setVisibility(View.VISIBLE);
        tv_plan_start_time.setText(item.expected_start_time);
        tv_plan_arrive_time.setText(item.expected_end_time);
        tv_start_btn.setText("发车签到");
        tv_end_btn.setText("到车签到");
        tv_start_btn.setVisibility(View.VISIBLE);
        tv_end_btn.setVisibility(View.VISIBLE);
        tv_exception.setEnabled(true);
        tv_exception.setTextColor(getResources().getColor(R.color.color22));
        // Both sign-in buttons open the scanner with a start or arrival mode and read trans_number
        // when clicked, by which time getMainViewInfo has set it from the same item.
        tv_start_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), CaptureV2Activity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_LEAVE");
                intent.putExtra("trans_number", trans_number);
                intent.putExtra("from_view", "HOME_PAGE");
                startActivity(intent);
            }
        });
        tv_end_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), CaptureV2Activity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_ARRIVE");
                intent.putExtra("trans_number", trans_number);
                intent.putExtra("from_view", "HOME_PAGE");
                startActivity(intent);
            }
        });
        // The create button appears only for type "A" (non-org-A) at a status above 500, e.g.
        // status "600" shows it and "500" hides it; a non-numeric status throws and the caller's
        // catch ends the load.
        if (type.equals("A") && Integer.parseInt(item.tp_status) > 500) {
            line.setVisibility(View.VISIBLE);
            tv_create.setVisibility(View.VISIBLE);
            showUserGuide5View();
        } else {
            tv_create.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            showUserGuide4View();
        }
    }

    /**
     * Five-page first-run guide covering the bind row, the exception entry, the create button and
     * two host tabs; shown only while GUIDE_VIEW is empty and the fragment is attached to an
     * activity.
     */
    private void showUserGuide5View() {
        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.GUIDE_VIEW.toString()))) {
            if (getActivity() == null) {
                return;
            }
            item1 = getActivity().findViewById((R.id.item_tab2));
            item2 = getActivity().findViewById((R.id.item_tab3));

            enterAnimation = new AlphaAnimation(0f, 1f);
            enterAnimation.setDuration(600);
            enterAnimation.setFillAfter(true);

            exitAnimation = new AlphaAnimation(1f, 0f);
            exitAnimation.setDuration(600);
            exitAnimation.setFillAfter(true);

            // Pages show in the order added; the first two can be dismissed by a tap anywhere,
            // while the last cannot and is closed only by its button.
            NewbieGuide.with(this)
                    .setLabel("page")
                    .alwaysShow(false)
                    .addGuidePage(GuidePage.newInstance()
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .addHighLight(rela_bind, new RelativeGuide(R.layout.view_guide1, Gravity.BOTTOM, 10) {

                                @Override
                                protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View mTmpGuildView) {

                                }
                            })
                            .setEverywhereCancelable(true)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(tv_exception, HighLight.Shape.RECTANGLE, 10)
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .setLayoutRes(R.layout.view_guide2, R.id.tv_next2)
                            .setEverywhereCancelable(true)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)

                    )
                    .addGuidePage(GuidePage.newInstance()
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .addHighLight(tv_create, new RelativeGuide(R.layout.view_guide3, Gravity.TOP, 10))
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .addHighLight(item1)
                            .setLayoutRes(R.layout.view_guide4, R.id.tv_next4)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .addHighLight(item2)
                            .setEverywhereCancelable(false)
                            .setLayoutRes(R.layout.view_guide5, R.id.tv_next5)
                            .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                @Override
                                public void onLayoutInflated(View view, final Controller controller) {
                                    TextView textView = view.findViewById((R.id.tv_next5));
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Removing the guide and writing GUIDE_VIEW together
                                            // stop both this guide and showUserGuide4View from
                                            // showing again.
                                            controller.remove();
                                            mCache.put(UniqueKey.GUIDE_VIEW.toString(), "GUIDE_VIEW");
                                        }
                                    });
                                }
                            })
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .show();
        }
    }

    /**
     * Four-page variant of showUserGuide5View without the create-button page, used when that
     * button is hidden; it shares the same GUIDE_VIEW gate, so finishing either guide suppresses
     * both.
     */
    private void showUserGuide4View() {
        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.GUIDE_VIEW.toString()))) {
            if (getActivity() == null) {
                return;
            }
            item1 = getActivity().findViewById((R.id.item_tab2));
            item2 = getActivity().findViewById((R.id.item_tab3));

            enterAnimation = new AlphaAnimation(0f, 1f);
            enterAnimation.setDuration(600);
            enterAnimation.setFillAfter(true);

            exitAnimation = new AlphaAnimation(1f, 0f);
            exitAnimation.setDuration(600);
            exitAnimation.setFillAfter(true);
            NewbieGuide.with(this)
                    .setLabel("page2")
                    .alwaysShow(false)
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(rela_bind, new RelativeGuide(R.layout.view_guide1, Gravity.BOTTOM, 10) {

                                @Override
                                protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View mTmpGuildView) {

                                }
                            })
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .setEverywhereCancelable(true)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(tv_exception, HighLight.Shape.RECTANGLE, 10)
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .setLayoutRes(R.layout.view_guide2, R.id.tv_next2)
                            .setEverywhereCancelable(true)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(item1)
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .setLayoutRes(R.layout.view_guide4, R.id.tv_next4)
                            .setEverywhereCancelable(true)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLight(item2)
                            .setBackgroundColor(getResources().getColor(R.color.color6600))
                            .setLayoutRes(R.layout.view_guide5)
                            .setEverywhereCancelable(false)
                            .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                // The last page's layout is set with no click ids, so this
                                // listener is what wires tv_next5 to close the guide and mark it
                                // done.
                                @Override
                                public void onLayoutInflated(View view, final Controller controller) {
                                    TextView textView = view.findViewById(R.id.tv_next5);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            controller.remove();
                                            mCache.put(UniqueKey.GUIDE_VIEW.toString(), "GUIDE_VIEW");
                                        }
                                    });
                                }
                            })
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                    )
                    .show();
        }
    }

    /**
     * Fetches the offline fences for the current waybill and creates them locally unless they
     * already exist for this waybill and user.
     */
    private void initOffLineParams() {
        RequestParams params = new RequestParams();
        try {
            params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            params.put("trans_number", trans_number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCaller.call(getActivity(), "v2/fences", params, false, false, true, new ApiCaller.AHandler(getActivity(), true, null, null) {
            @Override
            protected void onOk(String data) {
                Log.e(TAG, data);
                try {
                    OffLineFenceBean response = JSON.parseObject(data, OffLineFenceBean.class);
                    if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                        return;
                    }
                    switch (response.code) {
                        case "1000":
                            // The tag is trans_number + "_" + user name: with a cached tag "X_u",
                            // a reply for waybill "X" as user "u" only refreshes TRANS_NUMBER and
                            // the bind log, while waybill "Y" or an empty tag rebuilds all fences.
                            if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.OFFLINE_FENCE_TAG.toString()))) {
                                addOfflineFence(response);
                            } else {
                                if (!mCache.getAsString(UniqueKey.OFFLINE_FENCE_TAG.toString()).equals(response.data.trans_number + "_" + mCache.getAsString(UniqueKey.APP_USER_NAME.toString()))) {
                                    addOfflineFence(response);
                                } else {
                                    saveTransNumber(response.data.trans_number);
                                    saveBindVehicleLog();
                                }
                            }
                            break;
                        default:
                            // Any other code shows a toast with the text that Constant().getResult
                            // maps the code to.
                            ToastUtils.showShort("创建离线围栏失败-" + new Constant().getResult(response.code));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * For status "201" loads the check-in fence ids and then asks for the current location, so
     * onReceiveLocation can test whether the vehicle is already inside one.
     */
    private void firstSignCheck(final FragListResponse.Item item) {
        if (item.tp_status.equals("201")) {
            // A fresh list replaces any ids from an earlier waybill before the reply arrives.
            fenceIds = new ArrayList<>();
            fenceIds.clear();
            RequestParams params = new RequestParams();
            try {
                params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                params.put("trans_number", item.trans_number);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ApiCaller.call(getActivity(), "v2/fences/checkin/ids", params, false, false, true, new ApiCaller.AHandler(getActivity(), true, null, null) {
                @Override
                protected void onOk(String data) {
                    Log.e(TAG, data);
                    try {
                        FenceIdsBean response = JSON.parseObject(data, FenceIdsBean.class);
                        switch (response.code) {
                            case "1000":
                                // Each id is parsed as a long; a non-numeric id throws, the catch
                                // keeps the ids parsed so far and the location check is skipped.
                                for (String fenceId : response.data.fence_ids) {
                                    fenceIds.add(Long.parseLong(fenceId));
                                }
                                // An empty id list still leads to the location request, but
                                // onReceiveLocation then sends no fence query.
                                if (response.data.fence_ids.size() < 1) {
                                    ToastUtils.showShort("围栏创建失败");
                                }
                                checkInfenceByLocation();
                                break;
                            default:
                                ToastUtils.showShort("获取围栏信息失败:" + response.errmsg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    super.onFailure(e, s);
                }
            });
        }
    }

    /**
     * Requests one realtime location through app; the result arrives in
     * entityListener.onReceiveLocation.
     */
    private void checkInfenceByLocation() {
        try {
            if (entityListener != null && app != null) {
                app.queryRealtimeLoc(entityListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all local fences with those in the reply, records the tag that marks them done,
     * then sends the bind log, a heartbeat and a device-info notice.
     */
    private void addOfflineFence(OffLineFenceBean response) {
        if (app != null) {
            // Old fences are deleted first, so fences of a previous waybill cannot stay active
            // next to the new ones.
            app.deleteFence(fenceListener);
        }

        for (OffLineFenceBean.Data.OffLineFence fence : response.data.fences) {
            // radius and precision are parsed as integers; a non-numeric value throws out of this
            // method, the tag below is not written, and the next load tries again.
            createFence(fence.fence_name, fence.center, Integer.parseInt(fence.radius), Integer.parseInt(fence.precision));
        }

        mCache.put(UniqueKey.OFFLINE_FENCE_TAG.toString(), response.data.trans_number + "_" + mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        saveTransNumber(response.data.trans_number);
        Log.e("xiong", "saveBindVehicleLog");
        saveBindVehicleLog();
        summitHeartBeat();
        summitNotifyToServer();
    }

    /**
     * TRANS_NUMBER is what onPushCallback matches fence names against and what saveLogToLocal
     * records.
     */
    private void saveTransNumber(String trans_number) {
        mCache.put(UniqueKey.TRANS_NUMBER.toString(), trans_number);
    }

    /**
     * Creates one local fence from a "lon,lat" center string, e.g. "121.5,31.2" becomes
     * LatLng(31.2, 121.5); a null or malformed center falls back to (0, 0).
     */
    public void createFence(String fenceName, String center, int radius, int precision) {
        LatLng centerPoint;
        try {
            centerPoint = new LatLng(Double.valueOf(center.split(",")[1]), Double.valueOf(center.split(",")[0]));
        } catch (Exception e) {
            e.printStackTrace();
            centerPoint = new LatLng(0, 0);
        }
        if (app != null) {
            app.createLocalFence(fenceName, centerPoint, radius, precision, fenceListener);
        }
    }

    /**
     * Reports one fence trigger to the app server; trigger type "0" is the online report and "1"
     * the offline one, and only offline reports are stored locally when the report fails.
     */
    public void triggerToServer(final String fenceId, final String fenceName, final String action, final String fence_time, final String comt_type, final String currentLat, final String currentLon, final String preLat, final String preLon) {
        try {
            client.setTimeout(45000);
            url = HttpConstant.getInstance().getAppSvrAddr() + "v2/fences/id";
            jo = new JSONObject();
            jo.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            jo.put("fence_id", fenceId);
            jo.put("fence_name", fenceName);
            jo.put("trigger_time", fence_time);
            jo.put("action", action);
            jo.put("trigger_type", comt_type);
            jo.put("alarm_lon", currentLon);
            jo.put("alarm_lat", currentLat);
            jo.put("pre_lon", preLon);
            jo.put("pre_lat", preLat);
            if (comt_type.equals("0")) {
                ToastUtils.showShort("上报在线围栏！");
            } else {
                ToastUtils.showShort("上报离线围栏！");
            }
            se = new StringEntity(jo.toString(), "UTF-8");
            se.setContentType("application/json");
            client.post(getActivity(), url, se, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(org.json.JSONObject response) {
                    // The "1_3_2" row is written for every HTTP success, before the reply code is
                    // checked.
                    saveLogToLocal("1_3_2");
                    try {
                        Log.e("FENCE_TRIGGER_SUCCESS", response.toString());
                        response2 = JSON.parseObject(response.toString(), SimpleResponse2.class);
                        if (!CallApiUtils.interceptResponse(response2.code, response2.errmsg)) {
                            return;
                        }
                        // Code "1000" only shows a toast; "1005" refreshes the screen after 5 ×
                        // 1000 = 5000 ms; any other code logs "1_3_3" and stores the trigger if it
                        // was offline.
                        if (response2.code.equals("1000")) {
                            ToastUtils.showShort("上报围栏成功但不刷新！");
                        } else if(response2.code.equals("1005")) {
                            Handler uiHandler = new Handler();
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ptr_main.autoRefresh();
                                    ToastUtils.showShort("上报围栏成功并开始刷新界面！");
                                }
                            }, 5*1000);

                        }else{
                            saveLogToLocal("1_3_3");
                            saveOfflineFenceToLocal(fenceId, fenceName, action, fence_time, comt_type, currentLat, currentLon, preLat, preLon);
                            ToastUtils.showShort("上报围栏失败：" + response2.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    //网络中断后先存本地
                    saveLogToLocal("1_3_3");
                    saveOfflineFenceToLocal(fenceId, fenceName, action, fence_time, comt_type, currentLat, currentLon, preLat, preLon);
                    ToastUtils.showShort("上报围栏失败：" + "网络连接失败，请检查网络");
                    super.onFailure(e, s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveOfflineFenceToLocal(String fenceId, String fenceName, String action, String fence_time, String comt_type, String currentLat, String currentLon, String preLat, String preLon) {
        // Only trigger type "1" is stored; a failed online report is dropped after its log row.
        if (comt_type.equals("1")) {
            try {
                // Connector.getDatabase makes sure the LitePal database and its tables exist
                // before the bean is saved.
                Connector.getDatabase();
                OfflineFenceUploadBean bean = new OfflineFenceUploadBean();
                bean.setFenceId(fenceId);
                bean.setFenceName(fenceName);
                // The enter/exit action is stored in the fence-type column.
                bean.setFenceType(action);
                bean.setFenceTime(fence_time);
                bean.setComtType(comt_type);
                bean.setCurrentLat(currentLat);
                bean.setCurrentLon(currentLon);
                bean.setPreLat(preLat);
                bean.setPreLon(preLon);
                bean.save();
            } catch (Exception e) {
                ToastUtils.showShort("存储离线围栏数据库失败");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveLogToLocal(String type) {
        try {
            Connector.getDatabase();
            LogBean logBean = new LogBean();
            logBean.setCreate_time(sdf.format(new java.util.Date()));
            logBean.setDevice_id(MyUtils.getImei(app));
            logBean.setMobile(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            logBean.setLon(app.getLoc_lon());
            logBean.setLat(app.getLoc_lat());
            logBean.setDevice_model(Build.MODEL);
            logBean.setLog_type(type);
            // A missing or empty TRANS_NUMBER is written as "", so rows before a waybill loads or
            // after teardown carry no number.
            logBean.setTrans_number(TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) ? "" : mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
            // The version is prefixed with "A", e.g. version name "1.2.0" is recorded as "A1.2.0";
            // summitNotifyToServer uses the same form.
            logBean.setApp_ver("A" + MyUtils.getVerName(BaseAppHelper.getActivity()));
            logBean.save();
            Log.e("chris", "save Log to local");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts device model, device id, user, app version and OS release with the current waybill
     * number to the log server; only a code of "1000" is logged and nothing else reacts to the
     * reply.
     */
    private void summitNotifyToServer() {
        try {
            client.setTimeout(45000);
            url = HttpConstant.getInstance().getLogSvrAddr() + "v1/version_info";
            jo = new JSONObject();
            jo.put("trans_number", trans_number);
            jo.put("device_model", Build.MODEL);
            jo.put("device_id", MyUtils.getImei(app));
            jo.put("mobile", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            jo.put("app_ver", "A" + MyUtils.getVerName(BaseAppHelper.getActivity()));
            jo.put("sys_ver", Build.VERSION.RELEASE);
            se = new StringEntity(jo.toString(), "UTF-8");
            se.setContentType("application/json");
            client.post(getActivity(), url, se, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        Log.e("SUMMIT NOTIFY SUCCESS", response.toString());
                        SimpleResponse response1 = JSON.parseObject(response.toString(), SimpleResponse.class);
                        if (response1.code.equals("1000")) {
                            Log.e(TAG, response1.code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    super.onFailure(e, s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void summitHeartBeat() {
        // Sends a form-encoded heartbeat to the log server with the scaled coordinates, user,
        // waybill number, battery level from BatteryReceiver and free memory in MB.
        url = HttpConstant.getInstance().getLogSvrAddr() + "v1/online";
        RequestParams params = new RequestParams();
        params.put("lon", app.getLoc_lon());
        params.put("lat", app.getLoc_lat());
        Log.e(TAG, "lon=" + app.getLoc_lon() + ",lat=" + app.getLoc_lat());
        params.put("mobile", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        params.put("trans_number", trans_number);
        params.put("battery", BatteryReceiver.battery);
        params.put("mem", getAvailMemory());
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                if (content != null)
                    Log.e("==HeartBeat==SUCCESS", content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (content != null)
                    Log.e("==HeartBeat==FAILURE", content);
            }
        });
    }

    // 获得当前设备的可用内存大小（MB）
    private String getAvailMemory() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // availMem is in bytes and integer division gives whole megabytes: 3221225472 bytes / 1024
        // / 1024 = 3072.
        am.getMemoryInfo(mi);
        // mi.availMem：当前系统的可用内存
        return Long.toString(mi.availMem / 1024 / 1024);// 将获取的内存大小规格化
    }

    /**
     * 初始化OnFenceListener
     */
    public void initOnFenceListener() {
        // Only the by-location status callback acts on its result; every other callback just logs
        // and toasts the response.
        fenceListener = new OnFenceListener() {
            // 创建围栏回调信息
            @Override
            public void onCreateFenceCallback(CreateFenceResponse response) {
                Log.e("CRETE LOCAL FENCE", response.toString());
                ToastUtils.showShort("onCreateFenceCallback : " + response.toString());
            }

            // 更新围栏回调信息
            @Override
            public void onUpdateFenceCallback(UpdateFenceResponse response) {
                Log.e("onUpdateFenceCallback:", response.toString());
                ToastUtils.showShort("onUpdateFenceCallback : " + response.toString());
            }

            // 删除围栏回调信息
            @Override
            public void onDeleteFenceCallback(DeleteFenceResponse response) {
                System.out.println("onDeleteFenceCallback : " + response.toString());
                ToastUtils.showShort("onDeleteFenceCallback : " + response.toString());
            }

            // 查询围栏监控对象状态回调信息
            @Override
            public void onMonitoredStatusCallback(MonitoredStatusResponse response) {
                System.out.println("onMonitoredStatusCallback : " + response.toString());
                ToastUtils.showShort("onMonitoredStatusCallback : " + response.toString());
            }

            // 查询围栏监控对象状态回调信息
            @Override
            public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response) {
                System.out.println("onMonitoredStatusByLocationCallback : " + response.toString());
                ToastUtils.showShort("onMonitoredStatusByLocationCallback : " + response.toString());
                // A status other than 0 or an empty result only toasts; otherwise each returned
                // entry is checked.
                if (response.getStatus() == 0) {
                    if (response.getSize() >= 1) {
                        List<MonitoredStatusInfo> monitoredStatusInfoList = response.getMonitoredStatusInfos();
                        // Every entry reporting "in" sets isInFence and posts a status change, so
                        // two matching fences trigger two posts; "unknown" only toasts.
                        for (MonitoredStatusInfo monitoredStatusInfo : monitoredStatusInfoList) {
                            if (monitoredStatusInfo.getMonitoredStatus() == MonitoredStatus.in) {
                                isInFence = true;
                                summitStatusChange();
                                ToastUtils.showShort("云围栏检测对象在围栏内");
                            } else if (monitoredStatusInfo.getMonitoredStatus() == MonitoredStatus.unknown) {
                                ToastUtils.showShort("无法获取当前位置");
                            }
                        }
                        if (!isInFence) {
                            ToastUtils.showShort("当前位置不在围栏内");
                        }
                    } else {
                        ToastUtils.showShort("获取监控对象为空");
                    }
                } else {
                    ToastUtils.showShort("围栏内获取信息失败");
                }
            }

            // 查询历史报警回调信息
            @Override
            public void onHistoryAlarmCallback(HistoryAlarmResponse response) {
                System.out.println("onHistoryAlarmCallback : " + response.toString());
                ToastUtils.showShort("onHistoryAlarmCallback : " + response.toString());
            }

            // 查询围栏列表回调信息
            @Override
            public void onFenceListCallback(FenceListResponse response) {
                System.out.println("onFenceListCallback : " + response.toString());
                ToastUtils.showShort("onFenceListCallback : " + response.toString());
            }

        };
    }

    /**
     * 当前位置在围栏内时，实时修改运单状态
     */
    private void summitStatusChange() {
        try {
            // Posts the current waybill number to the status endpoint after a location check finds
            // the vehicle inside a check-in fence.
            client.setTimeout(45000);
            url = HttpConstant.getInstance().getAppSvrAddr() + "v2/transports/status/id";
            jo = new JSONObject();
            jo.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            jo.put("trans_number", trans_number);
            se = new StringEntity(jo.toString(), "UTF-8");
            se.setContentType("application/json");
            client.post(getActivity(), url, se, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        Log.e("CHANGE STATUS SUCCESS", response.toString());
                        SimpleResponse response1 = JSON.parseObject(response.toString(), SimpleResponse.class);
                        if (!CallApiUtils.interceptResponse(response1.code, response1.errmsg)) {
                            return;
                        }
                        // Code "1000" auto-refreshes the screen, which reloads the waybill; "1302"
                        // is passed over silently, and any other code shows errmsg.
                        if (response1.code.equals("1000")) {
                            ptr_main.autoRefresh();
                        } else if (!response1.code.equals("1302")) {
                            ToastUtils.showShort(response1.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    ToastUtils.showShort("网络连接失败，请检查网络");
                    super.onFailure(e, s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOnTraceListener() {
        // Handles trace-service callbacks: start results become log rows and the isTraceStart
        // flag, and fence alarm pushes become server reports through triggerToServer.
        traceListener = new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int status, String message) {
                Log.e("xiong", " onBindServiceCallback --errorCode:" + status + "message:" + message);
            }

            @Override
            public void onStartTraceCallback(int errorNo, String message) {
                Log.e("xiong", " onStartTraceCallback --errorCode:" + errorNo + "message:" + message);
                // Each of these five start codes writes its own log type; any other code writes no
                // row.
                if (10005 == errorNo) {
                    saveLogToLocal("1_2_1");
                } else if (10001 == errorNo) {
                    saveLogToLocal("1_2_2");
                } else if (10000 == errorNo) {
                    saveLogToLocal("1_2_3");
                } else if (10002 == errorNo) {
                    saveLogToLocal("1_2_4");
                } else if (10007 == errorNo) {
                    saveLogToLocal("1_2_5");
                }
                Log.e(TAG, "开启轨迹服务回调接口消息 [消息编码 : " + errorNo + "，消息内容 : " + message + "]");
                // Only codes 0, 10006, 10008 and 10009 mark tracing as started; other codes leave
                // the flag as it was.
                if (errorNo == 0) {
                    isTraceStart = true;
                } else if (10006 == errorNo) {
                    isTraceStart = true;
                } else if (10008 == errorNo) {
                    isTraceStart = true;
                } else if (10009 == errorNo) {
                    isTraceStart = true;
                }
            }

            @Override
            public void onStopTraceCallback(int i, String s) {
                ToastUtils.showShort("停止轨迹服务回调接口消息 [消息编码 : " + i + "，消息内容 : " + s + "]");
            }

            @Override
            public void onStartGatherCallback(int i, String s) {
                Log.e("xiong", " onStartGatherCallback --errorCode:" + i + "message:" + s);
            }

            @Override
            public void onStopGatherCallback(int i, String s) {
                Log.e("xiong", " onStopGatherCallback --errorCode:" + i + "message:" + s);
            }

            @Override
            public void onPushCallback(byte messageType, PushMessage pushMessage) {
                Log.e("xiong", " onPushCallback --errorCode:" + messageType + "message:" + pushMessage);
                Log.e("PushMsg = ", "轨迹服务推送消息 [消息类型 : " + messageType + "，消息内容 : " + pushMessage + "]");
                // action is "1" for enter and "2" for exit; a null monitored action only toasts
                // and the trigger is still reported with an empty action.
                String action = "";
                // Pushes without fence alarm info, such as other message types, end here.
                if (pushMessage == null || pushMessage.getFenceAlarmPushInfo() == null) {
                    return;
                }
                if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() != null) {
                    if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() == MonitoredAction.enter) {
                        // 进入围栏
                        action = "1";
                    } else if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() == MonitoredAction.exit) {
                        // 离开围栏
                        action = "2";
                    }
                } else {
                    ToastUtils.showShort("Action为null");
                }

                if (pushMessage.getFenceAlarmPushInfo().getCurrentPoint() != null) {
                    // Holds the lock on the FragUnderWay05 class object, so pushes handled here
                    // and code locking the same object run one at a time.
                    synchronized (FragUnderWay05.class) {
                        // 只处理围栏名前缀与当前运单号一致的触发
                        String responseId = pushMessage.getFenceAlarmPushInfo().getFenceName().split("_")[0];
                        // Only fences whose name prefix before the first "_" equals the cached
                        // TRANS_NUMBER are handled: with "X" cached, "X_start" passes and
                        // "Y_start" is ignored; once TRANS_NUMBER is cleared, no push matches.
                        if (responseId.equals(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()))) {
                            saveLogToNative("messageType=" + messageType + "message=" + pushMessage + ";\n");
                            ToastUtils.showShort("收到有效围栏触发:" + pushMessage.getFenceAlarmPushInfo().getFenceId());
                            // messageType 3 is reported as trigger type "0" (online) and 4 as "1"
                            // (offline); other types are only logged.
                            if (messageType == 3) {
                                saveLogToNative("收到网络围栏触发id=" + pushMessage.getFenceAlarmPushInfo().getFenceId() + ",name=" + pushMessage.getFenceAlarmPushInfo().getFenceName() + ",action=" + action + ",time=" + pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + ";\n");
                                // Arguments are fence id, name, action, location time, trigger
                                // type, then current latitude and longitude and previous latitude
                                // and longitude, each scaled by a million as text.
                                triggerToServer(pushMessage.getFenceAlarmPushInfo().getFenceId() + "", pushMessage.getFenceAlarmPushInfo().getFenceName(), action, pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + "", "0", pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLatitude() * 1e6 + "", pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLongitude() * 1e6 + "", pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLatitude() * 1e6 + "", pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLongitude() * 1e6 + "");
                                saveLogToLocal("1_3_1");
                            } else if (messageType == 4) {
                                saveLogToNative("收到离线围栏触发id=" + pushMessage.getFenceAlarmPushInfo().getFenceId() + ",name=" + pushMessage.getFenceAlarmPushInfo().getFenceName() + ",action=" + action + ",time=" + pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + ";\n");
                                triggerToServer(pushMessage.getFenceAlarmPushInfo().getFenceId() + "", pushMessage.getFenceAlarmPushInfo().getFenceName(), action, pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime() + "", "1", pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLatitude() * 1e6 + "", pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLongitude() * 1e6 + "", pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLatitude() * 1e6 + "", pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLongitude() * 1e6 + "");
                                // The extra "1_3_4" row for offline triggers is written only when
                                // the cached org type is "A".
                                if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_TYPE.toString())) && mCache.getAsString(UniqueKey.ORG_TYPE.toString()).equals("A")) {
                                    saveLogToLocal("1_3_4");
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort("currentPoint 为null");
                }
            }
        };
    }

    /**
     * Appends free text with a timestamp to the NativeLog table; failures are swallowed so a push
     * is still reported.
     */
    private void saveLogToNative(String text) {
        try {
            Connector.getDatabase();
            String time = sdf.format(new java.util.Date());
            NativeLog logBean = new NativeLog();
            logBean.setLog(text);
            logBean.setTime(time);
            logBean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-time dialog asking for a high-accuracy location mode, with the wording chosen by
     * device brand for three brand groups and a generic text otherwise.
     */
    private void checkGpsPrecesion() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        String titleAndContent = "";
        if (Build.BRAND.equals("Xiaomi")) {
            titleAndContent = "为了获取更准确的运输信息，请确认定位模式为高精确度";
        } else if (Build.BRAND.equals("HONOR") || Build.BRAND.equals("HUAWEI")) {
            titleAndContent = "为了获取更准确的运输信息，请确认定位模式为GPS、WLAN和移动网络";
        } else if (Build.BRAND.equals("OPPO")) {
            titleAndContent = "为了获取更准确的运输信息，请确认定位模式为准确度高";
        } else {
            titleAndContent = "为了获取更准确的运输信息，请同时打开GPS定位和网络定位并选择最准确的定位模式";
        }

        // The next button closes the dialog and opens location settings; the close button only
        // closes it.
        dialog = builder.cancelTouchout(true).view(R.layout.layout_custom_normal).heightDimenRes(R.dimen.dialog_height_normal).widthDimenRes(R.dimen.dialog_width).showClose(true).titleAndContent("请选择高精度定位模式", titleAndContent).style(R.style.Dialog).addViewOnclick(R.id.tv_next, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                gotoSetting();
            }
        }).addCloseOnclick(R.id.iv_close, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).build();
        dialog.show();
        // Written right after showing, so getMainViewInfo will not show the dialog again however
        // it is closed.
        mCache.put(UniqueKey.FIRST_PRECETION_TIP.toString(), "FIRST_PRECETION_TIP");
    }

    /**
     * Opens location settings in a new task; if no activity handles that screen, it falls back to
     * the general settings screen, and a second failure is ignored.
     */
    private void gotoSetting() {
        Intent intent = new Intent();// 跳到手机GPS设置界面
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);// 跳到手机系统设置界面
            try {
                startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Reads the user's current waybill summary and caches the waybill number, plate, org name, org
     * type and trans type for other code.
     */
    public void getWaybillStatus() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(getContext(), "v2/transports/status/id", params, false, false, true, new ApiCaller.AHandler(getContext(), true, null, null) {
            @Override
            protected void onOk(String data) {
                super.onOk(data);
                Log.e(TAG + " WaybillStatus=", data);
                try {
                    WaybillStatusResponse response = JSON.parseObject(data, WaybillStatusResponse.class);
                    if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                        return;
                    }
                    switch (response.code) {
                        case "1000":

                            // A count of "" or "0" clears TRANS_NUMBER, "1" stores the returned
                            // number, and any other count such as "2" leaves the cached number
                            // unchanged.
                            if (TextUtils.isEmpty(response.data.count) || response.data.count.equals("0")) {
                                mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                            }
                            // A null count skips this branch, and the plate and org values below
                            // are still written.
                            if ("1".equals(response.data.count)) {
                                mCache.put(UniqueKey.TRANS_NUMBER.toString(), response.data.trans_number);
                            }

                            mCache.put(UniqueKey.PLATE.toString(), TextUtils.isEmpty(response.data.plate) ? "" : response.data.plate);
                            mCache.put(UniqueKey.ORG_NAME.toString(), TextUtils.isEmpty(response.data.org_name) ? "" : response.data.org_name);
                            mCache.put(UniqueKey.ORG_TYPE.toString(), TextUtils.isEmpty(response.data.org_type) ? "" : response.data.org_type);
                            mCache.put(UniqueKey.TRANS_TYPE.toString(), TextUtils.isEmpty(response.data.trans_type) ? "" : response.data.trans_type);

                            // An empty org type only toasts and returns; the values above are
                            // already cached by then.
                            if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_TYPE.toString()))) {
                                ToastUtils.showShort("org_type is null");
                                return;
                            }
                            break;
                        default:
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {

                                @Override
                                public void setClick(DialogFragment dialog, boolean isConfirm) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Undoes the registrations made in initView; tracing and fences stay under app's control and
     * are not stopped here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(EventType event) {
        Log.e("xiong", "Event Received:" + event.getMsg() + event.getSwitch_type());
        try {
            if (!TextUtils.isEmpty(event.getSwitch_type()) && event.getSwitch_type().equals(EventType.WAYBILL_REFRESH)) {
                checkIsBind();
                getMainViewInfo();
            }
            if (!TextUtils.isEmpty(event.getMsg())) {
                if (event.getMsg().equals("BIND_VEHICLE_SUCCESS")) {
                    bind_vehicle_success = true;
                    Log.e("chris", "bind_vehicle_success true");
                } else if (event.getMsg().equals("UNBIND_VEHICLE_SUCCESS")) {
                    bind_vehicle_success = false;
                    Log.e("chris", "bind_vehicle_success false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        // Listens for connectivity broadcasts on the host activity; nothing is registered if the
        // fragment has no activity yet.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new ConnectionChangeReceiver();
        if (getActivity() != null) {
            getActivity().registerReceiver(mConnectionReceiver, filter);
        }

    }

    private void unregisterReceiver() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mConnectionReceiver);
        }
    }

    /**
     * Updates the network banner on each connectivity change and rechecks the binding when a
     * network is back.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Offline means both mobile and Wi-Fi report not connected; if either lookup
                // returns null, the exception is caught and the banner is left as it was.
                if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                    //发送网络中断埋点
                    saveLogToLocal("1_1_7");
                    iv_net.setImageResource(R.mipmap.ic_no_network);
                    tv_net.setText("当前网络异常，请检查网络连接。");
                } else {
                    iv_net.setImageResource(R.mipmap.ic_network);
                    tv_net.setText("当前网络良好，请小心驾驶。");
                    // Reconnection reloads only the binding; the waybill is reloaded by the next
                    // refresh, resume or event.
                    checkIsBind();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Event(value = {R.id.rl_waybill_view, R.id.tv_exception, R.id.tv_bind, R.id.tv_vehicle, R.id.tv_create})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind:
                intent = new Intent(getContext(), ScanBindVehicleActivity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_MAIN");
                startActivity(intent);
                // Each tap on the bind prompt or the vehicle plate also records an analytics
                // event; the plate event carries a name attribute.
                MobclickAgent.onEvent(getContext(), "enter_qr_code");
                break;
            case R.id.tv_vehicle:
                HashMap<String, String> map = new HashMap<>();
                map.put("name", "rela_bind");
                MobclickAgent.onEvent(getContext(), "rela_bind", map);
                // The plate opens the bound-vehicle view only while isBind is true; otherwise the
                // tap does nothing beyond the analytics event.
                if (isBind) {
                    intent = new Intent(getContext(), ViewBindVehicleActivity.class);
                    intent.putExtra(UniqueKey.BIND.toString(), "FROM_VIEW");
                    intent.putExtra("from", "FROM_MAIN");
                    startActivity(intent);
                }
                break;
            case R.id.rl_waybill_view:
                // Clicks closer than 1000 ms to the last accepted one are dropped: accepted at
                // 5000 ms, a click at 5600 is ignored and one at 6100 passes, since lastClickTime
                // moves only on accepted clicks.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = currentTime;
                // A-type waybills open the A detail screen; any other type, including an empty one
                // before loading, goes to the B-line detail screen.
                if (trans_type.equals("A")){
                    intent = new Intent(getContext(), WaybillDetailV04.class);
                    intent.putExtra("TRANS_NO", trans_number);
                    startActivity(intent);
                }else{
                    JumpUtils.goToBLineWayBillDetailActivity(getContext(), trans_number);
                }
                break;
            case R.id.tv_exception:
                startActivity(new Intent(getContext(), ExceptionActivity02.class));
                break;
            case R.id.tv_create:
                startActivity(new Intent(getActivity(), CreateWaybillActivity.class));
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_main;
    }
}
