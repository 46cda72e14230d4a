/*
 * Starts a traffic exception (jam, slow traffic or detour) for a waybill: the intent's type sets
 * the title and report code, and the address of the current location is looked up in the
 * background. Up to three photos are collected in the static Bimp.tempSelectBitmaps list, from the
 * camera or from a gallery flow that writes to the same list. Submitting needs a description and
 * at least one photo; it saves an ExceptionBean row with the start point and time, keeps its uuid
 * and related values in the cache, and starts the speed service except for detours. Subclasses can
 * override getMode, getDetail and getEmptyTip.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.ExceptionBean;
import com.talnelin.optimatrans.bean.GetAddressResponse;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.service.GPSSpeedService;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.Bimp;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.ImageItem;
import com.talnelin.optimatrans.util.ImagesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.tablemanager.Connector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 开始异常：堵车、缓行、绕行。异常先存本地(switch_type 100)，结束时连同照片一起上报
 */
@ContentView(R.layout.activity_exception_model)
public class ExceptionModelOneActivity extends BaseActivity {
    public static final String TAG = "ExceptionModelOneActivity";

    public static final String TYPE_TRAFFIC_JAM = "TYPE_TRAFFIC_JAM"; //堵车
    public static final String TYPE_SLOW = "TYPE_SLOW"; //缓行
    public static final String TYPE_ROUND = "TYPE_ROUND"; //绕行

    /**
     * Request codes matched in onActivityResult.
     */
    protected static final int CODE_PICK_IMG = 1;
    protected static final int CODE_TAKE_PHOTO = 2;

