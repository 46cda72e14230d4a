package com.talnelin.optimatrans.bean;

/**
 * Variant where data is a plain string, which may be empty.
 */
public class SimpleResponse2 {
    /**
     * code : 000000
     * errmsg : OK
     * data :
     */

    public String code;
    public String errmsg;
    public String data;

}
