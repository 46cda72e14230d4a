/*
 * Checks the waybill detail and cancel screens for waybills seeded in the stub server. Before each
 * test a fresh server is made and account 13800000002 is logged in. Picking a load rate in the
 * detail's popup changes the shown rate and the stored driver_freight. On locked waybills the
 * button cannot be clicked and the pen is hidden, and a forced pick leaves the stored value as it
 * was. Cancelling needs a reason, and the "其他" reason also needs a note. The test covers a
 * successful cancel and a second cancel screen that is refused after the waybill has already been
 * cancelled.
 */
package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;

import java.time.Duration;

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

/** B/C 运单详情: the load rate (KZ/BZ/MZ) and cancelling a waybill that waits to depart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WayBillDetailActivityTest {
    private static final String NO = "YB000011SCTH"; // B, 300, 半载
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        // Logs in as the account the waybills are opened with; loadRateIsLockedWhereTheRulesSaySo
        // switches account partway through.
        TestSupport.login("13800000002", "123456");
    }

    /**
     * The detail loads after it opens, so the creation time being filled is the sign the waybill
     * has arrived.
     */
    private static WayBillDetailActivity open(String no) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WayBillDetailActivity.class)
                .putExtra(KeyConstant.WAYBILL_NUMBER, no);
        WayBillDetailActivity a = Robolectric.buildActivity(WayBillDetailActivity.class, i).setup().get();
        TestSupport.idleUntil(() -> text(a.findViewById(R.id.createTime)).length() > 0);
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Opens the load-rate popup from the detail and picks one of its rows. */
    private static void pickLoadRate(WayBillDetailActivity a, int radio, String shot) throws Exception {
        a.findViewById(R.id.inputLoadRateBtn).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = p.getContentView();
        if (shot != null) {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            TestSupport.shot(v, shot);
        }
        v.findViewById(radio).performClick();
    }

    private static WayBillCancelActivity cancelScreen(Intent i) {
        return Robolectric.buildActivity(WayBillCancelActivity.class, i).setup().get();
    }

    /** Picks the reason at this row of the list (10, 13, 15, 16, 14 其他). */
    private static void reason(WayBillCancelActivity c, int row) {
        ((ListView) c.findViewById(R.id.listView)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list redrawn
    }

    @Test
    public void loadRateIsSetFromTheDetail() throws Exception {
        WayBillDetailActivity a = open(NO);
        assertEquals("半载", text(a.findViewById(R.id.loadRate)));
        TestSupport.shot(a, "bc-detail");
        // radio3 is the full-load row: afterwards the detail shows 满载 and the server stores "MZ".
        pickLoadRate(a, R.id.radio3, "bc-loadrate");
        TestSupport.idleUntil(() -> text(a.findViewById(R.id.loadRate)).equals("满载"));
        assertEquals("修改成功", TestSupport.toast());
        assertEquals("MZ", server.waybill(NO).getString("driver_freight"));
    }

    @Test
    public void loadRateIsLockedWhereTheRulesSaySo() throws Exception {
        WayBillDetailActivity done = open("YB000012SCTH"); // C, 501, 满载
        assertEquals("满载", text(done.findViewById(R.id.loadRate)));
        // This waybill offers no cancel entry.
        assertEquals(View.GONE, done.findViewById(R.id.cancelWayBillView).getVisibility());
        assertLocked(done, "YB000012SCTH", "MZ");

        // The empty-run waybill is opened under another account, with password "1234".
        TestSupport.login("13800000003", "1234");
        WayBillDetailActivity empty = open("YB000022SCTH"); // C, 300, an empty run
        assertEquals("空载", text(empty.findViewById(R.id.loadRate)));
        // An empty run stores an empty driver_freight.
        assertLocked(empty, "YB000022SCTH", "");
    }

    private void assertLocked(WayBillDetailActivity a, String no, String freight) throws Exception {
        assertFalse(a.findViewById(R.id.inputLoadRateBtn).isClickable());
        assertEquals(View.GONE, a.findViewById(R.id.load_edit_pen).getVisibility());
        // were the tap to get through, the server refuses it too
        pickLoadRate(a, R.id.radio2, null);
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the waiting box
        // The stored value is the one given, so the forced pick changed nothing.
        assertEquals(freight, server.waybill(no).getString("driver_freight"));
    }

    @Test
    public void aWaybillWaitingToDepartIsCancelled() throws Exception {
        WayBillDetailActivity a = open(NO);
        a.findViewById(R.id.cancelWayBillView).performClick();
        WayBillCancelActivity c = cancelScreen(shadowOf(a).getNextStartedActivity());
        reason(c, 4); // 其他: needs a note
        // With the "其他" reason chosen, confirm stays disabled until a note is typed.
        assertFalse(c.findViewById(R.id.confirmBtn).isEnabled());
        ((EditText) c.findViewById(R.id.otherReasonInput)).setText("车辆临时维修");
        assertTrue(c.findViewById(R.id.confirmBtn).isEnabled());
        TestSupport.shot(c, "bc-cancel");
        c.findViewById(R.id.confirmBtn).performClick();
        TestSupport.idleUntil(c::isFinishing);
        assertEquals("取消成功", TestSupport.toast());
        // A cancel sets tp_status to "504" and adds a last event carrying the typed note.
        assertEquals("504", server.waybill(NO).getString("tp_status"));
        JSONArray events = server.waybill(NO).getJSONArray("events");
        assertEquals("取消运单", events.getJSONObject(events.size() - 1).getString("content"));
        assertEquals("车辆临时维修", events.getJSONObject(events.size() - 1).getString("note"));
        // the detail reloads: cancelled, and no more cancel entry
        TestSupport.idleUntil(() -> text(a.findViewById(R.id.waybill_status_txt)).equals("已取消"));
        // Once cancelled, the detail hides its cancel entry.
        assertEquals(View.GONE, a.findViewById(R.id.cancelWayBillView).getVisibility());
        TestSupport.shot(a, "bc-detail-cancelled");
    }

    @Test
    public void onlyAWaybillWaitingToDepartCanBeCancelled() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WayBillCancelActivity.class)
                .putExtra(KeyConstant.TRANS_NUMBER, NO);
        // Two cancel screens are opened on the same waybill before either sends. other cancels
        // first with the first reason, so stale's later send reaches a waybill that is already
        // cancelled.
        WayBillCancelActivity stale = cancelScreen(i), other = cancelScreen(i);
        reason(other, 0);
        other.findViewById(R.id.confirmBtn).performClick();
        TestSupport.idleUntil(other::isFinishing);

        reason(stale, 4);
        stale.findViewById(R.id.confirmBtn).performClick(); // 其他 without a note: not sent
        // The toast asks for a reason, and nothing is sent.
        assertEquals("请输入取消原因", TestSupport.toast());
        ((EditText) stale.findViewById(R.id.otherReasonInput)).setText("重复");
        stale.findViewById(R.id.confirmBtn).performClick();
        // A refused cancel also closes the screen.
        TestSupport.idleUntil(stale::isFinishing);
        assertEquals("运单当前状态不能取消", TestSupport.toast());
        // cancel_type is still "10", the first row's reason sent by other, so stale's refused send
        // did not overwrite it.
        assertEquals("10", server.waybill(NO).getString("cancel_type"));
    }
}
