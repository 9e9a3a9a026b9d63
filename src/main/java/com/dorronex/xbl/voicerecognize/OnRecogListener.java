/*
 * Callback contract for speech recognition outcomes, each reporting the voice file path involved.
 */
package com.dorronex.xbl.voicerecognize;

public interface OnRecogListener{
	void onRecogSuccess(String voicefilePath, String messageText);
	void onRecogFail(int statusCode, String voicefilePath);
	void onRecogFatal(int statusCode, String voicefilePath);
}
