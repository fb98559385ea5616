/*
 * Shows one article's detail screen. The activity passes the intent's article id, title and
 * preview image URL into a fragment's arguments, and the fragment loads the article through the
 * pull-to-refresh list base class. getParam supplies the request arguments, onExecuting fetches
 * the body and parses it into content nodes, and onExecutEndSuccess binds those nodes to the list.
 * It also binds a header with title, byline, like and share, and a footer of up to three related
 * articles. mDiaryDetailTo holds the loaded article and is shared by binding, like, share and the
 * like task.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKeyTitle;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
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
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import java.util.ArrayList;
import java.util.List;

public class CancerInfoDetailActivity extends
		BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// Extras missing from the intent arrive as null and are passed through unchanged.
		return CancerInfoDetailFragment.getInstance(
				getIntent().getStringExtra("articleId"),
				getIntent().getStringExtra("title"),
				getIntent().getStringExtra("preImageUrl"));
	}

	public static class CancerInfoDetailFragment extends
			LoadListPullToRefreshFragmentC<Object[]>
			implements View.OnClickListener, TitleBarView.TitlebarBC {

		private TitleBarView mTitleBarView;
		private ArticleContentView mArticleDetailView;
		private View headView;
		private View footView;
		private String articleId;
		private String preImageUrl;
		/**
		 * Last successfully loaded article; it is null until the first load succeeds, which is why
		 * share and like check it.
		 */
		private DiaryDetailTo mDiaryDetailTo;
		/**
		 * Backing list for the adapter created in onViewCreated; binDataAuto fills it with the
		 * parsed content nodes.
		 */
		private final List<ArticleContentNodeModel> articleContent = new ArrayList<ArticleContentNodeModel>();

		public static CancerInfoDetailFragment getInstance(String articleId,
				String title, String preImageUrl) {
			CancerInfoDetailFragment f = new CancerInfoDetailFragment();
			Bundle data = new Bundle();
			data.putString("articleId", articleId);
			data.putString("title", title);
			data.putString("preImageUrl", preImageUrl);
			f.setArguments(data);
			return f;
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.activity_cancer_info_detail;
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
			// No load-more footer is supplied, since the article is delivered as a single page.
			return null;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// Parameters are read by position in the order getParam builds them: i starts at -1,
			// so the first ++i reads index 0 (context) and the second reads index 1 (article id).
			int i = -1;
			Context c = (Context) param[++i];
			String id = (String) param[++i];
			ResponEntity<Object> re = ResponEntity.fromJson(
					Api.CancerInfoDetail(c, id, sa), DiaryDetailTo.class);
			if (re.getData() != null) {
				DiaryDetailTo mDiaryDetailTo = (DiaryDetailTo) re.getData();
				// The raw content string is parsed once here into nodes, then dropped, so only the
				// parsed form stays on the object handed to onExecutEndSuccess.
				mDiaryDetailTo.contents = ArticleContentNodeModel.parser(
						mDiaryDetailTo.content, false, false);
				mDiaryDetailTo.content = null;
			}
			return re;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// pageindex is ignored; every request loads the same article.
			return new Object[] { MyApplication.getInstance(getActivity()),
					articleId };
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// On a null result the list is bound with no data, and the head and foot stay hidden.
			if (r != null) {
				footView.setVisibility(View.VISIBLE);
				headView.setVisibility(View.VISIBLE);
				mDiaryDetailTo = (DiaryDetailTo) r;
				mArticleDetailView.setBaseUrl(mDiaryDetailTo.files_url);
				// hasNextPage is forced to false so the base class never asks for another page.
				binDataAuto(articleContent, mDiaryDetailTo.contents,
						hasNextPage = false);
				bindataHeadView();
				bindataFootView();
			} else {
				binDataAuto(articleContent, null, hasNextPage = false);
			}
		}

		@Override
		protected void initData() {
			super.initData();
			articleId = getArguments().getString("articleId");
			preImageUrl = getArguments().getString("preImageUrl");
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mTitleBarView = TitleBarView.initfrom(this).setTitleStr("资讯");

			// The list view from the base layout is the article content view itself, so its own
			// initView supplies the adapter over articleContent.
			mArticleDetailView = (ArticleContentView) mPullToRefreshListView;
			setAdapter(mArticleDetailView.initView(articleContent));

			headView = findViewById(R.id.content_head);
			// Header and footer stay hidden until a successful load; each is detached from its
			// layout parent before being added to the list, since a view can have only one parent.
			headView.setVisibility(View.GONE);
			ViewHelp.removeParentView(headView);
			ViewHelp.addHeaderView(mlistView, headView);
			footView = findViewById(R.id.content_foot);
			footView.setVisibility(View.GONE);
			ViewHelp.removeParentView(footView);
			ViewHelp.addFooterView(mlistView, footView);

			// The factory already installed by the content view is captured and wrapped; every
			// wrapper method forwards to it unchanged, so rendering matches the original factory.
			final ArticleContentView.ArticleDetailViewFactoryI mArticleDetailViewFactory = mArticleDetailView
					.getArticleDetailViewFactory();

			mArticleDetailView
					.setArticleDetailViewFactory(new ArticleContentView.ArticleDetailViewFactoryI() {
						@Override
						public View getView(final int position,
								View convertView, ViewGroup parent,
								ArticleContentNodeModel am) {
							return mArticleDetailViewFactory.getView(
									position, convertView, parent, am);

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
		 * Like request in flight, or null; onClick starts a new one only when this is null, and
		 * onEnd clears it.
		 */
		private LikeAtask oldLikeAtask;

		private void bindata_like_share() {
			CheckBox v = (CheckBox) headView.findViewById(R.id.tv_like);
			// The checkbox always follows the loaded is_collec value, so calling this again
			// reverts a user's tap until the server answers.
			v.setChecked(mDiaryDetailTo.is_collec());
			v.setOnClickListener(this);
			TextView shareText = (TextView) headView.findViewById(R.id.tv_share);
			shareText.setOnClickListener(this);

		}

		private void bindataHeadView() {
			// The date line below joins the author field and the publish time with a full-width
			// space.
			bindata_like_share();
			((TextView) headView.findViewById(R.id.tv_title))
					.setText(mDiaryDetailTo.title);
			((TextView) headView.findViewById(R.id.tv_date))
					.setText(mDiaryDetailTo.subTitle + "　"
							+ mDiaryDetailTo.pub_time);

		}

		private void bindataFootView() {

			TextView[] tv_titles = {
					(TextView) footView.findViewById(R.id.tv_title1),
					(TextView) footView.findViewById(R.id.tv_title2),
					(TextView) footView.findViewById(R.id.tv_title3), };
			// Example: a more_list of two entries gives ls = 2, so title1 and title2 show those
			// names and carry the entries as tags, title3 is hidden with its tag cleared, and
			// tv_title5 stays visible; an empty more_list hides tv_title5 and all three rows.
			int ls = CollectionHelp
					.getSize(mDiaryDetailTo.more_list);
			if (ls == 0) {
				footView.findViewById(R.id.tv_title5).setVisibility(View.GONE);
			} else {
				footView.findViewById(R.id.tv_title5).setVisibility(
						View.VISIBLE);
			}
			for (int i = 0; i < tv_titles.length; i++) {

				if (i < ls) {
					tv_titles[i].setVisibility(View.VISIBLE);
					tv_titles[i]
							.setText(mDiaryDetailTo.more_list[i].getName());
					tv_titles[i].setTag(mDiaryDetailTo.more_list[i]);
					tv_titles[i].setOnClickListener(this);
				} else {
					tv_titles[i].setTag(null);
					tv_titles[i].setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void onDestroy() {
			if (mArticleDetailView != null)
				mArticleDetailView.destroy();
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_like:
				// The click has already toggled the checkbox; rebinding restores the stored state,
				// which changes only when the like request succeeds.
				bindata_like_share();
				// A second tap while a request is running starts nothing.
				if (mDiaryDetailTo != null && oldLikeAtask == null) {
					oldLikeAtask = new LikeAtask(getActivity());
					oldLikeAtask.exec();
				}
				break;
			case R.id.tv_share:
				onClickRight(v);
				break;
			case R.id.tv_title1:
			case R.id.tv_title2:
			case R.id.tv_title3:
				// 相关文章：标签是绑定时放入的 ValueKeyTitle
				ValueKeyTitle t = (ValueKeyTitle) v.getTag();
				// Related articles open with their name as title, an empty summary and no preview
				// image.
				ActivityRequest.goArticleDetailActivity(getActivity(), t.getName(), "", (String) t.getID(), null);
				break;
			}
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			// Sharing does nothing until the article has loaded.
			if (mDiaryDetailTo != null)

				ShareHelp.ShowArticle((BaseFragmentActivity) getActivity(),
						holdCycleHelp(), mDiaryDetailTo.title, "", articleId,
						preImageUrl);

		}

		private class LikeAtask extends
				AutoAuthoTask<Object[], Void, ResponEntity<String>> {
			public LikeAtask(Context c) {
				// Registered under the class name in the fragment's task collection.
				super(LikeAtask.class.getName(), c, mTaskCollection);
			}

			public int exec() {
				// Sends the application context and the loaded article id, which onExecuting reads
				// back by position.
				return execTask(new Object[] {
						MyApplication.getInstance(getActivity()),
						mDiaryDetailTo.id });
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				FXBM.D();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "收藏",
						false, this, null);
			}

			@Override
			public ResponEntity<String> onExecuting(Object[] param) {
				int i = -1;
				Context c = (Context) param[++i];
				String article_id = (String) param[++i];
				return ResponEntity.fromJson(
						Api.CancerInfoLike(c, article_id, this), String.class);
			}

			@Override
			public void onEnd(ResponEntity<String> r, boolean isCancel) {
				// Cleared first so a later tap can start a new request even when this one was
				// cancelled or the screen is exiting.
				oldLikeAtask = null;
				ViewHelp.disTaskProgressBar(this);
				// If the fragment is exiting or the task was cancelled, no tips are shown and
				// nothing is rebound.
				if (isExit() || isCancel)
					return;

				r.showTips(getActivity());
				if (r.isSuccess()) {
					// The response data string replaces is_collec, so the checkbox shows checked
					// only when the server returns "Y".
					mDiaryDetailTo.is_collec = r.getData();
					bindata_like_share();
				}

			}
		}
	}

	/**
	 * Gson mapping of the detail response; the JSON author field lands in subTitle, and contents
	 * has no annotation because it is filled locally from content.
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
		public List<ArticleContentNodeModel> contents;
		@SerializedName("is_collec")
		public String is_collec;
		@SerializedName("more_list")
		public ValueKeyTitle[] more_list;
		@SerializedName("files_url")
		public String files_url;

		/**
		 * True only for the exact string "Y"; null or any other value means not collected.
		 */
		public boolean is_collec() {
			return "Y".equals(is_collec);
		}
	}

}
