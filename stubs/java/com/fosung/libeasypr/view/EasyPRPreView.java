// Stand-in for libeasypr (com.fosung.libeasypr): plate-recognition camera preview. The camera and its OCR are a
// device: the plate in front of the camera is handed in through setPlateInView, recognize() reports it, or "0".
package com.fosung.libeasypr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class EasyPRPreView extends View {
    private EasyPRPreSurfaceView.OnRecognizedListener listener;
    private boolean previewing;
    private String plate;

    public EasyPRPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecognizedListener(EasyPRPreSurfaceView.OnRecognizedListener listener) {
        this.listener = listener;
    }

    /**
     * 相机前的车牌（null 表示没有）
     */
    public void setPlateInView(String plate) {
        this.plate = plate;
    }

    public void recognize() {
        if (listener != null) {
            listener.onRecognized(previewing && plate != null ? plate : "0");
        }
    }

    public void onStart() {
        previewing = true;
        invalidate();
    }

    public void onStop() {
        previewing = false;
        invalidate();
    }

    public void onDestroy() {
        onStop();
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(previewing ? Color.DKGRAY : Color.BLACK);
    }
}
