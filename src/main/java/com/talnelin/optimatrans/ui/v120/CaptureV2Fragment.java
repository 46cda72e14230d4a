/*
 * Runs a camera scan screen that reads QR codes and barcodes and acts on each result according to
 * a scan mode string taken from the host activity's intent. The lifecycle callbacks drive the
 * shared QRCodeView in pairs: onStart opens the camera and onStop closes it, onResume starts
 * recognition and onPause stops it. Each decoded result arrives in onScanQRCodeSuccess. There,
 * transfer-center modes look the code up on the server and open a sign-in screen; waybill and
 * plate modes validate the code and return it to the calling activity; any other mode treats it as
 * a vehicle number to bind. Whenever a code is rejected or a lookup fails, startSpot is called so
 * the user can scan again.
 */
package com.talnelin.optimatrans.ui.v120;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.LocationRequestResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.ui.v03.ViewBindVehicleActivity;
import com.talnelin.optimatrans.ui.v06.ScanSignSummitActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.ClassPathResource;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.Utils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫码界面
 */

public class CaptureV2Fragment extends BaseFragment implements QRCodeView.Delegate {
    /**
     * Also used as the log tag prefix for the server response in requestToServer.
     */
    public static final String TAG = "CaptureV2Fragment";

    /**
     * Looked up in initPages, then used by every lifecycle callback, by the flashlight toggle and
     * by the scan handlers.
     */
    private QRCodeView mQRCodeView;

    /**
     * Mode values are compared against the intent extra stored under UniqueKey.SCAN.
     * FROM_WAYBILLMANAGE, FROM_MESSAGE and FROM_MINE match no case in either switch, so they take
     * the default (vehicle binding) paths.
     */
    public static final String FROM_SCAN_CENTER_ARRIVE = "FROM_SCAN_CENTER_ARRIVE"; //扫码签到(到达转运中心)
    public static final String FROM_SCAN_CENTER_LEAVE = "FROM_SCAN_CENTER_LEAVE";  //扫码签到(离开转运中心)
    public static final String FROM_WAYBILLMANAGE = "FROM_WAYBILLMANAGE";
    public static final String FROM_MESSAGE = "FROM_MESSAGE";
    public static final String FROM_FRAG_HISTORY_EXCEP = "FROM_FRAG_HISTORY_EXCEP";  //历史 扫码
    public static final String FROM_EXCEPTION_MODEL_ONE_WAYBILL = "FROM_EXCEPTION_MODEL_ONE_WAYBILL";
    public static final String FROM_EXCEPTION_MODEL_ONE_PLATE = "FROM_EXCEPTION_MODEL_ONE_PLATE";
    public static final String FROM_EXCEPTION_MODEL_TWO_WAYBILL = "FROM_EXCEPTION_MODEL_TWO_WAYBILL";
    public static final String FROM_EXCEPTION_MODEL_TWO_PLATE = "FROM_EXCEPTION_MODEL_TWO_PLATE";
    public static final String FROM_MINE = "FROM_MINE";//从我的页面进来扫描绑定车辆

    @ViewInject(R.id.btn_title_right) private TextView btn_title_right;
    @ViewInject(R.id.capture_flash) private ImageView mFlash;
    @ViewInject(R.id.tv_cam_text) private TextView tv_cam_text;
    @ViewInject(R.id.tv_light) private TextView tv_light;
    @ViewInject(R.id.two_dim_title)
    private View title_bar;
    private Vibrator vibrator;  //震动
    private SoundPool soundPool; //声音

    /**
     * True means the flashlight is off. light() flips it, and startSpotAndShowRect reads it so
     * that a flashlight the user turned on is switched on again after a pause and resume.
     */
    private boolean flag = true;
    @ViewInject(R.id.title) private TextView title;
    @Override protected int getLayout() {
        return R.layout.activity_capture_v2;
    }

    @Override protected void initView(View view) {
        initPages(view);
    }

