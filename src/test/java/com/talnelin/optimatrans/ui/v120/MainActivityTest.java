package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.bc.ManualStartCarActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;
import com.talnelin.optimatrans.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/** The main screen (its four tabs, params, badge) and the home tab, as a logged-in driver uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity start(String phone) throws Exception {
        return start(TestSupport.login(phone, "123456"));
    }

    private MainActivity start(Intent next) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idleUntil(() -> text(main, R.id.tv_bind_desc).startsWith("已") || text(main, R.id.tv_bind_desc).startsWith("绑"));
        TestSupport.idleUntil(() -> main.findViewById(R.id.ll_empty_view).isShown() || !text(main, R.id.tv_waybill_no).isEmpty());
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a view showing this text is in the window (the newbie guide lies over the screen). */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getParentFragment() == null && f.getId() == R.id.mainview) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchParamsAreKeptAndTheBadgeCountsUnreadMessages() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        org.litepal.tablemanager.Connector.getDatabase();
        MsgBean unread = new MsgBean();
        unread.setTitle("运单变更");
        unread.setContent("YB000001SCTH 线路调整");
        unread.setIsRead("0");
        unread.setUserName("13800000001");
        unread.save();
        Intent next = TestSupport.login("13800000001", "123456");
        ACache cache = ACache.get(app);
        String ratio = cache.getAsString(UniqueKey.PHOTO_SIZE.toString()), qq = cache.getAsString(UniqueKey.QQ_GROUP_NUM.toString());
        cache.put(UniqueKey.PHOTO_SIZE.toString(), "");
        cache.put(UniqueKey.QQ_GROUP_NUM.toString(), "");
        MainActivity main = start(next);

        assertTrue(shown(main) instanceof FragMain);
        TestSupport.idleUntil(() -> !cache.getAsString(UniqueKey.QQ_GROUP_NUM.toString()).isEmpty());
        assertEquals(qq, cache.getAsString(UniqueKey.QQ_GROUP_NUM.toString()));
        assertEquals(ratio, cache.getAsString(UniqueKey.PHOTO_SIZE.toString()));
        TextView badge = main.findViewById(R.id.tv_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        BottomNavigationView nav = main.findViewById(R.id.bottomView);
        int[] tabs = {R.id.item_tab2, R.id.item_tab3, R.id.item_tab4, R.id.item_tab1};
        Class<?>[] frags = {FragWaybill.class, FragMsg.class, FragMine.class, FragMain.class};
        String[] names = {"main-waybills", "main-messages", "main-me", "main-home"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            TestSupport.idleUntil(() -> true);
            assertEquals(frags[i], shown(main).getClass());
            if (i == 0) {
                TestSupport.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.recycleView)).getChildCount() > 0);
            }
            TestSupport.shot(main, names[i]);
        }
    }

    @Test
    public void homeShowsTheWaybillTheTruckTheGuideOnceAndItsShortcuts() throws Exception {
        MainActivity main = start("13800000001");
        assertEquals("运单号：YB000001SCTH", text(main, R.id.tv_waybill_no));
        assertEquals("深圳转运中心", text(main, R.id.tv_start_address));
        assertEquals("广州转运中心", text(main, R.id.tv_end_address));
        assertEquals(R.mipmap.ic_in_transit, shadowOf(((ImageView) main.findViewById(R.id.iv_waybill_status)).getDrawable()).getCreatedFromResId());
        assertEquals("粤B12345", text(main, R.id.tv_vehicle));
        assertFalse(main.findViewById(R.id.tv_bind).isShown());

        // the newbie guide, page after page, the first time only
        View decor = main.getWindow().getDecorView();
        assertTrue(shows(decor, "点击这里绑定您的常用车辆"));
        View guide = ((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1);
        guide.clearAnimation(); // drawn at once, not faded in
        TestSupport.shot(main, "home-guide");
        guide.performClick();
        assertTrue(shows(decor, "运输途中遇到异常，点击“异常上报”"));
        decor.findViewById(R.id.tv_next2).performClick();
        decor.findViewById(R.id.tv_next4).performClick();
        assertTrue(shows(decor, "点击“消息”查看运单消息"));
        decor.findViewById(R.id.tv_next5).performClick();
        assertFalse(shows(decor, "点击“消息”查看运单消息"));
        TestSupport.shot(main, "home");

        Intent i = tap(main, R.id.tv_start_btn);
        assertEquals(CaptureV2Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("FROM_SCAN_CENTER_LEAVE", i.getStringExtra(UniqueKey.SCAN.toString()));
        assertEquals("YB000001SCTH", i.getStringExtra("trans_number"));
        assertEquals("FROM_SCAN_CENTER_ARRIVE", tap(main, R.id.tv_end_btn).getStringExtra(UniqueKey.SCAN.toString()));
        assertEquals(ExceptionActivity02.class.getName(), tap(main, R.id.tv_exception).getComponent().getClassName());
        i = tap(main, R.id.rl_waybill_view);
        assertEquals(WaybillDetailV04.class.getName(), i.getComponent().getClassName());
        assertEquals("YB000001SCTH", i.getStringExtra(WaybillDetailV04.TRANS_NO));
        assertEquals(ViewBindVehicleActivity.class.getName(), tap(main, R.id.tv_vehicle).getComponent().getClassName());

        MainActivity again = start("13800000001");
        assertFalse(shows(again.getWindow().getDecorView(), "点击这里绑定您的常用车辆"));
    }

    @Test
    public void homeWithoutATruckLeadsToBindingAndOffersTheBcShortcuts() throws Exception {
        MainActivity main = start("13800000002");
        assertEquals("绑定我的常用车辆", text(main, R.id.tv_bind_desc));
        assertTrue(main.findViewById(R.id.tv_bind).isShown());
        assertFalse(main.findViewById(R.id.tv_vehicle).isShown());
        TestSupport.shot(main, "home-no-truck");
        Intent i = tap(main, R.id.tv_bind);
        assertEquals(ScanBindVehicleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("FROM_MAIN", i.getStringExtra(UniqueKey.SCAN.toString()));

        // a B waybill waiting at 300: manual departure, no exception report, no new waybill
        assertEquals("运单号：YB000011SCTH", text(main, R.id.tv_waybill_no));
        assertEquals("手动发车", text(main, R.id.tv_start_btn));
        assertFalse(main.findViewById(R.id.tv_exception).isEnabled());
        assertFalse(main.findViewById(R.id.tv_create).isShown());
        i = tap(main, R.id.tv_start_btn);
        assertEquals(ManualStartCarActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("YB000011SCTH", i.getStringExtra("trans_number"));

        // once it is done, a pull to refresh offers to create a waybill
        server.waybill("YB000011SCTH").put("tp_status", "501");
        ((SmartRefreshLayout) main.findViewById(R.id.ptr_main)).autoRefresh();
        TestSupport.idleUntil(() -> main.findViewById(R.id.tv_create).isShown());
        assertTrue(main.findViewById(R.id.tv_exception).isEnabled());
        assertEquals(CreateWaybillActivity.class.getName(), tap(main, R.id.tv_create).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheEmptyViewWithoutWaybills() throws Exception {
        server.table("waybills").removeIf(w -> "13800000004".equals(((com.alibaba.fastjson.JSONObject) w).getString("driver")));
        MainActivity main = start("13800000004");
        assertTrue(main.findViewById(R.id.ll_empty_view).isShown());
        assertFalse(main.findViewById(R.id.rl_waybill_view).isShown());
        assertEquals("您还没有相关运单", text(main, R.id.tv_default));
        assertFalse(main.findViewById(R.id.tv_create).isShown());
        TestSupport.shot(main, "home-empty");
    }
}
