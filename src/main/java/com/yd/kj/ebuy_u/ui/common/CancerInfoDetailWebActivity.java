/*
 * Shows an article as a web page. The activity hands the intent's article id, title, summary and
 * preview image URL to a fragment, which loads the page at the URL built from the id into an
 * MWebView with wide view port enabled. The title bar's left action goes back, and the right
 * action shares the article with the stored title and summary. The web view is destroyed when the
 * fragment's view is torn down.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.o.ValueKeyTitle;
import com.fendabex.comlib.ui.BaseFragment;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.MWebView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class CancerInfoDetailWebActivity extends
		BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// Arguments follow getInstance's parameter order: summary comes third and preImageUrl
		// last.
		return CancerInfoDetailFragment.getInstance(
				getIntent().getStringExtra("articleId"),
				getIntent().getStringExtra("title"),
				getIntent().getStringExtra("summary"),
				getIntent().getStringExtra("preImageUrl"));
	}

	public static class CancerInfoDetailFragment extends
			BaseFragment implements View.OnClickListener,
			TitleBarView.TitlebarBC {

		private TitleBarView mTitleBarView;
		private MWebView mWebView;
		private String articleId;
		private String title;
		private String preImageUrl;
		private String summary;

		public static CancerInfoDetailFragment getInstance(String articleId,
				String title, String summary, String preImageUrl) {
			CancerInfoDetailFragment f = new CancerInfoDetailFragment();
			Bundle data = new Bundle();
			data.putString("articleId", articleId);
			data.putString("title", title);
			data.putString("preImageUrl", preImageUrl);
			data.putString("summary", summary);
			f.setArguments(data);
			return f;
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.activity_cancer_info_detail_web;
		}

		@Override
		protected void initData() {
			super.initData();
			// Restores all four values that getInstance stored; articleId drives both the page URL
			// and the share.
			summary = getArguments().getString("summary");
			title = getArguments().getString("title");
			articleId = getArguments().getString("articleId");
			preImageUrl = getArguments().getString("preImageUrl");
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mTitleBarView = TitleBarView.initfrom(this).setTitleStr("资讯");

			mWebView = (MWebView) findViewById(R.id.MWebView);
			mWebView.loadUrl(Api.getArticleUrlForId(articleId));
			// A wide view port lets the page's viewport meta tag set the layout width.
			mWebView.getWebView().getSettings().setUseWideViewPort(true);
		}


		@Override
		public void onDestroyView() {
			// Destroyed before the base teardown so the web view releases its resources together
			// with the view.
			mWebView.getWebView().destroy();
			super.onDestroyView();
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
			ShareHelp.ShowArticle((BaseFragmentActivity) getActivity(),
					holdCycleHelp(), title, summary, articleId, preImageUrl);
		}

	}

	/**
	 * Gson mapping for article detail fields; author maps to subTitle, and is_collec() is true
	 * only for "Y".
	 */
	public static class DiaryDetailTo {
		@SerializedName("id")
		public String id;
		@SerializedName("title")
		public String title;
		@SerializedName("author")
		public String subTitle;
		@SerializedName("pub_time")
		public String pub_time;
		@SerializedName("content")
		public String content;
		@SerializedName("is_collec")
		public String is_collec;
		@SerializedName("more_list")
		public ValueKeyTitle[] more_list;
		@SerializedName("files_url")
		public String files_url;

		public boolean is_collec() {
			return "Y".equals(is_collec);
		}
	}

}
