/*
 * Builds grid items as maps keyed for a SimpleAdapter and checks whether the GPS provider is on.
 */
package com.talnelin.optimatrans.util;

import android.content.Context;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 宫格数据与定位开关
 */
public class MapUtil {

    /**
     * 宫格项，对应SimpleAdapter的 itemImage、itemText
     */
    public static Map<String, Object> createMap(String text, int imageRes) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("itemImage", imageRes);
        map.put("itemText", text);
        return map;
    }

    /**
     * GPS是否打开
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the satellite provider counts, so a network location provider that is on still
        // gives false here.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
