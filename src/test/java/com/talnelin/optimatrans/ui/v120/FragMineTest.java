package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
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
import com.talnelin.optimatrans.ui.v03.AboutUsActivity;
import com.talnelin.optimatrans.ui.v03.FeedbackActivity;
import com.talnelin.optimatrans.ui.v03.MyAccountActivity;
import com.talnelin.optimatrans.ui.v05.MainActivity05;
import com.talnelin.optimatrans.ui.v05.MySetting;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Me (the fourth tab): the driver's data and the entries; settings (the same page in its own screen); help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragMineTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        app = RuntimeEnvironment.getApplication();
        Intent main = TestSupport.login("13800000001", "123456");
        long t0 = System.currentTimeMillis();
        main.getComponent();
        System.out.println("EXPLORE t login");
        mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("EXPLORE t main " + (System.currentTimeMillis() - t0));
    }

    private MainActivity mainActivity;

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Class<?> opened(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Object.class : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void meShowsTheDriverAndEachEntryOpensItsScreen() throws Exception {
        ((BottomNavigationView) mainActivity.findViewById(R.id.bottomView)).setSelectedItemId(R.id.item_tab4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app).clearNextStartedActivities();
        TestSupport.shot(mainActivity, "mine-me");
        assertEquals("张伟", text(mainActivity, R.id.name));
        assertEquals("13800000001", text(mainActivity, R.id.tv_phone));
        assertEquals("华南干线运输部", text(mainActivity, R.id.tv_org_name));
        assertEquals("V1.2.0", text(mainActivity, R.id.tv_version));
        assertEquals(MyAccountActivity.class, opened(mainActivity, R.id.rela_edit_myinfo));
        assertEquals(FeedbackActivity.class, opened(mainActivity, R.id.rela_feedback));
        assertEquals(AboutUsActivity.class, opened(mainActivity, R.id.rela_aboutus));
        assertEquals(HelperActivity.class, opened(mainActivity, R.id.rela_helper));
        assertEquals(ServiceActivity.class, opened(mainActivity, R.id.rela_join_qq));
    }

    @Test
    public void settingsFromTheOldMainScreenIsTheMePage() throws Exception {
        MainActivity05 old = Robolectric.buildActivity(MainActivity05.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app).clearNextStartedActivities();
        TestSupport.shot(old, "mine-main05");
        Intent intent = null;
        old.findViewById(R.id.linear4).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MySetting.class.getName(), intent.getComponent().getClassName());
        MySetting setting = Robolectric.buildActivity(MySetting.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.shot(setting, "mine-setting");
        assertEquals("个人中心", text(setting, R.id.title));
        assertEquals("张伟", text(setting, R.id.name));
        assertEquals(AboutUsActivity.class, opened(setting, R.id.rela_aboutus));
    }

    @Test
    public void helpListsTheBundledItemsAndOpensOne() throws Exception {
        HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.shot(help, "mine-help");
        RecyclerView list = (RecyclerView) help.findViewById(R.id.recycleView);
        assertEquals(5, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("如何签到？", ((TextView) second.findViewById(R.id.tv_helper_title)).getText().toString());
        second.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        HeplerDetailActivity detail = Robolectric.buildActivity(HeplerDetailActivity.class, intent).setup().get();
        TestSupport.shot(detail, "mine-help-detail");
        assertEquals("Q:  如何签到？", text(detail, R.id.helper_title));
        System.out.println("EXPLORE content " + text(detail, R.id.content));
    }
}
