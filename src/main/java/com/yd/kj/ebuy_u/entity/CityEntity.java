/*
 * Holds one city from JSON, keyed by city_id and named by city_name.
 */
package com.yd.kj.ebuy_u.entity;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.o.ValueKey;

public class CityEntity implements ValueKey {

    /**
     * Starts as an empty string, which stays when the JSON has no city_id.
     */
    @SerializedName("city_id")
    public String cityCode = "";

    @SerializedName("city_name")
    public String cityName;

    @SerializedName("region_id")
    public int region_id;

    @Override
    public Object getID() {
        return cityCode;
    }

    @Override
    public String getName() {
        return cityName;
    }
}
