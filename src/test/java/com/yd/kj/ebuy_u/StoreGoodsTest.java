/*
 * Drives the store and goods screens under Robolectric, logging the seed account in before every
 * test. Each test opens an activity from an intent, types into the search field and fires the IME
 * search action, then reads the row texts of the screen's R.id.list. It clicks rows and checks the
 * intent the screen starts next: its target class and extras such as storeId and showGoodsId. The
 * helpers take either an Activity or a plain View, so the same list and search code also serve a
 * fragment's view. Header and footer rows are counted off around the data rows, and widgets kept
 * in header views, such as the topic grid, are searched separately.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.ui.coupons.ActityDetailActivity;
import com.yd.kj.ebuy_u.ui.main.SearchGoodsOrStoreActivity;
import com.yd.kj.ebuy_u.ui.store.GoodsImagerPager;
import com.yd.kj.ebuy_u.ui.store.SearchGoodsInStoreActivity;
import com.yd.kj.ebuy_u.ui.store.StoreGoodsActivity;
import com.yd.kj.ebuy_u.ui.store.TopicGoodsActivity;
import com.yd.kj.ebuy_u.ui.store.TopicGoodsHomeActivity;
import com.yd.kj.ebuy_u.ui.store.TopicStoreHomeGcategoryActivity;
import com.yd.kj.ebuy_u.ui.widget.TextSwitcherView;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Stores and goods: search, store home, categories and topics, goods lists and detail (jobs 18-25, 27). */
public class StoreGoodsTest extends AppTestBase {
	@Before
	public void login() {
		// The next step passes waitFor the condition that LoginBiz no longer reports a login in
		// progress, so each test starts after the login call has finished.
		LoginBiz.Login(RuntimeEnvironment.getApplication(), "13912345678", "123456", null);
		waitFor(() -> !LoginBiz.isLoging(RuntimeEnvironment.getApplication()));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// The activity goes through its whole setup lifecycle. A null intent is replaced by a
		// plain explicit intent for c, so callers pass their own only when they need extras.
		return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
	}

