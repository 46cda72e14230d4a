/*
 * Collects a description and one photo for a report tied to a waybill, then uploads them as a
 * multipart request. initPages reads the type, waybill number, coordinates and address from the
 * launching Intent, and maps the type to report_type 2000 or 2400. Tapping the image opens
 * popOption, which starts the camera or the gallery picker. onActivityResult passes the chosen
 * path to ProcessImg0, whose onPostExecute stores it in imgPath0 and shows the bitmap. summit
 * needs both a non-blank description and imgPath0, so the photo step must finish before anything
 * can be sent.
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
 * 临时调度，拥堵
 */
@ContentView(R.layout.activity_model1)
public class ModelOneActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.et_input)
    private EditText et_input;//输入事件内容
    @ViewInject(R.id.img)
    private ImageView img;

    public static final String TAG = "ModelOneActivity";

    //变量
    public static final String TYPE_DISPATCH = "TYPE_DISPATCH";//临时调度
    public static final String TYPE_TRAFFIC_JAM = "TYPE_TRAFFIC_JAM"; //交通拥堵

    private String type = "";//报告类型
    private String trans_no = "";
    private String lon = "";
    private String lat = "";
    private String address = "";

    /**
     * Stays "" when type matches neither constant, and that empty value is then sent as
     * report_type.
     */
    private String report_type = "";//2000=交通拥堵 2400=临时调度

    protected static final int CODE_PICK_IMG = 1;
    protected static final int CODE_TAKE_PHOTO = 2;

    private int picIndex = 0;
    private String imgPath0 = null;    // 图片路径
    /**
     * Target file of a pending camera capture. onActivityResult reads it back when CODE_TAKE_PHOTO
     * returns.
     */
    private String photoPath0 = null;

    public int PICK_TAKE_PHOTO = 1;// 1选择图片 2拍照

    @Override
    protected void initPages() {
        // getStringExtra returns null for a missing extra, so each of these fields can become null
        // rather than keep its "" default.
        type = getIntent().getStringExtra("type");
        trans_no = getIntent().getStringExtra("trans_no");
        lon = getIntent().getStringExtra("lon");
        lat = getIntent().getStringExtra("lat");
        address = getIntent().getStringExtra("address");

        // A null type, or one matching neither constant, leaves both the title and report_type
        // unchanged.
        if (type != null) {
            if (type.equals(TYPE_TRAFFIC_JAM)) {
                title.setText("堵车");
                report_type = "2000";
            } else if (type.equals(TYPE_DISPATCH)) {
                title.setText("临时调度");
                report_type = "2400";
            }
        }
    }

    /**
     * 事件上报请求
     */
    private void summit(){
        //事件内容
        String content = et_input.getText().toString().trim();

        // The text was trimmed first, so whitespace-only input is refused as well.
        if(TextUtils.isEmpty(content)){
            toastCenter("请输入描述内容");
            return;
        }

        // imgPath0 is set only when image processing finishes, so this only checks that a path is
        // held.
        if (imgPath0==null){
            toastCenter("请拍照或选择照片");
            return;
        }

        // 上传数据
        RequestParams params = new RequestParams();
        // RequestParams.put with a File throws FileNotFoundException when the path is not an
        // existing file. That case ends in the catch and asks for a photo again.
        try {
            params.put("trans_number", trans_no);//trans_number 运单号
            params.put("content", content);//content 描述内容
            params.put("lon",lon);//lon 经度
            params.put("lat",lat);//lat 纬度
            params.put("address",address);//address 地址
            // Fee amounts are entered only in ModelTwoActivity's fee report; this screen always
            // sends them empty.
            params.put("jyf","");//jyf 加油费
            params.put("lqf","");//lqf 路桥费
            params.put("file",new File(imgPath0));//file 附件
            params.put("report_type",report_type);//report_type 2000 交通拥堵 2100 异常天气 2200 交通管制 2300 查超 2400 临时调度 2500 车辆故障 2600 货物问题 2700 费用上报
        } catch (Exception e) {
            e.printStackTrace();
            toastCenter("请拍照或选择照片");
            return;
        }
        // The server reply is handled in onOk, where code "1000" counts as success.
        ApiCaller.call(mContext, "v1/reports/id",params, true, true, true, new ApiCaller.AHandler( mContext, true,null,null){
            @Override
            protected void onOk(String response) {
                super.onOk(response);
                try{
                    SimpleResponse res = JSON.parseObject(response,SimpleResponse.class);
                    // On "1000", the dialog's button leaves the screen through onBackPressed. Any
                    // other code is turned into a message by Constant.getResult and shown, and the
                    // screen stays open. A reply that fails to parse or has no code ends in the
                    // catch, and nothing is shown.
                    if(res.code.equals("1000")){
                        DialogUtil.inform(ModelOneActivity.this.mContext, "提交成功！", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                    }else{
                        String result = new Constant().getResult(res.code);
                        DialogUtil.inform(ModelOneActivity.this.mContext, result);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // 弹出选项
    protected void popOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = { "拍照", "相册", "取消" };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // The free-space figure is divided twice by 1024 with integer division before
                    // the comparison. A value of 20,971,519 gives 19 and blocks the camera, while
                    // 20,971,520 gives 20 and passes. The check applies only when external memory
                    // is unavailable. Item 2, cancel, falls to default.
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
        // picIndex is never changed in this class, so this branch always runs. The returned path
        // is stored in photoPath0 before the camera starts, so the result handler can read it back.
        if(picIndex == 0){
            photoPath0 = ImagesUtils.takePhoto(this, null, CODE_TAKE_PHOTO);
        }
    }

    /**
     * The result returns to onActivityResult under CODE_PICK_IMG.
     */
    private void pickAPicture() {
        ImagesUtils.pickAPicture(this, null, CODE_PICK_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK match neither branch, so imgPath0 and the preview keep
        // their previous values. For the gallery, the returned content URI is resolved to a file
        // path.
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {// 选择照片
            String path = ImagesUtils.getRealPathFromURI(this, data.getData());
            PICK_TAKE_PHOTO = 1;
            new ProcessImg0().execute(path);
        } else if (CODE_TAKE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {// 拍照
            PICK_TAKE_PHOTO = 2;
            // The camera writes to the path stored by takePhoto, so the data Intent is not read
            // here.
            new ProcessImg0().execute(photoPath0);
        }
    }

    /**
     * 处理并显示选择的图片
     *
     */
    private class ProcessImg0 extends AsyncTask<String, Void, String> {
        /**
         * Created and shown in onPreExecute on the UI thread, and dismissed in onPostExecute.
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
            // Returns the path unchanged, so the result delivered to onPostExecute is the path
            // that was passed in.
            String path = params[0];
            return path;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String path) {
            dlg.dismiss();
            // imgPath0 takes the path even when decodeFile returns null for a missing or
            // undecodable file. In that case the ImageView is cleared.
            imgPath0 = path;
            Bitmap bmp = BitmapFactory.decodeFile(imgPath0);
            img.setImageBitmap(bmp);
            if(TextUtils.isEmpty(imgPath0)){
            }
        }
    }

    /**
     * xUtils binds these three view ids to this method.
     */
    @Event({R.id.btn_summit,R.id.back,R.id.img})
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
            default:
                break;
        }
    }

}
