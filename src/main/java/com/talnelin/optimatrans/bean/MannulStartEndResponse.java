/*
 * Server response for the manual departure and arrival screen. It holds a code and a message, plus
 * a data block with the waybill status and two time-and-address entries, one for departure and one
 * for arrival. Both entries share the Item shape, so the same reader code can handle either.
 */
package com.talnelin.optimatrans.bean;

/**
 * 手动到发车页面数据：运单状态与已记录的发车、到车信息
 */
public class MannulStartEndResponse {

    public String code;
    public String errmsg;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 300 待发车，500 待到车
         */
        public String trans_status;
        public Item departure_info;
        public Item arrival_info;

        public String getTrans_status() {
            return trans_status;
        }

        public Item getDeparture_info() {
            return departure_info;
        }

        public Item getArrival_info() {
            return arrival_info;
        }
    }

    public static class Item {
        public String time;
        public String address;

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }
}
