/*
 * LitePal record for one stored message; as a DataSupport subclass it maps to a local table with
 * one column per field. LitePal treats a field named id as the table's generated key. The read
 * state is kept as a String flag rather than a boolean, and the time is a long count of seconds.
 * userName can be set but has no getter here.
 */
package com.talnelin.optimatrans.bean;

import org.litepal.crud.DataSupport;

/**
 * 本地消息
 */
public class MsgBean extends DataSupport {
    //消息id
    private int id;
    //标题
    private String title;
    //内容
    private String content;
    //是否已读(0未读 1已读)
    private String isRead;
    //消息类型
    private String type;
    //运单号
    private String waybillNo;
    //所属账号
    private String userName;
    //接收时间(秒)
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
