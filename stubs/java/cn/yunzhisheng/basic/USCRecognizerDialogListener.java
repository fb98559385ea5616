// Stand-in for the Yunzhisheng SDK's recognizer listener (cn.yunzhisheng.basic.USCRecognizerDialogListener).
package cn.yunzhisheng.basic;

import cn.yunzhisheng.common.USCError;

public interface USCRecognizerDialogListener {
	void onResult(String text, boolean last);

	void onEnd(USCError error);
}
