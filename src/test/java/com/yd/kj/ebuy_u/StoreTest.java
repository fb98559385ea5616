/*
 * Checks the store intro, its comments, adding and removing favourites, the page of a store that
 * has not joined, and the store claim form, with the seed account logged in before each test.
 * Screens are reached as a user reaches them: ActivityRequest starts one from a bare caller
 * activity, or a click starts it, and open then builds the activity the application recorded as
 * started. Views are found by the text they contain and clicked through their nearest clickable
 * ancestor. Results are checked on screen, in the toasts and dialogs Robolectric records, and in
 * the server's data through Db, which some tests also change or read directly.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fendabex.comlib.ui.widget.ChoiceCard;
import com.fendabex.comlib.ui.widget.VAddImageLsView;
import com.google.gson.JsonObject;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.my.StoreMyActivity;
import com.yd.kj.ebuy_u.ui.store.StoreClaimActivity;
import com.yd.kj.ebuy_u.ui.store.StoreCommentsActivity;
import com.yd.kj.ebuy_u.ui.store.StoreIntroActivity;
import com.yd.kj.ebuy_u.ui.store.StoreNotJoinActivity;
import com.yd.kj.ebuy_u.ui.store.TopicStoreHomeGcategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Db;

/** Store intro, comments, favourites, not-joined stores and the store claim (jobs 27-33). */
public class StoreTest extends AppTestBase {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void login() {
		// The next step passes waitFor the condition that LoginBiz no longer reports a login in
		// progress.
		LoginBiz.Login(app(), "13912345678", "123456", null);
		waitFor(() -> !LoginBiz.isLoging(app()));
	}

