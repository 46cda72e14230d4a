/*
 * Shows the transport log of one waybill as a timeline list. setup reads the waybill number from
 * the launching intent, params sends it with the cached token to the v2/reports endpoint, and
 * onDateHandle parses the JSON reply and passes the event list to onPageLoaded. The adapter draws
 * each event as a timeline row whose layout depends on the row position and the event_type, with
 * up to three Picasso-loaded photo thumbnails. urlList is activity state shared by all rows: setup
 * resets it, and so does each row that has photos. Taps on the back button and on the warning bar
 * go through onjoinClick.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.WaybillEventResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.ActivityWithTitleAndList;
import com.talnelin.optimatrans.ui.v04.DraftBoxActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.Utils;
import com.talnelin.optimatrans.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.Event;

public class WaybillEventActivity extends ActivityWithTitleAndList {
    /**
     * Intent extra key under which the caller passes the waybill number; setup copies it into
     * trans_no.
     */
    public static final String TRANS_NO = "TRANS_NO";
    public static final String TAG = "WaybillEventActivity";
    /**
     * Scratch list of photo file names for the row being bound, indexed 0 to 2 to match
     * ViewHolder.ivLists; getView rebuilds it for every row with photos, so it never holds values
     * across rows.
     */
    private List<String> urlList;
    private RelativeLayout rela_warning;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected int getLayout() {
        return R.layout.exception_layout;
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The warning bar is only looked up here; its click is handled in onjoinClick, which opens
        // DraftBoxActivity.
        rela_warning = (RelativeLayout) findViewById(R.id.rela_warning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Connector.getDatabase();
        DataSupport.where("end_time > ? and username = ?", "0", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(ExceptionBean.class);
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "运输日志";
    }

    @Override
    protected String api() {
        return "v2/reports";
    }

    @Override
    protected void setup() {
        super.setup();
        // trans_no has to be set before params builds the request, because the request sends it as
        // trans_number.
        trans_no = getIntent().getStringExtra(TRANS_NO);
        initUrlList();
    }

    /**
     * Leaves urlList holding exactly three empty strings and creates it on first use. getView
     * relies on this padding so that get(0..2) stays in range even when a row has fewer than three
     * photos.
     */
    private void initUrlList() {
        if (urlList == null) {
            urlList = new ArrayList<>();
        }
        urlList.clear();
        for (int i = 0; i < 3; i++) {
            urlList.add(i, "");
        }
    }

    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter(this);
    }
    @Override
    protected RequestParams params() {
        // Authenticates with the cached token and selects the waybill whose log is requested.
        RequestParams params=new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("trans_number",trans_no);
        return params;
    }

    @Override
    protected void changeLv(ListView lv) {
        super.changeLv(lv);
        // Removes the list divider so consecutive timeline rows sit directly against each other.
        lv.setDividerHeight(0);
    }

    private String trans_no;
    /**
     * Binds WaybillEventResponse.Data items to waybillevent_list_item rows and reuses each row's
     * ViewHolder through the view tag.
     */
    public class MyAdapter<T> extends ActivityWithTitleAndList.MyAdapter<WaybillEventResponse.Data> {
        public MyAdapter(Context mContext) {
            super(mContext);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.waybillevent_list_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final WaybillEventResponse.Data item = data.get(position);
            // The first row is drawn differently: its top line is hidden and it gets a larger 15dp
            // dot with the yellow drawable. Every later row shows the line and uses a 10dp dot.
            if(position == 0){
                viewHolder.line.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = viewHolder.dot.getLayoutParams();
                params.width = Utils.dip2px(WaybillEventActivity.this, 15);
                params.height = Utils.dip2px(WaybillEventActivity.this, 15);
                viewHolder.dot.setLayoutParams(params);
                viewHolder.dot.setImageResource(R.drawable.oval_shape_yellow);
            }else{
                viewHolder.line.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = viewHolder.dot.getLayoutParams();
                params.width = Utils.dip2px(WaybillEventActivity.this, 10);
                params.height = Utils.dip2px(WaybillEventActivity.this, 10);
                viewHolder.dot.setLayoutParams(params);
            }

            // The time block is made visible by default here, and the event_type "0" branch then
            // hides it again.
            viewHolder.linear_time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(item.event_time==null?"":item.event_time);
            // Each label is always written, and the value is appended only when it is non-empty.
            // For example, an empty end_time leaves the text as just the label.
            viewHolder.start_time.setText(!TextUtils.isEmpty(item.start_time)?"开始时间：" + item.start_time:"开始时间：");
            viewHolder.end_time.setText(!TextUtils.isEmpty(item.end_time)?"结束时间：" + item.end_time:"结束时间：");
            viewHolder.duration_time.setText(!TextUtils.isEmpty(item.duration_time)?"总计时长：" + item.duration_time:"总计时长：");
            viewHolder.content.setText(item.content);
            // For event_type "0" the timing block is hidden, and the address and its location icon
            // appear only when an address exists.
            if(item.event_type.equals("0")){
                viewHolder.linear_time.setVisibility(View.GONE);
                viewHolder.address.setText(item.address);
                if(!TextUtils.isEmpty(item.address)){
                    viewHolder.address.setVisibility(View.VISIBLE);
                    viewHolder.loc.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.address.setVisibility(View.GONE);
                    viewHolder.loc.setVisibility(View.GONE);
                }
                // The operation reason is shown only when a non-blank note exists and the content
                // is one of the three labels for cancelling, closing or manually completing the
                // waybill.
                if(item.note!=null && !TextUtils.isEmpty(item.note.trim()) && (item.content.equals("取消运单")||item.content.equals("关闭运单")||item.content.equals("人工完成"))){
                    viewHolder.op_reason_layout.setVisibility(View.VISIBLE);
                    viewHolder.op_reason.setText(item.note);
                }else{
                    viewHolder.op_reason_layout.setVisibility(View.GONE);
                }
            }else if(item.event_type.equals("1")){
                viewHolder.op_reason_layout.setVisibility(View.GONE);
                viewHolder.address.setVisibility(View.VISIBLE);
                viewHolder.loc.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(item.address)){
                    viewHolder.address.setText("无");
                }else{
                    viewHolder.address.setText(item.address);
                }
            }
            viewHolder.operator.setText(item.operator);
            // The operator name is filled in for every row but shown only when
            // ValueUtils.isOrgTypeA() is true.
            if(ValueUtils.isOrgTypeA()){
                viewHolder.operator.setVisibility(View.VISIBLE);
            }else{
                viewHolder.operator.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.photo_urls)) {
                try{
                    // photo_urls is a semicolon-separated list of file names. Only the first three
                    // are displayed, one per ImageView in ivLists.
                    String[] photo_url_array = item.photo_urls.split(";");
                    if(!TextUtils.isEmpty(item.photo_urls)){
                        // urlList is reset to three blanks, and each add(i, …) inserts in front of
                        // them, so get(i) returns the name just inserted. Example with "a;b": i=0
                        // gives [a,"","",""], i=1 gives [a,b,"","",""], and at i=2 the array index
                        // fails and is caught, get(2) returns "" and the third image is hidden.
                        initUrlList();
                        for (int i = 0; i < 3; i++) {
                            try {
                                urlList.add(i, photo_url_array[i]==null?"":photo_url_array[i]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Copied into a final local so the click listener below can capture
                            // the photo position.
                            final int index = i;
                            if (!TextUtils.isEmpty(urlList.get(index))) {
                                viewHolder.ivLists.get(index).setVisibility(View.VISIBLE);
                                // The ImageView is tagged with its file name before loading, and
                                // the load below runs only while the tag still matches that name.
                                viewHolder.ivLists.get(index).setTag(urlList.get(index));
                                if(viewHolder.ivLists.get(index).getTag()!=null && viewHolder.ivLists.get(index).getTag().equals(urlList.get(index))){
                                    // The image is fetched from the app server's v2/media/photo
                                    // endpoint with the file name and the cached token, scaled to
                                    // a 50dp center-cropped square, and shown with the default
                                    // timeline drawable while loading or on error.
                                    Picasso.with(context)
                                            .load(HttpConstant.getInstance().getAppSvrAddr() + "v2/media/photo?file=" + urlList.get(index)+"&token=" + mCache.getAsString(UniqueKey.TOKEN.toString()))
                                            .resize(MyUtils.dpToPx(mContext, 50), MyUtils.dpToPx(mContext, 50))
                                            .centerCrop()
                                            .placeholder(R.drawable.timeline_img_default)
                                            .error(R.drawable.timeline_img_default)
                                            .into(viewHolder.ivLists.get(index));
                                }

                                // A tap opens PreviewActivity with the whole photo_urls string and
                                // the tapped index, so the preview receives the same semicolon
                                // list that was split here.
                                viewHolder.ivLists.get(index).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(WaybillEventActivity.this, PreviewActivity.class);
                                        intent.putExtra("photo_url", item.photo_urls);
                                        intent.putExtra("position", index);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                viewHolder.ivLists.get(index).setVisibility(View.GONE);
                            }
                        }
                    }else{
                        for (int i = 0; i < photo_url_array.length; i++) {
                            viewHolder.ivLists.get(i).setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                // Rows without photos hide all three thumbnails, because a recycled view may still
                // show a previous row's images.
                for (int i = 0; i < viewHolder.ivLists.size(); i++) {
                    viewHolder.ivLists.get(i).setVisibility(View.GONE);
                }
            }//end else photo_url为空
            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    private static class ViewHolder {
        public ImageView dot;
        public ImageView img0;
        public ImageView img1;
        public ImageView img2;
        public ImageView loc;
        public TextView operator;
        public View line;
        public TextView address;
        public TextView content;
        public LinearLayout linear_time;
        public LinearLayout op_reason_layout;
        public TextView time;
        public TextView op_reason;
        public TextView start_time;
        public TextView end_time;
        public TextView duration_time;
        public List<ImageView> ivLists;

        ViewHolder(View root) {
            dot = (ImageView) root.findViewById(R.id.dot);
            img0 = (ImageView) root.findViewById(R.id.img0);
            img1 = (ImageView) root.findViewById(R.id.img1);
            img2 = (ImageView) root.findViewById(R.id.img2);
            loc = (ImageView) root.findViewById(R.id.loc);
            operator = (TextView) root.findViewById(R.id.operator);
            line = root.findViewById(R.id.top_line);
            address = (TextView) root.findViewById(R.id.address);
            content = (TextView) root.findViewById(R.id.content);
            linear_time = (LinearLayout) root.findViewById(R.id.linear_time);
            op_reason_layout = (LinearLayout) root.findViewById(R.id.op_reason_layout);
            op_reason = (TextView) root.findViewById(R.id.op_reason);
            time = (TextView) root.findViewById(R.id.time);
            start_time = (TextView) root.findViewById(R.id.start_time);
            end_time = (TextView) root.findViewById(R.id.end_time);
            duration_time = (TextView) root.findViewById(R.id.duration_time);
            // Filled in img0, img1, img2 order so that the list index equals the photo's position
            // in photo_urls.
            ivLists = new ArrayList<>();
            ivLists.add(img0);
            ivLists.add(img1);
            ivLists.add(img2);
        }
    }

    @Override
    protected void onDateHandle(String result) {
        Log.e(TAG, result);
        try{
            WaybillEventResponse response = JSON.parseObject(result,WaybillEventResponse.class);
            // When interceptResponse returns false, processing stops here.
            if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                return;
            }
            // A "1000" reply adds rows only when data is non-empty; an empty or null list adds
            // nothing.
            if(response.code.equals("1000")){
                if(null!=response.data&&response.data.size()>0) {
                    onPageLoaded(response.data);
                }
            }else if(response.code.equals("1008")){
                emptyText.setText("未获取到运单信息");
                toast("未获取到运单信息");
            }else{
                // Any other code shows errmsg in a dialog on the current activity, with a single
                // confirm button that only dismisses it.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean isRight) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initPages() {
        // Records an analytics event each time the log page is entered.
        MobclickAgent.onEvent(mContext, "enter_waybill_trans_diary");
        //设置状态栏颜色
        setTitleBarColor(true);
    }

    /**
     * Click handler bound by xUtils annotation. Only the back button, which goes back, and the
     * warning bar, which opens the draft box, have cases; any other bound view id does nothing.
     */
    @Event({2131296344, 2131296316, 2131296919})
    private void onjoinClick(View v) {
        switch(v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rela_warning:
                startActivity(new Intent(mContext, DraftBoxActivity.class));
                break;
        }
    }
}
