/*
 * Reaches classes this library does not link against, using only reflection and the class and
 * method names held in SdkConst. Logging calls and three boolean flags go to the class named by
 * CLASS_LOGUTIL_SERVICE. File writes go to the class named by CLASS_NORVOMEX_SERVICE. Each call
 * looks the class up again and keeps no state. Every failure is only printed as a stack trace, so
 * a missing class or member makes log and the writes do nothing and makes the flag getters return
 * false.
 */
package com.norvomex.main.basiclibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class BasicService {
    /**
     * Chooses the target method by logType and invokes it with a null receiver, so the i, d, w or
     * e method it finds must be static and take exactly (String, String). A null logType throws
     * inside the try, and that exception is only printed.
     */
    public static void log(LogType logType, String tag, String msg){
        try {
            Class<?> clzReflec = Class.forName(SdkConst.CLASS_LOGUTIL_SERVICE);
            switch (logType) {
                case i:
                    Method ilogMethod = clzReflec.getMethod(SdkConst.ilogMethod,String.class,String.class);
                    ilogMethod.invoke(null,tag,msg);
                    break;
                case d:
                    Method dlogMethod = clzReflec.getMethod(SdkConst.dlogMethod,String.class,String.class);
                    dlogMethod.invoke(null,tag,msg);
                    break;
                case w:
                    Method wlogMethod = clzReflec.getMethod(SdkConst.wlogMethod,String.class,String.class);
                    wlogMethod.invoke(null,tag,msg);
                    break;
                case e:
                    Method elogMethod = clzReflec.getMethod(SdkConst.elogMethod,String.class,String.class);
                    elogMethod.invoke(null,tag,msg);
                    break;
                // A LogType constant other than i, d, w or e logs nothing.
                default:
                    break;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**com.dorronex.xblpy.util.LogUtil
     * 获取Debug状态，true=开启；false=关闭；
     */
    public static boolean isLogDebug() {
        // Stays false unless the read below succeeds. A missing field leaves it false, and so does
        // a non-static field, because get(null) then throws. A null Boolean leaves it false too,
        // because unboxing it throws.
        boolean logDebug = false;
        try {
            Class<?> clzReflec = Class.forName(SdkConst.CLASS_LOGUTIL_SERVICE);
            // getDeclaredField finds only fields declared on that class itself, not inherited
            // ones. setAccessible is what allows a private field to be read.
            Field field = clzReflec.getDeclaredField("LOG_DEBUG");
            field.setAccessible(true);
            logDebug = (Boolean) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logDebug;
    }

    /**com.dorronex.xblpy.util.LogUtil
     * 获取Debug状态，true=开启；false=关闭；
     */
    public static boolean isDebug() {
        // Follows the same steps as isLogDebug on the static DEBUG field, with the same false
        // fallback on any failure.
        boolean debug = false;
        try {
            Class<?> clzReflec = Class.forName(SdkConst.CLASS_LOGUTIL_SERVICE);
            Field field = clzReflec.getDeclaredField("DEBUG");
            field.setAccessible(true);
            debug = (Boolean) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debug;
    }

    /**com.dorronex.xblpy.util.LogUtil
     * 获取沙箱状态，true=开启；false=关闭；
     */
    public static boolean needSandbox() {
        boolean sandbox = false;
        try {
            Class<?> clzReflec = Class.forName(SdkConst.CLASS_LOGUTIL_SERVICE);
            Field field = clzReflec.getDeclaredField("SANDBOX_DEBUG");
            field.setAccessible(true);
            sandbox = (Boolean) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sandbox;
    }

    /**
     * 通过反射调用 com.norvomex.main.Norvomex 写入文件
     *
     * @param content：保存内容
     */
    public static void writeToCocosFile(String content,boolean doSave,int appEnv) {
        String methodName = SdkConst.onWriteToCocosFileOnGlThreadMethod;
        try {
            Class<?> clzReflec = Class.forName(SdkConst.CLASS_NORVOMEX_SERVICE);
            // The parameter types must match the target's declaration exactly, including primitive
            // boolean and int. invoke unboxes doSave and appEnv back to those primitives.
            Method method = clzReflec.getMethod(methodName, String.class,boolean.class,int.class);
            method.invoke(null,content,doSave,appEnv);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resolves a different name, onWriteToCocosFileMethod, with the signature (String, int).
     * Otherwise it behaves like the three-argument overload.
     */
    public static void writeToCocosFile(String content,int appEnv) {
        String methodName = SdkConst.onWriteToCocosFileMethod;
        try {
            Class<?> clzReflec = Class.forName(SdkConst.CLASS_NORVOMEX_SERVICE);
            Method method = clzReflec.getMethod(methodName, String.class,int.class);
            method.invoke(null,content,appEnv);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
