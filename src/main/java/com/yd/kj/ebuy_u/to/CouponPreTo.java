/*
 * Coupon record from the server, Serializable, with status helpers and a compound id string. getId
 * joins either coupon_sn or coupon_id with "&couponType=" and the type, and getTypeForId and
 * getSnForId split such a string back apart.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.help.StringUtils;

import java.io.Serializable;

public class CouponPreTo implements Serializable {

	/**
	 * 电子券,优惠券参数
	 * */

	private static final long serialVersionUID = 1L;

	@SerializedName("coupon_id")
	private String coupon_id;
	@SerializedName("coupon_sn")
	private String coupon_sn;// 优惠券编号

	@SerializedName("store_name")
	public String store_name;// 标题
	@SerializedName("store_id")
	public String store_id;
	@SerializedName("coupon_value")
	public String coupon_value;// 金额
	@SerializedName("coupon_num_limit")
	public String coupon_num_limit;// 数量
	@SerializedName("coupon_remark")
	public String coupon_remark;// 说明

	/**
	 * Status values; coupon_status starts as an empty string, which matches none of them.
	 */
	public static final String COUPONS_STATUS_FETCH = "1";
	public static final String COUPONS_STATUS_USED = "2";
	public static final String COUPONS_STATUS_OVERTIME = "3";

	@SerializedName("sort")
	public String sort;
	public String coupon_status = "";

	/**
	 * For example, coupon_id "12" with coupon_type 1 gives "12&couponType=1"; passing true uses
	 * coupon_sn instead.
	 */
	public String getId(boolean isUserSn) {
		return (isUserSn ? coupon_sn : coupon_id) + "&couponType="
				+ coupon_type;
	}

	@SerializedName("coupon_type")
	public int coupon_type;// 优惠券类型	1表示满减

	public String getCouponName() {
		// For type 1, builds "满" + min_amount + "减" + coupon_value, for example "满100减10" (spend
		// 100, get 10 off). Every other type shows coupon_remark.
		return isTypePrice()?"满"+min_amount+"减"+coupon_value:coupon_remark;
	}

	@SerializedName("over")
	private boolean over;// 是否过期
	@SerializedName("pick")
	private boolean pick;// 是否已经领取:true 已经领取
	
	@SerializedName("min_amount")
	public String min_amount;// 最小订单费用
	@SerializedName("coupon_tag")
	public String coupon_tag;// 标签:通用,儿童专用
	@SerializedName("chronic")
	public boolean chronic;// 慢病可用:false
	
	@SerializedName("start_time")
	public String start_time;// 优惠券开始时间
	@SerializedName("end_time")
	public String end_time;// 优惠券到期时间
	
	@SerializedName("gife_img_url")
	public String gife_img_url;// 优惠券图片url
	
	public boolean isOver() {
		return over;
	}

	public boolean isPick() {
		return pick;
	}
	
	public boolean isCanUse(){
		// A coupon is usable only when it has been picked and has not expired.
		return !isOver()&&isPick();
	}

	public boolean isTypePrice() {
		return 1 == coupon_type;
	}

	/**
	 * "12&couponType=1" gives 1. A null id, a string without the separator, or a non-numeric tail
	 * gives -1, because the exception is caught or StringUtils.toInt falls back to -1.
	 */
	public static int getTypeForId(String couponId) {
		int type = -1;
		try {
			type = StringUtils.toInt(couponId.split("&couponType=")[1], -1);
		} catch (Exception e) {
		}
		return type;
	}

	/**
	 * Returns the text before the first separator. A string without the separator is returned
	 * whole, and a null id gives null.
	 */
	public static String getSnForId(String couponId) {
		String sn = null;
		try {
			sn = couponId.split("&couponType=")[0];
		} catch (Exception e) {
		}
		return sn;
	}
}
