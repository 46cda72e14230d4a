/*
 * Holds a response whose data is a list of time slots, each an id string and a range string
 * written as a start and end time.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class TimeSpanResponse {
    /**
     * time_id : 1234559
     * time_range : 13:30-15:00
     */
    public String code;
    public String errmsg;
    public List<Item> data;

    public static class Item {
        public String time_id;
        public String time_range;
    }
}
