/*
 * Shows the current network state while this screen is open and links to the waybill management
 * and exception screens. A connectivity receiver is registered during initPages and unregistered
 * in onDestroy. On each connectivity broadcast it reads the mobile and Wi-Fi states and swaps the
 * icon and message in iv_net and tv_net.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v05.WaybillManageActivity;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_take_order_activity)
public class MyTakeOrdersActivity extends BaseActivity {

    @ViewInject(R.id.iv_net)
    private ImageView iv_net;

    @ViewInject(R.id.tv_net)
    private TextView tv_net;

    /**
     * Created in the registration helper and passed to the unregister helper. It must be non-null
     * by onDestroy, so initPages must have run.
     */
    private MyTakeOrdersActivity.ConnectionChangeReceiver mConnectionReceiver;


    @Override
    protected void initPages() {
        // The receiver is registered when pages are set up; the matching unregister helper is
        // called in onDestroy.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // The no-argument private helper overloads Context's methods. The calls inside the helpers
        // resolve to the Context versions that take the receiver.
        unregisterReceiver();
        super.onDestroy();
    }
    /**
     * 注册网络连接广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new MyTakeOrdersActivity.ConnectionChangeReceiver();
        registerReceiver(mConnectionReceiver, filter);

    }

    private void unregisterReceiver() {
        unregisterReceiver(mConnectionReceiver);
    }

    /**
     * xUtils binds these three view ids to this method. Each branch either finishes or starts
     * another activity without closing this one.
     */
    @Event({R.id.tv_back,R.id.linear_exception,R.id.linear_waybill})
    private void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.linear_waybill) {//运单管理
            startActivity(new Intent(mContext,WaybillManageActivity.class));
        } else if (id == R.id.linear_exception) {//我的异常
            startActivity(new Intent(mContext, ExceptionActivity02.class));
        }
    }

    /**
     * A non-static inner class, so it can update the activity's iv_net and tv_net directly.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // getNetworkInfo returns null for a network type the device lacks. Calling
                // isConnected on that null throws, and the catch below swallows it, leaving the
                // views as they were.
                NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager
                        .TYPE_MOBILE);

                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager
                        .TYPE_WIFI);

                // 网络连接情况
                boolean isNetError = !gprs.isConnected() && !wifi
                        .isConnected();
                // The network counts as down only when neither mobile nor Wi-Fi is connected. If
                // either one is up, the good-network message is shown.
                if (isNetError) {
                    // Records an entry through saveLogToLocal before the views are updated.
                    saveLogToLocal("1_1_5");
                    iv_net.setImageResource(R.mipmap.ic_no_network);
                    tv_net.setText("当前网络异常，请检查网络连接。");
                } else {
                    iv_net.setImageResource(R.mipmap.ic_network);
                    tv_net.setText("当前网络良好，请小心驾驶。");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
