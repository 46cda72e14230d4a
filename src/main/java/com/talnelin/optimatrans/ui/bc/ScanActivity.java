/*
 * Scans a car tag code from the camera, or decodes one from a single gallery image, and returns it
 * to the caller. The "from" intent extra picks the result code: 232 for edit, 242 for search and
 * 244 for searchR. The camera runs from onStart to onStop, and the scanning view is released in
 * onDestroy. Camera hits must pass ClassPathResource.isCQNO, or scanning restarts. Gallery images
 * are decoded in an AsyncTask off the main thread, and a non-empty result is returned the same
 * way.
 */
package com.talnelin.optimatrans.ui.bc;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.blankj.utilcode.util.ToastUtils;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.ClassPathResource;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_scan)
public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {


    @ViewInject(R.id.zxingview)
    ZXingView mQRCodeView;
    @ViewInject(R.id.checkbox)
    ImageView checkbox;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    /**
     * Request code for the gallery picker, which is set to allow one photo. onActivityResult
     * matches it to start decoding.
     */
    public static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @ViewInject(R.id.tv_photo)
    TextView tv_photo;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Read from the intent in initPages and compared in both result paths. A null value makes the
     * camera path throw.
     */
    String from;


    @Override
    protected void initPages() {
        tv_title.setText("车签扫描");
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
        }
        mQRCodeView.setDelegate(this);
        // Starts detection. Decoded text arrives in onScanQRCodeSuccess.
        mQRCodeView.startSpot();


        // The view tag keyed by btn_state holds the flashlight state. It starts false, so the
        // first tap opens the light, and each tap flips the tag and the icon.
        checkbox.setTag(R.id.btn_state, false);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean inFlag = (boolean) v.getTag(R.id.btn_state);
                ImageView imageView = (ImageView) v;
                if (!inFlag) {
                    mQRCodeView.openFlashlight();
                    v.setTag(R.id.btn_state, true);
                    imageView.setImageResource(R.drawable.flash_open);
                } else {
                    mQRCodeView.closeFlashlight();
                    v.setTag(R.id.btn_state, false);
                    imageView.setImageResource(R.drawable.flash_default);
                }
            }
        });
    }

    @Event({R.id.back, R.id.iv_back, R.id.tv_photo})
    private void onClick(View v) {
        int id = v.getId();
        // back goes through onBackPressed and iv_back calls finish. Neither sets a result, so the
        // caller sees a cancelled result.
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_photo) {
            //相册选取二维码进行识别
            GalleryActivity.openActivity(this, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY, new GalleryConfig.Build()
                    .limitPickPhoto(1)
                    .singlePhoto(false)
                    .hintOfPick("最多可选取一张")
                    .filterMimeTypes(new String[]{})
                    .build());


        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        // A code that fails isCQNO shows a toast and restarts detection, so the user can try again
        // without leaving the screen.
        if (!ClassPathResource.isCQNO(result)) {
            ToastUtils.showShort("车签号信息不正确，请重新扫描");
            mQRCodeView.startSpot();
            return;
        }

        // A null "from" throws here; edit sets 232, search 242, searchR 244, and any other value
        // finishes without a result.
        switch (from) {
            case "search":
                setResult(242, new Intent().putExtra("result", result));
                break;
            case "edit":
                setResult(232, new Intent().putExtra("result", result));
                break;
            case "searchR":
                setResult(244, new Intent().putExtra("result", result));
                break;

        }
        // Runs after any valid code, so an unknown "from" value closes the screen without a
        // result.
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

        Toast.makeText(this, "打开相机出错", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returned result, including a cancelled pick, so the scan frame is shown
        // again.
        mQRCodeView.showScanRect();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY:
                    // Expects a non-null intent whose "PHOTOS" extra is a list, and takes its
                    // first path. The decoding itself runs in the background task.
                    String picturePath = (String) ((List) data.getSerializableExtra("PHOTOS")).get(0);
                    new MyAsyncTask(picturePath).execute();
                    break;
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starting the camera here and stopping it in onStop keeps it running only while the
        // activity is visible.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanning view before the activity itself is destroyed.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }


    /**
     * A non-static inner class, so onPostExecute can read from and call setResult and finish on
     * the activity.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {

        private String picturePath;

        public MyAsyncTask(String picturePath) {
            this.picturePath = picturePath;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Decoding runs on the background thread, so a large image does not block the UI.
            return QRCodeDecoder.syncDecodeQRCode(picturePath);
        }

        @Override
        protected void onPostExecute(String result) {
            // With no text found, a toast is shown and the screen stays open. Otherwise the text
            // is shown and returned under the same codes as the camera path, and a null "from"
            // throws on equals.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(ScanActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ScanActivity.this, result, Toast.LENGTH_SHORT).show();
                if (from.equals("edit")) {
                    setResult(232, new Intent().putExtra("result", result));
                } else if (from.equals("search")) {
                    setResult(242, new Intent().putExtra("result", result));
                } else if (from.equals("searchR")) {
                    setResult(244, new Intent().putExtra("result", result));
                }
                finish();
            }
        }
    }
}
