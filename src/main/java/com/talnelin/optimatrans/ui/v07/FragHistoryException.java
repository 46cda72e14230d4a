/*
 * Shows a paged list of previously reported exceptions, with a search box that filters the list by
 * waybill number and keeps a short history of past searches. initView wires the listeners on the
 * search box, the cancel text and the clear-history row. Each reload sends the box's current text
 * through params(). onDateHandle parses the reply, hands the items to onPageLoaded and updates the
 * total-count label. MyAdapter draws each item with up to three photo thumbnails. The search
 * history lives in mCache under WAYBILL_ITEMS as one ';'-joined string, newest first, capped at
 * five entries. lazyLoad runs the first fetch only once the views are ready and the fragment is
 * visible.
 */
package com.talnelin.optimatrans.ui.v07;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.MyBaseAdapter;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.FragHistoryExceptionBean;
import com.talnelin.optimatrans.customview.IconCenterEditText;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.ui.common.FragWithList;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.PreviewActivity;
import com.talnelin.optimatrans.util.AllCapTransformationMethod;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static com.talnelin.optimatrans.logic.UniqueKey.SCAN;
import static com.talnelin.optimatrans.logic.UniqueKey.TOKEN;
import static com.talnelin.optimatrans.logic.UniqueKey.WAYBILL_ITEMS;

/**
 * 历史异常
 */
public class FragHistoryException extends FragWithList {

