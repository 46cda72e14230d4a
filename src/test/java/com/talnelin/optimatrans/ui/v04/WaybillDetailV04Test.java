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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.WaybillEventResponse;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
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
    private static final String NO = "YB000001SCTH";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000001", "123456");
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private WaybillDetailV04 detail(String no) throws Exception {
        WaybillDetailV04 d = open(WaybillDetailV04.class, new Intent(app, WaybillDetailV04.class).putExtra(WaybillDetailV04.TRANS_NO, no));
        TestSupport.idleUntil(() -> !text(d, R.id.tv_waybillno).isEmpty() || d.findViewById(R.id.linear_empty_view).isShown());
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent tap(View v) {
        v.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private JSONObject stop(int i) {
        return server.waybill(NO).getJSONArray("stops").getJSONObject(i);
    }

    @Test
    public void detailShowsStopsTimesAndStatusAndEachButtonReachesItsScreen() throws Exception {
        WaybillDetailV04 d = detail(NO);
        System.out.println("STAGE " + System.currentTimeMillis() + " L88");
        assertEquals("运输中", text(d, R.id.tv_waybill_status));
        System.out.println("STAGE " + System.currentTimeMillis() + " L89");
        assertEquals("深圳转运中心", text(d, R.id.tv_from_address));
        System.out.println("STAGE " + System.currentTimeMillis() + " L90");
        assertEquals("广东省深圳市宝安区福永街道凤凰路18号", text(d, R.id.tv_address_from));
        System.out.println("STAGE " + System.currentTimeMillis() + " L91");
        assertEquals(stop(0).getString("expected_start_time"), text(d, R.id.tv_from_expect_time));
        System.out.println("STAGE " + System.currentTimeMillis() + " L92");
        assertEquals(stop(0).getString("cq_start_time"), text(d, R.id.tv_from_cq_time));
        System.out.println("STAGE " + System.currentTimeMillis() + " L93");
        View relay = ((LinearLayout) d.findViewById(R.id.linear_stop_container)).getChildAt(0);
        System.out.println("STAGE " + System.currentTimeMillis() + " L94");
        assertEquals("东莞转运中心", ((TextView) relay.findViewById(R.id.tv_stop_address)).getText().toString());
        System.out.println("STAGE " + System.currentTimeMillis() + " L95");
        assertEquals(stop(1).getString("cq_end_time"), ((TextView) relay.findViewById(R.id.tv_stop_cq_time)).getText().toString());
        System.out.println("STAGE " + System.currentTimeMillis() + " L96");
        assertEquals("广州转运中心", text(d, R.id.tv_to_address));
        System.out.println("STAGE " + System.currentTimeMillis() + " L97");
        assertEquals(stop(2).getString("expected_end_time"), text(d, R.id.tv_to_expect_time));
        System.out.println("STAGE " + System.currentTimeMillis() + " L98");
        TestSupport.shot(d, "detail");
        System.out.println("STAGE " + System.currentTimeMillis() + " L99");

        // the delay appeal number is offered, then dialled
        d.findViewById(R.id.linear_call).performClick();
        System.out.println("STAGE " + System.currentTimeMillis() + " L102");
        TestSupport.idleUntil(() -> d.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle") != null);
        System.out.println("STAGE " + System.currentTimeMillis() + " L103");
        DialogFragment dial = (DialogFragment) d.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle");
        System.out.println("STAGE " + System.currentTimeMillis() + " L104");
        assertEquals("延误申诉电话\n\n4008005678", ((TextView) dial.getDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        System.out.println("STAGE " + System.currentTimeMillis() + " L105");
        Intent call = tap(dial.getDialog().findViewById(R.id.tv_dialog_ok));
        System.out.println("STAGE " + System.currentTimeMillis() + " L106");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        System.out.println("STAGE " + System.currentTimeMillis() + " L107");
        assertEquals("tel:4008005678", call.getDataString());
        System.out.println("STAGE " + System.currentTimeMillis() + " L108");

        assertEquals(ExceptionActivity02.class.getName(), tap(d.findViewById(R.id.linear_upload_exception)).getComponent().getClassName());
        System.out.println("STAGE " + System.currentTimeMillis() + " L110");
        Intent scan = tap(d.findViewById(R.id.tv_scan));
        System.out.println("STAGE " + System.currentTimeMillis() + " L111");
        assertEquals(ScanSignActivity.class.getName(), scan.getComponent().getClassName());
        System.out.println("STAGE " + System.currentTimeMillis() + " L112");
        assertEquals(NO, scan.getStringExtra("trans_number"));
        System.out.println("STAGE " + System.currentTimeMillis() + " L113");
        assertTrue(tap(d.findViewById(R.id.linear_kefu_chat)).getComponent().getClassName().startsWith("com.qiyukf.unicorn"));
        System.out.println("STAGE " + System.currentTimeMillis() + " L114");
        d.findViewById(R.id.btn_title_right).performClick();
        System.out.println("STAGE " + System.currentTimeMillis() + " L115");
        Intent sign = tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_end_sign));
        System.out.println("STAGE " + System.currentTimeMillis() + " L116");
        assertEquals(CaptureV2Activity.class.getName(), sign.getComponent().getClassName());
        System.out.println("STAGE " + System.currentTimeMillis() + " L117");
        assertEquals("FROM_SCAN_CENTER_ARRIVE", sign.getStringExtra(UniqueKey.SCAN.toString()));
        System.out.println("STAGE " + System.currentTimeMillis() + " L118");

        // the map of the origin: its marker tells the address, navigation wants a map app
        MapActivity map = open(MapActivity.class, tap(d.findViewById(R.id.from_map)));
        System.out.println("STAGE " + System.currentTimeMillis() + " L121");
        View mapView = map.findViewById(R.id.bmapView);
        System.out.println("STAGE " + System.currentTimeMillis() + " L122");
        long t = SystemClock.uptimeMillis();
        System.out.println("STAGE " + System.currentTimeMillis() + " L123");
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        System.out.println("STAGE " + System.currentTimeMillis() + " L124");
        assertEquals("广东省深圳市宝安区福永街道凤凰路18号", ShadowToast.getTextOfLatestToast());
        System.out.println("STAGE " + System.currentTimeMillis() + " L125");
        TestSupport.shot(map, "detail-map");
        System.out.println("STAGE " + System.currentTimeMillis() + " L126");
        map.findViewById(R.id.btn_summit).performClick();
        System.out.println("STAGE " + System.currentTimeMillis() + " L127");
        PopupWindow navi = shadowOf(app).getLatestPopupWindow();
        System.out.println("STAGE " + System.currentTimeMillis() + " L128");
        navi.getContentView().findViewById(R.id.item_2).performClick();
        System.out.println("STAGE " + System.currentTimeMillis() + " L129");
        assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());
        System.out.println("STAGE " + System.currentTimeMillis() + " L130");
        assertFalse(navi.isShowing());
        System.out.println("STAGE " + System.currentTimeMillis() + " L131");

        WaybillEventActivity events = open(WaybillEventActivity.class, tap(d.findViewById(R.id.rela_waybill_event)));
        System.out.println("STAGE " + System.currentTimeMillis() + " L133");
        ListView log = events.findViewById(android.R.id.list);
        System.out.println("STAGE " + System.currentTimeMillis() + " L134");
        TestSupport.idleUntil(() -> log.getAdapter().getItem(0) instanceof WaybillEventResponse.Data);
        System.out.println("STAGE " + System.currentTimeMillis() + " L135");
        assertEquals("发车签到", ((WaybillEventResponse.Data) log.getAdapter().getItem(0)).content);
        System.out.println("STAGE " + System.currentTimeMillis() + " L136");
        assertEquals("派车", ((WaybillEventResponse.Data) log.getAdapter().getItem(5)).content); // five events, one report
        TestSupport.shot(events, "detail-events");
        System.out.println("STAGE " + System.currentTimeMillis() + " L138");

        WaybillRemarkActivity remarks = open(WaybillRemarkActivity.class, tap(d.findViewById(R.id.rela_remark)));
        System.out.println("STAGE " + System.currentTimeMillis() + " L140");
        TestSupport.idleUntil(() -> !text(remarks, R.id.tv_guache).isEmpty());
        System.out.println("STAGE " + System.currentTimeMillis() + " L141");
        assertEquals("粤B1234挂", text(remarks, R.id.tv_guache));
        System.out.println("STAGE " + System.currentTimeMillis() + " L142");
        assertEquals("YB000031SCTH", text(remarks, R.id.tv_waybill_no));
        System.out.println("STAGE " + System.currentTimeMillis() + " L143");
        assertEquals(1, ((LinearLayout) remarks.findViewById(R.id.ll_remark_seal_no)).getChildCount());
        System.out.println("STAGE " + System.currentTimeMillis() + " L144");
        TestSupport.shot(remarks, "detail-remarks");
        System.out.println("STAGE " + System.currentTimeMillis() + " L145");

        FullScreenBarView bar = open(FullScreenBarView.class, tap(d.findViewById(R.id.tv_vehicle_sign)));
        System.out.println("STAGE " + System.currentTimeMillis() + " L147");
        assertEquals("5 1 2 , 1 0 0 2 3 4 5 6 ", text(bar, R.id.tv_bar));
        System.out.println("STAGE " + System.currentTimeMillis() + " L148");
        assertNotNull(((ImageView) bar.findViewById(R.id.iv_bar)).getDrawable());
        System.out.println("STAGE " + System.currentTimeMillis() + " L149");
        TestSupport.shot(bar, "detail-barcode");
        System.out.println("STAGE " + System.currentTimeMillis() + " L150");
    }

    @Test
    public void anUnknownWaybillShowsTheEmptyView() throws Exception {
        WaybillDetailV04 d = detail("YB999999SCTH");
        assertTrue(d.findViewById(R.id.linear_empty_view).isShown());
        assertFalse(d.findViewById(R.id.btn_title_right).isShown());
        assertEquals("未获取到运单信息", ShadowToast.getTextOfLatestToast());
    }
}
