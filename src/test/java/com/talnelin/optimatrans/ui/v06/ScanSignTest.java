/*
 * Walks the transfer-centre sign flows. A detail screen or the v120 scanner host leads to the QR
 * scanner, a decoded code opens a summit screen, and confirming there sends a sign record that the
 * stub stores along with whether the device was inside the centre's fence. Each hop is built by
 * hand from the intent the previous screen started, taken from TestSupport.next. Tests read back
 * the signs table and the waybill's tp_status, and check the toast and the screen the flow returns
 * to.
 */
package com.talnelin.optimatrans.ui.v06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Signing out and in at a transfer centre: its QR code looked up, the sign sent with the device's position. */
@RunWith(RobolectricTestRunner.class)
public class ScanSignTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
    }

    private void deviceAt(double lat, double lon) {
        // The position is set before any sign screen starts, so the later sign is judged against
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(TestSupport.fix(lat, lon, 0));
    }

    /** The scanner reads the code; the driver confirms on the screen that the lookup opens. */
    private void scanAndConfirm(Activity scanner, String code) throws Exception {
        ((QRCodeView) scanner.findViewById(R.id.zxingview)).onCodeDecoded(code);
        // Decoding on the scanner's view starts the summit screen, which is built here from the
        // recorded intent; tv_unbind confirms the sign.
        ScanSignSummitActivity summit = Robolectric.buildActivity(ScanSignSummitActivity.class, TestSupport.next())
                .setup().get();
        summit.findViewById(R.id.tv_unbind).performClick();
        // The helper returns only once the summit screen is finishing, and the tests read the
        // toast and the next started activity from that point on.
        TestSupport.idleUntil(summit::isFinishing);
    }

    @Test
    public void signOutFromTheDetailPutsTheWaybillInTransitAndComesBack() throws Exception {
        TestSupport.login("13800000004", "123456");
        deviceAt(22.6712, 113.8201);
        WaybillDetailV04 detail = Robolectric.buildActivity(WaybillDetailV04.class,
                new Intent().putExtra(WaybillDetailV04.TRANS_NO, "AB000031SCTH")).setup().get();
        // Clears intents started while the detail screen set up, so the next one taken is the scan
        // button's.
        shadowOf(app).clearNextStartedActivities();
        detail.findViewById(R.id.tv_scan).performClick();
        ScanSignActivity sign = Robolectric.buildActivity(ScanSignActivity.class, TestSupport.next()).setup().get();
        sign.findViewById(R.id.tv_leave_scan).performClick();
        // SZ01, scanned at the device's Shenzhen position, is stored as an out record with
        // in_fence 1, and the waybill's tp_status becomes 500.
        scanAndConfirm(Robolectric.buildActivity(CaptureV2Activity.class, TestSupport.next()).setup().get(), "SZ01");

        assertEquals("您已成功签到：深圳转运中心", ShadowToast.getTextOfLatestToast());
        Intent back = TestSupport.next();
        // The flow returns to the detail screen with the same waybill number.
        assertEquals(WaybillDetailV04.class.getName(), back.getComponent().getClassName());
        assertEquals("AB000031SCTH", back.getStringExtra(WaybillDetailV04.TRANS_NO));
        JSONObject rec = server.table("signs").getJSONObject(0);
        assertEquals("out", rec.getString("record_type"));
        assertEquals("1", rec.getString("in_fence"));
        assertEquals("500", server.waybill("AB000031SCTH").getString("tp_status"));

        // signing out again is refused, and not recorded
        sign.findViewById(R.id.tv_leave_scan).performClick();
        Activity scanner = Robolectric.buildActivity(CaptureV2Activity.class, TestSupport.next()).setup().get();
        ((QRCodeView) scanner.findViewById(R.id.zxingview)).onCodeDecoded("SZ01");
        ScanSignSummitActivity again = Robolectric.buildActivity(ScanSignSummitActivity.class, TestSupport.next())
                .setup().get();
        again.findViewById(R.id.tv_unbind).performClick();
        // The second sign-out is refused with a toast, and the signs table still holds one row.
        TestSupport.idleUntil(() -> "运单状态无效".equals(TestSupport.toast()));
        assertEquals(1, server.table("signs").size());
    }

    @Test
    public void unknownCodeIsShownAndSignInOutsideTheFenceStillCompletesTheWaybill() throws Exception {
        TestSupport.login("13800000001", "123456");
        deviceAt(22.6712, 113.8201); // at Shenzhen, far from Guangzhou
        // the v120 scanner page, as its host sets it up for signing in
        Activity host = Robolectric.buildActivity(ScanBindVehicleActivity.class, new Intent()
                .putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_ARRIVE")
                .putExtra("trans_number", "AB000001SCTH").putExtra("from_view", "HOME_PAGE")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ((QRCodeView) host.findViewById(R.id.zxingview)).onCodeDecoded("XX99");
        // An unknown code shows an error toast and starts nothing, so the same host can scan
        // again.
        TestSupport.idleUntil(() -> "扫码信息不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // GZ01 scanned far from Guangzhou is still stored as an in record, with in_fence 0 and an
        // outside-the-fence toast. The waybill's tp_status becomes 501 and the flow lands on the
        // v120 MainActivity.
        scanAndConfirm(host, "GZ01");
        assertEquals("您当前不在广州转运中心的围栏范围内，签到已记录", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
        JSONObject rec = server.table("signs").getJSONObject(0);
        assertEquals("in", rec.getString("record_type"));
        assertEquals("0", rec.getString("in_fence"));
        assertEquals("501", server.waybill("AB000001SCTH").getString("tp_status"));
    }
}
