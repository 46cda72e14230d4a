/*
 * Broadcast receiver that takes no action for any intent it receives.
 */
package com.talnelin.optimatrans.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TraceReceiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
