/*
 * Passes the recognizer dialog's listener callbacks on to a VoiceRecognizerBC, forwarding results,
 * volume and recording-stop events. Each result is also appended to a buffer. onEnd hands the
 * whole buffer to the callback and then starts a fresh one, so each session's text is reported
 * once when the session ends.
 */
package com.fendabex.comlib.recognizer;

import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import java.util.List;

public class VoiceRecognizerAdapter implements USCRecognizerDialogListener {
    private VoiceRecognizerBC mVoiceRecognizerBC;
    StringBuilder text=new StringBuilder();
	 
    public VoiceRecognizerAdapter(VoiceRecognizerBC mVoiceRecognizerBC) {
		super();
		this.mVoiceRecognizerBC = mVoiceRecognizerBC;
	}
    
    @Override
    public void onResult(final String result, final boolean last) {
    	if (mVoiceRecognizerBC != null) {
    		mVoiceRecognizerBC.onResult(result);
        }
    	// The chunk is appended after it is forwarded, so onEnd sees every chunk: "he" then "llo"
    	// gives "hello".
    	text.append(result);
    }
    @Override
    public void onEnd(final USCError error) {
        // Both branches pass the collected text, so an error still reports whatever arrived before
        // it.
        if (error == null) {
        	if (mVoiceRecognizerBC != null) {
        		mVoiceRecognizerBC.onEnd(text.toString());
            }
        } else {
            if (mVoiceRecognizerBC != null) {
        		mVoiceRecognizerBC.onEnd(text.toString());
            }
        }
        text=new StringBuilder();
    }
    public void onUpdateVolume(int volume) {
        if (mVoiceRecognizerBC != null) {
    		mVoiceRecognizerBC.onUpdateVolume(volume);
        }
    }
    public void onRecordingStop(final List<byte[]> recording) {
    	if (mVoiceRecognizerBC != null) {
    		mVoiceRecognizerBC.onRecordingStop();
        }
    }

    /**
     * The remaining listener callbacks are ignored.
     */
    public void onRecognizerStart() {
    }

    public void onUploadUserData(final USCError error) {
    }

    public void onSpeechStart() {
    }

    public void onVADTimeout() {
    }
}
