/*
 * Drives the v04 detail of a waybill in transport, and the screens its rows open, against a fresh
 * stub server with a driver logged in. detail builds the screen and waits until either the number
 * label fills or the empty view shows, so it serves both known and unknown waybills. tap clicks a
 * view and returns the next intent started on the application. open first asserts that the intent
 * names the expected class, then builds that activity from it. Each step therefore proves the
 * navigation and continues from the intent the screen actually sent. Stop times are compared with
 * the server's own stored stops rather than with fixed strings.
 */
package com.talnelin.optimatrans.ui.v04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.WaybillEventResponse;
import com.talnelin.optimatrans.ui.v03.MapActivity;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.ui.v05.WaybillRemarkActivity;
import com.talnelin.optimatrans.ui.v06.ScanSignActivity;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The A waybill detail and the screens it opens: map, transport log, remarks, barcode, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaybillDetailV04Test {
    private static final String NO = "AB000001SCTH";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000001", "123456");
    }

    /**
     * Checking the component first makes a wrong destination fail with the two class names instead
     * of a later error on the wrong screen.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private WaybillDetailV04 detail(String no) throws Exception {
        WaybillDetailV04 d = open(WaybillDetailV04.class, new Intent(app, WaybillDetailV04.class).putExtra(WaybillDetailV04.TRANS_NO, no));
        // Either condition ends the wait: the number label for a waybill the server knows, the
        // empty view for one it does not.
        TestSupport.idleUntil(() -> !text(d, R.id.tv_waybillno).isEmpty() || d.findViewById(R.id.linear_empty_view).isShown());
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent tap(View v) {
        v.performClick();
        // Reads the application shadow, so intents started from a dialog's view are caught as well
        // as those from the activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private JSONObject stop(int i) {
        // Stop 0 is the origin, 1 the relay and 2 the destination, matching the labels the test
        // compares them with.
        return server.waybill(NO).getJSONArray("stops").getJSONObject(i);
    }

    @Test
    public void detailShowsStopsTimesAndStatusAndEachButtonReachesItsScreen() throws Exception {
        WaybillDetailV04 d = detail(NO);
        assertEquals("运输中", text(d, R.id.tv_waybill_status));
        assertEquals("深圳转运中心", text(d, R.id.tv_from_address));
        assertEquals("广东省深圳市宝安区福永街道凤凰路18号", text(d, R.id.tv_address_from));
        assertEquals(stop(0).getString("expected_start_time"), text(d, R.id.tv_from_expect_time));
        assertEquals(stop(0).getString("cq_start_time"), text(d, R.id.tv_from_cq_time));
        // Intermediate stops are inflated into this container; child 0 is the only relay, whose
        // time shown is its cq_end_time.
        View relay = ((LinearLayout) d.findViewById(R.id.linear_stop_container)).getChildAt(0);
        assertEquals("东莞转运中心", ((TextView) relay.findViewById(R.id.tv_stop_address)).getText().toString());
        assertEquals(stop(1).getString("cq_end_time"), ((TextView) relay.findViewById(R.id.tv_stop_cq_time)).getText().toString());
        assertEquals("广州转运中心", text(d, R.id.tv_to_address));
        assertEquals(stop(2).getString("expected_end_time"), text(d, R.id.tv_to_expect_time));
        TestSupport.shot(d, "detail");

        // the delay appeal number is offered, then dialled
        d.findViewById(R.id.linear_call).performClick();
        // The dialog fragment is added asynchronously, so the test polls for its tag.
        TestSupport.idleUntil(() -> d.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle") != null);
        DialogFragment dial = (DialogFragment) d.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle");
        assertEquals("延误申诉电话\n\n4008005678", ((TextView) dial.getDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        // Tapping OK starts a dial intent for the number shown in the message.
        Intent call = tap(dial.getDialog().findViewById(R.id.tv_dialog_ok));
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4008005678", call.getDataString());

        assertEquals(ExceptionActivity02.class.getName(), tap(d.findViewById(R.id.linear_upload_exception)).getComponent().getClassName());
        Intent scan = tap(d.findViewById(R.id.tv_scan));
        assertEquals(ScanSignActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(NO, scan.getStringExtra("trans_number"));
        // The chat row opens an activity from an external SDK package, checked only by the package
        // prefix.
        assertTrue(tap(d.findViewById(R.id.linear_kefu_chat)).getComponent().getClassName().startsWith("com.qiyukf.unicorn"));

        // the map of the origin: its marker tells the address, navigation wants a map app
        MapActivity map = open(MapActivity.class, tap(d.findViewById(R.id.from_map)));
        View mapView = map.findViewById(R.id.bmapView);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at the centre of the map view acts as the tap on the origin marker,
        // which toasts the origin address.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        assertEquals("广东省深圳市宝安区福永街道凤凰路18号", ShadowToast.getTextOfLatestToast());
        TestSupport.shot(map, "detail-map");
        map.findViewById(R.id.btn_summit).performClick();
        // item_2 in the navigation popup picks a map app that is not installed, so the screen asks
        // for it to be installed instead.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_2).performClick();
        assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());

        WaybillEventActivity events = open(WaybillEventActivity.class, tap(d.findViewById(R.id.rela_waybill_event)));
        ListView log = events.findViewById(android.R.id.list);
        // The log loads asynchronously; a Data item at position 0 marks the loaded list, which
        // runs from 发车签到 at 0 to 派车 at 5.
        TestSupport.idleUntil(() -> log.getAdapter().getItem(0) instanceof WaybillEventResponse.Data);
        assertEquals("发车签到", ((WaybillEventResponse.Data) log.getAdapter().getItem(0)).content);
        assertEquals("派车", ((WaybillEventResponse.Data) log.getAdapter().getItem(5)).content); // five events, one report
        TestSupport.shot(events, "detail-events");

        WaybillRemarkActivity remarks = open(WaybillRemarkActivity.class, tap(d.findViewById(R.id.rela_remark)));
        // Remarks load asynchronously; the trailer label being filled marks completion.
        TestSupport.idleUntil(() -> !text(remarks, R.id.tv_guache).isEmpty());
        assertEquals("粤B1234挂", text(remarks, R.id.tv_guache));
        assertEquals("AB000031SCTH", text(remarks, R.id.tv_waybill_no));
        // One child in the seal container means one seal number is shown.
        assertEquals(1, ((LinearLayout) remarks.findViewById(R.id.ll_remark_seal_no)).getChildCount());
        TestSupport.shot(remarks, "detail-remarks");

        FullScreenBarView bar = open(FullScreenBarView.class, tap(d.findViewById(R.id.tv_vehicle_sign)));
        // The label shows the barcode value with a space after each character, commas included.
        assertEquals("5 1 2 , 1 0 0 2 3 4 5 6 ", text(bar, R.id.tv_bar));
        // A non-null drawable shows that a barcode image was generated for the value.
        assertNotNull(((ImageView) bar.findViewById(R.id.iv_bar)).getDrawable());
        TestSupport.shot(bar, "detail-barcode");
    }

    @Test
    public void anUnknownWaybillShowsTheEmptyView() throws Exception {
        // The server has no such waybill, so detail returns once the empty view is shown.
        WaybillDetailV04 d = detail("YB999999SCTH");
        assertTrue(d.findViewById(R.id.linear_empty_view).isShown());
        // With no waybill loaded, the title's right button stays hidden.
        assertFalse(d.findViewById(R.id.btn_title_right).isShown());
        assertEquals("未获取到运单信息", ShadowToast.getTextOfLatestToast());
    }
}
