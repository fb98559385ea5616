/*
 * Hosts the coupon list as a picker. createFragment passes the storeId, priceLimit and GoodsIds
 * extras from the launching intent to CouponsSelectFragment, which sends them as query filters.
 * When a usable coupon is tapped, the fragment returns it to the caller as the activity result and
 * finishes.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.CouponPreTo;

public class CouponsSelectActivity extends BaseFragmentWrapActivity {
	@Override
	protected Fragment createFragment(Bundle bundle) {
		return CouponsSelectFragment.getInstance(
				getIntent().getStringExtra("storeId"),
				getIntent().getStringExtra("priceLimit"),
				getIntent().getStringArrayExtra("GoodsIds"));
	}
	public static class CouponsSelectFragment extends CouponsFragment {

		private String[] GoodsIds;
		private String storeId;
		private String priceLimit;
		public static CouponsSelectFragment getInstance(String storeId,String priceLimit,String[] GoodsIds) {
			// getInstanceSelect returns the same instance it was given, so the cast holds. The
			// filter keys go into the bundle that already holds status "1", so the status is kept.
			CouponsSelectFragment f=(CouponsSelectFragment) CouponsFragment.getInstanceSelect(new CouponsSelectFragment());
			if (f.getArguments()==null) {
				f.setArguments(new Bundle());
			}
			f.getArguments().putString("storeId", storeId);
			f.getArguments().putString("priceLimit", priceLimit);
			f.getArguments().putStringArray("GoodsIds", GoodsIds);
			return f;
		}
		
		
		@Override
		protected void initData() {
			super.initData();
			// These are read after super.initData, so coupon_status is already set. They feed the
			// overridden param methods that getParam calls.
			GoodsIds =getArguments().getStringArray("GoodsIds");
			storeId =getArguments().getString("storeId");
			priceLimit =getArguments().getString("priceLimit");
		}
		
		
		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_common_list;
		}
		@Override
		protected String paramStoreId() {
			return storeId;
		}
		@Override
		protected String paramPriceLimit() {
			return priceLimit;
		}
		@Override
		protected String[] paramGoodsIds() {
			return GoodsIds;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfromForceAttachBack(this).setTitleStr("我的优惠劵")
					.setBtnLeftIc(R.drawable.btn_back);
		}
		@Override
		protected void onItemClick(CouponPreTo ct) {
			// Only usable coupons are returned, with the whole coupon under "data" plus its name
			// and id. Otherwise a tip says the chosen coupon is invalid and the picker stays open.
			if (ct.isCanUse()) {
				Intent data = new Intent();
				data.putExtra("data", ct);
				data.putExtra("name", ct.getCouponName() + "");
				// Appending "" turns the name and id into strings, so a null value becomes the
				// text "null".
				data.putExtra("id", ct.getId(true) + "");
				getActivity().setResult(RESULT_OK, data);
				getActivity().finish();
			}else {
				ViewHelp.showTipsView(getActivity(), "所选的抵扣卷无效");
			}
		}
	}
}
