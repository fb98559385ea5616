/*
 * Inflates the gift-coupon card into the given container and fills it from a CouponPreTo: it loads
 * the gift image, shows the value, the minimum spend, the validity range and the remark, and puts
 * a status icon on the right of tv_coupon_tick. The views are looked up once in the constructor,
 * so binData can be called again on the same instance.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.CouponPreTo;

public class CouponDetailCardGiftView extends BaseView {

	private ImageView img;
	private TextView tv_price;
	private TextView tv_tips;
	private TextView tv_date;
	private TextView tv_remark;
	private TextView tv_coupon_tick;

	private Drawable drawable;

	private TextView tv_coupon_over;
	private ImageViewLoadHelp mImageViewLoadHelp;

	/**
	 * Uses the default view_coupon_card_gift layout.
	 */
	public CouponDetailCardGiftView(Context context, ViewGroup root, ImageViewLoadHelp mImageViewLoadHelp) {
		this(context, R.layout.view_coupon_card_gift, root, mImageViewLoadHelp);
	}

	public CouponDetailCardGiftView(Context context, int resourceId, ViewGroup root, ImageViewLoadHelp mImageViewLoadHelp) {
		super(context);
		this.mImageViewLoadHelp = mImageViewLoadHelp;
		// With a non-null root, inflate attaches the layout to root and returns root, so mView is
		// the container and the lookups below search inside it.
		mView = LayoutInflater.from(getContext()).inflate(resourceId, root);
		img = (ImageView) findViewById(R.id.img);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_coupon_tick = (TextView) findViewById(R.id.tv_coupon_tick);
		tv_coupon_over = (TextView) findViewById(R.id.tv_coupon_over);
	}

	public Object binData(CouponPreTo o) {
		mImageViewLoadHelp.setImage(img, o.gife_img_url);
		tv_price.setText("价值" + o.coupon_value + "元");
		tv_tips.setText("满" + o.min_amount + "元使用");
		// Checked for null so that a layout passed to the other constructor may leave out the date
		// view.
		if (tv_date != null) {
			tv_date.setText(o.start_time + " ~ " + o.end_time);
		}
		tv_remark.setText(o.coupon_remark);
		// Status "1", "2" and "3" each get their own tick icon. Any other value, including null
		// (TextUtils.equals accepts it), gets the transparent resource.
		if (TextUtils.equals(o.coupon_status, "1")) {
			drawable = ViewHelp.getDrawableBounds(getContext(), R.drawable.ic_coupon_tick);
		} else if (TextUtils.equals(o.coupon_status, "2")) {
			drawable = ViewHelp.getDrawableBounds(getContext(), R.drawable.ic_coupon_tick_ysy);
		} else if (TextUtils.equals(o.coupon_status, "3")) {
			drawable = ViewHelp.getDrawableBounds(getContext(), R.drawable.ic_coupon_tick_ygq);
		} else {
			drawable = ViewHelp.getDrawableBounds(getContext(), R.color.transparen);
		}

		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
		// minimum size here. A drawable with zero bounds would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_coupon_tick.setCompoundDrawables(null, null, drawable, null);
		tv_coupon_tick.setVisibility(View.VISIBLE);

		// The return value is always null.
		return null;
	}
}
