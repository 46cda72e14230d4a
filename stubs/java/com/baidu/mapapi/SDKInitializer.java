// Stand-in for the Baidu map SDK's initialiser: the stand-in map needs no key or engine.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    public static void initialize(Context context) {
        // Only logs here. The Baidu SDK loads its map engine at this point.
        Log.i("SDKInitializer", "map stand-in ready for " + context.getPackageName());
    }
}
