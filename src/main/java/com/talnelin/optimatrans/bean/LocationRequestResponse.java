/*
 * Holds a response envelope whose data carries location_name as one string. Both samples show
 * several names joined by commas, so callers must split the string to get separate names.
 */
package com.talnelin.optimatrans.bean;

public class LocationRequestResponse {

    /**
     * code : 000000
     * errmsg : 操作成功
     * data : {"location_name":"0512兴华网点,1234"}
     */

    public String code;
    public String errmsg;
    public Data data;


    public static class Data {
        /**
         * location_name : 双流网点1,双流网点2
         */

        public String location_name;
    }


}
