/*
 * Holds a response envelope whose data object carries a list of fence id strings. The ids stay
 * strings even though the sample shows only digits, so comparisons are text comparisons.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class FenceIdsBean {

    /**
     * code : 000000
     * errmsg : 操作成功
     * data : {"fence_ids":["59392269","59392270","59392271","59392367","59392382","59392394","59392550","59392551","59392571","59392572","59392573","59392574","59392575","59392576","59392577","59392578","59392579","59392580","59392581","59392582","59392583","59392584"]}
     */

    public String code;
    public String errmsg;
    public Data data;


    public static class Data {
        public List<String> fence_ids;

    }
}
