/*
 * Drives the consult screens under Robolectric against the stub server. It covers a quick consult
 * with typed and dictated text and two labelled photos, refusing a too-short question, editing and
 * requiring an image label, and upload progress rows. It also covers the my-consults tabs, syncing
 * replies with the unread badge, and viewing a consult's messages. Each test starts logged in
 * through the doctors suite's login, which starts the stub server. The helpers follow the real
 * screen flow through result intents, while ask seeds consults straight through the app's API.
 * Checks read the server's records through Db and the local store through ConsultingPersistent and
 * UserDB.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendabex.comlib.dao.UserDB;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.task.TaskHelp;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.yd.kj.ebuy_u.biz.ConsultingPersistent;
import com.yd.kj.ebuy_u.biz.LoadConsultingServer;
import com.yd.kj.ebuy_u.entity.ConsultsMyPreEntity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.po.ImgTagPo;
import com.yd.kj.ebuy_u.ui.ImageSetLabelActivity;
import com.yd.kj.ebuy_u.ui.UpingDialog;
import com.yd.kj.ebuy_u.ui.consult.ConsultChatActivityM;
import com.yd.kj.ebuy_u.ui.consult.ConsultViewActivityM;
import com.yd.kj.ebuy_u.ui.consult.DoctorCommentUpActivity;
import com.yd.kj.ebuy_u.ui.consult_new.ConsultActivity;
import com.yd.kj.ebuy_u.ui.consult_new.MyConsultActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.ConsultApi;
import stubserver.Db;
import stubserver.StubServer;

/** Jobs 57-61: a quick consult with labelled photos, my consults, the sync and the view. */
public class ConsultTest extends AppTestBase {
	@Before
	public void logIn() throws Exception {
		// Reuses the doctors suite's login so every consult test shares the seeded user and the
		// stub server's starting data.
		DoctorsTest.login();
	}

	static File photo(File f) throws Exception {
		// Creates any missing parent folders, then writes four fixed bytes, replacing an existing
		// file. The same file is returned so a caller can wrap it in a Uri in one expression.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		return f;
	}

