/*
 * Records microphone audio to an AMR-NB file through one shared MediaRecorder and reports its
 * loudness. Set the sample rate and output path before startRecorder, because initial reads them
 * when building the recorder. stopRecorder releases the recorder and nulls the field, which is
 * what isRecording and getdB check.
 */
package com.dorronex.xblpy.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class RecordManager {

	private MediaRecorder mMediaRecorder;
	private int mSampleRate = 8000;
	private String outputPath = "";
	private static final int MAX_LENGTH = 1000 * 60 * 3;// 最大录音时长1000*60*3;
	private static RecordManager mRecordManager;
	private float BASE = 1.0667f;
	private int dB = 0;
	private RecordManager() {

	}
	/**
	 * Lazily creates the single instance on first call; the Handler field is created then too,
	 * bound to the calling thread's Looper.
	 */
	public static RecordManager getInstance() {
		if (mRecordManager == null) {
			mRecordManager = new RecordManager();
		}
		return mRecordManager;
	}
	/**
	 * 设置采样率
	 * 
	 * @param sampleRate
	 * @return
	 */
	public RecordManager setSampleRate(int sampleRate) {
		// Rates below 8000 are raised to 8000: 4000 becomes 8000, while 16000 is kept.
		this.mSampleRate = sampleRate >= 8000 ? sampleRate : 8000;
		return this;
	}
	/**
	 * 输出文件路径
	 * 
	 * @param outputPath
	 * @return
	 */
	public RecordManager setOutputPath(String outputPath) {
		this.outputPath = outputPath;
		return this;
	}
	/**
	 * 初使化录音的设置
	 */
	private void initial() {
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder, set in that
		// order before prepare.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 保存文件为amr格式
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setAudioSamplingRate(mSampleRate);// 设置音质频率
		mMediaRecorder.setMaxDuration(MAX_LENGTH);// 最大录音时长1000*60*3
																	// =3分钟
		mMediaRecorder.setOutputFile(outputPath);
	}

	/**
	 * 获取麦克风音量接口
	 * 
	 * @return 分贝值，未录音时返回 -1
	 */
	public int getdB() {
		if (null == mMediaRecorder) {
			return -1;
		}
		try {
			// Peak amplitude since the last call is divided by BASE, then 20·log10 is taken: an
			// amplitude of 1066.7 gives a ratio of 1000 and 60 dB. When the ratio is 1 or less, or
			// the call throws, dB keeps its previous value.
			double ratio = (double)mMediaRecorder.getMaxAmplitude()/BASE;
		
			if (ratio > 1) {
				dB = (int) (20 * Math.log10(ratio));
			} 
			
			LogUtil.i("XBLPY_BASE", "getdB:" + dB);
		} catch (Exception e) {

		}
		return dB;
	}

	/**
	 * 当前是否录音中
	 * 
	 * @return
	 */
	public boolean isRecording() {
		return mMediaRecorder != null;
	}
	/**
	 * 开始录制
	 */
	public void startRecorder() {
		try {
			initial();
			mMediaRecorder.prepare();
		} catch (IOException e) {
			stopRecorder();
			e.printStackTrace();
		}
		// After a failed prepare, stopRecorder has already nulled the field, so start is skipped.
		if (mMediaRecorder != null) 
			mMediaRecorder.start();

	}
	private Handler handler = new Handler();
	/**
	 * 停止录制
	 */
	public void stopRecorder() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when the recorder never started or got no data yet; it is still
				// released below.
			}
			mMediaRecorder.release();
		}
		mMediaRecorder = null;
	}
	
	public void startRecorderVoice(){
		
		handler.postDelayed(run, 200);
		
	}
	
	public void stopRecorderVoice(){
		
		handler.removeCallbacks(run);
	}
	/**
	 * Logs the amplitude and reposts itself every 200 ms until stopRecorderVoice removes it.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			
			Log.i("view", "test" + mMediaRecorder.getMaxAmplitude());
			handler.postDelayed(run, 200);
		}
	};
}
