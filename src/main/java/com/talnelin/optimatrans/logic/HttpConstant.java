/*
 * Holds the selected server environment and a lazily created singleton that loads server addresses
 * from a bundled properties file. Keys are the lowercased environment name plus ".app" or ".log",
 * e.g. rls.app for RLS. setMODE changes the static MODE for all later lookups and saves the name
 * in the cache, and getMODE prefers that cached name.
 */
package com.talnelin.optimatrans.logic;

import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.util.MyUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址与环境；地址读自随应用发布的 server.properties
 */
public class HttpConstant {
    public static HttpType MODE = HttpType.RLS;
    private static HttpConstant instance;
    private final Properties addr = new Properties();

    private HttpConstant() {
        // A load failure is printed and leaves the properties empty, so every lookup returns null.
        try (InputStream in = HttpConstant.class.getResourceAsStream("/server.properties")) {
            addr.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized HttpConstant getInstance() {
        if (instance == null) {
            instance = new HttpConstant();
        }
        return instance;
    }

    public String getAppSvrAddr() {
        return addr.getProperty(MODE.name().toLowerCase() + ".app");
    }

    public String getLogSvrAddr() {
        return addr.getProperty(MODE.name().toLowerCase() + ".log");
    }

    public String getMODE() {
        String mode = MyUtils.getAChache().getAsString(KeyConstant.ENV);
        return mode == null ? MODE.name() : mode;
    }

    /**
     * 切换环境，保存所选环境名
     */
    public void setMODE(String mode) {
        MODE = HttpType.valueOf(mode);
        MyUtils.getAChache().put(KeyConstant.ENV, mode);
    }
}
