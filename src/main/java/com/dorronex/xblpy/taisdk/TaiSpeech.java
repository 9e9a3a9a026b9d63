/*
 * Wraps a TAI oral-evaluation engine in a lazily created singleton. It records speech, sends it
 * for pronunciation scoring and passes each result to the Unity activity as a JSON string.
 * getInstance asks for the microphone permission and loads the app id and secret pair from a JSON
 * string supplied by DataBus; the credential getters reload that JSON whenever a value is still
 * empty. startEvaluating configures and starts one session, and its listener clears the pending
 * record-timeout message and then forwards each scored result, or an expired-signature error,
 * through UnityPlayerActivity.SoundCallBack. stopEvaluate ends the session, and a separate static
 * helper writes bytes to a file on a background thread.
 */
package com.dorronex.xblpy.taisdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xblpy.UnityPlayerActivity;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.DataBus;
import com.dorronex.xblpy.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaiSpeech {
    /**
     * Single shared instance, created by getInstance on its first call and reused by every later
     * call.
     */
    private static TaiSpeech mSpeech;
    private String soundDirectory = "";
    /**
     * One engine serves every session; it is created lazily by startEvaluating or onLocalRecord.
     */
    private TAIOralEvaluation oral;
    private static final String hcmAppId = "";
    private static final String soeAppId = "soe_1001572";
    /**
     * Credentials start empty and are filled by intTaiApiInfo; the getters treat an empty value as
     * not loaded yet.
     */
    private static String secretId = "";
    private static String secretKey = "";
    private static String appId = "";
    /**
     * Sound type of the current session: zero selects evalMode 0 and any other value selects
     * evalMode 1.
     */
    private int mSoundType;

    /**
     * Requests the microphone permission on every call, not just the first. The request returns at
     * once and the grant arrives later through the activity, so the instance is returned whether
     * or not permission has been given. Credentials are loaded only when the instance is first
     * built.
     */
    public static TaiSpeech getInstance() {
        requestPermission();
        if (mSpeech == null) {
            mSpeech = new TaiSpeech();
            intTaiApiInfo();
        }
        return mSpeech;
    }

    /**
     * Parses the DataBus JSON and reads the appid, secretid and secretkey keys. Any failure, such
     * as malformed JSON, is logged and swallowed and leaves the fields as they were, which is
     * empty on first load, so the getters below retry on their next call.
     */
    private static void intTaiApiInfo() {
        try {
            String taiJsonStr = DataBus.getTcSecretJson();
            JSONObject taiJsonObj = new JSONObject(taiJsonStr);
            appId = BaseUtils.jsTryStr("appid", taiJsonObj);
            secretId = BaseUtils.jsTryStr("secretid", taiJsonObj);
            secretKey = BaseUtils.jsTryStr("secretkey", taiJsonObj);
            LogUtil.i("XBLPY_BASE", "intTaiApiInfo--->appId:" + appId);

        } catch (Exception e) {
            LogUtil.i("XBLPY_BASE", "intTaiApiInfo--->exception:" + e.getMessage());
        }
    }


    /**
     * An empty appId triggers a full reload, which also refreshes secretId and secretKey when the
     * parse succeeds.
     */
    public static String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            intTaiApiInfo();
        }
        return appId;
    }


    private static String getSecretId() {
        if (TextUtils.isEmpty(secretId)) {
            intTaiApiInfo();
        }
        return secretId;
    }


    private static String getSecretKey() {
        if (TextUtils.isEmpty(secretKey)) {
            intTaiApiInfo();
        }
        return secretKey;
    }


    /**
     * Does nothing when no engine exists or it is not recording, so calling it twice or before any
     * start has no effect. Results for the stopped recording arrive through the listener set in
     * startEvaluating.
     */
    public void stopEvaluate() {
        //停止文件录制并获取评测结果。
        if (oral != null && oral.isRecording()) {
            oral.stopRecordAndEvaluation();
        }
    }

    /**
     * toSoeStr is the reference text to score and is echoed back to Unity as inputWords.
     * serverType and soundType are reduced to 0 or 1: 0 stays 0 and any other value, such as 2,
     * becomes 1.
     */
    public void startEvaluating(String toSoeStr, int serverType, int soundType) {
        if (oral == null) {
            oral = new TAIOralEvaluation();
        }
        // A session that is still recording is stopped before the new one starts, because one
        // engine serves both.
        if (oral.isRecording()) {
            oral.stopRecordAndEvaluation();
        }
        soundDirectory = BaseConst.SD + "msc/";
        mSoundType = soundType;
        // The listener is replaced on every call, so its callbacks use this call's toSoeStr.
        oral.setListener(new TAIOralEvaluationListener() {

            @Override
            public void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret) {
                // Serialised before the null check; Gson turns a null ret into the string null.
                String responseJsonStr = new Gson().toJson(ret);
                String log_info = String.format("oralEvaluation:seq:%d, end:%d, ret:%s", data.seqId, data.bEnd ? 1 : 0, responseJsonStr);
                LogUtil.i("XBLPY_BASE", "tai response:" + log_info);
                if (ret == null) {
                    LogUtil.i("XBLPY_BASE", "response 1:" + log_info);
                    return;
                }
                // The pending MSG_RECORD_TIMEOUT on the UI handler is cleared as soon as any evaluation
                // data arrives. The expired-signature branch below clears it too.
                if (BaseConst.getUIHandler().hasMessages(AppConst.MSG_RECORD_TIMEOUT)) {
                    BaseConst.getUIHandler().removeMessages(AppConst.MSG_RECORD_TIMEOUT);
                }
                // When this flag is set, results are only logged and are not forwarded to Unity.
                if (!AppConst.isSoundCallback) {
                    LogUtil.i("XBLPY_BASE", "tai SoundCallBack--->");
                    JSONObject retObj = null;
                    try {
                        retObj = new JSONObject(responseJsonStr);
                        retObj.put("inputWords", toSoeStr);
                        // resultCode 1 marks a scored result; the expired-signature path sends 0
                        // instead.
                        retObj.put("resultCode", 1);
                        LogUtil.i("XBLPY_BASE", "response 2:" + retObj.toString());

                    } catch (Exception e) {

                    }
                    UnityPlayerActivity.instance.SoundCallBack(retObj.toString());
                    if (LogUtil.DEBUG) {
                        // Debug-only score toast. Accuracy is weighted 0.6, fluency is scaled by
                        // 100 and weighted 0.4, and the sum is multiplied by completion. For
                        // example, accuracy 80, fluency 0.9 and completion 0.5 give (48 + 36) *
                        // 0.5 = 42, then truncated to an int.
                        double finalScore = ret.pronAccuracy * 0.6 + ret.pronFluency * 100.0 * 0.4;
                        finalScore = finalScore * ret.pronCompletion;
                        int finalScore_i = ((int) finalScore);
                        // The toast is posted through execOnUiThread so that it is created on the
                        // UI thread.
                        UnityPlayerActivity.execOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UnityPlayerActivity.instance, "分数:" + finalScore_i, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onEndOfSpeech(boolean bTimeout) {
            }

            @Override
            public void onEvaluationError(TAIOralEvaluationData data, TAIError error) {
                String errorJsonStr = new Gson().toJson(error);
                String log_info = String.format("oralEvaluation:seq:%d, end:%d, error:%s", data.seqId, data.bEnd ? 1 : 0, errorJsonStr);
                LogUtil.i("XBLPY_BASE", "tai response:" + log_info);
                // Only error code 4 whose JSON mentions an expired signature is handled. It asks
                // the user to turn on automatic date and time sync, clears the record timeout and
                // reports resultCode 0 to Unity. All other errors are only logged.
                if (error.code == 4 && !TextUtils.isEmpty(errorJsonStr) && errorJsonStr.contains("signature is expired")) {
                    UnityPlayerActivity.execOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UnityPlayerActivity.instance, "请在设置中将日期时间设为自动同步~", Toast.LENGTH_SHORT).show();
                        }
                    });
                    if (BaseConst.getUIHandler().hasMessages(AppConst.MSG_RECORD_TIMEOUT)) {
                        BaseConst.getUIHandler().removeMessages(AppConst.MSG_RECORD_TIMEOUT);
                    }
                    JSONObject retObj = new JSONObject();
                    try {
                        retObj.put("inputWords", toSoeStr);
                        retObj.put("resultCode", 0);
                    } catch (JSONException e) {
                    }
                    UnityPlayerActivity.instance.SoundCallBack(retObj.toString());
                }
            }

            @Override
            public void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret) {

            }

            @Override
            public void onVolumeChanged(int volume) {
            }
        });

        // Each session gets a fresh random session id. The credentials are fetched through the
        // lazy getters, so a failed first load is retried here.
        TAIOralEvaluationParam oralParam = new TAIOralEvaluationParam();
        oralParam.context = UnityPlayerActivity.instance;
        oralParam.sessionId = UUID.randomUUID().toString();
        oralParam.appId = getAppId();
        oralParam.soeAppId = soeAppId;
        oralParam.secretId = getSecretId();
        oralParam.secretKey = getSecretKey();
        oralParam.workMode = 0;
        oralParam.evalMode = (mSoundType == 0 ? 0 : 1);
        oralParam.storageMode = 3;
        oralParam.fileType = 3;

        oralParam.serverType = (serverType == 0 ? 0 : 1);
        oralParam.textMode = 0;
        oralParam.scoreCoeff = 1.0;
        oralParam.refText = toSoeStr;
        // workMode is set to 0 just above, so this branch always applies: timeout 5 with 5
        // retries.
        if (oralParam.workMode == 0) {
            oralParam.timeout = 5;
            oralParam.retryTimes = 5;
        } else {
            oralParam.timeout = 30;
            oralParam.retryTimes = 0;
        }
        // Start failures are only logged and no SoundCallBack is sent for that attempt.
        try {
            oral.startRecordAndEvaluation(oralParam);
        } catch (IllegalStateException e) {
            LogUtil.i("XBLPY_BASE", "startEvaluate IllegalStateException:" + e.getMessage());
        } catch (Exception e) {
            LogUtil.i("XBLPY_BASE", "startEvaluate Exception:" + e.getMessage());
        }
    }


    public void onLocalRecord(View btn) {
        // The listener is attached only when this method creates the engine; an engine already
        // made by startEvaluating keeps that method's listener.
        if (oral == null) {
            oral = new TAIOralEvaluation();
            oral.setListener(new TAIOralEvaluationListener() {

                @Override
                public void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret) {
                    String responseJsonStr = new Gson().toJson(ret);
                    String.format("oralEvaluation:seq:%d, end:%d, ret:%s", data.seqId, data.bEnd ? 1 : 0, responseJsonStr);
                }

                @Override
                public void onEndOfSpeech(boolean bTimeout) {
                }

                @Override
                public void onEvaluationError(TAIOralEvaluationData data, TAIError error) {
                    String errorJsonStr = new Gson().toJson(error);
                    String.format("oralEvaluation:seq:%d, end:%d, error:%s", data.seqId, data.bEnd ? 1 : 0, errorJsonStr);
                }

                @Override
                public void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret) {

                }

                @Override
                public void onVolumeChanged(int volume) {
                }
            });

        }

        // Uses fixed settings instead of caller input, including workMode 1, serverType 0 and a
        // fixed reference text.
        TAIOralEvaluationParam oralParam = new TAIOralEvaluationParam();
        oralParam.context = UnityPlayerActivity.instance;
        oralParam.sessionId = UUID.randomUUID().toString();
        oralParam.appId = getAppId();
        oralParam.soeAppId = soeAppId;
        oralParam.secretId = getSecretId();
        oralParam.secretKey = getSecretKey();
        oralParam.workMode = 1;
        oralParam.evalMode = 1;
        oralParam.storageMode = 0;
        oralParam.fileType = 3;
        oralParam.serverType = 0;
        oralParam.textMode = 0;
        oralParam.scoreCoeff = 1.0;
        oralParam.refText = "小伴龙";
        // Any exception raised in this block is caught and ignored.
        try {
            InputStream inputStream = null;
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            TAIOralEvaluationData data = new TAIOralEvaluationData();
            data.seqId = 1;
            data.bEnd = true;
            data.audio = buffer;
            oral.stopRecordAndEvaluation();
        } catch (Exception e) {
        }

    }


    /**
     * Needs UnityPlayerActivity.instance to be set. 1234 is the request code the activity receives
     * with the permission result.
     */
    private static void requestPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(UnityPlayerActivity.instance, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayerActivity.instance, new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
        }
    }

    /**
     * 将二进制写入SD卡文件
     */
    public static synchronized void writeFileToSDCard(final byte[] content, final String folder, final String fileName, final boolean isAppend, final boolean isLine) {
        // The synchronized lock covers only starting the worker thread. Directory creation and the
        // write run on that thread, and a failed mkdirs ends it silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile randomFile = null;
                FileOutputStream fos = null;

                File dir = new File(folder);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return;
                    }
                }
                File file;
                // folder is joined to the name without a separator, so it must end with one:
                // folder "/sdcard/msc/" and name "a.txt" give "/sdcard/msc/a.txt". An empty or
                // null name falls back to app_log.txt.
                if (TextUtils.isEmpty(fileName)) {
                    file = new File(folder + "app_log.txt");
                } else {
                    file = new File(folder + fileName);
                }
                try {
                    // Append mode seeks to the current end and adds a newline only when isLine is
                    // set. Otherwise the file is truncated and overwritten, and isLine is ignored.
                    if (isAppend) {
                        randomFile = new RandomAccessFile(file, "rw");
                        long fileLength = randomFile.length();
                        randomFile.seek(fileLength);
                        randomFile.write(content);
                        if (isLine) {
                            randomFile.write("\n".getBytes());
                        }
                    } else {
                        fos = new FileOutputStream(file);
                        fos.write(content);
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both handles are checked because only the one for the chosen mode was
                    // opened. IOExceptions from the write or from closing are printed, not
                    // rethrown.
                    try {
                        if (randomFile != null) {
                            randomFile.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
