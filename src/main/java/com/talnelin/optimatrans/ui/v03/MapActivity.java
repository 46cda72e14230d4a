/*
 * Activity that puts a single marker on a Baidu map at a coordinate passed in the launching
 * Intent, and offers to hand that point to an installed map app for routing. onCreate initialises
 * the map SDK, inflates the layout, binds click handlers through xUtils and calls showMarker.
 * showMarker parses the lat and lon extras into lat1 and lon1, which every navigation launcher
 * reads later. The submit button opens a bottom popup whose three buttons each call one launcher
 * and then dismiss the popup. The matching activity callbacks forward resume, pause and destroy to
 * the MapView.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.GPSUtil;


import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * File Description: 清单中地址在地图上查询
 */
public class MapActivity extends Activity {
    public static final String TAG = "MapActivity";

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    Intent intent;
    private TextView title;
    private LinearLayout ll_popup;
    /**
     * Start point for openBaiduNavi, filled from the application's stored location.
     */
    double start_lat;
    double start_lon;
    /**
     * Destination parsed in showMarker; both stay 0 when either extra is empty, because showMarker
     * returns before parsing.
     */
    double lat1, lon1;
    CamelApplication app;
    private RelativeLayout parentView;
    private TextView btn_summit;
    private PopupWindow pop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with BaseAppHelper here and removed again in onDestroy.
        BaseAppHelper.Instance().pushActivity(this);
        // The map SDK is initialised before setContentView inflates the layout that holds the
        // MapView, and requestWindowFeature must also come before setContentView.
        SDKInitializer.initialize(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        // With no ContentView annotation, this only processes the Event-annotated onClick, binding
        // back and btn_summit to it.
        x.view().inject(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("查看地图");
        parentView = (RelativeLayout) findViewById(R.id.parent_view);
        btn_summit = (TextView) findViewById(R.id.btn_summit);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);


        app = (CamelApplication) getApplicationContext();
        showMarker();
    }

    String address;

    private void showMarker() {
        // Coordinates arrive as strings; a non-numeric value makes parseDouble throw
        // NumberFormatException out of onCreate.
        String lon = getIntent().getStringExtra("lon");
        String lat = getIntent().getStringExtra("lat");
        Log.e(TAG, "lon=" + lon + ",lat=" + lat);
        address = getIntent().getStringExtra("address");
        // Longitude is checked before latitude, so only one toast shows when both are empty.
        // Either case leaves the map with no marker and the default camera.
        if (TextUtils.isEmpty(lon)) {
            Toast.makeText(this, "经度为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(lat)) {
            Toast.makeText(this, "维度为空", Toast.LENGTH_SHORT).show();
            return;
        }
        lon1 = Double.parseDouble(lon);
        lat1 = Double.parseDouble(lat);
        String type = getIntent().getStringExtra("type");
        LatLng point = new LatLng(lat1, lon1);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
        // 地图状态改变相关信息
        MapStatus MapStatus = new MapStatus.Builder().target(point).zoom(16)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(MapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                Toast.makeText(MapActivity.this, address, Toast.LENGTH_SHORT).show();
                // Returning false leaves the click unconsumed, so the map's own marker handling
                // still runs.
                return false;
            }
        });

    }

    /**
     * Checks for an installed app by asking the package manager for its package info.
     */
    private boolean isInstallByread(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Event({R.id.back, R.id.btn_summit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_summit:
                initPop();
                break;
        }
    }

    private void openGaodeNavi() {
        if (!isInstallByread("com.autonavi.minimap")) {
            Toast.makeText(this, "请安装高德地图", Toast.LENGTH_SHORT).show();
        } else {
            // Index 0 of the converted pair is taken as latitude and index 1 as longitude.
            double[] latlng = GPSUtil.bd09_To_Gcj02(lat1, lon1);
            double lat = latlng[0];
            double lon = latlng[1];
            // When either converted value is zero or negative, nothing is launched and no message
            // is shown. This includes the 0,0 left behind when showMarker returned early.
            if (lat <= 0 || lon <= 0) {

            } else {

                // The start coordinates are left empty and the address extra is appended as given.
                Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat="
                        + lat + "&dlon=" + lon + "&dname=" + address + "&dev=0&t=0"));
                startActivity(intent);
            }
        }

    }

    private void openTencentNavi() {
        if (!isInstallByread("com.tencent.map")) {
            Toast.makeText(this, "请安装腾讯地图", Toast.LENGTH_SHORT).show();
        } else {
            double[] latlng = GPSUtil.bd09_To_Gcj02(lat1, lon1);
            double lat = latlng[0];
            double lon = latlng[1];
            // Same guard as in openGaodeNavi: a converted coordinate that is not positive launches
            // nothing.
            if (lat <= 0 || lon <= 0) {
            } else {

                // tocoord is written as lat,lon, for example 31.2,121.5.
                Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("qqmap://map/routeplan?type=drive&" +
                        "from=我的位置&fromcoord=&to=" + address + "&tocoord=" + lat + "," + lon + "&referer=YOUR_TENCENT_MAP_KEY"));
                startActivity(intent);
            }
        }

    }

    private void openBaiduNavi2() {
        if (!isInstallByread("com.baidu.BaiduMap")) {
            Toast.makeText(this, "请安装百度地图", Toast.LENGTH_SHORT).show();
        } else {
            // Unlike the other two launchers, this one sends the raw lat1 and lon1 without
            // conversion, for example location=31.2,121.5.
            String uri = "baidumap://map/geocoder?location=" + lat1 + "," + lon1;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    private void openBaiduNavi() {
        try {
            // The stored strings are divided by 1E6, so a value of 31230416 becomes 31.230416. A
            // null app also lands in the catch, where the null check skips the location request.
            start_lat = Double.parseDouble(app.getLoc_lat()) / 1E6d;
            start_lon = Double.parseDouble(app.getLoc_lon()) / 1E6d;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "未获取到当前位置,请点击重试", Toast.LENGTH_SHORT).show();
            if (app != null) {
                // Requests a new location, then returns without navigating.
                app.queryRealtimeLoc();
            }
            return;
        }
        try {
            LatLng start_latlng = new LatLng(start_lat, start_lon);
            LatLng end_latlng = new LatLng(lat1, lon1);
            // 构建 导航参数
            NaviParaOption para = new NaviParaOption()
                    .startPoint(start_latlng)
                    .endPoint(end_latlng);
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            Toast.makeText(this, "请安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPop() {

        // A new PopupWindow and view are built on every tap of btn_summit.
        pop = new PopupWindow(MapActivity.this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows_map, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with focusable and outsideTouchable, lets a touch
        // outside the window or the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_1);
        Button bt2 = (Button) view
                .findViewById(R.id.item_2);
        Button bt3 = (Button) view
                .findViewById(R.id.item_3);
        Button cancel = (Button) view.findViewById(R.id.item_cancel);

        // Tapping the popup's root area dismisses it, the same as cancel.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each option launches before dismissing, so a missing app's toast appears as the
                // popup closes.
                openGaodeNavi();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openBaiduNavi2();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openTencentNavi();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        try {
            // The slide-in animation is optional; if it fails to load, the popup still shows
            // without it.
            ll_popup.startAnimation(AnimationUtils.loadAnimation(MapActivity.this, R.anim.activity_translate_in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Anchored to parentView's window at the bottom, with no offset.
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        try {
            // Guarded so that a MapView failure during teardown does not stop popActivity below
            // from running.
            mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseAppHelper.Instance().popActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }
}
