/*
 * Holds one picture's paths and decodes its bitmap lazily, once, reusing it afterwards; setBitmap
 * supplies or replaces the bitmap, and with neither a path nor a bitmap the getter returns null.
 */
package com.talnelin.optimatrans.util;

import android.graphics.Bitmap;

/**
 * 相册里的一张图片：原图路径、缩略图路径，需要时解码出位图
 */
public class ImageItem {
    public String imagePath;
    public String thumbnailPath;
    private Bitmap bitmap;

    /**
     * 按原图解码，长边缩到1000像素以内
     */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = BitmapCache.decode(imagePath, 1000);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
