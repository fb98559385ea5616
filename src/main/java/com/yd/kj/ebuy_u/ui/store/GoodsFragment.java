/*
 * Serves as the abstract base for a store's pull-to-refresh goods list with a cart bar. A subclass
 * loads the page in onExecuting_, and onExecuting converts that typed response into the form the
 * base loader expects. On success, the bar and the list are reset when refreshing, GoodsCar is
 * updated with the new goods info, and the rows are bound. Quantity changes from a row's
 * NumInputView, or from a GoodsDetailFragment opened by clicking a row, both end in
 * onGoodsSelectChange(Good, int, int), which updates the store's GoodsCar and resyncs the bar. The
 * Good objects in resoulist are shared, and their selectNum is edited in place.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.GoodsCar;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo.Good;
import com.yd.kj.ebuy_u.ui.store.GoodsDetailActivity.GoodsDetailFragment;
import com.yd.kj.ebuy_u.ui.store.GoodsDetailActivity.GoodsDetailFragment.GoodsDetailFragmentBC;
import com.yd.kj.ebuy_u.ui.store.GoodsDetailActivity.GoodsDetailTo;
import com.yd.kj.ebuy_u.ui.widget.NumInputView;
import com.yd.kj.ebuy_u.ui.widget.NumInputView.NumInputViewBC;

import java.util.ArrayList;
import java.util.List;

public abstract class GoodsFragment extends LoadListPullToRefreshFragmentC<Object[]> implements android.widget.AdapterView.OnItemClickListener, GoodsDetailFragmentBC, NumInputViewBC{

	/**
	 * The adapter's constructor sets this value before any HoldView exists, and each HoldView uses
	 * it to size its NumInputView.
	 */
	private int _64px;

	public static class ExecuResult {
		public List<StoreAllGoodTo.Good> goods;
		/**
		 * Holds the result of one page load: the goods, the two price figures used by the cart
		 * bar, a postable flag and opaque tags.
		 */
		public float price_base;//起步价
		public float pack_payed;//起步收取打包费
		public boolean isPostable;
		public Object tags;

		public ExecuResult(List<StoreAllGoodTo.Good> goods, float price_base, float pack_payed, boolean isPostable, Object tags) {
			this.goods = goods;
			this.tags = tags;
			this.price_base = price_base;
			this.pack_payed = pack_payed;
			this.isPostable = isPostable;
		}

	}

	/**
	 * This is the row whose detail page is open, and changes made in the detail are applied to it.
	 */
	private StoreAllGoodTo.Good curShowGood;

	/**
	 * The adapter's backing list. A refresh clears it, and binDataAuto fills it.
	 */
	protected final List<StoreAllGoodTo.Good> resoulist = new ArrayList<StoreAllGoodTo.Good>();
	protected GoodsCarBarView mGoodsCarBarView;
	protected String storeId;

	/**
	 * Back presses are delegated to the cart bar, so onViewCreated must already have run.
	 */
	public boolean onBack(){

		return mGoodsCarBarView.onBack();
	}

	/**
	 * The method stores storeId in the arguments of the caller's instance and returns that same
	 * instance.
	 */
	public static GoodsFragment getInstance(GoodsFragment mGoodsFragment, String storeId){

		Bundle data = new Bundle();
		data.putString("storeId", storeId);
		mGoodsFragment.setArguments(data);
		return mGoodsFragment;
	}

	@Override
	protected void initData() {
		super.initData();

		storeId = getArguments().getString("storeId");
	}

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_store_goods2;
	}

	@Override
	protected void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel) {
		super.onExecutEnd(r, isCancel);

		// The retry dialog appears only for a real failure while the fragment is alive. Retry
		// reruns mLoadTask, and the other choice finishes the activity.
		if(!isCancel && !isExit() && !r.isSuccess()){//加载失败
			UIViewHelp.showLoadFailReLoadDialog(getActivity(), new RerunTaskRunable(mLoadTask), new Runnable(){
				@Override
				public void run() {
					getActivity().finish();
				}
			});
		}
	}

	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {

		// The status is copied through the constructor and the data is set separately, which
		// changes the data type from ExecuResult to Object.
		ResponEntity<ExecuResult> r = onExecuting_(param, sa);
		ResponEntity<Object> re = new ResponEntity<Object>(r);
		re.setData(r.getData());
		return re;
	}

	protected abstract ResponEntity<ExecuResult> onExecuting_(Object[] param, StopAble sa);
	protected void onExecutEndSuccess_(ExecuResult er, boolean hasNextPage){}

	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {

		ExecuResult er = (ExecuResult) r;
		onExecutEndSuccess_(er, hasNextPage);

		// On a refresh, the bar gets the new price base, pack fee and postable flag, and the list
		// is cleared before binding. Later pages append.
		if(getListViewHelp().getIsRefresh() && er != null){//刷新列表
			mGoodsCarBarView.setData(storeId, er.price_base, er.pack_payed, er.isPostable, this);
			resoulist.clear();
		}

		if(r == null)
			binDataAuto(resoulist, (List<StoreAllGoodTo.Good>) null, hasNextPage);
		else{

			List<StoreAllGoodTo.Good> newList = er.goods;
			// The cart takes the fresh goods info before the rows are bound, and the bar is
			// resynced afterwards.
			GoodsCar.getInstance(storeId).upGoodsInfo(newList);//同步购物车信息

			binDataAuto(resoulist, newList, hasNextPage);

			mGoodsCarBarView.syncGoodsCar(storeId);//同步购物车视图商品数量
		}
	}

	private ListView list;
	private ImageViewLoadHelp mImageViewLoadHelp;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		list = (ListView) findViewById(R.id.list);

		int _110px = ViewHelp.getPX(getActivity(), R.dimen.dp110px);
		View list_f = ViewHelp.warpFrameLayout(getActivity(), null);
		ViewHelp.setViewHeigth(list_f, _110px);

		ViewHelp.addFooterView(list, list_f);
		ViewHelp.setSelectorNull(list);
		setAdapter(new StoreGoodsAdapter(holdCycleHelp()));
		list.setOnItemClickListener(this);
		// Row images are loaded at the dp180px dimension.
		mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp180px), holdCycleHelp());

		initGoodsCardBar();
		mlistView.setFastScrollEnabled(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The blank footer row carries no Good.
		if(parent == list && view.getTag() != null){

			// binData set this tag on the row.
			StoreAllGoodTo.Good g = (Good) view.getTag();
			curShowGood = g;
			FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
			GoodsDetailFragment f = GoodsDetailFragment.getInstance(g.goods_id, g.selectNum);
			ViewHelp.show(supportFragmentManager, f, R.id.content1, true);
			// This fragment registers as the detail's callback, so quantity changes and the page
			// closing come back here.
			f.setGoodsDetailFragmentBC(this);
		}
	}

	@Override
	public void onGoodsSelectChange(GoodsDetailFragment gd, GoodsDetailTo mGoodsDetailTo, String goodsId, int num) {
		//详情页面选择商品数量 变化

		int oldNum = curShowGood.selectNum;
		curShowGood.selectNum = num;
		onGoodsSelectChange(curShowGood, num, oldNum);
	}

	/**
	 * Closing a detail page redraws the rows so that they show any quantity changed there.
	 */
	@Override
	public void onDestroy(GoodsDetailFragment gd, String goodsId) {
		//关闭一个商品详情页面时
		getListViewHelp().getApater().notifyDataSetChanged();
	}

	private class StoreGoodsAdapter extends BaseHoldAdapter{

		public StoreGoodsAdapter(CycleHelp ch) {
			super(ch);

			// This writes the outer fragment's field, and every row view reads it.
			_64px = ViewHelp.getPX(getActivity(), R.dimen.dp64px);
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
		public IHoldView createHoldView(int position, View convertView,
				ViewGroup parent) {
			return new HoldView(getActivity());
		}
	}

	private class HoldView extends LinearLayout implements IHoldView{

		private NumInputView numInputView;
		private TextView tv_price;
		private TextView tv_content;
		private TextView tv_num;
		private TextView tv_title;
		private ImageView img;

		public HoldView(Context context) {
			super(context);

			getActivity().getLayoutInflater().inflate(configLayoutItemStoreGood(), this);

			img = (ImageView) findViewById(R.id.img);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_num = (TextView) findViewById(R.id.tv_num);
			tv_content = (TextView) findViewById(R.id.tv_content);
			tv_price = (TextView) findViewById(R.id.tv_price);
			numInputView = (NumInputView) findViewById(R.id.NumInputView);
			numInputView.setWH(_64px);
		}

		@Override
		public Object binData(Object obj, int position,
				boolean isonPause) {

			StoreAllGoodTo.Good o = (StoreAllGoodTo.Good) obj;
			// The row and its NumInputView carry the same Good. onItemClick and onSelectNumChange
			// read it back from these tags.
			setTag(o);
			this.numInputView.setTag(o);

			// While the list is paused, the image is cleared instead of loaded.
			if(isonPause)
				img.setImageDrawable(null);
			else
				mImageViewLoadHelp.setImage(img, o.avatar);

			tv_title.setText(o.goods_name);
			tv_num.setText(o.default_spec);
			tv_content.setText(o.short_desc);
			// The price is shown with two decimals, so 3.5 becomes "￥3.50".
			tv_price.setText(String.format("￥%.2f", o.price));

			// The callback is removed while the stored quantity is set. Any notification that
			// setNum raises for a reused row therefore never reaches onSelectNumChange as a user
			// change.
			numInputView.setNumInputViewBC(null);
			numInputView.setNum(o.selectNum);
			numInputView.setNumInputViewBC(GoodsFragment.this);
			return null;
		}

	}

	private void initGoodsCardBar() {

		mGoodsCarBarView = (GoodsCarBarView) findViewById(R.id.GoodsCarBarView);
		// The bar starts with a zero price base and pack fee and as not postable until the first
		// load supplies real values.
		mGoodsCarBarView.setData(storeId, 0, 0, false, this);
		mGoodsCarBarView.syncGoodsCar(storeId);//同步购物车视图商品数量
	}

	/**
	 * A Good is put into the cart only when its quantity crosses from below 1 to at least 1, and
	 * it is removed whenever the new quantity is below 1. For example, 0→1 puts it, 2→3 changes
	 * only the shared selectNum, and 1→0 removes it.
	 */
	public void onGoodsSelectChange(StoreAllGoodTo.Good g, int newNum, int oldNum) {
		//点单条数量变化

		if(oldNum < 1 && newNum > 0)
			GoodsCar.getInstance(storeId).put(g);
		if(newNum < 1)
			GoodsCar.getInstance(storeId).remove(g);

		mGoodsCarBarView.syncGoodsCar(storeId);//同步购物车视图商品数量
	}

	/**
	 * A subclass may override this row layout, but the layout must contain the ids that HoldView
	 * looks up.
	 */
	protected int configLayoutItemStoreGood(){
		return R.layout.item_store_good;
	}

	@Override
	public void onSelectNumChange(NumInputView nv, int num) {

		// binData put the Good into this tag.
		StoreAllGoodTo.Good g = (Good) nv.getTag();

		int oldNum = g.selectNum;
		g.selectNum = num;
		onGoodsSelectChange(g, num, oldNum);

		// The list is redrawn so that the row reflects the new selectNum.
		getListViewHelp().getApater().notifyDataSetChanged();
	}

}
