/*
 * Loads album thumbnails: it picks a path, checks a soft-referenced in-memory cache, and on a miss
 * decodes a downscaled image on one shared background thread and delivers it to the callback on
 * the main thread. The cache map is written only inside the posted main-thread runnable.
 */
package com.talnelin.optimatrans.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图的加载和内存缓存：后台解码，主线程回调
 */
public class BitmapCache {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * SoftReference lets the system reclaim bitmaps under memory pressure; a cleared entry counts
     * as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 有缩略图用缩略图，否则把原图缩小解码；回调的params[0]是原图路径
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // The thumbnail path wins, and the cache key is whichever path gets decoded.
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        SoftReference<Bitmap> reference = imageCache.get(path);
        if (reference != null && reference.get() != null) {
            // A cache hit calls back synchronously, before displayBmp returns.
            callback.imageLoad(iv, reference.get(), sourcePath);
            return;
        }
        // Clears a reused view's old image while the new one loads.
        iv.setImageBitmap(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The single-thread executor runs loads one at a time in submission order.
                final Bitmap bitmap = decode(path, 256);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode (null) is not cached but is still passed to the
                        // callback, which must handle null.
                        if (bitmap != null) {
                            imageCache.put(path, new SoftReference<>(bitmap));
                        }
                        callback.imageLoad(iv, bitmap, sourcePath);
                    }
                });
            }
        });
    }

    /**
     * 按2的倍数缩小解码，长边不超过maxSide像素
     */
    static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 image with maxSide 256 doubles the sample size 1, 2, 4, 8, 16 and
        // stops at 4000/16 = 250, decoding 250x187.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
