/*
 * Shows the driver's current road exception and lets them start or end one, keeping state in the
 * shared cache and the LitePal ExceptionBean table. Each resume refreshes the waybill status from
 * the server into the cache, then uses the cached UUID to pick either a running view (red label,
 * ticking chronometer, details and up to three local photos) or an idle view. The grid of seven
 * exception types opens a report screen or a call dialog, but only while no UUID is cached. Ending
 * an exception clears the UUID, stops GPSSpeedService, stamps the local row with an end time and
 * posts the end report; on success the row is deleted. The draft-box badge counts rows that have
 * an end time, so rows left after a failed or offline end show up there.
 */
package com.talnelin.optimatrans.ui.v07;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.WaybillStatusResponse;
import com.talnelin.optimatrans.customview.BadgeViewNew;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.service.GPSSpeedService;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.ui.common.CamelApplication;
import com.talnelin.optimatrans.ui.v03.PreviewActivity;
import com.talnelin.optimatrans.ui.v04.DraftBoxActivity;
import com.talnelin.optimatrans.ui.v04.ExceptionModelOneActivity;
import com.talnelin.optimatrans.ui.v04.ExceptionModelTwoActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.DialogUtil;
import com.talnelin.optimatrans.util.ImagesUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MapUtil;
import com.talnelin.optimatrans.util.MyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 异常Fragment
 */
public class FragException extends BaseFragment {

    /**
     * Log tag used by the event handler below.
     */
    public static final String TAG = "FragException";

    public static final String TRANS_NO = "TRANS_NO";

    @ViewInject(R.id.waybill_no)
    private TextView waybill_no;

    @ViewInject(R.id.plate_no)
    private TextView plate_no;

    @ViewInject(R.id.excep_type)
    private TextView excep_type;

    @ViewInject(R.id.excep_content)
    private TextView excep_content;

    @ViewInject(R.id.start_time)
    private TextView tv_start_time;

    @ViewInject(R.id.end_time)
    private TextView end_time;

    @ViewInject(R.id.time)
    private TextView time;

