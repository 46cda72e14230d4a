/*
 * Screen that collects a plate, a start address, an end address and an arrival date with a time
 * slot, then posts them to create a waybill. Address groups and time slots are fetched when the
 * page opens, and fetched again if a picker is tapped before they have arrived.
 * ChooseAddressActivity returns "group;child" indexes, which groups() maps back to entries by
 * rebuilding the same group order. Picking a start from a different group family clears the end,
 * since the end's candidate groups depend on isSwitch. On success it flags the list for refresh in
 * the cache, posts a refresh event and closes.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.DefaultAddressResponse;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.TimeSpanResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.ChangeTwoDialog;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v120.ChooseAddressActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;
import com.talnelin.optimatrans.util.CallApiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我要创单：绑定车辆(扫码/识别/手动输入，绑车页以FROM_CREATE_WAYBILL回到本页)，
 * 选择始发地、目的地(ChooseAddressActivity)和进场时间(日期+时间段，ChangeTwoDialog)后提交。
 */
@ContentView(R.layout.activity_create_waybill)
public class CreateWaybillActivity extends BaseActivity {
    @ViewInject(R.id.tv_plate)
    private TextView tv_plate;
    @ViewInject(R.id.tv_start)
    private TextView tv_start;
    @ViewInject(R.id.tv_end)
    private TextView tv_end;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    /**
     * Null until v2/locations succeeds; chooseAddress will not open the picker before then.
     */
    private DefaultAddressResponse.Data addressData;
    private DefaultAddressResponse.AddressEntity start, end;
    /**
     * Indexes of the current choices within the groups() list, sent back to the picker as
     * groupIndex and childIndex.
     */
    private int startGroup, startChild, endGroup, endChild;
    private int isSwitch = 0;//始发地在本网点时目的地选所属/中心网点(0)，否则选本网点(1)
    /**
     * timeRanges is built in the same order as timeSpans, so an index into one finds the matching
     * item in the other.
     */
    private ArrayList<String> days = new ArrayList<>();
    private ArrayList<String> timeRanges = new ArrayList<>();
    private List<TimeSpanResponse.Item> timeSpans = new ArrayList<>();
    /**
     * day is the chosen date text sent as approach_date; timeId is null until a slot is picked,
     * which submit checks.
     */
    private String day, timeId;

    @Override
    protected void initPages() {
        setTopTitle("我要创单");
        // Both loads run asynchronously and do not wait for each other.
        requestDefaultAddress();
        requestTimeSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑车成功后以CLEAR_TOP|SINGLE_TOP回到本页，这里刷新车牌
        tv_plate.setText(mCache.getAsString(UniqueKey.PLATE.toString()));
    }

