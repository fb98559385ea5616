/*
 * Shows one article in the pull-to-refresh list. The background step loads the data, parses its
 * content string into nodes and clears the string. The success callback then sets the base url and
 * intro and replaces the node list. It loads a single page and shows no footer.
 */
package com.fendabex.comlib.ui.article;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.frame.task.StopAble;

import java.util.ArrayList;
import java.util.List;

/** 显示一篇文章：简介 + 解析成段落的内容 */
public abstract class ArticleFragment extends LoadListPullToRefreshFragmentC<Object[]> {
	/** 文章数据 */
	public interface ArticleDataAdapter {
		String getBaseUrl();

		String getIntro();

		String getContentStr();

		void setContentStrNull();

		void setArticleContentNodeModel(List<ArticleContentNodeModel> nodes);

		List<ArticleContentNodeModel> getArticleContentNodeModels();
	}

	protected TextView tv_content;
	private ArticleContentView mArticleContentView;
	private final List<ArticleContentNodeModel> nodes = new ArrayList<ArticleContentNodeModel>();

	/** 后台加载，数据实现 ArticleDataAdapter */
	protected abstract ResponEntity<Object> getIntroData(Object[] param, StopAble sa);

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_article;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// The list wrapper is cast to ArticleContentView, so fragment_article must use that class
		// for the list id.
		mArticleContentView = (ArticleContentView) mPullToRefreshListView;
		// setAdapter runs before the posted first load, so the adapter and empty tip exist when
		// data arrives.
		setAdapter(mArticleContentView.initView(nodes));
	}

	@Override
	protected ListFooterLoadViewI initListFooterLoadView(ListView listView) {
		return null;
	}

	@Override
	protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
		ResponEntity<Object> r = getIntroData(param, sa);
		// Parsing runs on the background thread. Data that is not an ArticleDataAdapter is
		// returned unparsed and then ignored on success.
		if (r.getData() instanceof ArticleDataAdapter) {
			ArticleDataAdapter d = (ArticleDataAdapter) r.getData();
			d.setArticleContentNodeModel(ArticleContentNodeModel.parser(d.getContentStr(), false, false));
			d.setContentStrNull();
		}
		return r;
	}

	@Override
	protected void onExecutEndSuccess(Object data, boolean hasNextPage) {
		if (data instanceof ArticleDataAdapter) {
			ArticleDataAdapter d = (ArticleDataAdapter) data;
			mArticleContentView.setBaseUrl(d.getBaseUrl());
			tv_content.setText(d.getIntro());
			// hasNextPage false ends paging after this page, and binDataAuto replaces the nodes on
			// a refresh.
			binDataAuto(nodes, d.getArticleContentNodeModels(), false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the factory's image loader; the field is null if the view was never created.
		if (mArticleContentView != null)
			mArticleContentView.destroy();
	}
}
