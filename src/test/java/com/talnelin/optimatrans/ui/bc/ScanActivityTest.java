/*
 * Checks ScanActivity's two ways of reading a truck tag. The camera way calls
 * QRCodeView.onCodeDecoded directly, as if the camera had read a code. The gallery way draws a
 * real QR code into a PNG file and returns its path as the result of the picker that the photo
 * button starts. Each accepted code is read back from the shadow's result code and its "result"
 * extra.
 */
package com.talnelin.optimatrans.ui.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The truck-tag scanner: a code from the camera must be a tag number; a picture's code is taken as read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /**
     * The "from" extra picks the caller; "search" returns result code 242 and "edit" returns 232
     * in these tests.
     */
    private static ScanActivity open(String from) {
        return Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    @Test
    public void cameraCodeMustBeATagNumber() {
        ScanActivity scan = open("search");
        QRCodeView camera = scan.findViewById(R.id.zxingview);
        // A plate number is not a tag number, so it is refused with a toast and the screen stays
        // open.
        camera.onCodeDecoded("粤B12345");
        // Idling the main looper lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing());
        assertEquals("车签号信息不正确，请重新扫描", TestSupport.toast());

        // An accepted code finishes the screen right away, so no idling is needed before the
        // checks.
        camera.onCodeDecoded("5110023456");
        assertTrue(scan.isFinishing());
        assertEquals(242, shadowOf(scan).getResultCode());
        assertEquals("5110023456", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void codeInAPictureFromTheGalleryIsDecoded() throws Exception {
        // Each set module of the 300x300 matrix becomes a black pixel and the rest white, giving
        // an image a decoder can read.
        BitMatrix m = new QRCodeWriter().encode("5110023456", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A temp file gives the picker result a real path on disk; PNG is lossless, so the quality
        // of 100 changes nothing.
        File picture = File.createTempFile("tag", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ScanActivity scan = open("edit");
        scan.findViewById(R.id.tv_photo).performClick();
        // The picker intent the photo button started is answered with RESULT_OK and a "PHOTOS"
        // list holding the one path.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // The decode finishes later, so the test waits until the screen finishes before reading
        // its result.
        TestSupport.idleUntil(scan::isFinishing);
        assertEquals(232, shadowOf(scan).getResultCode());
        assertEquals("5110023456", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
