/*
 * Shows the signed-in user's account screen: the user name from the cache, an avatar loaded
 * through Picasso from the app server, and rows for changing the avatar, changing the password and
 * logging out. Changing the avatar runs as a chain: a bottom popup offers camera or gallery,
 * onActivityResult receives the result, ProcessImg0 compresses the image off the main thread, and
 * its onPostExecute calls summit to upload it. imgPath0 is the state shared along this chain:
 * takePhoto sets it to the capture file before the camera opens, and the compressed path replaces
 * it before upload. The avatar row does nothing until initPages has built the popup.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.AccountResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.customview.CircleImageView;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.ui.bc.ForgetPassWordActivity;
import com.talnelin.optimatrans.ui.bc.ModifyPassWordActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.FileUtils;
import com.talnelin.optimatrans.util.ImagesUtils;
import com.talnelin.optimatrans.util.JumpUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myaccount)
public class MyAccountActivity extends BaseActivity {

    public static final String TAG = "MyAccountActivity";

    /**
     * Progress dialog for ProcessImg0; it is created in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog dlg;
    @ViewInject(R.id.head)
    private CircleImageView head;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.phone)
    private TextView phone;
    private PopupWindow normalPop;


    @Override
    public void initPages() {
        title.setText("我的");
        phone.setText(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        // The avatar URL is the server address plus v2/media/photo, with the cached photo file
        // name and token as query parameters; the default head image shows while loading and on
        // error.
        Picasso.with(this)
                .load(HttpConstant.getInstance().getAppSvrAddr()+"v2/media/photo?file="+mCache.getAsString(UniqueKey.PHOTO_URL.toString())+"&token="+mCache.getAsString(UniqueKey.TOKEN.toString()))
                .placeholder(R.mipmap.head)
                .error(R.mipmap.head).into(head);
        // 初始化弹窗
        initNormalPop();
    }

    /**
     * 普通弹窗
     */
    private void initNormalPop(){
        // Builds the bottom popup once; it is full width and as tall as its content. Focusable and
        // outside-touchable, together with a background drawable, let a tap outside or the back
        // key close it.
        final View popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_normal, null);
        normalPop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        normalPop.setBackgroundDrawable(new BitmapDrawable());
        // Restores full window opacity when the popup closes, undoing the 0.6 dim applied when it
        // was shown.
        normalPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(!normalPop.isShowing()){
                    darkenBackground(1f);
                }
            }
        });
        TextView tv_pop_cancle = (TextView) popupView.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_one = (TextView) popupView.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = (TextView) popupView.findViewById(R.id.tv_pop_two);
        tv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalPop.dismiss();
            }
        });
        tv_pop_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera option: when there is no external storage, the photo is taken only if at
                // least 20 MB of internal memory is free. Integer division by 1024*1024 gives
                // whole MB, so 19.9 MB counts as 19 and is refused. On refusal the method returns
                // before dismiss, so the popup stays open.
                if (!FileUtils.externalMemoryAvailable()) {
                    if (FileUtils.getAvailableInternalMemorySize() / (1024 * 1024) >= 20) {
                        takePhoto();
                    } else {
                        Log.d(TAG, "拍照时手机内存不足20M");
                        toastCenter("手机内存不足不能拍照");
                        return;
                    }
                } else {
                    takePhoto();
                }
                normalPop.dismiss();
            }
        });
        tv_pop_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAPicture();
                normalPop.dismiss();
            }
        });
        normalPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
    }

    /**
     * Sets the alpha of the whole activity window: 0.6f while the popup shows, 1f after it closes.
     */
    private void darkenBackground(Float bgcolor){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Uploads the compressed avatar at imgPath0, with the cached token, to v2/users/id. With no
     * image path it only shows a prompt.
     */
    private void summit(){
        if(imgPath0==null){
            toastCenter("请拍照或选择照片");
            return ;
        }
        RequestParams params = new RequestParams();
        try {
            params.put("token",mCache.getAsString(UniqueKey.TOKEN.toString()));
            // The catch only logs, so the request below is still sent if adding a parameter fails.
            params.put("file",new File(imgPath0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(this, "v2/users/id", params, true,
                true, true, new ApiCaller.AHandler(this,true, null, null) {
                    @Override
                    protected void onOk(String responseBody) {
                        super.onOk(responseBody);
                        try {
                            final AccountResponse response = JSON.parseObject(responseBody, AccountResponse.class);
                            // interceptResponse judges code and errmsg; when it returns false, the
                            // handler stops here.
                            if(!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                                return;
                            }
                            MyAccountActivity.this.toast("网络照片" + response.data.photo_url);
                            // Code "1000" means success. A confirm dialog is shown, and the rest
                            // of the update waits for the user's choice.
                            if (response.code.equals("1000")) {
                                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", "头像上传成功", "确定", "", new OnDiaClickListener() {
                                    @Override
                                    public void setClick(DialogFragment dialog, boolean click) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Only when click is true is the new photo_url cached,
                                        // QiYuKFManager re-initialised with the user info, and the
                                        // avatar reloaded from the server URL.
                                        if (click) {
                                            MyAccountActivity.this.mCache.put(UniqueKey.PHOTO_URL.toString(), response.data.photo_url);
                                            // 头像修改成功，配置七鱼 用户头像
                                            QiYuKFManager.init(MyAccountActivity.this);
                                            QiYuKFManager.setUserInfo(MyAccountActivity.this);
                                            Picasso.with(MyAccountActivity.this)
                                                    .load(HttpConstant.getInstance().getAppSvrAddr() + "v2/media/photo?file=" + response.data.photo_url + "&token=" + MyAccountActivity.this.mCache.getAsString(UniqueKey.TOKEN.toString()))
                                                    .placeholder(R.mipmap.head)
                                                    .error(R.mipmap.head).into(MyAccountActivity.this.head);
                                        }
                                    }
                                });
                            } else {
                                // Any other code shows errmsg in a dialog that only closes itself.
                                JumpUtils.onBack(BaseAppHelper.getActivity(), true, "", response.errmsg, "确定", "", new OnDiaClickListener() {
                                    @Override
                                    public void setClick(DialogFragment dialog, boolean click) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Network failure shows a toast before the base handler runs.
                        MyAccountActivity.this.toast("网络连接失败，请检查网络");
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * Request codes passed to the gallery picker and the camera, and matched in onActivityResult.
     */
    protected static final int CODE_PICK_IMG = 1;// 相册
    protected static final int CODE_TAKE_PHOTO = 2;// 拍照
    /**
     * takePhoto only assigns imgPath0 while this is 0.
     */
    private int picIndex = 0;
    /**
     * Path of the current avatar image: first the camera output file, then the compressed file
     * from ProcessImg0; summit uploads it.
     */
    private String imgPath0 = null;
    /**
     * Records which source produced the last image; set in onActivityResult.
     */
    public int PICK_TAKE_PHOTO = CODE_PICK_IMG;

    /**
     * Chooser as an AlertDialog list, with the same memory check for the camera as the popup;
     * index 2 (cancel) falls to default and does nothing.
     */
    protected void popOption() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        CharSequence[] strs = new CharSequence[]{"拍照", "相册", "取消"};
        alertDialog.setItems(strs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (!FileUtils.externalMemoryAvailable()) {
                            if (FileUtils.getAvailableInternalMemorySize() / (1024 * 1024) >= 20) {
                                takePhoto();
                            } else {
                                Log.d(TAG, "拍照时手机内存不足20M");
                                toastCenter("手机内存不足不能拍照");
                                return;
                            }
                        } else {
                            takePhoto();
                        }
                        break;
                    case 1:
                        pickAPicture();
                        break;
                    default:
                        break;
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * The capture path is stored before the camera starts because the camera result intent is not
     * read; onActivityResult reuses imgPath0 for CODE_TAKE_PHOTO.
     */
    protected void takePhoto() {
        if (picIndex == 0)
            imgPath0 = ImagesUtils.takePhoto(this, null, CODE_TAKE_PHOTO);

    }

    private void pickAPicture() {
        ImagesUtils.pickAPicture(this, null, CODE_PICK_IMG);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the content URI is turned into a file path. Camera result: the file at
        // imgPath0 is used. Both go to ProcessImg0 for compression and then upload. Results that
        // are not RESULT_OK are ignored.
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {
            String path = ImagesUtils
                    .getRealPathFromURI(this, data.getData());

            PICK_TAKE_PHOTO = CODE_PICK_IMG;
            new ProcessImg0().execute(new String[]{path});

        } else if (CODE_TAKE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            PICK_TAKE_PHOTO = CODE_TAKE_PHOTO;
            new ProcessImg0().execute(new String[]{imgPath0});
        }

    }

    /**
     * 生成缩略图
     *
     * @param imagePath 图片路径
     */
    public static Bitmap createImageThumbnail(String imagePath) {
        // Decodes in two passes: the first reads only the size, the second decodes with a sample
        // size aiming at 128*128 = 16384 pixels. Example: a 4000x3000 photo gives
        // ceil(sqrt(12000000/16384)) = ceil(27.06) = 28, which is rounded to 32, giving roughly
        // 125x94.
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(imagePath, opts);
        // 压缩比例
        opts.inSampleSize = computeSampleSize(opts, -1, 128 * 128);
        opts.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Rounds the initial ratio up to a power of two when it is at most 8 (3 gives 4, 5 gives 8),
     * otherwise up to a multiple of 8 (9 gives 16, 28 gives 32).
     */
    public static int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(opts, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
        final double w = opts.outWidth;
        final double h = opts.outHeight;
        // lowerBound is the smallest ratio that keeps w*h/ratio² within maxNumOfPixels. upperBound
        // is the largest ratio that keeps both sides at least minSideLength. A value of -1 means
        // no limit, giving 1 and 128 respectively.
        final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the bounds conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            /**
             * 返回较大的压缩比例
             */
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            /**
             * 返回较小的压缩比例
             */
            return upperBound;
        }
    }

    /**
     * Decodes imgPath0 scaled by the whole-number ratio of photo size to view size in the tighter
     * dimension. Example: a 3000x2000 photo in a 300x300 view gives min(10, 6) = 6.
     */
    private void setPic() {

        // Get the dimensions of the View
        int targetW = head.getWidth();
        int targetH = head.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath0, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imgPath0, bmOptions);
        head.setImageBitmap(bitmap);
    }

    @Event({R.id.back,R.id.rela_modify_head,R.id.rela_modify_pwd,R.id.tv_exit})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back :
                onBackPressed();
                break;
            case R.id.rela_modify_head:
                // 修改头像
                if (normalPop != null && !normalPop.isShowing()) {
                    normalPop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, normalPop.getHeight());
                    darkenBackground(0.6f);
                }
                break;
            case R.id.rela_modify_pwd:
                // 修改密码 如果是初始密码
                String iswhich = mCache.getAsString(KeyConstant.getIsInitPwdKey());
                if (iswhich!=null&& iswhich.equals("1")) {
                    // 是初始密码
                    Intent intent = new Intent(mContext, ForgetPassWordActivity.class);
                    intent.putExtra(KeyConstant.PWD_MODE, "init_pwd_myaccount");
                    startActivity(intent);
                }else {
                    //否则
                    startActivity(new Intent(this, ModifyPassWordActivity.class));
                }
                break;
            case R.id.tv_exit: //退出
                // A non-empty cached UUID selects the longer prompt, which warns that an ongoing
                // exception will be ended. exit runs only when click is true.
                String uuid = mCache.getAsString(UniqueKey.UUID.toString());
                String tips = TextUtils.isEmpty(uuid)?"确定退出？":"当前有进行中的异常，若退出账号，将结束异常，确定退出？";
                JumpUtils.onBack(this, false, null, tips, "确定",
                        "取消", new OnDiaClickListener() {
                            @Override
                            public void setClick(DialogFragment dialog, boolean click) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (click) {
                                    exit();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Compresses one image path off the main thread to the size cached under PHOTO_SIZE, showing a
     * progress dialog meanwhile.
     */
    private class ProcessImg0 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // progress bar
            dlg = new ProgressDialog(MyAccountActivity.this);
            dlg.setMessage("正在压缩图片");
            dlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // PHOTO_SIZE must be cached as an integer string, since Integer.parseInt throws
            // otherwise.
            return ImagesUtils.resizeAndCompress(params[0], null, Integer.parseInt(mCache.getAsString(UniqueKey.PHOTO_SIZE.toString())));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String imgPath) {

            // handle the compressed image
            try {
                dlg.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The compressed path replaces imgPath0 and is previewed in the avatar. An empty
            // result returns before summit, so nothing is uploaded.
            imgPath0 = imgPath;
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath0);
            head.setImageBitmap(bitmap);
            if (TextUtils.isEmpty(imgPath0)) {
                return;
            }
            summit();
        }

    }

    @Override
    public String getName() {
        return TAG;
    }

}
