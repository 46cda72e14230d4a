/*
 * Defines values that pair with the keys in KeyConstant, such as password-flow modes and tab
 * targets, plus the file path built for an app package of a given version.
 */
package com.talnelin.optimatrans.constant;

import android.os.Environment;

import com.talnelin.optimatrans.util.BaseAppHelper;

import java.io.File;

/**
 * 与键值对key对应的value
 */
public class ValueConstant {
    public static final String REGISTER_PWD = "register_pwd";
    public static final String INIT_PWD = "init_pwd";
    public static final String INIT_PWD_MYACCOUNT = "init_pwd_myaccount";
    public static final String FORGET_PWD = "forget_pwd";

    public static final int TIME_COUNTER_TIMES = 60;//验证码倒计时的总时间

    public static final String HOME_PAGE = "HOME_PAGE";
    public static final String TAB_MSG = "TAB_MSG";

    public static final String WayBillDetail_A = "WayBillDetail_A";

    public static final String getApkPath(String apk_version) {
        try {
            // Builds <external files dir>/apk/optimatrans_driver_<version>; version 2.1 ends in
            // optimatrans_driver_2.1. Any exception, including getExternalFilesDir returning null,
            // falls back to the root of external storage, which is a directory rather than a file
            // path.
            return BaseAppHelper.getActivity().getExternalFilesDir("apk").getAbsolutePath() +
                    File.separator + "optimatrans_driver_" + apk_version;
        } catch (Exception e) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }
}
