/*
 * Holds a remarks response for one waybill whose data carries several property strings and four
 * lists of entries. Each entry is a content string with a time string, and QFNumber entries also
 * carry a location. Every value is text, so any check against expected choices is a string
 * comparison.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class WayBillRemarkResponse {
    /**
     * code : 000000
     * errmsg : aaa
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        /**
         * trans_property : A/AB/ABC
         * is_link : Y/N
         * vehicle_type : 2.5货车、9.6货车、平板车、箱车、集装箱车
         * link_transport : 铁路/航空
         */

        public String trans_property;
        public String is_link;
        public String guache_plate;
        public String vehicle_type;
        public String link_transport;
        /**
         * None of the four lists has an initializer, so each stays null when the payload omits it,
         * and callers must check before iterating.
         */
        public List<CQNumber> cq_numbers;
        public List<QFNumber> qf_numbers;
        public List<Note> notes;
        public List<LineName> line_name;

        /**
         * CQNumber, Note and LineName declare the same two fields but are separate classes, so a
         * change to one does not reach the others.
         */
        public static class CQNumber {
            /**
             * content : 3333
             * time : 2020-11-03 10:35:09
             */

            public String content;
            public String time;

        }

        public static class QFNumber {
            /**
             * content : 小程序反馈
             * time : 2020-11-03 10:35:09
             */

            public String content;
            public String time;
            public String location;

        }

        public static class Note {
            /**
             * content : 小程序反馈
             * time : 2020-11-03 10:35:09
             */

            public String content;
            public String time;

        }

        public static class LineName {
            /**
             * content : 虎门班车广州
             * time : 2020-11-03 10:35:09
             */

            public String content;
            public String time;

        }
    }
}
