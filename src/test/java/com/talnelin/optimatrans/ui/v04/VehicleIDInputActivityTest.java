/*
 * Tests the vehicle tag number screen for a waybill at status 300. setUp resets the stub server
 * and logs in. It feeds a simulated location fix to the location manager and waits until the
 * application holds a latitude. It then opens the screen with the waybill number and the server's
 * current status_time as the previous status time. One test departs the waybill with eight digits,
 * one opens the scanner, and one shows that seven digits are rejected before any request.
 */
package com.talnelin.optimatrans.ui.v04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** 填写车签号: the number is checked as typed, then the waybill departs through v1/transports/status/500/id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VehicleIDInputActivityTest {
    private static final String NO = "YB000011SCTH"; // B, 300
    private BackendServer server;
    private VehicleIDInputActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.login("13800000002", "123456");
        // The fix is simulated before queryRealtimeLoc so the departure event's address carries
        // these coordinates.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(TestSupport.fix(23.1115, 114.4158, 0));
        CamelApplication app = (CamelApplication) RuntimeEnvironment.getApplication();
        app.queryRealtimeLoc();
        // The location is filled in asynchronously; the departure request uses the coordinates it
        // leaves on the application.
        TestSupport.idleUntil(() -> app.getLoc_lat() != null);

        Intent i = new Intent(app, VehicleIDInputActivity.class)
                .putExtra(UniqueKey.TRANS_NUMBER.toString(), NO)
                .putExtra(UniqueKey.PRE_STATUS_TIME.toString(), server.waybill(NO).getString("status_time"));
        screen = Robolectric.buildActivity(VehicleIDInputActivity.class, i).setup().get();
    }

    private void submit(String typed) {
        ((EditText) screen.findViewById(R.id.et_vehicleId)).setText(typed);
        screen.findViewById(R.id.summit).performClick();
    }

    @Test
    public void anEightDigitNumberDepartsTheWaybill() throws Exception {
        submit("12345678");
        TestSupport.shot(screen, "cq-input");
        // The screen finishes once the departure succeeds; the toast and the server state are read
        // after that.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals("发车成功，开始运输", ShadowToast.getTextOfLatestToast());
        JSONObject w = server.waybill(NO);
        assertEquals("500", w.getString("tp_status"));
        // The server stores the typed digits with a CQ prefix: 12345678 becomes CQ12345678.
        assertEquals("CQ12345678", w.getString("cq_number"));
        JSONArray events = w.getJSONArray("events");
        // The newest event's address ends with the simulated coordinates at six decimals, 23.1115
        // shown as 23.111500.
        assertEquals("惠州营业部附近(23.111500,114.415800)", events.getJSONObject(events.size() - 1).getString("address"));
    }

    @Test
    public void theScanButtonOpensTheScanner() throws Exception {
        screen.findViewById(R.id.linear_scan).performClick();
        CaptureV2Activity scanner = Robolectric.buildActivity(CaptureV2Activity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("手动输入", ((TextView) scanner.findViewById(R.id.btn_title_right)).getText().toString());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void aShorterNumberIsNotSent() throws Exception {
        // Counting the shown dialogs before submit lets the later check prove that no waiting
        // dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        submit("1234567");
        // The toast is polled for rather than read at once after the click.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("车签号为8位数字", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no waiting box: nothing sent
        // The waybill stays at 300, its status before departure.
        assertEquals("300", server.waybill(NO).getString("tp_status"));
    }
}
