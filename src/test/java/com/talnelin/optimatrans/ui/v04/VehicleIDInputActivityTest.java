package com.talnelin.optimatrans.ui.v04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.CamelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** 填写车签号: the number is checked as typed, then the waybill departs through v1/transports/status/500/id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VehicleIDInputActivityTest {
    private static final String NO = "YB000011SCTH"; // B, 300

    @Test
    public void aCqNumberOfEightDigitsDepartsTheWaybill() throws Exception {
        BackendServer server = TestSupport.freshServer();
        TestSupport.login("13800000002", "123456");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.1115);
        here.setLongitude(114.4158);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        ((CamelApplication) RuntimeEnvironment.getApplication()).queryRealtimeLoc();
        TestSupport.idleUntil(() -> ((CamelApplication) RuntimeEnvironment.getApplication()).getLoc_lat() != null);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), VehicleIDInputActivity.class)
                .putExtra(UniqueKey.TRANS_NUMBER.toString(), NO)
                .putExtra(UniqueKey.PRE_STATUS_TIME.toString(), server.waybill(NO).getString("status_time"));
        VehicleIDInputActivity a = Robolectric.buildActivity(VehicleIDInputActivity.class, i).setup().get();
        EditText number = a.findViewById(R.id.et_vehicleId);
        number.setText("1234567");
        a.findViewById(R.id.summit).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("EXP toast " + ShadowToast.getTextOfLatestToast());
        number.setText("12345678");
        TestSupport.shot(a, "cq-input");
        a.findViewById(R.id.summit).performClick();
        TestSupport.idleUntil(a::isFinishing);
        System.out.println("EXP toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("EXP " + server.waybill(NO));
    }
}
