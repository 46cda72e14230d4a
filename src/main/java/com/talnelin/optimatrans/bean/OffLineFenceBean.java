/*
 * Holds a response that lists fences for one trans_number, where each fence carries its center,
 * radius, name, location type and precision. The center sample packs several comma-separated parts
 * into one string, so callers split it before use. Radius and precision appear as numbers in the
 * sample but are declared as String here.
 */
package com.talnelin.optimatrans.bean;

import java.util.List;

public class OffLineFenceBean {
    /**
     * code : 000000
     * errmsg : 操作成功
     * data : {"trans_number":"83665634SC","fences":[{"center":"116.98805,36.957,37","radius":1000,"fence_name":"92m33f03","loacation_type":"0","precision":365},{"center":"116.94743,39.602,18","radius":1000,"fence_name":"92m33f02","loacation_type":"1","precision":1000}]}
     */

    public String code;
    public String errmsg;
    public Data data;


    public static class Data {
        public String trans_number;
        public List<OffLineFence> fences;

        public static class OffLineFence {
            /**
             * center : 116.98805,36.957,37
             * radius : 1000
             * fence_name : 92m33f03
             * loacation_type : 0
             * precision : 365
             */

            public String center;
            public String radius;
            public String fence_name;
            public String loacation_type;
            public String precision;

        }
    }
}
