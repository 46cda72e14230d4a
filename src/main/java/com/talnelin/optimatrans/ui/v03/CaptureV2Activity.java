/*
 * Scans QR codes and barcodes with a ZXing camera view, and `from_type` (the `UniqueKey.SCAN`
 * intent extra) decides what a scan is for. `initPages` sets the title and prompt from
 * `from_type`, and `onScanQRCodeSuccess` switches on the same value. Location scans go to the
 * server through `requestToServer` and then open `ScanSignSummitActivity`. Exception-screen scans
 * are checked and handed back with `setResult` before finishing. Any other value checks for a
 * vehicle number and opens `ViewBindVehicleActivity`. The lifecycle methods start and stop the
 * camera and recognition in matching pairs, while `flag` holds the torch state and `requesting`
 * blocks overlapping location checks.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.DialogFragment;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.LocationRequestResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.receiver.Logger;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v06.ScanSignSummitActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.ClassPathResource;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_capture_v2)
public class CaptureV2Activity extends BaseActivity implements QRCodeView.Delegate {
    public static final String TAG = CaptureV2Activity.class.getSimpleName();
    /**
     * Allowed values of the `UniqueKey.SCAN` extra. `initPages` and `onScanQRCodeSuccess` both
     * switch on them, so a new mode needs a case in each, or it falls into the manual-entry and
     * vehicle-binding default.
     */
    public static final String FROM_SCAN_CENTER_ARRIVE = "FROM_SCAN_CENTER_ARRIVE";
    public static final String FROM_SCAN_CENTER_LEAVE = "FROM_SCAN_CENTER_LEAVE";
    public static final String FROM_FRAG_HISTORY_EXCEP = "FROM_FRAG_HISTORY_EXCEP";
    public static final String FROM_EXCEPTION_MODEL_TWO_PLATE = "FROM_EXCEPTION_MODEL_TWO_PLATE";
    public static final String FROM_EXCEPTION_MODEL_ONE_PLATE = "FROM_EXCEPTION_MODEL_ONE_PLATE";
    public static final String FROM_EXCEPTION_MODEL_TWO_WAYBILL = "FROM_EXCEPTION_MODEL_TWO_WAYBILL";
    public static final String FROM_EXCEPTION_MODEL_ONE_WAYBILL = "FROM_EXCEPTION_MODEL_ONE_WAYBILL";
    public static final String FROM_MINE = "FROM_MINE";//我的
    public static final String FROM_MESSAGE = "FROM_MESSAGE";//消息
    public static final String FROM_MAIN = "FROM_MAIN";//主页
    public static final String FROM_WAYBILLMANAGE = "FROM_WAYBILLMANAGE";//运单管理
    public static final String FROM_CREATE_WAYBILL = "FROM_CREATE_WAYBILL";
    /**
     * Read once in `initPages` and also forwarded as the "from" or "choice_from" extra to the next
     * screen, so whichever screen this activity opens sees the same mode.
     */
    private String from_type;
    /**
     * Set only in the two location modes and passed on to `ScanSignSummitActivity`; in every other
     * mode it stays null.
     */
    private String trans_number;
    private String from_view;
    /**
     * True means the torch is off. `light` flips it, and `onResume` reads it to switch the torch
     * back on when the user had left it on before the activity paused.
     */
    private boolean flag = true;  //标记手电筒状态
    /**
     * Set true just before `requestToServer` and cleared in both `onOk` and `onFailure`, so a
     * failed call does not leave location scanning blocked.
     */
    private boolean requesting = false;  //位置校验请求中

    private QRCodeView mQRCodeView;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.capture_flash)
    private ImageView mFlash;
    @ViewInject(R.id.topLine)
    private View topLine;
    @ViewInject(R.id.two_dim_title)
    private RelativeLayout twoDimTitle;
    @ViewInject(R.id.tv_cam_text)
    private TextView tv_cam_text;
    @ViewInject(R.id.tv_light)
    private TextView tv_light;
    private SoundPool soundPool;
    private Vibrator vibrator;

    @Override
    protected void initPages() {
        topLine.setVisibility(View.GONE);
        // Looked up by hand rather than injected; `onStart` through `onDestroy` all use
        // `mQRCodeView`, so this lookup has to run before the camera lifecycle begins.
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Up to 10 simultaneous streams on the system stream; the beep is loaded into this pool on
        // each successful scan.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        from_type = getIntent().getStringExtra(UniqueKey.SCAN.toString());
        // Passed on to `ScanSignSummitActivity` under the different key "view_from".
        from_view = getIntent().getStringExtra("from_view");

        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setText("手动输入");
        btn_title_right.setTextSize(16);
        btn_title_right.setTextColor(getResources().getColor(R.color.white));
        btn_title_right.setBackgroundResource(R.drawable.bg_orange_radius);
        btn_title_right.setPadding(20, 12, 20, 12);
        title.setText("");
        title.setTextColor(Color.WHITE);

        back.setImageResource(R.mipmap.ic_arrow_left_white);
        twoDimTitle.setBackgroundColor(getResources().getColor(R.color.transparent));
        // from_type comes straight from the intent and may be absent, which is matched as an empty
        // value; a value not listed keeps the manual-entry button and empty
        // title.
        switch (from_type == null ? "" : from_type) {
            case FROM_SCAN_CENTER_ARRIVE://到车
                btn_title_right.setVisibility(View.GONE);
                title.setText("到车扫描");
                tv_cam_text.setText("请对准转运中心二维码");
                // Only the arrive and leave modes carry a transport number forward; the same read
                // appears in the leave case below.
                trans_number = getIntent().getStringExtra("trans_number");
                break;
            case FROM_SCAN_CENTER_LEAVE://发车
                btn_title_right.setVisibility(View.GONE);
                title.setText("发车扫描");
                tv_cam_text.setText("请对准转运中心二维码");
                trans_number = getIntent().getStringExtra("trans_number");
                break;
            // These three modes share one screen, but on a scan the history mode returns the code
            // unchecked, while the two waybill modes first check that it is a waybill number.
            case FROM_FRAG_HISTORY_EXCEP://异常界面,我的历史异常
            case FROM_EXCEPTION_MODEL_ONE_WAYBILL://异常界面--运单
            case FROM_EXCEPTION_MODEL_TWO_WAYBILL://异常界面--运单
                btn_title_right.setVisibility(View.GONE);
                title.setText("运单扫码");
                tv_cam_text.setText("请将运单号条形码放在取景框内扫描");
                break;
            case FROM_EXCEPTION_MODEL_ONE_PLATE://异常界面--车辆
            case FROM_EXCEPTION_MODEL_TWO_PLATE://异常界面--车辆
                btn_title_right.setVisibility(View.GONE);
                title.setText("车辆扫码");
                tv_cam_text.setText("请将车辆二维码放在取景框内扫描");
                break;
        }

    }

    /**
     * 手电筒
     */
    protected void light() {
        try {
            // The flag is flipped before the hardware call, and the icon and label then follow the
            // new state; any camera exception is only printed.
            if (flag) {
                flag = false;

                // 开闪光灯
                mQRCodeView.openFlashlight();
                mFlash.setBackgroundResource(R.drawable.flash_open);
                tv_light.setText("关灯");
            } else {
                flag = true;

                // 关闪光灯
                mQRCodeView.closeFlashlight();
                mFlash.setBackgroundResource(R.drawable.flash_default);
                tv_light.setText("开灯");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Event({R.id.back, R.id.btn_title_right, R.id.capture_flash})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_right:
                // Manual entry is shown only in modes that did not hide this button, meaning the
                // vehicle-binding default; `from_type` travels along so that screen knows the
                // origin.
                Intent intent = new Intent(this, BindVehicleActivity.class);
                intent.putExtra("from", from_type);
                startActivity(intent);
                break;
            case R.id.back://返回键
                onBackPressed();
                break;
            case R.id.capture_flash:
                light();
                break;
        }
    }

    /**
     * @return 返回activity的名字
     */
    @Override
    public String getName() {
        // A fixed name reported to `BaseActivity`, which differs from this class's simple name.
        return "CaptureActivity";
    }


    @Override
    protected void onStart() {
        try {
            Logger.e("Camera", "onStart");
            // Opens the camera before `super.onStart`; a camera error is printed and swallowed, so
            // the activity still starts, only without a preview.
            mQRCodeView.startCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate is set again on every resume, before recognition starts, so decode
        // callbacks reach this instance.
        mQRCodeView.setDelegate(this);

        try {
            Logger.e("Camera", "onResume");
            // Also restarts recognition after returning from `ViewBindVehicleActivity`, which the
            // default scan branch opens without restarting it.
            mQRCodeView.startSpotAndShowRect(); // 显示扫描框，并开始识别
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The torch is reapplied only when the user switched it on; the camera is stopped in
        // `onStop`.
        if (!flag) {
            mQRCodeView.openFlashlight();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Logger.e("Camera", "onPause");
            // Paired with `startSpotAndShowRect` in `onResume`; only recognition stops here, and
            // the camera itself closes in `onStop`.
            mQRCodeView.stopSpotAndHiddenRect(); // 停止识别，并且隐藏扫描框
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Logger.e("Camera", "onStop");
            mQRCodeView.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the scanner view before the base class tears the activity down; any failure
            // is ignored.
            mQRCodeView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        //扫描成功之后的振动与声音提示
        soundPool.load(this, R.raw.beep, 1);
        //由于加载声音是异步操作，需要调用setOnLoadCompleteListener()方法来
        //监听声音是否加载完毕，待加载完毕后调用play()方法进行播放。
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                // Plays at full volume on both channels, priority 0, no loop, normal rate.
                soundPool.play(1, 1, 1, 0, 0, 1);
            }
        });
        // Vibrates for 1000 ms on every recognised code, including ones rejected below.
        vibrator.vibrate(1000);
        Log.e("QRCode SUCCESS TAG", result);
        // A missing mode is matched as an empty string, as in `initPages`, so it reaches the
        // default branch.
        switch (from_type == null ? "" : from_type) {
            case FROM_SCAN_CENTER_ARRIVE:
            case FROM_SCAN_CENTER_LEAVE:
                // Recognition restarts at once for location scans, so a second code can be read
                // while the server check is still running, but it is ignored until that check answers.
                mQRCodeView.startSpot(); // 开始识别
                if (requesting) {
                    break;
                }
                // The network is checked before `requesting` is set, so an offline scan leaves the
                // guard clear and the next scan tries again.
                if (MyUtils.isNetworkAvailable(getApplicationContext())) {
                    requesting = true;
                    requestToServer(result);//二维码地址校验
                } else {
                    toast("网络连接失败，请检查网络");
                }
                break;
            case FROM_FRAG_HISTORY_EXCEP://异常界面,我的历史异常
                Intent intent1 = new Intent();
                intent1.putExtra("waybill_no", result);
                // Returns the raw code under "waybill_no" with result code 1007, the same code the
                // plate modes use with the key "plate".
                setResult(1007, intent1);
                finish();
                break;
            case FROM_EXCEPTION_MODEL_ONE_WAYBILL://异常界面--运单
            case FROM_EXCEPTION_MODEL_TWO_WAYBILL://异常界面--运单
                // An invalid code keeps the screen open: a toast is shown and recognition restarts
                // so the user can scan again.
                if (ClassPathResource.isWaybillNO(result)) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("waybill_no", result);
                    setResult(1006, intent2);
                    finish();
                } else {
                    toast("扫码信息不正确");
                    mQRCodeView.startSpot();
                }
                break;
            case FROM_EXCEPTION_MODEL_ONE_PLATE: //异常界面--车辆
            case FROM_EXCEPTION_MODEL_TWO_PLATE: //异常界面--车辆
                if (ClassPathResource.isVehicleNumber(result)) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("plate", result);
                    setResult(1007, intent3);
                    finish();
                } else {
                    toast("扫码信息不正确");
                    mQRCodeView.startSpot();
                }
                break;
            // Vehicle binding leaves this activity on the back stack; recognition resumes through
            // `onResume` when the user comes back.
            default://车辆绑定
                if (ClassPathResource.isVehicleNumber(result)) {
                    Intent intent0 = new Intent(mContext, ViewBindVehicleActivity.class);
                    intent0.putExtra(UniqueKey.VEHICLE_NO.toString(), result);
                    intent0.putExtra(UniqueKey.BIND.toString(), "FROM_SCAN_VIEW");
                    intent0.putExtra("from", from_type);
                    startActivity(intent0);
                } else {
                    toastCenter("扫码信息不正确");
                    mQRCodeView.startSpot();
                }
                break;
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    /**
     * 获取二维码详情
     *
     * @param location_code 扫描得到的二维码位置code
     */
    private void requestToServer(final String location_code) {
        RequestParams params = new RequestParams();
        // The session token comes from the activity cache.
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("location_code", location_code);
        ApiCaller.call(mContext, "v2/locations/id", params, false,
                false, true, new ApiCaller.AHandler(mContext, true, null, null) {
                    @Override
                    protected void onOk(String data) {
                        super.onOk(data);
                        // Cleared before parsing, so an early return or a parse exception below
                        // cannot leave location scans blocked.
                        requesting = false;
                        Log.e(TAG + " data=", data);
                        try {
                            LocationRequestResponse response = JSON.parseObject(data, LocationRequestResponse.class);
                            // When `interceptResponse` returns false the response has already been
                            // handled there, so nothing else happens.
                            if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                                return;
                            }
                            switch (response.code) {
                                // "1000" is success, but the next screen opens only when a
                                // location name came back; "1401" means the code is not a valid
                                // location; any other code shows the server's `errmsg` in a
                                // dialog.
                                case "1000":
                                    if (!TextUtils.isEmpty(response.data.location_name)) {
                                        Intent intent = new Intent(CaptureV2Activity.this, ScanSignSummitActivity.class);
                                        intent.putExtra("location_name", response.data.location_name);
                                        intent.putExtra("location_code", location_code);
                                        intent.putExtra("choice_from", from_type);
                                        intent.putExtra("trans_number", trans_number);
                                        intent.putExtra("view_from", from_view);
                                        startActivity(intent);
                                    } else {
                                        toast("转运中心名称为null");
                                    }
                                    break;
                                case "1401":
                                    toastCenter("扫码信息不正确");
                                    break;
                                default:
                                    // The dialog is shown on `BaseAppHelper.getActivity()`, and
                                    // its only button just dismisses it.
                                    JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {
                                        @Override
                                        public void setClick(DialogFragment dialogFragment, boolean isSubmit) {
                                            try {
                                                dialogFragment.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                            }
                        } catch (Exception ex) {
                            // A malformed body, such as a missing data object, is only printed and
                            // gives the user no message.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // On transport failure the guard is cleared and a toast is shown;
                        // recognition was already restarted when the scan arrived.
                        requesting = false;
                        toast("网络连接失败，请检查网络");
                    }
                });
    }
}
