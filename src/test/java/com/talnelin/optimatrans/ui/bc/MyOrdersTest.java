/*
 * Checks the driver's two order screens against a stub backend after a login.
 * MyCreateOrderActivity holds two tab pages: waybills under way and completed ones. The completed
 * page loads ten rows at a time and fetches more when scrolled to its end. A pull-down refresh
 * reloads a page from the backend and shows the empty layout when nothing is left.
 * MyTakeOrdersActivity's tiles open the waybill and exception screens, and its back button
 * finishes it. current() finds the visible page after every tab switch, because each page has its
 * own RecyclerView.
 */
package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.ui.v05.WaybillManageActivity;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/** The B/C driver's orders: "my creations" (two lists over v2/transports) and "my taken orders". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyOrdersTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test, so the rows added in one test do not leak into the other.
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000002", "123456");
    }

    /** The list page on show. */
    private static View current(MyCreateOrderActivity screen) {
        // Idles first so pending fragment transactions and tab switches are done before the
        // fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The selected tab's page is the fragment whose user-visible hint is true.
            if (f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Needs the row at position i to be bound already; otherwise findViewHolderForAdapterPosition
     * returns null.
     */
    private static String row(RecyclerView list, int i, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void myCreationsListPageRefreshAndOpenADetail() throws Exception {
        // Adds twelve copies of YB000012SCTH, numbered YB000210SCTH to YB000221SCTH, with the same
        // status, so only the completed page grows.
        for (int i = 10; i < 22; i++) {
            JSONObject copy = (JSONObject) server.waybill("YB000012SCTH").clone();
            copy.put("trans_number", "YB0002" + i + "SCTH");
            server.table("waybills").add(copy);
        }
        MyCreateOrderActivity screen = Robolectric.buildActivity(MyCreateOrderActivity.class).setup().get();
        RecyclerView underWay = (RecyclerView) current(screen).findViewById(R.id.recycleView);
        // The clones are not under way, so the first page shows one row, YB000011SCTH.
        TestSupport.idleUntil(() -> underWay.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YB000011SCTH", row(underWay, 0, R.id.trans_number));
        assertEquals("粤B88888", row(underWay, 0, R.id.plateNumber));
        TestSupport.shot(screen, "orders-underway");
        // Tapping a row opens WayBillDetailActivity with that row's waybill number.
        underWay.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WayBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YB000011SCTH", detail.getStringExtra(KeyConstant.WAYBILL_NUMBER));

        // completed: ten a page, the rest when the list is scrolled to its end
        ((android.support.design.widget.TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView done = (RecyclerView) current(screen).findViewById(R.id.recycleView);
        // 11 items are ten waybills plus the footer row. After scrolling, 14 are thirteen waybills
        // plus the footer at index 13, which says there is no more data.
        TestSupport.idleUntil(() -> done.getAdapter().getItemCount() == 11);
        done.scrollToPosition(10);
        TestSupport.idleUntil(() -> done.getAdapter().getItemCount() == 14);
        done.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多数据了", ((TextView) done.findViewHolderForAdapterPosition(13).itemView).getText().toString());

        // the waybill under way is departed and arrives elsewhere: pulling the list down empties it
        server.waybill("YB000011SCTH").put("tp_status", "501");
        ((android.support.design.widget.TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        ((SmartRefreshLayout) current(screen).findViewById(R.id.refreshLayout)).autoRefresh();
        // The status is changed straight on the server table, so only the refresh reveals it.
        View empty = current(screen).findViewById(R.id.emptyLayout);
        TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("您还没有相关运单", ((TextView) empty.findViewById(R.id.tv)).getText().toString());
        // An empty result hides the RecyclerView and shows the empty layout in its place.
        assertEquals(View.GONE, underWay.getVisibility());
    }

    @Test
    public void myTakenOrdersOpenTheirScreens() throws Exception {
        MyTakeOrdersActivity screen = Robolectric.buildActivity(MyTakeOrdersActivity.class).setup().get();
        // Each tile only starts its screen; the target class is checked from the application's
        // next started intent.
        screen.findViewById(R.id.linear_waybill).performClick();
        assertEquals(WaybillManageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.linear_exception).performClick();
        assertEquals(ExceptionActivity02.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        TestSupport.shot(screen, "orders-taken");
        screen.findViewById(R.id.tv_back).performClick();
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
