/*
 * Tests the manual depart and arrive screen against a stub backend, after a login and with a
 * simulated GPS fix. open() builds the screen for a waybill and waits until the address near the
 * fix and the clock started from the server's time are both filled. Departing moves the waybill to
 * 500 and arriving to 501, each time storing the shown address on the backend. A second screen
 * left behind on the same waybill is refused with a tip dialog. A waybill in neither state hides
 * the button and returns to MainActivity after three seconds.
 */
package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.ui.v120.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** 手动到发车 (B/C): server time, the address of the device's position, then depart 300 -> 500 and arrive 500 -> 501. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManualStartCarActivityTest {
    /**
     * The waybill starts waiting to depart (status 300), so the first tap departs it.
     */
    private static final String NO = "YB000011SCTH";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        // Every test in this class runs as this driver.
        TestSupport.login("13800000002", "123456");
        // the device's position, read by the trace client from the GPS provider
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(TestSupport.fix(22.5431, 114.0579, 0));
    }

    /**
     * Builds the screen with the waybill number and plate extras it reads.
     */
    private static ManualStartCarActivity open(String no) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ManualStartCarActivity.class)
                .putExtra(KeyConstant.TRANS_NUMBER, no).putExtra(KeyConstant.PLATE_NUMBER, "粤B88888");
        ManualStartCarActivity a = Robolectric.buildActivity(ManualStartCarActivity.class, i).setup().get();
        // the address is asked for 1 s after the position
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns only once both the address and the clock show text, so callers can read them or
        // tap at once.
        TestSupport.idleUntil(() -> text(a, R.id.address).length() > 0 && text(a, R.id.textClock).length() > 0);
        return a;
    }

    private static String text(ManualStartCarActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest tip dialog showing this text. */
    private static Dialog tip(String text) {
        // Returns the first dialog in ShadowDialog's shown list that is still showing and whose
        // subTitle matches the text; contentEquals compares the CharSequence directly. Returns
        // null when none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.subTitle);
            if (d.isShowing() && t != null && text.contentEquals(t.getText())) return d;
        }
        return null;
    }

    @Test
    public void departThenArriveByHand() throws Exception {
        ManualStartCarActivity a = open(NO);
        // The button text changes to depart once the waybill's status has loaded.
        TestSupport.idleUntil(() -> text(a, R.id.startCarText).equals("发车"));
        String address = text(a, R.id.address);
        // The address is the place name plus the simulated fix at six decimals, 22.5431 giving
        // 22.543100.
        assertEquals("深圳南山营业部附近(22.543100,114.057900)", address);
        TestSupport.shot(a, "manual-depart");

        a.findViewById(R.id.startCar).performClick();
        TestSupport.idleUntil(() -> text(a, R.id.startCarText).equals("到车"));
        assertEquals("手动发车成功", TestSupport.toast());
        JSONObject w = server.waybill(NO);
        assertEquals("500", w.getString("tp_status"));
        assertEquals(address, w.getJSONObject("departure_info").getString("address"));
        // sent with the time of the clock that runs from the server's
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), w.getString("actual_start_time").substring(0, 10));
        assertEquals("手动发车时间：" + w.getString("actual_start_time"), text(a, R.id.startTime));
        assertEquals("手动发车地址：" + address, text(a, R.id.startAddress));
        TestSupport.shot(a, "manual-arrive");

        a.findViewById(R.id.startCar).performClick();
        TestSupport.idleUntil(() -> "手动到车成功".equals(TestSupport.toast()));
        assertEquals("501", server.waybill(NO).getString("tp_status"));
        assertEquals(address, server.waybill(NO).getJSONObject("arrival_info").getString("address"));
    }

    @Test
    public void aStepOutOfOrderIsRefusedAndShown() throws Exception {
        // Both screens load while the waybill is at 300; after the other one departs, the first is
        // left with an outdated state.
        ManualStartCarActivity stale = open(NO), other = open(NO);
        other.findViewById(R.id.startCar).performClick();
        TestSupport.idleUntil(() -> text(other, R.id.startCarText).equals("到车"));

        stale.findViewById(R.id.startCar).performClick(); // 1914
        // The backend refuses the outdated depart, and the screen shows that refusal as a tip.
        TestSupport.idleUntil(() -> tip("系统已发车成功") != null);
        TestSupport.shot(tip("系统已发车成功").getWindow().getDecorView(), "manual-refused");

        other.findViewById(R.id.startCar).performClick();
        // Waits on the backend's status, since the arrive tap gives no label change to wait for.
        TestSupport.idleUntil(() -> "501".equals(server.waybill(NO).getString("tp_status")));
        other.findViewById(R.id.startCar).performClick(); // 1915
        TestSupport.idleUntil(() -> tip("系统已到车成功") != null);
        assertEquals(3, server.waybill(NO).getJSONArray("events").size()); // 创建运单, 手动发车, 手动到车

        // neither waiting to depart nor in transit: no button, and back to the main screen after 3 s
        ManualStartCarActivity waiting = open("YB000014SCTH");
        // INVISIBLE rather than GONE, so the layout keeps its space.
        TestSupport.idleUntil(() -> waiting.findViewById(R.id.startCarLayout).getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read from the activity's shadow, so only a start made by this screen counts.
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
