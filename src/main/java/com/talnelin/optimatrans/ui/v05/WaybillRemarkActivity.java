/*
 * Shows the remarks of one waybill: the link waybill number, trailer plate, vehicle type and a
 * badge, plus four lists of remark rows. initPages reads the waybill number, and each onResume
 * registers the pull-to-refresh handler and calls loadData. Both resume and pull-down run the same
 * path: loadData posts the token and waybill number, and onOk passes a successful response to
 * paint. paint clears the four row containers before filling them, so repeated loads replace the
 * rows instead of adding to them.
 */
package com.talnelin.optimatrans.ui.v05;

import android.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.WayBillRemarkResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：运单备注
 */
@ContentView(R.layout.activity_waybill_remark)
public class WaybillRemarkActivity extends BaseActivity {

    public static final String TAG = "WaybillRemarkActivity";
    //标题栏
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Waybill number from the "trans_no" intent extra, sent to the server as the "trans_number"
     * parameter.
     */
    private String trans_no;
    @ViewInject(R.id.ll_waybill_no)
    private LinearLayout ll_waybill_no;//联运单号
    @ViewInject(R.id.tv_waybill_no)
    private TextView tv_waybill_no;
    @ViewInject(R.id.tv_guache)
    private TextView tv_guache;//挂车号
    @ViewInject(R.id.tv_vehicle_type)
    private TextView tv_vehicle_type;//运送车型
    @ViewInject(R.id.ll_remark_seal_no)
    private LinearLayout ll_remark_seal_no;//施封备注
    @ViewInject(R.id.ll_remark_car_sign)
    private LinearLayout ll_remark_car_sign;//转运中心签收
    @ViewInject(R.id.ll_remark_remark)
    private LinearLayout ll_remark_remark;//常规备注
    @ViewInject(R.id.ll_line_all)
    private LinearLayout ll_line_all;//行车备注
    /**
     * Each of these holds only the most recently inflated row of its list, because paint reassigns
     * it for every item.
     */
    View view, qfview, cqview, lineview;
    ViewHolder holder, qfholder, cqholder, lineholder;
    @ViewInject(R.id.ptr_main)
    private PtrClassicFrameLayout ptr_main; // 主下拉刷新
    @ViewInject(R.id.iv_vehicle_type)
    private TextView iv_vehicle_type;//班车标志

