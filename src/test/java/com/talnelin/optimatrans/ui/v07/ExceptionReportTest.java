/*
 * Covers exception reporting on the waybill in transit. A driver picks a type on the report tab,
 * writes a description, adds photos from the album, the camera or the gallery, submits, ends the
 * exception, and reads it back in the waybill's events and the history tab. setUp logs in, fixes a
 * location, opens the exception home screen and waits until the app has cached the waybill number.
 * Photos are real one-colour JPEGs under the cache directory, served to the album screens by the
 * Pictures provider, so a view's picture can be identified from its centre pixel.
 */
package com.talnelin.optimatrans.ui.v07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.PreviewActivity;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.ui.v04.ExceptionModelOneActivity;
import com.talnelin.optimatrans.ui.v04.ExceptionModelTwoActivity;
import com.talnelin.optimatrans.ui.v04.GalleryActivity;
import com.talnelin.optimatrans.ui.v04.ImageFileActivity;
import com.talnelin.optimatrans.ui.v04.ShowAllPhoto;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.BaseAppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** A driver reports an exception on the waybill in transit, ends it, and finds it in the events and the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExceptionReportTest {
    /**
     * Static because Robolectric, not the test, creates the provider instance; tests fill the list
     * before the album screens query it. The list is shared across tests, so
     * reportJamWithPhotosThenEndIt clears it first.
     */
    private static final List<String> pictures = new ArrayList<>();

    /** The phone's picture store, as the album screens query it. */
    public static class Pictures extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Returns one row per path, with the path in the first requested column and "Camera" in
         * the second. Arrays.copyOf pads with nulls or truncates to the requested column count;
         * three columns give {path, "Camera", null}.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (String p : pictures) c.addRow(Arrays.copyOf(new Object[]{p, "Camera"}, cols.length));
            return c;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues v) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private BackendServer server;
    /**
     * The controller is kept so tests can pause and resume the home screen, after which it shows
     * the newly submitted report.
     */
    private ActivityController<ExceptionActivity02> home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestSupport.fix(22.8012, 113.7862, 0));
        TestSupport.login("13800000001", "123456");
        home = Robolectric.buildActivity(ExceptionActivity02.class).setup();
        // Waits until the in-transit waybill number is in ACache under the TRANS_NUMBER key before
        // any report screen is opened.
        TestSupport.idleUntil(() -> "AB000001SCTH".equals(ACache.get(app).getAsString(UniqueKey.TRANS_NUMBER.toString())));
    }

    /**
     * Writes a 64x48 bitmap of a single colour as a JPEG at quality 90, creating missing parent
     * directories. JPEG is lossy, which is why shows compares colours with a tolerance.
     */
    static void jpeg(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
        T a = Robolectric.buildActivity(cls, i).setup().get();
        TestSupport.idleUntil(() -> true);
        return a;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an exception type on the report tab and opens the screen it starts. */
    private ActivityController<ExceptionModelOneActivity> tapType(int pos, Class<? extends ExceptionModelOneActivity> cls) {
        // The grid itself is passed as the clicked view, with the position as the id.
        GridView g = home.get().findViewById(R.id.gridview);
        g.performItemClick(g, pos, pos);
        // The screen the tap started is built from the recorded intent. The cast is unchecked,
        // since cls may be a subclass such as ExceptionModelTwoActivity.
        return (ActivityController<ExceptionModelOneActivity>) Robolectric.buildActivity(cls, next()).setup();
    }

    private static void chooseItem(int which) {
        // Clicks an entry in the newest AlertDialog. On the picture button, 0 leads to the camera
        // and 1 to the album or gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    private static void confirm() throws Exception {
        // Finds the confirmation dialog on the activity BaseAppHelper reports as current and taps
        // its OK button.
        TestSupport.confirmDialog(BaseAppHelper.getActivity()).findViewById(R.id.tv_dialog_ok).performClick();
    }

    private JSONObject report(String content) {
        // Linear scan by exact content; when nothing matches the result is null, and the caller's
        // next getString fails with a NullPointerException.
        for (Object o : server.table("reports")) {
            if (content.equals(((JSONObject) o).getString("content"))) return (JSONObject) o;
        }
        return null;
    }

    /** Waits with the clock running: Picasso hands its pictures over after a delay, the pager pages after a scroll. */
    private static void withClock(BooleanSupplier done) throws Exception {
        TestSupport.idleUntil(() -> {
            // Every poll first advances the clock by 250 ms, so delayed work keeps running while
            // the condition is false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return done.getAsBoolean();
        });
    }

    /** Whether the picture in the view is of this colour (as decoded from a JPEG). */
    private static boolean shows(ImageView iv, int color) {
        Drawable d = iv.getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Samples only the centre pixel and passes when the summed absolute RGB difference is
        // under 24. For example, a decoded (250, 3, 2) against red (255, 0, 0) gives 5 + 3 + 2 =
        // 10. Any drawable other than a BitmapDrawable counts as not shown.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                + Math.abs(Color.blue(c) - Color.blue(color)) < 24;
    }

    @Test
    public void reportJamWithPhotosThenEndIt() throws Exception {
        // Registering the provider under the "media" authority routes the album screens' media
        // queries to Pictures.
        Robolectric.buildContentProvider(Pictures.class).create("media");
        pictures.clear();
        pictures.add(new File(app.getCacheDir(), "DCIM/red.jpg").getPath());
        pictures.add(new File(app.getCacheDir(), "DCIM/blue.jpg").getPath());
        jpeg(new File(pictures.get(0)), Color.RED);
        jpeg(new File(pictures.get(1)), Color.BLUE);
        ActivityController<ExceptionModelOneActivity> c = tapType(0, ExceptionModelOneActivity.class);
        ExceptionModelOneActivity one = c.get();
        ((EditText) one.findViewById(R.id.et_input)).setText("前方事故，车流停滞");

        // two pictures from the album, then the first one looked at and removed
        one.findViewById(R.id.img).performClick();
        // Item 1 of the picture dialog opens the album's folder screen.
        chooseItem(1);
        ImageFileActivity folders = open(ImageFileActivity.class, next());
        ((GridView) folders.findViewById(R.id.fileGridView)).getChildAt(0).performClick();
        ShowAllPhoto all = open(ShowAllPhoto.class, next());
        GridView grid = all.findViewById(R.id.showallphoto_myGrid);
        grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        grid.getChildAt(1).findViewById(R.id.toggle_button).performClick();
        TestSupport.shot(all, "excep-album");
        all.findViewById(R.id.showallphoto_ok_button).performClick();
        assertEquals(ExceptionModelOneActivity.class.getName(), next().getComponent().getClassName());
        // The report screen is paused and resumed as it would be on returning to it, so it shows
        // the two picked pictures.
        c.pause().resume();
        one.findViewById(R.id.img0).performClick();
        GalleryActivity gallery = open(GalleryActivity.class, next());
        // Deleting the picture shown, the red one, leaves one picked, and the button's count reads
        // 1 of 3.
        gallery.findViewById(R.id.gallery_del).performClick();
        assertEquals("完成(1/3)", ((Button) gallery.findViewById(R.id.send_button)).getText().toString());
        TestSupport.idleUntil(() -> true);
        TestSupport.shot(gallery, "excep-gallery");
        c.pause().resume();

        // one picture from the camera, which writes the file its intent names
        one.findViewById(R.id.img).performClick();
        chooseItem(0);
        // The camera adds a green picture, so blue and green remain; that is why the stored report
        // later has two photo URLs.
        TestSupport.camera(one, Color.GREEN);
        TestSupport.shot(one, "excep-report");
        one.findViewById(R.id.btn_summit).performClick();
        // With a description and pictures present, submitting finishes the report screen at once.
        assertTrue(one.isFinishing());

        home.pause().resume();
        ExceptionActivity02 a = home.get();
        // After the resume the home shows the open report: img1 is the green camera photo and img0
        // the blue album one.
        withClock(() -> shows(a.findViewById(R.id.img1), Color.GREEN));
        assertEquals("堵车中", text(a, R.id.tv_tip));
        assertEquals("异常详情：前方事故，车流停滞", text(a, R.id.excep_content));
        TestSupport.shot(a, "excep-open");
        a.findViewById(R.id.img0).performClick();
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, next()).setup();
        ViewGroup pages = preview.get().findViewById(R.id.gallery01);
        // The preview opened from img0 is checked on its last page child, which must show the blue
        // picture.
        withClock(() -> pages.getChildCount() > 0 && shows((ImageView) pages.getChildAt(pages.getChildCount() - 1), Color.BLUE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the picture fades in
        TestSupport.shot(preview.get(), "excep-preview");
        preview.pause().stop().destroy();
        a.findViewById(R.id.exception_stop).performClick();
        confirm();
        TestSupport.idleUntil(() -> "结束异常成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前无异常", text(a, R.id.tv_tip));
        // The stored content is the type label "堵车:" followed by the driver's text. The uuid's 36
        // characters are the length of a standard hyphenated UUID string, and the two photo URLs
        // are joined by ';'.
        JSONObject rep = report("堵车:前方事故，车流停滞");
        assertEquals("AB000001SCTH", rep.getString("trans_number"));
        assertEquals("2000", rep.getString("report_type"));
        assertEquals("ended", rep.getString("state"));
        assertEquals(36, rep.getString("uuid").length());
        assertEquals(2, rep.getString("photo_urls").split(";").length);

        // the waybill's events show it first
        WaybillEventActivity events = open(WaybillEventActivity.class, new Intent().putExtra("TRANS_NO", "AB000001SCTH"));
        ListView lv = events.findViewById(android.R.id.list);
        TestSupport.idleUntil(() -> lv.getChildCount() > 0);
        assertEquals("堵车:前方事故，车流停滞", ((TextView) lv.getChildAt(0).findViewById(R.id.content)).getText().toString());
        TestSupport.shot(events, "excep-events");

        // the history tab lists it first, its photos fetched from v2/media/photo
        a.findViewById(R.id.tab1).performClick();
        ListView history = a.findViewById(android.R.id.list);
        // The first history row is the newly ended report, and its photos must again decode to
        // green and blue.
        withClock(() -> history.getChildCount() > 1 && shows(history.getChildAt(0).findViewById(R.id.img1), Color.GREEN));
        assertEquals("异常详情：前方事故，车流停滞", ((TextView) history.getChildAt(0).findViewById(R.id.excep_content)).getText().toString());
        assertTrue(shows(history.getChildAt(0).findViewById(R.id.img0), Color.BLUE));
        TestSupport.shot(a, "excep-history");
    }

    @Test
    public void historyLoadsTheNextPage() throws Exception {
        ExceptionActivity02 a = home.get();
        ListView history = a.findViewById(android.R.id.list);
        withClock(() -> rows(history) == 2); // the seed's two, loaded as the list is first laid out
        // i from 10 to 28 adds 19 reports, all with empty photo_urls.
        for (int i = 10; i < 29; i++) { // older reports of the driver: 21 with the seed's two
            server.table("reports").add(JSONObject.parseObject("{uuid:'old-" + i + "',telephone:'13800000001',"
                    + "trans_number:'AB000001SCTH',content:'缓行:第" + i + "次',photo_urls:'',"
                    + "start_time:'2026-01-01 08:" + i + ":00',end_time:'2026-01-01 09:00:00'}"));
        }
        // Clicking the history tab reloads it with a first page of 20 rows. Selecting row 19, the
        // last one, brings in the next page with the 21st.
        a.findViewById(R.id.tab1).performClick();
        withClock(() -> rows(history) == 20);
        history.setSelection(19);
        TestSupport.idleUntil(() -> rows(history) == 21);
    }

    private static int rows(ListView lv) {
        // Leaves footer views out of the adapter count; a list with no adapter yet counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void checksStopTheReport() throws Exception {
        ExceptionModelOneActivity jam = tapType(0, ExceptionModelOneActivity.class).get();
        // An empty submit is refused with the description toast; text without a picture is refused
        // with the photo toast, and the screen stays open.
        jam.findViewById(R.id.btn_summit).performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());
        ((EditText) jam.findViewById(R.id.et_input)).setText("前方事故");
        jam.findViewById(R.id.btn_summit).performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals("请拍照或选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(jam.isFinishing());

        // weather: a condition to choose, and a picture from the phone's gallery
        ExceptionModelOneActivity weather = tapType(1, ExceptionModelTwoActivity.class).get();
        assertEquals("异常天气", text(weather, R.id.title));
        weather.findViewById(R.id.btn_summit).performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals("请选择天气情况", ShadowToast.getTextOfLatestToast());
        weather.findViewById(R.id.rela_event).performClick();
        // Item 1 of the condition dialog is the one later shown as the detail "大雾".
        chooseItem(1);
        File fog = new File(app.getCacheDir(), "fog.jpg");
        jpeg(fog, Color.GRAY);
        weather.findViewById(R.id.img).performClick();
        chooseItem(1);
        // The gallery pick is started for a result, and the test answers with a file URI to the
        // grey JPEG, as a picker would.
        Intent pick = shadowOf(weather).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(weather).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fog)));
        TestSupport.idleUntil(() -> true);
        TestSupport.shot(weather, "excep-weather");
        weather.findViewById(R.id.btn_summit).performClick();
        assertTrue(weather.isFinishing());
        home.pause().resume();
        TestSupport.idleUntil(() -> true);
        // After the resume the home shows the weather exception, with the chosen condition as its
        // detail.
        assertEquals("异常天气中", text(home.get(), R.id.tv_tip));
        assertEquals("异常详情：大雾", text(home.get(), R.id.excep_content));

        // one exception at a time
        shadowOf(app).clearNextStartedActivities();
        GridView g = home.get().findViewById(R.id.gridview);
        // Tapping type 3 while an exception is still open is refused with a toast and starts
        // nothing.
        g.performItemClick(g, 3, 3);
        TestSupport.idleUntil(() -> true);
        assertEquals("上一异常未结束，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
