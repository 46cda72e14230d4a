// Stand-in for the Baidu map SDK's map view: a grey map area with its markers drawn as dots
// (web mercator around the map status centre); a tap near a dot goes to the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This method is empty in the stub; the SDK's map view needs these lifecycle calls to pause
     * and resume its rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
    }

    // 经纬度在视图中的位置
    private float[] toScreen(double lat, double lng) {
        double scale = 256 * density * Math.pow(2, map.status.zoom) / 360;
        double x = (lng - map.status.target.longitude) * scale;
        double y = Math.toDegrees(mercator(map.status.target.latitude) - mercator(lat)) * scale;
        return new float[]{(float) (getWidth() / 2 + x), (float) (getHeight() / 2 + y)};
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE5, 0xE5, 0xE5));
        paint.setColor(Color.rgb(0xE8, 0x3E, 0x3E));
        // This stub draws each marker as a plain dot, not with its icon as the SDK does.
        for (Marker marker : map.markers) {
            float[] p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude);
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            for (Marker marker : map.markers) {
                float[] p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude);
                if (Math.hypot(p[0] - event.getX(), p[1] - event.getY()) <= 24 * density
                        && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
                    break;
                }
            }
        }
        return true;
    }
}
