/*
 * Shows the current user's messages, stored in the local LitePal database, as a list grouped under
 * day headers, and keeps the title-bar clear button in step with whether any messages exist.
 * refreshData reads MsgBean rows for the cached user name, newest first, and turns each into a
 * MessageResponse.Item with a formatted time and an optional header. It then passes the list to
 * onPageLoaded and re-checks the button. Tapping an item marks its row read, reloads the list and
 * opens a screen chosen by the message type. A receiver registered in initPages and unregistered
 * in onDestroy calls pullToRefresh when a new-message broadcast arrives.
 */
package com.talnelin.optimatrans.ui.v05;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.MessageResponse;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.ActivityWithTitleAndListNotNet;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.JumpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MessageActivity extends ActivityWithTitleAndListNotNet {



    @ViewInject(R.id.rela_bind)
    private RelativeLayout rela_bind; // 绑车
    @ViewInject(R.id.tv_content)
    private TextView tv_content;  // 重新扫码
    @ViewInject(R.id.tv_bindVehicle)
    private TextView tv_bindVehicle;
    @ViewInject(R.id.iv_car)
    private ImageView iv_car;

    private boolean isBind = false; // 是否已绑车
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.talnelin.optimatrans.MESSAGE_RECEIVED_ACTION";
    public static final String ACTION_REFRESH = "com.talnelin.optimatrans.ACTION_REFRESH";
    public static final String BROADCAST_ACTION="data.broadcast.action.send_msg";
    private static final String TAG = "MessageActivity";
    private String msg_count = "";
    /**
     * One pattern both writes item.datetime in refreshData and parses it back in onItemClick, so
     * the two uses must keep the same format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);







    /**
     * 设置右上角的按钮
     */
    @Override
    protected void showBtnRight() {
        super.showBtnRight();
    }

    @Override
    protected void setup() {
        super.setup();
        btnRight.setText("清空");
        // Runs a database query so the button starts enabled only when the user already has stored
        // messages.
        checkBtnRightStatus();
    }
    /**
     * Each call re-queries through hasException, which also reloads msgBeanList, and installs a
     * fresh click listener only in the enabled case; with no messages the button is greyed and
     * disabled.
     */
    private void checkBtnRightStatus(){
        if(hasException()){// 如果有异常，设置右上角的按钮可点
            btnRight.setTextColor(getResources().getColor(R.color.title_right_light));
            btnRight.setEnabled(true);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Counts unread rows in msgBeanList as loaded by the last status check,
                        // not at click time; e.g. five stored messages with two unread show the
                        // confirmation dialog with the number 2.
                        int i = getUnReadException();
                        if(i >0){
                            JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", "当前还有" + i + "条消息未读，确认清空吗？", "确定", "取消", new OnDiaClickListener() {
                                @Override
                                public void setClick(DialogFragment dialog, boolean isConfirm) {

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (isConfirm) {
                                        deleteAllExcepAndRefresh();
                                        MobclickAgent.onEvent(mContext, "click_message_empty");
                                    }

                                }
                            });
                        }else if(i==0){
                            deleteAllExcepAndRefresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            btnRight.setTextColor(getResources().getColor(R.color.title_right_dark));
            btnRight.setEnabled(false);
        }
    }
    // 删除当前用户的所有消息，并刷新列表
    private void deleteAllExcepAndRefresh(){
        // Opens the LitePal database, creating its tables if needed, before the delete runs.
        Connector.getDatabase();
        // Deletes only rows whose userName matches the cached login name, so other users' messages
        // on the device remain.
        DataSupport.deleteAll(MsgBean.class,"userName = ?" , mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        refreshData();
    }
    private List<MsgBean> msgBeanList;
    /**
     * Needs msgBeanList filled by hasException first; it is only called from the listener that is
     * installed after hasException returned true.
     */
    private int getUnReadException(){
        int result = 0;
        for (MsgBean msgBean : msgBeanList) {
            if(msgBean.getIsRead().equals("0")){
                result++;
            }
        }
        return result;
    }
    private boolean hasException(){
        Connector.getDatabase();
        msgBeanList = DataSupport.where("userName = ?" , mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(MsgBean.class);
        // Also leaves the query result in msgBeanList for getUnReadException.
        return msgBeanList != null && msgBeanList.size()>0;
    }
    @Override
    protected void initPages() {
        MobclickAgent.onEvent(mContext, "enter_message_center");
        // The receiver registered here is released in onDestroy, so the two must stay paired.
        registerMessageReceiver();
    }

    @Override
    protected void onDateHandle() {
        // The list is built from the local database, not from a network call.
        refreshData();
    }

    @Override
    protected void changeEmptyIcon(ImageView emptyView) {
        super.changeEmptyIcon(emptyView);
        emptyView.setImageResource(R.mipmap.ic_empty_placeholder4);
    }

    @Override
    protected void check() {
        super.check();
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
        super.onItemClick(arg0, arg1, position, id);
        // Items come from refreshData, so id here is the MsgBean row id and datetime uses the sdf
        // pattern.
        MessageResponse.Item data = (MessageResponse.Item)arg0.getAdapter().getItem(position);
        String time = data.datetime;
        String number = data.trans_number;
        String type = data.type;
        int msgId = data.id;
        /***
         * 设为已读---开始
         */
        try {
            // A datetime that fails to parse skips the read update, but the list still reloads and
            // navigation still runs.
            long mtime = sdf.parse(time).getTime();
            MsgBean bean = new MsgBean();
            bean.setIsRead("1");
            // Updates only the row whose id matches, setting isRead to "1" so its unread dot
            // disappears after the reload.
            bean.updateAll("id = ?",msgId+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        adapter.clear();
        refreshData();
        /***
         * 设为已读---结束
         */
        if (type.equals("0")) {
            if (number.substring(0, 1).equals("A")) {
                Intent intent = new Intent(mContext, WaybillDetailV04.class);
                intent.putExtra("TRANS_NO", number);
                startActivity(intent);
            } else {
                JumpUtils.goToBLineWayBillDetailActivity(mContext, number);
            }
        } else if (type.equals("1")) {
            Intent intent = new Intent(mContext, WaybillEventActivity.class);
            intent.putExtra("TRANS_NO", number);
            startActivity(intent);
        } else if (type.equals("2")) {
            Intent intent = new Intent(mContext, WaybillManageActivity.class);
            startActivity(intent);
        }

    }

    /**
     * xUtils binds clicks on these views to this method; the back button closes the screen and the
     * bind text opens the scanner.
     */
    @Event({R.id.back, R.id.tv_bindVehicle, R.id.rela_bind})
    private void ontClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_bindVehicle://扫描封车条形码
                Intent mIntent = new Intent(new Intent(MessageActivity.this, CaptureV2Activity.class));
                // The SCAN extra tells the scanner screen it was opened from here.
                mIntent.putExtra(UniqueKey.SCAN.toString(),"FROM_MESSAGE");
                startActivity(mIntent);
                break;

        }

    }

    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority affects ordering only for ordered broadcasts; the filter lists
        // MESSAGE_RECEIVED_ACTION alone.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH.equals(intent.getAction())) {
                Log.e(TAG, "refresh message list");
            } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // A new incoming message triggers the base class refresh, which can re-read the
                // stored messages.
                pullToRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver from initPages before the base class tears down.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter(this);
    }

    /**
     * Binds MessageResponse.Item rows to msg_list_item views, reusing recycled rows through a
     * ViewHolder.
     */
    public class MyAdapter<T> extends ActivityWithTitleAndListNotNet.MyAdapter<MessageResponse.Item> {

        public MyAdapter(ActivityWithTitleAndListNotNet activity) {
            super(activity);
        }

        @Override
        public View getView(int id, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_list_item, null);
                holder = new ViewHolder(convertView);
                // A new row starts with its day header hidden.
                holder.tv_time.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MessageResponse.Item itemData = data.get(id);
            // Recycled rows keep their old header state, so visibility is set on every bind; only
            // the first item of each day group has showTitle set.
            if (itemData.showTitle){
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(itemData.time_title);
            }else{
                holder.tv_time.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows stay
            // aligned.
            if(itemData.isRead.equals("0"))
                holder.dot.setVisibility(View.VISIBLE);
            else
                holder.dot.setVisibility(View.INVISIBLE);

            holder.waybill_status.setText(itemData.title);
            holder.waybill_no.setText("运单号：" + itemData.trans_number);
            holder.waybill_desc.setText(itemData.content);
            holder.timestamp.setText(itemData.datetime);

            return convertView;
        }


        /**
         * Holds the child views found once when a row is created, so getView does not look them up
         * on each bind.
         */
        private class ViewHolder {
            public TextView tv_time;
            public ImageView dot;
            public TextView waybill_status;//运单的当前状态
            public TextView waybill_no;//运单号
            public TextView waybill_desc;//运单描述
            public TextView timestamp;//时间戳

            ViewHolder(View view) {
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                dot = (ImageView) view.findViewById(R.id.ivMsgCricle);
                waybill_status = (TextView) view.findViewById(R.id.waybill_status);
                waybill_no = (TextView) view.findViewById(R.id.waybill_no);
                waybill_desc = (TextView) view.findViewById(R.id.waybill_desc);
                timestamp = (TextView) view.findViewById(R.id.timestamp);

            }

        }
    }

    public void refreshData(){// 刷新数据
        adapter.clear();
/**
 * 加载数据库中的数据------开始
 */
        List<MessageResponse.Item> data = null;
        try {
            // Newest-first ordering makes the first item met for each day label the top of its
            // group, which is where refreshData places the header.
            List<MsgBean> list = DataSupport.where("userName = ?" , mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).order("time desc").find(MsgBean.class);
            data = new ArrayList<MessageResponse.Item>();
            if(list != null && list.size()>0){
                boolean isFlag = false;
                boolean isYFlag = false;
                boolean isBFlag = false;
                for(int i = 0;i<list.size();i++){
                    MessageResponse.Item item = new MessageResponse.Item();
                    item.title = list.get(i).getTitle();
                    item.trans_number = list.get(i).getWaybillNo();
                    item.content = list.get(i).getContent();
                    // Stored time is taken as seconds and multiplied by 1000L in long arithmetic
                    // to get milliseconds; e.g. 60 becomes 60000 ms.
                    item.datetime = sdf.format(new Date(Long.valueOf(list.get(i).getTime()*1000L)));
                    item.isRead = list.get(i).getIsRead();
                    item.type = list.get(i).getType();
                    item.id = list.get(i).getId();
                    // One flag per label lets only the first matching item get a header; for a
                    // newest-first list labelled today, today, yesterday, headers go on items 0
                    // and 2. Items with any other label get no header.
                    if(DateUtils.formatDateTime(item.datetime).equals("今天") && !isFlag){
                        isFlag = true;
                        item.showTitle = true;
                        item.time_title = "今天";
                    }else if(DateUtils.formatDateTime(item.datetime).equals("昨天") && !isYFlag){
                        isYFlag = true;
                        item.showTitle = true;
                        item.time_title = "昨天";
                    }else if(DateUtils.formatDateTime(item.datetime).equals("两天前") && !isBFlag){
                        isBFlag = true;
                        item.showTitle = true;
                        item.time_title = "两天前";
                    }
                    data.add(item);
                }

            }

/**
 * 加载数据库中的数据------结束
 */
        } catch (Exception e) {
            // On failure, data still goes to onPageLoaded: null if the query itself threw, or the
            // items built so far.
            e.printStackTrace();
            toast("数据库读取错误");
        }
        onPageLoaded(data);
        // Re-checks the button so its state matches what was just loaded, including after a clear.
        checkBtnRightStatus();

    }


    @Override
    protected String getEmptyText() {
        return "暂无消息哦~";
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_msg;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected String getTitleText() {
        return "消息中心";
    }

}
