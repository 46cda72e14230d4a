// Stand-in for the Baidu map SDK's map: keeps its markers and status, MapView draws them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    MapStatus status = new MapStatus.Builder().build();
    OnMarkerClickListener markerClickListener;
    private int mapType = MAP_TYPE_NORMAL;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * This stub only stores the type and draws the same grey area for every type, while the SDK
     * switches its map tiles.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.build();
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
