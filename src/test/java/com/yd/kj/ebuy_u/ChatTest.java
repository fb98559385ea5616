/*
 * Exercises the doctor chat for consultation 5001, logging in before each test and closing the
 * chat client after it. Messages flow both ways: the app sends text, image and voice through
 * ConsultChatActivityM, and the test makes the doctor reply by hitting the server's
 * /stub/doctor_reply URL. Results are read from the chat list via shown and from stored
 * consult_msgs rows. Other tests cover the notification raised while the chat is closed, push
 * codes 1001 and 1002, logout dropping the socket, and a single reload dialog while the server is
 * down. ChatApi.conns holds the open sockets, so waits on it order steps around connect and close.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendabex.comlib.help.RecordUtils;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.mj.hx.yl.push.PushManage;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.ImageSetLabelActivity;
import com.yd.kj.ebuy_u.ui.consult.ConsultChatActivityM;
import com.yd.kj.ebuy_u.ui.consult.RecordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ChatApi;
import stubserver.Db;

/** Jobs 62, 64, 65: the chat with the doctor, its notifications and push, the chat socket on login/logout. */
public class ChatTest extends AppTestBase {
	final Application c = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		// Login runs in the background. Waiting until LoginBiz no longer reports logging in keeps
		// each test from racing it.
		LoginBiz.Login(c, "13912345678", "123456", null);
		waitFor(() -> !LoginBiz.isLoging(c));
	}

	@After
	public void closeSocket() {
		// The close reaches the server asynchronously. Waiting until no connection remains keeps
		// one test's socket from carrying into the next.
		MyApplication.getInstance(c).getChatClient().close();
		waitFor(() -> ChatApi.conns.isEmpty());
	}

	ActivityController<ConsultChatActivityM> open() {
		// Chat screen for consultation 5001, created, started, resumed and made visible.
		return Robolectric.buildActivity(ConsultChatActivityM.class, ActivityRequest.goConsultChatIntent(c, 5001)).setup();
	}

	/** 列表中的消息：<对方 >自己，类型，状态，内容 */
	static List<String> shown(Activity a) {
		ListView l = (ListView) a.findViewById(android.R.id.list);
		List<String> s = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			ChatMsgEntity m = (ChatMsgEntity) l.getAdapter().getItem(i);
			// Type and state digits are joined directly, so the sent text in the first test shows
			// as >00:请问CT结果正常吗.
			s.add((m.isComMeg ? "<" : ">") + m.type + m.state + ":" + m.content);
		}
		return s;
	}

	static void doctorSays(String text) throws Exception {
		// The base URL comes from the ebuy.server property and the text is URL-encoded as UTF-8.
		// Opening and closing the stream just sends the GET.
		new URL(System.getProperty("ebuy.server", "http://127.0.0.1:18080") + "/stub/doctor_reply?cons_id=5001&content="
				+ URLEncoder.encode(text, "UTF-8")).openStream().close();
	}

	static String stored(int fromEnd, String k) {
		// fromEnd counts back from the end: 1 is the newest stored message and 3 the third newest.
		List<com.google.gson.JsonObject> l = Db.all("consult_msgs");
		return Db.str(l.get(l.size() - fromEnd), k);
	}

	@Test
	public void chatSendsTextImageVoiceAndShowsDoctorLive() throws Exception {
		ActivityController<ConsultChatActivityM> ac = open();
		ConsultChatActivityM a = ac.get();
		// Two rows are listed on open, and the socket must be connected before sending so the
		// doctor's reply later arrives live.
		waitFor(() -> shown(a).size() == 2 && !ChatApi.conns.isEmpty());
		((EditText) a.findViewById(R.id.edit_content)).setText("请问CT结果正常吗");
		a.onSend(null);
		// 图片：拍照（标签界面打开相机，相机写入请求给的文件），标签界面选标签
		a.onInputImg(null);
		// The first choice of the picture dialog starts the label screen, whose intent li is kept
		// to deliver its result later.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent li = shadowOf(a).getNextStartedActivity();
		ActivityController<ImageSetLabelActivity> lc = Robolectric.buildActivity(ImageSetLabelActivity.class, li).setup();
		ImageSetLabelActivity la = lc.get();
		Intent cam = shadowOf(la).getNextStartedActivityForResult().intent;
		// EXTRA_OUTPUT names the file to fill, and ConsultTest.photo writes an image there before
		// the RESULT_OK is delivered.
		ConsultTest.photo(new java.io.File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(la).receiveResult(cam, Activity.RESULT_OK, null);
		RadioGroup rg = (RadioGroup) la.findViewById(R.id.radiogroup);
		// Labels appear only after the photo is handled, so the test waits for the radio group to
		// fill, picks the first label, and confirms with onClickRight.
		waitFor(() -> rg.getChildCount() > 0);
		rg.getChildAt(0).performClick();
		la.onClickRight(null);
		// The label screen's result intent goes back to the chat as the answer to the request li.
		shadowOf(a).receiveResult(li, Activity.RESULT_OK, shadowOf(la).getResultIntent());
		lc.pause().stop().destroy();
		// 语音：录 2 秒（麦克风写入录音机的输出文件），试听，发送
		RecordView rv = record(a);
		// The recorder's output path comes from the private mRecordUtils field; record has already
		// written a .part file beside it.
		String path = ((RecordUtils) ReflectionHelpers.getField(rv, "mRecordUtils")).getPath();
		// 1.2 s of real time passes before stopping, and the server then stores length 1 for this
		// voice message.
		Thread.sleep(1200);
		rv.findViewById(R.id.tv_start_stop).performClick();
		// Robolectric's MediaPlayer needs media info for the path. A 2000 ms duration ends
		// playback inside the 3 s the looper is advanced below, turning the button back from
		// 播放中... to 播放.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		rv.findViewById(R.id.btn_play).performClick();
		assertEquals("播放中...", ((TextView) rv.findViewById(R.id.btn_play)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("播放", ((TextView) rv.findViewById(R.id.btn_play)).getText().toString());
		rv.findViewById(R.id.btn_send).performClick();
		// Waits for five rows with no outgoing (>) row of any type still in state 1 or 2. On
		// timeout it rethrows with the listed rows so the failure shows them.
		try { waitFor(() -> shown(a).size() == 5 && !shown(a).toString().matches(".*>\\d[12]:.*")); } catch (AssertionError e) { throw new AssertionError(shown(a).toString()); }
		List<String> s = shown(a);
		// Rows 0 and 1 are the two listed on open. The sent ones follow at 2, 3 and 4 as types 0
		// text, 1 image and 2 voice, all in state 0.
		assertEquals(">00:请问CT结果正常吗", s.get(2));
		assertTrue(s.get(3), s.get(3).startsWith(">10:"));
		assertTrue(s.get(4), s.get(4).startsWith(">20:") && s.get(4).endsWith(".amr"));
		assertEquals("请问CT结果正常吗", stored(3, "content"));
		assertEquals("image", stored(2, "type"));
		// voice1 is the stored type voice joined with length 1.
		assertEquals("voice1", stored(1, "type") + stored(1, "length"));
		// Uploaded media is stored as a server path beginning /files/.
		assertTrue(stored(1, "content").startsWith("/files/"));
		doctorSays("结果正常，注意休息");
		// The reply comes over the open socket and shows as the sixth row, marked incoming (<).
		waitFor(() -> shown(a).size() == 6);
		assertEquals("<00:结果正常，注意休息", shown(a).get(5));
		ac.pause().stop().destroy();
	}

	/** 打开语音面板开始录音，麦克风写入录音机的输出文件 */
	static RecordView record(ConsultChatActivityM a) throws Exception {
		// onVoiceInput opens the voice panel; the RecordView is taken as the last child of
		// view_second.
		a.onVoiceInput(null);
		ViewGroup more = (ViewGroup) a.findViewById(R.id.view_second);
		RecordView rv = (RecordView) more.getChildAt(more.getChildCount() - 1);
		rv.findViewById(R.id.tv_start).performClick();
		// The test below expects that stopping the recorder leaves no .part file and a non-empty
		// file at the path itself.
		try (FileOutputStream o = new FileOutputStream(((RecordUtils) ReflectionHelpers.getField(rv, "mRecordUtils")).getPath() + ".part")) {
			o.write("#!AMR\n voice".getBytes());
		}
		return rv;
	}

	@Test
	public void closingTheVoicePanelWhileRecordingStopsTheRecorder() throws Exception {
		ActivityController<ConsultChatActivityM> ac = open();
		String path = ((RecordUtils) ReflectionHelpers.getField(record(ac.get()), "mRecordUtils")).getPath();
		// A second onVoiceInput closes the panel while the recorder is still running.
		ac.get().onVoiceInput(null);
		assertFalse(new java.io.File(path + ".part").exists());
		assertTrue(new java.io.File(path).length() > 0);
		ac.pause().stop().destroy();
	}

	@Test
	public void doctorMessageWithChatClosedNotifiesAndOpensChat() throws Exception {
		// The screen is destroyed at once, but the socket must remain connected, so the doctor's
		// message arrives with no chat screen to show it.
		open().pause().stop().destroy();
		waitFor(() -> !ChatApi.conns.isEmpty());
		doctorSays("请明天来复诊");
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the consultation id, 5001.
		waitFor(() -> shadowOf(nm).getNotification(5001) != null);
		Notification n = shadowOf(nm).getNotification(5001);
		assertEquals("医生回复了您的咨询", shadowOf(n).getContentText().toString());
		while (shadowOf(c).getNextStartedActivity() != null)
			; // 之前打开过的界面不算
		// The content intent starts the chat asynchronously. The one-slot array lets the lambda
		// keep the first started intent it sees.
		n.contentIntent.send();
		Intent[] started = { null };
		waitFor(() -> (started[0] = shadowOf(c).getNextStartedActivity()) != null);
		Intent i = started[0];
		assertEquals(ConsultChatActivityM.class.getName(), i.getComponent().getClassName());
		assertEquals(5001, i.getLongExtra("consultId", 0));
		// 推送 1001（聊天消息）与 1002（新问诊消息）
		assertTrue(PushManage.onReceive(1001, "{\"cons_id\":5003,\"msg_id\":9,\"uuid\":\"d1003\",\"to_uuid\":\"u1001\",\"type\":0,\"content\":\"请复查\",\"add_time\":1}"));
		// Idling the main looper runs work the push handler posted, so the notification exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("医生回复了您的咨询", shadowOf(shadowOf(nm).getNotification(5003)).getContentText().toString());
		// Push 1002 replaces the text of the same notification 5003 with its msg field.
		assertTrue(PushManage.onReceive(1002, "{\"cons_id\":5003,\"msg\":\"医生已接诊\"}"));
		assertEquals("医生已接诊", shadowOf(shadowOf(nm).getNotification(5003)).getContentText().toString());
	}

	@Test
	public void logoutClosesSocketAndPush() {
		// Both the socket and the push client ID must be up, and the server must have stored that
		// client ID on user 1, before logout can be shown to drop both.
		waitFor(() -> !ChatApi.conns.isEmpty() && PushManage.getClientID() != null);
		waitFor(() -> PushManage.getClientID().equals(Db.str(Db.find("users", "uid", 1), "clientid")));
		MyApplication.getInstance(c).loginOut();
		waitFor(() -> ChatApi.conns.isEmpty());
		// After logout, push 1002 is no longer handled.
		assertFalse(PushManage.onReceive(1002, "{\"cons_id\":5001,\"msg\":\"x\"}"));
	}

	@Test
	public void serverDownShowsOneReloadDialog() throws Exception {
		// The class-level hook from AppTestBase is called directly; the finally block restarts the
		// server for the tests that follow.
		stopServer();
		try {
			ActivityController<ConsultChatActivityM> ac = open();
			waitFor(() -> reloadDialogs() == 1);
			// A second trigger from a received message while the first reload dialog is still
			// shown.
			ac.get().onReceiveChatMsg(5001);
			// waitFor serves as a 3 s delay that keeps running the main looper, and after it
			// exactly one reload dialog must still be shown.
			long end = System.currentTimeMillis() + 3000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(1, reloadDialogs());
			ac.pause().stop().destroy();
		} finally {
			startServer();
		}
	}

	/**
	 * Counts the shown dialogs whose tv_tips reads the reload question; dialogs without tv_tips
	 * are skipped.
	 */
	static int reloadDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.tv_tips) != null && "数据加载失败，重新加载？".equals(((TextView) d.findViewById(R.id.tv_tips)).getText().toString()))
				n++;
		return n;
	}
}
