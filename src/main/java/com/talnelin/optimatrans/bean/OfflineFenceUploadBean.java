/*
 * LitePal record of one geofence event kept while offline so it can be sent later. It keeps the
 * fence id and name, the in/out action, the trigger time and type, and two positions: where the
 * device was when the event fired and the point before it. All values are Strings, so coordinates
 * and times keep whatever text format the writer gives them. The accessors only copy fields.
 */
package com.talnelin.optimatrans.bean;

import org.litepal.crud.DataSupport;

/**
 * 离线围栏触发记录，网络恢复后补传
 */
public class OfflineFenceUploadBean extends DataSupport {
    //围栏id
    private String fenceId;
    //围栏名称
    private String fenceName;
    //进出动作
    private String fenceType;
    //触发时间
    private String fenceTime;
    //触发类型
    private String comtType;
    //触发时纬度
    private String currentLat;
    //触发时经度
    private String currentLon;
    //上一点纬度
    private String preLat;
    //上一点经度
    private String preLon;

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getFenceType() {
        return fenceType;
    }

    public void setFenceType(String fenceType) {
        this.fenceType = fenceType;
    }

    public String getFenceTime() {
        return fenceTime;
    }

    public void setFenceTime(String fenceTime) {
        this.fenceTime = fenceTime;
    }

    public String getComtType() {
        return comtType;
    }

    public void setComtType(String comtType) {
        this.comtType = comtType;
    }

    public String getCurrentLat() {
        return currentLat;
    }

    public void setCurrentLat(String currentLat) {
        this.currentLat = currentLat;
    }

    public String getCurrentLon() {
        return currentLon;
    }

    public void setCurrentLon(String currentLon) {
        this.currentLon = currentLon;
    }

    public String getPreLat() {
        return preLat;
    }

    public void setPreLat(String preLat) {
        this.preLat = preLat;
    }

    public String getPreLon() {
        return preLon;
    }

    public void setPreLon(String preLon) {
        this.preLon = preLon;
    }
}
