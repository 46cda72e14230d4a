/*
 * Holds a response whose data is a timestamp kept as a string.
 */
package com.talnelin.optimatrans.bean;

public class TimestampResponse {
    /**
     * code : 000000
     * errmsg :
     * data : 1571032674
     */

    public String code;
    public String errmsg;
    public String data;
}
