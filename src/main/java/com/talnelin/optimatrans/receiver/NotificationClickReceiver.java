/*
 * Routes a notification click by login state: with no cached TOKEN it opens LoginActivity,
 * otherwise it opens MainActivity with TO_TAB set to TAB_MSG. Both intents are started from the
 * activity held by BaseAppHelper rather than the receiver's context, so they carry no NEW_TASK
 * flag but need that activity to exist.
 */
package com.talnelin.optimatrans.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.BaseAppHelper;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ACache cache = ACache.get(context);
        if (TextUtils.isEmpty(cache.getAsString(UniqueKey.TOKEN.toString()))) {// token 为空则跳转至登录页面
            Intent intent2 = new Intent(BaseAppHelper.getActivity(), LoginActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the stack and
            // delivers the intent to it instead of creating a new one.
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BaseAppHelper.getActivity().startActivity(intent2);
        } else {// 已登录则跳转至消息页
            Intent intent3 = new Intent(BaseAppHelper.getActivity(), MainActivity.class);
            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent3.putExtra(KeyConstant.TO_TAB, "TAB_MSG");
            BaseAppHelper.getActivity().startActivity(intent3);
        }

    }
}
