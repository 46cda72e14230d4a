/*
 * Covers the v03 waybill detail for one waybill on a fresh stub server, with its driver logged in.
 * open waits until the waybill number label is filled, because the detail loads asynchronously.
 * tapStatus presses the right-hand status button and waits for a new alert dialog that is not a
 * progress dialog. The first test visits the goods list and then takes two status steps, checking
 * the server's tp_status after each. The second opens two screens on the same waybill, advances it
 * from one, and shows the other is refused.
 */
package com.talnelin.optimatrans.ui.v03;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/** The v03 运单详情: v1/transports/id, the goods list, and the status buttons through v1/transports/status/id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaybillDetailTest {
    private static final String NO = "YB000021SCTH"; // C, 400, with goods
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.login("13800000003", "1234");
    }

    private static WaybillDetail open() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WaybillDetail.class).putExtra(WaybillDetail.TRANS_NO, NO);
        WaybillDetail a = Robolectric.buildActivity(WaybillDetail.class, i).setup().get();
        // A non-empty number label means the fetched waybill has been applied to the screen.
        TestSupport.idleUntil(() -> text(a, R.id.tv_waybillno).length() > 0);
        return a;
    }

    private static String text(WaybillDetail a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the status button and waits for the dialog that answers it. */
    private static AlertDialog tapStatus(WaybillDetail a) throws Exception {
        // The dialog seen before the tap is remembered so the wait does not accept a result dialog
        // left from an earlier step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.btn_right).performClick();
        // ProgressDialog extends AlertDialog, so the waiting box is excluded; the wait ends only
        // on the dialog that answers the request.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void statusButtonsMoveTheWaybillOn() throws Exception {
        WaybillDetail a = open();
        assertEquals("运单号：YB000021SCTH", text(a, R.id.tv_waybillno));
        assertEquals("确认发车", text(a, R.id.btn_right));
        TestSupport.shot(a, "v03-detail");

        a.findViewById(R.id.rela_goods_list).performClick();
        GoogsListActivity goods = Robolectric.buildActivity(GoogsListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = goods.findViewById(R.id.list);
        assertEquals("订单：DD20240004", ((TextView) list.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
        assertEquals("费用：1850元", ((TextView) goods.findViewById(R.id.tv_fee)).getText().toString());
        TestSupport.shot(goods, "v03-goods");

        AlertDialog d = tapStatus(a);
        assertEquals("提交成功！", message(d));
        TestSupport.shot(d.getWindow().getDecorView(), "v03-submitted");
        // The label and the stored status are awaited only after this confirmation: the button
        // moves from 确认发车 to 送达签到 and tp_status to 500.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> text(a, R.id.btn_right).equals("送达签到"));
        assertEquals("500", server.waybill(NO).getString("tp_status"));

        tapStatus(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> text(a, R.id.btn_right).equals("等待卸车"));
        assertEquals("501", server.waybill(NO).getString("tp_status"));
        TestSupport.shot(a, "v03-detail-501");
    }

    @Test
    public void aStaleStatusTimeIsRefused() throws Exception {
        // Both screens load the same waybill state, so once other advances it, stale still holds
        // the earlier status time.
        WaybillDetail stale = open(), other = open();
        tapStatus(other).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> text(other, R.id.btn_right).equals("送达签到"));

        // The refusal leaves the server at 500, the status set through the other screen.
        assertEquals("运单被他人修改，无法修改当前运单", message(tapStatus(stale)));
        assertEquals("500", server.waybill(NO).getString("tp_status"));
        // Three events means the refused request added none.
        assertEquals(3, server.waybill(NO).getJSONArray("events").size()); // 派车, 装车签到, 确认发车
    }
}
