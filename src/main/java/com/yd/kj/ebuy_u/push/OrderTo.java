/*
 * Order push payload parsed by Gson: notification title and body, plus the order number that
 * OrderHandle uses for the id and the tap intent.
 */
package com.yd.kj.ebuy_u.push;

import com.google.gson.annotations.SerializedName;

public class OrderTo {
	@SerializedName("title")
	public String title;
	@SerializedName("content")
	public String content;
	@SerializedName("order_sn")
	public String order_sn;
}
