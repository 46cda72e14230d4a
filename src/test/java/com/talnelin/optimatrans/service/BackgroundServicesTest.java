/*
 * Fakes location, memory and battery through Robolectric shadows and stores offline work as
 * LitePal rows plus a photo file. It then opens the main screen, or builds a service directly, and
 * reads the stub backend's heartbeats, triggers and reports tables. run() drains the
 * started-service queue until it reaches the requested service and creates that one, as the system
 * would. Every screen and service opened adds its shutdown to `stops`, which tearDown runs after
 * each test. Fake time moves with idle(), and the backend's network switch simulates being
 * offline.
 */
package com.talnelin.optimatrans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.OfflineFenceUploadBean;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.AboutUsActivity;
import com.talnelin.optimatrans.util.ACache;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/** The services that the main screen starts: the heartbeat with its pending work, and the speed watch of a jam. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundServicesTest {
    private BackendServer server;
    private Application app;
    private LocationManager lm;
    private final List<Runnable> stops = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        stops.forEach(Runnable::run);
    }

    private void openMainScreen() throws Exception {
        ActivityController<?> main = TestSupport.mainScreen("13800000001");
        stops.add(() -> main.pause().stop().destroy());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the service that the main screen asked for, as the phone would. */
    private void run(Class<? extends android.app.Service> service) {
        Intent i;
        do {
            i = shadowOf(app).getNextStartedService();
        } while (!i.getComponent().getClassName().equals(service.getName()));
        ServiceController<?> running = Robolectric.buildService(service, i).create();
        stops.add(running::destroy);
    }

    /** An exception as the app keeps it, with its photo: still open (end 0) or ended while offline (a draft). */
    private void exception(String uuid, String switchType, long end) throws Exception {
        File photo = new File(app.getFilesDir(), uuid + ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        ExceptionBean e = new ExceptionBean();
        e.setUuid(uuid);
        e.setUsername("13800000001");
        e.setTrans_number("AB000001SCTH");
        e.setContent("堵车:前方事故");
        e.setReport_type("2000");
        e.setSwitch_type(switchType);
        e.setUrls(photo.getPath());
        // The exception starts one hour before now.
        e.setStart_time(System.currentTimeMillis() - 3600 * 1000);
        e.setEnd_time(end);
        e.save();
    }

    private JSONObject report(String uuid) {
        // This scans the rows in order and returns the first one whose uuid matches, or null if
        // the backend has none yet.
        for (Object o : server.table("reports")) {
            if (uuid.equals(((JSONObject) o).getString("uuid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void heartbeatReportsPositionBatteryAndMemoryAndSendsTheCrossingAndDraftKeptOffline() throws Exception {
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestSupport.fix(23.20, 113.40, 0));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 bytes of free memory come back as "512" in the heartbeat's mem field.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A level of 76 out of a scale of 100 is expected as 76 in the battery field.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        openMainScreen();
        // A single version_infos row shows that the main screen's startup requests reached the
        // backend.
        TestSupport.idleUntil(() -> server.table("version_infos").size() == 1);

        // With the network off, the crossing below fails to upload, and the toast confirms that
        // failure.
        server.network(false);
        idle(11);
        // The new fix lands in the fence named below, so the app tries to report a crossing while
        // offline.
        shadowOf(lm).simulateLocation(TestSupport.fix(23.3268, 113.3152, 0));
        TestSupport.idleUntil(() -> "上报围栏失败：网络连接失败，请检查网络".equals(TestSupport.toast()));
        // An ended draft is stored while offline too, so both pieces of pending work wait for the
        // timer service.
        exception("draft-1", "120", System.currentTimeMillis());
        server.network(true);
        // The status is still 500 because nothing reached the backend while it was offline.
        assertEquals("500", server.waybill("AB000001SCTH").getString("tp_status"));

        run(TimerTaskService.class);
        // The test waits for both kinds of pending work to arrive before checking either one.
        TestSupport.idleUntil(() -> server.table("triggers").size() == 1 && report("draft-1") != null);
        JSONObject crossing = server.table("triggers").getJSONObject(0);
        assertEquals("AB000001SCTH_3_GZ01", crossing.getString("fence_name"));
        assertEquals("1", crossing.getString("trigger_type"));
        // Sending the crossing moves the waybill's status from 500 to 501.
        assertEquals("501", server.waybill("AB000001SCTH").getString("tp_status"));
        assertEquals("ended", report("draft-1").getString("state"));

        // Three hundred more seconds of fake time lead to a later heartbeat, which carries the
        // simulated position.
        idle(300);
        JSONArray beats = server.table("heartbeats");
        TestSupport.idleUntil(() -> beats.getJSONObject(beats.size() - 1).containsKey("lat"));
        JSONObject beat = beats.getJSONObject(beats.size() - 1);
        // Coordinates are sent scaled by 10^6 as doubles, so 23.3268 becomes 2.33268E7.
        assertEquals("2.33268E7", beat.getString("lat"));
        assertEquals("1.133152E8", beat.getString("lon"));
        assertEquals("76", beat.getString("battery"));
        assertEquals("512", beat.getString("mem"));
        assertEquals("AB000001SCTH", beat.getString("trans_number"));
        // Later heartbeats do not send the crossing again.
        assertEquals(1, server.table("triggers").size());
    }

    @Test
    public void bothCrossingsOfOneFenceKeptOfflineAreSentInTurn() throws Exception {
        TestSupport.login("13800000001", "123456");
        long now = System.currentTimeMillis() / 1000;
        for (String action : new String[]{"1", "2"}) { // into the destination's fence, and out again
            OfflineFenceUploadBean b = new OfflineFenceUploadBean();
            b.setFenceId("3");
            b.setFenceName("AB000001SCTH_3_GZ01");
            b.setFenceType(action);
            // The time is now − 600 + 300 × action, so the entry (action 1) is at now − 300 and
            // the exit (action 2) is at now, 300 seconds later.
            b.setFenceTime(String.valueOf(now - 600 + 300 * Integer.parseInt(action)));
            b.setComtType("1");
            b.setCurrentLat("2.33268E7");
            b.setCurrentLon("1.133152E8");
            b.setPreLat("2.33E7");
            b.setPreLon("1.1331E8");
            b.save();
        }
        // The service is built with no intent here, unlike in run(), since no screen asks for it.
        ServiceController<TimerTaskService> timer = Robolectric.buildService(TimerTaskService.class).create();
        stops.add(timer::destroy);
        // the first is sent and only its own row is dropped
        TestSupport.idleUntil(() -> DataSupport.findAll(OfflineFenceUploadBean.class).size() == 1);
        assertEquals(1, server.table("triggers").size());
        // After another 300 seconds the second row is sent, and its action is 2, the exit.
        idle(300);
        TestSupport.idleUntil(() -> server.table("triggers").size() == 2);
        assertEquals("2", server.table("triggers").getJSONObject(1).getString("action"));
    }

    @Test
    public void theJamEndsItselfOnceTheAverageSpeedReachesItsReportSpeed() throws Exception {
        // The fix's third value of 10 shows up as 36.0 in the speed samples, and 20 as 72.0, a
        // factor of 3.6.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestSupport.fix(22.90, 113.70, 10));
        // a jam still open when the app starts again: the main screen restores it and starts the speed watch
        exception("jam-1", "100", 0);
        ACache.get(app).put(UniqueKey.UUID.toString(), "jam-1");
        openMainScreen();
        run(GPSSpeedService.class);
        // Sixty-one rounds of 20 seconds cover 1220 seconds of fake time at the lower speed, and
        // no report is ended in that time.
        for (int i = 0; i < 61; i++) {
            idle(20);
        }
        // Half a second of real time lets any background thread finish before the looper is idled
        // once more.
        Thread.sleep(500);
        idle(1);
        assertNull(report("jam-1"));

        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestSupport.fix(22.95, 113.65, 20));
        // Each check idles another 20 seconds, so samples at the higher speed keep adding up until
        // the report appears.
        TestSupport.idleUntil(() -> {
            idle(20);
            return report("jam-1") != null;
        });
        JSONObject jam = report("jam-1");
        assertEquals("ended", jam.getString("state"));
        assertEquals("2000", jam.getString("report_type"));
        // The end latitude comes from the new fix: 22.95 scaled by 10^6 is 2.295E7.
        assertEquals("2.295E7", jam.getString("e_lat"));
        TestSupport.idleUntil(() -> "结束异常成功".equals(TestSupport.toast()));

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // A long press on this row opens a dialog whose message lists the recorded speed samples.
        about.findViewById(R.id.rela_privacy_state).performLongClick();
        String samples = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(samples, samples.contains(":36.0;") && samples.contains(":72.0;"));
    }
}
