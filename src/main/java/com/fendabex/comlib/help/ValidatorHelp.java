/*
 * Checks TextView input and, on failure, focuses the field and shows the error on it; each check
 * returns true when it fails.
 */
package com.fendabex.comlib.help;

import android.widget.TextView;

/** 输入检查，不通过时在输入框上提示 */
public class ValidatorHelp {

	/** 内容为空时提示并返回 true */
	public static boolean validatorIsEmpty(TextView tv) {
		if (tv.getText().toString().trim().length() > 0)
			return false;
		CharSequence hint = tv.getHint();
		// The field's hint doubles as the message when present.
		showError(tv, StringUtils.isEmpty(hint) ? "不能为空" : hint.toString());
		return true;
	}

	/** 长度不在 [min, max] 内时提示并返回 true */
	public static boolean validatorLengthIsNotIn(TextView tv, int min, int max) {
		// Counts trimmed characters, so "  ab " has length 2.
		int l = tv.getText().toString().trim().length();
		if (l >= min && l <= max)
			return false;
		showError(tv, "请输入" + min + "到" + max + "个字");
		return true;
	}

	private static void showError(TextView tv, String msg) {
		tv.requestFocus();
		tv.setError(msg);
	}
}
