/*
 * Holds a response envelope with a code, an error message and a data object that carries one
 * photo_url string.
 */
package com.talnelin.optimatrans.bean;

public class AccountResponse {
    /**
     * code : 000000
     * errmsg :
     * data : {"photo_url":""}
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        public String photo_url;
    }
}
