/*
 * Runs one upload task per local file path, registered with the app's task manager under the class
 * name plus that path; getUpIngTask finds a task by that same id. The task picks the AppBridge
 * upload call by Type and parses the reply into a string map. It writes progress into the
 * FileEntity: 0 at start, 0 to 100 while sending, 101 on success and -1 on failure.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.ProgressData;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** 文件上传任务（每个文件一个，按本地路径查找） */
public class UpFileServer {
	public enum Type {
		/** 免费咨询的图片 */
		FreeConsult,
		/** 聊天图片 */
		ChatImage,
		/** 聊天语音 */
		ChatVoice
	}

	/** 该文件正在上传的任务，没有时为 null */
	public static UpImageTask getUpIngTask(Context c, String imageUrl) {
		// Returns null when no task with that id is running.
		return (UpImageTask) TaskHelp.getTaskManager(c).getRunTask(UpImageTask.class.getName() + imageUrl);
	}

	/**
	 * 上传一个文件，进度写入 file.uping；成功后 file.imageId 为返回的 id。
	 * params：聊天时为 {uuid, to_uuid, cons_id, 语音秒数}；tag 为标签 id，null 时取 file.labelEntity。
	 * 返回数据为字符串表，含 id、url，聊天时还有 msg_id。
	 */
	public static class UpImageTask extends ATask<Object, String, ResponEntity<Map<String, String>>> {
		private final Type type;
		private final FileEntity file;
		private final String[] params;
		private final String tag;

		public UpImageTask(Context c, Type type, FileEntity file, String[] params, String tag) {
			// Same id string that getUpIngTask builds, so a lookup by imageUrl finds this task.
			super(UpImageTask.class.getName() + file.imageUrl, c, null);
			this.type = type;
			this.file = file;
			this.params = params;
			// An explicit tag wins; otherwise the label's id is used, or an empty string when
			// there is no label.
			this.tag = tag != null ? tag : file.labelEntity == null ? "" : "" + file.labelEntity.getID();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so a retried file does not keep -1 or 101 from an earlier run.
			file.uping = 0;
		}

		@Override
		protected ResponEntity<Map<String, String>> onExecuting(Object o) {
			AppBridge b = AppBridge.getInstance(getContext());
			Result r;
			// FreeConsult uses no params and ChatImage uses params 0 to 2; ChatVoice also sends
			// params[3] as the voice length.
			if (type == Type.FreeConsult)
				r = b.UpImageFreeConsult(getContext(), file.imageUrl, tag, this, this);
			else if (type == Type.ChatImage)
				r = b.UpImageChatConsult(getContext(), file.imageUrl, tag, params[0], params[1], params[2], this, this);
			else
				r = b.UpVoiceChatConsult(getContext(), file.imageUrl, params[3], params[0], params[1], params[2], this, this);
			return ResponEntity.fromJson(r, new TypeToken<Map<String, String>>() {
			}.getType());
		}

		/** 进度为百分数文本 */
		@Override
		protected void onProgressUpdate(ProgressData<String> p) {
			super.onProgressUpdate(p);
			// Progress text is parsed and clamped: "57" gives 57, "150" gives 100, and non-numbers
			// give 0.
			file.uping = Math.min(100, Math.max(0, StringUtils.toInt(p.getData(), 0)));
		}

		@Override
		protected void onEnd(ResponEntity<Map<String, String>> r, boolean isCancel) {
			super.onEnd(r, isCancel);
			// A cancelled upload keeps its last progress value.
			if (isCancel)
				return;
			// Success needs a reply flagged successful that carries data; that data's "id" becomes
			// file.imageId.
			boolean ok = r != null && r.isSuccess() && r.getData() != null;
			file.uping = ok ? 101 : -1;
			if (ok)
				file.imageId = r.getData().get("id");
		}
	}
}
