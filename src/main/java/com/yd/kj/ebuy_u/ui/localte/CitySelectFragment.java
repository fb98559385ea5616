/*
 * Shows a city list loaded in one request from the city API and parsed into CityEntity objects.
 * The list is drawn through a ValueKeyAdapter subclass that also handles row taps. A tap passes
 * that row's CityEntity to the host activity, but only if the host implements
 * CitySelectFragmentBC. Text colour marks the position held in selectProvince.
 */
package com.yd.kj.ebuy_u.ui.localte;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.entity.CityEntity;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CitySelectFragment extends
		LoadListPullToRefreshFragmentC<Object[]> {
	/**
	 * Position drawn in the selected colour; -1 matches no row, so no row is highlighted.
	 */
	int selectProvince = -1;
	private final List<CityEntity> resoulist = new ArrayList<CityEntity>();

	public static CitySelectFragment getInstance() {
		return new CitySelectFragment();
	}

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_common_list_notitle;
	}

	@Override
	protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
		int ip = -1;
		Context c = (Context) param[++ip];
		return ResponEntity.fromJson(Api.getCitys(c, sa),
				new TypeToken<List<CityEntity>>() {
				}.getType());

	}

	@Override
	protected Object[] getParam(int pageindex) {
		// The page index is ignored; the request needs only a context.
		return new Object[] { getActivity().getApplicationContext() };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
		// hasNextPage is forced to false, so the city list is treated as complete after one load.
		binDataAuto(resoulist, (Collection<CityEntity>) r, false);

	}

	@Override
	protected ListFooterLoadViewI initListFooterLoadView(ListView mListView) {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ProvinceAdapter mProvinceAdapter = new ProvinceAdapter(getActivity());
		setAdapter(mProvinceAdapter);
		// The adapter gets the same list object that onExecutEndSuccess fills.
		mProvinceAdapter.binList(resoulist);
		view.setBackgroundResource(R.color._8000);
	}

	private class ProvinceAdapter extends ValueKeyAdapter implements
			AdapterView.OnItemClickListener {

		/**
		 * Replaced in the constructor by the resolved colour value.
		 */
		private int _535353 = -1;
		private int selectedTextColor = getResources().getColor(R.color.base_color);
		private int selectBackground;

		public ProvinceAdapter(Context context) {
			super(context);
			_535353 = getResources().getColor(R.color._535353);
			selectBackground = getResources().getColor(R.color._f6f6f6);
			setBgsl_bg_line_white_bottom();
			setGravity_LEFT();
			setPaddingLeft_34px();
			// The adapter registers itself as the list's click listener, so it needs mlistView to
			// exist already.
			mlistView.setOnItemClickListener(this);
		}

		@Override
		public void onGetView(int po, TextView tv, ViewGroup vs, ValueKey vk) {
			super.onGetView(po, tv, vs, vk);
			if (selectProvince == po) {
				tv.setTextColor(selectedTextColor);
			} else {
				tv.setTextColor(_535353);
			}
			// The row's ValueKey is kept as the tag, and onItemClick casts it to CityEntity.
			tv.setTag(vk);
		}

		@Override
		public View getView(int po, View v, ViewGroup vs) {
			View vv = super.getView(po, v, vs);
			// The selection background is applied only to newly created views; a reused view keeps
			// the one it already has.
			if (v == null) {
				vv.setBackgroundColor(selectBackground);
			}
			return vv;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// If the host activity does not implement the callback, taps do nothing.
			if (getActivity() instanceof CitySelectFragmentBC) {
				((CitySelectFragmentBC) getActivity()).onCitySelect(
						CitySelectFragment.this, (CityEntity) view.getTag());
			}

		}
	}

	/**
	 * Implemented by the host activity to receive the chosen city together with the fragment that
	 * reported it.
	 */
	public interface CitySelectFragmentBC {
		public void onCitySelect(CitySelectFragment bf, CityEntity mcen);

	}

}
