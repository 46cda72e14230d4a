/*
 * Holds a response whose data is a list of events, each with content, times, an event type, a
 * note, an operator, an address, photo links and a report type, all as strings.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class WaybillEventResponse {

    /**
     * code : 000000
     * errmsg : 操作成功
     */

    public String code;
    public String errmsg;
    public List<Data> data;


    public static class Data {
        /**
         * content : W4
         * event_time : 2019-10-18
         * event_type : WAITING_SEND_BRANCH_DRIVER_SWITCH
         * note :
         * operator :
         * start_time :
         * end_time :
         * duration_time :
         * report_type :
         */

        public String content;
        public String event_time;
        public String event_type;
        public String photo_urls;
        public String note;
        public String operator;
        public String address;
        public String start_time;
        public String end_time;
        /**
         * The duration is a string like the times, so any arithmetic needs parsing first.
         */
        public String duration_time;
        public String report_type;
    }
}
