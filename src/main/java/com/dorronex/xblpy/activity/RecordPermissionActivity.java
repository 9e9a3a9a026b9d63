package com.dorronex.xblpy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dorronex.xblpy.R;
import com.dorronex.xblpy.UnityPlayerActivity;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.PermissionUtil;

/**
 * The first microphone request (PermissionUtil.applyRecordPermission): shows what the microphone
 * is for while the system asks with request code 1000, then hands the answer to
 * UnityPlayerActivity as if it had asked itself, and closes.
 */
public class RecordPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_tips);
        ((TextView) findViewById(R.id.tv_prompt_title)).setText("麦克风权限");
        ((TextView) findViewById(R.id.tv_prompt_memo)).setText("用户小伴龙使用过程中的语音识别环节");
        if (PermissionUtil.hasRecordPermission(this)) {
            onRequestPermissionsResult(AppConst.REQUEST_RECORD_PERMISSION, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            PermissionUtil.sendApplyRecord(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != AppConst.REQUEST_RECORD_PERMISSION) return;
        if (UnityPlayerActivity.instance != null) {
            UnityPlayerActivity.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finish();
    }
}
