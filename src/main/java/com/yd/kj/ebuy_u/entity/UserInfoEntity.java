/*
 * Holds user data mapped from JSON, where the JSON token lands in key and contact_telphone in
 * services_telphone; uuid() returns the uuid field.
 */
package com.yd.kj.ebuy_u.entity;

import com.google.gson.annotations.SerializedName;

public class UserInfoEntity {
    @SerializedName("consulte_id")
    public long consulte_id;
    @SerializedName("uuid")
    public String uuid;

    @SerializedName("uid")
    public long userid;
    @SerializedName("token")
    public String key;
    @SerializedName("contact_telphone")
    public String services_telphone;
    @SerializedName("s_userid")
    public String s_userid;
    @SerializedName("phone_mob")
    public String phone_mob;
    public String uuid() {
        return uuid;
    }
}
