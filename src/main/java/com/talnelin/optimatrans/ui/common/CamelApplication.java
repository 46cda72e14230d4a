/*
 * Application object that starts the third-party SDKs at launch and owns the Baidu trace client
 * used across the app. onCreate sets up xUtils, and outside the trace service's own process it
 * also builds the trace client through initYingYanSdk and starts push, crash reporting, analytics,
 * a Picasso singleton and customer service. initYingYanSDK creates the client, the Trace and the
 * location request. It also installs a static entity listener that caches the latest coordinates
 * and builds the fence listener. The trace, fence and query methods reuse these objects, so it
 * must run before any of them, and each request takes a fresh number from getTag.
 */
package com.talnelin.optimatrans.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceRequest;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceListRequest;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredStatusByLocationRequest;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusResponse;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.UpdateFenceRequest;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.api.track.CacheTrackInfo;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.QueryCacheTrackRequest;
import com.baidu.trace.api.track.QueryCacheTrackResponse;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.ProtocolType;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.pgyersdk.crash.PgyCrashManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.HttpType;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.ImageDownLoader;
import com.talnelin.optimatrans.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;
import org.xutils.x;

public class CamelApplication extends LitePalApplication {
    /**
     * Static and replaced on every initLocation call, so the no-argument queryRealtimeLoc uses the
     * listener from the latest initialisation.
     */
    public static OnEntityListener entityListener;
    public final static String TAG = CamelApplication.class.getSimpleName();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private LocRequest locRequest = null;
    /**
     * Hold the last fix as latitude or longitude times 10^6 in string form. Both stay null until a
     * location with status 0 arrives, which is why the log writers fall back to an empty string.
     */
    private String loc_lat, loc_lon;

    /**
     * Chooses the service id from HttpConstant.MODE: TEST2, UAT and RLS each map to their own
     * fixed id, and any other mode yields 0. Every request built here calls this again, so the id
     * follows MODE at call time.
     */
    public long getServiceId(){
         if (HttpConstant.MODE== HttpType.TEST2){
            return 211183l;
        } else if (HttpConstant.MODE== HttpType.UAT){
            return 130164l;
        } else if (HttpConstant.MODE== HttpType.RLS){
            return 123202l;
        }else {
            return 0l;
        }
    }
    public String getLoc_lat() {
        return loc_lat;
    }
    public void setLoc_lat(String loc_lat) {
        this.loc_lat = loc_lat;
    }
    public String getLoc_lon() {
        return loc_lon;
    }
    public void setLoc_lon(String loc_lon) {
        this.loc_lon = loc_lon;
    }
    // 上下文
    public Context mContext = null;

    public SharedPreferences trackConf = null;

    // 轨迹服务客户端
    public LBSTraceClient mClient = null;

    // 轨迹服务
    public Trace mTrace = null;

    // 设备标识
    public String entityName = "mTrace";

    private ACache mCache;

