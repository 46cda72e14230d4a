/*
 * Confirms a sign-in at a transfer center. initPages takes the center name and code, waybill
 * number, arrival/departure mode and origin tag from the intent. onResume asks the app object for
 * a real-time location. The confirm button runs summit, which posts a JSON record with the app's
 * last coordinates. On an accepted reply the handler shows a message and returns to the screen
 * named by view_from before finishing.
 */
package com.talnelin.optimatrans.ui.v06;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v05.WaybillManageActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.Utils;

import java.math.BigDecimal;

import org.apache.http.entity.StringEntity;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_view_bind_vehicle)
public class ScanSignSummitActivity extends BaseActivity {

    private static final String TAG = "ScanSignSummitActivity";
    @ViewInject(R.id.title)
    private TextView title;
    private String location_name;
    private String location_code;
    private String trans_number;
    /**
     * chioce_from comes from the "choice_from" extra and view_from from "view_from"; summit and
     * its success handler call equals on both, so each must be non-null.
     */
    private String chioce_from, view_from;
    @ViewInject(R.id.tv_vehicleNo)
    private TextView tvLocationName;
    @ViewInject(R.id.tv_unbind)
    private TextView tv_unbind;
    ProgressDialog dlg;
    @ViewInject(R.id.img)
    private ImageView img;

    @Override
    protected void initPages() {
        location_name = getIntent().getStringExtra("location_name");
        location_code = getIntent().getStringExtra("location_code");
        trans_number = getIntent().getStringExtra("trans_number");
        chioce_from = getIntent().getStringExtra("choice_from");
        view_from = getIntent().getStringExtra("view_from");
        title.setText("扫码签到");
        tv_unbind.setText("确认签到");
        tvLocationName.setText("转运中心名称：");
        // Overwrites the label set on the line before, so the view ends up showing only the center
        // name.
        tvLocationName.setText(location_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; summit later reads the coordinates through app.getLoc_lat and
        // app.getLoc_lon.
        app.queryRealtimeLoc();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Event(value = {R.id.back, R.id.tv_unbind})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_unbind:
                summit();
                break;
        }
    }


    private void summit() {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // 45 * 1000 = 45000 milliseconds.
            client.setTimeout(45 * 1000);
            String servAddr = HttpConstant.getInstance().getAppSvrAddr();
            String uriName = "v2/records/";
            String url = servAddr + uriName;
            JSONObject jo = new JSONObject();
            jo.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            // An arrival maps to "in" and a departure to "out"; any other mode value sends the
            // record without a record_type key.
            if (chioce_from.equals("FROM_SCAN_CENTER_ARRIVE")) {
                jo.put("record_type", "in");
            } else if (chioce_from.equals("FROM_SCAN_CENTER_LEAVE")) {
                jo.put("record_type", "out");
            }
            jo.put("location_code", location_code);
            // An empty coordinate is sent as "0". Otherwise BigDecimal.toPlainString avoids
            // exponent form, so "1.2E-5" is sent as "0.000012". A non-numeric string throws here,
            // before the dialog is shown and before anything is posted.
            jo.put("lat", (TextUtils.isEmpty(app.getLoc_lat()) ? "0" : new BigDecimal(app.getLoc_lat()).toPlainString()));
            jo.put("lon", (TextUtils.isEmpty(app.getLoc_lon()) ? "0" : new BigDecimal(app.getLoc_lon()).toPlainString()));
            jo.put("trans_number", trans_number);
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            entity.setContentType("application/json");
            // Shown only after the JSON and entity are built, so an exception earlier leaves no
            // dialog open; both callbacks below dismiss it.
            dlg = ProgressDialog.show(mContext, "", "请稍等...");
            client.post(mContext, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        dlg.dismiss();
                        Log.e("BIND SUCCESS", response.toString());
                        SimpleResponse sr = JSON.parseObject(response.toString(), SimpleResponse.class);
                        // Returning here also skips super.onSuccess at the end of this method.
                        if (!CallApiUtils.interceptResponse(sr.code, sr.errmsg)) return;
                        // "1900" is handled as a success with a warning: its errmsg is shown and a
                        // sound is played, then the same navigation as "1000" follows.
                        if (sr.code.equals("1000") || sr.code.equals("1900")) {
                            Intent intent;
                            if (sr.code.equals("1900")) {//不在围栏内
                                toast(sr.errmsg);
                                Utils.playMusic(ScanSignSummitActivity.this, R.raw.not_in_fence);
                            } else {
                                toast("您已成功签到：" + location_name);
                            }
                            // "waybillList_0" and "HOME_PAGE" reopen their screens with CLEAR_TOP
                            // plus SINGLE_TOP. "WayBillDetail_A" uses CLEAR_TOP alone and passes
                            // the waybill number. Any other value starts nothing and only finishes
                            // this screen.
                            if (view_from.equals("waybillList_0")) {
                                intent = new Intent(ScanSignSummitActivity.this, WaybillManageActivity.class);
                                intent.putExtra("tab", 0);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else if (view_from.equals("HOME_PAGE")) {
                                intent = new Intent(ScanSignSummitActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else if (view_from.equals("WayBillDetail_A")) {
                                intent = new Intent(ScanSignSummitActivity.this, WaybillDetailV04.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("TRANS_NO", trans_number);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            // Any other code keeps this screen open so the user can retry.
                            toastShort(sr.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable e, String responseString) {
                    try {
                        dlg.dismiss();
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    // Shown for every failure, with no check on the kind of error, unlike the
                    // timeout check in the remark screen.
                    toast("网络连接失败，请检查网络");
                    super.onFailure(e, responseString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
