/*
 * Checked exception that carries only a text description of a recognition error.
 */
package com.dorronex.xbl.voicerecognize;

public class SpeechRecogException extends Exception{
	public SpeechRecogException(String errorDescribe){
		super(errorDescribe);
	}
	
}
