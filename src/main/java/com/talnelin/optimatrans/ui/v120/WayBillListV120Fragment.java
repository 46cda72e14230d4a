/*
 * Shows a paged, pull-to-refresh list of waybills for one type and status, and also handles
 * geofence alarm pushes from the trace SDK. Pages come from CallApiUtils.requestBillListV120 into
 * setData, which advances page_index so the adapter's load-more asks for the following page. A
 * lazy-load guard built from isPrepared, isVisible and hasLoaded starts the first load only once
 * the view exists and the page is visible. Each successful load caches the first waybill number,
 * and the static traceListener compares fence names against that value before reporting a trigger
 * through triggerToServer. Failed reports can be kept in the local database, and EventBus events
 * of two switch types reload the first page.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import com.talnelin.optimatrans.adapter.BillListAdapterV120;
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
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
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

public class WayBillListV120Fragment extends BaseFragment {
    private RecyclerView recyclerView;
    public static final int  ONWAY=1;
    public static final int  COMPLETE=2;
    private BillListAdapterV120 adapter;
    /**
     * Checked in loadData to decide whether the first waybill number of each loaded page is
     * written to the cache.
     */
    private int billType=ONWAY;
    /**
     * Page to request next: loadData sets it to the requested page and setData increments it after
     * a successful page, so it is 2 once page 1 has arrived.
     */
    private int page_index = 1;
    private ImageView gifView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Becomes true after the first successful load and is only read or changed by outside callers
     * through isRefresh and setIsRefresh.
     */
    private boolean isRefresh = false;

    /**
     * Set by initData once the views and adapter exist; lazyLoad refuses to load while it is
     * false.
     */
    public boolean isPrepared;
    /**
     * Stops lazyLoad from loading twice; onDestroyView clears it so a rebuilt view loads again.
     */
    public boolean hasLoaded = false;
    protected boolean isVisible;
    /**
     * Request parameters sent with every list request; both default to 1 unless newInstance sets
     * them.
     */
    private int trans_type = 1;
    private int trans_status = 1;
    private View emptyView;
    /**
     * Holds the parsed reply of the latest fence report and is overwritten by each reply.
     */
    SimpleResponse2 response2;
    private boolean isCache = false;
    /**
     * Set to true from the start-trace callback when the service reports one of the accepted start
     * codes.
     */
    public boolean isTraceStart = false;

    /**
     * Static, so one listener is shared by all instances: each onCreate replaces it with a
     * listener bound to that fragment, and later callbacks use that fragment's cache, page state
     * and toasts.
     */
    public static OnTraceListener traceListener;

    /**
     * Builds the listener handed to app.startTrace, app.startGather and app.stopTrace; onCreate
     * calls it before any of those can run.
     */
    private void initOnTraceListener() {
        traceListener = new OnTraceListener() {
            /**
             * 绑定服务回调接口
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onBindServiceCallback(int errorNo, String message) {
                Log.e("xiong"," onBindServiceCallback --errorCode:"+errorNo+"message:"+message);
            }
            /**
             * 开启轨迹服务回调接口
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStartTraceCallback(int errorNo, String message) {
                Log.e("xiong"," onStartTraceCallback --errorCode:"+errorNo+"message:"+message);
                // Each listed start code writes its own local log code; other codes are only
                // printed to logcat.
                if(10005==errorNo){
                    saveLogToLocal("1_2_1");
                }else if(10001==errorNo){
                    saveLogToLocal("1_2_2");
                }else if(10000==errorNo){
                    saveLogToLocal("1_2_3");
                }else if(10002==errorNo){
                    saveLogToLocal("1_2_4");
                }else if(10007==errorNo){
                    saveLogToLocal("1_2_5");
                }
                Log.e(TAG,"开启轨迹服务回调接口消息 [消息编码 : " + errorNo + "，消息内容 : " + message + "]");
                // Code 0 and the three other listed codes count as a started trace; any other code
                // leaves isTraceStart unchanged.
                if (errorNo == 0||10006 == errorNo||10008==errorNo||10009==errorNo) {
                    isTraceStart = true;
                }
            }
            /**
             * 停止轨迹服务回调接口
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStopTraceCallback(int errorNo, String message) {
                toast("停止轨迹服务回调接口消息 [消息编码 : " + errorNo + "，消息内容 : " + message + "]");
            }
            /**
             * 开启采集服务回调接口
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStartGatherCallback(int errorNo, String message) {
                Log.e("xiong"," onStartGatherCallback --errorCode:"+errorNo+"message:"+message);
            }
            /**
             * 停止采集服务回调接口
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                Log.e("xiong"," onStopGatherCallback --errorCode:"+errorNo+"message:"+message);
            }
            /**
             * 推送消息回调接口
             *
             * @param messageNo 状态码
             * @param message    推送内容
             */
            @Override
            public void onPushCallback(byte messageNo, PushMessage message) {
                Log.e("xiong"," onPushCallback --errorCode:"+messageNo+"message:"+message);
                Log.e("PushMsg = ",  "轨迹服务推送消息 [消息类型 : " + messageNo + "，消息内容 : " + message + "]");

                // Pushes that carry no fence alarm info are ignored, so only fence alarms reach
                // the reporting code below.
                if (message.getFenceAlarmPushInfo() == null) {
                    return;
                }
                // Stays empty when the action is null or neither enter nor exit; enter gives "1"
                // and exit gives "2", sent as the report's action field.
                String monitorAction="";

                 if(message.getFenceAlarmPushInfo().getMonitoredAction()!=null){
                      if(message.getFenceAlarmPushInfo().getMonitoredAction()==MonitoredAction.enter){
                          monitorAction="1";
                      }else if(message.getFenceAlarmPushInfo().getMonitoredAction()==MonitoredAction.exit){
                          monitorAction="2";
                      }
                  }else{toast("Action为null");


                 }

                if( message.getFenceAlarmPushInfo().getCurrentPoint()!=null){
                    // Locks on the FragUnderWay05 class object, so this block is serialized with
                    // any other code that synchronizes on that same class.
                    synchronized (FragUnderWay05.class) {
                        // The part of the fence name before the first underscore must equal the
                        // cached waybill number: a fence named "T123_a" is handled only when the
                        // cache holds "T123"; a name with no underscore is compared whole, and a
                        // null cached value never matches.
                        String base_transNumber=message.getFenceAlarmPushInfo().getFenceName().split("_")[0];
                        String my_transNumber=mCache.getAsString(UniqueKey.TRANS_NUMBER.toString());
                        if (base_transNumber.equals(my_transNumber)) {
                            saveLogToNative("messageType=" + messageNo + "message=" + message + ";\n");
                            toast("收到有效围栏触发:" + message.getFenceAlarmPushInfo().getFenceId());

                            // Only message type 3 is reported to the server; other matching pushes
                            // are just logged and toasted.
                            if (messageNo == 3) {
                                saveLogToNative("收到网络围栏触发" + "id="+message.getFenceAlarmPushInfo().getFenceId()
                                        +",name="+message.getFenceAlarmPushInfo().getFenceName()
                                        +",action="+monitorAction
                                        +",time="+   message.getFenceAlarmPushInfo().getCurrentPoint().getLocTime()
                                        +";\n");

                                // Sent as an online trigger ("0"); coordinates are scaled by 1E6
                                // and turned into text by double concatenation, so latitude 30.5
                                // becomes "3.05E7" because Double.toString switches to exponent
                                // form from 10^7 upward.
                                triggerToServer(message.getFenceAlarmPushInfo().getFenceId()+"", message.getFenceAlarmPushInfo().getFenceName(),
                                        monitorAction,message.getFenceAlarmPushInfo().getCurrentPoint().getLocTime()+"","0",
                                        1E6*message.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLatitude()+"",
                                        1E6*message.getFenceAlarmPushInfo().getCurrentPoint().getLocation().getLongitude()+"",
                                        1E6*message.getFenceAlarmPushInfo().getPrePoint().getLocation().getLatitude()+"",
                                        1E6*message.getFenceAlarmPushInfo().getPrePoint().getLocation().getLongitude()+"");
                                saveLogToLocal("1_3_1");
                            }
                    }
                }
                }else{
                    toast("currentPoint 为null");

                }
            }
        };
    }
    /**
     * Writes one timestamped NativeLog row to the local database; any failure is printed and
     * otherwise ignored.
     */
    private void saveLogToNative(String msg) {
        try {
                // Makes LitePal open or create its database before the row is saved.
                Connector.getDatabase();
                String time = sdf.format(new Date());
                NativeLog log = new NativeLog();
                log.setLog(msg);
                log.setTime(time);
                log.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isCache() {
        return isCache;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }


    public void setCache(boolean cache) {
        isCache = cache;
    }

    //围栏上报服务器
    public void triggerToServer(final String fenceId, final String fenceName, final String fenceType, final String fence_time, final String comt_type,
                                final String currentLat, final String currentLon, final String preLat, final String preLon) {
       // Posts one fence trigger as JSON to the v2/fences/id path of the app server with a 45
       // second timeout; any exception while building the request is printed and the trigger is
       // neither sent nor stored.
       try{
           AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(45000);//手动设置45秒超时
                String address =HttpConstant.getInstance().getAppSvrAddr() + "v2/fences/id";
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
                jsonBody.put("fence_id", fenceId);
                jsonBody.put("fence_name", fenceName);
                jsonBody.put("trigger_time", fence_time);
                jsonBody.put("action", fenceType);
                jsonBody.put("trigger_type", comt_type);//0在线，1离线
                jsonBody.put("alarm_lon", currentLon);
                jsonBody.put("alarm_lat", currentLat);
                jsonBody.put("pre_lon", preLon);
                jsonBody.put("pre_lat", preLat);
                // Any comt_type other than "0" is announced as an offline report.
                if (comt_type.equals("0")) {
                    toast("上报在线围栏！");
                } else {
                    toast("上报离线围栏！");
                }

                StringEntity entity = new StringEntity(jsonBody.toString(), "UTF-8");
                entity.setContentType("application/json");

                // Asynchronous: the method returns at once and the outcome is handled only in the
                // two callbacks below.
                client.post(getActivity(), address, entity, "application/json", new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(org.json.JSONObject response) {
                        saveLogToLocal("1_3_2");
                        try {
                            Log.e("FENCE_TRIGGER_SUCCESS", response.toString());
                            response2 = JSON.parseObject(response.toString(), SimpleResponse2.class);

                            // When interceptResponse returns false, handling stops here, so
                            // neither the reload nor the offline save runs.
                            boolean interceptResult = CallApiUtils.interceptResponse(response2.code,response2.errmsg);

                            if (!interceptResult) return;
                            // Code 1000 only shows a toast; code 1005 schedules a reload of page
                            // 1; every other code goes to the offline save path.
                            if (response2.code.equals("1000")) {
                                toast("上报围栏成功但不刷新！");
                            } else if (response2.code.equals("1005")) {
                                // Waits 5 seconds, then resets to page 1 and reloads with the
                                // loading indicator, so the list picks up the reported trigger.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        page_index =1;//重置页面
                                        loadData(page_index, true);
                                        toast("上报围栏成功并开始刷新界面！");
                                    }
                                }, 5*1000);
                            } else {
                                saveLogToLocal("1_3_3");
                                saveOfflineFenceToLocal(fenceId,fenceName,fenceType,fence_time,comt_type,currentLat,currentLon,preLat,preLon);
                                toast("上报围栏失败：" + response2.errmsg);
                            }
                        } catch (Exception e) {
                            e .printStackTrace();
                        }
                        super.onSuccess(response);
                    }
                    @Override
                    public void onFailure(Throwable throwable, String errorResponse) {
                        saveLogToLocal("1_3_3");
                        saveOfflineFenceToLocal(fenceId,fenceName,fenceType,fence_time,comt_type,currentLat,currentLon,preLat,preLon);
                        toast("上报围栏失败：网络连接失败，请检查网络");
                        super.onFailure(throwable, errorResponse);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Stores the trigger for later upload only when comt_type is "1"; for any other value it does
     * nothing, and a database failure shows a toast.
     */
    private void saveOfflineFenceToLocal(String fenceId, String fenceName, String fenceType, String fence_time, String comt_type, String currentLat, String currentLon, String preLat, String preLon) {
        if(comt_type.equals("1")){
            try {
                Connector.getDatabase();
                OfflineFenceUploadBean fenceUploadBean=new OfflineFenceUploadBean();
                fenceUploadBean.setFenceId(fenceId);
                fenceUploadBean.setFenceName(fenceName);
                fenceUploadBean.setFenceType(fenceType);
                fenceUploadBean.setFenceTime(fence_time);
                fenceUploadBean.setComtType(comt_type);
                fenceUploadBean.setCurrentLat(currentLat);
                fenceUploadBean.setCurrentLon(currentLon);
                fenceUploadBean.setPreLat(preLat);
                fenceUploadBean.setPreLon(preLon);
                fenceUploadBean.save();
            } catch (Exception e) {
                toast("存储离线围栏数据库失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps type and status on the instance before any view exists; initView passes trans_type to
     * the adapter and loadData sends both with every request.
     */
    public static WayBillListV120Fragment newInstance(int type,int status) {
        WayBillListV120Fragment fragment=new WayBillListV120Fragment();
        fragment.setTrans_status(status);
        fragment.setTrans_type(type);
        return fragment;
    }


    public int getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(int type) {
        this.trans_type = type;
    }

    public int getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(int status) {
        this.trans_status = status;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_bill_list;
    }



    /**
     * Binds the views, creates the adapter and its listeners, registers for EventBus, and calls
     * initData last, so the first load can only start after the adapter and refresh layout exist.
     */
    @Override
    protected void initView(View parent) {
        recyclerView=(RecyclerView) parent.findViewById(R.id.recycleView);
        gifView= parent.findViewById(R.id.gifImageView);
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        refreshLayout = parent.findViewById(R.id.refreshLayout);
        emptyView=parent.findViewById(R.id.emptyLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data; rows arrive through setData after the first successful load.
        adapter=new BillListAdapterV120(null, trans_type);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    if (getContext() != null) {
                        BillListBean.BillListItem item = (BillListBean.BillListItem) adapter.getItem(position);
                        // Type "A" opens the A-line detail screen; any other type opens the B-line
                        // screen and also records an analytics event and a local log code.
                        if (item.getTrans_type().equals("A")) {  //A类运单跳转
                            JumpUtils.goToALineWayBillDetailActivity(getContext(), item.getTrans_number());
                        } else {   //其余运单跳转
                            JumpUtils.goToBLineWayBillDetailActivity(getContext(), item.getTrans_number());
                            MobclickAgent.onEvent(getContext(), "enter_bc_waybill_details");
                            saveLogToLocal("1_1_13");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId=view.getId();
                BillListBean.BillListItem item= (BillListBean.BillListItem)adapter.getItem(position);
                // Both buttons open the scan screen with the same waybill number and source tag
                // and differ only in the SCAN extra.
                if(viewId==R.id.start_sign){
                    Intent intent = new Intent(getContext(), CaptureV2Activity.class);
                    intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_LEAVE");
                    intent.putExtra("trans_number",item.getTrans_number());
                    intent.putExtra("from_view","waybillList_0");
                    startActivity(intent);
                }
                if(viewId==R.id.end_sign){
                    Intent intent = new Intent(getContext(), CaptureV2Activity.class);
                    intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_ARRIVE");
                    intent.putExtra("trans_number",item.getTrans_number());
                    intent.putExtra("from_view","waybillList_0");
                    startActivity(intent);
                }
            }
        });

        // Uses page_index as setData left it, which is already one past the last page received.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(page_index,true);
            }
        },recyclerView);

        // Pull-to-refresh restarts from page 1; setData then replaces the adapter's rows instead
        // of appending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page_index = 1;
                loadData(page_index,true);
            }
        });

        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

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
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // The GIF height follows the drag offset until it reaches headerHeight; beyond
                // that the last height is kept.
                if(offset>=headerHeight){
                    return ;
                }
                RelativeLayout.LayoutParams headerParams= (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                headerParams.height  =offset;
                gifView.setLayoutParams(headerParams);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
        // Registers only when not already registered, so rebuilding the view does not register
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
    }

    /**
     * Kept in a field so the dialog's own click handlers can dismiss it.
     */
    private CustomDialog  dialog=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is needed by the trace start and stop methods.
        app= (CamelApplication) getActivity().getApplicationContext();
        initOnTraceListener();
        // Registered in onCreate and unregistered in onDestroyView; initView registers again
        // when the view is rebuilt while the fragment stays alive.
        EventBus.getDefault().register(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(EventType event){
        // Only events whose switch type is MANUAL_ARRIVE_CAR or MANUAL_START_CAR reload page 1;
        // null events or switch types are ignored.
        if(event!=null&&event.getSwitch_type()!=null&&(event.getSwitch_type().equals(EventType.MANUAL_ARRIVE_CAR)||event.getSwitch_type().equals(EventType.MANUAL_START_CAR))){
            page_index=1;
            loadData(page_index,true);
        }

    }
    /**
     * Adds a vertical divider between list rows using the custom divider drawable.
     */
    private void addDiviverItemDecoration() {
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),R.drawable.custom_divider_bill_frag));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Marks the view as ready and tries the lazy load, which runs only if the page is already
     * visible and nothing has loaded yet.
     */
    public void initData(){
        isPrepared=true;
        lazyLoad(true);
    }

    /**
     * Requests one page; on success setData fills the list and advances page_index, on failure the
     * empty view shows a no-network state.
     */
    public void loadData(int page, boolean isLoading){
        page_index=page;
        CallApiUtils.requestBillListV120(getContext(), trans_status, page_index, trans_type,isLoading, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                isRefresh = true;
                BillListBean bean= (BillListBean) data;
                // setData runs before the cache write below, so page_index has already moved on
                // when the waybill number is cached.
                setData(bean.getData());
                // Caches the first row of the page just loaded, or an empty string for an empty
                // page; the fence push handler compares fence names against this value.
                if(billType==ONWAY){
                    if(bean.getData().size()>0){
                        mCache.put(UniqueKey.TRANS_NUMBER.toString(),bean.getData().get(0).getTrans_number());
                    }else{
                        mCache.put(UniqueKey.TRANS_NUMBER.toString(),"");
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                // On failure the refresh animation stops and page_index stays at the requested
                // page, so load-more retries that same page.
                ViewUtils.showEmtpyLayout(emptyView,true, ViewUtils.EmptyLayoutType.NO_NETWORK_EMPTY_VIEW);
                refreshLayout.finishRefresh();
            }
        });
    }
    /***
     * 发起-->开启鹰眼服务和轨迹采集服务
     */
    private void onStartGatherLocation() {
        // The precision tip appears only while this cache key is empty; checkGpsPrecesion fills
        // it.
        String isPreciseTracking = mCache.getAsString(UniqueKey.FIRST_PRECETION_TIP.toString());
        if(TextUtils.isEmpty(isPreciseTracking)){//首次提醒一下精度问题
            checkGpsPrecesion();
        }
        Log.e(TAG, "OPEN 鹰眼SERVICE");
        if (null != app) {
            app.startTrace(traceListener);
            // Gathering starts one second after the trace start call, both using the shared static
            // listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 开启服务并采集
                    app.startGather(traceListener);
                }
            }, 1000);
        }
    }
    /**
     * 停止鹰眼服务，稍后清除当前运单号
     */
    private void onStopGatherLocation() {
        // The cached waybill number is cleared 5 seconds later, while stopTrace is called at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCache.put(UniqueKey.TRANS_NUMBER.toString(),"");
            }
        },5000);
        if (null != app) {
            // 停止服务
            app.stopTrace(traceListener);
        }
    }

    private void checkGpsPrecesion() {
        String message="";
        //精度设置不同手机不同
        CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
        // The dialog text depends on the device brand; any brand not listed gets the general
        // message about turning on both GPS and network location.
        if (Build.BRAND.equals("Xiaomi")){
            message="为了获取更准确的运输信息，请确认定位模式为高精确度";
        }else if (Build.BRAND.equals("HONOR")||Build.BRAND.equals("HUAWEI")){
            message="为了获取更准确的运输信息，请确认定位模式为GPS、WLAN和移动网络";
        }else if(Build.BRAND.equals("OPPO")){
            message="为了获取更准确的运输信息，请确认定位模式为准确度高";
        }else {
            message="为了获取更准确的运输信息，请同时打开GPS定位和网络定位并选择最准确的定位模式";
        }
        dialog = builder.cancelTouchout(true)
                .view(R.layout.layout_custom_normal)
                .heightDimenRes(R.dimen.dialog_height_normal)
                .widthDimenRes(R.dimen.dialog_width)
                .showClose(true)
                .titleAndContent("请选择高精度定位模式",message)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialog before opening the system location settings.
                        dialog.dismiss();
                        gotoSetting();
                    }
                })
                .addCloseOnclick(R.id.iv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                })
                .build();
        dialog.show();
        // Written after the dialog is shown, so the tip appears once for as long as the cache
        // keeps the key.
        mCache.put(UniqueKey.FIRST_PRECETION_TIP.toString(),"FIRST_PRECETION_TIP");
    }
    /**
     * 跳转设置界面
     */
    private void  gotoSetting(){
        // Tries the location settings screen first and falls back to the general settings screen
        // if no activity handles it; a second failure is ignored.
        Intent intent=new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    private void setData(List list){
        // Page 1 replaces the adapter's rows or shows the empty view; later pages only append
        // non-empty results.
        if(page_index==1){
            // An empty first page hides the list and shows the empty layout; the adapter keeps
            // whatever rows it held before.
            if(list.size()==0){
                recyclerView.setVisibility(View.GONE);
                ViewUtils.showEmtpyLayout(emptyView,true,ViewUtils.EmptyLayoutType.MY_WAYBILL);
            }else{
                ViewUtils.showEmtpyLayout(emptyView,false,ViewUtils.EmptyLayoutType.MY_WAYBILL);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setNewData(list);
            }
        }else{
            if(list.size()>0){
                adapter.addData(list);
            }
        }
        // Fewer than 10 rows marks the last page: a first page of 4 ends load-more with the footer
        // hidden, a later page of 4 ends it with the footer shown, and exactly 10 keeps load-more
        // open.
        if(list.size()<10){
            if(page_index==1){
                adapter.loadMoreEnd(true);
            }else{
                adapter.loadMoreEnd(false);
            }
        }else{
            adapter.loadMoreComplete();
        }
        // Stops the refresh animation and moves page_index to the next page after every successful
        // result, empty or not.
        refreshLayout.finishRefresh();
        page_index++;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Empty hook called when the page becomes hidden.
     */
    protected void onInvisible() {
    }
    /**
     * Same as pull-to-refresh: reloads page 1 with the loading indicator.
     */
    public void refresh(){
        loadData(1,true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared=false;
        hasLoaded=false;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called each time the page becomes visible; lazyLoad ignores repeat calls once hasLoaded is
     * set.
     */
    protected void onVisible (){
        lazyLoad(true);
    }
    protected void lazyLoad(boolean isShowLoading) {
        // Loads only when prepared, visible and not yet loaded: visible before initView does
        // nothing, and the load then runs from initData.
        if (!isPrepared || !isVisible || hasLoaded) {
            return;
        }
        page_index=1;
        loadData(page_index,isShowLoading);
        hasLoaded=true;
    }

}
