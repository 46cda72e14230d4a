package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.bc.WayBillDetailActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private BackendServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openWaybills(String phone) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone, "123456")).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomView)).setSelectedItemId(R.id.item_tab2);
        TestSupport.idleUntil(() -> rows() > 0);
    }

    /** The list page the driver sees. */
    private WayBillListV120Fragment page() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WayBillListV120Fragment && f.getUserVisibleHint() && f.getView() != null) {
                return (WayBillListV120Fragment) f;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return page() == null ? null : (RecyclerView) page().getView().findViewById(R.id.recycleView);
    }

    private int rows() {
        RecyclerView rv = list();
        return rv == null || !rv.isShown() ? 0 : ((com.chad.library.adapter.base.BaseQuickAdapter) rv.getAdapter()).getData().size();
    }

    /** Scrolls row i into view (the row after the last one is the load-more footer). */
    private String row(int i) {
        RecyclerView rv = list();
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        if (i >= rows()) {
            return null;
        }
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_waybill_no)).getText().toString();
    }

    private void selectTab(int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(index).select();
        TestSupport.idleUntil(() -> page() != null && page().isRefresh() || emptyShown());
    }

    private boolean emptyShown() {
        return page() != null && page().getView().findViewById(R.id.emptyLayout).isShown();
    }

    private static JSONObject bill(String no, String status, String sent) {
        JSONObject w = new JSONObject();
        w.put("trans_number", no);
        w.put("trans_type", "A");
        w.put("tp_status", status);
        w.put("driver", "13800000001");
        w.put("plate", "粤B12345");
        w.put("sent_time", sent);
        w.put("expected_start_time", sent);
        return w;
    }

    @Test
    public void listsAreTenAPageByStatusTabWithRefreshLoadMoreAndTapToTheDetail() throws Exception {
        for (int i = 10; i < 22; i++) {
            server.table("waybills").add(bill("YB0001" + i + "SCTH", "501", "2020-01-" + i + " 08:00:00"));
        }
        openWaybills("13800000001");
        assertEquals(10, rows());
        assertEquals("运单号: YB000001SCTH", row(0));
        TestSupport.shot(main, "waybills-all");

        // the end of the page asks for the next one: 16 in all
        row(10);
        TestSupport.idleUntil(() -> rows() == 16);
        assertEquals("运单号: YB000110SCTH", row(15));

        // a pull to refresh starts over from the first page
        server.table("waybills").add(bill("YB000099SCTH", "500", "2099-01-01 08:00:00"));
        ((SmartRefreshLayout) page().getView().findViewById(R.id.refreshLayout)).autoRefresh();
        TestSupport.idleUntil(() -> rows() == 10 && row(0).equals("运单号: YB000099SCTH"));

        selectTab(1);
        TestSupport.idleUntil(() -> rows() == 10);
        assertEquals("运单号: YB000002SCTH", row(0));
        selectTab(2);
        TestSupport.idleUntil(() -> rows() == 1);
        assertEquals("运单号: YB000003SCTH", row(0));
        TestSupport.shot(main, "waybills-exception");

        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WaybillDetailV04.class.getName(), detail.getComponent().getClassName());
        assertEquals("YB000003SCTH", detail.getStringExtra(WaybillDetailV04.TRANS_NO));
    }

    @Test
    public void typeFilterShowsCreatedAndAcceptedWaybillsAndTheEmptyView() throws Exception {
        openWaybills("13800000002");
        TextView title = main.findViewById(R.id.title);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(4, rows());

        title.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.radio2).performClick();
        assertEquals("我的创单", title.getText().toString());
        assertEquals(4, tabs.getTabCount());
        assertEquals("已取消", tabs.getTabAt(3).getText().toString());
        TestSupport.idleUntil(() -> rows() == 2);
        assertEquals("运单号: YB000011SCTH", row(0));
        assertEquals("运单号: YB000013SCTH", row(1));
        TestSupport.shot(main, "waybills-created");

        // the sign buttons of a B waybill and its tap lead to the B/C screens
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.start_sign).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureV2Activity.class.getName(), scan.getComponent().getClassName());
        assertEquals("FROM_SCAN_CENTER_LEAVE", scan.getStringExtra(UniqueKey.SCAN.toString()));
        assertEquals("YB000011SCTH", scan.getStringExtra("trans_number"));
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WayBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YB000011SCTH", detail.getStringExtra(KeyConstant.WAYBILL_NUMBER));

        selectTab(3);
        TestSupport.idleUntil(this::emptyShown);
        assertFalse(list().isShown());
        TestSupport.shot(main, "waybills-empty");

        title.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.radio3).performClick();
        assertEquals("我的接单", title.getText().toString());
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(0).select();
        TestSupport.idleUntil(() -> rows() == 4);
        assertTrue(list().isShown());
    }
}
