/*
 * Tab activity with four pages: home, info, orders and "my". It keeps an unread-consult count in
 * step on two views: the tab badge and a badge in the "my" page. The count is shown from cache on
 * resume, refreshed on request, and updated by a broadcast receiver registered for the activity's
 * whole life. The layouts' onClick handlers route to other screens, and most of them first send
 * guests away through checkGuest. Back goes first to the home fragment, then needs a second press
 * within two seconds to exit.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragment;
import com.fendabex.comlib.ui.LazyShowDelayDelTabActivity;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.ConsultUnReadNoticeManage;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.to.UserInfoTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.common.CancerInfosActivity;

/**
 * 主界面：首页、资讯、订单、我的
 */
public class MainActivity extends LazyShowDelayDelTabActivity {
	/**
	 * -1 means no earlier press, so the first press is always more than 2000 ms after it and only
	 * shows the tip.
	 */
	private long lastBackTime = -1;

	/** 结果回到发起的 Fragment f */
	public static void startActivityForResult(Fragment f, Intent i, int requestCode) {
		f.startActivityForResult(i, requestCode);
	}

	/**
	 * The count arrives as an int extra; a missing extra gives 0, which hides both badges.
	 */
	private BroadcastReceiver unReadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnRead(intent.getIntExtra(ConsultUnReadNoticeManage.Key_NUM_Int, 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
		// activity.
		ConsultUnReadNoticeManage.registerConsultUnReadNoticeNumChange(unReadReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached count is shown at once, and only then is a reload requested, so the badge is
		// never blank while loading.
		showUnRead(ConsultUnReadNoticeManage.getConsultUnReadNoticeNum());
		ConsultUnReadNoticeManage.RequestLoadUnread();
	}

	@Override
	protected void onDestroy() {
		ConsultUnReadNoticeManage.unregisterConsultUnReadNoticeNumChange(unReadReceiver);
		super.onDestroy();
	}

	@Override
	protected int getContentLayoutResID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getPageCount() {
		// Must match createFragment: items 0–2 have their own cases and item 3 falls to default.
		return 4;
	}

	@Override
	protected Fragment createFragment(int item) {
		switch (item) {
		case 0:
			return HomeFragment.getInstance();
		case 1:
			return CancerInfosActivity.CancerInfosFragment.getInstance(CancerInfosActivity.Type.info.ordinal());
		case 2:
			return OrdersFragment.getInstance();
		default:
			// Unlike the other pages, this one is built new on each call rather than taken from a
			// getInstance.
			return new MyCenterFragment();
		}
	}

	// 首页保存着定位与列表，不移除
	@Override
	public boolean isCanRemoveFragment(int item) {
		// Only page 0 is kept; pages 1–3 may be removed by the base class.
		return item != 0;
	}

	@Override
	public int getDelayDelSeconds(int item) {
		// The same 5 seconds is returned for every item.
		return 5;
	}

	@Override
	public void onBackPressed() {
		// Only on the home tab, and only when that fragment already exists with a view, does it
		// get the first chance to consume back.
		if (mViewPager.getCurrentItem() == 0) {
			HomeFragment f = (HomeFragment) getFragmentNotCreate(0);
			if (f != null && f.getView() != null && f.onBack())
				return;
		}
		long curtime = System.currentTimeMillis();
		// Example: presses at 1000 ms and 2500 ms differ by 1500 ≤ 2000, so the app exits. Presses
		// at 1000 and 4000 only show the tip.
		if (curtime - lastBackTime <= 2000) {
			((MyApplication) getApplicationContext()).exitApp();
			finish();
		} else {
			ViewHelp.showTips(this, "再次点击退出应用");
		}
		// Set on both branches, so after a tip the next press within 2 s exits.
		lastBackTime = curtime;
	}

	public void onSearch(View v) {
		ActivityRequest.goSearchGoodsOrStoreActivity(this);
	}

	private void showUnRead(int num) {
		// The tab badge is always updated. The "my" page badge is updated only when that page has
		// a view; otherwise MyCenterFragment.onResume sets it later.
		setNum((TextView) findViewById(R.id.tv_tips_my), num);
		Fragment f = getFragmentNotCreate(3);
		if (f != null && f.getView() != null)
			setNum((TextView) f.getView().findViewById(R.id.tv_my_consult_red), num);
	}

	private static void setNum(TextView tv, int num) {
		// Example: 120 shows "99+", 7 shows "7", and 0 hides the view.
		tv.setText(num > 99 ? "99+" : String.valueOf(num));
		tv.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	private boolean checkGuest() {
		// True means the user is a guest, so each handler below opens its screen only when this
		// returns false.
		return UserInfoCache.getInstance(this).checkGuest(this);
	}

	public void onMyInfo(View v) {
		if (!checkGuest())
			ActivityRequest.goMyInfoActivity(this);
	}

	public void onMyConsult(View v) {
		if (!checkGuest())
			ActivityRequest.goMyConsultActivity(this);
	}

	public void onCoupons(View v) {
		if (!checkGuest())
			ActivityRequest.goCouponsActivity(this);
	}

	public void onAddress(View v) {
		if (!checkGuest())
			ActivityRequest.goAddressMyActivity(this);
	}

	public void onStoreMy(View v) {
		if (!checkGuest())
			ActivityRequest.goStoreMyActivity(this, UserInfoCache.getInstance(this).getStoresFragmentParam(this));
	}

	public void onScan(View v) {
		ActivityRequest.goCaptureActivity(this);
	}

	/** 资讯分类：布局中的 tag 为 CancerInfosActivity.Type 的名字 */
	public void onCancerInfos(View v) {
		// The view's tag must be an exact Type constant name, or valueOf throws
		// IllegalArgumentException. The ordinal is passed as the "type" extra.
		startActivity(new Intent(this, CancerInfosActivity.class).putExtra("type", CancerInfosActivity.Type.valueOf((String) v.getTag()).ordinal()));
	}

	public void onSettings(View v) {
		ActivityRequest.goSettingsActivity(this);
	}

	/** 我的：入口的点击由 MainActivity 处理（布局中的 onClick） */
	public static class MyCenterFragment extends BaseFragment {
		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_my_center;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			UserInfoCache uc = UserInfoCache.getInstance(application);
			UserInfoTo u = uc.getUserInfoTo();
			// A guest sees fixed texts. Only a signed-in user's phone is read from u.
			boolean isGuest = uc.isGuest();
			((TextView) findViewById(R.id.tv_name)).setText(isGuest ? "游客" : "快药用户");
			((TextView) findViewById(R.id.tv_phone)).setText(isGuest ? "登录后继续更多操作" : u.phone_mob);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Sets the badge each time the page resumes, because the activity's showUnRead skips
			// this page while it has no view.
			setNum((TextView) findViewById(R.id.tv_my_consult_red), ConsultUnReadNoticeManage.getConsultUnReadNoticeNum());
		}
	}
}
