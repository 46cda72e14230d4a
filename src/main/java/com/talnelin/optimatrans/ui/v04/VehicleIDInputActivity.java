/*
 * Collects a vehicle tag number, typed or scanned through CaptureV2Activity, and submits it to the
 * "v1/transports/status/500/id" endpoint together with the waybill number, the previous status
 * time and the current location. initPages reads the waybill number and time from the intent, scan
 * results come back through onActivityResult into the edit text, and summit validates the input,
 * builds RequestParams and calls ApiCaller. Response code "1000" shows a toast and finishes; any
 * other code shows a dialog with the text from Constant.getResult; a request failure toasts the
 * message and leaves the screen.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.DialogFragment;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.JumpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_input)
public class VehicleIDInputActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.et_vehicleId)
    private EditText et_vehicleId;
    @ViewInject(R.id.summit)
    private TextView summit;
    @ViewInject(R.id.tv_cq)
    private TextView tv_cq;
    @ViewInject(R.id.linear_scan)
    private RelativeLayout linear_scan;
    /**
     * Shared by both scan entry points.
     */
    Intent it;

    /**
     * getStringExtra replaces this default with null when the extra is absent.
     */
    private String trans_number = "";
    private String pre_status_time = "";

    private static final String TAG = "VehicleIDInputActivity";

    @Override
    protected void initPages() {
        title.setText("填写车签号");
        trans_number = getIntent().getStringExtra(UniqueKey.TRANS_NUMBER.toString());
        pre_status_time = getIntent().getStringExtra(UniqueKey.PRE_STATUS_TIME.toString());
    }

    @Event({R.id.back, R.id.iv_scan, R.id.summit, R.id.linear_scan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                //返回上一页面
                onBackPressed();
                break;
            case R.id.iv_scan:
                //跳转到扫描页面
                it = new Intent(this, CaptureV2Activity.class);
                // Request code 1 is what onActivityResult matches.
                startActivityForResult(it, 1);
                break;
            case R.id.summit:
                summit();
                break;
            case R.id.linear_scan:
                it = new Intent(this, CaptureV2Activity.class);
                startActivityForResult(it, 1);
                break;



        }
    }

    /**
     * 获取二维码返回的数值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned data carrying "result" is used.
        if (requestCode == 1 && data != null) {
            String result = data.getStringExtra("result");
            if (result != null) {
                toastCenter(result);

                // The first two characters are dropped, e.g. "AB12345678" fills in "12345678"; a
                // result shorter than two characters makes substring throw
                // StringIndexOutOfBoundsException.
                et_vehicleId.setText(result.substring(2, result.length() ));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void summit() {
        // The submitted number is tv_cq's text prefixed to the trimmed input.
        String keyword = tv_cq.getText().toString() + et_vehicleId.getText().toString().trim();
        // The empty check fails only when the prefix and the input are both empty, so the length
        // check does the real work: at least 8 trimmed characters pass, and their content is not
        // checked.
        if (TextUtils.isEmpty(keyword)) {
            toastCenter("请输入或扫描车签号");
            return;
        } else if (et_vehicleId.getText().toString().trim().length() < 8){
            toastCenter("车签号为8位数字");
            return;
        }

        RequestParams params = new RequestParams();
        // Token and username come from the cache.
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("username", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));

        params.put("trans_number", trans_number);//运单号
        params.put("pre_status_time", pre_status_time);//上一次任务中状态的时间

        // Missing coordinates are sent as empty strings rather than left out.
        String loc_lon = "";
        if (!TextUtils.isEmpty(app.getLoc_lon())) {
            loc_lon = app.getLoc_lon();
        }
        String loc_lat = "";
        if (!TextUtils.isEmpty(app.getLoc_lat())) {
            loc_lat = app.getLoc_lat();
        }
        params.put("lon", loc_lon);//经度
        params.put("lat", loc_lat);//纬度
        params.put("address", "");//逆编码地址
        params.put("cq_number", keyword);//车签号


            ApiCaller.call(mContext, "v1/transports/status/500/id", params, true, true, true, new ApiCaller.AHandler(mContext, true, null, null) {

                    @Override
                    protected void onOk(String response) {
                        super.onOk(response);

                        Log.e(TAG, response);

                        try {
                            // A parse failure or a null code lands in the catch below and is only
                            // printed.
                            SimpleResponse rsp = JSON.parseObject(response, SimpleResponse.class);
                            if (rsp.code.equals("1000")) {//处理成功
                                toastCenter("发车成功，开始运输");
                                finish();

                            } else {
                                Constant constant = new Constant();
                                String sta = constant.getResult(rsp.code);
                                // The dialog is shown on the activity from
                                // BaseAppHelper.getActivity(), and its button only dismisses it.
                                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", sta
                                        , "确定", "", new OnDiaClickListener() {

                                    @Override
                                    public void setClick(DialogFragment dialogFragment, boolean flag) {
                                        try {
                                            dialogFragment.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        super.onFailure(error, msg);
                        // On failure the message is toasted and the screen is left, so the user
                        // must reopen it to retry.
                        toastCenter(msg);
                        onBackPressed();

                    }
                });
    }



    @Override
    public String getName() {
        return TAG;
    }
}
