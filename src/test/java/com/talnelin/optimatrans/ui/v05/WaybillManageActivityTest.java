/*
 * Opens the truck-and-waybill management screen as two seeded drivers, one with a bound truck and
 * one without, and checks the header text, the lists on its two pages and the activities its taps
 * start. open logs in, builds the screen and waits until both the header and the first page have
 * content. The helpers then read the pages by index from the fragment manager and count only
 * waybill items, so a list footer never inflates the count.
 */
package com.talnelin.optimatrans.ui.v05;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.FragListResponse;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v06.ScanSignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Truck and waybill management: the bound truck, the waybills under way and done, and what they lead to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaybillManageActivityTest {
    private Application app;
    private WaybillManageActivity manage;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
    }

    private void open(String phone) throws Exception {
        TestSupport.login(phone, "123456");
        manage = Robolectric.buildActivity(WaybillManageActivity.class, new Intent(app, WaybillManageActivity.class)).setup().get();
        // The wait needs both the tv_content text and a waybill row on page 0, so no test runs
        // against a half-loaded screen.
        TestSupport.idleUntil(() -> text(R.id.tv_content).length() > 0 && rows(0) > 0);
    }

    private String text(int id) {
        return ((TextView) manage.findViewById(id)).getText().toString();
    }

    private ListView list(int page) {
        // Pages are taken by index in the fragment manager's order; in these tests page 0 holds
        // the waybills under way and page 1 the completed ones.
        Fragment f = manage.getSupportFragmentManager().getFragments().get(page);
        return f.getView().findViewById(android.R.id.list);
    }

    /** The waybill rows of a page (the list's footer left out). */
    private int rows(int page) {
        ListView lv = list(page);
        int n = 0;
        for (int i = 0; i < lv.getCount(); i++) {
            // Footers and any other non-Item rows add 0; for example, one waybill plus a footer
            // gives 1.
            n += lv.getItemAtPosition(i) instanceof FragListResponse.Item ? 1 : 0;
        }
        return n;
    }

    private String row(int page, int i) {
        // The cast is unchecked, so i must index a waybill row, not the footer.
        return ((FragListResponse.Item) list(page).getItemAtPosition(i)).trans_number;
    }

    private Intent tap(View v) {
        v.performClick();
        // Returns null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheBoundTruckAndEachWaybillOnceAndLeadsOn() throws Exception {
        open("13800000001");
        assertEquals("已绑定：粤B12345", text(R.id.tv_content));
        // For a driver with a truck, the bind prompt is not shown.
        assertFalse(manage.findViewById(R.id.tv_bindVehicle).isShown());
        assertEquals(1, rows(0));
        assertEquals("AB000001SCTH", row(0, 0));
        TestSupport.shot(manage, "manage-under-way");

        // The bound-truck entry passes its origin under the plain "from" extra.
        Intent i = tap(manage.findViewById(R.id.rela_bind));
        assertEquals(ViewBindVehicleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("FROM_WAYBILLMANAGE", i.getStringExtra("from"));
        ListView lv = list(0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(WaybillDetailV04.class.getName(), i.getComponent().getClassName());
        // The row's scan button has its own handler, separate from the row click, and starts
        // ScanSignActivity with that row's waybill number.
        i = tap(lv.getChildAt(0).findViewById(R.id.tv_scan));
        assertEquals(ScanSignActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("AB000001SCTH", i.getStringExtra("trans_number"));

        manage.findViewById(R.id.tab1).performClick();
        // After the tab click the test waits for rows on page 1 before asserting on it.
        TestSupport.idleUntil(() -> rows(1) > 0);
        assertEquals(1, rows(1));
        assertEquals("AB000002SCTH", row(1, 0));
        TestSupport.shot(manage, "manage-done");
    }

    @Test
    public void withoutATruckOffersToBindOne() throws Exception {
        open("13800000002");
        assertEquals("绑定车辆查看更多运单", text(R.id.tv_content));
        assertTrue(manage.findViewById(R.id.tv_bindVehicle).isShown());
        Intent i = tap(manage.findViewById(R.id.tv_bindVehicle));
        assertEquals(CaptureV2Activity.class.getName(), i.getComponent().getClassName());
        // Without a truck the bind entry opens the scanner and passes the origin under the SCAN
        // key, not under "from" as the bound-truck path does.
        assertEquals("FROM_WAYBILLMANAGE", i.getStringExtra(UniqueKey.SCAN.toString()));
        TestSupport.shot(manage, "manage-no-truck");
    }
}
