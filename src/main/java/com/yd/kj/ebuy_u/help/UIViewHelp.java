/*
 * Static helpers that build and show dialogs on top of ViewHelp and DialogList, each returning the
 * shown Dialog so the caller can dismiss or adjust it. Shorter overloads fill in default button
 * texts or layouts and delegate to fuller ones, which then adjust views found inside the built
 * dialog.
 */
package com.yd.kj.ebuy_u.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.comlib.help.RunnablePR;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.widget.DialogList;

public class UIViewHelp {

	/** 刷新list数据,如果失败,提供再次加载的选择,统一处理 */
	public static Dialog showLoadFailReLoadDialog(Context c, Runnable reload,
			Runnable exit) {
		Dialog d = ViewHelp.showAlertDialog(c, "数据加载失败，重新加载？", "重新加载", "返回",
				reload, exit);
		// Back presses and outside touches do not dismiss it, so the dialog closes only through
		// the reload or exit button.
		d.setCancelable(false);
		return d;
	}

	public static Dialog showSingleList(String title, Context c,
			String[] mItems, DialogInterface.OnClickListener bc) {
		DialogList dl = new DialogList(c);
		dl.setItems(mItems);
		dl.setOnItemClick(bc);
		dl.setTitle(title);
		// The dialog is read back only after show, which is when DialogList is asked for it here.
		dl.show(null);
		return dl.getDialog();
	}

	public static Dialog showInputDialog(Context context, String tips,
			String input, String hint, int inputType, RunnablePR<CharSequence, Void> okRun,
			Runnable cancleRun) {
		// Defaults the buttons to "确认" (confirm) and "取消" (cancel).
		return showInputDialog(context, tips, input, hint, "确认", "取消",
				inputType, okRun, cancleRun);
	}

	public static Dialog showInputDialog(Context context, String tips,
			String input, String hint, String okBtn, String cancleBtn,
			int inputType, final RunnablePR<CharSequence, Void> okRun,
			final Runnable cancleRun) {
		final Dialog ad = ViewHelp.showDialog(context);
		Window window = ad.getWindow();
		// The content view is set after showDialog returns, and the views are then looked up
		// through the dialog's window.
		ad.setContentView(R.layout.dialog_input);
		TextView tv_tips = ((TextView) window.findViewById(R.id.tv_tips));
		// The tips view is optional in the layout, but the ok, cancel and edit views are used
		// without null checks.
		if (tv_tips != null) {
			tv_tips.setText(tips);
		}
		TextView tv_ok = ((TextView) window.findViewById(R.id.tv_ok));
		TextView tv_cancle = ((TextView) window.findViewById(R.id.tv_cancle));
		// A null button text keeps whatever text the layout defines.
		if (okBtn != null) {
			tv_ok.setText(okBtn);
		}
		if (cancleBtn != null) {
			tv_cancle.setText(cancleBtn);
		}
		EditText edit_content = (EditText) ad.findViewById(R.id.edit_content);
		edit_content.setHint(hint);
		edit_content.setText(input);
		// inputType takes android.text.InputType flags, for example InputType.TYPE_CLASS_NUMBER
		// for a numeric keyboard.
		edit_content.setInputType(inputType);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One listener serves both buttons. The ok button passes the text as it is at
				// click time, any other view counts as cancel, and the dialog is dismissed after
				// whichever callback runs.
				if (view.getId() == R.id.tv_ok) {
					if (okRun != null) {
						okRun.run(((TextView) ad.findViewById(R.id.edit_content))
								.getText());
					}
				} else {
					if (cancleRun != null) {
						cancleRun.run();
					}
				}
				ad.dismiss();
			}
		};
		tv_ok.setOnClickListener(clickListener);
		tv_cancle.setOnClickListener(clickListener);
		return ad;
	}
	
	
	public static Dialog showAlertDialog(Context context,String title, String tips, String okBtn,
			String cancleBtn, Runnable okRun,
			Runnable cancleRun,int gravity){
		Dialog d= showAlertDialog(context, title, tips, okBtn,cancleBtn, okRun, cancleRun);
		
		TextView tv_tips=(TextView) d.findViewById(R.id.tv_tips);
		// Gravity applies only to the tips text, for example Gravity.LEFT, and is set after the
		// dialog is already built.
		tv_tips.setGravity(gravity);
		return d;
	} 
	
	public static Dialog showAlertDialog(Context context, String title, String tips, String okBtn,
			String cancleBtn, Runnable okRun,
			Runnable cancleRun) {
		// Uses the title-bearing layout, and the title is filled in afterwards because ViewHelp
		// takes no title argument.
		Dialog d= ViewHelp.showAlertDialog(context, R.layout.dialog_common_alert_title, tips, okBtn,cancleBtn, okRun, cancleRun);
		
		TextView tv_title=(TextView) d.findViewById(R.id.tv_title);
		tv_title.setText(title);
		return d;
	}

}