    /**
     * Passed to startActivityForResult when the scanner opens; onActivityResult does not check it
     * and reads only the waybill_no extra.
     */
    public static final int REQUEST_CODE = 1007;
    private static final String TAG = "FragHistoryException";
    @ViewInject(R.id.tv_total)
    private TextView tv_total;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.list_records)
    private ListView list_records;
    @ViewInject(R.id.linear_clear)
    private LinearLayout linear_clear;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.et_search)
    private IconCenterEditText et_search;
    @ViewInject(R.id.linear_temp_records_view)
    private LinearLayout linear_temp_records_view;
    /**
     * True from initView until onDestroyView; lazyLoad will not fetch before the injected views
     * exist.
     */
    private boolean isPrepared;
    /**
     * getView inserts each photo name at index i and reads it back at the same index to build the
     * thumbnail tag and URL.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Makes lazyLoad's first fetch happen once per view lifetime; onDestroyView resets it.
     */
    private boolean hasLoaded = false;
    /**
     * Tracks whether the search box has text and is kept by the TextWatcher. It decides whether
     * the right icon clears the box or opens the scanner, and whether the total count may be
     * shown.
     */
    private boolean isInput = false;
    private String total_count = "";
    /**
     * Set by a keyboard search and cleared by cancel; getEmptyText uses it to choose which empty
     * message to show.
     */
    private boolean isSearched = false;

    @Override
    protected int getLayout() {
        return R.layout.frag_history_exception_layout;
    }

    @Override
    protected int getIcon() {
        return R.drawable.icon;
    }

    /**
     * 分页加载
     *
     * @return
     */
    @Override
    protected boolean loadByPage() {
        // Paging is on, so params() asks the base class for nextPageIndex on each request.
        return true;
    }

    /**
     * 确定请求的方式
     *
     * @return
     */
    @Override
    protected boolean getRequestMode() {
        return false;
    }

    @Override
    protected MyAdapter newAdapter() {
        return new MyAdapter(this);
    }

    @Override
    protected String api() {
        return "v2/reports/id";
    }

    @Override
    protected void initView() {
        // super.initView runs first so the injected views and the list exist before any listener
        // or fetch uses them.
        super.initView();
        isPrepared = true;
        // Marks the fragment ready, then tries the first fetch, which only happens if the fragment
        // is already visible.
        lazyLoad();
        //软键盘搜索键盘
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressWarnings("Duplicates")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the keyboard's Search action saves history and reloads; other editor
                    // actions fall through unchanged.
                    case EditorInfo.IME_ACTION_SEARCH:
                        linear_temp_records_view.setVisibility(View.GONE);
                        hideKeyboard();
                        lv.setFocusable(true);
                        lv.requestFocus();
                        // Hides the history panel and moves focus to the list so the keyboard
                        // closes, then marks a search so an empty result shows the search-specific
                        // message.
                        isSearched = true;
                        //点击搜索的时候保存运单号到缓存里
                        try {
                            //取出历史列表
                            String records_history = TextUtils.isEmpty(mCache.getAsString(WAYBILL_ITEMS.toString())) ? "" : mCache.getAsString(WAYBILL_ITEMS.toString());
                            //如果是repeat的就不在添加，否则添加
                            String newRecord = et_search.getText().toString().trim();
                            // The duplicate test is a substring check on the whole joined string,
                            // so a query that is part of a stored entry is not added: "AB12" is
                            // skipped when "AB123;" is stored. An empty query is never stored.
                            if (!TextUtils.isEmpty(newRecord) && !records_history.contains(newRecord)) {
                                //加一个分号组合
                                String newRecords = newRecord + ";" + records_history;
                                //split,如果长度不大于5条就直接添加
                                if (newRecords.split(";").length <= 5) {
                                    mCache.put(WAYBILL_ITEMS.toString(), newRecords);
                                } else {//大于的话，删掉最后一个
                                    List<String> logList = Arrays.asList(newRecords.split(";"));
                                    List<String> list_new = new ArrayList<String>(logList);
                                    // remove(int) removes by index, so the last element, the
                                    // oldest search, is the one dropped.
                                    list_new.remove(logList.size() - 1);//删除最后一条
                                    // Rebuilt with a trailing ';' after every entry to keep the
                                    // same stored format as the branch above.
                                    String tempStr = "";
                                    for (String s : list_new) {
                                        tempStr += s + ";";
                                    }
                                    mCache.put(WAYBILL_ITEMS.toString(), tempStr);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //更新界面
                        pullToRefresh();
                        break;
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        //设置右边图标的监听
        et_search.setOnDrawableRightListener(new IconCenterEditText.OnDrawableRightListener() {

            @Override
            public void onDrawableRightClick() {
                //清空输入框或编辑输入框并跳转
                if (et_search.getCompoundDrawables()[2] != null && et_search.getCompoundDrawables()[2].isVisible()) {
                    // With text present, changeDrawable has set the close icon, so the click
                    // clears the box. With no text it is the QR icon, so the click opens the
                    // scanner.
                    if (isInput) {//输入框有内容
                        // Clearing the text fires the TextWatcher's empty branch, which resets
                        // isInput, restores the QR icon and hides the cancel text.
                        et_search.setText("");
                        linear_temp_records_view.setVisibility(View.GONE);
                        //清空按钮再次隐藏
                        et_search.setLeft(false);
                        et_search.clearFocus();
                        // Focus is turned off so the box does not grab focus again; the box's
                        // click listener turns it back on.
                        et_search.setFocusable(false);
                        //同时请求网络
                        pullToRefresh();
                        list_records.requestFocus();
                    } else {
                        //进入扫描界面，带返回值
                        Intent in = new Intent(getActivity(), CaptureV2Activity.class);
                        in.putExtra(SCAN.toString(), "FROM_FRAG_HISTORY_EXCEP");
                        // The scanned waybill number comes back through onActivityResult.
                        startActivityForResult(in, REQUEST_CODE);
                    }
                }
            }
        });

        //设置获取、焦点和失去焦点的监听
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the right icon and the history panel, built fresh from the
                // cache each time. Losing focus only hides the keyboard and restores the hint.
                if (hasFocus) {
                    et_search.getCompoundDrawables()[2].setVisible(true, false);
                    et_search.setLeft(true);
                    et_search.setHint("请输入运单号");//输入框提示语言
                    tv_cancel.setVisibility(View.VISIBLE);//文字显示
                    // This may be null when nothing is cached; initRecordsView treats null like an
                    // empty history.
                    String records_history = mCache.getAsString(WAYBILL_ITEMS.toString());
                    //记录当前的输入内容,只有点击搜索或键盘搜索按钮的时候才存
                    linear_temp_records_view.setVisibility(View.VISIBLE);
                    initRecordsView(records_history);
                    //显示软键盘
                    showKeyboard();
                } else {
                    //隐藏软键盘
                    hideKeyboard();
                    et_search.setHint("搜历史异常");//输入框提示语言
                }
            }
        });

        //观察者监听EditText长度
        et_search.addTextChangedListener(new TextWatcher() {
            //输入文本之后调用
            public void afterTextChanged(Editable text) {
                // Runs after every edit, so the icon, the cancel text and isInput always follow
                // whether the box is empty.
                if (text.length() == 0) {
                    //隐藏x跳转扫描二维码
                    isInput = false;
                    // An empty box shows the QR icon, so the right icon opens the scanner.
                    changeDrawable(et_search, R.drawable.search_bar_qrcode);
                    tv_cancel.setVisibility(View.GONE);
                    linear_temp_records_view.setVisibility(View.GONE);
                } else {//显示x搜索
                    isInput = true;
                    // A non-empty box shows the close icon. The history panel is rebuilt on every
                    // keystroke, but the box's own text is saved only by a keyboard search.
                    changeDrawable(et_search, R.drawable.close);
                    tv_cancel.setVisibility(View.VISIBLE);//文字显示
                    String records_history = mCache.getAsString(WAYBILL_ITEMS.toString());
                    linear_temp_records_view.setVisibility(View.VISIBLE);
                    //records_history历史记录更新
                    initRecordsView(records_history);
                }
            }

            //在一个EditText的内容变化前调用
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //当输入内容刷新时调用
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Focus may have been turned off by cancel or clear, so a tap turns it back on before
        // asking for focus and the keyboard.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                et_search.requestFocusFromTouch();
                showKeyboard();
            }
        });

        //设置输入框文字都大写
        et_search.setTransformationMethod(new AllCapTransformationMethod());

        // Cancel resets all search state and reloads. Since the box is then empty, params() sends
        // an empty trans_number.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearched = false;
                //清空文字
                et_search.setText("");
                et_search.clearFocus();
                et_search.setFocusable(false);
                linear_temp_records_view.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
                et_search.setLeft(false);

                //隐藏输入键盘
                hideKeyboard();
                //同时请求网络
                pullToRefresh();
            }
        });

        //清空搜索历史记录
        linear_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; the history is erased only when the dialog reports
                // loadRefresh as true.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", "确认要清空所有记录吗？", "确定", "取消", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean loadRefresh) {
                        try {
                            // A failure to dismiss the dialog is printed and does not stop the
                            // history from being cleared.
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (loadRefresh) {
                            // An empty string is stored rather than removed, so the rebuilt panel
                            // hides the clear row and shows no entries.
                            mCache.put(WAYBILL_ITEMS.toString(), "");
                            initRecordsView(mCache.getAsString(WAYBILL_ITEMS.toString()));
                        }
                    }
                });
            }
        });
    }

    private void hideKeyboard() {
        // Errors from the input method service are printed and swallowed, so a keyboard change
        // cannot crash a focus or click handler.
        try {
            // getActivity is null once the fragment is detached, and then nothing is done.
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showKeyboard() {
        try {
            if (getActivity() != null) {
                //显示软键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-empty waybill_no fills the box. setText fires the TextWatcher, which shows
        // the close icon and the history, but no search runs until the user presses Search.
        if (data != null) {
            String s = data.getStringExtra("waybill_no");
            if (!TextUtils.isEmpty(s)) {
                et_search.setText(s);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化历史记录的listview
     *
     * @param records
     */
    private void initRecordsView(String records) {
        // The clear row appears only when there is history to clear.
        if (!TextUtils.isEmpty(records)) {
            linear_clear.setVisibility(View.VISIBLE);
        } else {
            linear_clear.setVisibility(View.GONE);
        }
        // Null or empty history gives no rows; "A;B;" splits to the two rows A and B.
        String[] data = TextUtils.isEmpty(records) ? new String[0] : records.split(";");

        // A new adapter is built on each call, so the panel always matches the string passed in.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.search_list_item, R.id.tv_waybill_no, data);
        list_records.setAdapter(adapter);
        //监听
        list_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击后填入输入框
                et_search.setText((String) parent.getItemAtPosition(position));
                et_search.setSelection(et_search.getText().length());
                et_search.requestFocus();
                //隐藏temp
                linear_temp_records_view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 替换一个EditText的右侧图片
     *
     * @param et             要替换右侧图标的EditText
     * @param drawableResIds 要替换的图标资源地址
     */
    private void changeDrawable(EditText et, int drawableResIds) {
        // Both drawables need setBounds because setCompoundDrawables draws them with the bounds
        // they already have. The left icon is always the search icon and only the right one
        // changes.
        Drawable mDrawable = getResources().getDrawable(drawableResIds);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        Drawable drawable = getResources().getDrawable(R.drawable.header_icon_search);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        et.setCompoundDrawables(drawable, null, mDrawable, null);
    }

    @Override
    protected void lazyLoad() {
        // Both the ready flag and visibility must be true; otherwise the first fetch waits for a
        // later call.
        if (!isPrepared || !isVisible) {
            return;
        }
        // hasLoaded is set after the reload is started, so later calls while visible do not fetch
        // again.
        if (!hasLoaded) {
            // 加载数据
            pullToRefresh();
            hasLoaded = true;
        }
    }

    @Override
    protected String getEmptyText() {
        // After a keyboard search the empty list shows the no-match message; otherwise it shows
        // the no-reports message.
        if (isSearched) {
            return "未搜索到相关异常";
        }
        return "没有上报的异常~";
    }

    @Override
    public void onDestroyView() {
        // Both flags are reset so a recreated view starts not ready and fetches again on its next
        // lazyLoad.
        super.onDestroyView();
        isPrepared = false;
        hasLoaded = false;
    }


    @Override
    protected RequestParams params() {
        RequestParams params = new RequestParams();
        // The token comes from the cache, and trans_number is the box's raw text, which is empty
        // when no search is active.
        params.put("token", mCache.getAsString(TOKEN.toString()));
        params.put("trans_number", et_search.getText().toString());
        // The page index comes from the base class's paging; each page holds at most 20 items.
        params.put("page_index", nextPageIndex() + "");
        params.put("page_size", "20");
        return params;
    }

    @Override
    protected void onDateHandle(String result, Boolean loadlRefresh) {
        //解析
        try {
            // Any parse failure, null bean or null field throws and is printed by the catch at the
            // end, leaving the list unchanged.
            FragHistoryExceptionBean bean = JSON.parseObject(result, FragHistoryExceptionBean.class);
            // When interceptResponse returns false the reply is dropped here, before any success
            // or error handling.
            if (!CallApiUtils.interceptResponse(bean.code, bean.errmsg)) {
                return;
            }
            // "1000" is the success code. Any other code is shown to the user as errmsg in a
            // one-button dialog.
            if (bean.code.equals("1000")) {
                // The loadlRefresh flag is passed on so the base class knows whether this page
                // replaces or extends the list.
                onPageLoaded(bean.data.dlr_obj, loadlRefresh);
                //总结果
                total_count = bean.data.dlr_obj_count;
                // The count is shown only when it parses to more than zero and the box holds text.
                // For "12" it reads as gray "total", red "12 items", gray "results". A count that
                // is not a number throws after the page has already been loaded.
                if (!TextUtils.isEmpty(total_count) && Integer.parseInt(total_count) > 0 && et_search.getText().toString().length() > 0 && isInput) {
                    tv_total.setVisibility(View.VISIBLE);
                    String s = "<font color='#666666'>一共</font><font color='#FA2F39'>" + total_count + "条" + "</font>" +
                            "<font color='#666666'>结果</font>";
                    tv_total.setText(Html.fromHtml(s));
                } else {
                    tv_total.setVisibility(View.GONE);
                }
            } else {
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", bean.errmsg, "确定", "", new OnDiaClickListener() {
                    @Override
                    public void setClick(DialogFragment dialog, boolean loadRefresh) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void changeLv(ListView lv) {
        // Each row is separated by the light rectangle drawable with a 14-pixel divider height.
        super.changeLv(lv);
        lv.setDivider(getActivity().getResources().getDrawable(R.drawable.bg_whitelight_rect));
        lv.setDividerHeight(14);
    }

    private void exit() {
        // Posts an EventType with this action string to the default EventBus.
        EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_EXIT"));
    }

    /**
     * Binds FragHistoryExceptionBean.Item rows from the base adapter's data list, reusing row
     * views through ViewHolder.
     */
    class MyAdapter<T> extends MyBaseAdapter<FragHistoryExceptionBean.Item> {

        public MyAdapter(FragWithList context) {
            super(context);
        }

        /**
         * Caches the child-view lookups for one row. ivLists gives index access to the three
         * thumbnail views for the photo loop.
         */
        private class ViewHolder {

            public TextView waybill_no;
            public TextView plate_no;
            public TextView excep_type;
            public TextView time;
            public TextView excep_content;
            public TextView start_time;
            public TextView end_time;
            public TextView total_time;
            public TextView address;
            public ImageView img0;
            public ImageView img1;
            public ImageView img2;
            public ImageView resend;
            public List<ImageView> ivLists;

            ViewHolder(View view) {
                img0 = (ImageView) view.findViewById(R.id.img0);
                img1 = (ImageView) view.findViewById(R.id.img1);
                img2 = (ImageView) view.findViewById(R.id.img2);

                address = (TextView) view.findViewById(R.id.address);
                excep_content = (TextView) view.findViewById(R.id.excep_content);

                waybill_no = (TextView) view.findViewById(R.id.waybill_no);
                plate_no = (TextView) view.findViewById(R.id.plate_no);
                excep_type = (TextView) view.findViewById(R.id.excep_type);
                start_time = (TextView) view.findViewById(R.id.start_time);
                end_time = (TextView) view.findViewById(R.id.end_time);
                total_time = (TextView) view.findViewById(R.id.total_time);
                time = (TextView) view.findViewById(R.id.time);
                resend = (ImageView) view.findViewById(R.id.btn_resend);
                ivLists = new ArrayList<ImageView>();
                ivLists.add(img0);
                ivLists.add(img1);
                ivLists.add(img2);
            }
        }

        @SuppressWarnings("Duplicates")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no view to recycle; a recycled view keeps
            // its holder in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.draftbox_list_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final FragHistoryExceptionBean.Item item = data.get(position);
            viewHolder.time.setText(item.start_time);
            // The time field is filled but hidden, because the start and end times have their own
            // labels.
            viewHolder.time.setVisibility(View.GONE);
            viewHolder.waybill_no.setText("运单号：" + item.fk_trans_number);
            viewHolder.plate_no.setText("车牌号：" + item.plate);
            try {
                // content is split on ':' into type and detail. "Delay:Traffic" gives type "Delay"
                // and detail "Traffic", while "a:b:c" keeps only "b" as detail. Content with no
                // ':' or null content throws, and both labels are then shown with empty values.
                viewHolder.excep_type.setText("异常类型：" + item.content.split(":")[0]);
                viewHolder.excep_content.setText("异常详情：" + item.content.split(":")[1]);
            } catch (Exception e) {
                viewHolder.excep_type.setText("异常类型：");
                viewHolder.excep_content.setText("异常详情：");
            }

            viewHolder.start_time.setText("开始时间：" + item.start_time);
            viewHolder.end_time.setText("结束时间：" + item.end_time);
            viewHolder.total_time.setText("总计时长：" + DateUtils.getDistanceTime(item.start_time, item.end_time));
            viewHolder.address.setText(item.s_address);
            //图片加载
            viewHolder.resend.setVisibility(View.GONE);
            // photo_urls is a ";"-separated list, and at most the first 3 entries are shown. A
            // null or empty photo_urls gives no entries.
            String[] photoUrl = TextUtils.isEmpty(item.photo_urls) ? new String[0] : item.photo_urls.split(";");
            //没有图片时全部隐藏
            if (TextUtils.isEmpty(item.photo_urls)) {
                for (int i = 0; i < 3; i++) {
                    viewHolder.ivLists.get(i).setVisibility(View.GONE);
                }
            } else {
                // Example: "a.jpg;b.jpg" shows img0 and img1 and hides img2. More than three names
                // still shows only the first three.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (i < photoUrl.length) {
                            urlList.add(i, photoUrl[i] == null ? "" : photoUrl[i]);
                            viewHolder.ivLists.get(i).setVisibility(View.VISIBLE);
                            final int finalI = i;
                            viewHolder.ivLists.get(i).setTag(urlList.get(i));
                            if (viewHolder.ivLists.get(i).getTag() != null && viewHolder.ivLists.get(i).getTag().equals(urlList.get(i))) {
                                // The URL joins the server address, the media path, the file name
                                // and the cached token. The image is resized to a 50dp square,
                                // center-cropped, and shows the default image while loading or on
                                // error.
                                Picasso.with(app)
                                        .load(HttpConstant.getInstance().getAppSvrAddr() + "v2/media/photo?file=" + urlList.get(i) + "&token=" + mCache.getAsString(TOKEN.toString()))
                                        .resize(MyUtils.dpToPx(app, 50), MyUtils.dpToPx(app, 50))
                                        .centerCrop()
                                        .placeholder(R.drawable.timeline_img_default)
                                        .error(R.drawable.timeline_img_default)
                                        .into(viewHolder.ivLists.get(i));
                                // Tapping a thumbnail opens the preview with the full photo_urls
                                // string and the tapped index, so the preview can start at that
                                // photo.
                                viewHolder.ivLists.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转并传值
                                        Intent intent = new Intent(getActivity(), PreviewActivity.class);
                                        intent.putExtra("photo_url", item.photo_urls);
                                        intent.putExtra("position", finalI);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            viewHolder.ivLists.get(i).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return view;
        }

    }
}
