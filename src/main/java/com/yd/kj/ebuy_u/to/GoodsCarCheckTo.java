/*
 * Cart validation result from the server: amounts as strings, delivery time options, payment
 * methods, addresses, goods, seller details, delivery support and coupon eligibility. The nested
 * Goods, Payment and ArriveTime classes describe the array elements.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 购物车验证成功数据
 * */
public class GoodsCarCheckTo {
	@SerializedName("pack_payed")
	public String pack_payed;// 打包费
	@SerializedName("arrive_time")
	public ArriveTime[] arrive_time;// 送达时间
	@SerializedName("goods_amount")
	public String goods_amount;// 商品总金额 '商品总金额，不减优惠券',
	@SerializedName("order_amount")
	public String order_amount;// 订单总价，减掉了优惠金额
	@SerializedName("discount")
	public String discount;// 优惠的金额。满减或者优惠券
	@SerializedName("bill")
	public String bill;// 特殊发票
	@SerializedName("payments")
	public Payment[] payments;// 支付方式
	/**
	 * Same address type as the address book, so AddressShippingTo.getCanUserFirst can choose a
	 * default from this list.
	 */
	@SerializedName("address")
	public List<AddressShippingTo> address;// 地址列表
	@SerializedName("goods")
	public Goods[] goods;// 商品列表
	@SerializedName("seller_id")
	public String seller_id;// 卖家ID
	@SerializedName("seller_name")
	public String seller_name;// 卖家名称
	@SerializedName("is_post")
	public boolean isPost;//是否支持配送

	/**
	 * locate_x is read as latitude and locate_y as longitude, held here as strings rather than the
	 * Double used in AddressShippingTo.
	 */
	@SerializedName("locate_x")
	public String latitude_x;// 坐标 x
	@SerializedName("locate_y")
	public String longitude_y;// 坐标y

	/**
	 * Private, with a setter, so the client can change it after parsing.
	 */
	@SerializedName("use_coupon")
    private boolean isCanUseCoupon;//是否可用优惠券

	
	public boolean isCanUseCoupon() {
		return isCanUseCoupon;
	}
	
	public void setIsCanUseCoupon(boolean is){
		this.isCanUseCoupon=is;
	}
	
	public static class Goods {//商品信息
		@SerializedName("goods_id")
		public String goods_id;// id
		@SerializedName("goods_name")
		public String goods_name;// 名字
		@SerializedName("spec_id")
		public String spec_id;
		@SerializedName("price")
		public float price;// 价格
		@SerializedName("specification")
		public String specification;// 所选规格
		@SerializedName("quantity")
		public int quantity;// 数量

	}

	public static class Payment {//支付方式
		@SerializedName("payment_id")
		public String payment_id;// id
		@SerializedName("store_id")
		public String store_id;// 商户id
		@SerializedName("payment_name")
		public String payment_name;// 支付宝,微信
		@SerializedName("payment_code")
		public String payment_code;// 支付code
		@SerializedName("payment_desc")
		public String payment_desc;// 描述
		@SerializedName("is_online")
		public String is_online;
		@SerializedName("selected")
		public boolean selected;// 是否选中

		/**
		 * True only when payment_code is exactly "1".
		 */
		public boolean isPost() {
			return "1".equals(payment_code);
		}
	}

	public static class ArriveTime {
		@SerializedName("title")
		public String title;// 标题
		@SerializedName("time")
		public String time;
	}
}
