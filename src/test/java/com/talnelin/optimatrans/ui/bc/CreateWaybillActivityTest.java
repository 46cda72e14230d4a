package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.BindVehicleActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Creating a waybill starts with binding the truck; the bind screens come back to it with the plate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateWaybillActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindingTheTruckComesBackWithItsPlate() throws Exception {
        TestSupport.freshServer();
        TestSupport.login("13800000002", "123456");
        ActivityController<CreateWaybillActivity> create = Robolectric.buildActivity(CreateWaybillActivity.class).setup();
        assertEquals("我要创单", text(create.get(), R.id.title));
        assertEquals("", text(create.get(), R.id.tv_plate));
        TestSupport.shot(create.get(), "create-waybill");

        create.get().findViewById(R.id.tv_bind).performClick();
        Intent scan = TestSupport.next();
        assertEquals(ScanBindVehicleActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("FROM_CREATE_WAYBILL", scan.getStringExtra(UniqueKey.SCAN.toString()));
        ScanBindVehicleActivity scanScreen = Robolectric.buildActivity(ScanBindVehicleActivity.class, scan).setup().get();
        scanScreen.findViewById(R.id.tv_title_right).performClick();
        BindVehicleActivity bind = Robolectric.buildActivity(BindVehicleActivity.class, TestSupport.next()).setup().get();
        RecyclerView history = bind.findViewById(R.id.recycleView);
        TestSupport.idleUntil(() -> history.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        history.getChildAt(0).findViewById(R.id.tv_history_plate).performClick();
        bind.findViewById(R.id.tv_bind).performClick();
        Intent back = TestSupport.next();
        assertEquals(CreateWaybillActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("13800000002", TestSupport.driverOf("粤B88888"));

        create.newIntent(back).pause().resume();
        assertEquals("粤B88888", text(create.get(), R.id.tv_plate));
    }
}
