/*
 * Builds a report for one of six event types, picked by the "type" Intent extra, and uploads it
 * with one photo. initPages sets the title, the row label, the hint and report_type 2100–2700. For
 * TYPE_FEE it also swaps the event-choice row for oil and road fee inputs. showChooseView fills
 * tv_content from a fixed list for the chosen type. The photo flow is popOption, then
 * onActivityResult, then ProcessImg0, which sets imgPath0. summit sends the selected label, the
 * fee amounts, the location and the photo, and requires a photo in every case plus at least one
 * fee for TYPE_FEE.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.DialogUtil;
import com.talnelin.optimatrans.util.FileUtils;
import com.talnelin.optimatrans.util.ImagesUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 天气异常，交通管制，查超，车辆故障，货物问题，费用上报
 */
@ContentView(R.layout.activity_model2)
public class ModelTwoActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.img)
    private ImageView img;

    //Rela_event选择事件 显示项目
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    //Rela_fee 油费路桥费显示项目
    @ViewInject(R.id.et_oilfee)
    private EditText et_oilfee;
    @ViewInject(R.id.et_roadfee)
    private EditText et_roadfee;
    @ViewInject(R.id.rela_event)
    private RelativeLayout rela_event;
    @ViewInject(R.id.linear_fee)
    private LinearLayout linear_fee;

    public static final String TAG = "ModelTwoActivity";

    //常量 选择类别
    public static final String TYPE_WEATHER = "TYPE_WEATHER";//异常天气
    public static final String TYPE_TRAFFIC_CONTRAL = "TYPE_TRAFFIC_CONTRAL";//交通管制
    public static final String TYPE_OVERLAOD = "TYPE_OVERLAOD";//查超
    public static final String TYPE_VEHICLE_PROBLEM = "TYPE_VEHICLE_PROBLEM";//车辆故障
    public static final String TYPE_GOODS_PROBLEM = "TYPE_GOODS_PROBLEM";//货物问题
    public static final String TYPE_FEE = "TYPE_FEE";//费用上报

    private String type = "";
    private String imgPath0 = null;
    private String photoPath0 = null;
    private int picIndex = 0;

    private String trans_no = "";
    private String lon = "";
    private String lat = "";
    private String address = "";

    private String report_type = "";

    public int PICK_TAKE_PHOTO = 1;// 1选择图片 2拍照

    /**
     * Filled by showChooseView for the current type. It is kept in a field so the item listener
     * indexes the same array that was shown. It stays null for TYPE_FEE and for unknown types.
     */
    CharSequence[] OPTIONS = null;

    @Override
    protected void initPages() {
        // Each extra reads as null when absent, overwriting the "" defaults.
        type = getIntent().getStringExtra("type");
        trans_no = getIntent().getStringExtra("trans_no");
        lon = getIntent().getStringExtra("lon");
        lat = getIntent().getStringExtra("lat");
        address = getIntent().getStringExtra("address");

        // TYPE_WEATHER changes only the title and report_type, so tv_title and the tv_content hint
        // keep their layout values. A null or unrecognised type leaves report_type "".
        if (type != null) {
            if (type.equals(TYPE_WEATHER)) {
                title.setText("异常天气");
                report_type = "2100";
            } else if (type.equals(TYPE_TRAFFIC_CONTRAL)) {
                title.setText("交通管制");
                tv_title.setText("管制状态");
                tv_content.setHint("请选择管制状态");
                report_type = "2200";
            } else if (type.equals(TYPE_OVERLAOD)) {
                title.setText("查超");
                tv_title.setText("查车类型");
                tv_content.setHint("请选择查车类型");
                report_type = "2300";
            } else if (type.equals(TYPE_VEHICLE_PROBLEM)) {
                title.setText("车辆故障");
                tv_title.setText("车辆故障");
                tv_content.setHint("请选择故障原因");
                report_type = "2500";
            } else if (type.equals(TYPE_GOODS_PROBLEM)) {
                title.setText("货物问题");
                tv_title.setText("货物问题");
                tv_content.setHint("请选择货物具体问题");
                report_type = "2600";
            } else if(type.equals(TYPE_FEE)){
                title.setText("费用");
                linear_fee.setVisibility(View.VISIBLE);
                rela_event.setVisibility(View.GONE);
                report_type = "2700";
            }
        }
    }

    /**
     * Request codes matched in onActivityResult to tell a gallery result from a camera result.
     */
    protected static final int CODE_PICK_IMG = 1;
    protected static final int CODE_TAKE_PHOTO = 2;

    // 弹出选项
    protected void popOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = { "拍照", "相册", "取消" };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // The free-space figure goes through two integer divisions by 1024 before the
                    // comparison. For example, 20,971,519 gives 19 and blocks the camera, while
                    // 20,971,520 gives 20 and passes. The check applies only when external memory
                    // is unavailable.
                    case 0:
                        // 拍照
                        if (!FileUtils.externalMemoryAvailable()
                                && FileUtils.getAvailableInternalMemorySize() / 1024 / 1024 < 20) {// 手机内存小于20M不能拍照
                            Log.d(TAG, "拍照时手机内存不足20M");
                            toastCenter("手机内存不足不能拍照");
                            return;
                        }
                        takePhoto();
                        break;

                    case 1:
                        // 相册
                        pickAPicture();
                        break;

                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    protected void takePhoto() {
        // picIndex stays 0 in this class. The camera's target path is kept in photoPath0 before the
        // camera app opens.
        if(picIndex == 0){
            photoPath0 = ImagesUtils.takePhoto(this, null, CODE_TAKE_PHOTO);
        }
    }

    /**
     * The picker's result returns to onActivityResult under CODE_PICK_IMG.
     */
    private void pickAPicture() {
        ImagesUtils.pickAPicture(this, null, CODE_PICK_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture fails the RESULT_OK test, so the previously chosen photo
        // stays in place.
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {// 选择照片
            String path = ImagesUtils.getRealPathFromURI(this, data.getData());
            PICK_TAKE_PHOTO = 1;
            new ProcessImg0().execute(path);
        } else if (CODE_TAKE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {// 拍照
            PICK_TAKE_PHOTO = 2;
            // The capture was written to photoPath0, set by takePhoto, so the data Intent is not
            // used.
            new ProcessImg0().execute(photoPath0);
        }
    }

    /**
     * 处理并显示选择的图片
     *
     */
    private class ProcessImg0 extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog dlg;

        @Override
        protected void onPreExecute() {
            dlg = new ProgressDialog(mContext);
            dlg.setMessage("正在压缩图片");
            dlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The path is returned as received, so onPostExecute gets exactly the path that was
            // executed.
            String path = params[0];
            return path;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String path) {
            dlg.dismiss();
            // The path is stored even if decodeFile cannot read it. A null bitmap clears the
            // preview, but summit's check looks only at whether imgPath0 is null.
            imgPath0 = path;
            Bitmap bmp = BitmapFactory.decodeFile(imgPath0);
            img.setImageBitmap(bmp);
            if(TextUtils.isEmpty(imgPath0)){
            }
        }
    }

    /**
     * 显示选择类型页面
     */
    private void showChooseView(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Calls equals on type, so type must be non-null here. TYPE_FEE is not listed because its
        // row is hidden and cannot be tapped.
        if (type.equals(TYPE_WEATHER)){
            OPTIONS = new CharSequence[]{"大雨","大雾","大雪","狂风","滑坡","结冰"};
        }else if (type.equals(TYPE_TRAFFIC_CONTRAL)){
            OPTIONS = new CharSequence[]{"道路施工","道路中断"};
        }else if (type.equals(TYPE_OVERLAOD)){
            OPTIONS = new CharSequence[]{"交警查车","路政查车"};
        }else if (type.equals(TYPE_VEHICLE_PROBLEM)){
            OPTIONS = new CharSequence[]{"交通事故","车辆故障"};
        }else if (type.equals(TYPE_GOODS_PROBLEM)){
            OPTIONS = new CharSequence[]{"破损件","缺失件","包装问题"};
        }

        // The tapped index selects from the same OPTIONS array. For example, index 1 under
        // TYPE_OVERLAOD copies the second label into tv_content, which summit later sends as
        // content.
        builder.setItems(OPTIONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                tv_content.setText(OPTIONS[which]);

            }
        });
        builder.create().show();
    }

    /**
     * 事件上报请求
     */
    private void summit(){
        //事件内容
        String content = tv_content.getText().toString();

        // At least one amount must be filled. An oil fee of "300" with the road fee blank passes,
        // while both blank are refused.
        if (type.equals(TYPE_FEE)){
            String oilfee = et_oilfee.getText().toString().trim();
            String roadfee = et_roadfee.getText().toString().trim();
            if (TextUtils.isEmpty(oilfee) && TextUtils.isEmpty(roadfee)){
                toastCenter("请输入费用");
                return;
            }
        }

        if (imgPath0==null){
            toastCenter("请拍照或选择照片");
            return;
        }

        // 上传数据
        RequestParams params = new RequestParams();
        try {
            params.put("trans_number", trans_no);//trans_number 运单号
            params.put("content", content);//content 描述内容
            params.put("lon",lon);//lon 经度
            params.put("lat",lat);//lat 纬度
            params.put("address",address);//address 地址
            // Both amounts are sent for every type, as whatever trimmed text the fee fields hold.
            params.put("jyf",et_oilfee.getText().toString().trim());//jyf 加油费
            params.put("lqf",et_roadfee.getText().toString().trim());//lqf 路桥费
            params.put("file",new File(imgPath0));//file 附件
            //2000 交通拥堵 2100 异常天气 2200 交通管制 2300 查超 2400 临时调度 2500 车辆故障 2600 货物问题 2700 费用上报
            params.put("report_type",report_type);
        } catch (Exception e) {
            e.printStackTrace();
            toastCenter("请拍照或选择照片");
            return;
        }
        // The reply arrives in onOk, and code "1000" is treated as success.
        ApiCaller.call(mContext, "v1/reports/id",params, true, true, true, new ApiCaller.AHandler( mContext, true,null,null){
            @Override
            protected void onOk(String response) {
                super.onOk(response);
                try{
                    SimpleResponse res = JSON.parseObject(response,SimpleResponse.class);
                    // Success shows a dialog whose button leaves through onBackPressed. Other
                    // codes get a message from Constant.getResult, and the screen stays open. A
                    // parse failure or a missing code is only printed.
                    if(res.code.equals("1000")){
                        DialogUtil.inform(ModelTwoActivity.this.mContext, "提交成功！", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                    }else{
                        String result = new Constant().getResult(res.code);
                        DialogUtil.inform(ModelTwoActivity.this.mContext, result);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds rela_event to the bound ids, so tapping the event row opens the type-specific choice
     * list.
     */
    @Event({R.id.btn_summit,R.id.back,R.id.img,R.id.rela_event})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_summit:
                //上报提交
                summit();
                break;
            case R.id.img:
                popOption();
                break;
            case R.id.rela_event:
                showChooseView();
                break;
            default:
                break;
        }
    }
}
