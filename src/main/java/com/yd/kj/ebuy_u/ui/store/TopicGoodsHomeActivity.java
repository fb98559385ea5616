/*
 * Shows one topic's goods as a paged pull-to-refresh list, with a search row, an image banner, a
 * head view and a filter bar placed above the goods as list headers, plus a floating copy of the
 * filter bar. initData reads the topic id and the saved location. getParam packs those values with
 * the current sort and discount choices and the page number. onExecuting calls the API, parses a
 * TopicHomeTo and prefixes its image paths. The success callbacks then fill resoulist, and on the
 * first page they also fill both filters and the banner and reveal the headers. The inline and
 * floating filters share one selection, and a scroll listener swaps between them.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.entity.BannerEntity;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.main.HomeFilterFolatView;
import com.yd.kj.ebuy_u.ui.main.HomeFilterView;
import com.yd.kj.ebuy_u.ui.main.HomeImagerPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the single TipicGoodsHomeFragment and forwards the "topicId" and "title" intent extras to
 * it.
 */
public class TopicGoodsHomeActivity extends BaseFragmentWrapActivity {

	private TipicGoodsHomeFragment mTipicGoodsHomeFragment;

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// The reference is kept so onBackPressed can first offer the back press to the fragment's
		// floating filter.
		return mTipicGoodsHomeFragment = TipicGoodsHomeFragment.getInstance(getIntent().getStringExtra("topicId"),getIntent().getStringExtra("title"));
	}

	@Override
	public void onBackPressed() {
		// The activity only closes when the floating filter's onBack returns false, meaning it had
		// nothing of its own to handle.
		if (!mTipicGoodsHomeFragment.onBack())
			super.onBackPressed();
	}
	
	public void onSearch(View v){
		ActivityRequest.goSearchGoodsOrStoreActivity(activity);
	}
	

	/**
	 * Loads pages with an Object[] whose slot order is set by getParam and read back in the same
	 * order by onExecuting.
	 */
	public static class TipicGoodsHomeFragment extends LoadListPullToRefreshFragmentC<Object[]> implements HomeFilterFolatView.HomeFilterFolatViewBC, TitleBarView.TitlebarBC, AdapterView.OnItemClickListener {

		Dialog diaLocaling = null;
		protected TitleBarView mTitleBarView;
		private HomeFilterFolatView mHomeFilterFolatView;
		private HomeFilterView mHomeFilterView;
		private HomeImagerPager mHomeImagerPager;
		private View[] headViews;

		protected final List<TopicHomeTo.Good> resoulist = new ArrayList<>();
		private ImageViewLoadHelp mImageViewLoadHelp;

		/**
		 * Both keys are read back later: "topicId" in initData and "title" in onViewCreated.
		 */
		public static TipicGoodsHomeFragment getInstance(String topicId,String title) {
			TipicGoodsHomeFragment f = new TipicGoodsHomeFragment();
			Bundle data = new Bundle();
			data.putString("topicId", topicId);
			data.putString("title", title);
			f.setArguments(data);
			return f;
		}

		/**
		 * 获取上次请求的位置。
		 */
		protected StoresFragment.StoresFragmentParam getStoresFragmentParam() {
			return UserInfoCache.getInstance(application).getStoresFragmentParam(application);
		}

		protected String latitude_x;

		protected String longitude_y;

		private TopicHomeTo mHomeTo;
		private String topicId;

		public boolean onBack() {
			return mHomeFilterFolatView.onBack();
		}
		
		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_topic_goods_home;
		}

		@Override
		public void onPause() {
			// The pager is only created inside setAdapter, so these lifecycle calls can arrive
			// while it is still null.
			if (mHomeImagerPager != null)
				mHomeImagerPager.onStop();
			super.onPause();
		}

		@Override
		public void onResume() {
			if (mHomeImagerPager != null)
				mHomeImagerPager.onResume();
			super.onResume();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			onExecutEndSuccess1(r, hasNextPage);
			// Only the first page's response fills the filters, the banner and the head views;
			// later pages just append goods.
			if (getListViewHelp().getPage().getPageIndex() == getListViewHelp().getPage().getFirstPageIndex()) {
				if (mHomeTo != null) {
					setHeadViewVisibility(View.VISIBLE);
					// 1 = sort filter, 2 = discount filter
					mHomeFilterFolatView.setData(1, HomeTo.initSort_params(CollectionHelp.isEmpty(mHomeTo.sort_params) ? null : mHomeTo.sort_params));
					mHomeFilterFolatView.setData(2, HomeTo.initDiscount_params(CollectionHelp.isEmpty(mHomeTo.discount_params) ? null : mHomeTo.discount_params));
					// With no sort and no discount options, both filter views are collapsed to
					// zero height rather than hidden.
					if (CollectionHelp.isEmpty(mHomeTo.sort_params) && CollectionHelp.isEmpty(mHomeTo.discount_params)) {
						ViewHelp.setViewHeigth(mHomeFilterFolatView.getView(), 0);
						ViewHelp.setViewHeigth(mHomeFilterView.getView(), 0);
					}

					String[] images = BannerEntity.getImages(mHomeTo.banner);
					mHomeImagerPager.startLoad(images);
					// A banner array that is null or has no images hides the pager.
					mHomeImagerPager.setVisibility(CollectionHelp.isEmpty(images) ? View.GONE : View.VISIBLE);
				}
			}
		}

		protected void onExecutEndSuccess1(Object r, boolean hasNextPage) {
			// A null response stores null in mHomeTo, so the first-page header block in
			// onExecutEndSuccess is skipped.
			TopicHomeTo er = (TopicHomeTo) r;
			mHomeTo = er;
			// On a refresh the old goods are dropped before binding, so a new page 1 replaces the
			// list instead of adding to it.
			if (getListViewHelp().getIsRefresh())
				resoulist.clear();

			if (r == null) {
				binDataAuto(resoulist, (List<TopicHomeTo.Good>) null, hasNextPage);
			} else {
				binDataAuto(resoulist, er.goods, hasNextPage);
			}
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			ActivityRequest.goSearchGoodsOrStoreActivity(getActivity());
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			mTitleBarView = TitleBarView.initfrom(this);
			// The initial load delay is set before the superclass's onViewCreated runs.
			delayInitLoadMillis = 800;
			super.onViewCreated(view, savedInstanceState);
			// This must run before the lines below, because it reaches setAdapter, which is where
			// mHomeImagerPager is assigned.
			onViewCreated1(view,savedInstanceState);
			mTitleBarView.setTitleStr(getArguments().getString("title"));
			mTitleBarView.tx_left.setCompoundDrawables(ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_address_nav_w), null,
					ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_more_lable_w), null);
			mTitleBarView.tx_left.setTextColor(Color.WHITE);
			((ViewGroup) mTitleBarView.getChildAt(0)).getChildAt(0).setBackgroundResource(R.color.bg_titlebar_home);

			mTitleBarView.findViewById(R.id.di).setVisibility(View.GONE);

			mTitleBarView.img_right.setVisibility(View.GONE);
			mHomeImagerPager.setMainADImagerPagerBC(new HomeImagerPager.MainADImagerPagerBC() {

				@Override
				public void onImagerPagerClickItem(int index) {
					try {
						// The tapped banner index maps straight onto mHomeTo.banner, and any
						// exception here is only printed.
						mHomeTo.banner[index].handle(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}


		@Override
		public void setAdapter(BaseAdapter baseAdapter) {
			// Each header view is detached from the inflated layout and re-added as a list header.
			// The order is search row, banner, view_head and then the filter bar, which
			// initFilterView adds last.
			View tv_search = findViewById(R.id.tv_search);
			ViewHelp.removeParentView(tv_search);
			ViewHelp.addHeaderView(mlistView, tv_search);
			mHomeImagerPager = (HomeImagerPager) findViewById(R.id.banner);
			ViewHelp.removeParentView(mHomeImagerPager);
			ViewHelp.addHeaderView(mlistView, ViewHelp.warpFrameLayout(getActivity(), mHomeImagerPager));
			addHeaderView(mlistView, findViewById(R.id.view_head));
			initFilterView();
			// Collects every header so setHeadViewVisibility can hide them all until the first
			// successful page arrives.
			headViews = new View[] { tv_search, mHomeImagerPager, findViewById(R.id.view_head), mHomeFilterView.getView() };
			setHeadViewVisibility(View.GONE);
			super.setAdapter(baseAdapter);
		}
		
		private void setHeadViewVisibility(int visibility) {
			for (View v : headViews)
				v.setVisibility(visibility);
		}

		private void initFilterView() {
			// The inline filter scrolls away with the list, while the floating one lives outside
			// it and starts hidden. Both report back to this fragment.
			mHomeFilterView = new HomeFilterView(getActivity(), findViewById(R.id.view_filter));
			mHomeFilterFolatView = new HomeFilterFolatView(getActivity(), findViewById(R.id.view_filter_float));
			mHomeFilterFolatView.GONE();
			mHomeFilterView.setHomeFilterViewBC(this);
			mHomeFilterFolatView.setHomeFilterFolatViewBC(this);
			ViewHelp.removeParentView(mHomeFilterView.getView());
			ViewHelp.addHeaderView(mlistView, ViewHelp.warpFrameLayout(getActivity(), mHomeFilterView.getView()));
			getListViewHelp().setOnScrollListener(new AbsListView.OnScrollListener() {
				// Scroll threshold in list positions. For example, at firstVisibleItem 2 the
				// title's right icon shows. At 3 or more the floating filter shows. Below 3 the
				// floating filter hides unless its selection panel is open.
				int index_view_filter = 2;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The pull-to-refresh view still gets every scroll event, because installing
					// this listener takes that job over.
					mPullToRefreshListView.onScrollStateChanged(view, scrollState);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					mPullToRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					if (firstVisibleItem >= index_view_filter) {
						if (mTitleBarView.img_right.getVisibility() == View.GONE)
							mTitleBarView.img_right.setVisibility(View.VISIBLE);
					} else {
						if (mTitleBarView.img_right.getVisibility() == View.VISIBLE)
							mTitleBarView.img_right.setVisibility(View.GONE);
					}

					if (firstVisibleItem >= index_view_filter + 1) {
						mHomeFilterFolatView.VISIBLE();
					} else if (!mHomeFilterFolatView.isShowSelectView()) {
						mHomeFilterFolatView.GONE();
					}

				}
			});

		}

		@Override
		public void onCheck(HomeFilterView mHomeFilterView, int index, boolean isChecked) {
			// Only taps on the inline filter are handled. The list is scrolled to position 2 so
			// the floating filter can take over with the same tab checked.
			if (mHomeFilterView == this.mHomeFilterView) {
				mlistView.setFocusable(true);
				mlistView.setFocusableInTouchMode(true);
				mlistView.requestFocus();
				mlistView.requestFocusFromTouch();
				mlistView.setSelectionFromTop(2, 0);
				mHomeFilterFolatView.VISIBLE();
				mHomeFilterFolatView.setCheck(index);
				// Shown again after the queued scroll, because onScroll may hide it while
				// firstVisibleItem is still below 3 and no panel is open.
				mlistView.post(new Runnable() {

					@Override
					public void run() {
						mHomeFilterFolatView.VISIBLE();
					}
				});
			}

		}

		@Override
		public void onCheckItem(HomeFilterFolatView mHomeFilterFolatView, int index, int indexItem, ValueKey vk) {
			// Copies the chosen item's text back onto the inline filter, then reloads so getParam
			// picks up the new selection.
			mHomeFilterFolatView.syncTextTo(mHomeFilterView);
			forceRefresh();
		}

		@Override
		public void onColseSelectView(HomeFilterFolatView mHomeFilterFolatView) {
			mHomeFilterFolatView.GONE();

		}

		@Override
		protected void initData() {
			super.initData();
			topicId = getArguments().getString("topicId");
			// The coordinates come from the last stores-page location cached in UserInfoCache.
			longitude_y = getStoresFragmentParam().longitude_y;
			latitude_x = getStoresFragmentParam().latitude_x;
		}

		@Override
		protected void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			super.onExecutEnd(r, isCancel);
			// Cancelled loads and loads that end after the fragment is exiting get no dialog. On
			// failure the user can rerun mLoadTask or close the activity.
			if (!isCancel && !isExit()) {
				if (!r.isSuccess()) {
					UIViewHelp.showLoadFailReLoadDialog(getActivity(), new RerunTaskRunable(mLoadTask), new Runnable() {
						
						@Override
						public void run() {
							getActivity().finish();
							
						}
					});
				}
			}
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// The indices go from 0 to 6 in the exact order getParam builds the array. Note that
			// latitude_x is passed as x and longitude_y as y.
			int ip = -1;
			Context c = (Context) param[++ip];
			String topic_id = (String) param[++ip];
			String discount = (String) param[++ip];
			String sort = (String) param[++ip];
			String x = (String) param[++ip];
			String y = (String) param[++ip];
			String page_no = (String) param[++ip];
			ResponEntity<Object> re = ResponEntity.fromJson(Api.getTopicGoodsHome(c, topic_id, discount, sort, x, y, page_no, sa), TopicHomeTo.class);
			if (re.getData() != null) {
				TopicHomeTo sgt = (TopicHomeTo) re.getData();
				if (sgt.goods != null)
					for (TopicHomeTo.Good g : sgt.goods) {
						if (g != null) {
							g.avatar = sgt.image_url + g.avatar;
						}
					}
				if (sgt.banner != null) {
					for (BannerEntity bn : sgt.banner) {
						// Banner images use their own base, image_url_ads, rather than image_url.
						bn.image = sgt.image_url_ads + bn.image;
					}
				}
			}
			return re;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// The page index is sent as a string, such as 1 becoming "1". The filter slots are
			// null when nothing is selected.
			return new Object[] { getActivity().getApplicationContext(), topicId, paramDiscount(), paramSort(), latitude_x, longitude_y, pageindex + "" };
		}

		protected String paramDiscount() {
			// Slot 2 is the discount filter and slot 1 is the sort filter, matching the setData
			// calls on the first page.
			ValueKey v = mHomeFilterFolatView.getSelectData(2);
			return v == null ? null : v.getID().toString();
		}

		protected String paramSort() {
			ValueKey v = mHomeFilterFolatView.getSelectData(1);
			return v == null ? null : v.getID().toString();
		}

		public void onViewCreated1(View view, Bundle savedInstanceState) {
			// A blank footer of the dp110px dimension is added below the last good.
			int _110px = ViewHelp.getPX(getActivity(), R.dimen.dp110px);
			View list_f = ViewHelp.warpFrameLayout(getActivity(), null);
			ViewHelp.setViewHeigth(list_f, _110px);
			ViewHelp.addFooterView(mlistView, list_f);
			ViewHelp.setSelectorNull(mlistView);
			setAdapter(new StoreGoodsAdapter(holdCycleHelp()));
			mlistView.setOnItemClickListener(this);
			// Images are loaded through a helper sized by the dp200px dimension and tied to
			// holdCycleHelp().
			mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp200px), holdCycleHelp());

		}

		private class HoldView extends LinearLayout implements IHoldView<TopicHomeTo.Good> {
			private ImageView img;

			private TextView tv_num;

			private TextView tv_title;

			private TextView tv_price;

			private TextView tv_date;

			private TextView tv_content;

			private TextView tv_name_store;

			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(R.layout.item_good_search_all, this);
				img = (ImageView) findViewById(R.id.img);
				tv_name_store = (TextView) findViewById(R.id.tv_name_store);
				tv_title = (TextView) findViewById(R.id.tv_title);
				tv_num = (TextView) findViewById(R.id.tv_num);
				tv_content = (TextView) findViewById(R.id.tv_content);
				tv_price = (TextView) findViewById(R.id.tv_price);
				tv_date = (TextView) findViewById(R.id.tv_date);

			}

			@Override
			public Object binData(TopicHomeTo.Good o, int position, boolean isonPause) {
				// The good is stored as the row's tag so onItemClick can get it back without going
				// through the adapter.
				this.setTag(o);
				// While paused, the image is cleared instead of loaded.
				if (isonPause)
					img.setImageDrawable(null);
				else
					mImageViewLoadHelp.setImage(img, o.avatar);

				tv_title.setText(o.goods_name);
				tv_num.setText(o.default_spec);
				tv_content.setText(o.short_desc);
				tv_price.setText("￥" + o.price);
				tv_name_store.setText(o.store_name);
				// Formats the time and distance. For example, distance_time 5 and distance 300
				// give "5分钟/300米".
				tv_date.setText(o.distance_time + "分钟/" + o.distance + "米");
				return null;

			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The blank footer row carries no Good.
			if (parent == mlistView && view.getTag() != null) {
				TopicHomeTo.Good g = (TopicHomeTo.Good) view.getTag();
				ActivityRequest.goTopicStoreHomeGcategoryActivity(getActivity(), g.store_id, g.goods_id);
			}

		}

		private class StoreGoodsAdapter extends BaseHoldAdapter {

			public StoreGoodsAdapter(CycleHelp ch) {
				super(ch);
			}

			@Override
			public int getCount() {
				// The row count comes straight from resoulist, which the success callbacks update
				// in place.
				return CollectionHelp.getSize(resoulist);
			}

			@Override
			public Object getItem(int position) {
				return resoulist.get(position);
			}

			@Override
			public IHoldView<TopicHomeTo.Good> createHoldView(int position, View convertView, ViewGroup parent) {

				// Each call builds a new HoldView, and BaseHoldAdapter takes care of binding.
				return new HoldView(getActivity());
			}

		}

		/**
		 * Gson-mapped response for one page: the filter options, the banner, the goods and the two
		 * base URLs joined onto relative image paths in onExecuting.
		 */
		public static class TopicHomeTo {

			public static class Good {
				@SerializedName("store_id")
				public String store_id;
				@SerializedName("goods_id")
				public String goods_id;
				@SerializedName("goods_name")
				public String goods_name;
				@SerializedName("price")
				public String price;
				@SerializedName("distance")
				public int distance;
				@SerializedName("avatar")
				public String avatar;
				@SerializedName("distance_time")
				public int distance_time;
				@SerializedName("default_spec")
				public String default_spec;
				@SerializedName("short_desc")
				public String short_desc;
				@SerializedName("store_name")
				public String store_name;
				@SerializedName("closed")
				public String closed;
			}

			@SerializedName("discount_params")
			public List<HomeTo.SortParam> discount_params;
			@SerializedName("sort_params")
			public List<HomeTo.SortParam> sort_params;

			@SerializedName("banner")
			public BannerEntity[] banner;
			/**
			 * Private, but still read by the outer fragment, which Java permits inside the same
			 * top-level class.
			 */
			@SerializedName("goods")
			private List<Good> goods;
			@SerializedName("image_url")
			public String image_url;
			@SerializedName("image_url_ads")
			public String image_url_ads;

		}
	}
}
