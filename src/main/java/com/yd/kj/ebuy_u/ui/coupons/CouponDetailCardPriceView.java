/*
 * Fills a coupon card layout with one CouponPreTo. The constructor inflates the layout into the
 * given container and caches its text views. binData writes the amount, spending threshold, tag,
 * validity dates and remark, then shows a status badge chosen by coupon_status. The two-argument
 * constructor uses the default price-card layout. The three-argument one lets list rows supply
 * another layout that uses the same view ids.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.CouponPreTo;

public class CouponDetailCardPriceView extends BaseView {

	private TextView tv_price,tv_tips,tv_tag,tv_date,tv_unit,tv_remark,tv_coupon_tick,tv_coupon_over;
	private Drawable drawable;

	public CouponDetailCardPriceView(Context context, ViewGroup contanier) {
		this(context,R.layout.view_coupon_card_price, contanier);
	}

	public CouponDetailCardPriceView(Context context,int layoutId,ViewGroup contanier) {
		super(context);
		// inflate with a non-null container attaches the layout to that container and returns the
		// container, so mView is the parent, not the inflated root.
		mView=LayoutInflater.from(getContext()).inflate(layoutId,contanier);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_coupon_tick = (TextView) findViewById(R.id.tv_coupon_tick);
		tv_coupon_over= (TextView) findViewById(R.id.tv_coupon_over);
	}

	public Object binData(CouponPreTo o){
		tv_price.setText(o.coupon_value);
		tv_tips.setText("满"+o.min_amount+"元使用");
		tv_tag.setText(o.coupon_tag);
		// Only tv_date is null-checked, so a layout may leave out the date view but must contain
		// every other id used here.
		if (tv_date!=null) {
			tv_date.setText(o.start_time+" ~ "+o.end_time);
		}
		tv_remark.setText(o.coupon_remark);
		tv_unit.setText("￥");

		// Statuses "1", "2" and "3" each pick their own badge. Any other value, including null,
		// falls through to the transparent resource, so no badge shows.
		if (TextUtils.equals(o.coupon_status, "1")) {
			drawable = ViewHelp.getDrawableBounds(getContext(),
					R.drawable.ic_coupon_tick);
		} else if (TextUtils.equals(o.coupon_status, "2")) {
			drawable = ViewHelp.getDrawableBounds(getContext(),
					R.drawable.ic_coupon_tick_ysy);
		} else if (TextUtils.equals(o.coupon_status, "3")) {
			drawable = ViewHelp.getDrawableBounds(getContext(),
					R.drawable.ic_coupon_tick_ygq);
		} else  {
			drawable = ViewHelp.getDrawableBounds(getContext(),
					R.color.transparen);
		}

		// setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
		// size before it is attached on the right side.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		tv_coupon_tick.setCompoundDrawables(null, null, drawable, null);
		tv_coupon_tick.setVisibility(View.VISIBLE);
		
		return null;
	}

}
