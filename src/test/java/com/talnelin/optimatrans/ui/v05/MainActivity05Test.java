/*
 * Drives the v05 main screen and the waybill-management screen under Robolectric against a fresh
 * stub backend, logging in as different drivers and checking which screen each entry opens. The
 * helpers share the application and server fields set in setUp. main waits for the accept-order
 * entry to reach the expected visibility before any click. opened clicks a view and reads the next
 * started activity off the application shadow. The under-way test advances the main looper's clock
 * to move the simulated position between fixes, then polls the stub's tables for the records the
 * app sends.
 */
package com.talnelin.optimatrans.ui.v05;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.bc.MyCreateOrderActivity;
import com.talnelin.optimatrans.ui.bc.MyTakeOrdersActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/**
 * The v05 main screen and its waybill screen (FragUnderWay05 / FragCompleted05 over v2/transports), with the
 * heartbeat, version info and fences that the under-way list sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivity05Test {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new server for each test means tables such as heartbeats, version_infos and triggers
        // start from the seed, so the index-0 lookups below see this test's rows.
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        // Location and camera are granted up front so no permission request opens in place of the
        // screens the tests expect.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Advances the main looper's virtual clock by whole seconds and runs every task posted or
     * delayed into that span, so timers fire without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The main screen once v2/transports/status/id has set it up for the driver's line. */
    private static MainActivity05 main(int jiedan) throws Exception {
        // setup runs the activity through create, start and resume, but the layout is only settled
        // once the status reply has set tv_jiedan to the expected visibility. That is GONE for the
        // first driver and VISIBLE for the second. The extra second lets work posted after that
        // change run before the test clicks.
        MainActivity05 main = Robolectric.buildActivity(MainActivity05.class).setup().get();
        TestSupport.idleUntil(() -> main.findViewById(R.id.tv_jiedan).getVisibility() == jiedan);
        idle(1);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started no activity, as when a toast refuses it;
     * getNextStartedActivity removes the intent it returns, so each call sees only its own click.
     */
    private String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Finds the fragment by type rather than by position; the final get() throws if no fragment of
     * that type is attached.
     */
    private static View page(WaybillManageActivity screen, Class<?> type) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static ListView list(WaybillManageActivity screen, Class<?> type) {
        return page(screen, type).findViewById(android.R.id.list);
    }

    /**
     * Builds the row fresh from the adapter instead of reading laid-out children, so it also works
     * for rows that are not on screen.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private void moveTo(double lat, double lon) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestSupport.fix(lat, lon, 10));
        // the next fix after the gather interval (v2/params collect_interval, 60 s)
        idle(61);
    }

    @Test
    public void theEntriesFollowTheDriversLine() throws Exception {
        // For this driver the accept-order entry stays hidden and the second entry leads to
        // exception reporting.
        TestSupport.login("13800000001", "123456");
        MainActivity05 main = main(View.GONE);
        assertEquals("异常上报", text(main, R.id.tv2));
        assertEquals(WaybillManageActivity.class.getName(), opened(main, R.id.linear1));
        assertEquals(ExceptionActivity02.class.getName(), opened(main, R.id.linear2));
        assertEquals(MessageActivity.class.getName(), opened(main, R.id.linear3));
        assertEquals(MySetting.class.getName(), opened(main, R.id.linear4));
        TestSupport.shot(main, "main05-a");

        // lines B/C: create, my creations, my taken orders; creating waits for the waybill under way
        TestSupport.login("13800000002", "123456");
        main = main(View.VISIBLE);
        assertEquals("我的创单", text(main, R.id.tv2));
        // While YB000011SCTH is still under way for this driver, the create entry starts nothing
        // and shows a toast instead.
        assertNull(opened(main, R.id.linear1));
        assertEquals("请先完成当前进行中运单", TestSupport.toast());
        assertEquals(MyCreateOrderActivity.class.getName(), opened(main, R.id.linear2));
        // The taken-orders entry is blocked in the same state.
        assertNull(opened(main, R.id.tv_jiedan));
        // Changing the stub waybill's tp_status to 501 and building a new main screen, which
        // fetches the status again, unblocks both entries.
        server.waybill("YB000011SCTH").put("tp_status", "501");
        MainActivity05 again = main(View.VISIBLE);
        assertEquals(CreateWaybillActivity.class.getName(), opened(again, R.id.linear1));
        assertEquals(MyTakeOrdersActivity.class.getName(), opened(again, R.id.tv_jiedan));
    }

    @Test
    public void underWayListSendsHeartbeatVersionAndFencesAndRefreshesOnArrival() throws Exception {
        TestSupport.login("13800000001", "123456");
        main(View.GONE).findViewById(R.id.linear1).performClick();
        // The main screen's click is only recorded by Robolectric, so the management screen is
        // built here from that recorded intent.
        WaybillManageActivity screen = Robolectric.buildActivity(WaybillManageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView underWay = list(screen, FragUnderWay05.class);
        // The heartbeat and version asserts below read index 0 of their tables, so the test first
        // waits until the version row has arrived.
        TestSupport.idleUntil(() -> server.table("version_infos").size() > 0);
        assertEquals(1, underWay.getAdapter().getCount());
        assertEquals("运单号：AB000001SCTH", row(underWay, 0, R.id.tv_waybillno));
        assertEquals("广州转运中心", row(underWay, 0, R.id.tv_end_address));
        TestSupport.shot(screen, "main05-underway");
        assertEquals("AB000001SCTH", server.table("heartbeats").getJSONObject(0).getString("trans_number"));
        assertEquals("A1.2.0", server.table("version_infos").getJSONObject(0).getString("app_ver"));
        // Passing a freshly built row to performItemClick fires the list's item listener for
        // position 0, which starts the detail screen with the waybill number under TRANS_NO.
        underWay.performItemClick(underWay.getAdapter().getView(0, null, underWay), 0, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WaybillDetailV04.class.getName(), detail.getComponent().getClassName());
        assertEquals("AB000001SCTH", detail.getStringExtra("TRANS_NO"));

        // the truck leaves Dongguan and enters the Guangzhou fence: the arrival reaches the server
        idle(2);
        moveTo(22.9841, 113.7468);
        moveTo(23.3268, 113.3152);
        // The arrival reaches the stub asynchronously, so the test polls the waybill's tp_status,
        // then reads the newest trigger row at size() - 1.
        TestSupport.idleUntil(() -> "501".equals(server.waybill("AB000001SCTH").getString("tp_status")));
        assertEquals("1", server.table("triggers").getJSONObject(server.table("triggers").size() - 1).getString("trigger_type"));
        // the refresh broadcast (as a push sends it) empties the under-way list and fills the completed one
        app.sendBroadcast(new Intent(FragUnderWay05.ACTION_REFRESH));
        // Both lists update asynchronously after the broadcast. The completed list's 2 is the
        // seeded AB000002SCTH plus AB000001SCTH, which has just left the under-way list.
        TestSupport.idleUntil(() -> underWay.getAdapter().getCount() == 0 && list(screen, FragCompleted05.class).getAdapter().getCount() == 2);
        assertEquals("您还没有相关运单", text(page(screen, FragUnderWay05.class), R.id.empty_text));
    }

    @Test
    public void completedListPagesByTwenty() throws Exception {
        // i runs from 10 to 30, adding 21 renamed clones of AB000002SCTH (YB000110SCTH to
        // YB000130SCTH); with the original that makes 22 completed waybills.
        for (int i = 10; i < 31; i++) {
            JSONObject copy = (JSONObject) server.waybill("AB000002SCTH").clone();
            copy.put("trans_number", "YB0001" + i + "SCTH");
            server.table("waybills").add(copy);
        }
        TestSupport.login("13800000001", "123456");
        // The tab extra set to 1 opens the completed page directly, without going through the main
        // screen.
        WaybillManageActivity screen = Robolectric.buildActivity(WaybillManageActivity.class,
                new Intent(app, WaybillManageActivity.class).putExtra("tab", 1)).setup().get();
        ListView completed = list(screen, FragCompleted05.class);
        // The first page holds 20 waybills plus a footer row, so the adapter counts 21 and the
        // footer sits at position 20.
        TestSupport.idleUntil(() -> completed.getAdapter().getCount() == 21);
        View footer = completed.getAdapter().getView(20, null, completed);
        assertEquals("更多", ((TextView) footer.findViewById(R.id.tv)).getText().toString());
        // Loading the next page adds the remaining 2 waybills, giving 22 items, and removes the
        // footer because nothing more is left to load.
        footer.performClick();
        TestSupport.idleUntil(() -> completed.getAdapter().getCount() == 22);
        assertEquals(0, completed.getFooterViewsCount());
        // The original waybill stays at the top after the second page is appended.
        assertEquals("运单号：AB000002SCTH", row(completed, 0, R.id.tv_waybillno));
    }
}
