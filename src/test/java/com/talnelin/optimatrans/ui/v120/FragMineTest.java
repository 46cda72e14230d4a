/*
 * Drives the Me tab, the feedback screen, the settings screen reached from the older main screen
 * and the help list under Robolectric, against a fresh stub backend with a driver logged in before
 * each test. Each test builds an activity and idles the main looper so queued work finishes. It
 * then reads view text and clicks entries, checking which activity class each click starts in the
 * application shadow's record of started activities. The feedback test also posts to the stub
 * server over HTTP to show that the page it links to stores what is sent, then blanks the cached
 * link to reach the other branch.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.unicorn.ui.ServiceActivity;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.v03.AboutUsActivity;
import com.talnelin.optimatrans.ui.v03.FeedbackActivity;
import com.talnelin.optimatrans.ui.v03.MyAccountActivity;
import com.talnelin.optimatrans.ui.v05.MainActivity05;
import com.talnelin.optimatrans.ui.v05.MySetting;
import com.talnelin.optimatrans.util.ACache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/**
 * Me (the last tab of the main screen), feedback, settings (the same page in a screen of its own) and help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragMineTest {
    private Application app;
    /**
     * The intent login returns for the main screen, passed to buildActivity so MainActivity starts
     * as it would after logging in.
     */
    private Intent main;
    /**
     * A fresh stub backend per test; the feedback test reads its comments table to see that a post
     * was stored.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        main = TestSupport.login("13800000001", "123456");
        // Login may record launches of its own; clearing the record here means each test's first
        // getNextStartedActivity sees only what that test started.
        shadowOf(app).clearNextStartedActivities();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clears the record before clicking so the class returned is the one this click started, not
     * an earlier launch; if the click starts nothing, getNextStartedActivity gives null and the
     * chained call throws, which fails the test.
     */
    private String opened(Activity a, int id) {
        shadowOf(app).clearNextStartedActivities();
        a.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meShowsTheDriverAndEachEntryOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomView)).setSelectedItemId(R.id.item_tab4);
        // Idles so the tab switch and the loading of the driver's details finish before any text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.shot(activity, "mine-me");
        assertEquals("张伟", text(activity, R.id.name));
        assertEquals("13800000001", text(activity, R.id.tv_phone));
        assertEquals("华南干线运输部", text(activity, R.id.tv_org_name));
        assertEquals("V1.2.0", text(activity, R.id.tv_version));
        // Each call clears the record and clicks on its own, so these checks do not depend on one
        // another's order.
        assertEquals(MyAccountActivity.class.getName(), opened(activity, R.id.rela_edit_myinfo));
        assertEquals(FeedbackActivity.class.getName(), opened(activity, R.id.rela_feedback));
        assertEquals(AboutUsActivity.class.getName(), opened(activity, R.id.rela_aboutus));
        assertEquals(HelperActivity.class.getName(), opened(activity, R.id.rela_helper));
        assertEquals(ServiceActivity.class.getName(), opened(activity, R.id.rela_join_qq));
    }

    @Test
    public void feedbackOpensTheCommentsPageInTheBrowserOrSaysThereIsNone() throws Exception {
        // setup runs the lifecycle; no idle is needed because the browser intent is already
        // recorded and the activity is already finishing when setup returns.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link is the app server address from HttpConstant with "comments" appended, which the
        // stub server also answers.
        assertEquals(HttpConstant.getInstance().getAppSvrAddr() + "comments", browser.getDataString());
        assertTrue(feedback.isFinishing());
        // the page is a form, and what it sends is kept
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<form method=\"post\""));
        // A second connection; setDoOutput(true) with a written body makes HttpURLConnection send
        // a POST instead of a GET.
        HttpURLConnection post = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        post.setDoOutput(true);
        // The content is URL-encoded as UTF-8 so the non-ASCII text survives form encoding; the
        // telephone matches the logged-in driver.
        post.getOutputStream().write(("telephone=13800000001&content=" + URLEncoder.encode("导航不准", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("提交成功"));
        // The table is fresh per test, so its first row must be this post, which shows the content
        // was decoded and stored.
        assertEquals("导航不准", server.table("comments").getJSONObject(0).getString("content"));

        // An empty cached comments URL takes the other branch: a toast instead of the browser, and
        // the activity stays open.
        ACache.get(app).put(UniqueKey.COMMENTS_URL.toString(), "");
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Idles so queued work runs before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("链接地址为空", TestSupport.toast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void settingsOnTheOldMainScreenIsTheMePage() throws Exception {
        MainActivity05 old = Robolectric.buildActivity(MainActivity05.class).setup().get();
        // linear4 on the older main screen is expected to open MySetting.
        assertEquals(MySetting.class.getName(), opened(old, R.id.linear4));
        // Built from the intent the click recorded, so MySetting gets whatever extras that click
        // set.
        MySetting setting = Robolectric.buildActivity(MySetting.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen shows the same driver details as the Me tab, under its own title.
        assertEquals("个人中心", text(setting, R.id.title));
        assertEquals("张伟", text(setting, R.id.name));
        assertEquals(AboutUsActivity.class.getName(), opened(setting, R.id.rela_aboutus));
    }

    @Test
    public void helpListsTheBundledItemsAndOpensOne() throws Exception {
        HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) help.findViewById(R.id.recycleView);
        // The count is checked on the adapter, so it does not depend on how many rows are laid
        // out.
        assertEquals(5, list.getAdapter().getItemCount());
        // findViewByPosition finds only laid-out rows; at the configured screen size, position 1
        // is on screen after setup and idle.
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("如何签到？", ((TextView) second.findViewById(R.id.tv_helper_title)).getText().toString());
        second.performClick();
        // The detail is built from the intent the row click started, so it shows the tapped item;
        // its title is shown with a "Q:" prefix.
        HeplerDetailActivity detail = Robolectric.buildActivity(HeplerDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestSupport.shot(detail, "mine-help-detail");
        assertEquals("Q:  如何签到？", text(detail, R.id.helper_title));
        assertEquals("到达转运中心后，在运单详情或首页点击“扫码签到”，扫描转运中心的二维码即可完成签到。", text(detail, R.id.content));
    }
}
