/*
 * Shows an array of coupons in a horizontal strip that stays hidden until binData receives a
 * non-empty array. The adapter reads the coupons field directly and builds a price row or a gift
 * row for each item from the store item layouts. Each row tags itself with its coupon, so a tap,
 * when isClickItemAble allows it, opens the detail screen for that coupon. The view joins the
 * given CycleHelp and releases its own image loader in destroy.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.BaseView;
import com.fendabex.comlib.ui.IHoldView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;

public class CouponsHorizontalView extends BaseView implements CycleHelp.DestroyAble,
		AdapterView.OnItemClickListener {

	private HorizontalListView listView;
	private ImageViewLoadHelp mImageViewLoadHelp;

	private CouponPreTo[] coupons;
	private boolean isClickItemAble=true;

	public CouponsHorizontalView(Context context, CycleHelp ch) {
		super(context);
		// Registers this view with ch as a DestroyAble. The same helper is also handed to the
		// image loader and to the adapter.
		ch.joinManage(this);
		mImageViewLoadHelp = UIConfige
				.createImageViewLoadHelp(getContext(), ViewHelp.getPX(
						getContext(), R.dimen.dp90px), ch);

		listView = new HorizontalListView(getContext(), null);
		mView = listView;
		ViewHelp.ViewNeedIsAbsListView(mView);
		// The strip height is the dp180px dimension plus two dp22px dimensions. For example, 180
		// plus 2 × 22 gives 224 pixels.
		ViewHelp.setViewHeigth(mView,
				ViewHelp.getPX(getContext(), R.dimen.dp180px)
						+ ViewHelp.getPX(getContext(), R.dimen.dp22px) * 2);
		mMAdapter = new MAdapter(ch);
		listView.setAdapter(mMAdapter);
		listView.setOnItemClickListener(this);
		// Starts hidden, so an empty strip takes no space before data arrives.
		mView.setVisibility(View.GONE);
	}

	private MAdapter mMAdapter;
	
	public void setIsClickItemAble(boolean isClickItemAble){
		this.isClickItemAble=isClickItemAble;
	}

	/**
	 * Stores the array reference as given and notifies the adapter. The strip is shown only when
	 * CollectionHelp.isEmpty reports items.
	 */
	public void binData(CouponPreTo[] coupons) {
		this.coupons = coupons;
		mMAdapter.notifyDataSetChanged();
		mView.setVisibility(CollectionHelp.isEmpty(coupons) ? View.GONE
				: View.VISIBLE);
	}

	private class MAdapter extends BaseHoldAdapter {

		public MAdapter(CycleHelp ch) {
			super(ch);
		}

		@Override
		public int getCount() {
			return CollectionHelp.getSize(coupons);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for price coupons and 0 for gift coupons, matching the two view types and
			// the holder chosen in createHoldView.
			return coupons[position].isTypePrice() ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return coupons[position];
		}

		@Override
		public IHoldView<CouponPreTo> createHoldView(int position,
				View convertView, ViewGroup parent) {
			if (coupons[position].isTypePrice()) {
				return new PriceCouponView(getContext());
			} else {
				return new GiftCouponView(getContext());
			}
		}

	}

	public class GiftCouponView extends LinearLayout implements
			IHoldView<CouponPreTo> {

		private CouponDetailCardGiftView mCouponDetailCardGiftView = new CouponDetailCardGiftView(
				getContext(), R.layout.item_coupons_in_store_gift, this,
				mImageViewLoadHelp);

		public GiftCouponView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		@Override
		public Object binData(CouponPreTo o, int position, boolean isonPause) {
			// Unlike the rows in CouponsFragment, these rows leave the item's coupon_status as
			// received, so each card's badge follows the coupon's own status.
			setTag(o);
			mCouponDetailCardGiftView.binData(o);
			return null;
		}

	}

	public class PriceCouponView extends LinearLayout implements
			IHoldView<CouponPreTo> {
		private CouponDetailCardPriceView mCouponDetailCardPriceView = new CouponDetailCardPriceView(
				getContext(), R.layout.item_coupons_in_store_price, this);

		public PriceCouponView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		@Override
		public Object binData(CouponPreTo o, int position, boolean isonPause) {
			setTag(o);
			mCouponDetailCardPriceView.binData(o);
			return null;
		}
	}

	@Override
	public void destroy() {
		mImageViewLoadHelp.destroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// After setIsClickItemAble(false), taps are ignored and the strip is display-only.
		if (isClickItemAble) {
			CouponPreTo o = (CouponPreTo) view.getTag();
			ActivityRequest.goCouponDetailActivity(getContext(), o.getId(false));
		}
	}

}
