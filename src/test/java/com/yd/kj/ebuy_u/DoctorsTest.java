/*
 * Covers the doctor team list and the home menu's team entry for members and guests. It also
 * covers an expert's detail with licence, a doctor's home page and all comments, and submitting or
 * refusing an evaluation. The static helpers are shared with the consult suite: c gives the
 * application context, login starts the stub server and logs in the seeded user, open builds and
 * sets up an activity, and tips gathers the texts of shown tip dialogs. Tests take the next
 * started intent from the shadow and open it as the following screen.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.ui.consult.ConsultDoctorDetailActivity;
import com.yd.kj.ebuy_u.ui.consult.DoctorCommentUpActivity;
import com.yd.kj.ebuy_u.ui.consult_new.ConsultActivity;
import com.yd.kj.ebuy_u.ui.doctor.DoctorAllCommentsActivity;
import com.yd.kj.ebuy_u.ui.doctor.DoctorHomeActivity;
import com.yd.kj.ebuy_u.ui.doctor.DoctorTeamActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 53-56 and 63: the doctor team, a doctor's pages and evaluating a doctor. */
public class DoctorsTest extends AppTestBase {
	static Context c() {
		return RuntimeEnvironment.getApplication();
	}

	/** 每个测试从 data.json 的数据开始，并以种子用户登录 */
	static void login() throws Exception {
		startServer();
		LoginBiz.Login(c(), "13912345678", "123456", null);
		// With no callback passed, completion is seen by polling until no login is in progress.
		waitFor(() -> !LoginBiz.isLoging(c()));
	}

