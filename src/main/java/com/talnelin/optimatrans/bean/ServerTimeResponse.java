/*
 * Holds a response whose data is the server time as one date-time string with a zone offset, as in
 * the sample.
 */
package com.talnelin.optimatrans.bean;

public class ServerTimeResponse {
    /**
     * code : 000000
     * errmsg :
     * data : 2019-10-11T01:32:19+08:00
     */

    public String code;
    public String errmsg;
    public String data;

}
