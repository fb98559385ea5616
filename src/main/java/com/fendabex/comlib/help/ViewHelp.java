/*
 * Static UI helpers: pixel sizes, toasts, styled alert dialogs, progress dialogs, list header and
 * footer setup, view sizing, and annotation-driven form checks. Progress dialogs live in one
 * static map keyed by a task or a string tag. Showing a new dialog for a key dismisses the old
 * one, and disTaskProgressBar or disProgressBar removes and dismisses it. Task dialogs also cancel
 * their task when the user cancels them.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendabex.comlib.R;
import com.fendabex.frame.task.Task;

import eu.inmite.android.lib.validations.form.annotations.Length;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 界面工具：尺寸、提示、对话框、列表头尾、表单检查 */
public class ViewHelp {
	/**
	 * Holds one dialog per key. An entry stays until disProgressBar removes it or the user cancels
	 * a task dialog.
	 */
	private static final Map<Object, ProgressDialog> progressBars = new HashMap<Object, ProgressDialog>();

	public static int getPX(Context c, int dimenRes) {
		return c.getResources().getDimensionPixelSize(dimenRes);
	}

	/** 按原始大小设好边界的图片（用于 setCompoundDrawables） */
	public static Drawable getDrawableBounds(Context c, int drawableRes) {
		Drawable d = c.getResources().getDrawable(drawableRes);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	/**
	 * Same as showTips.
	 */
	public static void showTipsView(Context c, String msg) {
		showTips(c, msg);
	}

	public static void showTips(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

	/** 库样式的空对话框（已显示），调用者再 setContentView */
	public static Dialog showDialog(Context c) {
		// Already showing when returned; showAlertDialog sets the content right after.
		Dialog d = new Dialog(c, R.style.AppTheme_dialog);
		d.show();
		return d;
	}

	/** 一个按钮的提示框 */
	public static Dialog showAlertTipsDialog(Context c, String tips, String okBtn, Runnable okRun) {
		// The tips layout is passed with no cancel text and no cancel action.
		return showAlertDialog(c, R.layout.dialog_common_alert_tips, tips, okBtn, null, okRun, null);
	}

	public static Dialog showAlertDialog(Context c, String tips, Runnable okRun, Runnable cancleRun) {
		return showAlertDialog(c, tips, "确定", "取消", okRun, cancleRun);
	}

	public static Dialog showAlertDialog(Context c, String tips, String okBtn, String cancleBtn, Runnable okRun, Runnable cancleRun) {
		return showAlertDialog(c, R.layout.dialog_common_alert, tips, okBtn, cancleBtn, okRun, cancleRun);
	}

	/** layoutRes 中 tv_tips 显示提示，tv_ok / tv_cancle 为按钮（cancleBtn 为空时隐藏取消） */
	public static Dialog showAlertDialog(Context c, int layoutRes, String tips, String okBtn, String cancleBtn, final Runnable okRun,
			final Runnable cancleRun) {
		final Dialog d = showDialog(c);
		d.setContentView(layoutRes);
		// Width is the screen width less dp50px on each side, and height wraps the content; this
		// is set after setContentView.
		d.getWindow().setLayout(c.getResources().getDisplayMetrics().widthPixels - 2 * getPX(c, R.dimen.dp50px),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) d.findViewById(R.id.tv_tips)).setText(tips);
		TextView ok = (TextView) d.findViewById(R.id.tv_ok);
		ok.setText(okBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if (okRun != null)
					okRun.run();
			}
		});
		TextView cancle = (TextView) d.findViewById(R.id.tv_cancle);
		// A layout without tv_cancle skips this block.
		if (cancle != null) {
			// A null or empty label hides the button, though its text and listener are still set.
			if (cancleBtn == null || cancleBtn.length() == 0)
				cancle.setVisibility(View.GONE);
			cancle.setText(cancleBtn);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
					if (cancleRun != null)
						cancleRun.run();
				}
			});
		}
		return d;
	}

	/** 单选列表，选中后关闭 */
	public static Dialog showSingleChoiceList(Context c, String[] items, int checkedItem, final DialogInterface.OnClickListener l) {
		return new AlertDialog.Builder(c).setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The caller's listener runs before the dialog closes.
				l.onClick(dialog, which);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * No extra action runs on cancel.
	 */
	public static ProgressDialog showTaskProgressBar(Context c, String msg, boolean cancelable, Task<?, ?, ?> task) {
		return showTaskProgressBar(c, msg, cancelable, task, null);
	}

	/** 与任务绑定的进度框，取消时取消任务（再执行 cancelRun） */
	public static ProgressDialog showTaskProgressBar(Context c, String msg, boolean cancelable, Task<?, ?, ?> task, Runnable cancelRun) {
		ProgressDialog d = createTaskProgressBar(c, msg, cancelable, task, cancelRun);
		d.show();
		return d;
	}

	/** 同 showTaskProgressBar，任务超过半秒仍在执行才显示 */
	public static ProgressDialog showTaskProgressBarDelayShow(final Context c, String msg, boolean cancelable, final Task<?, ?, ?> task,
			Runnable cancelRun) {
		// Registered in progressBars at once, but shown only after 500 ms.
		final ProgressDialog d = createTaskProgressBar(c, msg, cancelable, task, cancelRun);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Shows only if this dialog is still the one registered for the task and the
				// activity is not finishing. A dialog dismissed or replaced within the 500 ms
				// never appears.
				if (progressBars.get(task) == d && !(c instanceof Activity && ((Activity) c).isFinishing()))
					d.show();
			}
		}, 500);
		return d;
	}

	private static ProgressDialog createTaskProgressBar(Context c, String msg, boolean cancelable, final Task<?, ?, ?> task,
			final Runnable cancelRun) {
		// Drops any earlier dialog for the same task.
		disTaskProgressBar(task);
		ProgressDialog d = new ProgressDialog(c);
		d.setMessage(msg);
		d.setCancelable(cancelable);
		// Outside touches never cancel; the back key cancels only when cancelable is true.
		d.setCanceledOnTouchOutside(false);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Unregisters before cancelling the task, so a later disTaskProgressBar finds
				// nothing to dismiss.
				progressBars.remove(task);
				task.cancel();
				if (cancelRun != null)
					cancelRun.run();
			}
		});
		progressBars.put(task, d);
		return d;
	}

	/**
	 * Task dialogs share the map with tag dialogs, keyed by the task object itself.
	 */
	public static void disTaskProgressBar(Task<?, ?, ?> task) {
		disProgressBar(task);
	}

	/** 以 tag 记住的进度框 */
	public static ProgressDialog showProgressBar(Context c, String msg, String tag) {
		// Replaces any dialog already shown under the same tag.
		disProgressBar(tag);
		ProgressDialog d = new ProgressDialog(c);
		d.setMessage(msg);
		d.setCanceledOnTouchOutside(false);
		d.show();
		progressBars.put(tag, d);
		return d;
	}

	public static void disProgressBar(Object tag) {
		// The entry is removed even when the dialog is no longer showing.
		ProgressDialog d = progressBars.remove(tag);
		if (d != null && d.isShowing())
			try {
				d.dismiss();
			} catch (RuntimeException e) {
				// 所在界面已关闭
			}
	}

	public static void removeParentView(View v) {
		// Detaches only when the parent is a ViewGroup; null views are ignored.
		if (v != null && v.getParent() instanceof ViewGroup)
			((ViewGroup) v.getParent()).removeView(v);
	}

	public static void addHeaderView(ListView lv, View v) {
		lv.addHeaderView(listParams(v));
	}

	public static void addFooterView(ListView lv, View v) {
		lv.addFooterView(listParams(v));
	}

	/** 头尾视图要用列表的 LayoutParams：ListView 排版时把未显示的头尾视图的参数直接转成 AbsListView.LayoutParams */
	private static View listParams(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Views with no params are left as they are. Only width and height carry over into the new
		// params.
		if (lp != null && !(lp instanceof AbsListView.LayoutParams))
			v.setLayoutParams(new AbsListView.LayoutParams(lp.width, lp.height));
		return v;
	}

	/** 用新的 FrameLayout 包住 v（v 为 null 时为空的 FrameLayout） */
	public static FrameLayout warpFrameLayout(Context c, View v) {
		FrameLayout f = new FrameLayout(c);
		if (v != null)
			f.addView(v);
		return f;
	}

	public static void setSelectorNull(AbsListView lv) {
		lv.setSelector(android.R.color.transparent);
	}

	/**
	 * Missing params are created as MATCH_PARENT by WRAP_CONTENT before the height is changed; the
	 * width and size setters below do the same.
	 */
	public static void setViewHeigth(View v, int px) {
		ViewGroup.LayoutParams lp = getLayoutParams(v);
		lp.height = px;
		v.setLayoutParams(lp);
	}

	public static void setViewWidth(View v, int px) {
		ViewGroup.LayoutParams lp = getLayoutParams(v);
		lp.width = px;
		v.setLayoutParams(lp);
	}

	public static void setViewWidthHeigth(View v, int w, int h) {
		ViewGroup.LayoutParams lp = getLayoutParams(v);
		lp.width = w;
		lp.height = h;
		v.setLayoutParams(lp);
	}

	private static ViewGroup.LayoutParams getLayoutParams(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The new params belong to v only once the caller passes them to setLayoutParams.
		return lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 让 v 可以作为 ListView 的头或尾 */
	public static void ViewNeedIsAbsListView(View v) {
		// Replaces any existing params with match-parent width and wrap-content height.
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Focuses first so the error shows on the field.
	 */
	public static void setError(TextView tv, String msg) {
		tv.requestFocus();
		tv.setError(msg);
	}

	public static void focus(View v) {
		v.requestFocus();
	}

	public static void hideSoftInputFromWindow(Context c, View v) {
		((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 按注解 @NotEmpty / @Length（含父类字段，按 order）检查 target 的输入框，第一个不通过的显示提示并返回 false */
	public static boolean FormValidatorDefault(final Context c, Object target) {
		// Collects the annotated fields from target's class and every superclass up to Object.
		List<Field> fs = new ArrayList<Field>();
		for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass())
			for (Field f : k.getDeclaredFields())
				if (f.isAnnotationPresent(NotEmpty.class) || f.isAnnotationPresent(Length.class))
					fs.add(f);
		// Sorts by order, ascending. The sort is stable, so equal orders keep collection order,
		// with subclass fields before superclass ones.
		Collections.sort(fs, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return order(a) - order(b);
			}
		});
		try {
			for (Field f : fs) {
				f.setAccessible(true);
				// Each annotated field must hold a non-null TextView; any other value throws here
				// or on getText.
				TextView tv = (TextView) f.get(target);
				String s = tv.getText().toString().trim();
				NotEmpty ne = f.getAnnotation(NotEmpty.class);
				Length l = f.getAnnotation(Length.class);
				// Fails on empty text for @NotEmpty, or for @Length on any length other than
				// exactly l.value(). With @Length(6), "12345" fails and "123456" passes.
				if (ne != null && s.length() == 0 || l != null && s.length() != l.value()) {
					// When a field has both annotations, the @NotEmpty message is used for either
					// failure.
					setError(tv, c.getString(ne != null ? ne.messageId() : l.messageId()));
					return false;
				}
			}
		} catch (IllegalAccessException e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return true;
	}

	private static int order(Field f) {
		NotEmpty ne = f.getAnnotation(NotEmpty.class);
		// @NotEmpty's order wins when both annotations are present; every collected field carries
		// at least one of the two.
		return ne != null ? ne.order() : f.getAnnotation(Length.class).order();
	}

	/** 把 f 加入 containerId，addToBackStack 时返回键可关闭 */
	public static void show(FragmentManager fm, Fragment f, int containerId, boolean addToBackStack) {
		// Adds rather than replaces, so fragments already in the container stay.
		FragmentTransaction t = fm.beginTransaction().add(containerId, f);
		if (addToBackStack)
			t.addToBackStack(null);
		t.commit();
	}
}
