/*
 * Shows the messages of one consult, identified by the intent's "consultId" extra, in a list
 * anchored to the bottom. A LoadTask fetches messages newer than lastId on a background thread,
 * sorts them and records the newest one. Back on the main thread it drops entries that are already
 * shown or are empty text, appends the rest to msgs and notifies MsgAdapter, which puts each row
 * on the peer's or the user's side. Only one load runs at a time, and subclasses extend the page
 * through configeLayoutContentID, onSetAdapter and onLoadEndSuccess. Tapping a voice row starts or
 * stops one shared VoicePlayItem.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.R;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 一个问诊（intent 的 consultId）的消息页：标题栏（titlebar）、消息列表（android:id/list） */
public abstract class BaseConsultActivity extends BaseFragmentActivity implements TitleBarView.TitlebarBC {
	/** 问诊双方与状态 */
	public static class LoadResult {
		public CousultMsgTo.Member user;
		public CousultMsgTo.Member dcotor;
		/** HTML */
		public String state_tips;
		public int status;
	}

	protected long consultId;
	protected TitleBarView mTitleBarView;
	protected ListView mListView;
	/** 加载后才有 */
	protected CousultMsgTo.Member doctor, mFriendEntity;
	protected String myUUID;
	/**
	 * Shared with subclasses and MsgAdapter. It is appended to on the main thread, and each change
	 * is followed by notifyDataSetChanged.
	 */
	protected final List<ChatMsgEntity> msgs = new ArrayList<ChatMsgEntity>();
	protected BaseAdapter mAdapter;
	/**
	 * Holds the highest msg_id seen so far. It is 0 before the first load, which makes LoadTask
	 * send an empty last_id and fetch everything.
	 */
	private long lastId;
	/**
	 * Non-null while a load is running; forceLoadNew checks it so that loads never overlap.
	 */
	private LoadTask mLoadTask;
	private ImageViewLoadHelp mImageViewLoadHelp, headImageViewLoadHelp;
	/**
	 * The voice that is playing now, or null; its onPlayEnd callback clears it.
	 */
	private VoicePlayItem mVoicePlayItem;

