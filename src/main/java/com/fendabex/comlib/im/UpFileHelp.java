/*
 * Starts uploads through UpFileServer and reports each file's progress to an OnTipsProgresAble.
 * Each upload task is wrapped so that, after the base task updates file.uping, the listener
 * receives the new value. A finished upload also calls the overridable onUpFileEnd. Tasks are
 * tracked so destroy can cancel them all.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.frame.task.ProgressData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 后台上传文件并报告进度（0-100，-1 失败，101 成功） */
public class UpFileHelp implements CycleHelp.DestroyAble {
	/** 上传进度 */
	public interface OnTipsProgresAble {
		void onTipsChange(String file, int progress);
	}

	private final Context context;
	private OnTipsProgresAble mOnTipsProgresAble;
	private final List<UpFileServer.UpImageTask> tasks = new ArrayList<UpFileServer.UpImageTask>();

	public UpFileHelp(Context context, OnTipsProgresAble tips) {
		this.context = context;
		mOnTipsProgresAble = tips;
	}

	public Context getContext() {
		return context;
	}

	public void setGetTipsViewAble(OnTipsProgresAble tips) {
		mOnTipsProgresAble = tips;
	}

	/**
	 * Reports file.uping as the base task has just set it, so the overrides below call super
	 * first.
	 */
	private void tips(FileEntity file) {
		if (mOnTipsProgresAble != null)
			mOnTipsProgresAble.onTipsChange(file.imageUrl, file.uping);
	}

	/** 开始（或重新开始）上传 file，参数见 UpFileServer.UpImageTask */
	public void upFile(UpFileServer.Type type, final FileEntity file, String[] params, String tag) {
		// A running upload of the same local path is cancelled first, so only the new task
		// continues.
		UpFileServer.UpImageTask old = UpFileServer.getUpIngTask(context, file.imageUrl);
		if (old != null)
			old.cancel();
		UpFileServer.UpImageTask t = new UpFileServer.UpImageTask(context, type, file, params, tag) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				tips(file);
			}

			@Override
			protected void onProgressUpdate(ProgressData<String> p) {
				super.onProgressUpdate(p);
				tips(file);
			}

			@Override
			protected void onEnd(ResponEntity<Map<String, String>> r, boolean isCancel) {
				super.onEnd(r, isCancel);
				// Removed whether cancelled or not; a cancelled upload sends no final tip and no
				// onUpFileEnd.
				tasks.remove(this);
				if (!isCancel) {
					tips(file);
					// Success is read from file.isUpSuccess after super.onEnd has set uping; on
					// failure result is null.
					onUpFileEnd(file.isUpSuccess() ? r.getData() : null, file, file.isUpSuccess());
				}
			}
		};
		tasks.add(t);
		t.execTask(null);
	}

	/** 一个文件上传结束（result 为服务器返回的字段） */
	protected void onUpFileEnd(Map<String, String> result, FileEntity file, boolean isSuccess) {
	}

	@Override
	public void destroy() {
		// Iterates a copy in case a cancelled task's onEnd removes itself from tasks.
		for (UpFileServer.UpImageTask t : new ArrayList<UpFileServer.UpImageTask>(tasks))
			t.cancel();
		// With the listener dropped, no further tips are sent.
		mOnTipsProgresAble = null;
	}
}
