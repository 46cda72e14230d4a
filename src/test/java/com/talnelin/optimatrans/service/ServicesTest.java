package com.talnelin.optimatrans.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.ui.v120.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTest {
    private LocationManager lm;

    private Location at(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private Intent started(Application app, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void exploreHeartbeat() throws Exception {
        BackendServer server = TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(23.20, 113.40, 0));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent main = TestSupport.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.idleUntil(() -> server.table("version_infos").size() > 0);
        System.out.println("EXPLORE hb0 " + server.table("heartbeats"));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server.network(false);
        idle(11);
        shadowOf(lm).simulateLocation(at(23.3268, 113.3152, 0));
        idle(1);
        Thread.sleep(3000);
        idle(1);
        System.out.println("EXPLORE toast " + ShadowToast.getTextOfLatestToast() + " status " + server.waybill("YB000001SCTH").getString("tp_status"));
        ExceptionBean draft = new ExceptionBean();
        draft.setUuid("draft-1");
        draft.setUsername("13800000001");
        draft.setTrans_number("YB000001SCTH");
        draft.setContent("堵车:前方事故");
        draft.setReport_type("2000");
        draft.setSwitch_type("120");
        draft.setUrls("");
        draft.setStart_time(System.currentTimeMillis() - 3600000);
        draft.setEnd_time(System.currentTimeMillis());
        draft.save();
        System.out.println("EXPLORE kept " + org.litepal.crud.DataSupport.findAll(com.talnelin.optimatrans.bean.OfflineFenceUploadBean.class).size());
        server.network(true);
        Intent timer = started(app, TimerTaskService.class);
        System.out.println("EXPLORE timer " + timer);
        Robolectric.buildService(TimerTaskService.class, timer).create();
        TestSupport.idleUntil(() -> server.table("triggers").size() > 0);
        idle(1);
        Thread.sleep(2000);
        idle(1);
        System.out.println("EXPLORE triggers " + server.table("triggers") + " status " + server.waybill("YB000001SCTH").getString("tp_status"));
        System.out.println("EXPLORE reports " + server.table("reports"));
        idle(301);
        Thread.sleep(2000);
        idle(1);
        System.out.println("EXPLORE hb " + server.table("heartbeats"));
        System.out.println("EXPLORE triggers " + server.table("triggers").size());
    }

    @Test
    public void exploreSpeed() throws Exception {
        BackendServer server = TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(22.90, 113.70, 10));
        Intent main = TestSupport.login("13800000001", "123456");
        ExceptionBean jam = new ExceptionBean();
        jam.setUuid("jam-1");
        jam.setUsername("13800000001");
        jam.setTrans_number("YB000001SCTH");
        jam.setContent("堵车:前方事故");
        jam.setReport_type("2000");
        jam.setSwitch_type("100");
        jam.setUrls("");
        jam.setStart_time(System.currentTimeMillis() - 600000);
        jam.save();
        com.talnelin.optimatrans.util.ACache.get(app).put(com.talnelin.optimatrans.logic.UniqueKey.UUID.toString(), "jam-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.idleUntil(() -> server.table("version_infos").size() > 0);
        Intent speed = started(app, GPSSpeedService.class);
        System.out.println("EXPLORE speed " + speed);
        Robolectric.buildService(GPSSpeedService.class, speed).create();
        for (int i = 0; i < 62; i++) idle(20);
        Thread.sleep(1000);
        idle(1);
        System.out.println("EXPLORE reports " + server.table("reports").size() + " toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(22.95, 113.65, 20));
        for (int i = 0; i < 30; i++) { idle(20); }
        Thread.sleep(2000);
        idle(1);
        System.out.println("EXPLORE reports " + server.table("reports") + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
