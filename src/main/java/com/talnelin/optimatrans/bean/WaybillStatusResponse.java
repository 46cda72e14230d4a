/*
 * Holds a status response for one waybill whose data carries its status, org details, plate, type
 * and two counts as strings.
 */
package com.talnelin.optimatrans.bean;

public class WaybillStatusResponse {
    /**
     * code : 000000
     * errmsg : OK
     * data : {"tp_status":"started","org_id":"1234","org_name":"1234","org_type":"1234","trans_number":"ACKI241H","plate":"1234","count":"1234","relay_arrivaled_count":"1234","trans_type":"1234"}
     */

    public String code;
    public String errmsg;
    public Data data;


    public static class Data {
        /**
         * tp_status : started
         * org_id : 1234
         * org_name : 1234
         * org_type : 1234
         * trans_number : ACKI241H
         * plate : 1234
         * count : 1234
         * relay_arrivaled_count : 1234
         * trans_type : 1234
         */

        public String tp_status;
        public String org_id;
        public String org_name;
        public String org_type;
        public String trans_number;
        public String plate;
        /**
         * The total count and the arrived count are both strings. Parse both before comparing
         * them, because nothing here guarantees the arrived count stays at or below the total, or
         * that either value is numeric.
         */
        public String count; //中转总个数
        public String relay_arrivaled_count; //到达中转个数
        public String trans_type;
    }
}
