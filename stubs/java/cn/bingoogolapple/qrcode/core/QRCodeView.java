// Stand-in for BGA QRCode (cn.bingoogolapple.qrcode): the scanner view. The camera is a device: this view only
// draws the preview area and the scan frame; a decoded code is handed in through onCodeDecoded.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private boolean previewing;
    private boolean spotting;
    private boolean rectShown;
    private boolean flashlight;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.GREEN);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The library's startCamera opens the device camera and its preview; this one only sets a flag
     * and redraws.
     */
    public void startCamera() {
        previewing = true;
        invalidate();
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        previewing = false;
        invalidate();
    }

    public void startSpot() {
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        spotting = false;
        rectShown = false;
        invalidate();
    }

    public void showScanRect() {
        rectShown = true;
        invalidate();
    }

    public void openFlashlight() {
        flashlight = true;
        invalidate();
    }

    public void closeFlashlight() {
        flashlight = false;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * 相机解出一个码：预览且识别中时交给 delegate 一次（之后需再 startSpot），返回是否已交出
     */
    public boolean onCodeDecoded(String result) {
        // onCodeDecoded is not in the library, whose view decodes camera frames itself.
        if (!previewing || !spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(result);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(!previewing ? Color.BLACK : flashlight ? Color.GRAY : Color.DKGRAY);
        if (rectShown) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, framePaint);
        }
    }
}
