/*
 * Walks a driver through creating a waybill, with every screen built by hand. Each screen hands
 * the next one over through the intent it started, and results are fed back by hand. The truck is
 * bound through the scan screen's manual route and BindVehicleActivity, which return to the
 * existing form with its flags. Origin and destination come from ChooseAddressActivity, whose
 * result is passed back with receiveResult. The time slot comes from a wheel dialog. Submitting is
 * checked at each missing field, and no waybill is added until the form is complete. The new
 * waybill's fields are then checked on the backend and in MyCreateOrderActivity's list.
 */
package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.BindVehicleActivity;
import com.talnelin.optimatrans.ui.v120.ChooseAddressActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;
import com.talnelin.optimatrans.wheelview.WheelView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/**
 * Creating a waybill: binding the truck (the bind screens come back with the plate), the origin, the destination and
 * the time slot; the new waybill is on the backend and in the created-waybill list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateWaybillActivityTest {

    /**
     * Reads a TextView's text as a String; the view must exist and be a TextView, or the cast
     * fails.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the address screen that the form started, taps that choice (or keeps the given one) and hands it back. */
    private static void chooseAddress(ActivityController<CreateWaybillActivity> create, int group, int child) {
        // The form launched the address screen for a result, so the intent is taken from the
        // form's shadow rather than from the application.
        Intent intent = shadowOf(create.get()).getNextStartedActivityForResult().intent;
        ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
        ExpandableListView list = choose.findViewById(R.id.expandableList);
        list.expandGroup(group);
        // performItemClick needs the position in the flattened list, not the group and child. On a
        // new screen with no header views, expanding only group 1 puts its header at 1 and child 0
        // at flat position 2.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
        choose.findViewById(R.id.tv_sure).performClick();
        // Separately built activities do not pass results to each other, so the chooser's result
        // code and intent are delivered to the form here.
        shadowOf(create.get()).receiveResult(intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    @Test
    public void aDriverCreatesAWaybillForTheBoundTruck() throws Exception {
        BackendServer server = TestSupport.freshServer();
        // Logs in as the driver whose phone the backend later records as creator and as the
        // truck's driver.
        TestSupport.login("13800000002", "123456");
        ActivityController<CreateWaybillActivity> create = Robolectric.buildActivity(CreateWaybillActivity.class).setup();
        assertEquals("我要创单", text(create.get(), R.id.title));
        assertEquals("", text(create.get(), R.id.tv_plate));
        TestSupport.shot(create.get(), "create-waybill");

        create.get().findViewById(R.id.tv_bind).performClick();
        Intent scan = TestSupport.next();
        assertEquals(ScanBindVehicleActivity.class.getName(), scan.getComponent().getClassName());
        // The extra tells the scan screen it was opened from the waybill form.
        assertEquals("FROM_CREATE_WAYBILL", scan.getStringExtra(UniqueKey.SCAN.toString()));
        ScanBindVehicleActivity scanScreen = Robolectric.buildActivity(ScanBindVehicleActivity.class, scan).setup().get();
        // The title's right action leads to manual binding instead of scanning.
        scanScreen.findViewById(R.id.tv_title_right).performClick();
        BindVehicleActivity bind = Robolectric.buildActivity(BindVehicleActivity.class, TestSupport.next()).setup().get();
        RecyclerView history = bind.findViewById(R.id.recycleView);
        // Waits for the plate history to load, then idles 200 ms more so its rows are laid out
        // before getChildAt(0).
        TestSupport.idleUntil(() -> history.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        history.getChildAt(0).findViewById(R.id.tv_history_plate).performClick();
        bind.findViewById(R.id.tv_bind).performClick();
        Intent back = TestSupport.next();
        assertEquals(CreateWaybillActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the form that is already open instead of a new
        // one, so the intent reaches it through newIntent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("13800000002", TestSupport.driverOf("粤B88888"));

        // Delivers the return intent and cycles pause and resume so the form shows the bound
        // plate.
        create.newIntent(back).pause().resume();
        assertEquals("粤B88888", text(create.get(), R.id.tv_plate));

        // The row count before submitting shows that the refused submits below add nothing.
        int before = server.table("waybills").size();
        create.get().findViewById(R.id.tv_submit).performClick();
        // Validation runs in order: origin first, then the arrival time slot.
        assertEquals("请选择始发地", TestSupport.toast());
        create.get().findViewById(R.id.tv_start).performClick();
        chooseAddress(create, 0, 0); // the own site
        create.get().findViewById(R.id.tv_end).performClick();
        chooseAddress(create, 1, 0); // the centre's site
        create.get().findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择进场时间", TestSupport.toast());
        create.get().findViewById(R.id.tv_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView) time.findViewById(R.id.wv_birth_year)).setCurrentItem(1); // tomorrow
        ((WheelView) time.findViewById(R.id.wv_birth_month)).setCurrentItem(2);
        time.findViewById(R.id.btn_myinfo_sure).performClick();
        // Up to here every submit was refused, so the backend table is unchanged.
        assertEquals(before, server.table("waybills").size());
        TestSupport.shot(create.get(), "create-waybill-form");

        create.get().findViewById(R.id.tv_submit).performClick();
        // A successful submit finishes the form; waiting on that keeps the reads below from racing
        // the request.
        TestSupport.idleUntil(() -> create.get().isFinishing());
        JSONObject made = server.waybill("YB000032SCTH");
        assertEquals("300", made.getString("tp_status"));
        assertEquals("粤B88888", made.getString("plate"));
        assertEquals("13800000002", made.getString("creator"));
        // The stops keep their order: the origin's code first, then the destination's.
        assertEquals("[SZ02, GZ01]", made.getJSONArray("stops").stream().map(x -> ((JSONObject) x).getString("code"))
                .collect(java.util.stream.Collectors.toList()).toString());
        // Only the time of day is compared, so the test does not depend on the date.
        assertTrue(made.getString("approach_time_start").endsWith(" 13:30:00"));

        MyCreateOrderActivity list = Robolectric.buildActivity(MyCreateOrderActivity.class).setup().get();
        RecyclerView underWay = list.findViewById(R.id.recycleView);
        // The under-way list holds two waybills, and the new one comes first; idling binds the
        // view holders before reading position 0.
        TestSupport.idleUntil(() -> underWay.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YB000032SCTH", ((TextView) underWay.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.trans_number)).getText().toString());
        TestSupport.shot(list, "create-waybill-list");
    }
}
