/*
 * Adds sending to the consult message page. Text is sent by a background task, while images and
 * voices are uploaded through an UpFileHelp, whose callback finds the matching entry by its
 * FileEntity. Every outgoing entry is appended to msgs at once in the sending state and is later
 * marked OK or failed; on success it gets its msg_id and is persisted as the consult's latest
 * message. A chat notification for this consult triggers forceLoadNew, and the incremental filter
 * there skips the user's own messages, which are already listed.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageSelectNotCompHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.UpFileHelp;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.comlib.task.ATask;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** 问诊聊天：发文字、图片、语音，收到本问诊的新消息时加载；默认布局 activity_consultant_chat */
public abstract class ConsultChatActivity extends BaseConsultActivity {
	/**
	 * The two distinct request codes let the image picker recognise its own activity results.
	 */
	private static final int REQUEST_ALBUM = 0x3a01, REQUEST_CAMERA = 0x3a02;
	/** 输入栏下方的面板容器 */
	protected ViewGroup moreView;
	protected EditText edit_content;
	private View moreInputView;
	private ImageSelectNotCompHelp mImageSelectHelp;
	private UpFileHelp mUpFileHelp;

	/** 更多输入面板 */
	protected abstract View createMoreInputView();

	@Override
	protected int configeLayoutContentID() {
		return R.layout.activity_consultant_chat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// By this point the base onCreate has already set the layout and started the first load.
		super.onCreate(savedInstanceState);
		edit_content = (EditText) findViewById(R.id.edit_content);
		moreView = (ViewGroup) findViewById(R.id.view_second);
		moreView.addView(moreInputView = createMoreInputView());
		hideMore();
		mUpFileHelp = new UpFileHelp(this, null) {
			@Override
			protected void onUpFileEnd(Map<String, String> result, FileEntity file, boolean isSuccess) {
				// Entries are matched by reference, so only the entry created with this FileEntity
				// is updated.
				for (ChatMsgEntity m : msgs)
					if (m.file == file) {
						m.state = isSuccess ? ChatMsgEntity.STATE_OK : ChatMsgEntity.STATE_FAIL;
						AppBridge.UserCycle uc = AppBridge.getInstance(activity).getUserCycle();
						if (isSuccess) {
							// The id comes from the upload response's "msg_id" entry, with 0
							// passed as the fallback.
							m.msg_id = StringUtils.toLong(result.get("msg_id"), 0);
							uc.onSendFileSuccessAtBack(activity, consultId, file, onSendSuccess(m));
						} else
							uc.onSendFileFailAtBack(activity, consultId, file);
						mAdapter.notifyDataSetChanged();
					}
			}
		};
		holdCycleHelp().joinManage(mUpFileHelp);
		MyApplicationL.getInstance(this).getChatClient().holdConnect();
	}

	/** 收到消息（主线程）：是本问诊时加载新消息并返回 true */
	public boolean onReceiveChatMsg(long consultId) {
		// Notifications for other consults, and any that arrive while the page is exiting, are not
		// handled here.
		if (consultId != this.consultId || isExit())
			return false;
		forceLoadNew();
		return true;
	}

	@Override
	protected void onLoadEndSuccess(List<ChatMsgEntity> listDatas, LoadResult data) {
		super.onLoadEndSuccess(listDatas, data);
		// The list scrolls only when the load actually added entries.
		if (!listDatas.isEmpty())
			goListLast();
	}

	private ChatMsgEntity addSend(int type, String content) {
		// The receiver id stays empty until the first load has set the peer.
		ChatMsgEntity cm = ChatMsgEntity.createSend(new ChatMsgEntity(), consultId, type, content, myUUID, mFriendEntity == null ? "" : mFriendEntity.getId());
		addSend(cm);
		return cm;
	}

	private void addSend(ChatMsgEntity cm) {
		msgs.add(cm);
		mAdapter.notifyDataSetChanged();
		goListLast();
	}

	/** 保存已发出的消息（作为本问诊最后一条） */
	private ConsultMsgSendPo onSendSuccess(ChatMsgEntity m) {
		// The record is built with createSendTextMsg for every message type, and then its msg_id,
		// type and length are overwritten with the sent entry's values.
		ConsultMsgSendPo p = ConsultMsgSendPo.createSendTextMsg(this, m.fromUUID, m.toUUID, consultId, m.content);
		p.msg_id = m.msg_id;
		p.type = m.type;
		p.length = m.Tag;
		ConsultMsgSuccessPersite.saveAll(this, Collections.singletonList(p));
		return p;
	}

