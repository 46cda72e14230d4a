/*
 * Exercises the waybill tab with data served by the stub backend: pages of ten per status tab,
 * load more at the end of a page, pull-to-refresh back to page one, a type filter chosen from a
 * popup, the empty view and the screen each tap starts. The helpers look up the visible
 * WayBillListV120Fragment on every call, since a tab or filter change changes which page is shown.
 * Rows are counted from the adapter's data, and only while the list is shown. Checks poll with
 * TestSupport.idleUntil, so responses that arrive after several looper passes are waited for.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.bc.WayBillDetailActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/** The waybill tab: a list per status tab and type, 10 a page, refresh, load more, empty view, tap to the detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragWaybillTest {
    /**
     * Tests add rows to its waybills table or change a waybill, and the app sees the change on its
     * next request.
     */
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
    }

    private void openWaybills(String phone) throws Exception {
        main = TestSupport.mainScreen(phone).get();
        ((BottomNavigationView) main.findViewById(R.id.bottomView)).setSelectedItemId(R.id.item_tab2);
        // Waits for the first page, so each test starts from a loaded list.
        TestSupport.idleUntil(() -> rows() > 0);
    }

    /** The list page the driver sees. */
    private View page() {
        // Several list pages can be attached at once; the one with a user-visible hint and a
        // created view is the page on screen, and null is returned before any exists.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WayBillListV120Fragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private RecyclerView list() {
        return page().findViewById(R.id.recycleView);
    }

    private int rows() {
        // Zero while there is no page or the list is hidden behind the empty view, so idleUntil
        // keeps waiting instead of failing on null; otherwise the size of the adapter's data,
        // which leaves out the load-more footer.
        return page() == null || !list().isShown() ? 0 : ((BaseQuickAdapter) list().getAdapter()).getData().size();
    }

    /** Scrolls to row i (the row after the last is the load-more footer) and gives its waybill. */
    private String row(int i) {
        RecyclerView rv = list();
        // scrollToPosition only records the target; the explicit measure and layout at the current
        // size create the holders so findViewHolderForAdapterPosition can find row i.
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        // The footer has no waybill number view, so i equal to the row count returns null; laying
        // the footer out is what asks for the next page.
        View item = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_waybill_no);
        return item == null ? null : ((TextView) item).getText().toString();
    }

    private Intent tapRow(int i, int id) {
        View item = list().findViewHolderForAdapterPosition(i).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void pick(int radio) {
        main.findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // as a driver takes a moment to choose
        // The title opens a popup of radio buttons, and the latest popup is the one just shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radio).performClick();
    }

    private TabLayout tabs() {
        return main.findViewById(R.id.tablayout);
    }

    /** A waybill like another, sent at that time. */
    private void add(String like, String no, String sent) {
        // Cloned, so putting the new number and time leaves the waybill it copies unchanged.
        JSONObject w = (JSONObject) server.waybill(like).clone();
        w.put("trans_number", no);
        w.put("sent_time", sent);
        server.table("waybills").add(w);
    }

    @Test
    public void listsAreTenAPageByStatusTabWithRefreshLoadMoreAndTapToTheDetail() throws Exception {
        for (int i = 10; i < 22; i++) {
            // Twelve copies, YB000110SCTH to YB000121SCTH, sent on days 10 to 21 of one month,
            // give this driver more than one page.
            add("AB000002SCTH", "YB0001" + i + "SCTH", "2020-01-" + i + " 08:00:00");
        }
        openWaybills("13800000001");
        // The first page holds ten rows, led by the driver's AB000001SCTH.
        assertEquals(10, rows());
        assertEquals("运单号: AB000001SCTH", row(0));
        TestSupport.shot(main, "waybills-all");
        // an A waybill: its sign button opens the scanner to leave the centre
        Intent scan = tapRow(0, R.id.start_sign);
        assertTrue(list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.start_sign).isShown());
        assertEquals(CaptureV2Activity.class.getName(), scan.getComponent().getClassName());
        assertEquals("FROM_SCAN_CENTER_LEAVE", scan.getStringExtra(UniqueKey.SCAN.toString()));
        assertEquals("AB000001SCTH", scan.getStringExtra("trans_number"));

        row(10); // the end of the page asks for the next one: 16 in all
        TestSupport.idleUntil(() -> rows() == 16);
        // Six more rows arrived with the second page; the last, row 15, is the copy with the
        // earliest sent time.
        assertEquals("运单号: YB000110SCTH", row(15));

        // A copy with the latest sent time of all the waybills.
        add("AB000001SCTH", "YB000099SCTH", "2099-01-01 08:00:00");
        ((SmartRefreshLayout) page().findViewById(R.id.refreshLayout)).autoRefresh(); // from the first page again
        // Refresh reloads only page one, so the count falls back to ten with the new waybill
        // first.
        TestSupport.idleUntil(() -> rows() == 10 && "运单号: YB000099SCTH".equals(row(0)));

        tabs().getTabAt(1).select(); // 已完成: 501 and 502 only
        TestSupport.idleUntil(() -> rows() == 10 && "运单号: AB000002SCTH".equals(row(0)));
        tabs().getTabAt(2).select(); // 异常待确认
        TestSupport.idleUntil(() -> rows() == 1 && "运单号: AB000003SCTH".equals(row(0)));
        // A tap on the whole row of an A waybill opens the V04 detail with its number.
        Intent detail = tapRow(0, 0);
        assertEquals(WaybillDetailV04.class.getName(), detail.getComponent().getClassName());
        assertEquals("AB000003SCTH", detail.getStringExtra(WaybillDetailV04.TRANS_NO));
    }

    @Test
    public void theTypeFilterShowsCreatedAndAcceptedWaybillsAndTheEmptyView() throws Exception {
        openWaybills("13800000002");
        // Five status tabs under the default type; this driver starts with four waybills.
        assertEquals(5, tabs().getTabCount());
        assertEquals(4, rows());

        pick(R.id.radio2);
        assertEquals("我的创单", ((TextView) main.findViewById(R.id.title)).getText().toString());
        // Picking a type changes the set of status tabs: four here, three after radio3.
        assertEquals(4, tabs().getTabCount());
        TestSupport.idleUntil(() -> rows() == 2);
        assertEquals("运单号: YB000011SCTH", row(0));
        assertEquals("运单号: YB000013SCTH", row(1));
        TestSupport.shot(main, "waybills-created");

        // a B waybill: no sign buttons, and its tap leads to the B/C detail
        assertFalse(list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.start_sign).isShown());
        Intent detail = tapRow(0, 0);
        assertEquals(WayBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YB000011SCTH", detail.getStringExtra(KeyConstant.WAYBILL_NUMBER));

        tabs().getTabAt(3).select(); // 已取消: none
        // The empty layout is shown and the list hidden, so rows() would read zero here.
        TestSupport.idleUntil(() -> page().findViewById(R.id.emptyLayout).isShown());
        assertFalse(list().isShown());
        TestSupport.shot(main, "waybills-empty");

        pick(R.id.radio3);
        assertEquals(3, tabs().getTabCount());
        // Back to the first tab, where all four of this driver's waybills are listed under the new
        // type.
        tabs().getTabAt(0).select();
        TestSupport.idleUntil(() -> rows() == 4); // 我的接单
    }
}
