/*
 * Robolectric tests that drive the account and settings screens by tapping views by their visible
 * text. They read the next started Intent to build the following screen, and wait on async network
 * work. The static helpers here (idle, find, click, row, count, clickItem, next, login) are shared
 * with other tests. Each screen flow starts from MainActivity or the login screen. Results are
 * checked through UserInfoCache, started intents, dialogs and the records read back with Db.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.Config;
import com.fendabex.comlib.netapi.HttpRequest;
import com.google.gson.JsonObject;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.common.WebViewActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.my.FeedBackActivity;
import com.yd.kj.ebuy_u.ui.my.HelpDetailActivity;
import com.yd.kj.ebuy_u.ui.my.HelpsActivity;
import com.yd.kj.ebuy_u.ui.my.LoginActivity;
import com.yd.kj.ebuy_u.ui.my.MyInfoActivity;
import com.yd.kj.ebuy_u.ui.my.PassFindActivity;
import com.yd.kj.ebuy_u.ui.my.RegisterActivity;
import com.yd.kj.ebuy_u.ui.my.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.AccountApi;
import stubserver.Db;

/** Account and settings (jobs 5, 7-13) from their screens against the stand-in server. */
public class AccountTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	/** 应用已启动（本地恢复登录时打开启动页），之后只看测试打开的页面 */
	@Before
	public void clearStarted() {
		// Getting the cache may start a screen while a saved login is restored, so every queued
		// start is drained. next() then sees only the screens opened by the test.
		UserInfoCache.getInstance(c);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	static void idle() {
		// Runs all tasks queued on the main looper, so click handlers' posted work finishes before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 显示 text 的视图：click 时为文字相同的可点击视图（或其上级），否则为含 text 的文字 */
	static View find(View v, String text, boolean click) {
		// With click, a TextView whose text equals text exactly is walked up to its first
		// clickable ancestor, or skipped if none exists. Without click, a TextView containing text
		// is returned itself. Children are searched depth-first in order, and the first match
		// wins.
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			for (View p = v; click ? t.equals(text) && p != null : t.contains(text); p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (!click || p.isClickable())
					return p;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, click);
				if (f != null)
					return f;
			}
		return null;
	}

	static void click(View root, String text) {
		View v = find(root, text, true);
		assertNotNull(text, v);
		v.performClick();
		idle();
	}

	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** 列表中含 text 的一行（或底部）的位置，没有时为 -1 */
	static int row(ListView lv, String text) {
		// Walks the adapter as given, including any header and footer, so the result is an adapter
		// position usable with performItemClick.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (find(lv.getAdapter().getView(i, null, lv), text, false) != null)
				return i;
		return -1;
	}

	/** 列表的数据行数（不含头尾） */
	static int count(ListView lv) {
		// The cast requires the list to have a header or footer; otherwise getAdapter is not a
		// HeaderViewListAdapter and a ClassCastException follows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static void clickItem(ListView lv, String text) {
		int i = row(lv, text);
		View v = lv.getAdapter().getView(i, null, lv);
		// A row with its own click listener handles the click itself. Otherwise the list's item
		// click is fired with that position and id.
		if (!v.performClick())
			lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
		idle();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Takes, and so removes, the next started intent. It asserts its target class before
		// building the activity from that same intent.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	static void login(Context c, String phone, String pass) {
		LoginBiz.Login(c, phone, pass, null);
		// LoginBiz.Login returns before the request ends, so this waits until it no longer reports
		// logging in.
		waitFor(() -> !LoginBiz.isLoging(c));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** 主界面“我的” → 设置 */
	private SettingsActivity settings() {
		// A fresh MainActivity per call; "我的" switches tab and "设置" opens settings.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(m, "我的");
		click(m, "设置");
		return next(m, SettingsActivity.class);
	}

	/** 登录页由 ActivityRequest 打开（先清除登录状态） */
	private LoginActivity loginScreen() {
		ActivityRequest.goLoginActivity(c);
		// The login screen is started from the application context, so its intent is read from the
		// application's shadow, not an activity's.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		idle();
		return a;
	}

	@Test
	public void loginFromLoginScreen() {
		LoginActivity a = loginScreen();
		type(a, R.id.edit_phone, "13912345678");
		type(a, R.id.edit_pass, "123456");
		click(a, "登录");
		// Login finishes asynchronously, so the wait is for any queued start; next then asserts it
		// is MainActivity.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		next(a, MainActivity.class);
		assertEquals("13912345678", UserInfoCache.getInstance(c).getUserInfoTo().phone_mob);
	}

	@Test
	public void registerWithSentCode() {
		LoginActivity l = loginScreen();
		click(l, "注册新用户");
		RegisterActivity a = next(l, RegisterActivity.class);
		type(a, R.id.edit_phone, "13700000001");
		click(a, "获取验证码");
		// The phone field being disabled is taken as the sign that the code request succeeded.
		waitFor(() -> !a.findViewById(R.id.edit_phone).isEnabled());
		type(a, R.id.edit_code, AccountApi.sms("13700000001"));
		type(a, R.id.edit_pass, "abc123");
		type(a, R.id.edit_pass1, "abc123");
		click(a, "注册");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		next(a, MainActivity.class);
		assertEquals("13700000001", UserInfoCache.getInstance(c).getUserInfoTo().phone_mob);
		// Index 1 of the locally saved account holds the password.
		assertEquals("abc123", UserInfoCache.getUserAccountInLocal(c)[1]);
	}

	@Test
	public void registerShowsFieldErrors() {
		LoginActivity l = loginScreen();
		click(l, "注册新用户");
		RegisterActivity a = next(l, RegisterActivity.class);
		TextView phone = a.findViewById(R.id.edit_phone), code = a.findViewById(R.id.edit_code);
		type(a, R.id.edit_phone, "1391234");
		click(a, "获取验证码");
		// "1391234" has 7 digits, so the length error appears before any request.
		assertEquals(a.getString(R.string.validate_phone_num_length_err), String.valueOf(phone.getError()));
		type(a, R.id.edit_phone, "13700000002");
		type(a, R.id.edit_code, "1");
		click(a, "注册");
		// The one-digit code passes the local checks, and the empty password is the first field
		// rejected.
		assertEquals(a.getString(R.string.validate_notnull_err), String.valueOf(((TextView) a.findViewById(R.id.edit_pass)).getError()));
		type(a, R.id.edit_pass, "a");
		type(a, R.id.edit_pass1, "a");
		click(a, "注册");
		// The code error only comes back from the server, hence the wait.
		waitFor(() -> code.getError() != null);
		assertEquals("验证码错误", code.getError().toString());
		type(a, R.id.edit_phone, "13912345678");
		phone.setTag(null);
		click(a, "注册");
		waitFor(() -> "该手机号已注册".equals(String.valueOf(phone.getError())));
	}

	@Test
	public void logoutFromMyInfoAndLoginAgain() {
		login(c, "13912345678", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(m, "我的");
		click(m, "13912345678");
		MyInfoActivity i = next(m, MyInfoActivity.class);
		click(i, "退出登录");
		// The password is never typed, so the second login relies on what the login screen fills
		// in itself from the saved account.
		assertEquals("", UserInfoCache.getInstance(c).getAuthorization(c));
		LoginActivity l = next(i, LoginActivity.class);
		assertEquals("13912345678", text(l, R.id.edit_phone));
		click(l, "登录");
		waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
		next(l, MainActivity.class);
		assertTrue(UserInfoCache.getInstance(c).isAuthorization());
	}

	@Test
	public void changePasswordWithCode() {
		String p = "13700000003";
		// Registers a fresh user directly through Api, so the test then starts from the settings
		// screen as that user.
		Api.sendSmsAuthReg(c, p, null);
		Api.Reg(c, p, "111111", AccountApi.sms(p), null);
		login(c, p, "111111");
		SettingsActivity s = settings();
		click(s, "修改密码");
		PassFindActivity a = next(s, PassFindActivity.class);
		assertEquals(p, text(a, R.id.edit_phone));
		click(a, "获取验证码");
		waitFor(() -> !a.findViewById(R.id.edit_phone).isEnabled());
		type(a, R.id.edit_code, AccountApi.sms(p));
		type(a, R.id.edit_pass, "222222");
		type(a, R.id.edit_pass1, "222222");
		click(a, "修改密码");
		waitFor(a::isFinishing);
		assertEquals("222222", UserInfoCache.getUserAccountInLocal(c)[1]);
		login(c, p, "222222");
		assertEquals(p, UserInfoCache.getInstance(c).getUserInfoTo().phone_mob);
	}

	@Test
	public void updateDownloadsApk() {
		// With version "9.9" the expected download is named "9.9.apk". The property is cleared in
		// finally so no later test sees it.
		System.setProperty("ebuy.update.version", "9.9");
		try {
			SettingsActivity s = settings();
			click(s, "检查更新");
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog d = ShadowDialog.getLatestDialog();
			click(d.getWindow().getDecorView(), "更新");
			File f = new File(Config.getApkFileCache(c), "9.9.apk");
			waitFor(() -> f.length() > 0);
			waitFor(() -> {
				Intent i = shadowOf(s).getNextStartedActivity();
				// After the file is written, a VIEW intent is expected to be started to open it.
				return i != null && Intent.ACTION_VIEW.equals(i.getAction());
			});
		} finally {
			System.clearProperty("ebuy.update.version");
		}
	}

	@Test
	public void aboutAndProtocolPages() {
		SettingsActivity s = settings();
		for (String t : new String[] { "关于我们", "服务协议" }) {
			click(s, t);
			WebViewActivity w = next(s, WebViewActivity.class);
			String url = shadowOf(((com.fendabex.comlib.ui.widget.MWebView) w.findViewById(R.id.MWebView)).getWebView()).getLastLoadedUrl();
			assertEquals(t.equals("关于我们") ? Api.getAbout() : Api.getProtocol(), url);
			// The page is also fetched directly, and its body must contain the page's own heading.
			assertTrue(HttpRequest.get(url, null).content.contains(t.equals("关于我们") ? "关于快药" : "快药服务协议"));
		}
	}

	@Test
	public void feedbackReachesServer() {
		login(c, "13912345678", "123456");
		SettingsActivity s = settings();
		click(s, "意见反馈");
		FeedBackActivity a = next(s, FeedBackActivity.class);
		type(a, R.id.edit_dec, "配送很快");
		click(a, "提交");
		waitFor(a::isFinishing);
		// Reads the first entry under "feedbacks", so the check holds only when this is the first
		// feedback stored in the run.
		JsonObject o = Db.all("feedbacks").get(0);
		assertEquals("13912345678", Db.str(o, "phone"));
		assertEquals("配送很快", Db.str(o, "content"));
	}

	@Test
	public void helpsListAndOpen() {
		SettingsActivity s = settings();
		click(s, "帮助中心");
		HelpsActivity h = next(s, HelpsActivity.class);
		ListView lv = h.findViewById(R.id.list);
		// Waits for exactly 4 data rows, headers and footers not counted.
		waitFor(() -> count(lv) == 4);
		clickItem(lv, "配送范围与运费");
		HelpDetailActivity d = next(h, HelpDetailActivity.class);
		waitFor(() -> "配送范围与运费".equals(text(d, R.id.tx_title)));
		// This local c shadows the Context field for the rest of the method.
		ListView c = d.findViewById(R.id.list);
		assertTrue(row(c, "药店周边5公里内可配送") >= 0);
	}
}
