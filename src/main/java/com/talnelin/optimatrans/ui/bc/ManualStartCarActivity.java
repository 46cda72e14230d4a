/*
 * Shows a manual departure or arrival screen for one transport order, and submits a manual depart
 * or arrive operation with a running clock time and the current location. initPages reads the
 * order and plate numbers from the launching intent, starts a location lookup, loads page data
 * through init, and starts a one-second clock seeded from the server time, or from the device
 * clock if that request fails. initStartEndInfo stores trans_status from the loaded data; that
 * status then decides the labels, whether the action button is shown, and the op_type sent by
 * onClick. init runs again after a successful depart submit, after the two server-reported codes,
 * and when an EventBus refresh event arrives. The activity registers with EventBus in onCreate,
 * then unregisters and stops the clock in onDestroy.
 */
package com.talnelin.optimatrans.ui.bc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.GetAddressResponse;
import com.talnelin.optimatrans.bean.MannulStartEndResponse;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_manual_start_car)
public class ManualStartCarActivity extends BaseActivity {
    @ViewInject(R.id.startCarLayout)
    View startCarLayout;
    @ViewInject(R.id.startCarText)
    TextView startCarTextView;
    @ViewInject(R.id.tipLayout)
    View tipLayout;

    @ViewInject(R.id.plateNumber)
    TextView plateNumberView;
    @ViewInject(R.id.wayBillNumber)
    TextView wayBillNumberView;

    @ViewInject(R.id.textClock)
    TextView textClock;

    @ViewInject(R.id.startTimeLabel)
    ImageView startTimeLabelView;
    @ViewInject(R.id.startAddressLabel)
    ImageView startAddressLabelView;
    @ViewInject(R.id.startTime)
    TextView startTimeView;
    @ViewInject(R.id.startAddress)
    TextView startAddressView;

    @ViewInject(R.id.arriveTimeLabel)
    ImageView arriveTimeLabelView;
    @ViewInject(R.id.arriveAddressLabel)
    ImageView arriveAddressLabelView;
    @ViewInject(R.id.arriveTime)
    TextView arriveTimeView;
    @ViewInject(R.id.arriveAddress)
    TextView arriveAddressView;

    @ViewInject(R.id.address)
    TextView addressView;

    /**
     * Both values come from intent extras; trans_number keys the page-data request and the submit
     * request.
     */
    private String plate_number;
    private String trans_number;
    private double lat = 0.00d;
    private double lon = 0.00d;
    /**
     * Stays null until page data has loaded at least once, and onClick ignores the action button
     * while it is null.
     */
    private String trans_status;
    /**
     * Set just before each submit and read again inside the submit callbacks, where it picks the
     * toast, the log code and the dialog.
     */
    private String op_type;

    /**
     * Created while the activity is constructed on the main thread, so the clock runnable posted
     * here updates textClock on the UI thread.
     */
    private Handler mhandle = new Handler();
    /**
     * While this is false, the clock runnable schedules itself again after every tick.
     */
    private boolean isPause = false;
    /**
     * Unix time in seconds; the request callbacks in initPages replace this value before the
     * clock's first tick.
     */
    private long currentSecond = 1414994617;
    /**
     * Each run adds one second, shows the result as HH:mm:ss and posts itself again 1000 ms later,
     * so the display counts on from the seed instead of reading the device clock; a seed of 1000
     * shows second 1001 on the first run.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            currentSecond += 1;
            String d = formatData("HH:mm:ss", currentSecond);
            textClock.setText(d);
            if (!isPause) {
                mhandle.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Converts seconds to the milliseconds that Date expects, formatting in the device time zone
     * with Locale.CHINA; a zero timestamp returns "" instead of the epoch. For example, 60 becomes
     * a Date of 60000 ms.
     */
    public static String formatData(String dataFormat, long timeStamp) {
        if (timeStamp == 0) {
            return "";
        }
        timeStamp = timeStamp * 1000;
        String result = "";
        SimpleDateFormat format = new SimpleDateFormat(dataFormat, Locale.CHINA);
        result = format.format(new Date(timeStamp));
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy; without it onReceiveRefresh never fires.
        EventBus.getDefault().register(this);
    }

