/*
 * Shows a store's home screen: a header with store details, a two-column grid of the store's
 * product categories loaded from the network, and a shopping-cart bar. The activity builds the
 * fragment from the intent extras storeId and showGoodsId, and forwards its button handlers to it.
 * The fragment's load runs getParam, then onExecuting, then onExecutEndSuccess, which caches the
 * response, fills resoulist for the grid adapter and fills the header. Cart state is shared
 * through GoodsCar.getInstance(storeId), which the cart bar, the quantity callbacks and the
 * activity's back handling all read or change.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.ListToGridAdapter;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.GoodsCar;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;
import com.yd.kj.ebuy_u.ui.widget.NumInputView;

import java.util.ArrayList;
import java.util.List;

public class StoreHomeGcategoryActivity extends BaseFragmentWrapActivity {

	/**
	 * Assigned in createFragment, together with storeId; onBackPressed and the click forwarders
	 * dereference it without a null check.
	 */
	protected StoreHomeGcategoryFragment	mStoreHomeGcategoryFragment;
	protected String						storeId;

	/**
	 * Back handling runs in order: the fragment gets the first chance (pop a detail page, then the
	 * cart bar's own back), and only if it declines is the cart checked, with a confirmation shown
	 * when it is not empty.
	 */
	@Override
	public void onBackPressed() {
		if (!mStoreHomeGcategoryFragment.onBack()) {

			if (!GoodsCar.getInstance(storeId).isEmpty()) {
				ViewHelp.showAlertDialog(activity, "是否放弃购物？", new Runnable() {
					@Override
					public void run() {
						GoodsCar.getInstance(storeId).clear();
						// Qualified super is needed inside the anonymous Runnable; it leaves
						// directly instead of going through the fragment and cart checks again.
						StoreHomeGcategoryActivity.super.onBackPressed();
					}
				}, null);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Gson model of the category response, parsed in onExecuting through ResponEntity.fromJson.
	 */
	static class StoreHomeGcategoryTo {
		static public class Store extends HomeTo.Store {
			/**
			 * The JSON key "state_title" fills state_tips, which is shown in tv_tips and hidden
			 * when empty.
			 */
			@SerializedName("state_title")
			public String	state_tips;

		}

		@Deprecated
		static public class Gcategory implements ValueKey {
			@SerializedName("cate_id")
			public String	cate_id;
			@SerializedName("cate_name")
			public String	cate_name;
			@SerializedName("icon")
			public String	icon;
			@SerializedName("sort_order")
			public int		sort_order;
			@SerializedName("parent_id")
			public String	parent_id;

			@Override
			public Object getID() {
				return cate_id;
			}

			@Override
			public String getName() {
				return cate_name;
			}
		}

		public static class GcategoryImg {
			@SerializedName("image")
			public String	image;
			@SerializedName("cate_id")
			public String	cate_id;
		}

		public static class GcategoryGroup {
			@SerializedName("type")
			public int				type;
			@SerializedName("img_url")
			public GcategoryImg[]	gcategorys;
		}

		static public class Actity {
			@SerializedName("title")
			public String	title;
			@SerializedName("publish_time")
			public String	publish_time;
			@SerializedName("actity_type")
			public String	actity_type;
			@SerializedName("id")
			public String	id;
		}
		@SerializedName("store")
		public Store						store;
		@SerializedName("image_url")
		public String						image_url;

		@SerializedName("gcategory")
		public List<Gcategory>				gcategorys;
		@SerializedName("topics")
		public List<HomeTo.CategoryTop>		topics;
		@SerializedName("actity")
		public Actity[]						actitys;
		@SerializedName("coupons")
		public CouponPreTo[]			coupons;
		@SerializedName("cate_images")
		public List<GcategoryGroup>			gcategoryNews;

	}

	/**
	 * Loads with an Object[] of parameters; it also receives quantity changes from NumInputView
	 * and from the goods detail fragment it shows in its child fragment manager.
	 */
	static public class StoreHomeGcategoryFragment extends LoadListPullToRefreshFragmentC<Object[]> implements NumInputView.NumInputViewBC, GoodsDetailActivity.GoodsDetailFragment.GoodsDetailFragmentBC {

		public void onTel(View v) {
			// Does nothing until the first load has succeeded; the chosen index is used on getTel,
			// so getTel and getTelStr must keep their entries in the same order.
			if (mStoreHomeGcategoryTo != null && mStoreHomeGcategoryTo.store != null) {
				ViewHelp.showSingleChoiceList(getActivity(), getTelStr(), -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExtendsApp.startTel(getActivity(), getTel()[which]);
						dialog.dismiss();
					}
				});
			}

		}

		/**
		 * Reads store without null checks, so it may only be called once
		 * mStoreHomeGcategoryTo.store is set, as onTel ensures.
		 */
		public String[] getTel() {
			return new String[] { mStoreHomeGcategoryTo.store.tel, mStoreHomeGcategoryTo.store.tel_doctor };
		}

		public String[] getTelStr() {
			return new String[] { "药店电话：" + mStoreHomeGcategoryTo.store.tel, "药师电话：" + mStoreHomeGcategoryTo.store.tel_doctor };
		}

		/**
		 * One list row holding two grid cells; each cell is tagged with its Gcategory so onClick
		 * can find which category was tapped.
		 */
		private class HoldView extends LinearLayout implements IHoldView<StoreHomeGcategoryTo.Gcategory>, View.OnClickListener {
			private View[]		views		= new View[2];
			private ImageView[]	imgs		= new ImageView[2];
			private TextView[]	tv_titles	= new TextView[2];

			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(R.layout.item_g, this);
				setOrientation(LinearLayout.HORIZONTAL);
				views[0] = findViewById(R.id.view);
				views[1] = findViewById(R.id.view1);
				views[0].setOnClickListener(this);
				views[1].setOnClickListener(this);

				imgs[0] = (ImageView) findViewById(R.id.img);
				imgs[1] = (ImageView) findViewById(R.id.img1);
				tv_titles[0] = (TextView) findViewById(R.id.tv_title);
				tv_titles[1] = (TextView) findViewById(R.id.tv_title1);
			}

			public void binData(View ListItemView, int columnIndex, int gridPos, boolean isHideGridItem) {
				// A hidden cell becomes INVISIBLE, not GONE, so it still takes its half of the row
				// and a lone last cell keeps its width; the tag is cleared so a reused row drops
				// the old category.
				if (isHideGridItem) {
					views[columnIndex].setTag(null);
					views[columnIndex].setVisibility(View.INVISIBLE);

				} else {
					// gridPos indexes resoulist directly, so the adapter's size must follow
					// resoulist.
					StoreHomeGcategoryTo.Gcategory o = resoulist.get(gridPos);
					views[columnIndex].setTag(o);
					views[columnIndex].setVisibility(View.VISIBLE);

					tv_titles[columnIndex].setText(o.getName());
					headImageViewLoadHelp.setImage(this.imgs[columnIndex], o.icon);
				}

			}

			@Override
			public Object binData(StoreHomeGcategoryTo.Gcategory obj, int position, boolean isonPause) {

				return null;
			}

			@Override
			public void onClick(View v) {
				if (mStoreHomeGcategoryTo != null) {
					StoreHomeGcategoryTo.Gcategory o = (StoreHomeGcategoryTo.Gcategory) v.getTag();
					onGoStoreGoodsActivity(o.cate_id);
				}

			}
		}

		/**
		 * Returns true when back was consumed: a detail page on the child back stack is popped
		 * first; otherwise the cart bar decides.
		 */
		public boolean onBack() {
			boolean res = false;
			if (getChildFragmentManager().getBackStackEntryCount() != 0) {
				getChildFragmentManager().popBackStack();
				res = true;
			} else {
				res = mGoodsCarBarView.onBack();
			}
			return res;
		}

		public void showGoods(String showGoodsId) {
			// A null or empty id opens nothing. The starting quantity comes from the cart, 0 when
			// the goods is not in it; the callback is set so quantity changes come back to this
			// fragment.
			if (!StringUtils.isEmpty(showGoodsId)) {
				StoreAllGoodTo.Good g = GoodsCar.getInstance(storeId).values().get(showGoodsId);
				FragmentManager childFragmentManager = getChildFragmentManager();
				GoodsDetailActivity.GoodsDetailFragment f = GoodsDetailActivity.GoodsDetailFragment.getInstance(showGoodsId, g == null ? 0 : g.selectNum);
				ViewHelp.show(childFragmentManager, f, R.id.content1, true);
				f.setGoodsDetailFragmentBC(this);
			}

		}

		/**
		 * Both ids travel in the arguments: storeId is read in initData and showGoodsId in
		 * onViewCreated.
		 */
		static public StoreHomeGcategoryFragment getInstance(String storeId, String showGoodsId) {
			StoreHomeGcategoryFragment f = new StoreHomeGcategoryFragment();
			Bundle data = new Bundle();
			data.putString("storeId", storeId);
			data.putString("showGoodsId", showGoodsId);
			f.setArguments(data);
			return f;
		}

		@Override
		protected void initData() {
			super.initData();
			// The fragment keeps its own storeId, taken from the same intent extra as the
			// activity's field.
			this.storeId = getArguments().getString("storeId");
		}

		protected View					viewhead;
		private ImageViewLoadHelp		headImageViewLoadHelp;
		StoreHomeGcategoryTo			mStoreHomeGcategoryTo;
		protected String				storeId;

		/**
		 * Backing list of MAdapter and HoldView; refilled on each successful load.
		 */
		private final List<StoreHomeGcategoryTo.Gcategory>	resoulist	= new ArrayList<StoreHomeGcategoryTo.Gcategory>();

		@Override
		protected int configLayoutResID() {
			return R.layout.activity_store_home_gcategory;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// param: application context, store id
			int ip = -1;
			// ip starts at -1 and is pre-incremented, so the order must match getParam: index 0 is
			// the context, index 1 the store id.
			Context c = (Context) param[++ip];
			String store_id = (String) param[++ip];
			return ResponEntity.fromJson(Api.get_gcategory(c, store_id, sa), StoreHomeGcategoryTo.class);
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// pageindex is ignored: each load asks for the store's whole category list.
			return new Object[] { getActivity().getApplicationContext(), storeId };
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
			// Returning null leaves the list without a load-more footer.
			return null;
		}

		private TextView			tv_tips;
		private GoodsCarBarView		mGoodsCarBarView;
		private ImageViewLoadHelp	mImageViewLoadHelp;

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// Replaces the cached response, rebinds the grid, then configures the cart bar with
			// the store's minimum order price, packing fee and postability; oh.store is assumed
			// non-null.
			StoreHomeGcategoryTo oh = (StoreHomeGcategoryTo) r;
			mStoreHomeGcategoryTo = oh;
			binDataAuto(resoulist, oh.gcategorys, false);

			mGoodsCarBarView.setData(storeId, oh.store.mix_payed, oh.store.pack_payed,oh.store.isPostable(), this);
			// The header stays hidden from onViewCreated until the first successful load.
			this.viewhead.setVisibility(View.VISIBLE);

			tv_tips.setText(oh.store.state_tips);
			tv_tips.setVisibility(StringUtils.isEmpty(oh.store.state_tips) ? View.GONE : View.VISIBLE);
			ImageView img_head = (ImageView) findViewById(R.id.img_head);

			ImageView img_flage = (ImageView) findViewById(R.id.img_flage);
			ImageView img_flage_post = (ImageView) findViewById(R.id.img_flage_post);
			TextView tv_name = (TextView) findViewById(R.id.tv_name);

			TextView tv_price_base = (TextView) findViewById(R.id.tv_price_base);
			RatingBar ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
			TextView tv_num = (TextView) findViewById(R.id.tv_num);
			TextView tv_price_post = (TextView) findViewById(R.id.tv_price_post);
			TextView tv_date = (TextView) findViewById(R.id.tv_date);
			TextView tv_flage = (TextView) findViewById(R.id.tv_flage);
			TextView tv_flage1 = (TextView) findViewById(R.id.tv_flage1);

			TextView tv_price_post_flage = (TextView) findViewById(R.id.tv_price_post_flage);
			TextView tv_price_base_flage = (TextView) findViewById(R.id.tv_price_base_flage);
			Drawable ic_has_medicare_flage = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_has_medicare_flage);
			Drawable ic_has_bill_flage = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_has_bill_flage);
			Drawable ic_has_coupon_flage = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_has_coupon_flage);

			StoreHomeGcategoryTo.Store o = oh.store;
			// The avatar URL is the response's base image_url joined to the store's avatar path,
			// e.g. base ".../img/" plus "a.png".
			mImageViewLoadHelp.setImage(img_head, oh.image_url + o.avatar);

			tv_name.setText(o.store_name);
			tv_price_base.setText("￥" + o.mix_payed);
			ratingBar1.setProgress(o.praise_rate);
			tv_num.setText("(" + o.saled_num + ")");
			tv_price_post.setText("￥" + o.pack_payed);

			Drawable left = null;
			Drawable right = null;
			Drawable left1 = null;
			if (o.has_medicare) {
				left = ic_has_medicare_flage;
			}
			if (o.has_bill) {
				right = ic_has_bill_flage;
			}
			if (o.has_coupon) {
				left1 = ic_has_coupon_flage;
			}
			tv_flage.setCompoundDrawables(left, null, right, null);
			tv_flage1.setCompoundDrawables(left1, null, null, null);
			// Stores for which isLeague is false get the rating row, price fields and flag icons
			// hidden.
			if (o.isLeague()) {
				((View) ratingBar1.getParent()).setVisibility(View.VISIBLE);
				ratingBar1.setVisibility(View.VISIBLE);
				tv_num.setVisibility(View.VISIBLE);
				tv_price_post.setVisibility(View.VISIBLE);
				tv_price_base.setVisibility(View.VISIBLE);

				tv_price_post_flage.setVisibility(View.VISIBLE);
				tv_price_base_flage.setVisibility(View.VISIBLE);

				tv_flage.setVisibility(View.VISIBLE);
				tv_flage1.setVisibility(View.VISIBLE);

			} else {
				((View) ratingBar1.getParent()).setVisibility(View.GONE);
				ratingBar1.setVisibility(View.GONE);
				tv_num.setVisibility(View.GONE);
				tv_price_post.setVisibility(View.GONE);
				tv_price_base.setVisibility(View.GONE);

				tv_price_post_flage.setVisibility(View.GONE);
				tv_price_base_flage.setVisibility(View.GONE);

				tv_flage.setVisibility(View.GONE);
				tv_flage1.setVisibility(View.GONE);
			}

			FXBM.D();
			// Badge priority: a non-league store shows the not-joined badge, a closed league store
			// the closing badge, an open league store none.
			if (!o.isLeague()) {
				img_flage.setImageResource(R.drawable.ic_store_notjoin);
			} else if (!o.isOpen()) {
				img_flage.setImageResource(R.drawable.ic_store_closing);
			} else {
				img_flage.setImageDrawable(null);
			}

			// Cleared first so a badge from an earlier load does not linger. A league store that
			// is not postable gets the self-post badge, a non-league store the self-buy badge, and
			// a postable league store none.
			img_flage_post.setImageDrawable(null);
			if (o.isLeague()) {
				if (!o.isPostable()) {
					img_flage_post.setImageResource(R.drawable.ic_self_post);
				}
			} else {
				img_flage_post.setImageResource(R.drawable.ic_self_buy);
			}

			// Price visibility is set again here from the badge and overrides the league block
			// above: a postable league store shows prices; a non-postable league store, which gets
			// a badge, hides them.
			if (img_flage_post.getDrawable() == null) {
				tv_price_post.setVisibility(View.VISIBLE);
				tv_price_base.setVisibility(View.VISIBLE);

				tv_price_post_flage.setVisibility(View.VISIBLE);
				tv_price_base_flage.setVisibility(View.VISIBLE);
			} else {
				tv_price_post.setVisibility(View.GONE);
				tv_price_base.setVisibility(View.GONE);

				tv_price_post_flage.setVisibility(View.GONE);
				tv_price_base_flage.setVisibility(View.GONE);
			}

			tv_date.setText(o.address);

		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The header view is moved from the layout into the list as a header, so it scrolls
			// with the grid.
			this.viewhead = findViewById(R.id.view_head);
			this.viewhead.setVisibility(View.GONE);
			ViewHelp.removeParentView(this.viewhead);
			ViewHelp.addHeaderView(mlistView, this.viewhead);
			tv_tips = (TextView) this.viewhead.findViewById(R.id.tv_tips);
			ViewHelp.setSelectorNull(mlistView);
			setAdapter(new MAdapter());
			headImageViewLoadHelp = UIConfige.createImageViewLoadHelpHead(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp80px), holdCycleHelp());
			mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp180px), holdCycleHelp());

			mGoodsCarBarView = (GoodsCarBarView) findViewById(R.id.GoodsCarBarView);
			// Runs after the view exists, so a goods id passed at launch opens its detail page
			// over the category grid.
			showGoods(this.getArguments().getString("showGoodsId"));
		}

		@Override
		public void onResume() {
			super.onResume();
			// The cart for this store may change while the screen is in the background, so the
			// bar's visibility and contents are refreshed on each resume.
			mGoodsCarBarView.setVisibility(GoodsCar.getInstance(storeId).getNumAll() > 0 ? View.VISIBLE : View.GONE);
			mGoodsCarBarView.syncGoodsCar(storeId);
		}

		/**
		 * Two grid cells per list row. getSize is at least 1: with no categories, one plain empty
		 * View is created and binding is skipped.
		 */
		private class MAdapter extends ListToGridAdapter {

			public MAdapter() {
				super(2);
			}

			@Override
			public Object getItem(int position) {

				return resoulist.get(position);
			}

			@Override
			public long getItemId(int position) {

				return 0;
			}

			@Override
			protected int getSize() {

				return Math.max(resoulist.size(), 1);
			}

			@Override
			protected View createListItemView(int listPos, ViewGroup vg) {

				return resoulist.size() == 0 ? new View(getActivity()) : new HoldView(getActivity());
			}

			@Override
			protected void binDataToGridItem(View ListItemView, int columnIndex, int gridPos, boolean isHideGridItem) {

				if (resoulist.size() != 0) {
					HoldView h = (HoldView) ListItemView;
					h.binData(ListItemView, columnIndex, gridPos, isHideGridItem);
				}

			}

		}

		public void onGoStoreGoodsActivity(String cate_id) {
			// Ignored before data arrives; passes the store name and coordinates taken from the
			// loaded store.
			if (mStoreHomeGcategoryTo != null) {
				ActivityRequest.goStoreGoodsActivity(getActivity(), storeId, mStoreHomeGcategoryTo.store.store_name, cate_id, mStoreHomeGcategoryTo.store.longitude_y, mStoreHomeGcategoryTo.store.latitude_x);
			}
		}

		public void onSearch(View v) {
			// Until loaded only a tip is shown; afterwards search gets the same pricing and
			// postability data as the cart bar.
			if (mStoreHomeGcategoryTo == null) {
				ViewHelp.showTipsView(getActivity(), "药店数据没加载完毕");
			} else {
				ActivityRequest.goSearchGoodsInStoreActivity(getActivity(), storeId, mStoreHomeGcategoryTo.store.store_name, mStoreHomeGcategoryTo.store.mix_payed, mStoreHomeGcategoryTo.store.pack_payed,mStoreHomeGcategoryTo.store.isPostable());
			}
		}

		@Override
		public void onSelectNumChange(NumInputView nv, int num) {
			// The NumInputView carries its goods item in its tag.
			StoreAllGoodTo.Good g = (StoreAllGoodTo.Good) nv.getTag();
			onSelectNumChange(g, num);
		}

		/**
		 * A null goods is ignored. The new count is stored on the goods; below 1 it is also
		 * removed from the cart. The bar shows only while the cart total is above 0.
		 */
		private void onSelectNumChange(StoreAllGoodTo.Good g, int num) {
			if (g != null) {
				g.selectNum = num;
				if (num < 1)
					GoodsCar.getInstance(storeId).remove(g);
				mGoodsCarBarView.setVisibility(GoodsCar.getInstance(storeId).getNumAll() > 0 ? View.VISIBLE : View.GONE);
				mGoodsCarBarView.syncGoodsCar(storeId);
			}
		}

		@Override
		public void onGoodsSelectChange(GoodsDetailActivity.GoodsDetailFragment gd, GoodsDetailActivity.GoodsDetailTo mGoodsDetailTo, String goodsId, int num) {
			// A goods not yet in the cart is added from the detail data before the count is
			// applied; if both are null, nothing changes.
			StoreAllGoodTo.Good g = GoodsCar.getInstance(storeId).values().get(goodsId);
			if (g == null && mGoodsDetailTo != null) {
				GoodsCar.getInstance(storeId).put(g = mGoodsDetailTo);
			}
			onSelectNumChange(g, num);
		}

		@Override
		public void onDestroy(GoodsDetailActivity.GoodsDetailFragment gd, String goodsId) {
		}
	}

	/**
	 * Both left-button handlers end in onBackPressed, so the title-bar back goes through the same
	 * cart confirmation.
	 */
	public void onClickLeft(View v) {
		onLeft(v);
	}

	public void onLeft(View v) {
		onBackPressed();
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// storeId is assigned within this call, before the fragment exists, so onBackPressed can
		// use it for the cart.
		mStoreHomeGcategoryFragment = StoreHomeGcategoryFragment.getInstance(storeId = getIntent().getStringExtra("storeId"), getIntent().getStringExtra("showGoodsId"));
		return mStoreHomeGcategoryFragment;
	}

	public void onSearch(View v) {
		mStoreHomeGcategoryFragment.onSearch(v);
	}

	public void onTel(View v) {
		mStoreHomeGcategoryFragment.onTel(v);
	}

	public void onDetail(View v) {
		ActivityRequest.goStoreIntroActivity(activity, storeId);
	}

}
