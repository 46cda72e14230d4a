/*
 * Shows a paged list of waybills requested from the "v2/transports" endpoint with group_status
 * "2", and starts a refresh when the fragment is both laid out and visible, or when an
 * ACTION_REFRESH broadcast arrives. The base list fragment builds the request from params() and
 * api(), then passes the reply to onDateHandle, which parses it and either hands the items to
 * onPageLoaded or shows the server's error message in a dialog. The adapter draws each item with
 * its relay stops, times and a status badge. Tapping a row opens the waybill detail screen, and
 * tapping its scan label opens the signing screen. The isPrepared and hasLoaded flags link
 * initView, lazyLoad and onDestroyView.
 */
package com.talnelin.optimatrans.ui.v05;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.MyBaseAdapter;
import com.talnelin.optimatrans.bean.FragListResponse;
import com.talnelin.optimatrans.bean.FragListResponse.Item;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.FragWithList;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v06.ScanSignActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.JumpUtils;

public class FragCompleted05 extends FragWithList {
    public static final String TAG = "FragCompleted05";
    /**
     * Created by registerReceiver; while non-null it counts as registered with the hosting
     * activity, and onDestroy uses that to decide whether to unregister it.
     */
    private MessageReceiver mMessageReceiver;
    // 刷新广播
    public static final String ACTION_REFRESH = "com.talnelin.optimatrans.ACTION_REFRESH";

    // 绑定刷新广播
    public static final String ACTION_REFRESH_BIND = "ACTION_REFRESH_BIND";

