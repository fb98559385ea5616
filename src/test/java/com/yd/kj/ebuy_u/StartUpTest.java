/*
 * Starts the app as the launcher does and follows each screen it opens: open() builds whatever
 * activity an intent names, next() waits for the next started intent and opens it, and guide()
 * walks the first-run splash and guide pages to whatever follows. The tests then check auto login
 * with a stored account, the hold screen when the server is down or there is no network, locating
 * at launch, the home store list and filters, the banner and back handling. ctl keeps the
 * controller of the last opened activity for lifecycle calls, and end() restores the location
 * property and the stub server that some tests change.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.IndexPage;
import com.yd.kj.ebuy_u.ui.InitHoldActivity;
import com.yd.kj.ebuy_u.ui.main.HomeImagerPager;
import com.yd.kj.ebuy_u.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Start-up from the launcher: auto login, guide, login hold, location, home and its banners (jobs 1, 2, 3, 14, 16, 17). */
public class StartUpTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the last activity open() built; holdRetriesThenAsksForNetworkSettings pauses
	 * and resumes it.
	 */
	private ActivityController<? extends Activity> ctl;

	@After
	public void end() throws Exception {
		// Waits for any locating to stop before clearing the property, then restarts the server
		// that some tests stop.
		waitFor(() -> !LocationHelp.isLocaling());
		System.clearProperty("ebuy.location");
		StubServer.start(Integer.getInteger("ebuy.port", 18080));
	}

	private Activity open(Intent i) throws Exception {
		// Resolves the class from the intent's component name, so any activity the app starts can
		// be built without knowing its type here.
		ctl = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		return ctl.get();
	}

	/** 像用户一样从桌面图标打开应用 */
	private Activity launch() throws Exception {
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private Intent started() {
		// One-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] i = { null };
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}

	/** 等应用打开下一个界面，并打开它 */
	private Activity next() throws Exception {
		return open(started());
	}

	/** 首次启动：欢迎页之后是引导页；翻到最后一页点一下 */
	private Activity guide() throws Exception {
		launch();
		Activity g = next();
		assertTrue(g instanceof IndexPage);
		// The guide's pager is the first child of the content view.
		ViewPager vp = (ViewPager) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		// A click on page 0 must not finish the guide; only after jumping to page 2 does a click
		// finish it.
		vp.getChildAt(0).performClick();
		assertFalse(g.isFinishing());
		vp.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		vp.getChildAt(0).performClick();
		assertTrue(g.isFinishing());
		return next();
	}

	/**
	 * Collects every view under v that is an instance of c, v included, in pre-order.
	 */
	private static void find(View v, Class<?> c, List<View> l) {
		if (c.isInstance(v))
			l.add(v);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				find(((ViewGroup) v).getChildAt(k), c, l);
	}

	/** 首页列表中的店铺名 */
	private static List<String> stores(Activity a) {
		// Reads store names from every ListView in the window, skipping rows that are not
		// HomeTo.Store.
		List<View> lv = new ArrayList<>();
		find(a.getWindow().getDecorView(), ListView.class, lv);
		List<String> l = new ArrayList<>();
		for (View v : lv)
			for (int k = 0; k < ((ListView) v).getCount(); k++)
				if (((ListView) v).getItemAtPosition(k) instanceof HomeTo.Store)
					l.add(((HomeTo.Store) ((ListView) v).getItemAtPosition(k)).store_name);
		return l;
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	@Test
	public void launchLogsInWithStoredAccount() throws Exception {
		assertTrue(guide() instanceof MainActivity);
		UserInfoCache.saveUserAccountInLocal(app, "13912345678", "123456");
		// Clears the login state so the next launch has to log in with the stored account.
		MyApplication.getInstance(app).loginClear();
		launch();
		Activity n = next();
		if (n instanceof InitHoldActivity) // 登录在欢迎页结束后才返回：等待页接着等它
			n = next();
		assertEquals(MainActivity.class, n.getClass());
		UserInfoCache u = UserInfoCache.getInstance(app);
		assertFalse(u.isGuest());
		assertEquals("13912345678", u.getUserInfoTo().phone_mob);
		// 保存的密码不再对：等待页之后是登录页
		UserInfoCache.saveUserAccountInLocal(app, "13912345678", "654321");
		MyApplication.getInstance(app).loginClear();
		launch();
		assertEquals(InitHoldActivity.class, next().getClass());
		// The hold page then starts the login screen, checked by its class name.
		assertEquals("com.yd.kj.ebuy_u.ui.my.LoginActivity", started().getComponent().getClassName());
	}

	@Test
	public void firstStartShowsGuideOnceThenHomeAsGuest() throws Exception {
		assertTrue(guide() instanceof MainActivity);
		assertTrue(UserInfoCache.getInstance(app).isGuest());
		launch();
		assertEquals(MainActivity.class, next().getClass());
	}

	@Test
	public void holdRetriesThenAsksForNetworkSettings() throws Exception {
		StubServer.stop();
		Activity h = guide();
		assertTrue(h instanceof InitHoldActivity);
		// With the server down and a network present, three network toasts show before a dialog
		// that cannot be cancelled.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("当前网络不通畅！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(d).isCancelable());
		click(d, R.id.tv_ok);
		// OK opens system settings; once the server runs again, pausing and resuming the hold page
		// lets it reach home and finish.
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
		StubServer.start(Integer.getInteger("ebuy.port", 18080));
		ctl.pause().resume();
		assertEquals(MainActivity.class, next().getClass());
		assertTrue(h.isFinishing());
	}

	@Test
	public void holdWithoutNetworkAsksAtOnceAndExits() throws Exception {
		StubServer.stop();
		// No active network: the dialog appears with no toast shown, and its cancel button
		// finishes the hold page.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity h = guide();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(0, ShadowToast.shownToastCount());
		click(ShadowDialog.getLatestDialog(), R.id.tv_cancle);
		assertTrue(h.isFinishing());
	}

	@Test
	public void launchLocatesAndSavesThePlace() throws Exception {
		System.setProperty("ebuy.location", "23.1420,113.2890");
		launch();
		waitFor(() -> !LocationHelp.isLocaling());
		// Longitude 113.2890 comes back as Y; latitude 23.1420 is saved as X "23.142", the
		// trailing zero dropped, and isDefaultData is false.
		assertEquals(113.289, LocationHelp.getLocationResultCache(app).getY(), 1e-9);
		assertEquals("23.142", UserInfoCache.getInstance(app).getStoresFragmentParam(app).getX());
		assertFalse(UserInfoCache.getInstance(app).getStoresFragmentParam(app).isDefaultData);
	}

	@Test
	public void homeListsNearbyStoresWithFilters() throws Exception {
		System.setProperty("ebuy.location", "23.1420,113.2890");
		Activity m = guide();
		waitFor(() -> stores(m).size() > 0);
		// Default order first; then item 1 of checkbox2 reorders the same five, and item 3 of
		// checkbox3 leaves three of them.
		assertEquals("[百姓健康药房(农讲所店), 康宁大药房(北京路店), 仁心药店(西门口店), 惠民药房(东山口店), 大参林(海珠广场店)]", stores(m).toString());
		pick(m, R.id.checkbox2, 1);// 距离最近
		waitFor(() -> stores(m).get(0).startsWith("惠民"));
		assertEquals("[惠民药房(东山口店), 百姓健康药房(农讲所店), 康宁大药房(北京路店), 大参林(海珠广场店), 仁心药店(西门口店)]", stores(m).toString());
		pick(m, R.id.checkbox3, 3);// 医保定点
		waitFor(() -> stores(m).size() == 3);
		assertEquals("[百姓健康药房(农讲所店), 康宁大药房(北京路店), 大参林(海珠广场店)]", stores(m).toString());
	}

	/** 点首页过滤条的一项，再在下拉列表中选第 item 项 */
	private static void pick(Activity m, int box, int item) {
		// Idling lets the drop-down list appear in view_filter_float before item is clicked in it.
		m.findViewById(R.id.view_filter).findViewById(box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) m.findViewById(R.id.view_filter_float).findViewById(android.R.id.list);
		l.performItemClick(l.getAdapter().getView(item, null, l), item, 0);
	}

	@Test
	public void bannerOpensItsItem() throws Exception {
		Activity m = guide();
		waitFor(() -> stores(m).size() > 0);
		ViewPager p = ((HomeImagerPager) m.findViewById(R.id.banner)).getImagerPager();
		// Page 0 opens a web detail screen; page 1 opens a store screen with storeId 1.
		p.setCurrentItem(0, false);
		tap(p);
		assertEquals("com.yd.kj.ebuy_u.ui.common.CancerInfoDetailWebActivity", started().getComponent().getClassName());
		p.setCurrentItem(1, false);
		tap(p);
		Intent i = started();
		assertEquals("com.yd.kj.ebuy_u.ui.store.TopicStoreHomeGcategoryActivity", i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("storeId"));
	}

	private static void tap(View v) {
		// Synthesises a tap at (5,5): ACTION_DOWN and ACTION_UP 50 ms apart, both sharing the down
		// time t.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void backClosesFilterThenExitsOnSecondBack() throws Exception {
		Activity m = guide();
		waitFor(() -> stores(m).size() > 0);
		m.findViewById(R.id.view_filter).findViewById(R.id.checkbox2).performClick();
		View f = m.findViewById(R.id.view_filter_float);
		assertTrue(f.findViewById(android.R.id.list) != null);
		// First back closes the filter drop-down; the second only shows the exit toast; the third
		// finishes home.
		m.onBackPressed();
		assertTrue(f.findViewById(android.R.id.list) == null);
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}
}
