// Stand-in for the Yunzhisheng speech recognizer dialog (no microphone or vendor ASR here): what is "said" is system property ebuy.voice.text.
package cn.yunzhisheng.basic;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import cn.yunzhisheng.common.USCError;

public class USCRecognizerDialog extends Dialog {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private USCRecognizerDialogListener listener;
	private final Runnable recognize = new Runnable() {
		@Override
		public void run() {
			dismiss();
			String text = System.getProperty("ebuy.voice.text", "");
			if (listener == null)
				return;
			if (text.length() > 0)
				listener.onResult(text, true);
			// nothing said: the session ends with an error
			listener.onEnd(text.length() > 0 ? null : new USCError());
		}
	};

	public USCRecognizerDialog(Context context, String appKey) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = new TextView(context);
		tv.setText("请说话…");
		tv.setPadding(60, 60, 60, 60);
		setContentView(tv);
	}

	public void setListener(USCRecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		handler.removeCallbacks(recognize);
		handler.post(recognize);
	}

	/** ends the recording: what was said is recognized now */
	public void stop() {
		if (handler.hasCallbacks(recognize)) {
			handler.removeCallbacks(recognize);
			recognize.run();
		}
	}

	@Override
	public void cancel() {
		handler.removeCallbacks(recognize);
		super.cancel();
	}
}
