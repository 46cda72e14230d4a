// Stand-in for LitePal 1.x's LitePalApplication: keeps the application context for the database.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            // LitePal throws GlobalException here, not IllegalStateException.
            throw new IllegalStateException("LitePalApplication has not been created");
        }
        return sContext;
    }
}
