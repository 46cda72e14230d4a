/*
 * An Android screen where a driver enters a vehicle plate number and binds it to their account by
 * posting it to the app server. A province grid supplies the first character and a popup keyboard
 * of digits and letters supplies the rest. Key presses go into car_no_sb, which is mirrored into
 * plateNumberInputView, and plateView shows province plus number. Every change to plateView
 * re-checks its length to enable or disable the bind button. A history list can fill the whole
 * plate in one tap. When the server answers with a success code, the plate is cached, an event is
 * posted and the activity returns to the screen named by the "from" extra before finishing.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.HistoryRecordAdapter;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.CaptureResponse;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.HistoryRecordResponse;
import com.talnelin.optimatrans.customview.PlateNumberInputView;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v05.MessageActivity;
import com.talnelin.optimatrans.ui.v05.MySetting;
import com.talnelin.optimatrans.ui.v05.WaybillManageActivity;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.CallApiUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_vehicle)
public class BindVehicleActivity extends BaseActivity {
    private static final String TAG = "BindVehicleActivity";
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.tv_input)
    private TextView tv_input;
    @ViewInject(R.id.tv_bind)
    private TextView tv_bind;
    @ViewInject(R.id.rela_input)
    private RelativeLayout rela_input;
    @ViewInject(R.id.tv_province)
    private TextView tv_province;
    @ViewInject(R.id.view_switch)
    private LinearLayout view_switch;
    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;
    @ViewInject(R.id.plate)
    private TextView plateView;
    @ViewInject(R.id.selectNewPower)
    private RadioButton selectNewPower;
    @ViewInject(R.id.ll_history_bind_record)
    private LinearLayout ll_history_bind_record;

    /**
     * Origin marker read from the "from" intent extra; summit compares it to fixed strings to
     * choose the screen to return to after a successful bind.
     */
    private String from;
    /**
     * Last plate read from the cache when rela_input is tapped; only its first character is used.
     */
    String plate;
    /**
     * Progress dialog shown just before the bind request and dismissed in both the success and
     * failure callbacks.
     */
    ProgressDialog dlg;

    private HistoryRecordAdapter historyRecordAdapter;
    @ViewInject(R.id.recycleView)
    RecyclerView recycleView;

    private PopupWindow car_no_pop;
    private MyGridAdapter adapter;
    /**
     * Province abbreviations for the province grid; the clicked position indexes straight into
     * this array, so its order must match the adapter built from it.
     */
    private String[] items = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽",
            "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼",
            "青", "新", "藏"};

    private String[] car_grid_1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G","H", "J", "K"};
    private String[] car_grid_2 = {"L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    @ViewInject(R.id.plateNumberInputView)
    private PlateNumberInputView plateNumberInputView;
    /**
     * Maximum number of characters after the province: 6 normally, 7 when the new-energy option is
     * checked. Both keyboard grids refuse to append once car_no_sb reaches it.
     */
    private int passwordLength = 0;
    /**
     * Characters typed through the popup keyboard. It is pushed into plateNumberInputView after
     * every key, so it must be reset whenever that view is filled another way.
     */
    private StringBuilder car_no_sb = new StringBuilder();

    /**
     * True while the province panel view_switch is visible; showView and the close paths flip it
     * together with the visibility.
     */
    private boolean tag;

    @ViewInject(R.id.tv_vehicle)
    private TextView tv_vehicle;

    @Override
    protected void initPages() {
        // Order matters here: the grid, the new-energy toggle and the input view are set up first,
        // and the popup is built before any listener can show it. Setting plateView last fires the
        // text watcher, so the bind button starts in the right state.
        setTitleBarColor(true);
        MobclickAgent.onEvent(mContext, "enter_bound_plate");
        // Fill plus a thin stroke thickens the plate preview text.
        TextPaint tp = plateView.getPaint();
        tp.setAntiAlias(true);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(1.5f);

        title.setText("绑定车辆");
        from = getIntent().getStringExtra("from");
        adapter = new MyGridAdapter(this, R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a province closes the panel through showView, opens the plate keyboard
                // and rebuilds the preview from the new province and the current number.
                tv_province.setText(items[position]);
                showView();
                showPlateInputKeyboard(true);
                tv_province.setBackgroundResource(R.drawable.bg_plate_province_normal);
                plateNumberInputView.requestFocus();
                plateView.setText(items[position] + plateNumberInputView.getTextValue());
            }
        });

        selectNewPower.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns true so the RadioButton never toggles itself; the checked
                // state is flipped here on ACTION_UP instead.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (selectNewPower.isChecked()) {
                        // 取消新能源车
                        selectNewPower.setChecked(false);
                        // Unchecking drops the length to 6 and clears the number, because a
                        // 7-character entry would no longer fit. Checking keeps what was typed.
                        setPasswordLength(6);
                        clearPlate();
                    } else {
                        selectNewPower.setChecked(true);
                        setPasswordLength(7);
                    }
                    // The expected total length changes with the toggle (8 versus 7), so the
                    // button state is re-evaluated even though plateView text may not change.
                    setSubmitBtnState();
                }

                return true;
            }
        });

        initPlateNumberInputView();
        initHistoryRecord();
        initCarNoPop();

        // The preview starts as the province alone, length 1, so the watcher disables the bind
        // button.
        plateView.setText(tv_province.getText());
        requestHistoryRecord();
    }

    private void initHistoryRecord() {
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; requestHistoryRecord fills it later.
        historyRecordAdapter = new HistoryRecordAdapter(null);
        recycleView.setAdapter(historyRecordAdapter);
        historyRecordAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int index) {
                // A tap on a record's child view copies that record's plate into all inputs
                // through setPlate.
                String plate = historyRecordAdapter.getData().get(index).getPlate();
                setPlate(plate);
            }
        });
    }

    private void setPlate(String plate) {
        // Splits the plate into its first character as the province and the rest as the number. An
        // empty plate would throw on substring.
        String provinceShortName = plate.substring(0, 1);
        tv_province.setText(provinceShortName);
        String number = plate.substring(1, plate.length());
        // The number length picks the mode. An 8-character plate leaves 7 characters, so
        // new-energy is checked with limit 7; a 7-character plate leaves 6, so it is unchecked
        // with limit 6.
        if (number.length() == 7) {
            selectNewPower.setChecked(true);
            setPasswordLength(7);
        } else {
            selectNewPower.setChecked(false);
            setPasswordLength(6);
        }
        plateNumberInputView.setTextValue(number);
        plateView.setText(plate);
        // car_no_sb is reset to the same number so later key presses and deletes continue from the
        // filled value, not from old input.
        car_no_sb.delete(0, car_no_sb.length());
        car_no_sb.append(plate.substring(1, plate.length()));
    }

    private void requestHistoryRecord() {
        CallApiUtils.requestHistoryRecord(this, 3, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                HistoryRecordResponse response = (HistoryRecordResponse) data;
                // The history section is hidden when the server returns an empty list. A failure
                // leaves it as it is.
                if (response.getData().size() == 0) {
                    ll_history_bind_record.setVisibility(View.GONE);
                } else {
                    ll_history_bind_record.setVisibility(View.VISIBLE);
                }
                historyRecordAdapter.setNewData(response.getData());
            }

            @Override
            public void onFailed(String err) {
            }
        });
    }

    private void clearPlate() {
        // Replacing the builder empties the typed number; the preview falls back to the province
        // only, which disables the bind button.
        car_no_sb = new StringBuilder();
        plateView.setText(tv_province.getText());
        plateNumberInputView.setTextValue("");
    }

    private void setPasswordLength(int length) {
        // Keeps the field read by the keyboard listeners and the input view's own limit equal;
        // always change them through this method.
        passwordLength = length;
        plateNumberInputView.setPasswordLength(length);
    }

    private void setProvinceState(boolean selected) {
        // Selected uses the highlighted background with a drop-down arrow; otherwise the normal
        // background with a gray up arrow.
        if (selected) {
            tv_province.setBackgroundResource(R.drawable.bg_plate_province_sel);
            tv_province.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down), null);
        } else {
            tv_province.setBackgroundResource(R.drawable.bg_plate_province_normal);
            tv_province.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.ic_arrow_gray_up), null);
        }
    }

    private void showPlateInputKeyboard(boolean isShow) {
        if (isShow) {
            // Shows the keyboard popup anchored at the bottom of the window, offset by the popup's
            // height; false dismisses it.
            car_no_pop.showAtLocation(plateNumberInputView.getRootView(), Gravity.BOTTOM, 0, car_no_pop.getHeight());
        } else {
            car_no_pop.dismiss();
        }
    }

    public void initCarNoPop() {
        // Builds the popup keyboard with two key grids and a delete key. It must run before
        // showPlateInputKeyboard, which dereferences car_no_pop.
        View contentView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_car_no, null);
        //宽度固定屏幕宽度,,高度自适应
        car_no_pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击空白区域或返回键，窗口会消失
        car_no_pop.setFocusable(true);
        car_no_pop.setOutsideTouchable(true);
        // A background drawable lets the focusable popup be closed by outside touches and the back
        // key, as the comment above describes.
        car_no_pop.setBackgroundDrawable(new BitmapDrawable());
        GridView gridview_car_no1 = (GridView) contentView.findViewById(R.id.gridview_car_no1);
        gridview_car_no1.setAdapter(new ArrayAdapter<String>(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_1)));
        gridview_car_no1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore keys once the number is full, e.g. a seventh key when the limit is 6.
                if (car_no_sb.length() >= passwordLength) {
                    return;
                }
                // Only the first character is restricted: with an empty buffer "1" is rejected and
                // "A" accepted.
                if (!checkPlateInput(car_grid_1, position)) {
                    return;
                }
                car_no_sb.append(car_grid_1[position]);
                // The input view is refreshed from the builder, then the preview is rebuilt from
                // that view's value.
                plateNumberInputView.setText(car_no_sb);
                setPlateViewValue();
            }
        });
        GridView gridview_car_no2 = (GridView) contentView.findViewById(R.id.gridview_car_no2);
        gridview_car_no2.setAdapter(new ArrayAdapter<String>(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_2)));
        gridview_car_no2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (car_no_sb.length() >= passwordLength) {
                    return;
                }
                if (!checkPlateInput(car_grid_2, position)) {
                    return;
                }
                car_no_sb.append(car_grid_2[position]);
                plateNumberInputView.setText(car_no_sb);
                setPlateViewValue();
            }
        });

        ImageView deleteBtn = (ImageView) contentView.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the last character and does nothing on an empty buffer; the views
                // are refreshed either way.
                if (car_no_sb.length() > 0) {
                    car_no_sb.deleteCharAt(car_no_sb.length() - 1);
                }
                plateNumberInputView.setText(car_no_sb);
                setPlateViewValue();
            }
        });

        car_no_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        car_no_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showPlateInputKeyboard(false);
            }
        });
    }

    private boolean checkPlateInput(String[] array, int position) {
        // Only the first position must be an uppercase letter A–Z; after that every key is
        // accepted, so a digit is allowed from the second character on.
        if (car_no_sb.length() == 0) {
            char firstChar = array[position].charAt(0);
            if (firstChar >= 'A' && firstChar <= 'Z') {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    private void setPlateViewValue() {
        // Rebuilds the preview from the province text and the input view's value; the TextWatcher
        // on plateView then updates the bind button.
        plateView.setText(tv_province.getText() + plateNumberInputView.getTextValue());
    }

    private void initPlateNumberInputView() {
        setPasswordLength(6);
        // TYPE_NULL stops the system keyboard from editing the field, so input comes only from the
        // popup keys. The interval of 18 is passed to the custom view as given.
        plateNumberInputView.setInputType(InputType.TYPE_NULL);
        plateNumberInputView.setInterval(18);
        plateNumberInputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch on the number field first closes an open province panel, then shows
                    // the plate keyboard.
                    if (tag) {
                        tag = false;
                        view_switch.setVisibility(View.GONE);
                    }
                    showPlateInputKeyboard(true);
                    tv_province.setBackgroundResource(R.drawable.bg_plate_province_normal);
                    plateNumberInputView.requestFocus();
                }
                // Returning false lets the view go on handling the touch itself.
                return false;
            }
        });

        plateView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitBtnState();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen without any result.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Event(value = {R.id.back, R.id.rl_bind, R.id.iv_clear,
            R.id.tv_province, R.id.tv_bind, R.id.rela_input, R.id.plate})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_province:
                // Tapping the province hides the system keyboard, toggles the province panel and
                // closes the plate keyboard so only one picker is visible.
                hideSoft();
                showView();
                plateNumberInputView.clearFocus();
                tv_province.setBackgroundResource(R.drawable.bg_plate_province_sel);
                car_no_pop.dismiss();
                break;

            case R.id.tv_bind:
                summit();
                break;
            case R.id.rl_bind:
                // Tapping the surrounding area closes the province panel if it is open.
                hideSoft();
                if (tag == true) {
                    tag = false;
                    view_switch.setVisibility(View.GONE);
                }
                break;


            case R.id.rela_input:
                try {
                    // Restores the province from the first character of the cached plate record.
                    // Any exception is only printed.
                    plate = mCache.getAsString(UniqueKey.PLATE_RECORD.toString());
                    if (!TextUtils.isEmpty(plate)) {
                        tv_province.setText(plate.substring(0, 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideSoft() {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_province.getWindowToken(), 0);
    }

    private void setSubmitBtnState() {
        // Required total length is province plus number: 8 when new-energy is checked, 7
        // otherwise. For example province plus 6 characters gives 7, which enables the button only
        // while the option is unchecked.
        if ((selectNewPower.isChecked() && plateView.getText().length() != 8) ||
                (!selectNewPower.isChecked() && plateView.getText().length() != 7)) {
            tv_bind.setClickable(false);
            tv_bind.setBackground(getResources().getDrawable(R.drawable.bg_orange_disable_radius));
        } else {
            tv_bind.setClickable(true);
            tv_bind.setBackground(getResources().getDrawable(R.drawable.bg_orange_radius));
        }
    }

    /**
     * 提交
     */
    private void summit() {
        // The number is upper-cased before being joined to the province. An empty number stops
        // with a toast before any request is made.
        String vehicleStr = tv_province.getText().toString() + plateNumberInputView.getTextValue().toUpperCase();
        if (TextUtils.isEmpty(plateNumberInputView.getTextValue())) {
            toastCenter("请输入车牌号码");
            return;
        }
        MobclickAgent.onEvent(mContext, "click_imm_binding");
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // 45-second timeout for the bind request.
            client.setTimeout(45 * 1000);
            String url = HttpConstant.getInstance().getAppSvrAddr() + "v2/trucks/id";
            // The JSON body carries the cached token, the plate string and a fixed type of "1".
            JSONObject object = new JSONObject();
            object.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
            object.put("plate", vehicleStr);
            object.put("type", "1");
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            entity.setContentType("application/json");
            // The dialog is shown before posting so both callbacks can dismiss it.
            dlg = ProgressDialog.show(mContext, "", "请稍等...");
            client.post(mContext, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        dlg.dismiss();
                        Log.e("BIND SUCCESS", response.toString());
                        CaptureResponse captureResponse = JSON.parseObject(response.toString(), CaptureResponse.class);
                        // When interceptResponse returns false, processing stops here.
                        if(!CallApiUtils.interceptResponse(captureResponse.code, captureResponse.errmsg)){
                            return;
                        }
                        // "1000" is the success code. The plate returned by the server, not the
                        // typed one, is cached under both keys, and other screens are told through
                        // EventBus.
                        if (captureResponse.code.equals("1000")) {
                            toastCenter("您已成功绑定车牌号：\n" + vehicleStr + "车辆");
                            mCache.put(UniqueKey.PLATE.toString(), captureResponse.data.plate);
                            mCache.put(UniqueKey.PLATE_RECORD.toString(), captureResponse.data.plate);
                            EventBus.getDefault().post((new EventType("BIND_VEHICLE_SUCCESS")));
                            // Only these five origins start a screen. CLEAR_TOP brings an existing
                            // instance forward, and for main and create-waybill SINGLE_TOP also
                            // reuses that instance instead of recreating it.
                            if (from.equals("FROM_WAYBILLMANAGE")) {

                                Intent intent = new Intent(BindVehicleActivity.this, WaybillManageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (from.equals("FROM_MESSAGE")) {
                                Intent intent = new Intent(BindVehicleActivity.this, MessageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (from.equals("FROM_MINE")) {
                                Intent intent = new Intent(BindVehicleActivity.this, MySetting.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (from.equals("FROM_MAIN")) {
                                Intent intent = new Intent(BindVehicleActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else if (from.equals("FROM_CREATE_WAYBILL")) {
                                Intent intent = new Intent(BindVehicleActivity.this, CreateWaybillActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            // This screen finishes after a successful bind whatever the origin.
                            finish();
                        } else {
                            // Any other code shows the server's message and records a local log
                            // entry.
                            toastShort(captureResponse.errmsg);
                            saveLogToLocal("1_1_21");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    try {
                        // Dismissal is guarded, then a network error toast is shown.
                        dlg.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toast("网络连接失败，请检查网络");
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showView() {
        // Toggles the province panel and keeps tag equal to its visibility.
        if (tag == false) {
            tag = true;
            view_switch.setVisibility(View.VISIBLE);
        } else {
            tag = false;
            view_switch.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter for the province list; each cell is inflated from the given layout and its
     * android.R.id.text1 view shows one item.
     */
    class MyGridAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        List<String> clarray;
        Context context;
        int Resource;
        int mSelectedItemPosition = -1;

        public MyGridAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            clarray = objects;
            Resource = resource;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedItemPosition(int position) {
            mSelectedItemPosition = position;
        }

        @Override
        public int getCount() {
            return clarray.size();
        }

        @Override
        public String getItem(int position) {
            return clarray.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            // Rows are recycled: a new view gets a holder in its tag, and a reused view reads that
            // holder back.
            if (convertView == null) {
                convertView = inflater.inflate(Resource, null);
                holder = new ViewHolder1();
                holder.name = (TextView) convertView
                        .findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.name.setText(clarray.get(position));
            return convertView;
        }
    }

    /**
     * Holds the text view of one grid cell so it is looked up once per inflated view.
     */
    public static class ViewHolder1 {
        public TextView name;

    }

    @Override
    public String getName() {
        // Returns the TAG constant as this screen's name.
        return TAG;
    }


    public String getFilter(String str) throws PatternSyntaxException {
        // Accepted characters: ASCII letters, digits, punctuation and curly quotes.
        String regEx = "^[A-Za-z\\d\\p{P}‘’“”]+$";
        Pattern p = Pattern.compile(regEx);
        StringBuilder sBuilder = new StringBuilder(str);
        // Walks backwards so that deleting a character does not shift the positions still to be
        // checked; for example "A1中b" becomes "A1b".
        for (int i = str.length() - 1; i >= 0; i--) {
            if (!Pattern.matches(regEx, String.valueOf(str.charAt(i)))) {
                sBuilder.deleteCharAt(i);
            }
        }

        // An input with no accepted characters returns an empty string.
        if (sBuilder.toString().length() == 0) {
            return "";
        } else {
            return sBuilder.toString();
        }
    }


}
