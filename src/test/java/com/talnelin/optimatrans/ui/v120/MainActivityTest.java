/*
 * Checks the main screen and its home tab for logged-in drivers against a fresh stub backend. It
 * covers the parameters fetched at startup, the unread badge, switching the four bottom tabs, the
 * home card for the current waybill and truck, the newbie guide shown once, the launches from the
 * shortcuts, and the empty and fence check-in cases. start builds the screen and polls until the
 * home tab shows either a waybill number or its empty view, so later reads see loaded data.
 * Launches are read from the application shadow, and overlays counts the decor view's extra
 * children to follow the guide.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/** The main screen (its four tabs, params, badge) and its home tab, as a logged-in driver uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
    }

    private static MainActivity start(String phone) throws Exception {
        MainActivity main = TestSupport.mainScreen(phone).get();
        // Polls until the home tab has loaded one way or the other: the empty view shown or a
        // waybill number filled in.
        TestSupport.idleUntil(() -> main.findViewById(R.id.ll_empty_view).isShown() || text(main, R.id.tv_waybill_no).length() > 0);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity a, int id) {
        // Clicks, then returns the next recorded launch; a click that starts nothing gives null.
        a.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The views laid over the screen (the newbie guide's pages). */
    private static int overlays(Activity a) {
        // The decor view's first child is the screen itself, so any further children are laid over
        // it; 0 means no guide is showing.
        return ((ViewGroup) a.getWindow().getDecorView()).getChildCount() - 1;
    }

    private static Class<?> shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Tab fragments in the mainview container are hidden rather than removed when another
            // is chosen, so the shown tab is the one in that container that is not hidden.
            if (f.getId() == R.id.mainview && !f.isHidden()) {
                return f.getClass();
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchParamsAreAppliedAndTheBadgeCountsUnreadMessages() throws Exception {
        // Makes LitePal create the database before the message below is saved.
        org.litepal.tablemanager.Connector.getDatabase();
        // One unread message for this driver, saved before the screen starts, so the badge must
        // read 1.
        MsgBean unread = new MsgBean();
        unread.setTitle("运单变更");
        unread.setWaybillNo("AB000001SCTH");
        unread.setTime(com.talnelin.optimatrans.util.DateUtils.dateTolong());
        unread.setIsRead("0");
        unread.setUserName("13800000001");
        unread.save();
        Intent next = TestSupport.login("13800000001", "123456");
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put(UniqueKey.QQ_GROUP_NUM_BC.toString(), ""); // kept at login, asked for again by the main screen
        // the params arrive before the screen is shown
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).create();
        // Polls until the startup request refills the blanked group number, which shows the
        // parameters were fetched after create and before start.
        TestSupport.idleUntil(() -> "987654321".equals(cache.getAsString(UniqueKey.QQ_GROUP_NUM_BC.toString())));
        // The rest of the lifecycle is run by hand, since the check above needed the activity
        // created but not yet started.
        MainActivity main = c.start().postCreate(null).resume().visible().get();
        TextView badge = main.findViewById(R.id.tv_msg);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        BottomNavigationView nav = main.findViewById(R.id.bottomView);
        // Ends on tab1, so the loop also checks returning to the home tab after the others.
        int[] tabs = {R.id.item_tab2, R.id.item_tab3, R.id.item_tab4, R.id.item_tab1};
        Class<?>[] frags = {FragWaybill.class, FragMsg.class, FragMine.class, FragMain.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            TestSupport.idleUntil(() -> true);
            assertEquals(frags[i], shownTab(main));
            TestSupport.shot(main, "main-" + frags[i].getSimpleName());
        }
    }

    @Test
    public void homeShowsTheWaybillTheTruckTheGuideOnceAndItsShortcuts() throws Exception {
        MainActivity main = start("13800000001");
        // start waits only for the waybill card, so the truck text is waited for as well.
        TestSupport.idleUntil(() -> text(main, R.id.tv_vehicle).length() > 0);
        assertEquals("运单号：AB000001SCTH", text(main, R.id.tv_waybill_no));
        assertEquals("深圳转运中心", text(main, R.id.tv_start_address));
        assertEquals("广州转运中心", text(main, R.id.tv_end_address));
        ImageView status = main.findViewById(R.id.iv_waybill_status);
        // getCreatedFromResId gives the drawable resource the status icon was set from.
        assertEquals(R.mipmap.ic_in_transit, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("粤B12345", text(main, R.id.tv_vehicle));
        // With a truck bound, the bind button is hidden.
        assertFalse(main.findViewById(R.id.tv_bind).isShown());

        // the newbie guide, page after page
        assertEquals(1, overlays(main));
        View guide = ((ViewGroup) main.getWindow().getDecorView()).getChildAt(1);
        guide.clearAnimation(); // drawn at once rather than faded in
        TestSupport.shot(main, "home-guide");
        // A click on the first page moves on; the later pages' next buttons are found from the
        // decor view because they sit in the overlay, not in the activity's content.
        guide.performClick();
        for (int next : new int[]{R.id.tv_next2, R.id.tv_next4, R.id.tv_next5}) {
            main.getWindow().getDecorView().findViewById(next).performClick();
        }
        assertEquals(0, overlays(main));
        TestSupport.shot(main, "home");

        Intent i = tap(main, R.id.tv_start_btn);
        assertEquals(CaptureV2Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("FROM_SCAN_CENTER_LEAVE", i.getStringExtra(UniqueKey.SCAN.toString()));
        assertEquals("AB000001SCTH", i.getStringExtra("trans_number"));
        // The end button starts the scanner in arrive mode.
        assertEquals("FROM_SCAN_CENTER_ARRIVE", tap(main, R.id.tv_end_btn).getStringExtra(UniqueKey.SCAN.toString()));
        assertEquals(ExceptionActivity02.class.getName(), tap(main, R.id.tv_exception).getComponent().getClassName());
        i = tap(main, R.id.rl_waybill_view);
        assertEquals(WaybillDetailV04.class.getName(), i.getComponent().getClassName());
        assertEquals("AB000001SCTH", i.getStringExtra(WaybillDetailV04.TRANS_NO));
        assertEquals(ViewBindVehicleActivity.class.getName(), tap(main, R.id.tv_vehicle).getComponent().getClassName());

        assertEquals(0, overlays(start("13800000001"))); // only the first time
    }

    @Test
    public void homeWithoutATruckLeadsToBindingAndOffersTheBcShortcuts() throws Exception {
        // This driver has no truck bound, and the home card holds a B waybill.
        MainActivity main = start("13800000002");
        assertEquals("绑定我的常用车辆", text(main, R.id.tv_bind_desc));
        assertFalse(main.findViewById(R.id.tv_vehicle).isShown());
        TestSupport.shot(main, "home-no-truck");
        Intent i = tap(main, R.id.tv_bind);
        assertEquals(ScanBindVehicleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("FROM_MAIN", i.getStringExtra(UniqueKey.SCAN.toString()));

        // a B waybill waiting at 300: manual departure, no exception report, no new waybill
        assertEquals("运单号：YB000011SCTH", text(main, R.id.tv_waybill_no));
        assertFalse(main.findViewById(R.id.tv_exception).isEnabled());
        assertFalse(main.findViewById(R.id.tv_create).isShown());
        i = tap(main, R.id.tv_start_btn);
        assertEquals(ManualStartCarActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("YB000011SCTH", i.getStringExtra("trans_number"));

        // once it is done, a pull to refresh offers to create a waybill
        server.waybill("YB000011SCTH").put("tp_status", "501");
        ((SmartRefreshLayout) main.findViewById(R.id.ptr_main)).autoRefresh();
        // Waits for the create shortcut, and the exception button is then enabled again.
        TestSupport.idleUntil(() -> main.findViewById(R.id.tv_create).isShown());
        assertTrue(main.findViewById(R.id.tv_exception).isEnabled());
        assertEquals(CreateWaybillActivity.class.getName(), tap(main, R.id.tv_create).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheEmptyViewWithoutWaybills() throws Exception {
        // Removes every waybill of this driver from the stub, so the home tab has none to show.
        server.table("waybills").removeIf(w -> "13800000004".equals(((JSONObject) w).getString("driver")));
        MainActivity main = start("13800000004");
        assertFalse(main.findViewById(R.id.rl_waybill_view).isShown());
        assertEquals("您还没有相关运单", text(main, R.id.tv_default));
        assertFalse(main.findViewById(R.id.tv_create).isShown()); // org A creates none
        TestSupport.shot(main, "home-empty");
    }

    @Test
    public void homeChecksInAWaybillWaitingInsideItsOriginsCloudFence() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A last known GPS fix set before start, which the test expects to fall inside the fence
        // of the waybill's origin.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, TestSupport.fix(22.6712, 113.8201, 0));
        MainActivity main = start("13800000004");
        // The check-in shows on the server, where the waybill's status becomes 300.
        TestSupport.idleUntil(() -> "300".equals(server.waybill("AB000031SCTH").getString("tp_status")));
        TestSupport.shot(main, "home-checked-in");
    }
}
