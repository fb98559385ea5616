/*
 * Shows one coupon and lets the user pick it or share it. The coupon id is split into serial
 * number and type for Api.getCouponDetail. A successful load reveals the head and foot views,
 * lists the conditions as bullet rows, draws a price card or a gift card into view_card, and
 * labels the submit button according to whether the coupon was already picked. The submit button
 * either opens the store's page or runs PickTask. The title bar's right button runs ShardLoadTask
 * and then hands the result to ShareHelp. The oldPickTask and oldShardLoadTask fields track the
 * running task of each kind; both tasks register in mTaskCollection.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.o.ValueKeyImpl;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;
import com.yd.kj.ebuy_u.ui.common.ShareHelp;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a single CouponDetailFragment built from the "couponId" intent extra.
 */
public class CouponDetailActivity extends BaseFragmentWrapActivity {
	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return CouponDetailFragment.getInstance(getIntent().getStringExtra("couponId"));
	}

	public static class CouponDetailFragment extends LoadListPullToRefreshFragmentC<Object[]>
			implements AdapterView.OnItemClickListener, View.OnClickListener, TitleBarView.TitlebarBC {
		/**
		 * Stores the id in the arguments Bundle so it is restored together with the fragment.
		 */
		public static CouponDetailFragment getInstance(String couponId) {
			CouponDetailFragment f = new CouponDetailFragment();
			Bundle data = new Bundle();
			data.putString("couponId", couponId);
			f.setArguments(data);
			return f;
		}

		private String couponId;

		@Override
		protected void initData() {
			super.initData();
			couponId = getArguments().getString("couponId");
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
			return null;
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_coupon_detail;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			int i = -1;
			Context c = (Context) param[++i];
			String coupon_id = (String) param[++i];
			// The combined id is split by CouponPreTo's static helpers. The type is turned into a
			// String by concatenating it with "".
			String coupon_sn = CouponDetailTo.getSnForId(coupon_id);
			String coupon_type = "" + CouponDetailTo.getTypeForId(coupon_id);
			return ResponEntity.fromJson(Api.getCouponDetail(c, coupon_sn, coupon_type, sa), CouponDetailTo.class);
		}

		private CouponDetailTo mCouponDetailTo;

		@Override
		protected Object[] getParam(int pageindex) {
			// pageindex is ignored; each load sends the application context and the stored coupon
			// id.
			return new Object[] { MyApplication.getInstance(getActivity()), couponId, };
		}

		/**
		 * Detail response: CouponPreTo plus the condition texts and a flag telling whether the
		 * coupon was revoked.
		 */
		static class CouponDetailTo extends CouponPreTo {
			@SerializedName("conditions")
			public String[] conditions;
			@SerializedName("is_delete")
			public boolean is_delete;

			public List<ValueKey> getConditions() {
				// The row count comes from CollectionHelp.getSize rather than conditions.length.
				// Each condition becomes a row with key 0 and a "• " prefix, so ["A","B"] gives "•
				// A" and "• B".
				int length = CollectionHelp.getSize(conditions);
				List<ValueKey> vs = new ArrayList<>(length);
				for (int i = 0; i < length; i++) {
					vs.add(new ValueKeyImpl(0L, "• " + conditions[i]));
				}
				return vs;
			}
		}

		@Override
		protected boolean configIsHoldLoadSuccess() {
			return true;
		}

		/**
		 * Rows shown by MAdapter; bound once in onViewCreated and refilled in place by
		 * binDataAuto.
		 */
		private final List<ValueKeyImpl> resoulist = new ArrayList<>();

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// The head and foot were hidden in onViewCreated and become visible only here, on a
			// successful load.
			setVisibility(View.VISIBLE);
			mCouponDetailTo = (CouponDetailTo) r;
			binDataAuto(resoulist, mCouponDetailTo.getConditions(), false);

			// Price coupons get the price card and all others get the gift card. warpCouponCard
			// empties view_card first, so a reload replaces the card instead of adding a second
			// one.
			if (mCouponDetailTo.isTypePrice()) {
				CouponDetailCardPriceView mCouponDetailCardPriceView = new CouponDetailCardPriceView(getActivity(),
						warpCouponCard());
				mCouponDetailCardPriceView.binData(mCouponDetailTo);
			} else {
				CouponDetailCardGiftView mCouponDetailCardGiftView = new CouponDetailCardGiftView(getActivity(),
						warpCouponCard(),
						UIConfige.createImageViewLoadHelp(getActivity(),
								ViewHelp.getPX(getActivity(), R.dimen.dp140px), holdCycleHelp()));
				mCouponDetailCardGiftView.binData(mCouponDetailTo);
			}

			// The label depends on isPick(): an already picked coupon offers in-store use,
			// otherwise the button offers to pick it. onClick branches on the same test.
			btn_submit.setText(mCouponDetailTo.isPick() ? "去使用（到店消费）" : "领取优惠劵");

			// A revoked coupon shows a dialog whose button leaves the screen through
			// onBackPressed.
			if (mCouponDetailTo.is_delete) {
				ViewHelp.showAlertTipsDialog(getActivity(), "该优惠劵已被撤销", "退出", new Runnable() {

					@Override
					public void run() {
						getActivity().onBackPressed();
					}
				});
			}

		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Fixed title, a back icon on the left and a share icon on the right, handled by
			// onClickLeft and onClickRight.
			TitleBarView.initfrom(this).setTitleStr("代金劵").setBtnLeftIc(R.drawable.btn_back)
					.setBtnRightIc(R.drawable.ic_share_article);

			MAdapter mAdapter = new MAdapter(getActivity());
			setAdapter(mAdapter);
			mAdapter.binList(resoulist);
			mlistView.setOnItemClickListener(this);
			ViewHelp.setSelectorNull(mlistView);

			// view_head becomes a list header so it scrolls above the condition rows.
			addHeaderView(mlistView, findViewById(R.id.view_head));

			// Hidden until the first successful load; onExecutEndSuccess shows them again.
			setVisibility(View.GONE);

			btn_submit = (TextView) findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(this);

		}

		private void setVisibility(int visibility) {
			findViewById(R.id.view_head).setVisibility(visibility);
			findViewById(R.id.view_foot).setVisibility(visibility);
		}

		private TextView btn_submit;

		/**
		 * Returns the card container after removing its children; the card views inflate
		 * themselves into it.
		 */
		private ViewGroup warpCouponCard() {
			final ViewGroup view_card = (ViewGroup) findViewById(R.id.view_card);
			view_card.removeAllViews();
			return view_card;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		private class MAdapter extends ValueKeyAdapter {

			public MAdapter(Context context) {
				super(context);
				// Rows use a white background with a bottom line, the item_title layout and dp34px
				// left padding.
				setBg_bg_line_white_bottom().setLayoutView(R.layout.item_title).setPaddingLeft_34px();
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				// Does nothing before the coupon is loaded. A picked coupon opens the store's
				// category page. Otherwise picking starts only when checkGuest returns false.
				if (mCouponDetailTo != null) {
					if (mCouponDetailTo.isPick()) {
						ActivityRequest.goTopicStoreHomeGcategoryActivity(getActivity(), mCouponDetailTo.store_id, "");
					} else {
						if (!UserInfoCache.getInstance(application).checkGuest(getActivity())) {
							oldPickTask = new PickTask(getActivity());
							oldPickTask.exec();
						}
					}
				}
				break;
			}
		}

		private PickTask oldPickTask;

		private class PickTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

			public PickTask(Context c) {
				super(PickTask.class.getName(), c, mTaskCollection);
			}

			@Override
			public void onPreExecute() {
				oldPickTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "", false, this, null);
			}

			public int exec() {
				// Sends the raw couponId, not the serial number used for loading, together with
				// the loaded coupon's isTypePrice flag, unpacked in the same order by onExecuting.
				return super.execTask(new Object[] { MyApplication.getInstance(getActivity()), couponId,
						mCouponDetailTo.isTypePrice() });
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				String coupon_id = (String) param[++ip];
				boolean isPrice = (Boolean) param[++ip];
				return ResponEntity.fromJson(Api.pick_coupon(c, coupon_id, isPrice, this), null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				// Clears the field only if no newer task has replaced this one in the meantime.
				if (oldPickTask == this) {
					oldPickTask = null;
				}
				ViewHelp.disTaskProgressBar(this);
				// Skips all UI work when the task was cancelled or the fragment is exiting. On
				// success it opens the pick-success screen for the coupon's store and finishes
				// this activity.
				if (!isCancel && !isExit()) {
					if (r.getCode() == 130) {
						ViewHelp.showTipsView(getActivity(), r.getMsg());
					} else {
						ViewHelp.showTipsView(getActivity(), r.getMsg());
					}
					r.showTips(getActivity());
					if (r.isSuccess()) {
						ActivityRequest.goCouponPickSuccessActivity(getActivity(), mCouponDetailTo.store_id);
						getActivity().finish();
					}
				}
			}

		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			// Sharing needs a loaded coupon and allows only one share task at a time; the field is
			// cleared again in onEnd.
			if (mCouponDetailTo != null && oldShardLoadTask == null) {
				oldShardLoadTask = new ShardLoadTask(application);
				oldShardLoadTask.exec();
			}
		}

		private ShardLoadTask oldShardLoadTask;

		private class ShardLoadTask extends AutoAuthoTask<Object[], Void, ResponEntity<ShardLoadTo>> {

			public ShardLoadTask(Context c) {
				super(ShardLoadTask.class.getName(), c, mTaskCollection);
			}

			@Override
			public void onPreExecute() {
				oldShardLoadTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "分享启动中", false, this, null);
			}

			public int exec() {
				// Sends the application context and the id returned by CouponPreTo.getId(false).
				return super.execTask(
						new Object[] { getActivity().getApplication(), mCouponDetailTo.getId(false) });
			}

			@Override
			public ResponEntity<ShardLoadTo> onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				String couponId = (String) param[++ip];
				return ResponEntity.fromJson(Api.share_coupon(c, couponId, this), ShardLoadTo.class);
			}

			@Override
			public void onEnd(ResponEntity<ShardLoadTo> r, boolean isCancel) {
				if (oldShardLoadTask == this) {
					oldShardLoadTask = null;
				}
				ViewHelp.disTaskProgressBar(this);
				if (!isCancel && !isExit()) {
					r.showTips(getActivity());
					if (r.isSuccess()) {
						ShardLoadTo map = r.getData();
						// Passes the title, text, image and link returned by the server to the
						// coupon share dialog.
						ShareHelp.ShowCoupon((BaseFragmentActivity) getActivity(), holdCycleHelp(), map.title,
								map.content, map.images, map.link);
					}
				}
			}

		}

	}

	/**
	 * Share payload returned by Api.share_coupon.
	 */
	private static class ShardLoadTo {
		@SerializedName("images")
		public String images;
		@SerializedName("title")
		public String title;
		@SerializedName("content")
		public String content;
		@SerializedName("link")
		public String link;
	}

}
