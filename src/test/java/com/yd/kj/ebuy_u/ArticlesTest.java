/*
 * Drives the cancer-article screens under Robolectric with a user logged in. It covers the list on
 * MainActivity's 资讯 tab with paging and keyword search, the three other article types opened from
 * the 我的 tab, the web detail page with its SMS share, and the native detail page whose like must
 * still be set on reopening. Lists are checked with AccountTest's row helpers and compared with
 * the articles table in Db.
 */
package com.yd.kj.ebuy_u;

import static com.yd.kj.ebuy_u.AccountTest.click;
import static com.yd.kj.ebuy_u.AccountTest.clickItem;
import static com.yd.kj.ebuy_u.AccountTest.count;
import static com.yd.kj.ebuy_u.AccountTest.next;
import static com.yd.kj.ebuy_u.AccountTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.ui.widget.MWebView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yd.kj.ebuy_u.entity.CancerArticleSimpleEntity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.common.CancerInfoDetaiWebLoadlActivity;
import com.yd.kj.ebuy_u.ui.common.CancerInfoDetailActivity;
import com.yd.kj.ebuy_u.ui.common.CancerInfoDetailWebActivity;
import com.yd.kj.ebuy_u.ui.common.CancerInfosActivity;
import com.yd.kj.ebuy_u.ui.common.CancerInfosSearchActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** Cancer-information articles (jobs 66, 67) from the 资讯 tab against the stand-in server. */
public class ArticlesTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		// Logging in may start activities, so the application's started-activity queue is drained
		// here and later checks begin with it empty.
		AccountTest.login(c, "13912345678", "123456");
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/**
	 * Returns the first attached support fragment of the given type, and fails the test with the
	 * class when there is none.
	 */
	private static Fragment fragment(FragmentActivity a, Class<?> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f;
		throw new AssertionError(cls);
	}

	/**
	 * The fragment's view must already exist; each article fragment keeps its rows in its own view
	 * with id list.
	 */
	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.list);
	}

	/**
	 * Fully sets up MainActivity, taps 资讯, and checks that tab 1's page is the one scrolled into
	 * view before any test reads its fragment.
	 */
	private MainActivity infoTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(m, "资讯");
		assertTabShown(m, 1);
		return m;
	}

	@Test
	public void browseTypesPagesAndSearch() {
		MainActivity m = infoTab();
		Fragment f = fragment(m, CancerInfosActivity.CancerInfosFragment.class);
		ListView lv = list(f);
		// The first page shows 10 rows, and tapping the 点击加载更多 row fetches the next page, which
		// the test expects to bring the count to 11.
		waitFor(() -> count(lv) == 10);
		clickItem(lv, "点击加载更多");
		waitFor(() -> count(lv) == 11);
		click(f.getView(), "搜索");
		CancerInfosSearchActivity s = next(m, CancerInfosSearchActivity.class);
		((EditText) s.findViewById(R.id.edit_content)).setText("防暑");
		((EditText) s.findViewById(R.id.edit_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Results for 防暑 show in the search screen's own fragment, and exactly one row is
		// expected.
		ListView sl = list(fragment(s, CancerInfosSearchActivity.CancerInfosFragment.class));
		waitFor(() -> count(sl) == 1);
		assertTrue(row(sl, "夏季防暑小常识") >= 0);

		// the other three types open from 我的, each listing its own articles under its title
		click(m, "我的");
		// The 我的, 首页, 我的 sequence checks tab switching in both directions and ends with the 我的
		// page shown before its entries are tapped.
		assertTabShown(m, 3);
		click(m, "首页");
		assertTabShown(m, 0);
		click(m, "我的");
		assertTabShown(m, 3);
		// Each pair is an entry title on 我的 and the class_id its articles carry in Db. For
		// example, 健康宣传 must list exactly the titles of the articles with class_id 25.
		for (String[] t : new String[][] { { "肿瘤知识", "24" }, { "健康宣传", "25" }, { "免费救治资源", "26" } }) {
			click(m, t[0]);
			CancerInfosActivity a = next(m, CancerInfosActivity.class);
			assertEquals(t[0], ((TextView) a.findViewById(R.id.tx_title)).getText().toString());
			ListView l = list(fragment(a, CancerInfosActivity.CancerInfosFragment.class));
			waitFor(() -> count(l) > 0);
			// want is built in Db order and got in list order, so assertEquals also checks that
			// the listed order matches the stored order.
			List<String> want = new ArrayList<String>(), got = new ArrayList<String>();
			for (JsonObject o : Db.all("articles"))
				if (o.get("class_id").getAsString().equals(t[1]))
					want.add(Db.str(o, "title"));
			// Items are read from the wrapped adapter, so header views do not shift the indices
			// 0..count-1.
			for (int i = 0; i < count(l); i++)
				got.add(((CancerArticleSimpleEntity) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getItem(i)).title);
			assertEquals(want, got);
		}
	}

	@Test
	public void emptySearchKeywordRefused() {
		// Opened directly with type 0, not from a tab.
		CancerInfosSearchActivity s = Robolectric.buildActivity(CancerInfosSearchActivity.class, new Intent().putExtra("type", 0)).setup().get();
		EditText e = s.findViewById(R.id.edit_content);
		ListView sl = list(fragment(s, CancerInfosSearchActivity.CancerInfosFragment.class));
		e.setText("流感");
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A first search for 流感 leaves one row, so the empty search that follows can be seen to
		// leave the list alone.
		waitFor(() -> count(sl) == 1);
		e.setText("");
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The pull-to-refresh view sits two parents above the ListView. An empty keyword must not
		// start a refresh, and the earlier row must stay.
		assertFalse(((PullToRefreshListView) sl.getParent().getParent()).isRefreshing());
		assertEquals(1, count(sl));
	}

	@Test
	public void readArticleAndShare() {
		MainActivity m = infoTab();
		ListView lv = list(fragment(m, CancerInfosActivity.CancerInfosFragment.class));
		waitFor(() -> count(lv) > 0);
		clickItem(lv, "春季流感预防指南");
		CancerInfoDetailWebActivity a = next(m, CancerInfoDetailWebActivity.class);
		// The web detail page loads the URL that Api.getArticleUrlForId builds for article 1. The
		// URL is then fetched over HTTP to check the page body.
		String url = shadowOf(((MWebView) a.findViewById(R.id.MWebView)).getWebView()).getLastLoadedUrl();
		assertEquals(Api.getArticleUrlForId("1"), url);
		assertTrue(com.fendabex.comlib.netapi.HttpRequest.get(url, null).content.contains("勤洗手"));
		click(a, "分享");
		ShadowDialog.getLatestDialog().findViewById(R.id.shareType_Msg).performClick();
		// Sharing by SMS starts an activity whose sms_body extra ends with the article URL.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").endsWith(url));
	}

	/** 没有代码打开的两个文章页，按它们的 extra 打开 */
	@Test
	public void likeKeptOnReopen() {
		// Both native detail screens and the web-load screen below are opened with this one
		// intent, keyed by articleId 2 and its title.
		Intent i = new Intent().putExtra("articleId", "2").putExtra("title", "肿瘤早筛知多少");
		// Two passes over a fresh activity each time: the first finds like unchecked and ticks it,
		// the second must find it already checked, so the like outlives the activity.
		for (int n = 0; n < 2; n++) {
			CancerInfoDetailActivity a = Robolectric.buildActivity(CancerInfoDetailActivity.class, i).setup().get();
			CheckBox like = a.findViewById(R.id.tv_like);
			// The title is filled only once the article has loaded, so waiting on it puts the
			// checks below after the load.
			waitFor(() -> "肿瘤早筛知多少".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
			assertTrue(row(a.findViewById(R.id.list), "40岁以上人群") >= 0);
			assertEquals("化疗期间如何饮食", ((TextView) a.findViewById(R.id.tv_title1)).getText().toString());
			assertEquals(n == 1, like.isChecked());
			if (n == 0) {
				like.performClick();
				waitFor(like::isChecked);
				// 相关文章打开该文章，文字“分享”打开分享
				a.findViewById(R.id.tv_title1).performClick();
				// Tapping the related title tv_title1 starts a screen whose articleId extra must
				// equal the Db id of 化疗期间如何饮食.
				assertEquals(Db.str(Db.find("articles", "title", "化疗期间如何饮食"), "id"), shadowOf(a).getNextStartedActivity().getStringExtra("articleId"));
				a.findViewById(R.id.tv_share).performClick();
				assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.shareType_Msg).isShown());
			}
			// Finished before the next pass builds a new activity from the same intent.
			a.finish();
		}
		// The web-load variant renders the article through loadDataWithBaseURL, and its data must
		// contain the same text as the native list.
		CancerInfoDetaiWebLoadlActivity w = Robolectric.buildActivity(CancerInfoDetaiWebLoadlActivity.class, i).setup().get();
		waitFor(() -> shadowOf(((MWebView) w.findViewById(R.id.MWebView)).getWebView()).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(((MWebView) w.findViewById(R.id.MWebView)).getWebView()).getLastLoadDataWithBaseURL().data.contains("40岁以上人群"));
	}
}
