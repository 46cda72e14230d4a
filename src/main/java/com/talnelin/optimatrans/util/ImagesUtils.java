/*
 * Launches camera capture and gallery picking, then turns the results into usable images: a
 * content URI into a file path, a path into a bitmap, and a large photo into a downsampled JPEG.
 * Capture and pick both go through start, so the result reaches the fragment when one is given and
 * the activity otherwise.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、选图与压缩
 */
public class ImagesUtils {

    /**
     * 打开相机，返回照片将写入的路径；fragment不为空时由fragment接收结果
     */
    public static String takePhoto(Activity activity, Fragment fragment, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile(); // file2Uri只认已存在的文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file));
        // Lets the camera app write into the file behind the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, fragment, intent, requestCode);
        // The path is returned right away, before any photo exists; the caller must keep it and
        // read the file once the result comes back.
        return file.getAbsolutePath();
    }

    /**
     * 从相册选图
     */
    public static void pickAPicture(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, fragment, intent, requestCode);
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 相册返回的Uri转文件路径
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        // A file URI already carries the path. Other URIs are resolved through the media store's
        // DATA column, which gives null when the query returns no cursor or no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 读取本地图片，失败返回null
     */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按最长边不超过size像素缩放并压缩为jpg，返回新文件路径；savePath为空时存到缓存目录，失败返回null
     */
    public static String resizeAndCompress(String path, String savePath, int size) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int longSide = Math.max(opts.outWidth, opts.outHeight);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Doubles the sample size while the next step would still keep the long side at or
            // above size: 3000 px with size 1000 stops at a sample size of 2, which decodes to
            // 1500 px.
            while (longSide / (opts.inSampleSize * 2) >= size) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Power-of-two sampling only gets near the target, so an exact scale finishes the job:
            // 1500×1000 becomes 1000×667.
            if (Math.max(w, h) > size) {
                float scale = (float) size / Math.max(w, h);
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
            }
            if (savePath == null) {
                savePath = new File(Utils.getApp().getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            }
            FileOutputStream out = new FileOutputStream(savePath);
            // Saves at JPEG quality 80. Any exception along the way, including a failed decode,
            // ends in the catch and gives a null result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return savePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
