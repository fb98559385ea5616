/*
 * Abstract share dialog: subclasses supply the link, image URL, title, text and the plain-text
 * subject and body, and must call init before Show. init loads the image into an off-screen
 * ImageView and keeps the loaded drawable for use as the WeChat thumbnail. Show inflates
 * view_shard and wires every descendant view to onClick, which dispatches by id to WeChat, QQ, SMS
 * or the system chooser and then dismisses the dialog. If the thumbnail is not ready, a WeChat
 * share waits 1500 ms once and then goes out without it.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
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

import java.io.ByteArrayOutputStream;

public abstract class ShareDialog implements View.OnClickListener
{
	/**
	 * Protected so subclasses can use it in their text hooks; it is set only in init, so Show and
	 * the shares need init to have run.
	 */
	protected Activity mContext;
	private Dialog dialog;
	private ImageView imageView;
	/**
	 * Holds the last drawable the load helper delivered; null until the image arrives.
	 */
	private Drawable bitmapDrawable;

	protected void init(BaseFragmentActivity c, CycleHelp mCycleHelp)
	{
		this.mContext = c;
		// Never added to a layout: it is only the load target, and its tag also serves as the
		// wait-once flag in shareToWX.
		imageView = new ImageView(c);
		ImageViewLoadHelp mImageViewLoadHelp = new ImageViewLoadHelp(c, 150, mCycleHelp)
		{
			@Override
			public void setImageForUrlToAllView(String imageUrl, Drawable imageDrawable,
					boolean isdowning)
			{
				super.setImageForUrlToAllView(imageUrl, imageDrawable, isdowning);

				bitmapDrawable = imageDrawable;
			}
		};
		// getImageUrl is called from inside init, so subclasses must set their fields before
		// calling init, as the ShareHelp subclasses do.
		mImageViewLoadHelp.setImage(imageView, getImageUrl());
	}

	public void Show()
	{
		Dialog d = ViewHelp.showDialog(mContext);
		this.dialog = d;

		d.setContentView(R.layout.view_shard);
		d.setCanceledOnTouchOutside(true);
		d.setCancelable(true);
		// Listeners can only be wired after setContentView has inflated the children.
		setChithOnClick((ViewGroup) d.getWindow().findViewById(R.id.content));
	}

	private void setChithOnClick(ViewGroup view)
	{
		// Depth-first walk; containers get the listener too, and unmatched ids fall to default and
		// only dismiss the dialog.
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

	protected abstract String getShardUrl();

	protected abstract String getImageUrl();

	protected abstract String getTitle();

	protected abstract String getText();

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
			// SMS is opened with an empty recipient and the subclass's body text built from its
			// subject.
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
		// Runs after every click, so any tap in the dialog closes it.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Subject line for the SMS and chooser paths; getOtherText builds the body from that subject.
	 */
	protected abstract String getOtherTitle();

	protected abstract String getOtherText(String title);

	private void shareOther()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本
		// 添加分享内容
		String title = getOtherTitle();
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, getOtherText(title));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.mContext.startActivity(Intent.createChooser(intent, title));
	}

	private void shareToQQ(boolean isQzone)
	{
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		// Title, summary, link and image all come from the subclass hooks.
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getTitle());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getText());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getShardUrl());
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, getImageUrl());
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "");
		if (isQzone)
		{
			// Qzone adds SHARE_TO_QQ_EXT_INT set to 1; a plain QQ share leaves the key out.
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);

		}
		final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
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

	private void shareToWX(final boolean isTileline)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(this.mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getShardUrl();

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getTitle();
		msg.description = getText();
		try
		{
			// Throws NullPointerException while the image has not loaded and ClassCastException if
			// the drawable is not a BitmapDrawable; both are caught below.
			msg.setThumbImage(((BitmapDrawable) bitmapDrawable).getBitmap());
		}
		catch (Exception e)
		{
			// thumbnail not loaded yet: wait once, then share without it
			if (imageView.getTag() == null)
			{
				// The tag is null only on the first failure: it is set, shareToWX is re-posted
				// after 1500 ms on the dialog's decor view, and on a second failure the non-null
				// tag lets the share go out without a thumbnail. The tag is never cleared, so
				// later shares from this instance do not wait.
				imageView.setTag("等待过了");
				dialog.getWindow().getDecorView().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						shareToWX(isTileline);
					}
				}, 1500);
				// The first attempt sends nothing; only the delayed retry does.
				return;
			}

		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction id is "text" plus the current time in milliseconds, so shares in different
		// milliseconds differ.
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

	/**
	 * Compresses to PNG, where the quality value has no effect, and recycles the source when
	 * needRecycle is true, so the caller must not use that bitmap afterwards; a failure closing
	 * the stream is printed and the bytes are still returned.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try
		{
			output.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
