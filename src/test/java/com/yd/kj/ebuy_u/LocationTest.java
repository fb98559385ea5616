/*
 * Drives the home screen's location picker end to end under Robolectric. Each test logs in, builds
 * the home screen, taps the left part of its title bar to start the location screen, then picks a
 * place by keyword search, by city then search, from a saved address, or by the current position.
 * The pick comes back as an activity result, and back() hands it to home and checks the saved
 * store parameters, the title bar and the store names listed. open() sets main and req, and back()
 * reads them, so open() must run first in each test.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.localte.LocationActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 15 (with job 14's 'locate me'): choosing the delivery location from home. */
public class LocationTest extends AppTestBase {
	/**
	 * Home screen built by open(); back() delivers the location result to it and reads its title
	 * bar and store list.
	 */
	private MainActivity main;
	/**
	 * Intent home used to start the location screen; back() replays the result against it so home
	 * takes it as the reply to its own request.
	 */
	private Intent req;

	static void login() {
		LoginBiz.Login(RuntimeEnvironment.getApplication(), "13912345678", "123456", null);
		// Blocks until LoginBiz no longer reports a login in progress, so the screens built next
		// start after the login has finished.
		waitFor(() -> !LoginBiz.isLoging(RuntimeEnvironment.getApplication()));
	}

