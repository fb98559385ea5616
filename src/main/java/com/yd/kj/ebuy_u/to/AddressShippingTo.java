/*
 * Shipping address record from server JSON, Serializable, with helpers that pick the first usable
 * address and build gender and full-address text.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddressShippingTo implements Serializable {
	 
	@SerializedName("addr_id")
	public String addr_id;

	@SerializedName("user_id")
	public String user_id;

	@SerializedName("region_id")
	public String region_id;

	@SerializedName("region_name")
	@Deprecated
	public String region_name;// 联系地址

	@SerializedName("address")
	public String address;// 联系地址

	@SerializedName("number")
	public String number;// 门牌号

	@SerializedName("consignee")
	public String consignee;// 收货人

	@SerializedName("sex")
	public int sex;

	@SerializedName("phone_mob")
	public String phone_mob;

	@SerializedName("zipcode")
	public String zipcode;

	@SerializedName("locate_x")
	public Double locate_x;// 坐标 x

	@SerializedName("locate_y")
	public Double locate_y;// 坐标 y
	
	@SerializedName("can_used")
	public boolean isCanUsed;// 是否可用

	/**
	 * Returns the first non-null entry whose can_used flag is true. A null list, or one with no
	 * usable entry, gives null.
	 */
	public static AddressShippingTo getCanUserFirst(
			List<AddressShippingTo> address) {
		if(address!=null){
			for (AddressShippingTo item : address) {
				if (item!=null&&item.isCanUsed) {
					return item;
				} 
			}
		} 
		return null;
	}

	public String getGender() {
		// sex 0 gives "先生" (Mr.), and every other value gives "女士" (Ms.).
		return sex == 0 ? "先生" : "女士";
	}

	public boolean isMen() {
		return sex == 0;
	}

	public String getAddress() {
		// Joins region_name, address and number, dropping a null region or number; for example
		// "A区", "B路" and "3号" give "A区B路3号".
		return (region_name == null ? "" : region_name) + address + (number == null ? "" : number);
	}

	/**
	 * locate_y is read as longitude and locate_x as latitude.
	 */
	public Double getlongitude_y() {
		return locate_y;
	}

	public Double getlatitude_x() {
		return locate_x;
	}
}
