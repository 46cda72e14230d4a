/*
 * Sends broadcasts shaped like push deliveries to the application, or calls MyReceiver.onReceive
 * directly. It then checks the effects: saved MsgBean rows, sounds from a shadowed MediaPlayer,
 * waybill reloads, dialogs, started activities and system notifications. jpush() builds each
 * intent with a JSON EXTRA carrying push_type and trans_number, and notify() sends a received one
 * and idles two seconds. Each test gets a fresh stub backend; openMain logs in and builds
 * MainActivity, which tearDown destroys. Every MediaPlayer shadow created during a test is
 * collected in `sounds`, so a push's sound is found by comparing sizes before and after it.
 */
package com.talnelin.optimatrans.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.MessageResponse;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.bc.WayBillDetailActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.BaseAppHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.BackendServer;

/**
 * Pushes as the JPush service delivers them to MyReceiver (a broadcast with the EXTRA JSON, title and alert), and
 * taps on notifications, while driver 13800000001 (waybill AB000001SCTH) is on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyReceiverTest {
    private static final String NO = "AB000001SCTH";
    private BackendServer server;
    private Application app;
    /**
     * This is set only by openMain and stays null in tests that never open the main screen, which
     * is why tearDown checks it.
     */
    private ActivityController<MainActivity> controller;
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a 1000 ms duration, so a started sound can play to its end
        // while the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Shadows are added in creation order, so the player that a push created is found at the
        // index equal to the list size before that push.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private MainActivity openMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001", "123456")).setup();
        // Three seconds of fake time let the main screen finish its startup work before a test
        // sends pushes.
        idle(3);
        return controller.get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The action suffix picks the broadcast kind, such as NOTIFICATION_RECEIVED or
     * NOTIFICATION_OPENED. The EXTRA JSON is built by string concatenation, so the type and number
     * must not contain quotes.
     */
    private static Intent jpush(String action, String type, String no) {
        Intent intent = new Intent("cn.jpush.android.intent." + action);
        intent.putExtra("cn.jpush.android.EXTRA", "{\"push_type\":\"" + type + "\",\"trans_number\":\"" + no + "\"}");
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "调度通知");
        intent.putExtra("cn.jpush.android.ALERT", "请于18点前到达广州转运中心");
        return intent;
    }

    private void notify(String type, String no) {
        app.sendBroadcast(jpush("NOTIFICATION_RECEIVED", type, no));
        idle(2);
    }

    private Intent nextStarted() {
        // This takes the oldest started activity not yet read, or null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The app's own dialog fragment (JumpUtils.onBack), latest first. */
    private static Dialog frag(MainActivity main) {
        // The fragment is looked up by tag on every call, so after a new push the test gets the
        // dialog of whichever fragment holds that tag at that moment.
        return ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("CustomDialogFragNoTitle")).getDialog();
    }

    @Test
    public void notificationsSaveTheirMessagePlayTheirSoundAndRefreshTheWaybill() throws Exception {
        MainActivity main = openMain();
        // The message tab is opened first so its list and badge are showing while the pushes
        // arrive.
        main.findViewById(R.id.item_tab3).performClick();
        String[] types = {"2", "3", "10", "11", "13", "12", "14"};
        // `types` and `sound` are parallel arrays: sound[i] is the raw resource expected for
        // types[i], and 0 marks a type that plays nothing.
        int[] sound = {0, R.raw.end_success, R.raw.waybill_close, 0, 0, R.raw.start_success, R.raw.expect_arrive_time_has_update};
        // This is the arrival time shown before any push. It stays the expected value for silent
        // types until a sounding type reloads the waybill.
        String shown = ((TextView) main.findViewById(R.id.tv_plan_arrive_time)).getText().toString();
        for (int i = 0; i < types.length; i++) {
            int before = sounds.size();
            // Each round gives the server a different hour (digit i), so a reload shows up as the
            // label changing to that round's value; for example, round 1 (type 3) uses hour 01.
            String planned = "2026-12-13 0" + i + ":30:00";
            // The backend is changed before the push, so the new time can reach the screen only if
            // the push makes the app fetch the waybill again.
            server.waybill(NO).put("expected_end_time", planned);
            notify(types[i], NO);
            if (sound[i] != 0) {
                // types 3, 10, 12 and 14 play their sound (to its end) and reload the waybill on the home tab
                assertEquals(sound[i], sounds.get(before).getSourceResId());
                assertEquals(ShadowMediaPlayer.State.END, sounds.get(before).getState());
                shown = planned;
                // The reload runs in the background, so the label is polled rather than read at
                // once.
                TestSupport.idleUntil(() -> planned.equals(((TextView) main.findViewById(R.id.tv_plan_arrive_time)).getText().toString()));
            } else {
                // A silent type creates no player and leaves the label at the last reloaded value;
                // the type is the assertion message so a failure names it.
                assertEquals(types[i], before, sounds.size());
                assertEquals(types[i], shown, ((TextView) main.findViewById(R.id.tv_plan_arrive_time)).getText().toString());
            }
        }
        // the message tab, open while they arrived, lists the five saved messages; the badge counts them
        ListView list = (ListView) main.findViewById(android.R.id.list);
        Set<String> titles = new HashSet<>();
        // Titles go into a set so the check does not depend on list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MessageResponse.Item) list.getAdapter().getItem(i)).title);
        }
        assertEquals(new HashSet<>(Arrays.asList("运单创建成功", "运单取消成功", "运单已被取消", "运单已完成", "调度通知")), titles);
        assertEquals("5", ((TextView) main.findViewById(R.id.tv_msg)).getText().toString());
        // The completion message's content is built from the waybill number, and its row stores
        // that number as well.
        List<MsgBean> saved = DataSupport.where("title = ?", "运单已完成").find(MsgBean.class);
        assertEquals("运单" + NO + "货物已送达", saved.get(0).getContent());
        assertEquals(NO, saved.get(0).getWaybillNo());
        // The row that carries the push's own title keeps the push's alert text as its content.
        assertEquals("请于18点前到达广州转运中心",
                DataSupport.where("title = ?", "调度通知").find(MsgBean.class).get(0).getContent());
        TestSupport.shot(main, "push-messages");
    }

    @Test
    public void accountPushesShowTheirDialogAndLeadToRebindingOrLogin() throws Exception {
        MainActivity main = openMain();
        // 1: the truck was taken by another driver
        notify("1", "");
        // Type 1 shows the dialog fragment; confirming it starts rebinding, with the scan origin
        // marked FROM_MAIN.
        assertEquals("司机师傅，车牌已经被其他师傅绑定走了，需要重新绑定，才能查看更多运单", text(frag(main), R.id.tv_dialog_msg));
        frag(main).findViewById(R.id.tv_dialog_ok).performClick();
        Intent rebind = nextStarted();
        assertEquals(ScanBindVehicleActivity.class.getName(), rebind.getComponent().getClassName());
        assertEquals("FROM_MAIN", rebind.getStringExtra(UniqueKey.SCAN.toString()));
        // A second type-1 push brings the dialog back, and this time cancelling it leads to a
        // start of MainActivity instead.
        notify("1", "");
        frag(main).findViewById(R.id.tv_dialog_cancle).performClick();
        idle(1);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 4 and 9 (dialog fragment), 7 and 8 (the app's custom dialog): confirming logs the driver out
        String[][] cases = {{"4", "下线通知", "返回登录"}, {"9", "账号注销", "确定"}, {"7", "账号已被解绑", "确定"}, {"8", "账号已被绑定", "确定"}};
        for (String[] c : cases) {
            notify(c[0], "");
            Dialog dialog;
            if (c[0].equals("4") || c[0].equals("9")) {
                dialog = frag(main);
                assertEquals(c[1], text(dialog, R.id.tv_dialog_title));
                assertEquals(c[2], text(dialog, R.id.tv_dialog_ok));
                dialog.findViewById(R.id.tv_dialog_ok).performClick();
            } else {
                dialog = ShadowDialog.getLatestDialog();
                assertEquals(c[1], text(dialog, R.id.title));
                // The custom dialog shows the push's alert as its subtitle.
                assertEquals("请于18点前到达广州转运中心", text(dialog, R.id.subTitle));
                dialog.findViewById(R.id.confirmBtn).performClick();
            }
            // Three seconds let the logout finish before the login start is read; the push type is
            // the assertion message.
            idle(3);
            assertEquals(c[0], LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // After the logouts, the main screen is finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingAPushOpensItsWaybillTheMainScreenOrLogin() throws Exception {
        MainActivity main = openMain();
        // Each row holds the push type, the waybill number and the expected activity. Types 3 and
        // 10 open the two waybill screens, types 2 and 13 open the main screen, and type 4 opens
        // login.
        String[][] cases = {{"3", "YB000012SCTH", WayBillDetailActivity.class.getName()}, {"10", NO, WaybillDetailV04.class.getName()},
                {"2", NO, MainActivity.class.getName()}, {"13", "", MainActivity.class.getName()}, {"4", NO, LoginActivity.class.getName()}};
        for (String[] c : cases) {
            app.sendBroadcast(jpush("NOTIFICATION_OPENED", c[0], c[1]));
            idle(2);
            Intent next = nextStarted();
            assertEquals(c[0], c[2], next.getComponent().getClassName());
            // The two waybill screens receive the number under different extra keys.
            if (c[0].equals("3")) {
                assertEquals("YB000012SCTH", next.getStringExtra(KeyConstant.WAYBILL_NUMBER));
            } else if (c[0].equals("10")) {
                assertEquals(NO, next.getStringExtra(WaybillDetailV04.TRANS_NO));
            }
        }
        // The login case at the end of the list leaves the main screen finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingAWaybillPushWithNoScreenOpenStillOpensTheWaybill() throws Exception {
        // Each pass removes the helper's current top activity, and the loop ends only once it
        // holds none.
        while (BaseAppHelper.getActivity() != null) { // the app in the background, its screens gone
            BaseAppHelper.Instance().popActivity(BaseAppHelper.getActivity());
        }
        String[][] cases = {{NO, WaybillDetailV04.class.getName()}, {"YB000012SCTH", WayBillDetailActivity.class.getName()}};
        // Both rows send type 3, so the number alone decides the screen: the AB number opens
        // WaybillDetailV04 and the YB number opens WayBillDetailActivity.
        for (String[] c : cases) {
            app.sendBroadcast(jpush("NOTIFICATION_OPENED", "3", c[0]));
            idle(2);
            Intent next = nextStarted();
            assertEquals(c[1], next.getComponent().getClassName());
            // With no activity to start from, the start has to carry FLAG_ACTIVITY_NEW_TASK; the
            // number is the assertion message.
            assertTrue(c[0], (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void otherBroadcastsAndBadExtrasChangeNothing() throws Exception {
        Intent registration = new Intent("cn.jpush.android.intent.REGISTRATION");
        registration.putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a1b2c3d");
        Intent custom = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        custom.putExtra("cn.jpush.android.MESSAGE", "hello");
        Intent malformed = jpush("NOTIFICATION_RECEIVED", "2", NO);
        // The JSON is cut off after its first field, while the title and alert stay intact, so
        // only the EXTRA is malformed.
        malformed.putExtra("cn.jpush.android.EXTRA", "{\"push_type\":\"2\",");
        Intent empty = jpush("NOTIFICATION_RECEIVED", "2", NO);
        empty.putExtra("cn.jpush.android.EXTRA", "");
        for (Intent intent : new Intent[]{registration, custom, malformed, empty}) {
            // Calling onReceive directly runs the receiver on the test thread, so any exception it
            // throws reaches the test here.
            new MyReceiver().onReceive(app, intent);
        }
        idle(1);
        // None of the four intents saved a message, played a sound or started an activity.
        assertTrue(DataSupport.findAll(MsgBean.class).isEmpty());
        assertTrue(sounds.isEmpty());
        assertNull(nextStarted());
        // an intent without extras: the code reads them unchecked, so the receiver throws
        assertThrows(NullPointerException.class,
                () -> new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")));
    }

    @Test
    public void anExceptionEndedByAPushIsNotifiedAndTheTapOpensTheMessagesOrLogin() throws Exception {
        MainActivity main = openMain();
        // slow traffic detected on this phone (not yet confirmed by the driver) when the waybill is done
        ExceptionBean bean = new ExceptionBean();
        bean.setUuid("u-slow-1");
        bean.setSwitch_type("000");
        bean.setStart_time(System.currentTimeMillis());
        bean.save();
        ACache cache = ACache.get(app);
        cache.put(UniqueKey.UUID.toString(), "u-slow-1");
        // The saved bean together with the cached UUID and INPUT_TYPE describe the pending
        // exception that this push is expected to end.
        cache.put(UniqueKey.INPUT_TYPE.toString(), "0");
        notify("3", NO);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted in the background, so the test waits until one exists and
        // then takes the first.
        TestSupport.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("异常结束", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("异常已结束，道路已恢复畅通，注意行车安全。", n.extras.getString(Notification.EXTRA_TEXT));
        // The backend's reports table is polled until the row for this uuid reads cancelled.
        TestSupport.idleUntil(() -> "cancelled".equals(server.table("reports").stream()
                .map(r -> (com.alibaba.fastjson.JSONObject) r).filter(r -> "u-slow-1".equals(r.getString("uuid")))
                .map(r -> r.getString("state")).findFirst().orElse(null)));
        // Once the exception has ended, the cached UUID is left as an empty string.
        assertEquals("", cache.getAsString(UniqueKey.UUID.toString()));

        // Sending the PendingIntent stands in for tapping the notification; with a token stored,
        // it opens MainActivity with TO_TAB set to TAB_MSG.
        n.contentIntent.send();
        idle(1);
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("TAB_MSG", open.getStringExtra(KeyConstant.TO_TAB));
        // newIntent delivers the intent to the running main screen, which then selects the third
        // tab.
        controller.newIntent(open);
        assertEquals(R.id.item_tab3, ((BottomNavigationView) main.findViewById(R.id.bottomView)).getSelectedItemId());

        // With the token blanked, the same tap opens LoginActivity instead.
        cache.put(UniqueKey.TOKEN.toString(), "");
        n.contentIntent.send();
        idle(1);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
