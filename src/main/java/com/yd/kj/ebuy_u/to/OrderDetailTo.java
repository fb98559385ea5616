/*
 * Gson-mapped order detail response: order header fields, the ordered goods, a status-change log,
 * the delivery person and a coupon. Money and quantity values stay as the strings received. Helper
 * methods derive booleans from integer codes: isPost from payment_code and isExpress (also reached
 * through isKuaiDiPosting) from express_id. getStatus returns the last status code, not the log
 * list.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailTo {

    /** 订单状态变更列表 */
    public static class Status {
        /*日志ID*/
        @SerializedName(value = "logid")
        public int logid;
        /*日志大标题*/
        @SerializedName(value = "title")
        public String title;
        /*日志小标题 可为空*/
        @SerializedName(value = "sub_title")
        public String sub_title;
        /*操作时间*/
        @SerializedName(value = "date")
        public String date;/*2013-9-28*/
        /**
         * Time part of the log entry, stored separately from date as the raw string received.
         */
        @SerializedName(value = "time")
        public String time;
        /*状态更新,参考后台具体状态定义*/
        @SerializedName(value = "status")
        public int status;
    }

    /** 订单 商品 */
    public static class Goods {
        @SerializedName(value = "goods_id")
        public String goods_id;
        @SerializedName(value = "goods_name")
        public String goods_name;
        @SerializedName(value = "price")
        public String price;
        @SerializedName(value = "quantity")
        public String quantity;
        @SerializedName(value = "specification")
        public String specification;
        /**
         * Line total as received, a string like price and quantity.
         */
        @SerializedName(value = "totail")
        public String totail;
        @SerializedName(value = "avatar")
        public String avatar;
    }

    /**
     * Same fields as OrderTrackTo.DmInfo but a separate type, so each response binds to its own
     * class.
     */
    public static class Dminfo {
        /*配送员纬度*/
        @SerializedName(value = "dm_lat")
        public float dm_lat;
        /*配送员经度*/
        @SerializedName(value = "dm_lng")
        public float dm_lng;
        /*电话*/
        @SerializedName(value = "dm_mobile")
        public String dm_mobile;
        /*姓名*/
        @SerializedName(value = "dm_name")
        public String dm_name;
        /*时间*/
        @SerializedName(value = "update_time")
        public int update_time;
    }

    /** 订单地址 */
    @SerializedName(value = "address")
    public String address;
    /** 订单下单时间 */
    @SerializedName(value = "add_time")
    public String add_time;
    /**
     * Recipient name for this order.
     */
    @SerializedName(value = "consignee")
    public String consignee;
    /** 客户电话 */
    @SerializedName(value = "contact_telphone")
    public String contact_telphone;
    /** 折扣 */
    @SerializedName(value = "discount")
    public String discount;
    /** 商品总额 */
    @SerializedName(value = "goods_amount")
    public String goods_amount;
    /** 订单总共金额 */
    @SerializedName(value = "order_amount")
    public String order_amount;
    /** 订单号 */
    @SerializedName(value = "order_sn")
    public String order_sn;
    /** 运费 */
    @SerializedName(value = "shipping_fee")
    public String shipping_fee;
    /**
     * Store fields describe the seller of this order.
     */
    @SerializedName(value = "store_id")
    public String store_id;
    @SerializedName(value = "store_name")
    public String store_name;
    @SerializedName(value = "store_address")
    public String store_address;
    @SerializedName(value = "tel")
    public String tel;

    /** 支付类型(1:现金支付, 2:在线支付)*/
    @SerializedName(value = "payment_code")
    public int payment_code;
    /** 支付类型*/
    @SerializedName(value = "payment_name")
    public String payment_name;
    /** 配送类型 */
    @SerializedName(value = "express_id")
    public int express_id;

    /** 状态代码 */
    @SerializedName(value = "order_last_status")
    public int statusCode;
    /** 订单商品 */
    @SerializedName(value = "goods")
    public List<Goods> goods;
    /** 订单备注 */
    @SerializedName(value = "postscript")
    public String postscript;

    @SerializedName(value = "coupon")
    public CouponPreTo coupon;

    /**
     * The JSON key "status" fills this log list, while the current code comes from
     * "order_last_status" into statusCode.
     */
    @SerializedName(value = "status")
    public List<Status> status;//订单状态变更日志列表
    @SerializedName(value = "dm_info")
    public Dminfo dm_info;  /*配送员对象*/
    @SerializedName(value = "image_url")
    public String image_url;    /*商品图片图片的主机名*/
    @SerializedName(value = "had_comment")
    public boolean had_comment;
    @SerializedName(value = "phone_mob")
    public String phone_mob;

    /**
     * Public no-arg constructor for Gson; every field keeps its Java default (null, 0, false) when
     * its key is absent.
     */
    public OrderDetailTo() {
    }

    /**
     * Any payment_code other than 2 counts as true: 1 (cash) gives true, 2 (online) gives false,
     * and 0 from a missing key also gives true.
     */
    public boolean isPost() {
        return payment_code != 2;
    }

    public int getStatus() {
        return statusCode;
    }

    /**
     * Delegates to isExpress, so both always agree.
     */
    public boolean isKuaiDiPosting() {
        return isExpress();
    }

    /**
     * Only express_id 1 or 2 gives true; for example 0 or 3 gives false.
     */
    public boolean isExpress() {
        return express_id == 1 || express_id == 2;
    }
}
