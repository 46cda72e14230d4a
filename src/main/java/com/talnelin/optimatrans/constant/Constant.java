/*
 * Holds app-wide constants plus a per-instance table that turns server result codes into the
 * messages shown to the user. Each new Constant builds its own table, and getResult looks codes up
 * in it.
 */
package com.talnelin.optimatrans.constant;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量定义
 */
public class Constant {

    public static final String PACKAGE_URL_SCHEME = "package:";
    public static final String ACTION_CANCEL_EXCEPTION_EXIT = "ACTION_CANCEL_EXCEPTION_EXIT";

    private Map<String, String> code;

    public static final int SCREEN_BRIGHT_DEFAULT = 150;

    public Constant() {
        // Keys are result codes as strings, so callers must pass "1000", not the number 1000.
        // Several codes share the same message text.
        code = new HashMap<>();
        code.put("1000", "成功");
        code.put("1001", "服务器开小差了，请稍后再试");
        code.put("1002", "登录错误");
        code.put("1003", "REPEAT_TIC");
        code.put("1004", "服务器开小差了，请稍后再试");
        code.put("1005", "刷新数据");
        code.put("1008", "未获取到运单信息");
        code.put("1100", "密码输入错误，请重新输入");
        code.put("1101", "您的账号登录已过期，请重新登录");
        code.put("1102", "该手机号未登记");
        code.put("1103", "您的账号登录已失效，请重新登录");
        code.put("1202", "重置密码错误");
        code.put("1203", "用户信息更新失败");
        code.put("1300", "司机不存在");
        code.put("1301", "Group status输入的不是1或者2");
        code.put("1302", "运单不存在");
        code.put("1303", "运单状态无效");
        code.put("1304", "服务器开小差了，请稍后再试");
        code.put("1305", "运单被他人修改，无法修改当前运单");
        code.put("1306", "运单状态改变失败");
        code.put("1307", "运单没有经停点");
        code.put("1308", "运单已完成，异常上报失败");
        code.put("1401", "转运中心不存在");
        code.put("1501", "车辆扫码失败");
        code.put("1601", "未找到对应的车辆信息");
        code.put("1701", "qr_code 没有被关联");
    }

    public String getResult(String key) {
        // Looks the key up twice. A missing key, a null key or a code mapped to an empty string
        // all yield the generic fallback text: for example "9999" returns the fallback, while
        // "1302" returns its mapped message.
        return TextUtils.isEmpty(code.get(key)) ? "未知错误" : code.get(key);
    }

    public static final int COUNTER = 120;

}