    /**
     * Normalized to an empty string in initPages, because a switch on a null String throws
     * NullPointerException; an empty value selects the default branches.
     */
    private String from_type = "";
    /**
     * Both values are only forwarded to ScanSignSummitActivity; trans_number is read only in the
     * two transfer-center modes.
     */
    private String from_view;
    private String trans_number;
    private void initPages(View view) {
        title_bar.setVisibility(View.GONE);

        mQRCodeView = view.findViewById(R.id.zxingview);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Allows up to 10 simultaneous streams on the system audio stream; it is used only for the
        // beep on a successful scan.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        from_type = getActivity().getIntent().getStringExtra(UniqueKey.SCAN.toString());
        if (from_type == null) from_type = "";
        from_view = getActivity().getIntent().getStringExtra("from_view");

        // Cleared first, so an unknown mode shows an empty title.
        title.
            setText("");
        // Sets the title and hint text for each known mode and hides the right title button there;
        // the default branch leaves the layout as it is.
        switch (from_type) {
            case FROM_SCAN_CENTER_ARRIVE: //到达转运中心
            case FROM_SCAN_CENTER_LEAVE:  //离开转运中心
                btn_title_right.setVisibility(View.GONE);
                title.setText("扫码签到");
                tv_cam_text.setText("请将转运中心二维码放在取景框内扫描");
                trans_number = getActivity().getIntent().getStringExtra("trans_number");
                break;
            case FROM_FRAG_HISTORY_EXCEP: //扫运单号
            case FROM_EXCEPTION_MODEL_ONE_WAYBILL: //扫运单号
            case FROM_EXCEPTION_MODEL_TWO_WAYBILL:  //扫运单号
                btn_title_right.setVisibility(View.GONE);
                title.setText("运单扫码");
                tv_cam_text.setText("请将运单号条形码在取景框内扫描");
                break;
            case FROM_EXCEPTION_MODEL_ONE_PLATE: //车牌扫码
            case FROM_EXCEPTION_MODEL_TWO_PLATE:
                btn_title_right.setVisibility(View.GONE);
                title.setText("车辆扫码");
                tv_cam_text.setText("请将车辆二维码放在取景框内扫描");
                break;
            default:
                // 如果是不知道来源，默认只有绑定车辆功能

                break;
        }

    }

