/*
 * Checks and requests Android runtime permissions for the microphone, camera and external storage,
 * and can probe microphone access by briefly recording. Each request method clears the static
 * mPermissionList, adds the permissions still missing, and passes them to
 * ActivityCompat.requestPermissions, whose answer arrives in the activity's
 * onRequestPermissionsResult under the given request code. Below Android M, where permissions are
 * granted at install, the has-checks report true and nothing is requested. The no-argument methods
 * act on UnityPlayerActivity.instance, and sendApplyRecordOnUiThread and applyRecordPermission()
 * post their work through execOnUiThread.
 */
package com.dorronex.xblpy.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorronex.xblpy.UnityPlayerActivity;
import com.dorronex.xblpy.activity.RecordPermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
	/**
	 * Scratch list shared by the request methods; each clears it first so permissions from an
	 * earlier call are not requested again.
	 */
	private static List<String> mPermissionList = new ArrayList<String>();     //权限数组
    
    private static String[] sdPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE  
    };

	private static String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO
	};

	private static String[] photoPermissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};

    
    /**
     * When Utils has no record of an earlier request, RecordPermissionActivity opens instead of
     * the system dialog, and the flag is set before it starts so later calls go straight to
     * sendApplyRecord(activity). A null activity does nothing.
     */
    public static void applyRecordPermission(final Activity activity) {
    	if(activity == null) return;
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Utils.getIsRecordPermissionHappened()) {
					PermissionUtil.sendApplyRecord(activity);
                } else {
                	Utils.setRecordPermissionHappened();
                	Intent intent = new Intent(activity, RecordPermissionActivity.class);
                	activity.startActivity(intent);
                }
			}
        });
    }
    
    
    public static void sendApplyRecordOnUiThread() {
        UnityPlayerActivity.execOnUiThread(new Runnable() {

			@Override
			public void run() {
				sendApplyRecord();
			}
		});
    }

    public static void sendApplyRecord() {
        try {
            // A request is sent only when RECORD_AUDIO is not yet granted. Any exception is caught
            // and printed, so the caller gets no sign of failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPermissionList.clear();
                if (ContextCompat.checkSelfPermission(UnityPlayerActivity.instance, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!mPermissionList.isEmpty()){ //未授予的权限为空，表示都授予了
                	ActivityCompat.requestPermissions(UnityPlayerActivity.instance, mPermissionList.toArray(new String[mPermissionList.size()]), AppConst.REQUEST_RECORD_PERMISSION);//请求权限方法
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Unlike sendApplyRecordOnUiThread, this checks hasRecordPermission first and requests only
     * when it reports false.
     */
    public static void applyRecordPermission() {
        UnityPlayerActivity.execOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(!PermissionUtil.hasRecordPermission(UnityPlayerActivity.instance)) {
					PermissionUtil.sendApplyRecord();
				}
			}
		});
    }

	/**
	 * The caller's request code is passed through, so this result can be told apart from record
	 * requests, which use AppConst.REQUEST_RECORD_PERMISSION.
	 */
	public static void sendApplyCamera(Activity context, int requestCode) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mPermissionList.clear();
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					mPermissionList.add(Manifest.permission.CAMERA);
				}
				if (!mPermissionList.isEmpty()) {
					ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
					return;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True below M or when CAMERA is granted; false if the check throws.
	 */
	public static boolean hasCameraPermission(Activity context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
    
    /**
     * Settings for the probe in isHasRecordPermission: 8000 Hz stereo 16-bit PCM from the
     * microphone, with the buffer at the minimum size AudioRecord reports for them.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
	// 设置音频的采样频率,8000是普通电话，11025是音频CD,22050, 44100是最好的,但是非所有的android支持
	public static int sampleRateInHz = 8000;
	// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	// 录音的格式
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Set only inside isHasRecordPermission, which releases it and sets it back to null before
	 * returning.
	 */
	public static AudioRecord audioRecord;
	// 缓冲区字节大小
	public static int bufferSizeInBytes = 0;
	/**
	 * Tests real access by recording, whatever the SDK level: true only when startRecording leaves
	 * the recorder in RECORDSTATE_RECORDING. IllegalStateException from starting or stopping is
	 * caught, so a recorder that could not start gives false. The recorder is then released and
	 * the field cleared.
	 */
	public static boolean isHasRecordPermission(Context context)
	{
		bufferSizeInBytes = 0;
		bufferSizeInBytes = AudioRecord.getMinBufferSize(
				sampleRateInHz, channelConfig, audioFormat);
		
		// A recorder already left in the field is reused instead of creating another.
		if(PermissionUtil.audioRecord == null) PermissionUtil.audioRecord = 
				new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes );

		boolean isHasRecordPermission = false;
        try {
        	PermissionUtil.audioRecord.startRecording();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        if (PermissionUtil.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) { 
        } else {
        	isHasRecordPermission = true;
        }
        
        try {
        	PermissionUtil.audioRecord.stop();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        PermissionUtil.audioRecord.release();
        PermissionUtil.audioRecord = null;
        
        return isHasRecordPermission;
    }
    
    
    
    public static void sendApplyRecord(Activity context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPermissionList.clear();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!mPermissionList.isEmpty()){ //未授予的权限为空，表示都授予了
                	ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), AppConst.REQUEST_RECORD_PERMISSION);//请求权限方法
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    
    /**
     * True below M, or when RECORD_AUDIO is granted; an exception during the check gives false.
     */
    public static boolean hasRecordPermission(Activity context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            	return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }



	/**
	 * Requests only on API levels M through P (23 to 28), and only WRITE_EXTERNAL_STORAGE; from Q
	 * on the call does nothing.
	 */
	public static void sendApplyRWSDPermission(Activity context, int requestCode) {
		try {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
				mPermissionList.clear();
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (!mPermissionList.isEmpty()){ //未授予的权限为空，表示都授予了
					ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);//请求权限方法
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no request is needed: Q and later, below M, or both permissions granted.
	 * Otherwise shouldRequest decides. It starts true when write is granted, otherwise it takes
	 * write's rationale flag, and a missing read permission overwrites it with read's rationale
	 * flag.
	 */
	public static boolean hasSdRWPermission(Activity context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				return true;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mPermissionList.clear();
				boolean shouldRequest = false;
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// 权限已有
					shouldRequest = true;
				} else {
					shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}

				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// 权限已有
				} else {
					shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE);
					mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				}
				if(mPermissionList.isEmpty()) {
					return true;
				} else {
					// When shouldRequest is true, the missing permissions are requested under code
					// 2 and false is returned because the answer is still pending. Example: write
					// granted, read missing and no rationale for read gives false with no dialog
					// shown.
					if(shouldRequest) {
						ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), 2);
					} else {
						// 权限拒绝处理
						return false;
					}
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			// A thrown exception is printed and reported as no permission.
			e.printStackTrace();
		}
		return false;
	}
}