    @Override
    protected void initPages() {
        trans_no = getIntent().getStringExtra("trans_no");
        title.setText("运单备注");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume; a pull-down runs the same loadData as the automatic load
        // below, so both end in paint.
        ptr_main.setPtrHandler(new PtrDefaultHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
        loadData();
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("trans_number", trans_no);
        // The token is read from mCache, so it must have been stored before this screen loads.
        ApiCaller.call(mContext, "v2/transports/notes", params, false, true, true, new ApiCaller.AHandler(mContext, true, null,
                null) {

            @Override
            protected void onOk(String ret) {
                super.onOk(ret);
                // Stopped before parsing so the pull-to-refresh header closes even when parsing
                // throws or the response is intercepted.
                ptr_main.refreshComplete();
                Log.e(TAG, ret);
                try {
                    WayBillRemarkResponse response = JSON.parseObject(ret, WayBillRemarkResponse.class);
                    // A false result ends handling here, with nothing rendered and no message from
                    // this screen.
                    if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                        return;
                    }
                    // "1000" renders the data, "1008" shows a toast, and any other code shows
                    // errmsg in a one-button dialog that dismisses itself.
                    if (response.code.equals("1000")) {
                        paint(response);
                    } else if (response.code.equals("1008")) {
                        toast("未获取到运单信息");
                    } else {
                        JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment dialogFragment, boolean b) {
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
                    // Any exception in the parse or dispatch above ends here, including a null
                    // code, which fails at the equals calls.
                    toastCenter("数据解析失败");
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                super.onFailure(t, s);
                ptr_main.refreshComplete();
                // Compares the exact class name, so only that timeout class gets the timeout
                // message; every other failure, subclasses included, gets the generic network
                // message.
                if (t.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
                    toast("连接超时，请检查网络或稍后重试");
                } else {
                    toast("网络连接失败，请检查网络");
                }
            }
        });

    }

    /**
     * 呈现数据
     *
     * @param response
     */
    private void paint(WayBillRemarkResponse response) {
        // Guards only against a null response; a null response.data still throws inside the try
        // below.
        if (response == null) return;

        try {
            // Cleared first because loadData can run many times (each resume and each pull-down);
            // without this each load would append another copy of every row.
            ll_remark_seal_no.removeAllViews();
            ll_remark_car_sign.removeAllViews();
            ll_remark_remark.removeAllViews();
            ll_line_all.removeAllViews();

            // Only the exact string "1" counts as linked; a null is_link throws here, and the
            // catch at the end skips all the rendering below.
            boolean IsLink = response.data.is_link.equals("1") ? true : false;
            if (IsLink) {
                // An empty link number still shows the row, with "无" as its value; an unlinked
                // waybill hides the row.
                String linkTransport_no = TextUtils.isEmpty(response.data.link_transport) ? "无" : response.data.link_transport;
                tv_waybill_no.setText(linkTransport_no);
                ll_waybill_no.setVisibility(View.VISIBLE);
            } else {
                tv_waybill_no.setText("无");
                ll_waybill_no.setVisibility(View.GONE);
            }
            String guache_plate = TextUtils.isEmpty(response.data.guache_plate) ? "无" : response.data.guache_plate;
            tv_guache.setText(guache_plate);
            String vehicle_type = TextUtils.isEmpty(response.data.vehicle_type) ? "无" : response.data.vehicle_type;
            tv_vehicle_type.setText(vehicle_type);
            // The badge is visible only when trans_property is exactly "1"; empty, null or any
            // other value hides it.
            if (TextUtils.isEmpty(response.data.trans_property)) {
                iv_vehicle_type.setVisibility(View.GONE);
            } else if (response.data.trans_property.equals("1")) {
                iv_vehicle_type.setVisibility(View.VISIBLE);
            } else {
                iv_vehicle_type.setVisibility(View.GONE);
            }
            // Each list item becomes one row; for example, three line_name entries add three rows
            // to ll_line_all. A null or empty list adds none, and its container stays empty
            // because it was cleared above.
            if (response.data.line_name != null && response.data.line_name.size() > 0) {
                for (WayBillRemarkResponse.Data.LineName list_one : response.data.line_name) {
                    // Inflated with a null parent, so layout_* attributes on the item's root are
                    // not applied when it is added to the container.
                    lineview = getLayoutInflater().inflate(R.layout.activity_remark_item, null);
                    lineholder = new ViewHolder(lineview);
                    lineholder.content.setText(MyUtils.isDataEmpty(list_one.content));
                    lineholder.location.setVisibility(View.GONE);
                    lineholder.time.setText(MyUtils.isDataEmpty(list_one.time));
                    ll_line_all.addView(lineview);
                }
            }
            if (response.data.qf_numbers != null && response.data.qf_numbers.size() > 0) {
                for (WayBillRemarkResponse.Data.QFNumber list_one : response.data.qf_numbers) {
                    qfview = getLayoutInflater().inflate(R.layout.activity_remark_item, null);
                    qfholder = new ViewHolder(qfview);
                    qfholder.content.setText(MyUtils.isDataEmpty(list_one.content));
                    // Seal remarks are the only rows that keep the location field, shown with the
                    // "网点：" prefix; the other three lists hide it.
                    qfholder.location.setText("网点：" + MyUtils.isDataEmpty(list_one.location));
                    qfholder.time.setText(MyUtils.isDataEmpty(list_one.time));
                    ll_remark_seal_no.addView(qfview);
                }
            }
            if (response.data.cq_numbers != null && response.data.cq_numbers.size() > 0) {
                for (WayBillRemarkResponse.Data.CQNumber list_one : response.data.cq_numbers) {
                    cqview = getLayoutInflater().inflate(R.layout.activity_remark_item, null);
                    cqholder = new ViewHolder(cqview);
                    cqholder.content.setText(MyUtils.isDataEmpty(list_one.content));
                    cqholder.time.setText(MyUtils.isDataEmpty(list_one.time));
                    cqholder.location.setVisibility(View.GONE);
                    ll_remark_car_sign.addView(cqview);
                }
            }
            if (response.data.notes != null && response.data.notes.size() > 0) {
                for (WayBillRemarkResponse.Data.Note list_one : response.data.notes) {
                    view = getLayoutInflater().inflate(R.layout.activity_remark_item, null);
                    holder = new ViewHolder(view);
                    holder.content.setText(MyUtils.isDataEmpty(list_one.content));
                    holder.time.setText(MyUtils.isDataEmpty(list_one.time));
                    holder.location.setVisibility(View.GONE);
                    ll_remark_remark.addView(view);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 备注条目的视图（内容、时间、网点）
     */
    private static class ViewHolder {
        public TextView content;
        public TextView time;
        public TextView location;

        /**
         * The item view must contain content, time and location TextViews; paint writes to all
         * three without null checks.
         */
        ViewHolder(View item) {
            content = (TextView) item.findViewById(R.id.content);
            time = (TextView) item.findViewById(R.id.time);
            location = (TextView) item.findViewById(R.id.location);
        }
    }

    /**
     * 事件
     *
     * @param view
     */
    @Event(value = {R.id.back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