	/** the first view under v whose text contains t */
	static View byText(View v, String t) {
		// Contains, not equals, so a short label finds a longer text. The tree is walked
		// depth-first with parents tested before children, and null means no match.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(t))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), t);
				if (f != null)
					return f;
			}
		return null;
	}

	static View byText(Activity a, String t) {
		return byText(a.getWindow().getDecorView(), t);
	}

	/** clicks the row that holds v */
	static void tap(View v) {
		// Climbs from v to its first clickable ancestor, or stays on v itself, since labels are
		// often plain TextViews inside a clickable row. The loop's only stop is a clickable view,
		// so a view with no clickable ancestor ends the climb with an exception.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** clicks the my center's entry labelled item and returns the screen it starts */
	static Intent myCenter(String item) {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper after the rb_4 click lets the tab switch finish before its
		// entries are searched.
		m.findViewById(R.id.rb_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the recorded starts first means the intent returned is the one this tap
		// started, not an older unread one.
		shadowOf(app()).clearNextStartedActivities();
		tap(byText(m, item));
		return shadowOf(app()).getNextStartedActivity();
	}

	/** the screen the app started last, opened */
	static <T extends Activity> T open(Class<T> c) {
		// Reads the application's shadow, so it sees starts from any activity and from
		// ActivityRequest calls; each call consumes one recorded start.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** the text of the tips dialog showing */
	static String dialogText() {
		// The condition needs the latest dialog to be showing and to hold a tv_tips view, so a
		// dialog of another layout does not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** a screen of another area that starts this area's screens */
	static Activity caller() {
		// A plain Activity built through setup gives ActivityRequest a real context to start
		// screens from.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static android.widget.ListAdapter rowsOf(ListView lv) {
		// The cast assumes the list was given header or footer views; the wrapped adapter holds
		// the data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView lv) {
		// Gives 0 while no adapter is set, so waits can test it before the screen has loaded.
		return lv.getAdapter() == null ? 0 : rowsOf(lv).getCount();
	}

	@Before
	public void setUp() {
		login();
	}

	/** a store's home, then its 详情 */
	private static StoreIntroActivity intro(String id) {
		ActivityRequest.goTopicStoreHomeGcategoryActivity(caller(), id, "");
		Activity h = open(TopicStoreHomeGcategoryActivity.class);
		waitFor(() -> h.findViewById(R.id.view_head).getVisibility() == View.VISIBLE);
		// Clicking the name's clickable container opens the intro; the scrollview turning VISIBLE
		// is taken as the sign its data has loaded.
		tap(h.findViewById(R.id.tv_name));
		StoreIntroActivity a = open(StoreIntroActivity.class);
		waitFor(() -> a.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return a;
	}

	/** my center → 我的收藏, loaded (stores 1 and 3 are the seed user's) */
	private static ListView favourites() {
		// The list screen is built from the intent the my center tap started, and the wait ends
		// once at least one data row exists.
		ListView lv = Robolectric.buildActivity(StoreMyActivity.class, myCenter("我的收藏")).setup().get().findViewById(R.id.list);
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	@Test
	public void introShowsStoreAndOpensMap() {
		StoreIntroActivity a = intro("1");
		assertEquals("康宁大药房(北京路店)", text(a, R.id.tv_name));
		assertTrue(text(a, R.id.tv_post_speed).startsWith("4.8"));
		assertEquals("【首减】 新用户首单立减5元\n【满减】 满50减10", text(a, R.id.tv_event));
		assertEquals(2, ((VAddImageLsView) a.findViewById(R.id.VADDImageLsView)).getImageArray().length);
		a.findViewById(R.id.tv_address).performClick();
		// The address click must start a geo: query whose q is the address and store name, joined
		// by a space and URL-encoded.
		assertEquals("geo:0,0?q=" + Uri.encode("广州市越秀区北京路88号 康宁大药房(北京路店)"),
				shadowOf(app()).getNextStartedActivity().getDataString());

		// a store whose info carries no event list: its events row is hidden
		Db.find("stores", "store_id", "3").remove("event");
		// The row checked is tv_event's parent, and intro("3") loads the store again after its
		// data was changed.
		assertEquals(View.GONE, ((View) intro("3").findViewById(R.id.tv_event).getParent()).getVisibility());
	}

	@Test
	public void commentsListInPages() {
		intro("1").findViewById(R.id.view_comment).performClick();
		ListView lv = open(StoreCommentsActivity.class).findViewById(R.id.list);
		waitFor(() -> rows(lv) == 10);
		assertNotNull(byText(lv, "送药很快，包装完好"));
		// Walks back from the last adapter position down to 11, building each view and clicking
		// any that holds the load-more text.
		for (int i = lv.getAdapter().getCount() - 1; i > 10; i--)
			if (byText(lv.getAdapter().getView(i, null, lv), "点击加载更多") != null)
				lv.getAdapter().getView(i, null, lv).performClick();
		// The second page adds 2 rows, for 12 in all.
		waitFor(() -> rows(lv) == 12);
	}

	@Test
	public void favouriteThenUnfavourite() {
		TextView collect = intro("2").findViewById(R.id.tv_collect);
		assertEquals("收藏", collect.getText().toString());
		// Each click toggles the label and shows a toast; favourites() builds the list screen
		// afresh each time, so each check reads a newly loaded list.
		collect.performClick();
		waitFor(() -> "已收藏".equals(collect.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(byText(favourites(), "百姓健康药房"));
		collect.performClick();
		waitFor(() -> "收藏".equals(collect.getText().toString()));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertNull(byText(favourites(), "百姓健康药房"));
	}

	@Test
	public void favouriteStoresNearestFirst() {
		ListView lv = favourites();
		// Order is checked through the first two items: item 0's distance must be in metres,
		// ending in m but not km.
		HomeTo.Store s = (HomeTo.Store) rowsOf(lv).getItem(0);
		assertEquals("康宁大药房(北京路店)", s.store_name);
		assertTrue(s.distanceTips, s.distanceTips.endsWith("m") && !s.distanceTips.endsWith("km"));
		assertEquals("仁心药店(西门口店)", ((HomeTo.Store) rowsOf(lv).getItem(1)).store_name);
	}

	@Test
	public void notJoinedStoreOpensItsPage() {
		// Store 4 is added to the favourites through the API first, with a null callback, so its
		// row can be clicked.
		Api.favorite_shops(app(), "4", "1", null);
		ListView lv = favourites();
		// The click uses the data position of the row whose store_id is 4. If no row matches,
		// nothing is clicked and open then fails.
		for (int i = 0; i < rows(lv); i++)
			if ("4".equals(((HomeTo.Store) rowsOf(lv).getItem(i)).store_id))
				lv.performItemClick(rowsOf(lv).getView(i, null, lv), i, i);
		StoreNotJoinActivity a = open(StoreNotJoinActivity.class);
		assertEquals("惠民药房(东山口店)", text(a, R.id.tv_name));
		assertEquals("020-83330031", text(a, R.id.tv_phone));
		// On this screen tv_date carries the address click.
		a.findViewById(R.id.tv_date).performClick();
		assertEquals("geo:0,0?q=" + Uri.encode("广州市越秀区东华东路18号 惠民药房(东山口店)"),
				shadowOf(app()).getNextStartedActivity().getDataString());
		byText(a, "认领药店").performClick();
		assertEquals("惠民药房(东山口店)", open(StoreClaimActivity.class).<TextView>findViewById(R.id.tv_name_store).getText().toString());
	}

	/** the claim form from a not-joined store, services loaded and texts filled */
	private static StoreClaimActivity claim() {
		ActivityRequest.goStoreClaimActivity(caller(), "惠民药房(东山口店)", "广州市越秀区东华东路18号", "23.1420", "113.2890");
		StoreClaimActivity a = open(StoreClaimActivity.class);
		// Four ChoiceCard entries are taken as the sign that the services list has loaded.
		waitFor(() -> ((ChoiceCard) a.findViewById(R.id.ChoiceCard)).getAdapter().getCount() == 4);
		// The four required text fields are filled, so only the field or photos under test can
		// block a submit.
		for (int id : new int[] { R.id.tv_phone, R.id.tv_phone_doctor, R.id.tv_name_user, R.id.tv_phone_user })
			((TextView) a.findViewById(id)).setText("13900001111");
		return a;
	}

	@Test
	public void claimDialsServiceLine() {
		claim().findViewById(R.id.tv_phone_server).performClick();
		Intent i = shadowOf(app()).getNextStartedActivity();
		// Action and data are joined into one string, so a single assertion checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:400-800-1234", i.getAction() + " " + i.getDataString());
	}

	@Test
	public void claimWithPhotosHoursAndServices() throws Exception {
		StoreClaimActivity a = claim();
		tap(byText(a, "营业时间"));
		// The hours dialog is the latest one. After its two pickers are set and tv_ok is clicked,
		// the range shows without zero-padding, as 9:30-21:0.
		Dialog d = ShadowDialog.getLatestDialog();
		((TimePicker) d.findViewById(R.id.timePicker_start)).setHour(9);
		((TimePicker) d.findViewById(R.id.timePicker_start)).setMinute(30);
		((TimePicker) d.findViewById(R.id.timePicker_end)).setHour(21);
		((TimePicker) d.findViewById(R.id.timePicker_end)).setMinute(0);
		d.findViewById(R.id.tv_ok).performClick();
		assertEquals("9:30-21:0", text(a, R.id.tv_time));
		ChoiceCard cc = a.findViewById(R.id.ChoiceCard);
		// Items 0 and 2 of the card are picked; the stored service list must then be ids 1 and 3.
		cc.performItemClick(cc.getChildAt(0), 0, 0);
		cc.performItemClick(cc.getChildAt(2), 2, 2);
		// One 60x40 PNG on disk serves as the photo for all four slots.
		File png = File.createTempFile("claim", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewGroup slots = a.findViewById(R.id.img_add);
		for (int i = 0; i < 4; i++) {
			((ViewGroup) slots.getChildAt(i)).getChildAt(0).performClick();
			// 前三张从相册选，最后一张拍照：相机写入请求给的文件
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i < 3 ? 1 : 0);
			// The slot's recorded request is taken back so that receiveResult delivers the result
			// to that same request.
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			if (i == 3)
				java.nio.file.Files.copy(png.toPath(), new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, i < 3 ? new Intent().setData(Uri.fromFile(png)) : null);
		}
		byText(a, "提交申请").performClick();
		assertEquals("数据提交成功", dialogText());
		// The newest claim row is the one just sent, and its fields are compared with the choices
		// made above.
		JsonObject c = Db.all("store_claims").get(Db.list("store_claims").size() - 1);
		assertEquals("惠民药房(东山口店)", Db.str(c, "store_name"));
		assertEquals("[\"1\",\"3\"]", c.get("service").toString());
		assertEquals("91800", Db.str(c, "open_time"));
		assertEquals(4, c.getAsJsonArray("images").size());
		// Confirming the success dialog must finish the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void claimRefusedWithEmptyFieldOrMissingPhotos() {
		StoreClaimActivity a = claim();
		// The claim count is read first, so the end can check that neither refused submit stored a
		// row.
		int claims = Db.list("store_claims").size();
		TextView name = a.findViewById(R.id.tv_name_user);
		name.setText("");
		byText(a, "提交申请").performClick();
		// An empty name is refused with an error on the field itself. With the name filled but no
		// photos, a tips dialog refuses the submit instead.
		assertEquals("您的姓名", String.valueOf(name.getError()));
		name.setText("王经理");
		byText(a, "提交申请").performClick();
		assertEquals("请按要求上传完药店资料照片", dialogText());
		assertEquals(claims, Db.list("store_claims").size());
	}
}

