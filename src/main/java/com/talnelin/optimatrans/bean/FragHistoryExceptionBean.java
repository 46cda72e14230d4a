/*
 * Holds a history response whose data carries a list of Item records alongside a separate count
 * string.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class FragHistoryExceptionBean {

    /**
     * code : 000000
     * errmsg : 操作成功
     * data : {"dlr_obj":[{"fk_trans_number":"","content":"","input_type":"","plate":"","report_type":"","photo_urls":"","s_address":"","start_time":"","e_address":"","end_time":""}],"dlr_obj_count":""}
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        /**
         * dlr_obj : [{"fk_trans_number":"","content":"","input_type":"","plate":"","report_type":"","photo_urls":"","s_address":"","start_time":"","e_address":"","end_time":""}]
         * dlr_obj_count :
         */

        public String dlr_obj_count;
        /**
         * The count arrives as its own string and nothing ties it to dlr_obj.size(), so code that
         * shows a total must choose which one to trust.
         */
        public List<Item> dlr_obj;
    }

    public static class Item {
        /**
         * fk_trans_number :
         * content :
         * input_type :
         * plate :
         * report_type :
         * photo_urls :
         * s_address :
         * start_time :
         * e_address :
         * end_time :
         */

        public String fk_trans_number;
        public String content;
        public String plate;
        public String report_type;
        /**
         * photo_urls is one string, not a list, so splitting it into separate links happens where
         * it is used.
         */
        public String photo_urls;
        public String s_address;
        /**
         * Both times are raw strings, so ordering or formatting them needs parsing first.
         */
        public String start_time;
        public String e_address;
        public String end_time;
    }
}
