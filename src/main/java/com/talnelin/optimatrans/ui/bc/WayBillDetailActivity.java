/*
 * Shows one waybill's detail page. It loads the waybill for the number passed in the intent and
 * fills the page from the response. From here the user can pull to refresh, edit the load rate,
 * open the event log or the cancel screen, or start a customer-service chat. onCreate registers
 * with EventBus and the unread-count listener, and onDestroy removes both. initPages wires the
 * views and calls loadData, whose success path runs renderPage. Pull-to-refresh, a saved load rate
 * and a WAYBILL_REFRESH event all reload through loadData. trans_number, tp_status and loadRateStr
 * are shared with the click handlers, and the last two are set only by renderPage.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.WaybillResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.qiyukf.QiYuUtils;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 运单详情
 */

@ContentView(R.layout.activity_waybill_detail_bc)
public class WayBillDetailActivity extends BaseActivity {

    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.load_edit_pen)
    ImageView load_edit_pen;
    @ViewInject(R.id.btn_title_right)
    TextView btn_title_right;
    @ViewInject(R.id.iv_way_state)
    ImageView iv_way_state;
    /**
     * Set from the intent extra in initPages, and null if the extra is absent. It is sent to the
     * detail and modify requests, the cancel screen, the log screen and the chat.
     */
    String trans_number = "";
    /**
     * Status code from the last rendered response, empty until the first successful load. It is
     * handed to the chat screen.
     */
    String tp_status = "";
    @ViewInject(R.id.createTime)
    TextView createTime;
    @ViewInject(R.id.loadRate)
    TextView loadRate;
    /**
     * Raw driver_freight of the last render, used as the starting value of the load-rate popup. It
     * is null before the first load.
     */
    private String loadRateStr;
    @ViewInject(R.id.wayBillNumber)
    TextView wayBillNumber;
    @ViewInject(R.id.cq_number)
    TextView cq_number;
    @ViewInject(R.id.startName)
    TextView startName;
    @ViewInject(R.id.startAddress)
    TextView startAddress;
    @ViewInject(R.id.predictArriveTime)
    TextView predictArriveTime;
    @ViewInject(R.id.realStartTime)
    TextView realStartTime;
    @ViewInject(R.id.endName)
    TextView endName;
    @ViewInject(R.id.endAddress)
    TextView endAddress;
    @ViewInject(R.id.predictEndTime)
    TextView predictEndTime;
    @ViewInject(R.id.realEndTime)
    TextView realEndTime;
    @ViewInject(R.id.enterPeriod)
    TextView enterPeriod;
    @ViewInject(R.id.plateNumber)
    TextView plateNumber;
    @ViewInject(R.id.waybill_status_pic)
    ImageView waybill_status_pic;
    @ViewInject(R.id.waybill_status_txt)
    TextView waybill_status_txt;
    @ViewInject(R.id.periodLayout)
    View periodLayout;
    @ViewInject(R.id.inputLoadRateBtn)
    LinearLayout inputLoadRateBtn;
    @ViewInject(R.id.emptyLayout)
    View emptyLayout;
    @ViewInject(R.id.cancelWayBillView)
    View cancelWayBillView;
    /**
     * Dot that shows whether the customer-service chat has unread messages.
     */
    @ViewInject(R.id.red_point)
    View red_point;

    // 监听未读数变化
    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            // Any positive count shows the dot, and zero hides it.
            if(count > 0){
                red_point.setVisibility(View.VISIBLE);
            }else{
                red_point.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy. Registration needs the @Subscribe method
        // onReceiveRefresh below.
        EventBus.getDefault().register(this);
        // true adds the listener here, and onDestroy calls the same method with false.
        QiYuKFManager.addUnreadCountChangeListener(listener,true);

    }
    @Override
    protected void initPages() {
        setTitleBarColor(true);
        onBackListener();
        // The dot is visible from the start until the listener first reports a count.
        red_point.setVisibility(View.VISIBLE);
        ImageView gifView = (ImageView) findViewById( R.id.gifImageView );
        Glide.with( this ).asGif().load( R.mipmap.gif_header ).into( gifView );
        btn_title_right.setText("联系客服");
        btn_title_right.setVisibility(View.VISIBLE);
        this.setTopTitle("运单详情");
        // trans_number is read only here, so every later request uses this value.
        trans_number = getIntent().getStringExtra( KeyConstant.WAYBILL_NUMBER);
        // Pull-to-refresh reloads with the loading indicator shown.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        // Of all these callbacks, only onHeaderMoving has a body, and it grows the header gif as
        // the user pulls.
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Resizing stops once the pull reaches the header height. With headerHeight 200,
                // an offset of 120 sets the gif to 120 pixels, and an offset of 250 leaves the
                // last height set.
                if (offset >= headerHeight) return;

                // The cast requires the gif's parent to be a RelativeLayout; otherwise a
                // ClassCastException is thrown.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                layoutParams.height = offset;
                gifView.setLayoutParams(layoutParams);
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
        loadData(true);
    }

    /**
     * showLoading goes to the request as is. The first load and pulls pass true, and background
     * reloads pass false.
     */
    private void loadData(boolean showLoading) {
        CallApiUtils.requestBillDetail(this, trans_number, showLoading, new ApiCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The callback object is cast to WaybillResponse, so the request must deliver that
                // type.
                WaybillResponse response = (WaybillResponse)object;
                renderPage(response);
                // finishRefresh runs on both success and failure, so the pull spinner always
                // stops.
                refreshLayout.finishRefresh();

            }

            @Override
            public void onFailed(String message) {
                refreshLayout.finishRefresh();
            }
        });
    }


    private void renderPage(WaybillResponse response) {

        // Code "1008" means the detail page is replaced by the empty layout and the cancel view is
        // hidden. The method returns before data is read.
        if (response.code.equals("1008")) {
            refreshLayout.setVisibility(View.GONE);
            ViewUtils.showEmtpyLayout(emptyLayout, true, ViewUtils.EmptyLayoutType.WAYBILL_DETAIL);
            cancelWayBillView.setVisibility(View.GONE);
            return;
        }
        WaybillResponse.Data data = response.data;

        loadRateStr = data.getDriver_freight();
        // Cancelling is offered only when the status is "300".
        if (data.getTp_status().equals( "300" )){
            cancelWayBillView.setVisibility( View.VISIBLE );
        }else {
            cancelWayBillView.setVisibility( View.GONE );
        }
        tp_status = data.getTp_status();

        //空载
        if(data.getIs_empty().equals("1")) {
            // An empty run gets a fixed label, and its load rate cannot be edited.
            loadRate.setText( "空载" );
            load_edit_pen.setVisibility( View.GONE );
            inputLoadRateBtn.setClickable( false );
        }
        //只有在300或500状态下，装载率才可以输入
        else if (data.getTp_status().equals( "300" ) || data.getTp_status().equals( "500" )){
            // This branch only makes the button visible. It leaves the pen icon and clickability
            // as they already were.
            inputLoadRateBtn.setVisibility( View.VISIBLE );
        }
        else{
            // Every other status hides the pen and makes the button unclickable.
            load_edit_pen.setVisibility( View.GONE );
            inputLoadRateBtn.setClickable( false );
        }

        //如果没有装载率则显示"装载率"
        if (data.getIs_empty().equals("1")) {
            // Label priority: the empty-run text first, then the placeholder when driver_freight
            // is empty, then the value formatted by ViewUtils.
            loadRate.setText( "空载" );
        }else if (TextUtils.isEmpty(data.getDriver_freight())){
            loadRate.setText( "装载率" );
        }else {
            String loadBillRate = ViewUtils.getRateLoadStringByTag(data.getDriver_freight());
            loadRate.setText(loadBillRate);
        }
        if (data.getTp_status().equals( "300" ) || data.getTp_status().equals( "500" )){
        }else if (data.getTp_status().equals( "501" )){
        }
        // The number shown comes from the intent, not from the response.
        wayBillNumber.setText(trans_number);
        cq_number.setText( data.getCq_number());
        // The period row is hidden on every render.
        periodLayout.setVisibility(View.GONE);
        // Status icon and text both come from tp_status.
        ViewUtils.changeWayBillStatesV20(waybill_status_pic,
                    waybill_status_txt, data.getTp_status(), false);

        plateNumber.setText(data.getPlate());
        List<WaybillResponse.Data.Item> items = data.getLocations();
        // Only location types "1" (start) and "3" (destination) are used, and other types are
        // skipped. If several items share a type, the last one's values stay on screen.
        for (int i = 0; i < items.size(); i++){
            WaybillResponse.Data.Item item = items.get(i);
            if (item.getLocation_type().equals("1")){
                //始发
                startName.setText(item.getName());
                startAddress.setText(item.getAddress());
                // An empty start time clears the field, so a stale value from an earlier render is
                // not kept.
                if (TextUtils.isEmpty(item.getStart_time())) {
                    realStartTime.setText("");
                } else {
                    realStartTime.setText(item.getStart_time());
                }
            }else if (item.getLocation_type().equals("3")){
                //目的地
                endName.setText(item.getName());
                endAddress.setText(item.getAddress());
                String endTime = "";
                // End time is the first five characters of the second space-separated part. For
                // example, "D 18:30:00" splits into two parts and gives "18:30". A value without
                // exactly one space gives no end time.
                if(!TextUtils.isEmpty(data.getApproach_time_end())){
                    String[] strings = data.getApproach_time_end().split(" ");
                    if(strings.length == 2){
                        if(strings[1].length() >= 5){
                            endTime = strings[1].substring(0,5);
                        }
                    }
                }


                String startStr = "";
                // Start text is the first 16 characters, for example through the minutes of a
                // "yyyy-MM-dd HH:mm:ss" value. Shorter or null values give no start text.
                if(data.getApproach_time_start() != null && data.getApproach_time_start().length() >= 16){
                    startStr = data.getApproach_time_start().substring(0,16);
                }
                // The window text is set only when both parts exist; otherwise predictEndTime
                // keeps whatever text it already had.
                if(!TextUtils.isEmpty(startStr)) {
                    if(!TextUtils.isEmpty(endTime)) {
                        predictEndTime.setText(startStr + "-" + endTime);
                    }
                }

                // An empty end time clears the field, the same way as the start time.
                if (TextUtils.isEmpty(item.getEnd_time())){
                    realEndTime.setText("");
                }else {
                    realEndTime.setText(item.getEnd_time());
                }
            }

        }
        // Creation time is read straight from the sent_time field of the response data.
        createTime.setText( response.data.sent_time);
    }

    @Event({R.id.lookOperationLog, R.id.cancelWayBillView,R.id.inputLoadRateBtn, R.id.btn_title_right})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.inputLoadRateBtn) {
            // The popup opens with the freight value from the last render.
            onModifyRateLoad( loadRateStr );

        } else if (id == R.id.lookOperationLog) {
            Intent intent = new Intent(this,WaybillEventActivity.class);
            // The log screen receives the number under the literal key "TRANS_NO", while the
            // cancel screen uses KeyConstant.TRANS_NUMBER.
            intent.putExtra( "TRANS_NO",trans_number);
            startActivity(intent);

        }else if (id == R.id.cancelWayBillView) {
            Intent intent = new Intent(this, WayBillCancelActivity.class);
            intent.putExtra( KeyConstant.TRANS_NUMBER, trans_number );
            startActivity( intent);

        }else if (id == R.id.btn_title_right){
            Log.e("debug_tag",trans_number);
            // The chat is opened with the waybill number and the status from the last render.
            QiYuUtils.startQiYuKeFuActivity (this, trans_number, tp_status, false);
        }
    }

    private void onBackListener() {
        ImageView backView = (ImageView) findViewById(R.id.back);
        // The back icon is wired only when the layout contains it.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBack. The method returns true for every key, so all other keys are
        // consumed too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return true;
    }

    /**
     * finish() is the whole behaviour here, so subclasses can change the back action by overriding
     * this method.
     */
    protected void onBack() {
        finish();
    }

    private void onModifyRateLoad(String rateLoad) {
        // The popup hands the entered rate string to onSuccess, which sends it to the modify
        // request. A successful save reloads without the loading indicator. A failed save shows
        // nothing, while a popup failure shows its message as a toast.
        ViewUtils.showLoadRatePopupWindow( this, rateLoad, new ApiCallBack() {
            @Override
            public void onSuccess(Object object) {
                String str = (String) object;
                Log.e("debug_tag",str);
                CallApiUtils.requestModifyLoadRate( WayBillDetailActivity.this, trans_number, str, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        loadData(false);
                    }

                    @Override
                    public void onFailed(String message) {

                    }
                } );
            }

            @Override
            public void onFailed(String message) {
                ToastUtils.showLong(message);
            }
        } );
    }


    /**
     * Description：收到刷新响应
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(EventType event) {
        // Any exception thrown while handling the event is caught and only printed.
        try {
            if (!TextUtils.isEmpty(event.getSwitch_type())){
                // Only WAYBILL_REFRESH events trigger a quiet reload; other switch types are
                // ignored.
                if (event.getSwitch_type().equals(EventType.WAYBILL_REFRESH)) {
                    loadData(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister( this );
        // false removes the listener added in onCreate, so it stops updating this screen's dot.
        QiYuKFManager.addUnreadCountChangeListener( listener,false );
    }


}
