/*
 * Lists the user's coupons of one status in a paged pull-to-refresh list. getInstance puts the
 * status in the fragment arguments, and initData reads it back. getParam packs the status with the
 * store, price-limit and goods-id filters and the page number. onExecuting unpacks the same array
 * and parses the Api response into CouponPreTo items. onExecutEndSuccess merges each page into
 * resoulist, which the adapter reads by position. Each row is a price card or a gift card
 * depending on isTypePrice, and a tap opens the coupon detail screen. Subclasses narrow the query
 * by overriding the three param methods.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CouponsFragment extends LoadListPullToRefreshFragmentC<Object[]>
		implements AdapterView.OnItemClickListener{

	/**
	 * Status codes passed to Api.get_my_coupons. CouponDetailCardPriceView matches the same values
	 * to choose its badge.
	 */
	public static final String COUPONS_STATUS_FETCH = "1";
	public static final String COUPONS_STATUS_USED = "2";//已使用
	public static final String COUPONS_STATUS_OVERTIME = "3";//已过期

	/**
	 * Reuses the given fragment, which may be a subclass, and fixes its status to "1".
	 */
	public static CouponsFragment getInstanceSelect(CouponsFragment mCouponFragment){
		return getInstance(mCouponFragment, COUPONS_STATUS_FETCH);
	}

	public static CouponsFragment getInstance(String status){
		return getInstance(new CouponsFragment(), status);
	}

	/**
	 * Replaces any existing arguments with a new bundle that holds only the status, so callers
	 * that need more keys must add them afterwards.
	 */
	public static CouponsFragment getInstance(CouponsFragment mCouponFragment, String status){
		Bundle data =new Bundle();
		data.putString("status", status);
		mCouponFragment.setArguments(data);
		return mCouponFragment;
	}

	private String coupon_status;
	@Override
	protected void initData() {
		super.initData();
		// getArguments must be non-null here, so the fragment has to be built through one of the
		// getInstance methods.
		coupon_status=getArguments().getString("status");
	}
	
	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_common_list_notitle;
	}

	private MAdapter mCounponAdapter;
	private ImageViewLoadHelp mImageViewLoadHelp;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewHelp.setSelectorNull(mlistView);
		mCounponAdapter = new MAdapter(holdCycleHelp());
		setAdapter(mCounponAdapter);
		mlistView.setOnItemClickListener(this);
		mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(getActivity(),
				ViewHelp.getPX(getActivity(), R.dimen.dp140px), holdCycleHelp());
	}

	/**
	 * Shared between binDataAuto, which fills it page by page, and MAdapter, which counts it and
	 * indexes it by list position.
	 */
	private final ArrayList<CouponPreTo> resoulist = new ArrayList<CouponPreTo>();

	@Override
	protected ResponEntityAbs<Object> onExecuting(Object[] params,
			StopAble sa) {
		// ip starts at -1, so each ++ip reads the next slot from 0 upward. The order must match
		// the array built in getParam; for example, page index 2 arrives as the string "2" in slot
		// 5.
		int ip = -1;
		Context c = (Context) params[++ip];
		String coupon_status = (String) params[++ip];
		String storeId = (String) params[++ip];
		String paramPriceLimit = (String) params[++ip];
		String[] paramGoodsIds = (String[]) params[++ip];
		String page_no=(String) params[++ip];
		return ResponEntity.fromJson(
				Api.get_my_coupons(c, coupon_status, storeId, paramPriceLimit, paramGoodsIds, page_no,
						sa),
				new TypeToken<List<CouponPreTo>>() {
		}.getType());
	}

	@Override
	protected Object[] getParam(int pageindex) {
		return new Object[] { getActivity().getApplicationContext(),coupon_status,
				paramStoreId(),paramPriceLimit(),paramGoodsIds(),(pageindex+"") };
	}
	/**
	 * The three filters default to null, which the plain list passes to the Api for every page.
	 * CouponsSelectFragment overrides them.
	 */
	protected String paramStoreId(){
		return null;
	}
	protected String paramPriceLimit(){
		return null;
	}
	protected String[] paramGoodsIds(){
		return null;
	}
	@Override
	protected ListFooterLoadViewI initListFooterLoadView(ListView mListView) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
		// The unchecked cast relies on onExecuting having parsed the response as
		// List<CouponPreTo>.
		binDataAuto(resoulist,
				(Collection<CouponPreTo>) r, hasNextPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each holder's binData sets its CouponPreTo as the row's tag, so the tag, not the
		// position, identifies the tapped coupon.
		onItemClick((CouponPreTo)view.getTag());	
	}
	protected void onItemClick(CouponPreTo ct){
		ActivityRequest.goCouponDetailActivity(getActivity(),
				ct.getId(false));
	}
	/**
	 * Row for gift coupons. It wraps a CouponDetailCardGiftView built with this row as its
	 * container and the fragment's mImageViewLoadHelp.
	 */
	public class GiftCouponView extends LinearLayout implements
			IHoldView<CouponPreTo> {

		private CouponDetailCardGiftView mCouponDetailCardGiftView;
		/**
		 * Stays null when the one-argument constructor is used, and binData then clears the item's
		 * status.
		 */
		private String mCoupon_status;

		public GiftCouponView(Context context) {
			super(context);
			mCouponDetailCardGiftView = new CouponDetailCardGiftView(
					getContext(), this, mImageViewLoadHelp);
			setOrientation(HORIZONTAL);
		}

		public GiftCouponView(Context context, String coupon_status) {
			super(context);
			mCouponDetailCardGiftView = new CouponDetailCardGiftView(
					getContext(), this, mImageViewLoadHelp);
			setOrientation(HORIZONTAL);
			mCoupon_status = coupon_status;
		}

		@Override
		public Object binData(CouponPreTo o, int position, boolean isonPause) {
			// Overwrites the item's own status with the list's status so the badge matches the
			// list being shown. This changes the shared item held in resoulist.
			o.coupon_status = mCoupon_status;
			setTag(o);
			mCouponDetailCardGiftView.binData(o);
			return null;
		}

	}

	public class PriceCouponView extends LinearLayout implements
			IHoldView<CouponPreTo> {
		/**
		 * Field initializers run after super(context), so getContext() is already valid when the
		 * card inflates its default layout into this row.
		 */
		private CouponDetailCardPriceView mCouponDetailCardPriceView = new CouponDetailCardPriceView(
				getContext(), this);
		private String mCoupon_status;

		public PriceCouponView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		public PriceCouponView(Context context, String coupon_status) {
			super(context);
			setOrientation(HORIZONTAL);
			mCoupon_status = coupon_status;
		}

		@Override
		public Object binData(CouponPreTo o, int position, boolean isonPause) {
			o.coupon_status = mCoupon_status;
			setTag(o);
			mCouponDetailCardPriceView.binData(o);
			return null;
		}
	}

	private class MAdapter extends BaseHoldAdapter {

		public MAdapter(CycleHelp ch) {
			super(ch);
		}

		@Override
		public int getCount() {
			return CollectionHelp.getSize(resoulist);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for price coupons and 0 otherwise, which stays within the two declared
			// types. createHoldView uses the same test, so a recycled row always gets the matching
			// holder class.
			return resoulist.get(position).isTypePrice() ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return resoulist.get(position);
		}

		@Override
		public IHoldView<CouponPreTo> createHoldView(int position, View convertView,
				ViewGroup parent) {
			if (resoulist.get(position).isTypePrice()) {
				return new PriceCouponView(getActivity(),
						CouponsFragment.this.coupon_status);
			} else {
				return new GiftCouponView(getActivity(),
						CouponsFragment.this.coupon_status);
			}
		}

	}

}
