/*
 * LitePal record of one speed sample: the speed as text and the sample time as a long count of
 * milliseconds.
 */
package com.talnelin.optimatrans.bean;

import org.litepal.crud.DataSupport;

/**
 * 速度采集记录，关于页面长按查看
 */
public class SpeedTestBean extends DataSupport {
    //速度
    private String speed;
    //采集时间(毫秒)
    private long time;

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
