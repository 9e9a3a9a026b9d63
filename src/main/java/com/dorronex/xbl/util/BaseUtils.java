/*
 * Collects static helpers used across the app. It wraps the WeChat SDK (login, pay and
 * subscription checks, one-time subscribe) around one lazily created API handle. It parses JSON
 * and numbers leniently, returning defaults instead of throwing. It looks up device, SIM and
 * app-version details and caches them in static fields here and in BaseConst. It scales layouts by
 * BaseConst.X_DENSITY, sets up WebViews and answers selected WebView requests from a bundled
 * script or an on-disk image cache, and handles files, bitmaps, camera capture, cropping and audio
 * conversion. Many lookups test a cache first and fill it on their first successful call, so later
 * calls return the cached value even when given a different Context.
 */
package com.dorronex.xbl.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorronex.xbl.R;
import com.dorronex.xbl.activity.Clipimage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseUtils {
    /**
     * Shared WeChat API handle; it is null until getWXApi first runs, and after that every WeChat
     * helper here sends through this same object.
     */
    private static IWXAPI wxapi;
    /**
     * Creates and registers the handle only on the first call, so the SDK keeps the Context given
     * then; later calls ignore their Context and return the cached handle.
     */
    public static IWXAPI getWXApi(Context context){
        if (wxapi == null){
            wxapi = WXAPIFactory.createWXAPI(context, BaseConst.WEIXIN_APPID, true);
            wxapi.registerApp(BaseConst.WEIXIN_APPID);
        }
        return wxapi;
    }

    // 点击微信登录按钮
    public static void startWeixinLogin(Context context,boolean isLogin){
        getWXApi(context);
        // getWXApi runs first because sendReq below goes through the static field it fills.
        // isLogin is stored in BaseConst.loginNotBind before the request is sent, so the flag is
        // already set when any reply is handled.
        BaseConst.loginNotBind = isLogin;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxapi.sendReq(req);
    }

    /**
     * 判断微信app是否已经安装
     * @param context
     * @return
     */
    public static boolean isWeixinInstalled(Context context){
        getWXApi(context);
        // Returns false when there is no handle; otherwise the SDK reports whether the WeChat app
        // is installed on the device.
        return wxapi != null && wxapi.isWXAppInstalled();
    }

    /**
     * 判断微信是否支持支付
     * @param context
     * @return
     */
    public static boolean isWXAppSupportPay(Context context){
        getWXApi(context);
        // Compares the API level reported by the installed WeChat app against a fixed threshold; a
        // missing handle gives false.
        return wxapi != null && wxapi.getWXAppSupportAPI() >= 0x22000001;
    }

    // 判断微信是否支持一次性订阅功能
    public static boolean isWXAppSupportSubscribe(Context context){
        getWXApi(context);
        // Same test as isWXAppSupportPay, but against the SDK's own
        // SUBSCRIBE_MESSAGE_SUPPORTED_SDK_INT constant.
        return wxapi != null && wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SUBSCRIBE_MESSAGE_SUPPORTED_SDK_INT;
    }

    /**
     * 微信一次性订阅
     * @param context
     */
    public static void startWxonceSubscribe(Context context,int registType) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        // Scene values below 1 are raised to 1, so a registType of 0 or -3 sends scene 1, while 5
        // sends 5.
        req.scene = registType < 1 ? 1 : registType;
        req.templateID = BaseConst.WEIXIN_TEMPLET_ID;
        req.reserved = "";
        // The request is built before the handle is fetched; if there is still no handle, nothing
        // is sent and the caller gets no signal.
        getWXApi(context);
        if(wxapi == null){
            return;
        }
        wxapi.sendReq(req);
    }

    /**
     * Returns 0 for a missing key, a JSON null, the literal text "null", or a value getInt cannot
     * convert. getString is called first because Android's org.json renders a JSON null as the
     * text "null".
     */
    public static int jsTryInt(String key,JSONObject js){
        try{
            String value = js.getString(key);
            if(value.equals("null")){
                return 0;
            }
            return js.getInt(key);
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Unlike the two-argument form, a missing or null key yields defaultV, but a present value
     * that is not a number yields -1. For example, {"a":"x"} with defaultV 5 returns -1, while {}
     * returns 5.
     */
    public static int jsTryInt(String key,JSONObject js,int defaultV){
        try{
            if(js.isNull(key)){
                return defaultV; // 表示没有设置
            }
            return js.getInt(key);
        }catch(Exception e){
            return -1;
        }
    }

    /**
     * A missing or null key and an unconvertible value both give -1, so the result cannot be told
     * apart from a stored -1.
     */
    public static int jsTryInt2(String key,JSONObject js){
        try{
            if(js.isNull(key)){
                return -1; // 表示没有设置
            }
            return js.getInt(key);
        }catch(Exception e){
            return -1;
        }
    }

    /**
     * Same rules as the two-argument jsTryInt, for long values: a missing key, JSON null, the text
     * "null" or an unconvertible value all give 0.
     */
    public static long jsTryLong(String key,JSONObject js){
        try{
            String value = js.getString(key);
            if(value.equals("null")){
                return 0;
            }
            return js.getLong(key);
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Returns "" for a missing key or JSON null. getString also turns numbers and booleans into
     * text, so {"n":3} gives "3".
     */
    public static String jsTryStr(String key,JSONObject js){
        try{
            String value = js.getString(key);
            if(value.equals("null")){
                value = "";
            }
            return value;
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Any parse failure gives defaultV, including a null or empty string or a value outside the
     * long range.
     */
    public static long strTryLong(String str,long defaultV){
        try{
            return Long.parseLong(str);
        }catch(Exception e){
            return defaultV;
        }
    }

    /**
     * Works like strTryLong but for int: "42" gives 42, while "4.2", " 42" or a number past
     * Integer.MAX_VALUE gives defaultV.
     */
    public static int strTryInt(String str,int defaultV){
        try{
            return Integer.parseInt(str);
        }catch(Exception e){
            return defaultV;
        }
    }

    /**
     * Returns null when the key is missing, holds JSON null, or holds something that is not an
     * object.
     */
    public static JSONObject jsTryJSONObject(String key,JSONObject js){
        try{
            if(js.isNull(key)){
                return null;
            }
            return js.getJSONObject(key);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Returns null for a null or empty string and for text that does not parse as a JSON object.
     */
    public static JSONObject strTryJSONObject(String jsstr){
        try{
            if(!TextUtils.isEmpty(jsstr)){
                return new JSONObject(jsstr);
            }
        }catch(Exception e){

        }
        return null;
    }

    /**
     * Returns null when the index is out of range or that element is not an object.
     */
    public static JSONObject jsTryJSONObject(int index,JSONArray jsA){
        try{
            return jsA.getJSONObject(index);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Returns null for a missing key, JSON null, or a value that is not an array.
     */
    public static JSONArray jsTryJSONArray(String key,JSONObject js){
        try{
            if(js.isNull(key)){
                return null;
            }
            return js.getJSONArray(key);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Cached in BaseConst.SMS_SECRET after a lookup finds a non-empty value. getMetaValue returns
     * null rather than throwing when the key is absent; in that case null is stored and returned,
     * and the next call reads the manifest again.
     */
    public static String getSmsSecret(Context context){
        if(!TextUtils.isEmpty(BaseConst.SMS_SECRET)){
            return BaseConst.SMS_SECRET;
        }
        try{
            BaseConst.SMS_SECRET = BaseUtils.getMetaValue(context, "SMS_SECRET");
            return BaseConst.SMS_SECRET;
        }catch(Exception e){
            return "";
        }
    }

    public static String getMetaValue(Context context,String metaKey){
        if(context==null || metaKey==null)
            return null;

        String metaValue = null;
        try {
            ApplicationInfo appInfo;
            // Manifest meta-data is read under a lock on BaseConst.class. Any exception, or a
            // manifest without meta-data (a null Bundle), leaves metaValue null.
            synchronized(BaseConst.class){
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            Bundle metaData = null;
            if(null != appInfo){
                metaData = appInfo.metaData;
            }
            if (null != metaData){
                metaValue = metaData.getString(metaKey);
            }
        } catch (Exception e) {
        }
        return metaValue;
    }

    /**
     * The version name and code are read once and cached in BaseConst. The empty check is the
     * cache test, so a package whose versionName is null is looked up again on every call.
     */
    public static String getAppVersionName(Context context) {
        if(!TextUtils.isEmpty(BaseConst.CURRENT_VERSION)){
            return BaseConst.CURRENT_VERSION;
        }
        try{
            PackageInfo packageInfo;
            synchronized(BaseUtils.class){
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            BaseConst.CURRENT_VERSION = packageInfo.versionName;
            BaseConst.CURRENT_VERSION_CODE = packageInfo.versionCode;
        }catch(Exception e){
            // On failure only the name is set, to "1.0.0", which then counts as cached;
            // CURRENT_VERSION_CODE keeps whatever it held before.
            BaseConst.CURRENT_VERSION = "1.0.0";
        }
        return BaseConst.CURRENT_VERSION;
    }

    // 是否读取过deviceid(只读取一次)
    private static boolean isReadDeviceIdOnce = false;
    public static String getDeviceId(Context context){
        if(isReadDeviceIdOnce){
            return BaseConst.deviceid;
        }
        // From Android 10 (Q) on, the method returns "" at once and neither reads nor caches
        // anything.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return "";
        }
        // The flag is set before the read, so a read that throws (for example a SecurityException
        // without phone-state permission) is cached as "" and never retried.
        isReadDeviceIdOnce = true;
        try{
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            BaseConst.deviceid = tm.getDeviceId();
        }catch(Exception e){
            BaseConst.deviceid = "";
        }
        return BaseConst.deviceid;
    }
    /**
     * Counts SIM checks made while no SIM has been found. Checks stop after three, so from the
     * fourth call on, a device without a ready SIM keeps returning false without asking again.
     */
    private static int getSimCount = 0;
    public static boolean hasSimCard(Context context){
        if(!BaseConst.hasSimCard){
            if(getSimCount++ < 3){
                synchronized(BaseUtils.class){
                    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    int simstate = tm.getSimState();
                    // Only SIM_STATE_READY counts; absent, locked or unknown states leave
                    // hasSimCard false until a later allowed check.
                    if(simstate == TelephonyManager.SIM_STATE_READY){
                        BaseConst.hasSimCard = true;
                    }
                }
            }
        }
        return BaseConst.hasSimCard;
    }

    /**
     * 对相应的参数进行转换
     * @param value
     * @return
     */
    private static int getLength(int value) {
        // Zero, MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged. Other values are
        // multiplied by BaseConst.X_DENSITY and truncated.
        if (value != 0 && value != ViewGroup.LayoutParams.MATCH_PARENT && value != ViewGroup.LayoutParams.WRAP_CONTENT) {
            float temp = value * BaseConst.X_DENSITY;
            // A positive result below 1 is raised to 1, so a small non-zero size does not become
            // 0. With a factor of 0.5, 1 stays 1 and 15 becomes 7.
            return temp < 1 && temp > 0f ? 1 : (int) temp;
        }
        return value;
    }

    /**
     * 适配
     * @param view
     */
    public static void scalParamFix(View view,int flag) {
        if (view == null) return;
        // The cast requires MarginLayoutParams: plain LayoutParams throw ClassCastException, and a
        // view with no params yet throws NullPointerException. The bits combine, so flag 48 (16 +
        // 32) scales only width and height.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        if ((flag & 1) == 1) {// 左边距适配
            lp.leftMargin = getLength(lp.leftMargin);
        }
        if ((flag & 4) == 4) {// 右边距适配
            lp.rightMargin = getLength(lp.rightMargin);
        }
        if ((flag & 2) == 2) {// 上边距适配
            lp.topMargin = getLength(lp.topMargin);
        }
        if ((flag & 8) == 8) {// 下边距适配
            lp.bottomMargin = getLength(lp.bottomMargin);
        }
        if ((flag & 16) == 16) {// 宽度适配
            lp.width = getLength(lp.width);
        }
        if ((flag & 32) == 32) {// 高度适配
            lp.height = getLength(lp.height);
        }

        // 对字体的大小进行与比例转换
        if (view instanceof TextView) {
            TextView textview = (TextView) view;
            if (textview != null) {
                // The text size is multiplied on every call and this step ignores the flag bits,
                // so running scalParamFix twice on one TextView scales its font twice.
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textview.getTextSize() * BaseConst.X_DENSITY);// 按照比例设置字体大小(像素单位)
            }
        }
    }

    /**
     * 布局中所有的控件参数转换
     * @param view
     */
    public static void adaptationLayer(View view) {
        // 遍历某个布局中的所有控件,并把布局中所有控件的成员变量参数都进行转换
        List<View> views = getAllChildViews(view);
        for (View child : views) {
            // The view passed in is not itself scaled, because getAllChildViews lists only its
            // descendants.
            scalParamFix(child,0b111111);// 所有参数都进行转换
        }
    }

    /**
     * 遍历某个布局中的所有控件
     */
    public static List<View> getAllChildViews(View view) {
        // Walks depth-first, each parent before its children: a root holding A (with child A1) and
        // then B gives A, A1, B. A view that is not a ViewGroup gives an empty list.
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                // 再次 调用本身（递归）
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    private static String deviceManufacturer = ""; // 此后一直有值(手机-生产厂家)
    /**
     * Cached after the first non-empty read of Build.MANUFACTURER; while that value is empty, the
     * field stays "" and each call reads Build again.
     */
    public static String getDeviceManufacturer() {
        if(!TextUtils.isEmpty(deviceManufacturer)){
            return deviceManufacturer;
        }
        deviceManufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceManufacturer)){
            deviceManufacturer = "";
        }
        return deviceManufacturer;
    }

    private static String deviceBrand = ""; // 此后一直有值(手机-牌子)
    /**
     * Same caching rule as getDeviceManufacturer, applied to Build.BRAND.
     */
    public static String getDeviceBrand() {
        if(!TextUtils.isEmpty(deviceBrand)){
            return deviceBrand;
        }
        deviceBrand = Build.BRAND;
        if (TextUtils.isEmpty(deviceBrand)){
            deviceBrand = "";
        }
        return deviceBrand;
    }

    private static String deviceModel = ""; // 此后一直有值(手机-型号)
    /**
     * Same caching rule as getDeviceManufacturer, applied to Build.MODEL.
     */
    public static String getDeviceModel() {
        if(!TextUtils.isEmpty(deviceModel)){
            return deviceModel;
        }
        deviceModel = Build.MODEL;
        if (TextUtils.isEmpty(deviceModel)){
            deviceModel = "";
        }
        return deviceModel;
    }

    private static String osVersion = ""; // 操作系统版本
    public static String getDeviceOsversion() {
        if(!TextUtils.isEmpty(osVersion)){
            return osVersion;
        }
        // Reads Build.VERSION.RELEASE on each call and returns "" in place of a null or empty
        // value.
        String release = android.os.Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(release)){
            return "";
        }
        return release;
    }

    private static boolean isJQueryFile(String tName){
        // The whole name must match. The dots are unescaped, so each of the one to three number
        // groups may follow any single character: "jquery.1.12.js" and "jquery-3.6.0.js" match,
        // while "jquery.min.js" and "jquery.js" do not.
        Pattern pattern = Pattern.compile("jquery((.([0-9]{1,2})){1,3}).js");
        return pattern.matcher(tName).matches();
    }
    public static WebResourceResponse getWebResponse(Context context,final String url,boolean isPush) throws FileNotFoundException {
        // Returns null for an empty URL and for every URL it does not serve; only jQuery script
        // names and .jpg/.png URLs can get a response.
        if(TextUtils.isEmpty(url)){
            return null;
        }
        // The lower-cased copy is used only for the substring and extension tests; the file name
        // cut from url keeps its case, and the pattern match is case-sensitive.
        String tmpUrl = url.toLowerCase();
        if(tmpUrl.contains("jquery.") && tmpUrl.contains(".js")){
            String tName = url.substring(url.lastIndexOf("/")+1);
            boolean isJqueryFile = false;
            if(!TextUtils.isEmpty(tName)){
                if(isJQueryFile(tName)){
                    isJqueryFile = true;
                }
            }
            if(isJqueryFile){
                // Any URL whose last segment matches the pattern is answered from the bundled raw
                // resource, whatever version or host it named.
                InputStream inputStream = context.getResources().openRawResource(R.raw.jquerym);
                if(inputStream != null ){
                    return new WebResourceResponse("text/javascript","utf-8",inputStream);
                }
            }
        }else if(tmpUrl.endsWith(".jpg") || tmpUrl.endsWith(".png")){
            // Images are served only when isPush is true; otherwise null is returned and nothing
            // is downloaded or read.
            if(!isPush){
                return null;
            }
            String tmpName = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."))+".tmp";
            String tName = url.substring(url.lastIndexOf("/")+1);
            if(!TextUtils.isEmpty(tName)){
                boolean isFile = new File(BaseConst.WEB_PRIVATE_DIRECTORY + tName).exists();
                if(!isFile){
                    // 最多尝试下载两次
                    byte[] filebytes = null;
                    // Makes at most two fetches; getServerFilebytes returning null counts as a
                    // failure. After two failures nothing is saved, and the lookup below finds no
                    // file and returns null.
                    for(int i=0;i<2;i++){
                        filebytes = FileServer.getServerFilebytes(url);
                        if(filebytes != null){
                            break;
                        }
                    }
                    if(filebytes != null){
                        FileUtils.saveFile(filebytes, BaseConst.WEB_PRIVATE_DIRECTORY, tmpName);
                        File downloadedFile = new File(BaseConst.WEB_PRIVATE_DIRECTORY + tmpName);
                        if(downloadedFile.exists()){
                            downloadedFile.renameTo(new File(BaseConst.WEB_PRIVATE_DIRECTORY + tName));
                        }
                    }
                }

                // This also serves a file cached by an earlier call. The open stream is passed
                // into the response rather than closed here.
                File cachedFile = new File(BaseConst.WEB_PRIVATE_DIRECTORY + tName);
                FileInputStream fileinput = null;
                if(cachedFile.exists()){
                    fileinput = new FileInputStream(cachedFile);
                }
                if(fileinput != null){
                    if(tmpUrl.endsWith(".jpg")){
                        return new WebResourceResponse("image/jpg","utf-8",fileinput);
                    }else{
                        return new WebResourceResponse("image/png","utf-8",fileinput);
                    }
                }
            }
        }
        return null;
    }

    public static String encrypt(String str, String key) {
        try {
            // The bytes use the platform default charset, which is UTF-8 on Android; decrypt
            // decodes its result as UTF-8.
            byte[] inBuffer = str.getBytes();
            if(inBuffer==null) return null;
            int strLen = inBuffer.length;
            int keyInt = getKeyInt(key);
            for(int i=0;i<strLen;i++){
                // Chained XOR: the first byte is XORed with the key value, and each later byte
                // with the previous encrypted byte. With key "" the value is 9, so "AB" (65, 66)
                // becomes 72 (65^9) and then 10 (66^72).
                inBuffer[i] ^= keyInt;
                // keyInt takes the byte just encrypted, so decrypt can undo each step using only
                // the stored bytes.
                keyInt = inBuffer[i];
            }
            // ISO-8859-1 maps each byte to exactly one char, so decrypt gets the same bytes back
            // with getBytes("ISO-8859-1").
            return new String(inBuffer,"ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    private static int getKeyInt(String key){
        int baseC = 9;
        if(!TextUtils.isEmpty(key)){
            char[] chars = key.toCharArray();
            for(char aChar : chars){
                baseC += aChar;
            }
        }
        // Adds every char code to a base of 9 and reduces modulo 127, giving 0 to 126. For key
        // "ab": 9+97+98 = 204, and 204 % 127 = 77. A null or empty key gives 9, and keys with the
        // same char sum share a value.
        return baseC%127;
    }

    public static String decrypt(String str, String key) {
        try {
            byte[] outBuffer = str.getBytes("ISO-8859-1");
            if(outBuffer==null) return null;
            int bufferLen = outBuffer.length;
            int keyInt = getKeyInt(key);
            // Runs backward, so outBuffer[i-1] still holds cipher text when byte i is restored.
            // Tracing the encrypt example: 10^72 = 66.
            for (int i = bufferLen - 1; i > 0; i--) {
                outBuffer[i] ^= outBuffer[i-1];
            }
            // Byte 0 was chained to the key value rather than to an earlier byte, so it is undone
            // last: 72^9 = 65.
            outBuffer[0] ^= keyInt;
            return new String(outBuffer,"utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    private static boolean isSdExist = false;
    public static boolean hasSdcard(){
        if(isSdExist){
            return true;
        }
        try{
            // Only a positive answer is cached; while storage is not mounted, each call asks
            // Environment again.
            isSdExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }catch(Exception e){}
        return isSdExist;
    }

    /**
     * 拷贝唯一文件
     *
     * @param sourceFileStr
     * @param targetFileStr
     */
    public static boolean copyFile(final Context context, final String sourceFileStr,
                                   final String targetFileStr) {
        try {
            File sourceFile = new File(sourceFileStr);
            // Returns true only after every byte is written. A missing source gives false, any I/O
            // error is printed and gives false, and an existing target file is overwritten.
            if (sourceFile != null && sourceFile.exists()) {
                // Both streams are closed whether the copy ends or fails.
                try (FileInputStream inputStream = new FileInputStream(sourceFileStr);
                     FileOutputStream fos = new FileOutputStream(targetFileStr)) {
                    // Copies in 5 KB chunks, writing only the len bytes that each read returns.
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.flush();
                    return true;
                }
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing file is a no-op. Directory entries are cleared before the directory itself, since
     * File.delete removes only empty directories. If listFiles returns null, the directory keeps
     * its contents and its own delete fails.
     */
    public static void clear(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        clear(f);
                    }
                }
            }
            file.delete();
        }
    }

    private static Map<String, SimpleDateFormat> formatEngines = new HashMap<String, SimpleDateFormat>();

    /**
     * One SimpleDateFormat per pattern is cached and handed to every caller. SimpleDateFormat
     * keeps mutable state and the map is a plain HashMap, so threads must not use this at the same
     * time.
     */
    public static SimpleDateFormat getFormatter(String pattern) {
        if (formatEngines == null) {
            formatEngines = new HashMap<String, SimpleDateFormat>();
        }
        if (formatEngines.containsKey(pattern)) {
            return formatEngines.get(pattern);
        } else {
            SimpleDateFormat sf = new SimpleDateFormat(pattern);
            formatEngines.put(pattern,sf);
            return sf;
        }
    }

    /**
     * Reads the whole file into memory and decodes it with the platform default charset through
     * ByteArrayOutputStream.toString. Returns null for a missing file or an I/O error; the finally
     * block closes both streams in every case.
     */
    public static String readSimplelyFile(final File file) {
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream out = null;
        try {
            fis = new FileInputStream(file);
            out = new ByteArrayOutputStream(4096);
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = fis.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            return out.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * wav文件转为Amr文件(调用)
     * @param filepath
     */
    private static void wav2Amr(final String filepath){
        // Passes the extension so systemAudio2Amr can build the .amr path next to the source file.
        systemAudio2Amr(".wav",filepath);
    }

    /**
     * pcm文件转为Amr文件(调用)
     * @param filepath
     */
    private static void pcm2Amr(final String filepath){
        systemAudio2Amr(".pcm",filepath);
    }
    //Amr文件文件头
    private final static byte[] header = new byte[] { '#', '!', 'A', 'M', 'R', '\n' };
    /**
     * Holds the File from the most recent isFileExist call; each call replaces it.
     */
    private static File tmpFile;
    /**
     * file是否存在
     * @return
     */
    public static boolean isFileExist(String filepath,boolean isCheckEmpty){
        try{
            tmpFile = new File(filepath);
            if(tmpFile != null && tmpFile.exists()){
                // Any exception gives false. When isCheckEmpty is set, a zero-length file also
                // counts as absent.
                if(isCheckEmpty){
                    return tmpFile.length()>0;
                }else{
                    return true;
                }
            }
        }catch(Exception e){}
        return false;
    }

    /**
     * wav, pcm文件(格式系统提供)转为Amr文件
     * @param type
     * @param filepath
     */
    private static void systemAudio2Amr(final String type,final String filepath){
        try{
            // Every occurrence of type in the path is replaced, so "/sdcard/a.wav" becomes
            // "/sdcard/a.amr". The path must contain type; otherwise amrPath equals filepath.
            String amrPath = filepath.replace(type, ".amr");
            FileInputStream fis = new FileInputStream(filepath);

            FileOutputStream fos = new FileOutputStream(amrPath);//创建amr源文件

            // android.media.AmrInputStream is reached only through reflection. If the class, its
            // constructor or a call is unavailable, the exception is printed and the .amr file may
            // be left empty or partial.
            Class<?> clazz = Class.forName("android.media.AmrInputStream");
            Method[] methods = clazz.getMethods();

            // The six-byte AMR file header is written first; the encoded data from the loop below
            // follows it.
            fos.write(header);

            Constructor<?> constructor = clazz.getConstructor(InputStream.class);
            Object amrStream = constructor.newInstance(fis);
            for (Method method : methods) {
                Class<?>[] paramTypes = method.getParameterTypes();

                // The first public method named read with three parameters is taken as
                // read(byte[], int, int); the loop stops when it returns 0 or -1.
                if ("read".equals(method.getName()) && paramTypes.length == 3) {
                    byte[] buffer = new byte[1024];
                    int len=0;
                    while ((len = (Integer) method.invoke(amrStream, buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    break;
                }
            }

            // The stream's close method is found the same way and called once.
            for (Method method : methods) {//关闭IO流
                if ("close".equals(method.getName())) {
                    method.invoke(amrStream);
                    break;
                }
            }

            fos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getCurrDateStr(){
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, hence the +1. The result is year-MM-dd with no time part.
        return comboDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1
                ,calendar.get(Calendar.DAY_OF_MONTH),null).toString();
    }

    public static StringBuffer comboDate(int year,int month,int day,String time){
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(year);
        dateBuffer.append("-");
        // Month and day below 10 get a leading zero, so month 3 and day 7 become "03" and "07";
        // the year is appended as is. A non-null time is added after one space, and a null time
        // adds nothing.
        if(month >=10){
            dateBuffer.append(month);
        }else{
            dateBuffer.append("0"+month);
        }
        dateBuffer.append("-");
        if(day >=10){
            dateBuffer.append(day);
        }else{
            dateBuffer.append("0"+day);
        }
        if(time != null){
            dateBuffer.append(" ");
            dateBuffer.append(time);
        }
        return dateBuffer;
    }

    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel. inPurgeable and
        // inInputShareable are ignored on Lollipop and later.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Uses the same decoding options as the resource version, but reads from a file path; returns
     * null when the file cannot be opened or decoded.
     */
    public static Bitmap readBitMap(Context context, String gezi){
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = new FileInputStream(gezi);
            bitmap = BitmapFactory.decodeStream(is,null,opt);
            is.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static int readPictureDegree(String picPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(picPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Maps the EXIF orientation tag to a clockwise angle. Normal, mirrored and unknown
            // orientations, a file without EXIF data, and a read error all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static void startClipimgActivity(Activity activity,String inpath,String outpath){
        if(TextUtils.isEmpty(inpath)){
            return ;
        }
        int angle = readPictureDegree(inpath);
        // Only a 90 or 270 tag triggers the rewrite; a 180 tag is passed to the cropper unchanged.
        if(angle == 90 || angle == 270){
            try{
                // 旋转
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The rewritten image is decoded at half width and half height, a quarter of the
                // pixels. Bitmap.compress writes no EXIF orientation, so a later call on the same
                // file reads 0 and does not rotate again.
                opt.inSampleSize = 2;// 读取图片长宽是原来的1/2
                Bitmap realbm = BitmapFactory.decodeFile(inpath, opt);
                Matrix matrix = new Matrix();
                int width = realbm.getWidth();
                int height = realbm.getHeight();
                matrix.setRotate(angle);
                // smooth相关算法使图片变得更加平滑
                Bitmap bm = Bitmap.createBitmap(realbm, 0, 0, width, height, matrix, true);
                // 保存图片时，重新删除后生成
                boolean isdel = new File(inpath).renameTo(
                        new File(inpath.concat(".laji")));
                // The original was renamed to a .laji backup just above. If that rename failed,
                // isdel is false, and the new image is written straight over the original with no
                // backup kept.
                File file = new File(inpath);
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                // A .png path is rewritten as PNG; every other path is rewritten as JPEG, both at
                // quality 100.
                if(inpath.toLowerCase().endsWith(".png")){
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }else{
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                bos.flush();
                bos.close();
                bm.recycle();
                // The original goes only once the upright copy is written.
                if (isdel) {
                    new File(inpath.concat(".laji")).delete();
                }
            }catch(Exception e){
                // A failed write puts the original back.
                new File(inpath.concat(".laji")).renameTo(new File(inpath));
            }
        }
        // The cropper starts with a fixed 1:1 aspect ratio whether or not the image was rotated,
        // reading inpath and writing to outpath.
        Clipimage.prepare()
                .aspectX(1)
                .aspectY(1)
                .inputPath(inpath)
                .outputPath(outpath)
                .start(activity);
    }

    public static void takePhoto(Activity activity,String inpath) {
        try {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if(TextUtils.isEmpty(inpath)){
                // With no path given, the photo goes to BaseConst.TAKEPHOTO_FOLDER under a name
                // stamped to the second, so two calls in the same second get the same path.
                inpath = BaseConst.TAKEPHOTO_FOLDER + getFormatter("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            }
            if(new File(inpath).exists()){
                new File(inpath).delete();
            }
            File out = new File(inpath);
            if(out.exists()){
                out.delete();
            }
            // An empty file is created before the camera starts. createNewFile throws IOException
            // when the folder is missing, and then the intent is never sent.
            out.createNewFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果在Android7.0以上,使用FileProvider获取Uri
                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), BaseConst.appPackageName + ".fileprovider", out);
                openCameraIntent.putExtra( MediaStore.EXTRA_OUTPUT,contentUri);
            } else {
                Uri uri = Uri.fromFile(out);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            // The camera writes to the EXTRA_OUTPUT location, and the result returns to the
            // activity's onActivityResult with BaseConst.CODE_FOR_TAKE_PIC.
            activity.startActivityForResult(openCameraIntent, BaseConst.CODE_FOR_TAKE_PIC);
        } catch (IOException e) {
        }
    }

    public static String getProductID(){
        String productId = null;
        try {
            // The class and its no-argument method are looked up by name.
            Class<?> systemLibrary = Class.forName("com.noahedu.system.SystemLibrary");
            Method method = systemLibrary.getMethod("getProductID");
            Object result = null;
            try {
                // A null receiver is passed, as for a static method.
                result = method.invoke(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // A missing class or method, a failed call, or a result that is not a String all leave
            // productId null.
            if (result instanceof String) {
                productId = (String) result;
            }
        } catch (ClassNotFoundException ign) {
        } catch (NoSuchMethodException ign) {
        }
        return productId;
    }

    public static String resolveWebfileName(String url){
        // 后缀之后还有路径时，把路径部分合并进文件名
        // The extension's dot must be in the path, not in the host: "https://a.example/b" has none.
        int pathStart = url.indexOf("://") < 0 ? 0 : url.indexOf("/", url.indexOf("://") + 3);
        if (url.lastIndexOf("/") > url.lastIndexOf(".") && url.lastIndexOf(".") > pathStart) {
            String fileFix = url.substring(0,url.lastIndexOf("."));
            String lastFix = fileFix.substring(fileFix.lastIndexOf("/") + 1);
            String endFix = url.substring(url.lastIndexOf("."), url.lastIndexOf("/"));//.mp3/123/a
            int endIndex = endFix.indexOf("/");
            if (endIndex > -1) {
                endFix = endFix.substring(0, endIndex);
            }
            if (url.lastIndexOf("/") + 1 < url.length()) {
                lastFix += "_" + url.substring(url.lastIndexOf("/") + 1);
            }
            return lastFix += endFix;
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static void setupWebView(Activity activity, WebView webView) {
        final WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on, file access is off, and from Lollipop on, HTTP
        // content inside HTTPS pages is blocked.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // api >=17
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // Fixing text zoom at 100 stops the system font-size setting from resizing page text.
            webSettings.setTextZoom(100);
        }
        // The app version and the network type from CheckNet are appended to the default user
        // agent, each followed by "_END".
        webSettings.setUserAgentString(webSettings.getUserAgentString() +
                ";Browser=xbl;XBLPYVERSION/"+getAppVersionName(activity) +"_END"+ ";XblpyBrowser/"+ CheckNet.GetNetworkType(activity)+"_END");
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Some older WebView releases add these JavaScript interfaces on their own; removing them
        // stops page scripts from reaching those objects.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public static int dip2px(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 41 dp is
        // 61.5 and becomes 62; at density 2.0, 100 dp becomes 200.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获得activity的根view
     * @param activity
     * @return
     */
    public static ViewGroup getRootView(Activity activity) {
        if(activity != null) {
            // The decor view is the window's top-level view and holds the content view.
            return (ViewGroup)activity.getWindow().getDecorView();
        }
        return null;
    }

    // 在activity上创建一个测试按钮
    public static void creatTestButtonToActivity(Activity activity,String btnName,int topMarging,View.OnClickListener listener){
        ViewGroup rootView = getRootView(activity);
        Button button = new Button(activity);
        // The button is 100 by 40 dp, created in code with no layout file.
        ViewGroup.LayoutParams buttonLP = new ViewGroup.LayoutParams(dip2px(activity,100)
                ,dip2px(activity,40));
        button.setLayoutParams(buttonLP);
        button.setText(btnName);
        button.setOnClickListener(listener);
        // setY moves the button down by topMarging dp after layout, instead of through a margin;
        // it stays at the left edge.
        button.setY(dip2px(activity,topMarging));
        // Adding the button to the decor view places it over the activity's content.
        rootView.addView(button);
    }

    /**
     * Holds the same class name that getProductID passes to Class.forName.
     */
    private static final String COM_NOAHEDU_SYSTEM_NAME = "com.noahedu.system.SystemLibrary";

}
