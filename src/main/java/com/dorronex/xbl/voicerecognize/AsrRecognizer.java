package com.dorronex.xbl.voicerecognize;

import com.speechengine.asr.AsrEngine;

/**
 * Hands one recorded file at a time to the speech recognition engine and reports the engine's
 * answer through mOnRecogListener, on the engine's thread. A configuration the engine refuses
 * fails every file alike, so it is reported as fatal; a file it cannot read or parse as a failure.
 */
public class AsrRecognizer {
	public OnRecogListener mOnRecogListener;
	private String mFormat = "amr";
	private int mSampleRate = 8000;
	private String mFilePath;
	private AsrEngine mEngine;

	public AsrRecognizer setFormat(String format) {
		mFormat = format;
		return this;
	}

	public AsrRecognizer setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
		return this;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void startRecog() throws SpeechRecogException {
		if (mFilePath == null) {
			throw new SpeechRecogException("no voice file set");
		}
		if (mEngine == null) {
			mEngine = new AsrEngine();
		}
		final String path = mFilePath;
		mEngine.recognize(path, mFormat, mSampleRate, new AsrEngine.Callback() {
			@Override
			public void onResult(String text) {
				if (mOnRecogListener != null) {
					mOnRecogListener.onRecogSuccess(path, text);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (mOnRecogListener == null) {
					return;
				}
				if (code == AsrEngine.ERROR_CONFIG) {
					mOnRecogListener.onRecogFatal(code, path);
				} else {
					mOnRecogListener.onRecogFail(code, path);
				}
			}
		});
	}

	public void destroy() {
		if (mEngine != null) {
			mEngine.release();
			mEngine = null;
		}
	}
}
