/*
 * Holds a response whose data is a list of Item records, each describing a route by its start, end
 * and relay locations, plus expected, actual and approach times and a status. Every value is kept
 * as a string, and the field comments give sample values.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class FragListResponse {

    public String code;
    public String errmsg;
    public List<Item> data;

    public static class Item {

        /**
         * Relay names and addresses come as two parallel lists, and nothing here keeps their sizes
         * equal, so code that pairs them by index must check both.
         */
        public List<String> relay_location_name;
        public List<String> relay_location_address;
        /**
         * 广东省白云机场
         */

        public String end_location_name;
        /**
         * 广东省白云机场
         */

        public String end_location_address;
        /**
         * 广东省东莞石龙转运中心
         */

        public String start_location_name;
        /**
         * 广东省东莞石龙转运中心
         */

        public String start_location_address;
        /**
         * 摆渡头班车
         */

        public String trans_type;
        /**
         * 2021-04-07 14:08:00
         */

        public String actual_end_time;
        /**
         * 2021-03-28 14:08:00
         */

        public String actual_start_time;
        /**
         * 2021-04-07 14:08:00
         */

        public String expected_end_time;
        /**
         * 2021-03-28 14:08:00
         */

        public String expected_start_time;
        /**
         * 2021-04-07 14:08:00
         */

        public String approach_time_end;
        /**
         * 2021-03-28 14:08:00
         */

        public String approach_time_start;
        /**
         * 2020-11-23 06:15:48
         */

        public String sent_time;
        /**
         * 512,1234,1234,abc
         */

        public String cq_number;
        /**
         * YB000001SCTH
         */

        public String trans_number;
        /**
         * 未到派车时间
         */

        public String tp_status;

        /**
         * Like every other field here, plate is a plain string with no validation, and it is null
         * when the payload omits it.
         */
        public String plate;
    }
}
