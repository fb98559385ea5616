/*
 * ShowArticle and ShowCoupon each build a ShareDialog subclass from their arguments and show it at
 * once. Each subclass stores its strings before calling init, because init immediately asks
 * getImageUrl for the image to load.
 */
package com.yd.kj.ebuy_u.ui.common;

import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class ShareHelp
{
	public static void ShowArticle(BaseFragmentActivity c, CycleHelp mCycleHelp, String title,
			String summary, String articleId, String imageUrl)
	{
		ShareDialog mShareHelp = new ArticleShareDialog(c, mCycleHelp, title, summary, articleId,
				imageUrl);
		mShareHelp.Show();
	}

	public static void ShowCoupon(BaseFragmentActivity c, CycleHelp mCycleHelp, String title,
			String content, String images, String link)
	{
		ShareDialog mShareHelp = new CouponsShareDialog(c, mCycleHelp, title, content, images, link);
		mShareHelp.Show();
	}

	public static class ArticleShareDialog extends ShareDialog
	{
		String articleId;
		String title;
		String summary;
		String imageUrl;

		public ArticleShareDialog(BaseFragmentActivity c, CycleHelp mCycleHelp, String title,
				String summary, String articleId, String imageUrl)
		{
			this.title = title;
			this.summary = summary;
			this.articleId = articleId;
			this.imageUrl = imageUrl;
			// init comes last because it reads imageUrl through getImageUrl.
			init(c, mCycleHelp);
		}

		@Override
		protected String getShardUrl()
		{
			// The article link is built from the id; the same URL ends the plain-text body in
			// getOtherText.
			return Api.getArticleUrlForId(articleId);
		}

		@Override
		protected String getImageUrl()
		{
			return imageUrl;
		}

		@Override
		protected String getTitle()
		{
			return title;
		}

		@Override
		protected String getText()
		{
			return summary;
		}

		@Override
		protected String getOtherTitle()
		{
			// Fixed intro sentence around the app name from resources.
			return "我正在使用【" + mContext.getString(R.string.app_name) + "】感觉很好用分享给你";
		}

		@Override
		protected String getOtherText(String title)
		{
			// Intro line, newline, the title in 《》, then the article URL with no separator.
			return title + "\n《" + this.title + "》" + Api.getArticleUrlForId(articleId);
		}
	}

	public static class CouponsShareDialog extends ShareDialog
	{
		private String title;
		private String content;
		private String images;
		private String link;

		public CouponsShareDialog(BaseFragmentActivity c, CycleHelp mCycleHelp, String title,
				String content, String images, String link)
		{
			this.title = title;
			this.content = content;
			this.images = images;
			this.link = link;
			// init comes last because it reads images through getImageUrl.
			init(c, mCycleHelp);
		}

		@Override
		protected String getShardUrl()
		{
			return link;
		}

		@Override
		protected String getImageUrl()
		{
			return images;
		}

		@Override
		protected String getTitle()
		{
			return title;
		}

		@Override
		protected String getText()
		{
			return content;
		}

		@Override
		protected String getOtherTitle()
		{
			// The coupon's subject line is its title.
			return title;
		}

		@Override
		protected String getOtherText(String title)
		{
			// The body is content, a space and the link; the subject passed in is not repeated in
			// it.
			return content + " " + link;
		}
	}

}
