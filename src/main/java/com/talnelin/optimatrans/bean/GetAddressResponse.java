/*
 * Holds a response envelope whose data object carries a single address string returned by the
 * server.
 */
package com.talnelin.optimatrans.bean;

public class GetAddressResponse {
    /**
     * code : 000000
     * errmsg :
     * data : {"address":""}
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        public String address;
    }
}