	/** The screen the activity a started, opened */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		// Each call consumes one recorded start. If nothing was started, i is null and the next
		// line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		// The target class is checked before the activity is built from this same intent, so the
		// new screen keeps the extras it was sent.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	static View root(Object o) {
		// An Activity is reduced to its window's decor view. Anything else must already be a View
		// or the cast throws; this is what lets a fragment's view be passed wherever a screen is.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	static ListView list(Object a) {
		return (ListView) root(a).findViewById(R.id.list);
	}

	/** Texts (view id) of the list's rows, once it has n rows */
	static List<String> rows(Object a, int n, int id) {
		ListView l = list(a);
		// The wait counts data rows only. With 1 header, 1 footer and an adapter count of 12,
		// there are 10 rows, so n=10 ends the wait. The adapter can still be null just after the
		// screen opens.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == n);
		List<String> r = new ArrayList<>();
		// Rows are built fresh with getView(i, null, l) rather than read from the screen, so rows
		// scrolled off or never laid out are read too. The loop starts after the headers and stops
		// before the footers.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
		return r;
	}

	static void clickRow(Object a, int row) {
		ListView l = list(a);
		// row counts data rows from 0, so the header count is added to get the adapter position:
		// row 1 under 2 headers gives p = 3.
		int p = l.getHeaderViewsCount() + row;
		l.performItemClick(l.getAdapter().getView(p, null, l), p, 0);
	}

	static void search(Object a, String s) {
		TextView t = (TextView) root(a).findViewById(R.id.tv_search);
		t.setText(s);
		// Sending IME_ACTION_SEARCH runs the editor-action listener the screen set on
		// R.id.tv_search, as the keyboard's search key would; no key events are sent.
		t.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static void pause() {
		// The deadline is fixed once, 1.5 s after the call, before the lambda captures it. The
		// tests use this gap to show that a refused search changed nothing.
		long t = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > t);
	}

	/**
	 * Depth-first and pre-order: a view is tested before its children, and children in index
	 * order, so the first match in layout order wins. Null means no match.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null)
					return f;
			}
		return null;
	}

	static View text(Activity a, String s) {
		// Matches the whole text exactly, and hidden views count as well, since visibility is not
		// checked.
		return find(a.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
	}

	/** Found in the list's header and footer views */
	static View head(Activity a, Predicate<View> p) {
		ListView l = list(a);
		// The cast assumes the list was given header or footer views, since ListView wraps its
		// adapter in a HeaderViewListAdapter only then.
		HeaderViewListAdapter h = (HeaderViewListAdapter) l.getAdapter();
		for (int i = 0; i < h.getCount(); i++) {
			// On reaching the first data position, i jumps over all wrapped rows to the first
			// footer. With 2 headers and 5 data rows, i runs 0, 1, then from 7 on.
			if (i == h.getHeadersCount())
				i += h.getWrappedAdapter().getCount();
			View f = find(h.getView(i, null, l), p);
			if (f != null)
				return f;
		}
		return null;
	}

	static Activity storeHome(String showGoodsId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicStoreHomeGcategoryActivity.class).putExtra("storeId", "1")
				.putExtra("showGoodsId", showGoodsId);
		Activity a = open(TopicStoreHomeGcategoryActivity.class, i);
		// The tests take the head view turning VISIBLE as the sign that the store has loaded. A
		// non-null showGoodsId is sent along for the screen to show that goods item.
		waitFor(() -> a.findViewById(R.id.view_head).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void job18SearchGoodsNearby() {
		Activity a = open(SearchGoodsOrStoreActivity.class, null);
		search(a, "感冒灵");
		assertEquals("[999感冒灵颗粒, 999感冒灵颗粒]", rows(a, 2, R.id.tv_title).toString());
		assertEquals("[康宁大药房(北京路店), 大参林(海珠广场店)]", rows(a, 2, R.id.tv_name_store).toString());
		// Data row 1 is the second result, so the started intent must carry that row's store and
		// goods ids.
		clickRow(a, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("5", i.getStringExtra("storeId"));
		assertEquals("501", i.getStringExtra("showGoodsId"));
	}

	@Test
	public void job19SearchStores() {
		SearchGoodsOrStoreActivity a = open(SearchGoodsOrStoreActivity.class, null);
		text(a, "搜索药店").performClick();
		// The store search is a fragment. Idling the main looper after the tab click lets the
		// fragment transaction run so its view exists; f stays null if no SearchStoreFragment is
		// attached.
		shadowOf(Looper.getMainLooper()).idle();
		View f = null;
		for (Fragment x : a.getSupportFragmentManager().getFragments())
			if (x instanceof SearchGoodsOrStoreActivity.SearchStoreFragment)
				f = x.getView();
		// Passing the fragment's view keeps tv_search and list lookups inside that fragment.
		search(f, "药房");
		assertEquals("[康宁大药房(北京路店), 百姓健康药房(农讲所店), 惠民药房(东山口店)]", rows(f, 3, R.id.tv_name).toString());
		clickRow(f, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicStoreHomeGcategoryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("storeId"));
	}

	@Test
	public void emptyKeywordIsRefused() {
		Activity a = open(SearchGoodsOrStoreActivity.class, null);
		search(a, "感冒灵");
		rows(a, 2, R.id.tv_title);
		// Once two results are shown, an empty search must leave them as they are. The pause gives
		// any reload time to happen before the rows are counted again.
		search(a, "");
		pause();
		assertEquals(2, rows(a, 2, R.id.tv_title).size());

		text(storeHome(null), "搜索店内商品").performClick();
		Activity s = next(storeHome(null), SearchGoodsInStoreActivity.class);
		search(s, "");
		pause();
		// rows with n=0 needs an adapter holding no data rows, so the empty keyword must produce
		// an empty list rather than a search.
		assertEquals(0, rows(s, 0, R.id.tv_title).size());
	}

	@Test
	public void job20TopicGoodsHome() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicGoodsHomeActivity.class).putExtra("topicId", "1").putExtra("title", "感冒专区");
		Activity a = open(TopicGoodsHomeActivity.class, i);
		// The topic lists goods across stores, so the same title can appear twice; clicking data
		// row 3 must start with store 2 and goods 201.
		assertEquals("[999感冒灵颗粒, 布洛芬缓释胶囊(芬必得), 电子体温计, 连花清瘟胶囊, 医用外科口罩, 999感冒灵颗粒]", rows(a, 6, R.id.tv_title).toString());
		assertEquals("￥15.8", rows(a, 6, R.id.tv_price).get(0));
		clickRow(a, 3);
		Intent s = shadowOf(a).getNextStartedActivity();
		assertEquals("2", s.getStringExtra("storeId"));
		assertEquals("201", s.getStringExtra("showGoodsId"));
	}

	@Test
	public void job21StoreHome() {
		Activity a = storeHome(null);
		assertEquals("康宁大药房(北京路店)", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		// The topic grid and the horizontal list sit in the list's header, so head finds them. The
		// first header ImageView with a tag opens the goods list for category 1.
		GridView topics = (GridView) head(a, v -> v instanceof GridView);
		assertEquals(1, topics.getAdapter().getCount());
		assertEquals("感冒专区", ((TextView) topics.getAdapter().getView(0, null, topics).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, ((AdapterView<?>) head(a, v -> v instanceof HorizontalListView)).getAdapter().getCount());
		head(a, v -> v instanceof ImageView && v.getTag() != null).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreGoodsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("gcategoryCur"));
	}

	@Test
	public void job22StorePromotion() {
		// The click goes two parents above the TextSwitcherView, to the container that holds the
		// promotion line.
		Activity s = storeHome(null);
		((View) head(s, v -> v instanceof TextSwitcherView).getParent().getParent()).performClick();
		Activity a = next(s, ActityDetailActivity.class);
		// The detail screen loads on its own; content_head turning VISIBLE is taken as the sign
		// that its data is in.
		waitFor(() -> a.findViewById(R.id.content_head).getVisibility() == View.VISIBLE);
		assertEquals("本周感冒药低至8折", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("康宁大药房(北京路店)", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2024-06-01", ((TextView) a.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(2, ((AdapterView<?>) head(a, v -> v instanceof HorizontalListView)).getAdapter().getCount());
	}

	@Test
	public void job23StoreTopicGoods() {
		Activity s = storeHome(null);
		GridView topics = (GridView) head(s, v -> v instanceof GridView);
		// A freshly built cell is clicked at position 0, acting as a tap on the first topic.
		topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);
		Activity a = next(s, TopicGoodsActivity.class);
		assertEquals("[999感冒灵颗粒, 布洛芬缓释胶囊(芬必得), 电子体温计]", rows(a, 3, R.id.tv_title).toString());
	}

	@Test
	public void storeWithoutGoodsListsNone() throws Exception {
		// The route is replaced to answer with an empty JSON object, so the screen gets no goods
		// and must show the 暂无数据 label.
		StubServer.on("/api/store_goods", r -> new JsonObject());
		try {
			Activity a = open(StoreGoodsActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreGoodsActivity.class)
					.putExtra("storeId", "1").putExtra("storeName", "康宁大药房(北京路店)").putExtra("gcategoryCur", "1"));
			// The label may not exist yet, hence the null test. isShown also needs every parent to
			// be visible.
			waitFor(() -> text(a, "暂无数据") != null && text(a, "暂无数据").isShown());
			assertEquals(0, rows(a, 0, R.id.tv_title).size());
		} finally {
			// start runs in finally, so it also happens when an assertion fails. The port comes
			// from the ebuy.port system property, with 18080 as the default.
			StubServer.start(Integer.getInteger("ebuy.port", 18080));
		}
	}

	@Test
	public void categoryListsOnlyItsGoodsInPages() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreGoodsActivity.class).putExtra("storeId", "1")
				.putExtra("storeName", "康宁大药房(北京路店)").putExtra("gcategoryCur", "1");
		Activity a = open(StoreGoodsActivity.class, i);
		// The first page holds 10 rows. Clicking the load-more container, two parents above
		// v_refresh_text, adds an 11th, and the first 10 must be unchanged and in order.
		List<String> p1 = rows(a, 10, R.id.tv_title);
		ListView l = list(a);
		((View) head(a, v -> v.getId() == R.id.v_refresh_text).getParent().getParent()).performClick();
		List<String> all = rows(a, 11, R.id.tv_title);
		assertEquals(p1, all.subList(0, 10));
		assertTrue(all.contains("清开灵颗粒") && !all.contains("蒙脱石散") && !all.contains("板蓝根颗粒"));
		// The category list is the only other ListView in the window; its position 2 is clicked,
		// and only that category's goods must then be listed.
		ListView cates = (ListView) find(a.getWindow().getDecorView(), v -> v instanceof ListView && v != l);
		int c12 = 2;
		cates.performItemClick(cates.getAdapter().getView(c12, null, cates), c12, 0);
		assertEquals("[布洛芬缓释胶囊(芬必得), 对乙酰氨基酚片, 布洛芬混悬液]", rows(a, 3, R.id.tv_title).toString());
	}

	@Test
	public void job24SearchInStoreListsOnlyItsGoods() {
		Activity s = storeHome(null);
		text(s, "搜索店内商品").performClick();
		Activity a = next(s, SearchGoodsInStoreActivity.class);
		search(a, "颗粒");
		assertEquals("[999感冒灵颗粒, 小儿氨酚黄那敏颗粒, 感冒清热颗粒, 清开灵颗粒]", rows(a, 4, R.id.tv_title).toString());
	}

	@Test
	public void job25GoodsDetail() {
		Activity a = storeHome("101");
		// The wait is on content1's name showing goods 101, since the goods detail can arrive
		// after the head view turns visible.
		waitFor(() -> "999感冒灵颗粒".equals(((TextView) a.findViewById(R.id.content1).findViewById(R.id.tv_name)).getText().toString()));
		View d = a.findViewById(R.id.content1);
		assertEquals("(10g*9袋)", ((TextView) d.findViewById(R.id.tv_specs)).getText().toString());
		assertEquals("￥15.8", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.tv_content)).getText().toString().startsWith("【功能主治】解热镇痛"));
		assertEquals(2, ((GoodsImagerPager) d.findViewById(R.id.GoodsImagerPager)).getImages().length);
	}

	@Test
	public void job27PhoneTheStore() {
		Activity a = storeHome(null);
		text(a, "电话").performClick();
		// The phone click opens an item-list dialog. Item 1 must hold the pharmacist line, and
		// clicking it must start ACTION_DIAL with a tel: URI of the same number.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("药师电话：020-83330002", d.getItems()[1].toString());
		d.clickOnItem(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:020-83330002", i.getDataString());
	}
}
