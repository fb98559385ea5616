/*
 * Home page payload: banners, topic categories, stores, and two lists of filter options. The
 * static init helpers insert a default option at the front of the server-supplied filter lists,
 * changing them in place.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.o.ValueKey;
import com.yd.kj.ebuy_u.entity.BannerEntity;

import java.util.List;

/**
 * 首页
 * */
public class HomeTo {
    
    @SerializedName("gaode_page")
    public int gaode_page;

	@SerializedName("banner")
	public BannerEntity[] banner; // 首页banner

	@SerializedName("image_url")
	public String image_url;

	@SerializedName("topics")
	public List<CategoryTop> topics; // 分类专题

	@SerializedName("discount_params")
	public List<SortParam> discount_params;

	@SerializedName("sort_params")
	public List<SortParam> sort_params;

	/**
	 * Inserts at index 0 a SortParam with an empty key and the name "智能排序" (smart sort), then
	 * returns the same list. Null stays null, and calling it twice adds the entry twice; the list
	 * must be mutable, which Gson's default ArrayList is.
	 */
	public static List<SortParam> initSort_params(List<SortParam> sort_params) {
		if (sort_params != null) {
			sort_params.add(0, new SortParam("", "智能排序"));
		}
		return sort_params;
	}

	public static List<SortParam> initDiscount_params(
			List<SortParam> discount_params) {
		if (discount_params != null) {
			// Same as initSort_params, but the inserted entry is named "全部" (all).
			discount_params.add(0, new SortParam("", "全部"));
		}
		return discount_params;
	}

	/**
	 * ValueKey view of a filter option: getID returns key and getName returns name.
	 */
	public static class SortParam implements ValueKey {
		@SerializedName("name")
		public String name;
		@SerializedName("key")
		public String key;

		public SortParam() {
		}

		/**
		 * The order of the arguments is key then name, the reverse of the field order.
		 */
		public SortParam(String key, String name) {
			this.key = key;
			this.name = name;
		}

		@Override
		public Object getID() {
			return key;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	@SerializedName("stores")
	public List<Store> stores; // 店铺列表

	public static class Store {
		@SerializedName("store_id")
		public String store_id;
		@SerializedName("store_name")
		public String store_name;
		@SerializedName("avatar")
		public String avatar;
		@SerializedName("saled_num")
		public String saled_num; // 月售
		@SerializedName("mix_payed")
		public float mix_payed;
		@SerializedName("pack_payed")
		public float pack_payed;
		/**
		 * Private, readable only through isPostable.
		 */
		@SerializedName("is_cash_payment")
		private boolean isPost;//是否配送:1是,0不是
		@SerializedName("location_x")
		public String latitude_x;
		@SerializedName("location_y")
		public String longitude_y;

		@SerializedName("distance")
		public String distanceTips;
		// 好评
		@SerializedName("praise_rate")
		public int praise_rate;
		
		// 0:审核中;1:营业中;2:拒绝加入 ;3:休息中
		// （新增、修改选项都不使用0这个，如果是0可以忽略这个状态显示营业中）;4:停业（平台禁止在客户端上显示）',
		@SerializedName("state")
		public int state;
		
		@SerializedName("tel")
		public String tel;//电话 
		@SerializedName("tel_doctor")
		public String tel_doctor;//电话医生
		@SerializedName("address")
		public String address;
		
		@SerializedName("has_bill")
		public boolean has_bill;
		@SerializedName("use_coupon")
		public boolean has_coupon;
		@SerializedName("has_medicare")
		public boolean has_medicare;

		/**
		 * Both conditions must hold. With isPost true, state 1 gives true, state 3 gives false,
		 * and state 4 gives true, because isLeague excludes only 3.
		 */
		public boolean isPostable() {
			return isPost&&isLeague();
		}

		public boolean isLeague() {
			return state != 3;
		}

		/**
		 * Only state 1 counts as open.
		 */
		public boolean isOpen() {
			return state == 1;
		}

	}

	public static class CategoryTop {
		@SerializedName("name")
		public String name;
		@SerializedName("type")
		public int type; // 1商品 2url
		@SerializedName("pic")
		public String pic;
		@SerializedName("topic_id")
		public String topic_id;
	}
}