    @TargetApi(17)
    @Override
    protected void initPages() {
        setTopTitle("手动到发车");

        // If the extras are absent, trans_number stays null and is still passed to init and to the
        // submit request.
        Intent i = getIntent();
        if (i != null) {
            trans_number = i.getStringExtra(KeyConstant.TRANS_NUMBER);
            plate_number = i.getStringExtra(KeyConstant.PLATE_NUMBER);
            wayBillNumberView.setText(trans_number);
            plateNumberView.setText(plate_number);
        }

        // The address this writes into addressView is the address submitted by the action button.
        onGetLocation(true);
        init();
        // 获取服务器时间
        CallApiUtils.requestServerTime(this, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                String time = (String) data;
                // The server time arrives as a string of seconds, and a non-numeric string makes
                // Long.valueOf throw; each callback seeds the clock once and starts its reposting
                // chain.
                currentSecond = Long.valueOf(time);
                timeRunable.run();
            }

            @Override
            public void onFailed(String msg) {
                // Fallback: device milliseconds divided by 1000 give the same seconds unit the
                // server value uses.
                currentSecond = System.currentTimeMillis() / 1000;
                timeRunable.run();
            }
        });
        onBackListener();
    }

    private void init() {
        // On any failure, including a later refresh, it toasts the message and closes the screen.
        CallApiUtils.requestManualStartEndPageData(this, trans_number, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                MannulStartEndResponse response = (MannulStartEndResponse) data;
                initStartEndInfo(response);
            }

            @Override
            public void onFailed(String msg) {
                ToastUtils.showLong(msg);
                finish();
            }
        });
    }

    /**
     * Status "300" shows depart wording with blank gray rows. Any other status shows arrive
     * wording, the tip unless it was dismissed, and each time and address row in yellow with its
     * value when non-empty, gray and blank otherwise. Departure values are checked untrimmed and
     * arrival values trimmed, so a whitespace-only arrival value counts as empty.
     */
    private void initStartEndInfo(MannulStartEndResponse response) {
        MannulStartEndResponse.Item departureInfo = response.getData().getDeparture_info();
        MannulStartEndResponse.Item arrivalInfo = response.getData().getArrival_info();
        trans_status = response.getData().getTrans_status();

        if (trans_status.equals("300")) {
            startCarTextView.setText("发车");
            setTopTitle("手动发车");
            startTimeView.setText("手动发车时间：");
            startTimeLabelView.setImageResource(R.mipmap.ic_location_start_gray);
            startAddressView.setText("手动发车地址：");
            startAddressLabelView.setImageResource(R.mipmap.ic_location_mark_gray);
            arriveTimeView.setText("手动到车时间：");
            arriveTimeLabelView.setImageResource(R.mipmap.ic_location_start_gray);
            arriveAddressView.setText("手动到车地点：");
            arriveAddressLabelView.setImageResource(R.mipmap.ic_location_mark_gray);
        } else {
            // The tip shows when the cached flag is missing or "0"; the delete click stores "1".
            String isShow = mCache.getAsString(KeyConstant.getManualStartCarTipKey());
            if (isShow == null || isShow.equals("0")) {
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
            }
            startCarTextView.setText("到车");
            setTopTitle("手动到车");
            if (departureInfo.getAddress() != null && !departureInfo.getAddress().equals("")) {
                startAddressLabelView.setImageResource(R.mipmap.ic_locaiton_mark_yellow);
                startAddressView.setText("手动发车地址：" + departureInfo.getAddress());
            } else {
                startAddressLabelView.setImageResource(R.mipmap.ic_location_mark_gray);
                startAddressView.setText("手动发车地址：");
            }
            if (departureInfo.getTime() != null && !departureInfo.getTime().equals("")) {
                startTimeLabelView.setImageResource(R.mipmap.ic_location_start_yellow);
                startTimeView.setText("手动发车时间：" + departureInfo.getTime());
            } else {
                startTimeLabelView.setImageResource(R.mipmap.ic_location_start_gray);
                startTimeView.setText("手动发车时间：");
            }
            if (arrivalInfo.getTime() != null && !arrivalInfo.getTime().trim().equals("")) {
                arriveTimeLabelView.setImageResource(R.mipmap.ic_location_start_yellow);
                arriveTimeView.setText("手动到车时间：" + arrivalInfo.getTime());
            } else {
                arriveTimeLabelView.setImageResource(R.mipmap.ic_location_start_gray);
                arriveTimeView.setText("手动到车时间：");
            }
            if (arrivalInfo.getAddress() != null && !arrivalInfo.getAddress().trim().equals("")) {
                arriveAddressLabelView.setImageResource(R.mipmap.ic_locaiton_mark_yellow);
                arriveAddressView.setText("手动到车地址：" + arrivalInfo.getAddress());
            } else {
                arriveAddressLabelView.setImageResource(R.mipmap.ic_location_mark_gray);
                arriveAddressView.setText("手动到车地址：");
            }

        }

        // The action button is shown only for "300" or "500"; for any other status it is hidden
        // and MainActivity is started 3000 ms later, without finishing this activity.
        if (trans_status.equals("300") || trans_status.equals("500")) {
            startCarLayout.setVisibility(View.VISIBLE);
        } else {
            startCarLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(ManualStartCarActivity.this, MainActivity.class);
                    startActivity(i);
                }
            }, 3000);
        }

        if (trans_status.equals("500")) {
        }
    }

    private void onBackListener() {


        // The back view is looked up at runtime and may be absent from the layout, hence the null
        // check.
        ImageView back = (ImageView) findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }
    }

    protected void onBack() {
        finish();
    }

    /**
     * Returns true for every key, so the back key runs only onBack and every other key is reported
     * as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return true;
    }

    /**
     * One handler serves three views and branches on the clicked id.
     */
    @Event(value = {R.id.startCar, R.id.addressBtn, R.id.delete})
    private void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.startCar) {
            // The submitted time comes from the server-based clock, formatted with date and
            // seconds; the device clock is used only when the server time could not be loaded.
            String time = formatData("yyyy-MM-dd HH:mm:ss", currentSecond);
            CamelApplication application = (CamelApplication) getApplication();
            String address = addressView.getText().toString();

            // A null status means the page data has not loaded yet, so the click does nothing.
            if (trans_status == null) { return; }
            if (trans_status.equals("300")) {
                op_type = "1";
            } else {
                op_type = "2";
            }
            // Coordinates are read as strings from the application object; if either one is
            // missing, a toast asks the user to fetch the location again and nothing is sent.
            String lat = application.getLoc_lat();
            String lon = application.getLoc_lon();
            if (lat == null || lon == null) {
                ToastUtils.showLong("位置获取失败，请重新获取位置");
                return;
            }
            // The longitude is passed before the latitude.
            CallApiUtils.requestManualStartCar(this, trans_number, op_type, time, lon, lat, address, new ApiCallBack() {
                @Override
                public void onSuccess(Object data) {
                    SimpleResponse response = (SimpleResponse) data;
                    // Codes "1914" and "1915" each toast a fixed message and reload, and skip the
                    // normal success path below.
                    if (response.code.equals("1914")) {
                        ToastUtils.showLong("系统已发车成功");
                        init();
                        return;
                    }
                    if (response.code.equals("1915")) {
                        ToastUtils.showLong("系统已到车成功");
                        init();
                        return;
                    }
                    // A successful depart logs "1_1_11" and reloads the page data; a successful
                    // arrive logs "1_1_12" and does not reload.
                    if (op_type.equals("1")) {
                        ToastUtils.showLong("手动发车成功");
                        saveLogToLocal("1_1_11");
                        init();
                    } else {
                        ToastUtils.showLong("手动到车成功");
                        saveLogToLocal("1_1_12");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // The failure message is ignored; the dialog text depends only on op_type.
                    if (op_type.equals("1")) {
                        showErrTipDialog(true);
                    } else {
                        showErrTipDialog(false);
                    }
                }
            });

        }
        if (i == R.id.addressBtn) {
            onGetLocation(true);
        }
        // Hides the tip and stores "1" so initStartEndInfo keeps it hidden on later loads.
        if (i == R.id.delete) {
            tipLayout.setVisibility(View.GONE);
            mCache.put(KeyConstant.getManualStartCarTipKey(), "1");
        }
    }

    /**
     * Passes isRetry through to the request; success writes the address into addressView, and
     * failure only toasts.
     */
    private void onGetLocation(boolean isRetry) {
        CallApiUtils.requestCurrentAdress(this, isRetry, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                GetAddressResponse response = (GetAddressResponse) data;
                final String address = response.data.address;
                addressView.setText(address);
            }

            @Override
            public void onFailed(String msg) {
                ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * Builds the shared custom dialog, shows its top image and sets the depart or arrive image,
     * title and subtitle; this method sets only the confirm button's text.
     */
    private void showErrTipDialog(boolean isStartCar) {
        CustomDialog dialog = ViewUtils.showCustomDialog(this, R.layout.layout_dialog_custom_commen_, 270, 285, null);
        ImageView topImg = (ImageView) dialog.findViewById(R.id.topImg);
        topImg.setVisibility(View.VISIBLE);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView subtitle = (TextView) dialog.findViewById(R.id.subTitle);
        TextView button = (TextView) dialog.findViewById(R.id.confirmBtn);
        button.setText("确定");
        if (isStartCar) {
            topImg.setImageResource(R.mipmap.ic_dialog_start_car);
            title.setText("手动发车失败");
            subtitle.setText("手动发车失败,请检查网络后重试");
        } else {
            topImg.setImageResource(R.mipmap.ic_dialog_end_car);
            title.setText("手动到车失败");
            subtitle.setText("手动到车失败,请检查网络后重试");
        }
    }

    private void showSystemStartEndCarTipDialog(boolean isStartCar) {
        CustomDialog dialog = ViewUtils.showCustomDialog(this, R.layout.layout_dialog_custom_commen_, 270, 285, null);
        ImageView topImg = (ImageView) dialog.findViewById(R.id.topImg);
        topImg.setVisibility(View.VISIBLE);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView subtitle = (TextView) dialog.findViewById(R.id.subTitle);
        TextView button = (TextView) dialog.findViewById(R.id.confirmBtn);
        button.setText("确定");
        if (isStartCar) {
            topImg.setImageResource(R.mipmap.ic_dialog_start_car);
            title.setText("手动发车失败");
            subtitle.setText("手动发车失败,请检查网络后重试");
        } else {
            topImg.setImageResource(R.mipmap.ic_dialog_end_car);
            title.setText("手动到车失败");
            subtitle.setText("手动到车失败,请检查网络后重试");
        }
    }

    /**
     * Delivered on the main thread; both the depart and the arrive event types reload the page
     * data through init.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(EventType eventType) {
        if (eventType.getSwitch_type().equals(EventType.MANUAL_START_CAR)) {
            Log.e("trace", "    onReceiveRefresh();MANUAL_START_CAR");
            init();
        }
        if (eventType.getSwitch_type().equals(EventType.MANUAL_ARRIVE_CAR)) {
            Log.e("trace", "    onReceiveRefresh();MANUAL_ARRIVE_CAR");
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks ends the self-reposting clock chain once the activity is
        // destroyed.
        mhandle.removeCallbacks(timeRunable);
        EventBus.getDefault().unregister(this);
    }
}
