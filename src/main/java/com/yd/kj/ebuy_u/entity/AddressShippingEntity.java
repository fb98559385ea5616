/*
 * Holds one shipping address with its consignee, gender flag, coordinates and usability flag, set
 * up from an id, owner and three address parts; the class is marked deprecated.
 */
package com.yd.kj.ebuy_u.entity;

@Deprecated
public class AddressShippingEntity {


    public String id, userId, consignee, phone, zipcode, address;


    public Double locate_x, locate_y;  //地址经纬度
    public String regionName; // 保存 省市区 的名字
    public String number; // 保存 省市区 外的信息
    public boolean isCanUsed;// 是否可以使用
    public boolean isMen;

    public AddressShippingEntity(String id, String userId, String consignee, boolean isMen, String regionName, String address, String number) {
        this.id = id;
        this.userId = userId;
        this.consignee = consignee;
        this.isMen = isMen;
        this.regionName = regionName;
        this.address = address;
        this.number = number;
    }

    public String getGender() {
        return isMen ? "先生" : "女士";
    }

    /**
     * Joins the region names, the street address and the extra detail in that order, with no
     * separator between them.
     */
    public String getAddress() {
        return regionName + address + number;
    }

}
