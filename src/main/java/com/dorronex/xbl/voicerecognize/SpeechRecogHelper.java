/*
 * Runs speech recognition on queued voice files one at a time through one shared static
 * recognizer. Callers enqueue paths with queueWaitSound and then call start. The recognizer's
 * callbacks route back into onRecogSuccess, onRecogFail or onRecogFatal, which report to the
 * caller's listener with the current path. Success and failure go through reset, which starts the
 * next queued file, while a fatal result empties the queue and stops. initRecognizer must run
 * before start, because begin uses the recognizer directly.
 */
package com.dorronex.xbl.voicerecognize;

import android.text.TextUtils;

import com.dorronex.xbl.util.BaseUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class SpeechRecogHelper {
	private static AsrRecognizer asr;
	private static OnRecogListener mOnRecogListener;
	private static Queue<WaitRecogSound> waitSoundList;
	/**
	 * Holds the file being recognized now. Null means idle, and start only dequeues a file while
	 * it is null.
	 */
	private static WaitRecogSound currentWaitSound;

	public final static int RECOG_CODE_EMPTY_RESULT=1001;
	public final static int RECOG_CODE_START_FAILED=1002;
	public final static int RECOG_CODE_FATAL=1003;
	public final static int RECOG_RESULE_CODE4=1004;
	public final static int RECOG_RESULE_CODE5=1005;
	
	public static void initRecognizer(OnRecogListener onRecogListener) {
		initRecognizer(8000, onRecogListener);
	}

	/**
	 * Repeat calls reuse the existing recognizer but reapply the format and sample rate and
	 * replace the outer listener. The inner listener ignores the path argument because the helper
	 * tracks the current file itself.
	 */
	public static void initRecognizer(int sampleRate, OnRecogListener onRecogListener) {
		if (asr == null) {
			asr = new AsrRecognizer();
		}
		asr.setFormat("amr").setSampleRate(sampleRate);
		mOnRecogListener = onRecogListener;
		//识别回调
		asr.mOnRecogListener = new OnRecogListener() {
			@Override
			public void onRecogSuccess(String voicefilePath, String messageText) {
				SpeechRecogHelper.onRecogSuccess(messageText);
			}
			@Override
			public void onRecogFail(int statusCode, String voicefilePath) {
				SpeechRecogHelper.onRecogFail(statusCode);
			}
			@Override
			public void onRecogFatal(int statusCode, String voicefilePath) {
				SpeechRecogHelper.onRecogFatal();
			}
		};
	}

	public static class WaitRecogSound {
		private String voicefilePath;
		public WaitRecogSound(String voicefilePath) {
			this.voicefilePath = voicefilePath;
		}
	}

	/**
	 * Creates the queue lazily under a double-checked lock. Adding a file does not begin
	 * recognition, so start must be called.
	 */
	public static void queueWaitSound(String voicefilePath) {
		if (waitSoundList == null) {
			synchronized (SpeechRecogHelper.class) {
				if (waitSoundList == null) {
					waitSoundList = new LinkedList<>();
				}
			}
		}
		synchronized (SpeechRecogHelper.class) {
			waitSoundList.add(new WaitRecogSound(voicefilePath));
		}
	}

	/**
	 * A callback that arrives while the helper is idle is ignored. Empty text is reported as a
	 * failure with RECOG_CODE_EMPTY_RESULT, and in either case reset moves on to the next file.
	 */
	public static void onRecogSuccess(String messageText) {
		if (currentWaitSound == null) {
			return;
		}
		if (TextUtils.isEmpty(messageText)) {
			if (mOnRecogListener != null) {
				mOnRecogListener.onRecogFail(RECOG_CODE_EMPTY_RESULT, currentWaitSound.voicefilePath);
			}
			reset();
			return;
		}
		if (mOnRecogListener != null) {
			mOnRecogListener.onRecogSuccess(currentWaitSound.voicefilePath,messageText);
		}
		reset();
	}

	public static void reset() {
		currentWaitSound = null;
		start();
	}

	public static void start() {
		// The lock makes the idle check and the poll one step, so two callers cannot both dequeue
		// a file. With an empty queue the current file stays null and begin does nothing.
		synchronized (SpeechRecogHelper.class) {
			if (currentWaitSound != null) {
				return;
			}
			currentWaitSound = waitSoundList == null ? null : waitSoundList.poll();
			begin();
		}
	}

	private static void begin() {
		if (currentWaitSound == null) {
			return;
		}
		try {
			asr.setFilePath(currentWaitSound.voicefilePath);
			asr.startRecog();
		} catch (Exception e) {
			e.printStackTrace();
			if (mOnRecogListener != null) {
				mOnRecogListener.onRecogFail(RECOG_CODE_START_FAILED,currentWaitSound.voicefilePath);
			}
			// goes on with the next queued file
			reset();
		}
	}

	public static void onRecogFatal() {
		if (currentWaitSound == null) {
			return;
		}
		if (mOnRecogListener != null) {
			mOnRecogListener.onRecogFatal(RECOG_CODE_FATAL,currentWaitSound.voicefilePath);
		}
		// a fatal error drops every pending sound
		synchronized (SpeechRecogHelper.class) {
			waitSoundList.clear();
			currentWaitSound = null;
		}
	}

	public static void onRecogFail(int stateCode) {
		if (currentWaitSound == null) {
			return;
		}
		if (mOnRecogListener != null) {
			mOnRecogListener.onRecogFail(stateCode,currentWaitSound.voicefilePath);
		}
		// The path is copied because reset clears currentWaitSound before the background thread
		// runs.
		final String path = currentWaitSound.voicefilePath;
		// rename the failed file, then clear it in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				File failedFile = new File(path);
				if (failedFile.exists()) {
					File renamedFile = new File(path + ".laji");
					// The file is cleared only if the rename succeeds.
					if (failedFile.renameTo(renamedFile)) {
						BaseUtils.clear(renamedFile);
					}
				}
			}
		}).start();
		reset();
	}

	public static void destroy() {
		if (asr != null) {
			asr.destroy();
		}
	}
}
