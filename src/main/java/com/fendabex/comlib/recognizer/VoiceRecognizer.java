/*
 * Shows a speech recognition dialog and writes the recognized text into an EditText. The adapter
 * forwards each result to onResult, which inserts the chunk at a stored offset and then moves the
 * offset past it, so chunks appear in the order they arrive. Results depend on that offset, and
 * show() is what sets it.
 */
package com.fendabex.comlib.recognizer;

import android.content.Context;
import android.widget.EditText;

import cn.yunzhisheng.basic.USCRecognizerDialog;

import com.fendabex.comlib.help.CycleHelp;

public class VoiceRecognizer implements VoiceRecognizerBC,CycleHelp.DestroyAble {
	private USCRecognizerDialog mRecognizer;
	/**
	 * Offset where the next recognized chunk is inserted.
	 */
	private int                 tv_content_start;
	private EditText            mEditText;
	public VoiceRecognizer(Context c,EditText mEditText){
		mRecognizer = new USCRecognizerDialog(
                c, "YOUR_USC_APP_KEY");
		this.mEditText = mEditText;
		mRecognizer.setListener(new VoiceRecognizerAdapter(this));
	}
	public void show(EditText mEditText){
		this.mEditText = mEditText;
		show();
	}
	public void show(){
        mRecognizer.show();
        
        // Insert at the cursor when the field has focus, otherwise append at the end
        tv_content_start = mEditText.isFocused() ? mEditText.getSelectionStart() : mEditText.getText().length();
	}
	public void stop(){
        mRecognizer.stop();
	}
	@Override
	public void onUpdateVolume(int volume) {

	}

	@Override
	public void onResult(String text) {
		mEditText.getText().insert(tv_content_start, text);
        // Example: with offset 5, chunk "ab" is inserted at 5 and the offset becomes 7; a null
        // chunk leaves the offset unchanged.
        tv_content_start += text == null ? 0 : text.length();

	}

	@Override
	public void onRecordingStop() {
    	
	}

	@Override
	public void onEnd(String mResult) {
		
	}
	@Override
	public void destroy() {
		if(mRecognizer!=null)mRecognizer.cancel();
		
	}

}