    @ViewInject(R.id.total_time)
    private TextView total_time;

    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.exception_stop)
    private ImageView exception_stop;

    /**
     * Rebuilt on each showExceptionLayout call in img0, img1, img2 order, so index i always
     * matches photo i of the stored path list.
     */
    private List<ImageView> ivLists; // 图片集合

    @ViewInject(R.id.img0)
    private ImageView img0;

    @ViewInject(R.id.img1)
    private ImageView img1;

    @ViewInject(R.id.img2)
    private ImageView img2;

    @ViewInject(R.id.btn_resend)
    private ImageView btn_resend;

    @ViewInject(R.id.red_point)
    private ImageView red_point;

    @ViewInject(R.id.rela_box)
    private RelativeLayout rela_box;

    @ViewInject(R.id.line_normal)
    private View line_normal;

    @ViewInject(R.id.line_excep)
    private LinearLayout line_excep;

    @ViewInject(R.id.exception_layout)
    private RelativeLayout exception_layout;

    @ViewInject(R.id.loc)
    private ImageView loc;

    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;

    @ViewInject(R.id.gridview)
    private GridView gridview;

    @ViewInject(R.id.chronometer)
    private Chronometer chronometer;


    /**
     * Attached to rela_box once in initView; its number is set by initBadgeView on every resume.
     */
    BadgeViewNew badgeView;     // 未上传异常草稿箱角标
    SimpleAdapter adapter;

    /**
     * Filled by showExceptionLayout with the local photo paths, each inserted at its slot index.
     */
    private List<String> urlList = new ArrayList<String>();

    @Override
    protected int getLayout() {
        return R.layout.frag_exception;
    }


    /**
     * Runs once per view; end time, total time and the resend button stay hidden here, and only
     * the start-side fields are filled later.
     */
    @Override
    protected void initView(View v) {
        end_time.setVisibility(View.GONE);
        total_time.setVisibility(View.GONE);
        btn_resend.setVisibility(View.GONE);
        loc.setImageResource(R.drawable.location);
        // The badge wraps rela_box, so it must be created after view injection has set that field.
        badgeView = new BadgeViewNew(getActivity());
        badgeView.setTargetView(rela_box);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        initGridView();
    }

    /**
     * Start of the running exception in epoch milliseconds, read from the cache; if the cached
     * value is missing or not a number the previous value is kept.
     */
    long start_time = 0;
    /**
     * Shared format for on-screen times, the request's end_time and the round trip in
     * updateDBCloseDate; it is not thread safe, so it is only used from the main thread here.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);


    @Override
    public void onResume() {
        // Asks the application for a fresh location so a later end report can read app.getLoc_lon
        // and getLoc_lat.
        super.onResume();
        if (app != null) {
            app.queryRealtimeLoc();
        }
        // Asynchronous; the rest of onResume does not wait for it and uses whatever trans number
        // and plate are already cached.
        getWaybillStatus();
        String typeStr = mCache.getAsString(UniqueKey.REPORT_TYPE.toString());
        // A non-empty cached UUID is the single sign that an exception is running; every branch of
        // this screen tests it.
        if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
            if (!TextUtils.isEmpty(typeStr)) {
                // Report type codes map to labels: 2000 traffic jam, 2800 slow traffic, 2900
                // detour, 2100 abnormal weather; any other code leaves the label text unchanged
                // but still turns it red.
                if (typeStr.equals("2000")) {
                    tv_tip.setText("堵车中");
                } else if (typeStr.equals("2800")) {
                    tv_tip.setText("缓行中");
                } else if (typeStr.equals("2900")) {
                    tv_tip.setText("绕行中");
                } else if (typeStr.equals("2100")) {
                    tv_tip.setText("异常天气中");
                }
            }
            tv_tip.setTextColor(getResources().getColor(R.color.text_red));
            if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.START_TIME.toString()))) {
                try {
                    start_time = Long.parseLong(mCache.getAsString(UniqueKey.START_TIME.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    PgyCrashManager.reportCaughtException(getActivity(), e);
                }
            }
            // Chronometer counts from SystemClock.elapsedRealtime, so the wall-clock age of the
            // exception is shifted into that time base. Example: started 90 s ago gives base =
            // elapsedRealtime − 90000, and the display starts at 01:30.
            long using_time = System.currentTimeMillis() - start_time;
            chronometer.setBase(SystemClock.elapsedRealtime() - using_time);
            chronometer.start();
            chronometer.setTextColor(getResources().getColor(R.color.text_red));

            // Chronometer prints MM:SS under an hour and H:MM:SS after, so the text is padded to
            // HH:MM:SS on each tick. Example: "01:30" becomes "00:01:30" and "1:02:03" becomes
            // "01:02:03". Each tick also rechecks the cached UUID, so clearing it elsewhere
            // switches to the idle view at the next tick.
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                                         @Override
                                                         public void onChronometerTick(Chronometer chronometer) {
                                                             if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
                                                                 int length = chronometer.getText().length();
                                                                 if (length == 5) {
                                                                     FragException.this.chronometer.setText("00:" + chronometer.getText().toString());
                                                                 } else if (length == 7) {
                                                                     FragException.this.chronometer.setText("0" + chronometer.getText().toString());
                                                                 } else if (length == 8) {
                                                                     chronometer.setFormat("%s");
                                                                 }
                                                             } else {
                                                                 showNoException();
                                                             }
                                                         }
                                                     }
            );
            // Running view: show the stop button and detail block, swap the normal divider for the
            // exception one.
            exception_stop.setVisibility(View.VISIBLE);
            exception_layout.setVisibility(View.VISIBLE);
            line_excep.setVisibility(View.VISIBLE);
            line_normal.setVisibility(View.GONE);
            // Fills the detail block from the database row with this UUID.
            showExceptionLayout(mCache.getAsString(UniqueKey.UUID.toString()));
        } else {
            exception_layout.setVisibility(View.GONE);
            showNoException();
        }
        // Refreshed on every resume, so drafts created or deleted elsewhere show up when returning
        // to this screen.
        initBadgeView();
    }

    private void showExceptionLayout(String uuid) {
        // Photo slots are rebuilt here because this runs on each resume.
        ivLists = new ArrayList<ImageView>();
        ivLists.add(img0);
        ivLists.add(img1);
        ivLists.add(img2);
        // Makes sure the LitePal database is open before querying it.
        Connector.getDatabase();
        List<ExceptionBean> excepBeans = DataSupport.where("uuid = ?", uuid).find(ExceptionBean.class);
        if (excepBeans != null && excepBeans.size() > 0) {
            // Only the first row with this UUID is shown.
            final ExceptionBean bean = excepBeans.get(0);
            time.setText(sdf.format(new Date(bean.getStart_time())));
            waybill_no.setText("运单号：" + bean.getTrans_number());
            plate_no.setText("车牌号：" + bean.getPlate());
            // Stored content has the form "type:detail"; the part before the first colon is the
            // type and the part after it the detail.
            excep_type.setText("异常类型：" + bean.getContent().split(":")[0]);
            excep_content.setText("异常详情：" + bean.getContent().split(":")[1]);
            tv_start_time.setText("开始时间：" + sdf.format(new Date(bean.getStart_time())));
            // Without a resolved start address the raw coordinates are shown as "lat,lon".
            if (TextUtils.isEmpty(bean.getS_address())) {
                address.setText(bean.getS_lat() + "," + bean.getS_lon());
            } else {
                address.setText(bean.getS_address());
            }

            // Paths are stored as one string joined by ";"; an empty string means no photos, and
            // then all three slots are hidden.
            String[] urls = bean.getUrls().split(";");
            if (TextUtils.isEmpty(bean.getUrls())) {
                for (int i = 0; i < 3; i++) {
                    ivLists.get(i).setVisibility(View.GONE);
                }
            } else {
                // Slots past the number of paths are hidden. Example: "a.jpg;b.jpg" shows img0 and
                // img1 and hides img2.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (i < urls.length) {
                            urlList.add(i, urls[i] == null ? "" : urls[i]);
                            ivLists.get(i).setVisibility(View.VISIBLE);
                            ivLists.get(i).setTag(urlList.get(i));
                            if (ivLists.get(i).getTag() != null && ivLists.get(i).getTag().equals(urlList.get(i))) {
                                // A full-size local bitmap is set first, then Picasso replaces it
                                // with a 50dp centre-cropped load of the same file.
                                ivLists.get(i).setImageBitmap(ImagesUtils.getLoacalBitmap(urlList.get(i)));
                                Picasso.with(getActivity())
                                        .load("file://" + urlList.get(i))
                                        .resize(MyUtils.dpToPx(getActivity(), 50), MyUtils.dpToPx(getActivity(), 50))
                                        .centerCrop()
                                        .placeholder(R.drawable.timeline_img_default)
                                        .error(R.drawable.timeline_img_default)
                                        .into(ivLists.get(i));
                                final int finalI = i;
                                // Preview gets the whole path string plus this slot's index, so it
                                // can page through every photo of the exception starting at the
                                // tapped one.
                                ivLists.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(getActivity(), PreviewActivity.class);
                                        i.putExtra("photo_url", bean.getUrls());
                                        i.putExtra("position", finalI);
                                        i.putExtra("from", "local");
                                        startActivity(i);
                                    }
                                });
                            }
                        } else {
                            ivLists.get(i).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Delivered by EventBus on the main thread; only the "show_no_exception" message changes the
     * view, and every message is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventType type) {
        String msg = type.getMsg();
        Log.e(TAG, msg);
        if (msg.equals("show_no_exception")) {
            showNoException();
        }
    }


    /**
     * Fetches the user's current waybill with the cached token. On code 1000 it stores
     * TRANS_NUMBER and PLATE in the cache, which the grid later sends as trans_no. An empty count
     * clears the trans number and returns before the plate is written; count "1" stores the
     * number, "0" clears it, any other count leaves it. Other codes show errmsg in a dialog.
     */
    public void getWaybillStatus() {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(getActivity(), "v2/transports/status/id", params, false, false, true,
                new ApiCaller.AHandler(getActivity(), true, null, null) {
                    @Override
                    protected void onOk(String content) {
                        super.onOk(content);
                        try {
                            WaybillStatusResponse response = JSON.parseObject(content, WaybillStatusResponse.class);
                            // When interceptResponse rejects the code, nothing more is done here.
                            if (!CallApiUtils.interceptResponse(response.code, response.errmsg))
                                return;
                            if (response.code.equals("1000")) {
                                if (TextUtils.isEmpty(response.data.count)) {
                                    mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                                    return;
                                }
                                if (response.data.count.equals("1")) {
                                    mCache.put(UniqueKey.TRANS_NUMBER.toString(), response.data.trans_number);
                                } else if (response.data.count.equals("0")) {
                                    mCache.put(UniqueKey.TRANS_NUMBER.toString(), "");
                                }
                                mCache.put(UniqueKey.PLATE.toString(), TextUtils.isEmpty(response.data.plate) ? "" : response.data.plate);
                            } else {
                                DialogUtil.inform(getActivity(), response.errmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PgyCrashManager.reportCaughtException(getActivity(), e);
                        }
                    }
                }
        );
    }


    /**
     * Idle view: blue "no exception" label, a safety message instead of the time, chronometer
     * stopped and exception controls hidden. Called from the tick listener, the event handler and
     * every end path.
     */
    private void showNoException() {
        tv_tip.setText("当前无异常");
        tv_tip.setTextColor(getResources().getColor(R.color.text_blue));
        chronometer.setText("注意行车安全~");
        chronometer.setTextColor(getResources().getColor(R.color.text_blue));
        chronometer.stop();
        exception_stop.setVisibility(View.GONE);
        exception_layout.setVisibility(View.GONE);
        line_excep.setVisibility(View.GONE);
        line_normal.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticking so its listener no longer touches the views.
        chronometer.stop();
        EventBus.getDefault().unregister(getActivity());
    }

    /**
     * Counts the current user's rows with end_time above zero, which are exceptions ended locally
     * whose row is still stored. Zero writes the text "0" instead of setting a count.
     */
    private void initBadgeView() {
        Connector.getDatabase();
        List<ExceptionBean> excepBeans = DataSupport.where("end_time > ? and username = ?", "0", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(ExceptionBean.class);
        int eCount = 0;
        if (excepBeans != null && excepBeans.size() > 0) {
            eCount = excepBeans.size();
        }
        if (eCount > 0) {
            badgeView.setBadgeCount(eCount);
            badgeView.setBadgeMargin(0, 0, 36, 0);
        } else {
            badgeView.setText("" + eCount, TextView.BufferType.NORMAL);
        }

    }

    /**
     * The listener reads each label back through the "itemText" key, so the labels in
     * setGridViewDataSrc must match the strings compared there.
     */
    private void initGridView() {
        ArrayList<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
        setGridViewDataSrc(array);
        adapter = new SimpleAdapter(getActivity(), array,
                R.layout.layout_gridview_item, new String[]{"itemImage", "itemText"}, new int[]{R.id.imageView_ItemImage,
                R.id.textView_ItemText});
        gridview.setAdapter(adapter);// 绑定GridView监听器
        gridview.setOnItemClickListener(new GridViewOnClickListener());
    }

    /**
     * List order sets the grid positions: traffic jam, abnormal weather, slow traffic, detour,
     * vehicle breakdown, traffic accident, vehicle inspection.
     */
    private void setGridViewDataSrc(ArrayList<Map<String, Object>> array) {
        array.add(MapUtil.createMap("堵车", R.drawable.btn_abnormal_jam));
        array.add(MapUtil.createMap("异常天气", R.drawable.btn_abnormal_weather));
        array.add(MapUtil.createMap("缓行", R.drawable.btn_abnormal_huanxing));
        array.add(MapUtil.createMap("绕行", R.drawable.btn_abnorma_raoxing));
        array.add(MapUtil.createMap("车辆故障", R.drawable.btn_abnormal_accident));
        array.add(MapUtil.createMap("交通事故", R.drawable.btn_abnormal_breakdown));
        array.add(MapUtil.createMap("查车", R.drawable.btn_abnormal_chache));
    }

    /**
     * Blocked while an exception runs, with a toast saying the previous exception is not finished.
     * Jam, slow traffic and detour open ExceptionModelOneActivity, weather opens
     * ExceptionModelTwoActivity, each with a type key and the cached trans number; the last three
     * show a call dialog.
     */
    private class GridViewOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
                toastCenter("上一异常未结束，请稍后再试");
                return;
            }
            // Items come from the SimpleAdapter built in initGridView, so each is one of the maps
            // added in setGridViewDataSrc.
            Map<String, Object> item = (Map<String, Object>) gridview.getAdapter().getItem(pos);
            String text = (String) item.get("itemText");
            if ("堵车".equals(text)) {
                Intent intent = new Intent(getActivity(), ExceptionModelOneActivity.class);

                intent.putExtra("type", "TYPE_TRAFFIC_JAM");
                intent.putExtra("trans_no", mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
                startActivity(intent);
            } else if ("异常天气".equals(text)) {
                Intent intent = new Intent(getActivity(), ExceptionModelTwoActivity.class);

                intent.putExtra("type", "TYPE_WEATHER");
                intent.putExtra("trans_no", mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
                startActivity(intent);
            } else if ("缓行".equals(text)) {
                Intent intent = new Intent(getActivity(), ExceptionModelOneActivity.class);

                intent.putExtra("type", "TYPE_SLOW");
                intent.putExtra("trans_no", mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
                startActivity(intent);
            } else if ("绕行".equals(text)) {
                Intent intent = new Intent(getActivity(), ExceptionModelOneActivity.class);

                intent.putExtra("type", "TYPE_ROUND");
                intent.putExtra("trans_no", mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
                startActivity(intent);
            } else if ("车辆故障".equals(text)) {
                showDialog("当前车辆发生故障，请及时与集运客服联系", "拨打电话");
            } else if ("交通事故".equals(text)) {
                showDialog("当前车辆发生交通事故，请及时与集运客服联系", "拨打电话");
            } else if ("查车".equals(text)) {
                showDialog("当前车辆遇到查车，请及时与集运客服联系", "拨打电话");
            }
        }
    }

    /**
     * Not cancelable, so the user must choose a button. The positive button dials only when its
     * label equals "拨打电话", which all three callers pass; a failure to show the dialog is reported
     * instead of crashing.
     */
    public void showDialog(String message, final String btn_text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setIcon(null);
        builder.setPositiveButton(btn_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (btn_text.equals("拨打电话")) {
                    phoneTo("00000000000");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            PgyCrashManager.reportCaughtException(getActivity(), e);
        }
    }

    /**
     * 结束异常
     */
    private void closeException() {
        // The UUID is read before clearData empties it. The matching row is ended; if none
        // matches, the newest row that has a start time and an empty end longitude is used.
        if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString()))) {
            String uuid = mCache.getAsString(UniqueKey.UUID.toString());
            clearData();
            ExceptionBean excep = dbHasUUid(uuid);
            if (excep != null) {
                summitStopException(excep);
            } else {
                List<ExceptionBean> beans = DataSupport.where("start_time > ? and e_lon = ? ", "0", "").order("id desc").find(ExceptionBean.class);
                if (beans != null && beans.size() > 0) {
                    summitStopException(beans.get(0));
                }
            }
        }
    }

    /**
     * Empties the cached UUID, which the tick listener and the grid read as "no exception
     * running", and stops the speed service if the fragment is still attached.
     */
    private void clearData() {
        mCache.put(UniqueKey.UUID.toString(), "");
        Intent intent = new Intent(getActivity(), GPSSpeedService.class);
        if (getActivity() != null) {
            getActivity().stopService(intent);
        }
    }


    /**
     * 结束异常请求异常结束接口
     */
    private void summitStopException(ExceptionBean bean) {
        // The local row is stamped first, so the end is stored even with no network. Switch type
        // "000" stores "110" and sends "010" with blank start fields; "100" or any one-character
        // value stores "120" and sends the full record with photos. Any other value updates
        // nothing and sends no parameters.
        long time = System.currentTimeMillis();
        final String sTime = sdf.format(new Date(time));
        RequestParams p = new RequestParams();
        final String uuid = bean.getUuid();
        String switchType = bean.getSwitch_type();
        if (switchType.equals("000")) {
            updateDBCloseDate("110", uuid);
        } else if (switchType.equals("100") || switchType.length() == 1) {
            updateDBCloseDate("120", uuid);
        }
        if (MyUtils.isNetworkAvailable(app)) {
            if (switchType.equals("000")) {
                p.put("switch_type", "010");
                p.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));

                p.put("trans_number", "");
                p.put("username", "");
                p.put("content", "");
                p.put("start_lon", "");
                p.put("start_lat", "");
                p.put("start_address", "");
                p.put("start_time", "");

                p.put("uuid", uuid);
                p.put("end_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
                p.put("end_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
                p.put("end_address", "");
                p.put("end_time", sTime);
                p.put("report_type", "");
            } else if (switchType.equals("100") || switchType.length() == 1) {
                p.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));

                p.put("trans_number", bean.getTrans_number());
                p.put("username", bean.getUsername());
                p.put("content", bean.getContent());
                p.put("start_lon", TextUtils.isEmpty(bean.getS_lon()) ? "" : bean.getS_lon());
                p.put("start_lat", TextUtils.isEmpty(bean.getS_lat()) ? "" : bean.getS_lat());
                p.put("start_address", bean.getS_address());
                p.put("switch_type", "120");
                // The stored start time is sent in the same "yyyy-MM-dd HH:mm:ss" form as
                // end_time.
                p.put("start_time", TextUtils.isEmpty(bean.getStart_time() + "") ? "" : sdf.format(new Date(bean.getStart_time())));

                p.put("uuid", uuid);
                p.put("end_lon", TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
                p.put("end_lat", TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
                p.put("end_address", "");
                // Plate and input type are sent only when the row has a plate.
                if (!TextUtils.isEmpty(bean.getPlate())) {
                    p.put("input_type", bean.getInput_type());
                    p.put("plate", bean.getPlate());
                }
                p.put("end_time", sTime);
                p.put("report_type", bean.getReport_type());
                // Each stored path is attached as file0, file1 and so on; a file that cannot be
                // opened is skipped with a stack trace.
                String[] urls = bean.getUrls().split(";");
                for (int i = 0; i < urls.length; i++) {
                    try {
                        p.put("file" + i, new File(urls[i]));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            saveLogToLocal("1_4_8");
            ApiCaller.call(getActivity(), "v2/reports/id", p, true, true, false,
                    new ApiCaller.AHandler(getActivity(), true, null, null) {
                        @Override
                        protected void onOk(String content) {
                            super.onOk(content);
                            try {
                                SimpleResponse response = JSON.parseObject(content, SimpleResponse.class);
                                if (!CallApiUtils.interceptResponse(response.code, response.errmsg))
                                    return;
                                // On code 1000 the row is deleted, so it no longer counts as a
                                // draft in the badge.
                                if (response.code.equals("1000")) {
                                    toast("结束异常成功");
                                    clearData(uuid);
                                    showStopExcepNotification();
                                    showNoException();
                                } else {
                                    exceptionHandle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                PgyCrashManager.reportCaughtException(getActivity(), e);
                            }
                        }

                        // A failed request resets the view like a successful one, but the row
                        // stays and is counted in the badge.
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            exceptionHandle();
                        }

                    }
            );
        } else {
            // Offline the same happens: the view resets and the stamped row remains as a draft.
            exceptionHandle();
        }
    }

    /**
     * 本地记录异常结束信息
     */
    private void updateDBCloseDate(String switchType, String uuid) {
        // Opens the database; a failure here is only printed and the update below is still tried.
        try {
            Connector.getDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The current time is formatted and parsed back, which drops the milliseconds. Example:
        // 12:00:05.678 is stored as 12:00:05.000.
        long time = System.currentTimeMillis();
        final String sTime = sdf.format(new Date(time));

        // A fresh bean serves as the update template: LitePal's updateAll writes the fields set on
        // it to every row with this UUID.
        ExceptionBean bean = new ExceptionBean();
        bean.setE_lat(app.getLoc_lat());
        bean.setE_lon(app.getLoc_lon());
        bean.setE_address("");
        try {
            bean.setEnd_time(sdf.parse(sTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bean.setSwitch_type(switchType);
        bean.updateAll("uuid = ?", uuid);
    }

    /**
     * Fallback when the end report does not succeed: the user still sees the exception as ended,
     * and the badge is recounted after 1 s.
     */
    private void exceptionHandle() {
        showStopExcepNotification();
        showNoException();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initBadgeView();
            }
        }, 1000);
    }

    /**
     * Loads every row and compares UUIDs in memory; returns null when none matches or when the
     * lookup throws, for example on a row with a null UUID.
     */
    private ExceptionBean dbHasUUid(String uuid) {
        try {
            Connector.getDatabase();
            List<ExceptionBean> allExcep = DataSupport.findAll(ExceptionBean.class);
            for (ExceptionBean bean : allExcep) {
                if (bean.getUuid().equals(uuid)) {
                    return bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PgyCrashManager.reportCaughtException(getActivity(), e);
        }
        return null;
    }

    /**
     * Deletes every row with this UUID after the server accepts the end report.
     */
    private void clearData(String uuid) {
        try {
            Connector.getDatabase();
            DataSupport.deleteAll(ExceptionBean.class, "uuid = ?", uuid);
        } catch (Exception e) {
            e.printStackTrace();
            PgyCrashManager.reportCaughtException(getActivity(), e);
        }
    }

    /**
     * Set while an end notification was shown within the last 2 s.
     */
    boolean lock = false;

    /**
     * Success and fallback paths both call this, so the flag lets through at most one stored
     * message and notification every 2 s; the reset is scheduled only while the fragment is
     * attached.
     */
    private synchronized void showStopExcepNotification() {
        if (!lock) {
            lock = true;
            saveToMsgLitepal("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。");
            startNotification("异常结束", "异常已结束，道路已恢复畅通，注意行车安全。", CamelApplication.getTag());
            if (getActivity() != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lock = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Stores an unread ("0") message of type "1" tagged with the cached exception waybill and
     * user. A failure to get the time leaves it unset but still saves, and any other failure is
     * ignored.
     */
    private void saveToMsgLitepal(String type, String content) {
        try {
            Connector.getDatabase();
            MsgBean bean = new MsgBean();
            bean.setTitle(type);
            bean.setWaybillNo(mCache.getAsString(UniqueKey.EXCEP_TRANS_NO.toString()));
            bean.setUserName(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            bean.setContent(content);
            try {
                bean.setTime(DateUtils.dateTolong());
            } catch (Exception e) {
                e.printStackTrace();
                PgyCrashManager.reportCaughtException(getActivity(), e);
            }
            bean.setIsRead("0");
            bean.setType("1");
            bean.save();
        } catch (Exception e) {

        }
    }

    /**
     * Click handlers bound by xUtils to the stop button and the draft box.
     */
    @Event({
            R.id.exception_stop,
            R.id.rela_box
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.exception_stop:
                // After confirmation the cached UUID is checked again, since it may have been
                // cleared while the dialog was open.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", "确认结束当前异常？", "确定", "取消", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dia, boolean select) {
                        try {
                            dia.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (select) {
                            if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.UUID.toString())))
                                closeException();
                        }
                    }
                });
                break;
            case R.id.rela_box:
                // Opens the list of stored exception drafts that the badge counts.
                startActivity(new Intent(getActivity(), DraftBoxActivity.class));
                break;
        }
    }
}