    /**
     * Counter behind getTag, starting at 1.
     */
    public static int tag = 1;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mCache=ACache.get(mContext);
        // 初始化
        x.Ext.init(this);
        // 可开启debug会看到更多详细的输出日志
        x.Ext.setDebug(false);
        // In the trace SDK's separate process the method stops here. There only xUtils is set up,
        // and everything below runs in every other process.
        if("com.baidu.track:remote".equals(MyUtils.getCurProcessName(mContext))){
            return;
        }
         // The trace client is built first, so the entity listener's first real-time query goes
         // out at launch.
         initYingYanSdk();
        // 设置极光推送是否调试模式
        JPushInterface.setDebugMode(false);
        // 调用JPush API 初始化
        JPushInterface.init(mContext);
        // Must follow JPushInterface.init, since it registers the builder with JPush.
        setStyleCustom();
        Log.e("JPush RegId=",JPushInterface.getRegistrationID(mContext));
        PgyCrashManager.register();
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_GAME);
        //圖片下載
        OkHttpClient picassoClient = new OkHttpClient.Builder()
                // 将协议强制设置为 HTTP/1.1
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();
        // Picasso allows the singleton to be set only once. Setting it in onCreate puts it in
        // place before any Picasso.with call could create a default instance, which would make
        // this call throw.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader( new ImageDownLoader(picassoClient)).build());
        QiYuKFManager.init(this);
    }

    public void initYingYanSdk(){
        // If no user name is cached, the entity falls back to the current entityName field, which is
        // "mTrace" until a name has been set. The requests built later pass the entityName field,
        // which initYingYanSDK sets to this argument.
        initYingYanSDK(TextUtils.isEmpty(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()))?entityName:mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
    }

    //自定义推送通知样式
    private void setStyleCustom() {

        CustomPushNotificationBuilder builder = new
                CustomPushNotificationBuilder(mContext,R.layout.customer_notitfication_layout, R.id.icon,R.id.title,R.id.text);
        // 指定定制的 Notification Layout
        // 指定最顶层状态栏小图标
        builder.layoutIconDrawable = R.mipmap.ic_launcher;

        builder.developerArg0 = "developerArg2";
        // Registered under builder id 2, so only pushes that name builder 2 use this custom
        // layout; the others keep the default style.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }

    /**
     * 初始化鹰眼服务
     *
     * @param entityName 设备
     */
    public void initYingYanSDK(String entityName) {
         // Each call builds a new client and replaces mClient, mTrace and locRequest.
         mClient=new LBSTraceClient(mContext);
        // 设置定位模式 (高精度，仅设备，仅网络)
        mClient.setLocationMode(LocationMode.High_Accuracy);

        // 定位间隔时间
        mClient.setInterval(10,60);
        // 设置网络请求协议类型（http、https）
        mClient.setProtocolType(ProtocolType.HTTPS);

        // 轨迹初始化参数
        // 1.轨迹服务ID
        // 2.用户ID（终端用户）
        mTrace = new Trace(getServiceId(),entityName);
        // Stored so that later fence, latest-point and cache requests name the same entity as the
        // Trace.
        this.entityName = entityName;

        // locRequest must exist before initLocation, whose immediate query passes it.
        locRequest=new LocRequest(getServiceId());

        initLocation();

        // fenceListener stays null until this runs.
        initFenceLocation();
    }

    public OnFenceListener fenceListener = null;

    private void initFenceLocation() {
        // Logs only delete and list results; the other callbacks do nothing. queryFenceList and
        // the no-argument deleteFence deliver their results here.
        fenceListener = new OnFenceListener() {

            @Override
            public void onCreateFenceCallback(CreateFenceResponse fenceResponse) {
            }

            @Override
            public void onUpdateFenceCallback(UpdateFenceResponse fenceResponse) {
            }

            @Override
            public void onDeleteFenceCallback(DeleteFenceResponse fenceResponse) {
                Log.e("onDeleteFenceCallback",fenceResponse.toString());
            }

            @Override
            public void onFenceListCallback(FenceListResponse fenceResponse) {
                Log.e("onFenceListCallback",fenceResponse.toString());
            }

            @Override
            public void onHistoryAlarmCallback(HistoryAlarmResponse fenceResponse) {
            }

            @Override
            public void onMonitoredStatusCallback(MonitoredStatusResponse fenceResponse) {
            }

            @Override
            public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse fenceResponse) {
            }

        };

    }
    public void queryRealtimeLoc(){
        mClient.queryRealTimeLoc(locRequest,entityListener);
    }
    /**
     * Results reach only the caller's listener, so loc_lat and loc_lon change only if that
     * listener sets them.
     */
    public void queryRealtimeLoc(OnEntityListener entityListener){
        mClient.queryRealTimeLoc(locRequest,entityListener);
    }
    public void initLocation(){
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation traceLocation) {
                // Only status 0 updates the cached fix; any other status keeps the previous
                // values.
                if (traceLocation.getStatus() == 0){
                    double latitude = traceLocation.getLatitude();
                    double longitude = traceLocation.getLongitude();
                    Log.e("收到鹰眼实时定位地址：", " lat= " + latitude + " lon= " + longitude);
                    // For example, latitude 31.5 gives 31500000.0, which Double.toString writes as
                    // "3.15E7", while latitude 5.0 gives "5000000.0".
                    setLoc_lat(latitude*1e6+"");
                    setLoc_lon(longitude*1e6+"");
                }
                super.onReceiveLocation(traceLocation);

            }
        };
        queryRealtimeLoc();
    }
    /**
     * The latest-point query runs only when the network is up and trackConf stores both
     * is_trace_started and is_gather_started as true. A missing key and a false value both lead to
     * the real-time query. The latest point is delivered to trackListener, the real-time fix to
     * entityListener.
     */
    public void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {

        // 网络连接正常且开启了轨迹服务和位置采集时，查询最新轨迹点，否则查询实时位置
        if (MyUtils.isNetworkAvailable(mContext) && trackConf.contains("is_trace_started")
                && trackConf.contains("is_gather_started")
                && trackConf.getBoolean("is_trace_started", false)
                && trackConf.getBoolean("is_gather_started", false)) {

            // 查询最新轨迹点
            LatestPointRequest request = new LatestPointRequest(getTag(), getServiceId(), entityName);

            ProcessOption processOption = new ProcessOption();
            // 设置需要去噪
            processOption.setNeedDenoise(true);

            // Asks the service to denoise the returned point using a radius threshold of 100.
            processOption.setRadiusThreshold(100);
            request.setProcessOption(processOption);

            mClient.queryLatestPoint(request, trackListener);
        } else {
           mClient.queryRealTimeLoc(locRequest, entityListener);
        }
    }

    public void startTrace(OnTraceListener listener){
        // A null listener is replaced by a no-op one so the client never receives null; the
        // callbacks then go nowhere.
        OnTraceListener traceListener = listener ==null?new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            @Override
            public void onStartTraceCallback(int i, String s) {

            }

            @Override
            public void onStopTraceCallback(int i, String s) {

            }

            @Override
            public void onStartGatherCallback(int i, String s) {

            }

            @Override
            public void onStopGatherCallback(int i, String s) {

            }

            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {

            }
        }:listener;
        mClient.startTrace(mTrace, traceListener);
    }

    public void startGather(OnTraceListener listener){
        // Unlike startTrace and stopTrace, the listener is passed on as given, with no null
        // substitute.
        mClient.startGather(listener);
    }
    public void stopTrace(OnTraceListener listener){
        OnTraceListener traceListener = listener ==null?new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            @Override
            public void onStartTraceCallback(int i, String s) {

            }

            @Override
            public void onStopTraceCallback(int i, String s) {

            }

            @Override
            public void onStartGatherCallback(int i, String s) {

            }

            @Override
            public void onStopGatherCallback(int i, String s) {

            }

            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {

            }
        }:listener;
        // Only gathering is stopped here; the trace started with startTrace is not stopped in this
        // method.
        mClient.stopGather(traceListener);
        // 缓存查询
        QueryCacheTrackRequest cacheTrackRequest = new QueryCacheTrackRequest(getTag(), getServiceId(), entityName);
        mClient.queryCacheTrack(cacheTrackRequest, new OnTrackListener() {
            @Override
            public void onQueryCacheTrackCallback(QueryCacheTrackResponse queryCacheTrackResponse) {
                // 查询缓存轨迹
                if (queryCacheTrackResponse.getStatus()==0){
                    // The result list is read only when the status is 0.
                    List<CacheTrackInfo> cacheTrackInfoList = queryCacheTrackResponse.getResult();
                    for (CacheTrackInfo cacheTrackInfo : cacheTrackInfoList) {
                        long startTime = cacheTrackInfo.getStartTime();   // 起始时间
                        long endTime = cacheTrackInfo.getEndTime();       // 结束时间
                        String entityName = cacheTrackInfo.getEntityName(); // 对象名称
                        int trackCount = cacheTrackInfo.getTotal(); // 此段轨迹点总数
                    }
                }

                super.onQueryCacheTrackCallback(queryCacheTrackResponse);
            }
        });
    }

    // 查询围栏列表
    public void queryFenceList() {

        // 本地围栏的查询请求封装
        FenceListRequest fenceListRequest = FenceListRequest.buildLocalRequest(getTag(), getServiceId(), entityName, null);
        // 调用查询接口
        mClient.queryFenceList(fenceListRequest, fenceListener);

    }

    // 围栏位置变化监测 - 服务端围栏
    public void queryMonitoredStatusByLocation(List<Long> fenceId, double longitude, double latitude, OnFenceListener fenceListener) {

        // LatLng对象，输入百度坐标系的经纬度坐标
        LatLng latLng = new LatLng(latitude, longitude);

        // 百度坐标系bd09ll
        CoordType coordType = CoordType.bd09ll;

        // 创建围栏内监测请求，调用服务端接口，对指定位置做服务端围栏监测
        MonitoredStatusByLocationRequest statusByLocationRequest = MonitoredStatusByLocationRequest.buildServerRequest(getTag(), getServiceId(), entityName, fenceId, latLng, coordType);
        // The point is built as LatLng(latitude, longitude), while this method takes longitude
        // before latitude, so callers must pass the arguments in the parameter order.
        mClient.queryMonitoredStatusByLocation(statusByLocationRequest, fenceListener);

    }

    // 删除围栏
    public void deleteFence(OnFenceListener fenceListener) {
        // Entity name and fence ids are both null, so by the request comment every local fence of
        // the service is removed. The result goes to the caller's listener, and an exception is
        // only printed.
        try {
            // 删除指定围栏请求,fenceIds为null时删除该服务下所有围栏（传入围栏ID，进行指定围栏删除）
            DeleteFenceRequest deleteFenceRequest = DeleteFenceRequest.buildLocalRequest(getTag(), getServiceId(), null, null);
            // 删除本地围栏
            mClient.deleteFence(deleteFenceRequest, fenceListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleteFence() {
        try {
            // 删除指定围栏请求,fenceIds为null时删除该服务下所有围栏（传入围栏ID，进行指定围栏删除）
            DeleteFenceRequest deleteFenceRequest = DeleteFenceRequest.buildLocalRequest(getTag(), getServiceId(), null, null);
            // 删除本地围栏
            mClient.deleteFence(deleteFenceRequest, fenceListener);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the listener overload, this one also reports the caught exception to the
            // crash service; its results reach the shared fenceListener, which logs them.
            PgyCrashManager.reportCaughtException(mContext,e);
        }

    }

    /**
     * The fence is a local circle in bd09ll coordinates, bound to the entityName field, which holds
     * the trace's entity name.
     */
    public void createLocalFence(String mFenceName, LatLng mFenceCenter, int mFenceRadius, int denoise, OnFenceListener fenceListener) {
        CreateFenceRequest circleRequest = CreateFenceRequest.buildLocalCircleRequest(getTag(),
                getServiceId(),
                mFenceName,
                entityName,
                mFenceCenter,
                mFenceRadius,
                denoise,
                CoordType.bd09ll);
        // 创建本地圆形围栏
        mClient.createFence(circleRequest, fenceListener);
    }

    // 更新本地围栏
    public void updateLocalFence(String mFenceName, long mFenceID, LatLng mFenceCenter, final int mFenceRadius, int denoise, OnFenceListener fenceListener) {

        // The fence is addressed by mFenceID; the server variant below differs only in its request
        // builder.
        UpdateFenceRequest circleRequest = UpdateFenceRequest.buildLocalCircleRequest(getTag(), getServiceId(),
                mFenceID,
                mFenceName,
                entityName, mFenceCenter,
                mFenceRadius,
                denoise,
                CoordType.bd09ll);
        // 更新本地圆形围栏
        mClient.updateFence(circleRequest, fenceListener);
    }

    // 更新服务端围栏
    public void updateServerFence(String mFenceName, long mFenceID, LatLng mFenceCenter, final int mFenceRadius, int denoise, OnFenceListener fenceListener) {

        // 使用百度坐标系
        CoordType coordType = CoordType.bd09ll;

        UpdateFenceRequest circleRequest = UpdateFenceRequest
                .buildServerCircleRequest(getTag(), getServiceId(),
                        mFenceID, mFenceName, entityName,
                        mFenceCenter, mFenceRadius, denoise, coordType);
        // 更新服务端圆形围栏
        mClient.updateFence(circleRequest, fenceListener);
    }

    @Override
    public void onTerminate() {
        Log.e(CamelApplication.class.getSimpleName(),"===============应用被杀啦=========");
        PgyCrashManager.unregister();
        //退出时保存应用日志到本地
        saveLogToLocal("1_1_17");
        super.onTerminate();
    }

    /**
     * Builds one LogBean from the current time, the device id, the cached user name, the last
     * coordinates, the device model, the given type, the cached transport number and the version,
     * then saves it with LitePal. Connector.getDatabase first makes sure the database exists.
     * Missing coordinates or transport number are stored as "", and the version gets an "A"
     * prefix, so version name 2.3.1 becomes A2.3.1. On any failure the error is printed and no row
     * is saved.
     */
    public void saveLogToLocal(String logType) {
        try {
            Connector.getDatabase();
            //此处保存数据
            LogBean logBean = new LogBean();
            logBean.setCreate_time(sdf.format(new Date()));/*yyyy-MM-dd HH:mm:ss*/
            logBean.setDevice_id(MyUtils.getImei(getApplicationContext()));
            logBean.setMobile(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            logBean.setLon(TextUtils.isEmpty(getLoc_lon()) ? "" : getLoc_lon());
            logBean.setLat(TextUtils.isEmpty(getLoc_lat()) ? "" : getLoc_lat());
            logBean.setDevice_model(Build.MODEL);
            logBean.setLog_type(logType);
            logBean.setTrans_number(!TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) ? mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()) : "");
            logBean.setApp_ver( "A"+MyUtils.getVerName(mContext));
            logBean.save();
            Log.e("localLog",logBean.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the counter and then increments it, so calls yield 1, 2, 3 and so on. It is
     * synchronized so two threads never get the same value. After Integer.MAX_VALUE the int wraps
     * to negative numbers.
     */
    public synchronized static int getTag() {
        return tag++;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so the classes in secondary dex files can be
        // loaded when the SDKs start.
        MultiDex.install(this);
    }
}
