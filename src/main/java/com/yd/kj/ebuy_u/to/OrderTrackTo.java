/*
 * Gson-mapped order-tracking response carrying three positions: the delivery person (with name,
 * phone and update time), the store and the user. Store and user locations use separate classes
 * with identical location_x/location_y floats. Any of the three objects missing from the response
 * leaves its field null.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;

public class OrderTrackTo {

    public static class DmInfo {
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

    /**
     * Store position; location_x and location_y default to 0 when absent.
     */
    public static class StoreLocation {
        @SerializedName(value = "location_x")
        public float location_x;
        @SerializedName(value = "location_y")
        public float location_y;
    }

    public static class UserLocation {
        @SerializedName(value = "location_x")
        public float location_x;
        @SerializedName(value = "location_y")
        public float location_y;
    }

    @SerializedName(value = "dm_info")
    public DmInfo dm_info;
    @SerializedName(value = "store_location")
    public StoreLocation store_location;
    @SerializedName(value = "user_location")
    public UserLocation user_location;

}