	/** the first view showing text t (a TextView) */
	static View byText(View v, String t) {
		// Pre-order depth-first search: a matching view is returned before its children are
		// searched, and among siblings the first match wins.
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), t);
				if (f != null)
					return f;
			}
		// null when nothing under v matches, including a leaf view that is not a TextView with
		// exactly this text.
		return null;
	}

	/** taps the clickable view around text t */
	static void tap(Activity a, String t) {
		View v = byText(a.getWindow().getDecorView(), t);
		// Climbs from the matching text view up to its nearest clickable ancestor, or stops at the
		// view itself if it is clickable, and clicks that.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** the list with id under root, once it has n rows (headers and footers included) */
	static ListView list(View root, int id, int n) {
		// Polls until the list exists and its count is exactly n; getCount includes header and
		// footer rows, so n counts them too (placeSearch waits for 2).
		waitFor(() -> root.findViewById(id) != null && ((ListView) root.findViewById(id)).getCount() == n);
		return (ListView) root.findViewById(id);
	}

	private LocationActivity open() {
		login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// LazyShowTab0 is the home tab fragment; clicking its fl_left view is what starts the
		// location screen, whose intent is taken from the shadow next.
		main.getSupportFragmentManager().findFragmentByTag("LazyShowTab0").getView().findViewById(R.id.fl_left).performClick();
		req = shadowOf(main).getNextStartedActivity();
		// Built from the captured intent, so the location screen gets the same extras home sent.
		return Robolectric.buildActivity(LocationActivity.class, req).setup().get();
	}

	/** the location screen's result goes back to home, which lists the stores near the saved place */
	private StoresFragment.StoresFragmentParam back(LocationActivity a, String stores) {
		ShadowActivity s = shadowOf(a);
		// The location screen must have set RESULT_OK; any other result code fails here.
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// Passes the result to home as if the system returned it for req.
		shadowOf(main).receiveResult(req, s.getResultCode(), s.getResultIntent());
		// The place home saved; its addressTitle must be what the title bar's left text shows.
		StoresFragment.StoresFragmentParam p = UserInfoCache.getInstance(main).getStoresFragmentParam(main);
		assertEquals(p.addressTitle, ((TitleBarView) main.findViewById(R.id.titlebar)).tx_left.getText().toString());
		ListView l = (ListView) main.findViewById(R.id.list);
		// Joins the names of HomeTo.Store rows in list order, each followed by one space, so every
		// expected string ends in a space; rows of other types are skipped.
		waitFor(() -> {
			String n = "";
			for (int k = 0; k < l.getCount(); k++)
				if (l.getItemAtPosition(k) instanceof HomeTo.Store)
					n += ((HomeTo.Store) l.getItemAtPosition(k)).store_name + " ";
			return n.equals(stores);
		});
		return p;
	}

	private StoresFragment.StoresFragmentParam search(LocationActivity a, String k, int n, String stores) {
		((EditText) a.findViewById(R.id.tv_search)).setText(k);
		// Waits for exactly n rows in the results under the content view, then taps row 0 as the
		// user would.
		ListView l = list(a.findViewById(R.id.content), android.R.id.list, n);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		return back(a, stores);
	}

	@Test
	public void placeSearch() {
		LocationActivity a = open();
		((EditText) a.findViewById(R.id.tv_search)).setText("北京路");
		// Two rows for this keyword before the search is made to fail.
		ListView l = list(a.findViewById(R.id.content), android.R.id.list, 2);
		AddressDeliveryTest.poiSearchFails(a);
		// After poiSearchFails the same list must hold no rows at all.
		assertEquals(0, l.getCount());
		StoresFragment.StoresFragmentParam p = search(a, "天河", 2, "惠民药房(东山口店) ");
		assertEquals("天河城", p.addressTitle);
		assertEquals("020", p.cityCode);
		assertEquals("113.32271", p.longitude_y);
	}

	@Test
	public void cityThenSearch() {
		LocationActivity a = open();
		// Opens the city list, waits for the city row to appear, and clicks it at its real
		// position from getPositionForView.
		a.findViewById(R.id.tv_city).performClick();
		View c1 = a.findViewById(R.id.content1);
		waitFor(() -> byText(c1, "广州") != null);
		ListView l = (ListView) c1.findViewById(R.id.list);
		View c = byText(l, "广州");
		l.performItemClick(c, l.getPositionForView(c), 0);
		StoresFragment.StoresFragmentParam p = search(a, "康民", 2, "康宁大药房(北京路店) 仁心药店(西门口店) 百姓健康药房(农讲所店) 大参林(海珠广场店) 惠民药房(东山口店) ");
		assertEquals("康民大药房(北京路店)", p.addressTitle);
		assertEquals("020", p.cityCode);
	}

	@Test
	public void savedAddress() {
		LocationActivity a = open();
		// Four rows counting headers; adapter row 2 is the saved address, and its first child is
		// the part that takes the click.
		ListView l = list(a.findViewById(R.id.content), R.id.list, 4);
		((ViewGroup) l.getAdapter().getView(2, null, l)).getChildAt(0).performClick();
		// Picking a saved address finishes the screen directly, so the result is read only after
		// that.
		waitFor(() -> a.isFinishing());
		StoresFragment.StoresFragmentParam p = back(a, "惠民药房(东山口店) ");
		assertEquals("广州市天河区天河路385号", p.addressTitle);
		assertEquals("广州市", p.city);
		assertEquals("23.1375", p.latitude_x);
	}

	@Test
	public void locateMe() {
		// Comma-separated position the app uses for locating; it is cleared in finally so later
		// tests do not inherit it.
		System.setProperty("ebuy.location", "23.1255,113.2694");
		try {
			LocationActivity a = open();
			// The result list must match this order exactly, which differs from cityThenSearch's
			// order for the same city.
			tap(a, "定位到当前位置");
			waitFor(() -> a.isFinishing());
			StoresFragment.StoresFragmentParam p = back(a, "康宁大药房(北京路店) 百姓健康药房(农讲所店) 仁心药店(西门口店) 大参林(海珠广场店) 惠民药房(东山口店) ");
			assertEquals("北京路北京路步行街", p.addressTitle);
			assertEquals("020", p.cityCode);
		} finally {
			System.clearProperty("ebuy.location");
		}
	}

	@Test
	public void noMatchAndEmptyKeyword() {
		LocationActivity a = open();
		EditText s = (EditText) a.findViewById(R.id.tv_search);
		s.setText("没有这个地方");
		// The progress bar turning GONE marks the end of the search; the list must then be empty.
		waitFor(() -> a.findViewById(R.id.progressBar1) != null && a.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getCount());
		s.setText("");
		// Clearing the keyword removes the result list view, and the progress bar with it.
		waitFor(() -> a.findViewById(android.R.id.list) == null);
		assertNull(a.findViewById(R.id.progressBar1));
	}
}
