/*
 * Drives plate binding and unbinding against a stub server that is reset before each test. The
 * first test opens the bind screen from the main screen and waits for the plate history. It types
 * a four-character plate through the province grid and the popup key grid, and shows that tapping
 * bind opens no dialog and leaves the server's driver for the plate empty. Picking the history row
 * then completes the plate, and binding succeeds. The second test reaches the bound-plate view
 * from home, unbinds, and checks that home offers binding again after a pause and resume.
 */
package com.talnelin.optimatrans.ui.v03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.ui.v120.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Typing the plate (with the plate history) to bind it; viewing the bound plate and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class BindVehicleTest {
    /**
     * Held so the test can read the latest popup window and the next started activity from the
     * application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /** A finger's tap: a view that is not clickable does nothing. */
    private static void tap(View v) {
        // Both events share down time t, and the up event comes 50 ms later at (1,1) inside the
        // view. The view sees a short press and clicks only if it is clickable. Unlike
        // performClick, this respects a non-clickable state, which the unfinished-plate case
        // depends on.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets 200 ms of main-looper time pass so the RecyclerView can lay out rows after its items
     * arrive; until then getChildAt(0) can be null.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void typedPlateIsBoundButAnUnfinishedOneIsNotSent() throws Exception {
        TestSupport.login("13800000002", "123456");
        BindVehicleActivity bind = Robolectric.buildActivity(BindVehicleActivity.class,
                new Intent().putExtra("from", "FROM_MAIN")).setup().get();
        RecyclerView history = bind.findViewById(R.id.recycleView);
        // The history comes from the server asynchronously, so the item count is polled before any
        // row view is touched.
        TestSupport.idleUntil(() -> history.getAdapter().getItemCount() > 0);
        settle();
        assertEquals("粤B88888", ((TextView) history.getChildAt(0).findViewById(R.id.tv_history_plate)).getText().toString());

        // province 粤, then B888 on the plate keyboard
        bind.findViewById(R.id.tv_province).performClick();
        ((GridView) bind.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
        // Choosing province position 4 gave 粤 and opened this popup with the second key grid. Keys
        // 11, 7, 7, 7 then give B888, as the assertion below shows.
        GridView keys = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_car_no1);
        for (int key : new int[]{11, 7, 7, 7}) {
            keys.performItemClick(null, key, key);
        }
        TextView plate = bind.findViewById(R.id.plate);
        assertEquals("粤B888", plate.getText().toString());
        // Remembering the latest dialog lets the check after the tap prove that no dialog, not
        // even a waiting one, opened for the incomplete plate.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(bind.findViewById(R.id.tv_bind));
        assertSame(before, ShadowDialog.getLatestDialog());
        // An empty driver for the full plate shows the server recorded no binding after the
        // refused tap.
        assertEquals("", TestSupport.driverOf("粤B88888"));

        // the plate picked from the history fills the rest
        history.getChildAt(0).findViewById(R.id.tv_history_plate).performClick();
        assertEquals("粤B88888", plate.getText().toString());
        tap(bind.findViewById(R.id.tv_bind));
        // For a complete plate the tap does open a dialog; waiting until it closes marks the bind
        // request as finished.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !wait.isShowing());
        assertEquals("您已成功绑定车牌号：\n粤B88888车辆", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", TestSupport.driverOf("粤B88888"));
        // After a successful bind the screen starts the main activity, read here from the next
        // started intent.
        assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
    }

    @Test
    public void boundPlateIsViewedFromHomeAndUnbound() throws Exception {
        // The value returned by login is the intent the home screen is built with.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                TestSupport.login("13800000001", "123456")).setup();
        TextView vehicle = home.get().findViewById(R.id.tv_vehicle);
        // The bound plate reaches the home label asynchronously, so the text is polled.
        TestSupport.idleUntil(() -> "粤B12345".equals(vehicle.getText().toString()));
        vehicle.performClick();
        ViewBindVehicleActivity view = Robolectric.buildActivity(ViewBindVehicleActivity.class,
                TestSupport.next()).setup().get();
        assertEquals("粤B12345", ((TextView) view.findViewById(R.id.tv_vehicleNo)).getText().toString());

        view.findViewById(R.id.tv_unbind).performClick();
        // The view screen finishes itself once the unbind completes; the toast and the server
        // state are read only after that.
        TestSupport.idleUntil(view::isFinishing);
        assertEquals("您已解除与车牌号：\n粤B12345车辆的绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("", TestSupport.driverOf("粤B12345"));

        // The checks below rely on home refreshing its binding on resume; the bind button becoming
        // visible marks the refreshed state.
        home.pause().resume();
        View bindButton = home.get().findViewById(R.id.tv_bind);
        TestSupport.idleUntil(() -> bindButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vehicle.getVisibility());
        assertEquals("绑定我的常用车辆", ((TextView) home.get().findViewById(R.id.tv_bind_desc)).getText().toString());
    }
}
