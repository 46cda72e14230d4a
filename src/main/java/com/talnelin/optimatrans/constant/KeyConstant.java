/*
 * Gathers the keys under which values are stored and passed around. The fixed keys are plain
 * static strings. The four getters build per-user keys by appending the cached user name to a
 * fixed prefix, so each user's entries stay separate.
 */
package com.talnelin.optimatrans.constant;

import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.MyUtils;

/**
 * 键值对的key值
 */
public class KeyConstant {
    public static String ENV = "environment";
    public static String MOBILE = "mobile";
    public static String VERIFYCODE = "verify_code";

    //更新检测
    public static String APK_VERSION = "apk_version";
    public static String PLATE_NUMBER = "plate_number";
    public static String TRANS_NUMBER = "trans_number";
    public static String WAYBILL_NUMBER = "waybill_number";

    //是否需要修改密码
    public static String PWD_MODE = "pwd_mode";

    public static String WAYBILL_LIST_REFRESH = "WAYBILL_LIST_REFRESH";

    //缓存车牌号和手机号
    public static String getPlateMobileKey() {
        // Reads the user name from the cache on every call, so the key follows whatever name is
        // cached at that moment: for example, a cached name abc gives PLATEabc.
        return "PLATE" + MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }

    public static String getManualStartCarTipKey() {
        return "start_car_tip" + MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }

    //是否初始化密码
    public static String getIsInitPwdKey() {
        // Same pattern with a different prefix; the name abc gives init_pwdabc, which is distinct
        // from ValueConstant.INIT_PWD even though the prefix matches.
        return "init_pwd" + MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }

    public static String getIsJumpInitPwd() {
        return "jump_pwd" + MyUtils.getAChache().getAsString(UniqueKey.APP_USER_NAME.toString());
    }

    public static String TO_TAB = "to_tab";
}
