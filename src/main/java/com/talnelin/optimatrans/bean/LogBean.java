/*
 * LitePal record for one behaviour log entry; extending DataSupport lets instances be saved,
 * queried and deleted as rows of a local table. Every field is a String, including the time,
 * coordinates and version, so values are stored exactly as the caller formats them. Nothing here
 * parses them, and the getters and setters only copy values in and out.
 */
package com.talnelin.optimatrans.bean;

import org.litepal.crud.DataSupport;

/**
 * 本地行为日志，定时汇总上报到日志服务器
 */
public class LogBean extends DataSupport {
    //记录时间
    private String create_time;
    //设备号
    private String device_id;
    //机型
    private String device_model;
    //司机账号
    private String mobile;
    //经度
    private String lon;
    //纬度
    private String lat;
    //日志类型
    private String log_type;
    //运单号
    private String trans_number;
    //版本号
    private String app_ver;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLog_type() {
        return log_type;
    }

    public void setLog_type(String log_type) {
        this.log_type = log_type;
    }

    public String getTrans_number() {
        return trans_number;
    }

    public void setTrans_number(String trans_number) {
        this.trans_number = trans_number;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }
}
