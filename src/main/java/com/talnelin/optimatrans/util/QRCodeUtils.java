/*
 * Encodes text as a CODE_128 barcode with ZXing and paints the module matrix into an opaque
 * black-and-white bitmap.
 */
package com.talnelin.optimatrans.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 条形码生成
 */
public class QRCodeUtils {

    /**
     * 生成一维码(CODE_128)
     */
    public static Bitmap createOneDCode(String content) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 600, 200);
        // The sizes are read back from the matrix instead of assuming the requested 600 by 200.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major indexing puts pixel (x, y) at y * width + x, which matches the stride
                // passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
