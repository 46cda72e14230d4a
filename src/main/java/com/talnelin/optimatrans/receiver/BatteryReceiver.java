/*
 * Stores the latest battery percentage as a string in a static field on each battery-change
 * broadcast; it is empty before the first one.
 */
package com.talnelin.optimatrans.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量变化广播，保存当前电量百分比供心跳上报
 */
public class BatteryReceiver extends BroadcastReceiver {
    public static String battery = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percent, rounded down: level 45 on scale 50 gives 90; a missing level counts
            // as 0 and a missing scale as 100.
            battery = String.valueOf(level * 100 / scale);
        }
    }
}
