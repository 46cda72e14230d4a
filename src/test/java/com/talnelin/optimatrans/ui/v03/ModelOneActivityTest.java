/*
 * Exercises two older report screens, each opened with a report type and a waybill number as
 * extras. Before each test the stub server is reset and a driver logs in. Each test first presses
 * submit with fields missing and reads the refusing toast. It then fills in the text or the
 * amount, attaches a gallery picture through pickPhoto and submits. lastReport waits for the
 * success dialog and returns the newest stored report, whose fields show what the screen sent.
 */
package com.talnelin.optimatrans.ui.v03;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The older report screens, as the v03 waybill detail opens them, send a one-shot report to v1/reports/id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModelOneActivityTest {
    /**
     * Kept from setUp so tests can read the rows the server recorded in its reports table.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
    }

    /**
     * trans_no is the waybill the report must carry; the stored row shows it back as trans_number.
     */
    private <T extends Activity> T open(Class<T> cls, String type) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("type", type).putExtra("trans_no", "AB000001SCTH"))
                .setup().get();
    }

    private static String toast(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        // Called with an always-true condition, so it serves only to let queued work run before
        // the latest toast is read.
        TestSupport.idleUntil(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a picture from the phone's gallery on the screen's photo slot. */
    private static void pickPhoto(Activity a) throws Exception {
        // A real 40x30 grey JPEG in the app cache dir gives the screen a readable file behind the
        // Uri it gets back.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene.jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(R.id.img).performClick();
        // Item 1 of the photo-source dialog is the gallery choice, as the ACTION_PICK check below
        // confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivering the result through the activity shadow runs the screen's result handling with
        // the file Uri as data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The wait ends when there is no dialog or the latest one has closed, so it holds both
        // when no progress dialog appears and after one disappears.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private JSONObject lastReport() throws Exception {
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "提交成功！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Only the last element is read, so the report appended by this submit is returned and any
        // earlier rows are ignored.
        return server.table("reports").getJSONObject(server.table("reports").size() - 1);
    }

    @Test
    public void jamWithTextAndPhoto() throws Exception {
        ModelOneActivity one = open(ModelOneActivity.class, ModelOneActivity.TYPE_TRAFFIC_JAM);
        assertEquals("请输入描述内容", toast(one, R.id.btn_summit));
        ((EditText) one.findViewById(R.id.et_input)).setText("收费站排队");
        assertEquals("请拍照或选择照片", toast(one, R.id.btn_summit));
        pickPhoto(one);
        TestSupport.shot(one, "excep-v03-jam");
        one.findViewById(R.id.btn_summit).performClick();
        JSONObject rep = lastReport();
        // The server received 2000 for the traffic-jam type; content joins the label 堵车 and the
        // typed text with a colon.
        assertEquals("2000", rep.getString("report_type"));
        assertEquals("堵车:收费站排队", rep.getString("content"));
        assertEquals("AB000001SCTH", rep.getString("trans_number"));
        // photo_urls is split on semicolons; one element means exactly one picture was uploaded.
        assertEquals(1, rep.getString("photo_urls").split(";").length);
    }

    @Test
    public void feeNeedsAnAmount() throws Exception {
        ModelTwoActivity fee = open(ModelTwoActivity.class, ModelTwoActivity.TYPE_FEE);
        assertEquals("请输入费用", toast(fee, R.id.btn_summit));
        ((EditText) fee.findViewById(R.id.et_roadfee)).setText("35");
        pickPhoto(fee);
        TestSupport.shot(fee, "excep-v03-fee");
        fee.findViewById(R.id.btn_summit).performClick();
        JSONObject rep = lastReport();
        assertEquals("2700", rep.getString("report_type"));
        // The typed amount 35 arrives unchanged in the lqf field.
        assertEquals("35", rep.getString("lqf"));
    }
}
