/*
 * Describes one consultation, read from JSON through Gson and stored in a local table through
 * xUtils column annotations; JSON and column names differ in places, such as avatar stored as
 * d_avatar.
 */
package com.yd.kj.ebuy_u.entity;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public class ConsultsMyPreEntity {


    @SerializedName("cons_id")
    @Column(column = "cons_id")
    public long id;

    /**
     * Local primary key of the row, kept apart from the consultation id held in cons_id.
     */
    @Id(column = "_id")
    public long _id;

    @SerializedName("avatar")
    @Column(column = "d_avatar")
    public String avatar;

    @SerializedName("d_userid")
    @Column(column = "d_userid")
    public String doctor_id;

    @SerializedName("d_username")
    @Column(column = "d_username")
    public String doctor_name;

    @SerializedName("order_sn")
    @Column(column = "order_sn")
    public String order_sn;


    /**
     * 免费咨询
     */
    public static final int       Type_free                 = 0;

    /**
     * 咨询类型, {@link #Type_free} 为免费咨询
     */
    @SerializedName("type")
    @Column(column = "type")
    public int                    type;

    @SerializedName("status")
    @Column(column = "status")
    public int                    status;

    /**
     * True only when type equals Type_free, which is 0; any other value returns false.
     */
    public boolean isFreeConsult() {
        return type == Type_free;
    }


    @SerializedName("amount")
    @Column(column = "amount")
    public String amount;

    @SerializedName("add_time")
    @Column(column = "add_time")
    public String create_time;

    @SerializedName("context")
    @Column(column = "context")
    public String consulte_context;

}
