/*
 * Image view that hands zoom, pan and tap handling to a PhotoViewAttacher and refits the image
 * whenever the drawable or the view size changes. The scale type is pinned to MATRIX because the
 * attacher sets the image matrix itself.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;

/**
 * 可缩放的图片：双击或双指缩放，放大后可拖动，单击回调点击位置
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /**
     * 图片总是居中适配后再按手势缩放，所以只用MATRIX
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The attacher field is null for any call made before the constructor assigns it, so such
        // a call only sets the drawable.
        if (attacher != null) {
            attacher.reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.reset();
    }
}
