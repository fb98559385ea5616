/*
 * Receives recognized text, volume and end events from the recognizer adapter.
 */
package com.fendabex.comlib.recognizer;

public interface VoiceRecognizerBC { 
	public void onUpdateVolume(int volume);
	public void onResult(String text);
	public void onRecordingStop();
	public void onEnd(String text);
}
