/*
 * Reads a track ID for a given package from a content provider at a fixed URI, and stores or
 * reloads it in the MMKV store that OAIDManager also uses. getTrackIdJson queries the provider and
 * returns the string in column 4 of the first row. It returns null when an argument is missing,
 * when the cursor has too few columns, or when the query throws. saveTrackIdToLocal and
 * getTrackIdFromLocal write and read the value under OAIDManager.KEY_HUAWEI_TRACKIDJSON in the
 * store named OAIDManager.SHARE_LOGIN_TAG.
 */
package com.dorronex.xblpy.oaid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.Utils;

import org.json.JSONObject;

public class HuaweiChannelAttributionCollector {

    /**
     * Queried with the package name as the only selection argument and no projection, so the
     * provider decides which columns come back.
     */
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";

    // 归因字段索引
    private static final int INDEX_ENTER_AG_TIME = 1;
    private static final int INDEX_INSTALLED_FINISH_TIME = 2;
    private static final int INDEX_START_DOWNLOAD_TIME = 3;
    private static final int INDEX_TRACKID = 4; // TRACKID 索引为 4


    /**
     * 获取归因信息中的 TRACKID
     * @param context 上下文
     * @param packageName 应用包名
     * @return TRACKID 字符串，如果获取失败或不支持则返回 null
     */
    public static String getTrackIdJson(Context context, String packageName) {
        String trackId = null;
        Cursor cursor = null;
        // Returns null before touching the resolver when the context is null or the package name
        // is null or empty.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return trackId;
        }
        Uri uri = Uri.parse(PROVIDER_URI);
        ContentResolver resolver = context.getContentResolver();

        try {
            // 使用 packageName 进行查询，selectionArgs 只包含一个值
            cursor = resolver.query(uri, null, null, new String[]{packageName}, null);

            // A null cursor leaves trackId null. The column count must be above 4 before index 4
            // is read, e.g. a 3-column cursor only logs the unsupported message.
            if (cursor != null) {
                cursor.moveToFirst();
                logi("\u5f52\u56e0\u65e5\u5fd7 - packageName= " + packageName);

                // 检查列索引是否有效，防止崩溃
                if (cursor.getColumnCount() > INDEX_TRACKID) {
                    // 提取 TRACKID (索引 4)
                    trackId = cursor.getString(INDEX_TRACKID);
                } else {
                    logi("\u5f52\u56e0\u65e5\u5fd7 - AppGallery not support");
                }
            }
            logi("\u5f52\u56e0\u65e5\u5fd7 - trackId= " + trackId);
        } catch (Exception e) {
            // 查询失败时返回已获取到的值
        } finally {
            // Runs on every path, including after a caught exception, so the cursor is always
            // released.
            if (null != cursor) {
                cursor.close();
            }
        }
        return trackId;
    }

    public void sendToService(JSONObject attributionData) {
    }
    /**
     * 保存 trackIdJson 到本地存储。
     * @param context 上下文环境。
     * @param trackIdJson 要保存的 trackIdJson 字符串。
     */
    public static void saveTrackIdToLocal(Context context, String trackIdJson) {
        if (context == null) {
            return;
        }

        // 记录保存操作
        logi("OAID\u65e5\u5fd7 - \u5b58\u50a8\u534e\u4e3aTRACKID\u5230\u672c\u5730 ---> trackIdJson:" + trackIdJson);

        // Assumes MMKV is already initialized; unlike getTrackIdFromLocal, this method does not
        // call Utils.initMMKV first.
        MMKV sharedPreferences = MMKV.mmkvWithID(OAIDManager.SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            // apply writes asynchronously and reports no error.
            editor.putString(OAIDManager.KEY_HUAWEI_TRACKIDJSON, trackIdJson);
            editor.apply();
        }
    }

    /**
     * 从本地存储中读取 trackIdJson。
     * @param context 上下文环境。
     * @return 读取到的 trackIdJson 字符串，如果不存在则返回空字符串，context 为 null 时返回 null。
     */
    public static String getTrackIdFromLocal(Context context) {
        if (context == null) {
            return null;
        }
        // Initializes MMKV before opening the store, so this can be the first MMKV access in the
        // process.
        Utils.initMMKV(context);
        MMKV sharedPreferences = MMKV.mmkvWithID(OAIDManager.SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
        String trackIdJson = null;
        if (sharedPreferences != null) {
            // A missing key yields an empty string, so null is returned only for a null context.
            trackIdJson = sharedPreferences.getString(OAIDManager.KEY_HUAWEI_TRACKIDJSON, "");
        }

        // 记录获取结果
        logi("OAID\u65e5\u5fd7 - \u4ece\u672c\u5730\u83b7\u53d6\u534e\u4e3aTRACKID ---> trackIdJson:" + trackIdJson);
        return trackIdJson;
    }

    private static void logi(String message) {
        LogUtil.i("OAID_MANAGER", message);
    }
}
