package com.dorronex.xbl.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {

    /**
     * Creates the app folders that BaseConst.initBasePath set, and the .nomedia file in the root.
     */
    public static void makeRootPath() {
        String[] dirs = {BaseConst.SD, BaseConst.MENU_LOGO, BaseConst.CATCH_LOGO, BaseConst.CRASH_LOG,
                BaseConst.LOADING_IMAGE_DIRECTORY, BaseConst.MENU_INFO_DIRECTORY, BaseConst.WEB_PRIVATE_DIRECTORY,
                BaseConst.SD_DOWNLOAD_PATH, BaseConst.USER_FILES_FOLDER, BaseConst.ENV_FILE_DIRECTORY,
                BaseConst.RECORD_FOLDER, BaseConst.CRASH_DIRECTORY};
        for (String dir : dirs) {
            tryCreateDir(dir);
        }
        try {
            new File(BaseConst.SD, BaseConst.HIDEFILE).createNewFile();
        } catch (Exception e) {
        }
    }

    public static void tryCreateDir(String dir) {
        if (dir == null) {
            return;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Writes data to dir + name, replacing any earlier file. Returns false on failure.
     */
    public static boolean saveFile(byte[] data, String dir, String name) {
        tryCreateDir(dir);
        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, name));
            fos.write(data);
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void appendTxt(String path, String text) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
            writer.write(text);
            writer.close();
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the image at url on a worker thread and adds it to the gallery, with a toast on the
     * outcome. With checkPermission, below Android 10 a missing WRITE_EXTERNAL_STORAGE is asked for
     * first (request code 1000); the activity's result handler calls again without the check.
     */
    public static void saveImagebyUrl(final Activity activity, final String url, boolean checkPermission) {
        if (checkPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = saveToGallery(activity, url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, saved ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private static boolean saveToGallery(Activity activity, String url) {
        byte[] data = FileServer.getServerFilebytes(url);
        if (data == null) {
            return false;
        }
        String name = BaseUtils.resolveWebfileName(url);
        String mime = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                OutputStream out = activity.getContentResolver().openOutputStream(uri);
                out.write(data);
                out.close();
                return true;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!saveFile(data, dir.getAbsolutePath(), name)) {
                return false;
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dir, name))));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
