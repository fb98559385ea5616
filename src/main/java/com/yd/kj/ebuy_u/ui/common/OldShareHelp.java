/*
 * Article share dialog: construction starts loading the article image and records its local save
 * path when the load succeeds, and ShowArticle then shows a dialog inflated from view_shard. Every
 * view inside the dialog's content, at any depth, gets this object as its click listener; onClick
 * routes by view id to WeChat chat or timeline, QQ or Qzone, SMS, or the system chooser, and then
 * dismisses the dialog. Each channel links to Api.getArticleUrlForId(articleId), and the WeChat
 * message carries no thumbnail.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.comlib.help.ImageLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class OldShareHelp implements View.OnClickListener
{
	private Activity mContext;
	private Dialog dialog;
	String articleId;
	String title;

	String imageUrl;
	/**
	 * Set only from the image loader's succeed callback, so it stays null until the download
	 * finishes.
	 */
	String imageLocalUrl;

	/**
	 * Private, so instances come only from ShowArticle, which builds one and shows it at once.
	 */
	private OldShareHelp(BaseFragmentActivity c, String title, String articleId, String imageUrl)
	{
		this.mContext = c;
		this.title = title;
		this.articleId = articleId;
		this.imageUrl = imageUrl;
		// Anonymous subclass that keeps the base success handling and then stores savePath.
		ImageLoadHelp mImageLoadHelp = new ImageLoadHelp(c)
		{

			@Override
			public void succeed(Drawable imageDrawable, String imageUrl, String savePath)
			{
				super.succeed(imageDrawable, imageUrl, savePath);
				imageLocalUrl = savePath;
			}

		};
		mImageLoadHelp.setImage(imageUrl);
	}

	public void Show()
	{
		Dialog d = ViewHelp.showDialog(mContext);
		this.dialog = d;

		d.setContentView(R.layout.view_shard);
		d.setCanceledOnTouchOutside(true);
		d.setCancelable(true);
		// Listeners are wired after setContentView, because the children exist only once the
		// layout is inflated.
		setChithOnClick((ViewGroup) d.getWindow().findViewById(R.id.content));
	}

	private void setChithOnClick(ViewGroup view)
	{
		// Depth-first walk; containers get the listener as well as their children, and a click
		// whose id has no case below only dismisses the dialog.
		int size = view.getChildCount();
		for (int i = 0; i < size; i++)
		{
			View v = view.getChildAt(i);
			v.setOnClickListener(this);
			if (v instanceof ViewGroup)
			{
				setChithOnClick((ViewGroup) v);
			}
		}
	}

	public static void ShowArticle(BaseFragmentActivity c, String title, String articleId,
			String imageUrl)
	{
		OldShareHelp mShareHelp = new OldShareHelp(c, title, articleId, imageUrl);
		mShareHelp.Show();
	}

	private String getSummary()
	{
		// The summary is the title itself, so QQ gets the same text for title and summary.
		return title;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.shareType_WX:
			shareToWX(false);
			break;
		case R.id.shareType_WX_Timeline:
			shareToWX(true);
			break;
		case R.id.shareType_QQ:
			shareToQQ(false);
			break;
		case R.id.shareType_Qzone:
			shareToQQ(true);
			break;
		case R.id.shareType_Msg:
		{
			// SMS is opened with an empty recipient and getOtherText as the body.
			ExtendsApp.startSendMsg(mContext, "", getOtherText(getOtherTitle()));
			break;
		}
		case R.id.shareType_Other:
		{
			shareOther();
			break;
		}
		default:
			break;
		}
		// Runs after every click, handled or not, so any tap inside the dialog closes it.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	private String getOtherTitle()
	{
		// The app name from resources is wrapped in a fixed sentence, used as the subject line and
		// the first line of the text.
		return "我正在使用【" + mContext.getString(R.string.app_name) + "】感觉很好用分享给你";
	}

	private String getOtherText(String title)
	{
		// Builds the intro line, a newline, the article title in 《》, then the article URL appended
		// with no separator.
		return title + "\n《" + this.title + "》" + Api.getArticleUrlForId(articleId);
	}

	private void shareOther()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本
		// 添加分享内容
		String title = getOtherTitle();
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, getOtherText(title));

		// The chooser is started from the activity with FLAG_ACTIVITY_NEW_TASK and reuses the
		// subject line as its title.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.mContext.startActivity(Intent.createChooser(intent, title));
	}

	private void shareToQQ(boolean isQzone)
	{
		Bundle params = new Bundle();
		// Default type sends a link card made of title, summary, target URL and image URL.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getSummary());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Api.getArticleUrlForId(articleId));
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "");
		if (isQzone)
		{
			// Qzone adds SHARE_TO_QQ_EXT_INT set to 1; a plain QQ share leaves the key out.
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);

		}
		final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		// The listener only shows a tip for cancel, success or failure; nothing else changes.
		mTencent.shareToQQ(mContext, params, new IUiListener()
		{

			@Override
			public void onCancel()
			{
				ViewHelp.showTipsView(mContext, "分享已取消");
			}

			@Override
			public void onComplete(Object response)
			{
				ViewHelp.showTipsView(mContext, "分享成功");

			}

			@Override
			public void onError(UiError error)
			{
				ViewHelp.showTipsView(mContext, "分享失败");
			}
		});
	}

	private void shareToWX(boolean isTileline)
	{
		// A WeChat API object is created and registered on every share call.
		IWXAPI api = WXAPIFactory.createWXAPI(this.mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Api.getArticleUrlForId(articleId);

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "text" plus the current time in milliseconds, so shares made in
		// different milliseconds get different ids.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		// true posts to the timeline, false to a chat session.
		if (isTileline)
		{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		else
		{
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

}