    private void registerReceiver() {
        // This guard stops a second initView, for example after the view is rebuilt, from
        // registering a second receiver for the same action.
        if (mMessageReceiver != null) return;
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ACTION_REFRESH);
        getActivity().registerReceiver(mMessageReceiver , filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in registerReceiver; if initView never ran there is nothing
        // to unregister.
        if (mMessageReceiver != null) {
            getActivity().unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }


    @Override
    protected void check() {
        super.check();

        // Sends ACTION_REFRESH_BIND after the base check. Any exception, such as getActivity()
        // returning null while the fragment is detached, is caught and logged.
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_REFRESH_BIND);
            getActivity().sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.waybill_list;
    }


    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter(this);
    }

    @Override
    protected void initView() {
        super.initView();
        registerReceiver();
        // isPrepared is set before lazyLoad so a fragment that is already visible loads at once.
        // If it is hidden, the load waits for a later lazyLoad call made while isVisible is true.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected boolean loadByPage() {
        return true;
    }

    @Override
    protected RequestParams params() {
        RequestParams params = new RequestParams();
        // The token and username come from the cache. page_index comes from nextPageIndex, and
        // page_size "20" caps each page at 20 items.
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("username", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        params.put("group_status", "2");
        params.put("page_index", nextPageIndex()+"");
        params.put("page_size", "20");
        return params;
    }


    private boolean isPrepared;
    private boolean hasLoaded = false;
    @Override
    protected void lazyLoad() {
        // For example, if the view is built while hidden, nothing is requested. The first call
        // made while visible starts one refresh and sets hasLoaded, so later calls do nothing
        // until onDestroyView clears the flags.
        if (isPrepared && isVisible && !hasLoaded) {
            pullToRefresh();
            hasLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags lets a recreated view load its list again.
        isPrepared = false;
        hasLoaded = false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The row's trans_number is passed to the detail screen under the key "TRANS_NO".
        Item item = (Item)parent.getItemAtPosition(position);
        String trans_no = item.trans_number;
        Log.e(TAG + " trans_no = " , trans_no);
        Intent intent = new Intent(getActivity(), WaybillDetailV04.class);
        intent.putExtra("TRANS_NO", trans_no);
        startActivity(intent);
    }

    @Override
    protected void onDateHandle(String json, Boolean loadmore) {
        try {
            FragListResponse response = JSON.parseObject(json, FragListResponse.class);
            // "1000" is treated as success. Any other code shows errmsg in a one-button dialog
            // whose click only dismisses it. A parse failure or a null code is caught and logged,
            // and the list is left as it was.
            if (response.code.equals("1000")){
                Log.e(TAG , "list size = " + response.data.size());
                onPageLoaded(response.data, loadmore);
            }
            else{
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定",
                        "", new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment df, boolean clickLeftButton) {
                                try {
                                    df.dismiss();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class  MessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //处理刷新广播
            if (ACTION_REFRESH.equals(intent.getAction())){
                Log.e(TAG , "refresh completed list");
                pullToRefresh();
            }
        }
    }

    /**
     * Opens the scan screen with the waybill number and a "from" tag of "waybillList_1".
     */
    private void switchToScan(String trans_number){
        Intent intent = new Intent(getActivity(), ScanSignActivity.class);
        intent.putExtra("trans_number", trans_number);
        intent.putExtra("from", "waybillList_1");
        startActivity(intent);
    }


    public class MyAdapter<T> extends MyBaseAdapter<Item>{

        public MyAdapter(FragWithList f) {
            super(f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder stored in the tag only when there is no
            // recycled view; recycled rows reuse the holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.waybill_list_item_v04, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            final Item item = data.get(position);
            holder.waybill_no.setText("运单号："  + item.trans_number);

            holder.tv_vehicle_sign_no.setText("车签号：" + item.cq_number);
            holder.dispatch_time.setText("派车时间：" + item.sent_time);

            // 中转站点
            holder.linear_container.removeAllViews();
            for(int i = 0 ; i < item.relay_location_name.size(); i ++){
                View v = inflater.inflate(R.layout.stops_item, null);
                TextView tv_address= (TextView) v.findViewById(R.id.tv_address);
                tv_address.setText(item.relay_location_name.get(i));
                holder.linear_container.addView(v);
            }

            holder.from_city.setText(item.start_location_name);
            holder.to_city.setText(item.end_location_name);

            // An empty time still resets the label, so a recycled row does not keep an earlier
            // item's time.
            if  (TextUtils.isEmpty(item.expected_start_time)){
                holder.from_time.setText("预计发车时间：");
            }
            else{
                holder.from_time.setText("预计发车时间：" + item.expected_start_time);
            }

            if  (TextUtils.isEmpty(item.expected_end_time)){
                holder.to_time.setText("预计到车时间：");
            }
            else{
                holder.to_time.setText("预计到车时间：" + item.expected_end_time);
            }

            // The listener is replaced on every bind, so the captured item is the row's current
            // one and not a recycled row's old one.
            holder.tv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToScan(item.trans_number);
                }
            });

            // Four status codes map to badges. Any other code leaves the ImageView unchanged, so a
            // recycled row keeps the badge it last showed.
            if ( item.tp_status.equals("503")){
                holder.status.setImageResource(R.drawable.lable_bg_status10);
            }
            else  if ( item.tp_status.equals("504")){
                holder.status.setImageResource(R.drawable.lable_bg_status9);
            }
            else  if ( item.tp_status.equals("505")){
                holder.status.setImageResource(R.drawable.lable_bg_status11);
            }
            else  if ( item.tp_status.equals("501")){
                holder.status.setImageResource(R.drawable.lable_bg_status6);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView waybill_no, remark, from_city, to_city, from_time, to_time, dispatch_time, tv_vehicle_sign_no;
            public TextView btn_left, btn_right, tv_scan;
            public ImageView status;
            public LinearLayout linear_container;

            /**
             * Each view is looked up once per inflated row, and getView then reuses the lookups
             * through the tag.
             */
            ViewHolder(View view) {
                status = (ImageView) view.findViewById(R.id.iv_status);
                dispatch_time = (TextView) view.findViewById(R.id.tv_dispatch_time);
                waybill_no = (TextView) view.findViewById(R.id.tv_waybillno);

                tv_vehicle_sign_no = (TextView) view.findViewById(R.id.tv_vehicle_sign_no);

                linear_container = (LinearLayout)view.findViewById(R.id.linear_container);

                from_city = (TextView) view.findViewById(R.id.tv_start_address);
                to_city = (TextView) view.findViewById(R.id.tv_end_address);
                from_time = (TextView) view.findViewById(R.id.tv_from_time);
                to_time = (TextView) view.findViewById(R.id.tv_to_time);
                remark = (TextView) view.findViewById(R.id.tv_remark);
                btn_left = (TextView) view.findViewById(R.id.btn_left);
                btn_right = (TextView) view.findViewById(R.id.btn_right);
                tv_scan = (TextView) view.findViewById(R.id.tv_scan);
            }
        }
    }

    @Override
    protected String api() {
        // This is the endpoint path the base fragment uses for the list request, paired with
        // params().
        return "v2/transports";
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

}