	protected abstract int configeLayoutContentID();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to -1 when the extra is missing. The id also becomes part of the load task's
		// name.
		consultId = getIntent().getLongExtra("consultId", -1);
		myUUID = UserInfoCacheL.getInstance(this).uuid;
		setContentView(configeLayoutContentID());
		mTitleBarView = TitleBarView.initfrom(this);
		mListView = (ListView) findViewById(android.R.id.list);
		// New rows appear at the bottom, and the list opens already scrolled there.
		mListView.setStackFromBottom(true);
		// Content images use half the screen width and avatars a third of that; for example, 1080
		// px gives 540 and 180.
		int w = getResources().getDisplayMetrics().widthPixels / 2;
		mImageViewLoadHelp = new ImageViewLoadHelp(this, w);
		headImageViewLoadHelp = AppBridge.getInstance(this).createImageViewLoadHelpHead(this, !MyApplicationL.getInstance(this).isDoctorApp(), w / 3, holdCycleHelp());
		// Runs before setAdapter, so a subclass can still add list headers at this point.
		onSetAdapter();
		mListView.setAdapter(mAdapter = new MsgAdapter());
		forceLoadNew();
	}

	/** 设置适配器前（可加列表头） */
	protected void onSetAdapter() {
	}

	/** 后台取 last_id 之后的消息 */
	public Result getConsultMsgs(Context context, String cons_id, String last_id, StopAble stopAble) {
		return AppBridge.getInstance(context).getConsultMsgs(context, cons_id, last_id, stopAble);
	}

	/** 加载最新消息 */
	protected void forceLoadNew() {
		// A call made while a load is in flight is ignored, not queued.
		if (mLoadTask == null)
			(mLoadTask = new LoadTask()).execTask(null);
	}

	/** 加载成功（主线程）：listDatas 为新加入列表的消息 */
	protected void onLoadEndSuccess(List<ChatMsgEntity> listDatas, LoadResult data) {
		doctor = data.dcotor;
		// In the doctor app the peer is the patient, otherwise it is the doctor. If the peer has
		// no name, the title keeps its previous text.
		mFriendEntity = MyApplicationL.getInstance(this).isDoctorApp() ? data.user : data.dcotor;
		if (mFriendEntity != null && !StringUtils.isEmpty(mFriendEntity.name))
			mTitleBarView.setTitleStr(mFriendEntity.name);
	}

	protected void showLoadFailReLoadDialog() {
		MyApplicationL.getInstance(this).getAppBridgeBaseInstance().showLoadFailReLoadDialog(this, new Runnable() {
			@Override
			public void run() {
				forceLoadNew();
			}
		}, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	protected void goListLast() {
		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	public void onClickLeft(View v) {
		finish();
	}

	@Override
	public void onClickRight(View v) {
	}

	@Override
	protected void onDestroy() {
		if (mVoicePlayItem != null)
			mVoicePlayItem.stop();
		mImageViewLoadHelp.destroy();
		super.onDestroy();
	}

	private class LoadTask extends ATask<Object, Void, ResponEntity<CousultMsgTo>> {
		/**
		 * Captured when the task is created, so a later change to lastId does not affect this
		 * request; 0 means a full load.
		 */
		private final long from = lastId;

		LoadTask() {
			super(LoadTask.class.getName() + consultId, activity, holdTaskCollection());
		}

		@Override
		protected ResponEntity<CousultMsgTo> onExecuting(Object o) {
			// An id of 0 is sent as an empty last_id.
			ResponEntity<CousultMsgTo> r = ResponEntity.fromJson(getConsultMsgs(application, "" + consultId, from == 0 ? "" : "" + from, this), CousultMsgTo.class);
			List<CousultMsgTo.CousultMsgs> ls = r.getData() == null ? null : r.getData().list;
			if (ls != null && !ls.isEmpty()) {
				// The sort works in place, so onEnd iterates the same sorted list, and the element
				// persisted is the last one after sorting.
				Collections.sort(ls);
				// 记下最后一条，供判断问诊最后是谁发的
				ConsultMsgSuccessPersite.saveAll(application, Collections.singletonList(ConsultMsgSendPo.create(ls.get(ls.size() - 1), consultId)));
			}
			return r;
		}

		@Override
		protected void onEnd(ResponEntity<CousultMsgTo> r, boolean isCancel) {
			super.onEnd(r, isCancel);
			// Cleared before the cancel check, so a later forceLoadNew can start a new task even
			// after this one was cancelled.
			mLoadTask = null;
			if (isCancel || isExit())
				return;
			// A failed response, or one without data, offers the choice to retry the load or close
			// the page.
			if (r == null || !r.isSuccess() || r.getData() == null) {
				showLoadFailReLoadDialog();
				return;
			}
			List<ChatMsgEntity> ls = new ArrayList<ChatMsgEntity>();
			if (r.getData().list != null)
				for (CousultMsgTo.CousultMsgs m : r.getData().list) {
					// lastId advances before the filter runs. On incremental loads (from > 0) the
					// filter skips ids at or below from, and skips own messages because a send has
					// already listed them; empty text entries are skipped on every load. Example:
					// with from 40, peer ids 40 and 41 and own id 42, only 41 is added, but lastId
					// still becomes 42.
					lastId = Math.max(lastId, m.msg_id);
					// 已在列表中（含自己发的）；空文字为标记消息
					if (from > 0 && (m.msg_id <= from || m.uuid != null && m.uuid.equals(myUUID)) || m.type == ChatMsgEntity.TYPE_TEXT && StringUtils.isEmpty(m.content))
						continue;
					ls.add(ChatMsgEntity.create(new ChatMsgEntity(), m, consultId, myUUID, null, MyApplicationL.getInstance(activity).isDoctorApp()));
				}
			msgs.addAll(ls);
			mAdapter.notifyDataSetChanged();
			// Receives only the newly added entries, and that list may be empty.
			onLoadEndSuccess(ls, r.getData());
		}
	}

	private void playVoice(ChatMsgEntity m) {
		// A tap during playback only stops the current voice; the tapped message is not played
		// until the next tap.
		if (mVoicePlayItem != null) {
			mVoicePlayItem.stop();
			return;
		}
		mVoicePlayItem = new VoicePlayItem(m.content);
		mVoicePlayItem.setVoicePlayItemBC(new VoicePlayItem.VoicePlayItemBC() {
			@Override
			public void onPalyDownFail(String url) {
			}

			@Override
			public void onPlayStart() {
			}

			@Override
			public void onPalyDownEndWillStart(String oldUrl, String newPath) {
			}

			@Override
			public void onPlayEnd() {
				// Clearing this field lets the next tap start playback again.
				mVoicePlayItem = null;
			}

			@Override
			public void onPalyCompletion(String url, String path) {
			}
		});
		mVoicePlayItem.start(this);
	}

	/** 对方在左（头像、文字或图片），自己在右（发送状态） */
	private class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null)
				v = getLayoutInflater().inflate(R.layout.item_chat, parent, false);
			final ChatMsgEntity m = msgs.get(position);
			TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_time.setText(DateFormat.format("yyyy-MM-dd HH:mm", m.time));
			// The timestamp is hidden when this row is less than 300000 ms (5 minutes) after the
			// previous row. For example, a row at 10:04:59 after one at 10:00:00 hides it, while a
			// row at 10:05:00 shows it.
			tv_time.setVisibility(position > 0 && m.time - msgs.get(position - 1).time < 300000 ? View.GONE : View.VISIBLE);
			v.findViewById(R.id.view_content).setVisibility(m.isComMeg ? View.VISIBLE : View.GONE);
			v.findViewById(R.id.v_content_me).setVisibility(m.isComMeg ? View.GONE : View.VISIBLE);
			TextView tv = (TextView) v.findViewById(m.isComMeg ? R.id.tv_content : R.id.tv_content_me);
			ImageView img = (ImageView) v.findViewById(m.isComMeg ? R.id.img_content : R.id.img_content_me);
			boolean isImage = m.type == ChatMsgEntity.TYPE_IMAGE;
			tv.setVisibility(isImage ? View.GONE : View.VISIBLE);
			img.setVisibility(isImage ? View.VISIBLE : View.GONE);
			if (isImage)
				mImageViewLoadHelp.setImage(img, m.content);
			// A voice row shows its length, e.g. Tag "12" gives "语音 12″".
			tv.setText(m.type == ChatMsgEntity.TYPE_VOICE ? "语音 " + m.Tag + "″" : m.content);
			// Non-voice rows get a null listener, which clears any listener left on a recycled
			// view.
			tv.setOnClickListener(m.type != ChatMsgEntity.TYPE_VOICE ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(m);
				}
			});
			((TextView) v.findViewById(R.id.tv_content_me_state)).setText(m.state == ChatMsgEntity.STATE_SENDING ? "发送中" : m.state == ChatMsgEntity.STATE_FAIL ? "发送失败" : "");
			// Only peer rows get an avatar, taken from the loaded peer; before the first
			// successful load it is null.
			if (m.isComMeg)
				headImageViewLoadHelp.setImage((ImageView) v.findViewById(R.id.img_head), mFriendEntity == null ? null : mFriendEntity.avatar);
			return v;
		}
	}
}
