/*
 * Runs the main screen under Robolectric against the server that TestSupport.freshServer returns,
 * and checks the work it keeps doing in the background. setUp takes that server, the application
 * and its location manager; each test builds the screen with TestSupport.mainScreen, and tearDown
 * winds it down. The first test feeds GPS fixes through driveTo and follows the waybill's status,
 * the fence crossings the server records and the crossing lines kept on the About screen. The
 * second checks that stored LogBean rows reach the server's log list and are then deleted.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.service.TraceReceiver1;
import com.talnelin.optimatrans.service.TraceReceiver2;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v03.AboutUsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/**
 * What the main screen keeps running for a driver on the road: the trace and the waybill's fences (FragMain), and the
 * upload of the kept log lines (BaseActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainBackgroundJobsTest {
    /**
     * Each test reads waybill status, tables and posted logs from this server.
     */
    private BackendServer server;
    private CamelApplication app;
    private LocationManager lm;
    /**
     * Stays null until a test builds the screen, so tearDown only winds down a screen that exists.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = (CamelApplication) RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Takes the screen through its last lifecycle steps, so each test ends with the
            // activity destroyed.
            main.pause().stop().destroy();
        }
    }

    /**
     * Moves the paused main looper's clock forward by whole seconds and runs every task that falls
     * due in that time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Gives the texts of all shown toasts in the order shown. A toast with no view, or with no
     * android.R.id.message TextView, counts as "", so the list is as long as the shown-toast list
     * and frequency counts stay comparable.
     */
    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(app).getShownToasts()) {
            TextView m = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
            texts.add(m == null ? "" : m.getText().toString());
        }
        return texts;
    }

    private String status() {
        // Only waybill AB000031SCTH is followed, read from the server's copy rather than from the
        // screen.
        return server.waybill("AB000031SCTH").getString("tp_status");
    }

    /** The truck drives to a point: the crossing there is sent, and its 1005 reply refreshes the screen 5 s later. */
    private void driveTo(double lat, double lon) throws Exception {
        // Eleven seconds of posted work run first. The refresh toasts are then counted before the
        // fix is given, so the wait that follows ends only on a refresh that this fix caused.
        idle(11);
        int refreshes = Collections.frequency(toasts(), "上报围栏成功并开始刷新界面！");
        shadowOf(lm).simulateLocation(TestSupport.fix(lat, lon, 0));
        // Advances one second per check until at least one more refresh toast has appeared.
        TestSupport.idleUntil(() -> {
            idle(1);
            return Collections.frequency(toasts(), "上报围栏成功并开始刷新界面！") > refreshes;
        });
    }

    @Test
    public void traceAndFencesCarryTheWaybillFromCheckInToArrival() throws Exception {
        // The last known fix is set before the screen exists, so the first position the screen
        // reads is this point outside the fence.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestSupport.fix(22.62, 113.82, 0));
        main = TestSupport.mainScreen("13800000004");
        // Waits for the outside-fence toast and for exactly one version_infos row on the server.
        TestSupport.idleUntil(() -> toasts().contains("当前位置不在围栏内") && server.table("version_infos").size() == 1);
        idle(2);
        // The trace is set up with service id 123202 and the driver's phone as its entity name.
        assertEquals(123202L, app.mTrace.serviceId);
        assertEquals("13800000004", app.mTrace.entityName);
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, TraceReceiver1.class), 0));
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, TraceReceiver2.class), 0));
        JSONObject version = server.table("version_infos").getJSONObject(0);
        assertEquals("AB000031SCTH", version.getString("trans_number"));
        assertEquals("13800000004", version.getString("mobile"));

        // Three stops follow. The first sets status 300. The second sets 500 and fills the actual
        // start time. The third sets 501, fills the arrival time and removes every GPS listener.
        driveTo(22.6712, 113.8201);
        assertEquals("300", status());
        TextView started = main.get().findViewById(R.id.tv_actual_start_time);
        TextView arrived = main.get().findViewById(R.id.tv_actual_arrive_time);
        driveTo(22.70, 113.80);
        assertEquals("500", status());
        TestSupport.idleUntil(() -> started.getText().length() > 0);
        driveTo(23.3268, 113.3152);
        assertEquals("501", status());
        TestSupport.idleUntil(() -> arrived.getText().length() > 0);
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        List<String> crossings = new ArrayList<>();
        for (Object o : server.table("triggers")) {
            JSONObject t = (JSONObject) o;
            crossings.add(t.getString("fence_name") + " " + t.getString("action") + " " + t.getString("trigger_type"));
        }
        // Each row reads fence name, action and trigger type: SZ01 gives action 1 then 2, and GZ01
        // gives action 1.
        assertEquals(Arrays.asList("AB000031SCTH_1_SZ01 1 1", "AB000031SCTH_1_SZ01 2 1", "AB000031SCTH_3_GZ01 1 1"),
                crossings);

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // A long click on the About title opens a dialog listing the kept crossings, the last of
        // which is the GZ01 one.
        about.findViewById(R.id.title).performLongClick();
        AlertDialog kept = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(kept).getMessage().toString().contains("name=AB000031SCTH_3_GZ01,action=1"));
        // The negative button clears the kept lines. The idle runs that work, so the second long
        // click shows an empty message.
        kept.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.title).performLongClick();
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void keptLogLinesAreSentOnceAndCleared() throws Exception {
        main = TestSupport.mainScreen("13800000001");
        TestSupport.idleUntil(() -> server.logs().size() == 3 && DataSupport.findAll(LogBean.class).isEmpty());
        // Two pause/resume rounds, yet the wait below expects only one more log, so the line sent
        // on resume is posted once and not again.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(400); // checkServerIsRun skips a call within 300 ms of the last
            main.pause().resume();
        }
        TestSupport.idleUntil(() -> server.logs().size() == 4 && DataSupport.findAll(LogBean.class).isEmpty());
        idle(1);
        List<String> types = new ArrayList<>();
        for (Object o : server.logs()) {
            types.add(((JSONObject) o).getString("log_type"));
        }
        // The server holds the start-up lines first and the resume line last.
        assertEquals(Arrays.asList("1_1_2", "1_1_4", "1_1_6", "1_1_3"), types);
        // The fourth log carries the logged-in driver's phone and waybill AB000001SCTH.
        JSONObject onMain = (JSONObject) server.logs().get(3);
        assertEquals("13800000001", onMain.getString("mobile"));
        assertEquals("AB000001SCTH", onMain.getString("trans_number"));
    }
}
