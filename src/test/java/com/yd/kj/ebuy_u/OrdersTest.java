/*
 * Checks the orders flow against the stub server: each test starts the server and logs in, places
 * fresh orders through the app's own Api client when needed, then drives the orders tab, the order
 * detail screen and the complaint, comment and track screens. Assertions read both the screens and
 * the server's stored rows through Db, so a test sees whether an action really changed the order,
 * such as status 0 after a cancel or status 4 moving to 5 after receipt. ok() and tips() read the
 * latest dialog, so they belong right after the action that opens it.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.fendabex.comlib.entity.ResponEntity;
import com.google.gson.JsonObject;
import com.mj.hx.yl.push.PushManage;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.order.GoodsCarCheckActivity;
import com.yd.kj.ebuy_u.ui.order.OrderCommentUpActivity;
import com.yd.kj.ebuy_u.ui.order.OrderComplaintActivity;
import com.yd.kj.ebuy_u.ui.order.OrderDetailActivity;
import com.yd.kj.ebuy_u.ui.order.OrderTrackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Db;
import stubserver.OrderApi;
import stubserver.StubServer;

/** Jobs 39-47: the orders tab, order detail, cancel, receipt, delete, complaint, comment, push, track. */
public class OrdersTest extends AppTestBase {
	/**
	 * Application context used for the Api calls and for system services.
	 */
	private final Context c = RuntimeEnvironment.getApplication();
	/**
	 * Order numbers already present in the stub data; SHIPPED starts at status 4 and is used by
	 * several tests.
	 */
	static final String SHIPPED = "2024060100002", DONE = "2024051000001";

	@Before
	public void setUp() throws Exception {
		// Port comes from the ebuy.port system property, 18080 when unset.
		StubServer.start(Integer.getInteger("ebuy.port", 18080));
		CheckOutTest.login(c);
	}

	/** 下单（货到付款，地址 1）through the app's Api client */
	private String place(String goods_id) {
		// One-item order: the goods id in a one-element array beside a count of 1 and a float of
		// 1.
		GoodsCarCheckActivity.GoodsCarCheckParam p = new GoodsCarCheckActivity.GoodsCarCheckParam("1",
				new String[] { goods_id }, new int[] { 1 }, new float[] { 1 });
		ResponEntity<JsonObject> r = ResponEntity.fromJson(
				Api.place_order(c, "1", "1", "0", "", null, "1", "", "", "", "", p, null), JsonObject.class);
		// The server's message becomes the assertion message when placing fails.
		assertTrue(r.getMsg(), r.isSuccess());
		// The new order number is read from order_sn in the response data.
		return r.getData().get("order_sn").getAsString();
	}

	private static JsonObject order(String sn) {
		return Db.find("orders", "order_sn", sn);
	}

	private static void ok() {
		// Polls until the latest dialog has a tv_ok button, since the dialog can appear only after
		// a background call returns.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	private static String tips() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Empty text when there is no dialog or it has no tv_tips view, so tests compare strings
		// instead of failing on null.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_tips);
		return t == null ? "" : t.getText().toString();
	}

