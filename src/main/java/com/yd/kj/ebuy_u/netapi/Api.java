/*
 * Static wrappers for the server's endpoints: each public method pairs fixed parameter names with
 * its arguments and goes through get, post or up. All three return an empty Result without any
 * network call when the StopAble says to stop, and otherwise send an Authorization header built
 * from the cached user token. Pairs are flattened by params, so a null value gives an empty list
 * for its name, a boolean becomes 1 or 0 and an array repeats the name.
 */
package com.yd.kj.ebuy_u.netapi;

import android.content.Context;

import com.google.gson.Gson;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.netapi.HttpRequest;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.squareup.okhttp.HttpUrl;
import com.yd.kj.ebuy_u.po.ImgTagPo;
import com.yd.kj.ebuy_u.ui.order.GoodsCarCheckActivity;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 服务器接口；服务器地址取自系统属性 ebuy.server */
public class Api {
	/**
	 * Each path is appended to server(); the remaining endpoint constants are grouped by area
	 * further down.
	 */
	private static final String LOGIN = "/api/login", LOGIN_GUEST = "/api/login_guest", UP_ERROR = "/api/up_error",
			UP_RESOLVE_FAIL = "/api/up_resolve_fail";
	private static Context app;

	public static void init(Context c) {
		app = c;
	}

	public static Result login(Context c, String name, String pass, StopAble sa) {
		// The login name is sent under the field phone.
		return post(c, LOGIN, sa, "phone", name, "password", pass);
	}

	public static Result loginGuest(Context c, StopAble sa) {
		// Sends no parameters, only the headers, whose Authorization value is null when no token
		// is cached.
		return post(c, LOGIN_GUEST, sa);
	}

	public static Result upError(Context c, String app_name, String app_version, String error) {
		// null StopAble, so an error report is never skipped.
		return post(c, UP_ERROR, null, "app_name", app_name, "app_version", app_version, "error", error);
	}

	public static Result upDataResolveFail(Context c, String apiInfo, String error) {
		// Also sent with a null StopAble, so it always reaches the network.
		return post(c, UP_RESOLVE_FAIL, null, "api_info", apiInfo, "error", error);
	}

	public static String getImageUrlByBig(Context c, String imageUrl) {
		// Returns the URL unchanged; the context is not consulted.
		return imageUrl;
	}

	public static String getArticleUrlForId(String articleId) {
		// Built on the same base as the API calls; id 42 gives a URL ending in /page/article/42.
		return server() + "/page/article/" + articleId;
	}

	public static String getAbout() {
		return server() + "/page/about";
	}

	public static String getProtocol() {
		return server() + "/page/protocol";
	}

	/** 聊天 WebSocket：同一主机、端口加一的 /chat（授权码由 ChatClient 放在请求头） */
	public static String getChatWebsocketUri() {
		HttpUrl u = HttpUrl.parse(server());
		// Example: a base on port 18080 gives port 18081 and path /chat. With no explicit port
		// HttpUrl reports the scheme default, so an http base gives 81. The scheme is always ws.
		return "ws://" + u.host() + ":" + (u.port() + 1) + "/chat";
	}

	private static String server() {
		// Read on every call, so changing the property redirects later requests.
		return System.getProperty("ebuy.server", "http://127.0.0.1:18080");
	}

	private static String token(Context c) {
		return UserInfoCacheL.getInstance(c).getAuthorization(c);
	}

	private static Map<String, String> headers(Context c) {
		String t = token(c);
		Map<String, String> h = new HashMap<String, String>();
		// A null or zero-length token is stored as a null value.
		h.put("Authorization", t == null || t.length() == 0 ? null : t);
		return h;
	}

