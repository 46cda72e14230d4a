/*
 * Shows the current user's saved exception-report drafts from the LitePal database and lets them
 * be resubmitted to the server. initPages loads two lists: every stored record, which the
 * bulk-resend button walks, and the current user's records with an end time, which the list shows.
 * reSummit turns one record into multipart RequestParams, writes a local log code for its report
 * type and posts it to "v2/reports/id". Depending on the response code, the record is deleted by
 * uuid and both lists are reloaded, or an error dialog is shown. MyAdapter binds each record to a
 * row with up to three local thumbnails and a per-row resend button that calls reSummit.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.DialogFragment;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.PreviewActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.Bimp;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.ImagesUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_draftbox)
public class DraftBoxActivity extends BaseActivity {
    public static final String TAG = DraftBoxActivity.class.getSimpleName();
    @ViewInject(R.id.img)
    private ImageView img;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;

    @ViewInject(R.id.list)
    private ListView listview;
    private MyAdapter myAdapter;
    /**
     * Formats epoch-millisecond timestamps both for upload fields and for row labels.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @ViewInject(R.id.emptyView)
    private LinearLayout emptyView;

    /**
     * Every stored record, regardless of user or end time; the bulk-resend loop walks this list.
     */
    List<ExceptionBean> mAllEBList;
    /**
     * Only the records the list shows: end_time greater than 0 and owned by the logged-in user.
     */
    List<ExceptionBean> mEndEBList;
    /**
     * Scratch list of image paths that getView writes at indexes 0–2 and reads back for tagging
     * and loading thumbnails.
     */
    private List<String> urlList = new ArrayList<>();

    @Override
    protected void initPages() {
        title.setText("草稿箱");
        // The right-hand title button is styled as the bulk-resend action, but it is set to GONE
        // here.
        btn_title_right.setVisibility(View.GONE);
        btn_title_right.setText("一键重传");
        btn_title_right.setTextSize(16);
        btn_title_right.setPadding(20, 12, 20, 12);
        btn_title_right.setBackgroundResource(R.drawable.bg_orange_radius);
        btn_title_right.setTextColor(getResources().getColor(R.color.text));
        listview.setEmptyView(emptyView);  //设置空布局
        // Makes sure the LitePal database is open or created; every query in this class is
        // preceded by this call.
        Connector.getDatabase();
        mAllEBList = DataSupport.findAll(ExceptionBean.class);   //获取所有上报数据
        // The two placeholders are bound in order, so records whose end_time is still 0 are left
        // out, as are those of other users.
        mEndEBList = DataSupport.where("end_time > ? and username = ?", "0", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()))
                .find(ExceptionBean.class); //获取结束时间不为空，且当前登录帐号的草稿箱数据
        // The adapter is only created when at least one row matches; otherwise the list keeps
        // showing emptyView.
        if (mEndEBList != null && mEndEBList.size() > 0) {
            myAdapter = new MyAdapter(mEndEBList);
            listview.setAdapter(myAdapter);
        }
    }

    @Event({R.id.back, R.id.btn_title_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Clears the shared static selection of bitmaps before leaving, so it does not
                // carry over to the next screen.
                Bimp.tempSelectBitmaps.clear();
                finish();
                break;
            case R.id.btn_title_right: //一键重传
                // Resends every record in mAllEBList, not only the rows shown, as separate
                // asynchronous requests; null is passed because there is no row icon to restore.
                for (int i = 0; i < mAllEBList.size(); i++) {
                    reSummit(mAllEBList.get(i), null);
                }
                break;
        }
    }

    /**
     * Builds the upload for one record and posts it; btn_resend is the row's icon when called from
     * a row, and it is reset to the idle drawable on error, failure or confirmed success.
     */
    private void reSummit(ExceptionBean item, final ImageView btn_resend) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            // The second character of switch_type picks the field set: for "01", substring(1,2) is
            // "1" and the report fields go out as empty strings; "00" sends the record's own
            // values; a one-character value such as "0" takes the branch at 141, which sends no
            // username or plate and a blank start_address.
            if (item.getSwitch_type().length() > 1) {
                if (item.getSwitch_type().substring(1, 2).equals("1")) {
                    params.put("trans_number", "");
                    params.put("usernmae", "");
                    params.put("content", "");
                    params.put("start_lon", "");
                    params.put("start_lat", "");
                    params.put("start_time", "");
                    params.put("start_address", "");
                    params.put("report_type", "");
                } else {
                    params.put("trans_number", item.getTrans_number());
                    params.put("username", item.getUsername());
                    params.put("content", item.getContent());
                    params.put("start_lon", TextUtils.isEmpty(item.getS_lon()) ? "" : item.getS_lon());
                    params.put("start_lat", TextUtils.isEmpty(item.getS_lat()) ? "" : item.getS_lat());
                    // Concatenating a long with "" gives a non-empty string for any value, so this
                    // always formats the stored start time with sdf.
                    params.put("start_time", TextUtils.isEmpty("" + item.getStart_time()) ? "" : sdf.format(new Date(item.getStart_time())));
                    params.put("start_address", TextUtils.isEmpty(item.getS_address()) ? "" : item.getS_address());

                    // Plate and input_type are sent only as a pair, when both are non-empty.
                    if (!TextUtils.isEmpty(item.getPlate()) && !TextUtils.isEmpty(item.getInput_type())) {
                        params.put("plate", item.getPlate());
                        params.put("input_type", item.getInput_type());
                    }
                    params.put("report_type", item.getReport_type());
                    try {
                        // Each ';'-separated path becomes a file part numbered from zero:
                        // "a.jpg;b.jpg" gives file0=a.jpg and file1=b.jpg. The inner catch means a
                        // bad path stops only the remaining files, not the fields added after it.
                        if (item.getUrls().split(";").length > 0) {  //图片数量
                            for (int j = 0; j < item.getUrls().split(";").length; j++) {
                                params.put("file" + j, new File(item.getUrls().split(";")[j]));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                params.put("trans_number", item.getTrans_number());
                params.put("content", item.getContent());
                params.put("start_lon", TextUtils.isEmpty(item.getS_lon()) ? "" : item.getS_lon());
                params.put("start_lat", TextUtils.isEmpty(item.getS_lat()) ? "" : item.getS_lat());
                params.put("start_address", "");
                params.put("start_time", TextUtils.isEmpty("" + item.getStart_time()) ? "" : sdf.format(new Date(item.getStart_time())));

                params.put("report_type", item.getReport_type());
                try {
                    if (item.getUrls().split(";").length > 0) {  //图片数量
                        for (int j = 0; j < item.getUrls().split(";").length; j++) {
                            params.put("file" + j, new File(item.getUrls().split(";")[j]));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These identity and end fields are added on every branch.
            params.put("switch_type", item.getSwitch_type());
            params.put("uuid", item.getUuid());

            params.put("end_lon", TextUtils.isEmpty(item.getE_lon()) ? "" : item.getE_lon());
            params.put("end_lat", TextUtils.isEmpty(item.getE_lat()) ? "" : item.getE_lat());
            params.put("end_address", "");
            params.put("end_time", TextUtils.isEmpty("" + item.getEnd_time()) ? "" : sdf.format(new Date(item.getEnd_time())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes a local log code chosen by report type; any other type logs nothing.
        switch (item.getReport_type()) {
            case "2000":
                saveLogToLocal("1_4_9");
                break;
            case "2100":
                saveLogToLocal("1_4_10");
                break;
            case "2800":
                saveLogToLocal("1_4_12");
                break;
            case "2900":
                saveLogToLocal("1_4_11");
                break;
            default:
                break;
        }
        // The response is handled in the AHandler callbacks on the UI side; the row icon stays in
        // its loading state until one of them resets it.
        ApiCaller.call(mContext, "v2/reports/id", params, true, false, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String rspStr) {
                super.onOk(rspStr);
                Log.e(TAG, rspStr);
                try {
                    SimpleResponse sp = JSON.parseObject(rspStr, SimpleResponse.class);
                    // When interceptResponse returns false, handling stops here: no dialog is
                    // shown and the record is kept.
                    if (!CallApiUtils.interceptResponse(sp.code, sp.errmsg)) {
                        return;
                    }
                    // On "1000" the record is deleted only if the success dialog is confirmed with
                    // isOk; on "1308" it is deleted at once without a dialog; on any other code
                    // the icon is restored, errmsg is shown, and the list is reloaded on confirm.
                    if (sp.code.equals("1000")) {
                        JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", "提交成功！", "确定", "", new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment dialog, boolean isOk) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isOk) {
                                    clearData(item);
                                    if (btn_resend != null)
                                        btn_resend.setImageResource(R.drawable.btn_resend);
                                }
                            }
                        });
                    } else if (sp.code.equals("1308")) {
                        clearData(item);
                    } else {
                        if (btn_resend != null)
                            btn_resend.setImageResource(R.drawable.btn_resend);
                        JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", sp.errmsg, "确定", "", new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment dialog, boolean isOk) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isOk) {
                                    refreshList();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a network failure the user gets a toast, the icon is restored, and the record
            // stays in the database for another try.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                toast("网络连接失败，请检查网络");
                if (btn_resend != null)
                    btn_resend.setImageResource(R.drawable.btn_resend);
            }
        });
    }

    /**
     * Deletes every row whose uuid matches, so copies saved with the same uuid go together, then
     * reloads the lists.
     */
    private void clearData(ExceptionBean item) {
        Connector.getDatabase();
        DataSupport.deleteAll(ExceptionBean.class, "uuid = ?", item.getUuid());
        // Also empties the shared bitmap selection after a record is removed.
        Bimp.tempSelectBitmaps.clear();
        refreshList();
    }

    /**
     * Re-runs the same two queries as initPages, so the bulk-resend list and the visible list stay
     * consistent after a delete.
     */
    private void refreshList() {
        Connector.getDatabase();
        mEndEBList = DataSupport.where("end_time > ? and username = ?", "0", mCache.getAsString(UniqueKey.APP_USER_NAME.toString())).find(ExceptionBean.class);
        mAllEBList = DataSupport.findAll(ExceptionBean.class);   //草稿箱所有数据
        myAdapter.refreshData(mEndEBList);
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView waybill_no;  //运单号
        public TextView plate_no;    //车牌号
        public TextView excep_type;  //异常类型
        public TextView excep_content;  //异常详情
        public TextView address;  //异常地点
        public TextView start_time;   //开始时间
        public TextView end_time;  //结束时间
        public TextView total_time;  //总计时长
        public TextView time;
        public ImageView img0;
        public ImageView img1;
        public ImageView img2;
        public ImageView resend;  //重传按钮
        /**
         * Orders the three thumbnails so that index k matches the k-th image path.
         */
        public List<ImageView> ivLists;

        ViewHolder(View convertView) {
            // 初始化控件
            img0 = (ImageView) convertView.findViewById(R.id.img0);
            img1 = (ImageView) convertView.findViewById(R.id.img1);
            img2 = (ImageView) convertView.findViewById(R.id.img2);
            address = (TextView) convertView.findViewById(R.id.address);
            excep_content = (TextView) convertView.findViewById(R.id.excep_content);
            waybill_no = (TextView) convertView.findViewById(R.id.waybill_no);
            plate_no = (TextView) convertView.findViewById(R.id.plate_no);
            excep_type = (TextView) convertView.findViewById(R.id.excep_type);
            start_time = (TextView) convertView.findViewById(R.id.start_time);
            end_time = (TextView) convertView.findViewById(R.id.end_time);
            total_time = (TextView) convertView.findViewById(R.id.total_time);
            time = (TextView) convertView.findViewById(R.id.time);
            resend = (ImageView) convertView.findViewById(R.id.btn_resend);
            ivLists = new ArrayList<>();
            ivLists.add(img0);
            ivLists.add(img1);
            ivLists.add(img2);
        }
    }

    /**
     * Backs the list with a replaceable list of records; it is only created once there is
     * something to show.
     */
    class MyAdapter extends BaseAdapter {
        private List<ExceptionBean> list;

        public MyAdapter(List<ExceptionBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id, since records carry no numeric id used
            // here.
            return i;
        }

        /**
         * Swaps in the freshly queried list and redraws; the old list is not modified.
         */
        public void refreshData(List<ExceptionBean> newList) {
            this.list = newList;
            myAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view to reuse; otherwise the
            // holder comes from its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.draftbox_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ExceptionBean item = list.get(i);
            holder.time.setText(sdf.format(new Date(item.getStart_time())));
            holder.waybill_no.setText("运单号：" + item.getTrans_number());
            holder.plate_no.setText("车牌号：" + item.getPlate());
            // Content is stored as "type:detail": "Delay:Traffic jam" shows "Delay" as the type
            // and "Traffic jam" as the detail.
            holder.excep_type.setText("异常类型：" + item.getContent().split(":")[0]);
            holder.excep_content.setText("异常详情：" + item.getContent().split(":")[1]);
            holder.start_time.setText("开始时间：" + sdf.format(new Date(item.getStart_time())));
            holder.end_time.setText("结束时间：" + sdf.format(new Date(item.getEnd_time())));
            holder.total_time.setText("总计时长：" + DateUtils.getDistanceTime(item.getStart_time(), item.getEnd_time()));
            // Falls back to "lat,lon" from the start coordinates when no start address was saved.
            holder.address.setText(TextUtils.isEmpty(item.getS_address()) ? item.getS_lat() + "," + item.getS_lon() : item.getS_address());
            // The listener is set again on every bind, so a recycled row resends its current
            // record; the icon switches to loading until reSummit's callbacks restore it.
            holder.resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.resend.setImageResource(R.drawable.abnormal_loading);
                    reSummit(item, holder.resend);
                }
            });
            // An empty urls string hides all three thumbnails; otherwise the first three paths are
            // shown and unused slots are hidden, so "a;b" shows img0 and img1 and hides img2.
            final String[] urlsplit = item.getUrls().split(";");
            if (TextUtils.isEmpty(item.getUrls())) {
                for (int j = 0; j < 3; j++) {
                    holder.ivLists.get(j).setVisibility(View.GONE);
                }
            } else {
                for (int k = 0; k < 3; k++) {
                    try {
                        if (k < urlsplit.length) {  //图片数量
                            urlList.add(k, urlsplit[k] == null ? "" : urlsplit[k]);
                            holder.ivLists.get(k).setVisibility(View.VISIBLE);
                            holder.ivLists.get(k).setTag(urlList.get(k));
                            if (holder.ivLists.get(k).getTag() != null && holder.ivLists.get(k).getTag().equals(urlList.get(k))) {
                                holder.ivLists.get(k).setImageBitmap(ImagesUtils.getLoacalBitmap(urlList.get(k)));
                                Picasso.with(DraftBoxActivity.this).load("file://" + urlList.get(k)).resize(MyUtils.dpToPx(mContext, 50), MyUtils.dpToPx(mContext, 50)).centerCrop().placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(holder.ivLists.get(k));

                                // Copies k into a final local so the click opens PreviewActivity
                                // at the tapped index, passing the full urls string and the
                                // "local" source flag.
                                final int position = k;
                                holder.ivLists.get(k).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(DraftBoxActivity.this, PreviewActivity.class);
                                        intent.putExtra("photo_url", item.getUrls());
                                        intent.putExtra("position", position);
                                        intent.putExtra("from", "local");
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            holder.ivLists.get(k).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A failure on one thumbnail is logged and the loop goes on to the next
                        // slot.
                        e.printStackTrace();
                    }
                }
            }
            return convertView;
        }
    }
}
