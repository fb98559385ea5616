/*
 * Lets the user choose a delivery location and returns it to the caller as a StoresFragmentParam.
 * The base content is LocationFragment, a list of saved shipping addresses. Choosing one
 * reverse-geocodes its coordinates to learn the city. Typing in the search box overlays an
 * AddressSearchFragment that runs AMap POI searches scoped to the current city code, and a button
 * asks LocationHelp for the device position instead. A city picker can be toggled over the
 * content, and choosing a city changes the code used by later searches. Every successful route
 * ends in onSelectOK, which sets the result and finishes the activity.
 */
package com.yd.kj.ebuy_u.ui.localte;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragment;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.GlobalUserCycleHandle;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.entity.CityEntity;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

import java.util.List;

/**
 * The text watcher drives the search overlay, and the back-stack listener drops the search
 * fragment reference once that fragment has exited.
 */
public class LocationActivity extends BaseFragmentWrapActivity implements
		TextWatcher, FragmentManager.OnBackStackChangedListener, LocationHelp.LocationListener,
		CitySelectFragment.CitySelectFragmentBC {
	/**
	 * Non-null only while a search overlay exists: set when the text first becomes non-empty, and
	 * cleared when the text empties or the back stack shows the fragment has exited.
	 */
	private AddressSearchFragment mAddressSearchFragment;
	/**
	 * Created lazily on first show into R.id.content1; afterwards it is only hidden and shown,
	 * never removed.
	 */
	private CitySelectFragment mCitySelectFragment;
	private EditText tv_search;

	@Override
	public void onBackPressed() {

		// Back closes a visible city picker only while the fragment manager's back stack is empty;
		// otherwise the default back handling runs.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& mCitySelectFragment != null
				&& !mCitySelectFragment.isHidden()) {
			hideCitySelectFragment();
		} else
			super.onBackPressed();
	}

	@Override
	protected int configeContentLayoutID() {
		return R.layout.activity_location;
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return LocationFragment.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBarView.initfromForceAttachBack(this);
		// The city code and label start from the cached StoresFragmentParam, so searches stay
		// scoped to the last chosen city until the picker changes it.
		setCityCode(UserInfoCache.getInstance(application)
				.getStoresFragmentParam(activity).cityCode);
		((TextView) findViewById(R.id.tv_city))
				.setText(UserInfoCache.getInstance(application)
						.getStoresFragmentParam(activity).city);

		tv_search = (EditText) findViewById(R.id.tv_search);
		tv_search.addTextChangedListener(this);
		tv_search.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the search field closes the picker, and returning false leaves the
				// touch to the EditText so it still gains focus.
				hideCitySelectFragment();
				return false;
			}
		});

		// Paired with the removal in onDestroy.
		getSupportFragmentManager().addOnBackStackChangedListener(this);

	}

	@Override
	public void onBackStackChanged() {
		// Dropping the stale reference makes the next non-empty text create a fresh fragment
		// instead of feeding one that has exited.
		if (this.mAddressSearchFragment != null
				&& mAddressSearchFragment.isExit()) {
			this.mAddressSearchFragment = null;
		}
	}

	@Override
	protected void onDestroy() {
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		// Paired with LocationHelp.local in onLocationCurPoint.
		LocationHelp.removeLocal(this);
		super.onDestroy();
	}

	public void onBack(View v) {
		onBackPressed();
	}

	/**
	 * On the first call the picker is created and added through ViewHelp; the explicit show
	 * transaction then also un-hides it on every later call.
	 */
	private void showCitySelectFragment() {
		if (mCitySelectFragment == null) {
			ViewHelp.show(getSupportFragmentManager(),
					mCitySelectFragment = CitySelectFragment.getInstance(),
					R.id.content1, false);
		}
		getSupportFragmentManager().beginTransaction()
				.show(mCitySelectFragment).commit();
	}

	private void hideCitySelectFragment() {
		if (mCitySelectFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(mCitySelectFragment).commit();
		}
	}

	/**
	 * Toggles the picker: a visible picker is hidden, and one that does not exist yet or is hidden
	 * is shown.
	 */
	public void onCityClick(View v) {
		if (mCitySelectFragment != null && !mCitySelectFragment.isHidden()) {
			hideCitySelectFragment();
		} else
			showCitySelectFragment();
	}

	@Override
	public void onCitySelect(CitySelectFragment mCitySelectFragment,
			CityEntity ce) {
		// The parameter shadows the field; the fragment that reported the choice is the one
		// hidden.
		getSupportFragmentManager().beginTransaction()
				.hide(mCitySelectFragment).commit();
		setCityCode(ce.cityCode);
		((TextView) findViewById(R.id.tv_city)).setText(ce.cityName);
		// re-run the current search within the newly selected city
		onSearchTextChange(tv_search.getText().toString());
	}

	public void onLocationCurPoint(View v) {
		// The tag "LocationListener" must match the one passed to disProgressBar in
		// onLocationChanged, or the progress indicator stays up.
		ViewHelp.showProgressBar(this, "定位中", "LocationListener");
		LocationHelp.local(application, this);
	}

	@Override
	public void onLocationChanged(boolean isSuccess,
			LocationHelp.LocationResult locationResult) {
		ViewHelp.disProgressBar("LocationListener");
		// On success the location result becomes the returned parameter; on failure an alert is
		// shown and the activity stays open.
		if (isSuccess) {
			onSelectOK(new StoresFragment.StoresFragmentParam(locationResult));
		} else {
			ViewHelp.showAlertTipsDialog(activity, "定位失败", "确定", null);
		}
	}

	private void onSelectOK(StoresFragment.StoresFragmentParam mStoresFragmentParam) {
		Intent data = new Intent();
		data.putExtra("mStoresFragmentParam", mStoresFragmentParam);
		// The global handler is told of the choice before the result is set and the activity
		// finishes; callers read the extra under the key "mStoresFragmentParam".
		GlobalUserCycleHandle.getInstance(activity)
				.onLocalSelect(LocationActivity.this, mStoresFragmentParam);
		setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke, so each change starts a new POI search.
		onSearchTextChange(getSearchText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Empty text tears the overlay down, and non-empty text creates it on the first character and
	 * forwards each later change. Example: typing "a" creates and shows the fragment, which also
	 * searches the current text itself in onViewCreated.
	 */
	private void onSearchTextChange(String s) {
		if (StringUtils.isEmpty(s)) {
			if (this.mAddressSearchFragment != null) {
				getSupportFragmentManager().beginTransaction()
						.remove(mAddressSearchFragment).commit();
				this.mAddressSearchFragment = null;
				// The reference is already null here, so onBackStackChanged's check has nothing to
				// clear.
				getSupportFragmentManager().popBackStack();
			}
		} else {
			if (this.mAddressSearchFragment == null) {
				this.mAddressSearchFragment = AddressSearchFragment
						.getInstance();
				ViewHelp.show(getSupportFragmentManager(),
						mAddressSearchFragment, R.id.content, true);
			}
			mAddressSearchFragment.onSearchTextChange(s);
		}
	}

	private String getSearchText() {
		return tv_search.getText().toString();
	}

	/**
	 * Used as the city of every POI query; it changes in onCreate and onCitySelect.
	 */
	private String cityCode;

	private String getCityCode() {
		return cityCode;
	}

	private void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/**
	 * Lists POI results for the typed text. A single PoiSearch is reused, and each new query
	 * replaces the previous one.
	 */
	public static class AddressSearchFragment extends BaseFragment implements
			PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
		public static AddressSearchFragment getInstance() {
			return new AddressSearchFragment();
		}

		private ListView mListView;
		private MAdapter mMAdapter;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			view.setBackgroundResource(R.color.bg_global);
			this.mListView = (ListView) view.findViewById(android.R.id.list);
			mListView.setAdapter(this.mMAdapter = new MAdapter());
			mListView.setOnItemClickListener(this);
			progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
			search(((LocationActivity) getActivity()).getSearchText());
		}

		private void onSearchTextChange(String s) {
			// Text changes are ignored once the fragment is exiting.
			if (!isExit()) {
				search(s);
			}
		}

		private void search(String s) {
			// The keyword goes with an empty type and the activity's city code, and only the first
			// page of up to 30 results is requested.
			PoiSearch.Query query = new PoiSearch.Query(s, "",
					((LocationActivity) getActivity()).getCityCode());
			query.setPageSize(30);
			query.setPageNum(0);
			// The PoiSearch and its listener are created once; later calls only swap the query.
			if (poiSearch == null) {
				poiSearch = new PoiSearch(getActivity().getApplication(), query);
				poiSearch.setOnPoiSearchListener(this);
			} else
				poiSearch.setQuery(query);
			poiSearch.searchPOIAsyn();
			// The spinner stays visible until onPoiSearched hides it.
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Detaching the listener keeps a late result from updating this destroyed fragment's
			// list.
			if (poiSearch != null)
				poiSearch.setOnPoiSearchListener(null);
		}

		PoiSearch poiSearch;

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

		}

		/**
		 * Current results, shared with MAdapter; null after a failed search.
		 */
		private List<PoiItem> resoulist;

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// A failed search (non-zero code, no result) empties the list.
			resoulist = rCode == 0 ? result.getPois() : null;
			mMAdapter.notifyDataSetChanged();
			progressBar1.setVisibility(View.GONE);
		}

		private ProgressBar progressBar1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read from the row's tag set in binData, not looked up by position.
			PoiItem poiItem = (PoiItem) view.getTag();
			FXBM.D();
			// Arguments are city name, title, longitude, latitude and city code; the coordinates
			// are turned into strings by concatenation with "".
			StoresFragment.StoresFragmentParam mStoresFragmentParam = new StoresFragment.StoresFragmentParam(
					poiItem.getCityName(), poiItem.getTitle(), ""
							+ poiItem.getLatLonPoint().getLongitude(), ""
							+ poiItem.getLatLonPoint().getLatitude(),
					poiItem.getCityCode());
			((LocationActivity) getActivity())
					.onSelectOK(mStoresFragmentParam);
		}

		/**
		 * Reads resoulist directly for both count and items rather than holding its own list.
		 */
		private class MAdapter extends BaseHoldAdapter {
			public MAdapter() {
				super(null);
			}

			@Override
			public int getCount() {
				return CollectionHelp.getSize(resoulist);
			}

			@Override
			public Object getItem(int position) {
				return resoulist.get(position);
			}

			@Override
			public IHoldView<PoiItem> createHoldView(int position,
					View convertView, ViewGroup parent) {
				return new HoldView(getActivity());
			}
		}

		private class HoldView extends LinearLayout implements
				IHoldView<PoiItem> {
			private TextView tv_title, tv_content;

			/**
			 * Each row inflates item_title_content into itself and pads all four sides by the same
			 * dp34px dimension.
			 */
			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(
						R.layout.item_title_content, this);
				setOrientation(LinearLayout.VERTICAL);
				int padding = ViewHelp
						.getPX(getActivity(), R.dimen.dp34px);
				setPadding(padding, padding, padding, padding);
				tv_title = (TextView) findViewById(R.id.tv_title);
				tv_content = (TextView) findViewById(R.id.tv_content);
			}

			@Override
			public Object binData(PoiItem obj, int position,
					boolean isonPause) {
				setTag(obj);
				tv_title.setText(obj.getTitle());
				tv_content.setText(obj.getSnippet());
				return null;
			}

		}

		@Override
		protected int configLayoutResID() {
			return R.layout.list_progress;
		}
	}

	/**
	 * Shows the saved shipping addresses from AddressDeliveryFragment, with the layout's head view
	 * moved into the list. Choosing an address starts a reverse geocode, because the returned
	 * parameter needs a city and city code.
	 */
	public static class LocationFragment extends AddressDeliveryFragment
			implements GeocodeSearch.OnGeocodeSearchListener {
		public static LocationFragment getInstance() {
			return new LocationFragment();
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_location_1;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			getListViewHelp().setNotthings_tipsView( null);
		}
		View headView;
		@Override
		public void setAdapter(BaseAdapter baseAdapter) {
			// move the layout's header view into the list once
			if(headView==null){
				headView = super.findViewById(R.id.view_head);
				// The head view must leave its layout parent before it can become a list header,
				// since a view can have only one parent.
				ViewHelp.removeParentView(headView);
				ViewHelp.addHeaderView( mlistView,headView);
			}
			super.setAdapter(baseAdapter);
		}
		@Override
		protected String getlongitude_y() {
			return null;
		}

		@Override
		protected String getlatitude_x() {
			return null;
		}
		private AddressShippingTo curAddressShippingTo;
		@Override
		protected void onItemClick( AddressShippingTo addressShippingTo) {
			// Kept for onRegeocodeSearched, which combines this entry's address and coordinates
			// with the geocoded city.
			curAddressShippingTo = addressShippingTo;
			if(addressShippingTo!=null){ 
				ViewHelp.showProgressBar(this.getActivity(), "解析地址...", "onItemClickAddressShippingTo");
				// The handle is kept so onDestroyView can detach the listener. Latitude is passed
				// before longitude here.
				mGeocodeSearch = LocationHelp.RegeocodeQuery(application, this, addressShippingTo.getlatitude_x(), addressShippingTo.getlongitude_y());
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			// Only reverse geocoding is requested, so any forward-geocode callback is reported as
			// a failure tip.
			mGeocodeSearch = null;
			ViewHelp.disProgressBar("onItemClickAddressShippingTo");
			ViewHelp.showTipsView(this.getActivity(), "地址解析失败");
		}
		private GeocodeSearch mGeocodeSearch;
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			mGeocodeSearch = null;
			ViewHelp.disProgressBar("onItemClickAddressShippingTo");
			// A non-zero code only hides the progress indicator, with no message shown.
			if (rCode == 0) {
				try {
					// City and city code come from the reverse geocode, while the address text and
					// coordinates come from the chosen shipping entry.
					StoresFragment.StoresFragmentParam mStoresFragmentParam = new StoresFragment.StoresFragmentParam(result.getRegeocodeAddress().getCity(),
							curAddressShippingTo.address, ""
									+ curAddressShippingTo.getlongitude_y(), ""
									+ curAddressShippingTo
											.getlatitude_x(), result.getRegeocodeAddress().getCityCode());
					((LocationActivity)getActivity()).onSelectOK(mStoresFragmentParam);
				} catch (Exception e) {
					// Any exception while building or returning the parameter ends in this alert
					// instead of leaving the screen.
					ViewHelp.showAlertTipsDialog(getActivity(),
							"解析收货地址失败，请确保网络通畅！", "确定", null);
				}
				
			}
		}

		@Override
		public void onDestroyView() {
			// Detaching the listener before the view is destroyed keeps a pending answer from
			// reaching this fragment.
			if (mGeocodeSearch != null)
				mGeocodeSearch.setOnGeocodeSearchListener(null);
			super.onDestroyView();
		}

	}
}