    @Event({R.id.back, R.id.tv_bind, R.id.tv_start, R.id.tv_end, R.id.tv_time, R.id.tv_submit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_bind:
                Intent intent = new Intent(this, ScanBindVehicleActivity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_CREATE_WAYBILL");
                startActivity(intent);
                break;
            case R.id.tv_start:
                chooseAddress("start", startGroup, startChild);
                break;
            case R.id.tv_end:
                chooseAddress("end", endGroup, endChild);
                break;
            case R.id.tv_time:
                // If either list is still empty the tap only refetches both; the user must tap
                // again once they have arrived.
                if (days.isEmpty() || timeRanges.isEmpty()) {
                    requestTimeSpan();
                    return;
                }
                ChangeTwoDialog dialog = new ChangeTwoDialog(this, "选择进场时间", days, timeRanges);
                dialog.setTwoColumnChooseListener(new ChangeTwoDialog.OnTwoColumnChooseListener() {
                    @Override
                    public void onClick(String column1, String column2) {
                        day = column1;
                        // The chosen label is mapped back to its slot by position, e.g. the second
                        // label gives timeSpans.get(1); duplicate labels resolve to the first
                        // match.
                        timeId = timeSpans.get(timeRanges.indexOf(column2)).time_id;
                        tv_time.setText("进场时间：" + column1 + " " + column2);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void chooseAddress(String from, int groupIndex, int childIndex) {
        // Without address data the tap only starts a refetch.
        if (addressData == null) {
            requestDefaultAddress();
            return;
        }
        Intent intent = new Intent(this, ChooseAddressActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("groupIndex", groupIndex);
        intent.putExtra("childIndex", childIndex);
        // groups() must use this same isSwitch to decode the indexes the picker returns.
        intent.putExtra("isSwitch", isSwitch);
        intent.putExtra("data", addressData);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 marks a start choice and 121 an end choice; any other result code changes nothing.
        if (resultCode != 111 && resultCode != 121) {
            return;
        }
        // Example: "1;3" means the fourth entry of the second non-empty group.
        String[] result = data.getStringExtra("result").split(";");
        int group = Integer.parseInt(result[0]), child = Integer.parseInt(result[1]);
        List<DefaultAddressResponse.AddressEntity> list = groups(resultCode == 111).get(group);
        if (resultCode == 111) {
            startGroup = group;
            startChild = child;
            start = list.get(child);
            tv_start.setText("始发地：" + start.name + " " + start.address);
            // Compared by reference: a start taken from org_location sets 0 (end from parent or
            // center groups), any other group sets 1 (end from the own site).
            int switchTo = list == addressData.org_location ? 0 : 1;
            if (switchTo != isSwitch) {//目的地分组变了，重新选择目的地
                isSwitch = switchTo;
                end = null;
                // End indexes go back to 0 for the next end picker.
                endGroup = endChild = 0;
                tv_end.setText("");
            }
        } else {
            endGroup = group;
            endChild = child;
            end = list.get(child);
            tv_end.setText("目的地：" + end.name + " " + end.address);
        }
    }

    /**
     * ChooseAddressActivity显示的分组顺序(空的分组不显示)，用来把"group;child"换回地址
     */
    private List<List<DefaultAddressResponse.AddressEntity>> groups(boolean isStart) {
        // A start sees own-site, parent and center in that order; an end sees only own-site when
        // isSwitch is 1, or parent then center when it is 0. Dropping null or empty lists shifts
        // the indexes, e.g. with an empty parent list, center becomes group 1 for a start.
        List<List<DefaultAddressResponse.AddressEntity>> groups = new ArrayList<>();
        List<List<DefaultAddressResponse.AddressEntity>> all = new ArrayList<>();
        if (isStart || isSwitch == 1) {
            all.add(addressData.org_location);
        }
        if (isStart || isSwitch == 0) {
            all.add(addressData.parent_org_location);
            all.add(addressData.center_org_location);
        }
        for (List<DefaultAddressResponse.AddressEntity> list : all) {
            if (list != null && list.size() > 0) {
                groups.add(list);
            }
        }
        return groups;
    }

    private void requestDefaultAddress() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(mContext, "v2/locations", params, false, false, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String data) {
                // A parse error here is caught by AHandler and shown as a toast.
                DefaultAddressResponse response = JSON.parseObject(data, DefaultAddressResponse.class);
                // A false result from interceptResponse ends handling here.
                if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                    return;
                }
                // "1000" is the success code; any other code shows the server's message.
                if (response.code.equals("1000")) {
                    addressData = response.data;
                } else {
                    ToastUtils.showShort(response.errmsg);
                }
            }
        });
    }

    /**
     * 时间段，以及从服务器时间算起的三天
     */
    private void requestTimeSpan() {
        CallApiUtils.requestServerTime(this, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                // data is epoch seconds as text; Long.valueOf throws on anything that is not a
                // number.
                long second = Long.valueOf((String) data);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                days.clear();
                // Today and the next two days, adding 86400 seconds per day to server time; each
                // is formatted in the device's default time zone.
                for (int i = 0; i < 3; i++) {
                    days.add(format.format(new Date((second + i * 86400L) * 1000)));
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(mContext, "v2/transports/times", params, false, false, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String data) {
                TimeSpanResponse response = JSON.parseObject(data, TimeSpanResponse.class);
                if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                    return;
                }
                // Code 1000 with a null list falls through to the error toast.
                if (response.code.equals("1000") && response.data != null) {
                    // timeSpans is replaced and timeRanges rebuilt from it, which keeps the two
                    // aligned by index.
                    timeSpans = response.data;
                    timeRanges.clear();
                    for (TimeSpanResponse.Item item : timeSpans) {
                        timeRanges.add(item.time_range);
                    }
                } else {
                    ToastUtils.showShort(response.errmsg);
                }
            }
        });
    }

    private void submit() {
        // Read at submit time, so a binding made after the page opened is used.
        String plate = mCache.getAsString(UniqueKey.PLATE.toString());
        if (TextUtils.isEmpty(plate)) {
            ToastUtils.showShort("请先绑定车辆");
            return;
        }
        if (start == null) {
            ToastUtils.showShort("请选择始发地");
            return;
        }
        if (end == null) {
            ToastUtils.showShort("请选择目的地");
            return;
        }
        // day and timeId are set together in the dialog listener, so checking timeId covers both.
        if (timeId == null) {
            ToastUtils.showShort("请选择进场时间");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("plate", plate);
        params.put("start_location_code", start.code);
        params.put("end_location_code", end.code);
        params.put("approach_date", day);
        params.put("time_id", timeId);
        // POST with a progress dialog, unlike the background GETs above.
        ApiCaller.call(mContext, "v2/transports", params, true, true, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String data) {
                SimpleResponse response = JSON.parseObject(data, SimpleResponse.class);
                if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                    return;
                }
                // The server's message is shown for success and error codes alike.
                ToastUtils.showShort(response.errmsg);
                if (response.code.equals("1000")) {
                    // 首页和我的创单刷新
                    mCache.put(KeyConstant.WAYBILL_LIST_REFRESH, "1");
                    EventBus.getDefault().post(new EventType("1", EventType.WAYBILL_REFRESH));
                    finish();
                }
            }
        });
    }
}
