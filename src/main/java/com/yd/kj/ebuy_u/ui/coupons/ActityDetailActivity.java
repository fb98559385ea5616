/*
 * Shows one promotional activity as a scrolling article. The wrapper activity builds the fragment
 * from the "actityId" intent extra. The fragment's loading step calls Api.get_actity, appends the
 * banner image to the HTML content and parses it into ArticleContentNodeModel nodes. On success
 * those nodes fill the list, and the header (title, date, store) and the coupon strip in the
 * footer are bound. onViewCreated must run before results arrive, because it creates the header,
 * the footer and the article view that the success callback writes into.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.article.ArticleContentNodeModel;
import com.fendabex.comlib.ui.article.ArticleContentView;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.CouponPreTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a single ActityDetailFragment, passing it the id taken from the launching intent.
 */
public class ActityDetailActivity extends BaseFragmentWrapActivity {
	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return ActityDetailFragment.getInstance(getIntent().getStringExtra("actityId"));
	}

	public static class ActityDetailFragment extends LoadListPullToRefreshFragmentC<Object[]>
			implements View.OnClickListener, TitleBarView.TitlebarBC {

		/**
		 * The id goes into the fragment's arguments Bundle, so the framework restores it along
		 * with the fragment after recreation.
		 */
		public static ActityDetailFragment getInstance(String actityId) {
			ActityDetailFragment f = new ActityDetailFragment();
			Bundle data = new Bundle();
			data.putString("actityId", actityId);
			f.setArguments(data);
			return f;
		}

		private String actityId;

		@Override
		protected void initData() {
			super.initData();
			// Reads the id back after the base initData has run; getParam later passes this value
			// to every load.
			actityId = getArguments().getString("actityId");
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.activity_actity_detail;
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
			// Returning null leaves the list without a load-more footer, so the content loads as a
			// single page.
			return null;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// Unpacks the array built by getParam by position, starting from -1 with
			// pre-increment: index 0 is the Context and index 1 is the id.
			int i = -1;
			Context c = (Context) param[++i];
			String id = (String) param[++i];
			ResponEntity<Object> re = ResponEntity.fromJson(Api.get_actity(c, id, sa), ActityDetailTo.class);
			if (re.getData() != null) {
				ActityDetailTo mDiaryDetailTo = (ActityDetailTo) re.getData();
				// A banner is appended after the body as an img tag, so it renders last. Null
				// content is replaced with "" first so the concatenation does not start with
				// "null". Example: content "<p>A</p>" and banner "b.jpg" give "<p>A</p><img
				// src=b.jpg/>".
				if (!StringUtils.isEmpty(mDiaryDetailTo.banner_image)) {
					if (mDiaryDetailTo.content == null) {
						mDiaryDetailTo.content = "";
					}
					mDiaryDetailTo.content += "<img src=" + mDiaryDetailTo.banner_image + "/>";
				}
				// Parses the HTML into nodes here, during loading, rather than on the UI. The raw
				// string is then dropped because only contents is read afterwards.
				mDiaryDetailTo.contents = ArticleContentNodeModel.parser(mDiaryDetailTo.content, false, false);
				mDiaryDetailTo.content = null;
			}
			return re;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// pageindex is ignored; every load sends the application context and the same id.
			return new Object[] { MyApplication.getInstance(getActivity()), actityId };
		}

		private ArticleContentView mArticleDetailView;
		/**
		 * Adapter backing list, handed to ArticleContentView.initView and refilled in place by
		 * binDataAuto on each load.
		 */
		private final List<ArticleContentNodeModel> articleContent = new ArrayList<>();

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// A null result only clears the article nodes; the header keeps whatever visibility it
			// already had, which is GONE before the first success.
			if (r != null) {
				headView.setVisibility(View.VISIBLE);
				mActityDetailTo = (ActityDetailTo) r;
				mArticleDetailView.setBaseUrl("");
				binDataAuto(articleContent, mActityDetailTo.contents, false);
				bindataHeadView();
				mTitleBarView.setTitleStr(mActityDetailTo.title);
				mCouponsHorizontalView.binData(mActityDetailTo.coupons);
			} else {
				binDataAuto(articleContent, null, false);
			}
		}

		private ActityDetailTo mActityDetailTo;
		private TitleBarView mTitleBarView;
		private View headView;
		private CouponsHorizontalView mCouponsHorizontalView;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The title starts from a "title" argument and is overwritten with the loaded title on
			// success.
			mTitleBarView = TitleBarView.initfrom(this).setTitleStr(getArguments().getString("title"));
			mlistView.setBackgroundColor(Color.WHITE);

			// The layout's pull-to-refresh view must be an ArticleContentView for this cast to
			// work; it also supplies the adapter for articleContent.
			mArticleDetailView = (ArticleContentView) mPullToRefreshListView;
			setAdapter(mArticleDetailView.initView(articleContent));

			// The header is detached from its place in the layout and re-attached as a list header
			// so it scrolls with the article. It stays hidden until data arrives.
			headView = findViewById(R.id.content_head);
			headView.setVisibility(View.GONE);
			ViewHelp.removeParentView(headView);
			ViewHelp.addHeaderView(mlistView, headView);

			// The coupon strip gets dp34px of horizontal padding and is wrapped in a frame layout
			// before being added as the list footer.
			int _34px = ViewHelp.getPX(getActivity(), R.dimen.dp34px);
			mCouponsHorizontalView = new CouponsHorizontalView(getActivity(), holdCycleHelp());
			mCouponsHorizontalView.getView().setPadding(_34px, 0, _34px, 0);
			addFooterView(mlistView, ViewHelp.warpFrameLayout(getActivity(), mCouponsHorizontalView.getView()));

			final ArticleContentView.ArticleDetailViewFactoryI mArticleDetailViewFactory = mArticleDetailView
					.getArticleDetailViewFactory();
			// Installs a factory that forwards getView, destroy and setBaseUrl to the previous
			// factory, so row rendering stays the same.
			mArticleDetailView.setArticleDetailViewFactory(new ArticleContentView.ArticleDetailViewFactoryI() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent, ArticleContentNodeModel am) {
					return mArticleDetailViewFactory.getView(position, convertView, parent, am);
				}

				@Override
				public void destroy() {
					mArticleDetailViewFactory.destroy();
				}

				@Override
				public void setBaseUrl(String files_url) {
					mArticleDetailViewFactory.setBaseUrl(files_url);
				}
			});
		}

		/**
		 * Fills the header from mActityDetailTo, which must already be set. publish_time is
		 * formatted with DateHelp's yyyy-MM-dd pattern.
		 */
		private void bindataHeadView() {
			((TextView) headView.findViewById(R.id.tv_title)).setText(mActityDetailTo.title);
			((TextView) headView.findViewById(R.id.tv_date))
					.setText(DateHelp.toString(DateHelp.getDateFormatyyyy_MM_dd(), mActityDetailTo.publish_time));
			((TextView) headView.findViewById(R.id.tv_name)).setText(mActityDetailTo.store_name);
		}

		@Override
		public void onDestroy() {
			// Null check because the fragment can be destroyed before onViewCreated has assigned
			// the article view.
			if (mArticleDetailView != null) {
				mArticleDetailView.destroy();
			}
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {

		}
	}

	/**
	 * JSON response for one activity. contents has no serialized name; onExecuting fills it from
	 * content.
	 */
	public static class ActityDetailTo {
		@SerializedName("banner_image")
		public String banner_image;
		@SerializedName("title")
		public String title;
		@SerializedName("content")
		public String content;
		@SerializedName("publish_time")
		public String publish_time;
		@SerializedName("store_name")
		public String store_name;
		@SerializedName("coupons")
		public CouponPreTo[] coupons;
		public List<ArticleContentNodeModel> contents;
	}
}
