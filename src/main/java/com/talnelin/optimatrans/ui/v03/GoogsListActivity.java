/*
 * Activity that lists the bills passed in through its launching Intent, one row per bill, with a
 * footer showing a total fee. initPages reads the fee string and the bill list from the extras. It
 * attaches the adapter and footer only when the list has entries. MyAdapter draws each bill into a
 * recycled row whose TextViews are kept in a ViewHolder.
 */
package com.talnelin.optimatrans.ui.v03;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * File Description: 清单列表
 */
@ContentView(R.layout.goods_list_activity)
public class GoogsListActivity extends BaseActivity {
    public static final String TAG = "GoogsListActivity";

    @Override
    protected void initPages() {
        title.setText("查看货物清单");
        // The footer is inflated without a parent so that addFooterView can attach it to the list
        // later.
        footView = getLayoutInflater().inflate(R.layout.footer_goods_list, null);
        tv_fee = (TextView) footView.findViewById(R.id.tv_fee);
        totalFee = getIntent().getStringExtra("fee");
        // The extra must be a List; the type of its elements is not checked until getView reads
        // one.
        mList = (List<WaybillDetail.Response.Data.Bills>) getIntent().getSerializableExtra("list");

        // A null or empty list leaves the ListView with no adapter and no footer, so the screen
        // shows no rows and no fee.
        if (mList!=null&&mList.size() > 0) {
            myAdapter = new MyAdapter(mList);
            listview.setAdapter(myAdapter);
            listview.addFooterView(footView);
            // An empty or missing fee shows the unknown text; a fee of 120 shows 费用：120元.
            tv_fee.setText(TextUtils.isEmpty(totalFee)?"费用：未知":"费用："+totalFee+"元");
        }

    }

    @ViewInject(R.id.title)
    private TextView title;
    String totalFee="";
    private TextView tv_fee;

    private View footView;

    List<WaybillDetail.Response.Data.Bills> mList;

    @Event(R.id.back)
    private void onClick(View v) {

        int resId = v.getId();
        switch (resId) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @ViewInject(R.id.list)
    private ListView listview;

    private MyAdapter myAdapter;

    /**
     * Adapter over a fixed list; getItemId returns the position itself, so ids only stay stable
     * while the list is unchanged.
     */
    private class MyAdapter extends BaseAdapter {

        private List<WaybillDetail.Response.Data.Bills> list;

        public MyAdapter(List<WaybillDetail.Response.Data.Bills> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused. A new convertView gets its ViewHolder stored
            // as the tag, and a recycled one hands it back, so findViewById does not run on every
            // scroll.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.goods_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WaybillDetail.Response.Data.Bills bean = list.get(position);
            holder.waybill_no.setText("订单：" + bean.bill_number);
            holder.goods_info.setText("货物信息：" + bean.delivery_type);
            holder.weight.setText("货物重量" + bean.at_segment_type);
            holder.vehicle_demand.setText("车辆要求：" + bean.note);
            holder.remark.setText("备注：" + bean.note);
            // The return-bill label is fixed text and is not read from the bean.
            holder.has_return_bill.setText("正本回单：有");
            holder.return_bill_num.setText("回单份数：" + bean.hdf_account);
            holder.return_bill_no.setText("正本回单单号：" + bean.fk_trans_number);

            return convertView;
        }


    }

    /**
     * Holds the eight row TextViews, looked up once from tv1 to tv8 of goods_list_item, so getView
     * can set them directly.
     */
    private static class ViewHolder {

        public TextView waybill_no;
        public TextView goods_info;
        public TextView weight;
        public TextView vehicle_demand;
        public TextView remark;
        public TextView has_return_bill;
        public TextView return_bill_num;
        public TextView return_bill_no;

        ViewHolder(View view) {
            waybill_no = (TextView) view.findViewById(R.id.tv1);
            goods_info = (TextView) view.findViewById(R.id.tv2);
            weight = (TextView) view.findViewById(R.id.tv3);
            vehicle_demand = (TextView) view.findViewById(R.id.tv4);
            remark = (TextView) view.findViewById(R.id.tv5);
            has_return_bill = (TextView) view.findViewById(R.id.tv6);
            return_bill_num = (TextView) view.findViewById(R.id.tv7);
            return_bill_no = (TextView) view.findViewById(R.id.tv8);
        }
    }

}
