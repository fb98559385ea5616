/*
 * Holds one consultation comment mapped from JSON: consultation id, phone, tag list, comment text
 * under the key commnet, question and a float star score.
 */
package com.yd.kj.ebuy_u.entity;

import com.google.gson.annotations.SerializedName;

public class DoctorCommentSimpleEntity {
    @SerializedName("cons_id")
    public String  consulteId;
    @SerializedName("mobile")
    public String  telephone;
    @SerializedName("tag")
    public String[] tag;
    @SerializedName("commnet")
    public String commnet;
    @SerializedName("question")
    public String question;

    @SerializedName("star")
    public float star;
}
