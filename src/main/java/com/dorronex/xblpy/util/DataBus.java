/*
 * Loads the native DataBus library at class load and exposes one native method returning a string.
 */
package com.dorronex.xblpy.util;

/**
 * 获取密钥工具类
 *
 */
public class DataBus {

    static {
        System.loadLibrary("DataBus");
    }

    public native static String getTcSecretJson();
}
