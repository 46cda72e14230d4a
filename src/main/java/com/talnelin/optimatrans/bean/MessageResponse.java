package com.talnelin.optimatrans.bean;

import java.util.List;

/**
 * Message list; unlike the other fields, id parses to int and showTitle to boolean.
 */
public class MessageResponse {

    /**
     * code : 000000
     * errmsg : OK
     * data : [{"id":"1","title":"华南直属公司","content":"开化县转运中心：被认定拍照有误(0711广场)","datetime":"11-17 09:44","trans_number":"4707539SC","type":"1","time_title":"今天","showTitle":true,"isRead":"no"}]
     */

    public String code;
    public String errmsg;
    public List<Item> data;

    public static class Item {
        /**
         * id : 1
         * title : 华南直属公司
         * content : 开化县转运中心：被认定拍照有误(0711广场)
         * datetime : 11-17 09:44
         * trans_number : 4707539SC
         * type : 1
         * time_title : 今天
         * showTitle : true
         * isRead : no
         */

        public int id;
        public String title;
        public String content;
        public String datetime;
        public String trans_number;
        public String type;
        public String time_title;
        /**
         * Sample shows true; decides whether the time_title group header is drawn.
         */
        public boolean showTitle;
        /**
         * Read state arrives as text such as "no", not as a boolean.
         */
        public String isRead;
    }
}
