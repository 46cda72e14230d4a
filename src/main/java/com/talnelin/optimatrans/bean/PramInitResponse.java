/*
 * Holds a startup settings response whose data carries intervals, sizes, speed figures, lock flags
 * and group keys, each declared as a String. The sample in the Data comment shows numbers and
 * true/false values, so each consumer must parse its own field and handle a value that is missing
 * or not numeric.
 */
package com.talnelin.optimatrans.bean;

public class PramInitResponse {

    /**
     * code : 000000
     * errmsg : 操作成功
     */

    public Data data;
    public String code;
    public String errmsg;

    public static class Data {
        /**
         * collect_interval : 60
         * pack_interval : 2
         * msg_expired_time : 86400
         * compression_ratio : 0.5
         * page_size : 20
         * draft_check_interval : 5
         * fence_status_lock : true
         * fence_flow_lock : true
         * report_off_speed_gather_number : 6
         * report_speed_2000 : 50
         * report_speed_2100 : 50
         * report_speed_2800 : 2
         * speed_collect_interval : 20
         * navi_lock : true
         */

        public String collect_interval;
        public String pack_interval;
        public String msg_expired_time;
        /**
         * The sample value is a fraction, so this must be parsed as a decimal, not an integer.
         */
        public String compression_ratio;
        public String page_size;
        public String draft_check_interval;
        public String qq_group_android_key;
        public String qq_group_ios_key;
        public String qq_group_num;
        /**
         * The lock flags are strings such as true in the sample, so compare or parse them as text
         * rather than using them as booleans directly.
         */
        public String fence_status_lock;
        public String fence_flow_lock;
        public String comments_url;
        public String report_off_speed_gather_number;
        public String report_speed_2000;
        public String report_speed_2100;
        public String report_speed_2800;
        public String speed_collect_interval;
        public String navi_lock;
        public String average_speed; /*平均车速*/
        public String photo_size; /*上传图片尺寸*/
        public String qq_group_android_key_bc;/*班车安卓群key*/
        public String qq_group_num_bc;/*班车系统群*/

    }
}