    @ViewInject(R.id.title)
    protected TextView title;
    @ViewInject(R.id.et_input)
    protected EditText et_input;
    @ViewInject(R.id.img0)
    private ImageView img0;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.img)
    private TextView img;         //添加照片

    /**
     * One of the TYPE_ constants from the intent; an unknown or missing type leaves type_name and
     * report_type empty.
     */
    protected String type = "";
    protected String type_name = "";  //异常类型，content冒号前的部分
    protected String report_type = "";//2000堵车 2100异常天气 2800缓行 2900绕行
    private String trans_no = "";
    private String address = "";
    private String imgPath = null;    //拍照写入的路径

    @Override
    protected void initPages() {
        type = getIntent().getStringExtra("type");
        trans_no = getIntent().getStringExtra("trans_no");
        // The photo list is static and shared, so it is emptied on entry to drop any earlier
        // selection.
        Bimp.tempSelectBitmaps.clear();
        if (TYPE_TRAFFIC_JAM.equals(type)) {
            type_name = "堵车";
            report_type = "2000";
        } else if (TYPE_SLOW.equals(type)) {
            type_name = "缓行";
            report_type = "2800";
        } else if (TYPE_ROUND.equals(type)) {
            type_name = "绕行";
            report_type = "2900";
        }
        title.setText(type_name);
        //异常地点
        CallApiUtils.getAddress(mContext, false, app.getLoc_lat(), app.getLoc_lon(), new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                address = ((GetAddressResponse) response).data.address;
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, because screens opened from here can change the shared photo list.
        showPhotos();
    }

    /**
     * 已选照片(最多3张)，点开可预览、删除
     */
    private void showPhotos() {
        ImageView[] ivs = {img0, img1, img2};
        for (int i = 0; i < ivs.length; i++) {
            // Slot i shows the i-th selected photo; slots beyond the list size are hidden.
            if (i < Bimp.tempSelectBitmaps.size()) {
                final int index = i;
                ivs[i].setVisibility(View.VISIBLE);
                ivs[i].setImageBitmap(Bimp.tempSelectBitmaps.get(i).getBitmap());
                ivs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GalleryActivity.class);
                        intent.putExtra("position", "1");
                        // Preview opens at this photo's index in the shared list.
                        intent.putExtra("ID", index);
                        intent.putExtra(UniqueKey.MODE.toString(), getMode());
                        startActivity(intent);
                    }
                });
            } else {
                ivs[i].setVisibility(View.GONE);
            }
        }
        // The add-photo button hides once three photos are chosen.
        img.setVisibility(Bimp.tempSelectBitmaps.size() < 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Mode value passed to the preview screen; subclasses return their own.
     */
    protected String getMode() {
        return UniqueKey.MODE_ONE.toString();
    }

    /**
     * 异常详情，content冒号后的部分
     */
    protected String getDetail() {
        return et_input.getText().toString().trim();
    }

    protected String getEmptyTip() {
        return "请输入描述内容";
    }

    protected void popOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = {"拍照", "相册", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // takePhoto returns the target path, which is kept for the CODE_TAKE_PHOTO
                    // result.
                    imgPath = ImagesUtils.takePhoto(ExceptionModelOneActivity.this, null, CODE_TAKE_PHOTO);
                } else if (which == 1) {
                    pickPhotos();
                }
            }
        });
        builder.create().show();
    }

    /**
     * 相册选图：文件夹列表 -> ShowAllPhoto勾选，完成后回到本页
     */
    protected void pickPhotos() {
        startActivity(new Intent(mContext, ImageFileActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results add nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        String path = null;
        if (CODE_TAKE_PHOTO == requestCode) {
            path = imgPath;
        } else if (CODE_PICK_IMG == requestCode) {
            // Gallery results carry a content URI that is resolved to a file path.
            path = ImagesUtils.getRealPathFromURI(this, data.getData());
        }
        // Empty paths are ignored, and the list never grows past three.
        if (!TextUtils.isEmpty(path) && Bimp.tempSelectBitmaps.size() < 3) {
            ImageItem item = new ImageItem();
            item.imagePath = path;
            Bimp.tempSelectBitmaps.add(item);
        }
        showPhotos();
    }

    /**
     * 开始异常：存本地记录并缓存uuid，异常页开始计时，结束异常时上报
     */
    private void summit() {
        String detail = getDetail();
        if (TextUtils.isEmpty(detail)) {
            toastCenter(getEmptyTip());
            return;
        }
        // 结束时照片逐个作为file0..上传，没有照片的记录发不出去
        if (Bimp.tempSelectBitmaps.size() == 0) {
            toastCenter("请拍照或选择照片");
            return;
        }
        List<String> paths = new ArrayList<>();
        for (ImageItem item : Bimp.tempSelectBitmaps) {
            paths.add(item.imagePath);
        }
        // Milliseconds rounded down to a whole second, e.g. 1234567 becomes 1234000.
        long start_time = System.currentTimeMillis() / 1000 * 1000;
        // The random uuid links this row to the cached values used when the exception ends.
        String uuid = UUID.randomUUID().toString();
        // Makes sure the LitePal database and its tables exist before saving.
        Connector.getDatabase();
        ExceptionBean bean = new ExceptionBean();
        bean.setUuid(uuid);
        bean.setTrans_number(trans_no);
        bean.setUsername(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        bean.setPlate(mCache.getAsString(UniqueKey.PLATE.toString()));
        bean.setInput_type("0");
        bean.setSwitch_type("100");
        bean.setReport_type(report_type);
        bean.setContent(type_name + ":" + detail);
        // Photo paths are joined with semicolons, e.g. two photos give "a.jpg;b.jpg".
        bean.setUrls(TextUtils.join(";", paths));
        // Missing coordinates are saved as empty strings.
        bean.setS_lon(TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
        bean.setS_lat(TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
        bean.setS_address(address);
        bean.setStart_time(start_time);
        bean.setE_lon("");
        bean.save();

        // The cache holds a single current exception; starting another one overwrites these keys.
        mCache.put(UniqueKey.UUID.toString(), uuid);
        mCache.put(UniqueKey.START_TIME.toString(), start_time + "");
        mCache.put(UniqueKey.REPORT_TYPE.toString(), report_type);
        mCache.put(UniqueKey.EXCEP_TRANS_NO.toString(), trans_no);
        mCache.put(UniqueKey.INPUT_TYPE.toString(), "0");
        // 绕行不按车速自动结束
        if (!"2900".equals(report_type)) {
            startService(new Intent(mContext, GPSSpeedService.class));
        }
        // The shared list is cleared only after its paths have been copied into the record.
        Bimp.tempSelectBitmaps.clear();
        finish();
    }

    @Event({R.id.back, R.id.btn_summit, R.id.img})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back also clears the shared photo list, so nothing is carried to the next
                // screen.
                Bimp.tempSelectBitmaps.clear();
                finish();
                break;
            case R.id.btn_summit:
                summit();
                break;
            case R.id.img:
                popOption();
                break;
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
