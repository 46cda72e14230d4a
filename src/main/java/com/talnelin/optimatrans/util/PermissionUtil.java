/*
 * Checks a permission-request result array and returns true only when it is non-empty and every
 * entry is granted.
 */
package com.talnelin.optimatrans.util;

import android.content.pm.PackageManager;

/**
 * 权限申请结果校验
 */
public class PermissionUtil {

    /**
     * 所有权限都已授予时返回true
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            // An empty array, which the system delivers when the request is interrupted, counts as
            // denied.
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
