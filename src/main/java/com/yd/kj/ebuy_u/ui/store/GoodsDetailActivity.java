/*
 * Shows the details of one goods item in a fragment that an activity or a goods list can host. The
 * fragment reads goodsId and selectNum from its arguments. It loads the detail through
 * Api.get_goodsDetail, using the parameters built by getParam, and fills the image pager and text
 * views when the load succeeds. Quantity changes from its NumInputView go to a
 * GoodsDetailFragmentBC, which is also told when the fragment is destroyed. While the page scrolls
 * past the image pager, a header view is moved into the content container so that it floats, and
 * it is moved back when the page scrolls up again.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.store.GoodsImagerPager.GoodsImagerPagerBC;
import com.yd.kj.ebuy_u.ui.widget.MScrollView;
import com.yd.kj.ebuy_u.ui.widget.NumInputView;
import com.yd.kj.ebuy_u.ui.widget.NumInputView.NumInputViewBC;

/** 商品详情
 */
public class GoodsDetailActivity extends BaseFragmentWrapActivity{

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// The intent extras "goodsId" and "selectNum" become the fragment's arguments, and
		// selectNum falls back to 0 when the extra is absent.
		return GoodsDetailFragment.getInstance(getIntent().getStringExtra("goodsId"), getIntent().getIntExtra("selectNum", 0));
	}

	/**
	 * Gson maps the detail response into this class. The images array holds paths relative to
	 * image_url, and onExecutEndSucess joins the two.
	 */
	public static class GoodsDetailTo extends StoreAllGoodTo.Good{
		@SerializedName("add_time") public String add_time;
		@SerializedName("description") public String description;
		@SerializedName("image_url") public String image_url;
		@SerializedName("images") public String[] images;
	}

	public static class GoodsDetailFragment extends LoadFragmentNormal<Object[]> implements NumInputViewBC, GoodsImagerPagerBC{

		/**
		 * A host implements this interface to receive quantity changes and to learn when the
		 * detail page closes.
		 */
		public static interface GoodsDetailFragmentBC{
			void onGoodsSelectChange(GoodsDetailFragment gd, GoodsDetailTo mGoodsDetailTo, String goodsId, int num);
			void onDestroy(GoodsDetailFragment gd, String goodsId);
		}

		private GoodsDetailFragmentBC mGoodsDetailFragmentBC;
		public void setGoodsDetailFragmentBC(GoodsDetailFragmentBC mGoodsDetailFragmentBC) {
			this.mGoodsDetailFragmentBC = mGoodsDetailFragmentBC;
		}
		@Override
		public void onDestroy() {

			// The host is notified before super.onDestroy, while the fragment is still intact.
			if(mGoodsDetailFragmentBC != null)
				mGoodsDetailFragmentBC.onDestroy(this, goodsId);
			super.onDestroy();
		}

		private TextView tv_name;
		private TextView tv_specs;
		private TextView tv_price;
		private TextView tv_unit;
		private TextView tv_content;
		private GoodsDetailTo mGoodsDetailTo;
		private GoodsImagerPager mGoodsImagerPager;

		public static GoodsDetailFragment getInstance(String goodsId, int selectNum){
			GoodsDetailFragment f = new GoodsDetailFragment();

			Bundle data = new Bundle();
			data.putString("goodsId", goodsId);
			data.putInt("selectNum", selectNum);
			f.setArguments(data);
			return f;
		}

		private String goodsId;
		@Override
		protected void initData() {
			super.initData();

			goodsId = getArguments().getString("goodsId");
			// If no callback has been set by the time initData runs, the fragment removes itself
			// by popping the back stack.
			if(mGoodsDetailFragmentBC == null)
				getFragmentManager().popBackStack();
		}

		@Override
		protected boolean configIsHoldLoadSuccess() {
			return true;
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.activity_goods_detail;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {

			// The pre-increment reads index 0 and then index 1, which matches the order in which
			// getParam builds the array.
			int ip = -1;
			Context c = (Context) param[++ip];
			String goods_id = (String) param[++ip];

			return ResponEntity.fromJson(Api.get_goodsDetail(c, goods_id, sa), GoodsDetailTo.class);
		}

		@Override
		protected Object[] getParam() {
			return new Object[]{getActivity(), goodsId};
		}

		@Override
		protected void onExecutEndSucess(Object r) {

			GoodsDetailTo o = (GoodsDetailTo) r;
			mGoodsDetailTo = o;

			// A null result leaves every view untouched, and isDataNull then reports no data.
			if(o != null){

				// Each full URL is image_url followed by the relative path. For example, image_url
				// "img/" and images {"a.jpg"} give "img/a.jpg".
				String[] images = new String[CollectionHelp.getSize(o.images)];
				for(int i=0;i<images.length;i++){
					images[i] = o.image_url + o.images[i];
				}

				// The pager is hidden when there are no images, but it still receives the empty
				// array.
				mGoodsImagerPager.setVisibility(CollectionHelp.isEmpty(images) ? View.GONE : View.VISIBLE);
				mGoodsImagerPager.startLoad(images);

				tv_name.setText(o.goods_name);
				// The spec is wrapped in parentheses, so "500g" is shown as "(500g)".
				tv_specs.setText("("+ o.default_spec +")");
				tv_price.setText("￥" + o.price);
				FXBM.D();
				tv_unit.setText("/件");

				// The description is rendered as HTML rather than as plain text.
				tv_content.setText(Html.fromHtml(o.description));

			}
		}

		@Override
		public void onSelectNumChange(NumInputView nv, int num) {
			// A change is forwarded only when a callback exists and the detail has loaded, so any
			// change made before the load finishes is dropped.
			if(mGoodsDetailFragmentBC != null){
				if(mGoodsDetailTo != null)
					mGoodsDetailFragmentBC.onGoodsSelectChange(this, mGoodsDetailTo, goodsId, num);
			}
		}
		private ViewGroup content;
		private View view_head;

		private View view_padding;
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			NumInputView mNumInputView = (NumInputView) findViewById(R.id.NumInputView);
			// The quantity initially shown comes from the selectNum argument.
			mNumInputView.setNum(getArguments().getInt("selectNum"));
			mNumInputView.setNumInputViewBC(this);

			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_specs = (TextView) findViewById(R.id.tv_specs);
			tv_price = (TextView) findViewById(R.id.tv_price);
			tv_unit = (TextView) findViewById(R.id.tv_unit);
			tv_content = (TextView) findViewById(R.id.tv_content);
			mGoodsImagerPager = (GoodsImagerPager) findViewById(R.id.GoodsImagerPager);
			mGoodsImagerPager.setGoodsImagerPager(this);

			content = (ViewGroup) findViewById(R.id.content);

			view_head = findViewById(R.id.view_head);
			view_padding = findViewById(R.id.view_padding);

			final MScrollView scrollView = (MScrollView) findViewById(R.id.scrollview);
			scrollView.setOnScrollViewListener(new MScrollView.OnScrollViewListener() {
				@Override
				public void onScrollChanged(ScrollView l,int x, int y, int oldx, int oldy) {

					// The header floats once the scroll offset reaches the pager's height. For
					// example, with a 600px pager, y = 600 floats the header and y = 599 docks it.
					if(y >= mGoodsImagerPager.getHeight()){
						// The visibility of view_padding serves as the floating state, so
						// showFolat and disFolat run only on transitions.
						if(view_padding.getVisibility() == View.GONE){
							isShowFolatTemp = true;
							showFolat();
						}

					}else{
						if(view_padding.getVisibility() == View.VISIBLE){
							isShowFolatTemp = false;
							disFolat();
						}
					}
				}
			});

			LoadData();
		}

		/**
		 * This field holds the state most recently requested. Each posted runnable checks it, so a
		 * post left over from before a direction change does nothing.
		 */
		private boolean isShowFolatTemp = false;
		private void showFolat(){

			content.post(new Runnable() {
				@Override
				public void run() {
					if(isShowFolatTemp){
						view_padding.setVisibility(View.VISIBLE);
						// The padding takes the header's height, which keeps the content below
						// from jumping when the header leaves the scroll area.
						ViewHelp.setViewHeigth(view_padding, view_head.getHeight());
						ViewHelp.removeParentView(view_head);
						content.addView(view_head, 1);

					}
				}
			});
		}

		private void disFolat(){

			content.post(new Runnable() {
				@Override
				public void run() {
					// Docking puts the header back at index 1 of the pager's parent and collapses
					// the padding.
					if(!isShowFolatTemp){
						view_padding.setVisibility(View.GONE);
						ViewHelp.removeParentView(view_head);
						((ViewGroup) mGoodsImagerPager.getParent()).addView(view_head, 1);

					}
				}
			});
		}

		@Override
		protected boolean isDataNull() {
			return mGoodsDetailTo == null;
		}

		@Override
		public void onImagerPagerClickItem(int index) {
			try {
				ActivityRequest.goShowImagesView(getChildFragmentManager(), mGoodsImagerPager.getImages(), index);
			} catch (Exception e) {
			}
		}

	}
}
