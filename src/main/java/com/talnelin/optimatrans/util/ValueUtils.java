/*
 * Returns true only when the cached value under UniqueKey.ORG_TYPE equals "A". A missing entry
 * gives false, because the literal is the receiver of equals.
 */
package com.talnelin.optimatrans.util;

import com.talnelin.optimatrans.logic.UniqueKey;

/**
 * 缓存值判断
 */
public class ValueUtils {

    /**
     * 当前账号是否A类组织
     */
    public static boolean isOrgTypeA() {
        return "A".equals(MyUtils.getAChache().getAsString(UniqueKey.ORG_TYPE.toString()));
    }
}
