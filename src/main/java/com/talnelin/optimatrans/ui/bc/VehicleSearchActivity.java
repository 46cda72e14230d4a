/*
 * Lets the user pick a vehicle plate and hands it back to the calling screen with result code 240
 * under the "result" extra. On start it loads the user's common plates from the server into a flow
 * layout. Focusing or emptying the search field switches the same RecyclerView to a vertical list
 * of locally cached search history. Submitting the field queries the server and lists the matching
 * plates. The RecyclerView and the flowAdapter field are shared by these three views, and each
 * view builds its own adapter and click listener. History is kept in mCache under one key as
 * plates joined by ";", newest first, capped at eight.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.FlowAdapter;
import com.talnelin.optimatrans.adapter.FlowLayoutManager;
import com.talnelin.optimatrans.adapter.SpaceItemDecoration;
import com.talnelin.optimatrans.bean.CommonVehicleResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.XEditText;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.AllCapTransformationMethod;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.Utils;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_search)
public class VehicleSearchActivity extends BaseActivity {
    public static final String TAG = "VehicleSearchActivity";
    @ViewInject(R.id.et_search)
    private XEditText et_search;
    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;
    @ViewInject(R.id.rv_common_vehicle)
    private RecyclerView rv_common_vehicle;
    @ViewInject(R.id.root_layout)
    private RelativeLayout root_layout;
    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @ViewInject(R.id.linear_top)
    private LinearLayout linear_top;
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;
    /**
     * Plates from the common-vehicles request; the click handler reads this list by position, so
     * it must match the adapter built from it.
     */
    private List<String> commonVehicleList = new ArrayList<>();
    private FlowAdapter flowAdapter;
    /**
     * Plates from the latest search, cleared and refilled on each non-empty result and read by
     * position when a result is tapped.
     */
    private List<String> nativeVechicleList = new ArrayList<>();

    @Override
    protected void initPages() {
        onBackListener();
        setTitleBarColor(true);
        MyUtils.hideKeyBoradAndClearFocus(this, root_layout);
        // Starts the common-vehicle request; its callback fills the list asynchronously after
        // initPages returns.
        getCommonVehiclesData();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search or go action runs a query; the input is trimmed and
                // upper-cased so queries and stored history use one case.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    linear_top.setVisibility(View.GONE);
                    String content = et_search.getText().toString().trim().toUpperCase();
                    if (content.length() > 0) {
                        String old = "";
                        // Stays "" when nothing is cached, so prepending below yields just the new
                        // plate.
                        if (!TextUtils.isEmpty(mCache.getAsString(KeyConstant.getPlateMobileKey()))) {
                            old = mCache.getAsString(KeyConstant.getPlateMobileKey());
                        }
                        MyUtils.hideSoftKeyBoard(VehicleSearchActivity.this);
                        searchVehicle(content);
                        // 如果出现重复数据不保存
                        if (!old.contains(content)) {
                            // The duplicate test is a substring check on the whole stored string.
                            // New plates are prepended with a trailing separator, e.g. "" becomes
                            // "A1;" and then "B2;A1;"; String.split drops the trailing empty
                            // token, so the length counts plates only.
                            old = content + ";" + old;
                            if (old.split(";").length <= 8) {
                                mCache.put(KeyConstant.getPlateMobileKey(), old);
                            } else {
                                // Past eight entries, the last (oldest) plate is removed and the
                                // rest are rebuilt with trailing separators, so nine plates are
                                // saved as eight.
                                List<String> aa = Arrays.asList(old.split(";"));
                                List<String> recordPlate = new ArrayList<>(aa);
                                recordPlate.remove(aa.size() - 1);
                                StringBuilder result = new StringBuilder();
                                for (String num : recordPlate) {
                                    result.append(num);
                                    result.append(";");
                                }
                                mCache.put(KeyConstant.getPlateMobileKey(), result.toString());

                            }
                        }
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus asks for history, but showHistorySearch acts only while the field
                // is empty.
                if (hasFocus) {
                    showHistorySearch();
                }
            }
        });
        // A transformation method changes only what is drawn, not getText(), so the submit path
        // upper-cases the text itself.
        et_search.setTransformationMethod(new AllCapTransformationMethod());
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field by any means hides the clear icon and switches back to the
                // history list.
                if (s.length() == 0) {
                    iv_clear.setVisibility(View.GONE);
                    showHistorySearch();//搜索框为空时 显示 历史搜索记录
                } else if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Queries the server for plates matching the submitted text. Only response code "1000" is
     * handled: a non-empty list replaces nativeVechicleList and rebuilds the adapter, and an empty
     * one shows the empty layout and a toast. Other codes and parse exceptions leave the screen as
     * it was.
     */
    private void searchVehicle(final String plate) {
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        params.put("plate", plate);
        ApiCaller.call(mContext, "v2/trucks/search", params, false, true, true, new ApiCaller.AHandler(mContext, true, null, null) {

            @Override
            protected void onOk(String data) {
                super.onOk(data);
                Log.e(TAG + " data=", data);
                try {
                    CommonVehicleResponse vehicleResponse = (CommonVehicleResponse) JSON.parseObject(data, CommonVehicleResponse.class);
                    switch (vehicleResponse.code) {
                        case "1000":
                            if (vehicleResponse.data != null && vehicleResponse.data.size() > 0) {

                                nativeVechicleList.clear();
                                for (CommonVehicleResponse.Data item : vehicleResponse.data) {
                                    nativeVechicleList.add(item.plate);
                                }
                                // The RecyclerView keeps whichever layout manager was set last;
                                // only the adapter is replaced here.
                                refreshAdapter(plate);
                                ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                            } else {
                                ViewUtils.showEmtpyLayout(emptyLayout, true, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                                ToastUtils.showShort("没有搜索结果");
                                linear_top.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Shows search results; a tap returns the tapped plate with result code 240 and closes the
     * screen.
     */
    private void refreshAdapter(String content) {
        flowAdapter = new FlowAdapter(this, nativeVechicleList, 1, content);
        rv_common_vehicle.setAdapter(flowAdapter);

        flowAdapter.setItemClickListen(new FlowAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View view, int position) {
                setResult(240, new Intent().putExtra("result", nativeVechicleList.get(position)));
                finish();
            }
        });
    }

    private void showHistorySearch() {
        // Only an empty field shows history, so focusing a field that holds text keeps the current
        // list.
        if (et_search.getText().toString().equals("")) {
            tv_desc.setText("历史搜索");
            tv_delete.setVisibility(View.VISIBLE);
            String historyPlate = mCache.getAsString(KeyConstant.getPlateMobileKey());
            initRecordsView(historyPlate);
        }
    }

    /**
     * Renders the history string as a vertical list with dividers and shows the header row only
     * when history exists. Called with "" after deletion to clear the list.
     */
    private void initRecordsView(String historyPlate) {
        if (!TextUtils.isEmpty(historyPlate)) {
            linear_top.setVisibility(View.VISIBLE);
        } else {
            linear_top.setVisibility(View.GONE);
        }

        // Splits on ";", e.g. "B2;A1;" gives ["B2","A1"]; an empty or null string gives an empty
        // array.
        String[] vehicles = TextUtils.isEmpty(historyPlate) ? new String[0] : historyPlate.split(";");
        flowAdapter = new FlowAdapter(this, Arrays.asList(vehicles), 1, false);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        rv_common_vehicle.addItemDecoration(dividerItemDecoration);
        rv_common_vehicle.setLayoutManager(llManager);
        rv_common_vehicle.setAdapter(flowAdapter);
        flowAdapter.setItemClickListen(new FlowAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a history plate fills the field and moves the cursor to its end without
                // searching; the text change also shows the clear icon.
                et_search.setText(vehicles[position]);
                et_search.setSelection(vehicles[position].length());

            }
        });
    }

    /**
     * Handles taps for the views listed in the annotation; the case labels decide what each tap
     * does.
     */
    @Event({2131297119, 2131297127, 2131296591, 2131296563, 2131297092})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_clear:
                // Clearing the text fires afterTextChanged, which hides this icon and shows
                // history.
                et_search.setText("");
                ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                break;
            case R.id.tv_delete:
                // Overwrites history with "" rather than removing the key; both readers treat an
                // empty string as no history.
                mCache.put(KeyConstant.getPlateMobileKey(), "");
                initRecordsView("");
                break;
            case R.id.tv:
                String accountType = mCache.getAsString(UniqueKey.ORG_TYPE.toString());
                // Org type "A" selects one group key, and any other value or none selects the BC
                // key; the key is read from mCache and passed to joinQQGroup.
                if (!TextUtils.isEmpty(accountType) && accountType.equals("A")) {
                    joinQQGroup(mCache.getAsString(UniqueKey.QQ_GROUP_ANDROID_KEY.toString()));
                } else {
                    joinQQGroup(mCache.getAsString(UniqueKey.QQ_GROUP_ANDROID_KEY_BC.toString()));
                }
                break;
        }
    }

    /**
     * Loads the user's common plates on start. On code "1000" with data it refills
     * commonVehicleList and shows it; with no data it hides the header row.
     */
    private void getCommonVehiclesData() {
        // 获得常用车辆列表
        RequestParams params = new RequestParams();
        params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
        ApiCaller.call(mContext, "v2/trucks/history", params, false, true, true, new ApiCaller.AHandler(mContext, true, null, null) {

            @Override
            protected void onOk(String data) {
                super.onOk(data);
                Log.e(TAG + " data=", data);
                try {
                    CommonVehicleResponse vehicleResponse = (CommonVehicleResponse) JSON.parseObject(data, CommonVehicleResponse.class);
                    switch (vehicleResponse.code) {
                        case "1000":
                            if (vehicleResponse.data != null && vehicleResponse.data.size() > 0) {
                                commonVehicleList.clear();
                                for (CommonVehicleResponse.Data item : vehicleResponse.data) {
                                    commonVehicleList.add(item.plate);
                                }
                                initCommonHistoryVehicle();
                            } else {
                                linear_top.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows common plates in a flow layout with 10dp spacing; a tap returns the plate with result
     * code 240, closes the screen, then logs an analytics event.
     */
    private void initCommonHistoryVehicle() {
        flowAdapter = new FlowAdapter(this, commonVehicleList);
        flowAdapter.setItemClickListen(new FlowAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View view, int position) {
                setResult(240, new Intent().putExtra("result", commonVehicleList.get(position)));
                finish();
                // finish() only schedules closing, so this event is still sent.
                MobclickAgent.onEvent(mContext, "click_license_plate_Commonly_used");
            }
        });
        final FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        rv_common_vehicle.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(this, 10)));
        rv_common_vehicle.setLayoutManager(flowLayoutManager);
        rv_common_vehicle.setAdapter(flowAdapter);
    }

    /**
     * 自定义方法：把dp转换成为px
     */
    private int dp2px(float dp) {
        // Converts dp to pixels using the current display density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * 主要用于关闭按钮点击事件
     */
    private void onBackListener() {
        ImageView back = (ImageView) findViewById(R.id.back);
        // The layout may lack a back view, so the listener is attached only when one is found.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed by returning true; only back acts, closing the screen
        // without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return true;
    }

    /**
     * Shared exit for the back view and the back key.
     */
    protected void onBack() {
        finish();
    }
}
