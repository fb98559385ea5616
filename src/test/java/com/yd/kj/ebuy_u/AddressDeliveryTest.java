/*
 * Robolectric tests of the seed user's delivery-address list and its add and edit screens. They
 * drive the real activities and compare the screens with the "addresses" records read back through
 * Db. The list activity is kept in my, and edit and save pass started intents and results between
 * it and the add screen by hand. edit peeks the list's start without taking it, and save takes it
 * when delivering the result, so the two must be called in that order. Taps and text lookups come
 * from LocationTest.
 */
package com.yd.kj.ebuy_u;

import static com.yd.kj.ebuy_u.LocationTest.byText;
import static com.yd.kj.ebuy_u.LocationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonObject;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.my.AddressDeliveryAddActivity;
import com.yd.kj.ebuy_u.ui.my.AddressDeliveryMyActivity;
import com.yd.kj.ebuy_u.ui.widget.SlideView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** Jobs 50, 51, 52: the delivery addresses of the seed user. */
public class AddressDeliveryTest extends AppTestBase {
	private AddressDeliveryMyActivity my;

	/** the seed user's addresses in the stand-in server */
	private static List<JsonObject> mine() {
		// Keeps only records whose "uid" is "1", in stored order, which is the order the list rows
		// are compared against.
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : Db.all("addresses"))
			if ("1".equals(Db.str(o, "uid")))
				l.add(o);
		return l;
	}

	private ListView list() {
		return (ListView) my.findViewById(R.id.list);
	}

	/** the list's rows once it shows n of them */
	private ListView rows(int n) {
		// Only footers are subtracted, so the count assumes the list has no header.
		waitFor(() -> list().getCount() - list().getFooterViewsCount() == n);
		return list();
	}

	private TextView title(int i) {
		// Waits until the list shows as many rows as the records hold before building row i.
		ListView l = rows(mine().size());
		return (TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_title);
	}

	private void openList() {
		LocationTest.login();
		my = Robolectric.buildActivity(AddressDeliveryMyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddressDeliveryMyActivity.class)).setup().get();
		rows(mine().size());
	}

	/** opens the add or edit screen from the list; it has its place by then */
	private AddressDeliveryAddActivity edit(Runnable open) {
		open.run();
		AddressDeliveryAddActivity a = Robolectric
				.buildActivity(AddressDeliveryAddActivity.class, shadowOf(my).peekNextStartedActivity()).setup().get();
		// A non-empty address field means the add screen has filled in its place and is ready to
		// save.
		waitFor(() -> ((TextView) a.findViewById(R.id.tv_address)).length() > 0);
		return a;
	}

	/** fills the form, saves it and hands the result to the list */
	private void save(AddressDeliveryAddActivity a, String name, String phone, String number) {
		((EditText) a.findViewById(R.id.tv_name)).setText(name);
		((EditText) a.findViewById(R.id.tv_phone)).setText(phone);
		((EditText) a.findViewById(R.id.tv_number)).setText(number);
		tap(a, "保存");
		waitFor(() -> a.isFinishing());
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// Robolectric delivers no results on its own, so the add screen's result is passed to the
		// list. This consumes the start that edit only peeked.
		shadowOf(my).receiveResult(shadowOf(my).getNextStartedActivity(), s.getResultCode(), s.getResultIntent());
	}

	/** the POI search answers a failure (e.g. no network): no result and a non-zero code */
	static void poiSearchFails(android.support.v4.app.FragmentActivity a) {
		// Every fragment that listens to POI search is handed a null result and code 27. The
		// progress bar must then be hidden.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof PoiSearch.OnPoiSearchListener)
				((PoiSearch.OnPoiSearchListener) f).onPoiSearched(null, 27);
		assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void listFromMyCenter() {
		// an address sent without the old region_name and without a number
		Db.find("addresses", "addr_id", "1").remove("region_name");
		Db.find("addresses", "addr_id", "1").remove("number");
		LocationTest.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, "我的");
		waitFor(() -> byText(main.getWindow().getDecorView(), "收货地址") != null);
		tap(main, "收货地址");
		my = Robolectric.buildActivity(AddressDeliveryMyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("李明　先生　　13912345678", title(0).getText().toString());
		assertEquals("广州市越秀区北京路100号", ((TextView) ((View) title(0).getParent()).findViewById(R.id.tv_content)).getText().toString());
		((ViewGroup) title(0).getParent().getParent().getParent()).performClick();
		AddressShippingTo o = (AddressShippingTo) shadowOf(my).getNextStartedActivity().getSerializableExtra("addressShippingTo");
		assertEquals("1", o.addr_id);
	}

	@Test
	public void addTwoThenEdit() {
		openList();
		int n = mine().size();
		AddressDeliveryAddActivity a = edit(() -> tap(my, "新增收货地址"));
		save(a, "张三", "13700000001", "1号");
		a = edit(() -> tap(my, "新增收货地址"));
		((EditText) a.findViewById(R.id.tv_search)).setText("天河城");
		ListView l = LocationTest.list(a.findViewById(R.id.content), android.R.id.list, 1);
		// Choosing the first suggestion fills the address with the place name "天河城".
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		assertEquals("天河城", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
		poiSearchFails(a);
		assertEquals(0, l.getCount());
		// The second option makes the title read "女士", as checked below.
		a.findViewById(R.id.rb_2).performClick();
		save(a, "李四", "13700000002", "2号");
		rows(n + 2);
		// New records are appended, so the first save is at n and the second at n+1.
		JsonObject added = mine().get(n + 1);
		assertEquals("天河城", Db.str(added, "address"));
		assertEquals("23.13221", Db.str(added, "locate_x"));
		assertEquals("李四　女士　　13700000002", title(n + 1).getText().toString());
		assertEquals("张三　先生　　13700000001", title(n).getText().toString());

		// Clicking an existing row opens the same add screen, filled for editing.
		a = edit(() -> ((ViewGroup) title(n + 1).getParent().getParent().getParent()).performClick());
		save(a, "李五", "13700000002", "3号");
		assertEquals("3号", Db.str(mine().get(n + 1), "number"));
		waitFor(() -> title(n + 1).getText().toString().equals("李五　女士　　13700000002"));
	}

	@Test
	public void deleteAfterConfirm() {
		openList();
		int n = mine().size();
		String id = Db.str(mine().get(n - 1), "addr_id");
		ListView l = rows(n);
		// a sideways swipe on the row opens its delete button
		ViewGroup row = (ViewGroup) l.getAdapter().getView(n - 1, null, l);
		// The row is laid out 720 px wide so that the swipe has real positions to act on.
		row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 720, row.getMeasuredHeight());
		SlideView s = (SlideView) row.getChildAt(0);
		// The touch goes down at x=600, moves to 560 and then to 300, and lifts at 300: a 300 px
		// leftward swipe. Every event after the first is 3 px lower.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 560 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } };
		for (int[] m : moves)
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], 40 + (m[0] == MotionEvent.ACTION_DOWN ? 0 : 3), 0));
		assertEquals(SlideView.SLIDE_STATUS_ON, s.getSlideStatus());
		byText(row, "删除").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该地址？", ((TextView) d.findViewById(R.id.tv_tips)).getText().toString());
		// Only confirming the dialog deletes the record; the row count then drops by one.
		d.findViewById(R.id.tv_ok).performClick();
		rows(n - 1);
		assertNull(Db.find("addresses", "addr_id", id));
	}

	@Test
	public void fieldErrors() {
		openList();
		AddressDeliveryAddActivity a = edit(() -> tap(my, "新增收货地址"));
		tap(a, "保存");
		// Saving an empty form first flags the name field.
		assertEquals("您的姓名", ((TextView) a.findViewById(R.id.tv_name)).getError().toString());
		((EditText) a.findViewById(R.id.tv_name)).setText("张三");
		((EditText) a.findViewById(R.id.tv_phone)).setText("1370000");
		tap(a, "保存");
		assertEquals("手机号码格式不对", ((TextView) a.findViewById(R.id.tv_phone)).getError().toString());
		assertFalse(a.isFinishing());
	}
}
