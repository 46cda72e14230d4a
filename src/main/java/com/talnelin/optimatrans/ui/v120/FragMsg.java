/*
 * Shows the signed-in user's stored messages as a list with day headers, and lets the user mark
 * them read, clear them or open the waybill they refer to. refreshData is the only path that fills
 * the list. It reads MsgBean rows for the cached user name, newest first, turns each into a
 * MessageResponse.Item and hands them to onPageLoaded. It then updates the title buttons and the
 * host activity's badge. onResume, pull-to-refresh, the broadcast receiver, item taps and both
 * title buttons all end in refreshData. Both title buttons depend on msgBeanList, which
 * checkBtnRightStatus reloads from the database on each refresh.
 */
package com.talnelin.optimatrans.ui.v120;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.MyBaseAdapter;
import com.talnelin.optimatrans.bean.MessageResponse;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.FragWithList;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v05.WaybillManageActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.JumpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FragMsg extends FragWithList {

    @ViewInject(R.id.title)
    private TextView tv_title;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;
    @ViewInject(R.id.leftTxt)
    private TextView leftTxt;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.iv_car)
    private ImageView iv_car;
    @ViewInject(R.id.tv_bindVehicle)
    private TextView tv_bindVehicle;
    @ViewInject(R.id.rela_bind)
    private RelativeLayout rela_bind;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipe_container;
    private boolean isBind = false;
    private String msg_count = "";

    /**
     * Reloaded by hasException on every checkBtnRightStatus call; the unread count, the
     * confirm-dialog count and "mark all read" all work on this snapshot rather than on the
     * adapter's items.
     */
    private List<MsgBean> msgBeanList;

    /**
     * Turns each stored time into the "yyyy-MM-dd HH:mm:ss" text that is both shown in the row and
     * passed to DateUtils.formatDateTime to pick a day header.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    @Override
    protected void initView() {
        super.initView();
        back.setVisibility(View.GONE);
        tv_title.setText("消息");
        btn_title_right.setText("全部已读");

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired on the same activity.
        registerMessageReceiver();
        initRefreshLayout();
    }

    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkBtnRightStatus runs first so msgBeanList is loaded before anything can use it;
        // refreshData calls it again afterwards anyway.
        checkBtnRightStatus();
        refreshData();
    }

    private void initRefreshLayout() {
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // refreshData reads the database synchronously on this thread, so the spinner can
                // be stopped straight away.
                swipe_container.setRefreshing(false);
            }
        });
    }

    /**
     * Enables the clear button (leftTxt) whenever the user has any stored message, and the "mark
     * all read" button only when at least one of them has isRead "0". Otherwise both are greyed
     * out with color99 and disabled. As a side effect it refreshes msgBeanList through
     * hasException.
     */
    private void checkBtnRightStatus() {
        if (hasException()) {
            if (getUnReadException() > 0) {
                btn_title_right.setTextColor(getResources().getColor(R.color.btn_blue));
                btn_title_right.setEnabled(true);
            } else {
                btn_title_right.setTextColor(getResources().getColor(R.color.color99));
                btn_title_right.setEnabled(false);
            }

            leftTxt.setTextColor(getResources().getColor(R.color.btn_blue));
            leftTxt.setEnabled(true);

        } else {
            btn_title_right.setTextColor(getResources().getColor(R.color.color99));
            btn_title_right.setEnabled(false);

            leftTxt.setTextColor(getResources().getColor(R.color.color99));
            leftTxt.setEnabled(false);
        }
    }

    /**
     * Clearing asks first only when unread messages exist, e.g. 3 unread gives a confirm dialog
     * quoting 3, while 0 unread deletes at once. The analytics event fires only on a confirmed
     * clear from the dialog.
     */
    private void deleteMessage() {
        try {

            final int count = getUnReadException();
            if (count > 0) {

                JumpUtils.onBack(
                        BaseAppHelper.getActivity(),
                        false,
                        "",
                        "当前还有" + count + "条消息未读，确认清空吗？",
                        "确定",
                        "取消",
                        new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment dia, boolean result) {
                                // The dialog is dismissed before any deletion so a failing dismiss
                                // cannot block the confirmed action.
                                try {
                                    dia.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (result) {
                                    deleteAllExcepAndRefresh();

                                    MobclickAgent.onEvent(getContext(), "click_message_empty"); //点击消息页面清空按钮

                                }

                            }
                        });
            } else if (count == 0) {
                deleteAllExcepAndRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts entries whose isRead is exactly "0", which is also the value the adapter shows a dot
     * for; e.g. flags "0","1","0" give 2.
     */
    private int getUnReadException() {
        int totalExceptionNoHandle = 0;
        for (MsgBean e : msgBeanList) {
            if (e.getIsRead().equals("0")) {
                totalExceptionNoHandle++;
            }
        }

        return totalExceptionNoHandle;
    }

    private boolean hasException() {

        Connector.getDatabase();
        // Filters by the user name held in mCache, so each account sees and clears only its own
        // rows.
        msgBeanList = DataSupport.where("userName = ?", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(MsgBean.class);
        return msgBeanList != null && msgBeanList.size() > 0;

    }

    private void deleteAllExcepAndRefresh() {
        Connector.getDatabase();
        // Removes every row of the current user, read or not, then rebuilds the list so it shows
        // the empty placeholder.
        DataSupport.deleteAll(MsgBean.class, "userName = ?", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));

        refreshData();
    }


    @Override
    protected MyBaseAdapter newAdapter() {
        return new MyAdapter(this);
    }

    @Event(value = {R.id.btn_title_right, R.id.leftTxt})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_right:
                //全部已读
                for (MsgBean e : msgBeanList) {
                    if (e.getIsRead().equals("0")) {
                        e.setIsRead("1");
                        e.save();
                    }
                }
                refreshData();

                break;
            case R.id.leftTxt:
                deleteMessage();
                break;
        }
    }


    public static final String ACTION_REFRESH = "com.talnelin.optimatrans.ACTION_REFRESH";
    public static final String MESSAGE_RECEIVED_ACTION = "com.talnelin.optimatrans.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;
    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 lets this receiver get an ordered broadcast of the new-message action
        // ahead of lower-priority receivers.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }


    @Override
    protected String getEmptyText() {
        return "暂无消息哦~";
    }

    @Override
    protected int getIcon() {
        return R.mipmap.ic_empty_placeholder4;
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_msg;
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only adds MESSAGE_RECEIVED_ACTION; a new message triggers a full reload
            // from the database.
            if (ACTION_REFRESH.equals(intent.getAction())) {
                Log.e("FragWithList", "refresh message list");
            } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                refreshData();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);

        // The tapped row's fields are read before the adapter is cleared below, because clearing
        // would drop the item at position i.
        String datetime = ((MessageResponse.Item) adapterView.getAdapter().getItem(i)).datetime;
        String trans_number = ((MessageResponse.Item) adapterView.getItemAtPosition(i)).trans_number;
        String type = ((MessageResponse.Item) adapterView.getItemAtPosition(i)).type;
        int id = ((MessageResponse.Item) adapterView.getItemAtPosition(i)).id;

        try {
            MsgBean msg = new MsgBean();
            msg.setIsRead("1");
            // Marks the matching database row read by id; a failure here is only logged, and
            // navigation still goes ahead.
            msg.updateAll("id = ?", id + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.clear();
        refreshData();

        // The type picks the target: "0" opens a waybill detail, chosen by whether the number
        // starts with "A", "1" opens the waybill events and "2" opens waybill management. Any
        // other type only marks the message read.
        if (type.equals("0")) {

            if (trans_number.substring(0, 1).equals("A")) {

                Intent intent = new Intent(getContext(), WaybillDetailV04.class);
                intent.putExtra("TRANS_NO", trans_number);
                startActivity(intent);

            } else {

                JumpUtils.goToBLineWayBillDetailActivity(getContext(), trans_number);

            }
        } else if (type.equals("1")) {
            Intent intent = new Intent(getContext(), WaybillEventActivity.class);
            intent.putExtra("TRANS_NO", trans_number);
            startActivity(intent);
        } else if (type.equals("2")) {
            Intent intent = new Intent(getContext(), WaybillManageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDateHandle(String flag, Boolean checkReload) {

    }

    /**
     * Binds MessageResponse.Item rows built by refreshData to msg_list_item views, using a
     * ViewHolder stored in each view's tag.
     */
    public class MyAdapter<T> extends MyBaseAdapter<MessageResponse.Item> {

        public MyAdapter(FragWithList fragWithList) {
            super(fragWithList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_list_item, null);
                holder = new ViewHolder(convertView);
                holder.linear_top.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MessageResponse.Item item = data.get(position);


            // A row shows either its day header or the divider line, never both; both branches set
            // every view because recycled rows keep earlier state.
            if (item.showTitle) {
                holder.linear_top.setVisibility(View.VISIBLE);
                holder.tv_time.setText(item.time_title);
                holder.divideLine.setVisibility(View.GONE);
            } else {
                holder.linear_top.setVisibility(View.GONE);
                holder.divideLine.setVisibility(View.VISIBLE);
            }
            if (item.isRead.equals("0")) {
                holder.dot.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space so text stays aligned between
                // read and unread rows.
                holder.dot.setVisibility(View.INVISIBLE);
            }

            holder.waybill_status.setText(item.title);
            holder.waybill_no.setText("运单号：" + item.trans_number);
            holder.waybill_desc.setText(item.content);
            holder.timestamp.setText(item.datetime);


            return convertView;
        }

        private class ViewHolder {
            public LinearLayout linear_top;
            public TextView tv_time;

            public ImageView dot;
            public TextView waybill_status;
            public TextView waybill_no;
            public TextView waybill_desc;
            public TextView timestamp;
            public View divideLine;

            ViewHolder(View view) {
                linear_top = (LinearLayout) view.findViewById(R.id.linear_top);
                tv_time = (TextView) view.findViewById(R.id.tv_time);

                dot = (ImageView) view.findViewById(R.id.ivMsgCricle);
                waybill_status = (TextView) view.findViewById(R.id.waybill_status);
                waybill_no = (TextView) view.findViewById(R.id.waybill_no);
                waybill_desc = (TextView) view.findViewById(R.id.waybill_desc);
                timestamp = (TextView) view.findViewById(R.id.timestamp);
                divideLine = (View) view.findViewById(R.id.divideLine);
            }
        }
    }

    /**
     * Clears the adapter first so a failed read leaves an empty list rather than stale rows.
     */
    public void refreshData() {

        adapter.clear();

        List<MessageResponse.Item> items = null;
        try {

            List<MsgBean> beans = DataSupport.where("userName = ?", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).order("time desc").find(MsgBean.class);

            items = new ArrayList<>();

            if (beans != null && beans.size() > 0) {

                boolean showToday = false;
                boolean showYestoday = false;
                boolean showDayBefore = false;
                // Because rows arrive newest first, only the first row labeled "今天", "昨天" or "两天前"
                // gets that header. For labels today, today, yesterday, rows 0 and 2 get headers
                // and row 1 does not; rows with other labels never get one.
                for (int i = 0; i < beans.size(); i++) {
                    MessageResponse.Item item = new MessageResponse.Item();
                    item.title = beans.get(i).getTitle();
                    item.trans_number = beans.get(i).getWaybillNo();
                    item.content = beans.get(i).getContent();

                    // Stored times are treated as seconds and scaled to milliseconds, so a stored
                    // 1500000000 becomes 1500000000000 ms for Date.
                    item.datetime = sdf.format(new Date(beans.get(i).getTime() * 1000L));
                    item.isRead = beans.get(i).getIsRead();
                    item.type = beans.get(i).getType();
                    item.id = beans.get(i).getId();

                    //是否需要显示时间的标题
                    if (DateUtils.formatDateTime(item.datetime).equals("今天") && !showToday) {
                        item.showTitle = true;
                        item.time_title = "今天";
                        showToday = true;
                    } else if (DateUtils.formatDateTime(item.datetime).equals("昨天") && !showYestoday) {
                        item.showTitle = true;
                        item.time_title = "昨天";
                        showYestoday = true;
                    } else if (DateUtils.formatDateTime(item.datetime).equals("两天前") && !showDayBefore) {
                        item.showTitle = true;
                        item.time_title = "两天前";
                        showDayBefore = true;
                    }

                    items.add(item);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("数据库读取错误");
        }

        // If the query throws, the items built so far are still passed on after the toast, and the
        // buttons and badge are refreshed either way.
        onPageLoaded(items, false);
        checkBtnRightStatus();
        // The badge call casts the host to MainActivity, so this fragment assumes that host; the
        // null check skips it when the fragment is detached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showBadgeView();
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * api and params return null because this list is filled from the local database by
     * refreshData.
     */
    @Override
    protected String api() {
        return null;
    }

    @Override
    protected RequestParams params() {
        return null;
    }
}
