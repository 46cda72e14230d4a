/*
 * Validates input formats with anchored regular expressions; every check returns false for null or
 * empty input before the regex runs.
 */
package com.talnelin.optimatrans.util;

import android.text.TextUtils;

/**
 * 输入格式校验
 */
public class ClassPathResource {

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        return matches(mobile, "^1\\d{10}$");
    }

    /**
     * 车牌号：省份简称 + 字母 + 5位(普通)或6位(新能源)字母数字
     */
    public static boolean isVehicleNumber(String plate) {
        // One province character, one letter, then 5 alphanumerics makes 7 characters; 6 makes 8.
        return matches(plate, "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Za-z][A-Za-z0-9]{5,6}$");
    }

    /**
     * 运单号：6~20位字母数字
     */
    public static boolean isWaybillNO(String waybillNo) {
        return matches(waybillNo, "^[A-Za-z0-9]{6,20}$");
    }

    /**
     * 车签号：8位数字，扫码内容可带2位前缀
     */
    public static boolean isCQNO(String cqNo) {
        // The optional 2-character prefix lets both 8- and 10-character codes pass; a 9-character
        // code fails either way.
        return matches(cqNo, "^([A-Za-z0-9]{2})?\\d{8}$");
    }

    /**
     * 姓名：汉字
     */
    public static boolean isName(String name) {
        // Basic CJK range only, so spaces or a middle dot fail.
        return matches(name, "^[\\u4e00-\\u9fa5]+$");
    }

    /**
     * 密码：6~16位数字或大小写字母
     */
    public static boolean isPassword(String pwd) {
        return matches(pwd, "^[A-Za-z0-9]{6,16}$");
    }

    private static boolean matches(String s, String regex) {
        // The isEmpty guard keeps null from reaching String.matches, which would throw.
        return !TextUtils.isEmpty(s) && s.matches(regex);
    }
}