	/** 发送输入的文字并清空输入 */
	protected void startSendText() {
		String text = edit_content.getText().toString().trim();
		if (text.length() == 0)
			return;
		edit_content.setText("");
		// The entry is listed before the request is made, so the user sees it at once in the
		// sending state.
		final ChatMsgEntity cm = addSend(ChatMsgEntity.TYPE_TEXT, text);
		new ATask<Object, Void, ResponEntity<CousultMsgTo.CousultMsgs>>("" + cm, activity, holdTaskCollection()) {
			@Override
			protected ResponEntity<CousultMsgTo.CousultMsgs> onExecuting(Object o) {
				return ResponEntity.fromJson(AppBridge.getInstance(getContext()).sendText(getContext(), myUUID, "" + consultId, cm.content, this), CousultMsgTo.CousultMsgs.class);
			}

			@Override
			protected void onEnd(ResponEntity<CousultMsgTo.CousultMsgs> r, boolean isCancel) {
				super.onEnd(r, isCancel);
				// A cancelled task counts as a failure.
				boolean ok = !isCancel && r != null && r.isSuccess();
				cm.state = ok ? ChatMsgEntity.STATE_OK : ChatMsgEntity.STATE_FAIL;
				// When the request succeeds but returns no data, the entry is marked OK but keeps
				// msg_id 0 and is not persisted. Server tips are shown only in the other branch,
				// and only while the page is still open.
				if (ok && r.getData() != null) {
					cm.msg_id = r.getData().msg_id;
					onSendSuccess(cm);
				} else if (r != null && !isExit())
					r.showTips(activity);
				mAdapter.notifyDataSetChanged();
			}
		}.execTask(null);
	}

	/** 选图片（isSetLabel：选后设置标签）并逐张发送 */
	protected void startSendImage(boolean isSetLabel) {
		// The helper is created only once, so the isSetLabel value from the first call also
		// applies to later calls, and the result hook is registered only once.
		if (mImageSelectHelp == null) {
			holdCycleHelp().joinManage(new CycleHelp.ActivityResultAble() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return mImageSelectHelp.onActivityResult(requestCode, resultCode, data);
				}
			});
			mImageSelectHelp = new ImageSelectNotCompHelp(activity, REQUEST_ALBUM, REQUEST_CAMERA, isSetLabel) {
				@Override
				public void onResult(FileEntity[] files) {
					super.onResult(files);
					if (files != null)
						for (FileEntity fe : files) {
							// Each picked file becomes its own image message, whose content is the
							// file's imageUrl.
							ChatMsgEntity cm = ChatMsgEntity.createSend(new ChatMsgEntity(), consultId, ChatMsgEntity.TYPE_IMAGE, fe.imageUrl, myUUID, mFriendEntity == null ? "" : mFriendEntity.getId());
							cm.file = fe;
							sendImageOrVoice(cm, fe, true);
						}
				}
			};
		}
		mImageSelectHelp.startSelectBoth(holdCycleHelp(), 9);
	}

	/** 加入列表并上传文件（isImage：图片，否则语音，时长在 cm.Tag） */
	protected void sendImageOrVoice(ChatMsgEntity cm, FileEntity fe, boolean isImage) {
		cm.file = fe;
		addSend(cm);
		// The upload parameters are, in order: sender, receiver, consult id and Tag. Tag holds the
		// voice length and is null for the image entries created above.
		mUpFileHelp.upFile(isImage ? UpFileServer.Type.ChatImage : UpFileServer.Type.ChatVoice, fe,
				new String[]{myUUID, cm.toUUID, "" + consultId, cm.Tag}, null);
	}

	protected void showOrHideMoreInput() {
		// Before showing the panel, the code hides the keyboard, then scrolls so the last message
		// stays in view.
		if (moreInputView.getVisibility() == View.VISIBLE)
			hideMore();
		else {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
			moreInputView.setVisibility(View.VISIBLE);
			goListLast();
		}
	}

	protected void hideMore() {
		moreInputView.setVisibility(View.GONE);
	}
}
