package com.dorronex.xbl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorronex.xbl.util.LocalBroadcast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Photo picker: opens the system gallery, copies the chosen image to a file under the app's
 * Pictures folder and hands its path back in extra "path": as the result when started for a
 * result, otherwise in the RECEIVE_CHECK_PHOTO broadcast.
 */
public class Checkphoto extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File out = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "check_" + System.currentTimeMillis() + ".jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileOutputStream fos = new FileOutputStream(out);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    fos.write(buf, 0, n);
                }
                fos.close();
                in.close();
                path = out.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (path != null) {
            if (getCallingActivity() != null) {
                setResult(RESULT_OK, new Intent().putExtra("path", path));
            } else {
                LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent("RECEIVE_CHECK_PHOTO").putExtra("path", path));
            }
        }
        finish();
    }
}
