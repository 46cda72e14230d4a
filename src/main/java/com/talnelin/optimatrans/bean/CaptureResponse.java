/*
 * Holds a response envelope whose data object carries a single plate string returned by the
 * server.
 */
package com.talnelin.optimatrans.bean;

public class CaptureResponse {
    /**
     * code : 000000
     * errmsg :
     * data : {"plate":""}
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        public String plate;
    }
}
