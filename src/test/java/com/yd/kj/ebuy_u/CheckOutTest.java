/*
 * Walks the purchase flow for store 1 under Robolectric, logging in and emptying that store's cart
 * before each test. Goods are added in SearchGoodsInStoreActivity, checked out in
 * GoodsCarCheckActivity, and orders and coupons are read back from the server's Db. The tests
 * cover the cart total, an empty or guest cart being refused, placing an order, a store with no
 * arrive_times, coupon picking with the server's own coupon check, sold-out goods, and delivery
 * versus pick-up addresses. fillCart and checkOut build the shared screens, and tips waits for and
 * reads the latest tip dialog.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.ui.BaseView;
import com.google.gson.JsonObject;
import com.yd.kj.ebuy_u.biz.GoodsCar;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.my.AddressDeliveryMyActivity;
import com.yd.kj.ebuy_u.ui.coupons.CouponsSelectActivity;
import com.yd.kj.ebuy_u.ui.order.GoodsCarCheckActivity;
import com.yd.kj.ebuy_u.ui.order.OrderDetailActivity;
import com.yd.kj.ebuy_u.ui.store.GoodsCarBarView;
import com.yd.kj.ebuy_u.ui.store.SearchGoodsInStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Db;
import stubserver.StubServer;

/** Jobs 26, 36, 37, 38: cart, check-out with address and coupon, placing the order. */
public class CheckOutTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	/**
	 * Waits until login has ended and the cache reports a logged-in user, so the test runs as that
	 * account and not as a guest.
	 */
	static void login(Context c) {
		LoginBiz.Login(c, "13912345678", "123456", null);
		waitFor(() -> !LoginBiz.isLoging(c) && UserInfoCache.getInstance(c).IsLogin());
	}

	@Before
	public void setUp() throws Exception {
		// Starts the server for each test as well, not only once per class as AppTestBase does.
		StubServer.start(Integer.getInteger("ebuy.port", 18080));
		login(c);
		// The cart for store 1 is obtained through getInstance and is cleared here, so counts such
		// as getNumAll start from zero in every test.
		GoodsCar.getInstance("1").clear();
	}

	/** searches the store's goods and taps + on the first row n times */
	private static void add(Activity a, String kw, int n) {
		TextView t = (TextView) a.findViewById(R.id.tv_search);
		t.setText(kw);
		// Sending the IME search action from tv_search starts the store search for kw.
		t.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView l = (ListView) a.findViewById(R.id.list);
		// Waits for a goods row past the headers whose name contains kw, so the taps hit the
		// searched goods and not a row left from the previous search.
		int h = l.getHeaderViewsCount();
		waitFor(() -> l.getAdapter().getCount() > h + l.getFooterViewsCount()
				&& ((StoreAllGoodTo.Good) l.getAdapter().getItem(h)).goods_name.contains(kw));
		// getView builds a fresh row view for position h, and each tap on its + adds one unit of
		// that goods.
		for (int i = 0; i < n; i++)
			l.getAdapter().getView(h, null, l).findViewById(R.id.img_add).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Store 1's goods list with its cart bar: 101 twice and 102 once, then 去结算. */
	private Intent fillCart() {
		Intent i = new Intent(c, SearchGoodsInStoreActivity.class).putExtra("storeId", "1").putExtra("mix_payed", 20f)
				.putExtra("pack_payed", 3f).putExtra("isPostable", true);
		SearchGoodsInStoreActivity a = Robolectric.buildActivity(SearchGoodsInStoreActivity.class, i).setup().get();
		add(a, "感冒灵", 2);
		add(a, "布洛芬", 1);
		View bar = a.findViewById(R.id.GoodsCarBarView);
		// Two of 感冒灵 and one of 布洛芬 must total ￥54.10 in the cart bar, three units in all.
		assertEquals("￥54.10", ((TextView) bar.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("去结算", text(a, R.id.btn_submit));
		assertEquals(3, GoodsCar.getInstance("1").getNumAll());
		// 去结算 starts the check-out screen, and its intent is returned so tests can build
		// GoodsCarCheckActivity from it.
		a.findViewById(R.id.btn_submit).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsCarCheckActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private GoodsCarCheckActivity checkOut(Intent i) {
		GoodsCarCheckActivity a = Robolectric.buildActivity(GoodsCarCheckActivity.class, i).setup().get();
		// The store name is filled only after check-out data loads, so waiting on it means prices
		// and address are bound.
		waitFor(() -> text(a, R.id.tv_name_store).length() > 0);
		return a;
	}

	@Test
	public void job26_fillCartAndEmptyCartRefused() {
		Intent next = fillCart();
		GoodsCarCheckActivity.GoodsCarCheckParam p = (GoodsCarCheckActivity.GoodsCarCheckParam) next
				.getSerializableExtra("mGoodsCarCheckParam");
		assertEquals("1", p.store_id);
		// goods_ids holds one entry per distinct goods, so it has 2 entries even though the cart
		// holds three units.
		assertEquals(2, p.goods_ids.length);

		// lowered to 0 in the store home's cart popup, each goods leaves the cart
		GoodsCarBarView bar = (GoodsCarBarView) StoreGoodsTest.storeHome(null).findViewById(R.id.GoodsCarBarView);
		bar.findViewById(R.id.btn_goods_car).performClick();
		ListView pl = (ListView) ((BaseView) ReflectionHelpers.getField(bar, "mGoodsCarGoodsDialog")).getView().findViewById(android.R.id.list);
		// There are three units in all, and each goods that drops to zero leaves the list so the
		// next moves up to row 0. Three taps on row 0 empty the cart whichever goods comes first.
		for (int k = 0; k < 3; k++)
			pl.getAdapter().getView(0, null, pl).findViewById(R.id.img_minus).performClick();
		assertTrue(GoodsCar.getInstance("1").isEmpty());
		SearchGoodsInStoreActivity a = Robolectric.buildActivity(SearchGoodsInStoreActivity.class,
				new Intent(c, SearchGoodsInStoreActivity.class).putExtra("storeId", "1")).setup().get();
		// A fresh goods screen with nothing picked refuses 去结算 with a toast.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("您还没选择商品", ShadowToast.getTextOfLatestToast());

		// a guest is asked to log in
		LoginBiz.loginGuest(c, null);
		waitFor(() -> !LoginBiz.isLoging(c) && UserInfoCache.getInstance(c).isGuest());
		// As a guest, 去结算 shows a login tip, and no started activity may be the check-out screen.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请登录后继续更多操作!", tips());
		for (Intent n; (n = shadowOf(a).getNextStartedActivity()) != null;)
			assertFalse(n.getComponent().getClassName().endsWith("GoodsCarCheckActivity"));
	}

	@Test
	public void job36_checkOutAndPlaceOrder() {
		GoodsCarCheckActivity a = checkOut(fillCart());
		// ￥54.10 of goods plus a ￥3.00 delivery fee gives the ￥57.10 order total.
		assertEquals("￥54.10", text(a, R.id.tv_price));
		assertEquals("￥3.00", text(a, R.id.tv_price_post));
		assertEquals("￥57.10", text(a, R.id.tv_price_order));
		assertTrue(text(a, R.id.tv_title_address).startsWith("李明"));
		// The order count taken before submitting is the index the new order gets in Db's orders
		// list.
		int orders = Db.list("orders").size();
		a.onSubmit(null);
		waitFor(() -> Db.list("orders").size() > orders);
		waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject o = Db.list("orders").get(orders).getAsJsonObject();
		assertEquals(1, o.get("status").getAsInt());
		assertEquals("57.10", o.get("order_amount").getAsString());
		assertEquals(2, o.getAsJsonArray("goods").size());
		// On success the screen starts the order detail for the new order_sn and then
		// MainActivity, and the cart ends up empty.
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals(o.get("order_sn").getAsString(), d.getStringExtra("order_sn"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(GoodsCar.getInstance("1").isEmpty());
	}

	@Test
	public void storeWithoutArriveTimesAndStateSavedBeforeLoad() {
		// With arrive_times removed from the server data, tv_time_arrive stays empty and the
		// order's expected_time must be empty too.
		Db.data.remove("arrive_times");
		int orders = Db.list("orders").size();
		// the screen's state is saved before its first load has bound anything
		ActivityController<GoodsCarCheckActivity> ac = Robolectric.buildActivity(GoodsCarCheckActivity.class, fillCart()).create();
		ac.saveInstanceState(new Bundle()).start().resume().visible();
		GoodsCarCheckActivity a = ac.get();
		waitFor(() -> text(a, R.id.tv_name_store).length() > 0);
		assertEquals("", text(a, R.id.tv_time_arrive));
		a.onSubmit(null);
		waitFor(() -> Db.list("orders").size() > orders);
		assertEquals("", Db.list("orders").get(orders).getAsJsonObject().get("expected_time").getAsString());
	}

	@Test
	public void job37_pickCouponChangesTotalAndIsUsed() {
		GoodsCarCheckActivity a = checkOut(fillCart());
		a.onCouponsSelect(null);
		Intent pick = shadowOf(a).getNextStartedActivity();
		CouponsSelectActivity s = Robolectric.buildActivity(CouponsSelectActivity.class, pick).setup().get();
		ListView l = (ListView) s.findViewById(R.id.list);
		int h = l.getHeaderViewsCount();
		waitFor(() -> ((android.widget.HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount() >= 2);
		// Rows h and h+1 are the first two coupons. Clicking both raises the invalid-coupon toast,
		// and the screen finishes with a result.
		for (int i = h; i < h + 2; i++)
			l.performItemClick(l.getAdapter().getView(i, null, l), i, 0);
		assertEquals("所选的抵扣卷无效", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// 57.10 minus the ￥10.00 coupon gives ￥47.10.
		waitFor(() -> text(a, R.id.tv_price_order).equals("￥47.10"));
		assertEquals("￥10.00", text(a, R.id.tv_price_discount));
		a.onSubmit(null);
		// Placing the order must move coupon SN10001 to coupon_status 2 on the server.
		waitFor(() -> "2".equals(Db.find("user_coupons", "coupon_sn", "SN10001").get("coupon_status").getAsString()));

		// the server checks the coupon too: 满80 gift on a 54.10 cart is refused and cleared
		GoodsCarCheckActivity b = checkOut(fillCart());
		b.onCouponsSelect(null);
		// The coupon result is built by hand with name 满80送 and id SN10002&couponType=2, without
		// opening the coupon screen.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("name", "满80送").putExtra("id", "SN10002&couponType=2"));
		// The server's refusal shows a tip mentioning 80, and the coupon view's tag is cleared to
		// null.
		waitFor(() -> tips().contains("80"));
		assertEquals(null, ((TextView) b.findViewById(R.id.tv_coupon)).getTag());
	}

	@Test
	public void soldOutGoodsAreRefused() {
		Intent i = fillCart();
		GoodsCarCheckActivity a = checkOut(i);
		// Goods 102's stock is set to 0 only after the screen has loaded, so it is the submit that
		// finds the goods sold out.
		Db.find("goods", "goods_id", "102").addProperty("stock", 0);
		a.onSubmit(null);
		waitFor(() -> tips().contains("布洛芬"));
		// The sold-out dialog's title is fixed, and its ok button ends the check-out screen.
		assertEquals("以下商品已经卖完啦！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(a.isFinishing());

		// checking out the same cart again: the server's stock check ends the screen
		GoodsCarCheckActivity b = Robolectric.buildActivity(GoodsCarCheckActivity.class, i).setup().get();
		waitFor(() -> tips().contains("库存不足"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(b.isFinishing());
	}

	/** opens the address pick from check-out and taps the row of address i */
	private static AddressDeliveryMyActivity pickAddress(GoodsCarCheckActivity a, int i) {
		// peekNextStartedActivity leaves the pick intent queued, so a test can take it later with
		// getNextStartedActivity and deliver the result against it.
		a.onAddressSelect(null);
		AddressDeliveryMyActivity s = Robolectric.buildActivity(AddressDeliveryMyActivity.class,
				shadowOf(a).peekNextStartedActivity()).setup().get();
		ListView l = (ListView) s.findViewById(R.id.list);
		// Two address rows are expected once footer rows are excluded.
		waitFor(() -> l.getCount() - l.getFooterViewsCount() == 2);
		View t = l.getAdapter().getView(i, null, l).findViewById(R.id.tv_title);
		((View) t.getParent().getParent().getParent()).performClick();
		return s;
	}

	@Test
	public void job38_pickAddress() {
		GoodsCarCheckActivity a = checkOut(fillCart());
		// delivery: the Tianhe address is out of the store's range
		AddressDeliveryMyActivity s = pickAddress(a, 1);
		// Address 1 is refused for delivery with a tip starting 该地址不可用, and the pick screen stays
		// open.
		assertTrue(tips().startsWith("该地址不可用"));
		assertFalse(s.isFinishing());

		// pick-up at the store: every address may be picked, no delivery fee; 到店自提, 货到付款 and
		// 到店自提 again in a row cancel the first two loads without ending the screen
		ViewGroup pay = (ViewGroup) a.findViewById(R.id.ItemNameCheckSingeWarpView);
		// The last child and child 0 of the option group are the two choices the comment above
		// names. The three quick taps switch before each load can finish, and the ￥0.00 wait sees
		// the final choice applied.
		pay.getChildAt(pay.getChildCount() - 1).performClick();
		pay.getChildAt(0).performClick();
		pay.getChildAt(pay.getChildCount() - 1).performClick();
		waitFor(() -> text(a, R.id.tv_price_post).equals("￥0.00"));
		assertFalse(a.isFinishing());
		// Under pick-up the same address 1 is accepted and the pick screen finishes. Its result
		// goes back to check-out through the intent left queued by peekNextStartedActivity.
		s = pickAddress(a, 1);
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(text(a, R.id.tv_title_address).startsWith("王芳"));
		int orders = Db.list("orders").size();
		a.onSubmit(null);
		waitFor(() -> Db.list("orders").size() > orders);
		JsonObject o = Db.list("orders").get(orders).getAsJsonObject();
		// The order records address 2 and payment_id 3, with the bare ￥54.10 goods total and no
		// delivery fee.
		assertEquals("2", o.get("addr_id").getAsString());
		assertEquals("3", o.get("payment_id").getAsString());
		assertEquals("54.10", o.get("order_amount").getAsString());
	}

	private static String tips() {
		// Waits until the latest dialog exists and has a tv_tips view, then returns that tip's
		// text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString();
	}
}
