/*
 * Base for paged, pull-to-refresh store lists. getParam packs a location from the subclass, the
 * subclass filter hooks, the page index and a gaode page counter taken from the last response into
 * an array. onExecuting unpacks that array, calls overOnExecuting and makes store avatar and
 * banner image paths absolute. onExecutEndSuccess keeps the HomeTo for the next page and binds its
 * stores into resoulist. A tap on a row routes by whether the store has joined.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.to.HomeTo.Store;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页店铺列表
 */
public abstract class StoresFragment extends LoadListPullToRefreshFragmentC<Object[]> implements OnItemClickListener {
	/**
	 * Location used to query stores. It starts with a default city and coordinates, and
	 * isDefaultData turns false once init sets real values.
	 */
	public static class StoresFragmentParam implements Serializable {
		private static final long serialVersionUID = 1L;
		public String addressTitle = "广州";
		public String longitude_y = "113.264385";
		public String latitude_x = "23.12911";
		public String cityCode = "";
		public String city = "广州";
		public boolean isDefaultData = true;

		public StoresFragmentParam() {
			isDefaultData = true;
		}

		/**
		 * Uses the location only when it and its street are non-null, otherwise the defaults stay.
		 * The address title is street plus number with no separator; Y goes to longitude and X to
		 * latitude.
		 */
		public StoresFragmentParam(LocationHelp.LocationResult mLocationResult) {
			this();
			FXBM.D();
			if (mLocationResult != null && mLocationResult.getStreet() != null) {
				init(mLocationResult.getCity(), mLocationResult.getStreet().getStreet() + mLocationResult.getStreet().getNumber(), "" + mLocationResult.getY(),
						"" + mLocationResult.getX(), mLocationResult.getCityCode());
			}
		}

		public StoresFragmentParam(String city, String addressTitle, String longitude_y, String latitude_x, String cityCode) {
			this();
			init(city, addressTitle, longitude_y, latitude_x, cityCode);
		}

		public void init(String city, String addressTitle, String longitude_y, String latitude_x, String cityCode) {
			this.city = city;
			this.addressTitle = addressTitle;
			this.longitude_y = longitude_y;
			this.latitude_x = latitude_x;
			this.cityCode = cityCode;
			this.isDefaultData = false;
		}

		/**
		 * getX returns latitude and getY returns longitude, matching the x/y suffixes of the
		 * fields.
		 */
		public String getX() {
			return this.latitude_x;
		}

		public String getY() {
			return this.longitude_y;
		}
	}

	/**
	 * List backing the adapter; binDataAuto fills it from each page.
	 */
	private final List<Store> resoulist = new ArrayList<Store>();
	/**
	 * Last page response; getParam reads its gaode_page for the next request.
	 */
	protected HomeTo mHomeTo;

	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
		// Reads values in the order getParam builds them: context, latitude, longitude, isHome,
		// discount, sort, keyword, topicId, page number, gaode page.
		int ip = -1;
		ip++;
		Context c = (Context) param[ip];
		ip++;
		String x = (String) param[ip];
		ip++;
		String y = (String) param[ip];
		ip++;
		boolean isHome = (Boolean) param[ip];
		ip++;
		String discount = (String) param[ip];
		ip++;
		String sort = (String) param[ip];
		ip++;
		String keyword = (String) param[ip];
		ip++;
		String topicId = (String) param[ip];

		ip++;
		String page_no = (String) param[ip];
		ip++;
		String gaode_page = (String) param[ip];
		final ResponEntity<Object> re = overOnExecuting(c, x, y, isHome, discount, sort, keyword, topicId, page_no, gaode_page, sa);
		// Image paths are made absolute during the load by prefixing image_url, so the adapter and
		// later screens get full URLs; null stores are skipped.
		if (re.getData() != null) {
			final HomeTo mHomeTo = (HomeTo) re.getData();
			if (mHomeTo.stores != null) {
				for (final Store s : mHomeTo.stores) {
					if (s != null) {
						s.avatar = mHomeTo.image_url + s.avatar;
					}
				}
			}
			if (mHomeTo.banner != null) {
				for (int i = 0; i < mHomeTo.banner.length; i++) {
					mHomeTo.banner[i].image = mHomeTo.image_url + mHomeTo.banner[i].image;
				}
			}
		}
		return re;
	}

	/**
	 * The default request passes every value except gaode_page to Api.home; subclasses can
	 * override it to call another API.
	 */
	protected ResponEntity<Object> overOnExecuting(Context c, String x, String y, boolean isHome, String discount, String sort, String keyword, String topicId,
			String page_no, String gaode_page, StopAble sa) {

		return ResponEntity.fromJson(Api.home(c, x, y, isHome, discount, sort, keyword, topicId, page_no, sa), HomeTo.class);
	}

	@Override
	protected Object[] getParam(int pageindex) {
		final StoresFragmentParam mStoresFragmentParam = getStoresFragmentParam();
		// A null param sends empty coordinates. gaode_page is blank before the first response or
		// when the last one was 0 or less; otherwise it is one more than the last, so 2 gives "3".
		return new Object[] {
				getActivity().getApplicationContext(), mStoresFragmentParam == null ? "" : ("" + mStoresFragmentParam.latitude_x),
				mStoresFragmentParam == null ? "" : ("" + mStoresFragmentParam.longitude_y),paramIsHome(), paramDiscount(), paramSort(), paramkeyword(), paramTopicId(), "" + (pageindex),
				mHomeTo == null ? "" : (mHomeTo.gaode_page > 0 ? "" + (mHomeTo.gaode_page + 1) : "") };
	}

	/**
	 * Subclasses supply the location and the filter values placed in each request.
	 */
	protected abstract StoresFragmentParam getStoresFragmentParam();

	protected abstract String paramDiscount();

	protected abstract String paramSort();

	protected abstract boolean paramIsHome();

	protected abstract String paramkeyword();

	/**
	 * The topic id defaults to null; subclasses override it to filter by topic.
	 */
	protected String paramTopicId() {
		return null;
	}

	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
		// The response is kept for getParam; a null response still binds, with no new stores.
		mHomeTo = (HomeTo) r;
		if (mHomeTo == null) {
			binDataAuto(resoulist, null, hasNextPage);
		} else {
			binDataAuto(resoulist, mHomeTo.stores, hasNextPage);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mlistView.setOnItemClickListener(this);
		// Hook run before the adapter is set; empty by default.
		onSetAdapter();
		setAdapter(new StoreAdapter(holdCycleHelp(), getActivity(), resoulist, new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(),
				R.dimen.dp150px), holdCycleHelp())));
		mlistView.setFastScrollEnabled(false);
	}

	protected void onSetAdapter() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The store is read from the row view's tag, not looked up by position.
		Store o = (Store) view.getTag();
		onItemClick(o);

	}

	protected void onItemClick(Store o) {
		// Joined stores open the store home with an empty category; others open the not-joined
		// screen with the store details, including the already prefixed avatar URL.
		if (o.isLeague()) {
			ActivityRequest.goTopicStoreHomeGcategoryActivity(getActivity(), o.store_id, "");
		} else {
			ActivityRequest.goStoreNotJoinActivity(getActivity(), o.store_name, o.avatar, o.address, o.tel, o.latitude_x,o.longitude_y);
		}
	}

}