	/** 从相册（1）或相机（0）取一张图，在标签界面选第 label 个标签后交回咨询界面 */
	static ImageSetLabelActivity addPhoto(ConsultActivity a, int item, int label) throws Exception {
		// A null view mirrors a click handler call; the consult screen then shows the source
		// chooser, whose rows are clicked by index on the next line.
		a.onAddImage(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity sa = shadowOf(a);
		// li starts as the intent the consult screen launched for a result and is replaced only on
		// the gallery path.
		Intent host = sa.getNextStartedActivityForResult().intent, li = host;
		if (item == 1) {
			// Gallery path: the picked image returns as a file Uri in the cache folder, after
			// which the consult screen launches the label screen, whose intent becomes li.
			sa.receiveResult(host, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(a.getCacheDir(), "g.jpg")))));
			li = sa.getNextStartedActivityForResult().intent;
		}
		// On the camera path li is still the host intent, so the label screen is the activity the
		// consult screen started directly.
		ImageSetLabelActivity l = DoctorsTest.open(ImageSetLabelActivity.class, li);
		if (item == 0) {
			// Camera path: the label screen starts the capture intent itself, so the picture is
			// written to the EXTRA_OUTPUT path and RESULT_OK comes back with no data.
			Intent cam = shadowOf(l).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
			photo(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(l).receiveResult(cam, Activity.RESULT_OK, null);
		}
		RadioGroup g = (RadioGroup) l.findViewById(R.id.radiogroup);
		// Labels fill in asynchronously, so the group must have buttons before one is looked up.
		waitFor(() -> g.getChildCount() > 0);
		// label is used as a view id inside the group: in the quick-consult test, button 1 ends up
		// stored as tag_id 2 and button 3 as tag_id 4.
		g.findViewById(label).performClick();
		l.findViewById(R.id.fl_right).performClick();
		// The label screen's result is forwarded only if it set one, and it is delivered against
		// li so it matches the request that was started.
		if (shadowOf(l).getResultIntent() != null)
			sa.receiveResult(li, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		return l;
	}

	static ConsultActivity consult() {
		// Builds and fully sets up the consult screen with extra type 0, the form every test in
		// this class uses.
		return DoctorsTest.open(ConsultActivity.class, new Intent(DoctorsTest.c(), ConsultActivity.class).putExtra("type", 0));
	}

	@Test
	public void quickConsultWithTwoLabelledPhotos() throws Exception {
		ConsultActivity a = consult();
		TextView t = (TextView) a.findViewById(R.id.tv_content);
		t.setText("咳嗽两周，有白痰");
		// The dictated phrase reaches the voice button through this system property rather than
		// through a recogniser.
		System.setProperty("ebuy.voice.text", "，夜间加重");
		// Only ACTION_DOWN is sent; the wait below shows the phrase is appended asynchronously.
		a.findViewById(R.id.btn_voice_middle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The typed text is 8 characters long, so a length above 8 means the dictated phrase has
		// arrived.
		waitFor(() -> t.getText().length() > 8);
		assertEquals("咳嗽两周，有白痰，夜间加重", t.getText().toString());
		addPhoto(a, 1, 1);
		addPhoto(a, 0, 3);
		List<FileEntity> imgs = a.getImgs().getImage();
		assertEquals(2, imgs.size());
		// Commit only after both uploads report success so the stored consult carries both images.
		waitFor(() -> imgs.get(0).isUpSuccess() && imgs.get(1).isUpSuccess());
		a.onCommit(null);
		waitFor(() -> DoctorsTest.tips().contains("您的咨询提交成功"));

		List<JsonObject> cs = Db.all("consults");
		// The newest record is last, so this is the consult just submitted.
		JsonObject c = cs.get(cs.size() - 1);
		assertEquals("咳嗽两周，有白痰，夜间加重", Db.str(c, "context"));
		com.google.gson.JsonArray im = c.getAsJsonArray("images");
		// Gallery photo with button 1 comes first and camera photo with button 3 second, giving
		// tag ids 2 and 4 in that order.
		assertEquals("2,4", Db.str(im.get(0).getAsJsonObject(), "tag_id") + "," + Db.str(im.get(1).getAsJsonObject(), "tag_id"));
		// The app also keeps the new consult locally under the cons_id the server assigned.
		assertNotNull(ConsultingPersistent.get(DoctorsTest.c(), c.get("cons_id").getAsLong()));
	}

	@Test
	public void shortQuestionIsRefused() {
		ConsultActivity a = consult();
		TextView t = (TextView) a.findViewById(R.id.tv_content);
		// Seven characters, below the ten-character minimum named in the error.
		t.setText("咳嗽两周有白痰");
		int n = Db.all("consults").size();
		a.onCommit(null);
		// Idle the main looper so the field error has been set before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请输入10到200个字", t.getError().toString());
		// An unchanged consult count shows nothing was posted.
		assertEquals(n, Db.all("consults").size());

		// 服务器答成功但不带咨询数据：仍提示提交成功
		StubServer.on("/api/add_consult_quick", r -> null);
		// Thirteen characters, inside the 10 to 200 range, so this commit goes through to the
		// stubbed endpoint.
		t.setText("咳嗽两周，有白痰，夜间加重");
		a.onCommit(null);
		waitFor(() -> DoctorsTest.tips().contains("您的咨询提交成功"));
	}

	/** 点已上传的第一张图，标签界面显示它的标签 shown，选第 label 个标签 */
	static ImageSetLabelActivity editLabel(ConsultActivity a, String shown, int label) {
		// Clicking image 0 reopens the label screen for an image already added; its current label
		// name is checked before a new button is picked.
		a.onImageItemClick(0);
		ImageSetLabelActivity l = DoctorsTest.open(ImageSetLabelActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		RadioGroup g = (RadioGroup) l.findViewById(R.id.radiogroup);
		waitFor(() -> g.getChildCount() > 0);
		assertEquals(shown, DoctorsTest.text(l, R.id.tv_name));
		g.findViewById(label).performClick();
		l.findViewById(R.id.fl_right).performClick();
		return l;
	}

	@Test
	public void labelIsEditedRequiredAndCameraCancelCloses() throws Exception {
		// Built through a controller so the consult screen can be recreated part way through the
		// test.
		ActivityController<ConsultActivity> ac = Robolectric.buildActivity(ConsultActivity.class,
				new Intent(DoctorsTest.c(), ConsultActivity.class).putExtra("type", 0)).setup();
		ConsultActivity a = ac.get();
		addPhoto(a, 1, 1);
		ImageSetLabelActivity l = editLabel(a, "检查报告", 2);
		// The result is fed back by hand under the screen's own request code; button 2 becomes
		// label id 3.
		a.onActivityResult(a.getrequestCodeImageSetLabel(), shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertEquals(3L, a.getImgs().getImage().get(0).labelEntity.getIDLong());

		// 标签界面打开时咨询界面被重建，选好的标签仍落到那张图上
		l = editLabel(a, "处方", 3);
		// recreate returns a new consult instance; the old label screen's result delivered to it
		// must still update image 0, here to id 4 from button 3.
		a = ac.recreate().get();
		a.onActivityResult(a.getrequestCodeImageSetLabel(), shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertEquals(4L, a.getImgs().getImage().get(0).labelEntity.getIDLong());

		// A label screen opened with no extras and confirmed with nothing selected shows a toast
		// asking for a label.
		ImageSetLabelActivity n = DoctorsTest.open(ImageSetLabelActivity.class, new Intent(DoctorsTest.c(), ImageSetLabelActivity.class));
		waitFor(() -> ((RadioGroup) n.findViewById(R.id.radiogroup)).getChildCount() > 0);
		n.findViewById(R.id.fl_right).performClick();
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());

		ImageSetLabelActivity cam = DoctorsTest.open(ImageSetLabelActivity.class,
				new Intent(DoctorsTest.c(), ImageSetLabelActivity.class).putExtra("type", 1));
		// With type 1 the label screen starts an activity for a result at once; cancelling it
		// makes the label screen finish.
		shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cam.isFinishing());
	}

	@Test
	public void uploadDialogRowShowsOnlyItsOwnFile() {
		UpingDialog d = new UpingDialog(consult());
		FileEntity[] f = new FileEntity[2];
		// Two files, each at 10 percent, labelled with ids 1 and 2.
		for (int i = 0; i < 2; i++) {
			f[i] = new FileEntity();
			f[i].imageUrl = "/sdcard/" + i + ".jpg";
			f[i].labelEntity = new FileLabelEntity(i + 1, i == 0 ? "病历" : "检查报告", "");
			f[i].uping = 10;
			d.add(f[i]);
		}
		// 列表把第一个文件的行复用给第二个文件后，第一个文件的进度不再写到这一行
		ListView l = (ListView) d.getView().findViewById(android.R.id.list);
		// Row 0 is built for the first file, then passed back as convertView for position 1, as a
		// ListView does when it recycles rows.
		TextView row = (TextView) l.getAdapter().getView(0, null, l);
		l.getAdapter().getView(1, row, l);
		// A progress change of 101 for the first file must not reach the recycled row, which now
		// belongs to the second file.
		d.onTipsChange(f[0].imageUrl, 101);
		assertEquals("检查报告图片上传中：10%", row.getText().toString());
		// A fresh row for position 1 shows the same text, so the recycled row holds the second
		// file's label and its own 10 percent.
		assertEquals("检查报告图片上传中：10%", ((TextView) l.getAdapter().getView(1, null, l)).getText().toString());
	}

	/** 用户用应用的接口提问，返回问诊号 */
	static long ask(String text) {
		// Posts a consult with no images and the given text straight through Api, unwraps the
		// server envelope as ConsultsMyPreEntity and returns its id.
		return ((ConsultsMyPreEntity) ResponEntity.fromJson(Api.addConsultQuick(DoctorsTest.c(), new ImgTagPo[0], text, "", null, null), ConsultsMyPreEntity.class).getData()).id;
	}

	static List<String> rows(ListView l) {
		List<String> r = new ArrayList<>();
		// Each data row, headers and footers skipped, becomes its evaluation label, a colon and
		// the first four characters of its content, for example 未接受:孩子发烧. getView builds a fresh
		// row on each call.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_consult_evaluate)).getText() + ":"
					+ ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_consult_content)).getText().toString().substring(0, 4));
		return r;
	}

	@Test
	public void myConsultsByTab() {
		// The consult asked here must appear first in the all tab, ahead of the three seeded ones.
		ask("孩子发烧三天了，需要去医院吗？");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.onMyConsult(null);
		MyConsultActivity a = DoctorsTest.open(MyConsultActivity.class, shadowOf(m).getNextStartedActivity());
		// Tab fragments are tagged LazyShowTab plus their index; tab 0 lists every consult.
		ListView all = (ListView) a.getSupportFragmentManager().findFragmentByTag("LazyShowTab0").getView().findViewById(R.id.list);
		waitFor(() -> rows(all).size() == 4);
		assertEquals("[未接受:孩子发烧, 待评价:胃镜提示, 已评价:母亲乳腺, 已回复:最近一个]", rows(all).toString());
		// The second data row is the one awaiting evaluation; clicking its label starts the
		// evaluation for consult 5003.
		all.getAdapter().getView(all.getHeaderViewsCount() + 1, null, all).findViewById(R.id.tv_consult_evaluate).performClick();
		assertEquals(5003L, shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("cons_id", 0));
		a.findViewById(R.id.rb_2).performClick();
		assertTabShown(a, 1);
		a.findViewById(R.id.rb_3).performClick();
		// rb_2 and rb_3 select tabs 1 and 2; idling lets the third tab's fragment attach before
		// its list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTabShown(a, 2);
		ListView wait = (ListView) a.getSupportFragmentManager().findFragmentByTag("LazyShowTab2").getView().findViewById(R.id.list);
		waitFor(() -> rows(wait).size() == 1);
		// Only the consult not yet accepted is in tab 2.
		assertEquals("[未接受:孩子发烧]", rows(wait).toString());
	}

	@Test
	public void replySyncsAndCountsUnread() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) m.findViewById(R.id.tv_tips_my);
		// The badge starts at 1 from the seeded data.
		waitFor(() -> "1".equals(badge.getText().toString()));
		long id = ask("孩子发烧三天了，需要去医院吗？");
		// The stub doctor replies without a doctor id.
		ConsultApi.doctorReply(id, null, "请先物理降温，持续高烧请就医。");
		LoadConsultingServer.loadData(DoctorsTest.c());
		// The sync picks up the reply, the badge rises to 2 and the consult is kept locally.
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertNotNull(ConsultingPersistent.get(DoctorsTest.c(), id));
		// 已回复的问诊只在第一次同步到时加一条空消息，再同步不再加
		int n = stored(5001);
		LoadConsultingServer.loadData(DoctorsTest.c());
		// The wait is on the sync task leaving the running list, since nothing visible changes on
		// a repeat sync.
		waitFor(() -> TaskHelp.getTaskManager(DoctorsTest.c()).getRunTask(LoadConsultingServer.class.getName() + "$LoadConsultingTask") == null);
		assertEquals(n, stored(5001));

		// With status 7 on the server, the next sync drops consult 5001 from the local store and a
		// reload of unread counts brings the badge back to 1.
		Db.find("consults", "cons_id", 5001).addProperty("status", 7);
		LoadConsultingServer.loadData(DoctorsTest.c());
		waitFor(() -> ConsultingPersistent.get(DoctorsTest.c(), 5001) == null);
		com.yd.kj.ebuy_u.biz.ConsultUnReadNoticeManage.RequestLoadUnread();
		waitFor(() -> "1".equals(badge.getText().toString()));
	}

	/** 本地保存的该问诊的消息数 */
	static int stored(long consultId) throws DbException {
		// Counts ConsultMsgSendPo rows with this cons_id in the logged-in user's database.
		return UserDB.getBDfoUser(DoctorsTest.c()).findAll(Selector.from(ConsultMsgSendPo.class).where("cons_id", "=", consultId)).size();
	}

	static List<String> msgs(Activity a) {
		ListView l = (ListView) a.findViewById(android.R.id.list);
		List<String> r = new ArrayList<>();
		// Collects the content of every ChatMsgEntity after the header rows, in list order.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++)
			r.add(((ChatMsgEntity) l.getAdapter().getItem(i)).content);
		return r;
	}

	@Test
	public void viewShowsMessages() {
		long id = ask("孩子发烧三天了，需要去医院吗？");
		// This reply names doctor 1002.
		ConsultApi.doctorReply(id, "1002", "请先物理降温，持续高烧请就医。");
		// The view screen takes the consult id as a long extra named consultId.
		ConsultViewActivityM v = DoctorsTest.open(ConsultViewActivityM.class, new Intent(DoctorsTest.c(), ConsultViewActivityM.class).putExtra("consultId", id));
		waitFor(() -> msgs(v).size() == 2);
		assertEquals("[孩子发烧三天了，需要去医院吗？, 请先物理降温，持续高烧请就医。]", msgs(v).toString());
		// With a reply present, the view screen goes on to start the chat screen.
		assertEquals(ConsultChatActivityM.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

		// Consult 5003 awaits evaluation, so btn_1 opens the doctor evaluation screen for a result
		// while the view stays open.
		ConsultViewActivityM done = DoctorsTest.open(ConsultViewActivityM.class, new Intent(DoctorsTest.c(), ConsultViewActivityM.class).putExtra("consultId", 5003L));
		waitFor(() -> msgs(done).size() == 2);
		done.findViewById(R.id.btn_1).performClick();
		assertEquals(DoctorCommentUpActivity.class.getName(), shadowOf(done).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(!done.isFinishing());
	}
}