	/** 键值交替；null 不发送，boolean 发 1/0，数组按同名多值发送 */
	private static Map<String, List<String>> params(Object[] kv) {
		// LinkedHashMap keeps names in argument order.
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		// kv alternates names and values, so its length must be even; an odd length throws at kv[i
		// + 1].
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			List<String> l = new ArrayList<String>();
			// Example: ("ids", {"a","b"}, "on", true, "x", null) gives ids=[a, b], on=[1], x=[].
			if (v instanceof Boolean)
				l.add((Boolean) v ? "1" : "0");
			else if (v != null && v.getClass().isArray())
				for (int j = 0; j < Array.getLength(v); j++)
					l.add(String.valueOf(Array.get(v, j)));
			else if (v != null)
				l.add(String.valueOf(v));
			// A repeated name replaces the earlier entry, since put overwrites.
			m.put((String) kv[i], l);
		}
		return m;
	}

	private static boolean stopped(StopAble sa) {
		// A null StopAble never stops a request.
		return sa != null && !sa.getIsContinue();
	}

	private static Result post(Context c, String path, StopAble sa, Object... kv) {
		// Checked once before sending; stopping later does not abort a request already under way.
		if (stopped(sa))
			return new Result();
		// Form fields come straight from params, in argument order.
		return HttpRequest.postForm(server() + path, headers(c), params(kv));
	}

	private static final String REG = "/api/reg", SMS_REG = "/api/sms_reg", SMS_PUT = "/api/sms_put",
			PASS_ALTER = "/api/pass_alter", POST_XGTOKEN = "/api/post_xgtoken";
	private static final String HOME = "/api/home", FAVORITES = "/api/favorites", FAVORITE_SHOPS = "/api/favorite_shops",
			FAVORITE_SHOPS_CANCLE = "/api/favorite_shops_cancle", STORE_INFO = "/api/store_info",
			GCATEGORY = "/api/gcategory", COMMENTS = "/api/comments", STORE_APPLY_SERVICE = "/api/store_apply_service",
			APPLY_STORE = "/api/apply_store";
	private static final String STORE_GOODS = "/api/store_goods", STORE_TOPIC_GOODS = "/api/store_topic_goods",
			TOPIC_GOODS_HOME = "/api/topic_goods_home", SEARCH_GOODS_ALL = "/api/search_goods_all",
			SEARCH_GOOD = "/api/search_good", GOODS_DETAIL = "/api/goods_detail", CARTS = "/api/carts",
			PLACE_ORDER = "/api/place_order";
	private static final String ORDERS = "/api/orders", ORDER_INFO = "/api/order_info", ORDER_TRACK = "/api/order_track",
			CANCLE_ORDER = "/api/cancle_order", ORDER_RECEIVE = "/api/order_receive", ORDER_DELETE = "/api/order_delete",
			ORDER_COMMENT = "/api/order_comment", ORDER_COMPLAINT = "/api/order_complaint";
	private static final String MY_COUPONS = "/api/my_coupons", COUPON_DETAIL = "/api/coupon_detail",
			PICK_COUPON = "/api/pick_coupon", SHARE_COUPON = "/api/share_coupon", ACTITY = "/api/actity";
	private static final String MY_ADDRESS = "/api/my_address", ADD_ADDRESS = "/api/add_address",
			EDIT_ADDRESS = "/api/edit_address", DELETE_ADDRESS = "/api/delete_address", CITYS = "/api/citys";
	private static final String CONSULTING = "/api/consulting", ADD_CONSULT_QUICK = "/api/add_consult_quick",
			MY_CONSULT = "/api/my_consult", CONSULT_MSGS = "/api/consult_msgs", SEND_TEXT = "/api/send_text",
			RECORD_TAG = "/api/record_tag", DOCTOR_INFO = "/api/doctor_info", DOCTOR_DETAIL = "/api/doctor_detail",
			DOCTOR_COMMENTS = "/api/doctor_comments", DOCTOR_TEAM = "/api/doctor_team",
			DOCTOR_COMMENT_UP = "/api/doctor_comment_up";
	private static final String CANCER_INFOS = "/api/cancer_infos", CANCER_INFO_DETAIL = "/api/cancer_info_detail",
			CANCER_INFO_LIKE = "/api/cancer_info_like", HELPS = "/api/helps", HELP_DETAIL = "/api/help_detail",
			FEEDBACK = "/api/feedback", UPDATE = "/api/update";
	private static final String UP_IMAGE_FREE_CONSULT = "/api/up_image_free_consult",
			UP_IMAGE_CHAT = "/api/up_image_chat", UP_VOICE_CHAT = "/api/up_voice_chat";

	// 账号
	public static Result Reg(Context c, String name, String pass, String mobile_valicode, StopAble sa) {
		// The account name goes under phone and the SMS code under code.
		return post(c, REG, sa, "phone", name, "password", pass, "code", mobile_valicode);
	}

	public static Result sendSmsAuthReg(Context c, String phone, StopAble sa) {
		// The two SMS requests differ only in path; both send the number as phone.
		return post(c, SMS_REG, sa, "phone", phone);
	}

	public static Result sendSmsAuthPut(Context c, String phone, StopAble sa) {
		return post(c, SMS_PUT, sa, "phone", phone);
	}

	public static Result PassAlter(Context c, String telephone, String password, String mobile_valicode, StopAble sa) {
		// Uses the same phone, password and code fields as registration.
		return post(c, PASS_ALTER, sa, "phone", telephone, "password", password, "code", mobile_valicode);
	}

	public static Result post_xgtoken(Context c, String clientid, StopAble sa) {
		// Sends the push client ID under clientid.
		return post(c, POST_XGTOKEN, sa, "clientid", clientid);
	}

	// 首页与药店
	public static Result home(Context c, String x, String y, boolean isHome, String discount, String sort,
			String keyword, String topicId, String page_no, StopAble sa) {
		// isHome becomes is_home 1 or 0; a null filter such as keyword is left out, because get
		// adds nothing for an empty list.
		return get(c, HOME, sa, "x", x, "y", y, "is_home", isHome, "discount", discount, "sort", sort, "keyword",
				keyword, "topic_id", topicId, "page_no", page_no);
	}

	public static Result get_favorites(Context c, String x, String y, String page_no, StopAble sa) {
		// Coordinates and page number go out as given strings.
		return get(c, FAVORITES, sa, "x", x, "y", y, "page_no", page_no);
	}

	public static Result favorite_shops(Context c, String store_id, String source_type, StopAble sa) {
		// Adding and cancelling a favorite are both posts keyed by store_id; only adding sends
		// source_type.
		return post(c, FAVORITE_SHOPS, sa, "store_id", store_id, "source_type", source_type);
	}

	public static Result favorite_shops_cancle(Context c, String store_id, StopAble sa) {
		return post(c, FAVORITE_SHOPS_CANCLE, sa, "store_id", store_id);
	}

	public static Result get_store_info(Context c, String store_id, StopAble sa) {
		// Store details, categories and comments are GETs keyed by store_id.
		return get(c, STORE_INFO, sa, "store_id", store_id);
	}

	public static Result get_gcategory(Context c, String store_id, StopAble sa) {
		return get(c, GCATEGORY, sa, "store_id", store_id);
	}

	public static Result get_comments(Context c, String store_id, String page_no, StopAble sa) {
		return get(c, COMMENTS, sa, "store_id", store_id, "page_no", page_no);
	}

	public static Result get_store_apply_service(Context c, StopAble sa) {
		// GET with no parameters, only the headers.
		return get(c, STORE_APPLY_SERVICE, sa);
	}

	public static Result apply_store(Context c, String store_name, String address, String gd_location_x,
			String gd_location_y, String tel_store, String tel_doctor, String open_time, String close_time,
			String[] service, String real_name, String contact_tel, String[] images, StopAble sa,
			ProgressUpAble<ProgressData<String>> pua) {
		// images is the file list for up, so its parts are named images for one path and images0,
		// images1 and onward for more. service is an array and repeats as several service fields;
		// gd_location_x and gd_location_y go out as location_x and location_y.
		return up(c, APPLY_STORE, sa, pua, "images", images, "store_name", store_name, "address", address,
				"location_x", gd_location_x, "location_y", gd_location_y, "tel_store", tel_store, "tel_doctor",
				tel_doctor, "open_time", open_time, "close_time", close_time, "service", service, "real_name",
				real_name, "contact_tel", contact_tel);
	}

	// 商品与结算
	public static Result get_store_goods(Context c, String store_id, String parent_id, String cate_id,
			boolean need_cate, String page_no, StopAble sa) {
		// need_cate is a boolean, so it goes out as 1 or 0.
		return get(c, STORE_GOODS, sa, "store_id", store_id, "parent_id", parent_id, "cate_id", cate_id, "need_cate",
				need_cate, "page_no", page_no);
	}

	public static Result get_store_topic_goods(Context c, String store_id, String cate_id, String topic_id,
			boolean need_cate, String page_no, StopAble sa) {
		// Same as get_store_goods with topic_id in place of parent_id.
		return get(c, STORE_TOPIC_GOODS, sa, "store_id", store_id, "cate_id", cate_id, "topic_id", topic_id,
				"need_cate", need_cate, "page_no", page_no);
	}

	public static Result getTopicGoodsHome(Context c, String topic_id, String discount, String sort, String x,
			String y, String page_no, StopAble sa) {
		// Home topic listing by topic with discount, sort and coordinates; null filters are left
		// out of the query.
		return get(c, TOPIC_GOODS_HOME, sa, "topic_id", topic_id, "discount", discount, "sort", sort, "x", x, "y", y,
				"page_no", page_no);
	}

	public static Result searchGoodAll(Context c, String keyword, String x, String y, String goodsCode, StopAble sa) {
		// goodsCode goes out as goods_code.
		return get(c, SEARCH_GOODS_ALL, sa, "keyword", keyword, "x", x, "y", y, "goods_code", goodsCode);
	}

	public static Result search_good(Context c, String store_id, String keyword, StopAble sa) {
		// Searches within one store by store_id and keyword.
		return get(c, SEARCH_GOOD, sa, "store_id", store_id, "keyword", keyword);
	}

	public static Result get_goodsDetail(Context c, String goods_id, StopAble sa) {
		return get(c, GOODS_DETAIL, sa, "goods_id", goods_id);
	}

	public static Result carts(Context c, GoodsCarCheckActivity.GoodsCarCheckParam p, String payment_id,
			String coupon_id, String payment_code, StopAble sa) {
		// Each field of p goes through params, so arrays among them repeat their name and booleans
		// become 1 or 0.
		return post(c, CARTS, sa, "store_id", p.store_id, "goods_ids", p.goods_ids, "goods_quantity",
				p.goods_quantity, "goods_price", p.goods_price, "mix_payed", p.mix_payed, "payment_id", payment_id,
				"coupon_id", coupon_id, "payment_code", payment_code);
	}

	public static Result place_order(Context c, String store_id, String address_id, String expected_time,
			String postscript, String coupon_id, String payment_id, String goods_amount, String discount_amount,
			String pack_payed, String order_amount, GoodsCarCheckActivity.GoodsCarCheckParam p, StopAble sa) {
		// Sends the order amounts, then the same goods fields as carts.
		return post(c, PLACE_ORDER, sa, "store_id", store_id, "address_id", address_id, "expected_time",
				expected_time, "postscript", postscript, "coupon_id", coupon_id, "payment_id", payment_id,
				"goods_amount", goods_amount, "discount_amount", discount_amount, "pack_payed", pack_payed,
				"order_amount", order_amount, "goods_ids", p.goods_ids, "goods_quantity", p.goods_quantity,
				"goods_price", p.goods_price, "mix_payed", p.mix_payed);
	}

	// 订单
	public static Result orders(Context c, String page_no, StopAble sa) {
		// Paged order list; a null page_no is left out.
		return get(c, ORDERS, sa, "page_no", page_no);
	}

	public static Result get_order_info(Context c, String order_sn, StopAble sa) {
		// Order details and tracking are GETs keyed by order_sn; tracking also sends store_id.
		return get(c, ORDER_INFO, sa, "order_sn", order_sn);
	}

	public static Result get_order_track(Context c, String order_sn, String store_id, StopAble sa) {
		return get(c, ORDER_TRACK, sa, "order_sn", order_sn, "store_id", store_id);
	}

	public static Result cancle_order(Context c, String order_sn, StopAble sa) {
		// Cancel, receive and delete are posts that carry only order_sn.
		return post(c, CANCLE_ORDER, sa, "order_sn", order_sn);
	}

	public static Result order_receive(Context c, String order_sn, StopAble sa) {
		return post(c, ORDER_RECEIVE, sa, "order_sn", order_sn);
	}

	public static Result order_delete(Context c, String order_sn, StopAble sa) {
		return post(c, ORDER_DELETE, sa, "order_sn", order_sn);
	}

	public static Result order_comment(Context c, String order_sn, String speed_scores, String attitude_scores,
			String content, StopAble sa) {
		// The scores are passed through as strings.
		return post(c, ORDER_COMMENT, sa, "order_sn", order_sn, "speed_scores", speed_scores, "attitude_scores",
				attitude_scores, "content", content);
	}

	public static Result OrderComplaint(Context c, String order_sn, String content, StopAble sa) {
		// Complaint posts order_sn with free text.
		return post(c, ORDER_COMPLAINT, sa, "order_sn", order_sn, "content", content);
	}

	// 优惠券
	public static Result get_my_coupons(Context c, String coupon_status, String storeId, String priceLimit,
			String[] goodsIds, String page_no, StopAble sa) {
		// goodsIds is an array, so each id becomes its own goods_ids field.
		return get(c, MY_COUPONS, sa, "coupon_status", coupon_status, "store_id", storeId, "price_limit", priceLimit,
				"goods_ids", goodsIds, "page_no", page_no);
	}

	public static Result getCouponDetail(Context c, String coupon_sn, String coupon_type, StopAble sa) {
		// coupon_sn is sent under the name coupon_id.
		return get(c, COUPON_DETAIL, sa, "coupon_id", coupon_sn, "coupon_type", coupon_type);
	}

	public static Result pick_coupon(Context c, String coupon_id, boolean isPrice, StopAble sa) {
		// isPrice becomes is_price 1 or 0.
		return post(c, PICK_COUPON, sa, "coupon_id", coupon_id, "is_price", isPrice);
	}

	public static Result share_coupon(Context c, String couponId, StopAble sa) {
		// Sharing is a GET, unlike picking.
		return get(c, SHARE_COUPON, sa, "coupon_id", couponId);
	}

	public static Result get_actity(Context c, String id, StopAble sa) {
		// Single id parameter, sent as id.
		return get(c, ACTITY, sa, "id", id);
	}

	// 收货地址
	public static Result my_address(Context c, String longitude_y, String latitude_x, StopAble sa) {
		// Arguments come longitude first, but latitude goes out as x and longitude as y.
		return get(c, MY_ADDRESS, sa, "x", latitude_x, "y", longitude_y);
	}

	public static Result add_address(Context c, String consignee, boolean isMan, String address, String number,
			String phone_mob, String locate_x, String locate_y, StopAble sa) {
		// sex is 0 for a man and 1 otherwise.
		return post(c, ADD_ADDRESS, sa, "consignee", consignee, "sex", isMan ? "0" : "1", "address", address,
				"number", number, "phone_mob", phone_mob, "locate_x", locate_x, "locate_y", locate_y);
	}

	public static Result edit_address(Context c, String consignee, boolean isMan, String addressID, String address,
			String number, String phone_mob, String locate_x, String locate_y, StopAble sa) {
		// Same fields as add_address with addr_id first.
		return post(c, EDIT_ADDRESS, sa, "addr_id", addressID, "consignee", consignee, "sex", isMan ? "0" : "1",
				"address", address, "number", number, "phone_mob", phone_mob, "locate_x", locate_x, "locate_y",
				locate_y);
	}

	public static Result delete_address(Context c, String addr_id, StopAble sa) {
		// Delete is a post carrying only addr_id.
		return post(c, DELETE_ADDRESS, sa, "addr_id", addr_id);
	}

	public static Result Addressdelete(Context c, String addr_id, StopAble sa) {
		// Forwards to delete_address with the same arguments.
		return delete_address(c, addr_id, sa);
	}

	public static Result getCitys(Context c, StopAble sa) {
		// City list GET with no parameters.
		return get(c, CITYS, sa);
	}

	// 咨询与聊天
	public static Result getConsulting(Context c, StopAble sa) {
		// GET with no parameters, only the headers.
		return get(c, CONSULTING, sa);
	}

	public static Result addConsultQuick(Context c, ImgTagPo[] imageID, String description, String patientid,
			String doctor_id, StopAble sa) {
		// The images go as one JSON array string; null becomes an empty array, so the field is
		// never left out.
		return post(c, ADD_CONSULT_QUICK, sa, "images", new Gson().toJson(imageID == null ? new ImgTagPo[0] : imageID),
				"description", description, "patientid", patientid, "doctor_id", doctor_id);
	}

	public static Result get_my_consult(Context c, String page_no, String status, StopAble sa) {
		// page_no and status pass through unchanged.
		return get(c, MY_CONSULT, sa, "page_no", page_no, "status", status);
	}

	public static Result getConsultMsgs(Context c, String cons_id, String last_id, StopAble sa) {
		// A null last_id is left out of the query.
		return get(c, CONSULT_MSGS, sa, "cons_id", cons_id, "last_id", last_id);
	}

	public static Result sendText(Context c, String s_userid, String consulte_id, String content, StopAble sa) {
		// consulte_id is sent as cons_id.
		return post(c, SEND_TEXT, sa, "s_userid", s_userid, "cons_id", consulte_id, "content", content);
	}

	public static Result get_record_tag(Context c, StopAble sa) {
		// GET with no parameters.
		return get(c, RECORD_TAG, sa);
	}

	public static Result get_doctor_info(Context c, String s_userid, StopAble sa) {
		// s_userid passes through under the same name.
		return get(c, DOCTOR_INFO, sa, "s_userid", s_userid);
	}

	public static Result get_doctor_detail(Context c, String doctorId, StopAble sa) {
		// doctorId goes out as d_userid.
		return get(c, DOCTOR_DETAIL, sa, "d_userid", doctorId);
	}

	public static Result getDoctorAllComments(Context c, String doctor_id, String page_no, StopAble sa) {
		// doctor_id also goes out as d_userid.
		return get(c, DOCTOR_COMMENTS, sa, "d_userid", doctor_id, "page_no", page_no);
	}

	public static Result get_doctor_team(Context c, String pageindex, StopAble sa) {
		// pageindex goes out as page_no.
		return get(c, DOCTOR_TEAM, sa, "page_no", pageindex);
	}

	public static Result get_doctor_comment_up(Context c, String d_userid, String cons_id, String service_rate,
			String content, String anonymous, StopAble sa) {
		// anonymous is a string here, so it is sent as given rather than as 1 or 0.
		return post(c, DOCTOR_COMMENT_UP, sa, "d_userid", d_userid, "cons_id", cons_id, "service_rate", service_rate,
				"content", content, "anonymous", anonymous);
	}

	// 资讯
	public static Result CancerInfos(Context c, String keyword, String classId, String page_no, StopAble sa) {
		// classId goes out as class_id; null filters are left out.
		return get(c, CANCER_INFOS, sa, "keyword", keyword, "class_id", classId, "page_no", page_no);
	}

	public static Result CancerInfoDetail(Context c, String id, StopAble sa) {
		// Article detail keyed by id.
		return get(c, CANCER_INFO_DETAIL, sa, "id", id);
	}

	public static Result CancerInfoLike(Context c, String article_id, StopAble sa) {
		// Like is a post carrying article_id.
		return post(c, CANCER_INFO_LIKE, sa, "article_id", article_id);
	}

	// 帮助、反馈、更新
	public static Result Helps(Context c, StopAble sa) {
		// Help list with no parameters; detail below is keyed by id.
		return get(c, HELPS, sa);
	}

	public static Result helpDetai(Context c, String id, StopAble sa) {
		return get(c, HELP_DETAIL, sa, "id", id);
	}

	public static Result FeedBack(Context c, String phone, String content, StopAble sa) {
		// Feedback posts the contact phone and the text.
		return post(c, FEEDBACK, sa, "phone", phone, "content", content);
	}

	public static Result update(Context c, StopAble sa) {
		// GET with no parameters, only the headers.
		return get(c, UPDATE, sa);
	}

	// 上传
	public static Result UpImageFreeConsult(Context c, String images, String tag, StopAble sa,
			ProgressUpAble<ProgressData<String>> pua) {
		// The single path is wrapped in a one-element array, so the part is named file with no
		// index.
		return up(c, UP_IMAGE_FREE_CONSULT, sa, pua, "file", new String[] { images }, "tag_id", tag);
	}

	public static Result UpImageChatConsult(Context c, String images, String tag_id, String uuid, String to_uuid,
			String cons_id, StopAble sa, ProgressUpAble<ProgressData<String>> pua) {
		// Same single-file part as above, plus the chat fields.
		return up(c, UP_IMAGE_CHAT, sa, pua, "file", new String[] { images }, "tag_id", tag_id, "uuid", uuid,
				"to_uuid", to_uuid, "cons_id", cons_id);
	}

	public static Result UpVoiceChatConsult(Context c, String images, String length, String uuid, String to_uuid,
			String cons_id, StopAble sa, ProgressUpAble<ProgressData<String>> pua) {
		// length travels as a plain string field beside the file.
		return up(c, UP_VOICE_CHAT, sa, pua, "file", new String[] { images }, "length", length, "uuid", uuid,
				"to_uuid", to_uuid, "cons_id", cons_id);
	}

	// 私有帮助方法（与 post 并列）
	private static Result get(Context c, String path, StopAble sa, Object... kv) {
		if (stopped(sa))
			return new Result();
		// HttpUrl.parse returns null for an unparsable URL, so server() plus path must form a
		// valid http or https URL.
		HttpUrl.Builder b = HttpUrl.parse(server() + path).newBuilder();
		// Each value is added as its own query parameter, so arrays repeat the name and empty
		// lists add nothing; HttpUrl does the encoding.
		for (Map.Entry<String, List<String>> e : params(kv).entrySet())
			for (String v : e.getValue())
				b.addQueryParameter(e.getKey(), v);
		return HttpRequest.get(b.build().toString(), headers(c));
	}

	/** multipart 上传：一个文件时字段名为 key，多个时为 key0、key1… */
	private static Result up(Context c, String path, StopAble sa, ProgressUpAble<ProgressData<String>> pua, String key,
			String[] paths, Object... kv) {
		if (stopped(sa))
			return new Result();
		Map<String, File> files = new LinkedHashMap<String, File>();
		// Each path becomes a File with no check that it exists; paths must not be null.
		for (int i = 0; i < paths.length; i++)
			files.put(paths.length == 1 ? key : key + i, new File(paths[i]));
		// The other pairs go through params as in post, beside the file parts and pua.
		return HttpRequest.postMultipart(server() + path, headers(c), params(kv), files, pua);
	}
}
