/*
 * Walks the coupon screens and sharing against the stub server. It opens my-coupon tabs from the
 * main screen, picks a coupon from its detail before and after it is taken, and shares a coupon or
 * an article through WeChat, QQ, SMS and the system chooser. Each test logs in first and waits for
 * the login callback. shown flattens all visible text, including rows made by list adapters, and
 * withText finds a TextView by its exact text, so screens are checked by what they display. Shares
 * are read from the WXAPIFactory.sent and Tencent.shared lists, only past a count taken before
 * each click.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.task.ATask;
import com.fendabex.frame.task.Task;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.ui.common.CancerInfoDetailWebActivity;
import com.yd.kj.ebuy_u.ui.coupons.CouponDetailActivity;
import com.yd.kj.ebuy_u.ui.coupons.CouponPickSuccessActivity;
import com.yd.kj.ebuy_u.ui.main.MainActivity;
import com.yd.kj.ebuy_u.ui.my.CouponsMyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My coupons, a coupon's detail and pick-up, and sharing a coupon or an article (jobs 48, 49, 68). */
public class CouponsTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		// The one-element array lets the callback flag completion for waitFor.
		final boolean[] done = { false };
		LoginBiz.Login(c, "13912345678", "123456", new ATask.BackCall<Void, ResponEntity<LoginTo>>() {
			public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> t) {
			}

			public void onEnd(Task<?, Void, ResponEntity<LoginTo>> t, ResponEntity<LoginTo> r, boolean cancel) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** 视图里显示的全部文字（列表按其适配器逐项取出） */
	private static String shown(View v) {
		// Each TextView adds its text and a bar; adapter views are walked through getView for
		// every position, so rows not yet laid out still count. A group holding TextViews a and b
		// gives a|b|.
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof AdapterView) {
			AdapterView<?> l = (AdapterView<?>) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				b.append(shown(l.getAdapter().getView(i, null, l)));
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(shown(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static TextView withText(View v, String t) {
		// Depth-first; returns the first match or null, and contentEquals compares against any
		// CharSequence.
		if (v instanceof TextView && t.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = withText(((ViewGroup) v).getChildAt(i), t);
			if (f != null)
				return f;
		}
		return null;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent i) {
		// When the intent names a component it must be cls, so opening an intent taken from
		// getNextStartedActivity also checks where it led.
		if (i.getComponent() != null)
			assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static String tab(CouponsMyActivity a, int n) {
		// Tab buttons rb_1 to rb_3 map to indexes 0 to 2.
		a.findViewById(new int[] { R.id.rb_1, R.id.rb_2, R.id.rb_3 }[n]).performClick();
		final String[] s = { "" };
		waitFor(() -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("LazyShowTab" + n);
			// Holds until that tab's fragment has a view whose text contains 元使用, keeping the last
			// text read; that text is returned.
			return f != null && f.getView() != null && (s[0] = shown(f.getView())).contains("元使用");
		});
		assertTabShown(a, n);
		return s[0];
	}

	private static CouponDetailActivity detail(String id, String button) {
		CouponDetailActivity a = open(CouponDetailActivity.class, new Intent().putExtra("couponId", id));
		// Waits until the submit button shows the expected text and the page shows a bullet,
		// meaning the rules list has loaded.
		waitFor(() -> button.contentEquals(((TextView) a.findViewById(R.id.btn_submit)).getText())
				&& shown(a.getWindow().getDecorView()).contains("•"));
		return a;
	}

	/** 标题栏右边的分享，在分享框里点 id 这一项 */
	private static void share(Activity a, int id) {
		a.findViewById(R.id.fl_right).performClick();
		final Dialog[] d = { null };
		// The dialog must be showing, hold the item and be attached before the item is clicked.
		waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(id) != null
				&& d[0].getWindow().getDecorView().isAttachedToWindow());
		d[0].findViewById(id).performClick();
	}

	@Test
	public void myCouponsFromMyCenterByStatus() {
		MainActivity m = open(MainActivity.class, new Intent());
		// rb_4 switches to the my-centre tab, which fills its items asynchronously.
		m.findViewById(R.id.rb_4).performClick();
		final TextView[] item = { null };
		waitFor(() -> (item[0] = withText(m.getWindow().getDecorView(), "我的优惠劵")) != null);
		((View) item[0].getParent()).performClick();
		CouponsMyActivity a = open(CouponsMyActivity.class, shadowOf(m).getNextStartedActivity());
		// Tabs 0, 1 and 2 each list a different coupon set; each is checked for titles it must
		// hold and titles it must not.
		String picked = tab(a, 0), used = tab(a, 1), over = tab(a, 2);
		assertTrue(picked, picked.contains("满50减10") && picked.contains("满80送电子体温计")
				&& !picked.contains("满100减20") && !picked.contains("满100送口罩一盒"));
		assertTrue(used, used.contains("满100减20") && !used.contains("满50减10") && !used.contains("满30减5"));
		assertTrue(over, over.contains("满30减5") && over.contains("满100送口罩一盒") && !over.contains("满50减10"));

		a.findViewById(R.id.rb_1).performClick();
		ListView lv = (ListView) a.getSupportFragmentManager().findFragmentByTag("LazyShowTab0").getView().findViewById(R.id.list);
		int h = lv.getHeaderViewsCount();
		// Positions include headers, so h is the first data row.
		lv.performItemClick(lv.getAdapter().getView(h, null, lv), h, 0);
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), d.getComponent().getClassName());
		// The detail receives the coupon id and type in one string, here 3&couponType=2.
		assertEquals("3&couponType=2", d.getStringExtra("couponId"));
	}

	@Test
	public void pickCouponOnceFromItsDetail() {
		// Both detail screens open before either pick, so b still offers the pick button.
		CouponDetailActivity a = detail("5&couponType=1", "领取优惠劵"), b = detail("5&couponType=1", "领取优惠劵");
		assertTrue(shown(a.getWindow().getDecorView()).contains("• 订单满60元可用"));
		a.findViewById(R.id.btn_submit).performClick();
		// A successful pick finishes the detail and starts the success screen.
		waitFor(a::isFinishing);
		CouponPickSuccessActivity p = open(CouponPickSuccessActivity.class, shadowOf(a).getNextStartedActivity());
		withText(p.getWindow().getDecorView(), "去店铺使用").performClick();
		assertEquals("2", shadowOf(p).getNextStartedActivity().getStringExtra("storeId"));

		// Cleared so the null check below covers only what the second pick starts.
		shadowOf(b).clearNextStartedActivities();
		b.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "您已经领取过该优惠劵".equals(ShadowToast.getTextOfLatestToast()));
		// The repeat pick is refused by toast; the screen neither finishes nor navigates.
		assertFalse(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(tab(open(CouponsMyActivity.class, new Intent()), 0).contains("满60减8"));
		// A fresh detail for the same coupon now offers in-store use, which also leads to store 2.
		CouponDetailActivity d = detail("5&couponType=1", "去使用（到店消费）");
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals("2", shadowOf(d).getNextStartedActivity().getStringExtra("storeId"));
	}

	@Test
	public void shareCouponToMomentsQQAndSms() {
		String title = "康宁大药房(北京路店)送您优惠劵：满50减10", text = "有效期2024-01-01至2030-12-31，快来领取吧！",
				link = System.getProperty("ebuy.server", "http://127.0.0.1:18080") + "/page/coupon/1";
		CouponDetailActivity a = detail("1&couponType=1", "去使用（到店消费）");
		int n = WXAPIFactory.sent.size(), q = Tencent.shared.size();
		share(a, R.id.shareType_WX_Timeline);
		waitFor(() -> WXAPIFactory.sent.size() > n);
		SendMessageToWX.Req r = WXAPIFactory.sent.get(n);
		// Moments shares go out with the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, r.scene);
		assertEquals(title + text + link, r.message.title + r.message.description + r.message.mediaObject.webpageUrl);

		share(a, R.id.shareType_QQ);
		// A QQ share reports success by toast.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		Bundle b = Tencent.shared.get(q);
		assertEquals(title + text + link, b.getString("title") + b.getString("summary") + b.getString("targetUrl"));

		share(a, R.id.shareType_Msg);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		// The SMS body joins text and link with a space and leaves the title out.
		assertEquals(text + " " + link, i.getStringExtra("sms_body"));
	}

	@Test
	public void shareArticleToWeChatAndChooser() {
		CancerInfoDetailWebActivity a = open(CancerInfoDetailWebActivity.class, new Intent().putExtra("articleId", "1")
				.putExtra("title", "春季流感预防指南").putExtra("summary", "做好这几点远离流感").putExtra("preImageUrl", "http://127.0.0.1:18080/img/article1.png"));
		int n = WXAPIFactory.sent.size();
		share(a, R.id.shareType_WX);
		waitFor(() -> WXAPIFactory.sent.size() > n);
		SendMessageToWX.Req r = WXAPIFactory.sent.get(n);
		// A plain WeChat share uses the session scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
		assertEquals("春季流感预防指南" + Api.getArticleUrlForId("1"), r.message.title + r.message.mediaObject.webpageUrl);

		share(a, R.id.shareType_Other);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; its text ends with the title in
		// book-title marks followed by the article URL.
		assertTrue(i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("《春季流感预防指南》" + Api.getArticleUrlForId("1")));
	}
}
