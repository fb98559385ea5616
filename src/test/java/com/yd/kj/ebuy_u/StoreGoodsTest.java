package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.ui.main.SearchGoodsOrStoreActivity;
import com.yd.kj.ebuy_u.ui.store.TopicStoreHomeGcategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Stores and goods: search, store home, categories and topics, goods lists and detail (jobs 18-25, 27). */
public class StoreGoodsTest extends AppTestBase {

	@Before
	public void login() {
		LoginBiz.Login(RuntimeEnvironment.getApplication(), "13912345678", "123456", null);
		waitFor(() -> !LoginBiz.isLoging(RuntimeEnvironment.getApplication()));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
	}

	/** Texts of the list's rows (view id id in each row) once it has rows. */
	static List<String> rows(Activity a, int list, int id) {
		ListView l = (ListView) a.findViewById(list);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		List<String> r = new ArrayList<>();
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
		return r;
	}

	static void search(Activity a, String s) {
		TextView t = (TextView) a.findViewById(R.id.tv_search);
		t.setText(s);
		t.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void job18SearchGoodsNearby() {
		Activity a = open(SearchGoodsOrStoreActivity.class, null);
		search(a, "感冒灵");
		assertEquals("[999感冒灵颗粒, 999感冒灵颗粒]", rows(a, R.id.list, R.id.tv_title).toString());
		assertEquals("[康宁大药房(北京路店), 大参林(海珠广场店)]", rows(a, R.id.list, R.id.tv_name_store).toString());
	}

	@Test
	public void job21StoreHome() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicStoreHomeGcategoryActivity.class).putExtra("storeId", "1");
		Activity a = open(TopicStoreHomeGcategoryActivity.class, i);
		waitFor(() -> a.findViewById(R.id.view_head).getVisibility() == View.VISIBLE);
		assertEquals("康宁大药房(北京路店)", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
	}
}