    /**
     * Exceptions from the flashlight calls are caught and printed, so toggling on a device without
     * a usable flash does not crash the screen.
     */
    protected void light() {
        try {
            if (flag) {
                flag = false;
                mQRCodeView.openFlashlight(); // 打开闪光灯
                mFlash.setBackgroundResource(R.drawable.flash_open);
            } else {
                flag = true;
                mQRCodeView.closeFlashlight(); // 关闭闪光灯
                mFlash.setBackgroundResource(R.drawable.flash_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Event(value = { R.id.capture_flash, R.id.btn_title_right, R.id.back }) private void onClick(
            View view) {
        switch (view.getId()) {
            case R.id.capture_flash: //开关闪光灯
                light();
                break;
            case R.id.btn_title_right:
                break;
            case R.id.back:
                break;
            default:
                break;

        }
    }

    /**
     * Android needs a public no-argument constructor to recreate fragments.
     */
    public CaptureV2Fragment() {
        super();
    }

    @Override public void onStart() {
        super.onStart();
        Log.e("xiong", "V2 onStart");
        // The camera is opened here and closed in onStop, so it is held only while the fragment is
        // visible.
        startCamera();
    }
    private void startCamera() {
        try {
            mQRCodeView.startCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onResume() {
        super.onResume();
        Log.e("xiong", "V2 onResume");
        // Recognition is restarted on every resume, including on return from
        // ScanSignSummitActivity, where the success path did not call startSpot.
        startSpotAndShowRect();
    }

    /**
     * 开启扫码效果
     */
    private void startSpotAndShowRect() {
        // The delegate must be set before recognition starts, so that decoded results reach
        // onScanQRCodeSuccess.
        mQRCodeView.setDelegate(this);
        try {
            mQRCodeView.startSpotAndShowRect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!flag) {
            mQRCodeView.openFlashlight(); // 打开闪光灯
        }
    }

    @Override public void onPause() {
        super.onPause();
        try {
            Log.e("xiong", "V2 onPause");
            // Stops recognition but leaves the camera open until onStop.
            mQRCodeView.stopSpotAndHiddenRect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override public void onStop() {
        super.onStop();
        try {
            Log.e("xiong", "V2 onStop");
            mQRCodeView.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onDestroy() {
        Log.e("xiong", "V2 onDestroy");
        try {
            // Releases the scan view before the superclass tears the fragment down.
            mQRCodeView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        soundPool.load(getContext(), R.raw.beep, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sound, int sampleId, int status) {
                sound.play(1, 1, 1, 0, 0, 1);
            }
        });
        vibrator.vibrate(1000);
        // Trimmed so that surrounding whitespace does not make the waybill or vehicle-number
        // checks fail.
        String code = result.trim();
        Log.e("QRCode SUCCESS TAG", code);
        Intent intent = null;
        // For example, in mode FROM_EXCEPTION_MODEL_ONE_PLATE a code that passes isVehicleNumber
        // is returned under "plate" with RESULT_OK and the activity finishes; a code that fails
        // shows a toast, and recognition restarts.
        switch (from_type) {
            case FROM_SCAN_CENTER_ARRIVE: //到达转运中心
            case FROM_SCAN_CENTER_LEAVE: //离开转运中心
                // Recognition resumes when the network is unavailable or the lookup fails, so the
                // user can scan again without the same code being sent while a lookup is pending.
                if (MyUtils.isNetworkAvailable(Utils.getApp()))
                    requestToServer(code);
                else {
                    toast("网络连接失败，请检查网络");
                    mQRCodeView.startSpot(); //继续识别
                }
                break;
            // History mode returns the code under "waybill_no" without any format check.
            case FROM_FRAG_HISTORY_EXCEP: //异常上报
                intent = new Intent();
                intent.putExtra("waybill_no", code);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;

            case FROM_EXCEPTION_MODEL_ONE_WAYBILL: //异常上报  运单扫码
            case FROM_EXCEPTION_MODEL_TWO_WAYBILL: //异常上报  运单扫码
                if (ClassPathResource.isWaybillNO(code)) {
                    intent = new Intent();
                    intent.putExtra("waybill_no", code);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    toast("扫码信息不正确");
                    mQRCodeView.startSpot();
                }
                break;

            case FROM_EXCEPTION_MODEL_ONE_PLATE: //异常上报  车辆扫码
            case FROM_EXCEPTION_MODEL_TWO_PLATE:
                if (ClassPathResource.isVehicleNumber(code)) {
                    intent = new Intent();
                    intent.putExtra("plate", code);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    toast("扫码信息不正确");
                    mQRCodeView.startSpot();

                }
                break;

            // Used for every unlisted or empty mode. A valid vehicle number opens
            // ViewBindVehicleActivity for a result, passing the binding marker and the original
            // mode; any other code shows a centered toast.
            default:
                Log.e("xiong", code + ":" + code.length());
                if (ClassPathResource.isVehicleNumber(code)) {
                    intent = new Intent(getContext(), ViewBindVehicleActivity.class);
                    intent.putExtra(UniqueKey.VEHICLE_NO.toString(), code);
                    intent.putExtra(UniqueKey.BIND.toString(), "FROM_SCAN_VIEW");
                    intent.putExtra("from", from_type);
                    startActivityForResult(intent, ScanBindVehicleActivity.FROME_SCAN_FRAGMENT);
                } else {
                    toastCenter("扫码信息不正确");
                    mQRCodeView.startSpot();
                }
                break;
        }
    }

    /**
     * Sends the cached token and the scanned code as location_code to the v2/locations/id
     * endpoint. Every outcome except a successful named location ends in startSpot, either at once
     * or after a dialog is dismissed.
     */
    private void requestToServer(String code) {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("location_code", code);
        ApiCaller.call(getActivity(),
            "v2/locations/id", params, false, false, true,
            new ApiCaller.AHandler(getActivity(), true, null, null) {
            @Override
            protected void onOk(String s) {
                super.onOk(s);
                Log.e(CaptureV2Fragment.TAG + " data=", s);
                try {
                    // A malformed body, or a "1000" response whose data is null, throws here or
                    // below; the catch at the end restarts recognition.
                    LocationRequestResponse response = JSON.parseObject(s, LocationRequestResponse.class);
                    // When the interceptor returns false, the only step taken here is to resume
                    // scanning.
                    if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                        mQRCodeView.startSpot();
                        return;
                    } else {
                        switch (response.code) {

                            // A non-empty location name opens the sign-in submit screen with the
                            // name, code, mode, transport number and source view. Scanning is not
                            // restarted here; onResume restarts it when this fragment returns to
                            // the foreground.
                            case "1000": // success
                                if (!TextUtils.isEmpty(response.data.location_name)) {
                                    Intent intent = new Intent(CaptureV2Fragment.this.getContext(),
                                        ScanSignSummitActivity.class);
                                    intent.putExtra("location_name", response.data.location_name);
                                    intent.putExtra("location_code", code);
                                    intent.putExtra("choice_from", from_type);
                                    intent.putExtra("trans_number", trans_number);
                                    intent.putExtra("view_from", from_view);
                                    CaptureV2Fragment.this.startActivity(intent);
                                } else {
                                    CaptureV2Fragment.this.toast("转运中心名称为null");
                                    mQRCodeView.startSpot();
                                }

                                break;
                            // This response code is treated as an unrecognized location code.
                            case "1401":
                                CaptureV2Fragment.this.toastCenter("扫码信息不正确");
                                mQRCodeView.startSpot();
                                break;
                            default:
                                // Any other code shows the server's errmsg in a dialog.
                                // Recognition resumes only when the dialog button is clicked, so
                                // no new scan is taken while the dialog is open.
                                JumpUtils.onBack(BaseAppHelper.getActivity(),false,"",response.errmsg, "确定", "",
                                    new OnDiaClickListener() {
                                        @Override public void setClick(DialogFragment dialog, boolean isCancel) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            mQRCodeView.startSpot();
                                        }
                                    });
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mQRCodeView.startSpot();
                }

            }

            @Override
            public void onFailure(Throwable error, String str) {
                super.onFailure(error, str);
                // A transport failure is reported as a network error, and the same code can then
                // be scanned again.
                CaptureV2Fragment.this.toast("网络连接失败，请检查网络");
                mQRCodeView.startSpot();
            }
        });

    }

    /**
     * Camera open errors are ignored, and the view is left as it is.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
    }
}
