/*
 * Holds one reported event as a LitePal model. Extending DataSupport lets the library store these
 * private fields as a table row, while the getters and setters give the rest of the app plain
 * access. The event records a start point and an end point, each with longitude and latitude
 * strings, an address and a long time value. It also records the text, the type tags, an
 * attachment list and the reporting account.
 */
package com.talnelin.optimatrans.bean;

import org.litepal.crud.DataSupport;

/**
 * {
 * "trans_number" = "4f4f";
 * "content" = test;
 * "input_type" = "1,2";
 * "switch_type" = "jj,js";
 * "uuid" = asdf;
 * "report_type" = 16;
 * "s_lon" = "1.2";
 * "s_lat" = "2.4";
 * "s_address" = test;
 * "e_lon" = "1.22";
 * "e_lat" = "2.45";
 * "e_address" = test2;
 * "start_time" = 16554;
 * "end_time" = 163664;
 * }
 * <p>
 */
public class ExceptionBean extends DataSupport {
    /**
     * Field names match the keys in the class comment's sample and also name the stored columns,
     * so renaming one breaks both matches.
     */
    private String trans_number;
    //上报内容
    private String content;
    //车牌号
    private String plate;
    //输入类id,高德id
    private String input_type;
    //6位状态(接干线、发干线、接支线、发支线、到广州、等待发支线)
    private String switch_type;
    //UUID
    private String uuid;
    //上报类型
    private String report_type;
    //附件Url,逗号隔开
    private String urls;
    //开始定位经度
    private String s_lon;
    //开始定位纬度
    private String s_lat;
    //开始定位地址
    private String  s_address;
    //开始定位时间
    private long start_time;
    //结束定位经度
    private String  e_lon;
    //结束定位纬度
    private String  e_lat;
    //结束定位地址
    private String e_address;
    //结束定位时间
    private long end_time;

    //司机账号
    private String username;

    /**
     * LitePal treats a field named id as the row id, so do not rename it. It reads 0 on an object
     * that has not been stored.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrans_number() {
        return trans_number;
    }

    public void setTrans_number(String trans_number) {
        this.trans_number = trans_number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getSwitch_type() {
        return switch_type;
    }

    public void setSwitch_type(String switch_type) {
        this.switch_type = switch_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getS_lon() {
        return s_lon;
    }

    /**
     * Coordinates stay as strings, so conversion to numbers happens where they are used, and a
     * malformed value is not rejected here.
     */
    public void setS_lon(String s_lon) {
        this.s_lon = s_lon;
    }

    public String getS_lat() {
        return s_lat;
    }

    public void setS_lat(String s_lat) {
        this.s_lat = s_lat;
    }

    public String getS_address() {
        return s_address;
    }

    public void setS_address(String s_address) {
        this.s_address = s_address;
    }

    /**
     * Times are long values, while the sample shows small whole numbers, so the unit is not fixed
     * by this class and callers must agree on it. An unset time reads as 0, so a stored row can
     * show 0 for an end that was never recorded.
     */
    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getE_lon() {
        return e_lon;
    }

    public void setE_lon(String e_lon) {
        this.e_lon = e_lon;
    }

    public String getE_lat() {
        return e_lat;
    }

    public void setE_lat(String e_lat) {
        this.e_lat = e_lat;
    }

    public String getE_address() {
        return e_address;
    }

    public void setE_address(String e_address) {
        this.e_address = e_address;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