	static int items(ListView l) {
		// Counts data rows only; an adapter of 5 with one header and one footer gives 3.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 已显示的提示框的文字 */
	static java.util.List<String> tips() {
		java.util.List<String> l = new java.util.ArrayList<>();
		// Only shown dialogs with a tv_tips view count, in the order they were shown.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.tv_tips) != null)
				l.add(((TextView) d.findViewById(R.id.tv_tips)).getText().toString());
		return l;
	}

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		// Unlike the coupon suite's open, the intent's component is not checked here.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Before
	public void logIn() throws Exception {
		login();
	}

	@Test
	public void doctorTeamListsDoctors() {
		DoctorTeamActivity a = Robolectric.buildActivity(DoctorTeamActivity.class).setup().get();
		ListView l = list(a);
		waitFor(() -> items(l) == 3);
		// The second data row is the doctor checked below.
		View row = l.getAdapter().getView(l.getHeaderViewsCount() + 1, null, l);
		// The name is shown with a trailing slash.
		assertEquals("李娜/", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("96%", ((TextView) row.findViewById(R.id.tv_praise_rate)).getText().toString());
		assertEquals("三甲医院专家团队在线为您解答", text(a, R.id.tv_tips));
		l.performItemClick(row, l.getHeaderViewsCount() + 1, 0);
		// Clicking the row starts the doctor page with doctorId 1002.
		assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("doctorId"));
		a.findViewById(R.id.rl_consult_quick).performClick();
		assertEquals(ConsultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeTopicOpensTeamOrAsksGuestToLogIn() {
		MainActivity m = open(MainActivity.class, new Intent(c(), MainActivity.class));
		GridView g = (GridView) m.findViewById(R.id.gv_menu);
		// Menu items load asynchronously; position 2 is the team entry.
		waitFor(() -> g.getCount() == 4);
		View t = g.getAdapter().getView(2, null, g);
		assertEquals("医生团队", ((TextView) t.findViewById(R.id.tv_title)).getText().toString());
		g.performItemClick(t, 2, 0);
		assertEquals(DoctorTeamActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// After switching to a guest login, the same click shows the log-in tip and starts
		// nothing.
		LoginBiz.loginGuest(c(), null);
		waitFor(() -> !LoginBiz.isLoging(c()));
		// Cleared so the null check covers only the guest's click.
		shadowOf(m).clearNextStartedActivities();
		g.performItemClick(t, 2, 0);
		assertEquals("[请登录后继续更多操作!]", tips().toString());
		assertEquals(null, shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void expertFromBannerShowsInfoAndLicence() {
		ConsultDoctorDetailActivity a = open(ConsultDoctorDetailActivity.class,
				new Intent(c(), ConsultDoctorDetailActivity.class).putExtra("s_userid", "d1001"));
		// The header turns visible once the doctor's data has loaded.
		waitFor(() -> a.findViewById(R.id.view_head).getVisibility() == View.VISIBLE);
		assertEquals("张伟/", text(a, R.id.tv_name));
		assertEquals("860", text(a, R.id.tv_num));
		assertEquals(2, items(list(a)));
		a.findViewById(R.id.tv_license).performClick();
		// The licence dialog's text carries the licence number.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("110440100000001"));
	}

	@Test
	public void doctorHomeFromTeamShowsDataAndAllComments() {
		DoctorTeamActivity t = open(DoctorTeamActivity.class, new Intent(c(), DoctorTeamActivity.class));
		ListView tl = list(t);
		waitFor(() -> items(tl) == 3);
		// The first data row opens the first doctor's home page.
		tl.performItemClick(tl.getAdapter().getView(tl.getHeaderViewsCount(), null, tl), tl.getHeaderViewsCount(), 0);
		DoctorHomeActivity a = open(DoctorHomeActivity.class, shadowOf(t).getNextStartedActivity());
		waitFor(() -> a.findViewById(R.id.tv_name).isShown());
		for (int id : new int[] { R.id.tv_doctor_job_title, R.id.tv_hospital, R.id.rb_1, R.id.rb_2 })
			assertTrue(a.findViewById(id).isShown());
		assertEquals("张伟", text(a, R.id.tv_name));
		assertEquals("主任医师 肿瘤内科 已认证", text(a, R.id.tv_doctor_job_title));
		assertEquals("98%", text(a, R.id.tv_good));
		// rb_2 switches to the comments section, whose latest comment and the all-comments link
		// are checked.
		a.findViewById(R.id.rb_2).performClick();
		assertEquals("137****6666", text(a, R.id.tv_commentor));
		assertTrue(a.findViewById(R.id.tv_comment_all).isShown());
		a.findViewById(R.id.tv_comment_all).performClick();
		DoctorAllCommentsActivity all = open(DoctorAllCommentsActivity.class, shadowOf(a).getNextStartedActivity());
		ListView l = list(all);
		waitFor(() -> items(l) == 2);
		View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("137****6666", ((TextView) row.findViewById(R.id.tv_commentor)).getText().toString());
		assertEquals("问题：体检发现肺结节需要手术吗？", ((TextView) row.findViewById(R.id.tv_comment_question)).getText().toString());
	}

	static DoctorCommentUpActivity evaluate(String text) {
		// Opens the evaluation for doctor 1003 on consult 5003, rates 4 and submits the given text
		// at once.
		DoctorCommentUpActivity a = open(DoctorCommentUpActivity.class, new Intent(c(), DoctorCommentUpActivity.class)
				.putExtra("d_userid", "1003").putExtra("d_username", "王强").putExtra("cons_id", 5003L));
		((RatingBar) a.findViewById(R.id.ratingBar_service_rate)).setRating(4);
		((TextView) a.findViewById(R.id.tv_content)).setText(text);
		a.onSubmit(null);
		return a;
	}

	@Test
	public void evaluatingShowsSuccessOnlyAndCommentAppears() {
		DoctorCommentUpActivity a = evaluate("王医生讲解清楚，建议很实用。");
		waitFor(() -> !tips().isEmpty());
		// Idle after the first tip so any later dialog would also be shown; only the success tip
		// may be there.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("[评价成功]", tips().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Built through a controller so the home page can be recreated while the comments tab is
		// selected.
		ActivityController<DoctorHomeActivity> hc = Robolectric.buildActivity(DoctorHomeActivity.class,
				new Intent(c(), DoctorHomeActivity.class).putExtra("doctorId", "1003")).setup();
		waitFor(() -> hc.get().findViewById(R.id.content1).getVisibility() == View.VISIBLE);
		hc.get().findViewById(R.id.rb_2).performClick();
		// 停在评价页时界面重建：恢复的评价页在医生资料加载前就建好
		DoctorHomeActivity h = hc.recreate().get();
		waitFor(() -> h.findViewById(R.id.content1).getVisibility() == View.VISIBLE);
		// On the recreated page the comments tab shows the new comment and its rating of 4.
		h.findViewById(R.id.rb_2).performClick();
		assertEquals("王医生讲解清楚，建议很实用。", text(h, R.id.tv_comment_content));
		assertEquals(4, ((RatingBar) h.findViewById(R.id.rb_comment_ratingBar)).getProgress());
	}

	@Test
	public void shortEvaluationIsRefused() {
		// Two characters are too few; the refusal comes as a toast, with no tip dialog.
		evaluate("很好");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tips().isEmpty());
		assertEquals("评论不足10个字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
