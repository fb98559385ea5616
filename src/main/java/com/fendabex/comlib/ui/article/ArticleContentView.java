/*
 * A PullToRefreshListView that shows article nodes. initView returns an adapter over the caller's
 * node list, and every row is built by the current ArticleDetailViewFactoryI, which defaults to
 * DefaultFactory. setBaseUrl and destroy are passed to whichever factory is set at that moment, so
 * a replacement factory receives them instead.
 */
package com.fendabex.comlib.ui.article;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/** 显示文章内容段落的下拉列表 */
public class ArticleContentView extends PullToRefreshListView {
	public interface ArticleDetailViewFactoryI {
		View getView(int position, View convertView, ViewGroup parent, ArticleContentNodeModel node);

		void destroy();

		void setBaseUrl(String url);
	}

	/**
	 * Read on every getView, so replacing the factory affects only rows built afterwards.
	 */
	private ArticleDetailViewFactoryI mFactory;

	public ArticleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFactory = new DefaultFactory(context);
	}

	/** 列表 nodes 的适配器；每行由当时的工厂生成 */
	public BaseAdapter initView(final List<ArticleContentNodeModel> nodes) {
		// The list is read live, so the caller must call notifyDataSetChanged after changing
		// nodes.
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return nodes.size();
			}

			@Override
			public Object getItem(int position) {
				return nodes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types keep a text row from being recycled as an image row, because the
				// factory casts convertView by node type.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// TYPE_TEXT 0 and TYPE_IMAGE 1 fall inside the required range of 0 to
				// getViewTypeCount() - 1.
				return nodes.get(position).type;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return mFactory.getView(position, convertView, parent, nodes.get(position));
			}
		};
	}

	public void setBaseUrl(String url) {
		mFactory.setBaseUrl(url);
	}

	public void destroy() {
		mFactory.destroy();
	}

	public ArticleDetailViewFactoryI getArticleDetailViewFactory() {
		return mFactory;
	}

	public void setArticleDetailViewFactory(ArticleDetailViewFactoryI f) {
		mFactory = f;
	}

	/** 文字为 TextView，图片按屏宽加载；相对地址前加 baseUrl */
	private static class DefaultFactory implements ArticleDetailViewFactoryI {
		private final ImageViewLoadHelp mImageViewLoadHelp;
		private final int padding;
		private String baseUrl = "";

		DefaultFactory(Context c) {
			// Images are loaded at the screen width.
			mImageViewLoadHelp = new ImageViewLoadHelp(c, c.getResources().getDisplayMetrics().widthPixels);
			padding = c.getResources().getDimensionPixelSize(R.dimen.dp22px);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, ArticleContentNodeModel node) {
			if (node.type == ArticleContentNodeModel.TYPE_IMAGE) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(parent.getContext());
					iv.setAdjustViewBounds(true);
					iv.setPadding(padding, padding / 2, padding, padding / 2);
					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the image takes the full width,
					// and its height follows from the image.
					iv.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
				}
				// Addresses starting with http are used as they are; others get baseUrl in front,
				// so base b/ and src a.png give b/a.png.
				mImageViewLoadHelp.setImage(iv, node.content.startsWith("http") ? node.content : baseUrl + node.content);
				return iv;
			}
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				tv.setPadding(padding, padding / 2, padding, padding / 2);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.sp30px));
				tv.setLineSpacing(0, 1.3f);
			}
			tv.setText(Html.fromHtml(node.content));
			return tv;
		}

		@Override
		public void destroy() {
			mImageViewLoadHelp.destroy();
		}

		@Override
		public void setBaseUrl(String url) {
			// null becomes empty, so relative addresses are then used unchanged.
			baseUrl = url == null ? "" : url;
		}
	}
}
