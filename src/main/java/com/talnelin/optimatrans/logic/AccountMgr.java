/*
 * Reads values of the current account as strings from the app's ACache, keyed by each UniqueKey's
 * toString().
 */
package com.talnelin.optimatrans.logic;

import android.content.Context;

import com.talnelin.optimatrans.util.ACache;

/**
 * 当前账号缓存的读取
 */
public class AccountMgr {
    private final ACache cache;

    public AccountMgr(Context context) {
        cache = ACache.get(context);
    }

    public String getVal(UniqueKey key) {
        return cache.getAsString(key.toString());
    }
}
