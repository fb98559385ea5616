/*
 * Runs the checkout screen for one store's cart. It reads a serialized GoodsCarCheckParam from the
 * launching intent, asks the server through Api.carts to price the order for the current payment
 * choice and coupon, and shows the totals, address, arrival times, payment options and goods. A
 * change of payment option or coupon starts a new load. Each successful load rewrites the
 * parameter's goods arrays from the server's goods list, so the next load and the final order use
 * that list. Submitting runs UpTask, which sends amounts from the last load to Api.place_order.
 * The chosen arrival-time index and coupon id are kept in view tags and survive saved state.
 */
package com.yd.kj.ebuy_u.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.RunnablePR;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.ItemNameCheckSingeWarpView;
import com.fendabex.comlib.ui.widget.ItemNameCheckView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.GoodsCar;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.to.GoodsCarCheckTo;
import com.yd.kj.ebuy_u.to.GoodsCarCheckTo.Goods;
import com.yd.kj.ebuy_u.to.GoodsCarCheckTo.Payment;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsCarCheckActivity extends BaseFragmentActivity implements ItemNameCheckSingeWarpView.ItemNameCheckSingeWarpViewBC {

	/**
	 * Supplies the goods rows from the last successful load; the count stays 0 until
	 * mGoodsCarCheckTo is set.
	 */
	private class GoodsAdapter extends BaseAdapter {
		public int getCount() {
			return mGoodsCarCheckTo == null ? 0 : CollectionHelp.getSize(mGoodsCarCheckTo.goods);
		}

		public Object getItem(int position) {
			// Assumes a loaded response with goods, which holds because getView only asks for
			// positions below getCount.
			return mGoodsCarCheckTo.goods[position];
		}

		public long getItemId(int position) {
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so the lookups and setText calls below run for every
				// position, new or reused.
				convertView = getLayoutInflater().inflate(R.layout.item_goods_order_up, parent, false);
			}
			{
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				Goods g = (Goods) this.getItem(position);
				tv_name.setText(g.goods_name);
				tv_num.setText("x" + g.quantity);
				// The price is shown with two decimals, for example 12.5 becomes "￥12.50".
				tv_price.setText(String.format("￥%.2f", g.price));
			}
			return convertView;
		}

	}

	/**
	 * Sent through the intent extra "mGoodsCarCheckParam". The three goods arrays are parallel, so
	 * index i of each describes the same item, and onLoadEnd replaces all three after every
	 * successful load.
	 */
	public static class GoodsCarCheckParam implements Serializable{
		private static final long	serialVersionUID	= 1L;

		public GoodsCarCheckParam(String store_id, String[] goods_ids, int[] goods_quantity, float[] goods_price) {
			super();
			this.goods_ids = goods_ids;
			this.goods_quantity = goods_quantity;
			this.goods_price = goods_price;
			this.store_id = store_id;
		}

		public String[]		goods_ids;
		public int[]		goods_quantity;
		public float[]		goods_price;
		public float		mix_payed;
		public String		store_id;

	}

	/**
	 * Request codes let onActivityResult tell the coupon picker's result from the address
	 * picker's.
	 */
	private static final int		requestCodeCouponsSelect							= 2;

	private static final int		requestCodeAddressMyActivitySelect	= 1;
	private GoodsCarCheckParam		mGoodsCarCheckParam;
	private ListView				mListView;
	private GoodsAdapter			mMAdapter;
	private GoodsCarCheckTo			mGoodsCarCheckTo;

	/**
	 * Set only through binAddress, either from a load or from the address picker.
	 */
	private AddressShippingTo		curAddress;
	/**
	 * Parent of the address title; onSubmit requires an address only while this view is visible.
	 */
	private View					viewAddress;

	/**
	 * The load in flight, recorded in onPreExecute so that loadTask can cancel it before starting
	 * another.
	 */
	private LoadTask				oldLoadTask;
	/**
	 * Non-null while an order is being placed, which makes onSubmit ignore further taps.
	 */
	private UpTask					oldUpTask;
	private ItemNameCheckSingeWarpView	paymentItemNameCheckSingeWarpView;
	private TextView tv_postscript;
	/**
	 * Its tag holds an Integer index into arrive_time.
	 */
	private TextView tv_time_arrive;
	/**
	 * Its tag holds the chosen coupon id as a String, or null; loads and the order both send it.
	 */
	private TextView tv_coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscar_check);

		TitleBarView.initfromForceAttachBack(this);
		viewAddress = (View) findViewById(R.id.tv_title_address).getParent();
		paymentItemNameCheckSingeWarpView = (ItemNameCheckSingeWarpView) findViewById(R.id.ItemNameCheckSingeWarpView);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setDividerHeight(0);

		View view_head = findViewById(R.id.view_head);
		// The header and footer are moved out of the layout into the list, so they scroll together
		// with the goods rows.
		ViewHelp.removeParentView(view_head);
		ViewHelp.addHeaderView(mListView, view_head);

		View view_foot = findViewById(R.id.view_foot);
		ViewHelp.removeParentView(view_foot);
		ViewHelp.addFooterView(mListView, view_foot);
		mListView.setAdapter(mMAdapter = new GoodsAdapter());
		tv_postscript = (TextView) findViewById(R.id.tv_postscript);
		tv_time_arrive = (TextView) findViewById(R.id.tv_time_arrive);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		
		// The callback is registered before the first load, so a payment option the user taps
		// later starts a reload.
		paymentItemNameCheckSingeWarpView.setItemNameCheckSingeWarpViewBC(this);
		// Reads mGoodsCarCheckParam in LoadTask.exec, so initData must already have filled it.
		loadTask();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The arrival tag may come back null; binData then turns null into 0.
		tv_time_arrive.setTag(savedInstanceState.get("tv_time_arrive"));
		tv_coupon.setTag(savedInstanceState.get("tv_coupon"));
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The arrival tag is an Integer index.
		outState.putSerializable("tv_time_arrive", (Integer)tv_time_arrive.getTag());
		outState.putString("tv_coupon", (String)tv_coupon.getTag());
	}
	@Override
	protected void initData() {
		super.initData();
		// Null here would make the first LoadTask.exec fail when it reads the goods prices.
		mGoodsCarCheckParam = (GoodsCarCheckParam) getIntent().getSerializableExtra("mGoodsCarCheckParam");
	}

	/**
	 * Renders one load result. Every call rebuilds the payment options and re-binds the address
	 * from the response.
	 */
	private void binData(GoodsCarCheckTo mGoodsCarCheckTo) {

		this.mGoodsCarCheckTo = mGoodsCarCheckTo;

		// 合计
		((TextView) findViewById(R.id.tv_price_order)).setText("￥" + mGoodsCarCheckTo.order_amount);
		((TextView) findViewById(R.id.tv_name_store)).setText(mGoodsCarCheckTo.seller_name);
		// 商品总价
		((TextView) findViewById(R.id.tv_price)).setText("￥" + mGoodsCarCheckTo.goods_amount);
		// 优惠金额
		((TextView) findViewById(R.id.tv_price_discount)).setText("￥" + mGoodsCarCheckTo.discount);
		// 物流费用
		((TextView) findViewById(R.id.tv_price_post)).setText("￥" + mGoodsCarCheckTo.pack_payed);

		// binAddress also handles null, so a response without a usable address shows the "select
		// address" hint. Each reload replaces the address, including one the user picked earlier.
		AddressShippingTo address = AddressShippingTo.getCanUserFirst(mGoodsCarCheckTo.address);

		binAddress(address);

		if(tv_time_arrive.getTag() == null){
			tv_time_arrive.setTag(0);
		}
		// Computes the last valid index: size minus 1, or 0 for an empty list.
		int arrive_time_size = CollectionHelp.getSize(mGoodsCarCheckTo.arrive_time);
		if(arrive_time_size>0){
			arrive_time_size--;
		}
		
		// Keeps the saved arrival-time index within the new list. For example, a saved 3 with 2
		// entries becomes 1, and with an empty list the bound stays 0 and no time is shown.
		tv_time_arrive.setTag(Math.min((Integer)tv_time_arrive.getTag(), arrive_time_size));
		tv_time_arrive.setText(CollectionHelp.isEmpty(mGoodsCarCheckTo.arrive_time) ? "" : mGoodsCarCheckTo.arrive_time[(Integer) tv_time_arrive.getTag()].title);

		
		
		
		TextView tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText(mGoodsCarCheckTo.bill);
		tv_tips.setVisibility(StringUtils.isEmpty(mGoodsCarCheckTo.bill)?View.GONE:View.VISIBLE);

		// Clearing the tag means no coupon id goes out with later loads or with the order. When
		// coupons are allowed, the earlier text and tag stay.
		if(!mGoodsCarCheckTo.isCanUseCoupon()){
			tv_coupon.setText("该店不可使用优惠劵");
			tv_coupon.setTag(null);
		}
		
		String curpayment_id = getCurPaymentId();

		// Options are rebuilt on every load, and the checked option comes from the server's
		// selected flags rather than from the old views.
		paymentItemNameCheckSingeWarpView.removeAllViews();
		Payment curPayment = null;
		if (!CollectionHelp.isEmpty(mGoodsCarCheckTo.payments)) {
			for (Payment p : mGoodsCarCheckTo.payments) {

				ItemNameCheckView mItemNameCheckView = (ItemNameCheckView) getLayoutInflater().inflate(R.layout.view_item_name_check, paymentItemNameCheckSingeWarpView, false);
				mItemNameCheckView.setTag(p);
				mItemNameCheckView.tv_name.setText(p.payment_name);
				paymentItemNameCheckSingeWarpView.addView(mItemNameCheckView);

				// When the order's isPost is false, each option whose isPost() is true is detached
				// right after being added and unselected. It therefore can never become
				// curPayment.
				if (!mGoodsCarCheckTo.isPost && p.isPost()) {
					ViewHelp.removeParentView(mItemNameCheckView);
					p.selected = false;
				}
				if (p.selected) {
					curPayment = p;
					curpayment_id = p.payment_id;
					paymentItemNameCheckSingeWarpView.setChecke(mItemNameCheckView);
				}
			}
			if (!mGoodsCarCheckTo.isPost) {
				((View) tv_time_arrive.getParent()).setVisibility(View.GONE);
			} else {
				((View) tv_time_arrive.getParent()).setVisibility(View.VISIBLE);
			}

			// This check sets the final visibility: the arrival-time row is hidden only when a
			// selected payment is not post-type. For example, with isPost false and no option
			// selected, the row ends up visible.
			if (curPayment != null && !curPayment.isPost()) {
				((View) tv_time_arrive.getParent()).setVisibility(View.GONE);
			} else {
				((View) tv_time_arrive.getParent()).setVisibility(View.VISIBLE);
			}
		}

		mMAdapter.notifyDataSetChanged();

	}

	/**
	 * For a null address, hides the detail line and shows a hint in the title instead.
	 */
	private void binAddress(AddressShippingTo address) {
		this.curAddress = address;
		TextView tv_title_address = (TextView) findViewById(R.id.tv_title_address);
		TextView tv_content_address = (TextView) findViewById(R.id.tv_content_address);
		if (address != null) {
			tv_content_address.setVisibility(View.VISIBLE);
			tv_title_address.setText(address.consignee + "　" + address.getGender() + "　　" + address.phone_mob);
			tv_content_address.setText(address.getAddress());
		} else {
			tv_content_address.setVisibility(View.GONE);
			tv_title_address.setText("");
			tv_title_address.setHint("请选择地址");
		}
	}

	private AddressShippingTo getAddress() {
		return this.curAddress;
	}

	/**
	 * Returns false when no option is checked.
	 */
	private boolean isCheckPost() {
		ItemNameCheckView check = paymentItemNameCheckSingeWarpView.getChecked();

		if (check == null) {
			return false;
		}
		return ((Payment) check.getTag()).isPost();
	}

	/**
	 * Reads the id from the checked option's Payment tag. It returns null when nothing is checked,
	 * and onSubmit then refuses to submit.
	 */
	private String getCurPaymentId() {
		String curpayment_id = null;
		ItemNameCheckView oldItemNameCheckView = paymentItemNameCheckSingeWarpView.getChecked();
		if (oldItemNameCheckView != null && oldItemNameCheckView.getTag() != null) {
			curpayment_id = ((Payment) (oldItemNameCheckView.getTag())).payment_id;
		}
		return curpayment_id;
	}

	/**
	 * The checks run in a fixed order: payment type first, then address, and only then is an order
	 * task started. A tap while an order is pending does nothing.
	 */
	public void onSubmit(View v) {
		if (oldUpTask == null) {
			if (getCurPaymentId() == null) {
				ViewHelp.showTipsView(this, "请选中配送类型");

			} else if (this.viewAddress.getVisibility() == View.VISIBLE && getAddress() == null) {
				ViewHelp.showTipsView(this, "请选择地址");

			} else {
				oldUpTask = new UpTask(application);
				oldUpTask.exec();
			}

		}
	}

	public void onAddressSelect(View v) {

		if (mGoodsCarCheckTo != null) {

			if (paymentItemNameCheckSingeWarpView.getChecked() == null) {
				ViewHelp.showTipsView(activity, "请选择配送方式");
			} else {
				// The store's coordinates go to the address picker only for a post-type payment;
				// otherwise empty strings are sent.
				ActivityRequest.goAddressMyActivitySelect(this, isCheckPost() ? mGoodsCarCheckTo.longitude_y : "", isCheckPost() ? mGoodsCarCheckTo.latitude_x : "", requestCodeAddressMyActivitySelect);
			}
		}
	}

	public void onCouponsSelect(View v) {
		
		if (mGoodsCarCheckTo != null) {

			if(mGoodsCarCheckTo.isCanUseCoupon()){
				// Passes the store id, the goods amount from the last load and the goods ids to
				// the coupon picker, with an empty array in place of null ids.
				ActivityRequest.goCouponsActivitySelect(activity, mGoodsCarCheckParam.store_id,mGoodsCarCheckTo.goods_amount,mGoodsCarCheckParam.goods_ids == null?new String[0]:mGoodsCarCheckParam.goods_ids, requestCodeCouponsSelect);
			}
				
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. A chosen address is bound without a reload, while a
		// chosen coupon sets the text and tag and then reloads so the totals include it.
		if (resultCode == RESULT_OK) {
			if (requestCode == requestCodeAddressMyActivitySelect) {
				// With RESULT_OK, data is assumed non-null for both request codes.
				AddressShippingTo address = (AddressShippingTo) data.getSerializableExtra("data");
				binAddress(address);
			}else if (requestCode == requestCodeCouponsSelect) {
				tv_coupon.setText(data.getStringExtra("name"));
				tv_coupon.setTag(data.getStringExtra("id"));
				loadTask();
			}
		}

	}

	@Override
	public void onCheckChange(ItemNameCheckSingeWarpView iv, ItemNameCheckView v, int index, boolean isClick) {
		// Reloads only for changes reported as clicks; LoadTask.exec then reads the new choice
		// through getCurPaymentId.
		if (isClick) {
			loadTask();
		}

	}

	public void onArriveTime(View v) {

		if (mGoodsCarCheckTo != null) {
			// Builds the dialog items from the arrival titles and preselects the index kept in the
			// tag. A pick updates only the text and the tag; it doesn't reload.
			String[] mItems = new String[CollectionHelp.getSize(mGoodsCarCheckTo.arrive_time)];

			for(int i = 0;i<mItems.length;i++){
				mItems[i] = mGoodsCarCheckTo.arrive_time[i].title;
			}
			ViewHelp.showSingleChoiceList(activity, mItems, (Integer)tv_time_arrive.getTag(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv_time_arrive.setText(mGoodsCarCheckTo.arrive_time[which].title);
					tv_time_arrive.setTag(which);
					dialog.dismiss();
				}
			});
		}
	
	}

	public void onShowPostscript(View v) {
		// The note is kept only as the view's text and is read when the order is submitted.
		UIViewHelp.showInputDialog(activity, "药单备注", tv_postscript.getText().toString(), "在这里填写特殊要求", 1, new RunnablePR<CharSequence, Void>() {
			
			@Override
			public Void run(CharSequence p) {
				tv_postscript.setText(p);
				return null;
			}
		}, null);
	}
	
	/**
	 * Cancels any running load so that only the newest request is in progress.
	 */
	private void loadTask() {
		if (oldLoadTask != null) {
			oldLoadTask.cancel();
		}
		oldLoadTask = new LoadTask(application);
		oldLoadTask.exec();

	}

	private class LoadTask extends AutoAuthoTask<Object[], Void, ResponEntity<GoodsCarCheckTo>> {
		public LoadTask(Context c) {
			super(LoadTask.class.getName(), c, holdTaskCollection());
		}

		public int exec() {
			String curpayment_id = getCurPaymentId();

			String payment_code = "";
			
			if(curpayment_id == null){
				float priceAll = 0f;
				if(mGoodsCarCheckParam.goods_price != null){
					for(float p:mGoodsCarCheckParam.goods_price){
						priceAll +=p;
					}
				}
				if(mGoodsCarCheckParam.mix_payed>priceAll){
				}
			}
			
			// The array order must match the unpacking order in onExecuting; the coupon id comes
			// from the coupon tag.
			return super.execTask(new Object[] { getApplicationContext(), mGoodsCarCheckParam, getCurPaymentId(),tv_coupon.getTag(),payment_code });
		}

		@Override
		public void onPreExecute() {
			// Records itself as the current load, so loadTask can cancel it.
			oldLoadTask = this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(activity, "加载订单", false, this, null);
		}

		@Override
		public ResponEntity<GoodsCarCheckTo> onExecuting(Object[] param) {
			// Each ++index reads the next slot in exec's order, so reordering either side breaks
			// the casts.
			int index = -1;
			Context c = (Context) param[++index];
			GoodsCarCheckParam mGoodsCarCheckParam = (GoodsCarCheckParam) param[++index];
			String payment_id = (String) param[++index];
			String coupon_id = (String) param[++index];
			String payment_code = (String) param[++index];
			
			
			
			// Posts the parameter, payment id, coupon id and payment code, then parses the reply
			// into GoodsCarCheckTo.
			return ResponEntity.fromJson(Api.carts(c, mGoodsCarCheckParam, payment_id,coupon_id,payment_code, this), GoodsCarCheckTo.class);

		}

		@Override
		public void onEnd(ResponEntity<GoodsCarCheckTo> r, boolean isCancel) {

			// Clears the field only if no newer load has replaced this one.
			if (oldLoadTask == this) {
				oldLoadTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			// Results that arrive after the activity starts exiting are dropped.
			if (!isExit()) {
				onLoadEnd(this, r, isCancel);
			}
		}

	}

	/**
	 * Routes by server code when not cancelled. Codes 110–113 and 125–127 show a dialog whose
	 * button closes the screen, and 121–123 show only the message. Codes 116–119, 124 and 129–131
	 * show the message and clear the coupon, for example code 117 removes the coupon text and tag
	 * without reloading.
	 */
	private void onLoadEnd(final Task<?, ?, ?> task,ResponEntity<GoodsCarCheckTo> r, boolean isCancel){
		if(!isCancel && ((r.getCode()>=110 && r.getCode()<=113) || (r.getCode()>=125 && r.getCode()<=127))){
			ViewHelp.showAlertTipsDialog(activity, r.getMsg(), "退出", new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			});
		}else if(!isCancel && r.getCode()>=121 && r.getCode()<=123){
			ViewHelp.showAlertTipsDialog(activity, r.getMsg(), "退出", null);
		}else if(!isCancel && ((r.getCode()>=116 && r.getCode()<=119) || r.getCode() ==124 || (r.getCode()>=129 && r.getCode()<=131))){
			ViewHelp.showAlertTipsDialog(activity, r.getMsg(), "确定", null);
			tv_coupon.setText("");
			tv_coupon.setTag(null);
			
		}else if (!isCancel && r.isSuccess() && r.getData() != null) {
			mGoodsCarCheckTo = r.getData();
			Goods[] gs = mGoodsCarCheckTo.goods;
			if(gs == null){
				gs = new Goods[0];
			}
			
			// Rebuilds the parallel arrays from the returned goods; for example, two goods give
			// arrays of length 2 in the same order. The next load and the order then match what
			// the server priced.
			List<String> goods_ids = new ArrayList<String>();
			List<Integer> goods_quantity = new ArrayList<Integer>();
			List<Float> goods_price = new ArrayList<Float>();
			
			for( int i = 0;i<gs.length;i++){
				Goods g = gs[i];
				goods_ids.add(g.goods_id);
				goods_quantity.add(g.quantity);
				goods_price.add(g.price);
			}
			
			mGoodsCarCheckParam.goods_ids = goods_ids.toArray(new String[goods_ids.size()]);
			mGoodsCarCheckParam.goods_price = CollectionHelp.toArrayFloat(goods_price);
			mGoodsCarCheckParam.goods_quantity = CollectionHelp.toArrayInt(goods_quantity);
				
			binData(mGoodsCarCheckTo);

		} else {
			// Any other outcome offers to rerun this same task or to close the screen.
			UIViewHelp.showLoadFailReLoadDialog(activity, new RerunTaskRunable(task), new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});

		}

		// Any response that wasn't cancelled also shows its own tips.
		if(!isCancel){
			r.showTips(activity);
		}
	}
	
	private class UpTask extends AutoAuthoTask<Object[], Void, ResponEntity<Object>> {
		public UpTask(Context c) {
			super(UpTask.class.getName(), c, holdTaskCollection());
		}

		public int exec() {
			String coupon_id = (String) tv_coupon.getTag();
			// Sends the chosen entry's time, not its title (none when the store gave no times), along
			// with the amount strings from the last load.
			return exec(mGoodsCarCheckParam.store_id, viewAddress == null ? "" : getAddress().addr_id, CollectionHelp.isEmpty(mGoodsCarCheckTo.arrive_time) ? "" : mGoodsCarCheckTo.arrive_time[(Integer) tv_time_arrive.getTag()].time, tv_postscript.getText().toString(), coupon_id, getCurPaymentId(), mGoodsCarCheckTo.goods_amount, mGoodsCarCheckTo.discount, mGoodsCarCheckTo.pack_payed, mGoodsCarCheckTo.order_amount);
		}

		/**
		 * Packs the values in the order that onExecuting reads them, and puts the shared parameter
		 * last.
		 */
		private int exec(String store_id, String address_id, String expected_time, String postscript, String coupon_id, String payment_id, String goods_amount, String discount_amount, String pack_payed, String order_amount) {
		

			return super.execTask(new Object[] { getApplication(), store_id, address_id, expected_time, postscript, coupon_id, payment_id, goods_amount, discount_amount, pack_payed, order_amount, mGoodsCarCheckParam });
		}

		@Override
		public void onPreExecute() {
			// Marks an order as pending, so onSubmit ignores further taps.
			oldUpTask = this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(activity, "提交订单", false, this, null);
		}

		@Override
		public ResponEntity<Object> onExecuting(Object[] param) {
			int index = -1;
			Context c = (Context) param[++index];
			String store_id = (String) param[++index];
			String address_id = (String) param[++index];
			String expected_time = (String) param[++index];
			String postscript = (String) param[++index];
			String coupon_id = (String) param[++index];
			String payment_id = (String) param[++index];
			String goods_amount = (String) param[++index];
			String discount_amount = (String) param[++index];
			String pack_payed = (String) param[++index];
			String order_amount = (String) param[++index];
			GoodsCarCheckParam mGoodsCarCheckParam = (GoodsCarCheckParam) param[++index];

			Result mResult = Api.place_order(c, store_id, address_id, expected_time, postscript, coupon_id, payment_id, goods_amount, discount_amount, pack_payed, order_amount, mGoodsCarCheckParam, this);
			// Parses the reply once without a data type to read its code. A success is parsed
			// again as a String map so that order_sn can be read. Codes 109 and 120 are parsed
			// again as a map of String arrays so that goods_id can be read.
			ResponEntity<Object> re = ResponEntity.fromJson(mResult, null);
			if (re.isSuccess()) {
				re = ResponEntity.fromJson(mResult, new TypeToken<HashMap<String, String>>() {
				}.getType());
			} else {

				if (re.getCode() == 109||re.getCode() == 120) {
					re = ResponEntity.fromJson(mResult, new TypeToken<HashMap<String, String[]>>() {
					}.getType());
				}
			}
			return re;
		}

		@Override
		public void onEnd(ResponEntity<Object> r, boolean isCancel) {
			// Clears the field only if it still points to this task.
			if (oldUpTask == this) {
				oldUpTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			if (!isCancel && !isExit()) {

				r.showTips(activity);
				// Turns the rejected goods ids into names from the last load. Ids [a, b] give
				// "\nNameA\nNameB", and an id that isn't in the loaded goods adds the text "null".
				// The dialog's button closes the screen, and its title depends on whether the code
				// is 120 or 109.
				if (r.getCode() == 109||r.getCode() == 120) {
					String[] invalidateIds = null;
					if(r.getData() == null){
						invalidateIds = null;
					}else{
						 invalidateIds = (String[]) ((Map<String,Object>)r.getData()).get("goods_id");
					}
					
					if(invalidateIds != null){
						Map<String,String> titles = new HashMap<String,String>();
						for(Goods g:mGoodsCarCheckTo.goods){
							titles.put(g.goods_id, g.goods_name);
						}
						
						String t = "";
			
						for(String id:invalidateIds){
							t = t+"\n"+titles.get(id);
						}
						
						if(!StringUtils.isEmpty(t)){
							FXBM.D();
							UIViewHelp.showAlertDialog(activity, r.getCode()==120?"没有以下规格的商品":"以下商品已经卖完啦！", t, "重新选购", "", new Runnable() {
								
								@Override
								public void run() {
									finish();
								}
							}, null, 3);
						}
					}

				
					

				} else if (r.isSuccess()) {
					// On success, empties this store's cart, returns to the home screen and then
					// opens the new order's detail using order_sn.
					ViewHelp.showTipsView(activity, "下单成功");
					GoodsCar.getInstance(mGoodsCarCheckParam.store_id).clear();
					Map<String, String> m = (Map<String, String>) r.getData();

					ActivityRequest.goMainHome(activity);
					ActivityRequest.goOrderDetailActivity(activity, m.get("order_sn"));
					
				} else {
					// Other failures show a dialog only when the message is not empty.
					if (!StringUtils.isEmpty(r.getMsg())) {
						ViewHelp.showAlertTipsDialog(activity, r.getMsg(), "确定", null);
					}
				}

			}

		}
	}

}
