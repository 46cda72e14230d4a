/*
 * Holds a response envelope with code and errmsg, whose data object declares no fields.
 */
package com.talnelin.optimatrans.bean;

public class SimpleResponse {
    /**
     * code : 000000
     * errmsg :
     * data : {}
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
    }
}
