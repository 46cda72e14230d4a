/*
 * LitePal record pairing a debug log message with its time, both stored as Strings in a local
 * table.
 */
package com.talnelin.optimatrans.bean;

import org.litepal.crud.DataSupport;

/**
 * 本地调试日志，关于页面长按标题查看
 */
public class NativeLog extends DataSupport {
    //内容
    private String log;
    //时间
    private String time;

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
