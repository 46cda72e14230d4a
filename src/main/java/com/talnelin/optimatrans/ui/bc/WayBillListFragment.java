/*
 * Shows a paged, pull-to-refresh list of waybills of one type (on-way or complete) and, for the
 * on-way type, drives location tracing and geofence reporting. A page is loaded lazily only once
 * the view is built and the pager has made the fragment visible. Each page request goes through
 * loadData, and setData fills the adapter and advances page_index. Refresh, load-more, the manual
 * start/arrive events and a delayed server reply all reload through loadData. When page 1 of the
 * on-way list arrives, the first waybill's trans number is cached and tracing starts, or an empty
 * list clears it and stops tracing. Fence pushes whose name prefix matches that cached number are
 * posted to the server by triggerToServer.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.BillListAdapter;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.BillListBean;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.NativeLog;
import com.talnelin.optimatrans.bean.OfflineFenceUploadBean;
import com.talnelin.optimatrans.bean.SimpleResponse2;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v05.FragUnderWay05;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.tablemanager.Connector;

public class WayBillListFragment extends BaseFragment {

    /**
     * Selects which list is requested and how the adapter renders it; compared against ONWAY and
     * COMPLETE. Set by newInstance, then read again from the arguments in onCreate.
     */
    private int billType = 1;
    private RecyclerView recyclerView;
    private ImageView gifView;
    private SmartRefreshLayout refreshLayout;
    private BillListAdapter adapter;
    public static int ONWAY = 1, COMPLETE = 2;
    /**
     * Next page to request. Refresh paths reset it to 1, loadData assigns it, and setData
     * increments it after each delivered page.
     */
    private int page_index = 1;
    private View emptyView;
    /**
     * isPrepared, isVisible and hasLoaded together gate lazyLoad: view built, shown in the pager,
     * and first load not yet done.
     */
    public boolean isPrepared;
    protected boolean isVisible;
    public boolean hasLoaded = false;
    /**
     * Static, so all instances share one listener; each onCreate replaces it with one bound to the
     * newest fragment.
     */
    public static OnTraceListener traceListener;
    /**
     * Only ever set to true in this class, when the start callback reports one of the codes
     * checked there.
     */
    public boolean isTraceStart = false;
    /**
     * Kept as a field so the dialog's own click handlers can dismiss it.
     */
    private CustomDialog dialog = null;
    /**
     * Generation counter bumped by every start and stop, so a delayed cache clear from
     * onStopGatherLocation only runs if nothing else started or stopped during its wait.
     */
    private int stopSeq = 0;

    /**
     * Builds the listener that is handed to the application's startTrace, startGather and
     * stopTrace calls. Most callbacks only log; the push callback does the fence work.
     */
    private void initOnTraceListener() {
        traceListener = new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int i, String s) {
                Log.e("xiong", " onBindServiceCallback --errorCode:" + i + "message:" + s);
            }

            @Override
            public void onStartTraceCallback(int i, String s) {
                Log.e("xiong", " onStartTraceCallback --errorCode:" + i + "message:" + s);
                // Each of these start codes is written to the local log under its own fixed key;
                // any other code is only logged.
                if (10005 == i) {
                    saveLogToLocal("1_2_1");
                } else if (10001 == i) {
                    saveLogToLocal("1_2_2");
                } else if (10000 == i) {
                    saveLogToLocal("1_2_3");
                } else if (10002 == i) {
                    saveLogToLocal("1_2_4");
                } else if (10007 == i) {
                    saveLogToLocal("1_2_5");
                }
                Log.e(TAG, "开启轨迹服务回调接口消息 [消息编码 : " + i + "，消息内容 : " + s + "]");
                // Any of these four codes counts as a started trace.
                if (0 == i || 10006 == i || 10008 == i || 10009 == i) {
                    isTraceStart = true;
                }
            }

            @Override
            public void onStopTraceCallback(int i, String s) {
                toast("停止轨迹服务回调接口消息 [消息编码 : " + i + "，消息内容 : " + s + "]");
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
            public void onPushCallback(byte b, PushMessage pushMessage) {
                Log.e("xiong", " onPushCallback --errorCode:" + b + "message:" + pushMessage);
                Log.e("PushMsg = ", "轨迹服务推送消息 [消息类型 : " + b + "，消息内容 : " + pushMessage + "]");
                // Pushes without fence alarm info are ignored entirely.
                if (pushMessage.getFenceAlarmPushInfo() == null) {
                    return;
                }
                // Becomes "1" for enter and "2" for exit; it stays empty when the monitored action
                // is null or neither value.
                String action = "";
                if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() != null) {
                    if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() == MonitoredAction.enter) {
                        action = "1";
                    } else if (pushMessage.getFenceAlarmPushInfo().getMonitoredAction() == MonitoredAction.exit) {
                        action = "2";
                    }
                } else {
                    toast("Action为null");
                }
                if (pushMessage.getFenceAlarmPushInfo().getCurrentPoint() != null) {
                    // Locks on the FragUnderWay05 class object, so this block runs one at a time
                    // with any other code holding that same lock.
                    synchronized (FragUnderWay05.class) {
                        // Only the text before the first underscore is compared. For example, the
                        // fence name "T123_A" gives "T123", which matches a cached trans number of
                        // "T123"; fences of other waybills are dropped.
                        String fenceName = pushMessage.getFenceAlarmPushInfo().getFenceName().split("_")[0];
                        if(fenceName.equals(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()))){
                            saveLogToNative("messageType="+b+"message="+pushMessage+";\n");
                            toast("收到有效围栏触发:"+pushMessage.getFenceAlarmPushInfo().getFenceId());
                            // Only message type 3 is reported to the server; other types that
                            // match are just logged and toasted.
                            if (b == 3) {
                                saveLogToNative("收到网络围栏触发id=" + pushMessage.getFenceAlarmPushInfo().getFenceId()+",name="+pushMessage.getFenceAlarmPushInfo().getFenceName()+",action="+action+",time="+pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime()+";\n");
                                // Coordinates are scaled by 1e6 and turned into text with Java's
                                // double formatting. For example, a latitude of 30.5 is sent as
                                // "3.05E7". The "0" marks the trigger as a network one.
                                triggerToServer(pushMessage.getFenceAlarmPushInfo().getFenceId()+"",
                                        pushMessage.getFenceAlarmPushInfo().getFenceName(),
                                        action,
                                        pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocTime()+"",
                                        "0",
                                        pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLatitude() * 1e6 + "",
                                        pushMessage.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLongitude() * 1e6 + "",
                                        pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLatitude() * 1e6 + "",
                                        pushMessage.getFenceAlarmPushInfo().getPrePoint().getLocation().getLongitude() * 1e6 + "");
                                saveLogToLocal("1_3_1");
                            }
                        }
                    }
                } else {
                    toast("currentPoint 为null");
                }
            }
        };
    }

    /**
     * Stores the message with a timestamp from the inherited formatter as a NativeLog row.
     * Connector.getDatabase is called first so the LitePal database exists before save; any
     * exception is printed and swallowed.
     */
    private void saveLogToNative(String message) {
        try {
            Connector.getDatabase();
            String time = sdf.format(new Date());
            NativeLog nativeLog = new NativeLog();
            nativeLog.setLog(message);
            nativeLog.setTime(time);
            nativeLog.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the parsed reply of the latest fence upload; every upload callback overwrites it.
     */
    SimpleResponse2 response2;

    /**
     * 触发围栏渠道到服务器
     *
     * @param fenceId        围栏ID
     * @param fenceName      围栏name
     * @param fenceType      围栏进入或离开:1进，2出
     * @param fence_time     围栏触发的时间
     * @param comt_type      触发类型 0网络，1离线
     * @param currentLat     当前纬度
     * @param currentLon     当前经度
     * @param preLat         之前纬度
     * @param preLon         之前经度
     */
    public void triggerToServer(final String fenceId,
                                final String fenceName,
                                final String fenceType,
                                final String fence_time,
                                final String comt_type,
                                final String currentLat,
                                final String currentLon,
                                final String preLat,
                                final String preLon
    ) {
        // Builds a JSON body from the cached token and the nine values, then posts it
        // asynchronously with a 45 second timeout. Code "1000" only toasts. Code "1005" reloads
        // page 1 after five seconds. Any other code, or a network failure, logs locally and hands
        // the values to saveOfflineFenceToLocal. Exceptions while building the request are printed
        // and dropped.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(45000);
            String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/fences/id";
            JSONObject map = new JSONObject();
            map.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            map.put("fence_id", fenceId);
            map.put("fence_name", fenceName);
            map.put("trigger_time", fence_time);
            map.put("action", fenceType);
            map.put("trigger_type", comt_type); //0=网络，1=离线
            map.put("alarm_lon", currentLon);
            map.put("alarm_lat", currentLat);
            map.put("pre_lon", preLon);
            map.put("pre_lat", preLat);
            // Any trigger type other than "0" is announced as offline.
            if (comt_type.equals("0")) {
                toast("上报在线围栏！");
            } else {
                toast("上报离线围栏！");
            }
            // The body is sent as UTF-8 with a JSON content type, matching the content type given
            // to post.
            StringEntity entity = new StringEntity(map.toString(), "UTF-8");
            entity.setContentType("application/json");
            client.post(getActivity(), url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(final org.json.JSONObject response) {
                    saveLogToLocal("1_3_2");
                    try {
                        Log.e("FENCE_TRIGGER_SUCCESS", response.toString());
                        response2 = JSON.parseObject(response.toString(), SimpleResponse2.class);
                        // When interceptResponse returns false, the reply is not handled any
                        // further here.
                        if (!CallApiUtils.interceptResponse(response2.code, response2.errmsg))
                            return;
                        if (response2.code.equals("1000")) {
                            toast("上报围栏成功但不刷新！");
                        } else if (response2.code.equals("1005")) {
                            // The reload runs five seconds later on this Handler's looper.
                            // page_index is reset inside run, so a load-more that happens in
                            // between cannot make it fetch a later page.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    page_index = 1;
                                    Log.e("xiong", "服务器返回1005，五秒后刷新列表:" + billType);
                                    loadData(page_index);
                                    toast("上报围栏成功并开始刷新界面！");
                                }
                            }, 5000);
                        } else {
                            saveLogToLocal("1_3_3");
                            saveOfflineFenceToLocal(fenceId, fenceName, fenceType, fence_time, comt_type, currentLat, currentLon, preLat, preLon);
                            toast("上报围栏失败：" + response2.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when handling throws, because that catch is inside this method.
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String responseString) {
                    saveLogToLocal("1_3_3");
                    saveOfflineFenceToLocal(fenceId, fenceName, fenceType, fence_time, comt_type, currentLat, currentLon, preLat, preLon);
                    toast("上报围栏失败：网络连接失败，请检查网络");
                    super.onFailure(error, responseString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param fenceId        围栏ID
     * @param fenceName      围栏name
     * @param fenceType      围栏进入或离开:1进，2出
     * @param fence_time     围栏触发的时间
     * @param comt_type      触发类型 0网络，1离线
     * @param currentLat     当前纬度
     * @param currentLon     当前经度
     * @param preLat         之前纬度
     * @param preLon         之前经度
     */
    private void saveOfflineFenceToLocal(String fenceId,
                                         String fenceName,
                                         String fenceType,
                                         String fence_time,
                                         String comt_type,
                                         String currentLat,
                                         String currentLon,
                                         String preLat,
                                         String preLon) {
        // Only records with trigger type "1" are written; a call with "0" stores nothing.
        if (comt_type.equals("1")) {
            try {
                // Makes sure the LitePal database is open before the bean is saved.
                Connector.getDatabase();
                OfflineFenceUploadBean bean = new OfflineFenceUploadBean();
                bean.setFenceId(fenceId);
                bean.setFenceName(fenceName);
                bean.setFenceType(fenceType);
                bean.setFenceTime(fence_time);
                bean.setComtType(comt_type);
                bean.setCurrentLat(currentLat);
                bean.setCurrentLon(currentLon);
                bean.setPreLat(preLat);
                bean.setPreLon(preLon);
                bean.save();
            } catch (Exception e) {
                toast("存储离线围栏数据库失败");
                e.printStackTrace();
            }
        }
    }


    /**
     * billType is set on the instance and also put into arguments, so a fragment recreated by the
     * system keeps its type.
     */
    public static WayBillListFragment newInstance(int bType) {
        WayBillListFragment fragment = new WayBillListFragment();
        fragment.billType = bType;
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putInt("billType", bType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_bill_list;
    }

    @Override
    protected void initView(View view) {
        // Wires the list, the pull-to-refresh header animation and the click and paging listeners,
        // then starts the lazy load.
        recyclerView = view.findViewById(R.id.recycleView);
        gifView = view.findViewById(R.id.gifImageView);
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyView = view.findViewById(R.id.emptyLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; setData fills it once the first page arrives.
        adapter = new BillListAdapter(null, billType);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    if (getContext() != null) {
                        // The row's trans number selects which waybill detail screen opens;
                        // errors, such as a bad position, are only printed.
                        BillListBean.BillListItem item = (BillListBean.BillListItem) adapter.getItem(position);
                        JumpUtils.goToBLineWayBillDetailActivity(getContext(), item.getTrans_number());
                        MobclickAgent.onEvent(getContext(), "enter_bc_waybill_details");
                        saveLogToLocal("1_1_13");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the manual start area are handled; they pass the trans number and
                // plate on.
                if (view.getId() == R.id.manualStartLayout) {
                    BillListBean.BillListItem item = (BillListBean.BillListItem) adapter.getItem(position);
                    JumpUtils.goToManualStartCarActivity(getContext(), item.getTrans_number(), item.getPlate());
                }

            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.e("xiong", "加载更多:" + billType);
                // Uses page_index as setData left it, so after page 1 has loaded this asks for
                // page 2.
                loadData(page_index);
            }
        }, recyclerView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts from the first page.
                page_index = 1;
                Log.e("xiong", "下拉刷新:" + billType);
                loadData(page_index);
            }
        });
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // The GIF height follows the drag offset until it reaches the header height. For
                // example, with a 200px header an offset of 120 makes the GIF 120px tall, while an
                // offset of 250 leaves it at its last size.
                if (offset >= headerHeight)//释放刷新完成
                {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                layoutParams.height = offset;
                gifView.setLayoutParams(layoutParams);
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
        // Called last so the flags are set only after every view and listener exists.
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; the application object is what starts and stops tracing.
        app = (CamelApplication) getActivity().getApplicationContext();
        if (getArguments() != null) {
            // Restores the type after system recreation, falling back to the value already set.
            billType = getArguments().getInt("billType", billType);
        }
        // Builds a fresh listener on each creation, replacing the shared static one.
        initOnTraceListener();
        // Registration happens in onCreate and unregistration in onDestroy, so they stay
        // balanced when the view is recreated while the fragment lives on.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(EventType event) {
        // Runs on the main thread. Only the manual arrive and manual start events reload page 1;
        // all other events are ignored.
        if (event != null && event.getSwitch_type() != null) {
            if (event.getSwitch_type().equals(EventType.MANUAL_ARRIVE_CAR) || event.getSwitch_type().equals(EventType.MANUAL_START_CAR)) {
                page_index = 1;
                Log.e("xiong","onReceiveRefresh:"+billType);
                loadData(page_index);
            }
        }

    }


    private void addDiviverItemDecoration() {
        // Draws the custom divider drawable between vertical rows.
        DividerItemDecoration decoItem = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoItem.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_divider_bill_frag));
        recyclerView.addItemDecoration(decoItem);
    }


    public void initData() {
        // Marks the view as built; a load still waits until the fragment is visible.
        isPrepared = true;
        lazyLoad();
    }

    protected void lazyLoad() {
        // Loads at most once per view lifetime. For example, a pager page built while hidden sets
        // isPrepared here and returns; the later setUserVisibleHint(true) then performs the load.
        if (!isPrepared || !isVisible || hasLoaded) {
            return;
        }
        page_index = 1;
        Log.e("xiong","lazyLoad:"+billType);
        loadData(page_index);
        // Set right after the request is sent, not when it answers, so a second visibility change
        // cannot start a duplicate first load.
        hasLoaded = true;
    }

    public void loadData(final int page_index) {
        // The parameter shadows the field; the field is updated so setData and the paging
        // listeners see this page.
        this.page_index = page_index;
        Log.e("xiong","loadData->"+billType+":page->"+page_index);
        CallApiUtils.requestBillList(getContext(), billType, page_index, 2, new ApiCallBack() {
            @Override
            public void onSuccess(Object t) {
                // Inside this callback page_index means the final parameter captured at request
                // time, not the field that setData has just advanced. That lets the page 1 check
                // below work after setData.
                BillListBean b = (BillListBean) t;
                Log.e("xiong", "billType->" + billType);
                setData(b.getData());
                // Only page 1 of the on-way list drives tracing. The first row's trans_number
                // becomes the cached value that fence pushes are matched against; an empty list
                // clears it and stops the trace.
                if (billType == ONWAY && page_index == 1) {
                    // Only page 1 of the on-way list drives tracing: the first row's trans number
                    // becomes the value fence pushes are matched against, and an empty list clears
                    // it and stops tracing.
                    if (b.getData().size() > 0) {
                        mCache.put(UniqueKey.TRANS_NUMBER.toString(), b.getData().get(0).getTrans_number());
                        onStartGatherLocation();
                    } else {
                        mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                        onStopGatherLocation();
                    }
                }

            }

            @Override
            public void onFailed(String msg) {
                // A failed request stops tracing and ends the refresh animation; the list keeps
                // what it already showed.
                onStopGatherLocation();
                refreshLayout.finishRefresh();
            }
        });
    }


    /**
     * Shows the precision dialog only while its cache flag is empty; the dialog then sets that
     * flag. Bumping stopSeq cancels any pending delayed clear, so the trans number just cached
     * survives. Gathering starts one second after the trace start request.
     */
    private void onStartGatherLocation() {
        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.FIRST_PRECETION_TIP.toString()))) {
            checkGpsPrecesion();
        }
        Log.e(TAG, "OPEN 鹰眼SERVICE");
        stopSeq++;
        if (app != null) {
            app.startTrace(traceListener);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    app.startGather(traceListener);
                }
            }, 1 * 1000);
        }
    }

    private void onStopGatherLocation() {
        // For example, a stop at t=0 schedules a clear with seq 5, and a start at t=2 moves
        // stopSeq to 6. At t=5 the values differ, so the cached number stays.
        final int seq = ++stopSeq;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (seq == stopSeq) {
                    mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                }
            }
        }, 5000);
        if (app != null) {
            // The trace is stopped at once; only the clearing of the cached number is delayed.
            app.stopTrace(traceListener);
        }
    }

    private void checkGpsPrecesion() {
        String tip = "";
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        // The tip text is chosen by the device brand string, with a general tip for any other
        // brand.
        if (Build.BRAND.equals("Xiaomi")) {
            tip = "为了获取更准确的运输信息，请确认定位模式为高精确度";
        } else if (Build.BRAND.equals("HONOR") || Build.BRAND.equals("HUAWEI")) {
            tip = "为了获取更准确的运输信息，请确认定位模式为GPS、WLAN和移动网络";
        } else if (Build.BRAND.equals("OPPO")) {
            tip = "为了获取更准确的运输信息，请确认定位模式为准确度高";
        } else {
            tip = "为了获取更准确的运输信息，请同时打开GPS定位和网络定位并选择最准确的定位模式";
        }
        // The next button dismisses the dialog and opens the location settings; the close button
        // only dismisses it.
        dialog = builder.cancelTouchout(true).view(R.layout.layout_custom_normal).heightDimenRes(R.dimen.dialog_height_normal)
                .widthDimenRes(R.dimen.dialog_width)
                .showClose(true).titleAndContent("请选择高精度定位模式", tip)
                .style(R.style.Dialog).addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        gotoSetting();
                    }
                }).addCloseOnclick(R.id.iv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .build();
        dialog.show();
        // Written right after show, so the dialog counts as seen even if the user closes it
        // without acting.
        mCache.put(UniqueKey.FIRST_PRECETION_TIP.toString(), "FIRST_PRECETION_TIP");
    }

    private void gotoSetting() {
        // The NEW_TASK flag is set on the settings intent before it is started.
        Intent intent = new Intent();
        intent.setAction(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no activity handles the location settings action, the general settings screen is
            // tried; a second failure is ignored.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            // Location settings not found: fall back to the general settings.
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void setData(List list) {
        // On page 1 an empty result shows the empty layout and hides the list, while a non-empty
        // result replaces the adapter data. Later pages only append non-empty results.
        if (page_index == 1) {
            if (list.size() == 0) {
                ViewUtils.showEmtpyLayout(emptyView, true, ViewUtils.EmptyLayoutType.MY_WAYBILL);
                recyclerView.setVisibility(View.GONE);
            } else {
                ViewUtils.showEmtpyLayout(emptyView, false, ViewUtils.EmptyLayoutType.MY_WAYBILL);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(list);
            }
        } else {
            if (list.size() > 0) {
                adapter.addData(list);
            }
        }
        // Fewer than 10 rows ends paging. For example, page 1 with 7 rows calls loadMoreEnd(true),
        // page 3 with 7 rows calls loadMoreEnd(false), and 10 rows call loadMoreComplete so the
        // next scroll asks for another page.
        if (list.size() < 10) {
            if (page_index == 1) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreEnd(false);
            }
        } else {
            adapter.loadMoreComplete();
        }
        refreshLayout.finishRefresh();
        // Advanced after every delivered page, so the next load-more requests the page after this
        // one.
        page_index++;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Viewpager 切换页面时调用的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists; lazyLoad's isPrepared check covers that
        // case.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes a rebuilt view load its first page again once visible.
        isPrepared = false;
        hasLoaded = false;
    }

    protected void onVisible() {
        // Becoming visible is the other trigger for lazyLoad, besides initData.
        lazyLoad();
    }

    protected void onInvisible() {
    }

}
