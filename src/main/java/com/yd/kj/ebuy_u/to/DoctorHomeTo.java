/*
 * Doctor home page payload: identity fields, an Info block with profile and statistics, recent
 * comments, and a Server block of service switches, prices and remaining free counts. Info's
 * yes/no flags arrive as strings and are read as true only for "1".
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;
import com.yd.kj.ebuy_u.entity.DoctorCommentSimpleEntity;

import java.util.List;

/** 医生首页数据参数 */
public class DoctorHomeTo {
	@SerializedName("uuid")
	public String doctorUuid;
	@SerializedName("avatar")
	public String avatar;// 头像url

	@SerializedName("id")
	public String doctorUserId;// userID

	@SerializedName("username")
	public String doctorUserName;// 用户昵称

	@SerializedName("info")
	public Info info;

	@SerializedName("comment")
	public List<DoctorCommentSimpleEntity> comment;

	public static class Info {
		@SerializedName("department")
		public String department;// 所属科室
		@SerializedName("job_title")
		public String jobTitle;// 医生职称
		@SerializedName("h_id")
		public String hospital_Id;
		@SerializedName("h_name")
		public String hospital_Name;
		@SerializedName("fans_num")
		public String fansNumber;// 粉丝
		@SerializedName("cons_num")
		public String cons_num;// 咨询数量
		@SerializedName("praise_rate")
		public String praiseRate;
		@SerializedName("expertise")
		public String expertise;// 擅长疾病
		@SerializedName("introduce")
		public String medicalProfile;// 个人介绍
		@SerializedName("profile")
		public String profile;// 简介
		@SerializedName("is_cert")
		public String isIdentification;// 是否认证
		@SerializedName("is_like")
		public String isLike;// 是否我的医生
		@SerializedName("province")
		public String province;// 省份
		@SerializedName("city")
		public String city;// 市区
		@SerializedName("education")
		public String education;// 学历

		/**
		 * Only the exact string "1" counts as true; null, "0" or any other value gives false.
		 */
		public boolean isIdentification() {
			return "1".equals(isIdentification);
		}

		public boolean isLike() {
			return "1".equals(isLike);
		}
	}

	private Server server;

	public static class Server {
		public String is_telcons;// 是否开启电话咨询:0无开启,1普通医生开启,2私人医生开启
		public String tel_price;// 电话咨询价格
		public String is_cons;// 是否开启普通在线问答:0不开启,1开启
		public String cons_price;// 普通在线问答价格
		public String is_plus;// 是否开启加号:0不开启,1开启
		public String plus_price;// 加号价格
		public String plus_num;// 加号数量
		public String buy_plusnum;
		public int h_buy_;//剩余免费加号数量
		public int h_buy_order;//剩余免费预约数量
		public int h_buy_tel;//剩余免费电话数量
		public int h_buy_cons;//剩余免费图文数量
		public String cheaps_price;
		public String is_cheaps;
		public int s_mobile;
		public int s_online;
		public int s_public;
		public String pri_price_m;
		public String pri_price_y;
		public String is_pridoctor;
		public int s_invited;
		public int leftInviteNumber;
	}
}
