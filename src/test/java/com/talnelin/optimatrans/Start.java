package com.talnelin.optimatrans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the backend stand-in, then the app from its launcher under Robolectric; the splash finishes,
 * the screen reached is printed and drawn to target/screens/start.png. Run with `mvn -B -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // The backend has to be listening before the app starts calling it.
        TestSupport.freshServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances the looper clock four seconds so the splash's delayed work runs before its
        // successor is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity screen = splash;
        Intent next;
        // follow the screens that pass straight on to another, until one stays
        while (screen.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Gives each passed-through screen one second of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        TestSupport.shot(screen, "start");
        System.out.println("START " + splash.getClass().getSimpleName() + " -> " + screen.getClass().getName()
                + " (target/screens/start.png)");
    }
}
