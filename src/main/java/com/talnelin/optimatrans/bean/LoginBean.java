/*
 * Holds a login response whose data carries the account's profile fields and a token. Every value
 * is a string, including flags such as is_first_login, so callers must compare them as text.
 */
package com.talnelin.optimatrans.bean;

public class LoginBean {
    /**
     * code : 000000
     * errmsg : 操作成功
     */

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        /**
         * org_type : 90
         * is_first_login : 0
         * jpush_alias :
         * old_driver :
         */

        public String fullname;
        public String token;
        public String org_id;
        public String org_name;
        public String mobile;
        public String org_type;
        public String is_first_login;
        public String jpush_alias;
        public String photo_url;
        // 是否是老驾客（php用的字段）
        public String old_driver;
    }
}
