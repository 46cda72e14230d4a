// Stand-in for the Pgyer crash reporter: caught exceptions are written to the log instead of being sent.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {
    private static final String TAG = "PgyCrashManager";

    public static void register() {
        Log.i(TAG, "register");
    }

    public static void unregister() {
        Log.i(TAG, "unregister");
    }

    public static void reportCaughtException(Context context, Exception e) {
        Log.w(TAG, "caught exception", e);
    }
}
