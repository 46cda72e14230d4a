/*
 * Server environments; each name, lowercased, prefixes the keys HttpConstant looks up.
 */
package com.talnelin.optimatrans.logic;

/**
 * 服务器环境
 */
public enum HttpType {
    TEST2, UAT, RLS
}