	/** the order rows of the orders tab, made by its adapter */
	private static List<View> rows(ListView l) {
		// Only views with a tv_state child count as order rows, so index 0 is the first order
		// whatever else the adapter adds.
		List<View> v = new ArrayList<View>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View r = l.getAdapter().getView(i, null, l);
			if (r.findViewById(R.id.tv_state) != null)
				v.add(r);
		}
		return v;
	}

	private static String state(View row) {
		TextView t = (TextView) row.findViewById(R.id.tv_state);
		// Falls back to the hint when the text is empty, so a state set as a hint is still read.
		return t.getText().length() > 0 ? t.getText().toString() : t.getHint().toString();
	}

	private ListView ordersTab(MainActivity m) {
		// rb_3 selects tab index 2 (tag LazyShowTab2); idling the main looper lets the switch
		// finish before its view is read.
		m.findViewById(R.id.rb_3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTabShown(m, 2);
		return (ListView) m.getSupportFragmentManager().findFragmentByTag("LazyShowTab2").getView().findViewById(R.id.list);
	}

	@Test
	public void job39_41_43_listCancelDelete() {
		String sn = place("103");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = ordersTab(m);
		// Three orders: the one just placed comes first, ahead of the two stub orders.
		waitFor(() -> rows(l).size() == 3);
		List<View> r = rows(l);
		assertEquals("等待药店接单", state(r.get(0)));
		assertEquals("卖家已发货", state(r.get(1)));
		assertEquals("交易成功", state(r.get(2)));
		TextView btn = (TextView) r.get(0).findViewById(R.id.btn);
		assertEquals("取消订单", btn.getText().toString());
		assertEquals("确认收货", ((TextView) r.get(1).findViewById(R.id.btn)).getText().toString());

		// delete an unfinished order: refused on the client
		r.get(1).findViewById(R.id.btn_del).performClick();
		// Deleting the shipped order is refused with a tips dialog.
		assertEquals("该订单未完成，不可删除", tips());

		// job 41: cancel the new order
		btn.performClick();
		assertEquals("确认取消订单？", tips());
		ok();
		// Status 0 on the server confirms the cancel; the first row must then show the cancelled
		// state.
		waitFor(() -> order(sn).get("status").getAsInt() == 0);
		waitFor(() -> "交易已取消".equals(state(rows(l).get(0))));
		// the server refuses cancelling a shipped order
		ResponEntity<Void> re = ResponEntity.fromJson(Api.cancle_order(c, SHIPPED, null), null);
		assertFalse(re.isSuccess());
		assertEquals(4, order(SHIPPED).get("status").getAsInt());

		// job 43: delete the cancelled order
		rows(l).get(0).findViewById(R.id.btn_del).performClick();
		assertEquals("确定删除该订单？", tips());
		ok();
		// After deletion the row leaves the list, while the server row stays, flagged deleted
		// rather than removed.
		waitFor(() -> rows(l).size() == 2);
		assertTrue(order(sn).get("deleted").getAsBoolean());
		// Deleting the unfinished shipped order through the API is refused as well.
		assertFalse(ResponEntity.fromJson(Api.order_delete(c, SHIPPED, null), null).isSuccess());
	}

	private OrderDetailActivity detail(String sn) {
		OrderDetailActivity a = Robolectric
				.buildActivity(OrderDetailActivity.class, new Intent(c, OrderDetailActivity.class).putExtra("order_sn", sn))
				.setup().get();
		// A filled title marks the end of the detail load.
		waitFor(() -> ((TextView) a.findViewById(R.id.tx_title)).getText().length() > 0);
		return a;
	}

	@Test
	public void job40_42_44_detailReceiveComplain() {
		OrderDetailActivity a = detail(SHIPPED);
		assertEquals("百姓健康药房(农讲所店)", ((TextView) a.findViewById(R.id.tx_title)).getText().toString());
		TextView btn = (TextView) a.findViewById(R.id.btn);
		assertEquals("确认收货", btn.getText().toString());
		btn.performClick();
		// Confirms receipt: status goes from 4 to 5 and the same button turns into the comment
		// button.
		ok();
		waitFor(() -> order(SHIPPED).get("status").getAsInt() == 5);
		waitFor(() -> "评论".equals(btn.getText().toString()));
		// rb_2 shows the info tab (LazyShowTab1); forceRefresh reloads so its name, price and
		// order number fill in.
		a.findViewById(R.id.rb_2).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("LazyShowTab1") != null);
		assertTabShown(a, 1);
		View info = a.getSupportFragmentManager().findFragmentByTag("LazyShowTab1").getView();
		a.forceRefresh();
		waitFor(() -> "李明".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("￥37.00", ((TextView) info.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(SHIPPED, ((TextView) info.findViewById(R.id.tv_order_sn)).getText().toString());

		a.findViewById(R.id.btn1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderComplaintActivity.class.getName(), i.getComponent().getClassName());
		OrderComplaintActivity cp = Robolectric.buildActivity(OrderComplaintActivity.class, i).setup().get();
		TextView dec = (TextView) cp.findViewById(R.id.edit_dec);
		// Submitting with empty text gives the minimum-length toast; the complaint text must be at
		// least ten characters.
		cp.onSubmit(null);
		assertEquals("内容不可少于10字", ShadowToast.getTextOfLatestToast());
		dec.setText("送药太慢了，等了两个小时才到。");
		cp.onSubmit(null);
		waitFor(cp::isFinishing);
		// The first stored complaint must carry the order number.
		assertEquals(SHIPPED, Db.list("complaints").get(0).getAsJsonObject().get("order_sn").getAsString());

		// job 40: a missing order
		OrderDetailActivity b = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(c, OrderDetailActivity.class).putExtra("order_sn", "no")).setup().get();
		// An unknown order number makes the detail screen show a not-found tips dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && "该订单不存在".equals(tips()));
	}

	@Test
	public void job27_detailPhones() {
		String sn = place("101");
		// Moves the new order through states 3 then 4 on the server, the same status SHIPPED
		// starts with, before the list loads.
		OrderApi.storeMoves(sn, 3);
		OrderApi.storeMoves(sn, 4);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = ordersTab(m);
		waitFor(() -> rows(l).size() == 3);
		((ViewGroup) rows(l).get(0)).getChildAt(0).performClick();
		// Tapping the first row's first child starts the detail screen, built here from the
		// captured intent.
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.tx_title)).getText().length() > 0);
		String[] tel = { "020-83330001", "400-800-1234" };
		// fl_right opens a phone list each time: item 0 is the store phone and item 1 customer
		// service, and each pick starts ACTION_DIAL with tel: and that number.
		for (int k = 0; k < 2; k++) {
			a.findViewById(R.id.fl_right).performClick();
			android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals((k == 0 ? "药店电话：" : "客服电话：") + tel[k], shadowOf(d).getItems()[k].toString());
			shadowOf(d).clickOnItem(k);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, i.getAction());
			assertEquals("tel:" + tel[k], i.getDataString());
		}
		a.findViewById(R.id.rb_2).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("LazyShowTab1") != null);
		// The deliverer's phone in the info tab starts a dial intent when tapped.
		TextView p = (TextView) a.getSupportFragmentManager().findFragmentByTag("LazyShowTab1").getView().findViewById(R.id.tv_order_deliver_phone);
		a.forceRefresh();
		waitFor(() -> "13500005555".equals(p.getText().toString()));
		p.performClick();
		assertEquals("tel:13500005555", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void job45_comment() {
		// Receives SHIPPED through the API first, so the list shows one order awaiting a comment
		// and one already commented.
		Api.order_receive(c, SHIPPED, null);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = ordersTab(m);
		waitFor(() -> rows(l).size() >= 2 && "评论".equals(((TextView) rows(l).get(0).findViewById(R.id.btn)).getText().toString()));
		assertEquals("已评论", ((TextView) rows(l).get(1).findViewById(R.id.btn)).getText().toString());
		rows(l).get(0).findViewById(R.id.btn).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(OrderCommentUpActivity.class.getName(), i.getComponent().getClassName());
		OrderCommentUpActivity a = Robolectric.buildActivity(OrderCommentUpActivity.class, i).setup().get();
		TextView t = (TextView) a.findViewById(R.id.tv_content);
		t.setText("很好");
		a.onSubmit(null);
		// Text under ten characters is refused with a toast, and the server row keeps had_comment
		// false.
		assertEquals("评论不足10个字", ShadowToast.getTextOfLatestToast());
		assertFalse(order(SHIPPED).get("had_comment").getAsBoolean());
		t.setText("送药很快，药品包装完好，谢谢！");
		a.onSubmit(null);
		waitFor(() -> order(SHIPPED).get("had_comment").getAsBoolean());
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The stored comment is tied to store 2 with a global score of 5.
		JsonObject cm = Db.find("store_comments", "order_sn", SHIPPED);
		assertEquals("2", cm.get("store_id").getAsString());
		assertEquals(5, cm.get("global_scores").getAsInt());
	}

	@Test
	public void job46_pushOpensOrder() throws Exception {
		String sn = place("101");
		OrderDetailActivity a = detail(sn);
		TextView btn = (TextView) a.findViewById(R.id.btn);
		assertEquals("取消订单", btn.getText().toString());
		OrderApi.storeMoves(sn, 3);
		OrderApi.storeMoves(sn, 4);
		// the push comes while a reload is running: the replaced load shows no reload dialog
		a.forceRefresh();
		assertTrue(PushManage.onReceive(1000, "{\"title\":\"订单状态更新\",\"content\":\"卖家已发货\",\"order_sn\":\"" + sn + "\"}"));
		// the showing detail of that order reloads
		waitFor(() -> "确认收货".equals(btn.getText().toString()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the looper idles, the replaced reload must have left no reload dialog behind.
		assertEquals(0, ChatTest.reloadDialogs());
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the order number's hashCode.
		android.app.Notification n = shadowOf(nm).getNotification(sn.hashCode());
		assertNotNull(n);
		assertEquals("卖家已发货", shadowOf(n).getContentText().toString());
		// Sending the notification's content intent starts the detail screen with that order
		// number.
		n.contentIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(sn, i.getStringExtra("order_sn"));
	}

	@Test
	public void job47_track() {
		String sn = place("102");
		OrderApi.storeMoves(sn, 3);
		OrderApi.storeMoves(sn, 4);
		OrderDetailActivity a = detail(sn);
		// The status list in tab 0 has three rows once loaded; tapping row 2 starts the track
		// screen.
		ListView l = (ListView) a.getSupportFragmentManager().findFragmentByTag("LazyShowTab0").getView()
				.findViewById(android.R.id.list);
		waitFor(() -> l.getAdapter().getCount() == 3);
		View row = l.getAdapter().getView(2, null, l);
		l.performItemClick(row, 2, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderTrackActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<OrderTrackActivity> tc = Robolectric.buildActivity(OrderTrackActivity.class, i).setup();
		MapView mv = (MapView) tc.get().findViewById(R.id.main_mapView);
		// Three markers once the map loads: index 1 is titled for the deliverer, and index 0 sits
		// near latitude 23.1301.
		waitFor(() -> mv.getMap().markers.size() == 3);
		assertEquals("配送员", mv.getMap().markers.get(1).getTitle());
		assertEquals(23.1301, mv.getMap().markers.get(0).getPosition().latitude, 1e-4);
		// leaving the screen releases its map
		tc.pause().stop().destroy();
		assertEquals(0, mv.getMap().markers.size());
	}
}
