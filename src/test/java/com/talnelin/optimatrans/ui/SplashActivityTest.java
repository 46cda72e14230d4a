package com.talnelin.optimatrans.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v05.ExceptionsActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ACache;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String routeAfterSplash() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallThenLoginThenCachedToken() throws Exception {
        // the manifest's application started the trace client for the release mode's service
        CamelApplication app = (CamelApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.mClient);
        assertEquals(123202L, app.getServiceId());

        // a fresh install: the first-start screen records it and passes on to login
        assertEquals(ExceptionsActivity.class.getName(), routeAfterSplash());
        Robolectric.buildActivity(ExceptionsActivity.class).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a later start without a token goes to login
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());

        // after a login the token is cached and the start goes straight to the main screen
        TestSupport.freshServer();
        TestSupport.login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), routeAfterSplash());
        assertEquals(false, ACache.get(RuntimeEnvironment.getApplication()).getAsString(UniqueKey.TOKEN.toString()).isEmpty());
    }

    @Test
    public void aSplashLeftBeforeItsDelayOpensNothing() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // the driver backs out during the three seconds
        Robolectric.buildActivity(SplashActivity.class, launch).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the launcher icon tapped while the app's task already runs: the splash ends at once
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class, launch);
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
